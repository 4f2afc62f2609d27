/*
 * Runs the micro-ATM screens under Robolectric against the StandInServer returned by Device.start
 * before each test. A test signs a user in with login, fills the form that a card on the menu
 * opens, and reads the intents the app starts through started, each call taking the next one off
 * the application's queue. The test plays the card reader's part: TeldevikRoutes.cardTransaction
 * records the transaction on the server, and receiveResult hands the form the result the SDK host
 * would return. The checks cover the host extras, the receipt, the balance, the history and its
 * search, and the refusals from both the form and the server.
 */
package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.teldevik.microatmlib.activities.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.ApiUrls;
import app.network.AppUtils;
import standin.StandInServer;
import standin.State;
import standin.TeldevikRoutes;

/** Micro-ATM: a card transaction through Teldevik's SDK host, its receipt, the history of card transactions. */
@RunWith(RobolectricTestRunner.class)
public class MatmTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /**
     * Puts the user's id and a new token into AppUtils' static session fields and saves the mobile
     * and password, encrypted, in login_pref. The screens built afterwards then run as this user,
     * and calling it again, as the refusal test does, switches users.
     */
    private State.User login(String mobile) {
        State.User user = server.state.byMobile(mobile);
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        AppUtils.currentUser.setId(user.customerId);
        // commit writes synchronously, so the prefs are in place before the next screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    /**
     * Waits until the application has a started activity, checks its class and returns its intent.
     * The one-slot array lets the lambda store what it took. Each call consumes that intent, so
     * the following call sees the next start.
     */
    private static Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        assertTrue("nothing started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The menu's card opens the form; it is filled (a blank field where the value is null) with a GPS fix taken. */
    private static MATMActivity form(int card, String mobile, String amount) {
        // Each call builds a new menu. The card click only records an intent, and the form is then
        // built by hand from that intent.
        MATMMenu menu = Robolectric.buildActivity(MATMMenu.class).setup().get();
        menu.findViewById(card).performClick();
        MATMActivity form = Robolectric.buildActivity(MATMActivity.class, started(MATMActivity.class)).setup().get();
        // latitude stays 0.0 until a location fix arrives, so the fields are filled only after
        // that.
        assertTrue(Device.waitFor(() -> form.latitude != 0.0));
        form.txtMobileNumber.setText(mobile);
        form.txtAmount.setText(amount);
        form.txtRemark.setText("Counter 2");
        // chip1 is checked and the terms box ticked, so the mobile and amount fields decide
        // whether proceed goes through.
        form.chipGroup.check(R.id.chip1);
        form.termsView.setChecked(true);
        return form;
    }

    @Test
    public void aCardWithdrawalGoesThroughTheReaderToTheReceipt() {
        State.User asha = login("9876543210");
        MATMActivity form = form(R.id.cashWithdrawalFrame, "9822011223", "1500");
        form.btnProceed.performClick();
        // Proceed starts the SDK's host activity with the merchant's credentials and the
        // transaction's details; the test only reads that intent.
        Intent host = started(HostActivity.class);
        assertEquals("PS0012", host.getStringExtra("partnerId"));
        assertEquals("TDM1001", host.getStringExtra("merchantCode"));
        assertEquals("CW", host.getStringExtra("transactionType"));
        assertEquals("1500", host.getStringExtra("amount"));
        assertEquals(1, host.getIntExtra("deviceManufacturerId", 0));
        assertTrue(host.getStringExtra("referenceNumber").startsWith("1001Q"));

        // The reader and Teldevik do the card's part: Teldevik reports it to the server, the SDK answers the app.
        JSONObject done = call(() -> TeldevikRoutes.cardTransaction(server.state, asha, "CW", "1500", "State Bank of India", "6521840012344821", "RuPay Debit", "11000.00", true));
        // receiveResult delivers this intent to the form as the host's answer to the request that
        // started it.
        shadowOf(form).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("status", true).putExtra("message", "Transaction successful")
                .putExtra("data:transAmount", "1500").putExtra("data:balAmount", "11000.00").putExtra("data:bankRrn", done.optString("rrn"))
                .putExtra("data:txnid", done.optString("txn_id")).putExtra("data:transType", "CW").putExtra("data:type", "MATM")
                .putExtra("data:cardNumber", done.optString("card_number")).putExtra("data:cardType", "RuPay Debit")
                .putExtra("data:terminalId", "TDK00451").putExtra("data:bankName", "State Bank of India"));
        // On a successful result the form starts the receipt and finishes itself.
        MATMReceipt receipt = Robolectric.buildActivity(MATMReceipt.class, started(MATMReceipt.class)).setup().get();
        assertTrue(form.isFinishing());
        // The amount is compared by its digits alone: a text such as "₹ 1,500.00" keeps only
        // digits and dots, giving "1500.00", then drops the trailing ".00", giving "1500".
        assertEquals("1500", text(receipt, R.id.tvAmount).replaceAll("[^0-9.]", "").replaceAll("\\.00$", ""));
        assertEquals(done.optString("rrn"), text(receipt, R.id.tvBankRRN));
        assertEquals(receipt.getString(R.string.success), text(receipt, R.id.tvStatus));
        // setScale(2) is needed because BigDecimal.equals also compares scale: 3355.0 would not
        // equal 3355.00.
        assertEquals(new BigDecimal("3355.00"), asha.aepsBalance.setScale(2));

        // Its PDF goes through MediaStore, which from Android Q needs no storage permission. (Writing the PDF
        // needs PdfDocument's native part, which Robolectric doesn't have.)
        shadowOf(receipt).clickMenuItem(R.id.miShareReceipt);
        // A storage-permission request would be the next started intent; the check allows any
        // other start, or none.
        Intent next = shadowOf(receipt).getNextStartedActivity();
        assertTrue(next == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
    }

    @Test
    public void theHistoryListsTheCardTransactionsWithTheirDetailsAndReceipt() {
        State.User asha = login("9876543210");
        // Adds a balance enquiry of amount 0 on the ICICI card before the history opens; the
        // history lists it first.
        call(() -> TeldevikRoutes.cardTransaction(server.state, asha, "BE", "0", "ICICI Bank", "4214560099991234", "Visa Debit", "800.00", true));
        MATMTransactionHistory history = Robolectric.buildActivity(MATMTransactionHistory.class).setup().get();
        // Waits for the adapter and for its three rows, one of them the enquiry just added.
        assertTrue(Device.waitFor(() -> history.transactionList.getAdapter() != null && history.transactionList.getAdapter().getCount() == 3));
        View newest = history.transactionList.getAdapter().getView(0, null, history.transactionList);
        // Only the card's last four digits show; the rest are masked.
        assertEquals("XXXXXXXXXXXX1234", ((TextView) newest.findViewById(R.id.tvCardNumber)).getText().toString());

        // Found by its transaction id.
        history.transactionIdInput.setText("TDMATM1001B");
        // The search replaces the list with the single match.
        history.searchButton.performClick();
        assertTrue(Device.waitFor(() -> history.transactionList.getAdapter().getCount() == 1));
        history.transactionList.getAdapter().getView(0, null, history.transactionList).performClick();
        // Tapping the row starts the details screen, which is built here from the intent taken off
        // the queue.
        MATMTransactionHistoryDetails details = Robolectric.buildActivity(MATMTransactionHistoryDetails.class, started(MATMTransactionHistoryDetails.class)).setup().get();
        assertEquals("1500.00", text(details, R.id.tvAmount));
        assertEquals("MATM CW", text(details, R.id.tvTransactionType));
        details.btnReceipt.performClick();
        // The receipt button passes the service and the bank RRN on to the receipt screen.
        Intent receipt = started(MATMReceipt.class);
        assertEquals("CW", receipt.getStringExtra("SERVICE"));
        assertEquals("634512009902", receipt.getStringExtra("BankRrn"));

        // A search that fails at the server ends the loading view.
        StandInServer.Route route = server.route(ApiUrls.MATM_TRANSACTION_HISTORY);
        // The saved route is restored in finally; until then, each history request makes the route
        // throw.
        server.session(ApiUrls.MATM_TRANSACTION_HISTORY, r -> {
            throw new IllegalStateException("down");
        });
        try {
            history.searchButton.performClick();
            // Both views must be back to normal: the shimmer gone and the list visible again.
            assertTrue(Device.waitFor(() -> history.shimmerLayout.getVisibility() == View.GONE && history.transactionList.getVisibility() == View.VISIBLE));
        } finally {
            server.session(ApiUrls.MATM_TRANSACTION_HISTORY, route);
        }
    }

    @Test
    public void theFormAndTheServerRefuseWhatTheyCheck() {
        login("9876543210");
        // An empty mobile number is caught on the form itself, with an error set on the field.
        MATMActivity form = form(R.id.cashWithdrawalFrame, "", "1000");
        form.btnProceed.performClick();
        assertEquals(form.getString(R.string.please_enter_customer_mobile_number), form.txtMobileNumber.getError().toString());
        form.txtMobileNumber.setText("9822011223");
        form.txtAmount.setText("");
        form.btnProceed.performClick();
        assertEquals(form.getString(R.string.please_enter_amount), form.txtAmount.getError().toString());
        // A balance enquiry takes no amount; a reader that declines the card leaves the form as it was.
        MATMActivity balance = form(R.id.balanceEnquiryFrame, "9822011223", "");
        assertEquals(View.GONE, balance.amountView.getVisibility());
        balance.btnProceed.performClick();
        Intent host = started(HostActivity.class);
        assertEquals("0", host.getStringExtra("amount"));
        // A false status with a message is a decline: the message shows as a toast and the form
        // stays open.
        shadowOf(balance).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("status", false).putExtra("message", "Card declined"));
        assertTrue(Device.waitFor(() -> "Card declined".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(balance.isFinishing());

        // An account without micro-ATM gets no credentials.
        login("9876501234");
        // For the second account, proceed is refused by the server with a toast.
        form(R.id.balanceEnquiryFrame, "9822011223", "").btnProceed.performClick();
        assertTrue(Device.waitFor(() -> "Micro ATM is not active on your account.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Earlier started calls took every intent, including this form's own start inside form, so
        // an empty queue means no host was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Like a Supplier, but allowed to throw checked exceptions, which the route calls declare.
     */
    private interface Call<T> {
        T run() throws Exception;
    }

    /**
     * Turns any exception into an AssertionError carrying the cause, so the tests need no throws
     * clause.
     */
    private static <T> T call(Call<T> call) {
        try {
            return call.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
