/*
 * Full-screen QR scanner that reads a retailer's code as JSON and hands the retailer's details
 * back to whichever screen started it. onCreate builds a ZXingScannerView limited to QR codes,
 * with a custom square viewfinder overlay. onResume registers this activity as the result handler
 * and starts the camera, and onPause stops it. handleResult parses six string fields. A code that
 * isn't valid JSON with all six keys, or whose mobile number matches the signed-in user, shows an
 * error toast and restarts scanning. Any other code returns the fields through setResult with
 * RESULT_OK and finishes the activity.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppUtils;
import app.network.MessageType;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RetailerQRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    public ZXingScannerView scanner;

    @Override
    public void handleResult(Result result) {
        // The decoded payload must be a JSON object; otherwise the JSONObject constructor throws
        // and the catch block below handles it.
        String content = result.getText();

        try{
            JSONObject jsonObject = new JSONObject(content);
            // getString throws JSONException when a key is missing, so a code lacking any of the
            // six keys takes the same error path as non-JSON text.
            String retailerId = jsonObject.getString("retailer_id");
            String retailerName = jsonObject.getString("retailer_name");
            String displayId = jsonObject.getString("display_id");
            String businessName = jsonObject.getString("business_name");
            String profileImage = jsonObject.getString("profile_image");
            String mobileNumber = jsonObject.getString("mobile_number");

            // Own QR code scanned: ask for another one and resume scanning
            if(mobileNumber.equals(AppUtils.currentUser.getMobile())) {
                AppUtils.showToast(RetailerQRScanner.this,
                        MessageType.ERROR,
                        RetailerQRScanner.this.getResources().getString(R.string.please_scan_another_qr_code));
                // Resumes scanning: the scanner reads one code per camera start.
                scanner.setResultHandler(RetailerQRScanner.this);
                scanner.stopCamera();
                scanner.startCamera();
            } else {
                // This Intent is never started here; it only carries the extras back as result
                // data, so the caller reads the retailer details under these keys.
                Intent i = new Intent(RetailerQRScanner.this, RTToRTTransfer.class);
                i.putExtra("RetailerID", retailerId);
                i.putExtra("RetailerName", retailerName);
                i.putExtra("DisplayID", displayId);
                i.putExtra("BusinessName", businessName);
                i.putExtra("ProfileImage", profileImage);
                i.putExtra("MobileNumber", mobileNumber);
                setResult(RESULT_OK, i);
                finish();
            }
        } catch (JSONException e) {
            // Same recovery as the own-code case: show the warning, then restart the camera so a
            // new code can be read.
            e.printStackTrace();
            AppUtils.showToast(RetailerQRScanner.this,
                    MessageType.ERROR,
                    RetailerQRScanner.this.getResources().getString(R.string.please_scan_another_qr_code));
            scanner.setResultHandler(RetailerQRScanner.this);
            scanner.stopCamera();
            scanner.startCamera();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        // The anonymous subclass only swaps in ScannerOverlayView as the viewfinder; scanning
        // otherwise follows the library default.
        scanner = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new RetailerQRScanner.ScannerOverlayView(context);
            }
        };

        // Restricting the formats to QR_CODE keeps the decoder from reporting other barcode types.
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if(scanner != null) {
            scanner.setFormats(formats);
        }
        // The camera isn't started here; onResume, which always follows onCreate, does that.
        contentFrame.addView(scanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    /**
     * Viewfinder with a square framing rectangle and a white anti-aliased 40sp paint, used for
     * text drawn under the frame.
     */
    public static class ScannerOverlayView extends ViewFinderView {
        public final Paint paint;

        public ScannerOverlayView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40f, getResources().getDisplayMetrics()));
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            String message = "";
            float x = 0;
            float y = 10;

            Rect framingRect = getFramingRect();

            // With a framing rectangle, the text baseline sits one text height plus 10px below its
            // bottom edge and lines up with its left edge. For example, a bottom of 800 and a text
            // size of 105 give y = 915.
            if (framingRect != null) {
                x = framingRect.left;
                y = framingRect.bottom + paint.getTextSize() + 10;
            } else {
                x = canvas.getHeight() - paint.getTextSize() - 10;
            }

            canvas.drawText(message, x, y, paint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again before startCamera on every resume, because onPause stopped the
        // camera.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }
}
