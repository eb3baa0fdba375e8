// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.core.VideoCapture (the old, pre-1.1 API).
package androidx.camera.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Records videos. There is no encoder: stopRecording writes a minimal MP4 header (an ftyp box
 * and an empty mdat box) to the file and reports it saved.
 */
public class VideoCapture extends UseCase {

    private static final int ERROR_FILE_IO = 1;
    private static final int ERROR_INVALID_CAMERA = 2;
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0, 'i', 's', 'o', 'm',
            0, 0, 0, 8, 'm', 'd', 'a', 't'};

    private File file;
    private Executor executor;
    private OnVideoSavedCallback callback;

    private VideoCapture() {
    }

    /** Starts recording into file; the callback answers on executor. Fails when not bound. */
    public void startRecording(File file, Executor executor, OnVideoSavedCallback callback) {
        if (getCamera() == null) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA,
                    "Not bound to a camera", null));
            return;
        }
        this.file = file;
        this.executor = executor;
        this.callback = callback;
    }

    /** Finishes the running recording, if any: writes its file, then onVideoSaved. */
    public void stopRecording() {
        if (callback == null) {
            return;
        }
        File file = this.file;
        OnVideoSavedCallback callback = this.callback;
        this.callback = null;
        executor.execute(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // CameraX writes encoded frames here. This 28-byte header leaves the file with no
                // video track.
                out.write(MP4_HEADER);
            } catch (IOException e) {
                callback.onError(ERROR_FILE_IO, "Cannot write " + file, e);
                return;
            }
            callback.onVideoSaved(file);
        });
    }

    public interface OnVideoSavedCallback {

        void onVideoSaved(File file);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class Builder {

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
