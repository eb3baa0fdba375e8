package com.valdelix.gxszxc.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Shares to Sina Weibo by handing a text to the Weibo app (no SDK).
 */
public class WeiboManager {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /**
     * A weak reference, so the singleton does not keep the activity alive.
     */
    private WeakReference<Context> mRef;

    private static class SingleHolder {
        private final static WeiboManager instance = new WeiboManager();
    }

    public static WeiboManager getInstance() {
        return SingleHolder.instance;
    }

    public void init(Activity activity) {
        mRef = new WeakReference<>(activity);
    }

    /**
     * The text is the title, the description when there is one, and the link.
     */
    public void shareToSina(String title, String desc, String url) {
        // Requires init first; the context is the activity passed to init.
        Context context = mRef.get();
        // For title "A" and url "u", an empty or null desc gives "A u", and desc "D" gives "A D
        // u".
        String text = TextUtils.isEmpty(desc) ? title + " " + url : title + " " + desc + " " + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limited to the Weibo app. Without it installed, startActivity throws
        // ActivityNotFoundException, handled below.
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装微博客户端！", Toast.LENGTH_SHORT).show();
        }
    }
}
