/*
 * Maps each RecyclerView position either to an item of the shared ItemList or, one past its end,
 * to a loading row. getItemViewType picks the first ItemAdapter that accepts the item and uses its
 * index as the view type, which onCreateViewHolder and onBindViewHolder use to reach the same
 * adapter again. The loading row exists only while loadingRowShown is true, and syncLoadingRow
 * keeps that flag in step with the paging listener so counts and notifications agree. The span
 * lookup and the decoration apply the same position rules, and the screen must attach them to the
 * grid and the RecyclerView.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.paging.EndlessScrollListener;

/**
 * A RecyclerView adapter that shows an ItemList through several ItemAdapters (one per row type,
 * chosen for each item by isForItem) and, while a paging EndlessScrollListener is fetching the
 * next page, a loading row after the items.
 *
 * Usage: add the row adapters to itemAdapters, hand over the list with setItems, and the paging
 * listener with setLoadMoreListener. After appending a page to the list, call
 * notifyDataSetChanged.
 */
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the loading row; the row adapters use their index in itemAdapters.
     */
    public static final int LOADING_VIEW_TYPE = Integer.MAX_VALUE;

    /**
     * The row adapters, in the order they are asked about an item.
     */
    public final ArrayList<ItemAdapter> itemAdapters = new ArrayList<>();

    /**
     * The same list under the names other screens use.
     */
    public final ArrayList<ItemAdapter> adapters = itemAdapters;
    /**
     * All four names refer to one list object, so an adapter added under any of them is seen under
     * all of them and by getItemViewType.
     */
    public final ArrayList<ItemAdapter> delegates = itemAdapters;
    public final ArrayList<ItemAdapter> sections = itemAdapters;

    /**
     * The items shown, or null before setItems.
     */
    public ItemList<?> items;

    /**
     * The paging listener whose loading row this adapter shows, or null.
     */
    public EndlessScrollListener loadingHelper;

    /**
     * Whether the loading row is part of the adapter's content. It changes only in
     * syncLoadingRow, together with the matching notification.
     */
    public boolean loadingRowShown = false;

    /**
     * The span count of the grid the adapter is shown in (1 for a list).
     */
    public int spanCount = 1;

    /**
     * For a GridLayoutManager: an item takes one span, the loading row the whole width.
     */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // spanCount must match the grid through setSpanCount: with 3 each item fills a third
            // of the width and the loading row all three spans, but left at 1 the loading row
            // would sit in one cell.
            return isLoadingRow(position) ? spanCount : 1;
        }
    };

    /**
     * Decorates each row with the ItemDecorations its ItemAdapter holds in listeners; add it to the
     * RecyclerView with addItemDecoration.
     */
    public final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // NO_POSITION comes for a view that is being removed or not yet laid out. The loading
            // row has no ItemAdapter, and adapterForPosition would index itemAdapters with
            // LOADING_VIEW_TYPE.
            if (position == RecyclerView.NO_POSITION || isLoadingRow(position)) {
                return;
            }
            ItemAdapter adapter = adapterForPosition(position);
            if (adapter.listeners == null) {
                return;
            }
            // Only decorations of the row's own adapter change its offsets; they all write into
            // the same outRect, in list order.
            for (Object listener : adapter.listeners) {
                if (listener instanceof RecyclerView.ItemDecoration) {
                    ((RecyclerView.ItemDecoration) listener).getItemOffsets(outRect, view, parent, state);
                }
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Drawing is not split by row: every decoration of every adapter draws once per pass
            // and receives the whole RecyclerView, so keeping to its own rows is up to the
            // decoration.
            for (ItemAdapter adapter : itemAdapters) {
                if (adapter.listeners == null) {
                    continue;
                }
                for (Object listener : adapter.listeners) {
                    if (listener instanceof RecyclerView.ItemDecoration) {
                        ((RecyclerView.ItemDecoration) listener).onDraw(c, parent, state);
                    }
                }
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Same loop as onDraw, run after the children are drawn, so these decorations paint
            // over the rows.
            for (ItemAdapter adapter : itemAdapters) {
                if (adapter.listeners == null) {
                    continue;
                }
                for (Object listener : adapter.listeners) {
                    if (listener instanceof RecyclerView.ItemDecoration) {
                        ((RecyclerView.ItemDecoration) listener).onDrawOver(c, parent, state);
                    }
                }
            }
        }
    };

    // ---- content --------------------------------------------------------------------------------

    /**
     * Shows list; later pages are appended to the same list by the screen.
     */
    public void setItems(ItemList<?> list) {
        // The list is kept by reference; pages appended to it later appear only after the screen
        // notifies, because nothing here watches the list.
        items = list;
        notifyDataSetChanged();
    }

    /**
     * setItemList, addSection and addItemList all replace the list rather than add to it; a second
     * call drops the first list.
     */
    public void setItemList(ItemList<?> list) {
        setItems(list);
    }

    public void addSection(ItemList<?> list) {
        setItems(list);
    }

    public void addItemList(ItemList<?> list) {
        setItems(list);
    }

    public void setSpanCount(int spanCount) {
        // No notification is sent; the new count is read the next time the grid asks the span
        // lookup.
        this.spanCount = spanCount;
    }

    // ---- paging ---------------------------------------------------------------------------------

    /**
     * Shows helper's loading row while it fetches a page.
     */
    public void setLoadMoreListener(EndlessScrollListener helper) {
        loadingHelper = helper;
        // The back link lets the listener call syncLoadingRow when its loading flag changes.
        // helper must be non-null, since its field is written here. The immediate sync shows the
        // row at once if a fetch is already running.
        helper.adapter = this;
        syncLoadingRow();
    }

    /**
     * setLoadMore, setLoadingHelper, setLoadingItem, setScrollListener, setLoadingAdapter and
     * addFooter all attach the listener the same way.
     */
    public void setLoadMore(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    public void setLoadingHelper(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    public void setLoadingItem(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    public void setScrollListener(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    public void setLoadingAdapter(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    public void addFooter(EndlessScrollListener helper) {
        setLoadMoreListener(helper);
    }

    /**
     * Adds or removes the loading row to match the paging listener's state, with the matching
     * notification. The listener calls it (posted, so never inside a scroll or layout pass).
     */
    public void syncLoadingRow() {
        boolean show = loadingHelper != null && loadingHelper.loading;
        // Returning when nothing changed keeps notifications paired: two inserts for one row would
        // leave RecyclerView's count out of step with getItemCount.
        if (show == loadingRowShown) {
            return;
        }
        // The flag changes before the notification so that getItemCount already includes or
        // excludes the row when RecyclerView asks.
        loadingRowShown = show;
        // The row sits right after the items: with 20 items it is inserted or removed at position
        // 20, and getItemCount goes from 20 to 21 or back.
        int position = itemCount();
        if (show) {
            notifyItemInserted(position);
        } else {
            notifyItemRemoved(position);
        }
    }

    // ---- RecyclerView.Adapter -------------------------------------------------------------------

    private int itemCount() {
        // A null list counts as empty, so before setItems the loading row alone can occupy
        // position 0.
        return items == null ? 0 : items.size();
    }

    public boolean isLoadingRow(int position) {
        // True only for the position one past the last item, and only while the row is shown.
        return loadingRowShown && position == itemCount();
    }

    /**
     * The first row adapter whose isForItem accepts the item at position.
     */
    public ItemAdapter adapterForPosition(int position) {
        // Valid only for item positions, because the view type doubles as the index into
        // itemAdapters.
        return itemAdapters.get(getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return itemCount() + (loadingRowShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadingRow(position)) {
            return LOADING_VIEW_TYPE;
        }
        // items is non-null here: without setItems the only position the adapter reports is the
        // loading row, which returned above.
        Object item = items.get(position);
        // The first match wins, so an adapter with a broader isForItem must come after the
        // narrower ones it would otherwise hide.
        for (int i = 0; i < itemAdapters.size(); i++) {
            if (itemAdapters.get(i).isForItem(item)) {
                return i;
            }
        }
        // An item that no adapter accepts fails at once instead of getting a row.
        throw new IllegalStateException("No ItemAdapter for " + item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            // The loading row's layout comes from the listener. The holder is an anonymous
            // subclass because RecyclerView.ViewHolder is abstract, and this row needs no binding.
            View view = LayoutInflater.from(parent.getContext()).inflate(loadingHelper.loadingLayout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        // Any other view type is an index produced by getItemViewType.
        return itemAdapters.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row is static, so binding skips it.
        if (isLoadingRow(position)) {
            return;
        }
        // The holder's own view type picks the adapter that created it. The cast holds because
        // ItemAdapter.onCreateViewHolder returns an ItemViewHolder.
        itemAdapters.get(holder.getItemViewType()).bindViewHolder((ItemViewHolder) holder, items.get(position));
    }
}
