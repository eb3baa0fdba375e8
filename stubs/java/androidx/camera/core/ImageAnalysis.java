// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.ImageAnalysis.
package androidx.camera.core;

import java.util.concurrent.Executor;

/**
 * Hands camera frames to an analyzer. The stand-in camera has no sensor, so no frame ever
 * arrives and the analyzer is not kept.
 */
public class ImageAnalysis extends UseCase {

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
    }

    public interface Analyzer {

        void analyze(ImageProxy image);
    }

    public static final class Builder {

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
