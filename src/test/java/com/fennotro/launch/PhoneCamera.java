/*
 * Shadows android.hardware.Camera so the app's camera code runs under Robolectric. startPreview
 * records the camera as the one previewing, and see turns text into a QR frame for that camera's
 * preview callback. takePicture delivers a grey JPEG asynchronously. The static previewing field
 * spans calls and is cleared by the resetter between tests. Preview shadows SurfaceView so that
 * attaching one to a window fires its surface callbacks with the screen's size.
 */
package com.fennotro.launch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The phone's camera (Robolectric's camera, plus what the hardware does on its own): a picture the
 * app asks for is taken (the shutter, then a JPEG of a grey scene), and a code held in front of
 * the camera that is previewing reaches its preview callback as a frame (see). Its preview shows
 * on a SurfaceView, whose surface the phone's display makes once the view is on screen (Preview).
 * Registered in robolectric.properties.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    /**
     * The camera that started a preview most recently. A later startPreview replaces it, and only
     * reset clears it, not stopPreview.
     */
    private static PhoneCamera previewing;
    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // The same grey 640x480 scene every time, compressed to JPEG before the callbacks run.
        Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.GRAY);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, picture);
        // Posting makes the callbacks run after takePicture returns, as on hardware; a thread
        // without a looper falls back to the main looper. The raw and postview callbacks are never
        // called.
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture.toByteArray(), camera);
            }
        });
    }

    @Resetter
    public static void reset() {
        previewing = null;
    }

    /** The previewing camera sees a QR code of the text: one preview frame (its luminance plane) goes to the preview callback. */
    public static void see(String text) throws Exception {
        // Waits for some camera to start a preview; if the wait fails, no frame is sent.
        if (!Device.waitFor(() -> previewing != null)) {
            throw new IllegalStateException("no camera is previewing");
        }
        // The code is drawn at the preview size, so each matrix cell maps to one pixel of the
        // frame.
        Camera.Size size = previewing.camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // The NV21 preview layout is a full-size luminance plane followed by a chroma plane half
        // that size. A 640x480 preview needs 460800 bytes; only the first 307200 are written here,
        // and the chroma stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become black (0) and light ones white (255).
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // ShadowCamera hands the frame to whichever preview callback the app set.
        previewing.invokePreviewCallback(frame);
    }

    /** A SurfaceView gets its surface, the size of the screen, once it is attached to a window. */
    @Implements(SurfaceView.class)
    public static class Preview extends ShadowSurfaceView {

        @RealObject
        private SurfaceView view;

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Posted so the callbacks run after attaching has completed rather than inside it.
            new Handler(Looper.getMainLooper()).post(() -> {
                FakeSurfaceHolder holder = ((Preview) Shadow.extract(view)).getFakeSurfaceHolder();
                DisplayMetrics screen = view.getResources().getDisplayMetrics();
                // The list is copied because a callback may add or remove callbacks while it runs.
                // Each callback gets surfaceCreated before surfaceChanged.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
                }
            });
        }
    }
}
