package com.valdelix.gxszxc.bean.eventbus;

/**
 * Placeholder event, so a subscriber class always has at least one @Subscribe method.
 */
public class EmptyMessage {
}
