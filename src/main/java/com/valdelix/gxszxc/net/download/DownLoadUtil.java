/*
 * Process-wide entry point for downloads: it builds the target file path and relays
 * DownLoadLoader's callbacks to the caller's listener on the main thread. Each download call
 * replaces the one stored listener, so callbacks from an earlier download still running go to the
 * newest listener.
 */
package com.valdelix.gxszxc.net.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class DownLoadUtil {


    /**
     * Main-looper handler. startDownload and onProgress arrive from a computation thread and are
     * moved here; finishDownLoad and onFail are re-posted as well.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownLoadLoader loader;
    private DownLoadListener listener;


    private static class SingleHolder {
        private final static DownLoadUtil instance = new DownLoadUtil();
    }

    public static DownLoadUtil getInstance() {
        return SingleHolder.instance;
    }

    private DownLoadUtil() {
        loader = new DownLoadLoader(new DownLoadLoader.Listener() {

            @Override
            public void startDownload(long contentLength) {
                if (listener != null) {
                    runOnUiThread(() -> listener.startDownload(contentLength));

                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    runOnUiThread(() -> listener.onProgress(progress));
                }
            }

            @Override
            public void finishDownLoad(String path) {
                if (listener != null) {
                    runOnUiThread(() -> listener.finishDownLoad(path));

                }
            }

            @Override
            public void onFail(String errMsg) {
                if (listener != null) {
                    runOnUiThread(() -> listener.onFail(errMsg));
                }
            }
        });
    }

    /**
     * Creates the directory and any parents if missing. For a URL ending in /app/v2.apk and path
     * /sdcard/dl, the substring keeps the last slash, giving /sdcard/dl/v2.apk. A URL with no
     * slash makes lastIndexOf return -1, and substring throws.
     */
    public void download(String apkUrl, String path, DownLoadListener listener) {
        this.listener = listener;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName =apkUrl.substring(apkUrl.lastIndexOf("/"));
        String filePath=path+fileName;
        loader.download(apkUrl,filePath);
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
