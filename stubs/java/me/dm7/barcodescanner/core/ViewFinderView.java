// Stand-in for me.dm7.barcodescanner.core.ViewFinderView (dm7 barcodescanner, not served here):
// darkens the preview outside a centred framing rectangle and outlines that rectangle.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private Rect framingRect;
    private boolean squareViewFinder;

    public ViewFinderView(Context context) {
        super(context);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setSquareViewFinder(boolean squareViewFinder) {
        this.squareViewFinder = squareViewFinder;
        updateFramingRect(getWidth(), getHeight());
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFramingRect(w, h);
    }

    /** Three quarters of the smaller side (square), or of each side (landscape-shaped frame). */
    private void updateFramingRect(int w, int h) {
        if (w <= 0 || h <= 0) {
            framingRect = null;
            return;
        }
        int frameWidth;
        int frameHeight;
        if (squareViewFinder) {
            frameWidth = frameHeight = Math.min(w, h) * 3 / 4;
        } else {
            frameWidth = w * 3 / 4;
            frameHeight = Math.min(h * 3 / 4, frameWidth * 3 / 4);
        }
        int left = (w - frameWidth) / 2;
        int top = (h - frameHeight) / 2;
        framingRect = new Rect(left, top, left + frameWidth, top + frameHeight);
        invalidate();
    }

    /**
     * Draws one full rectangle outline and no laser line, while the library's ViewFinderView draws
     * corner borders and an animated laser.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = framingRect;
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
