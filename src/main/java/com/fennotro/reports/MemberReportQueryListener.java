/*
 * Narrows the MemberReport adapter's list as the user types into the search field. Submitting adds
 * nothing.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public class MemberReportQueryListener implements SearchView.OnQueryTextListener {

    public final MemberReport.MemberAdapter listener;

    public MemberReportQueryListener(MemberReport report, MemberReport.MemberAdapter listener) {
        this.listener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The adapter's filter is created on the first keystroke and reused for every later one.
        if (listener.filter == null) {
            listener.filter = listener.new MemberFilter();
        }
        listener.filter.filter(s);
        return false;
    }
}
