/*
 * Drives the app's banking hub end to end under Robolectric against the local server that
 * Device.start() returns before each test. Each test logs an account in by filling AppUtils'
 * static session fields and the saved login preferences, then opens the home tab and taps its
 * banking card. It catches each screen the app launches through started(), rebuilds that screen
 * from the captured intent, and checks both what the views show and the balances in server.state.
 * The helpers consume the launches in order, so every started() call must match the next launch
 * the app made.
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.ui.HomeFragment;

import in.co.eko.ekopay.EkoPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.Level;
import app.network.SettlementType;
import standin.HubRoutes;
import standin.StandInServer;
import standin.State;

/** The banking hub: its dashboard and cards, the Eko AEPS start, service activation, wallet-to-wallet transfers. */
@RunWith(RobolectricTestRunner.class)
public class BankingHubTest {

    /**
     * Mobile numbers that key accounts in server.state. The ASHA account's banking card opens the
     * hub, while the VIKRAM account's card opens the activation instructions until an activation
     * is approved.
     */
    private static final String ASHA = "9876543210", VIKRAM = "9876501234";
    private StandInServer server;
    /**
     * Kept so a test can pause and resume the hub it built and make it reload its wallets.
     */
    private org.robolectric.android.controller.ActivityController<MoneyTransferAEPS> hubScreen;

    @Before
    public void start() {
        // The returned server's state is what the assertions on balances and ledgers read.
        server = Device.start();
    }

