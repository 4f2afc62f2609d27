/*
 * Collects the steps the money-transfer tests repeat: signing in, building and opening screens,
 * following launches and handing results back, tapping the in-app keypad and dialogs, and reading
 * lists, texts, toasts and the newest one-time code. Asynchronous work is polled through
 * Device.waitFor. Launches are taken from the starting activity's own queue, so callers follow one
 * screen at a time in the order the app opens them.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.launch.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** What the user does on the money-transfer screens, shared by the DMT tests. */
public final class DmtSteps {

    /**
     * Holds only static steps and is never instantiated.
     */
    private DmtSteps() {
    }

    /** The account of the data files, logged in (its DMT wallet holds ₹ 650). */
    public static State.User signIn(StandInServer server) {
        // Sets the static session fields and stores the encrypted login in login_pref with commit.
        // Screens built afterwards therefore see a logged-in user at once.
        State.User user = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    /**
     * extras alternate name and value, so their count must be even. For example, ("a", "1", "b",
     * "2") puts a=1 and b=2, and an odd count fails on the missing value.
     */
    public static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // ready to click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started, once replies have arrived, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        // Polls with peek so nothing is lost between attempts. The intent leaves the queue only
        // once it has been found.
        assertTrue("nothing started from " + from.getClass().getSimpleName(), Device.waitFor(() -> (started[0] = shadow.peekNextStartedActivity()) != null));
        shadow.getNextStartedActivity();
        // A launch of some other screen fails here, after it has already been taken off the queue.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    /** Hands the finished screen's result to the screen that started it. */
    public static void returnTo(Activity caller, Activity finished) {
        // The finished screen must have called finish, or its result code and intent may not be
        // final yet.
        assertTrue(Device.waitFor(finished::isFinishing));
        // Takes the caller's oldest pending for-result launch. receiveResult uses its intent to
        // match the request code.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs what the result posted on the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the digits and then Enter on the screen's in-app keypad. */
    public static void keypad(Activity screen, String digits) {
        // E is appended so Enter is pressed last.
        digits(screen, digits + "E");
    }

    /** Taps the digits (E: Enter) on the screen's in-app keypad. */
    public static void digits(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each char is looked up at run time as a view id named button_ plus the char. Only
            // digits and E have such buttons, so any other char finds no view and the click
            // throws.
            String id = digit == 'E' ? "button_enter" : "button_" + digit;
            screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
        }
    }

    /** Answers "Yes" to the transfer question and enters the PIN on EnterPIN. */
    public static void confirmWithPin(Activity caller, String pin) {
        // Yes comes first because it launches EnterPIN. The PIN is then tapped without Enter, and
        // the result travels back to the caller.
        clickInDialog("Yes");
        EnterPIN enterPin = next(caller, EnterPIN.class);
        digits(enterPin, pin);
        returnTo(caller, enterPin);
    }

    public static void clickInDialog(String text) {
        // Waits until the latest dialog holds a view with exactly this text, then searches again
        // to click it.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" rather than failing when there is no dialog or no such view, and it does not
        // wait.
        return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The clickable view that shows the text (the view itself or its clickable parent). */
    public static View find(View view, String text) {
        // Matches the whole text exactly, depth-first. The climb for a clickable parent stops at
        // the root.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list at the position, as the list draws it. */
    public static View row(AdapterView<?> list, int position) {
        // Waits until the adapter holds the position; for example, position 1 needs a count of at
        // least 2.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        return list.getAdapter().getView(position, null, list);
    }

    public static int count(AdapterView<?> list) {
        // 0 before any adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static boolean toastShows(String text) {
        // A missing toast compares as "null" and keeps the wait going.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The last number of the newest message the server sent (a one-time code). */
    public static String lastCode(StandInServer server) {
        List<String> outbox = server.state.outbox;
        // Keeps only the trailing digits, so "code 4821" becomes "4821". A message not ending in a
        // digit comes back whole, and an empty outbox throws.
        return outbox.get(outbox.size() - 1).replaceAll(".*?([0-9]+)$", "$1");
    }
}
