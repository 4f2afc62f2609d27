/*
 * Drives HomeActivity after a login made through the LoginActivity form against the server that
 * Device.start returns, then checks the shell's parts one at a time. home logs in and builds
 * HomeActivity from the intent the login started. started takes the next started intent and checks
 * its class. find locates a clickable view by its text inside a dialog. Some tests call
 * HomeActivity's callbacks, onVersionChecked and onPaymentOptionsLoaded, directly to play the
 * answer the app would get. The balance tests read the server's user after the app's request.
 * Bottom tabs and the drawer are static fields of HomeActivity, read after home builds it.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import standin.StandInServer;
import standin.State;

/** The home shell after a login: tabs, drawer, exit, update check, support, share, add money, premium, banks, web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        // This is the account with mobile 9876543210. Tests change its server fields before
        // calling home, to shape what the server answers.
        user = server.state.byMobile("9876543210");
    }

    /** Logs in on the login screen and opens the home screen it starts, with the extras given. */
    private HomeActivity home(boolean fromNotification) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen needs a location fix, and latitude stays 0.0 until one arrives. The
        // result of waitFor is asserted, so a missing fix fails here and not later at the login
        // click.
        assertTrue(Device.waitFor(() -> login.latitude != 0.0));
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(user.mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText("Retail@123");
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = started(HomeActivity.class);
        // The intent the login started is reused, so HomeActivity gets its extras. IsNotification
        // decides which tab it opens on, as aNotificationTapLandsOnTheNotificationsTab shows.
        return Robolectric.buildActivity(HomeActivity.class, next.putExtra("IsNotification", fromNotification)).setup().get();
    }

    /** The next screen the app starts, which must be of the given type (or the action, for other apps). */
    private static Intent started(Class<?> type) {
        // A one-element array, so the lambda can store the intent it found; a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue. Each call therefore reads the
        // next one, and intents not read stay queued for later calls.
        assertTrue(Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // A null type is passed for intents to other apps, which name no component, so
        // getComponent would be null.
        if (type != null) {
            assertEquals(type.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** The view in the tree that shows the text, made to click as its clickable parent. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the label to its first clickable ancestor, so a dialog button's text
            // leads to the button. If no ancestor is clickable, it stops at the root.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Searches depth-first in child order, and the first match wins. The ViewGroup check in
        // the loop condition makes a leaf return null at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickInDialog(String text) {
        // Searches only the latest dialog's decor view. If the text is not there, find returns
        // null and performClick throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void afterLoginHomeShowsItsTabsAndDrawerAndBackAsksBeforeLeaving() {
        HomeActivity home = home(false);
        NavController nav = Navigation.findNavController(home, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_home, nav.getCurrentDestination().getId());
        // Five bottom tabs here and four drawer entries below. The loop ends on navigation_home,
        // so the back press later happens from the home tab.
        assertEquals(5, HomeActivity.bottomNavigation.getMenu().size());
        assertNotNull(HomeActivity.navigationView.getHeaderView(0).findViewById(R.id.tvCustomerName));
        for (int tab : new int[]{R.id.navigation_reports, R.id.navigation_profile, R.id.navigation_settings, R.id.navigation_notifications, R.id.navigation_home}) {
            HomeActivity.bottomNavigation.setSelectedItemId(tab);
            // Idling the main looper lets the navigation that the tab change queued run before the
            // destination is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(tab, nav.getCurrentDestination().getId());
        }
        // The destinations without a tab are listed in the drawer and open through the graph.
        assertEquals(4, HomeActivity.navigationView.getMenu().size());
        for (int i = 0; i < 4; i++) {
            int destination = HomeActivity.navigationView.getMenu().getItem(i).getItemId();
            // Drawer destinations are reached with navigate on the graph, not by clicking the menu
            // items.
            nav.navigate(destination);
            assertEquals(destination, nav.getCurrentDestination().getId());
        }

        // Back does not finish the activity; it opens a confirmation. Choosing No closes the
        // dialog and leaves the activity running.
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(home.getString(R.string.no));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aNotificationTapLandsOnTheNotificationsTab() {
        HomeActivity home = home(true);
        assertEquals(R.id.navigation_notifications, Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void playReportsNoUpdateAndANewerStoreVersionAsksToUpdate() {
        HomeActivity home = home(false);
        // No Play Store on this phone: the in-app update check fails and nothing is asked.
        Dialog before = ShadowDialog.getLatestDialog();
        // With false, no dialog is shown: the latest dialog is still the same object as before the
        // call.
        home.onVersionChecked(false);
        assertEquals(before, ShadowDialog.getLatestDialog());

        // With true, the update dialog appears. Its update button starts the store's details page
        // for this package, which is read with a null type because it has no component.
        home.onVersionChecked(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(home.getString(R.string.update_now));
        assertEquals("market://details?id=com.fennotro.edigital_pe", started(null).getDataString());
    }

    @Test
    public void supportShowsTheServersContactsCopiesWhatsAppAndSavesTheContact() {
        HomeActivity home = home(false);
        home.findViewById(R.id.fabSupport).performClick();
        View[] popup = new View[1];
        // The support popup is a window and not a dialog, so it is found among all window views by
        // holding both support text views. waitFor keeps looking until it is attached.
        assertTrue(Device.waitFor(() -> (popup[0] = WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(v -> v.findViewById(R.id.tvWhatsAppSupport) != null && v.findViewById(R.id.tvCustomerSupport) != null).findFirst().orElse(null)) != null));
        assertEquals("8000400100", ((TextView) popup[0].findViewById(R.id.tvCustomerSupport)).getText().toString());
        assertEquals("support@retailer-wallet.example", ((TextView) popup[0].findViewById(R.id.tvSupportEmail)).getText().toString());
        // Tapping the chat number copies it to the clipboard instead of starting anything.
        popup[0].findViewById(R.id.tvWhatsAppSupport).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9123456780", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(home).clickMenuItem(R.id.miWhatsappSupport);
        // The menu item starts a chooser, and the chat intent is the chooser's EXTRA_INTENT. The
        // link carries the same number with 91 in front.
        Intent chat = started(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919123456780", chat.getDataString());

        // Setting requestType to contactRequest makes the reply to this support request be handled
        // as the contact save. The request is sent by hand, with home in every context and
        // listener slot.
        home.requestType = home.contactRequest;
        new ApiRequest(home, home, ApiUrls.SUPPORT_URL, new HashMap<>(), home, true).execute();
        Intent contact = started(null);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("9123456780", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // After the insert intent, contact_save records that the contact was saved.
        assertTrue(home.getSharedPreferences("contact_pref", Context.MODE_PRIVATE).getBoolean("contact_save", false));
    }

    @Test
    public void shareSendsTheReferralTextLinkAndPicture() {
        HomeActivity home = home(false);
        shadowOf(home).clickMenuItem(R.id.miShare);
        // Picasso hands its decoded picture back in batches, 200 ms of the phone's clock apart.
        Intent[] chooser = new Intent[1];
        assertTrue(Device.waitFor(() -> {
            // Each pass moves the main looper's clock 250 ms, more than the 200 ms gap between
            // batches, so the picture callback runs before the started intents are checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return (chooser[0] = shadowOf(home).getNextStartedActivity()) != null;
        }));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the message of the assert, so a failure prints it. The link holds the
        // referral query percent-encoded, so %3F and %3D are ? and = around referrer=RT1001.
        assertTrue(text, text.startsWith("Join me on Retailer Wallet") && text.contains("refer%3Freferrer%3DRT1001"));
        // The picture travels as a content URI and not as a file path.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aCodeThatHasReachedItsReferralLimitIsNotShared() throws Exception {
        // Ten extra users on the server name RT1001 as their referrer, under keys referred0 to
        // referred9 and mobiles 9000000000 to 9000000009. The test expects ten to reach the limit.
        for (int i = 0; i < 10; i++) {
            State.User referred = new State.User();
            referred.mobile = "900000000" + i;
            referred.email = referred.mobile + "@example.com";
            referred.profile = new org.json.JSONObject().put("referred_by", "RT1001");
            server.state.users.put("referred" + i, referred);
        }
        HomeActivity home = home(false);
        shadowOf(home).clickMenuItem(R.id.miShare);
        String exceeded = home.getString(R.string.you_have_exceeded_max_referrals);
        // String.valueOf turns a missing toast into "null", which never equals the resource text,
        // so waitFor keeps polling until the toast shows.
        assertTrue(Device.waitFor(() -> exceeded.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void eachAddMoneyOptionOpensItsScreen() {
        HomeActivity home = home(false);
        Object[][] options = {{R.id.upi_layout, AddMoney.class}, {R.id.bank_layout, FundRequest.class}, {R.id.upi_apps_layout, SelectUPIApp.class},
                {R.id.icici_layout, AddMoneyICICI.class}, {R.id.collect_pay_request_layout, CollectPayRequest.class}};
        for (Object[] option : options) {
            // Every flag is on, yet payment_gateway_layout stays hidden. The dialog is opened
            // again on each pass because the click on an option closes it.
            home.onPaymentOptionsLoaded(true, true, true, true, true, true, "UPI", "UPI apps", "Gateway", "ICICI", true, "Bank", true, "Collect");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.payment_gateway_layout).getVisibility());
            dialog.findViewById((Integer) option[0]).performClick();
            assertFalse(dialog.isShowing());
            // Each option starts its own screen, checked by class.
            started((Class<?>) option[1]);
        }
        // An option the server turned off is not offered.
        home.onPaymentOptionsLoaded(false, true, true, true, false, true, "", "", "", "", true, "", true, "");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.collect_pay_request_layout).getVisibility());
    }

    /** Opens UpgradeToPremium from the home menu and confirms the upgrade. */
    private UpgradeToPremium upgrade() {
        HomeActivity home = home(false);
        shadowOf(home).clickMenuItem(R.id.miUpgradetoPremium);
        UpgradeToPremium premium = Robolectric.buildActivity(UpgradeToPremium.class, started(UpgradeToPremium.class)).setup().get();
        // Waits for the charges to come from the server. The four condition rows are checked once
        // they have loaded.
        assertTrue(Device.waitFor(() -> premium.chargesText.getText().toString().equals("₹ 499.00")));
        assertEquals(4, premium.conditionsLayout.getChildCount());
        // onUpgradeClick takes a View, and null is passed. It opens the confirmation, whose
        // Upgrade button sends the request.
        premium.onUpgradeClick(null);
        clickInDialog("Upgrade");
        return premium;
    }

    @Test
    public void upgradingToPremiumChargesTheWallet() {
        UpgradeToPremium premium = upgrade();
        assertTrue(Device.waitFor(premium::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // 5000.00 less the 499.00 charge leaves 4501.00. BigDecimal.equals also compares scale, so
        // the server must keep two decimals.
        assertEquals(new BigDecimal("4501.00"), user.balance);
        assertTrue(user.premium);
    }

    @Test
    public void aShortBalanceIsRefusedAndNothingIsCharged() {
        // 100.00 is below the 499.00 charge.
        user.balance = new BigDecimal("100.00");
        UpgradeToPremium premium = upgrade();
        assertTrue(Device.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Insufficient wallet balance")));
        assertFalse(premium.isFinishing());
        // The refusal leaves the balance, the premium flag and the open screen untouched.
        assertEquals(new BigDecimal("100.00"), user.balance);
        assertFalse(user.premium);
    }

    @Test
    public void bankAccountOpeningListsThePartnerBanksAndOpensTheirPage() {
        // home is called only to set up the session; the banks screen is built on its own.
        home(false);
        BankAccountOpening banks = Robolectric.buildActivity(BankAccountOpening.class).setup().get();
        ListView list = banks.listView;
        // The server lists four banks. Clicking the first row starts a view intent for that bank's
        // site, read with a null type.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("State Bank of India", ((TextView) first.findViewById(R.id.tvBankName)).getText().toString());
        first.performClick();
        assertEquals("https://www.onlinesbi.sbi/", started(null).getDataString());
    }

    @Test
    public void webPagesLoadTheirAddressAndLinksElsewhereOpenOutside() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("Title", "Terms").putExtra("Url", AppConfig.TERMS_URL);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Terms", web.getSupportActionBar().getTitle());
        assertEquals(AppConfig.TERMS_URL, shadowOf(web.myWebView).getLastLoadedUrl());
        // ExternalLinkWebViewClient is an inner class, so it is made through web.new. Returning
        // true means the WebView does not load the link, and an intent is started for it instead.
        assertTrue(web.new ExternalLinkWebViewClient().shouldOverrideUrlLoading(web.myWebView, "https://www.example.org/"));
        assertEquals("https://www.example.org/", started(null).getDataString());
        // For this address false is returned, so it is left to the WebView and nothing is started.
        assertFalse(web.new ExternalLinkWebViewClient().shouldOverrideUrlLoading(web.myWebView, "https://retailer-wallet.example/faq"));

        WebViewActivityNoToolbar bare = Robolectric.buildActivity(WebViewActivityNoToolbar.class, page).setup().get();
        assertEquals(AppConfig.TERMS_URL, shadowOf(bare.webView).getLastLoadedUrl());
        // The bare variant loads the address but keeps its WebView hidden.
        assertEquals(View.GONE, bare.webView.getVisibility());
        // Without both extras nothing is loaded.
        WebViewActivity blank = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("Url", AppConfig.TERMS_URL)).setup().get();
        // The intent has no Title extra, so the Url alone is not loaded.
        assertNull(shadowOf(blank.myWebView).getLastLoadedUrl());
    }
}
