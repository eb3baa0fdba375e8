// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.CameraInfo.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public class CameraInfo {

    private final CameraControl cameraControl;

    CameraInfo(CameraControl cameraControl) {
        this.cameraControl = cameraControl;
    }

    /** The current zoom, updated by the camera's CameraControl. */
    public LiveData<ZoomState> getZoomState() {
        return cameraControl.zoomState;
    }
}
