/*
 * Drives the Teldevik money-transfer screens under Robolectric against the StandInServer returned
 * by Device.start before each test, with a user signed in through DmtSteps. A test opens a screen
 * with an intent, follows the activity each click starts with next, and comes back with returnTo
 * once the started screen finishes. lookUp, beneficiaries, kyc and transferForm hold the form
 * filling that several tests share. Assertions read the views, the extras passed on, and the
 * server's state: its remitters, its transfers list and the user's DMT balance. A test that swaps
 * a server route puts it back in a finally block.
 */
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import app.network.ApiUrls;
import standin.StandInServer;
import standin.State;

/** Money transfer through Teldevik: remitter sign-up with an OTP, beneficiaries checked with the bank, a transfer after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class TeldevikDmtTest {

    private StandInServer server;
    /**
     * The signed-in user whose dmtBalance the transfer test checks.
     */
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = DmtSteps.signIn(server);
    }

    /**
     * Ticks the terms box before pressing enter, so the press is judged on the typed number alone.
     */
    private TeldevikMobileVerification lookUp(String mobile) {
        TeldevikMobileVerification screen = open(TeldevikMobileVerification.class, intent(TeldevikMobileVerification.class));
        type(screen, R.id.txtMobileNumber, mobile);
        ((CheckBox) screen.findViewById(R.id.cbTerms)).setChecked(true);
        screen.findViewById(R.id.button_enter).performClick();
        return screen;
    }

    /**
     * Opens the list for RAMESH with the name, mobile and limit extras the screen expects. It then
     * waits until the adapter is set and holds exactly count rows, so callers start from a known
     * list size (1 in every caller here).
     */
    private TeldevikBeneficiaries beneficiaries(int count) {
        TeldevikBeneficiaries list = open(TeldevikBeneficiaries.class, intent(TeldevikBeneficiaries.class)
                .putExtra("fname", "Ramesh").putExtra("lname", "Patil").putExtra("mobile", RAMESH).putExtra("limit", "25000"));
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == count));
        return list;
    }

    /**
     * Fills birth date, address and pincode; the registration, add, verify and transfer screens
     * all use these ids, so one helper serves all four.
     */
    private static void kyc(Activity screen) {
        type(screen, R.id.txtBirthDate, "15/06/1984");
        type(screen, R.id.txtAddress, "21 MG Road, Pune");
        type(screen, R.id.txtPincode, "411001");
    }

    @Test
    public void aNewRemitterRegistersWithTheOtpAndReachesTheBeneficiaries() throws Exception {
        // A number the server has no remitter for leads from the lookup on to the registration
        // form.
        TeldevikMobileVerification lookup = lookUp("9822099003");
        TeldevikRemitterRegistration registration = next(lookup, TeldevikRemitterRegistration.class);
        assertEquals("9822099003", text(registration, R.id.txtMobileNumber));
        type(registration, R.id.txtFirstName, "Kiran");
        type(registration, R.id.txtLastName, "More");
        kyc(registration);
        // sms(server) supplies the OTP the server holds for this registration, so the form submits
        // the code the server expects.
        type(registration, R.id.txtOTP, sms(server));
        registration.findViewById(R.id.btnRegister).performClick();
        // Once registration finishes, control is back on the lookup screen, which then goes on to
        // the beneficiaries.
        returnTo(lookup, registration);

        TeldevikBeneficiaries list = next(lookup, TeldevikBeneficiaries.class);
        assertEquals("Kiran More", text(list, R.id.tvSenderName));
        assertEquals("25000", text(list, R.id.tvLimit));
    }

    @Test
    public void aBeneficiaryIsAddedVerifiedWithTheBankAndAnotherDeleted() throws Exception {
        // Starts from one beneficiary, so the one added here sits at index 1 and the original
        // stays at index 0.
        TeldevikBeneficiaries list = beneficiaries(1);
        list.addButton.performClick();
        TeldevikAddBeneficiary add = next(list, TeldevikAddBeneficiary.class);
        pick(add.bankInput, "Bank of Maharashtra");
        type(add, R.id.txtBeneficiaryName, "Priya Joshi");
        type(add, R.id.txtAccountNumber, "60123456789");
        type(add, R.id.txtIFSCCode, "MAHB0000456");
        kyc(add);
        add.findViewById(R.id.btnAdd).performClick();
        returnTo(list, add);
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 2));

        // The row is built through the adapter's getView rather than found on screen, and its
        // verify button is pressed; index 1 is the beneficiary just added.
        list.beneficiaryList.getAdapter().getView(1, null, list.beneficiaryList).findViewById(R.id.btnVerify).performClick();
        TeldevikVerifyBeneficiary verify = next(list, TeldevikVerifyBeneficiary.class);
        kyc(verify);
        verify.findViewById(R.id.btnVerify).performClick();
        // The bank's answer shows in a dialog; the wait covers both the dialog appearing and its
        // holder-name view existing.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountHolderName) != null));
        // The holder name comes back in capitals, although "Priya Joshi" was typed.
        assertEquals("PRIYA JOSHI", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAccountHolderName)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        returnTo(list, verify);
        // Checked on the server rather than the screen: index 1 of the remitter's beneficiaries
        // array is the added one.
        assertEquals("1", server.state.teldevikRemitters.get(RAMESH).getJSONArray("beneficiaries").getJSONObject(1).getString("verified"));

        // Deleting the original beneficiary asks for confirmation in a dialog whose button carries
        // the delete string; afterwards only the verified one is left.
        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnDelete).performClick();
        clickInDialog(list.getString(R.string.delete));
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 1));
    }

    /**
     * Selects the only beneficiary, picks NEFT, enters the amount and asks for the charges. The
     * wait on transferLayout has to come before kyc and the remark are typed, because that part of
     * the form only shows after the charges. Pressing transfer and answering yes leads on to the
     * PIN screen, which callers handle with enterPin or next.
     */
    private TeldevikMoneyTransfer transferForm(String amount) {
        TeldevikBeneficiaries list = beneficiaries(1);
        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnSelect).performClick();
        TeldevikMoneyTransfer transfer = next(list, TeldevikMoneyTransfer.class);
        pick(transfer.modeField, transfer.getString(R.string.neft));
        type(transfer, R.id.txtAmount, amount);
        transfer.findViewById(R.id.btnViewCharges).performClick();
        assertTrue(Device.waitFor(() -> transfer.transferLayout.isShown()));
        kyc(transfer);
        type(transfer, R.id.txtRemark, "School fees");
        transfer.findViewById(R.id.btnTransfer).performClick();
        clickInDialog(transfer.getString(R.string.yes));
        return transfer;
    }

    @Test
    public void moneyIsSentAfterThePinAndTheReceiptShowsIt() throws Exception {
        TeldevikMoneyTransfer transfer = transferForm("600");
        // The charge for 600 is 5.00. It is also 5.00 for 700, as the 705.00 quoted in the refusal
        // test shows.
        assertEquals("5.00", text(transfer, R.id.tvCharges));
        enterPin(transfer, "1234");

        DMTReceipt receipt = next(transfer, DMTReceipt.class);
        assertEquals("600", receipt.getIntent().getStringExtra("Amount"));
        assertEquals("5.00", receipt.getIntent().getStringExtra("CCF"));
        // What is left once 600 plus the 5.00 charge has been debited.
        assertEquals(new BigDecimal("45.00"), user.dmtBalance);
        assertEquals("teldevik", server.state.dmtTransfers.get(0).getString("provider"));

        // A success reply without rrn opens no receipt: the transfer shows as pending.
        StandInServer.Route route = server.route(ApiUrls.TELDEVIK_TRANSFER);
        // The current route is saved first and restored in finally, so only this second transfer
        // gets the reply without rrn.
        server.session(ApiUrls.TELDEVIK_TRANSFER, r -> "{\"status\":\"1\",\"message\":\"Accepted\"}");
        try {
            TeldevikMoneyTransfer pending = transferForm("600");
            enterPin(pending, "1234");
            assertTrue(toastShows(pending.getString(R.string.transaction_pending)));
        } finally {
            server.session(ApiUrls.TELDEVIK_TRANSFER, route);
        }
    }

    @Test
    public void aShortNumberAWrongPinAndTooLargeAnAmountAreRefused() throws Exception {
        // Five digits are too short and get the valid-number toast.
        TeldevikMobileVerification lookup = lookUp("98220");
        assertTrue(toastShows(lookup.getString(R.string.please_enter_valid_mobile_number)));

        TeldevikMoneyTransfer transfer = transferForm("600");
        // keys types on the PIN screen's own keypad, unlike enterPin; after a wrong PIN that
        // screen is still open.
        EnterPIN pin = next(transfer, EnterPIN.class);
        keys(pin, "9999");
        assertTrue(toastShows(pin.getString(R.string.please_enter_valid_pin)));
        assertFalse(pin.isFinishing());

        // 700 plus the 5.00 charge comes to 705.00, more than is left in the wallet. The refusal
        // comes back as a toast quoting that sum, and no transfer is recorded.
        TeldevikMoneyTransfer large = transferForm("700");
        enterPin(large, "1234");
        assertTrue(toastShows("Insufficient DMT wallet balance: the transfer needs ₹ 705.00."));
        assertTrue(server.state.dmtTransfers.isEmpty());
    }
}
