/*
 * Dialog offering a choice between starting a new live session and resuming an earlier one
 * identified by live_id. Each button opens CreateLiveActivity with a live_type code (1 for new, 3
 * for resume) plus the same live_id, then closes the dialog. A private helper can also post the id
 * with the stored user token and log the request with the token masked. On a response code of 1 it
 * launches the publish screen through ActivityUtil with the returned stream and user fields.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.resp.LiveDetailResp;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;
import com.valdelix.gxszxc.ui.live.CreateLiveActivity;
import com.valdelix.gxszxc.utils.ActivityUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HaveLivePreviewDialog extends BaseDialog implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    private Button cancel;
    private Button confirm;

    private Context context;
    /**
     * Id of the existing live session passed in by the caller; it is forwarded unchanged as a
     * string extra even when a new session is chosen.
     */
    private String live_id;

    public HaveLivePreviewDialog(Context context,String live_id) {
        super(context);
        this.context = context;
        this.live_id = live_id;
    }

    @Override
    public void initView() {
        cancel = findViewById(R.id.live_preview_cancel);
        confirm = findViewById(R.id.live_preview_confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void handleLogic() {

    }

    @Override
    public void onClick(View v) {
        // Both cases reach dismiss below, so the dialog closes right after the activity has been
        // started.
        switch (v.getId()) {
            case R.id.live_preview_cancel:
                //新建一场直播。
                startCreateLiveActivity(1);
                break;
            case R.id.live_preview_confirm:
                //继续上一场直播
                startCreateLiveActivity(3);
                break;
        }

        dismiss();
    }

    /**
     * Builds the intent from getContext() rather than the stored context field; the extra keys
     * live_type and live_id must match what the receiving activity reads.
     */
    private void startCreateLiveActivity(int live_type) {
        Intent intent = new Intent(getContext(),CreateLiveActivity.class);
        intent.putExtra("live_type",live_type);
        intent.putExtra("live_id",live_id);
        getContext().startActivity(intent);
    }

    private void liveDetail(String live_id) {
        String url = "https://api.example/v2/live/liveDetail";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("liveid",live_id);
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token",""));

        // Builds a key=value log line from all body parameters, replacing the token's value with
        // asterisks so the credential does not reach the log.
        StringBuilder builder = new StringBuilder();
        for (KeyValue bodyParam : params.getBodyParams()) {
            //不在日志中输出登录凭证
            Object value = "sso_token".equals(bodyParam.key) ? "***" : bodyParam.value;
            builder.append(bodyParam.key).append("=").append(value).append(" ");
        }
        LogUtil.i(tag,"logger-->liveDetail url="+params.getUri());
        LogUtil.i(tag,"logger-->liveDetail params:"+builder.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag,"logger-->liveDetail-->onSuccess-->result="+result);
                // Only code 1 counts as success; the publish screen then receives, in this order,
                // live name, user id, nickname, avatar, thumb, push URL, live id as a string, user
                // sig and goods.
                LiveDetailResp liveDetailResp = JsonUtil.fromJson(result,LiveDetailResp.class);
                if (liveDetailResp.getCode() == 1) {
                    ActivityUtil.startPublishActivity(getContext(),liveDetailResp.getData().getLive().getName(), liveDetailResp.getData().getUser_info().getUserId(),
                            liveDetailResp.getData().getUser_info().getNickname(), liveDetailResp.getData().getUser_info().getAvatar(),
                            liveDetailResp.getData().getLive().getThumb(), liveDetailResp.getData().getLive().getPushurl(), String.valueOf(liveDetailResp.getData().getLive().getId()), liveDetailResp.getData().getUser_info().getUserSig(), liveDetailResp.getData().getLive().getGoods());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; no feedback is shown and nothing in the dialog
                // changes.
                LogUtil.i(tag,"logger-->liveDetail-->onError-->result="+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_have_live_preview;
    }
}
