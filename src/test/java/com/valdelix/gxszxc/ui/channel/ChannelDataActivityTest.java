/*
 * Robolectric tests that launch the app through LauncherActivity into HomeActivity's news tab,
 * open the channel screen from that tab's channel button, and edit the two channel lists, "my"
 * channels and recommended ones, by clicking rows and calling the list's drag callback directly.
 * newsTab must run first: it fills the home and homeController fields, which openChannels and
 * titles read and the @After method destroys. Every helper that changes the UI then idles the main
 * looper for 200 ms so adapters and delayed tasks settle before the next check. Saving, and the
 * news tab reloading in the order saved, are checked through toasts and the news tab's sub-tab
 * titles.
 */
package com.valdelix.gxszxc.ui.channel;

import static com.valdelix.gxszxc.TestUtil.offline;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

/** Channel management, from the news tab's channel button. */
@RunWith(AppTestRunner.class)
public class ChannelDataActivityTest {

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /** Home's news tab stays on the shared EventBus until Home is destroyed. */
    @After
    public void destroyHome() {
        if (homeController != null) homeController.destroy();
    }

    @Test
    public void channelsAreEditedSavedAndTheNewsTabReloads() throws Exception {
        // With an empty user token the channel button does not open the channel screen; it starts
        // WebActivity on the login page.
        newsTab("").performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://h5.portal.example/user/account/login", login.getStringExtra("url"));

        // Storing a token without relaunching is enough for the next click to open the channel
        // screen.
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        ChannelDataActivity channels = openChannels();
        RecyclerView mine = channels.findViewById(R.id.channel_data_my_recyclerview);
        RecyclerView recommend = channels.findViewById(R.id.channel_data_recommend_recyclerview);
        Button edit = channels.findViewById(R.id.channel_data_edit);
        assertEquals("推荐,要闻,乡村振兴,农技,直播", names(mine));

        // Edit mode renames the button and gives rows the red background. The drawables are
        // compared by ConstantState because each getDrawable call returns a new instance.
        edit.performClick();
        idle();
        assertEquals("完成", edit.getText().toString());
        assertSame(ResourcesCompat.getDrawable(channels.getResources(), R.drawable.recommend_channel_item_red_bg, null).getConstantState(),
                mine.findViewHolderForAdapterPosition(2).itemView.getBackground().getConstantState());
        close(mine, 3);
        assertEquals("推荐,要闻,乡村振兴,直播", names(mine));
        assertEquals("农技", names(recommend));
        // Trace: after the close, mine is 推荐,要闻,乡村振兴,直播. Dropping row 3 onto row 2 gives
        // 推荐,要闻,直播,乡村振兴, and clicking 农技 in recommend appends it to the end of mine.
        move(mine, 3, 2);
        recommend.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("推荐,要闻,直播,乡村振兴,农技", names(mine));
        assertEquals("", names(recommend));

        // Leaving edit mode saves the list, then Home's news tab reloads its sub-tabs in the saved
        // order.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        waitFor("save", () -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("news tab reload", () -> titles().equals("推荐,要闻,直播,乡村振兴,农技"));

        // Back returns RESULT_OK with the refresh flag set.
        channels.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        assertTrue(shadowOf(channels).getResultIntent().getBooleanExtra(ChannelDataActivity.INTENT_IS_REFRESH, false));
    }

    @Test
    public void editRulesAndFailedSave() throws Exception {
        // A stored token lets the channel button open the channel screen directly, so the returned
        // button is not needed.
        newsTab("token-wang");
        ChannelDataActivity channels = openChannels();
        RecyclerView mine = channels.findViewById(R.id.channel_data_my_recyclerview);
        RecyclerView recommend = channels.findViewById(R.id.channel_data_recommend_recyclerview);
        Button edit = channels.findViewById(R.id.channel_data_edit);

        // not editing: no removal, no drag
        close(mine, 2);
        assertEquals("推荐,要闻,乡村振兴,农技,直播", names(mine));
        // The callback is reached by reflection, and before edit mode it reports long-press drag
        // as off.
        assertFalse(callback(mine).isLongPressDragEnabled());

        edit.performClick();
        idle();
        assertTrue(callback(mine).isLongPressDragEnabled());
        // In edit mode, row 1 has no close button.
        assertNull(mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recommend_channel_close));
        // Neither move changes the order, whether a row is dropped onto row 1 or row 0 is dragged:
        // the first two rows stay fixed.
        move(mine, 4, 1);
        move(mine, 0, 3);
        assertEquals("推荐,要闻,乡村振兴,农技,直播", names(mine));
        // a dragged channel's close button removes that channel
        move(mine, 4, 2);
        // Trace: move(4, 2) gives 推荐,要闻,直播,乡村振兴,农技, so closing row 2 removes 直播 and puts it into
        // recommend.
        close(mine, 2);
        assertEquals("推荐,要闻,乡村振兴,农技", names(mine));
        assertEquals("直播", names(recommend));

