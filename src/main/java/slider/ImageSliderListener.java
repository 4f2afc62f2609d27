/*
 * Lets implementers write bindView: the default onBindView forwards every page's view and index
 * unchanged. An implementer that overrides onBindView bypasses bindView.
 */
package slider;

import android.view.View;

/**
 * Fills one page of an image carousel: view is the page's inflated layout, position its index.
 */
public interface ImageSliderListener extends com.jama.carouselview.CarouselViewListener {
    void bindView(View view, int position);

    /** The carousel's page callback, answered by bindView. */
    @Override
    default void onBindView(View view, int position) {
        bindView(view, position);
    }
}
