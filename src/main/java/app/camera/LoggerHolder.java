/*
 * A second static name for one Logger, copied from CameraUtils.LOG when this class initialises.
 */
package app.camera;

/**
 * Holds the logger the camera screens read before writing a picture; it is the same logger
 * CameraUtils uses, so messages from the screens and from FileWriteTask share one tag.
 */
public final class LoggerHolder {

    public static final Logger logger = CameraUtils.LOG;

    private LoggerHolder() {
    }
}
