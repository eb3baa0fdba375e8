/*
 * Receives Huawei HMS push callbacks, logs each one, and hands it on unchanged to JPush's Huawei
 * plugin service. The plugin instance is created together with this service and handles every
 * token, message, send-result and deletion callback.
 */
package com.valdelix.gxszxc.jpush;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.valdelix.gxszxc.utils.LogUtil;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * 华为推送服务
 */
public class HWPushService extends HmsMessageService {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    // 回调统一转交给极光的华为插件服务处理
    private final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();

    @Override
    public void onNewToken(String s) {
        LogUtil.i(tag, "JPush onNewToken s=" + s);
        // Passes the new token on so the plugin receives it.
        service.onNewToken(s);
    }


    /**
     * This method is called when there is a new message.
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.i(tag, "JPush onMessageReceived remoteMessage=" + remoteMessage);

        // Logs the message first, then forwards the same object to the plugin.
        service.onMessageReceived(remoteMessage);

    }


    @Override
    public void onMessageSent(String s) {
        LogUtil.i(tag, "JPush onMessageSent s=" + s);
        service.onMessageSent(s);
    }


    @Override
    public void onSendError(String s, Exception e) {
        LogUtil.i(tag, "JPush onSendError s=" + s + " e=" + e.toString());
        service.onSendError(s, e);
    }


    @Override
    public void onDeletedMessages() {
        LogUtil.i(tag, "JPush onDeletedMessages");
        // Deletion callbacks carry no data and are forwarded as is.
        service.onDeletedMessages();
    }

}
