/*
 * Forwards a tap on the floating search bar's home action to the MemberDownline screen as a back
 * press.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public class DownlineNavigationListener implements FloatingSearchView.OnHomeActionClickListener {

    public final MemberDownline downline;

    public DownlineNavigationListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public void onHomeClicked() {
        downline.onBackPressed();
    }
}
