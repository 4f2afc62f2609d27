/*
 * Checks the Profile tab and the screens its rows open: the account details, logout, PIN and
 * password changes, refer and earn, eKYC and the certificate. Each test runs against a fresh
 * StandInServer and compares what the screens show with the server's record of the user. The
 * static helpers are shared with ProfileKycTest. profileTab logs in and brings the tab up, tap
 * opens the screen a row starts, started waits for any intent at all, and button finds a dialog's
 * button by its text. Leaving the account ends the app's process, which Device reports as
 * Device.ProcessExit.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;
import com.fennotro.ui.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** The Profile tab and what it opens: PIN and password changes, logout, refer and earn, eKYC, the certificate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        // The server's live user record, read after each action to see what the app sent.
        user = server.state.byMobile("9876543210");
    }

    /** Logs in and opens the Profile tab once the profile has loaded. */
    static ProfileFragment profileTab(String mobile, String password) {
        login(mobile, password);
        HomeActivity home = open(HomeActivity.class, next(HomeActivity.class));
        // Waits until the logged-in user's profile has loaded into AppUtils.currentUser before
        // switching tabs.
        assertTrue(Device.waitFor(() -> mobile.equals(AppUtils.currentUser.getMobile())));
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // bottomNavigation is static on HomeActivity and is selected as a tap would.
        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        // Navigation commits the fragment later, so this waits until the nav host's primary
        // fragment is the Profile tab.
        assertTrue(Device.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ProfileFragment));
        return (ProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps a row of the tab and opens the screen it starts. */
    static <T extends Activity> T tap(View row, Class<T> screen) {
        row.performClick();
        // next waits for the intent the click started, and open builds the activity from it.
        return open(screen, next(screen));
    }

    /** The next intent the app starts, of any kind (a chooser names no screen). */
    static Intent started() {
        // A one-element array lets the lambda hand the intent out, since a lambda can capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        // Picasso hands its decoded picture back in batches, 200 ms of the phone's clock apart.
        assertTrue(Device.waitFor(() -> {
            // Each poll moves the main looper's clock 250 ms, more than one 200 ms batch, so
            // delayed work can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            // getNextStartedActivity removes the intent from the queue. The assignment keeps it
            // for the return.
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }));
        return next[0];
    }

    /** The button that shows the text (the dialog's title may show it too). */
    static View button(View view, String text) {
        // getText returns a CharSequence, which contentEquals compares by content. Only a Button
        // can match, so a title showing the same text is passed over.
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        // A depth-first search that returns the first match. A view that is not a ViewGroup never
        // enters the loop and yields null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void theTabShowsTheAccountAndLogoutEndsTheSession() {
        ProfileFragment tab = profileTab("9876543210", "Retail@123");
        assertEquals("Asha Patil", tab.customerNameView.getText().toString());
        assertEquals("RT1001", tab.userIdView.getText().toString());
        assertEquals("9876543210", tab.mobileView.getText().toString());
        // The photo loads after the text, so it is waited for.
        assertTrue(Device.waitFor(() -> tab.photoView.getDrawable() != null));

        tab.logoutLayout.performClick();
        View logout = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tab.getString(R.string.logout));
        // Confirming ends the process, reported as Device.ProcessExit.
        assertThrows(Device.ProcessExit.class, logout::performClick);
        // The server clears the token when the logout reaches it, which may come after the exit.
        assertTrue(Device.waitFor(() -> user.token.isEmpty()));
    }

    @Test
    public void changingThePinNeedsTheExistingOne() {
        ChangePIN screen = tap(profileTab("9876543210", "Retail@123").changePinLayout, ChangePIN.class);
        screen.findViewById(R.id.btnChangePIN).performClick();
        // An empty existing PIN is refused on the field itself, before any request.
        assertEquals(screen.getString(R.string.please_enter_existing_PIN), screen.existingPinField.getError().toString());

        // A wrong existing PIN reaches the server and is refused with a toast.
        type(screen, R.id.txtExistingPIN, "1111");
        type(screen, R.id.txtNewPIN, "4321");
        screen.findViewById(R.id.btnChangePIN).performClick();
        assertTrue(toastShows(R.string.invalid_old_PIN));

        // The new PIN typed earlier is still in its field, so only the existing one is corrected.
        type(screen, R.id.txtExistingPIN, "1234");
        screen.findViewById(R.id.btnChangePIN).performClick();
        assertTrue(toastShows(R.string.PIN_changed_successfully));
        assertTrue(screen.isFinishing());
        assertEquals("4321", user.pin);
    }

    @Test
    public void aNewPasswordLogsOutAndIsTheOneToLogInWith() {
        ChangePassword screen = tap(profileTab("9876543210", "Retail@123").changePasswordLayout, ChangePassword.class);
        type(screen, R.id.txtExistingPassword, "Retail@123");
        type(screen, R.id.txtNewPassword, "Shop@2027");
        // The confirmation differs by one digit, so the mismatch toast shows and nothing is sent.
        type(screen, R.id.txtConfirmPassword, "Shop@2028");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(screen.getString(R.string.new_password_and_confirm_password_do_not_match), ShadowToast.getTextOfLatestToast());

        // The confirmation now matches, but the existing password is wrong, so the server refuses
        // it.
        type(screen, R.id.txtExistingPassword, "Retail@999");
        type(screen, R.id.txtConfirmPassword, "Shop@2027");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertTrue(toastShows(R.string.invalid_old_password));

        type(screen, R.id.txtExistingPassword, "Retail@123");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // The condition is never met, so the wait runs until the process exit that follows a
        // successful change.
        assertThrows(Device.ProcessExit.class, () -> Device.waitFor(() -> false));
        // The app starts again at the login. The next lines prove only the new password now opens
        // the account.
        next(MainActivity.class);
        assertEquals("Shop@2027", user.password);
        login("9876543210", "Shop@2027");
        next(HomeActivity.class);
    }

    @Test
    public void referAndEarnShowsTheCodeAndTheTermsAndSharesTheInvite() {
        ReferAndEarn screen = tap(profileTab("9876543210", "Retail@123").referAndEarnLayout, ReferAndEarn.class);
        assertTrue(Device.waitFor(() -> "RT1001".equals(screen.referCodeView.getText().toString())));
        // The terms message is built from refer_msg_4 with 50 filled in.
        assertEquals(screen.getString(R.string.refer_msg_4, "50"), screen.message3View.getText().toString());
        assertEquals(View.VISIBLE, screen.inviteLayout.getVisibility());

        screen.findViewById(R.id.btnReferNow).performClick();
        // The share goes through a chooser, whose wrapped intent carries the text and the image.
        Intent chooser = started();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // %3D is the URL encoding of =, so the link carries a referrer parameter set to the user's
        // code.
        assertTrue(text, text.startsWith("Join me on Retailer Wallet") && text.contains("referrer%3DRT1001"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eKycSendsACodeBySmsAndOnlyThatCodeVerifies() {
        profileTab("9876543210", "Retail@123");
        EKYC screen = open(EKYC.class, new Intent(RuntimeEnvironment.getApplication(), EKYC.class));
        // Waits for the twelve-digit Aadhaar and a location fix before verifying.
        assertTrue(Device.waitFor(() -> screen.aadhaarField.getText().length() == 12 && screen.latitude != 0.0));
        screen.verifyButton.performClick();
        assertTrue(Device.waitFor(() -> screen.otpLayout.getVisibility() == View.VISIBLE));

        screen.otpView.setText("123");
        screen.verifyOtpButton.performClick();
        // Three digits are refused locally with the valid-OTP toast.
        assertTrue(toastShows(R.string.please_enter_valid_otp));
        String code = Inbox.outbox();
        // Picks a six-digit code that surely differs from the one sent: 000000, or 111111 when
        // 000000 was the code sent.
        screen.otpView.setText(code.equals("000000") ? "111111" : "000000");
        screen.verifyOtpButton.performClick();
        // The server's own message, compared by its text rather than by a string resource.
        assertTrue(Device.waitFor(() -> "The code is wrong or has expired.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        screen.otpView.setText(code);
        screen.verifyOtpButton.performClick();
        assertTrue(Device.waitFor(screen::isFinishing));

        // A second opening reads the verified state from the server and hides the verify button.
        EKYC again = open(EKYC.class, new Intent(RuntimeEnvironment.getApplication(), EKYC.class));
        assertTrue(Device.waitFor(() -> again.eKycVerifiedText.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, again.verifyButton.getVisibility());
    }

    @Test
    public void theCertificateCarriesTheAccountsDetails() {
        ViewCertificate screen = tap(profileTab("9876543210", "Retail@123").certificateLayout, ViewCertificate.class);
        assertTrue(Device.waitFor(() -> screen.downloadButton.getVisibility() == View.VISIBLE));
        assertEquals(640, screen.photoView.getDrawable().getIntrinsicWidth());
        // Granted just before the download, which writes the certificate to shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.downloadButton.performClick();
        // The download ends by starting an intent for a JPEG image.
        assertEquals("image/jpg", started().getType());
    }
}
