/*
 * Drives the Eko money-transfer screens the same way: open a screen from an intent, set its
 * fields, call its handlers and check the next screen or the server state. A known customer goes
 * straight to the recipient list, while an unknown one registers and confirms the SMS code the
 * server recorded. Adding a recipient first checks the account at the bank and locks the returned
 * name. A transfer needs a mode, its charges and the PIN, and it draws on both the user's DMT
 * wallet and the customer's monthly limit.
 */
package com.fennotro.money_transfer.dmt;

import static com.fennotro.money_transfer.dmt.DmtSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.network.ApiUrls;
import standin.StandInServer;
import standin.State;

/** Money transfer through Eko: customers (remitters) with an SMS code, recipients, transfers. */
@RunWith(RobolectricTestRunner.class)
public class EkoDmtTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    @Test
    public void aKnownCustomerSeesRecipientsAndANewOneRegistersAndVerifiesTheCode() {
        EkoMobileVerification verify = open(EkoMobileVerification.class, intent(EkoMobileVerification.class));
        // Five digits are expected to be refused as an invalid number.
        keypad(verify, "98220");
        assertTrue(toastShows(verify.getString(R.string.please_enter_valid_mobile_number)));
        // Cleared so that the field holds only the ten digits entered next.
        verify.mobileNumberInput.setText("");
        keypad(verify, "9822011223");
        // Unlike the generic flow, a known customer goes straight to the recipients with no dialog
        // to confirm.
        EkoRecipients recipients = next(verify, EkoRecipients.class);
        assertEquals("Ramesh Patil", text(recipients, R.id.tvSenderName));
        assertEquals("Amit Kulkarni", text(row(recipients.listView, 0), R.id.tvBeneficiaryName));

        EkoMobileVerification other = open(EkoMobileVerification.class, intent(EkoMobileVerification.class));
        keypad(other, "9822099887");
        EkoCustomerRegistration registration = next(other, EkoCustomerRegistration.class);
        registration.nameInput.setText("Kiran More");
        // A name alone is not enough: registration asks for the birth date next.
        registration.onRegisterClick(null);
        assertTrue(toastShows(registration.getString(R.string.please_enter_birth_date)));
        registration.birthDateInput.setText("15/06/1990");
        registration.addressInput.setText("4 Station Road, Nashik");
        registration.onRegisterClick(null);
        EkoVerifyOTP otp = next(registration, EkoVerifyOTP.class);
        // The code is read from what the server recorded as sent.
        otp.otpView.setText(lastCode(server));
        // Control returns through registration to the verification screen, which then opens the
        // new customer's recipients.
        returnTo(registration, otp);
        returnTo(other, registration);
        EkoRecipients fresh = next(other, EkoRecipients.class);
        assertEquals("Kiran More", text(fresh, R.id.tvSenderName));
        // The 15/06/1990 entered day first reaches the server as 1990-06-15.
        assertEquals("1990-06-15", server.state.ekoRemitters.get("9822099887").optString("dob"));
    }

    @Test
    public void aRecipientIsVerifiedAtTheBankAndAdded() throws Exception {
        // The limits come as extras, so this screen opens without the verification step.
        EkoRecipients recipients = open(EkoRecipients.class, intent(EkoRecipients.class, "mobile", "9822011223", "used_limit", "0",
                "total_limit", "25000", "available_limit", "25000", "name", "Ramesh Patil"));
        row(recipients.listView, 0);
        recipients.fabAdd.performClick();
        EkoAddRecipient add = next(recipients, EkoAddRecipient.class);
        assertTrue(Device.waitFor(() -> add.bankList != null && add.bankList.size() == 4));
        // Verifying with the form empty is expected to flag the beneficiary name first.
        add.onVerifyClick(null);
        assertEquals(add.getString(R.string.please_enter_beneficiary_name), String.valueOf(add.beneficiaryNameInput.getError()));

        add.beneficiaryNameInput.setText("Ramesh");
        add.bankNameInput.setText("State Bank of India", false);
        add.bankNameInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        add.ifscCodeInput.setText("SBIN0001234");
        add.accountNumberInput.setText("30211234567");
        add.beneficiaryMobileInput.setText("9822077889");
        add.onVerifyClick(null);
        // The bank's holder name arrives in a dialog and, once OK is pressed, replaces the typed
        // Ramesh and locks the field.
        assertTrue(Device.waitFor(() -> dialogText(R.id.tvAccountHolderName).equals("RAMESH PATIL")));
        clickInDialog(add.getString(R.string.ok));
        assertEquals("RAMESH PATIL", add.beneficiaryNameInput.getText().toString());
        assertFalse(add.beneficiaryNameInput.isEnabled());
        add.onAddClick(null);
        returnTo(recipients, add);
        assertTrue(Device.waitFor(() -> count(recipients.listView) == 2));
        // The added recipient, second in the customer's list, is stored as verified.
        assertEquals("1", server.state.ekoRemitters.get("9822011223").getJSONArray("beneficiaries").getJSONObject(1).optString("verified"));
    }

    @Test
    public void aTransferIsPaidWithThePinAndCountsAgainstTheMonthlyLimit() {
        Intent intent = intent(EkoMoneyTransfer.class, "MobileNumber", "9822011223");
        intent.putExtra("Beneficiary", new EkoRecipient("R2001", "ICICI Bank", "9822055667", "Amit Kulkarni", "ICIC0000012", "001201556677"));
        EkoMoneyTransfer transfer = open(EkoMoneyTransfer.class, intent);
        // Waits until the screen's latitude is non-zero before anything is entered.
        assertTrue(Device.waitFor(() -> transfer.latitude != 0.0));
        transfer.amountInput.setText("300");
        transfer.onViewChargesClick(null);
        assertTrue(toastShows(transfer.getString(R.string.please_select_mode)));
        transfer.modeInput.setText(transfer.getString(R.string.imps), false);
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        transfer.onViewChargesClick(null);
        assertTrue(Device.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE));
        // IMPS on 300 costs 10.00, so 310 leaves the wallet.
        assertEquals("10.00", transfer.ccfText.getText().toString());
        transfer.onTransferClick(null);
        confirmWithPin(transfer, "1234");
        DMTReceipt receipt = next(transfer, DMTReceipt.class);
        assertEquals("Amit Kulkarni", text(receipt, R.id.tvBeneficiaryName));
        // 340.00 left after paying 310 means the wallet began at 650.
        assertEquals(new BigDecimal("340.00"), user.dmtBalance);

        EkoMobileVerification verify = open(EkoMobileVerification.class, intent(EkoMobileVerification.class));
        keypad(verify, "9822011223");
        // On reopening, the 300 sent is expected to show as utilized against the customer's limit.
        assertTrue(text(next(verify, EkoRecipients.class), R.id.tvUtilized).endsWith("300.00"));

        // A success reply without "res" opens no receipt: the transfer shows as pending.
        StandInServer.Route route = server.route(ApiUrls.EKO_MONEY_TRANSFER);
        // Keeps the normal reply and drops only its res field.
        server.session(ApiUrls.EKO_MONEY_TRANSFER, r -> {
            JSONObject o = new JSONObject(route.handle(r));
            o.remove("res");
            return o.toString();
        });
        try {
            // Reopened with the same intent, so the customer and recipient are the same.
            EkoMoneyTransfer pending = open(EkoMoneyTransfer.class, intent);
            assertTrue(Device.waitFor(() -> pending.latitude != 0.0));
            pending.amountInput.setText("100");
            pending.modeInput.setText(pending.getString(R.string.imps), false);
            pending.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
            pending.onViewChargesClick(null);
            assertTrue(Device.waitFor(() -> pending.transferButton.getVisibility() == View.VISIBLE));
            pending.onTransferClick(null);
            confirmWithPin(pending, "1234");
            assertTrue(toastShows(pending.getString(R.string.transaction_pending)));
        } finally {
            // Puts back the saved route even if an assertion failed.
            server.session(ApiUrls.EKO_MONEY_TRANSFER, route);
        }
    }
}
