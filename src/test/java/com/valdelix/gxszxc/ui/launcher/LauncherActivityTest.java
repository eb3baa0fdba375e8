package com.valdelix.gxszxc.ui.launcher;

import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstLaunchConfirmFetchesMenuAndOpensHome() {
        StubServer.start().reset();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        ((Button) privacy.findViewById(R.id.privacy_confirm)).performClick();
        assertFalse(PreferenceManager.getInstance().getBoolean("is_first_in", true));
        waitFor("menu_data", () -> !PreferenceManager.getInstance().getString("menu_data", "").isEmpty());
        Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
