// Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent). The served jar lacks the
// three-argument createInstance and does not run on this host, so this one hands a share to the QQ
// app as a plain text ACTION_SEND intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Error code given when the QQ app is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    /**
     * @param appId     the app's QQ id
     * @param authority the FileProvider authority for sharing local files (a text share needs none)
     */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    /**
     * Hands the share to the QQ app: title, summary and target url of params become the text of an
     * ACTION_SEND intent. Without QQ installed the listener gets onError.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        // The image url and app name are dropped, and unlike the SDK, the listener never gets
        // onComplete or onCancel.
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{QQShare.SHARE_TO_QQ_TITLE, QQShare.SHARE_TO_QQ_SUMMARY,
                QQShare.SHARE_TO_QQ_TARGET_URL}) {
            String value = params.getString(key);
            if (value != null) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(QQ_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE))
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(intent);
    }
}
