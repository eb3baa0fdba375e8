// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.CameraControl.
package androidx.camera.core;

import androidx.camera.core.impl.CompletedFuture;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Zoom and focus of a camera with a 1x to 4x zoom. Zoom changes are set on the main thread.
 */
public class CameraControl {

    private static final float MIN_ZOOM_RATIO = 1F;
    private static final float MAX_ZOOM_RATIO = 4F;

    final MutableLiveData<ZoomState> zoomState =
            new MutableLiveData<>(new ZoomState(MIN_ZOOM_RATIO, MIN_ZOOM_RATIO));

    /** Sets the zoom ratio, kept within the camera's range. */
    public void setZoomRatio(float ratio) {
        // Clamps out-of-range ratios; CameraX instead fails the returned future with
        // IllegalArgumentException.
        float clamped = Math.max(MIN_ZOOM_RATIO, Math.min(MAX_ZOOM_RATIO, ratio));
        zoomState.setValue(new ZoomState(clamped, MIN_ZOOM_RATIO));
    }

    /** Sets the zoom from 0 (minimum ratio) to 1 (maximum ratio), linearly in between. */
    public void setLinearZoom(float linearZoom) {
        setZoomRatio(MIN_ZOOM_RATIO + linearZoom * (MAX_ZOOM_RATIO - MIN_ZOOM_RATIO));
    }

    /** Focuses at the action's point; this succeeds when the point lies on the preview. */
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        MeteringPoint point = action.point;
        boolean onPreview = point.x >= 0 && point.x <= 1 && point.y >= 0 && point.y <= 1;
        return new CompletedFuture<>(new FocusMeteringResult(onPreview));
    }
}
