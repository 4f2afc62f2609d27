/*
 * Scans QR codes with the camera. When a code's text parses as XML containing a
 * PrintLetterBarcodeData element, it returns that element's uid attribute to the caller as the
 * "AadhaarNumber" result extra and closes. The scanner view is built in onCreate with a custom
 * square FramingOverlay. It gets this activity as its handler and starts the camera in onResume,
 * and stops the camera in onPause, so the camera is held only while the screen is in the
 * foreground. Any parse failure keeps the screen open and resumes the preview for another attempt.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.fennotro.edigital_pe.R;

import com.google.zxing.Result;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // An anonymous subclass swaps in FramingOverlay as the viewfinder. Only QR_CODE is
        // enabled, so other barcode types are never decoded.
        scannerView = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new FramingOverlay(context);
            }
        };
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
        contentFrame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so the first decoded frame already
        // has a handler to receive it.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String xmlData = rawResult.getText();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(xmlData)));

            doc.getDocumentElement().normalize();

            NodeList printLetterBarcodeList = doc.getElementsByTagName("PrintLetterBarcodeData");
            // If the element is absent, item(0) returns null and getAttribute throws a
            // NullPointerException. The catch below turns that into a rescan prompt, like any
            // other parse error.
            Element printLetterBarcodeElement = (Element) printLetterBarcodeList.item(0);

            String aadhaarNo = printLetterBarcodeElement.getAttribute("uid");

            // This Intent only carries the result data through setResult; the caller receives it
            // in its onActivityResult.
            Intent intent = new Intent(this, AEPSActivity.class);
            intent.putExtra("AadhaarNumber", aadhaarNo);

            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.please_scan_another_qr_code, Toast.LENGTH_SHORT).show();
            // Resuming the preview with this activity as handler lets the user try another code
            // without leaving the screen.
            scannerView.resumeCameraPreview(this);
        }
    }

    /**
     * A square viewfinder that also holds a white, anti-aliased 40sp text paint, positioned just
     * below the framing rectangle.
     */
    public static class FramingOverlay extends ViewFinderView {

        public final Paint textPaint;

        public FramingOverlay(Context context) {
            super(context);

            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            // 40sp is converted to pixels with the display metrics, so the text follows the user's
            // font scale; at a scaled density of 3 it becomes 120px.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
            textPaint.setTextSize(textPixelSize);

            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            String text = "";

            int margin = 10;

            Rect framingRect = getFramingRect();

            float textX;
            float textY = margin;

            // With a framing rect, the text is left-aligned with the rect and its baseline sits
            // one text height plus the 10px margin below the bottom edge. For example, a rect
            // ending at y=800 with 120px text gives y=930.
            if (framingRect != null) {
                textX = framingRect.left;
                textY = framingRect.bottom + textPaint.getTextSize() + margin;
            } else {
                textX = canvas.getHeight() - textPaint.getTextSize() - margin;
            }

            canvas.drawText(text, textX, textY, textPaint);
        }
    }
}
