/*
 * Defines what a row type supplies to MergeAdapter. isForItem picks the type for an item,
 * onCreateViewHolder builds a holder and bindViewHolder fills it. MergeAdapter calls them in that
 * order and binds an item only through the adapter that accepted it.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row type of a MergeAdapter: it says which items it shows, creates their view holders and
 * binds an item to a holder. A MergeAdapter holds one ItemAdapter per row type.
 */
public abstract class ItemAdapter {

    /**
     * Objects attached to this row type by the screen. Those that are RecyclerView.ItemDecorations
     * decorate this adapter's rows through MergeAdapter.decoration. Null until a screen adds one.
     */
    public List<Object> listeners;

    /**
     * Whether this adapter shows item.
     */
    public abstract boolean isForItem(Object item);

    /**
     * Creates the holder of a new row; parent is the RecyclerView.
     */
    public abstract ItemViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Shows item, for which isForItem returned true, in holder.
     */
    public abstract void bindViewHolder(ItemViewHolder holder, Object item);

    /**
     * Inflates a row layout into parent without attaching it, as RecyclerView rows must be.
     */
    public View inflate(ViewGroup parent, int layoutId) {
        // attachToRoot is false so the view gets the parent's layout params but is left for the
        // RecyclerView to add itself; a row already attached at creation makes RecyclerView throw
        // when it adds the row.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Same as inflate; both names are used.
     */
    public View inflateItemView(ViewGroup parent, int layoutId) {
        return inflate(parent, layoutId);
    }
}
