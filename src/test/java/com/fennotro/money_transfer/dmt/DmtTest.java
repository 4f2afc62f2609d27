/*
 * Drives the generic money-transfer screens under Robolectric against a StandInServer whose state
 * and user balances the tests read back. Before each test, start boots the device and signs a user
 * in. Each test then opens a screen from an intent, fills its fields, calls its click handlers
 * directly and follows the flow with next. The helpers transferScreen and send hold the steps of
 * one transfer, so a test can pay several in a row. A test that swaps a route's handler restores
 * the saved route in a finally block, so a failed assertion leaves no altered reply behind.
 */
package com.fennotro.money_transfer.dmt;

import static com.fennotro.money_transfer.dmt.DmtSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.Beneficiary;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.network.ApiUrls;
import app.network.RequestTypes;
import standin.StandInServer;
import standin.State;

/** Money transfer through the generic provider: senders, beneficiaries, transfers, history. */
@RunWith(RobolectricTestRunner.class)
public class DmtTest {

    /**
     * Fresh for each test from start; tests replace its routes and read its state.
     */
    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    @Test
    public void aKnownSenderGoesOnToBeneficiariesAndANewOneRegistersWithTheSmsCode() {
        DMTMobileVerification verify = open(DMTMobileVerification.class, intent(DMTMobileVerification.class));
        keypad(verify, "");
        assertTrue(toastShows(verify.getString(R.string.please_enter_mobile_number)));
        keypad(verify, "9822011223");
        // For a registered number the sender's name appears in a dialog, which must be confirmed
        // before the beneficiary list opens.
        assertTrue(Device.waitFor(() -> dialogText(R.id.tvSenderName).equals("Ramesh Patil")));
        clickInDialog("Continue");
        DMTBeneficiaries list = next(verify, DMTBeneficiaries.class);
        assertEquals("Sunita Deshmukh", text(row(list.lvBeneficiaries, 0), R.id.tvBeneficiaryName));

        DMTMobileVerification other = open(DMTMobileVerification.class, intent(DMTMobileVerification.class));
        keypad(other, "9822099887");
        // An unknown number gets a not-registered dialog instead, and its Continue leads to
        // registration.
        assertTrue(Device.waitFor(() -> dialogText(R.id.tvTitle).startsWith("Sender 9822099887 is not registered")));
        clickInDialog("Continue");
        DMTSenderRegistration registration = next(other, DMTSenderRegistration.class);
        // Registering with the name empty is expected to set an error on the name field and stay
        // on the screen.
        registration.onRegisterClick(null);
        assertEquals(registration.getString(R.string.please_enter_name), String.valueOf(registration.nameInput.getError()));
        registration.nameInput.setText("Kiran More");
        registration.onRegisterClick(null);
        DMTVerificationCode code = next(registration, DMTVerificationCode.class);
        String sent = lastCode(server);
        // Picks a code that surely differs from the one sent: 222222 if the server sent 111111,
        // otherwise 111111, so the invalid-code toast is always reached.
        code.otpView.setText(sent.equals("111111") ? "222222" : "111111");
        assertTrue(toastShows("Invalid verification code."));
        code.otpView.setText(sent);
        DMTBeneficiaries fresh = next(code, DMTBeneficiaries.class);
        assertEquals("Kiran More", text(fresh, R.id.tvSenderName));
        // After the right code, the server's record for the new sender holds verified as 1.
        assertEquals("1", server.state.dmtRemitters.get("9822099887").optString("verified"));
    }

