/*
 * Runnable that replaces a file with a byte array and reports the outcome through a handler. Any
 * existing file is deleted first, then the bytes are written and flushed, and the callback is
 * posted to the handler with the file on success or null on failure.
 */
package app.camera;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the data to the file, replacing any existing one, and posts the file
 * (or null on failure) to the callback through the handler.
 */
public final class FileWriteTask implements Runnable {
    public final byte[] data;
    public final File file;
    public final Handler handler;
    public final FileWriteCallback callback;

    @Override
    public void run() {
        byte[] data = this.data;
        File file = this.file;
        boolean error = false;

        // If an existing file cannot be deleted, nothing is written and the task reports failure.
        if (file.exists() && !file.delete()) {
            error = true;
        } else {
            try {
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

                try {
                    outputStream.write(data);
                    outputStream.flush();
                } catch (Throwable t) {
                    try {
                        outputStream.close();
                    } catch (Throwable t1) {
                        t.addSuppressed(t1);
                    }
                    throw t;
                }

                outputStream.close();
            } catch (IOException e) {
                CameraUtils.LOG.log(3, "writeToFile:", "could not write file.", e);
                error = true;
            }
        }

        if (error) {
            file = null;
        }
        // A separate final copy is needed because file is reassigned above and the anonymous
        // Runnable can only capture an effectively final local.
        File result = file;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFileWritten(result);
            }
        });
    }

    public FileWriteTask(byte[] data,
                  File file,
                  Handler handler,
                  FileWriteCallback callback) {
        this.data = data;
        this.file = file;
        this.handler = handler;
        this.callback = callback;
    }
}
