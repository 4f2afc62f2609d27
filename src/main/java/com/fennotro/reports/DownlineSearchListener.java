/*
 * Reacts to each change of the MemberDownline floating search text. When the query is emptied, the
 * suggestion list is cleared; any other text is passed to MemberDownline.searchMembers.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public class DownlineSearchListener implements FloatingSearchView.OnQueryChangeListener {

    public final MemberDownline downline;

    public DownlineSearchListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public void onSearchTextChanged(String previousQuery, String newQuery) {
        if (newQuery.equals("")) {
            downline.searchView.clearSuggestions();
        } else {
            MemberDownline.searchMembers(downline, newQuery);
        }
    }
}
