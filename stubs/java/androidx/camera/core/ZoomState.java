// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.ZoomState.
package androidx.camera.core;

/**
 * There is no max or linear zoom here.
 */
public class ZoomState {

    private final float zoomRatio;
    private final float minZoomRatio;

    ZoomState(float zoomRatio, float minZoomRatio) {
        this.zoomRatio = zoomRatio;
        this.minZoomRatio = minZoomRatio;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getMinZoomRatio() {
        return minZoomRatio;
    }
}
