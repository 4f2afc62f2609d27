/*
 * MergeAdapter reads positions through get and size from the same ArrayList the paging screens
 * grow with addAll, so the counts the adapter sees change only when a screen mutates items.
 */
package app.recycler;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a MergeAdapter: a plain list the screens append pages to. It does not notify the
 * adapter itself; the screens call notifyDataSetChanged after adding a page.
 *
 * @param <T> the item type; MergeAdapter finds each item's ItemAdapter by isForItem
 */
public class ItemList<T> {

    /**
     * The items in display order. Screens read and replace rows here directly (e.g. a product
     * whose cart quantity changed), then notify the adapter.
     */
    public final ArrayList<T> items = new ArrayList<>();

    /**
     * Appends a page of items.
     */
    public void addAll(List<? extends T> page) {
        // A null page throws NullPointerException from ArrayList.addAll; an empty page changes
        // nothing, so the next offset stays the same.
        items.addAll(page);
    }

    public void addItems(List<? extends T> page) {
        addAll(page);
    }

    public T get(int position) {
        return items.get(position);
    }

    /**
     * The number of items held, which the paging screens also send as the next page's offset.
     */
    public int size() {
        return items.size();
    }

    /**
     * count, getCount and getItemCount all return size under the names callers use.
     */
    public int count() {
        return size();
    }

    public int getCount() {
        return size();
    }

    public int getItemCount() {
        return size();
    }
}
