package com.valdelix.gxszxc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager hosting H5 pages; an H5 page that handles horizontal swipes itself locks the paging
 * (LauncherJsBridge.requestEvent).
 */
public class H5Viewpage extends ViewPager {

    private boolean locked = false;

    public H5Viewpage(Context context) {
        super(context);
    }

    public H5Viewpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While locked, swipes go to the page inside and the pager does not turn.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked the pager never intercepts, so horizontal moves reach the page inside.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked also stops the pager paging on touches sent straight to it.
        return !locked && super.onTouchEvent(ev);
    }
}
