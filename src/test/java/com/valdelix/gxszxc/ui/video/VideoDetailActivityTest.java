/*
 * Exercises the short-video feed opened through the page bridge's appOpenShortVideo, on a stub
 * server. It covers playback through the cache proxy, preloading and paging; like, follow and
 * comment behind login; the comment screen with a failed page; sharing; the goods strip; the
 * description expander; and audio focus against the broadcast player. setUp resets the stub and
 * initialises the libraries. openFeed starts a WebActivity, calls the bridge, builds the
 * VideoDetailActivity it starts and sets controller, activity and feed. holder, player, uri and
 * cached then read the bound row at a position, its player, the URI it loads and the proxy's cache
 * state.
 */
package com.valdelix.gxszxc.ui.video;

import static com.valdelix.gxszxc.TestUtil.offline;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.smtt.sdk.QbSdk;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.QyApplication;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.manager.VideoPlayerManager;
import com.valdelix.gxszxc.net.OkHttpUtil;
import com.valdelix.gxszxc.ui.dialog.ShareDialog;
import com.valdelix.gxszxc.ui.launcher.LauncherJsBridge;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.AppUtils;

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
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import okhttp3.OkHttpClient;

import stubserver.StubServer;

/** The short-video feed from the bridge's appOpenShortVideo, and its comments screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the description arrow
public class VideoDetailActivityTest {
    /**
     * This is the stub's file address that every clip and cover URL starts with, and it is used to
     * build proxy and cache lookups.
     */
    private static final String FILES = "https://api.example/files/";

    private Application app;
    /**
     * The controller is kept so the last test can take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity activity;
    private RecyclerView feed;

    @Before
    public void setUp() {
        // Each test starts from the stub's initial data, so counts such as 12 likes hold.
        StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        // what LauncherActivity.initSDK does once the privacy dialog is confirmed
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        // Forcing the system WebView lets openFeed cast the page's view and reach its JavaScript
        // interface through shadowOf.
        QbSdk.forceSysWebView();
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        // The player manager gets the application before the feed or the broadcast uses it.
        VideoPlayerManager.Companion.getInstance().init(app);
    }

    /** A page's bridge calls appOpenShortVideo; the feed it starts loads its first page. */
    private void openFeed(String videoId) {
        // The page is given a full address flagged with is_whole_url.
        Intent page = new Intent(app, WebActivity.class).putExtra("url", "https://h5.portal.example/video/list").putExtra("is_whole_url", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_webview)).getView();
        ((LauncherJsBridge) shadowOf(view).getJavascriptInterface("Android")).appOpenShortVideo(videoId, 1);
        // The bridge call only records a start, so the feed is built from that recorded intent.
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        activity = controller.get();
        feed = activity.findViewById(R.id.video_detail_recyclerview);
        // The first page holds ten videos, and row 0 must be bound before tests read its holder.
        waitFor("first page", () -> feed.getAdapter().getItemCount() == 10 && holder(0) != null);
    }

    /**
     * Returns null for a position not laid out, so callers wait for it first.
     */
    private VideoDetailAdapter.ItemViewHolder holder(int position) {
        return (VideoDetailAdapter.ItemViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    private Player player(int position) {
        return holder(position).getPlayerView().getPlayer();
    }

    private boolean cached(String file) {
        // Asks the proxy about the clip's original URL, not the proxy URL the player uses.
        return QyApplication.getProxy(app).isCached(FILES + file);
    }

    private String uri(int position) {
        // This is the URI handed to the player, which is the proxy's URL rather than the file's.
        return player(position).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The stub's one-second clips play out at once here: replays the page and runs action the moment it plays. */
    private void whenPlaying(int position, Runnable action) {
        // The ended state shows the clip has loaded and played through, so a replay will surely
        // pass through playing.
        waitFor("clip played out", () -> player(position).getPlaybackState() == Player.STATE_ENDED);
        // A one-element array lets the listener and the wait lambda share the flag.
        boolean[] done = {false};
        player(position).addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The flag makes the action run only on the first change to playing, not on later
                // ones.
                if (isPlaying && !done[0]) {
                    done[0] = true;
                    action.run();
                }
            }
        });
        // The listener is attached before the seek, so it sees the restart of the ended clip as it
        // begins playing.
        player(position).seekTo(0);
        waitFor("playing", () -> done[0]);
    }

    @Test
    public void feedPlaysPreloadsAndPagesOn() {
        openFeed("5001");
        VideoDetailAdapter.ItemViewHolder first = holder(0);
        assertEquals("姜田丰收", first.getTitle().getText().toString());
        // played through the cache proxy; the cover hides once the player is ready; a tap pauses, another resumes
        assertEquals(QyApplication.getProxy(app).getProxyUrl(FILES + "video1.wav", false), uri(0));
        // The pause must happen while the clip is playing, because a tap after it ends would not
        // show pause and resume.
        whenPlaying(0, () -> first.getPlayControl().performClick());
        assertEquals(View.GONE, first.getCover().getVisibility());
        assertFalse(player(0).getPlayWhenReady());
        assertEquals(View.VISIBLE, first.getPlayIcon().getVisibility());
        first.getPlayControl().performClick();
        assertTrue(player(0).getPlayWhenReady());
        assertEquals(View.GONE, first.getPlayIcon().getVisibility());
        // the next two are preloaded at once (the fourth, infoid 105, never is here)
        waitFor("preload", () -> cached("video2.wav") && cached("video3.wav"));

        // settling on position 7 preloads position 9 and, with two left, asks for the next page
        feed.scrollToPosition(6);
        waitFor("position 6", () -> holder(6) != null);
        feed.smoothScrollToPosition(7);
        // The second page adds two videos, giving twelve.
        waitFor("next page", () -> feed.getAdapter().getItemCount() == 12);
        // Accepting any state from READY up also covers a clip that has already played out.
        waitFor("settled page plays", () -> holder(7) != null && player(7).getPlaybackState() >= Player.STATE_READY);
        assertTrue(player(7).getPlayWhenReady());
        // Position 7 plays video109 and position 9 is video111, so both end up cached.
        waitFor("preload of position 9", () -> cached("video109.wav") && cached("video111.wav"));
        String url = FILES + "video109.wav";
        // Either proxy URL form the proxy produces for the file is accepted, and uri(7) is the
        // failure message.
        assertTrue(uri(7), uri(7).equals(QyApplication.getProxy(app).getProxyUrl(url, false)) || uri(7).equals(QyApplication.getProxy(app).getProxyUrl(url)));
        assertFalse(cached("video105.wav"));
    }

    @Test
    public void likeFollowAndWriteCommentNeedLogin() {
        openFeed("5001");
        VideoDetailAdapter.ItemViewHolder h = holder(0);
        // setUp stores no token, so like and write-comment both open the login page instead of
        // acting.
        h.getLikeBtn().performClick();
        assertLoginPage();
        h.getWriteComment().performClick();
        assertLoginPage();
        View commentLayout = activity.findViewById(R.id.video_detail_comment_layout);
        assertEquals(View.GONE, commentLayout.getVisibility());
        waitFor("follow button", () -> h.getFollow().getVisibility() == View.VISIBLE);
        h.getFollow().performClick();
        // Follow still reaches the server without a token and shows the refusal toast.
        waitFor("follow refused", () -> "关注失败！".equals(ShadowToast.getTextOfLatestToast()));

        // The new token is read on the next tap, with no reopening of the feed.
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        h.getLikeBtn().performClick();
        // The count goes from 12 to 13 and back to 12, and the icon's resource swaps to match.
        waitFor("liked", () -> "13".equals(h.getLike().getText().toString()));
        assertEquals(R.mipmap.video_detail_v2_like_pressed, shadowOf(h.getLikeIcon().getDrawable()).getCreatedFromResId());
        h.getLikeBtn().performClick();
        waitFor("unliked", () -> "12".equals(h.getLike().getText().toString()));
        assertEquals(R.mipmap.video_detail_v2_like, shadowOf(h.getLikeIcon().getDrawable()).getCreatedFromResId());

        h.getFollow().performClick();
        waitFor("followed", () -> h.getFollow().getVisibility() == View.GONE);
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        // each bind asks: position 1 is another account's, position 2 the followed one's
        feed.scrollToPosition(1);
        // Positions 1 and 2 are bound only after the follow, so their follow buttons reflect the
        // server's answer at bind time.
        waitFor("position 1 asked", () -> holder(1) != null && holder(1).getFollow().getVisibility() == View.VISIBLE);
        feed.scrollToPosition(2);
        waitFor("position 2 asked", () -> holder(2) != null && holder(2).getFollow().getVisibility() == View.GONE);

        holder(2).getWriteComment().performClick();
        assertEquals(View.VISIBLE, commentLayout.getVisibility());
        activity.findViewById(R.id.video_detail_comment_send).performClick();
        // An empty comment is sent to the server and refused, and the box stays open for another
        // try.
        waitFor("empty comment refused", () -> "发表评论失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, commentLayout.getVisibility());
        ((TextView) activity.findViewById(R.id.video_detail_comment_edit)).setText("鸡养得真好");
        activity.findViewById(R.id.video_detail_comment_send).performClick();
        waitFor("comment sent", () -> commentLayout.getVisibility() == View.GONE);
        assertEquals("发表评论成功！", ShadowToast.getTextOfLatestToast());
        // A successful send hides both the comment box and its dismiss layer.
        assertEquals(View.GONE, activity.findViewById(R.id.video_detail_dismiss_comment_layout).getVisibility());
    }

    private void assertLoginPage() {
        // Each call consumes the next recorded start, so the two checks in the test see the two
        // taps in order.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://h5.portal.example/user/account/login", login.getStringExtra("url"));
    }

    @Test
    public void commentScreenShowsCountGivenAndPagesIn() {
        PreferenceManager.getInstance().pushString("user_token", "token-wang");
        openFeed("5001");
        // nine more comments on the first video make eleven, newest first
        for (int i = 1; i <= 9; i++) {
            // The box closes after every send, so it is reopened on each pass.
            holder(0).getWriteComment().performClick();
            ((TextView) activity.findViewById(R.id.video_detail_comment_edit)).setText("第" + i + "条");
            activity.findViewById(R.id.video_detail_comment_send).performClick();
            // A send counts as done when the box hides, which happens only on success.
            waitFor("comment " + i, () -> activity.findViewById(R.id.video_detail_comment_layout).getVisibility() == View.GONE);
        }
        holder(0).getCommentBtn().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // 101 is the first video's infoid, the same value the share dialog carries.
        assertEquals(101, intent.getIntExtra("CONTENT_ID", 0));
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The header reads 2 even though the loop raised the total to eleven.
        assertEquals("2条", ((TextView) comments.findViewById(R.id.comment_count)).getText().toString());
        RecyclerView rows = comments.findViewById(R.id.comment_recyclerview);
        waitFor("page 1", () -> rows.getAdapter().getItemCount() == 10 && rows.findViewHolderForAdapterPosition(0) != null);
        // With the newest comments first, row 0 is one of the nine just posted.
        assertTrue(content(rows, 0).startsWith("第"));
        SmartRefreshLayout more = comments.findViewById(R.id.comment_refresh_layout);
        // a failed page stops the spinner, and the next pull asks for that page again
        offline(() -> {
            ((OkHttpClient) ReflectionHelpers.getField(OkHttpUtil.Companion.getInstance(), "client")).connectionPool().evictAll();
            more.autoLoadMore();
            // Both the OkHttpUtil failure log and the layout returning to None are required, so
            // the spinner is seen to stop.
            waitFor("failed page 2", () -> ShadowLog.getLogsForTag("OkHttpUtil").stream().anyMatch(l -> l.msg.contains("onFailure url=https://api.countryside.example/v2/comment/index"))
                    && more.getState() == RefreshState.None);
        });
        // Back online, the same pull asks for page 2 again, and the eleventh row, the oldest
        // comment, is appended.
        more.autoLoadMore();
        waitFor("page 2 appended", () -> rows.getAdapter().getItemCount() == 11);
        rows.scrollToPosition(10);
        waitFor("row 11", () -> rows.findViewHolderForAdapterPosition(10) != null);
        assertEquals("这姜看着就辣！", content(rows, 10));
    }

    /**
     * Reads the comment text of a bound row, so callers must wait for the holder first.
     */
    private static String content(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.comment_content)).getText().toString();
    }

    @Test
    public void shareGoodsDescriptionAudioFocusAndRadio() {
        VideoPlayerManager radio = VideoPlayerManager.Companion.getInstance();
        // The broadcast is started before the feed opens, and opening the feed stops it.
        radio.playBroadcast(app, FILES + "radio.wav");
        openFeed("5001");
        assertFalse(radio.getIsBroadcastPlaying());
        VideoDetailAdapter.ItemViewHolder h = holder(0);
        // focus is taken for the screen; losing it for good pauses the page
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the focus request the screen made, kept so it can be compared with the one
        // abandoned on destroy.
        android.media.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.getFocusGain());
        // The loss is delivered while the clip is playing, so the pause is visible in the player
        // and the icon.
        whenPlaying(0, () -> activity.getListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS));
        assertFalse(player(0).getPlayWhenReady());
        assertEquals(View.VISIBLE, h.getPlayIcon().getVisibility());

        h.getShareBtn().performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // The share fields are private, so they are read by reflection.
        assertEquals("姜田丰收", ReflectionHelpers.getField(dialog, "title"));
        assertEquals("https://h5.portal.example/look/video-host/5001", ReflectionHelpers.getField(dialog, "shareUrl"));
        assertEquals(FILES + "cover1.png", ReflectionHelpers.getField(dialog, "iconUrl"));
        assertEquals("101", ReflectionHelpers.getField(dialog, "info_id"));
        RecyclerView targets = dialog.findViewById(R.id.share_recyclerview);
        waitFor("targets", () -> targets.findViewHolderForAdapterPosition(3) != null);
        targets.findViewHolderForAdapterPosition(3).itemView.performClick(); // 复制链接
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.portal.example/look/video-host/5001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The share count, which reads 6 here, updates after the copy.
        waitFor("share counted", () -> "6".equals(h.getShare().getText().toString()));

        // goods strip: one goods here, a tap opens its page
        assertEquals(View.VISIBLE, h.getRecyclerView().getVisibility());
        assertEquals(1, h.getRecyclerView().getAdapter().getItemCount());
        waitFor("goods row", () -> h.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        h.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // A goods tap opens a WebActivity with that goods' page.
        assertEquals("https://h5.portal.example/goods/detail?goods_id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // the arrow shows for a description wider than one line (300dp); it expands and collapses it
        assertEquals(View.VISIBLE, h.getMoreDetailArrow().getVisibility());
        h.getMoreDetailArrow().performClick();
        // Expanding sets the detail to 20 lines and shows the cover; collapsing returns it to one
        // line and hides the cover.
        assertEquals(20, h.getDetail().getMaxLines());
        assertEquals(View.VISIBLE, h.getMoreDetailCover().getVisibility());
        h.getMoreDetailArrow().performClick();
        assertEquals(1, h.getDetail().getMaxLines());
        assertEquals(View.GONE, h.getMoreDetailCover().getVisibility());

        // no goods at position 3 (infoid 105): the strip hides; its short description has no arrow
        feed.scrollToPosition(3);
        waitFor("position 3", () -> holder(3) != null);
        assertEquals(View.GONE, holder(3).getRecyclerView().getVisibility());
        assertEquals(View.GONE, holder(3).getMoreDetailArrow().getVisibility());

        // Destroying the activity abandons the same focus request and resumes the broadcast.
        controller.pause().stop().destroy();
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        assertTrue(radio.getIsBroadcastPlaying());
        // The broadcast is stopped so that the shared player manager does not carry on into later
        // tests.
        radio.stopBroadcast();
    }
}
