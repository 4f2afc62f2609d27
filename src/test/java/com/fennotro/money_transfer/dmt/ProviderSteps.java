/*
 * Gathers the UI steps that the provider tests share: tapping keypad buttons, typing and reading
 * fields, choosing drop-down entries, clicking in dialogs, waiting for toasts, and reading a
 * one-time code from the server's newest SMS. The helpers act directly on Robolectric activities
 * and views. They rely on DmtSteps to follow one screen to the next and to hand results back.
 * Failures surface as assertion errors, so a test stops at the step that went wrong.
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
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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

/** What the user does on the Go Processing, InstantPay and Teldevik money-transfer screens. */
final class ProviderSteps {

    /** The remitter of data/dmt_providers.json, registered with every provider. */
    static final String RAMESH = "9822011223";

    private ProviderSteps() {
    }

    /** Enters the PIN on EnterPIN's keypad and returns its result to the caller. */
    static void enterPin(Activity caller, String pin) {
        // The caller must already have started EnterPIN; its result goes back to the caller only
        // after every digit has been tapped.
        EnterPIN enterPin = DmtSteps.next(caller, EnterPIN.class);
        keys(enterPin, pin);
        DmtSteps.returnTo(caller, enterPin);
    }

    /** Taps the digits on the screen's in-app keypad. */
    static void keys(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character is looked up as a view id named button_ plus that character in the
            // screen's package, so every character needs a matching button.
            screen.findViewById(screen.getResources().getIdentifier("button_" + digit, "id", screen.getPackageName())).performClick();
        }
    }

    /** The code in the newest SMS the server sent (its last number). */
    static String sms(StandInServer server) {
        List<String> outbox = server.state.outbox;
        // Throws if the server has sent no SMS yet.
        String last = outbox.get(outbox.size() - 1);
        // Takes everything after the last space: a message ending in "code 482913" gives 482913,
        // and a message with no space is returned whole.
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the entry of a drop-down (an AutoCompleteTextView's list) that shows the text. */
    static void pick(AutoCompleteTextView field, String text) {
        // The adapter may fill in later, so the test waits until it has entries; entries are then
        // compared by their toString.
        assertTrue(Device.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0));
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).toString().equals(text)) {
                // Setting the text with filtering off keeps the drop-down from reopening. Any item
                // listener then gets the index as both position and id, with a null parent view.
                field.setText(text, false);
                if (field.getOnItemClickListener() != null) {
                    field.getOnItemClickListener().onItemClick(null, null, i, i);
                }
                return;
            }
        }
        // No entry matched the text exactly.
        throw new AssertionError("no entry " + text);
    }

    /** Clicks what shows the text in the newest dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole view tree of the newest dialog; it throws if no dialog has been
        // shown.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no " + text, view);
        // A label inside a clickable row or layout is not clickable itself, so the click goes to
        // its nearest clickable ancestor.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        // Searches depth-first in child order and returns the first TextView, buttons included,
        // whose whole text equals the given text, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean toastShows(String text) {
        // String.valueOf turns a missing toast into "null" instead of throwing, so the wait keeps
        // polling.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
