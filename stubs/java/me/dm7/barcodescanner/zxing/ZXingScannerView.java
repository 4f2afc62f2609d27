// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (dm7 barcodescanner, not served here):
// a camera preview that decodes each preview frame with ZXing (served) and hands the first code it
// reads to the ResultHandler on the main thread. Only the members the app calls are provided.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

@SuppressWarnings("deprecation")
public class ZXingScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Receives the decoded code. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private List<BarcodeFormat> formats = new ArrayList<>();
    private ResultHandler resultHandler;
    private Camera camera;
    private SurfaceView preview;
    private IViewFinder viewFinder;

    public ZXingScannerView(Context context) {
        super(context);
        setFormats(formats);
    }

    /** The overlay drawn over the preview; subclasses may return their own. */
    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the back camera and starts the preview. Without a camera nothing is shown. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() runs on the calling thread here, while the library's view opens the
            // camera on a background handler thread.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w("ZXingScannerView", "Camera not available", e);
            camera = null;
        }
        if (camera == null) {
            return;
        }
        removeAllViews();
        preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(this);
        addView(preview);
        if (viewFinder == null) {
            viewFinder = createViewFinderView(getContext());
        }
        if (viewFinder instanceof View) {
            addView((View) viewFinder);
        }
    }

    /** Hands the next code read to the handler, after one was delivered. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        removeAllViews();
        preview = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // The preview is always turned 90 degrees here, while the library works the angle out
            // from the display's rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.w("ZXingScannerView", "Could not start preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (resultHandler == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        Result result = null;
        try {
            // The whole frame is decoded as the camera delivers it, unrotated, while the library
            // crops it to the view finder's framing rect and rotates it in portrait first.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception notFound) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            final Result found = result;
            final ResultHandler handler = resultHandler;
            // One code per start: the handler restarts the camera if it wants another.
            resultHandler = null;
            cam.setPreviewCallback(null);
            mainHandler.post(() -> handler.handleResult(found));
        }
    }
}
