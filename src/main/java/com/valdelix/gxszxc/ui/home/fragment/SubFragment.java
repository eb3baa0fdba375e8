/*
 * Shows one menu page inside a WebView. The two factories store either a next-list entry (type 1)
 * or a page entry (type 2) under the same key. getDataAndLoadUrl reads that entry back by its
 * type, turns the target into a load URL through AppUtils and records it in currentUrl. The
 * WebView's clients hide the loading gif once progress reaches 100, swap to a retry layout on a
 * load error, keep in-page navigation inside the view and pass full-screen video views out over
 * EventBus. Pausing, stopping or a code 11 message through MessageProxy runs the page's
 * stopMusic() script. The root view is inflated once, and the WebView is destroyed in onDestroy.
 */
package com.valdelix.gxszxc.ui.home.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.ExitSsoLoginEvent;
import com.valdelix.gxszxc.bean.eventbus.RefreshLiveEvent;
import com.valdelix.gxszxc.bean.eventbus.SsoTokenEvent;
import com.valdelix.gxszxc.bean.eventbus.VideoCloseFullScreenEvent;
import com.valdelix.gxszxc.bean.eventbus.VideoFullScreenEvent;
import com.valdelix.gxszxc.bean.net.MenuBean;
import com.valdelix.gxszxc.response.ConfigResponse;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.MessageProxy;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private WebView mFragmentSubWebview;
    private final String tag = getClass().getSimpleName();
    private Button badNetworkRefresh;
    private View badNetwork;

    private LinearLayout mProgressBar;
    private ImageView mProgress;

    private Disposable disposable;
    private int progress;

    /**
     * Handed to the JavaScript bridge when it is built in initWebView.
     */
    private Map<String, String> mDelayExecFuncCache = new HashMap<>();
    /**
     * Non-null while a page's full-screen view is out. A second show request is refused until
     * onHideCustomView clears it.
     */
    private View mCustomView;
    private MyHandler mHandler;
    /**
     * Kept from onShowCustomView so the close event can carry the same callback.
     */
    private IX5WebChromeClient.CustomViewCallback callback;
    /**
     * Set from the arguments and again on each in-page navigation. RefreshLiveEvent reads it to
     * decide whether to reload.
     */
    private String currentUrl;

    /**
     * Type 1 marks the stored entry as a next-list entry for getDataAndLoadUrl.
     */
    public static SubFragment newInstance(MenuBean.DataBean.PagesBean.NextListBean menus) {
        SubFragment fragment = new SubFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sub_menu", menus);
        bundle.putInt("sub_type", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 2 marks the stored entry as a page entry. Both factories use the "sub_menu" key.
     */
    public static SubFragment newInstance(MenuBean.DataBean.PagesBean menus) {
        SubFragment fragment = new SubFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sub_menu", menus);
        bundle.putInt("sub_type", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built and loaded only with the first root view. Later view creations
        // reuse the page that is already loaded.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_sub, container, false);
            mFragmentSubWebview = mRootView.findViewById(R.id.fragment_sub_webview);
            badNetwork = mRootView.findViewById(R.id.bad_network_layout);
            badNetworkRefresh = mRootView.findViewById(R.id.bad_network_refresh);
            mProgressBar = mRootView.findViewById(R.id.fragment_sub_progressbar);
            mProgress = mRootView.findViewById(R.id.fragment_sub_progress);
            GlideUtil.loadGif(getContext(), mProgress, R.mipmap.loading_gif);

            initWebView(mFragmentSubWebview);
            badNetworkRefresh.setOnClickListener(this);

            mHandler = new MyHandler(mFragmentSubWebview);
            // Code 11 messages from elsewhere stop the page's music through this handler.
            MessageProxy.register(11, mHandler);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetWebViewAgent"})
    private void initWebView(WebView webView) {
        WebView.setWebContentsDebuggingEnabled(true);
        WebSettings webSettings = webView.getSettings();
        //设置文本编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //自适应
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //让js可以使用localstorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setDisplayZoomControls(false);
        //告知H5
        String userAgentString = webSettings.getUserAgentString() + " gxszxc-android";
        webSettings.setUserAgentString(userAgentString);
        //让webview支持js
        webSettings.setJavaScriptEnabled(true);
        //允许网页访问content
        webSettings.setAllowContentAccess(true);
        //设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //不允许file协议的页面访问其他文件url
        webSettings.setAllowFileAccessFromFileURLs(false);
        //不允许file协议的页面跨域访问
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        //允许加载混合网络协议内容
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setTextZoom(100);


        // The bridge is reachable from page scripts as the global object "Android".
        webView.addJavascriptInterface(new LauncherJsBridge(mDelayExecFuncCache, getContext()), "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                LogUtil.i(tag, "onProgressChanged!!! newProgress=" + newProgress);
                // The loading gif hides once, when progress reaches 100.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                Log.i(tag, "onShowCustomView!!!");
                // While a full-screen view is already out, a new request is refused by calling its
                // callback's onCustomViewHidden straight away.
                if (mCustomView != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                callback = customViewCallback;
                VideoFullScreenEvent event = new VideoFullScreenEvent();
                event.setView(mCustomView);
                event.setCallback(customViewCallback);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                Log.i(tag, "onHideCustomView!!!");
                // A hide request with nothing shown is ignored.
                if (mCustomView == null) {
                    return;
                }
                VideoCloseFullScreenEvent event = new VideoCloseFullScreenEvent();
                event.setView(mCustomView);
                event.setCallback(callback);
                EventBus.getDefault().post(event);
                // Cleared after posting so the next show request is accepted.
                mCustomView = null;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.i(tag, "shouldOverrideUrlLoading url=" + url);
                // When openOutside returns true, the navigation is consumed and nothing loads in
                // this view.
                if (openOutside(url)) {
                    return true;
                }
                // Every other URL is recorded and loaded in this same WebView. Returning true
                // stops the default handling.
                currentUrl = url;
                LogUtil.i(tag, "shouldOverrideUrlLoading url=" + url);
                mFragmentSubWebview.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtil.i(tag, "onReceivedError errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                // The retry layout replaces the page until the refresh button is pressed.
                mProgressBar.setVisibility(View.GONE);
                mFragmentSubWebview.setVisibility(View.GONE);
                badNetwork.setVisibility(View.VISIBLE);
                // Loading empty HTML clears the failed page, so it is not shown again when the
                // view becomes visible.
                mFragmentSubWebview.loadData("", "text/html", "UTF-8");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtil.i(tag, "onPageFinished url=" + url);
            }
        });

        getDataAndLoadUrl();
    }

    /**
     * Both types take the same path. A target starting with "http" (which includes https) is used
     * as currentUrl and converted with getSuffixUrlWithoutBaseUrl. Any other target, for example
     * "/news/list", gets the H5 host prefixed for currentUrl and is converted with getSuffixUrl.
     * With no arguments, an unknown type or a null entry, nothing loads. A missing type reads as 0
     * from getInt.
     */
    private void getDataAndLoadUrl() {
        if (getArguments() != null) {
            int type = getArguments().getInt("sub_type");
            if (type == 1) {
                MenuBean.DataBean.PagesBean.NextListBean subMenus = getArguments().getParcelable("sub_menu");
                if (mFragmentSubWebview != null && subMenus != null) {
                    String url;
                    if (subMenus.getTarget().startsWith("http")) {
                        currentUrl = subMenus.getTarget();
                        url = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(subMenus.getTarget());
                    } else {
                        currentUrl = "https://h5.portal.example" + subMenus.getTarget();
                        url = AppUtils.getInstance().getSuffixUrl(subMenus.getTarget());
                    }
                    Log.i(tag, "loadUrl111=" + url);
                    mFragmentSubWebview.loadUrl(url);
                }
            } else if (type == 2) {
                MenuBean.DataBean.PagesBean subMenus = getArguments().getParcelable("sub_menu");
                if (mFragmentSubWebview != null && subMenus != null) {
                    String url;
                    if (subMenus.getTarget().startsWith("http")) {
                        currentUrl = subMenus.getTarget();
                        url = AppUtils.getInstance().getSuffixUrlWithoutBaseUrl(subMenus.getTarget());
                    } else {
                        currentUrl = "https://h5.portal.example" + subMenus.getTarget();
                        url = AppUtils.getInstance().getSuffixUrl(subMenus.getTarget());
                    }
                    Log.i(tag, "loadUrl222=" + url);
                    mFragmentSubWebview.loadUrl(url);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume!!!");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(tag, "onStop!!!");
        try {
            if (mFragmentSubWebview != null) {
                // Running the page's stopMusic() on both pause and stop silences audio when the
                // page leaves the screen. Any exception is printed, not thrown.
                mFragmentSubWebview.loadUrl("javascript:stopMusic()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(tag, "onPause!!!");
        try {
            if (mFragmentSubWebview != null) {
                mFragmentSubWebview.loadUrl("javascript:stopMusic()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the disposable is released here. The WebView belongs to the kept root and is
        // destroyed in onDestroy.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before the WebView is destroyed, so code 11 messages no longer reach it.
        MessageProxy.unregister(11, mHandler);
        if (mFragmentSubWebview != null) {
            mFragmentSubWebview.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        // A retry hides the error layout and loads the URL again from the arguments.
        if (view.getId() == R.id.bad_network_refresh) {
            badNetwork.setVisibility(View.GONE);
            mFragmentSubWebview.setVisibility(View.VISIBLE);
            getDataAndLoadUrl();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ExitSsoLoginEvent event) {
        // Leaving the login clears all storage kept by the WebView, such as localStorage.
        WebStorage.getInstance().deleteAllData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefreshLiveEvent event) {
        // Only a page whose current URL contains "discover/host" is reloaded.
        if (currentUrl.contains("discover/host")) {
            mFragmentSubWebview.reload();
        }
    }

    /**
     * Subscribed but takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(SsoTokenEvent event) {
    }

    @Override
    public void setMenusBean(ConfigResponse.DataBean.MenusBean bean) {

    }

    @Override
    public void setTabSelectWithId(int id) {

    }

    /**
     * Static, so it holds the WebView only and not the fragment. Messages with any code other than
     * 11 are ignored.
     */
    private static class MyHandler extends Handler {
        private final WebView webView;

        public MyHandler(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 11 && webView != null) {
                webView.loadUrl("javascript:stopMusic()");
            }
        }
    }
}
