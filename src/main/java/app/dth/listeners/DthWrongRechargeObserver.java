package app.dth.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Forwards every adapter change event to list.recyclerView.R().
 */
public class DthWrongRechargeObserver extends RecyclerView.g_2 {

    public final DTHWrongRechargeList list;

    public DthWrongRechargeObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void a() {
        list.recyclerView.R();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        list.recyclerView.R();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // c also calls b first, so R() runs twice for this event.
        b(positionStart, itemCount);
        list.recyclerView.R();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        list.recyclerView.R();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        list.recyclerView.R();
    }
}
