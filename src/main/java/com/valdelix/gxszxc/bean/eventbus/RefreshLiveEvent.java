package com.valdelix.gxszxc.bean.eventbus;

/**
 * Asks the web tabs that show live lists to reload.
 */
public class RefreshLiveEvent {
}
