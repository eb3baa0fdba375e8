/*
 * Drives the short-video creation screen under Robolectric against a stub server. It reaches the
 * screen from the live page's bridge dialog, fills title and description, answers the album
 * pickers by hand, waits for both uploads, relates goods through the commodity picker and
 * publishes. The second test walks the validation toasts in the order the screen checks them, then
 * a server refusal and a failed upload. Each test calls start first, because the stub server's
 * state, the saved token and the library setup are shared across tests. pick and waitUploaded pair
 * a button tap with the picker result and with the upload label's finish.
 */
package com.valdelix.gxszxc.ui.video;

import static com.valdelix.gxszxc.TestUtil.fromPage;
import static com.valdelix.gxszxc.TestUtil.offline;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.activities.VideoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.aeolou.digital.media.android.tmediapicke.models.VideoInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.shop.RelatedCommodityActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

/** A short video from the live sheet's upload button, with album picks, uploads, related goods and publish. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CreateVideoActivityTest {

    @Test
    public void pickUploadRelateGoodsAndPublish() throws Exception {
        Application app = start("token-li");
        // The page is opened with a path rather than a full URL, and its bridge dialog is what
        // starts the creation screen.
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", "/live/index")).setup().get();
        WebView page = web.findViewById(R.id.web_webview);
        // The cast works only because start forced the system WebView, so the Tencent view wraps a
        // plain android.webkit.WebView whose shadow holds the "Android" interface.
        fromPage(((LauncherJsBridge) shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface("Android"))::appToLive);
        ShadowDialog.getLatestDialog().findViewById(R.id.live_upload_video).performClick();
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(CreateVideoActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the recorded intent, because Robolectric only records the
        // start.
        CreateVideoActivity create = Robolectric.buildActivity(CreateVideoActivity.class, started).setup().get();

        ((EditText) create.findViewById(R.id.create_video_video_title)).setText("春耕第一天");
        ((EditText) create.findViewById(R.id.create_video_video_desc)).setText("翻地、育秧");
        // Both texts are five characters long, so the counters read as characters left, out of 30
        // and 200.
        assertEquals("25", text(create, R.id.create_video_title_count));
        assertEquals("195", text(create, R.id.create_video_desc_count));

        // The files are zero-filled, which is enough here: only their size and their bytes after
        // the round trip are checked.
        File video = file("farm.mp4", 2_200_000);
        File cover = file("cover.png", 3000);
        pick(create, R.id.create_video_video_upload, VideoAlbumActivity.class, "video", new VideoInfo(video.getPath(), 95400, ""));
        pick(create, R.id.create_video_thumb_upload, PhotoAlbumActivity.class, "photo", new PhotoInfo(cover.getPath()));
        // The video label keeps its last percentage once hidden, so a finished upload shows a
        // non-zero figure such as 100%.
        assertTrue(waitUploaded(create, R.id.create_video_video_upload_progress).matches("[1-9]\\d*%"));
        waitUploaded(create, R.id.create_video_thumb_upload_progress);

        create.findViewById(R.id.create_video_connect_shop_btn).performClick();
        ShadowActivity.IntentForResult forGoods = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(RelatedCommodityActivity.class.getName(), forGoods.intent.getComponent().getClassName());
        RelatedCommodityActivity picker = Robolectric.buildActivity(RelatedCommodityActivity.class, forGoods.intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.related_commodity_recyclerview);
        // The taps below need the five rows loaded and row 3 bound, or
        // findViewHolderForAdapterPosition would return null.
        waitFor("goods", () -> rows.getAdapter().getItemCount() == 5 && rows.findViewHolderForAdapterPosition(3) != null);
        // Position 2 is tapped twice and so ends unselected, leaving positions 1 and 3, the second
        // and fourth goods, hence the count of two.
        for (int position : new int[]{1, 2, 3, 2}) {
            rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        picker.findViewById(R.id.related_commodity_toolbar_confirm).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, since Robolectric does not deliver it to the
        // caller.
        shadowOf(create).receiveResult(forGoods.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("共2个商品", text(create, R.id.create_video_shop_count));

        create.findViewById(R.id.create_video_next).performClick();
        waitFor("publish", () -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(create.isFinishing());
        // The log shows the conversions: 95400 becomes a duration of 95, and 2,200,000 bytes
        // become a size of 2.
        assertTrue(ShadowLog.getLogsForTag("CreateVideoActivity").stream().anyMatch(l -> l.msg.contains(" video_duration=95 video_size=2 goods_list=")));

        // the server's feed of this user's section now holds the video: the uploaded files and goods 2 and 4
        JsonObject row = JsonParser.parseString(new String(get("https://api.example/v3/page/short_video_list?section_id=12&ronghehao_id=301"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list_rows").get(0).getAsJsonObject();
        // Title and description are joined with one space so a single assert checks both stored
        // fields.
        assertEquals("春耕第一天 翻地、育秧", row.get("title").getAsString() + " " + row.get("description").getAsString());
        JsonObject info = row.getAsJsonObject("info");
        // Fetching the stored URLs back from the stub proves that the exact uploaded bytes were
        // saved, for both the video and the cover.
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(info.getAsJsonObject("video").get("video").getAsString()));
        assertArrayEquals(Files.readAllBytes(cover.toPath()), get(info.get("thumb").getAsString()));
        // The regex collapses each goods object to its quoted gprice, so the array compares as
        // prices in the order stored.
        assertEquals("[\"45.00\",\"19.90\"]", info.getAsJsonArray("goods").toString().replaceAll("\\{[^}]*\"gprice\":(\"[^\"]*\")\\}", "$1"));
    }

    @Test
    public void checksInTheCodesOrderThenTheServersRefusal() throws Exception {
        start("token-wang");
        // Built with no extras, which is enough for the form's own checks.
        CreateVideoActivity create = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        View next = create.findViewById(R.id.create_video_next);
        next.performClick();
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_video_video_title)).setText("秋收");
        next.performClick();
        assertEquals("封面不能为空！", ShadowToast.getTextOfLatestToast());

        pick(create, R.id.create_video_thumb_upload, PhotoAlbumActivity.class, "photo", new PhotoInfo(file("c.png", 500).getPath()));
        next.performClick();
        // Tapped before the cover upload has answered, so the check for an upload in progress
        // comes after the check for an empty cover.
        assertEquals("封面上传中，请稍后...！", ShadowToast.getTextOfLatestToast());
        waitUploaded(create, R.id.create_video_thumb_upload_progress);
        next.performClick();
        assertEquals("视频不能为空！", ShadowToast.getTextOfLatestToast());

        pick(create, R.id.create_video_video_upload, VideoAlbumActivity.class, "video", new VideoInfo(file("v.mp4", 800).getPath(), 999, ""));
        next.performClick();
        assertEquals("视频上传中，请稍后...！", ShadowToast.getTextOfLatestToast());
        waitUploaded(create, R.id.create_video_video_upload_progress);

        // An empty token makes the stub refuse the publish with its login message.
        PreferenceManager.getInstance().pushString("user_token", "");
        next.performClick();
        // The button is disabled while the publish request is out and re-enabled on the failure,
        // and the screen stays open.
        assertFalse(next.isClickable());
        waitFor("refusal", () -> "发布失败！msg=请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next.isClickable());
        assertFalse(create.isFinishing());

        // a failed upload drops the pick and hides its label, so the form asks for the cover again
        PhotoInfo cover = new PhotoInfo(file("d.png", 500).getPath());
        // The cover is picked while offline, so the upload fails and logs uploadFile-->onError.
        offline(() -> {
            pick(create, R.id.create_video_thumb_upload, PhotoAlbumActivity.class, "photo", cover);
            waitFor("failed upload", () -> ShadowLog.getLogsForTag("CreateVideoActivity").stream().anyMatch(l -> l.msg.contains("uploadFile-->onError")));
        });
        // The failed pick leaves the label hidden, and the next tap reports the cover as empty
        // again.
        assertEquals(View.GONE, create.findViewById(R.id.create_video_thumb_upload_progress).getVisibility());
        next.performClick();
        assertEquals("封面不能为空！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resets the stub server, skips the first-run state, stores the token and initialises xUtils
     * and AppUtils with the application before any activity is built.
     */
    private static Application start(String token) {
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        PreferenceManager.getInstance().pushString("user_token", token);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        return app;
    }

    /** Taps the button and answers the album picker it starts, as the system would, with one picked item. */
    private static void pick(Activity activity, int button, Class<?> album, String key, Parcelable item) {
        activity.findViewById(button).performClick();
        // Robolectric records the album start without running it, so the result is built here
        // under the key the album answers with.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(album.getName(), started.intent.getComponent().getClassName());
        ArrayList<Parcelable> picked = new ArrayList<>();
        picked.add(item);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(key, picked));
    }

    /** The label shows from the upload's start and hides, keeping its last percentage, once it has answered. */
    private static String waitUploaded(Activity activity, int id) {
        TextView label = activity.findViewById(id);
        // Waiting for text as well as GONE separates a finished upload from a label that was never
        // shown, which is also GONE but empty.
        waitFor("upload", () -> label.getText().length() > 0 && label.getVisibility() == View.GONE);
        return label.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes size zero bytes under name in the cache directory, replacing any earlier file of that
     * name.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole response body from the stub, used both for the feed JSON and for the
        // uploaded files.
        return new URL(url).openStream().readAllBytes();
    }
}
