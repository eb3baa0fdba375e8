/*
 * Holds one shared Gson instance for reading and writing JSON. Malformed input is logged and
 * turned into null instead of being thrown.
 */
package com.valdelix.gxszxc.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson helpers. fromJson returns null for null, empty or unparsable input.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            LogUtil.e("JsonUtil", "fromJson failed: " + json, e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        // Serializes with Gson's defaults, so null fields are left out and null itself becomes
        // "null".
        return gson.toJson(obj);
    }
}
