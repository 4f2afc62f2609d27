package com.fennotro.money_transfer.dmt;

import static com.fennotro.money_transfer.dmt.ProviderSteps.RAMESH;
import static com.fennotro.money_transfer.dmt.ProviderSteps.clickInDialog;
import static com.fennotro.money_transfer.dmt.ProviderSteps.enterPin;
import static com.fennotro.money_transfer.dmt.DmtSteps.intent;
import static com.fennotro.money_transfer.dmt.ProviderSteps.keys;
import static com.fennotro.money_transfer.dmt.DmtSteps.next;
import static com.fennotro.money_transfer.dmt.DmtSteps.open;
import static com.fennotro.money_transfer.dmt.DmtSteps.returnTo;
import static com.fennotro.money_transfer.dmt.ProviderSteps.sms;
import static com.fennotro.money_transfer.dmt.ProviderSteps.text;
import static com.fennotro.money_transfer.dmt.ProviderSteps.toastShows;
import static com.fennotro.money_transfer.dmt.ProviderSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.network.ApiUrls;
import standin.StandInServer;
import standin.State;

/** Money transfer through InstantPay: remitter sign-up with a code, UPI beneficiaries, a transfer confirmed by OTP and PIN. */
@RunWith(RobolectricTestRunner.class)
public class InstantPayDmtTest {

