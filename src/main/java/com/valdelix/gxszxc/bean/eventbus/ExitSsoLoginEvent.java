package com.valdelix.gxszxc.bean.eventbus;

/**
 * Posted when the H5 page logs out; the web tabs clear web storage and reload without the token.
 */
public class ExitSsoLoginEvent {
}
