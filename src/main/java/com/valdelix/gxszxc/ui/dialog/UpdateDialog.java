/*
 * Update prompt that shows the current and latest versions with release notes and, on confirm,
 * starts DownLoadService with the package URL. It registers with the default EventBus each time it
 * is shown and unregisters on dismiss. While it is visible, DownloadProgressEvent updates
 * therefore reach the progress label on the main thread. showLogic must be given the update data
 * before confirm does anything, and a forced update hides cancel and turns off back-press
 * cancelling.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.UpdateBean;
import com.valdelix.gxszxc.bean.eventbus.DownloadProgressEvent;
import com.valdelix.gxszxc.net.download.DownLoadService;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;
import com.valdelix.gxszxc.utils.VersionUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private WeakReference<Context> mRef;
    private TextView title,oldVersion,newVersion,detail,cancel,confirm,progress;

    private UpdateBean.DataBean data;

    public UpdateDialog(Context context) {
        super(context);
        mRef = new WeakReference<>(context);
    }

    @Override
    public void initView() {
        title = findViewById(R.id.update_title);
        oldVersion = findViewById(R.id.update_old_version);
        newVersion = findViewById(R.id.update_new_version);
        detail = findViewById(R.id.update_detail);
        cancel = findViewById(R.id.update_cancel);
        confirm = findViewById(R.id.update_confirm);
        progress = findViewById(R.id.update_progress);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // This unregister pairs with the register in show(); showing the dialog again after a
        // dismiss registers it afresh.
        setOnDismissListener(dialog -> EventBus.getDefault().unregister(UpdateDialog.this));
    }

    @Override
    public void handleLogic() {
        setCanceledOnTouchOutside(false);
    }

    public void showLogic(UpdateBean.DataBean data) {
        this.data = data;

        // A value of 1 hides cancel and turns off cancelling; outside touches are already off, so
        // no user action in this class then dismisses the dialog.
        if (data.getIs_forced() == 1) {
            title.setText("强制更新");
            cancel.setVisibility(View.GONE);
            setCancelable(false);
        }

        oldVersion.setText("当前版本："+ VersionUtil.getVerName(mRef.get()));
        newVersion.setText("最新版本："+data.getVersion());
        detail.setText(data.getSubject());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel:
                dismiss();
                break;
            case R.id.update_confirm:
                // Confirm leaves the dialog open so progress can be shown; if no data has been set
                // yet, it does nothing.
                if (data != null) {
                    DownLoadService.startService(mRef.get(),data.getUrl());
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    private void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Opens the URL through a chooser when some activity can handle ACTION_VIEW; otherwise it
        // shows a short toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DownloadProgressEvent event) {
        // Both 0 and 100 hide the label, so it shows only for values in between; for example, 45
        // shows the label with 45%.
        if (event.getProgress() == 0 || event.getProgress() == 100) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
            progress.setText("下载进度："+event.getProgress()+"%");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
    }
}
