/*
 * Reads the app's own version name from the package manager.
 */
package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * 当前应用的版本名（manifest 的 versionName）
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty string if the lookup of this package fails.
            return "";
        }
    }
}
