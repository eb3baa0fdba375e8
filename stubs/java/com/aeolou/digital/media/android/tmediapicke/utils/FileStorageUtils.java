// Stand-in for the in-house media picker's storage helper
// (com.aeolou.digital.media.android.tmediapicke.utils.FileStorageUtils); published nowhere.
package com.aeolou.digital.media.android.tmediapicke.utils;

import android.content.Context;
import android.os.Environment;

public class FileStorageUtils {

    private final Context context;

    private FileStorageUtils(Context context) {
        this.context = context;
    }

    /** A new helper each time, so it never keeps the context of an earlier application. */
    public static FileStorageUtils getInstance(Context context) {
        return new FileStorageUtils(context.getApplicationContext());
    }

    /** The app's download directory under its external files dir, without a trailing separator. */
    public String getDownloadPath() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
