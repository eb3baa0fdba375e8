// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.SurfaceRequest.
package androidx.camera.core;

/**
 * A bound Preview's request for a surface to draw on. The stand-in camera has no sensor, so
 * no frames follow.
 */
public final class SurfaceRequest {

    SurfaceRequest() {
    }
}
