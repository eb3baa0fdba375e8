/*
 * Collects a title, a cover image and linked goods for a new live or a live preview and posts them
 * as a form. For live_type 3 it skips the form and opens the push screen for an existing live. The
 * cover is uploaded as soon as it is picked, and isChooseThumb together with thumbUrl tells the
 * next button whether that upload has finished. Goods come back from RelatedCommodityActivity as
 * parcelable ListBean entries and are sent as JSON. On success a RefreshLiveEvent is posted and
 * the screen closes.
 */
package com.valdelix.gxszxc.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.UploadResp;
import com.valdelix.gxszxc.bean.eventbus.RefreshLiveEvent;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.resp.BaseResp;
import com.valdelix.gxszxc.net.resp.LiveDetailResp;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.shop.RelatedCommodityActivity;
import com.valdelix.gxszxc.utils.ActivityUtil;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.widget.StrokeTextView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 创建直播
 * <p>
 * live_type 1: a new live and 2: a live preview, each a form sent to the server; 3: continue the
 * live "live_id" (its detail goes straight to the push screen).
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the default when the intent carries no live_type.
     */
    private static final int TYPE_NEW = 1;
    private static final int TYPE_PREVIEW = 2;
    private static final int TYPE_CONTINUE = 3;

    private final String tag = getClass().getSimpleName();

    /**
     * Read once in onCreate; it is sent as live_type with the form and picks the toolbar title.
     */
    private int liveType;

    private EditText titleEdit;
    private TextView titleCount;
    private TextView shopCount;
    private ImageView uploadThumbBg;
    private StrokeTextView uploadThumbBgProgress;
    private Button next;

    /**
     * Replaced as a whole on each return from the goods picker and serialised as goods_list.
     */
    private final ArrayList<RelatedCommodityResp.DataBean.ListBean> goods = new ArrayList<>();
    /**
     * Set only when the cover upload succeeds, and empty until then.
     */
    private String thumbUrl;
    /**
     * True once a cover has been picked; while thumbUrl is still empty, it means the upload has
     * not yet produced a URL.
     */
    private boolean isChooseThumb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveType = getIntent().getIntExtra("live_type", TYPE_NEW);
        if (liveType == TYPE_CONTINUE) {
            // nothing to fill in: the existing live goes straight to the push screen
            liveDetail(getIntent().getStringExtra("live_id"));
            // Returns before setContentView, so this screen shows no layout and initView never
            // runs; liveDetail's onFinished closes it.
            return;
        }
        setContentView(R.layout.activity_create_live);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.create_live_toolbar);
        TextView title = findViewById(R.id.create_live_toolbar_title);
        titleEdit = findViewById(R.id.create_live_title);
        titleCount = findViewById(R.id.create_live_title_count);
        shopCount = findViewById(R.id.create_live_shop_count);
        View connectShopBtn = findViewById(R.id.create_live_connect_shop_btn);
        uploadThumbBg = findViewById(R.id.create_live_thumb_upload);
        uploadThumbBgProgress = findViewById(R.id.create_live_thumb_upload_progress);
        next = findViewById(R.id.create_live_next);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        // Only the preview type gets its own title; new lives use the default one.
        title.setText(liveType == TYPE_PREVIEW ? R.string.create_live_preview_title : R.string.create_live_title);

        connectShopBtn.setOnClickListener(this);
        uploadThumbBg.setOnClickListener(this);
        next.setOnClickListener(this);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters remain out of 30: a 12-character title shows 18.
                titleCount.setText(String.valueOf(30 - s.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_live_connect_shop_btn) {
            // Request code 10 is matched in onActivityResult to read the picked goods.
            startActivityForResult(new Intent(this, RelatedCommodityActivity.class), 10);
        } else if (id == R.id.create_live_thumb_upload) {
            // Request code 200 returns the picked photo list.
            startActivityForResult(new Intent(this, PhotoAlbumActivity.class), 200);
        } else if (id == R.id.create_live_next) {
            // An empty title is refused first; a title of only spaces passes this check.
            if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cover checks run in order: first no cover picked and none uploaded, then a cover
            // picked but its upload not finished.
            if (!isChooseThumb && TextUtils.isEmpty(thumbUrl)) {
                Toast.makeText(this, "封面不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChooseThumb && TextUtils.isEmpty(thumbUrl)) {
                Toast.makeText(this, "封面上传中，请稍后...！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Blocks double taps until the request's onFinished re-enables the button.
            next.setClickable(false);
            createLive();
        }
    }

    /**
     * Sends the form of a new live or a preview.
     */
    private void createLive() {
        RequestParams params = new RequestParams("https://api.example/v2/live/createLive");
        // The session token stored under user_token; an empty string is sent when none is saved.
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        params.addBodyParameter("live_type", String.valueOf(liveType));
        params.addBodyParameter("title", titleEdit.getText().toString());
        // Already checked as non-empty in onClick before this runs.
        params.addBodyParameter("thumb", thumbUrl);
        // The picked goods, serialised by JsonUtil.
        params.addBodyParameter("goods_list", JsonUtil.toJson(goods));

        // Builds a space-separated key=value line of the body for logging, for example live_type=1
        // title=abc.
        StringBuilder builder = new StringBuilder();
        for (KeyValue k : params.getBodyParams()) {
            // the session token stays out of the log
            if ("sso_token".equals(k.key)) {
                continue;
            }
            builder.append(k.key).append("=").append(k.value).append(" ");
        }
        LogUtil.i(tag, "logger-->createLive url=" + params.getUri());
        LogUtil.i(tag, "logger-->createLive params:" + builder.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->createLive-->onSuccess-->result=" + result);
                // Parsed as the plain envelope, because only code and msg are needed here.
                BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
                // Only code 1 counts as success; any other code shows the server's msg and leaves
                // the form open for another try.
                if (resp.getCode() == 1) {
                    Toast.makeText(CreateLiveActivity.this, "创建成功！", Toast.LENGTH_SHORT).show();
                    // Notifies EventBus subscribers of RefreshLiveEvent before this screen closes.
                    EventBus.getDefault().post(new RefreshLiveEvent());
                    finish();
                } else {
                    Toast.makeText(CreateLiveActivity.this, "创建失败！msg=" + resp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, so the user sees no message; onFinished still re-enables
                // the button.
                LogUtil.i(tag, "logger-->createLive-->onError-->result=" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the button comes back in either case; after a
                // success the activity is already finishing.
                next.setClickable(true);
            }
        });
    }

    /**
     * Fetches the live's detail and opens the push screen with it, as HaveLivePreviewDialog does;
     * this screen then closes.
     */
    private void liveDetail(String live_id) {
        RequestParams params = new RequestParams("https://api.example/v2/live/liveDetail");
        // The id comes from the intent's live_id extra.
        params.addBodyParameter("liveid", live_id);
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        LogUtil.i(tag, "logger-->liveDetail url=" + params.getUri() + " liveid=" + live_id);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->liveDetail-->onSuccess-->result=" + result);
                LiveDetailResp resp = JsonUtil.fromJson(result, LiveDetailResp.class);
                // On any other code nothing opens, but onFinished still closes the screen.
                if (resp.getCode() == 1) {
                    LiveDetailResp.DataBean data = resp.getData();
                    // Live and user fields go to the push screen in the argument order that
                    // startPublishActivity expects.
                    ActivityUtil.startPublishActivity(CreateLiveActivity.this, data.getLive().getName(),
                            data.getUser_info().getUserId(), data.getUser_info().getNickname(),
                            data.getUser_info().getAvatar(), data.getLive().getThumb(), data.getLive().getPushurl(),
                            String.valueOf(data.getLive().getId()), data.getUser_info().getUserSig(),
                            data.getLive().getGoods());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->liveDetail-->onError-->result=" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes this screen after every outcome (success, error or cancel), since in this
                // mode it has nothing to show.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the current goods and cover as they are.
        if (requestCode == 10) {
            if (data != null) {
                // Clears before adding, so the list matches the latest pick instead of
                // accumulating.
                goods.clear();
                goods.addAll(data.getParcelableArrayListExtra("related_commodity_data"));
                shopCount.setText("共" + goods.size() + "个商品");
            }
        } else if (requestCode == 200) {
            if (data != null) {
                ArrayList<PhotoInfo> photoInfos = data.getParcelableArrayListExtra("photo");
                // Only the first photo is used as the cover.
                if (photoInfos != null && photoInfos.size() > 0) {
                    // Set before the upload starts, so onClick reports the upload as in progress
                    // until thumbUrl arrives.
                    isChooseThumb = true;
                    uploadThumb(photoInfos.get(0).getData());
                    // The local file is shown right away; the server URL is what gets sent.
                    GlideUtil.load(this, uploadThumbBg, new File(photoInfos.get(0).getData()));
                }
            }
        }
    }

    private void uploadThumb(String path) {
        RequestParams params = new RequestParams("https://api.example/v3/upload/index");
        // Multipart, so the image goes up as a file part named file.
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path));

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The progress overlay starts at 0% when the request begins.
                uploadThumbBgProgress.setVisibility(View.VISIBLE);
                uploadThumbBgProgress.setText("0%");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Computes the percentage from bytes: 300 of 1200 gives 300*100/1200 = 25%.
                // Multiplying before dividing keeps the integer division from rounding down to 0.
                uploadThumbBgProgress.setText((int) (current * 100 / total) + "%");
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->uploadThumb-->onSuccess result=" + result);
                UploadResp uploadResp = JsonUtil.fromJson(result, UploadResp.class);
                // Becomes the thumb that createLive sends.
                thumbUrl = uploadResp.getData().getUrl();
                uploadThumbBgProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the progress text stays visible and thumbUrl keeps its previous
                // value.
                LogUtil.i(tag, "logger-->uploadThumb-->onError ex=" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
