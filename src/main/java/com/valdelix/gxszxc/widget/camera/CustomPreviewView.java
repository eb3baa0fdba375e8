package com.valdelix.gxszxc.widget.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.view.PreviewView;

import com.valdelix.gxszxc.utils.LogUtil;

/**
 * Camera preview that reports the user's gestures (pinch zoom, tap, double tap, long press) to a
 * {@link CustomTouchListener}, and maps view coordinates to camera metering points.
 */
public class CustomPreviewView extends PreviewView {

    private final String tag = getClass().getSimpleName();

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private CustomTouchListener customTouchListener;

    public CustomPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.click(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.doubleClick(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.longClick(e.getX(), e.getY());
                }
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (customTouchListener != null) {
                    // The factor is per event, not cumulative: the listener has to multiply it
                    // into its own zoom level.
                    customTouchListener.zoom(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    /**
     * The provider the Preview use case asks for a surface to draw into.
     */
    public Preview.SurfaceProvider createSurfaceProvider() {
        return request -> LogUtil.i(tag, "onSurfaceRequested request=" + request);
    }

    /**
     * Maps a point of this view to the camera's normalised [0, 1] coordinates; the front camera's
     * picture is mirrored, so x is flipped for it.
     */
    public MeteringPointFactory createMeteringPointFactory(CameraSelector cameraSelector) {
        // Reference comparison: only the DEFAULT_FRONT_CAMERA constant itself counts as mirrored.
        boolean mirrored = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA;
        return new MeteringPointFactory() {
            @NonNull
            @Override
            protected PointF convertPoint(float x, float y) {
                // x and y are view pixels. For example, x 270 in a 1080-wide view gives 0.25, or
                // 0.75 for the front camera. Needs a laid-out view; a width or height of 0 gives
                // non-finite values.
                float nx = x / getWidth();
                return new PointF(mirrored ? 1 - nx : nx, y / getHeight());
            }
        };
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        this.customTouchListener = customTouchListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. Taps are detected only while no pinch is in
        // progress, so a pinch is never also reported as a tap or long press.
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public interface CustomTouchListener {
        /**
         * @param delta the pinch's scale factor since the last call (above 1 spreads, below 1 pinches)
         */
        void zoom(float delta);

        void click(float x, float y);

        void longClick(float x, float y);

        void doubleClick(float x, float y);
    }
}
