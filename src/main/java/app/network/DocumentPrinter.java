/*
 * Sends a document, read from a content Uri, to the Android print framework. printDocument asks
 * PrintManager to start a print job titled with the app name plus " Document", and passes in a
 * PrintAdapter. The framework then calls the adapter's onLayout and onWrite. onLayout declares a
 * document of unknown page count. onWrite streams the Uri's raw bytes into the framework's
 * destination file. Any error while starting the job is caught and only logged, so callers get no
 * signal of failure.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.fennotro.edigital_pe.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentPrinter {
    public static void printDocument(Context context, Uri fileUri) {
        // "print" is the PrintManager system service name; the cast fails with an exception, which
        // is caught below, if the context returns something else.
        try {
            ((PrintManager) context.getSystemService("print")).print(context.getString(R.string.app_name) + " Document", new PrintAdapter(context, fileUri), new PrintAttributes.Builder().build());
        } catch (Exception e) {
            // Failures here are swallowed, so the caller cannot tell whether a print job was
            // started.
            e.printStackTrace();
        }
    }

    /**
     * Holds the context and Uri so that onWrite can reopen the content each time the framework
     * asks for output.
     */
    public static class PrintAdapter extends PrintDocumentAdapter {
        public Context context = null;
        public Uri uri = null;

        public PrintAdapter(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override // android.print.PrintDocumentAdapter
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback, Bundle metadata) {
            // Honour a cancellation that arrives before layout starts, so the framework gets no
            // layout result.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The document name given here is the same one that printDocument uses for the job
            // title.
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(this.context.getResources().getString(R.string.app_name) + " Document");
            // Content type 0 is PrintDocumentInfo's document type, and page count -1 is its
            // unknown-count value, because the file is passed through without being counted into
            // pages.
            builder.setContentType(0).setPageCount(-1).build();
            // The changed flag is true whenever the attributes differ, including the first layout,
            // where oldAttributes may be null (equals(null) is false); this prompts the framework
            // to request a fresh write.
            callback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
        }

        @Override // android.print.PrintDocumentAdapter
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
            // Both streams start as null so that the finally block closes only the ones that were
            // actually opened.
            InputStream input = null;
            OutputStream output = null;
            try {
                input = this.context.getContentResolver().openInputStream(this.uri);
                output = new FileOutputStream(destination.getFileDescriptor());
                // Bytes are copied in 16 KB chunks. For example, a 40,000-byte file takes three
                // reads (16384, 16384, 7232) before read returns -1. Cancellation is checked once
                // per chunk.
                byte[] buffer = new byte[16384];
                int read;
                // Copy the document until the end of the stream or until printing is cancelled
                while ((read = input.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                    output.write(buffer, 0, read);
                }
                // The requested page ranges are ignored: the whole file is always written, and
                // ALL_PAGES is reported on success.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception e) {
                // getMessage may be null, so the failure text passed to the framework can be
                // empty.
                callback.onWriteFailed(e.getMessage());
                e.printStackTrace();
            } finally {
                // Streams are closed on every path, whether the write was cancelled, failed or
                // succeeded.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
