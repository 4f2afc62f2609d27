package app.camera;

import com.otaliastudios.cameraview.f_2;

/**
 * Base camera listener; the callback does nothing unless a subclass overrides it.
 */
public abstract class CameraCallback {

    /**
     * Does nothing by default, so subclasses override only when they need the event.
     */
    public void onEvent(f_2 event) {
    }
}
