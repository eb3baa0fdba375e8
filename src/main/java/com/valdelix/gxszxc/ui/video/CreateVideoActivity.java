/*
 * Collects a short video post (title, description, related goods, a cover image and a video file)
 * and publishes it. Picking a cover (request 200) or a video (request 201) uploads the file at
 * once through uploadFile, which stores the returned URL in thumbUrl or videoUrl. The isChoose
 * flags tell a pick whose upload is still running apart from no pick at all. Related goods come
 * back under request 10 into goods. The publish button checks the title and both URLs, disables
 * itself, and createVideo posts every field, turning the button back on when the request ends.
 */
package com.valdelix.gxszxc.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.activities.VideoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.aeolou.digital.media.android.tmediapicke.models.VideoInfo;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.UploadResp;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.resp.BaseResp;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.shop.RelatedCommodityActivity;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.widget.StrokeTextView;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 创建短视频
 */
public class CreateVideoActivity extends BaseActivity implements View.OnClickListener {


    private final String tag = getClass().getSimpleName();

    private Toolbar toolbar;
    private TextView title;

    private EditText titleEdit;
    private TextView titleCount;
    private EditText descEdit;
    private TextView descCount;

    private TextView shopCount;
    private View connectShopBtn;

    private ImageView uploadVideoBg;
    private StrokeTextView uploadVideoBgProgress;

    private ImageView uploadThumbBg;
    private StrokeTextView uploadThumbBgProgress;

    private Button createLive;

