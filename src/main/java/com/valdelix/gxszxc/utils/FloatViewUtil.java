/*
 * Moves a bottom view up by the amount the soft keyboard covers. setFloatView registers a
 * global-layout listener on root. On each layout pass it compares root's bottom edge on screen
 * with the visible window frame. clearFloatView removes that listener, so it may only be called
 * after setFloatView.
 */
package com.valdelix.gxszxc.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * 让底部的浮层（如评论输入框）跟随软键盘：键盘遮住 root 底部时，把 floatView 上移被遮住的高度，
 * 键盘收起后复位。
 */
public class FloatViewUtil {
    private final Activity activity;
    private View root;
    /**
     * Only the most recent listener is kept, so calling setFloatView twice without clearFloatView
     * leaves the first listener attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public FloatViewUtil(Activity activity) {
        this.activity = activity;
    }

    public void setFloatView(View root, View floatView) {
        this.root = root;
        // Resize rather than pan, so only the float view moves, never the whole screen.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        listener = () -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            // The covered height is root's bottom on screen minus the visible bottom. With root at
            // y 0 and 2000 px tall, and the keyboard leaving 1200 px visible, covered is 800 and
            // the float view shifts up 800 px. When nothing is covered, the value is zero or
            // negative and the offset resets to 0.
            int covered = location[1] + root.getHeight() - visible.bottom;
            floatView.setTranslationY(covered > 0 ? -covered : 0);
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void clearFloatView() {
        // Should be called when the screen goes away, so the listener no longer holds root and
        // floatView.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
