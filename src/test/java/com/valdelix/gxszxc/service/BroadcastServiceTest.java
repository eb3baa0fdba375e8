/*
 * Drives the radio end to end. Each test reaches HomeActivity through LauncherActivity, takes the
 * LauncherJsBridge that the home page's web view exposes, and calls it as a page would. Started
 * services are run by hand through one ServiceController; the player is read from
 * VideoPlayerManager; the floating view is looked up among the window manager's views. The first
 * test covers play, pause, switching streams and stopping. The second covers the overlay
 * permission prompt, hiding while in the background or behind the video screen, and stopping when
 * Home is destroyed.
 */
package com.valdelix.gxszxc.service;

import static com.valdelix.gxszxc.TestUtil.waitFor;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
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

/** The radio of a home page (startBroadcast/stopBroadcast), its service, player and floating view. */
@RunWith(AppTestRunner.class)
public class BroadcastServiceTest {
    /**
     * Radio payloads in the form a page passes them; the two streams differ, so runService can
     * tell which one is loaded.
     */
    private static final String RADIO1 = "{\"cover\":\"files/live1.png\",\"title\":\"乡村之声\",\"url\":\"https://h5.app-host.example/radio/fm1.wav\"}";
    private static final String RADIO2 = "{\"cover\":\"files/goods5.png\",\"title\":\"茶山夜话\",\"url\":\"https://h5.app-host.example/radio/fm2.wav\"}";

    /**
     * Kept as a controller so the tests can drive Home's lifecycle.
     */
    private ActivityController<HomeActivity> home;
    private LauncherJsBridge bridge;
    /**
     * Built on the first runService of a test and reused, so later start commands reach the same
     * service instance, as they would on a device.
     */
    private ServiceController<BroadcastService> service;
    /** The device's answer to the overlay app-op check (op 24): 0 once the user has allowed it. */
    private int overlayMode;

