/*
 * Checks what MainActivity does when it starts with a login saved earlier. The @Before method logs
 * in through the login screen, reaches HomeActivity, then empties the session id and token in
 * AppUtils, so the later start has to rebuild them. Each test changes the server's user or a
 * preference, calls startApp, and uses LoginSteps.next to assert which screen follows.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** A later start with the saved login: MainActivity logs in by itself through LoginRouter. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private StandInServer server;
    private State.User user;

    /** The account logged in on this phone earlier; the app's process has ended since. */
    @Before
    public void loggedInEarlier() {
        server = Device.start();
        user = server.state.byMobile("9876543210");
        login("9876543210", "Retail@123");
        next(HomeActivity.class);
        // Emptying these static fields plays the ended process. Without it, the session asserts in
        // the first test would pass on the values left by the @Before login.
        AppUtils.sessionCustomerId = "";
        AppUtils.sessionToken = "";
    }

    private static void startApp() {
        // setup drives MainActivity through its whole start; the tests then read the screen it
        // started.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void theSavedLoginLogsInAndAsksForThePin() {
        // The token is kept from the earlier login so the last assert can show that the new login
        // made the server hold a different token.
        String firstToken = user.token;
        startApp();
        Intent pin = next(EnterPIN.class);
        assertTrue(pin.getBooleanExtra("isLogin", false));
        assertEquals(user.customerId, AppUtils.sessionCustomerId);
        assertEquals(user.token, AppUtils.sessionToken);
        assertFalse(firstToken.equals(user.token));
    }

    @Test
    public void withThePinTurnedOffItGoesHome() {
        // Turns the PIN preference off, so the saved login should go straight to HomeActivity.
        // commit writes before it returns, so the value is in place when startApp runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE).edit().putBoolean("login_pin", false).commit();
        startApp();
        next(HomeActivity.class);
    }

    @Test
    public void anAccountBoundToAnotherPhoneSinceIsLoggedOut() {
        // The server now holds another phone's device token for this user, so the saved login no
        // longer matches the device.
        user.deviceToken = "push-token-of-another-phone";
        assertThrows(Device.ProcessExit.class, () -> {
            startApp();
            // The condition is never true, so the block can only end through the ProcessExit that
            // assertThrows expects. If waitFor just returns, the test fails.
            Device.waitFor(() -> false);
        });
        // The logout removed the saved username and left the session id empty.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("username"));
        assertEquals("", AppUtils.sessionCustomerId);
    }

    @Test
    public void aPasswordChangedSinceGoesBackToTheLoginScreen() {
        // Only the server's password changes; the saved login still carries the old one, so the
        // automatic login is refused.
        user.password = "Changed@123";
        startApp();
        next(LoginActivity.class);
        assertTrue(toastShows(R.string.please_enter_valid_password));
    }
}
