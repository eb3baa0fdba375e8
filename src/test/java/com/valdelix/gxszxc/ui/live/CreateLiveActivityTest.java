/*
 * Exercises the live entry points that a web page reaches through the JavaScript bridge: the live
 * bottom sheet, the create-live form, and the screen that hands an existing live to the push
 * screen. setUp loads a WebActivity page and takes the bridge object registered under "Android"
 * from the shadow WebView, and the tests call bridge methods the way the page would. Activities
 * the page starts are read off the WebActivity's shadow with started and then built by hand.
 * Server answers are detected by counting log lines with logged.
 */
package com.valdelix.gxszxc.ui.live;

import static com.valdelix.gxszxc.TestUtil.fromPage;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp.DataBean.ListBean;
import com.valdelix.gxszxc.ui.dialog.LiveBottomDialog;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.JsonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

/** A page's appToLive, the live sheet, the create-live form and the live to continue; showPreviewLive, startAudience. */
@RunWith(AppTestRunner.class)
public class CreateLiveActivityTest {
    private Application app;
    private WebActivity web;
    /**
     * Every entry point in these tests is called through this object.
     */
    private LauncherJsBridge bridge;

    @Before
    public void setUp() {
        StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        // Forcing the system WebView makes the wrapped view a platform android.webkit.WebView,
        // which the cast below depends on.
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        Intent page = new Intent(app, WebActivity.class).putExtra("url", "https://h5.portal.example/live/list").putExtra("is_whole_url", true);
        web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_webview)).getView();
        // The page sees this object as "Android", so that is the name it is looked up by.
        bridge = (LauncherJsBridge) shadowOf(view).getJavascriptInterface("Android");
    }

    @Test
    public void liveNeedsLoginThenContinuesMineOrStartsNewAndAudienceLooksUpTheLive() {
        fromPage(bridge::appToLive);
        bridge.startAudience("41");
        shadowOf(Looper.getMainLooper()).idle();
        // With no user_token set, both the sheet and startAudience send the user to the login
        // page, so two starts are expected in that order.
        for (int i = 0; i < 2; i++) {
            assertEquals("https://h5.app-host.example/user/account/login", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        }

        // With a token set, the sheet's live button finds this user's live 41 in the StubServer
        // data and offers to continue it.
        PreferenceManager.getInstance().pushString("user_token", "token-wang");
        sheet().findViewById(R.id.live_bottom_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.live_preview_confirm).performClick();
        // Confirming continues live 41 as type 3. Its push intent carries the name, push address,
        // live and user ids, signature and cover, with the goods as JSON.
        Intent push = publish(started(3, "41"));
        assertEquals("王强带你逛茶园 rtmp://push.live.example/live/41 41 10002 sig-10002 https://api.example/files/live1.png",
                String.join(" ", push.getStringExtra("name"), push.getStringExtra("push_url"), push.getStringExtra("live_id"),
                        push.getStringExtra("user_id"), push.getStringExtra("user_sig"), push.getStringExtra("thumb")));
        assertTrue(push.getStringExtra("goods").contains("\"gprice\":\"128.00\""));
        sheet().findViewById(R.id.live_bottom_live).performClick();
        // Cancelling starts a new live of type 1 instead, yet the intent still carries id 41.
        ShadowDialog.getLatestDialog().findViewById(R.id.live_preview_cancel).performClick();
        started(1, "41");

        bridge.startAudience("41");
        // Now that a token is set, startAudience requests the live's detail. The wait matches the
        // bridge's success log, whose result begins with code 1.
        waitFor("live detail", () -> logged("LauncherJsBridge", "liveDetail-->onSuccess-->result={\"code\":1") > 0);
        // showPreviewLive opens the live to continue; for a live that does not exist the screen just closes
        bridge.showPreviewLive("41");
        publish(started(3, "41"));
        bridge.showPreviewLive("999");
        // This screen is built by hand, because publish would wait for a push screen that is never
        // started.
        CreateLiveActivity missing = Robolectric.buildActivity(CreateLiveActivity.class, started(3, "999")).setup().get();
        waitFor("closed", missing::isFinishing);
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void newLiveFormIsCheckedSentAndThenFoundAsMine() throws Exception {
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        sheet().findViewById(R.id.live_bottom_live).performClick();
        // A new live is type 1 with no live id.
        CreateLiveActivity form = Robolectric.buildActivity(CreateLiveActivity.class, started(1, null)).setup().get();
        View next = form.findViewById(R.id.create_live_next);
        next.performClick();
        // The checks run title first and then cover. Each failure only shows a toast and leaves
        // the form open.
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.create_live_title)).setText("李晓的姜田直播");
        next.performClick();
        assertEquals("封面不能为空！", ShadowToast.getTextOfLatestToast());

        // a cover from the album is uploaded; sending before the upload has answered is refused
        File cover = new File(app.getCacheDir(), "cover.png");
        Files.copy(new File("stubs/server/files/cover2.png").toPath(), cover.toPath());
        form.findViewById(R.id.create_live_thumb_upload).performClick();
        // Request code 200 is the album picker, which answers with PhotoInfo items under "photo".
        answer(form, 200, "photo", List.of(new PhotoInfo(cover.getPath())));
        next.performClick();
        assertEquals("封面上传中，请稍后...！", ShadowToast.getTextOfLatestToast());
        // The form is sent again only after the upload's success has been logged.
        waitFor("upload", () -> logged("CreateLiveActivity", "uploadThumb-->onSuccess") > 0);
        form.findViewById(R.id.create_live_connect_shop_btn).performClick();
        // Request code 10 is the goods picker. Two chosen goods make the count label show 2.
        answer(form, 10, "related_commodity_data", List.of(JsonUtil.fromJson("{\"goods_id\":1}", ListBean.class),
                JsonUtil.fromJson("{\"goods_id\":3}", ListBean.class)));
        assertEquals("共2个商品", ((TextView) form.findViewById(R.id.create_live_shop_count)).getText().toString());
        next.performClick();
        // Sending creates the live, shows the success toast and closes the form.
        waitFor("created", form::isFinishing);
        assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());

        // the new live is now mine: the live button offers to continue it, and its detail reaches the push screen
        sheet().findViewById(R.id.live_bottom_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.live_preview_confirm).performClick();
        // The server now returns the new live, id 1001, as this user's live, with the cover URL it
        // gave the upload and both chosen goods' prices in the goods JSON.
        Intent push = publish(started(3, "1001"));
        assertEquals("李晓的姜田直播 https://api.example/files/1000.png", push.getStringExtra("name") + " " + push.getStringExtra("thumb"));
        assertTrue(push.getStringExtra("goods").matches(".*39\\.90.*29\\.80.*"));

        // The preview button opens the form as type 2, whose toolbar shows the preview title.
        sheet().findViewById(R.id.live_bottom_preview).performClick();
        CreateLiveActivity preview = Robolectric.buildActivity(CreateLiveActivity.class, started(2, null)).setup().get();
        assertEquals("直播预告", ((TextView) preview.findViewById(R.id.create_live_toolbar_title)).getText().toString());
    }

    /** The page calls appToLive; the sheet shows and looks up my live. */
    private LiveBottomDialog sheet() {
        // The count taken before the call lets the wait notice a new answer even though earlier
        // sheets have already logged one.
        long answers = logged("LiveBottomDialog", "myLive-->onSuccess");
        fromPage(bridge::appToLive);
        LiveBottomDialog sheet = (LiveBottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        waitFor("my live", () -> logged("LiveBottomDialog", "myLive-->onSuccess") > answers);
        return sheet;
    }

    private static long logged(String tag, String text) {
        // ShadowLog keeps every line logged in the test, so callers compare against a count taken
        // earlier instead of testing for any match.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** The create-live screen started by the page, the sheet or the dialog, with its live_type and live_id. */
    private Intent started(int type, String id) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // starts in order.
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("live_type", 0));
        assertEquals(id, intent.getStringExtra("live_id"));
        return intent;
    }

    /** The screen of a live to continue hands the live's detail to the push screen and closes. */
    private static Intent publish(Intent intent) {
        CreateLiveActivity screen = Robolectric.buildActivity(CreateLiveActivity.class, intent).setup().get();
        Intent[] push = new Intent[1];
        // The push screen starts only after the live's detail arrives, so it is polled for.
        waitFor("push screen", () -> (push[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("com.valdelix.gxszxc.stub.LivePushActivity", push[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return push[0];
    }

    /** The picker started for requestCode answers with the items under key. */
    private static void answer(Activity activity, int requestCode, String key, List<? extends android.os.Parcelable> items) {
        // The same intent that was started is fed back, so receiveResult can match it to the
        // pending request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(key, new ArrayList<>(items)));
    }
}
