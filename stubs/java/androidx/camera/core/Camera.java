// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.Camera.
package androidx.camera.core;

/**
 * An opened camera, as returned by ProcessCameraProvider.bindToLifecycle.
 */
public class Camera {

    private final CameraControl cameraControl = new CameraControl();
    private final CameraInfo cameraInfo = new CameraInfo(cameraControl);

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
