package com.valdelix.gxszxc.bean.eventbus;

/**
 * Posted after the channel order is saved; the news tab reloads its sub-tabs.
 */
public class RefreshTabEvent {
}
