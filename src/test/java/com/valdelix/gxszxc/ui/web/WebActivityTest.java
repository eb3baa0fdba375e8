/*
 * Drives the app's web screens under Robolectric, starting from a HomeActivity that setUp reaches
 * through the launcher. Tests call the JavaScript bridge object a page registered as "Android"
 * directly, as page script would. They then check what the app did: activities started, results
 * set, preferences, toasts, dialogs, log lines and loaded URLs. The helper next turns the intent a
 * host started last into a built WebActivity and checks its URL and bars, so tests chain pages by
 * a bridge call followed by next. Work the app posts to the main looper runs only when idle or
 * waitFor lets it, which is why many asserts follow an idle call.
 */
package com.valdelix.gxszxc.ui.web;

import static com.valdelix.gxszxc.TestUtil.fromPage;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.DialogManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.ui.dialog.LoadingDialog;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.utils.AppUtils;
import com.valdelix.gxszxc.widget.H5Viewpage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Web pages (WebActivity, Home's web tabs) and their bridge, opened from Home; login, share, pay, saving a picture. */
@RunWith(AppTestRunner.class)
public class WebActivityTest {
    /**
     * Regex of the query the app appends to the URLs it loads. It stops right after ssoToken= so a
     * caller can append the expected token: "token-li", nothing for a signed-out user, or .* when
     * the token does not matter. next swaps the leading \\? for & when the page already has a
     * query.
     */
    private static final String PARAMS = "\\?cutoutHeight=\\d+&version=[^&]*&ssoToken=";
    /**
     * Kept so tearDown can destroy the Home activity that each test shares.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        StubServer.start().reset();
        // Marks the app as already opened once, so the launcher does not take its first-run path
        // before Home.
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        // With the system WebView forced, each page view wraps an android.webkit.WebView, which
        // web() casts to and whose shadow records loads, reloads and bridges.
        QbSdk.forceSysWebView();
        x.Ext.init(RuntimeEnvironment.getApplication());
        AppUtils.getInstance().init(RuntimeEnvironment.getApplication());
        // Home is reached the way the app gets there, from the launcher, rather than by building
        // it with a hand-made intent.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] start = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one seen is kept in
        // start[0] and the short-circuit stops later polls from fetching again; menu_data must
        // also be stored before Home is built.
        waitFor("menu and home", () -> !pref("menu_data", "").isEmpty()
                && (start[0] != null || (start[0] = shadowOf(launcher).getNextStartedActivity()) != null));
        // Home is built from the launcher's own intent, so it gets the same extras.
        home = (controller = Robolectric.buildActivity(HomeActivity.class, start[0]).setup()).get();
        // tab() needs the activity tab's WebView, which appears only after Home has laid out that
        // fragment.
        waitFor("activity tab", () -> home.findViewById(R.id.fragment_hy_webview) != null);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * getView returns the system WebView inside the Tencent wrapper; the cast holds only because
     * setUp forced the system WebView.
     */
    private static android.webkit.WebView web(Activity a, int id) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(id)).getView();
    }

    /**
     * The object comes from the shadow's record of addJavascriptInterface, so tests call it on the
     * test thread rather than from page JavaScript.
     */
    private static LauncherJsBridge bridge(android.webkit.WebView web) {
        return (LauncherJsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    private static LauncherJsBridge bridge(WebActivity page) {
        return bridge(web(page, R.id.web_webview));
    }

    private static String pref(String key, String def) {
        return PreferenceManager.getInstance().getString(key, def);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bridge of Home's activity tab, used to open pages the way that tab's page would.
     */
    private LauncherJsBridge tab() {
        return bridge(web(home, R.id.fragment_hy_webview));
    }

    /** Builds the WebActivity that host started last; checks its URL (with the app's parameters) and bars. */
    private static WebActivity next(Activity host, String page, boolean title, boolean share, boolean header) {
        // Runs posted work first, so a startActivity queued by a bridge call has happened before
        // the intent is taken.
        idle();
        WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String url = shadowOf(web(w, R.id.web_webview)).getLastLoadedUrl();
        String params = PARAMS.replace("\\?", page.contains("?") ? "&" : "\\?");
        // Pattern.quote keeps the dots and ? of the page literal; the trailing .* accepts any
        // token and anything after it. The URL is the failure message.
        assertTrue(url, url.matches(Pattern.quote(page) + params + ".*"));
        // The three flags are, in order, the toolbar, the share button and the header.
        assertEquals(title, w.findViewById(R.id.web_toolbar).getVisibility() == View.VISIBLE);
        assertEquals(share, w.findViewById(R.id.web_share).getVisibility() == View.VISIBLE);
        assertEquals(header, w.findViewById(R.id.web_header).getVisibility() == View.VISIBLE);
        return w;
    }

    private static String log(String tag, String text) {
        // Returns the first message under the tag that contains text, or null, so callers can test
        // for presence or match the whole message.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(text)).findFirst().orElse(null);
    }

    /** Taps a target of the share dialog shown last. */
    private static String tap(int position) {
        // Each call creates and binds its own holder for the position and clicks it. The result
        // therefore does not depend on which rows the list has laid out, and the label returned
        // lets a test check the order of targets.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.share_recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return ((TextView) holder.itemView.findViewById(R.id.share_txt)).getText().toString();
    }

    @Test
    public void pageFormsBuildTheirUrlAndBars() {
        // The token must be stored before the page opens, since the URL is built with it.
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        String media = "https://api.example/files/1.png,https://api.example/files/2.png";
        // Two picture URLs joined by a comma go in as one string.
        WebActivity.startWebActivityForRoad(home, "traffic/high-speed", false, false, media);
        WebActivity road = next(home, "https://h5.portal.example/traffic/high-speed", false, false, false);
        String url = shadowOf(web(road, R.id.web_webview)).getLastLoadedUrl();
        // The comma-joined list follows the token as urls=, URI-encoded as one value, so its
        // colons, slashes and comma are escaped.
        assertTrue(url.endsWith("token-li&urls=" + Uri.encode(media)));

        // Opened for a result, with request code 5.
        WebActivity.startWebActivityForResult(home, "traffic/map", false, false, 5);
        WebActivity map = next(home, "https://h5.portal.example/traffic/map", false, false, false);
        // getAddress hands the address back as request_address with RESULT_OK and closes the map
        // page at once, with no idle needed.
        bridge(map).getAddress("青秀区");
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("青秀区", shadowOf(map).getResultIntent().getStringExtra("request_address"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void bridgeOpensPagesAndApps() {
        // The one-argument form opens with the title and header shown and no share button, which
        // the flags passed to next check.
        tab().showExtenalLink("https://x.example/n");
        WebActivity page = next(home, "https://x.example/n", true, false, true);
        LauncherJsBridge b = bridge(page);
        // A path without a scheme is loaded under h5.portal.example. Because this one has a query,
        // the app's parameters follow after &.
        b.easyShow("news/detail?id=3", false);
        next(page, "https://h5.portal.example/news/detail?id=3", false, false, false);
        b.easyShow("https://x.example/a", false, true);
        next(page, "https://x.example/a", false, false, true);
        b.showExtenalLink("https://x.example/2", false);
        next(page, "https://x.example/2", false, false, false);
        b.showExtenalLink("https://x.example/3", true, true);
        next(page, "https://x.example/3", true, true, true);
        b.toNewsDetail("news/9");
        next(page, "https://h5.portal.example/news/9", true, false, true);
        b.showAdDetail("https://x.example/ad");
        next(page, "https://x.example/ad", true, false, true);
        b.toLogin();
        next(page, "https://h5.portal.example/login", false, false, false);

        // Dialing only opens the dialer with a tel: URI; it does not place the call.
        b.callNumber("0771-5551234");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0771-5551234", dial.getAction() + " " + dial.getDataString());
        b.showSystemSetting();
        assertEquals("com.android.settings", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        b.openFileChoose();
        // The file chooser is started for a result with request code 200.
        assertEquals(200, shadowOf(page).getNextStartedActivityForResult().requestCode);
        // Going to the main page starts Home and also closes the page it was called from.
        b.toMainPage();
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeSmallCallsAndLogOnlyCalls() {
        tab().showExtenalLink("https://x.example/n");
        WebActivity page = next(home, "https://x.example/n", true, false, true);
        android.webkit.WebView web = web(page, R.id.web_webview);
        LauncherJsBridge b = bridge(web);
        fromPage(() -> b.toast("已收藏"));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // copyLink parses JSON and copies its url. The malformed call that follows gets the
        // failure toast and leaves the clipboard holding the earlier URL, which the next assert
        // relies on.
        fromPage(() -> b.copyLink("{\"url\":\"https://x.example/n/5\",\"title\":\"t\"}"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        fromPage(() -> b.copyLink("{bad"));
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://x.example/n/5", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The reload is posted, so it counts only after idle.
        b.refresh();
        idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // These calls must leave no visible trace. After them nothing has been started and neither
        // activity is finishing; only changeHasAgreeFlag("1") shows, as has_agree true in the
        // app_utils preferences.
        b.openScanning(); b.showAd(); b.setLightStatus("1", "#ffffff"); b.qqLogin(); b.wxLogin(); b.sinaWbLogin();
        b.cancelLogin(); b.loginFailed(); b.loginSuccess(); b.refreshUserInfo(); b.clearCache(); b.logout();
        b.toPhotoLibrary(); b.refreshToken(); b.showDialogContainer("d"); b.closeDialogContainer(); b.enablePush(true);
        b.initCCB(); b.switchNavGradually(1, 2); b.invoke("share", "cb1"); b.changeHasAgreeFlag("1");
        idle();
        assertTrue(page.getSharedPreferences("app_utils", Context.MODE_PRIVATE).getBoolean("has_agree", false));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing() || home.isFinishing());
        // exit finishes the page only once posted work runs, unlike finishPage below, which
        // finishes at once.
        b.exit();
        idle();
        assertTrue(page.isFinishing());
        tab().showAdDetail("https://x.example/ad");
        WebActivity other = next(home, "https://x.example/ad", true, false, true);
        bridge(other).finishPage();
        assertTrue(other.isFinishing());
    }

    @Test
    public void webTabsShowBadNetworkAndNewsPageLocksPager() {
        android.webkit.WebView tab = web(home, R.id.fragment_hy_webview);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the tab shows its bad-network layout
        // instead of the page.
        shadowOf(tab).getWebViewClient().onReceivedError(tab, -2, "net::ERR", "https://h5.app.example/huodong");
        assertEquals(View.VISIBLE, home.findViewById(R.id.bad_network_layout).getVisibility());
        // Refresh hides the layout and reloads the tab URL with the app's parameters and an empty
        // token, as no user is signed in.
        home.findViewById(R.id.bad_network_refresh).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.bad_network_layout).getVisibility());
        assertTrue(shadowOf(tab).getLastLoadedUrl().matches("https://h5\\.app\\.example/huodong" + PARAMS));
        assertOpensOutside(tab);

        home.findViewById(R.id.home_news_btn).performClick();
        H5Viewpage[] pager = new H5Viewpage[1];
        waitFor("news tab", () -> (pager[0] = home.findViewById(R.id.fragment_second_viewpager)) != null
                && pager[0].getAdapter() != null);
        // The test relies on getItem returning the fragment the pager shows, since it waits for
        // that fragment's view.
        Fragment sub = ((FragmentStatePagerAdapter) pager[0].getAdapter()).getItem(1);
        waitFor("news page", () -> sub.getView() != null);
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) sub.getView()
                .findViewById(R.id.fragment_sub_webview)).getView();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", "https://h5.portal.example/news/important");
        View bad = sub.getView().findViewById(R.id.bad_network_layout);
        assertEquals(View.VISIBLE, bad.getVisibility());
        sub.getView().findViewById(R.id.bad_network_refresh).performClick();
        assertEquals(View.GONE, bad.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://h5\\.portal\\.example/news/important" + PARAMS));
        assertOpensOutside(web);
        // A link on the app's own host is taken over, returning true, and loaded in the same
        // WebView exactly as given, without the app's parameters.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.portal.example/news/9"));
        assertEquals("https://h5.portal.example/news/9", shadowOf(web).getLastLoadedUrl());

        // One ACTION_DOWN at (10, 10) is reused to probe whether the pager takes touches.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // While the page asks for events the pager's onTouchEvent returns false;
        // requestEvent(false) restores it, so swipes switch tabs again.
        bridge(web).requestEvent(true);
        idle();
        assertFalse(pager[0].onTouchEvent(down));
        bridge(web).requestEvent(false);
        idle();
        assertTrue(pager[0].onTouchEvent(down));
        // Clears the logs so the lookup below sees only what this call logged.
        ShadowLog.clear();
        // The mini-program launch is seen only through the WeChat SDK's own log line.
        bridge(web).loadWXMiniPro("gh_123456", "pages/index?id=1");
        idle();
        assertTrue(log("MicroMsg.SDK.WXApiImplV10", "sendReq") != null);
    }

    /** A link to another site opens with the system and never loads in the page that has the bridge. */
    private void assertOpensOutside(android.webkit.WebView page) {
        // Kept to show the outside link did not replace what the page had loaded.
        String shown = shadowOf(page).getLastLoadedUrl();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.org/a"));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://outside.org/a", open.getAction() + " " + open.getDataString());
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loginPageStoresTokenAndTabsReload() {
        // next expects a different host from the one passed, with the app's parameters directly
        // after the path.
        tab().easyShow("https://h5.app.example/user/account/login?back=1", true);
        WebActivity login = next(home, "https://h5.app-host.example/user/account/login", true, false, true);
        bridge(login).getSsoToken("\"\"");  // stored empty; the server refuses the registration id
        // An empty token still ends the login page, and the registration-id request that follows
        // is refused.
        waitFor("registration refused", () -> log("OkHttpUtil", "sendRegistrationId fail") != null);
        assertTrue(login.isFinishing());

        tab().showExtenalLink("https://h5.portal.example/login/login.html", false);
        login = next(home, "https://h5.portal.example/login/login.html", true, false, true);
        // The token arrives as a JSON string, quotes included. Storing it closes the login page.
        bridge(login).getSsoToken("\"token-li\"");
        assertTrue(login.isFinishing());
        // Once posted work runs, the activity tab reloads with token-li after ssoToken=.
        idle();
        String tab = "https://h5\\.app\\.example/huodong" + PARAMS;
        assertTrue(shadowOf(web(home, R.id.fragment_hy_webview)).getLastLoadedUrl().matches(tab + "token-li"));
        waitFor("registration id sent", () -> log("OkHttpUtil", "sendRegistrationId success") != null);

        tab().showExtenalLink("https://x.example/settings");
        WebActivity mine = next(home, "https://x.example/settings", true, false, true);
        // Signing out stores an empty token, which the "x" default would expose if the key were
        // missing. It closes the page, and the tab reloads with nothing after ssoToken=.
        bridge(mine).exitSsoLogin();
        assertEquals("", pref("user_token", "x"));
        assertTrue(mine.isFinishing());
        idle();
        assertTrue(shadowOf(web(home, R.id.fragment_hy_webview)).getLastLoadedUrl().matches(tab));
    }

    @Test
    public void shareButtonDialogAndBridgeShares() {
        // A token is set so the share below can show that the shared URL drops ssoToken while
        // keeping the other parameters.
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        tab().showExtenalLink("https://x.example/n?id=2", true, true);
        WebActivity page = next(home, "https://x.example/n?id=2", true, true, true);
        // The icon set here is the iconUrl the WeChat share logs.
        bridge(page).getShareIcon("https://api.example/files/cover1.png");
        idle();
        page.findViewById(R.id.web_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Arguments run left to right, so the targets are tapped from position 3 down to 0. The
        // string gives their labels in that order, and the dialog is closed afterwards.
        assertEquals("复制链接 微博 朋友圈 微信", tap(3) + " " + tap(2) + " " + tap(1) + " " + tap(0));
        assertFalse(dialog.isShowing());
        assertTrue(log("WxManager", "iconUrl=https://api.example/files/cover1.png").matches(
                "shareToWx-->shareUrl=https://x\\.example/n\\?id=2&cutoutHeight=\\d+&version=[^&]* title=.*"));
        // The Weibo target opens an intent aimed at the Weibo package.
        assertEquals("com.sina.weibo", shadowOf(home).getNextStartedActivity().getPackage());
        assertEquals("已复制到剪贴板！", ShadowToast.getTextOfLatestToast());

        // An array so the callback lambda can count the recorded shares.
        int[] shares = new int[1];
        String video = "https://x.example/v?ssoToken=token-li";
        // The callback runs once a share is recorded; tap(1) shares to the second target, and the
        // wait ends when the count reaches 1.
        DialogManager.getInstance().showShareDialog(home, "视频", video, "", "101", () -> shares[0]++);
        tap(1);
        waitFor("share recorded", () -> shares[0] == 1);
        assertTrue(log("WxManager", "shareUrl=https://x.example/v title=视频 iconUrl=") != null);

        LauncherJsBridge b = tab();
        String thumb = "https://api.example/files/cover2.png";
        // thumbUrl in the JSON becomes iconUrl in the WeChat share.
        b.shareToWXSession("{\"url\":\"https://x.example/1\",\"title\":\"一\",\"thumbUrl\":\"" + thumb + "\"}");
        waitFor("friend", () -> log("WxManager", "=https://x.example/1 title=一 iconUrl=" + thumb) != null);
        b.shareToWXTimeLine("{\"url\":\"https://x.example/2\",\"title\":\"二\",\"thumbUrl\":\"\"}");
        waitFor("moments", () -> log("WxManager", "=https://x.example/2 title=二 iconUrl=") != null);
        b.shareToSinaWb("{\"url\":\"https://x.example/3\",\"title\":\"三\",\"shareObjectDesc\":\"好\"}");
        idle();
        Intent weibo = shadowOf(home).getNextStartedActivity();
        // The Weibo text is the title, shareObjectDesc and URL joined by spaces.
        assertEquals("三 好 https://x.example/3", weibo.getStringExtra(Intent.EXTRA_TEXT));
        b.shareToQQSession("{\"url\":\"https://x.example/4\",\"title\":\"四\"}");
        idle();
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        // Still 1: the bridge shares and the QQ failure did not run the dialog's callback.
        assertEquals(1, shares[0]);
    }

    @Test
    public void placeOrderOpensWxPayAndLoadingDialogShowsAndHides() {
        // Text that is not JSON is refused by the server with code 500, and no order number is
        // stored.
        tab().placeOrder("not json");
        waitFor("refused order", () -> log("PayManager", "onResponse code=500") != null);
        assertEquals("", pref("order_no", ""));
        tab().placeOrder("{\"payAmount\":\"12.50\",\"goodsName\":\"香米\"}");
        waitFor("first order", () -> !pref("order_no", "").isEmpty());
        String first = pref("order_no", "");
        // The stored order number is the outTradeNo passed to the WeChat payment.
        assertTrue(log("WxManager", "openWxPay outTradeNo=" + first) != null);
        tab().placeOrder("{\"payAmount\":\"3\"}");
        // Each order stores its own number, replacing the previous one.
        waitFor("second order", () -> !pref("order_no", "").equals(first));

        DialogManager.getInstance().showLoadingDialog(home);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        DialogManager.getInstance().hideLoadingDialog();
        // A second hide, with nothing showing, must not throw.
        DialogManager.getInstance().hideLoadingDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appSavePicSavesToGalleryAndToasts() throws Exception {
        tab().showExtenalLink("https://x.example/poster");
        WebActivity page = next(home, "https://x.example/poster", true, false, true);
        // Pictures are written to the app's own external Pictures folder.
        File dir = page.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String missing = "https://api.example/files/missing.png";
        // The missing picture goes first; its failure toast is checked after the loop.
        bridge(page).appSavePic(missing);
        for (String name : new String[]{"cover1.png", "cover2.png"}) {
            String url = "https://api.example/files/" + name;
            bridge(page).appSavePic(url);
            // The file name is the MD5 of the URL as 32 hex digits plus .png; %032x keeps the
            // leading zeros that BigInteger drops.
            File file = new File(dir, String.format("%032x.png", new BigInteger(1, md5.digest(url.getBytes()))));
            String toast = "保存成功！图片保存在:" + file.getAbsolutePath();
            waitFor("toast", () -> ShadowToast.showedToast(toast));
            // The saved file holds exactly the bytes the server sent for that name.
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files", name)), Files.readAllBytes(file.toPath()));
            String scan = "android.intent.action.MEDIA_SCANNER_SCAN_FILE";
            // A media-scanner broadcast carries the saved file's file: URI.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> scan.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())));
            // the gallery holds the picture (the media provider adds the JPEG extension to the name)
            try (Cursor gallery = page.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{file.getName() + "%"}, null)) {
                assertEquals(1, gallery.getCount());
            }
        }
        // Three toasts in all: one success for each picture and one failure, with no file saved
        // for the missing URL.
        waitFor("missing picture", () -> ShadowToast.showedToast("保存失败！"));
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(new File(dir, String.format("%032x.png", new BigInteger(1, md5.digest(missing.getBytes())))).exists());
    }
}
