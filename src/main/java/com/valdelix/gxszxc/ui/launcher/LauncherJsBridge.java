/*
 * Exposes native actions to JavaScript running in a WebView. Each @JavascriptInterface method is a
 * command the page can call, and it does one of these things: starts an activity, finishes the
 * hosting activity, posts an EventBus event, forwards a numbered message through MessageProxy, or
 * hands the work to the registered CallBack. Many methods cast the stored context to Activity, so
 * the bridge needs an Activity context for those calls. Interface calls arrive on the WebView's
 * JavaScript thread rather than the main thread, so most dialog, toast and callback work is posted
 * to a main-looper Handler. Login URLs are sent to one-key login instead of a web page, and two
 * live-stream commands check for a stored user token first.
 */
package com.valdelix.gxszxc.ui.launcher;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.google.gson.Gson;
import com.valdelix.gxszxc.bean.BroadcastBean;
import com.valdelix.gxszxc.bean.ShareContentBean;
import com.valdelix.gxszxc.bean.eventbus.ExitSsoLoginEvent;
import com.valdelix.gxszxc.bean.eventbus.OpenWxEntity;
import com.valdelix.gxszxc.bean.eventbus.SsoTokenEvent;
import com.valdelix.gxszxc.bean.eventbus.ToTabEvent;
import com.valdelix.gxszxc.bean.pay.WxDataBean;
import com.valdelix.gxszxc.bean.pay.YPLBean;
import com.valdelix.gxszxc.bean.pay.YPLRespBean;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.manager.OneKeyLoginManager;
import com.valdelix.gxszxc.manager.PayManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.OkHttpUtil;
import com.valdelix.gxszxc.net.resp.LiveDetailResp;
import com.valdelix.gxszxc.service.BroadcastService;
import com.valdelix.gxszxc.ui.dialog.LiveBottomDialog;
import com.valdelix.gxszxc.ui.dialog.ShareDialog;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.live.CreateLiveActivity;
import com.valdelix.gxszxc.ui.road.RoadConditionActivity;
import com.valdelix.gxszxc.ui.video.VideoDetailActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.FileUtil;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.MessageProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One instance is bound to a WebView, and the page calls its public annotated methods by name.
 */
public class LauncherJsBridge {
    /**
     * The simple class name, used as the log tag by every logging call in the bridge.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread even though
     * interface calls arrive on a background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null when the one-argument constructor is used, so any method that starts an activity or
     * casts this to Activity needs the two-argument constructor.
     */
    private Context mContext;
    /**
     * Shared with the caller and filled only by invoke; nothing in this class reads it back.
     */
    private Map<String, String> mDelayExecFuncCache;
    /**
     * Optional host hooks, null until setCallBack is called; each method that uses them checks for
     * null first.
     */
    private CallBack callBack;

    /**
     * Builds a bridge that can only record invoke calls, because mContext stays null.
     */
    public LauncherJsBridge(Map<String, String> delayExecFuncMap) {
        mDelayExecFuncCache = delayExecFuncMap;
    }

    public LauncherJsBridge(Map<String, String> delayExecFuncMap, Context context) {
        mDelayExecFuncCache = delayExecFuncMap;
        mContext = context;
    }

    /**
     * Records which callback id the page registered for a function name. Under the Map contract, a
     * repeat call with the same name replaces the earlier id. When the map is null the call is
     * ignored.
     */
    @JavascriptInterface
    public void invoke(String function, String callBackId) {
        if (null != mDelayExecFuncCache) {
            mDelayExecFuncCache.put(function, callBackId);
        }
    }

    /**
     * 首页已同意用户协议
     */
    @JavascriptInterface
    public void changeHasAgreeFlag(String param) {
        // The argument is ignored, and the agreed flag is always set to true.
        AppUtils.getInstance().setHasAgree(mContext, true);
    }

