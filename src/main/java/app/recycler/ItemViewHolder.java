/*
 * Adds only a type parameter to RecyclerView.ViewHolder, so MergeAdapter can pass every row
 * adapter's holder to bindViewHolder with one cast.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder an ItemAdapter creates for one row.
 *
 * @param <T> the type of item shown in the row
 */
public class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