    /**
     * Fresh for each test via start, so beneficiaries deleted or added in one test are back to the
     * seeded two in the next.
     */
    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = DmtSteps.signIn(server);
    }

    /**
     * Sets the terms checkbox before submitting, so the same helper covers both the accepted path
     * and the refusal toast.
     */
    private INSTPayMobileVerification lookUp(String mobile, boolean terms) {
        INSTPayMobileVerification screen = open(INSTPayMobileVerification.class, intent(INSTPayMobileVerification.class));
        type(screen, R.id.txtMobileNumber, mobile);
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(terms);
        screen.findViewById(R.id.button_enter).performClick();
        return screen;
    }

    /** The list as INSTPayMobileVerification opens it for Ramesh. */
    private INSTPayBeneficiaries beneficiaries(int count) {
        // beneficiaryList is an empty list here, so the rows counted below do not come from this
        // extra.
        Intent found = intent(INSTPayBeneficiaries.class).putExtra("name", "Ramesh Patil").putExtra("mobile", RAMESH).putExtra("total", "25000")
                .putExtra("consumed", "0").putExtra("remaining", "25000").putExtra("beneficiaryList", new ArrayList<>()).putExtra("imps", "1")
                .putExtra("neft", "1").putExtra("remitter_id", "IP7001");
        INSTPayBeneficiaries list = open(INSTPayBeneficiaries.class, found);
        // Waits for an exact count rather than any rows, so a test can rely on both seeded rows
        // being present before it picks one by index.
        assertTrue(Device.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == count));
        return list;
    }

    @Test
    public void aNewRemitterRegistersConfirmsTheCodeAndReachesTheBeneficiaries() throws Exception {
        INSTPayMobileVerification lookup = lookUp("9822099002", true);
        // With terms accepted, an unknown number leads to registration.
        INSTPayRemitterRegistration registration = next(lookup, INSTPayRemitterRegistration.class);
        type(registration, R.id.txtFirstName, "Kiran");
        type(registration, R.id.txtLastName, "More");
        type(registration, R.id.txtPincode, "422001");
        registration.findViewById(R.id.btnRegister).performClick();
        INSTPayRemitterVerificationCode code = next(registration, INSTPayRemitterVerificationCode.class);
        keys(code, sms(server));
        // The code screen closes to registration, which closes to the lookup screen; only then
        // does the lookup open the beneficiary list.
        returnTo(registration, code);
        returnTo(lookup, registration);

        INSTPayBeneficiaries list = next(lookup, INSTPayBeneficiaries.class);
        assertEquals("Kiran More", text(list, R.id.tvSenderName));
        // The server marks the remitter verified with the string "1".
        assertEquals("1", server.state.instpayRemitters.get("9822099002").getString("verified"));
    }

    @Test
    public void aBeneficiaryIsDeletedAndAVerifiedUpiIdAdded() throws Exception {
        INSTPayBeneficiaries list = beneficiaries(2);
        // Deleting row 1 leaves one row; the UPI beneficiary added next then sits at index 1 in
        // the server's list.
        list.listView.getAdapter().getView(1, null, list.listView).findViewById(R.id.btnDelete).performClick();
        clickInDialog(list.getString(R.string.delete));
        assertTrue(Device.waitFor(() -> list.listView.getAdapter().getCount() == 1));

        list.addButton.performClick();
        INSTPayAddBeneficiary add = next(list, INSTPayAddBeneficiary.class);
        // Waits until the screen has a non-zero latitude before the form is filled.
        assertTrue(Device.waitFor(() -> add.latitude != 0.0));
        ((RadioButton) add.findViewById(R.id.rbUPI)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.rbGooglePay)).setChecked(true);
        type(add, R.id.txtGooglePeUPIID, "amitk@ibl");
        add.findViewById(R.id.btnUPIVerify).performClick();
        // Waits for the verification dialog to carry an account-holder field before reading it.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountHolderName) != null));
        assertEquals("AMIT KULKARNI", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountHolderName)).getText().toString());
        // Closing the dialog with OK comes before the mobile number is typed and the beneficiary
        // added.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        type(add, R.id.txtMobileNumber, "9822055667");
        add.findViewById(R.id.btnAdd).performClick();
        returnTo(list, add);
        assertTrue(Device.waitFor(() -> list.listView.getAdapter().getCount() == 2));
        // The UPI id is stored in the beneficiary's account_number field.
        assertEquals("amitk@ibl", server.state.instpayRemitters.get(RAMESH).getJSONArray("beneficiaries").getJSONObject(1).getString("account_number"));
    }

    /**
     * Opens the list with two rows, selects the given row and waits until the transfer screen has
     * a location and reports that an OTP is required.
     */
    private INSTPayMoneyTransfer transferTo(int row) {
        INSTPayBeneficiaries list = beneficiaries(2);
        list.listView.getAdapter().getView(row, null, list.listView).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer transfer = next(list, INSTPayMoneyTransfer.class);
        // Both conditions are needed before the charges, OTP and transfer buttons are used.
        assertTrue(Device.waitFor(() -> transfer.latitude != 0.0 && transfer.otpRequired));
        return transfer;
    }

    @Test
    public void moneyIsSentByUpiAfterTheOtpAndThePinAndTheReceiptShowsIt() throws Exception {
        INSTPayMoneyTransfer transfer = transferTo(0);
        // Row 0 opens with the UPI mode already set.
        assertEquals(transfer.getString(R.string.upi), text(transfer, R.id.txtMode));
        type(transfer, R.id.txtAmount, "300");
        type(transfer, R.id.txtRemark, "Rent");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        assertTrue(Device.waitFor(() -> text(transfer, R.id.tvCharges).equals("10.00")));
        // The OTP is sent after the charges; the transfer button only shows once it is sent.
        transfer.findViewById(R.id.btnSendOTP).performClick();
        assertTrue(Device.waitFor(() -> transfer.transferButton.isShown()));
        type(transfer, R.id.txtOTP, sms(server));
        transfer.findViewById(R.id.btnTransfer).performClick();
        clickInDialog(transfer.getString(R.string.yes));
        enterPin(transfer, "1234");

        DMTReceipt receipt = next(transfer, DMTReceipt.class);
        // The receipt carries the amount as typed, "300", without decimals.
        assertEquals("300", receipt.getIntent().getStringExtra("Amount"));
        // 650.00 less 300 sent and the 10.00 charge leaves 340.00.
        assertEquals(new BigDecimal("340.00"), user.dmtBalance);
        assertEquals("UPI", server.state.dmtTransfers.get(0).getString("operator_name"));

        // A success reply without its message shows the transfer as pending.
        StandInServer.Route route = server.route(ApiUrls.TRANSFER_URL);
        // Replaces the transfer reply with a bare status of "1" and no message; the saved route is
        // restored in the finally block.
        server.session(ApiUrls.TRANSFER_URL, r -> "{\"status\":\"1\"}");
        try {
            // A second transfer screen is opened from the list, with the first one's receipt left
            // behind.
            INSTPayMoneyTransfer pending = transferTo(0);
            type(pending, R.id.txtAmount, "100");
            type(pending, R.id.txtRemark, "Rent");
            pending.findViewById(R.id.btnViewCharges).performClick();
            assertTrue(Device.waitFor(() -> pending.sendOtpButton.isShown()));
            pending.findViewById(R.id.btnSendOTP).performClick();
            assertTrue(Device.waitFor(() -> pending.transferButton.isShown()));
            type(pending, R.id.txtOTP, sms(server));
            pending.findViewById(R.id.btnTransfer).performClick();
            clickInDialog(pending.getString(R.string.yes));
            enterPin(pending, "1234");
            // The same flow that ended in a receipt now ends in the pending toast.
            assertTrue(toastShows(pending.getString(R.string.transaction_pending)));
        } finally {
            server.session(ApiUrls.TRANSFER_URL, route);
        }
    }

    @Test
    public void missingTermsAndAWrongOtpAreRefused() throws Exception {
        INSTPayMobileVerification lookup = lookUp(RAMESH, false);
        // With the box unchecked, submitting is refused by a toast even for a known number.
        assertTrue(toastShows(lookup.getString(R.string.please_check_terms_and_conditions)));

        INSTPayMoneyTransfer transfer = transferTo(1);
        // Row 1 is switched to IMPS before the amount is entered.
        ProviderSteps.pick(transfer.transferMode, transfer.getString(R.string.imps));
        type(transfer, R.id.txtAmount, "300");
        type(transfer, R.id.txtRemark, "Fees");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        assertTrue(Device.waitFor(() -> transfer.sendOtpButton.isShown()));
        transfer.findViewById(R.id.btnSendOTP).performClick();
        assertTrue(Device.waitFor(() -> transfer.transferButton.isShown()));
        // A two-digit OTP cannot match the one sent; the refusal comes only after the PIN.
        type(transfer, R.id.txtOTP, "12");
        transfer.findViewById(R.id.btnTransfer).performClick();
        clickInDialog(transfer.getString(R.string.yes));
        enterPin(transfer, "1234");
        assertTrue(toastShows("Invalid OTP: send the OTP for this amount again."));
        assertTrue(server.state.dmtTransfers.isEmpty());
        // The balance stays at 650.00 because nothing was booked.
        assertEquals(new BigDecimal("650.00"), user.dmtBalance);
    }
}
