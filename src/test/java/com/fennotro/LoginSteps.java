/*
 * Static helpers that the tests call in a fixed order. login fills in and submits the form, next
 * takes the screen the app started and checks its class, and open builds that screen from the
 * intent. type, toastShows and clickable then act on the opened screen. Every wait goes through
 * Device.waitFor, whose boolean result is asserted or returned.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the user does on the start screens, shared by the login, PIN and password tests. */
final class LoginSteps {

    /**
     * The constructor is private because only the static helpers are used.
     */
    private LoginSteps() {
    }

    /** Opens the login screen and waits for its location fix, without which no one can log in. */
    static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // latitude stays 0.0 until a fix arrives. The asserted wait makes a missing fix fail here.
        assertTrue(Device.waitFor(() -> login.latitude != 0.0));
        return login;
    }

    /** Opens the login screen, fills it in and taps Login. */
    static LoginActivity login(String mobile, String password) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        // It only clicks. Waiting for the reply is left to next or toastShows.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The next screen the app starts (replies are waited for), which must be of the given type. */
    static Intent next(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // Each read takes the intent off the queue, so calls must follow the order in which the
        // screens start.
        assertTrue("no screen started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // An intent to another app has no component, and it fails here with a
        // NullPointerException.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the screen of the intent as Android does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity, as Android would after startActivity,
        // but only when the test calls open.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the digits on the screen's in-app number pad. */
    static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Looks up ids by the name button_ plus the digit at run time. "4021" taps button_4,
            // button_0, button_2 and button_1. A character with no such id gives 0, findViewById
            // returns null, and the click throws.
            int id = screen.getResources().getIdentifier("button_" + digit, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
    }

    /** Waits until the latest toast shows the string. */
    static boolean toastShows(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // String.valueOf turns a missing toast into "null", which never equals a resource string,
        // so the wait goes on until the toast appears.
        return Device.waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The clickable view that shows the text (a dialog's button), or null. */
    static View clickable(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            // Climbs to the first clickable ancestor, or to the root if there is none.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Searches depth-first in child order, and the first match is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