        // A save made inside offline shows the failure toast; edit mode is left either way.
        offline(() -> {
            edit.performClick();
            waitFor("failed save", () -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        });

        Toolbar toolbar = channels.findViewById(R.id.channel_data_toolbar);
        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // child acts as the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(channels.isFinishing());
        // The refresh flag is set even though the last save failed.
        assertTrue(shadowOf(channels).getResultIntent().getBooleanExtra(ChannelDataActivity.INTENT_IS_REFRESH, false));
    }

    /** A later launch with the given token up to Home's news tab; returns the tab's channel button. */
    private View newsTab(String token) {
        // The stub server is reset so that responses set by earlier tests do not leak into this
        // launch.
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        // Marks the launch as a later one, then repeats the start-up that the application
        // performs.
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        PreferenceManager.getInstance().pushString("user_token", token);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher must have stored menu_data before Home is built from the intent it starts.
        waitFor("menu_data", () -> !PreferenceManager.getInstance().getString("menu_data", "").isEmpty());
        // A one-element array lets the lambda hand the started intent out of waitFor.
        Intent[] intent = new Intent[1];
        waitFor("home", () -> (intent[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // The controller is kept so that Home can be destroyed after the test.
        home = (homeController = Robolectric.buildActivity(HomeActivity.class, intent[0]).setup()).get();
        idle();
        home.findViewById(R.id.home_news_btn).performClick();
        waitFor("news tabs", () -> !titles().isEmpty());
        return home.findViewById(R.id.fragment_second_channel);
    }

    private ChannelDataActivity openChannels() {
        home.findViewById(R.id.fragment_second_channel).performClick();
        // The channel screen is started for a result with request code 101, and it is built from
        // that same intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        ChannelDataActivity channels = Robolectric.buildActivity(ChannelDataActivity.class, started.intent).setup().get();
        idle();
        return channels;
    }

    /** The news tab's sub-tab titles, comma-separated. */
    private String titles() {
        ViewPager pager = home.findViewById(R.id.fragment_second_viewpager);
        StringBuilder s = new StringBuilder();
        // The loop guards a missing pager or adapter, so titles returns an empty string while the
        // tab is still loading and waitFor can keep polling.
        for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            s.append(i > 0 ? "," : "").append(pager.getAdapter().getPageTitle(i));
        }
        return s.toString();
    }

    private static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row must be laid out, since a missing view holder would throw here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.my_channel_name);
            // Rows in my list carry my_channel_name and rows in recommend carry
            // recommend_channel_name, so whichever exists is read.
            s.append(i > 0 ? "," : "").append((name != null ? name : (TextView) row.findViewById(R.id.recommend_channel_name)).getText());
        }
        return s.toString();
    }

    private static void close(RecyclerView list, int position) {
        // My channel rows use the same close-button id, recommend_channel_close.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recommend_channel_close).performClick();
        idle();
    }

    /** Drops the row at from onto the row at to, as ItemTouchHelper does during a drag. */
    private static void move(RecyclerView list, int from, int to) throws Exception {
        // Calls onMove directly instead of simulating touches, and ignores its boolean result;
        // callers check the list contents afterwards instead.
        callback(list).onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        idle();
    }

    private static ItemTouchHelper.Callback callback(RecyclerView list) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback and attaches itself to
        // the list as an item decoration, so the decorations are searched for it.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    private static void idle() {
        // Runs main-looper tasks, including delayed ones that fall due within 200 ms of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