    @Test
    public void aBeneficiaryIsVerifiedAtTheBankAddedAndDeleted() {
        // The sender's number and name come as extras, so the list opens without the verification
        // screen.
        DMTBeneficiaries list = open(DMTBeneficiaries.class, intent(DMTBeneficiaries.class, "MobileNumber", "9822011223", "SenderName", "Ramesh Patil"));
        row(list.lvBeneficiaries, 0);
        assertEquals("25000", text(list, R.id.tvLimit));
        list.fabAdd.performClick();
        DMTAddBeneficiary add = next(list, DMTAddBeneficiary.class);
        // Waits until the four banks have loaded before anything on the form is tried.
        assertTrue(Device.waitFor(() -> add.banks != null && add.banks.size() == 4));
        add.onAddClick(null);
        assertEquals(add.getString(R.string.please_enter_beneficiary_name), String.valueOf(add.txtBeneficiaryName.getError()));

        add.txtBeneficiaryBank.setText("State Bank of India", false);
        // setText with false does not fire the item listener, so it is invoked by hand at position
        // 0, the State Bank entry; that fills the bank's default IFSC and shows the verification
        // row.
        add.txtBeneficiaryBank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("SBIN0000001", add.txtIFSCCode.getText().toString());
        assertEquals(View.VISIBLE, add.verification_layout.getVisibility());
        add.txtIFSCCode.setText("SBIN0001234");
        add.txtAccountNumber.setText("30211234567");
        add.onVerifyClick(null);
        // Verification fills the name field with the holder's name as the bank returns it, in
        // capitals.
        assertTrue(Device.waitFor(() -> add.txtBeneficiaryName.getText().toString().equals("RAMESH PATIL")));
        add.txtBeneficiaryMobile.setText("9822077889");
        add.onAddClick(null);
        returnTo(list, add);
        // Back on the list, the new beneficiary is expected as a second row after the one the
        // sender already had.
        assertTrue(Device.waitFor(() -> count(list.lvBeneficiaries) == 2));
        assertEquals("RAMESH PATIL", text(row(list.lvBeneficiaries, 1), R.id.tvBeneficiaryName));

        // Deletes row 0, the beneficiary the sender started with, leaving only the one just added.
        row(list.lvBeneficiaries, 0).findViewById(R.id.btnDelete).performClick();
        assertTrue(toastShows("Beneficiary deleted"));
        assertTrue(Device.waitFor(() -> count(list.lvBeneficiaries) == 1));

        // A limit that the used share doesn't divide evenly: 5000 of 30000.
        StandInServer.Route route = server.route(ApiUrls.GET_BENEFICIARIES);
        // Wraps the saved route, so the reply keeps its normal content and only the sender's
        // max_limit changes.
        server.session(ApiUrls.GET_BENEFICIARIES, r -> {
            JSONObject reply = new JSONObject(route.handle(r));
            reply.getJSONObject("sender").put("max_limit", "30000");
            return reply.toString();
        });
        try {
            DMTBeneficiaries again = open(DMTBeneficiaries.class, intent(DMTBeneficiaries.class, "MobileNumber", "9822011223", "SenderName", "Ramesh Patil"));
            row(again.lvBeneficiaries, 0);
            // 5000 of 30000 is 16.67 percent, and the expected text is 16%, so the share is
            // expected to be cut, not rounded to 17.
            assertEquals("16%", text(again, R.id.tvCount));
        } finally {
            server.session(ApiUrls.GET_BENEFICIARIES, route);
        }
    }

    /**
     * Opens the transfer screen for the known sender and a fixed HDFC beneficiary. It returns only
     * once the mode dropdown holds its two modes, so callers can pick position 0.
     */
    private DMTMoneyTransfer transferScreen() {
        Intent intent = intent(DMTMoneyTransfer.class, "MobileNumber", "9822011223");
        intent.putExtra("Beneficiary", new Beneficiary("B1001", "Sunita Deshmukh", "50100234567890", "Savings", "HDFC0000123", "HDFC Bank"));
        DMTMoneyTransfer transfer = open(DMTMoneyTransfer.class, intent);
        assertTrue(Device.waitFor(() -> modes(transfer.modeInput) == 2));
        return transfer;
    }

