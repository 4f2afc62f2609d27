/*
 * Logs in as a retailer or as a distributor, opens the Reports tab of the home screen, and checks
 * how many report tiles its grid holds and which screen a tile starts. Tiles are clicked with a
 * view the grid's adapter builds for that position.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.wallet.TransactionHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.AppUtils;

/** The Reports tab: a grid of reports, with the member reports for distributors only. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTabTest {

    @Before
    public void start() {
        Device.start();
    }

    /**
     * Waits until the home reply has set AppUtils.currentUser to this mobile, since the tile list
     * depends on the account. It then switches tabs through HomeActivity's static bottom
     * navigation and waits for the nav host to show ReportsFragment.
     */
    private static GridView reportsTab(String mobile, String password) {
        login(mobile, password);
        HomeActivity home = open(HomeActivity.class, next(HomeActivity.class));
        assertTrue(Device.waitFor(() -> mobile.equals(AppUtils.currentUser.getMobile())));
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_reports);
        assertTrue(Device.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ReportsFragment));
        return ((ReportsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).menuGrid;
    }

    @Test
    public void aRetailerSeesNineReportsAndATileOpensItsScreen() {
        GridView grid = reportsTab("9876543210", "Retail@123");
        assertEquals(9, grid.getAdapter().getCount());
        // Position and id are both the tile index, and the view passed is a fresh one from the
        // adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(TransactionHistory.class);
    }

    @Test
    public void aDistributorAlsoSeesTheMemberReports() {
        GridView grid = reportsTab("9876520001", "Distrib@123");
        // A distributor gets five more tiles than a retailer: 14 against 9.
        assertEquals(14, grid.getAdapter().getCount());
        // The profit report is the member history in its profit form.
        grid.performItemClick(grid.getAdapter().getView(12, null, grid), 12, 12);
        assertTrue(next(MemberTransactionHistory.class).getBooleanExtra("isProfitReport", false));
    }
}
