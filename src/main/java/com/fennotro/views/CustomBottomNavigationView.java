/*
 * Fills the view's background with a shape that has a smooth dip cut into the middle of its top
 * edge. onSizeChanged rebuilds the points and the path from the new size, and onDraw only paints
 * that cached path, so the shape appears only once a size change has run.
 */
package com.fennotro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fennotro.edigital_pe.R;

public class CustomBottomNavigationView extends BottomNavigationView {

    public Paint paint;

    public int viewWidth;
    public int viewHeight;

    public Point leftEdge = new Point();
    public Point centerPoint = new Point();
    public Point leftControl1 = new Point();
    public Point leftControl2 = new Point();

    public Point notchCenter = new Point();
    public Point rightEdge = new Point();
    public Point rightControl1 = new Point();
    public Point rightControl2 = new Point();

    public Path curvePath = new Path();

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.faint_gray));
        // The view's own background is transparent, so only the path's area is filled and the dip
        // stays see-through.
        setBackgroundColor(Color.TRANSPARENT);
        setElevation(10.0f);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Painted in onDraw, which runs before the children are drawn, so the menu items sit on
        // top of the shape.
        canvas.drawPath(curvePath, paint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Background shape with a curved dip at the top centre
        leftEdge.set((viewWidth / 2 - 128) - 21, 0);
        // With a width of 1080 the centre x is 540 and the edges are 540 ∓ 149, so the dip spans x
        // 391 to 689 and reaches 80 px down at 540. Integer division truncates odd widths.
        centerPoint.set(viewWidth / 2, 80);
        // Same Point object as centerPoint, so the right curve starts exactly where the left one
        // ends.
        notchCenter = centerPoint;
        rightEdge.set((viewWidth / 2 + 128) + 21, 0);

        // For a width of 1080 the left curve uses controls (471, 0) and (476, 80) and the right
        // uses (604, 80) and (609, 0). Each control shares its end point's y, so the curves leave
        // the top edge flat and are flat at the bottom of the dip, with no corners.
        leftControl1.set(leftEdge.x + 64 + 16, leftEdge.y);
        leftControl2.set(centerPoint.x - 128 + 64, centerPoint.y);
        rightControl1.set(notchCenter.x + 128 - 64, notchCenter.y);
        rightControl2.set(rightEdge.x - 80, rightEdge.y);

        // Clears the previous outline; without it each resize would append another shape to the
        // path.
        curvePath.reset();
        curvePath.moveTo(0, 0);
        curvePath.lineTo(leftEdge.x, leftEdge.y);
        curvePath.cubicTo(leftControl1.x, leftControl1.y, leftControl2.x, leftControl2.y, centerPoint.x, centerPoint.y);
        curvePath.cubicTo(rightControl1.x, rightControl1.y, rightControl2.x, rightControl2.y, rightEdge.x, rightEdge.y);
        curvePath.lineTo(viewWidth, 0);
        curvePath.lineTo(viewWidth, viewHeight);
        curvePath.lineTo(0, viewHeight);
        curvePath.close();
    }

}