    /**
     * 关闭当前界面
     */
    @JavascriptInterface
    public void finishPage() {
        LogUtil.i(tag, "finishPage");
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void showAd() {
        LogUtil.i(tag, "showAd is call");
    }

    /**
     * Forwards the two ints unchanged as the arguments of MessageProxy message 1.
     */
    @JavascriptInterface
    public void switchNavGradually(int layerId, int position) {
        MessageProxy.sendMessage(1, layerId, position);
    }

    @JavascriptInterface
    public void easyShow(String url, boolean isShowTitle) {
        LogUtil.i(tag, "easyShow url is:" + url);
        // Detects login pages by substring, so a URL such as ".../login/login.html?from=x" opens
        // one-key login with the fixed login address instead of the requested URL, and no web page
        // is started.
        if (url.contains("user/account/login") || url.contains("login/login.html")) {
            openOneKeyLogin("https://h5.app-host.example/user/account/login");
            return;
        }
        // Any URL starting with "http" (which includes "https") passes true. A relative path such
        // as "news/list" passes false.
        if (url.startsWith("http")) {
            WebActivity.startWebActivity(mContext, url, isShowTitle, true);
        } else {
            WebActivity.startWebActivity(mContext, url, isShowTitle, false);
        }
    }

    /**
     * Routes the same way as the two-argument overload and also forwards isShowHeader.
     */
    @JavascriptInterface
    public void easyShow(String url, boolean isShowTitle, boolean isShowHeader) {
        LogUtil.i(tag, "easyShow url is:" + url + " isShowTitle=" + isShowTitle + " isShowHeader=" + isShowHeader);
        if (url.contains("user/account/login") || url.contains("login/login.html")) {
            openOneKeyLogin("https://h5.app-host.example/user/account/login");
            return;
        }
        if (url.startsWith("http")) {
            WebActivity.startWebActivityWithHeader(mContext, url, isShowTitle, true, isShowHeader);
        } else {
            WebActivity.startWebActivityWithHeader(mContext, url, isShowTitle, false, isShowHeader);
        }
    }

    @JavascriptInterface
    public void showExtenalLink(String url) {
        LogUtil.i(tag, "showExtenalLink url is:" + url);
        // Unlike easyShow, a login URL here is handed to one-key login as its own redirect target.
        if (url.contains("user/account/login") || url.contains("login/login.html")) {
            openOneKeyLogin(url);
            return;
        }
        WebActivity.startWebActivity(mContext, url, true, true);
    }

    @JavascriptInterface
    public void showExtenalLink(String url, boolean isShowTitle) {
        LogUtil.i(tag, "showExtenalLink url is:" + url + " isShowTitle is：" + isShowTitle);
        if (url.contains("user/account/login") || url.contains("login/login.html")) {
            openOneKeyLogin(url);
            return;
        }
        WebActivity.startWebActivity(mContext, url, isShowTitle, true);
    }

    @JavascriptInterface
    public void showExtenalLink(String url, boolean isShowTitle, boolean isShowShare) {
        LogUtil.i(tag, "showExtenalLink url is:" + url + " isShowTitle is：" + isShowTitle);
        if (url.contains("user/account/login") || url.contains("login/login.html")) {
            openOneKeyLogin(url);
            return;
        }
        WebActivity.startWebActivity(mContext, url, isShowTitle, true, isShowShare);
    }

    @JavascriptInterface
    public void exit() {
        LogUtil.i(tag, "exit!!!");
        // Prefers the host's onExit on the main thread. Without a callback it finishes the hosting
        // activity directly.
        if (callBack != null) {
            handler.post(() -> callBack.onExit());
        } else {
            ((Activity) mContext).finish();
        }
    }

    @JavascriptInterface
    public void loadWXMiniPro(String id, String path) {
        LogUtil.i(tag, "originId is:" + id + "  path is:" + path);
        // Packs the two strings under the keys originId and path for MessageProxy message 7.
        Map<String, String> data = new HashMap<>();
        data.put("originId", id);
        data.put("path", path);
        MessageProxy.sendMessage(7, data);
    }

    @JavascriptInterface
    public void toNewsDetail(String url) {
        LogUtil.i(tag, "toNewsDetail url is:" + url);
        // Uses the three-argument startWebActivity overload, unlike the other page-opening
        // methods.
        WebActivity.startWebActivity(mContext, url, true);
    }

    @JavascriptInterface
    public void showAdDetail(String addr) {
        LogUtil.i(tag, "showAdDetail url is:" + addr);
        WebActivity.startWebActivity(mContext, addr, true, true);
    }

    @JavascriptInterface
    public void toMainPage() {
        LogUtil.i(tag, "toMainPage");
        // Starts HomeActivity and then finishes the current activity, so pressing back does not
        // return to it.
        mContext.startActivity(new Intent(mContext, HomeActivity.class));
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void toast(String msg) {
        // Posted to the main thread because the JavaScript call does not arrive on the UI thread.
        handler.post(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * 跳转登录页
     */
    @JavascriptInterface
    public void toLogin() {
        LogUtil.i(tag, "toLogin");
        // Opens the literal page "login" in WebActivity, not the one-key login flow used by the
        // other login checks.
        WebActivity.startWebActivity(mContext, "login", false);
    }

    @JavascriptInterface
    public void showSystemSetting() {
        LogUtil.i(tag, "showSystemSetting");
        // The "/" action is replaced on the setAction line, so the explicit component plus the
        // VIEW action opens the system Settings screen.
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings"
                , "com.android.settings.Settings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        ((Activity) mContext).startActivity(intent);
    }

    @JavascriptInterface
    public void setLightStatus(String intervalStr, String color) {
        LogUtil.i(tag, "setLightStatus");
    }

    @JavascriptInterface
    public void shareToWXSession(String pgsrc) {
        LogUtil.i(tag, "shareToWXSession shareContent is:" + pgsrc);
        // The share methods pass the page's raw string through unparsed. Only the message number
        // differs: 2, 3, 4 and 5.
        MessageProxy.sendMessage(2, pgsrc);
    }

    /**
     * @param pgsrc shareToMoments
     */
    @JavascriptInterface
    public void shareToWXTimeLine(String pgsrc) {
        LogUtil.i(tag, "shareToWXTimeLine shareContent=" + pgsrc);
        MessageProxy.sendMessage(3, pgsrc);
    }

    @JavascriptInterface
    public void shareToQQSession(String pgsrc) {
        LogUtil.i(tag, "shareToQQSession shareContent=" + pgsrc);
        MessageProxy.sendMessage(4, pgsrc);
    }

    @JavascriptInterface
    public void shareToSinaWb(String pgsrc) {
        LogUtil.i(tag, "shareToSinaWb");
        MessageProxy.sendMessage(5, pgsrc);
    }

    @JavascriptInterface
    public void share(String title, String url, String iconUrl) {
        LogUtil.i(tag, "share!!! title=" + title + " url=" + url + " iconUrl=" + iconUrl);
        // The ShareDialog is built and shown on the main thread, because a dialog cannot be
        // created on the JavaScript thread.
        handler.post(() -> {
            ShareDialog dialog = new ShareDialog(mContext, title, url, iconUrl);
            dialog.show();
        });
    }

    /**
     * 点击复制文件链接
     */
    @JavascriptInterface
    public void copyLink(String cmd) {
        LogUtil.i(tag, "copyUrl=" + cmd);
        try {
            // Expects a JSON string, and only its url field is copied. Any exception during
            // parsing or copying, such as malformed JSON, shows the failure toast instead.
            ShareContentBean bean = new Gson().fromJson(cmd, ShareContentBean.class);
            ClipboardManager cm = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", bean.getUrl()));
            handler.post(() -> Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> Toast.makeText(mContext, "复制失败", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * This and the other methods whose body is only a log call accept the command without doing
     * anything else.
     */
    @JavascriptInterface
    public void qqLogin() {
        LogUtil.i(tag, "qqLogin");
    }

    @JavascriptInterface
    public void wxLogin() {
        LogUtil.i(tag, "wxLogin");
        MessageProxy.sendMessage(10);
    }

    @JavascriptInterface
    public void sinaWbLogin() {
        LogUtil.i(tag, "sinaWbLogin");
    }

    @JavascriptInterface
    public void cancelLogin() {
        LogUtil.i(tag, "cancelLogin");
    }

    @JavascriptInterface
    public void loginFailed() {
        LogUtil.i(tag, "loginFailed");
    }

    @JavascriptInterface
    public void refreshUserInfo() {
        LogUtil.i(tag, "refreshUserInfo");
    }

    @JavascriptInterface
    public void clearCache() {
        LogUtil.i(tag, "clearCache");
    }

    @JavascriptInterface
    public void logout() {
        LogUtil.i(tag, "logout");
    }

    @JavascriptInterface
    public void toPhotoLibrary() {
        LogUtil.i(tag, "toPhotoLibrary");
    }

    @JavascriptInterface
    public void placeOrder(String config) {
        LogUtil.i(tag, "placeOrder json=" + config);
        // Parsed before the request so that the lambda can capture the pay amount from the page's
        // own config.
        YPLBean ypl = JsonUtil.fromJson(config, YPLBean.class);
        // The raw config string is sent unchanged, and the response JSON arrives in the lambda.
        PayManager.getInstance().getYPLRespData(config, (json) -> {
            YPLRespBean bean = JsonUtil.fromJson(json, YPLRespBean.class);

            // Combines the response's return code, trade number and order token with the requested
            // amount into one bean.
            WxDataBean dataBean = new WxDataBean();
            dataBean.setCustomerCode(bean.getReturnCode());
            dataBean.setOutTradeNo(bean.getOutTradeNo());
            dataBean.setOrderToken(bean.getOrderToken());
            dataBean.setAmount(ypl.getPayAmount());

            OpenWxEntity entity = new OpenWxEntity();
            entity.setWxDataBean(dataBean);
            // Posted to the default EventBus, so whichever subscriber handles OpenWxEntity
            // continues the payment.
            EventBus.getDefault().post(entity);
        });
    }

    @JavascriptInterface
    public void refreshToken() {
        LogUtil.i(tag, "refreshToken");
    }

    @JavascriptInterface
    public void showDialogContainer(String url) {
        LogUtil.i(tag, "showDialogContainer url is:" + url);
    }

    @JavascriptInterface
    public void closeDialogContainer() {
        LogUtil.i(tag, "closeDialogContainer");
    }

    @JavascriptInterface
    public void enablePush(boolean flag) {
        LogUtil.i(tag, "enablePush flag is:" + flag);
    }

    @JavascriptInterface
    public void requestEvent(boolean flag) {
        LogUtil.i(tag, "flag is:" + flag);
        // Forwards the boolean as the payload of MessageProxy message 6.
        MessageProxy.sendMessage(6, flag);
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callNumber(String phoneNumber) {
        LogUtil.i(tag, "phoneNum is:" + phoneNumber);
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. For
        // example, "10086" becomes the URI "tel:10086".
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openFileChoose() {
        LogUtil.i(tag, "openFileChoose");
        Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 200);
    }

    @JavascriptInterface
    public void initCCB() {
        LogUtil.i(tag, "initCCB");
    }

    /**
     * @param file_id 从H5获取的id
     */
    @JavascriptInterface
    public void appOpenShortVideo(String file_id, int type) {
        LogUtil.i(tag, "appOpenShortVideo section_content_id=" + file_id + " videoShowType=" + type);
        // The id and display type travel as the extras video_id and video_show_type.
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        intent.putExtra("video_id", file_id);
        intent.putExtra("video_show_type", type);
        mContext.startActivity(intent);
    }

    /**
     * 获取用户token
     */
    @JavascriptInterface
    public void getSsoToken(String token) {
        LogUtil.i(tag, "getSsoToken");
        // Strips every double quote before storing, so a JSON-quoted "\"abc\"" is saved as abc.
        // Other methods read this key to decide whether a user is logged in.
        PreferenceManager.getInstance().pushString("user_token", token.replace("\"", ""));
        OkHttpUtil.Companion.getInstance().sendRegistrationId(mContext);
        ((Activity) mContext).finish();
        EventBus.getDefault().post(new SsoTokenEvent());
    }

    @JavascriptInterface
    public void loginSuccess() {
        LogUtil.i(tag, "loginSuccess");

    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void exitSsoLogin() {
        LogUtil.i(tag, "exitSsoLogin");
        // Stores an empty string, which appToLive and startAudience treat as logged out through
        // TextUtils.isEmpty.
        PreferenceManager.getInstance().pushString("user_token", "");
        ((Activity) mContext).finish();
        EventBus.getDefault().post(new ExitSsoLoginEvent());
    }

    /**
     * 我要直播
     */
    @JavascriptInterface
    public void appToLive() {
        LogUtil.i(tag, "appToLive");
        String userToken = PreferenceManager.getInstance().getString("user_token", "");
        // A non-empty stored token counts as logged in and shows the live bottom dialog on the
        // main thread. Otherwise one-key login opens.
        if (!TextUtils.isEmpty(userToken)) {
            handler.post(() -> new LiveBottomDialog(mContext).show());
        } else {
            openOneKeyLogin("https://h5.app-host.example/user/account/login");
        }
    }

    /**
     * 进入直播间
     *
     * @param liveid 直播id
     */
    @JavascriptInterface
    public void startAudience(String liveid) {
        LogUtil.i(tag, "startAudience live_id=" + liveid);
        String userToken = PreferenceManager.getInstance().getString("user_token", "");
        // Gated the same way as appToLive. A logged-in user triggers the live detail request
        // instead of a dialog.
        if (!TextUtils.isEmpty(userToken)) {
            liveDetail(liveid);
        } else {
            openOneKeyLogin("https://h5.app-host.example/user/account/login");
        }
    }

    /**
     * 预览推流
     *
     * @param liveid 直播id
     */
    @JavascriptInterface
    public void showPreviewLive(String liveid) {
        LogUtil.i(tag, "showPreviewLive live_id=" + liveid);
        Intent intent = new Intent(mContext, CreateLiveActivity.class);
        // Passes live_type 3 together with the page's live id to CreateLiveActivity.
        intent.putExtra("live_type", 3);
        intent.putExtra("live_id", liveid);
        mContext.startActivity(intent);
    }

    /**
     * 开始推流
     *
     * @param param 直播参数
     */
    @JavascriptInterface
    public void startBroadcast(String param) {
        LogUtil.i(tag, "startBroadcast json=" + param);
        // The page sends JSON. Its cover value is appended to the fixed host to form the floating
        // view's image URL.
        BroadcastBean bean = JsonUtil.fromJson(param, BroadcastBean.class);
        // The floating view data is set before the broadcast service starts.
        FloatViewManager.getInstance().setFloatData(
                "https://h5.app-host.example/" + bean.getCover(), bean.getTitle());
        BroadcastService.startService(mContext, bean);
    }

    @JavascriptInterface
    public void stopBroadcast() {
        LogUtil.i(tag, "stopBroadcast!!!");
        BroadcastService.stopService(mContext);
    }

    /**
     * 打开二维码扫描页面
     */
    @JavascriptInterface
    public void openScanning() {
        LogUtil.i(tag, "openScanning!!!");
        // Without a callback the scan request is dropped, with no fallback.
        if (callBack != null) {
            handler.post(() -> callBack.onCodeScanning());
        }
    }

    @JavascriptInterface
    public void getShareIcon(String icon_url) {
        LogUtil.i(tag, "getShareIcon!!! iconUrl=" + icon_url);
        if (callBack != null) {
            handler.post(() -> callBack.getIconUrl(icon_url));
        }
    }

    /**
     * 切换tab
     */
    @JavascriptInterface
    public void toTab(int tab) {
        LogUtil.i(tag, "toTab!!! index=" + tab);
        // The tab index is forwarded unchecked inside ToTabEvent.
        EventBus.getDefault().post(new ToTabEvent(tab));
    }

    @JavascriptInterface
    public void toRecordPage(String title, int type) {
        LogUtil.i(tag, "toRecordPage!!! address=" + title + " type=" + type);
        // The address and road type go out as extras, and then the current activity finishes.
        Intent intent = new Intent(mContext, RoadConditionActivity.class);
        intent.putExtra("address", title);
        intent.putExtra("road_type", type);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    @JavascriptInterface
    public void getAddress(String address) {
        LogUtil.i(tag, "getAddress!!! address=" + address);
        // Returns the address to the activity that started this one for a result, under
        // request_address with RESULT_OK, and then finishes.
        Activity activity = ((Activity) mContext);
        Intent intent = new Intent();
        intent.putExtra("request_address", address);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @JavascriptInterface
    public void refresh() {
        LogUtil.i(tag, "refresh!!!");
        if (callBack != null) {
            // Unlike the other callback uses, this call is not posted, so refreshWebView runs on
            // the calling JavaScript thread.
            callBack.refreshWebView();
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void appSavePic(String url) {
        LogUtil.i(tag, "appSavePic!!! url=" + url);
        saveImage(url);
    }

    private void openOneKeyLogin(String redirectUrl) {
        // Posted to the main thread because one-key login is initialised with the hosting
        // Activity.
        handler.post(() -> {
            OneKeyLoginManager.getInstance().init(((Activity) mContext), redirectUrl);
        });
    }

    private void liveDetail(String live_id) {
        String url = "https://api.app-host.example/v2/live/liveDetail";
        // Builds a form POST that carries the live id and the stored token as body parameters.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("liveid", live_id);
        String sso_token = PreferenceManager.getInstance().getString("user_token", "");
        params.addBodyParameter("sso_token", sso_token);

        StringBuilder builder = new StringBuilder();
        List<KeyValue> bodyParams = params.getBodyParams();
        // Produces one "key=value " pair per parameter and masks the token, for example "liveid=42
        // sso_token=*** ".
        for (KeyValue bodyParam : bodyParams) {
            // the token value is kept out of the log
            builder.append(bodyParam.key)
                    .append("=")
                    .append("sso_token".equals(bodyParam.key) ? "***" : bodyParam.value)
                    .append(" ");
        }

        LogUtil.i(tag, "logger-->liveDetail url=" + params.getUri());
        LogUtil.i(tag, "logger-->liveDetail params:" + builder.toString());
        // Runs asynchronously, and its callbacks fire after liveDetail has already returned.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->liveDetail-->onSuccess-->result=" + result);
                // Only a response code of 1 goes on to read the live's pushing state.
                LiveDetailResp bean = JsonUtil.fromJson(result, LiveDetailResp.class);
                if (bean.getCode() == 1) {
                    int pushing = bean.getData().getLive().getPushing();//推流
                    if (pushing == 0) {
                        bean.getData().getHkList().size();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are logged only, and the page receives no notice.
                LogUtil.i(tag, "logger-->liveDetail-->onError-->result=" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void saveImage(String url) {
        Observable.create((ObservableOnSubscribe<File>) emitter -> {
            // The file name is the MD5 of the URL plus ".png", so saving the same URL twice
            // targets the same file.
            File file = new File(FileUtil.getPicPath(mContext), FileUtil.toMd5(url) + ".png");

            // Runs on an io thread because of subscribeOn. Any exception thrown here reaches
            // onError on the main thread.
            GlideUtil.saveImage(mContext, url, file);

            emitter.onNext(file);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull File result) {
                        try {
                            // Copies the saved file into the MediaStore image collection. It
                            // throws FileNotFoundException if the file path does not exist, which
                            // shows the failure toast.
                            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                    result.getAbsolutePath(),
                                    result.getName(),
                                    "壮美乡村分享海报");
                            // 最后通知图库更新
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            // Asks the media scanner to index the file's own path as well.
                            intent.setData(Uri.fromFile(result));
                            mContext.sendBroadcast(intent);
                            Toast.makeText(mContext, "保存成功！图片保存在:" + result.getAbsolutePath()
                                    , Toast.LENGTH_LONG).show();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "保存失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Reached when creating the file or downloading the image fails on the io
                        // thread.
                        Toast.makeText(mContext, "保存失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Replaces any previous callback. Passing null brings back the null fallbacks in exit,
     * openScanning, getShareIcon and refresh.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Host hooks. The bridge calls getIconUrl, onCodeScanning and onExit through the main-thread
     * handler, and calls refreshWebView directly.
     */
    public interface CallBack {
        void getIconUrl(String icon_url);

        void onCodeScanning();

        void onExit();

        void refreshWebView();
    }
}
