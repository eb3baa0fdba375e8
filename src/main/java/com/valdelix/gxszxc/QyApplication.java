/*
 * Application entry point that sets up preferences and activity tracking on every launch, and
 * several libraries only once "is_first_in" reads false. A lifecycle callback counts started
 * activities in a static counter, showing the music float view when the count reaches 1 and hiding
 * it when it drops back to 0. isBackground reads that same counter. A video caching proxy is
 * created lazily, the first time getProxy is called.
 */
package com.valdelix.gxszxc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.LogUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

import org.xutils.x;

public class QyApplication extends Application{
    private final String tag = getClass().getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper()) ;

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are initialised first because the first-launch flag is read from them a few
        // lines below.
        PreferenceManager.getInstance().init(this);
        appLife();
        boolean isFirstIn = PreferenceManager.getInstance().getBoolean("is_first_in", true) ;
        // The default of true means a missing flag skips the library setup below.
        if(!isFirstIn){
            initTbs();
            x.Ext.init(this);
            AppUtils.getInstance().init(this);
            VideoPlayerManager.Companion.getInstance().init(this);
        }
    }


    /**
     * Works only when the context's application object is a QyApplication; the proxy is created on
     * the first call and reused after that.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        QyApplication app = (QyApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it holds the number of
     * activities that are started but not yet stopped.
     */
    private static int mActivityCount;

    private void appLife() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.d(tag, "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount ++ ;
                LogUtil.d(tag, "onActivityStarted mActivityCount=" + mActivityCount);
                // Opening a second activity while the first is still started raises the count to
                // 2, so the float view is not shown again.
                if(!FloatViewManager.getInstance().isShow() && mActivityCount == 1){
                    FloatViewManager.getInstance().showMusicFloatView();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.d(tag, "onActivityResumed") ;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.d(tag, "onActivityPaused") ;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount -- ;
                LogUtil.d(tag, "onActivityStopped mActivityCount=" + mActivityCount);
                // The float view is hidden only when the last started activity stops.
                if(FloatViewManager.getInstance().isShow() && mActivityCount == 0 ){
                    FloatViewManager.getInstance().hideMusicFloatView(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtil.d(tag, "onActivitySaveInstanceState") ;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.d(tag, "onActivityDestroyed") ;
            }
        });
    }


    private void initTbs(){
        // The system WebView is forced before the QbSdk settings map is passed in.
        QbSdk.forceSysWebView();
        HashMap<String, Object> map = new HashMap<>() ;
        map.put("use_speedy_classloader", true) ;
        map.put("use_dexloader_service", true) ;
        QbSdk.initTbsSettings(map);
    }

    public static boolean isBackground(){
        // True whenever no activity is between onStart and onStop, including before any activity
        // has started.
        return mActivityCount == 0 ;
    }

}
