/*
 * Checks what the app does at launch, before any login. MainActivity first checks connectivity,
 * then starts the intro on a first run or the login screen otherwise. The intro clears the
 * is_first_app_open flag in the app_open_pref shared preferences, and a test can preset that flag.
 * Each test idles the main looper after launching, before it reads the next started intent, and a
 * missing network leaves the app at a retry dialog instead.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Providers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start: the network check, the first-run intro and the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void startProcess() {
        Providers.install();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so work the activity posted has
        // happened before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Robolectric hands out started intents oldest first and removes each one it returns, so
        // every call gives the next intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheIntroAndItsEndOpensTheLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent intro = nextStarted();
        assertEquals(StartActivity.class.getName(), intro.getComponent().getClassName());
        // MainActivity finishes once it has started the intro.
        assertTrue(main.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, intro).setup().get();
        TextView next = start.findViewById(R.id.btnNext);
        // Two Next taps reach the last intro page, where the button reads Done and Skip is gone; a
        // third tap leaves the intro.
        next.performClick();
        next.performClick();
        idle();
        assertEquals(start.getString(R.string.done), next.getText().toString());
        assertEquals(View.GONE, start.findViewById(R.id.btnSkip).getVisibility());
        next.performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is read with a default of true, so false proves the intro wrote it.
        assertFalse(start.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).getBoolean("is_first_app_open", true));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.txtLoginID));
        assertNotNull(loginActivity.findViewById(R.id.txtPassword));
        assertNotNull(loginActivity.findViewById(R.id.cbTerms));
        assertEquals(View.VISIBLE, loginActivity.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void laterStartGoesStraightToTheLoginScreen() {
        // commit() writes synchronously, so the flag is in place before MainActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_open_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_app_open", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheRetryDialogShowsAndRetryChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network reported as disconnected. It is made the active network before
        // MainActivity is built, because the check runs when MainActivity starts.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(offline);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), main.getString(R.string.no_internet)));
        // While offline, nothing is started.
        assertEquals(null, nextStarted());

        // Still offline: Retry closes the dialog and shows it again.
        findText(dialog.getWindow().getDecorView(), main.getString(R.string.retry)).performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // Still offline, Retry dismisses the old dialog and shows a new one, so the latest dialog
        // is now a different object.
        assertFalse(dialog.isShowing());
        assertTrue(again.isShowing());

        // Back online: Retry goes on to the intro.
        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        findText(again.getWindow().getDecorView(), main.getString(R.string.retry)).performClick();
        idle();
        assertFalse(again.isShowing());
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The clickable view that shows the text, or the text view itself. */
    private static View findText(View view, String text) {
        // On a text match, climbs the parents to the nearest clickable view, since a dialog
        // button's label may sit inside a clickable container. If no ancestor is clickable, the
        // label itself is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.isClickable() ? v : view;
        }
        // Searches depth-first in child order, so the first match in layout order wins; null means
        // no view in the tree shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
