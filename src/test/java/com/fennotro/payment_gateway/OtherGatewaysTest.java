/*
 * Opens the Razorpay, Paytm and PayU add-money screens directly by class and checks how each
 * carries an amount through to the server. A Razorpay payment is finished by calling the screen's
 * onPaymentSuccess with a PaymentData for the server's newest order, signed by GatewayRoutes; the
 * balance must then rise by the amount. The Paytm pay screen is built from the intent the
 * add-money screen started, and its result is handed back by hand. PayU is checked only up to the
 * order the server records. setup signs every test into the same account.
 */
package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.razorpay.AddMoneyRazorpay;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoney;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** The gateway screens nothing in the app opens (started by their intents): Razorpay with modes or methods, Paytm, PayU. */
@RunWith(RobolectricTestRunner.class)
public class OtherGatewaysTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    private static void tapRow(ListView list, int position) {
        // Waits as AccountServicesTest.row does before building the row.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        // The row is built fresh and is not attached to the list, so performClick reaches whatever
        // click listener the adapter set on it.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
    }

    /** Razorpay answers a captured payment of the server's newest order. */
    private void razorpayPays(com.razorpay.PaymentResultWithDataListener screen) throws Exception {
        // The payment is tied to the newest order and carries the server-side signature, as a
        // captured checkout would report it.
        String orderId = latestOrder(server).getString("order_id");
        screen.onPaymentSuccess("pay_Other01", razorpayPayment(orderId, "pay_Other01", razorpaySignature(orderId, "pay_Other01")));
    }

    @Test
    public void razorpayWithAChosenModeIsVerifiedAndCredited() throws Exception {
        BigDecimal before = user.balance;
        AddMoneyRazorpay screen = open(AddMoneyRazorpay.class);
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        // Five payment modes are listed once loaded; paying with none selected only shows a toast.
        assertTrue(Device.waitFor(() -> modes.getAdapter() != null && modes.getAdapter().getCount() == 5));
        type(screen, R.id.txtUPIAmount, "300");
        screen.findViewById(R.id.btnPayAmount).performClick();
        assertTrue(toastShows(screen.getString(R.string.please_select_payment_mode)));

        tapRow(modes, 0);
        screen.findViewById(R.id.btnPayAmount).performClick();
        // The Razorpay checkout activity is only checked as started, never run; razorpayPays
        // answers in its place.
        startedForResult(screen, "com.razorpay.CheckoutActivity");
        razorpayPays(screen);
        assertTrue(Device.waitFor(screen::isFinishing));
        assertEquals(before.add(new BigDecimal("300")), user.balance);
    }

    @Test
    public void razorpayWithTheOrdersMethodsIsVerifiedAndCredited() throws Exception {
        BigDecimal before = user.balance;
        RazorpayAddMoney screen = open(RazorpayAddMoney.class);
        // This screen has no mode list; it pays once its text1 reply has arrived and the amount is
        // typed.
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        type(screen, R.id.txtUPIAmount, "200");
        screen.findViewById(R.id.btnPayAmount).performClick();
        startedForResult(screen, "com.razorpay.CheckoutActivity");
        razorpayPays(screen);
        assertTrue(Device.waitFor(screen::isFinishing));
        assertEquals(before.add(new BigDecimal("200")), user.balance);
    }

    @Test
    public void paytmOpensItsPayScreenForTheOrderAndAnUnpaidTransactionAddsNothing() {
        BigDecimal before = user.balance;
        AddMoneyPaytm screen = open(AddMoneyPaytm.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        // Picks the fifth payment mode before paying.
        tapRow(screen.findViewById(R.id.lvPaymentModes), 4);
        type(screen, R.id.txtUPIAmount, "200");
        screen.findViewById(R.id.btnPayAmount).performClick();

        Intent started = startedForResult(screen, PaytmPaymentActivity.class.getName());
        // The pay screen receives the server's newest order id through the order_id extra.
        assertEquals(latestOrder(server).optString("order_id"), started.getStringExtra("order_id"));
        PaytmPaymentActivity paytm = Robolectric.buildActivity(PaytmPaymentActivity.class, started).setup().get();
        // The pay screen first loads a Paytm wallet balance of 1000.00.
        assertTrue(Device.waitFor(() -> text(paytm, R.id.tvPaytmWalletBalance).equals("1000.00")));
        // Proceeding from the wallet finishes the pay screen at once; the add-money screen then
        // reports the transaction as cancelled and credits nothing.
        paytm.findViewById(R.id.proceed_wallet).performClick();
        assertTrue(paytm.isFinishing());
        shadowOf(screen).receiveResult(started, shadowOf(paytm).getResultCode(), shadowOf(paytm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(toastShows("Transaction cancelled"));
        assertFalse(screen.isFinishing());
        assertEquals(before, user.balance);
    }

    @Test
    public void payUGetsItsCheckoutParametersForTheAmount() throws Exception {
        AddMoneyPayUMoney screen = open(AddMoneyPayUMoney.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        type(screen, R.id.txtUPIAmount, "50");
        screen.findViewById(R.id.btnPayAmount).performClick();
        // 50 is refused with inst_1 formatted with 100, the figure the screen showed in text1.
        assertEquals(screen.getString(R.string.inst_1, "100"), error(screen, R.id.txtUPIAmount));

        type(screen, R.id.txtUPIAmount, "150");
        screen.findViewById(R.id.btnPayAmount).performClick();
        // The checkout itself is not run; the test stops at the order the server issued, tagged
        // payu with amount 150.
        assertTrue(Device.waitFor(() -> latestOrder(server) != null));
        JSONObject order = latestOrder(server);
        assertEquals("payu", order.getString("gateway"));
        assertEquals("150", order.getString("amount"));
    }
}
