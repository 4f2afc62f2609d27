/*
 * Holds a single shared Logger; the private constructor means the class only serves that static
 * field.
 */
package app.camera;

/**
 * The camera helpers' shared logger: FileWriteTask reports write failures through it.
 */
public final class CameraUtils {

    /** Logger tagged with this class's name, as the camera library tags its utilities. */
    public static final Logger LOG = new Logger(CameraUtils.class.getSimpleName());

    private CameraUtils() {
    }
}
