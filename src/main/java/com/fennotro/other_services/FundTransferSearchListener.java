/*
 * Filters the FundTransfer member list as the search text changes; submitting adds nothing, and
 * both callbacks return false so SearchView keeps its default handling.
 */
package com.fennotro.other_services;

import android.widget.SearchView;

public class FundTransferSearchListener implements SearchView.OnQueryTextListener {

    public final FundTransfer.MemberAdapter filterOwner;

    public FundTransferSearchListener(FundTransfer fundTransferReference, FundTransfer.MemberAdapter memberAdapter) {
        filterOwner = memberAdapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (filterOwner.memberFilter == null) {
            // The filter is created on the first change and reused for every later one.
            filterOwner.memberFilter = filterOwner.new MemberFilter();
        }
        filterOwner.memberFilter.filter(newText);
        return false;
    }


}
