/*
 * Gathers the steps the gateway tests share. signIn sets AppUtils' session id and token, the saved
 * encrypted login and a new current user, and must run before any screen is opened. open starts an
 * activity with boolean extras, as the add-money options do. startedForResult and latestOrder let
 * a test pick up the checkout intent a screen started and the order the server issued for it.
 * razorpayPayment, razorpaySignature and cashfreeSignature build what a gateway hands back, using
 * reflection with setAccessible to reach the setters and the GatewayRoutes signing methods.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.data.User;
import com.fennotro.launch.Device;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** The gateway tests' shared steps: a signed-in account, screens, and playing a gateway's answer. */
final class GatewaySteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private GatewaySteps() {
    }

    /** The account of the data files, logged in (session, saved password, the home's current user). */
    static State.User signIn(StandInServer server) {
        // Always the account with mobile 9876543210, unlike AccountServicesTest.signIn, which
        // takes the number as a parameter.
        State.User user = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        // The current user gets only first and last name, mobile and email; any other field, such
        // as the business name, must be set afterwards.
        User current = new User();
        current.setFname(user.firstName);
        current.setLname(user.lastName);
        current.setMobile(user.mobile);
        current.setEmail(user.email);
        AppUtils.currentUser = current;
        return user;
    }

    /** Starts the screen as the app's add-money options start it (an intent with these boolean extras). */
    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Every extra is put as true; with no extras the intent only names the class.
        for (String extra : extras) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into "null", so an assertEquals against a message
        // fails cleanly instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    static boolean toastShows(String text) {
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Waits for the screen the activity started for a result and returns its intent. */
    static Intent startedForResult(Activity from, String className) {
        ShadowActivity shadow = shadowOf(from);
        // getNextStartedActivityForResult removes the entry it returns, so the lambda stores it in
        // this one-element array the first time it is non-null and the wait then ends.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue("nothing started from " + from.getClass().getSimpleName(),
                Device.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null));
        // Fails if the screen started some other activity than the one named.
        assertEquals(className, started[0].intent.getComponent().getClassName());
        return started[0].intent;
    }

    /** The newest gateway order the server issued. */
    static JSONObject latestOrder(StandInServer server) {
        // Returns the last value in the map's iteration order, so it is the newest only if
        // gatewayOrders keeps insertion order; with no orders it returns null.
        JSONObject last = null;
        for (JSONObject order : server.state.gatewayOrders.values()) {
            last = order;
        }
        return last;
    }

    /** What Razorpay hands the app for a captured payment: order, payment id, and its signature (or another). */
    static PaymentData razorpayPayment(String orderId, String paymentId, String signature) throws Exception {
        PaymentData data = new PaymentData();
        // Each setter is looked up by name with one String parameter and invoked on the new
        // PaymentData.
        for (String[] field : new String[][]{{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature}}) {
            Method setter = PaymentData.class.getDeclaredMethod(field[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, field[1]);
        }
        return data;
    }

    /** Cashfree's signature of a payment result (orderId, orderAmount, referenceId, txStatus, paymentMode, txMsg, txTime). */
    static String cashfreeSignature(String... fields) throws Exception {
        // Uses the server's own signing method, so the signature matches what the server checks.
        // The cast to Object passes the array as the one varargs argument instead of spreading it.
        Method sign = Class.forName("standin.GatewayRoutes").getDeclaredMethod("cashfreeSignature", String[].class);
        sign.setAccessible(true);
        return (String) sign.invoke(null, (Object) fields);
    }

    /** Razorpay's signature of a payment (the gateway's secret is the stand-in server's). */
    static String razorpaySignature(String orderId, String paymentId) throws Exception {
        // The Razorpay signature is made over the order id and payment id by the same server
        // method the check uses.
        Method sign = Class.forName("standin.GatewayRoutes").getDeclaredMethod("razorpaySignature", String.class, String.class);
        sign.setAccessible(true);
        return (String) sign.invoke(null, orderId, paymentId);
    }
}
