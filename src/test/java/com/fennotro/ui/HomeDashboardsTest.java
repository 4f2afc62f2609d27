/*
 * Drives the app's home tabs (HomeFragment, HomeFragment1, HomeFragmentNew and the shop tab)
 * inside a real HomeActivity under Robolectric, with the server from Device.start holding the
 * accounts, balances, news and ledger. Each test logs an account in through home(), which writes
 * the AppUtils session fields and saved credentials before the activity is built. tab() then opens
 * a drawer destination and waits until both the fragment and the loaded user are in place. Taps go
 * through tiles, dialogs and layouts, and started() takes the next launched Intent to check its
 * target class and extras. Results appear some time after the tap or setup that causes them, so
 * every check that reads them polls through Device.waitFor.
 */
package com.fennotro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.google.android.gms.internal.firebase_auth_api.t9_2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.network.AppUtils;
import app.network.RequestTypes;
import app.network.ResultListener;
import app.network.SettlementType;
import standin.StandInServer;
import standin.State;

/** The home tab fragments against the stand-in server, hosted by HomeActivity as the app hosts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardsTest {

    /**
     * Mobile numbers the server state looks accounts up by. The settlement tests show ASHA's AEPS
     * service is active and VIKRAM's is not.
     */
    private static final String ASHA = "9876543210", VIKRAM = "9876501234";
    /**
     * Set again by start() before each test; tests read and change accounts through its state
     * field.
     */
    private StandInServer server;
    /**
     * Holds the activity from the latest home() call, so a test can drive that activity's
     * lifecycle, as the pause().resume() in the ledger test does.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * False unless a test sets it before tab(), so by default home() turns the news image pop-up
     * off.
     */
    private boolean popups;

    @Before
    public void start() {
        // Every test begins from the server Device.start returns; the amounts asserted below, such
        // as the 5000.00 wallet and 1850.00 AEPS balance, are what its accounts hold.
        server = Device.start();
    }

    /** The account logged in (its session and saved password, as after LoginActivity), then HomeActivity with its start tab. */
    private HomeActivity home(String mobile) {
        // Removing the key leaves the app at its default, which shows the pop-up, as the first
        // test depends on.
        if (popups) {
            RuntimeEnvironment.getApplication().getSharedPreferences("image_pref", Context.MODE_PRIVATE).edit().remove("show_image").commit();
        } else {
            // The user turned the news pop-up image off, so no dialog but the one under test shows.
            RuntimeEnvironment.getApplication().getSharedPreferences("image_pref", Context.MODE_PRIVATE).edit().putBoolean("show_image", false).commit();
        }
        // The session id, token and encrypted credentials are all written before
        // buildActivity(...).setup() runs the activity through create, start and resume, so the
        // first screen already sees a logged-in account.
        State.User user = server.state.byMobile(mobile);
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** The home fragment of the destination, shown and filled from the server. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(String mobile, int destination, Class<T> type) {
        HomeActivity home = home(mobile);
        // The home destination is the start tab, so only the other destinations go through the
        // drawer. The button is found by its open-drawer content description, and get(0) fails
        // with an index error if the toolbar has no such view.
        if (destination != R.id.navigation_home) { // the drawer's item: the toolbar's menu button opens the drawer
            java.util.ArrayList<View> menuButton = new java.util.ArrayList<>();
            home.findViewById(R.id.toolbar).findViewsWithText(menuButton, home.getString(R.string.nav_app_bar_open_drawer_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertTrue(menuButton.get(0).performClick());
            // The destination is chosen through the static HomeActivity.navigationView's menu, as
            // a tap on the drawer item would choose it.
            HomeActivity.navigationView.getMenu().performIdentifierAction(destination, 0);
        }
        // A one-element array lets the lambda hand back the fragment it found, since a lambda can
        // capture only effectively final locals.
        Fragment[] shown = new Fragment[1];
        // The wait ends only when the host's primary fragment has the asked type and
        // AppUtils.currentUser is loaded for this mobile with a non-empty KYC status. A tab left
        // from an earlier login, or a user not yet fetched, therefore can't end it early.
        assertTrue(Device.waitFor(() -> type.isInstance(shown[0] = home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment())
                && AppUtils.currentUser != null && mobile.equals(AppUtils.currentUser.getMobile()) && !AppUtils.currentUser.getKyc_status().isEmpty()));
        // The unchecked cast holds because the wait above succeeded only once isInstance was true
        // for this fragment.
        return (T) shown[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The next screen the app starts, which must be of the given type. */
    private static Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so successive calls check
        // successive launches in order. A launch left unchecked would be seen by the next call
        // instead.
        assertTrue("nothing started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Clicks the view of the latest dialog. */
    private static void inDialog(int id) {
        // A dialog from an earlier step may still be the latest, so the wait also requires the
        // dialog to be showing and to hold the view.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // The result is ignored, so a dialog still showing after the click does not fail the test;
        // callers check the screen it starts.
        Device.waitFor(() -> !dialog.isShowing());
    }

    /** Clicks the grid's tile titled with the string. */
    private static void tile(ViewGroup grid, int title) {
        String name = grid.getResources().getString(title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only a GridLayout with the gvServices id labels its tiles with tvService; the
            // others, including the LinearLayout from wrap() that carries gvServices, use
            // textView. A cell without that view gives a null label and a NullPointerException.
            TextView label = cell.findViewById(grid.getId() == R.id.gvServices && grid instanceof android.widget.GridLayout ? R.id.tvService : R.id.textView);
            if (name.equals(label.getText().toString())) {
                cell.performClick();
                return;
            }
        }
        // Reached when no child's label equals the resource text, for example when a tile's title
        // string changes.
        throw new AssertionError("no tile " + name);
    }

    private static void assertService(String id) {
        // SelectOperatorNew receives the service to list as the ServiceID string extra, compared
        // here as text such as "6".
        assertEquals(id, started(SelectOperatorNew.class).getStringExtra("ServiceID"));
    }

    private static boolean toastShows(String text) {
        // String.valueOf turns "no toast yet" (null) into the text "null", so the comparison never
        // throws while it polls.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void homeShowsTheAccountsBalancesNewsBannersAndTilesAndFollowsTheLedger() throws Exception {
        // Must be set before tab() so home() leaves the pop-up preference at its default and the
        // news image dialog appears.
        popups = true;
        HomeFragment home = tab(ASHA, R.id.navigation_home, HomeFragment.class);
        // The news item that is an image pops up once, from the server's media route.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivClose) != null));
        ImageView popup = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        // A non-null bitmap shows the image was actually decoded from the media response, not only
        // that the dialog has an ImageView.
        assertNotNull(((BitmapDrawable) popup.getDrawable()).getBitmap());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
        // Waits for both the wallet text and the four recharge tiles; the fields read after this
        // are checked once, without waiting.
        assertTrue(Device.waitFor(() -> text(home.walletBalanceText).equals("5000.00") && home.rechargeGrid.getChildCount() == 4));
        assertEquals("Asha Patil", text(home.memberNameText));
        assertTrue(text(home.newsText).startsWith("Electricity and gas bills are paid instantly"));
        // The AEPS label is the wallet string, a newline, then the rupee amount with two decimals.
        assertEquals(home.getString(R.string.aeps_wallet) + "\n₹ 1850.00", text(home.aepsWalletBalanceText));
        assertEquals(3, home.sliderCarousel.getSize());
        assertEquals(View.VISIBLE, home.qrLayout.getVisibility());
        assertEquals(View.VISIBLE, home.moneyTransferLayout.getVisibility());
        // The profile photo comes from the server's media route.
        assertTrue(Device.waitFor(() -> home.photoImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) home.photoImage.getDrawable()).getBitmap() != null));

        // Today's sale is the day's recharges, not every debit (a fund transfer is none).
        State.User asha = server.state.byMobile(ASHA);
        // A 250.00 recharge debit with its matching recharge row dated now, then a 100.00 fund
        // transfer debit: the wallet goes 5000.00 − 250.00 − 100.00 = 4650.00, while today's sale
        // counts only the recharge row with status "1", giving 250.00.
        server.state.post(asha, BigDecimal.ZERO, new BigDecimal("250.00"), "Recharge", "Prepaid recharge");
        asha.recharges.add(new JSONObject().put("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("recharge_amount", "250.00").put("status", "1"));
        server.state.post(asha, BigDecimal.ZERO, new BigDecimal("100.00"), "Fund Transfer", "To RT0901");
        // Pausing and resuming the same activity makes the fragment load again, as returning to
        // the screen would; the new values below appear only after that.
        controller.pause().resume();
        assertTrue(Device.waitFor(() -> text(home.walletBalanceText).equals("4650.00") && text(home.todaysSaleText).equals("250.00")));
    }

    @Test
    public void classicAndNewHomesShowTheProfileAndTodaysRecharges() {
        State.User asha = server.state.byMobile(ASHA);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Added before tab(), so the first load already holds them. Status "1" counts as success
        // and "2" as failed, giving ₹ 199 (1) and ₹ 49 (1), while pending stays ₹ 0 (0).
        asha.recharges.add(new JSONObject(new HashMap<>(java.util.Map.of("recharge_date", now, "recharge_amount", "199.00", "status", "1"))));
        asha.recharges.add(new JSONObject(new HashMap<>(java.util.Map.of("recharge_date", now, "recharge_amount", "49.00", "status", "2"))));
        HomeFragment1 classic = tab(ASHA, R.id.navigation_home1, HomeFragment1.class);
        assertTrue(Device.waitFor(() -> text(classic.successView).equals("₹ 199 (1)") && text(classic.walletBalanceView).equals("5000.00")));
        assertEquals("₹ 49 (1)", text(classic.failedView));
        assertEquals("₹ 0 (0)", text(classic.pendingView));
        assertEquals("9876543210", text(classic.mobileNumberView));
        assertEquals(8, classic.servicesGrid.getChildCount());

        // Each tab() call logs in again and builds a new HomeActivity, so each tab checked here
        // runs in its own activity.
        HomeFragmentNew fresh = tab(ASHA, R.id.navigation_home_new, HomeFragmentNew.class);
        assertTrue(Device.waitFor(() -> text(fresh.walletBalance).equals("5000.00") && fresh.billPaymentGrid.getChildCount() == 4));
        assertEquals("Asha Patil", text(fresh.memberName));
        assertEquals(3, fresh.carousel.getSize());
        // Only that the destination shows an EcommerceFragment is checked.
        tab(ASHA, R.id.navigation_ecommerce, EcommerceFragment.class); // the old shop tab
    }

    @Test
    public void theNewsTickerOpensTheNewsList() {
        HomeFragment home = tab(ASHA, R.id.navigation_home, HomeFragment.class);
        home.newsText.performClick();
        // Robolectric records the launch without starting it, so NewsList is built from the
        // recorded Intent.
        NewsList news = Robolectric.buildActivity(NewsList.class, started(NewsList.class)).setup().get();
        ListView list = news.findViewById(R.id.lvNews);
        assertEquals(2, list.getAdapter().getCount());
        // getView binds the second news item into a new row, so the check reads the adapter's data
        // rather than a row laid out on screen.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.tvNews);
        assertEquals("Earn extra commission on every DTH recharge this month.", row.getText().toString());
    }

    @Test
    public void eachServiceTileStartsItsScreenWithItsServiceId() {
        HomeFragment home = tab(ASHA, R.id.navigation_home, HomeFragment.class);
        // Both grids must be filled before any tile is tapped, since tile() fails when it finds no
        // matching label.
        assertTrue(Device.waitFor(() -> home.billPaymentGrid.getChildCount() == 4));
        tile(home.rechargeGrid, R.string.prepaid);
        // Prepaid opens MobileActivity with a ServiceType; postpaid, DTH and landline open
        // SelectOperatorNew with ids 2, 4 and 5.
        assertEquals("Prepaid-Mobile", started(MobileActivity.class).getStringExtra("ServiceType"));
        int[][] tiles = {{R.string.postpaid, 2}, {R.string.dth, 4}, {R.string.landline, 5}};
        for (int[] t : tiles) {
            tile(home.rechargeGrid, t[0]);
            assertService(String.valueOf(t[1]));
        }
        int[][] bills = {{R.string.electricity, 6}, {R.string.gas, 7}, {R.string.insurance, 8}};
        for (int[] t : bills) {
            tile(home.billPaymentGrid, t[0]);
            assertService(String.valueOf(t[1]));
        }
        int[][] more = {{R.string.broadband, 10}, {R.string.credit_card, 11}, {R.string.loan_emi, 12}, {R.string.cable_tv, 13},
                {R.string.water, 14}, {R.string.google_play_store, 18}, {R.string.fastag, 19}};
        for (int[] t : more) {
            // The More tile opens a dialog that is dismissed after every check, so it is tapped
            // again for each service.
            tile(home.billPaymentGrid, R.string.more);
            assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gvServices) != null));
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvServices);
            // The dialog lists exactly the seven services in the table above.
            assertEquals(7, grid.getAdapter().getCount());
            // The rows are clicked as standalone views, so each row's own click handler, not a
            // GridView item listener, has to start the screen.
            tile(wrap(grid), t[0]);
            assertService(String.valueOf(t[1]));
            ShadowDialog.getLatestDialog().dismiss();
        }

        // The classic home routes differently: postpaid goes to MobileActivity, DTH and
        // electricity to their own screens, and broadband only shows a coming-soon toast.
        HomeFragment1 classic = tab(ASHA, R.id.navigation_home1, HomeFragment1.class);
        assertTrue(Device.waitFor(() -> classic.servicesGrid.getChildCount() == 8));
        tile(classic.servicesGrid, R.string.postpaid);
        assertEquals("Postpaid-Mobile", started(MobileActivity.class).getStringExtra("ServiceType"));
        tile(classic.servicesGrid, R.string.dth);
        started(DTHActivity.class);
        tile(classic.servicesGrid, R.string.electricity);
        started(Electricity.class);
        tile(classic.servicesGrid, R.string.broadband);
        assertTrue(toastShows(classic.getString(R.string.coming_soon)));
    }

    /** The cells of a GridView as a ViewGroup of bound rows. */
    private static ViewGroup wrap(GridView grid) {
        // Each row is bound fresh with no view to reuse. The layout takes the grid's id, and
        // because it is not a GridLayout, tile() looks for the textView label.
        android.widget.LinearLayout cells = new android.widget.LinearLayout(grid.getContext());
        cells.setId(grid.getId());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.addView(grid.getAdapter().getView(i, null, grid));
        }
        return cells;
    }

    @Test
    public void eachAddMoneyOptionStartsItsScreen() {
        HomeFragment home = tab(ASHA, R.id.navigation_home, HomeFragment.class);
        Object[][] options = {{R.id.upi_layout, AddMoney.class}, {R.id.bank_layout, FundRequest.class}, {R.id.upi_apps_layout, SelectUPIApp.class},
                {R.id.payment_gateway_layout, AddMoneyPG.class}, {R.id.icici_layout, AddMoneyICICI.class}, {R.id.collect_pay_request_layout, CollectPayRequest.class}};
        for (Object[] option : options) {
            // The dialog is opened again for each option, and started() takes each launch so every
            // option is checked against its own screen.
            home.addMoneyLayout.performClick();
            inDialog((Integer) option[0]);
            started((Class<? extends Activity>) option[1]);
        }

        HomeFragment1 classic = tab(ASHA, R.id.navigation_home1, HomeFragment1.class);
        classic.addMoneyLayout.performClick();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.payment_gateway_layout) != null));
        // The classic home offers UPI, UPI apps and the bank; the gateway rows and the UPI id row, which it gives no action, stay hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.payment_gateway_layout).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.vpa_layout).getVisibility());
        inDialog(R.id.upi_apps_layout);
        started(SelectUPIApp.class);

        HomeFragmentNew fresh = tab(ASHA, R.id.navigation_home_new, HomeFragmentNew.class);
        // The new home opens AddMoneyMenu directly, with no dialog between.
        fresh.addMoneyLayout.performClick();
        started(AddMoneyMenu.class);
    }

    @Test
    public void aepsBalanceSettlesToEitherWalletAndTheClassicHomeRegistersFirst() {
        HomeFragment home = tab(ASHA, R.id.navigation_home, HomeFragment.class);
        home.aepsSettlementLayout.performClick();
        inDialog(R.id.recharge_layout);
        // A missing extra reads as 0 through getIntExtra's default, so it can't pass as any type
        // whose value differs from 0.
        assertEquals(SettlementType.PRIMARY.intValue(), started(SettlementTransfer.class).getIntExtra("SettlementType", 0));
        home.aepsSettlementLayout.performClick();
        inDialog(R.id.dmt_layout);
        assertEquals(SettlementType.SECONDARY.intValue(), started(SettlementTransfer.class).getIntExtra("SettlementType", 0));

        HomeFragment1 classic = tab(ASHA, R.id.navigation_home1, HomeFragment1.class);
        classic.aepsSettlementLayout.performClick();
        // Before registering, the classic home's tap offers btnRegister; registering starts
        // AEPSBeneficiaries and sets settlementRegistered on the account.
        inDialog(R.id.btnRegister);
        started(AEPSBeneficiaries.class);
        assertTrue(server.state.byMobile(ASHA).settlementRegistered);
        // Registered now, so the same tap offers the settlement targets.
        classic.aepsSettlementLayout.performClick();
        inDialog(R.id.recharge_layout);
        // The classic home's recharge row maps to RECHARGE, where the other home's same row gave
        // PRIMARY.
        assertEquals(SettlementType.RECHARGE.intValue(), started(SettlementTransfer.class).getIntExtra("SettlementType", 0));
    }

    @Test
    public void settlementNeedsAnActiveAepsService() {
        HomeFragment home = tab(VIKRAM, R.id.navigation_home, HomeFragment.class);
        home.aepsSettlementLayout.performClick();
        // VIKRAM's inactive service stops the tap at a toast, before any registration.
        assertTrue(toastShows(home.getString(R.string.service_not_active)));
        assertFalse(server.state.byMobile(VIKRAM).settlementRegistered);
    }

    @Test
    public void anActivationRequestIsSentOnceAndItsStatusOpensFromHome() {
        HomeFragment home = tab(VIKRAM, R.id.navigation_home, HomeFragment.class);
        // The layout is visible for VIKRAM too, but only after the user loads, so the tap waits
        // for it.
        assertTrue(Device.waitFor(() -> home.moneyTransferLayout.getVisibility() == View.VISIBLE));
        // With no request sent yet, the tap opens MoneyTransferInstructions; after a request it
        // opens MoneyTransferRequest instead.
        home.moneyTransferLayout.performClick();
        started(MoneyTransferInstructions.class);

        // What MoneyTransferInstructions sends for a DMT request, twice.
        String[] results = new String[2];
        HashMap<String, String> request = new HashMap<>();
        request.put("request_type", AppUtils.encryptAes("1"));
        // Each call gets its own listener and result slot, so the second reply can't be mistaken
        // for the first.
        ResultListener first = (ok, status) -> results[0] = status;
        new t9_2(home.requireContext(), home.requireActivity(), request, first, false).a();
        assertTrue(Device.waitFor(() -> results[0] != null));
        assertEquals(RequestTypes.SUCCESS.toString(), results[0]);
        ResultListener second = (ok, status) -> results[1] = status;
        new t9_2(home.requireContext(), home.requireActivity(), request, second, false).a();
        assertTrue(Device.waitFor(() -> results[1] != null));
        // The same account asking a second time is answered ALREADY_REQUESTED, not SUCCESS.
        assertEquals(RequestTypes.ALREADY_REQUESTED.toString(), results[1]);

        // The request now recorded, the same tap starts MoneyTransferRequest carrying the DMT
        // request type.
        home.moneyTransferLayout.performClick();
        assertEquals(RequestTypes.DMT.intValue(), started(MoneyTransferRequest.class).getIntExtra("RequestType", 0));
    }
}
