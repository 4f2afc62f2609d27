/*
 * Sizes the cells of the owning fragment's services grid once, after the grid has been laid out.
 * It splits the measured width and height evenly over the grid's columns and rows, then gives each
 * child that share minus its 5-pixel margins.
 */
package com.fennotro.ui;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public class HomeFragment1LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeFragment1.ServiceGridAdapter owner;

    public HomeFragment1LayoutListener(HomeFragment1.ServiceGridAdapter serviceGridAdapter) {
        owner = serviceGridAdapter;
    }

    @Override
    public void onGlobalLayout() {
        // Once only: setting the cells' params lays the grid out again, which would call this again
        // on every pass, endlessly.
        owner.fragment.servicesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int gridViewWidth = owner.fragment.servicesGrid.getWidth();
        int gridViewHeight = owner.fragment.servicesGrid.getHeight();
        int columns = owner.fragment.servicesGrid.getColumnCount();
        int rows = owner.fragment.servicesGrid.getRowCount();
        // Integer division. For example, a 1080-pixel grid with 4 columns gives 270, so each cell
        // is 260 wide with 5 on each side. Any remainder pixels are dropped.
        int itemWidth = gridViewWidth / columns;
        int itemHeight = gridViewHeight / rows;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                final int index = row * columns + col;
                // Assumes children fill every row-by-column slot in order. getChildAt returns null
                // past the last child.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) owner.fragment.servicesGrid.getChildAt(index).getLayoutParams();
                params.width = itemWidth - 10;
                params.height = itemHeight - 10;
                params.setMargins(5, 5, 5, 5);
                owner.fragment.servicesGrid.getChildAt(index).setLayoutParams(params);
            }
        }
    }
}
