package app.camera;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

/**
 * Base camera listener; the callback does nothing unless a subclass overrides it.
 */
public abstract class CameraCallback extends CameraListener {

    /**
     * Does nothing by default, so subclasses override only when they need the event.
     */
    @Override
    public void onPictureTaken(PictureResult event) {
    }
}
