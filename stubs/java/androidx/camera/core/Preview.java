// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.Preview.
package androidx.camera.core;

/**
 * Shows the camera picture: once bound, it asks its SurfaceProvider for a surface.
 */
public class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        requestSurface();
    }

    @Override
    public void attach(Camera camera) {
        super.attach(camera);
        requestSurface();
    }

    private void requestSurface() {
        if (getCamera() != null && surfaceProvider != null) {
            // This runs on the calling thread, while CameraX posts it to the main thread.
            surfaceProvider.onSurfaceRequested(new SurfaceRequest());
        }
    }

    public interface SurfaceProvider {

        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
