/*
 * Tests the two screens that show the account's own virtual payment address for a UPI transfer,
 * with no gateway checkout involved. The paid helper installs a UPI app, types an amount and taps
 * Pay. It then pulls out the UPI pay intent the screen launched and has the app report success.
 * The tests check the payee and amount in that intent, that the screen closed and that the balance
 * rose. The last test covers the minimum amount and a phone with no UPI app.
 */
package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.UpiApp;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** Paying the account's own Razorpay or Cashfree VPA from a UPI app (RazorpayAddMoneyUPI, AddMoneyCashfreeVPA). */
@RunWith(RobolectricTestRunner.class)
public class VpaTopUpTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /** A UPI app on the phone pays the amount the screen asks (the UPI network brings it to the payee id); the pay intent. */
    private static Intent paid(Activity screen, String amount) {
        // Without this install the screen finds no UPI app and stops with a toast, as the last
        // test shows.
        UpiApp.install();
        type(screen, R.id.txtUPIAmount, amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        // The started activity carries the actual pay intent in EXTRA_INTENT, as a chooser does.
        // Peeking doesn't remove the start from Robolectric's record.
        Intent upi = shadowOf(screen).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Passing true reports a successful payment back to the screen.
        UpiApp.answer(screen, true);
        return upi;
    }

    @Test
    public void theRazorpayVpaIsPaidFromAUpiAppAndTheBankCreditsTheWallet() throws Exception {
        BigDecimal before = user.balance;
        RazorpayAddMoneyUPI screen = open(RazorpayAddMoneyUPI.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        String vpa = text(screen, R.id.tvVPA);
        // The VPA is built from the customer id, so each user has a different address.
        assertEquals("rzp.retail" + user.customerId + "@icici", vpa);

        Intent upi = paid(screen, "400");
        // In a UPI link, pa is the payee address and am is the amount. The intent pays exactly the
        // VPA shown on screen and the 400 that was typed.
        assertEquals(vpa, upi.getData().getQueryParameter("pa"));
        assertEquals("400", upi.getData().getQueryParameter("am"));
        assertTrue(screen.isFinishing());
        assertEquals(before.add(new BigDecimal("400")), user.balance);
    }

    @Test
    public void theCashfreeVpaIsFetchedWhenTheOptionsGaveNone() throws Exception {
        // An empty vpa extra makes the screen fetch the address itself; the wait below sees it
        // appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoneyCashfreeVPA.class).putExtra("vpa", "");
        AddMoneyCashfreeVPA screen = Robolectric.buildActivity(AddMoneyCashfreeVPA.class, intent).setup().get();
        assertTrue(Device.waitFor(() -> text(screen, R.id.tvVPA).equals("cf" + user.mobile + "@yesbank")));
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));

        Intent upi = paid(screen, "150");
        assertEquals("cf" + user.mobile + "@yesbank", upi.getData().getQueryParameter("pa"));
        assertTrue(screen.isFinishing());
        // This absolute figure holds only if the user started at 5000.00: 5000.00 plus 150 gives
        // 5150.00.
        assertEquals(new BigDecimal("5150.00"), user.balance);
    }

    @Test
    public void anAmountBelowTheMinimumOrNoUpiAppStopsThePayment() {
        RazorpayAddMoneyUPI screen = open(RazorpayAddMoneyUPI.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        // 20 is below the 100 minimum, so the amount error is inst_1 filled with 100.
        type(screen, R.id.txtUPIAmount, "20");
        screen.findViewById(R.id.btnPayAmount).performClick();
        assertEquals(screen.getString(R.string.inst_1, "100"), error(screen, R.id.txtUPIAmount));

        type(screen, R.id.txtUPIAmount, "200");
        screen.findViewById(R.id.btnPayAmount).performClick();
        // 200 passes the limit, but no UPI app was installed in this test, so the screen shows a
        // toast and stays open.
        assertTrue(toastShows(screen.getString(R.string.no_upi_app_found)));
        assertFalse(screen.isFinishing());
    }
}
