// Stand-in for CameraX (androidx.camera, a device; the served versions lack this old API):
// androidx.camera.view.PreviewView.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a camera preview is shown in; subclasses supply its SurfaceProvider and
 * MeteringPointFactory.
 */
public class PreviewView extends FrameLayout {

    /**
     * There is no getSurfaceProvider or getMeteringPointFactory, unlike CameraX.
     */
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
