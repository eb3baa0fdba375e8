// Stand-in for JPush's Huawei plugin service (cn.jpush.android.service.PluginHuaweiPlatformsService),
// which lives in a plugin no registry serves. The app creates it with `new` and hands it every HMS
// callback. The served JPush jar takes vendor tokens only through calls that need a Context
// (JThirdPlatFormInterface.sendActionByJCore), and this object is given none, so it logs them.
package cn.jpush.android.service;

import android.util.Log;

import com.huawei.hms.push.RemoteMessage;

public class PluginHuaweiPlatformsService {

    private static final String TAG = "PluginHuaweiPlatforms";

    public PluginHuaweiPlatformsService() {
    }

    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken token=" + token);
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived message=" + message);
    }

    public void onMessageSent(String msgId) {
        Log.i(TAG, "onMessageSent msgId=" + msgId);
    }

    public void onSendError(String msgId, Exception exception) {
        Log.i(TAG, "onSendError msgId=" + msgId + " exception=" + exception);
    }

    public void onDeletedMessages() {
        Log.i(TAG, "onDeletedMessages");
    }
}
