/*
 * Sets up report tests without driving the recharge screens. signIn makes a given mobile number's
 * account the session, and recharge posts the confirm screen's encrypted parameters straight to
 * the server, blocking until the reply. open, next, type and text then work the screens that show
 * the results. signIn must come first, because the request and every screen use the static session
 * it sets.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.launch.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** What the report tests share: a logged-in account, recharges made as the recharge screen sends them, screens. */
final class ReportSteps {

    private ReportSteps() {
    }

    /** The account of the mobile number, logged in: its session and saved password, as after LoginActivity. */
    static State.User signIn(StandInServer server, String mobile) {
        State.User user = server.state.byMobile(mobile);
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    /** A prepaid recharge as MobileRechargeConfirm sends it (after the PIN); waits for the server's reply. */
    static void recharge(String number, String operatorId, String circleId, String amount, String promocodeId) {
        HashMap<String, String> params = new HashMap<>();
        // Every value goes through AppUtils.encryptAes before sending, including an empty
        // promocodeId for a recharge without a promocode.
        params.put("mobile_service_type", AppUtils.encryptAes("1"));
        params.put("mobile", AppUtils.encryptAes(number));
        params.put("mobile_operator", AppUtils.encryptAes(operatorId));
        params.put("circle", AppUtils.encryptAes(circleId));
        params.put("amount", AppUtils.encryptAes(amount));
        params.put("promocode_id", AppUtils.encryptAes(promocodeId));
        // A one-element array lets the callback lambda set a flag that the test thread polls; the
        // reply itself is not checked.
        boolean[] done = new boolean[1];
        new ApiRequest(RuntimeEnvironment.getApplication(), null, ApiUrls.MOBILE_RECHARGE, params, (reply, error) -> done[0] = true, false).execute();
        assertTrue(Device.waitFor(() -> done[0]));
    }

    static <T extends Activity> T open(Class<T> type) {
        // The intent names the activity explicitly and carries no extras.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The screen the activity started, opened. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        // Each polled intent is consumed at once; the test fails if the first screen started is
        // not of the expected class.
        assertTrue(Device.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
