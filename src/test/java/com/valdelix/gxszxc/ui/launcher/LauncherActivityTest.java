/*
 * Drives the launcher screen under Robolectric against StubServer, covering the privacy dialog on
 * first launch and the cached-splash path on later launches. The "is_first_in" preference in
 * PreferenceManager decides which path a launch takes, and each test resets the server at its
 * start. Network answers arrive off the main thread, so each test builds the activity and then
 * polls with waitFor until a preference is written or the activity has queued its next start.
 */
package com.valdelix.gxszxc.ui.launcher;

import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.dialog.PrivacyDialog;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.web.PrivacyWebActivity;
import com.valdelix.gxszxc.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstLaunchConfirmFetchesMenuAndOpensHome() {
        // The menu request in the first test goes to this server, so it must be running before the
        // activity is built.
        StubServer.start().reset();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // On first launch the dialog is shown during setup; getLatestDialog reaches it without any
        // reference from the activity.
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.privacy_confirm).performClick();
        // Confirming writes the first-launch flag before any network answer, so it can be checked
        // at once.
        assertFalse(PreferenceManager.getInstance().getBoolean("is_first_in", true));
        waitFor("menu_data", () -> !PreferenceManager.getInstance().getString("menu_data", "").isEmpty());
        Intent[] home = new Intent[1];
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity
        // removes what it returns, so it is kept from the poll that finds it.
        waitFor("home", () -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAgreementLinkCancelAndBack() {
        StubServer.start().reset();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        TextView detail = privacy.findViewById(R.id.privacy_detail);
        ClickableSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class);
        // The detail text carries two link spans, and the second one opens the policy web page.
        assertEquals(2, links.length);
        links[1].onClick(detail);
        assertEquals(PrivacyWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        privacy.findViewById(R.id.privacy_cancel).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(activity.isFinishing());

        // A new launcher is needed because the first one has finished. Back on its dialog must end
        // it just as cancel does.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((PrivacyDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        assertTrue(again.isFinishing());
        // without consent the launch timers open nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(again).getNextStartedActivity());
        // Neither cancel nor back writes the flag, so the next launch asks again.
        assertTrue(PreferenceManager.getInstance().getBoolean("is_first_in", true));
    }

    @Test
    public void laterLaunchFetchesMenuAndLoadsCachedSplashBeforeHome() throws Exception {
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager prefs = PreferenceManager.getInstance();
        // With the first launch marked done, no dialog is shown and the launcher takes the splash
        // path.
        prefs.pushBoolean("is_first_in", false);
        x.Ext.init(app);
        // An old value of "old" lets the wait below tell a freshly fetched menu apart, since it
        // waits for one containing "pages".
        prefs.pushString("menu_data", "old");
        String url = "https://api.example/files/splash1.png";
        // The picture is placed where the launcher looks for it: the picture folder, named by the
        // MD5 of its URL plus ".png".
        Files.copy(Path.of("stubs/server/files/splash1.png"), new File(FileUtil.getPicPath(app), FileUtil.toMd5(url) + ".png").toPath());
        // One cached splash entry with a duration of "2"; the launcher reads this JSON from
        // preferences.
        prefs.pushString("splash_data", "{\"data\":[{\"img_path\":\"" + url + "\",\"duration\":\"2\"}]}");

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent home = nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is told to show the splash. The launcher's own image view stays GONE, yet it holds
        // the decoded bitmap, which is 320 pixels high.
        assertTrue(home.getBooleanExtra("show_splash", false));
        ImageView splash = activity.findViewById(R.id.splash_pic);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(320, ((BitmapDrawable) splash.getDrawable()).getBitmap().getHeight());
        waitFor("menu_data", () -> prefs.getString("menu_data", "").contains("\"pages\""));

        // a missing picture, an empty list or no splash data: Home all the same
        for (String data : new String[]{"{\"data\":[{\"img_path\":\"https://api.example/files/none.png\",\"duration\":\"2\"}]}",
                "{\"data\":[]}", ""}) {
            // Each case overwrites the cached splash data before a new launcher is created.
            prefs.pushString("splash_data", data);
            // created only: a missing file fails and finishes in onCreate, and Android then starts it no further
            LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).create().get();
            assertEquals(HomeActivity.class.getName(), nextStarted(next).getComponent().getClassName());
            assertTrue(next.isFinishing());
        }
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
