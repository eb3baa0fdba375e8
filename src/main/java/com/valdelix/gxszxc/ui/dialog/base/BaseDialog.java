package com.valdelix.gxszxc.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog built from getLayoutId(); initView and handleLogic run when it is first shown.
 */
public abstract class BaseDialog extends Dialog implements IBaseDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show(), so views looked up in initView exist only once the
        // dialog has been shown.
        setContentView(getLayoutId());
        initView();
        handleLogic();
    }

    /**
     * Sets the window size and gravity, e.g. MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM.
     */
    protected void dialogLocation(int width, int height, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only width and height change; the window's other attributes are kept.
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setGravity(gravity);
    }
}
