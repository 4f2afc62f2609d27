/*
 * Drives the Settings tab's account screens under Robolectric against a StandInServer, then checks
 * both what the screens show and what the server's State holds afterwards. start() runs before
 * every test: it starts the server through Device and signs in one account, so signIn always runs
 * before any screen is opened. signIn puts the customer id and token into AppUtils' static session
 * fields and the encrypted credentials into login_pref. The row, text and toast helpers wait for
 * asynchronous replies before reading views, and UtiServicesTest reuses the static ones. Screens
 * are opened, advanced to and returned from through DmtSteps' open, next and returnTo.
 */
package com.fennotro.other_services;

import static com.fennotro.money_transfer.dmt.DmtSteps.next;
import static com.fennotro.money_transfer.dmt.DmtSteps.open;
import static com.fennotro.money_transfer.dmt.DmtSteps.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import standin.AccountRoutes;
import standin.StandInServer;
import standin.State;

/** Account services of the Settings tab: own bank accounts, the company's bank details, DTH customer care, disputes. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /**
     * The tests read and change this server's State directly, for example to resolve a dispute as
     * the company would.
     */
    private StandInServer server;
    /**
     * The signed-in account; its banks and recharges lists show what the screens actually sent to
     * the server.
     */
    private State.User user;

    @Before
    public void start() {
        // Runs before every test, so the AppUtils session fields point at this server's account
        // each time.
        server = Device.start();
        user = signIn(server, "9876543210");
    }

    /** The account logged in, with its session, as after LoginActivity. */
    static State.User signIn(StandInServer server, String mobile) {
        // The session id and token are static fields of AppUtils, so every request made later in
        // the process carries this account's session.
        State.User user = server.state.byMobile(mobile);
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        // commit() writes synchronously, unlike apply(), so the encrypted username and password
        // are stored before the first screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    static String text(View row, int id) {
        // The cast throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Waits until the adapter holds more than position items; for example, position 1 needs at
        // least 2. It then builds the row straight from the adapter with no recycled view, so it
        // reflects current data even if the ListView has not laid it out.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        return list.getAdapter().getView(position, null, list);
    }

    static boolean toast(String text) {
        // String.valueOf turns "no toast yet" into the string "null", so the wait just returns
        // false instead of throwing.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void fillBank(AddBank add, String holder, String account, String ifsc) {
        // Exactly four suggestions must be loaded before get(1) is read, so the typed bank name
        // and the bank id copied into bankIdView are set together. The IFSC is a parameter so a
        // test can pass it empty to reach validation.
        assertTrue(Device.waitFor(() -> add.bankSuggestions.size() == 4));
        add.bankView.setText("Kotak Mahindra Bank (811)");
        add.bankIdView.setText(add.bankSuggestions.get(1).bankId);
        add.accountHolderView.setText(holder);
        add.accountNumberView.setText(account);
        add.accountTypeView.setText(add.getString(R.string.current));
        add.ifscView.setText(ifsc);
        add.branchView.setText("Kothrud");
        add.mobileView.setText("9876543210");
    }

    @Test
    public void aBankAccountIsAddedListedAndEdited() throws Exception {
        // The list already holds the account's first bank from the server's data, so the new one
        // is expected at position 1.
        CustomerBanks banks = open(CustomerBanks.class, new Intent());
        assertEquals("State Bank of India", text(row(banks.bankListView, 0), R.id.tvBank));
        banks.addFab.performClick();
        AddBank add = next(banks, AddBank.class);
        fillBank(add, "Asha Patil", "1234567890", "");
        add.addButton.performClick();
        // With an empty IFSC the click sets a field error instead of sending the request, and the
        // form stays open for a second try.
        assertEquals(add.getString(R.string.please_enter_ifsc_code), add.ifscView.getError().toString());
        add.ifscView.setText("KKBK0000811");
        add.addButton.performClick();
        assertTrue(toast(add.getString(R.string.bank_added_successfully)));
        returnTo(banks, add);
        // row waits until the reloaded list holds a second entry before the new bank's columns are
        // read.
        View added = row(banks.bankListView, 1);
        assertEquals("Kotak Mahindra Bank (811)", text(added, R.id.tvBank));
        assertEquals(add.getString(R.string.current), text(added, R.id.tvAccountType));
        assertEquals("KKBK0000811", text(added, R.id.tvIFSCCode));
        // The fund request's bank list is the same.
        assertEquals("Kotak Mahindra Bank (811) - 1234567890", user.banks.get(1).getString("name"));

        // Editing reopens AddBank for that row; the prefilled account number shows the form was
        // loaded from the chosen bank.
        added.findViewById(R.id.btnEdit).performClick();
        AddBank edit = next(banks, AddBank.class);
        assertEquals("1234567890", edit.accountNumberView.getText().toString());
        edit.branchView.setText("Karve Road");
        // Submits only after the suggestions load, the same precondition fillBank keeps.
        assertTrue(Device.waitFor(() -> edit.bankSuggestions.size() == 4));
        edit.addButton.performClick();
        assertTrue(toast(edit.getString(R.string.bank_updated_successfully)));
        returnTo(banks, edit);
        // Polled because the list reloads after returning; the count of 2 afterwards shows the
        // edit replaced the row rather than adding one.
        assertTrue(Device.waitFor(() -> text(row(banks.bankListView, 1), R.id.tvBranch).equals("Karve Road")));
        assertEquals(2, banks.bankListView.getAdapter().getCount());
    }

    @Test
    public void anAccountNumberTheAccountHasAlreadyIsRefused() {
        // Opened with an empty intent, so AddBank starts with no bank to edit.
        AddBank add = open(AddBank.class, new Intent());
        // The account already holds this account number in the server's data, so the server
        // refuses it even though every field is valid.
        fillBank(add, "Asha Patil", "30012345678", "KKBK0000811");
        add.addButton.performClick();
        assertTrue(toast(add.getString(R.string.failed_to_add_bank)));
        // After a refused add the screen stays open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void companyBankDetailsAreSharedAndACustomerCareNumberCalled() {
        BankDetails details = open(BankDetails.class, new Intent());
        View icici = row(details.bankListView, 1);
        assertEquals("000405012345", text(icici, R.id.tvAccNo));
        icici.findViewById(R.id.imgBtnShare).performClick();
        // A share click starts a chooser whose EXTRA_INTENT wraps the real share intent, so the
        // shared text is read from that inner intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("IFSC code: ICIC0000004") && shared.contains("Account type: Current"));

        DTHCustomerCare care = open(DTHCustomerCare.class, new Intent());
        View tataPlay = row(care.operatorList, 2);
        assertEquals("Tata Play", text(tataPlay, R.id.tvOperatorName));
        // Tapping an operator row starts ACTION_CALL with the operator's tel: number, so the call
        // is placed directly rather than opening a dialer.
        tataPlay.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18002086633", call.getDataString());
    }

    /** A recharge the server records, sent as the recharge screens send it. */
    private void recharge(String number, String amount) {
        // Same parameters the recharge screens send: every field except amount is AES-encrypted,
        // and the code values are passed as they are.
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", AppUtils.encryptAes(number));
        p.put("mobile_operator", AppUtils.encryptAes("1"));
        p.put("circle", AppUtils.encryptAes("17"));
        p.put("mobile_service_type", AppUtils.encryptAes("1"));
        p.put("amount", amount);
        // A one-element array lets the callback set the flag, because a lambda can only capture
        // effectively final locals.
        boolean[] done = {false};
        // A bare Activity is built and set up only to serve as ApiRequest's context and host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback only flags that a reply came; the recharge itself is checked later through
        // user.recharges.
        new ApiRequest(host, host, ApiUrls.MOBILE_RECHARGE, p, (reply, error) -> done[0] = true, false).execute();
        assertTrue(Device.waitFor(() -> done[0]));
    }

    @Test
    public void aDisputeOnARechargeIsRaisedListedAndItsStatusShown() throws Exception {
        // The server records this recharge on the account, which gives a real txn_id to dispute.
        recharge("9876543210", "199");
        String txn = user.recharges.get(0).getString("txn_id");

        DisputeSummary summary = open(DisputeSummary.class, new Intent());
        // Waits for the first load; an account with no disputes shows the empty view.
        assertTrue(Device.waitFor(() -> summary.disputeList.getAdapter() != null));
        assertEquals(View.VISIBLE, summary.emptyView.getVisibility());
        summary.addButton.performClick();
        Dispute dispute = next(summary, Dispute.class);
        dispute.txtTransactionId.setText("TXN999");
        // The id is checked when the field loses focus, so the test calls the focus listener
        // itself with hasFocus false; TXN999 is not one of the account's transactions.
        dispute.txtTransactionId.getOnFocusChangeListener().onFocusChange(dispute.txtTransactionId, false);
        assertTrue(Device.waitFor(() -> dispute.txtTransactionId.getError() != null));
        assertEquals(dispute.getString(R.string.transaction_id_not_available), dispute.txtTransactionId.getError().toString());
        // The error's requestFocus() fires the focus listener again, which checks TXN999 once more: wait for that reply.
        assertTrue(Device.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));

        // With the real txn_id the same check passes and the submit button becomes visible.
        dispute.txtTransactionId.setText(txn);
        dispute.txtTransactionId.getOnFocusChangeListener().onFocusChange(dispute.txtTransactionId, false);
        assertTrue(Device.waitFor(() -> dispute.btnSubmit.getVisibility() == View.VISIBLE));
        dispute.btnSubmit.performClick();
        // An empty comment is refused with a field error before anything is sent.
        assertEquals(dispute.getString(R.string.please_enter_comment), dispute.txtComment.getError().toString());
        dispute.txtComment.setText("Amount debited but the recharge did not reach the phone");
        dispute.btnSubmit.performClick();
        assertTrue(toast(dispute.getString(R.string.dispute_raised_successfully)));
        returnTo(summary, dispute);
        View raised = row(summary.disputeList, 0);
        // The row's tvTransactionID column shows the recharged mobile number, not the txn_id.
        assertEquals("9876543210", text(raised, R.id.tvTransactionID));
        assertEquals(summary.getString(R.string.pending), text(raised, R.id.tvStatus));

        // A second dispute on the same recharge is refused while the first is open.
        Dispute again = open(Dispute.class, new Intent().putExtra("TransactionID", txn));
        // The id comes in through the TransactionID extra, and onSubmitClick is called directly
        // instead of waiting for the button to appear.
        again.txtComment.setText("Still not received");
        again.onSubmitClick(again.btnSubmit);
        assertTrue(toast(again.getString(R.string.dispute_already_raised)));

        // The company settles it: the list shows its status and remark.
        assertTrue(AccountRoutes.resolveDispute(server.state, user, "1", "1", "Refunded to wallet"));
        // resolveDispute changes only the server's State, so the screen is reloaded by hand
        // through loadDisputes(true).
        summary.loadDisputes(true);
        // Polled because the reload is asynchronous; the status then reads processed, and the
        // remark column ends with the company's remark.
        assertTrue(Device.waitFor(() -> text(row(summary.disputeList, 0), R.id.tvStatus).equals(summary.getString(R.string.processed))));
        assertTrue(text(row(summary.disputeList, 0), R.id.tvAdminRemark).endsWith("Refunded to wallet"));
    }
}
