// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.FocusMeteringResult.
package androidx.camera.core;

public class FocusMeteringResult {

    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
