/*
 * Modal loading indicator with a text label; touches outside it do not dismiss it, and setTitle
 * changes the label once initView has found it.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private TextView text;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        text = findViewById(R.id.loading_text);
    }

    @Override
    public void handleLogic() {
        setCanceledOnTouchOutside(false);
    }

    /**
     * Needs initView to have run first, since text is assigned there.
     */
    public void setTitle(String title) {
        text.setText(title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }
}
