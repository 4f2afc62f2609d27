/*
 * Stand-in for TimelineView (com.github.vipulasri:timelineview), which no registry here serves: a
 * vertical timeline cell that draws a marker in its centre with a line running up to the top edge
 * and down to the bottom edge. initLine(viewType) decides which of the two lines show (NORMAL both,
 * START only the lower one, END only the upper one, ONLYONE neither) and setMarker swaps the
 * marker drawable; without one a filled circle is drawn.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** Line types, as the library numbers them. */
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean showStartLine = true;
    private boolean showEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        // Layout attributes for the marker and lines are ignored, so gray lines and a gray dot are
        // always used, while the library reads these from XML.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.GRAY);
    }

    /** Shows or hides the upper and lower lines for the cell's place in the list. */
    public void initLine(int viewType) {
        showStartLine = viewType == NORMAL || viewType == END;
        showEndLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public Drawable getMarker() {
        return marker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        int size = Math.min(width, height) / 2;
        int half = Math.max(size / 2, 1);
        if (showStartLine) {
            canvas.drawLine(centerX, 0, centerX, centerY - half, linePaint);
        }
        if (showEndLine) {
            canvas.drawLine(centerX, centerY + half, centerX, height, linePaint);
        }
        if (marker != null) {
            marker.setBounds(centerX - half, centerY - half, centerX + half, centerY + half);
            marker.draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, half, markerPaint);
        }
    }
}
