// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.lifecycle.ProcessCameraProvider.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CompletedFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * The process's one camera provider: binds use cases to a camera until unbindAll or until their
 * lifecycle owner is destroyed. Call on the main thread.
 */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    /** The provider, in a future that is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new CompletedFuture<>(INSTANCE);
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.attach(null);
        }
        bound.clear();
    }

    /** Opens the camera that selector names and binds useCases to it. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector,
                                  UseCase... useCases) {
        // The selector is ignored and any selector gets a new camera, whereas CameraX throws when
        // none matches.
        Camera camera = new Camera();
        for (UseCase useCase : useCases) {
            useCase.attach(camera);
            bound.add(useCase);
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                for (UseCase useCase : useCases) {
                    useCase.attach(null);
                    bound.remove(useCase);
                }
            }
        });
        return camera;
    }
}
