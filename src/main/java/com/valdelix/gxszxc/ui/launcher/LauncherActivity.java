/*
 * Decides where the app goes on launch. On the first run it shows a privacy dialog, and only after
 * the user confirms does it initialise the SDKs and fetch the menu list; later runs fetch the menu
 * right away. Separately from that, it picks a route to HomeActivity. A push-launched intent
 * forwards its link after 200 ms, a cached splash description shows the cached picture first, and
 * otherwise it navigates after 50 ms. All delayed work goes through one main-thread handler, and
 * startHomeActivity clears that handler and refuses to leave while the first-run flag is still
 * set.
 */
package com.valdelix.gxszxc.ui.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.net.SplashPicResp;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.dialog.PrivacyDialog;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.FileUtil;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LauncherActivity extends BaseActivity {

    private final String tag = getClass().getSimpleName();
    public static final String INTENT_IS_JPUSH = "is_jpush";
    public static final String INTENT_LINK = "link";
    public static final String INTENT_IS_PERMALINK = "is_permalink";

    private ImageView splashIcon;
    /**
     * Delay in milliseconds before navigating when there is no splash picture to show; for
     * example, an empty cached splash list leads to Home 50 ms later.
     */
    private final int delayTime = 50;

    /**
     * Main-looper handler that holds every delayed navigation, so removeCallbacksAndMessages(null)
     * cancels all of them in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        splashIcon = findViewById(R.id.splash_pic);
        // The flag defaults to true, so a fresh install or cleared preferences counts as a first
        // run.
        boolean isFirstIn = PreferenceManager.getInstance().getBoolean("is_first_in", true);
        if (isFirstIn) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.show();
            privacyDialog.setOnConfirmClickListener(new PrivacyDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    privacyDialog.dismiss();
                    // The flag is cleared before navigation is scheduled, because
                    // startHomeActivity returns early while it is still true.
                    PreferenceManager.getInstance().pushBoolean("is_first_in", false);

                    initSDK();
                    handler.postDelayed(() -> {
                        startHomeActivity();
                    }, 1000);
                }

                @Override
                public void onCancelClick() {
                    privacyDialog.dismiss();
                    //退出程序
                    finish();
                }
            });
        } else {
            loadMenuData();
        }

        // These checks run even on the first run. The navigations they schedule then hit the
        // first-run guard and do nothing, so push extras are not forwarded after the privacy
        // confirmation, which navigates with the defaults.
        final boolean isJPush = this.getIntent().getBooleanExtra(INTENT_IS_JPUSH, false);
        final String link = this.getIntent().getStringExtra(INTENT_LINK);
        final boolean isPermalink = this.getIntent().getBooleanExtra(INTENT_IS_PERMALINK, false);
        LogUtil.i(tag,"isJPush=" +isJPush+" link="+link+" isPermalink="+isPermalink);
        if(isJPush){
            handler.postDelayed(()->{
                // showSplash is false here, so HomeActivity is told not to show its splash for a
                // push launch.
                startHomeActivity(false,link,isPermalink);
            } , 200);
        }else{
            // Cached JSON of the splash response; it is empty when nothing has been stored.
            String splashData = PreferenceManager.getInstance().getString("splash_data", "");
            if (!TextUtils.isEmpty(splashData)) {
                SplashPicResp splashPicResp = JsonUtil.fromJson(splashData, SplashPicResp.class);
                preloadPic(splashPicResp);
            } else {
                handler.postDelayed(() -> {
                    startHomeActivity();
                }, delayTime);
            }
        }
    }

    private void loadMenuData() {
        RequestParams requestParams = new RequestParams("https://menu-service.example/v2/page/menu_list");
        // An absent token is sent as an empty string.
        String token = PreferenceManager.getInstance().getString("user_token", "");
        requestParams.addBodyParameter("sso_token", token);

        StringBuilder sb = new StringBuilder();
        for (KeyValue keyValue : requestParams.getBodyParams()) {
            sb.append(keyValue.key);
            sb.append("=");
            // keep the session token out of the log
            sb.append("sso_token".equals(keyValue.key) ? "***" : keyValue.value);
            sb.append(" ");
        }

        LogUtil.i(tag, "logger-->loadMenuData url=" + requestParams.getUri());
        LogUtil.i(tag, "logger-->loadMenuData params:" + sb.toString());
        // Only success is acted on: the raw response body is stored unparsed under menu_data,
        // while errors and cancellation leave the previously cached value in place.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->loadMenuData onSuccess!!! result=" + result);
                PreferenceManager.getInstance().pushString("menu_data", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void preloadPic(SplashPicResp splashPicRes) {
        // With no entries, the launcher falls back to the same 50 ms navigation used for an empty
        // cache.
        if (splashPicRes.getData() == null || splashPicRes.getData().size() == 0) {
            handler.postDelayed(() -> {
                startHomeActivity();
            }, delayTime);
            return;
        }
        if (splashPicRes.getData().size() > 0) {
            SplashPicResp.DataBean dataBean = splashPicRes.getData().get(0);
            // Only the first entry is used. Its picture is looked up in the local picture folder
            // under the MD5 of its image path plus ".png", so it must already have been saved
            // under that name.
            String picStr = FileUtil.toMd5(dataBean.getImg_path());
            File frontPic = FileUtil.isFileExist(FileUtil.getPicPath(this), picStr + ".png");
            // Both outcomes hide the image and navigate, so a missing or unreadable cached file
            // still reaches Home, just without the picture.
            GlideUtil.loadWithCallBack(this, splashIcon, frontPic, new GlideUtil.CallBack() {
                @Override
                public void onResourceReady(Drawable resource) {
                    splashIcon.setVisibility(View.GONE);
                    startHomeActivity();
                }

                @Override
                public void onResourceFail() {
                    splashIcon.setVisibility(View.GONE);
                    startHomeActivity();
                }
            });
        } else {
            handler.postDelayed(() -> {
                startHomeActivity();
            }, delayTime);
        }
    }

    private void startHomeActivity() {
        startHomeActivity(true, "", false);
    }

    /**
     * showSplash travels under HomeActivity's extra key, while link and isPermalink reuse this
     * class's own extra keys.
     */
    private void startHomeActivity(boolean showSplash, String link, boolean isPermalink) {
        LogUtil.i(tag,"startHomeActivity!!!");
        // Clearing every pending post first means the first route to fire wins, and no later
        // delayed call can start a second Home.
        handler.removeCallbacksAndMessages(null);
        // Guard against leaving before the privacy dialog has been confirmed.
        if (PreferenceManager.getInstance().getBoolean("is_first_in", true)) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.INTENT_SHOW_SPLASH, showSplash);
        intent.putExtra(INTENT_LINK, link);
        intent.putExtra(INTENT_IS_PERMALINK, isPermalink);
        startActivity(intent);
        // Zero animations, so the switch to Home shows no transition.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 初始化腾讯Tbs X5内核
     */
    private void initTbs() {
        // Forces the system WebView instead of the SDK's own kernel; the settings map below is
        // still passed to QbSdk.
        QbSdk.forceSysWebView();//系统内核webview
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    private void initSDK() {
        initTbs();
        // The xUtils runtime is initialised here, before loadMenuData issues its request at the
        // end of this method.
        x.Ext.init(getApplication());
        AppUtils.getInstance().init(getApplicationContext());
        VideoPlayerManager.Companion.getInstance().init(getApplicationContext());
        loadMenuData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a launcher left before its delayed navigation opens no Home
        handler.removeCallbacksAndMessages(null);
    }
}
