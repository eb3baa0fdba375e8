/*
 * Shows one H5 page in an X5 WebView. Every static starter goes through newIntent, which puts the
 * URL, the title flag and the whole-URL flag into the Intent; some starters add one more extra or
 * a request code. onCreate then calls initView, which reads those extras to show or hide the
 * header, toolbar and share button and assigns webView, and only after that loads the address that
 * getPageUrl builds through AppUtils. Page scripts reach the activity through the JS bridge
 * registered as "Android", which can set the share icon, close the screen or reload the page. Back
 * navigation walks the page history before leaving the screen.
 */
package com.valdelix.gxszxc.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.DialogManager;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 page screen: an X5 WebView with the app's JS bridge, an optional title bar (back, page title,
 * optional share button) and an optional status-bar header.
 */
public class WebActivity extends BaseActivity {

    /**
     * These extra keys are written by the starters and newIntent and read back in initView and
     * getPageUrl, so both sides must use the same constant.
     */
    private static final String INTENT_URL = "url";
    private static final String INTENT_SHOW_TITLE = "is_show_title";
    private static final String INTENT_WHOLE_URL = "is_whole_url";
    private static final String INTENT_SHOW_SHARE = "is_show_share";
    private static final String INTENT_SHOW_HEADER = "is_show_header";
    private static final String INTENT_MEDIA_URLS = "media_urls";

    private final String tag = getClass().getSimpleName();
    /**
     * Handed to LauncherJsBridge when it is created; this activity never reads or writes the map
     * itself.
     */
    private final Map<String, String> mDelayExecFuncCache = new HashMap<>();

    private WebView webView;
    private TextView title;
    /**
     * Null until the page reports an icon through the bridge's getIconUrl; the share dialog
     * receives whatever value it holds at click time.
     */
    private String shareIcon;

    /**
     * url is a whole URL when it starts with "http", otherwise a path of the H5 site.
     */
    public static void startWebActivity(Context context, String url, boolean isShowTitle) {
        startWebActivity(context, url, isShowTitle, url.startsWith("http"));
    }

    /**
     * @param isWholeUrl true: url is a whole URL; false: url is a path of the H5 site
     */
    public static void startWebActivity(Context context, String url, boolean isShowTitle, boolean isWholeUrl) {
        context.startActivity(newIntent(context, url, isShowTitle, isWholeUrl));
    }

    /**
     * Same as the four-argument starter, but also puts the flag that initView uses to show the
     * toolbar's share button.
     */
    public static void startWebActivity(Context context, String url, boolean isShowTitle, boolean isWholeUrl,
                                        boolean isShowShare) {
        context.startActivity(newIntent(context, url, isShowTitle, isWholeUrl)
                .putExtra(INTENT_SHOW_SHARE, isShowShare));
    }

    /**
     * The header is shown when either this flag or isShowTitle is true, so a page can get the
     * status-bar spacer without a toolbar.
     */
    public static void startWebActivityWithHeader(Context context, String url, boolean isShowTitle, boolean isWholeUrl,
                                                  boolean isShowHeader) {
        context.startActivity(newIntent(context, url, isShowTitle, isWholeUrl)
                .putExtra(INTENT_SHOW_HEADER, isShowHeader));
    }

    /**
     * Opens the road-condition form; urls are the comma-separated URLs of the uploaded photos or
     * video (empty for none), handed to the page as its "urls" parameter.
     */
    public static void startWebActivityForRoad(Activity activity, String url, boolean isShowTitle, boolean isWholeUrl,
                                               String urls) {
        // getPageUrl appends the media list as a query parameter only when the string is
        // non-empty, so an empty string means no "urls" parameter.
        activity.startActivity(newIntent(activity, url, isShowTitle, isWholeUrl)
                .putExtra(INTENT_MEDIA_URLS, urls));
    }

    /**
     * Opens a page that answers with a result, e.g. the map page whose getAddress call returns
     * "request_address".
     */
    public static void startWebActivityForResult(Activity activity, String url, boolean isShowTitle, boolean isWholeUrl,
                                                 int requestCode) {
        // The caller's onActivityResult receives requestCode when this screen finishes.
        activity.startActivityForResult(newIntent(activity, url, isShowTitle, isWholeUrl), requestCode);
    }

