/*
 * Opens the UTI services screen as the home tile does, with both the uti_registration and
 * uti_coupon extras true, and follows two accounts through it against a StandInServer. One account
 * is already a registered PSA agent and buys coupons; the test checks the price and the wallet
 * debit in State. The other account has no registration, submits one from its profile and is held
 * at the submitted state. It can buy only after AccountRoutes.approveUti changes the server's
 * record. signIn and toast come from AccountServicesTest, so each test signs in its own account
 * after start().
 */
package com.fennotro.other_services;

import static com.fennotro.money_transfer.dmt.DmtSteps.next;
import static com.fennotro.money_transfer.dmt.DmtSteps.open;
import static com.fennotro.money_transfer.dmt.DmtSteps.returnTo;
import static com.fennotro.other_services.AccountServicesTest.signIn;
import static com.fennotro.other_services.AccountServicesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.other_services.uti_services.UTIServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.AccountRoutes;
import standin.StandInServer;
import standin.State;

/** UTI PAN-card services, as the home tile opens them: PSA registration and coupons paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class UtiServicesTest {

    /**
     * Only the server is kept, because each test signs in a different account.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    private static UTIServices uti() {
        // Each call opens a new screen that asks for the account's status again, which the second
        // test relies on after approval.
        return open(UTIServices.class, new Intent().putExtra("uti_registration", true).putExtra("uti_coupon", true));
    }

    @Test
    public void aRegisteredAgentBuysCouponsFromTheWallet() {
        State.User user = signIn(server, "9876543210");
        UTIServices uti = uti();
        // The PSA id and the button visibilities are read only after the details layout shows,
        // that is, after the status reply.
        assertTrue(Device.waitFor(() -> uti.detailsLayout.getVisibility() == View.VISIBLE));
        assertEquals("PSA1001MH", uti.psaIdView.getText().toString());
        assertEquals(View.GONE, uti.registerUTIButton.getVisibility());
        uti.applyCouponButton.performClick();
        ApplyCoupon coupon = next(uti, ApplyCoupon.class);
        assertEquals("PSA1001MH", coupon.psaIdInput.getText().toString());
        // The unit price comes from the server: 107.00 per coupon.
        assertTrue(Device.waitFor(() -> coupon.unitPriceView.getText().toString().equals("107.00")));

        coupon.purchaseButton.performClick();
        // Purchasing with no quantity chosen only shows a toast.
        assertTrue(toast(coupon.getString(R.string.please_select_coupon_quantity)));
        // setText with false skips dropdown filtering; the item-click listener is then invoked by
        // hand at position 1 to choose 2, so the price becomes 2 × 107 = 214.
        coupon.quantityInput.setText("2", false);
        coupon.quantityInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("214", coupon.priceInput.getText().toString());
        coupon.purchaseButton.performClick();
        assertTrue(toast("2 coupon(s) purchased. ₹ 214.00 debited from your wallet."));
        returnTo(uti, coupon);
        // A balance of 4786.00 after a 214.00 debit means the account began at 5000.00.
        assertEquals(new BigDecimal("4786.00"), user.balance);
        // The coupon list reloads after returning, and its first item is the purchase of 2.
        assertTrue(Device.waitFor(() -> uti.couponRecyclerView.getAdapter() != null && uti.couponRecyclerView.getAdapter().getItemCount() >= 1));
        assertEquals("2", uti.couponItems.get(0).quantity);
    }

    @Test
    public void anAgentRegistersFromItsProfileAndBuysOnceApproved() throws Exception {
        State.User user = signIn(server, "9876501234");
        UTIServices before = uti();
        // This account has no registration, so the coupon button stays hidden, the list is empty
        // and the register button shows.
        assertTrue(Device.waitFor(() -> before.couponRecyclerView.getAdapter() != null && before.applyCouponButton.getVisibility() == View.GONE));
        assertEquals(0, before.couponRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, before.registerUTIButton.getVisibility());
        before.registerUTIButton.performClick();
        UTIRegistration registration = next(before, UTIRegistration.class);
        // The form is filled from the profile; the status reply may come first (then the button stays hidden), so the click's own check decides.
        assertTrue(Device.waitFor(() -> registration.panInput.getText().toString().equals("AKJPJ5678L")));
        registration.onRegisterClick(registration.registerButton);
        // The server assigns PSA901, and the registration screen finishes after submitting.
        assertTrue(toast("Your UTI PSA registration request is submitted. PSA ID: PSA901."));
        assertTrue(registration.isFinishing());

        // Until UTI approves it, the form says it is submitted and coupons can't be bought.
        UTIRegistration again = open(UTIRegistration.class, new Intent());
        // A new registration screen now shows the submitted note and hides the register button.
        assertTrue(Device.waitFor(() -> again.noteView.getVisibility() == View.VISIBLE));
        assertEquals(again.getString(R.string.uti_registration_request_is_already_submitted), again.noteView.getText().toString());
        assertEquals(View.GONE, again.registerButton.getVisibility());

        // approveUti changes only the server's record; a freshly opened UTIServices then shows
        // PSA901 and the coupon button.
        assertTrue(AccountRoutes.approveUti(user));
        UTIServices after = uti();
        assertTrue(Device.waitFor(() -> after.psaIdView.getText().toString().equals("PSA901")));
        assertEquals(View.VISIBLE, after.applyCouponButton.getVisibility());
    }
}
