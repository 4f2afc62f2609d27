/*
 * Renders a QR code into an ARGB Bitmap sized from the device screen. One shared instance is
 * created lazily by getInstance; its width and height are fixed from the first Context's display
 * metrics. Callers set the public content, errorLevel and margin fields and then call toBitmap.
 * Those fields persist on the shared instance between calls. toBitmap encodes with ZXing, then
 * maps each module to a pixel. Set modules become white and unset modules become an opaque dark
 * color. Encoding failures yield null.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

public class QrCodeGenerator {
    /**
     * Shared across callers, so settings left by one caller remain visible to the next.
     */
    public static QrCodeGenerator instance = null;
    public int height;
    public int width;
    public String content;
    public ErrorCorrectionLevel errorLevel;
    public int margin;

    public QrCodeGenerator(Context context) {
        // Example: a 1080x1920 screen gives height 1920/2.4 = 800 and width (int)(1080/1.3) = 830.
        // The cast truncates the fractional part.
        height = (int) (context.getResources().getDisplayMetrics().heightPixels / 2.4);
        width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.3);

        Log.e("Dimension = %s", height + "");
        Log.e("Dimension = %s", width + "");
    }

    public static QrCodeGenerator getInstance(Context context) {
        // Lazy creation without synchronization; later calls ignore their Context, so the size
        // never changes after the first call.
        if (instance == null) {
            instance = new QrCodeGenerator(context);
        }
        return instance;
    }

    /**
     * Requires content, errorLevel and margin to be set beforehand; returns null when ZXing throws
     * WriterException.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = null;
        try {
            HashMap<EncodeHintType, Object> inlineHashMap = new HashMap<>();
            inlineHashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            inlineHashMap.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
            inlineHashMap.put(EncodeHintType.MARGIN, margin);

            BitMatrix bitMatrix = new QRCodeWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE, width, height,
                    inlineHashMap
            );

            // Row-major pixel buffer: here x walks rows up to height and y walks columns up to
            // width.
            int[] pixels = new int[width * height];

            // Example with width 830: row 2, column 5 lands at index 2*830+5 = 1665.
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {

                    // BitMatrix.get takes (column, row), which is why y comes first.
                    if (bitMatrix.get(y, x)) {

                        // Set modules are drawn opaque white, so the code appears light on a dark
                        // background rather than dark on light.
                        pixels[x * width + y] = 0xFFFFFFFF;
                    } else {
                        // Unset modules, including the margin, get opaque ARGB 0xFF282946.
                        pixels[x * width + y] = 0xFF282946;
                    }
                }
            }
            // Width and height must match the buffer length, width*height, used above.
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }
}
