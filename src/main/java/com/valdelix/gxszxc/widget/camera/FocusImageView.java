package com.valdelix.gxszxc.widget.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Tap-to-focus marker over the camera preview: a white frame appears at the tap point, turns green
 * or red with the focus result, then hides.
 */
public class FocusImageView extends AppCompatImageView {

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.parseColor("#4CAF50");
    private static final int COLOR_FAILED = Color.parseColor("#F23030");
    private static final long HIDE_DELAY = 1000;

    private final Runnable hideRunnable = () -> setVisibility(View.INVISIBLE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the marker centred on point (in the preview's coordinates).
     */
    public void startFocus(Point point) {
        // Cancels a pending hide from an earlier focus, so it cannot hide this marker early.
        removeCallbacks(hideRunnable);
        // Centres using the current size, so the view must already be laid out. With size 0, its
        // corner sits on the point instead.
        setX(point.x - getWidth() / 2f);
        setY(point.y - getHeight() / 2f);
        setImageDrawable(frame(COLOR_FOCUSING));
        setVisibility(View.VISIBLE);
        // Shrinks from 130% to full size about its centre over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        startAnimation(animation);
        // hides by itself if no result ever comes
        postDelayed(hideRunnable, 3000);
    }

    /**
     * May be called from a camera thread; the view is updated on the main thread.
     */
    public void onFocusSuccess() {
        post(() -> showResult(COLOR_SUCCESS));
    }

    public void onFocusFailed() {
        post(() -> showResult(COLOR_FAILED));
    }

    private void showResult(int color) {
        // A result replaces the 3 s fallback hide with the 1 s HIDE_DELAY.
        removeCallbacks(hideRunnable);
        setImageDrawable(frame(color));
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    private GradientDrawable frame(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // 2 dp stroke, truncated to whole pixels: density 2.75 gives 5 px.
        drawable.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        return drawable;
    }
}
