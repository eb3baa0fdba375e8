/*
 * Checks how opening a push notification leads to a web page. The first test follows the chain
 * from the push receiver through PushReceiveActivity, LauncherActivity and HomeActivity, checking
 * the extras each step hands on. The second starts with a HomeActivity alive and expects
 * PushReceiveActivity to open WebActivity directly. It also expects nothing to start for non-JSON
 * extras, and the payload to be read from the intent data once the manufacturer is changed. Each
 * test resets the stub server first and unregisters its HomeActivity from the default EventBus at
 * the end.
 */
package com.valdelix.gxszxc.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.manager.AppManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;

import java.time.Duration;

import cn.jpush.android.api.NotificationMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.xutils.x;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class PushReceiveActivityTest {
    private static final String LINK = "https://h5.portal.example/news/detail?id=8";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openedNotificationGoesThroughLauncherAndHomeToTheLink() {
        StubServer.start().reset();
        // AppManager outlives each test, so every HomeActivity left in it is removed until the
        // lookup returns null, and the chain starts with no Home open.
        for (Activity home; (home = AppManager.getInstance().getActivity(HomeActivity.class)) != null; ) {
            AppManager.getInstance().removeActivity(home); // left by other tests
        }
        NotificationMessage message = new NotificationMessage();
        // The extras are JSON whose permalink is a full address and whose type is permalink; the
        // receiver must pass this string on unchanged under the push extra key.
        message.notificationExtras = "{\"permalink\":\"" + LINK + "\",\"type\":\"permalink\"}";
        new JPushReceiver().onNotifyMessageOpened(app, message);
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(message.notificationExtras, push.getStringExtra("cn.jpush.android.EXTRA"));

        // With no Home open, PushReceiveActivity finishes and routes the push through
        // LauncherActivity, flagged as coming from a push.
        Intent launch = started(push);
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("is_jpush", false));

        laterLaunch();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Advancing the main looper 200 ms lets the launcher's posted and delayed work start the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        // The default is true, so this check fails if the extra is missing; the launcher must set
        // false explicitly.
        assertFalse(home.getBooleanExtra("show_splash", true));
        assertEquals(LINK, home.getStringExtra("link"));
        assertTrue(home.getBooleanExtra("is_permalink", false));

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A full permalink must open with the title bar shown.
        assertWeb(shadowOf(homeActivity).getNextStartedActivity(), LINK, true);
        EventBus.getDefault().unregister(homeActivity);
    }

    @Test
    public void homeRunningOpensTheLinkAtOnceAndHuaweiTakesTheIntentData() {
        StubServer.start().reset();
        laterLaunch();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A relative path of type article is opened as given, with no title bar.
        assertWeb(started(new Intent(app, PushReceiveActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"permalink\":\"/news/detail?id=9\",\"type\":\"article\"}")), "/news/detail?id=9", false);
        // Extras that are not JSON make the activity finish without starting anything.
        assertNull(started(new Intent(app, PushReceiveActivity.class).putExtra("cn.jpush.android.EXTRA", "id=9"))); // no JSON

        // From here the payload is read from the intent data, nested under n_extras, rather than
        // from the extra.
        ShadowBuild.setManufacturer("HUAWEI");
        String live = "https://h5.portal.example/live/3";
        assertWeb(started(new Intent(app, PushReceiveActivity.class)
                .setData(Uri.parse("{\"n_extras\":{\"permalink\":\"" + live + "\",\"type\":\"permalink\"}}"))), live, true);
        EventBus.getDefault().unregister(home);
    }

    /** Runs PushReceiveActivity on the intent: it finishes, having started the returned intent or none. */
    private static Intent started(Intent push) {
        PushReceiveActivity receive = Robolectric.buildActivity(PushReceiveActivity.class, push).setup().get();
        assertTrue(receive.isFinishing());
        return shadowOf(receive).getNextStartedActivity();
    }

    private static void assertWeb(Intent web, String url, boolean showTitle) {
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // The default is the opposite of the expected value, so a missing extra fails in either
        // case.
        assertEquals(showTitle, web.getBooleanExtra("is_show_title", !showTitle));
        assertTrue(web.getBooleanExtra("is_whole_url", false));
    }

    /**
     * Sets up the state of a launch after the first: the first-launch flag is cleared, the
     * platform WebView is forced, and the xUtils and AppUtils singletons are initialised.
     */
    private void laterLaunch() {
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
    }
}
