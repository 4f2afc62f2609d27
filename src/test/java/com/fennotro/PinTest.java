/*
 * Checks unlocking the app on EnterPIN by PIN or fingerprint, replacing a forgotten PIN through
 * ForgotPIN, and going back to a full login, against a StandInServer started fresh for each test.
 * Every test begins logged in and on HomeActivity. Assertions read the server's own record of the
 * user, so a new session token or PIN shows up there as soon as the app changes it. Screens come
 * from open, which builds an activity from an intent. The intent is usually the one next waited
 * for.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.clickable;
import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Unlocking with the app PIN or a fingerprint on EnterPIN, and a new PIN from ForgotPIN. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Set before each test. The user is the server's live record, not a copy, so its token and pin
     * follow what the app changes during the test.
     */
    private StandInServer server;
    private State.User user;

    @Before
    public void loggedIn() {
        // A new server for each test, so tokens and PINs never carry over from an earlier test.
        server = Device.start();
        user = server.state.byMobile("9876543210");
        login("9876543210", "Retail@123");
        // The full login must reach HomeActivity first, so EnterPIN runs with an account already
        // signed in.
        next(HomeActivity.class);
    }

    /** EnterPIN as the login opens it. */
    private static EnterPIN pinScreen() {
        return open(EnterPIN.class, new Intent(RuntimeEnvironment.getApplication(), EnterPIN.class).putExtra("isLogin", true));
    }

    @Test
    public void theRightPinOpensHomeWithANewSessionToken() {
        // Kept from the login, so the assertion below can show that the PIN unlock made a new
        // session rather than reusing this one.
        String before = user.token;
        type(pinScreen(), "1234");
        next(HomeActivity.class);
        assertNotEquals(before, user.token);
        // The app must also hold the new token, not just the server, or later requests would go
        // out on the old session.
        assertEquals(user.token, AppUtils.sessionToken);
    }

    @Test
    public void aShortOrWrongPinIsRefused() {
        EnterPIN pin = pinScreen();
        type(pin, "12");
        pin.findViewById(R.id.button_enter).performClick();
        assertTrue(toastShows(R.string.please_enter_valid_pin));
        // Clears the first toast, so the next assertion can only pass on a toast raised by the
        // second entry.
        ShadowToast.reset();
        type(pin, "99");
        assertTrue(toastShows(R.string.please_enter_valid_pin));
        // No screen was started by either entry, so neither one unlocked the app.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aForgottenPinIsReplacedByOneSentBySms() {
        EnterPIN pin = pinScreen();
        pin.findViewById(R.id.tvForgotPIN).performClick();
        ForgotPIN forgot = open(ForgotPIN.class, next(ForgotPIN.class));
        forgot.findViewById(R.id.btnContinue).performClick();
        // The screen finishes once the reset request has gone through. Only then is the new PIN's
        // SMS in the Inbox.
        assertTrue(Device.waitFor(forgot::isFinishing));

        // The latest SMS carries the new PIN. It must match what the server now holds.
        String newPin = Inbox.outbox();
        assertEquals(user.pin, newPin);
        // The same EnterPIN instance as before the reset, so the new PIN works on the screen the
        // user left.
        type(pin, newPin);
        next(HomeActivity.class);
    }

    @Test
    public void aFingerprintOpensHomeWhereThePhoneHasOne() {
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        String before = user.token;
        pinScreen();
        // The screen asks for the fingerprint by itself; the user touches the sensor.
        assertTrue(Device.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        // The success callback drives the same unlock as a PIN, so a new token is expected.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        next(HomeActivity.class);
        assertNotEquals(before, user.token);
    }

    @Test
    public void withTheFingerprintTurnedOffOnlyThePinIsAskedFor() {
        // commit writes synchronously, before the screen opens and reads the switch.
        RuntimeEnvironment.getApplication().getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE).edit().putBoolean("login_using_fingerprint", false).commit();
        EnterPIN pin = pinScreen();
        // Runs the main-thread work already posted, so a prompt the screen would raise later
        // already exists before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(View.GONE, pin.fingerprintLoginText.getVisibility());
    }

    @Test
    public void continueToLoginLogsOutAndTheUserLogsInAgain() {
        EnterPIN pin = pinScreen();
        pin.findViewById(R.id.tvContinueToLogin).performClick();
        // The confirmation dialog's view that shows the continue_1 text.
        View yes = clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pin.getString(R.string.continue_1));
        // Confirming ends the app's process. Device.ProcessExit is thrown in its place, so the
        // test survives to check what follows.
        assertThrows(Device.ProcessExit.class, yes::performClick);
        // The stored username is gone, so the restarted app has no account and asks for a login.
        assertFalse(pin.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("username"));
        next(MainActivity.class); // the app starts again, at the login
        login("9876543210", "Retail@123");
        next(HomeActivity.class);
    }
}
