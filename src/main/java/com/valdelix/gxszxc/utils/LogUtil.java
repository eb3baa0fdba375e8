package com.valdelix.gxszxc.utils;

import android.util.Log;

/**
 * Thin wrapper over {@link Log} used by the whole app.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Hands tr to Log so its stack trace is written after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