    /** Logged in as the account (session and saved password as after LoginActivity), its home tab filled; taps its banking card. */
    private HomeFragment bankingCard(String mobile) {
        // The image preference is stored as false before HomeActivity is built, so the home screen
        // starts with that setting in place.
        RuntimeEnvironment.getApplication().getSharedPreferences("image_pref", Context.MODE_PRIVATE).edit().putBoolean("show_image", false).commit();
        State.User user = server.state.byMobile(mobile);
        // The session is set directly rather than through the login screen: the customer id and a
        // token the server issued for this user.
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        // The username and password are saved AES-encrypted with AppUtils.encryptAes, in the form
        // the app itself stores them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        // currentUser and serviceStatusList are static and are reset before each login. Without
        // the reset, a second call for the same account (as in the activation test) could pass the
        // wait below on data left from the first call.
        AppUtils.currentUser = new com.fennotro.data.User();
        HomeActivity.serviceStatusList = new java.util.ArrayList<>();
        // setup() runs the activity through create, start and resume, so the home tab begins
        // loading its data from the server.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment[] shown = new Fragment[1];
        // The wait needs four things before the card is tapped: the navigation host shows a
        // HomeFragment, the loaded user is this mobile, a KYC status has arrived, and the service
        // status list is filled. A tap before then would act on an empty home tab.
        assertTrue(Device.waitFor(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment()) instanceof HomeFragment
                && mobile.equals(AppUtils.currentUser.getMobile()) && !AppUtils.currentUser.getKyc_status().isEmpty() && !HomeActivity.serviceStatusList.isEmpty()));
        HomeFragment fragment = (HomeFragment) shown[0];
        // The tap launches a screen; callers pick it up with started().
        fragment.dmtLayout.performClick();
        return fragment;
    }

    /**
     * Takes the next launch recorded on the application and checks that it targets the given
     * class. Each call removes one launch, so consecutive calls match the app's launches in the
     * order they happened. The returned intent lets the caller build that screen with the same
     * extras.
     */
    private static Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        assertTrue("nothing started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the newest dialog to be showing and to contain the view, then clicks that view;
     * for example, the choice of payment gateway or wallet in a menu dialog.
     */
    private static void inDialog(int id) {
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The clickable view that shows the text (a dialog's button), or null. */
    private static View clickable(View view, String text) {
        // The match compares exact text. From the matched view it climbs to the nearest clickable
        // ancestor, because a dialog's label is often inside the view that takes the click. If no
        // ancestor is clickable, it returns the topmost view it reached.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first through child views in order; the first match found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean toastShows(String text) {
        // Compares the latest toast's text; String.valueOf turns a missing toast into "null", so
        // the comparison simply fails until a toast appears.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private MoneyTransferAEPS hub() {
        bankingCard(ASHA);
        // The hub is built from the very intent the banking card launched, and kept in hubScreen.
        hubScreen = Robolectric.buildActivity(MoneyTransferAEPS.class, started(MoneyTransferAEPS.class)).setup();
        MoneyTransferAEPS hub = hubScreen.get();
        // A DMT balance of ₹ 650.00 is ASHA's seeded figure, so seeing it means the hub has
        // finished loading from the server.
        assertTrue(Device.waitFor(() -> text(hub, R.id.tvDMTWalletBalance).equals("\u20B9 650.00")));
        return hub;
    }

    @Test
    public void theHubShowsTheWalletsAndItsCardsOpenTheirScreens() {
        MoneyTransferAEPS hub = hub();
        // ASHA's AEPS wallet is seeded at 1850.00, and every service is active, so all three cards
        // show and the not-activated layout stays hidden.
        assertEquals("\u20B9 1850.00", text(hub, R.id.tvAEPSWalletBalance));
        assertTrue(hub.hasAccessCode);
        assertEquals(View.VISIBLE, hub.dmtCard.getVisibility());
        assertEquals(View.VISIBLE, hub.aepsCard.getVisibility());
        assertEquals(View.VISIBLE, hub.matmCard.getVisibility());
        assertEquals(View.GONE, hub.notActivatedLayout.getVisibility());
        // Each pair is a view id on the hub and the screen its click must launch. The loop clicks
        // each one and checks the next launch, so the order here must match the order in which the
        // clicks launch their screens.
        Object[][] cards = {{R.id.dmt_money_transfer, EkoMobileVerification.class}, {R.id.dmt_charges, DMTCharges.class},
                {R.id.aeps_wallet_summary, AEPSWalletSummary.class}, {R.id.matm, MATMMenu.class}, {R.id.dmt_my_earning, com.fennotro.money_transfer.dmt.DMTMyEarning.class}};
        for (Object[] card : cards) {
            hub.findViewById((Integer) card[0]).performClick();
            started((Class<? extends Activity>) card[1]);
        }
        hub.findViewById(R.id.add_money_layout).performClick();
        inDialog(R.id.payment_gateway_layout);
        // Choosing the payment gateway in the add-money dialog launches AddMoneyPG.
        started(com.fennotro.payment_gateway.razorpay.AddMoneyPG.class);
        // Settling the AEPS balance: the menu offers the wallets.
        hub.findViewById(R.id.aeps_settlement).performClick();
        inDialog(R.id.dmt_layout);
        // The 0 default in getIntExtra means a missing extra would fail against DMT's int value
        // rather than pass.
        assertEquals(SettlementType.DMT.intValue(), started(SettlementTransfer.class).getIntExtra("SettlementType", 0));
        // The activation items are hidden while every service is active; the AEPS status is asked.
        shadowOf(hub).clickMenuItem(R.id.miCheckAEPSStatus);
        assertTrue(toastShows("AEPS is active on your account."));
    }

    @Test
    public void aepsStartsTheEkoSdkWithTheAccountsCredentials() {
        MoneyTransferAEPS hub = hub();
        hub.findViewById(R.id.aeps).performClick();
        Intent eko = started(EkoPayActivity.class);
        // The product, user code and key are read from the launch intent, so a change in how the
        // hub fills the Eko intent fails here.
        assertEquals("aeps", eko.getStringExtra("product"));
        assertEquals("20810200", eko.getStringExtra("user_code"));
        // Only the key's length is checked, 44 characters; its content is not compared.
        assertEquals(44, eko.getStringExtra("secret_key").length());
        // The callback parameters have to contain the same timestamp the intent carries, which
        // ties the two extras to one request.
        assertTrue(eko.getStringExtra("callback_url_custom_params").contains(eko.getStringExtra("secret_key_timestamp")));
        // The SDK stand-in answers cancelled; the hub stays.
        shadowOf(hub).receiveResult(eko, Activity.RESULT_CANCELED, new Intent().putExtra("result", ""));
        assertFalse(hub.isFinishing());
    }

    @Test
    public void anActivationIsChargedThenApprovedAndTheHubOpens() {
        bankingCard(VIKRAM);
        MoneyTransferInstructions instructions = Robolectric.buildActivity(MoneyTransferInstructions.class, started(MoneyTransferInstructions.class)).setup().get();
        // The DMT option's label ends with its charge of ₹ 499.00, read from the server, which
        // shows the instructions have loaded.
        assertTrue(Device.waitFor(() -> instructions.dmtRadio.getText().toString().endsWith("(Charges: \u20B9 499.00)")));
        // Nothing chosen: the screen asks for a service.
        instructions.proceedButton.performClick();
        assertTrue(toastShows(instructions.getString(R.string.please_select_the_services_you_want_to_activate)));

        // Choosing DMT and proceeding charges VIKRAM's main balance at once. The balance is 251.00
        // afterwards, so it was 750.00 before: 750.00 − 499.00 = 251.00.
        instructions.dmtRadio.setChecked(true);
        instructions.proceedButton.performClick();
        Intent status = started(MoneyTransferRequest.class);
        State.User vikram = server.state.byMobile(VIKRAM);
        assertEquals(new BigDecimal("251.00"), vikram.balance);
        MoneyTransferRequest request = Robolectric.buildActivity(MoneyTransferRequest.class, status).setup().get();
        assertTrue(Device.waitFor(() -> request.messageText.getText().toString().contains(request.getString(R.string.domestic_money_transfer))));
        // The DMT button is hidden because a DMT request is already pending, and only the AEPS
        // button remains.
        assertEquals(View.GONE, request.dmtButton.getVisibility());

        // AEPS costs more than is left: refused, nothing recorded, the screen stays.
        request.aepsButton.performClick();
        MoneyTransferInstructions aeps = Robolectric.buildActivity(MoneyTransferInstructions.class, started(MoneyTransferInstructions.class)).setup().get();
        assertEquals(View.GONE, aeps.dmtRadio.getVisibility());
        aeps.aepsRadio.setChecked(true);
        aeps.proceedButton.performClick();
        assertTrue(toastShows("Insufficient wallet balance: activating AEPS costs \u20B9 299.00."));
        assertFalse(aeps.isFinishing());
        assertFalse(vikram.activationRequests.contains("2"));

        // The admin approves DMT: the banking card now opens the hub with the DMT card.
        assertTrue(HubRoutes.approveActivation(server.state, vikram, "1"));
        // After logging in again, the banking card now opens MoneyTransferAEPS rather than the
        // instructions. The new DMT wallet shows ₹ 0.00, and only the DMT card is visible since
        // AEPS was never activated.
        bankingCard(VIKRAM);
        MoneyTransferAEPS hub = Robolectric.buildActivity(MoneyTransferAEPS.class, started(MoneyTransferAEPS.class)).setup().get();
        assertTrue(Device.waitFor(() -> text(hub, R.id.tvDMTWalletBalance).equals("\u20B9 0.00")));
        assertEquals(View.VISIBLE, hub.dmtCard.getVisibility());
        assertEquals(View.GONE, hub.aepsCard.getVisibility());
    }

    @Test
    public void aCompletedVendorOnboardingSendsTheActivationRequest() {
        bankingCard(VIKRAM);
        MoneyTransferInstructions instructions = Robolectric.buildActivity(MoneyTransferInstructions.class, started(MoneyTransferInstructions.class)).setup().get();
        instructions.aepsRadio.setChecked(true);
        // onboardUser is called directly with fixed onboarding arguments, the way the app calls it
        // once AEPS is chosen.
        instructions.onboardUser("PS0012", "tdk_test_4f9a2c", "TDM0901");
        // The activity's own record of the launch gives the intent to answer with receiveResult.
        // started() then takes the same launch off the application's list, so the next started()
        // call sees the request screen.
        Intent host = shadowOf(instructions).getNextStartedActivityForResult().intent;
        started(com.teldevik.onboardinglib.activities.HostActivity.class);
        assertEquals(VIKRAM, host.getStringExtra("mobile"));
        // Cancelled: nothing is sent.
        shadowOf(instructions).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("status", false).putExtra("message", "Onboarding cancelled"));
        assertTrue(toastShows("Onboarding cancelled"));
        shadowOf(instructions).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("status", true).putExtra("message", "Onboarding completed"));
        // Once onboarding is complete, the AEPS request goes out as RequestType 2 and the ₹ 299.00
        // charge is taken: 750.00 − 299.00 = 451.00.
        assertEquals(2, started(MoneyTransferRequest.class).getIntExtra("RequestType", 0));
        assertEquals(new BigDecimal("451.00"), server.state.byMobile(VIKRAM).balance);
    }

    @Test
    public void moneyMovesFromTheRechargeWalletToTheDmtWalletWithCharges() throws Exception {
        MoneyTransferAEPS hub = hub();
        hub.internalPaymentTransferLayout.performClick();
        inDialog(R.id.recharge_layout);
        Intent intent = started(InternalPaymentTransfer.class);
        // The wallet chosen in the dialog reaches the transfer screen as the from_wallet extra,
        // Level.LOW's int value.
        assertEquals(Level.LOW.intValue(), intent.getIntExtra("from_wallet", 0));
        InternalPaymentTransfer transfer = Robolectric.buildActivity(InternalPaymentTransfer.class, intent).setup().get();
        // Loading is complete when the ₹ 5.00 charge and both balances (recharge 5000.00, DMT
        // 650.00) are shown.
        assertTrue(Device.waitFor(() -> transfer.chargesText.getText().toString().equals("Charges: \u20B9 5.00")
                && transfer.rechargeBalance.getText().toString().equals("5000.00") && transfer.dmtBalance.getText().toString().equals("650.00")));

        // An empty amount and one above the balance are stopped on the screen.
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.please_enter_amount), String.valueOf(transfer.amountInput.getError()));
        transfer.amountInput.setText("5000.01");
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.amount_should_be_less_than_or_equal_to_balance), String.valueOf(transfer.amountInput.getError()));

        // The transfer goes through three steps: confirm with "Yes" in the dialog, answer the PIN
        // screen with Status true, then the screen finishes. The amount and the charge leave the
        // recharge wallet, 5000.00 − 1000 − 5.00 = 3995.00, while the DMT wallet gains only the
        // amount, 650.00 + 1000 = 1650.00.
        transfer.amountInput.setText("1000");
        transfer.transferButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickable(confirm.getWindow().getDecorView(), transfer.getString(R.string.yes)).performClick();
        Intent pin = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        assertTrue(Device.waitFor(transfer::isFinishing));
        State.User asha = server.state.byMobile(ASHA);
        assertEquals(new BigDecimal("3995.00"), asha.balance);
        assertEquals(new BigDecimal("1650.00"), asha.dmtBalance);
        // The first DMT ledger entry records the credit as the string "1000", exactly as it was
        // entered.
        assertEquals("1000", asha.dmtLedger.get(0).getString("credit_amount"));
        // Opened again by the same intent, both wallets show the move.
        InternalPaymentTransfer again = Robolectric.buildActivity(InternalPaymentTransfer.class, intent).setup().get();
        assertTrue(Device.waitFor(() -> again.rechargeBalance.getText().toString().equals("3995.00") && again.dmtBalance.getText().toString().equals("1650.00")));
        // The internal transfer report lists it.
        InternalPaymentTransferReport report = Robolectric.buildActivity(InternalPaymentTransferReport.class).setup().get();
        assertTrue(Device.waitFor(() -> report.transferListView.getAdapter() != null && report.transferListView.getCount() == 1));
        // The row is built straight from the adapter, so its text can be read without laying out
        // the list.
        View row = report.transferListView.getAdapter().getView(0, null, report.transferListView);
        assertEquals("₹ 1000", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Tx. No. IT100001", ((TextView) row.findViewById(R.id.tvTransactionNumber)).getText().toString());
        // A search that fails at the server ends the report's loading view.
        StandInServer.Route route = server.route(ApiUrls.INTERNAL_TRANSFER_REPORT);
        server.session(ApiUrls.INTERNAL_TRANSFER_REPORT, r -> {
            throw new IllegalStateException("down");
        });
        try {
            report.onSearchClick(null);
            // After the failure the shimmer placeholder has to be gone and the list visible again;
            // a stuck loading view would fail here.
            assertTrue(Device.waitFor(() -> report.shimmerLayout.getVisibility() == View.GONE && report.transferListView.getVisibility() == View.VISIBLE));
        } finally {
            server.session(ApiUrls.INTERNAL_TRANSFER_REPORT, route);
        }
        // Back on the hub, the DMT wallet shows the money.
        hubScreen.pause().resume();
        assertTrue(Device.waitFor(() -> text(hub, R.id.tvDMTWalletBalance).equals("\u20B9 1650.00")));
    }

    @Test
    public void theOtherHubScreensShowTheWalletsFromTheServer() {
        hub();
        // Each class is paired with text its tvDMTWalletBalance must contain after loading. The
        // last pair expects 5000.00, the figure of ASHA's recharge wallet.
        Object[][] screens = {{MoneyTransfer.class, "650.00"}, {MoneyTransferAEPS2.class, "650.00"}, {MoneyTransferAEPS3.class, "650.00"}, {MoneyTransferAEPSNew.class, "5000.00"}};
        Activity other = null;
        for (Object[] screen : screens) {
            // other keeps the last screen built, MoneyTransferAEPSNew, whose banner is tapped
            // below.
            Activity shown = other = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            assertTrue(screen[0].toString(), Device.waitFor(() -> text(shown, R.id.tvDMTWalletBalance).contains((String) screen[1])));
        }
        // Its onboarding banner (hidden: Teldevik is active) needs a location fix first: without one it asks for location.
        other.findViewById(R.id.activate_dmt_aeps_layout).performClick();
        // Only a showing dialog is checked for; its content is not examined.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void theServerRefusesTransfersItsRulesForbid() throws Exception {
        MoneyTransferAEPS hub = hub();
        // Each row gives an amount, a from-wallet code, a to-wallet code and the server's expected
        // message. The first row uses the same code for both wallets, and the second sends 0. The
        // third needs 1846 + 5.00 = 1851.00 against an AEPS balance of 1850.00.
        String[][] refused = {{"100", "2", "2", "Choose two different wallets."}, {"0", "3", "1", "Enter the amount to transfer."},
                {"1846", "3", "1", "Insufficient balance in the AEPS wallet for \u20B9 1846 and \u20B9 5.00 charges."}};
        for (String[] transfer : refused) {
            java.util.HashMap<String, String> params = new java.util.HashMap<>();
            params.put("amount", transfer[0]);
            // The wallet codes are encrypted with AppUtils.encryptAes and the amount is sent as
            // plain text, so the request goes straight to the server's rules and skips the
            // screen's own checks.
            params.put("from_wallet", AppUtils.encryptAes(transfer[1]));
            params.put("to_wallet", AppUtils.encryptAes(transfer[2]));
            String[] reply = new String[1];
            // The callback stores the raw reply text, which the wait then watches for.
            new app.network.ApiRequest(hub, hub, app.network.ApiUrls.INTERNAL_TRANSFER, params, (r, e) -> reply[0] = r, false).execute();
            assertTrue(Device.waitFor(() -> reply[0] != null));
            assertEquals(transfer[3], new org.json.JSONObject(reply[0]).getString("message"));
        }
        // After all three refusals the AEPS balance is still 1850.00, so none of them moved any
        // money.
        assertEquals(new BigDecimal("1850.00"), server.state.byMobile(ASHA).aepsBalance);
    }
}
