/*
 * Hands a downloaded APK file to the system package installer, exposing it as a content URI
 * through the FileProvider registered under AUTHORITY.
 */
package com.valdelix.gxszxc.net.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallUtil {
    private static final String AUTHORITY = "com.valdelix.gxszxc.test.fileprovider";

    /**
     * Opens the system installer for the downloaded apk, shared through the app's FileProvider.
     */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting it
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
