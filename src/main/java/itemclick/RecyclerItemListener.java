/*
 * Draws a divider line next to each item row of a RecyclerView whose adapter is a MergeAdapter.
 * getItemOffsets reserves a gap the size of the drawable after each item row, and onDraw paints
 * the drawable into that gap. Both use isItemRow, so the rows that get space and the rows that get
 * a line are always the same.
 */
package itemclick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.MergeAdapter;

/**
 * Divider between the item rows of a MergeAdapter, added to a row adapter's listeners (see
 * MergeAdapter.decoration). orientation is RecyclerView.VERTICAL (1) for a list, where a line is
 * drawn under each row, or HORIZONTAL (0), where it is drawn after each row. The loading row gets
 * no divider. The line is the theme's android:listDivider drawable.
 */
public class RecyclerItemListener extends RecyclerView.ItemDecoration {

    public final MergeAdapter adapter;
    public final int orientation;
    /**
     * Stays null when the theme defines no listDivider; in that case both overrides return at once
     * and no divider is drawn.
     */
    public Drawable divider;

    public RecyclerItemListener(MergeAdapter adapter, Context context, int orientation) {
        this.adapter = adapter;
        this.orientation = orientation;
        // The theme attribute is read once, when the object is created; later theme changes are
        // not picked up.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read, because Android pools these
        // arrays.
        a.recycle();
    }

    /** Whether the child shows an item row (not the loading row). */
    public final boolean isItemRow(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // NO_POSITION is returned for a child that is being removed or is not yet bound; such a
        // child gets no divider.
        return position != RecyclerView.NO_POSITION && !adapter.isLoadingRow(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || !isItemRow(view, parent)) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            // Only the bottom edge gets space, equal to the drawable's height, so the line fits
            // between this row and the next without overlapping either.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Any orientation other than VERTICAL reserves space on the right edge instead, equal
            // to the drawable's width.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only the children currently attached to the RecyclerView are drawn, not every adapter
        // position.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isItemRow(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // Adding the row's translation makes the line move with an animating row. Example:
                // bottom 200, bottomMargin 8, translationY 0 and an intrinsic height of 2 give a
                // line from 208 to 210.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line spans the list's width minus its left and right padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                // The line runs from right after the row, margin and translation included, and
                // spans the height minus top and bottom padding.
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
