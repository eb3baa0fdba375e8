// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.UseCase.
package androidx.camera.core;

/**
 * A use of the camera (preview, capture, ...), working only while bound to a Camera.
 */
public abstract class UseCase {

    private volatile Camera camera;

    /** Binds to camera, or unbinds with null; ProcessCameraProvider calls it. */
    public void attach(Camera camera) {
        this.camera = camera;
    }

    /** The bound camera, null when unbound. */
    Camera getCamera() {
        return camera;
    }
}
