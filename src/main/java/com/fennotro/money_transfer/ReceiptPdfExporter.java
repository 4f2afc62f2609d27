/*
 * Turns a laid-out view into a PDF file and then hands the file on. The view is drawn into a
 * bitmap and scaled onto a single page as wide as the display. The PDF is written through
 * MediaStore on Android Q and later, or to a plain file under the public Documents folder on older
 * releases, and the resulting URI drives the follow-up action. The class keeps no state: every
 * export call builds its own document and stream. On older releases the caller must already hold
 * the storage write permission.
 */
package com.fennotro.money_transfer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

import app.network.AppUtils;
import app.network.DocumentPrinter;
import app.network.MessageType;

/**
 * Saves a receipt view as a one-page PDF in Documents/&lt;app name&gt;/ and then opens, shares or
 * prints it, the way MATMReceipt does. The DMT and AEPS receipts use it from their menus and print
 * buttons.
 */
public final class ReceiptPdfExporter {

    /**
     * Only VIEW, SHARE and PRINT trigger a follow-up; ACTION_SAVE, or any other number, only
     * writes the file.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_VIEW = 1;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_PRINT = 3;

    private ReceiptPdfExporter() {
    }

    /**
     * The page keeps the view's aspect ratio at the display width. The file is named after
     * fileName (for example the transaction id) and an existing file of that name is replaced.
     */
    public static void export(Activity activity, View receiptView, String fileName, int action) {
        int viewWidth = receiptView.getWidth();
        int viewHeight = receiptView.getHeight();
        // A view that has not been laid out yet has zero size, and Bitmap.createBitmap throws for
        // a zero width or height, so the call writes nothing in that case.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        try {
            // The bitmap has the view's on-screen pixel size, so the receipt is captured as
            // currently shown, including its current scroll position and visibility.
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            receiptView.draw(new Canvas(bitmap));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int pageWidth = displayMetrics.widthPixels;
            // The ratio is computed in double so that it is not truncated. A 540 by 1200 view on a
            // 1080-pixel-wide display gives 1080 × (1200 / 540) = 2400; integer division would
            // give 1080 × 2 = 2160 and squash the page.
            int pageHeight = (int) (pageWidth * ((double) viewHeight / (double) viewWidth));

            PdfDocument document = new PdfDocument();
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create());
            // The bitmap is scaled to exactly the page size and drawn at the origin, so the image
            // fills the single page with no margin.
            page.getCanvas().drawBitmap(Bitmap.createScaledBitmap(bitmap, pageWidth, pageHeight, true), 0, 0, new Paint());
            document.finishPage(page);

            String appName = activity.getResources().getString(R.string.app_name);
            OutputStream out;
            Uri uri;
            // From Q on, the file becomes a MediaStore row under Documents/<app name>. If insert
            // returns null, requireNonNull throws, the outer catch logs it and no file or
            // follow-up results.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + appName + "/");
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                out = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Q the file is written directly. A failed mkdirs is not checked here; the
                // FileOutputStream then throws and ends up in the outer catch.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), appName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName + ".pdf");
                out = new FileOutputStream(file);
                // A FileProvider content URI is built because the view, share and print targets
                // need a URI they can be granted read access to.
                uri = FileProvider.getUriForFile(activity, "com.fennotro.edigital_pe.fileprovider", file);
            }
            // The PDF must be fully written and the stream closed before any other app is handed
            // the URI.
            document.writeTo(out);
            Objects.requireNonNull(out).close();
            document.close();

            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI. When no app can
            // show a PDF, the user gets an error toast instead of a crash.
            if (action == ACTION_VIEW) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (action == ACTION_SHARE) {
                // The chooser lets the user pick the target app; the read grant travels with the
                // stream extra.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Share using"));
            } else if (action == ACTION_PRINT) {
                DocumentPrinter.printDocument(activity, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
