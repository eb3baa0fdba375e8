/*
 * Runs one APK download as a foreground service with a progress notification, then passes the
 * saved file to InstallUtil. startService packs the URL and a download directory into the intent.
 * onStartCommand rejects starts while a download is running, shows the notification and hands the
 * work to DownLoadUtil. The listener callbacks arrive on the main thread; they update the
 * notification, post a DownloadProgressEvent on EventBus for progress, and stop the service on
 * finish or failure.
 */
package com.valdelix.gxszxc.net.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.aeolou.digital.media.android.tmediapicke.utils.FileStorageUtils;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;

public class DownLoadService extends Service {
    public static final String APK_PATH = Environment.getExternalStorageDirectory() + "/zuiqingyuan/apk";
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private final String tag = this.getClass().getSimpleName();
    public static final String FILE_URL = "file_url";
    public static final String LOCAL_PATH = "local_path";
    private final int NOTIFICATION_ID = 101;
    /**
     * Guards onStartCommand and is cleared in finishDownLoad and onFail, the two ways a download
     * ends.
     */
    private boolean isDownloading = false;

    /**
     * LOCAL_PATH holds a directory; DownLoadUtil appends the URL's last segment to it to form the
     * file path.
     */
    public static void startService(Context context, String apkUrl) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra(FILE_URL, apkUrl);
        intent.putExtra(LOCAL_PATH, FileStorageUtils.getInstance(context).getDownloadPath());
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY in both branches means the system does not recreate the service to resume a
     * download if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while busy is dropped, together with its URL.
        if (isDownloading) {
            return START_NOT_STICKY;
        }
        String fileUrl = intent.getStringExtra(FILE_URL);
        String path = intent.getStringExtra(LOCAL_PATH);
        // set at once, so a second start before the download answers starts no second one
        isDownloading = true;
        // createNotification must run before the download begins, since it assigns builder, which
        // every callback below uses.
        startForeground(NOTIFICATION_ID, createNotification());
        DownLoadUtil.getInstance().download(fileUrl, path, new DownLoadListener() {
            @Override
            public void startDownload(long contentLength) {
                // Toast needs a Looper thread; DownLoadUtil posts these callbacks to the main
                // looper.
                Toast.makeText(getApplicationContext(), "开始下载安装包！", Toast.LENGTH_LONG).show();
                isDownloading = true;
                builder.setContentText("正在下载...");
                manager.notify(NOTIFICATION_ID, builder.build());
            }

            @Override
            public void onProgress(int progress) {
                // The fixed maximum of 100 matches the whole-percent values produced by
                // DownLoadLoader.
                builder.setProgress(100, progress, false);
                manager.notify(NOTIFICATION_ID, builder.build());
                EventBus.getDefault().post(new DownloadProgressEvent(progress));
            }

            @Override
            public void finishDownLoad(String path) {
                Log.i(tag, "path=" + path);
                builder.setContentText("下载完成！");
                manager.notify(NOTIFICATION_ID, builder.build());
                isDownloading = false;
                InstallUtil.installApk(DownLoadService.this, path);
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onFail(String errMsg) {
                // A failure is only logged; removing the foreground notification ends the progress
                // display, and the user sees no message.
                Log.i(tag, "onFail errMsg=" + errMsg);
                isDownloading = false;
                stopForeground(true);
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    private Notification createNotification() {
        // Notification channels exist only from Android O. Creating an existing channel id again
        // does not duplicate it, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("download_channel_01", "download", importance);
            manager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(this, "download_channel_01");
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText("开始下载安装包...");
        builder.setProgress(100, 0, false);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        return builder.build();
    }
}
