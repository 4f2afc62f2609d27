/*
 * Drives the forgot-password flow against the server from Device.start: the number typed on
 * VerifyMobile, the SMS code on VerifyOTP, then the new password twice on ForgotPassword. The
 * helpers must run in that order, because each opens the screen the step before it started, taken
 * through next. Outcomes are checked by toast, by logging in again, and by the password the server
 * holds.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.loginScreen;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import standin.StandInServer;

/** A forgotten password: mobile number (VerifyMobile), SMS code (VerifyOTP), new password (ForgotPassword). */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /** From the login screen's link to the mobile number screen, the number typed and sent. */
    private static VerifyMobile sendMobile(String mobile) {
        // Starts from the forgot-password link on the login screen, as a user would.
        loginScreen().findViewById(R.id.tvForgotPassword).performClick();
        VerifyMobile verify = open(VerifyMobile.class, next(VerifyMobile.class));
        ((EditText) verify.findViewById(R.id.txtMobileNumber)).setText(mobile);
        verify.findViewById(R.id.btnSend).performClick();
        return verify;
    }

    /**
     * Opens the screen started once the code is accepted, fills both fields and submits them,
     * returning the screen so callers can check whether it finished.
     */
    private static ForgotPassword newPassword(String password, String again) {
        ForgotPassword reset = open(ForgotPassword.class, next(ForgotPassword.class));
        ((EditText) reset.findViewById(R.id.txtNewPassword)).setText(password);
        ((EditText) reset.findViewById(R.id.txtConfirmPassword)).setText(again);
        reset.findViewById(R.id.btnSetPassword).performClick();
        return reset;
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() {
        sendMobile("9876543210");
        // The code screen receives the number under MobileNumber.
        Intent otp = next(VerifyOTP.class);
        assertEquals("9876543210", otp.getStringExtra("MobileNumber"));
        VerifyOTP verify = open(VerifyOTP.class, otp);
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        type(verify, Inbox.sms());

        ForgotPassword reset = newPassword("Fresh@2024", "Fresh@2024");
        assertTrue(Device.waitFor(reset::isFinishing));
        assertTrue(toastShows(R.string.password_set_successfully));

        // Once the password is reset, the old password is refused and only the new one reaches
        // Home.
        login("9876543210", "Retail@123");
        assertTrue(toastShows(R.string.please_enter_valid_password));
        login("9876543210", "Fresh@2024");
        next(HomeActivity.class);
    }

    @Test
    public void anUnknownNumberGetsNoCode() {
        sendMobile("9000000001");
        assertTrue(toastShows(R.string.no_account_registered_with_this_mobile_number));
        // For an unknown number, no screen is started and no SMS is sent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(Inbox.sms());
    }

    @Test
    public void passwordsThatDoNotMatchAreNotSent() {
        sendMobile("9876543210");
        VerifyOTP verify = open(VerifyOTP.class, next(VerifyOTP.class));
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        type(verify, Inbox.sms());

        ForgotPassword reset = newPassword("Fresh@2024", "Fresh@2025");
        assertTrue(toastShows(R.string.new_password_and_confirm_password_do_not_match));
        // Mismatched passwords leave the server's stored password unchanged and keep the screen
        // open.
        assertEquals("Retail@123", server.state.byMobile("9876543210").password);
        assertTrue(!reset.isFinishing());
    }
}
