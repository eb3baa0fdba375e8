package com.valdelix.gxszxc.service;

import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.QyApplication;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.ui.dialog.TipsDialog;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.video.VideoDetailActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.widget.floatview.MusicFloatView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import stubserver.StubServer;

/** Job 14: the radio of a home page (startBroadcast/stopBroadcast), its service, player and floating view. */
@RunWith(AppTestRunner.class)
public class BroadcastServiceTest {
    private static final String RADIO1 = "{\"cover\":\"files/live1.png\",\"title\":\"乡村之声\",\"url\":\"https://h5.app-host.example/radio/fm1.wav\"}";
    private static final String RADIO2 = "{\"cover\":\"files/goods5.png\",\"title\":\"茶山夜话\",\"url\":\"https://h5.app-host.example/radio/fm2.wav\"}";

    private Application app;
    private ActivityController<HomeActivity> home;
    private LauncherJsBridge bridge;
    /** The answer of the device's app-op check for drawing overlays (op 24): 0 once the user has allowed it. */
    private int overlayMode;

    @Before
    public void setUp() {
        StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        // activities of earlier tests are never stopped, and the radio's singletons outlive a test
        ReflectionHelpers.setStaticField(QyApplication.class, "mActivityCount", 0);
        FloatViewManager.getInstance().hideMusicFloatView();
        FloatViewManager.getInstance().setShowFloatPermissionTips(true);
        VideoPlayerManager.Companion.getInstance().stopBroadcast();
        // a later launch, through the launcher to Home; the page of its first tab calls the bridge
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] intent = new Intent[1];
        waitFor("home", () -> (intent[0] = shadowOf(launcher.get()).getNextStartedActivity()) != null);
        launcher.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class, intent[0]).setup();
        answerOverlayCheck(app);
        answerOverlayCheck(home.get());
        waitFor("page", () -> home.get().findViewById(R.id.fragment_hy_webview) != null);
        com.tencent.smtt.sdk.WebView page = home.get().findViewById(R.id.fragment_hy_webview);
        bridge = (LauncherJsBridge) shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface("Android");
    }

    @Test
    public void radioPlaysWithFloatViewPausesSwitchesAndStops() {
        bridge.startBroadcast(RADIO1);
        ServiceController<BroadcastService> service = startService(null);
        SimpleExoPlayer player = playing("https://h5.app-host.example/radio/fm1.wav");
        View view = floatView();
        assertEquals("乡村之声", ((TextView) view.findViewById(R.id.music_float_title)).getText().toString());
        ImageView cover = view.findViewById(R.id.music_float_cover);
        waitFor("cover", () -> cover.getDrawable() != null);
        assertEquals(180, cover.getDrawable().getIntrinsicWidth());

        // the play button pauses and resumes
        ImageView play = view.findViewById(R.id.music_float_play);
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // another radio replaces the stream, and the same view shows its title
        bridge.startBroadcast(RADIO2);
        startService(service);
        playing("https://h5.app-host.example/radio/fm2.wav");
        assertEquals(view, floatView());
        assertEquals("茶山夜话", ((TextView) view.findViewById(R.id.music_float_title)).getText().toString());
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipsDialog).count());

        bridge.stopBroadcast();
        assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(ReflectionHelpers.getField(VideoPlayerManager.Companion.getInstance(), "broadcastPlayer"));
        assertTrue(windowViews().isEmpty());
        assertFalse(FloatViewManager.getInstance().isShow());
    }

    @Test
    public void withoutOverlayPermissionAsksOnceAndPlaysWithoutView() {
        overlayMode = 3; // AppOpsManager.MODE_DEFAULT: never allowed
        bridge.startBroadcast(RADIO1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("收听电台时显示播放浮窗需要开启悬浮窗权限，是否去开启？", ((TextView) tips.findViewById(R.id.tips_tip)).getText().toString());
        ((Button) tips.findViewById(R.id.tips_confirm)).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.valdelix.gxszxc", settings.getDataString());
        ServiceController<BroadcastService> service = startService(null);
        playing("https://h5.app-host.example/radio/fm1.wav");
        assertTrue(windowViews().isEmpty());

        // asked once only; once the user allows it, the next radio shows the view
        bridge.startBroadcast(RADIO2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipsDialog).count());
        overlayMode = 0;
        startService(service);
        assertEquals("茶山夜话", ((TextView) floatView().findViewById(R.id.music_float_title)).getText().toString());
    }

    @Test
    public void viewHidesInBackgroundVideoScreenPausesAndHomeDestroyStops() {
        bridge.startBroadcast(RADIO1);
        startService(null);
        SimpleExoPlayer player = playing("https://h5.app-host.example/radio/fm1.wav");
        View view = floatView();

        // the last activity stops: hidden; one starts again: the same view is back
        home.pause().stop();
        assertTrue(windowViews().isEmpty());
        home.start().resume();
        assertEquals(view, floatView());

        // the video screen pauses the radio and hides the view while it runs
        bridge.appOpenShortVideo("5001", 1);
        ActivityController<VideoDetailActivity> video =
                Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        assertFalse(player.getPlayWhenReady());
        assertTrue(windowViews().isEmpty());
        video.pause().stop().destroy();
        assertTrue(player.getPlayWhenReady());
        assertEquals(view, floatView());

        home.pause().stop().destroy();
        assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Runs the service as the system would for the intent the bridge started it with (on the running service if given). */
    private ServiceController<BroadcastService> startService(ServiceController<BroadcastService> running) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BroadcastService.class.getName(), intent.getComponent().getClassName());
        if (running == null) {
            running = Robolectric.buildService(BroadcastService.class, intent).create();
            answerOverlayCheck(running.get());
        }
        return running.withIntent(intent).startCommand(0, 1);
    }

    /** The radio player, once it plays url. */
    private static SimpleExoPlayer playing(String url) {
        SimpleExoPlayer player = ReflectionHelpers.getField(VideoPlayerManager.Companion.getInstance(), "broadcastPlayer");
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        waitFor("playing " + url, () -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        assertTrue(VideoPlayerManager.Companion.getInstance().getIsBroadcastPlaying());
        return player;
    }

    private View floatView() {
        List<View> views = windowViews();
        assertEquals(1, views.size());
        assertTrue(FloatViewManager.getInstance().isShow());
        return views.get(0);
    }

    private List<View> windowViews() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(v -> v instanceof MusicFloatView).collect(Collectors.toList());
    }

    /** Robolectric's app-op service answers 0 (allowed) to every check: this context's answers overlayMode instead. */
    private void answerOverlayCheck(Context context) {
        Object ops = context.getSystemService(Context.APP_OPS_SERVICE);
        Object robolectric = ReflectionHelpers.getField(ops, "mService");
        Class<?> service = robolectric.getClass().getInterfaces()[0];
        ReflectionHelpers.setField(ops, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getName().equals("checkOperationForDevice") && (int) args[0] == 24
                        ? overlayMode : method.invoke(robolectric, args)));
    }
}
