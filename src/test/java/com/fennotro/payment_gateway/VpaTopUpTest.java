package com.fennotro.payment_gateway;

import static com.fennotro.payment_gateway.GatewaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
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

    /** A UPI app on the phone: the chooser of upi://pay resolves. */
    private static void installUpiApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.upi";
        info.activityInfo.name = "com.example.upi.PayActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), info);
    }

    /** The bank's act: the payment reaches the VPA and the gateway tells the server. */
    private void bankCredits(String vpa, String amount) throws Exception {
        Method receive = Class.forName("standin.GatewayRoutes").getDeclaredMethod("receiveVpaPayment", State.class, String.class, BigDecimal.class, String.class);
        receive.setAccessible(true);
        assertTrue((Boolean) receive.invoke(null, server.state, vpa, new BigDecimal(amount), "UTR1"));
    }

    private static Intent paid(Activity screen, String amount) {
        installUpiApp();
        type(screen, R.id.txtUPIAmount, amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Intent upi = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1"));
        shadowOf(Looper.getMainLooper()).idle();
        return upi;
    }

    @Test
    public void theRazorpayVpaIsPaidFromAUpiAppAndTheBankCreditsTheWallet() throws Exception {
        BigDecimal before = user.balance;
        RazorpayAddMoneyUPI screen = open(RazorpayAddMoneyUPI.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        String vpa = text(screen, R.id.tvVPA);
        assertEquals("rzp.retail" + user.customerId + "@icici", vpa);

        Intent upi = paid(screen, "400");
        assertEquals(vpa, upi.getData().getQueryParameter("pa"));
        assertEquals("400", upi.getData().getQueryParameter("am"));
        assertTrue(screen.isFinishing());

        bankCredits(vpa, "400");
        assertEquals(before.add(new BigDecimal("400")), user.balance);
    }

    @Test
    public void theCashfreeVpaIsFetchedWhenTheOptionsGaveNone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoneyCashfreeVPA.class).putExtra("vpa", "");
        AddMoneyCashfreeVPA screen = Robolectric.buildActivity(AddMoneyCashfreeVPA.class, intent).setup().get();
        assertTrue(Device.waitFor(() -> text(screen, R.id.tvVPA).equals("cf" + user.mobile + "@yesbank")));
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));

        Intent upi = paid(screen, "150");
        assertEquals("cf" + user.mobile + "@yesbank", upi.getData().getQueryParameter("pa"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAmountBelowTheMinimumOrNoUpiAppStopsThePayment() {
        RazorpayAddMoneyUPI screen = open(RazorpayAddMoneyUPI.class);
        assertTrue(Device.waitFor(() -> text(screen, R.id.text1).contains("100")));
        type(screen, R.id.txtUPIAmount, "20");
        screen.findViewById(R.id.btnPayAmount).performClick();
        assertEquals(screen.getString(R.string.inst_1, "100"), error(screen, R.id.txtUPIAmount));

        type(screen, R.id.txtUPIAmount, "200");
        screen.findViewById(R.id.btnPayAmount).performClick();
        assertTrue(toastShows(screen.getString(R.string.no_upi_app_found)));
        assertFalse(screen.isFinishing());
    }
}
