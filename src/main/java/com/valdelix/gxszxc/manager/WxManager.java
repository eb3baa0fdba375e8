/*
 * Wraps the WeChat OpenSDK behind one process-wide instance for login, link and mini-program
 * sharing, mini-program launch and a hand-off to a payment mini-program. init stores a weak
 * reference to a context. registerWx then creates the IWXAPI and a receiver that re-registers the
 * app id, so both must run, in that order, before the request methods that use api. Share calls
 * load a thumbnail on an IO thread, switch to the main thread, and only then build and send the
 * request. Two flags, isWxAuth and isPayBack, are plain state kept here for other code to set and
 * read.
 */
package com.valdelix.gxszxc.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.OpenWxEntity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class WxManager {
    /**
     * The same id is used to create the API, to register it, and to re-register it when the
     * refresh broadcast arrives.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private final String tag = this.getClass().getSimpleName();
    /**
     * Weak, so this long-lived singleton does not by itself keep the passed context from being
     * collected.
     */
    private WeakReference<Context> mRef;
    /**
     * Null until registerWx runs. share checks for that; the other request methods dereference it
     * directly.
     */
    private IWXAPI api;
    private BroadcastReceiver mWxRefreshReceiver;
    private boolean isWxAuth = false;
    private boolean isPayBack = false;


    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialisation makes that happen once, even across threads.
     */
    private static class SingleHolder {
        private final static WxManager instance = new WxManager();
    }

    public static WxManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Only stores the context. registerWx, release and the empty-icon branch of the share
     * pipelines read it back.
     */
    public void init(Context context) {
        mRef = new WeakReference<>(context);
    }


    /**
     * Creates the API with signature checking turned on (the third argument) and registers the app
     * id. Calling this twice registers a second receiver and overwrites mWxRefreshReceiver, so
     * release can only unregister the last one.
     */
    public void registerWx() {
        api = WXAPIFactory.createWXAPI(mRef.get(), WX_APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(WX_APP_ID);

        mWxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(WX_APP_ID);
            }
        };
        //监听微信启动广播，重新注册到微信
        mRef.get().registerReceiver(mWxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Sends an authorization request for the snsapi_userinfo scope with a fixed state value. The
     * outcome is not returned here, and api must already exist.
     */
    public void wxLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "test";
        api.sendReq(req);
    }

    /**
     * This and shareToCircle differ only in the scene constant passed to shareToWx: a chat session
     * here, the timeline there.
     */
    public void shareToWxFriend(String shareUrl, String title, String iconUrl) {
        shareToWx(SendMessageToWX.Req.WXSceneSession, shareUrl, title, iconUrl);
    }

    public void shareToCircle(String shareUrl, String title, String iconUrl) {
        shareToWx(SendMessageToWX.Req.WXSceneTimeline, shareUrl, title, iconUrl);
    }

    /**
     * Uses the same thumbnail pipeline as shareToWx, but the bytes go to shareMiniProgram. As
     * there, a failed icon load sends nothing.
     */
    public void shareToMiniProgram(String url, String path, String title, String desc, String iconUrl) {
        Log.i(tag, "shareToMiniProgram-->url=" + url + " path=" + path + " title=" + title + "desc=" + desc + " iconUrl=" + iconUrl);
        Observable.create((ObservableEmitter<ByteArrayOutputStream> emitter) -> {
            if (TextUtils.isEmpty(iconUrl)) {
                final Bitmap bitmap = BitmapFactory.decodeResource(mRef.get().getResources(), R.mipmap.ic_launcher);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                emitter.onNext(baos);
                emitter.onComplete();
            } else {
                URL mUrl = new URL(iconUrl);
                InputStream is = mUrl.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                emitter.onNext(baos);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ByteArrayOutputStream>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ByteArrayOutputStream baos) {
                        shareMiniProgram(url, path, title, desc, baos);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs the thumbnail work on Schedulers.io because it may open a network stream, then hands
     * the bytes to share on the main thread. The Disposable is not kept, so a started share cannot
     * be cancelled.
     */
    private void shareToWx(int scene, String shareUrl, String title, String iconUrl) {
        Log.i(tag, "shareToWx-->shareUrl=" + shareUrl + " title=" + title + " iconUrl=" + iconUrl);
        Observable.create((ObservableEmitter<ByteArrayOutputStream> emitter) -> {
            // TextUtils.isEmpty covers both null and "", and either one falls back to the launcher
            // icon. That icon is encoded at its own size, unlike the remote icon.
            if (TextUtils.isEmpty(iconUrl)) {
                final Bitmap bitmap = BitmapFactory.decodeResource(mRef.get().getResources(), R.mipmap.ic_launcher);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                emitter.onNext(baos);
                emitter.onComplete();
            } else {
                // The remote image is read fully from the URL, then scaled to 100 x 100 pixels
                // whatever its aspect ratio. If the data is not a decodable image, decodeStream
                // gives null and createScaledBitmap throws, which routes to onError.
                URL mUrl = new URL(iconUrl);
                InputStream is = mUrl.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored and the encoded size
                // depends only on the pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                emitter.onNext(baos);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ByteArrayOutputStream>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ByteArrayOutputStream baos) {
                        share(scene, shareUrl, title, baos);
                    }

                    // Empty, so a failed download or decode ends the stream with no share request
                    // and no signal to the caller.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Wraps the URL in a webpage object with the title and thumbnail bytes and sends it to the
     * given scene. If api is still null, nothing is sent and nothing is reported.
     */
    private void share(int scene, String shareUrl, String title, ByteArrayOutputStream baos) {
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        msg.title = title;
        msg.thumbData = baos.toByteArray();
        msg.mediaObject = webpage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        if (api != null) {
            api.sendReq(req);
        }
    }

    /**
     * 分享小程序
     */
    private void shareMiniProgram(String url, String path, String title, String desc, ByteArrayOutputStream baos) {
        WXMiniProgramObject miniObj = new WXMiniProgramObject();
        //正式版
        miniObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniObj.userName = "YOUR_SHARE_MINI_PROGRAM_ORIGIN_ID";     // 小程序原始id
        // 分享给朋友页面链接地址
        miniObj.webpageUrl = url;
        //小程序页面路径
        miniObj.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniObj);
        //小程序标题
        msg.title = title;
        //小程序描述
        msg.description = desc;

        //小程序封面图
        msg.thumbData = baos.toByteArray();

        // The scene is always a chat session. Unlike share, this uses api without a null check.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //发送到微信

        api.sendReq(req);
    }


    /**
     * Opens the release build of the mini-program named by originId at the given page path.
     */
    public void naviToMiniProgram(String originId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Builds a query-string path from the order fields, launches the payment mini-program there,
     * then marks a pay round-trip as pending and saves the order number. For example, outTradeNo
     * A1, customerCode C2, orderToken T3 and amount 10 give
     * /pages/pay/pay?from=app&outTradeNo=A1&customerCode=C2&orderToken=T3&amount=10, each value
     * appended as getWxDataBean() returns it.
     */
    public void openWxPay(OpenWxEntity event) {
        StringBuilder builder = new StringBuilder();
        builder.append("/pages/pay/pay");
        builder.append("?from=app");
        builder.append("&outTradeNo=");
        builder.append(event.getWxDataBean().getOutTradeNo());
        builder.append("&customerCode=");
        builder.append(event.getWxDataBean().getCustomerCode());
        builder.append("&orderToken=");
        builder.append(event.getWxDataBean().getOrderToken());
        builder.append("&amount=");
        builder.append(event.getWxDataBean().getAmount());
        Log.i(tag, "openWxPay outTradeNo=" + event.getWxDataBean().getOutTradeNo());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_PAY_MINI_PROGRAM_ORIGIN_ID";
        req.path = builder.toString();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
        // Set right after sendReq without checking its boolean result. The order number is then
        // stored under the key order_no.
        setPayBack(true);
        PreferenceManager.getInstance().pushString("order_no", event.getWxDataBean().getOutTradeNo());
    }

    public void setPayBack(boolean payBack) {
        isPayBack = payBack;
    }

    public boolean isPayBack() {
        return isPayBack;
    }

    /**
     * Does anything only if registerWx has run. api and mWxRefreshReceiver stay set afterwards.
     */
    public void release() {
        if (mWxRefreshReceiver != null)
            mRef.get().unregisterReceiver(mWxRefreshReceiver);
    }

    public boolean isWxAuth() {
        return isWxAuth;
    }

    public void setWxAuth(boolean wxAuth) {
        isWxAuth = wxAuth;
    }
}
