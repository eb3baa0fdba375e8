/*
 * Runs the main tabbed screen: a timed splash image over four fragment tabs, plus share requests,
 * fullscreen video and wake-up links routed in from elsewhere. onCreate binds the views and starts
 * the splash countdown at once. 100 ms later it builds the tabs from cached menu JSON, registers
 * one Handler with MessageProxy under several ids, sets up QQ, Weibo, WeChat and OpenInstall, and
 * schedules an update check three seconds on. The main-looper `handler` carries both the countdown
 * and these posted tasks, and onDestroy clears it and undoes the MessageProxy and EventBus
 * registrations. Tab switching keeps fragments, icons and names aligned by index, with
 * lastFragmentIndex naming the fragment now shown.
 */
package com.valdelix.gxszxc.ui.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.ShareContentBean;
import com.valdelix.gxszxc.bean.UpdateBean;
import com.valdelix.gxszxc.bean.eventbus.OpenWxEntity;
import com.valdelix.gxszxc.bean.eventbus.ToTabEvent;
import com.valdelix.gxszxc.bean.eventbus.VideoCloseFullScreenEvent;
import com.valdelix.gxszxc.bean.eventbus.VideoFullScreenEvent;
import com.valdelix.gxszxc.bean.net.MenuBean;
import com.valdelix.gxszxc.bean.net.SplashPicResp;
import com.valdelix.gxszxc.manager.DialogManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.manager.WeiboManager;
import com.valdelix.gxszxc.manager.WxManager;
import com.valdelix.gxszxc.service.BroadcastService;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.home.fragment.HomeFragment;
import com.valdelix.gxszxc.ui.home.fragment.SecondFragment;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.FileUtil;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.MessageProxy;
import com.valdelix.gxszxc.utils.VersionUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When this extra is false, the splash is hidden at once and checkJPushLink opens INTENT_LINK
     * in WebActivity; a missing extra counts as true.
     */
    public static final String INTENT_SHOW_SPLASH = "show_splash";
    public static final String INTENT_LINK = "link";
    public static final String INTENT_IS_PERMALINK = "is_permalink";

    private final String tag = this.getClass().getSimpleName();

    /**
     * Shared by the splash countdown (what 1, re-sent every second) and by the posted setup,
     * update-check and splash-image tasks, so one removeCallbacksAndMessages in onDestroy stops
     * them all.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick takes one second off splashTime: from 3 the label reads 2, then 1, and at
            // 0 both views are hidden, three seconds after initSplash. A fractional total such as
            // 3.5 ticks 2.5, 1.5, 0.5 and hides at -0.5, after four seconds, while the label shows
            // the truncated values.
            if (msg.what == 1) {
                splashTime--;
                if (splashTime > 0) {
                    splashJump.setText("跳过 " + (int) splashTime);
                    handler.sendEmptyMessageDelayed(1, 1000L);
                } else {
                    splash.setVisibility(View.GONE);
                    splashJump.setVisibility(View.GONE);
                }
            }
        }
    };

    private LinearLayout mBottomNavigationView;
    private LinearLayout firstTab;
    private LinearLayout secondTab;
    private LinearLayout fourthTab;
    private LinearLayout fifthTab;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageView fourthTabIcon;
    private ImageView fifthTabIcon;
    private TextView firstTabName;
    private TextView secondTabName;
    private TextView fourthTabName;
    private TextView fifthTabName;
    /**
     * Receives the video view from VideoFullScreenEvent and gives it up on
     * VideoCloseFullScreenEvent.
     */
    private FrameLayout videoLayout;

    /**
     * Index of the fragment now shown. setDefaultFragment hides it before showing the next one.
     * initResFragment resets it to 1 once the tabs exist.
     */
    private int lastFragmentIndex = 2;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long firstBack = 0;

    /**
     * fragments, icons and names are parallel by tab index 0 to 3, and so are both icon resource
     * arrays below. setViewPress walks fragments.size(), so more than four fragments would run
     * past the other lists.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> names = new ArrayList<>();
    private final int[] iconNormalRes = {
            R.mipmap.home_news, R.mipmap.home_activity, R.mipmap.home_answer, R.mipmap.home_mine
    };
    private final int[] iconPressRes = {
            R.mipmap.home_news_pressed, R.mipmap.home_activity_pressed, R.mipmap.home_answer_pressed, R.mipmap.home_mine_pressed
    };

    /**
     * Null until the delayed setup runs initHandler, which is why onDestroy checks it before
     * unregistering.
     */
    private Handler msgHandler;
    /**
     * Seconds the splash stays up. showPic adds each cached image's duration so the countdown
     * covers all images in turn.
     */
    private float splashTime = 0.0f;
    private ImageView splash;
    private TextView splashJump;
    /**
     * Null until regToQq runs in the delayed setup; shareToQQ depends on it.
     */
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and up, lays the content under the status bar and asks for dark status bar
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_home);

        // Needed for the @Subscribe handlers below; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mBottomNavigationView = findViewById(R.id.nav_view);
        firstTab = findViewById(R.id.home_news_btn);
        secondTab = findViewById(R.id.home_activity_btn);
        fourthTab = findViewById(R.id.home_answer_btn);
        fifthTab = findViewById(R.id.home_mine_btn);
        firstTabIcon = findViewById(R.id.home_news_icon);
        secondTabIcon = findViewById(R.id.home_activity_icon);
        fourthTabIcon = findViewById(R.id.home_answer_icon);
        fifthTabIcon = findViewById(R.id.home_mine_icon);
        firstTabName = findViewById(R.id.home_news_name);
        secondTabName = findViewById(R.id.home_activity_name);
        fourthTabName = findViewById(R.id.home_answer_name);
        fifthTabName = findViewById(R.id.home_mine_name);
        videoLayout = findViewById(R.id.home_video_layout);
        splash = findViewById(R.id.home_splash);
        splashJump = findViewById(R.id.home_splash_jump);

        // The add order fixes each tab's index: the first, second, fourth and fifth tab views
        // become 0, 1, 2 and 3, matching the order of the fragments and icon resources.
        icons.add(firstTabIcon);
        icons.add(secondTabIcon);
        icons.add(fourthTabIcon);
        icons.add(fifthTabIcon);
        names.add(firstTabName);
        names.add(secondTabName);
        names.add(fourthTabName);
        names.add(fifthTabName);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        fifthTab.setOnClickListener(this);
        splashJump.setOnClickListener(this);

        // Runs before the delay so the splash shows and its countdown starts at once.
        initSplash();

        // Everything in this block waits 100 ms on the main looper. If the screen is destroyed
        // sooner, onDestroy removes it and none of it runs, leaving msgHandler null.
        handler.postDelayed(() -> {
            initResFragment();
            initHandler();
            regToQq();
            regToSina();

            // Hands the launch intent to OpenInstall; onNewIntent does the same for later intents.
            OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);

            // Posted on the same handler, so the update check runs about 3.1 s after onCreate and
            // is dropped if the screen goes first.
            handler.postDelayed(this::checkUpdate, 3000);

            WxManager.getInstance().init(this);
            WxManager.getInstance().registerWx();

            getRegistrationID();
            checkJPushLink();
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and the result is only logged. An empty permissions
        // array takes the first branch.
        if (requestCode == 1) {
            if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授权
                Log.i(tag, "定位授权成功！");
            } else {
                //用户拒绝授权
                Log.i(tag, "定位授权失败！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Each tab button hides the current fragment, shows its own and recolours the bar. When
        // there are no fragments, setDefaultFragment returns early and setViewPress loops zero
        // times, so nothing changes.
        if (viewId == R.id.home_news_btn) {
            setDefaultFragment(lastFragmentIndex, 0);
            setViewPress(0);
        } else if (viewId == R.id.home_activity_btn) {
            setDefaultFragment(lastFragmentIndex, 1);
            setViewPress(1);
        } else if (viewId == R.id.home_answer_btn) {
            setDefaultFragment(lastFragmentIndex, 2);
            setViewPress(2);
        } else if (viewId == R.id.home_mine_btn) {
            setDefaultFragment(lastFragmentIndex, 3);
            setViewPress(3);
        } else if (viewId == R.id.home_splash_jump) {
            splash.setVisibility(View.GONE);
            splashJump.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void regToQq() {
        // The app id and file provider authority are passed to the QQ SDK here; shareToQQ needs
        // this instance.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.valdelix.gxszxc.test.fileprovider");
    }

    private void regToSina() {
        WeiboManager.getInstance().init(this);
    }

    private void initSplash() {
        boolean isShowSplash = getIntent().getBooleanExtra(INTENT_SHOW_SPLASH, true);
        if(!isShowSplash) {
            splashJump.setVisibility(View.GONE);
            splash.setVisibility(View.GONE);
            return;
        }

        // The fetch is asynchronous and only caches images for a later launch. This launch shows
        // only what earlier responses left in preferences and on disk.
        loadSplashPic();

        String splashData = PreferenceManager.getInstance().getString("splash_data", "");
        if (!TextUtils.isEmpty(splashData)) {
            SplashPicResp resp = JsonUtil.fromJson(splashData, SplashPicResp.class);
            showPic(resp);
        }

        // With no cached image adding time, the splash falls back to three seconds.
        if (splashTime == 0.0f) {
            splashTime = 3.0f;
        }
        splashJump.setText("跳过 " + (int) splashTime);
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    private void loadSplashPic() {
        RequestParams params = new RequestParams("https://api.app.example/v3/index/adv");

        StringBuilder sb = new StringBuilder();
        // Collects body parameters for the log line below only; the request itself is sent by
        // x.http().get.
        for (KeyValue param : params.getBodyParams()) {
            sb.append(param.key).append("=").append(param.value).append(" ");
        }
        LogUtil.i(tag, "logger-->loadSplashPic url=" + params.getUri());
        LogUtil.i(tag, "logger-->loadSplashPic params:" + sb.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->loadSplashPic onSuccess!!! result=" + result);

                // The raw response is stored before parsing, so the next initSplash parses it from
                // "splash_data" even if it later fails to parse here.
                PreferenceManager.getInstance().pushString("splash_data", result);

                SplashPicResp resp = JsonUtil.fromJson(result, SplashPicResp.class);

                downloadPic(resp);
            }

            // A failed fetch leaves the earlier "splash_data" and image files as they were.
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

    /**
     * Each image is stored as the MD5 of its URL plus ".png" in the picture folder. Only missing
     * files are downloaded, so a given URL is fetched once, and a changed URL yields a new file.
     */
    private void downloadPic(SplashPicResp resp) {
        if (resp.getData() == null) return;

        for (int i = 0; i < resp.getData().size(); i++) {
            String img_path = resp.getData().get(i).getImg_path();
            String md5Name = FileUtil.toMd5(img_path);
            File file = FileUtil.isFileExist(FileUtil.getPicPath(this), md5Name + ".png");
            if (file == null) {
                LogUtil.i(tag, "保存Banner图片!!!");
                saveImage(img_path, md5Name);
            }
        }
    }

    /**
     * Each image already on disk is posted to appear at the running splashTime offset, and its
     * duration is then added. With cached durations "2" and "3", the first loads at 0 ms and the
     * second at 2000 ms, and the countdown starts from 5. Images not yet on disk add no time. A
     * duration that is not a number throws NumberFormatException from Float.parseFloat.
     */
    private void showPic(SplashPicResp resp) {
        if (resp.getData() == null) return;

        for (int i = 0; i < resp.getData().size(); i++) {
            String img_path = resp.getData().get(i).getImg_path();
            String md5Name = FileUtil.toMd5(img_path);
            File file = FileUtil.isFileExist(FileUtil.getPicPath(this), md5Name + ".png");
            if (file != null) {
                handler.postDelayed(() -> {
                    LogUtil.i(tag, "加载缓存Banner!!!");
                    GlideUtil.load(this, splash, file);
                }, (int) (splashTime * 1000));

                splashTime += Float.parseFloat(resp.getData().get(i).getDuration());
            }
        }
    }

    private void saveImage(String imageUrl, String name) {
        // The save runs on an io thread. The observer ignores every event, errors included, so a
        // failed save leaves no file and the next successful fetch tries again.
        Observable.create((ObservableEmitter<File> emitter) -> {
            File file = new File(FileUtil.getPicPath(this), name + ".png");
            GlideUtil.saveImage(this, imageUrl, file);

            emitter.onNext(file);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull File s) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initResFragment() {
        // Tabs are built only when the cached "menu_data" parses with data. Otherwise fragments
        // stays empty and every tab switch is ignored.
        MenuBean menu = JsonUtil.fromJson(PreferenceManager.getInstance().getString("menu_data", ""), MenuBean.class);

        if (menu != null && menu.getData() != null) {
            // Tab 0 shows the pages of the first menu entry; tabs 1 to 3 load web pages.
            fragments.add(SecondFragment.newInstance((ArrayList) menu.getData().get(0).getPages()));
            fragments.add(HomeFragment.newInstance("https://h5.app.example/huodong"));
            fragments.add(HomeFragment.newInstance("https://h5.app.example/qaIndex"));
            fragments.add(HomeFragment.newInstance("https://h5.app.example/personal_center"));

            // Tab 1 is the only one added at start; setDefaultFragment adds the others the first
            // time they are chosen.
            setViewPress(1);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.nav_host_fragment, fragments.get(1))
                    .show(fragments.get(1))
                    .commit();
            lastFragmentIndex = 1;
        }
    }

    private void initHandler() {
        // `new Handler()` binds to the current thread's looper, which is the main one here because
        // this runs inside a runnable posted on the main looper. The same instance is registered
        // under ids 0 to 5, 7 and 8.
        MessageProxy.register(0, msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Share requests arrive as JSON strings: what 2 and 3 go to WeChat as typeId 0
                    // and 1, 4 to QQ and 5 to Weibo.
                    case 2: {
                        String shareData = (String) msg.obj;
                        shareToWx(shareData, 0);
                        break;
                    }
                    case 3: {
                        String shareData = (String) msg.obj;
                        shareToWx(shareData, 1);
                        break;
                    }
                    case 4: {
                        String shareQQData = (String) msg.obj;
                        shareToQQ(shareQQData);
                        break;
                    }
                    case 5: {
                        String shareSinaData = (String) msg.obj;
                        shareToSina(shareSinaData);
                        break;
                    }
                    case 7: {
                        // Expects a HashMap carrying "originId" and "path"; a null obj is skipped.
                        if (msg.obj != null) {
                            HashMap<String, String> params = (HashMap<String, String>) msg.obj;
                            String miniId = params.get("originId");
                            String path = params.get("path");
                            WxManager.getInstance().naviToMiniProgram(miniId, path);
                        }
                        break;
                    }
                    case 8: {
                        // Sent back by shareToWx's worker thread with typeId in arg1; the
                        // instanceof check skips any other payload.
                        if (msg.obj instanceof ShareContentBean) {
                            shareToWxSync((ShareContentBean) msg.obj, msg.arg1);
                        }
                        break;
                    }
                }
            }
        });
        MessageProxy.register(1, msgHandler);
        MessageProxy.register(2, msgHandler);
        MessageProxy.register(3, msgHandler);
        MessageProxy.register(4, msgHandler);
        MessageProxy.register(5, msgHandler);
        MessageProxy.register(7, msgHandler);
        MessageProxy.register(8, msgHandler);
    }

    /**
     * Parses the JSON on the caller's thread. A new thread then downloads the thumbnail and scales
     * it to 100x100. The bean goes back through MessageProxy id 8 with typeId as arg1, so the
     * WeChat call itself runs on msgHandler's thread. Any exception while fetching or scaling
     * shows a toast through runOnUiThread instead.
     */
    private void shareToWx(String msg, int typeId) {
        ShareContentBean shareContentBean = new Gson().fromJson(msg, ShareContentBean.class);
        try {
            new Thread(() -> {
                try {
                    if (!TextUtils.isEmpty(shareContentBean.getThumbUrl())) {
                        URL urlThumb = new URL(shareContentBean.getThumbUrl());
                        InputStream inputStream = urlThumb.openStream();
                        Bitmap bitmapThumb = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        bitmapThumb = Bitmap.createScaledBitmap(bitmapThumb, 100, 100, true);
                        shareContentBean.setThumbBitmap(bitmapThumb);
                    }
                    MessageProxy.sendMessage(8, typeId, shareContentBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(HomeActivity.this, "分享失败！", Toast.LENGTH_SHORT).show());
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToWxSync(ShareContentBean shareContentBean, int typeId) {
        try {
            // typeId 0 shares to a friend; any other value shares to the circle. Exceptions are
            // only printed.
            if (typeId == 0) {
                WxManager.getInstance().shareToWxFriend(shareContentBean.getUrl(), shareContentBean.getTitle(), shareContentBean.getThumbUrl());
            } else {
                WxManager.getInstance().shareToCircle(shareContentBean.getUrl(), shareContentBean.getTitle(), shareContentBean.getThumbUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToQQ(String msg) {
        // Builds a default-type QQ share from the parsed bean. A parse or SDK exception, including
        // one from mTencent still being null, shows the toast below.
        try {
            ShareContentBean shareContentBean = new Gson().fromJson(msg, ShareContentBean.class);
            final Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContentBean.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContentBean.getShareObjectDesc());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContentBean.getUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareContentBean.getThumbUrl());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
            mTencent.shareToQQ(this, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.i("shareToQQ", "onComplete");
                }

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(HomeActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Log.i("shareToQQ", "onCancel");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HomeActivity.this, "分享异常！", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToSina(String msg) {
        // Unlike the other share paths, nothing is caught here, so bad JSON throws out of
        // handleMessage.
        ShareContentBean shareContentBean = new Gson().fromJson(msg, ShareContentBean.class);
        WeiboManager.getInstance().shareToSina(shareContentBean.getTitle(), shareContentBean.getShareObjectDesc(), shareContentBean.getUrl());
    }

    private void checkUpdate() {
        // On success, the server version and the installed version name both go through
        // getVersionInt, and the update dialog appears only when the server's value is larger.
        // Failures and cancellations do nothing.
        RequestParams params = new RequestParams("https://api.app.example/api/download/android");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(tag, "checkUpdate-->result=" + result);
                UpdateBean bean = JsonUtil.fromJson(result, UpdateBean.class);
                String verName = VersionUtil.getVerName(HomeActivity.this);
                int currentVersion = getVersionInt(verName);

                // Versions are compared part by part, so "1.2.10" is newer than "1.2.9".
                if (getVersionInt(bean.getData().getVersion()) > currentVersion) {
                    DialogManager.getInstance().showUpdateDialog(HomeActivity.this, bean);
                }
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

    private int getVersionInt(String version) {
        // Three parts of up to three digits each, a missing part counting 0: "1.2.10" becomes
        // 1002010 and "1.3" 1003000. A part with a non-digit throws NumberFormatException.
        String[] parts = version.split("\\.");
        int value = 0;
        for (int i = 0; i < 3; i++) {
            value = value * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return value;
    }

    /**
     * Only logs the wake-up data; the channel and custom parameters are read and discarded.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
            appData.getChannel();//获取渠道参数
            appData.getData();//获取自定义参数
        }
    };

    private void getRegistrationID() {
        // The JPush registration id is only logged.
        String rid = JPushInterface.getRegistrationID(this);
        LogUtil.i(tag, "RegistrationID=" + rid);
    }

    private void checkJPushLink() {
        // Uses the same show_splash extra: a launch without the splash is taken as a link to open
        // in WebActivity above this screen. The link is whatever INTENT_LINK holds, possibly null.
        boolean isShowSplash = getIntent().getBooleanExtra(INTENT_SHOW_SPLASH, true);
        if(!isShowSplash) {
            String url = getIntent().getStringExtra(INTENT_LINK);
            boolean isPermalink = getIntent().getBooleanExtra(INTENT_IS_PERMALINK, false);

            WebActivity.startWebActivity(this, url, isPermalink, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the delayed setup, the update check and the countdown do not outlive the screen
        handler.removeCallbacksAndMessages(null);

        // Null when destroyed before the delayed setup ran, in which case nothing was registered
        // with MessageProxy.
        if (msgHandler != null) {
            MessageProxy.unregister(0, msgHandler);
            MessageProxy.unregister(1, msgHandler);
            MessageProxy.unregister(2, msgHandler);
            MessageProxy.unregister(3, msgHandler);
            MessageProxy.unregister(4, msgHandler);
            MessageProxy.unregister(5, msgHandler);
            MessageProxy.unregister(7, msgHandler);
            MessageProxy.unregister(8, msgHandler);
        }

        WxManager.getInstance().release();

        // Nulling the field means a later onNewIntent would pass null to OpenInstall.
        wakeUpAdapter = null;

        BroadcastService.stopService(this);

        EventBus.getDefault().unregister(this);
    }

    private void setDefaultFragment(int lastIndex, int fragmentNo) {
        // Out-of-range targets are ignored. With no fragments, size() - 1 is -1, so every index
        // returns here. fragmentNo must not be negative.
        if (fragments.size() - 1 < fragmentNo) {
            return;
        }
        //开启事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments.get(lastIndex));

        Fragment fragment = fragments.get(fragmentNo);
        // Each fragment is added once and then only hidden and shown, so it keeps its state
        // between switches. Choosing the tab already shown hides and re-shows the same fragment.
        if (!fragment.isAdded()) {
            transaction.add(R.id.nav_host_fragment, fragment);
        }
        transaction.show(fragment);
        //提交事务
        transaction.commit();

        // Message 11 is sent on every switch to a tab other than 2, whether or not tab 2 was
        // showing.
        if (fragmentNo != 2) {
            MessageProxy.sendMessage(11);//退出答题界面
        }
        lastFragmentIndex = fragmentNo;
    }

    private void setViewPress(int fragmentNo) {
        // Loops over fragments.size(), not the four icons, so no tabs are recoloured until the
        // fragments exist.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == fragmentNo) {
                GlideUtil.load(this, icons.get(i), iconPressRes[i]);
                names.get(i).setTextColor(getResources().getColor(R.color.mainly_color_yellow));
            } else {
                GlideUtil.load(this, icons.get(i), iconNormalRes[i]);
                names.get(i).setTextColor(getResources().getColor(R.color.mainly_color_grey));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the screen. From firstBack 0, a press at 10000 ms shows
        // the toast. A second press at 11500 ms gives 1500, which is not over 2000, so it exits. A
        // second press at 12500 ms gives 2500, so it toasts again and restarts the window.
        long secondBack = System.currentTimeMillis();
        if (secondBack - firstBack > 2000) {
            Toast.makeText(this, "再按一次返回键将退出壮美乡村！", Toast.LENGTH_SHORT).show();
            firstBack = secondBack;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only OpenInstall sees the new intent. getIntent() still returns the first one, and
        // checkJPushLink does not run again.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openWx(OpenWxEntity openWxEntity) {
        Log.i(tag, "openWx!!!");
        WxManager.getInstance().openWxPay(openWxEntity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(VideoFullScreenEvent event) {
        // The close event must carry this same view so it can be removed. Forcing landscape leads
        // to onConfigurationChanged setting the fullscreen window flag when the activity receives
        // that change.
        videoLayout.addView(event.getView());
        videoLayout.setVisibility(View.VISIBLE);
        videoLayout.bringToFront();
        mBottomNavigationView.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(VideoCloseFullScreenEvent event) {
        // Always returns to portrait and tells the event's callback that the custom view is
        // hidden.
        videoLayout.removeView(event.getView());
        videoLayout.setVisibility(View.GONE);
        event.getCallback().onCustomViewHidden();
        mBottomNavigationView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ToTabEvent event) {
        // Same path as a tab click, so an index past the built fragments leaves the current
        // fragment shown.
        setDefaultFragment(lastFragmentIndex, event.getTabIndex());
        setViewPress(event.getTabIndex());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each orientation sets its own flag and clears the other: landscape goes fullscreen,
        // portrait forces the status bar back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
}
