/*
 * Logs in through LoginSteps against the server that Device.start returns, and checks three
 * outcomes. These are the session in AppUtils, the login saved in login_pref, and the device token
 * the server holds for the account. The accounts differ by mobile: ending 0 logs in at once,
 * ending 1 gets an SMS code step, and ending 2 gets an email code step, with the codes read from
 * Inbox. savedMobile decrypts the saved username, so the asserts compare plain mobile numbers.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Logging in on LoginActivity against the stand-in server, with the extra code step where the account has one. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    private static String savedMobile() {
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", null);
        // Decryption is skipped when nothing is saved, and null then means the login was not
        // stored.
        return saved == null ? null : AppUtils.decryptAes(saved);
    }

    @Test
    public void theAccountLogsInSavesTheLoginAndBindsTheDevice() {
        login("9876543210", "Retail@123");
        next(HomeActivity.class);

        State.User user = server.state.byMobile("9876543210");
        assertEquals(user.customerId, AppUtils.sessionCustomerId);
        assertEquals(user.token, AppUtils.sessionToken);
        // A non-empty device token on the server means the phone is bound to the account.
        assertFalse(user.deviceToken.isEmpty());
        assertEquals("9876543210", savedMobile());
    }

    @Test
    public void theSmsStepLogsInWithTheCodeFromTheSms() {
        login("9876543211", "Retail@123");
        VerifyLoginOTP verify = open(VerifyLoginOTP.class, next(VerifyLoginOTP.class));
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        // While the code step is open, the login is not saved yet.
        assertNull(savedMobile());

        // The code that Inbox holds is tapped digit by digit on the pad.
        type(verify, Inbox.sms());
        next(HomeActivity.class);
        assertEquals("9876543211", savedMobile());
        assertFalse(server.state.byMobile("9876543211").deviceToken.isEmpty());
    }

    @Test
    public void theEmailStepLogsInWithTheCodeFromTheEmail() {
        login("9876543212", "Retail@123");
        Intent intent = next(VerifyLoginEmailOTP.class);
        // The intent carries the account's email address for the code screen.
        assertEquals("meera.retail@example.com", intent.getStringExtra("Email"));
        VerifyLoginEmailOTP verify = open(VerifyLoginEmailOTP.class, intent);
        // expectedOtp becomes non-empty once the screen has received the code. The digits typed
        // come from Inbox.outbox.
        assertTrue(Device.waitFor(() -> !verify.expectedOtp.isEmpty()));

        type(verify, Inbox.outbox());
        next(HomeActivity.class);
        assertEquals("9876543212", savedMobile());
    }

    @Test
    public void aWrongPasswordOrCodeIsRefused() {
        login("9876543210", "Wrong@1234");
        assertTrue(toastShows(R.string.please_enter_valid_password));
        // After a refused password, no screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        login("9876543211", "Retail@123");
        VerifyLoginOTP verify = open(VerifyLoginOTP.class, next(VerifyLoginOTP.class));
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        String code = Inbox.sms();
        // Only the first digit changes, 9 to 0 and anything else to 9. The code keeps its length
        // but is wrong.
        type(verify, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        assertTrue(toastShows(R.string.invalid_code));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A wrong code leaves the login unsaved.
        assertNull(savedMobile());
    }

    @Test
    public void aShortPasswordIsMarkedAndNotSent() {
        LoginActivity login = login("9876543210", "Retail");
        // String.valueOf turns a missing error into "null", so an unmarked field fails the assert.
        assertEquals(login.getString(R.string.please_enter_valid_password), String.valueOf(((EditText) login.findViewById(R.id.txtPassword)).getError()));
        // An empty token on the server shows that no login reached it for the six-character
        // password.
        assertTrue(server.state.byMobile("9876543210").token.isEmpty());
    }
}
