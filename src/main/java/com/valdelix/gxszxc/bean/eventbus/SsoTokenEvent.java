package com.valdelix.gxszxc.bean.eventbus;

/**
 * Posted when the H5 page logs in; the web tabs reload with the new token.
 */
public class SsoTokenEvent {
}
