/*
 * Handles JPush callbacks, and most of them only log. Opening a notification starts
 * PushReceiveActivity with the notification extras placed under JPushInterface.EXTRA_EXTRA. Clicks
 * on notification action buttons are sorted by their extra string and only logged. A new
 * registration id is rebroadcast to the app.
 */
package com.valdelix.gxszxc.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.valdelix.gxszxc.utils.LogUtil;

public class JPushReceiver extends JPushMessageReceiver {

    /**
     * The runtime class's simple name serves as the log tag for every callback.
     */
    private final String tag = this.getClass().getSimpleName();

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtil.i(tag, "JPush [onMessage] this=" + this + " " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        LogUtil.i(tag, "JPush [onNotifyMessageOpened] this=" + this + " " + notificationMessage);
        try {

            // Extras are copied through a Bundle under EXTRA_EXTRA, which is the key
            // PushReceiveActivity reads back.
            Intent activityIntent = new Intent(context, PushReceiveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_EXTRA, notificationMessage.notificationExtras);
            activityIntent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses
            // an existing instance and removes the activities above it.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(activityIntent);

        } catch (Throwable throwable) {
            LogUtil.i(tag, "JPush [onNotifyMessageOpened] failed: " + throwable);
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击了通知栏按钮");
        // The action extra tells which notification button was pressed; without it the method logs
        // and returns.
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA);
        LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击了通知栏按钮 nActionExtra=" + nActionExtra);
        if (nActionExtra == null) {
            LogUtil.i(tag, "JPush ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra.equals("my_extra1")) {
            LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtil.i(tag, "JPush [onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        LogUtil.i(tag, "JPush [onNotifyMessageArrived] " + notificationMessage);
    }
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        LogUtil.i(tag, "JPush [onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        LogUtil.i(tag, "JPush [onRegister] " + s);
        // Sends a broadcast with a fixed action string carrying the registration id under the key
        // "rid", for any receiver registered for that action.
        Intent intent = new Intent("com.jiguang.demo.message");
        intent.putExtra("rid", s);
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        LogUtil.i(tag, "JPush [onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtil.i(tag, "JPush [onCommandResult] " + cmdMessage);
    }
}
