package app.camera;

import java.io.File;

/**
 * Receives the written file, or null when writing failed.
 */
public interface FileWriteCallback {
    /**
     * Called with null when the file could not be replaced or written.
     */
    void onFileWritten(File file);
}
