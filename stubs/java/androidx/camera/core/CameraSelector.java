// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.CameraSelector.
package androidx.camera.core;

/**
 * Which lens to bind. Only the two defaults exist; callers compare them by identity.
 */
public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector("back");
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector("front");

    private final String lens;

    private CameraSelector(String lens) {
        this.lens = lens;
    }

    @Override
    public String toString() {
        return "CameraSelector{" + lens + "}";
    }
}
