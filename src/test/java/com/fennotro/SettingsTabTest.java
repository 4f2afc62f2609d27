/*
 * Logs in, opens the Settings tab through the home screen's bottom navigation, and checks which
 * service tiles the account sees and where its links lead. tiles reads only the visible children
 * of the grid, so tiles hidden for an account do not count. tap finds a child by its label and
 * clicks it. A retailer is checked against a fixed ordered list of six labels, and a distributor
 * against nine tiles, which the test waits for.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MyCommission;
import com.fennotro.settings.AppSettings;
import com.fennotro.ui.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.network.AppUtils;

/** The Settings tab of the home screen: the account-service grid, help, policy pages, rating, settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Before
    public void start() {
        Device.start();
    }

    /** Logs in, waits for the home reply (which names the account) and opens the Settings tab. */
    private static SettingsFragment settingsTab(String mobile, String password) {
        login(mobile, password);
        HomeActivity home = open(HomeActivity.class, next(HomeActivity.class));
        assertTrue(Device.waitFor(() -> mobile.equals(AppUtils.currentUser.getMobile())));
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        // The tab change is asynchronous: the primary navigation fragment is a SettingsFragment
        // only once navigation has completed.
        assertTrue(Device.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SettingsFragment));
        return (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The labels of the grid's visible tiles. */
    private static List<String> tiles(SettingsFragment tab) {
        List<String> labels = new ArrayList<>();
        // Walks the grid's current child views, not its adapter, so only tiles already laid out
        // are counted.
        for (int i = 0; i < tab.gridOtherServices.getChildCount(); i++) {
            View tile = tab.gridOtherServices.getChildAt(i);
            if (tile.getVisibility() == View.VISIBLE) {
                labels.add(((TextView) tile.findViewById(R.id.textView)).getText().toString());
            }
        }
        return labels;
    }

    private static void tap(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child scanned before a match must hold a view with the textView id, or the cast
            // would fail on null; the first match wins.
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // A missing label fails the test and names the label.
        throw new AssertionError("no " + label);
    }

    @Test
    public void aRetailerSeesItsServicesAndTheHelpAndPolicyLinks() {
        SettingsFragment tab = settingsTab("9876543210", "Retail@123");
        // Resource names rather than texts, resolved below, so the check follows whatever language
        // the strings are in.
        String[] expected = {"my_commission", "bank_details", "dispute_settlement", "dth_customer_care", "add_bank", "rewards"};
        List<String> labels = tiles(tab);
        assertEquals(expected.length, labels.size());
        for (int i = 0; i < expected.length; i++) {
            // getIdentifier looks each name up in the app's own package; a name with no string
            // resource yields 0, and getString then throws.
            assertEquals(tab.getString(tab.getResources().getIdentifier(expected[i], "string", tab.requireContext().getPackageName())), labels.get(i));
        }
        tap(tab.gridOtherServices, tab.getString(R.string.my_commission));
        next(MyCommission.class);

        tap(tab.settingsContainer, tab.getString(R.string.privacy_policy));
        Intent privacy = next(WebViewActivity.class);
        // The privacy page opens in the web view screen with the configured address in the "Url"
        // extra.
        assertEquals(AppConfig.privacyPolicyUrl, privacy.getStringExtra("Url"));
        tap(tab.settingsContainer, tab.getString(R.string.rate_app));
        // Rating starts an intent whose market: URI names the app's own package.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fennotro.edigital_pe", market.getDataString());
        tap(tab.settingsContainer, tab.getString(R.string.app_settings));
        next(AppSettings.class);
    }

    @Test
    public void aDistributorAlsoGetsTheMemberToolsItsPermissionsAllow() {
        SettingsFragment tab = settingsTab("9876520001", "Distrib@123");
        // The distributor's extra tiles may appear after the first layout, so the count is waited
        // for rather than read once.
        assertTrue(Device.waitFor(() -> tiles(tab).size() == 9));
        List<String> labels = tiles(tab);
        assertEquals(tab.getString(R.string.add_debit_fund), labels.get(0));
        assertTrue(labels.contains(tab.getString(R.string.member_registration)));
        assertTrue(labels.contains(tab.getString(R.string.create_package)));
        tap(tab.gridOtherServices, tab.getString(R.string.add_debit_fund));
        Intent fund = next(FundTransfer.class);
        // The add_debit_fund tile opens the fund transfer screen with is_credit set.
        assertTrue(fund.getBooleanExtra("is_credit", false));
    }
}
