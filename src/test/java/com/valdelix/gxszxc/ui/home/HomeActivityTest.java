/*
 * Robolectric tests of HomeActivity. One walks a later launch from LauncherActivity through splash
 * ads and their cached pictures, tab switching (including the switch made through the JavaScript
 * bridge), full-screen video, rebuilding the news tab, a double-back exit, and a second Home that
 * plays the saved pictures. The other serves version responses from StubServer and checks when the
 * update dialog appears, how it looks when forced or optional, the DownLoadService download ending
 * in an install intent, two failed downloads, and progress shown in the dialog. Each Home is built
 * through home(), which records it so the @After method can unregister it from EventBus. The test
 * object itself subscribes only while a download runs, collecting progress values.
 */
package com.valdelix.gxszxc.ui.home;

import static com.valdelix.gxszxc.TestUtil.shows;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.DownloadProgressEvent;
import com.valdelix.gxszxc.bean.net.SplashPicResp;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.download.DownLoadService;
import com.valdelix.gxszxc.ui.dialog.UpdateDialog;
import com.valdelix.gxszxc.ui.home.fragment.SecondFragment;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.FileUtil;
import com.valdelix.gxszxc.utils.JsonUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {
    /**
     * Parallel arrays indexed by tab: 0 news, 1 activity, 2 answer, 3 mine; assertTab uses the
     * same index into all three.
     */
    private static final int[] NAMES = {R.id.home_news_name, R.id.home_activity_name, R.id.home_answer_name, R.id.home_mine_name};
    private static final int[] ICONS = {R.id.home_news_icon, R.id.home_activity_icon, R.id.home_answer_icon, R.id.home_mine_icon};
    private static final int[] PRESSED = {R.mipmap.home_news_pressed, R.mipmap.home_activity_pressed,
            R.mipmap.home_answer_pressed, R.mipmap.home_mine_pressed};

    /**
     * Filled by onProgress only while the test object is registered on EventBus.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<HomeActivity> homes = new ArrayList<>();

    @Subscribe
    public void onProgress(DownloadProgressEvent event) {
        progress.add(event.getProgress());
    }

    /** No Home stays subscribed to later tests' events (destroying two Homes throws in WxManager.release). */
    @After
    public void unsubscribeHomes() {
        // Homes are unregistered rather than destroyed.
        homes.forEach(EventBus.getDefault()::unregister);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laterLaunchShowsSplashAdsTabsVideoAndExitsOnSecondBack() throws InterruptedException {
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager prefs = PreferenceManager.getInstance();
        laterLaunch();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("menu_data", () -> !prefs.getString("menu_data", "").isEmpty());
        // This started intent is reused later to build a second Home.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        HomeActivity home = home(intent);
        TextView jump = home.findViewById(R.id.home_splash_jump);
        // The first Home starts its skip countdown at 3.
        assertEquals("跳过 3", jump.getText().toString());
        waitFor("splash_data", () -> !prefs.getString("splash_data", "").isEmpty());
        // Each ad picture is saved under the picture path, named by the MD5 of its URL plus
        // ".png". The loop waits until each file holds more than 1000 bytes.
        for (SplashPicResp.DataBean ad : JsonUtil.fromJson(prefs.getString("splash_data", ""), SplashPicResp.class).getData()) {
            File saved = new File(FileUtil.getPicPath(app), FileUtil.toMd5(ad.getImg_path()) + ".png");
            waitFor("saved " + ad.getImg_path(), () -> saved.length() > 1000);
        }
        jump.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.home_splash).getVisibility());

        // tabs (built 100 ms after start): activity, then news with a sub-tab per channel, then mine through the bridge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tab 1, the activity tab, is shown first, and its page URL ends with /huodong.
        Fragment activityTab = assertTab(home, 1);
        assertTrue(activityTab.getArguments().getString("url").endsWith("/huodong"));
        home.findViewById(R.id.home_news_btn).performClick();
        SecondFragment news = (SecondFragment) assertTab(home, 0);
        ViewPager pager = news.requireView().findViewById(R.id.fragment_second_viewpager);
        // The news tab fills its pager asynchronously, so the test waits for both the adapter and
        // the child fragments.
        waitFor("channels", () -> pager.getAdapter() != null && !news.getChildFragmentManager().getFragments().isEmpty());
        // Five sub-tabs, one per channel served by the stub.
        assertEquals(5, pager.getAdapter().getCount());
        WebView page = activityTab.requireView().findViewById(R.id.fragment_hy_webview);
        ((LauncherJsBridge) shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface("Android")).toTab(3);
        assertTrue(assertTab(home, 3).getArguments().getString("url").endsWith("/personal_center"));

        // a news page's video goes full screen in landscape and back
        WebView subPage = news.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.fragment_sub_webview);
        WebChromeClient chrome = shadowOf((android.webkit.WebView) subPage.getView()).getWebChromeClient();
        View video = new View(home);
        boolean[] hidden = {false};
        // The lambda records whether Home calls the custom-view callback when the video is hidden.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        FrameLayout videoLayout = home.findViewById(R.id.home_video_layout);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.GONE, home.findViewById(R.id.nav_view).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        // Hiding reverses each step of showing: the layout is hidden, the callback runs,
        // navigation returns and the screen goes back to portrait.
        chrome.onHideCustomView();
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_view).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        // the news tab's view made again keeps one sub-tab per channel
        home.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5, pager.getAdapter().getCount());

        // back: a toast; again after 2 s another; then at once, exit
        home.onBackPressed();
        assertEquals("再按一次返回键将退出壮美乡村！", ShadowToast.getTextOfLatestToast());
        // Sleeps real time rather than idling the looper, past the 2 s window, so the next back
        // press only shows the toast again.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // the next Home shows both saved pictures in turn, counting their durations (2 + 3 s)
        HomeActivity next = home(intent);
        TextView nextJump = next.findViewById(R.id.home_splash_jump);
        ImageView splash = next.findViewById(R.id.home_splash);
        assertEquals("跳过 5", nextJump.getText().toString());
        waitFor("first ad", () -> splash.getDrawable() != null);
        Drawable first = splash.getDrawable();
        waitFor("second ad", () -> splash.getDrawable() != first);
        waitFor("countdown end", () -> splash.getVisibility() == View.GONE && nextJump.getVisibility() == View.GONE);
    }

    @Test
    public void updateDialogForNewerVersionsDownloadsAndInstalls() {
        StubServer.start().reset();
        laterLaunch();
        home(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // The check is recognised by a log line tagged HomeActivity starting with "checkUpdate",
        // because no dialog appears when the served version is older.
        waitFor("update check", () -> ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.startsWith("checkUpdate")));
        assertNull(ShadowDialog.getLatestDialog()); // the stub's 1.1.0 is older than the app's 1.1.3
        // From here on, set replaces the stub's version response for every later check.
        StubServer.start().set("version", "{\"version\": \"1.0.10\", \"subject\": \"旧版\", \"is_forced\": 0, \"file\": \"a.apk\"}");
        home(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // Log lines pile up across the Homes of this test, so the second check makes the count 2.
        waitFor("second update check", () -> ShadowLog.getLogsForTag("HomeActivity").stream().filter(l -> l.msg.startsWith("checkUpdate")).count() == 2);
        assertNull(ShadowDialog.getLatestDialog()); // compared part by part, 1.0.10 is older too

        // is_forced 1 gives a non-cancelable dialog with the forced title and no cancel button.
        StubServer.start().set("version", "{\"version\": \"1.1.4\", \"subject\": \"安全更新\", \"is_forced\": 1, \"file\": \"a.apk\"}");
        UpdateDialog dialog = updateDialog();
        assertEquals("强制更新", text(dialog, R.id.update_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.dismiss();

        StubServer.start().set("version", "{\"version\": \"1.2.0\", \"subject\": \"新增直播\", \"is_forced\": 0, \"file\": \"gxszxc-1.2.0.apk\"}");
        dialog = updateDialog();
        assertEquals("当前版本：1.1.3", text(dialog, R.id.update_old_version));
        assertEquals("最新版本：1.2.0", text(dialog, R.id.update_new_version));
        assertEquals("新增直播", text(dialog, R.id.update_detail));
        assertTrue(shadowOf(dialog).isCancelable());
        // Registered only for the download, so progress gathers that run's events alone.
        EventBus.getDefault().register(this);
        dialog.findViewById(R.id.update_confirm).performClick();
        // Robolectric records a started service without running it, so the test builds and starts
        // DownLoadService from the recorded intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        assertEquals("开始下载安装包...", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        Intent[] install = new Intent[1];
        // The install activity is started by the service once the download finishes.
        waitFor("install", () -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        EventBus.getDefault().unregister(this);
        // The install intent carries the APK MIME type and a content URI from the test build's
        // file provider, ending with the file name from the version response.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.valdelix.gxszxc.test.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("/gxszxc-1.2.0.apk"));
        // This download posted one progress event, 100.
        assertEquals(List.of(100), progress);

        // a file the server lacks, then a file that cannot be written: each fails, installs nothing and stops the service
        String url = start.getStringExtra(DownLoadService.FILE_URL);
        File blocked = new File(start.getStringExtra(DownLoadService.LOCAL_PATH), "gxszxc-1.2.0.apk");
        // Replacing the downloaded APK with a directory of the same name makes the next write of
        // that file fail.
        assertTrue(blocked.delete() && new File(blocked, "in-the-way").mkdirs());
        // First the file name is swapped for "none", which the stub does not serve, then the
        // original URL is used with the write blocked.
        for (String file : new String[]{url.replace("gxszxc-1.2.0", "none"), url}) {
            DownLoadService failed = Robolectric.buildService(DownLoadService.class, new Intent(start).putExtra(DownLoadService.FILE_URL, file))
                    .create().startCommand(0, 1).get();
            waitFor("failed download", () -> shadowOf(failed).isStoppedBySelf());
            // The looper is idled so that any install start would have been recorded before
            // checking that none was made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(shadowOf(failed).getNextStartedActivity());
        }

        // the dialog shows progress between 0 and 100 only
        EventBus.getDefault().post(new DownloadProgressEvent(42));
        assertEquals("下载进度：42%", text(dialog, R.id.update_progress));
        EventBus.getDefault().post(new DownloadProgressEvent(100));
        assertEquals(View.GONE, dialog.findViewById(R.id.update_progress).getVisibility());
    }

    /** A Home after the update check's 3 s delay, with its update dialog. */
    private UpdateDialog updateDialog() {
        home(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // Waits until the latest dialog is an UpdateDialog and is showing.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private HomeActivity home(Intent intent) {
        // Every Home is recorded so the @After method unregisters it.
        homes.add(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
        return homes.get(homes.size() - 1);
    }

    /** What QyApplication starts on a later launch. */
    private static void laterLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // Neither a user token is set nor the stub server reset here; callers reset the server
        // themselves.
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
    }

    /** Checks the pressed tab's colours and icon and returns the one fragment shown. */
    private static Fragment assertTab(HomeActivity home, int tab) {
        // Runs pending fragment transactions and clicks before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // Only the selected tab's name is yellow, and every other tab's name is grey.
            assertEquals(home.getColor(i == tab ? R.color.mainly_color_yellow : R.color.mainly_color_grey),
                    ((TextView) home.findViewById(NAMES[i])).getCurrentTextColor());
        }
        // Waits until the selected tab's icon shows its pressed picture.
        waitFor("pressed icon", () -> shows(home.findViewById(ICONS[tab]), PRESSED[tab]));
        List<Fragment> shown = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        shown.removeIf(f -> f.isHidden() || f.getView() == null); // Glide keeps a fragment without a view
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
