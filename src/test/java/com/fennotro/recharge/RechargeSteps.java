/*
 * Drives the recharge screens under Robolectric the way a user would. signIn puts a session and
 * saved credentials in place. open and next build each activity a screen starts, and enterPin and
 * returnTo carry a PIN screen's result back to its caller. The click and text helpers act on views
 * found by id, list row or shown text. Waiting is left to Device.waitFor, whose boolean each
 * helper asserts, so a step fails where the app stopped rather than later. The session lives in
 * AppUtils' static fields, so signIn must run before any screen that talks to the server.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.launch.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** What the user does on the recharge screens, shared by the recharge tests. */
final class RechargeSteps {

    private RechargeSteps() {
    }

    /** The account of the data files, logged in: its session and saved password, as after LoginActivity. */
    static State.User signIn(StandInServer server) {
        State.User user = server.state.byMobile("9876543210");
        // The account is looked up by a fixed mobile number; sessionCustomerId and sessionToken
        // are static, so this session holds for every screen opened later in the same test.
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        // Both credentials are stored encrypted under the keys of login_pref; commit writes
        // synchronously, so they are present before the next screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so requests it sends on
        // opening are already under way when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started (for a result or not), once replies have arrived, opened. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        // Polls with peek, which leaves the intent queued, then removes it with
        // getNextStartedActivity so a later call sees only screens started after this one.
        assertTrue("nothing started from " + from.getClass().getSimpleName(), Device.waitFor(() -> (started[0] = shadow.peekNextStartedActivity()) != null));
        shadow.getNextStartedActivity();
        // The class comes from the intent's explicit component; a different screen fails here with
        // both names shown.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    static void returnTo(Activity caller, Activity finished) {
        // Waits until the finished screen has called finish, so its result code and intent are set
        // before they are read.
        assertTrue(Device.waitFor(finished::isFinishing));
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling the main looper runs what the caller's result handling posted, so the caller is
        // up to date when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the PIN on EnterPIN's own keypad and returns its result to the caller. */
    static void enterPin(Activity caller, String pin) {
        EnterPIN enterPin = next(caller, EnterPIN.class);
        for (char digit : pin.toCharArray()) {
            // Keypad ids are resolved by name at run time: a PIN of 1234 clicks button_1,
            // button_2, button_3 and button_4 in that order.
            enterPin.findViewById(enterPin.getResources().getIdentifier("button_" + digit, "id", enterPin.getPackageName())).performClick();
        }
        returnTo(caller, enterPin);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the row of a list or grid at the position, as a tap on it does. */
    static void tapRow(AdapterView<?> list, int position) {
        // Waits until the adapter has a row at the position, e.g. a count of at least 3 for
        // position 2.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        // getView builds a fresh row with no recycled view; clicking it fires only listeners the
        // adapter set on the row, not the list's item-click listener.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
    }

    /** Clicks the view that shows the text, as a tap on it does. */
    static void clickText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first over the view tree: the first view in child order whose text matches exactly
        // wins, and null comes back when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean toastShows(String text) {
        // String.valueOf turns a missing toast into the text "null" instead of throwing, so the
        // wait keeps polling until the expected toast appears.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static BigDecimal balance(State.User user) {
        // Reads under the user's own monitor, the same lock taken by any code that synchronizes on
        // the user while changing it.
        synchronized (user) {
            return user.balance;
        }
    }
}
