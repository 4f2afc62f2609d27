package app.dth.listeners;

import androidx.recyclerview.widget.RecyclerView;

import app.paging.EndlessScrollListener;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Loads more wrong-recharge records as the list scrolls.
 */
public class DthWrongRechargeScrollListener extends EndlessScrollListener {

    public final DTHWrongRechargeList list;

    public DthWrongRechargeScrollListener(DTHWrongRechargeList list, RecyclerView recyclerView, int linearLayoutManager) {
        super(recyclerView, linearLayoutManager);
        this.list = list;
    }

    @Override
    public void onLoadMore(int page) {
        // Requests more only while list.items.size() is below totalCount. The page argument is not
        // used.
        if (list.items.size() < list.totalCount) {
            list.requestRecords();
        }
    }
}
