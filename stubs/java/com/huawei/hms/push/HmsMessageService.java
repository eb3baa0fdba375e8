// Stand-in for HMS Push Kit's push service base (com.huawei.hms.push.HmsMessageService), which no
// registry serves. Without Huawei Mobile Services nothing calls these callbacks; subclasses
// override the ones they need.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A new push token was issued for this device. */
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /** An upstream message with this id was sent. */
    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    /** Messages waiting on the server were deleted. */
    public void onDeletedMessages() {
    }
}
