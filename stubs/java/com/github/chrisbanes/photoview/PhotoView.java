/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves. It is a
 * plain image view that fits the whole image inside its bounds; pinch and double-tap zoom are not
 * rebuilt.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // There is no pinch or double-tap zoom, unlike PhotoView.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
