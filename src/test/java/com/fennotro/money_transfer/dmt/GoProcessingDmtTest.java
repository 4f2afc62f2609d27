package com.fennotro.money_transfer.dmt;

import static com.fennotro.money_transfer.dmt.ProviderSteps.RAMESH;
import static com.fennotro.money_transfer.dmt.ProviderSteps.clickInDialog;
import static com.fennotro.money_transfer.dmt.ProviderSteps.enterPin;
import static com.fennotro.money_transfer.dmt.DmtSteps.intent;
import static com.fennotro.money_transfer.dmt.ProviderSteps.keys;
import static com.fennotro.money_transfer.dmt.DmtSteps.next;
import static com.fennotro.money_transfer.dmt.DmtSteps.open;
import static com.fennotro.money_transfer.dmt.ProviderSteps.pick;
import static com.fennotro.money_transfer.dmt.DmtSteps.returnTo;
import static com.fennotro.money_transfer.dmt.ProviderSteps.sms;
import static com.fennotro.money_transfer.dmt.ProviderSteps.text;
import static com.fennotro.money_transfer.dmt.ProviderSteps.toastShows;
import static com.fennotro.money_transfer.dmt.ProviderSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.ApiUrls;

import standin.StandInServer;
import standin.State;

/** Money transfer through Go Processing: sender sign-up and code, beneficiaries confirmed by code, a transfer confirmed by PIN and code. */
@RunWith(RobolectricTestRunner.class)
public class GoProcessingDmtTest {

