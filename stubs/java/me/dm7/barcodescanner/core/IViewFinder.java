// Stand-in for me.dm7.barcodescanner.core.IViewFinder (dm7 barcodescanner, not served here):
// the overlay a ZXingScannerView draws over the camera preview.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

/**
 * Declares far fewer methods than the library's IViewFinder interface.
 */
public interface IViewFinder {

    /** The area of the view, in view pixels, that the scanner reads codes from. */
    Rect getFramingRect();

    void setSquareViewFinder(boolean squareViewFinder);
}
