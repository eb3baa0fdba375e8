// Stand-in for HMS Push Kit's message object (com.huawei.hms.push.RemoteMessage), which no
// registry serves. The app only hands it on and logs it.
package com.huawei.hms.push;

/**
 * It has none of HMS's getters.
 */
public class RemoteMessage {
}