    private final ArrayList<RelatedCommodityResp.DataBean.ListBean> goods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_video);
        // The light status bar flag makes the status bar icons draw dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        initLogic();
    }

    private void initView() {
        toolbar = findViewById(R.id.create_video_toolbar);
        title = findViewById(R.id.create_video_toolbar_title);
        titleEdit = findViewById(R.id.create_video_video_title);
        titleCount = findViewById(R.id.create_video_title_count);
        descEdit = findViewById(R.id.create_video_video_desc);
        descCount = findViewById(R.id.create_video_desc_count);
        shopCount = findViewById(R.id.create_video_shop_count);
        connectShopBtn = findViewById(R.id.create_video_connect_shop_btn);
        uploadVideoBg = findViewById(R.id.create_video_video_upload);
        uploadVideoBgProgress = findViewById(R.id.create_video_video_upload_progress);
        uploadThumbBg = findViewById(R.id.create_video_thumb_upload);
        uploadThumbBgProgress = findViewById(R.id.create_video_thumb_upload_progress);
        createLive = findViewById(R.id.create_video_next);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The back arrow finishes the screen, but the listener is installed only when an
            // action bar was set.
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        connectShopBtn.setOnClickListener(this);
        uploadVideoBg.setOnClickListener(this);
        uploadThumbBg.setOnClickListener(this);
        createLive.setOnClickListener(this);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows characters left out of 30; for example, a 12-character title
                // shows 18.
                int count = 30 - titleEdit.getText().toString().length();
                titleCount.setText(String.valueOf(count));
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same countdown, with a 200-character budget for the description.
                int count = 200 - descEdit.getText().toString().length();
                descCount.setText(String.valueOf(count));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Request codes: 10 is goods, 201 is video and 200 is cover. onActivityResult dispatches
        // on the same numbers, so the two places must stay matched.
        int id = v.getId();
        if (id == R.id.create_video_connect_shop_btn) {
            startRelatedCommodityActivity(this);
        } else if (id == R.id.create_video_video_upload) {
            Intent intent = new Intent(this, VideoAlbumActivity.class);
            startActivityForResult(intent, 201);
        } else if (id == R.id.create_video_thumb_upload) {
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            startActivityForResult(intent, 200);
        } else if (id == R.id.create_video_next) {
            // The title is the only required text; the description may be empty.
            if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Cover checks: nothing picked means empty, picked but no URL yet means the upload has
            // not returned. A failed upload clears the pick, so it reads as empty.
            if (!isChooseThumb && TextUtils.isEmpty(thumbUrl)) {
                Toast.makeText(this, "封面不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChooseThumb && TextUtils.isEmpty(thumbUrl)) {
                Toast.makeText(this, "封面上传中，请稍后...！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isChooseVideo && TextUtils.isEmpty(videoUrl)) {
                Toast.makeText(this, "视频不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChooseVideo && TextUtils.isEmpty(videoUrl)) {
                Toast.makeText(this, "视频上传中，请稍后...！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button is disabled before the request so repeated taps cannot send duplicate
            // posts. Each callback in createVideo turns it back on.
            createLive.setClickable(false);
            createVideo();

        }
    }

    private void startRelatedCommodityActivity(Activity context) {
        Intent intent = new Intent(context, RelatedCommodityActivity.class);
        // Request code 10 is the code onActivityResult reads the chosen goods under.
        context.startActivityForResult(intent, 10);
    }

    /**
     * Holds the last picked video, set in onActivityResult. createVideo reads its duration and
     * local file path, relying on the publish checks that a video was picked and uploaded.
     */
    private VideoInfo videoInfo;

    private void createVideo() {
        RequestParams params = new RequestParams("https://api.countryside.example/v2/ronghehao/publishShortVideo");
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        params.addBodyParameter("title", titleEdit.getText().toString());
        params.addBodyParameter("description", descEdit.getText().toString());
        params.addBodyParameter("video_url", videoUrl);
        params.addBodyParameter("cover_url", thumbUrl);
        // Integer division by 1000; for example, 65,400 becomes 65.
        params.addBodyParameter("video_duration", videoInfo.getDuration() / 1000);
        // The local file size in whole megabytes, rounded down by integer division; for example,
        // 5,500,000 bytes becomes 5.
        params.addBodyParameter("video_size", new File(videoInfo.getData()).length() / 1024 / 1024);
        // The chosen goods are sent as one JSON string. With no pick it is the JSON of an empty
        // list.
        params.addBodyParameter("goods_list", JsonUtil.toJson(goods));

        StringBuilder stringBuilder = new StringBuilder();
        for (KeyValue k : params.getBodyParams()) {
            // the session token stays out of the log
            if ("sso_token".equals(k.key)) {
                continue;
            }
            stringBuilder.append(k.key).append("=").append(k.value).append(" ");
        }
        LogUtil.i(tag, "logger-->createVideo url=" + params.getUri());
        LogUtil.i(tag, "logger-->createVideo params:" + stringBuilder.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->createVideo-->onSuccess-->result=" + result);
                createLive.setClickable(true);
                BaseResp baseResp = JsonUtil.fromJson(result, BaseResp.class);
                // Code 1 means published and closes the screen. Any other code shows the server's
                // message and keeps the form open so the user can try again.
                if (baseResp.getCode() == 1) {
                    Toast.makeText(CreateVideoActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(CreateVideoActivity.this, "发布失败！msg=" + baseResp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->createVideo-->onError-->result=" + ex.toString());
                createLive.setClickable(true);
                Toast.makeText(CreateVideoActivity.this, "发布失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                createLive.setClickable(true);
            }

            @Override
            public void onFinished() {
                createLive.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent replaces the whole goods selection, whatever the result code; for
        // example, picking three goods shows "共3个商品".
        if (requestCode == 10) {
            if (data != null) {
                goods.clear();
                goods.addAll(data.getParcelableArrayListExtra("related_commodity_data"));
                shopCount.setText("共" + goods.size() + "个商品");
            }
        } else if (requestCode == 200) {
            if (data != null) {
                ArrayList<PhotoInfo> photoInfos = data.getParcelableArrayListExtra("photo");
                if (photoInfos != null && photoInfos.size() > 0) {
                    isChooseThumb = true;
                    // Clearing thumbUrl before the upload makes the publish check report
                    // "uploading" until this upload's URL arrives.
                    thumbUrl = null;
                    uploadFile(photoInfos.get(0).getData(), 1);
                    // The preview shows the local image straight away, before the upload finishes.
                    GlideUtil.load(this, uploadThumbBg, new File(photoInfos.get(0).getData()));
                }
            }
        } else if (requestCode == 201) {
            if (data != null) {
                ArrayList<VideoInfo> videoInfos = data.getParcelableArrayListExtra("video");
                if (videoInfos != null && videoInfos.size() > 0) {
                    isChooseVideo = true;
                    // Kept for createVideo, which reads the duration and file size from it.
                    videoInfo = videoInfos.get(0);
                    videoUrl = null;
                    uploadFile(videoInfo.getData(), 2);
                    // The preview uses the picker's thumbnail image of the video, not the video
                    // file itself.
                    GlideUtil.load(this, uploadVideoBg, new File(videoInfos.get(0).getThumbnailsData()));
                }
            }
        }
    }

    /**
     * URLs returned by the uploads, null until an upload succeeds. Each new pick resets its URL to
     * null.
     */
    private String videoUrl;
    private String thumbUrl;
    /**
     * Each flag is true from a pick until that pick's upload fails. Together with the URL it gives
     * three states: not picked, uploading, and ready.
     */
    private boolean isChooseThumb = false;
    private boolean isChooseVideo = false;

    /**
     * type 1 is the cover and type 2 is the video. Every callback below uses type to choose which
     * progress label and which URL field to update.
     */
    private void uploadFile(String data, int type) {
        Log.i(tag, "logger-->uploadFile!!!"
                + " url=" + "https://api.countryside.example/v3/upload/index");
        RequestParams params = new RequestParams("https://api.countryside.example/v3/upload/index");
        // A 120,000 ms (two-minute) read timeout gives large video uploads time to finish.
        params.setReadTimeout(120000);
        // Multipart mode sends the file as a file part named "file".
        params.setMultipart(true);
        File file = new File(data);
        params.addBodyParameter("file", file);

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onStarted() {
                if (type == 2) {
                    uploadVideoBgProgress.setVisibility(View.VISIBLE);
                    uploadVideoBgProgress.setText("0%");
                } else if (type == 1) {
                    uploadThumbBgProgress.setVisibility(View.VISIBLE);
                    uploadThumbBgProgress.setText("0%");
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percentage, rounded down; for example, 3,000,000 of 12,000,000 bytes
                // gives 25.
                int progress = (int) (current * 100 / total);
                LogUtil.i(tag, "logger-->progress=" + progress);
                if (type == 2) {
                    uploadVideoBgProgress.setText(progress + "%");
                } else if (type == 1) {
                    uploadThumbBgProgress.setText(progress + "%");
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->uploadFile-->onSuccess result=" + result);
                // The hosted address comes back at data.url in the response.
                UploadResp uploadResp = JsonUtil.fromJson(result, UploadResp.class);
                if (type == 1) {
                    // A new pick clears the previous URL, so only this upload's URL is published.
                    thumbUrl = uploadResp.getData().getUrl();
                    uploadThumbBgProgress.setVisibility(View.GONE);
                } else if (type == 2) {
                    videoUrl = uploadResp.getData().getUrl();
                    uploadVideoBgProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->uploadFile-->onError ex=" + ex.toString());
                // the pick is dropped, so the form asks for it again instead of waiting
                if (type == 2) {
                    isChooseVideo = false;
                    uploadVideoBgProgress.setVisibility(View.GONE);
                } else if (type == 1) {
                    isChooseThumb = false;
                    uploadThumbBgProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.i(tag, "logger-->uploadFile-->onCancelled cex=" + cex.toString());
            }

            @Override
            public void onFinished() {
                LogUtil.i(tag, "logger-->uploadFile-->onFinished");
            }
        });
    }

    private void initData() {
    }

    private void initLogic() {
    }
}