    /**
     * Mode and amount are set before charges are fetched, and the transfer button is awaited only
     * after that call, since it is expected to appear then; PIN 1234 confirms.
     */
    private static void send(DMTMoneyTransfer transfer, String amount) {
        transfer.modeInput.setText("IMPS", false);
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        transfer.amountInput.setText(amount);
        transfer.onViewChargesClick(null);
        assertTrue(Device.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE));
        transfer.onTransferClick(null);
        confirmWithPin(transfer, "1234");
    }

    /**
     * Returns 0 while the adapter is still null, so waitFor can poll before the modes have
     * arrived.
     */
    private static int modes(android.widget.AutoCompleteTextView field) {
        return field.getAdapter() == null ? 0 : field.getAdapter().getCount();
    }

    @Test
    public void aTransferIsPaidFromTheDmtWalletWithThePinAndShownInHistoryAndReceipt() {
        DMTMoneyTransfer transfer = transferScreen();
        transfer.amountInput.setText("500");
        transfer.onViewChargesClick(null);
        assertTrue(toastShows(transfer.getString(R.string.please_select_mode)));
        send(transfer, "500");
        // The IMPS charge on 500 is 10.00, so 510 leaves the wallet.
        assertEquals("10.00", transfer.chargesCcfText.getText().toString());
        DMTReceipt receipt = next(transfer, DMTReceipt.class);
        assertEquals(receipt.getString(R.string.success), text(receipt, R.id.tvStatus));
        assertEquals("₹ 500", text(receipt, R.id.tvAmount));
        // 140.00 left after paying 510 means the wallet began at 650.
        assertEquals(new BigDecimal("140.00"), user.dmtBalance);

        DMTMoneyTransfer again = transferScreen();
        send(again, "500");
        // The second 500 again needs 510 against the 140 left, so it is refused with the amount it
        // needs.
        assertTrue(toastShows("Insufficient DMT wallet balance: the transfer needs ₹ 510.00."));

        DMTTransactionHistory history = open(DMTTransactionHistory.class, intent(DMTTransactionHistory.class));
        row(history.transactionList, 0).performClick();
        DMTTransactionHistoryDetails details = next(history, DMTTransactionHistoryDetails.class);
        assertEquals("DMT100001", text(details, R.id.tvTransactionID));
        assertEquals("Sunita Deshmukh", text(details, R.id.tvReceiver));
        details.onReceiptClick(null);
        assertEquals("DMT100001", text(next(details, DMTReceipt.class), R.id.tvTransactionID));
        history.transactionIdInput.setText("DMT999999");
        history.onSearchClick(null);
        assertTrue(Device.waitFor(() -> history.transactionList.getAdapter().getCount() == 0));

        DMTWalletSummary summary = open(DMTWalletSummary.class, intent(DMTWalletSummary.class));
        row(summary.walletList, 0);
        assertEquals(1, summary.walletList.getAdapter().getCount());

        // A success reply the screen can't read shows the transfer as pending.
        StandInServer.Route route = server.route(ApiUrls.DMT_TRANSFER);
        // Replies with only a status field; the saved route is kept so it can be restored below.
        server.session(ApiUrls.DMT_TRANSFER, r -> "{\"status\":\"" + RequestTypes.TRANSFER_SUCCESS + "\"}");
        try {
            send(transferScreen(), "100");
            assertTrue(toastShows(summary.getString(R.string.transaction_pending)));
        } finally {
            server.session(ApiUrls.DMT_TRANSFER, route);
        }
    }

    @Test
    public void myEarningListsEachTransferWithWhatItEarnedAndSearchesBySender() {
        send(transferScreen(), "200");
        send(transferScreen(), "300");
        DMTMyEarning earning = open(DMTMyEarning.class, intent(DMTMyEarning.class));
        // Row 0 is the later 300 transfer, so the newest comes first.
        assertEquals("₹ 300", text(row(earning.resultList, 0), R.id.tvAmount));
        assertEquals("₹ 4.00", text(row(earning.resultList, 0), R.id.tvCommission));
        // The total 8.00 less 4.00 on the 300 leaves 4.00 earned on the 200.
        assertEquals("Commission: ₹ 8.00", earning.totalCommissionText.getText().toString());
        assertEquals("9822011223", text(row(earning.resultList, 1), R.id.tvNumber));
        assertEquals(new BigDecimal("5008.00"), user.balance); // earned into the recharge wallet
        earning.numberInput.setText("9822099887");
        earning.onSearchClick(null);
        assertTrue(Device.waitFor(() -> count(earning.resultList) == 0));
    }

    @Test
    public void theChargesTableListsEveryModeAndThePagedHistoryCountsTransfers() {
        DMTCharges charges = open(DMTCharges.class, intent(DMTCharges.class));
        // The table is expected to fill three rows asynchronously; row 0 shows a percentage charge
        // and row 1 a flat one.
        assertTrue(Device.waitFor(() -> charges.chargesLayout.getChildCount() == 3));
        assertEquals("1 %", text(charges.chargesLayout.getChildAt(0), R.id.tvMode));
        assertEquals("₹ 5", text(charges.chargesLayout.getChildAt(1), R.id.tvMode));

        send(transferScreen(), "200");
        DMTTransactionHistory1 paged = open(DMTTransactionHistory1.class, intent(DMTTransactionHistory1.class));
        // The paged history is expected to hold the one transfer just made, and totalCount to
        // agree.
        assertTrue(Device.waitFor(() -> paged.historyData.size() == 1));
        assertEquals(1, paged.totalCount);
    }
}
