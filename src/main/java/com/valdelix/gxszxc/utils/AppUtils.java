package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.content.res.Resources;

import com.valdelix.gxszxc.manager.PreferenceManager;

/**
 * App-wide values for the H5 pages: every page URL gets the query parameters
 * cutoutHeight (status bar height in dp), version (app version name) and ssoToken (login token).
 */
public class AppUtils {
    private static final String BASE_URL = "https://h5.portal.example";
    private static final AppUtils instance = new AppUtils();

    private int cutoutHeight;
    private String version = "";

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * Must run before any page URL is built; until then cutoutHeight is 0 and version is "".
     */
    public void init(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? res.getDimensionPixelSize(id) : 0;
        // Pixels to dp, rounded: 63 px at density 2.75 is 22.9, giving 23. A missing dimen gives
        // 0.
        cutoutHeight = (int) (px / res.getDisplayMetrics().density + 0.5f);
        version = VersionUtil.getVerName(context);
    }

    /**
     * 相对路径：拼上 H5 域名和公共参数
     */
    public String getSuffixUrl(String path) {
        // Adds exactly one slash: "news" and "/news" both become BASE_URL + "/news".
        return getSuffixUrlWithoutBaseUrl(BASE_URL + (path.startsWith("/") ? "" : "/") + path);
    }

    /**
     * 完整 URL：只拼公共参数（ssoToken 取当前登录凭证）
     */
    public String getSuffixUrlWithoutBaseUrl(String url) {
        // Read on every call, so a new login applies to the next page; logged out gives an empty
        // ssoToken.
        String token = PreferenceManager.getInstance().getString("user_token", "");
        return url + (url.contains("?") ? "&" : "?")
                + "cutoutHeight=" + cutoutHeight
                + "&version=" + version
                + "&ssoToken=" + token;
    }

    /**
     * 从 url 中删除参数 key（连同其值），其余部分不变
     */
    public String deleteParamsForUrl(String key, String url) {
        // key goes into the pattern unquoted, so it is read as a regex. Example: "p?a=1&k=2&b=3"
        // loses "k=2&", giving "p?a=1&b=3".
        String result = url.replaceAll("(?<=[?&])" + key + "=[^&#]*(&|(?=#)|$)", "");
        // Removes a "?" or "&" left before "#" or the end: "p?k=2#f" becomes "p?#f", then "p#f".
        return result.replaceAll("[?&](?=#|$)", "");
    }

    /**
     * 记录用户已同意隐私协议
     */
    public void setHasAgree(Context context, boolean hasAgree) {
        context.getSharedPreferences("app_utils", Context.MODE_PRIVATE)
                .edit().putBoolean("has_agree", hasAgree).apply();
    }
}
