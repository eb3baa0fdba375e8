// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.MeteringPointFactory.
package androidx.camera.core;

import android.graphics.PointF;

/**
 * Turns view coordinates into MeteringPoints; subclasses say how the view maps onto the preview.
 */
public abstract class MeteringPointFactory {

    public MeteringPointFactory() {
    }

    /** Maps (x, y) in the view to the preview, normalised to [0, 1] on both axes. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y);
    }
}