    /**
     * Recreated by start for every test, so server state and routes set by one test do not reach
     * the next.
     */
    private StandInServer server;
    /**
     * The signed-in user whose dmtBalance the tests compare after transfers; it starts at 650.00,
     * as the wrong-input test shows once nothing has been booked.
     */
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = DmtSteps.signIn(server);
    }

    /**
     * Opens the lookup screen, submits the number and returns once a dialog with a continue button
     * is showing; the caller must still choose in that dialog.
     */
    private GPMobileVerification lookUp(String mobile) {
        GPMobileVerification screen = open(GPMobileVerification.class, intent(GPMobileVerification.class));
        type(screen, R.id.txtMobileNumber, mobile);
        screen.findViewById(R.id.button_enter).performClick();
        // Waits on the latest dialog until it is showing and has btnContinue, so the caller's
        // clickInDialog cannot run before the dialog exists.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null));
        return screen;
    }

    /**
     * Opens the list for RAMESH and waits until the adapter has at least one row, so callers can
     * read row 0 at once.
     */
    private GPBeneficiaries beneficiaries() {
        GPBeneficiaries list = open(GPBeneficiaries.class, intent(GPBeneficiaries.class).putExtra("MobileNumber", RAMESH));
        assertTrue(Device.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0));
        return list;
    }

    @Test
    public void aNewSenderRegistersAndIsVerifiedByTheCodeSentToThem() throws Exception {
        GPMobileVerification lookup = lookUp("9822099001");
        // Continuing from the dialog for this new number leads to the registration screen.
        clickInDialog(lookup.getString(R.string.continue_1));
        GPSenderRegistration registration = next(lookup, GPSenderRegistration.class);
        // The state spinner fills in the background; waiting for more than one entry makes index 1
        // available before setSelection.
        assertTrue(Device.waitFor(() -> registration.stateSpinner.getAdapter() != null && registration.stateSpinner.getAdapter().getCount() > 1));
        registration.stateSpinner.setSelection(1);
        assertEquals("Maharashtra", registration.stateSpinner.getSelectedItem().toString());
        type(registration, R.id.txtCustomerName, "Kiran More");
        type(registration, R.id.txtAddress, "4 Station Road");
        type(registration, R.id.txtCity, "Nashik");
        type(registration, R.id.txtPincode, "422001");
        registration.findViewById(R.id.btnRegister).performClick();

        // After registering, the app returns to the lookup screen, so the number is entered a
        // second time to reach the code step.
        GPMobileVerification again = next(registration, GPMobileVerification.class);
        type(again, R.id.txtMobileNumber, "9822099001");
        again.findViewById(R.id.button_enter).performClick();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null && ShadowDialog.getLatestDialog().isShowing()));
        clickInDialog(again.getString(R.string.continue_1));
        GPVerificationCode code = next(again, GPVerificationCode.class);
        // Typing the code that sms(server) yields verifies the sender and opens the beneficiary
        // list.
        keys(code, sms(server));

        GPBeneficiaries list = next(code, GPBeneficiaries.class);
        assertEquals("Kiran More", text(list, R.id.tvSenderName));
        // The server records the sender as verified with the string "1", not a boolean.
        assertEquals("1", server.state.gpRemitters.get("9822099001").getString("verified"));
    }

    @Test
    public void aBeneficiaryIsAddedAndAnAccountVerifiedEachWithACode() throws Exception {
        GPBeneficiaries list = beneficiaries();
        list.addButton.performClick();
        GPAddBeneficiary add = next(list, GPAddBeneficiary.class);
        pick(add.beneficiaryBank, "ICICI Bank");
        type(add, R.id.txtIFSCCode, "ICIC0000012");
        type(add, R.id.txtAccountNumber, "001201556677");
        type(add, R.id.txtBeneficiaryName, "Amit Kulkarni");
        add.findViewById(R.id.btnAdd).performClick();
        // Adding the beneficiary first asks for a code; the code screen and then the add screen
        // close in turn, bringing the list back.
        GPAddBeneficiaryVerificationCode addCode = next(add, GPAddBeneficiaryVerificationCode.class);
        keys(addCode, sms(server));
        returnTo(add, addCode);
        returnTo(list, add);
        // Two rows means the seeded beneficiary plus the one just added.
        assertTrue(Device.waitFor(() -> list.listView.getAdapter().getCount() == 2));

        // The seeded beneficiary's account is checked with the bank, after a code.
        ListView rows = list.listView;
        // getView builds row 0 straight from the adapter with no layout pass, so its Verify button
        // can be clicked without scrolling.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnVerify).performClick();
        GPVerifyBeneficiaryVerificationCode verifyCode = next(list, GPVerifyBeneficiaryVerificationCode.class);
        keys(verifyCode, sms(server));
        returnTo(list, verifyCode);
        // The bank's account-holder name is shown in the dialog that appears after the code screen
        // closes.
        assertEquals("SUNITA DESHMUKH", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBeneficiaryName)).getText().toString());
        // Index 0 in the server's list is the seeded beneficiary whose Verify button was clicked.
        assertEquals("1", server.state.gpRemitters.get(RAMESH).getJSONArray("beneficiaries").getJSONObject(0).getString("verified"));
    }

    @Test
    public void moneyIsSentAfterThePinAndTheSendersCodeAndTheReceiptShowsIt() throws Exception {
        GPBeneficiaries list = beneficiaries();
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnSelect).performClick();
        GPMoneyTransfer transfer = next(list, GPMoneyTransfer.class);
        pick(transfer.modeDropdown, "IMPS");
        type(transfer, R.id.txtAmount, "500");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        // The fee only appears after View Charges; 10.00 on 500 is what the receipt and the
        // balance below rely on.
        assertTrue(Device.waitFor(() -> text(transfer, R.id.tvCustomerFee).equals("10.00")));
        transfer.findViewById(R.id.btnTransfer).performClick();
        // Confirming the dialog leads to the PIN entry; only after the PIN does the transfer code
        // screen open.
        clickInDialog(transfer.getString(R.string.yes));
        enterPin(transfer, "1234");
        GPTransferVerificationCode code = next(transfer, GPTransferVerificationCode.class);
        keys(code, sms(server));
        returnTo(transfer, code);

        DMTReceipt receipt = next(transfer, DMTReceipt.class);
        assertEquals("500.00", receipt.getIntent().getStringExtra("Amount"));
        assertEquals("10.00", receipt.getIntent().getStringExtra("CCF"));
        // 650.00 less the 500.00 sent and the 10.00 fee leaves 140.00.
        assertEquals(new BigDecimal("140.00"), user.dmtBalance);
        assertEquals("gp", server.state.dmtTransfers.get(0).getString("provider"));
    }

    @Test
    public void aTransferWhoseReplyCantBeReadShowsAsPending() throws Exception {
        GPBeneficiaries list = beneficiaries();
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnSelect).performClick();
        GPMoneyTransfer transfer = next(list, GPMoneyTransfer.class);
        pick(transfer.modeDropdown, "IMPS");
        type(transfer, R.id.txtAmount, "500");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        // Waiting for the transfer button makes sure the charges reply has arrived before the
        // routes are swapped.
        assertTrue(Device.waitFor(() -> transfer.transferButton.isShown()));
        // The original handlers are kept so the overrides can wrap them and the finally block can
        // restore them.
        StandInServer.Route send = server.route(ApiUrls.GP_MONEY_TRANSFER), verify = server.route(ApiUrls.GP_TRANSFER_VERIFY_OTP);
        // The real handler still runs, but its reply's "response" field is blanked, so the app
        // cannot read the outcome of the transfer request.
        server.session(ApiUrls.GP_MONEY_TRANSFER, r -> new JSONObject(send.handle(r)).put("response", "").toString());
        // The code-check reply keeps everything except customer_fee, which the receipt path needs.
        server.session(ApiUrls.GP_TRANSFER_VERIFY_OTP, r -> {
            JSONObject reply = new JSONObject(verify.handle(r));
            reply.remove("customer_fee");
            return reply.toString();
        });
        try {
            transfer.findViewById(R.id.btnTransfer).performClick();
            clickInDialog(transfer.getString(R.string.yes));
            enterPin(transfer, "1234");
            assertTrue(toastShows(transfer.getString(R.string.transaction_pending)));

            // The transfer is made, but its receipt's reply lacks the fee.
            server.session(ApiUrls.GP_MONEY_TRANSFER, send);
            // Clears the toasts recorded so far, so the next pending check is met only by the
            // second attempt.
            ShadowToast.reset();
            transfer.findViewById(R.id.btnTransfer).performClick();
            clickInDialog(transfer.getString(R.string.yes));
            enterPin(transfer, "1234");
            GPTransferVerificationCode code = next(transfer, GPTransferVerificationCode.class);
            keys(code, sms(server));
            returnTo(transfer, code);
            assertTrue(toastShows(transfer.getString(R.string.transaction_pending)));
            // Across both attempts the server holds exactly one transfer.
            assertEquals(1, server.state.dmtTransfers.size());
        } finally {
            server.session(ApiUrls.GP_MONEY_TRANSFER, send);
            server.session(ApiUrls.GP_TRANSFER_VERIFY_OTP, verify);
        }
    }

    @Test
    public void wrongInputIsRefusedAndAWrongCodeBooksNothing() throws Exception {
        GPMobileVerification lookup = open(GPMobileVerification.class, intent(GPMobileVerification.class));
        // Submitting with no number is refused by a toast, before any dialog.
        lookup.findViewById(R.id.button_enter).performClick();
        assertTrue(toastShows(lookup.getString(R.string.please_enter_mobile_number)));

        // More than the DMT wallet holds is refused before any code is sent.
        GPBeneficiaries list = beneficiaries();
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnSelect).performClick();
        GPMoneyTransfer transfer = next(list, GPMoneyTransfer.class);
        pick(transfer.modeDropdown, "IMPS");
        type(transfer, R.id.txtAmount, "5000");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        assertTrue(Device.waitFor(() -> transfer.transferButton.isShown()));
        transfer.findViewById(R.id.btnTransfer).performClick();
        clickInDialog(transfer.getString(R.string.yes));
        enterPin(transfer, "1234");
        // 5000 plus its charge comes to 5050.00, above the 650.00 balance, so the app stops after
        // the PIN and opens no code screen.
        assertTrue(toastShows("Insufficient DMT wallet balance: the transfer needs ₹ 5050.00."));

        type(transfer, R.id.txtAmount, "200");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        assertTrue(Device.waitFor(() -> transfer.transferButton.isShown()));
        transfer.findViewById(R.id.btnTransfer).performClick();
        clickInDialog(transfer.getString(R.string.yes));
        enterPin(transfer, "1234");
        GPTransferVerificationCode code = next(transfer, GPTransferVerificationCode.class);
        // Picks whichever of two six-digit codes differs from the one sent, so the entered code is
        // always wrong.
        String wrong = sms(server).equals("000000") ? "111111" : "000000";
        keys(code, wrong);
        assertTrue(toastShows("Invalid verification code."));
        assertTrue(server.state.dmtTransfers.isEmpty());
        // The balance is still 650.00 because the rejected code booked nothing.
        assertEquals(new BigDecimal("650.00"), user.dmtBalance);
    }
}
