/*
 * Sizes the categories grid so its cells divide the measured grid evenly. The measurements are
 * only valid after layout, which is why this runs as a global layout callback.
 */
package app.ui.handlers;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public class EcommerceGridSizeYListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EcommerceFragmentNew fragment;

    public EcommerceGridSizeYListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.categoriesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this); // once: the sizes set below lay the grid out again
        // A 720-pixel width over 5 columns gives 144 per cell. Any remainder from the truncating
        // division stays empty.
        int width = fragment.categoriesGrid.getWidth();
        int height = fragment.categoriesGrid.getHeight();
        int columnCount = fragment.categoriesGrid.getColumnCount();
        int rowCount = fragment.categoriesGrid.getRowCount();
        // Give every cell an equal share of the grid's size
        int itemWidth = width / columnCount;
        int itemHeight = height / rowCount;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // The index row times columns plus col is row-major, so with 2 columns, row 3,
                // column 0 is child 6. Each child must have GridLayout params.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) fragment.categoriesGrid.getChildAt(row * columnCount + col).getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                // Clearing margins stops the cells from overflowing the shares computed above.
                params.setMargins(0, 0, 0, 0);
                fragment.categoriesGrid.getChildAt(row * columnCount + col).setLayoutParams(params);
            }
        }
    }
}
