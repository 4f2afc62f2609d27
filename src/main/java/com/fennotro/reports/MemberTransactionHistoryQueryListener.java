/*
 * Narrows the MemberTransactionHistory adapter's list on each change of the search text.
 * Submitting adds nothing.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public class MemberTransactionHistoryQueryListener implements SearchView.OnQueryTextListener {

    public final MemberTransactionHistory.MemberHistoryAdapter listener;

    public MemberTransactionHistoryQueryListener(MemberTransactionHistory history, MemberTransactionHistory.MemberHistoryAdapter listener) {
        this.listener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView apply its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The MemberHistoryFilter is built once, as an inner instance of the adapter, and kept on
        // the adapter for later keystrokes.
        if (listener.filter == null) {
            listener.filter = listener.new MemberHistoryFilter();
        }
        listener.filter.filter(s);
        return false;
    }
}
