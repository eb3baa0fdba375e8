// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.FocusMeteringAction.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public class FocusMeteringAction {

    /** Metering mode: autofocus. */
    public static final int FLAG_AF = 1;

    final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static class Builder {

        private final MeteringPoint point;

        /** @param flags the metering modes, e.g. FLAG_AF */
        public Builder(MeteringPoint point, int flags) {
            // Flags ignored here; CameraX meters only the modes they name.
            this.point = point;
        }

        /** The stand-in camera holds no focus region to release, so the duration is not kept. */
        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