    @Before
    public void setUp() {
        StubServer.start().reset();
        // activities of earlier tests are never stopped, and the radio's singletons outlive a test
        ReflectionHelpers.setStaticField(QyApplication.class, "mActivityCount", 0);
        ReflectionHelpers.setField(FloatViewManager.getInstance(), "musicFloatView", null);
        ReflectionHelpers.setField(FloatViewManager.getInstance(), "isShow", false);
        FloatViewManager.getInstance().setShowFloatPermissionTips(true);
        // Stops anything an earlier test left playing.
        VideoPlayerManager.Companion.getInstance().stopBroadcast();
        // a later launch through the launcher to Home, whose first tab's page calls the bridge
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        QbSdk.forceSysWebView();
        x.Ext.init(RuntimeEnvironment.getApplication());
        AppUtils.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] intent = new Intent[1];
        // Home is started asynchronously, so the test waits for the intent. The intent is stored
        // in a one-element array because the lambda can only write through an effectively final
        // reference.
        waitFor("home", () -> (intent[0] = shadowOf(launcher.get()).getNextStartedActivity()) != null);
        // The launcher is torn down so only Home stays alive.
        launcher.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class, intent[0]).setup();
        // Installed on Home's context right after setup, before any bridge call can check the
        // overlay permission.
        answerOverlayCheck(home.get());
        waitFor("page", () -> home.get().findViewById(R.id.fragment_hy_webview) != null);
        com.tencent.smtt.sdk.WebView page = home.get().findViewById(R.id.fragment_hy_webview);
        // With the platform WebView forced, the page wraps an android.webkit.WebView, and its
        // shadow returns the object registered under the name Android, which is the bridge.
        bridge = (LauncherJsBridge) shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface("Android");
    }

    @Test
    public void radioPlaysWithFloatViewPausesSwitchesAndStops() {
        bridge.startBroadcast(RADIO1);
        // startBroadcast only asks for the service; runService delivers the start command and
        // returns the player once it plays.
        SimpleExoPlayer player = runService("fm1");
        View view = floatView();
        assertEquals("乡村之声", title(view));
        ImageView cover = view.findViewById(R.id.music_float_cover);
        // The cover loads asynchronously, so the test waits for it instead of checking at once.
        waitFor("cover", () -> cover.getDrawable() != null);

        ImageView play = view.findViewById(R.id.music_float_play);
        play.performClick();
        // Each click flips both the player's play-when-ready flag and the icon: paused shows play,
        // and the second click restores both.
        assertFalse(player.getPlayWhenReady());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // another radio replaces the stream; the same view shows its title
        bridge.startBroadcast(RADIO2);
        runService("fm2");
        // The same view instance means the floating view is updated in place, not removed and
        // added again.
        assertEquals(view, floatView());
        assertEquals("茶山夜话", title(view));

        bridge.stopBroadcast();
        // stopBroadcast stops the service through Home's context; the test then destroys the
        // service itself, as the system would after a stop.
        assertEquals(BroadcastService.class.getName(), shadowOf(home.get()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(VideoPlayerManager.Companion.getInstance().getIsBroadcastPlaying());
        // Destroying the service must stop playback and remove the floating view.
        assertNull(floatView());
    }

    @Test
    public void permissionAskedOnceViewFollowsForegroundAndVideoScreenAndHomeDestroyStops() {
        overlayMode = 3; // MODE_DEFAULT: not allowed
        bridge.startBroadcast(RADIO1);
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is shown through the main looper, so the looper is idled first.
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        assertEquals("收听电台时显示播放浮窗需要开启悬浮窗权限，是否去开启？", ((TextView) tips.findViewById(R.id.tips_tip)).getText().toString());
        tips.findViewById(R.id.tips_confirm).performClick();
        // Confirming the prompt must open the system overlay settings screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home.get()).getNextStartedActivity().getAction());
        runService("fm1");
        // Without the permission the radio still plays, but no view is added.
        assertNull(floatView());

        // asked only once; with the permission granted the next radio shows the view
        overlayMode = 0;
        bridge.startBroadcast(RADIO1);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every TipsDialog shown during the test, so a second prompt would make the count
        // 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipsDialog).count());
        SimpleExoPlayer player = runService("fm1");
        View view = floatView();

        // the last activity stops: hidden; one starts again: the same view is back
        home.pause().stop();
        assertNull(floatView());
        home.start().resume();
        assertEquals(view, floatView());

        // the video screen pauses the radio and hides the view until it closes
        bridge.appOpenShortVideo("5001", 1);
        ActivityController<VideoDetailActivity> video =
                Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        assertFalse(player.getPlayWhenReady());
        assertNull(floatView());
        video.pause().stop().destroy();
        // Closing the video screen resumes the radio and brings back the same view.
        assertTrue(player.getPlayWhenReady());
        assertEquals(view, floatView());

        home.pause().stop().destroy();
        // Destroying Home stops the service even though the radio is playing.
        assertEquals(BroadcastService.class.getName(), shadowOf(home.get()).getNextStoppedService().getComponent().getClassName());
    }

    /** Runs the service, as the system would, for the intent the bridge started it with; returns the player once it plays. */
    private SimpleExoPlayer runService(String stream) {
        // Each bridge call that starts the radio queues one service intent on Home, so each of
        // those calls pairs with one runService.
        Intent intent = shadowOf(home.get()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(BroadcastService.class, intent).create();
            // Only the first run installs the answer, because later runs reuse this service.
            answerOverlayCheck(service.get());
        }
        // Delivers the intent to onStartCommand with flags 0 and start id 1, as the system would.
        service.withIntent(intent).startCommand(0, 1);
        SimpleExoPlayer player = ReflectionHelpers.getField(VideoPlayerManager.Companion.getInstance(), "broadcastPlayer");
        // For fm2 the expected address ends in radio/fm2.wav, which is the url in RADIO2.
        assertEquals("https://h5.app-host.example/radio/" + stream + ".wav", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // READY or ENDED both show the stream was loaded.
        waitFor("playing", () -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        return player;
    }

    /** The floating view shown in the window manager, or null. */
    private static View floatView() {
        Object windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = ((ShadowWindowManagerImpl) windows).getViews().stream().filter(v -> v instanceof MusicFloatView).collect(toList());
        // The manager's shown flag must agree with the window manager: exactly one floating view
        // when shown, none otherwise.
        assertEquals(views.size() == 1, FloatViewManager.getInstance().isShow());
        return views.isEmpty() ? null : views.get(0);
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.music_float_title)).getText().toString();
    }

    /** Robolectric's app-op service allows everything; this context's answers overlayMode to the overlay check. */
    private void answerOverlayCheck(Context context) {
        Object ops = context.getSystemService(Context.APP_OPS_SERVICE);
        Object robolectric = ReflectionHelpers.getField(ops, "mService");
        // The proxy implements the first interface of the original service object, so the mService
        // field accepts it.
        Class<?> type = robolectric.getClass().getInterfaces()[0];
        // Every call except checkOperationForDevice for op 24 goes to the original service with
        // its arguments. That one returns overlayMode, read at each call, so a test can change it
        // partway through.
        ReflectionHelpers.setField(ops, "mService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("checkOperationForDevice") && (int) args[0] == 24
                        ? overlayMode : method.invoke(robolectric, args)));
    }
}
