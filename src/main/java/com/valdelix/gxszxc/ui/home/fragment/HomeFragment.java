/*
 * Hosts one web page in a WebView whose URL comes from the fragment arguments, with a JavaScript
 * bridge named "Android", a loading indicator and a fallback view for network errors. When asked
 * to, it also shows a floating button. The button's image and target URL come from a GET request,
 * and it can be dragged and then snaps to a screen edge. Event-bus handlers reload the page after
 * SSO login or logout, or on a live refresh. Every reload is built from currentUrl, which is set
 * only once from the arguments.
 */
package com.valdelix.gxszxc.ui.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.ExitSsoLoginEvent;
import com.valdelix.gxszxc.bean.eventbus.RefreshLiveEvent;
import com.valdelix.gxszxc.bean.eventbus.SsoTokenEvent;
import com.valdelix.gxszxc.net.resp.FloatViewDataResp;
import com.valdelix.gxszxc.response.ConfigResponse;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.PixelUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    private WebView mFragmentHyWebview;
    private ImageView mProgress;
    private LinearLayout mProgressBar;

    private int progress;

    private View badNetwork;

    private ImageView hotNewsBtn;
    private ImageView hotNewsClose;
    private Button badNetworkRefresh;

    private String hotNewsUrl;
    private ConstraintLayout layout;

    private String currentUrl;
    private View mRootView;

    private Disposable disposable;

    /**
     * Shared with LauncherJsBridge, which receives this same map instance in initWebView.
     */
    private final Map<String, String> mDelayExecFuncCache = new HashMap<>();

    /**
     * Same as the two-argument factory with isShowFloatView false.
     */
    public static HomeFragment newInstance(String url) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        //页面url
        bundle.putString("url", url);
        //绑定是否显示悬浮窗数据
        bundle.putBoolean("isShowFloatView", false);
        fragment.setArguments(bundle);
        return fragment;
    }


    public static HomeFragment newInstance(String url, boolean isShowFloatView) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        //页面url
        bundle.putString("url", url);
        //绑定是否显示悬浮窗数据
        bundle.putBoolean("isShowFloatView", isShowFloatView);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are found and the WebView is configured only on the first inflate. Later calls
        // hand back the cached root with its loaded page intact.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_hy, container, false);
            mFragmentHyWebview = mRootView.findViewById(R.id.fragment_hy_webview);

            layout = mRootView.findViewById(R.id.fragment_hy_hot_news_layout);
            hotNewsBtn = mRootView.findViewById(R.id.fragment_hy_hot_news_btn);
            hotNewsClose = mRootView.findViewById(R.id.fragment_hy_hot_news_close);

            badNetwork = mRootView.findViewById(R.id.bad_network_layout);
            badNetworkRefresh = mRootView.findViewById(R.id.bad_network_refresh);
            mProgressBar = mRootView.findViewById(R.id.fragment_hy_progressbar);
            mProgress = mRootView.findViewById(R.id.fragment_hy_progress);
            // Animated loading image shown inside the progress bar until the page reaches 100
            // percent or fails.
            GlideUtil.loadGif(getContext(),mProgress,R.mipmap.loading_gif);

            initWebView(mFragmentHyWebview);

            hotNewsBtn.setOnClickListener(this);
            hotNewsClose.setOnClickListener(this);
            badNetworkRefresh.setOnClickListener(this);

            onTouch();
        }
        return mRootView;
    }

    private void initWebView(WebView mWebView) {
        WebSettings webSetting = mWebView.getSettings();

        webSetting.setDefaultTextEncodingName("UTF-8");// 设置WebView的解码编码的格式
        webSetting.setUseWideViewPort(false);// 不使用宽视口
        webSetting.setSupportZoom(true);// 可以缩放
        webSetting.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSetting.setDomStorageEnabled(true);  //开启dom
        webSetting.setSavePassword(false);      //不保存密码
        webSetting.setMediaPlaybackRequiresUserGesture(false);      //允许自动播放
        webSetting.setDisplayZoomControls(false); //隐藏原生的缩放控件
        String ua = webSetting.getUserAgentString();
        // Appends a marker to the default user agent so pages and servers can tell requests from
        // this app apart.
        webSetting.setUserAgentString(ua + " gxszxc-android");      //添加UA

        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        // 不允许file协议的页面访问其他文件及任意来源
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setBlockNetworkImage(false);
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 混合内容使用兼容模式
        //webview字体大小，100%
        webSetting.setTextZoom(100);

        final LauncherJsBridge jsBridge = new LauncherJsBridge(mDelayExecFuncCache, getContext());
        // Exposes the bridge to page scripts as window.Android. Its refreshWebView callback
        // reloads this same WebView.
        mWebView.addJavascriptInterface(jsBridge, "Android");
        jsBridge.setCallBack(new LauncherJsBridge.CallBack() {
            @Override
            public void refreshWebView() {
                mWebView.reload();
            }

            @Override
            public void getIconUrl(String url) {
            }

            @Override
            public void onExit() {

            }

            @Override
            public void onCodeScanning() {

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Returning false
                // lets it navigate normally.
                return openOutside(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(tag, "onPageFinished url=" + url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtil.i(tag, "onReceivedError errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                // Cancels any pending subscription held in disposable before showing the error
                // view.
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                mProgressBar.setVisibility(View.GONE);
                mFragmentHyWebview.setVisibility(View.GONE);
                badNetwork.setVisibility(View.VISIBLE);

                // Replaces the failed page with an empty document so the error page is not kept.
                // The refresh button later loads currentUrl again instead of calling reload.
                mFragmentHyWebview.loadData("", "text/html", "UTF-8");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                LogUtil.i(tag, "onProgressChanged!!! newProgress=" + newProgress);
                // Hides the indicator only once loading reports 100 or more. Lower values leave it
                // visible.
                if ( newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes any pending subscription and clears the reference, so onReceivedError will not
        // dispose it a second time.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 拖动悬浮按钮
     */
    private void onTouch() {
        // Screen size in pixels is read once when the listener is set up, and it bounds every
        // later drag and snap.
        int screenWidth = PixelUtil.getPhoneWidthPixels(getActivity());
        int screenHeight = PixelUtil.getPhoneHeightPixels(getActivity());
        hotNewsBtn.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private int lastX;
            private int lastY;
            private int btnHeight;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                LogUtil.i(tag, "onTouch!!! ea=" + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        //记录初始位置
                        startX = (int) motionEvent.getRawX();
                        startY = (int) motionEvent.getRawY();

                        // lastX and lastY track the previous event for per-move deltas, while
                        // startX and startY keep the press point for tap detection.
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        // The button height is also used as the width of the layout when it snaps
                        // to a side edge.
                        btnHeight = hotNewsBtn.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offset since the previous event, which moves the whole floating layout
                        // by the same amount.
                        int dx = (int) motionEvent.getRawX() - lastX;
                        int dy = (int) motionEvent.getRawY() - lastY;

                        int l = layout.getLeft() + dx;
                        int b = layout.getBottom() + dy;
                        int r = layout.getRight() + dx;
                        int t = layout.getTop() + dy;
                        if (l < 0) {
                            l = 0;
                            r = layout.getWidth() + l;
                        }
                        // Clamps to the right edge while keeping the width. For example, with
                        // screen width 1080 and layout width 120, a left of 1050 gives r = 1170,
                        // which becomes r = 1080 and l = 960.
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - layout.getWidth();
                        }

                        if (t < 0) {
                            t = 0;
                            b = layout.getHeight() + t;
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - layout.getHeight();
                        }
                        // Moves the view by calling layout directly, without changing its layout
                        // params.
                        layout.layout(l, t, r, b);
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //判断为点击事件
                        if (Math.abs(startX - lastX) < 10 && Math.abs(startY - lastY) < 10) {
                            if (!TextUtils.isEmpty(hotNewsUrl)) {
                                WebActivity.startWebActivity(getActivity(), hotNewsUrl, false);
                            }
                        } else {
                            // Offset between the release and the last move, usually small, added
                            // before snapping.
                            int dx2 = (int) motionEvent.getRawX() - lastX;
                            int dy2 = (int) motionEvent.getRawY() - lastY;

                            int left = layout.getLeft() + dx2;
                            int bottom = layout.getBottom() + dy2;
                            int right = layout.getRight() + dx2;
                            int top = layout.getTop() + dy2;
                            //考虑边界，吸附到屏幕边缘
                            if (left < screenWidth / 2 - btnHeight / 2) {
                                if (top < 1) {
                                    layout.layout(left, 0, right, btnHeight);
                                } else if (bottom > screenHeight - 1) {
                                    layout.layout(left, screenHeight - btnHeight, right, screenHeight);
                                } else {
                                    layout.layout(0, top, btnHeight, bottom);
                                }
                            } else {
                                if (top < 1) {
                                    layout.layout(left, 0, right, btnHeight);
                                } else if (bottom > screenHeight - 1) {
                                    layout.layout(left, screenHeight - btnHeight, right, screenHeight);
                                } else {
                                    layout.layout(screenWidth - btnHeight, top, screenWidth, bottom);
                                }
                            }
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still receives these events.
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read without a null check, so the fragment must be created through one
        // of the newInstance factories.
        String origin_url = getArguments().getString("url");
        boolean isShowFloatView = getArguments().getBoolean("isShowFloatView", false);
        currentUrl = origin_url;
        // The page loaded is the AppUtils-converted form of the argument URL, while currentUrl
        // keeps the raw argument for later reloads.
        String url = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(origin_url);
        Log.i(tag, "loadUrl is:" + url);
        mFragmentHyWebview.loadUrl(url);

        // The floating layout becomes visible before its data arrives. Its image and target are
        // filled in by the request callback.
        if (isShowFloatView) {
            //悬浮窗数据
            layout.setVisibility(View.VISIBLE);
            getFloatViewData();
        }

    }

    @Override
    public void setMenusBean(ConfigResponse.DataBean.MenusBean menusBean) {

    }

    @Override
    public void setTabSelectWithId(int tabId) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fragment_hy_hot_news_close) {
            layout.setVisibility(View.GONE);
        } else if (id == R.id.bad_network_refresh) {
            badNetwork.setVisibility(View.GONE);
            mFragmentHyWebview.setVisibility(View.VISIBLE);

            // Reloads from currentUrl rather than from the WebView, whose content was replaced
            // with an empty document on error.
            String url = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(currentUrl);
            Log.i(tag, "loadUrl is:" + url);
            mFragmentHyWebview.loadUrl(url);
        }

    }

    private void getFloatViewData() {
        RequestParams params = new RequestParams("https://api.example/v3/page/quick_btn");

        StringBuilder sb = new StringBuilder();

        // Logs whatever body parameters the request carries, as key=value pairs separated by
        // spaces.
        for (KeyValue kv : params.getBodyParams()) {
            sb.append(kv.key).append("=").append(kv.value).append(" ");
        }

        LogUtil.i(tag, "logger-->getFloatViewData url=" + params.getUri());
        LogUtil.i(tag, "logger-->getFloatViewData params:" + sb.toString());
        // Asynchronous GET. Error, cancel and finish are ignored, so after a failure the button
        // keeps its layout image and hotNewsUrl stays null, which makes taps do nothing.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->getFloatViewData onSuccess!!! result=" + result);
                FloatViewDataResp floatViewData = JsonUtil.fromJson(result, FloatViewDataResp.class);
                GlideUtil.load(getActivity(), hotNewsBtn, floatViewData.getData().getImage());
                // Saved for the tap branch of the touch listener, which opens it in WebActivity.
                hotNewsUrl = floatViewData.getData().getUrl();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(SsoTokenEvent ssoTokenEvent) {
        //去掉旧参数后重新加载页面
        String url = currentUrl;
        LogUtil.i(tag, "SsoTokenEvent-->url111=" + url);
        // Removes the cutoutHeight, version and ssoToken parameters from currentUrl one by one
        // before the usual URL conversion, so the reload starts from the base page URL.
        String deleteUrl1 = AppUtils.getInstance().deleteParamsForUrl("cutoutHeight", url);
        String deleteUrl2 = AppUtils.getInstance().deleteParamsForUrl("version", deleteUrl1);
        String deleteUrl3 = AppUtils.getInstance().deleteParamsForUrl("ssoToken", deleteUrl2);
        String deleteUrl4 = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(deleteUrl3);
        LogUtil.i(tag, "SsoTokenEvent-->url222=" + deleteUrl4);
        mFragmentHyWebview.loadUrl(deleteUrl4);
    }

    /**
     * On SSO logout all web storage is deleted first. Then, if the target is the personal center
     * page, the current page's own storage-clearing script runs before the new URL loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ExitSsoLoginEvent exitSsoLoginEvent) {
        //清空网页存储
        WebStorage.getInstance().deleteAllData();
        String url = currentUrl;
        LogUtil.i(tag, "ExitSsoLoginEvent-->url111=" + url);
        String deleteUrl1 = AppUtils.getInstance().deleteParamsForUrl("cutoutHeight", url);
        String deleteUrl2 = AppUtils.getInstance().deleteParamsForUrl("version", deleteUrl1);
        String deleteUrl3 = AppUtils.getInstance().deleteParamsForUrl("ssoToken", deleteUrl2);
        String deleteUrl4 = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(deleteUrl3);
        LogUtil.i(tag, "ExitSsoLoginEvent-->url222=" + deleteUrl4);

        if (deleteUrl4.contains("https://h5.example/personal_center")) {
            LogUtil.i(tag, "ExitSsoLoginEvent-->removeLocalStorages!!!");
            removeLocalStorages();
        }


        mFragmentHyWebview.loadUrl(deleteUrl4);
    }

    private void removeLocalStorages() {
        // Calls a function that the loaded page must define. This runs against whatever page is
        // showing when it is called.
        mFragmentHyWebview.loadUrl("javascript:removelocalStorages()");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefreshLiveEvent refreshLiveEvent) {
        // Compares against currentUrl, the URL from the arguments, so the check ignores where the
        // user has navigated inside the WebView.
        if (currentUrl.contains("https://h5.example/user")) {
            mFragmentHyWebview.reload();
        }
    }
}
