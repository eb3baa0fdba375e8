/*
 * Runs radio playback as a started service. startService packs the BroadcastBean into the intent,
 * and onStartCommand reads it back and tells the shared VideoPlayerManager to play its URL.
 * stopService ends the service, and onDestroy then stops playback and hides the music float view.
 * The floating view appears only when overlay permission is granted; otherwise startService may
 * show a one-time settings prompt on the main thread.
 */
package com.valdelix.gxszxc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valdelix.gxszxc.bean.BroadcastBean;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.ui.dialog.TipsDialog;
import com.valdelix.gxszxc.utils.LogUtil;

/**
 * Plays the radio stream of a BroadcastBean and shows the radio's floating view while it runs.
 */
public class BroadcastService extends Service {

    private static final String INTENT_BROADCAST = "broadcast";

    private final String tag = getClass().getSimpleName();

    /**
     * Starts (or switches) the radio. Without the overlay permission the floating view cannot be
     * shown, so the user is asked once to grant it.
     */
    public static void startService(Context context, BroadcastBean bean) {
        Intent intent = new Intent(context, BroadcastService.class);
        intent.putExtra(INTENT_BROADCAST, bean);
        // Starting again while the service runs delivers a new intent to onStartCommand, which
        // plays the new bean's URL.
        context.startService(intent);

        FloatViewManager manager = FloatViewManager.getInstance();
        if (!manager.checkFloatPermission(context) && manager.isShowFloatPermissionTips()) {
            // Cleared before posting, so repeated calls show the prompt only once even though the
            // dialog appears later.
            manager.setShowFloatPermissionTips(false);
            // the bridge calls this off the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                TipsDialog dialog = new TipsDialog(context);
                dialog.show();
                dialog.setData("收听电台时显示播放浮窗需要开启悬浮窗权限，是否去开启？", TipsDialog.CONFIRM_TEXT_SETTINGS);
            });
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, BroadcastService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BroadcastBean bean = (BroadcastBean) intent.getSerializableExtra(INTENT_BROADCAST);
        LogUtil.i(tag, "play broadcast title=" + bean.getTitle() + " url=" + bean.getUrl());
        VideoPlayerManager.Companion.getInstance().playBroadcast(this, bean.getUrl());
        if (FloatViewManager.getInstance().checkFloatPermission(this)) {
            FloatViewManager.getInstance().showMusicFloatView(getApplicationContext());
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so playback does not resume by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback and the float view are both torn down here, so stopService alone ends both.
        VideoPlayerManager.Companion.getInstance().stopBroadcast();
        FloatViewManager.getInstance().hideMusicFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
