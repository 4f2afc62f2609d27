package com.fennotro.money_transfer.dmt;

import static com.fennotro.money_transfer.dmt.DmtSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.network.ApiUrls;
import standin.StandInServer;
import standin.State;

/** Money transfer through Netlink: senders, beneficiaries, transfers. */
@RunWith(RobolectricTestRunner.class)
public class NetlinkDmtTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    @Test
    public void aKnownSenderSeesBeneficiariesAndANewOneIsRegistered() {
        NetlinkMobileVerification verify = open(NetlinkMobileVerification.class, intent(NetlinkMobileVerification.class));
        // A known number goes straight to the beneficiary list, with no registration step.
        keypad(verify, "9822011223");
        NetlinkBeneficiaries list = next(verify, NetlinkBeneficiaries.class);
        assertEquals("Ramesh Patil", text(list, R.id.tvSenderName));
        assertEquals("Priya Joshi", text(row(list.listView, 0), R.id.tvBeneficiaryName));

        NetlinkMobileVerification other = open(NetlinkMobileVerification.class, intent(NetlinkMobileVerification.class));
        keypad(other, "9822099887");
        NetlinkSenderRegistration registration = next(other, NetlinkSenderRegistration.class);
        // With the name empty, the handler sets an error on the name field and does not register.
        registration.onRegisterClick(null);
        assertEquals(registration.getString(R.string.please_enter_name), String.valueOf(registration.nameInput.getError()));
        registration.nameInput.setText("Kiran More");
        registration.onRegisterClick(null);
        // The second call registers, and the registration screen closes back to the lookup, which
        // opens the list.
        returnTo(other, registration);
        assertEquals("Kiran More", text(next(other, NetlinkBeneficiaries.class), R.id.tvSenderName));
        // The last outbox entry is the registration message sent to the new number.
        assertTrue(server.state.outbox.get(server.state.outbox.size() - 1).startsWith("9822099887: you are registered"));
    }

    @Test
    public void aBeneficiaryIsVerifiedAddedAndDeleted() {
        NetlinkBeneficiaries list = open(NetlinkBeneficiaries.class, intent(NetlinkBeneficiaries.class, "name", "Ramesh Patil", "mobile", "9822011223",
                "sender_id", "NS11223", "remaining_limit", "25000", "consumed", "0"));
        row(list.listView, 0);
        list.addButton.performClick();
        NetlinkAddBeneficiary add = next(list, NetlinkAddBeneficiary.class);
        // Waits for the four banks to load before the bank field is used.
        assertTrue(Device.waitFor(() -> add.banks != null && add.banks.size() == 4));
        add.beneficiaryNameInput.setText("Ramesh");
        // A name alone is not enough: verification stops at the empty bank field.
        add.onVerifyClick(null);
        assertEquals(add.getString(R.string.please_enter_bank), String.valueOf(add.bankInput.getError()));

        // Passing false sets the text without starting the dropdown's filtering.
        add.bankInput.setText("State Bank of India", false);
        // A ListView carrying the field's adapter stands as the parent, so the listener reads
        // suggestion 0 as a real dropdown click would.
        ListView suggestions = new ListView(add);
        suggestions.setAdapter(add.bankInput.getAdapter());
        add.bankInput.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Choosing the bank fills its IFSC, which is then replaced by a branch code.
        assertEquals("SBIN0000001", add.ifscInput.getText().toString());
        add.ifscInput.setText("SBIN0001234");
        add.accountNumberInput.setText("30211234567");
        add.onVerifyClick(null);
        assertTrue(Device.waitFor(() -> dialogText(R.id.tvAccountHolderName).equals("RAMESH PATIL")));
        clickInDialog(add.getString(R.string.ok));
        // Adding only after the verification dialog is closed; then the screen closes back to the
        // list.
        add.onAddClick(null);
        returnTo(list, add);
        assertTrue(Device.waitFor(() -> count(list.listView) == 2));

        // Row 0 is the seeded Priya Joshi, so after deletion the verified beneficiary is the only
        // row.
        row(list.listView, 0).findViewById(R.id.btnDelete).performClick();
        clickInDialog(list.getString(R.string.delete));
        assertTrue(Device.waitFor(() -> count(list.listView) == 1));
        assertEquals("RAMESH PATIL", text(row(list.listView, 0), R.id.tvBeneficiaryName));
    }

    @Test
    public void aTransferIsPaidWithThePinAndTheSenderLimitShowsIt() {
        Intent intent = intent(NetlinkMoneyTransfer.class, "MobileNumber", "9822011223");
        intent.putExtra("Beneficiary", new NetlinkBeneficiary("Priya Joshi", "", "Bank of Maharashtra", "60123456789", "MAHB0000456", "N3001", "NS11223"));
        NetlinkMoneyTransfer transfer = open(NetlinkMoneyTransfer.class, intent);
        // With no amount, only a field error is set and no charges are fetched.
        transfer.onViewChargesClick(null);
        assertEquals(transfer.getString(R.string.please_enter_amount), String.valueOf(transfer.amountInput.getError()));
        transfer.amountInput.setText("200");
        transfer.onViewChargesClick(null);
        assertTrue(Device.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE));
        // The 10.00 charge on 200 is what the balance check relies on.
        assertEquals("10.00", transfer.chargesText.getText().toString());
        transfer.onTransferClick(null);
        confirmWithPin(transfer, "1234");
        assertEquals("Priya Joshi", text(next(transfer, DMTReceipt.class), R.id.tvBeneficiaryName));
        // 650.00 less 200 sent and the 10.00 charge leaves 440.00.
        assertEquals(new BigDecimal("440.00"), user.dmtBalance);

        NetlinkMobileVerification verify = open(NetlinkMobileVerification.class, intent(NetlinkMobileVerification.class));
        keypad(verify, "9822011223");
        // The sender's used limit counts only the 200.00 sent, not the charge.
        assertEquals("₹ 200.00", text(next(verify, NetlinkBeneficiaries.class), R.id.tvUtilized));

        // A success reply without "res" opens no receipt: the transfer shows as pending.
        StandInServer.Route route = server.route(ApiUrls.TRANSFER_URL);
        // Runs the real transfer and then drops "res" from its reply.
        server.session(ApiUrls.TRANSFER_URL, r -> {
            JSONObject o = new JSONObject(route.handle(r));
            o.remove("res");
            return o.toString();
        });
        try {
            // Reuses the same intent, so the same sender and beneficiary are paid.
            NetlinkMoneyTransfer pending = open(NetlinkMoneyTransfer.class, intent);
            pending.amountInput.setText("100");
            pending.onViewChargesClick(null);
            assertTrue(Device.waitFor(() -> pending.transferButton.getVisibility() == View.VISIBLE));
            pending.onTransferClick(null);
            confirmWithPin(pending, "1234");
            assertTrue(toastShows(pending.getString(R.string.transaction_pending)));
        } finally {
            // Runs even if an assertion fails, so the wrapped route never outlives this test.
            server.session(ApiUrls.TRANSFER_URL, route);
        }
    }
}
