package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public class DownlineSearchListener implements FloatingSearchView.m_2 {

    public final MemberDownline downline;

    public DownlineSearchListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public void a(String previousQuery, String newQuery) {
        // An empty query skips the member search.
        if (newQuery.equals("")) {
            downline.searchView.d();
        } else {
            MemberDownline.searchMembers(downline, newQuery);
        }
    }
}
