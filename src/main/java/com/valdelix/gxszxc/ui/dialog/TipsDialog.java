/*
 * Tips dialog with a message and two buttons; setData fills the texts once the views exist, and
 * either button closes it.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.manager.FloatViewManager;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;

public class TipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Confirm label that marks the dialog as a settings prompt; onClick compares the button's
     * current text against it.
     */
    public static final String CONFIRM_TEXT_SETTINGS = "打开";

    private TextView tip;
    private Button cancel,confirm;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        tip = findViewById(R.id.tips_tip);
        cancel = findViewById(R.id.tips_cancel);
        confirm = findViewById(R.id.tips_confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void handleLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_confirm:
                //类型为打开设置页，则弹了以后跳转系统设置页面。
                if (confirm.getText().toString().equals(CONFIRM_TEXT_SETTINGS)) {
                    FloatViewManager.getInstance().requestFloatPermission(getContext());
                }
                break;
        }
        dismiss();
    }

    public void setData(String tipsStr, String confirmStr) {
        tip.setText(tipsStr);
        // A null or empty confirmStr keeps the label from the layout.
        if (!TextUtils.isEmpty(confirmStr)) {
            confirm.setText(confirmStr);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tips;
    }
}
