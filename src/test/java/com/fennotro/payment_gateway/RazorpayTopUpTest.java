/*
 * Drives AddMoneyPG under Robolectric against the StandInServer that Device.start returns, with a
 * user signed in before each test. A payment test types an amount, taps Pay and reads the order
 * the server made for it. It then calls the activity's Razorpay callbacks directly, with a payment
 * that GatewaySteps builds and signs, so the server's verification decides whether the wallet is
 * credited. The other tests check the amount rules, which apply before any order exists, and what
 * the checkout activity does when it gets no options.
 */
package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.razorpay.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** Razorpay checkout top-up (AddMoneyPG): limit, payment request, checkout, the server's verification. */
@RunWith(RobolectricTestRunner.class)
public class RazorpayTopUpTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /** Types the amount, taps Pay and waits until checkout opens for the server's order. */
    private JSONObject payUntilCheckout(AddMoneyPG pg, String amount) {
        // The limit text must show 100 before the amount is typed;
        // anAmountIsCheckedBeforeAnyOrderIsMade shows that 100 is the floor the amount is checked
        // against.
        assertTrue(Device.waitFor(() -> text(pg, R.id.text1).contains("100")));
        type(pg, R.id.txtUPIAmount, amount);
        pg.findViewById(R.id.btnPayAmount).performClick();
        startedForResult(pg, "com.razorpay.CheckoutActivity");
        // The order is read only after checkout has started, because the Pay tap is what makes the
        // server issue it. Its JSON carries the amount and the order_id.
        return latestOrder(server);
    }

    @Test
    public void aCheckoutPaymentIsVerifiedAndCreditedToTheWallet() throws Exception {
        BigDecimal before = user.balance;
        AddMoneyPG pg = open(AddMoneyPG.class);
        JSONObject order = payUntilCheckout(pg, "250");
        // The order holds the amount exactly as typed: 250 goes in and 250 comes back.
        assertEquals("250", order.getString("amount"));

        // Razorpay answers the app as its checkout does after a captured payment.
        String orderId = order.getString("order_id");
        // The signature is computed from this order id and payment id, so it matches only that
        // pair. onlyAPaymentSignedForAnIssuedOrderIsCredited changes one part or the other and
        // sees no credit.
        pg.onPaymentSuccess("pay_Test0001", razorpayPayment(orderId, "pay_Test0001", razorpaySignature(orderId, "pay_Test0001")));

        // Waiting for the screen to finish lets the verification round trip complete before the
        // balance is read.
        assertTrue(Device.waitFor(pg::isFinishing));
        assertEquals(before.add(new BigDecimal("250")), user.balance);
        // The newest ledger row is the credit, and its remark names the order, so each credit can
        // be traced to the order it came from.
        JSONObject row = user.ledger.get(user.ledger.size() - 1);
        assertEquals("250", row.getString("credit_amount"));
        assertTrue(row.getString("remark").contains(orderId));
    }

    @Test
    public void checkoutOpenedWithoutItsOptionsAnswersWithAnError() {
        // The activity is built with no intent, so checkout receives no options at all.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        assertTrue(checkout.isFinishing());
        // The activity finishes without showing a form and returns the library's
        // invalid-parameters text under the RESULT extra.
        assertEquals(checkout.getString(com.razorpay.R.string.activity_result_invalid_parameters), shadowOf(checkout).getResultIntent().getStringExtra("RESULT"));
    }

    @Test
    public void anAmountIsCheckedBeforeAnyOrderIsMade() {
        AddMoneyPG pg = open(AddMoneyPG.class);
        assertTrue(Device.waitFor(() -> text(pg, R.id.text1).contains("100")));
        pg.findViewById(R.id.btnPayAmount).performClick();
        // An empty field fails first, with please_enter_amount.
        assertEquals(pg.getString(R.string.please_enter_amount), error(pg, R.id.txtUPIAmount));
        type(pg, R.id.txtUPIAmount, "50");
        pg.findViewById(R.id.btnPayAmount).performClick();
        // 50 is below the 100 minimum, so the error is inst_1 filled with 100.
        assertEquals(pg.getString(R.string.inst_1, "100"), error(pg, R.id.txtUPIAmount));
        // Neither rejected tap reached the server: no gateway order was recorded.
        assertTrue(server.state.gatewayOrders.isEmpty());
    }

    @Test
    public void onlyAPaymentSignedForAnIssuedOrderIsCredited() throws Exception {
        BigDecimal before = user.balance;
        AddMoneyPG pg = open(AddMoneyPG.class);
        String orderId = payUntilCheckout(pg, "300").getString("order_id");

        // A correctly signed payment for an order the server never issued is refused, and the
        // toast names the unknown order.
        pg.onPaymentSuccess("pay_Test0002", razorpayPayment("order_Unknown", "pay_Test0002", razorpaySignature("order_Unknown", "pay_Test0002")));
        assertTrue(toastShows("No open payment order order_Unknown"));
        // The real order id with a signature that doesn't match is refused as a failed
        // verification.
        pg.onPaymentSuccess("pay_Test0002", razorpayPayment(orderId, "pay_Test0002", "forged"));
        assertTrue(toastShows("Payment verification failed"));
        // Code 0 with a cancel description shows the generic error prefix followed by
        // payment_cancelled.
        pg.onPaymentError(0, "cancelled", null);
        assertTrue(toastShows(pg.getString(R.string.error) + ": " + pg.getString(R.string.payment_cancelled)));

        // After all three answers the screen is still open and the balance is unchanged, so none
        // of them credited anything.
        assertFalse(pg.isFinishing());
        assertEquals(before, user.balance);
    }
}
