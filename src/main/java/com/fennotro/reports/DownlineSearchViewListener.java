/*
 * Handles picks and submits on the MemberDownline floating search bar. Picking a suggestion stores
 * it as the screen's filter, swaps the list for the shimmer placeholder and sends a RequestHandler
 * request with the filter's id. Submitting reruns searchMembers with the typed query.
 */
package com.fennotro.reports;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import app.constraints.RequestHandler;

public class DownlineSearchViewListener implements FloatingSearchView.OnSearchListener {

    public final MemberDownline downline;

    public DownlineSearchViewListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public void onSuggestionClicked(SearchSuggestion searchItem) {
        // The cast requires every suggestion offered in this search bar to be a
        // MemberDownline.MemberFilter, or a ClassCastException is thrown.
        downline.filter = (MemberDownline.MemberFilter) searchItem;
        downline.listView.setVisibility(View.GONE);
        downline.shimmerLayout.setVisibility(View.VISIBLE);
        new RequestHandler(downline, downline, downline.filter.getId(), downline, 5).sendRequest();
        downline.searchView.clearSearchFocus();
        downline.searchView.setSearchText(searchItem.toString());
    }

    @Override
    public void onSearchAction(String query) {
        MemberDownline.searchMembers(downline, query);
    }
}
