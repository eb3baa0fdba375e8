// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.MeteringPoint.
package androidx.camera.core;

/**
 * A point on the preview, in [0, 1] on both axes when it lies on it.
 */
public class MeteringPoint {

    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
