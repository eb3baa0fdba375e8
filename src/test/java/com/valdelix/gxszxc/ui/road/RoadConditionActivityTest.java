/*
 * Tests the road-report screen that a traffic web page opens through the bridge's toRecordPage. It
 * covers the camera permission, tap-to-photo and hold-to-record on the take button, album picks,
 * skipping media, switching lenses and choosing an address on a map page. Each test goes through
 * open, which resets StubServer, loads a page, calls the bridge and builds RoadConditionActivity
 * from the intent that page started. touch sends raw MotionEvents that share one downTime, and
 * idle advances the main looper so press-length timers and the focus marker can be seen. After
 * media is taken or picked, the screen uploads it and starts a WebActivity form, whose url and
 * media_urls extras the tests check and fetch from the server.
 */
package com.valdelix.gxszxc.ui.road;

import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.dialog.LoadingDialog;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

/** The road report, from the bridge's toRecordPage. */
@RunWith(AppTestRunner.class)
public class RoadConditionActivityTest {

    /**
     * The screen asks for these three permissions in one request, in this order.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tapTakesAPhotoThatIsUploadedIntoTheHighSpeedForm() throws Exception {
        // Type 1 leads to the high-speed form and type 2 to the ordinary one, as the assertions on
        // each form's url show.
        RoadConditionActivity road = open("南宁市青秀区民族大道", 1);
        TextView address = road.findViewById(R.id.road_condition_address);
        assertEquals("南宁市青秀区民族大道", address.getText().toString());

        // the preview waits for the user's answer to the permission request
        ShadowActivity.PermissionsRequest request = shadowOf(road).getLastRequestedPermission();
        assertArrayEquals(CAMERA_PERMISSIONS, request.requestedPermissions);
        // Robolectric records the request both as a permission request and as a started activity
        // with this action, so it is removed here and later getNextStartedActivity calls see only
        // the form.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(road).getNextStartedActivity().getAction());
        View take = road.findViewById(R.id.road_condition_take);
        // Before any permission answer, a tap on the button neither takes a photo nor shows a
        // toast, and a tap on the preview shows no focus marker.
        touch(take, MotionEvent.ACTION_DOWN);
        touch(take, MotionEvent.ACTION_UP);
        assertFalse(tapPreviewFocuses(road));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        // new int[3] holds three zeros, and zero is PERMISSION_GRANTED, so all three permissions
        // count as granted.
        road.onRequestPermissionsResult(request.requestCode, CAMERA_PERMISSIONS, new int[3]);
        // Zero-length idling runs the posted work that binds the camera, after which taps focus.
        idle(0);
        assertTrue(tapPreviewFocuses(road));

        // A press released after 100 ms is a tap and takes a photo. The 600 ms idle afterwards
        // then shows that no recording started and that the tips are back on the tap/hold hint.
        touch(take, MotionEvent.ACTION_DOWN);
        idle(100);
        touch(take, MotionEvent.ACTION_UP);
        idle(600);
        assertEquals("轻触拍照，长按摄像", ((TextView) road.findViewById(R.id.road_condition_take_tips)).getText().toString());
        Intent form = nextStarted(road);
        assertEquals("拍照成功！", ShadowToast.getTextOfLatestToast());
        assertUploaded(form, "traffic/high-speed", ".png");
        assertTrue(road.isFinishing());
        // The latest dialog is the upload progress dialog, already hidden, whose text stopped on a
        // percentage above zero.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
        String title = ((TextView) loading.findViewById(R.id.loading_text)).getText().toString();
        assertTrue(title, title.matches("正在上传中\\.\\.\\.[1-9]\\d*%"));
        // The photo was written to the picture folder before it was uploaded.
        assertTrue(new File(FileUtil.getPicPath(app)).list()[0].endsWith(".png"));

        // the form page gets the file's URL as its "urls" parameter
        WebActivity page = Robolectric.buildActivity(WebActivity.class, form).setup().get();
        // The form's WebView loaded the path plus a query string that ends in the encoded media
        // URL.
        String loaded = shadowOf((android.webkit.WebView) ((WebView) page.findViewById(R.id.web_webview)).getView())
                .getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("traffic/high-speed?")
                && loaded.endsWith("&urls=" + android.net.Uri.encode(form.getStringExtra("media_urls"))));
    }

    @Test
    public void pressHeldPast500msRecordsAVideoUntilReleaseIntoTheOrdinaryForm() throws Exception {
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        RoadConditionActivity road = open("G72泉南高速", 2);
        // With permissions granted beforehand, no request is made.
        assertNull(shadowOf(road).getLastRequestedPermission());
        View take = road.findViewById(R.id.road_condition_take);
        touch(take, MotionEvent.ACTION_DOWN);
        // Holding for 600 ms passes the long-press point: recording starts, the tips change and
        // the button animates.
        idle(600);
        assertEquals("正在拍摄中", ((TextView) road.findViewById(R.id.road_condition_take_tips)).getText().toString());
        assertNotNull(take.getAnimation());
        idle(2000);
        // Nothing is uploaded while the press is held, even two seconds later.
        assertNull(shadowOf(road).getNextStartedActivity());

        touch(take, MotionEvent.ACTION_UP);
        // Release stops the animation, and the video is uploaded as an .mp4 for the ordinary form.
        assertNull(take.getAnimation());
        Intent form = nextStarted(road);
        assertEquals("录像成功！", ShadowToast.getTextOfLatestToast());
        assertUploaded(form, "traffic/ordinary", ".mp4");
    }

    @Test
    public void albumPicturesAreUploadedTogetherAndTheirUrlsJoinedByCommas() throws Exception {
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        RoadConditionActivity road = open("南宁市西乡塘区", 1);
        road.findViewById(R.id.road_condition_choose_photo).performClick();
        Intent album = shadowOf(road).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album picker is opened with a limit of three pictures.
        assertEquals(3, album.getIntExtra("limit", 0));

        // backing out of the album, an empty pick, and a picture gone from the disk leave the screen as it is
        shadowOf(road).receiveResult(album, Activity.RESULT_CANCELED, null);
        shadowOf(road).receiveResult(album, Activity.RESULT_OK, photos());
        idle(0);
        // An empty pick never shows the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // A missing file still shows the loading dialog. It hides once the upload fails, no form
        // is started and the screen stays open.
        shadowOf(road).receiveResult(album, Activity.RESULT_OK, photos(new File(app.getCacheDir(), "gone.jpg")));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("failed upload", () -> !loading.isShowing());
        assertNull(shadowOf(road).getNextStartedActivity());
        assertFalse(road.isFinishing());

        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(app.getCacheDir(), "pic" + i + ".jpg");
            // Each file gets different contents, so every returned URL can be matched by index to
            // its file, which shows the URLs keep the pick order.
            Files.write(files[i].toPath(), ("picture " + i).getBytes());
        }
        shadowOf(road).receiveResult(album, Activity.RESULT_OK, photos(files));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent form = nextStarted(road);
        // The three URLs come back joined by commas in a single extra.
        String[] urls = form.getStringExtra("media_urls").split(",");
        assertEquals(3, urls.length);
        for (int i = 0; i < urls.length; i++) {
            try (InputStream in = new URL(urls[i]).openStream()) {
                assertEquals("picture " + i, new String(in.readAllBytes()));
            }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(road.isFinishing());
    }

    @Test
    public void skipOpensTheFormWithoutMedia() {
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        RoadConditionActivity road = open("南宁市江南区", 2);
        road.findViewById(R.id.road_condition_pass_take).performClick();
        Intent form = shadowOf(road).getNextStartedActivity();
        // Skip passes the form's bare path and an empty media_urls.
        assertEquals("traffic/ordinary", form.getStringExtra("url"));
        assertEquals("", form.getStringExtra("media_urls"));
        assertTrue(road.isFinishing());
    }

    @Test
    public void switchCameraRebindsTheOtherLensWhereTapsDoNotFocus() {
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        RoadConditionActivity road = open("南宁市良庆区", 1);
        View switchLens = road.findViewById(R.id.road_condition_switch);
        // The back lens is bound first, so a tap focuses. After one switch the other lens shows no
        // focus marker, and a second switch brings focusing back.
        assertTrue(tapPreviewFocuses(road));
        switchLens.performClick();
        idle(0);
        assertFalse(tapPreviewFocuses(road));
        switchLens.performClick();
        idle(0);
        assertTrue(tapPreviewFocuses(road));
    }

    @Test
    public void theMapPageReturnsTheAddressThatReplacesTheShownOne() {
        shadowOf(app).grantPermissions(CAMERA_PERMISSIONS);
        RoadConditionActivity road = open("南宁市兴宁区", 1);
        TextView address = road.findViewById(R.id.road_condition_address);

        // leaving the map page without a pick keeps the address
        WebActivity map = openMap(road);
        // Backing out still yields a result, which is passed on so the screen's handling of a map
        // closed without a pick can be checked.
        map.onBackPressed();
        returnResult(road, map);
        assertEquals("南宁市兴宁区", address.getText().toString());

        map = openMap(road);
        // getAddress on the map page's bridge sets the address as the result and finishes the map
        // page.
        bridge(map).getAddress("南宁市青秀区东葛路");
        assertTrue(map.isFinishing());
        returnResult(road, map);
        // The new address appears only after pending main-thread work has run.
        idle(0);
        assertEquals("南宁市青秀区东葛路", address.getText().toString());
    }

    /** Starts the road screen the way a page does: toRecordPage on the bridge of the WebActivity showing it. */
    private RoadConditionActivity open(String address, int type) {
        // Each test's whole environment is set up here, starting with a reset server.
        StubServer.start().reset();
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "traffic/index")).setup().get();
        // The page that asked finishes as it starts the road screen.
        bridge(page).toRecordPage(address, type);
        assertTrue(page.isFinishing());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(RoadConditionActivity.class.getName(), intent.getComponent().getClassName());
        RoadConditionActivity road = Robolectric.buildActivity(RoadConditionActivity.class, intent).setup().get();
        // Running posted work binds the camera, or asks for permission, before the test touches
        // anything.
        idle(0);
        return road;
    }

    private WebActivity openMap(RoadConditionActivity road) {
        road.findViewById(R.id.road_condition_address_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(road).getNextStartedActivityForResult();
        // The map page is started for a result under the screen's own request code.
        assertEquals(RoadConditionActivity.REQUEST_CODE_ROAD_CONDITION, started.requestCode);
        assertEquals("traffic/map", started.intent.getStringExtra("url"));
        return Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
    }

    private static void returnResult(RoadConditionActivity road, WebActivity map) {
        // The map activity's own intent is the one that was started for the result, so
        // receiveResult can match it.
        shadowOf(road).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private static LauncherJsBridge bridge(WebActivity page) {
        WebView web = page.findViewById(R.id.web_webview);
        return (LauncherJsBridge) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("Android");
    }

    private static Intent photos(File... files) {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        for (File file : files) {
            list.add(new PhotoInfo(file.getAbsolutePath()));
        }
        // The album answers under "photo". With no files the list is empty.
        return new Intent().putParcelableArrayListExtra("photo", list);
    }

    /** Waits for the upload and returns the form page's intent. */
    private static Intent nextStarted(Activity activity) {
        Intent[] form = new Intent[1];
        // The upload finishes off the main thread, so the form's start is polled for.
        waitFor("form page", () -> (form[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), form[0].getComponent().getClassName());
        return form[0];
    }

    private static void assertUploaded(Intent form, String path, String extension) throws Exception {
        assertEquals(path, form.getStringExtra("url"));
        String url = form.getStringExtra("media_urls");
        // The URL must point at the server's files and keep the media extension. Fetching it shows
        // that the bytes arrived.
        assertTrue(url, url.startsWith("https://api.example/files/") && url.endsWith(extension));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** A single tap on the preview; true when it shows the focus marker (only a bound back camera focuses). */
    private static boolean tapPreviewFocuses(RoadConditionActivity road) {
        View focus = road.findViewById(R.id.road_condition_focusview);
        // The marker is hidden first, so a visible one can only come from this tap.
        focus.setVisibility(View.INVISIBLE);
        View preview = road.findViewById(R.id.road_condition_preview);
        touch(preview, MotionEvent.ACTION_DOWN);
        touch(preview, MotionEvent.ACTION_UP);
        // 400 ms of idling gives the tap time to show the marker.
        idle(400);
        return focus.getVisibility() == View.VISIBLE;
    }

    /**
     * Every event of one gesture must carry the same down time, so touch stores it at ACTION_DOWN
     * and reuses it until the next DOWN.
     */
    private static long downTime;

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Every event lands at (40, 40) with no meta state. The event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, 40, 40, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by the given time and runs everything that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