    private static Intent newIntent(Context context, String url, boolean isShowTitle, boolean isWholeUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_SHOW_TITLE, isShowTitle);
        intent.putExtra(INTENT_WHOLE_URL, isWholeUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // like the home screen, the page reaches under the status bar (it gets cutoutHeight)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView must run before loadUrl, because it is what assigns webView and registers the
        // bridge.
        setContentView(R.layout.activity_web);
        initView();
        webView.loadUrl(getPageUrl());
    }

    private void initView() {
        Intent intent = getIntent();
        boolean isShowTitle = intent.getBooleanExtra(INTENT_SHOW_TITLE, false);

        // The header's height is set to the system status bar height in px. With
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN set, this makes the header fill the strip under the
        // status bar.
        View header = findViewById(R.id.web_header);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        header.getLayoutParams().height = getResources().getDimensionPixelSize(id);
        header.setVisibility(isShowTitle || intent.getBooleanExtra(INTENT_SHOW_HEADER, false)
                ? View.VISIBLE : View.GONE);

        Toolbar toolbar = findViewById(R.id.web_toolbar);
        toolbar.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        // The toolbar becomes the action bar even when it is hidden, so the up-button setup below
        // always runs.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Navigation uses onBackPressed rather than finish, so the up arrow first steps back
            // through the page's history.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        title = findViewById(R.id.web_title);

        View share = findViewById(R.id.web_share);
        share.setVisibility(intent.getBooleanExtra(INTENT_SHOW_SHARE, false) ? View.VISIBLE : View.GONE);
        // The lambda reads webView only when the button is clicked, so it works even though
        // webView is assigned below. It shares the current page's title and URL.
        share.setOnClickListener(v -> DialogManager.getInstance()
                .showShareDialog(this, webView.getTitle(), webView.getUrl(), shareIcon, ""));

        webView = findViewById(R.id.web_webview);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setUseWideViewPort(false);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setDisplayZoomControls(false);
        // Appends a marker to the default user agent, which lets pages tell they are running
        // inside this app.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " gxszxc-android");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowContentAccess(true);
        // File URLs may load, but the two lines below keep them from reading other file URLs or
        // content from other origins.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setBlockNetworkImage(false);
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // A fixed 100% text zoom keeps the system font-size setting from rescaling the page.
        webSetting.setTextZoom(100);

        LauncherJsBridge jsBridge = new LauncherJsBridge(mDelayExecFuncCache, this);
        // The bridge is registered before the first loadUrl, so scripts on the first page already
        // find the "Android" object.
        webView.addJavascriptInterface(jsBridge, "Android");
        jsBridge.setCallBack(new LauncherJsBridge.CallBack() {
            @Override
            public void getIconUrl(String icon_url) {
                shareIcon = icon_url;
            }

            @Override
            public void onCodeScanning() {
                LogUtil.i(tag, "onCodeScanning");
            }

            @Override
            public void onExit() {
                // Closing the activity also destroys the WebView in onDestroy.
                finish();
            }

            @Override
            public void refreshWebView() {
                // called on the bridge's thread
                runOnUiThread(() -> webView.reload());
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(tag, "onPageFinished url=" + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                super.onReceivedTitle(view, text);
                // The title is set even when the toolbar is hidden, so the TextView exists but is
                // not seen.
                title.setText(text);
            }
        });
    }

    /**
     * The page URL with the app's parameters; the road form also gets the uploaded media URLs.
     */
    private String getPageUrl() {
        String url = getIntent().getStringExtra(INTENT_URL);
        url = getIntent().getBooleanExtra(INTENT_WHOLE_URL, false)
                ? AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(url)
                : AppUtils.getInstance().getSuffixUrl(url);
        String urls = getIntent().getStringExtra(INTENT_MEDIA_URLS);
        if (!TextUtils.isEmpty(urls)) {
            // Joining with "&" works because AppUtils always adds a "?". Uri.encode escapes commas
            // and slashes, so "a.jpg,b.mp4" arrives as "a.jpg%2Cb.mp4".
            url = url + "&urls=" + Uri.encode(urls);
        }
        LogUtil.i(tag, "loadUrl=" + url);
        return url;
    }

    @Override
    public void onBackPressed() {
        // Only when there is no history left does back close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy runs after super.onDestroy, when the activity is already being torn down.
        webView.destroy();
    }
}
