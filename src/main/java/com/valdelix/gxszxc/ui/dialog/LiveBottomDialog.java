/*
 * Bottom-sheet dialog with entries for going live, creating a preview and uploading a short video.
 * When its logic runs, it posts the stored user token to fetch the user's current live record and
 * keeps the payload in data on a success code. A later tap on the live entry uses that record:
 * with a positive id it opens HaveLivePreviewDialog to choose between resuming and starting anew,
 * otherwise it opens CreateLiveActivity directly. Because the fetch is asynchronous, a tap before
 * the response arrives sees data as null and takes the new-session path.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.resp.MyLiveResp;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;
import com.valdelix.gxszxc.ui.live.CreateLiveActivity;
import com.valdelix.gxszxc.ui.video.CreateVideoActivity;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LiveBottomDialog extends BaseDialog implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    private LinearLayout live,preview,miniVideo;
    private ImageView close;

    private Context context;

    /**
     * Set only from a response with code 1; it stays null until then, or for good if the request
     * fails.
     */
    private MyLiveResp.DataBean data;

    public LiveBottomDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initView() {
        live = findViewById(R.id.live_bottom_live);
        preview = findViewById(R.id.live_bottom_preview);
        miniVideo = findViewById(R.id.live_upload_video);
        close = findViewById(R.id.live_bottom_close);

        live.setOnClickListener(this);
        preview.setOnClickListener(this);
        miniVideo.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void handleLogic() {
        myLive();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_bottom_live:
                //已有直播时，弹窗选择继续直播还是新建直播。
                if (data != null && data.getId() > 0) {
                    HaveLivePreviewDialog dialog = new HaveLivePreviewDialog(context, String.valueOf(data.getId()));
                    dialog.show();
                } else {
                    startCreateLiveActivity(1);
                }
                break;
            case R.id.live_bottom_preview:
                // live_type 2 is sent for the preview entry, next to 1 for a new session and 3 for
                // resuming, which is sent from HaveLivePreviewDialog.
                startCreateLiveActivity(2);
                break;
            case R.id.live_upload_video:
                startCreateVideoActivity();
                break;
        }

        // Dismiss runs for every click, including close, which has no case of its own; the choice
        // dialog opened for an existing session is a separate dialog and stays up.
        dismiss();
    }

    @Override
    public void show() {
        // The window is placed after super.show(): full width, wrap-content height, bottom
        // gravity.
        super.show();
        dialogLocation(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
    }

    private void startCreateLiveActivity(int live_type) {
        Intent intent = new Intent(getContext(),CreateLiveActivity.class);
        intent.putExtra("live_type",live_type);
        getContext().startActivity(intent);
    }

    private void startCreateVideoActivity() {
        Intent intent = new Intent(getContext(),CreateVideoActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_live_bottom;
    }

    private void myLive() {
        String url = "https://api.example/v2/live/RonghehaoLiveDetail";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token",""));

        StringBuilder builder = new StringBuilder();
        // Same masked logging as the other dialogs: the token value is written as asterisks.
        for (KeyValue bodyParam : params.getBodyParams()) {
            //不在日志中输出登录凭证
            Object value = "sso_token".equals(bodyParam.key) ? "***" : bodyParam.value;
            builder.append(bodyParam.key).append("=").append(value).append(" ");
        }
        LogUtil.i(tag,"logger-->myLive url="+params.getUri());
        LogUtil.i(tag,"logger-->myLive params:"+builder.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag,"logger-->myLive-->onSuccess-->result="+result);
                MyLiveResp myLiveResp = JsonUtil.fromJson(result, MyLiveResp.class);
                // Any other code leaves the earlier value of data untouched.
                if (myLiveResp.getCode() == 1) {
                    data = myLiveResp.getData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag,"logger-->myLive-->onError-->result="+ex.toString());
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
