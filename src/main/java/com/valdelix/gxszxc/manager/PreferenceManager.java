/*
 * Wraps one private SharedPreferences file named "config" behind a single, lazily created
 * instance; every getter and setter goes through sp.
 */
package com.valdelix.gxszxc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's key-value settings ("is_first_in", "user_token", "menu_data", ...). init must run
 * before any other call.
 */
public class PreferenceManager {
    /**
     * Null until init runs, so any earlier call throws NullPointerException.
     */
    private SharedPreferences sp;

    private static class SingleHolder {
        private final static PreferenceManager instance = new PreferenceManager();
    }

    public static PreferenceManager getInstance() {
        return SingleHolder.instance;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void pushBoolean(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void pushString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * Logged in means a non-empty user token is stored.
     */
    public boolean isUserLogin() {
        // A missing token reads as the default and, like a stored empty or null token, makes this
        // false.
        return !TextUtils.isEmpty(getString("user_token", ""));
    }
}
