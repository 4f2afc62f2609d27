/*
 * Pays into the wallet through the Cashfree screen opened with its netbanking extra, and checks
 * that only a result carrying a valid Cashfree signature credits the account. checkout() types the
 * amount and picks up the CFPaymentActivity the screen starts for a result. The test's function
 * then builds that activity's result Bundle, or a null return backs out. checkout() passes the
 * outcome back through Robolectric's shadow and drains the main looper. The server checks the
 * result; the tests read the balance, the newest ledger remark and the order's paid flag from
 * State.
 */
package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.gocashfree.cashfreesdk.CFPaymentActivity;
import com.gocashfree.cashfreesdk.CFPaymentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** Cashfree top-up (AddMoneyCashfree, one row per method on the home's add-money options): order, checkout, the server's check. */
@RunWith(RobolectricTestRunner.class)
public class CashfreeTopUpTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /** Pays the amount by net banking up to Cashfree's checkout, which then answers with its result. */
    private void checkout(AddMoneyCashfree screen, String amount, java.util.function.Function<Intent, Bundle> gateway) {
        // Waits until text1 shows 100, which shows the screen's first reply has arrived before the
        // amount is typed.
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        type(screen, R.id.txtUPIAmount, amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        Intent started = startedForResult(screen, CFPaymentActivity.class.getName());
        // The netbanking extra becomes Cashfree's payment mode nb.
        assertEquals("nb", started.getStringExtra(CFPaymentService.PARAM_PAYMENT_MODES));
        // The checkout is built from the exact intent the screen started, so it carries the
        // order's extras.
        CFPaymentActivity cashfree = Robolectric.buildActivity(CFPaymentActivity.class, started).setup().get();
        Bundle result = gateway.apply(started);
        // A null Bundle means the user backs out of checkout; otherwise finishWith sets the given
        // Bundle as the checkout's result.
        if (result == null) {
            cashfree.onBackPressed();
        } else {
            cashfree.finishWith(result);
        }
        // The checkout's result code and intent are handed back to the screen's result handler by
        // hand, and idling the main looper runs whatever that posts, including the server check.
        shadowOf(screen).receiveResult(started, shadowOf(cashfree).getResultCode(), shadowOf(cashfree).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNetBankingPaymentConfirmedByCashfreeIsCredited() throws Exception {
        BigDecimal before = user.balance;
        AddMoneyCashfree screen = open(AddMoneyCashfree.class, "netbanking");
        checkout(screen, "500", started -> {
            // The values follow the field order cashfreeSignature signs. The orderId is taken from
            // the started intent so it matches the server's order, and the signature is computed
            // over this same array.
            String[] f = {started.getStringExtra("orderId"), "500", "CF-REF-1", "SUCCESS", "NET_BANKING", "Transaction successful", "2026-12-15 10:00:00"};
            Bundle result = new Bundle();
            String[] keys = {"orderId", "orderAmount", "referenceId", "txStatus", "paymentMode", "txMsg", "txTime"};
            for (int i = 0; i < keys.length; i++) {
                result.putString(keys[i], f[i]);
            }
            try {
                result.putString("signature", cashfreeSignature(f));
            } catch (Exception e) {
                // Function.apply cannot throw checked exceptions, so a reflection failure is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return result;
        });
        // A verified payment finishes the screen, adds exactly 500, and the newest ledger remark
        // carries Cashfree's reference id.
        assertTrue(Device.waitFor(screen::isFinishing));
        assertEquals(before.add(new BigDecimal("500")), user.balance);
        assertTrue(user.ledger.get(user.ledger.size() - 1).getString("remark").contains("CF-REF-1"));
    }

    @Test
    public void aCancelledCheckoutOrAnUnsignedResultAddsNothing() throws Exception {
        BigDecimal before = user.balance;
        AddMoneyCashfree screen = open(AddMoneyCashfree.class, "netbanking");
        screen.findViewById(R.id.btnPayAmount).performClick();
        // Paying with no amount sets a field error and starts nothing.
        assertEquals(screen.getString(R.string.please_enter_amount), error(screen, R.id.txtUPIAmount));

        // The null result plays a back press on the checkout, which the screen reports as
        // cancelled.
        checkout(screen, "500", started -> null);
        assertTrue(toastShows("Transaction cancelled by the user"));

        checkout(screen, "500", started -> {
            // Only the order id, the amount, a SUCCESS status and a signature that does not match
            // are set.
            Bundle forged = new Bundle();
            forged.putString("orderId", started.getStringExtra("orderId"));
            forged.putString("orderAmount", "500");
            forged.putString("txStatus", "SUCCESS");
            forged.putString("signature", "forged");
            return forged;
        });
        assertTrue(toastShows("Payment verification failed"));
        // The mismatched signature leaves the screen open, the balance unchanged and the server's
        // order unpaid.
        assertFalse(screen.isFinishing());
        assertEquals(before, user.balance);
        JSONObject order = latestOrder(server);
        assertFalse(order.getBoolean("paid"));
    }
}
