// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.ImageProxy.
package androidx.camera.core;

/**
 * A camera frame handed to an ImageAnalysis.Analyzer.
 */
public interface ImageProxy {
}
