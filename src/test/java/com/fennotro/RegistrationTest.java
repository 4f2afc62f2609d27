/*
 * Drives self-registration end to end against the server that Device.start returns before each
 * test, and reads the accounts it keeps in server.state to check what was stored. The shared chain
 * verifyMobileAndEmail walks from the login page through the mobile and e-mail code screens to the
 * registration form, typing the codes taken from Inbox. The tests then fill the form and check the
 * stored user and a later login. The Google-lookup form and the one-page form are built directly,
 * so the test hands activity results between their screens by hand.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.loginScreen;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.b2c.UserRegVerifyOTP;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.State;
import standin.StandInServer;

/** Self sign-up: the three-screen chain from the login page, the Google-lookup form and the one-page form. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Replaced before every test, so assertions always look up accounts on the server Device.start
     * just returned.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /**
     * Sets the text as if typed, and text listeners on the field still fire; that is how a pincode
     * entry starts the district and state lookup the tests wait for.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the shown text of any TextView, EditText included.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Register link, mobile number, SMS code, Next, e-mail address, e-mail code: the form opens. */
    private static Registration verifyMobileAndEmail(String mobile, String email) {
        // Each later step opens a screen from the intent the previous tap started, so the order is
        // fixed: a screen must have been started before it can be opened.
        loginScreen().findViewById(R.id.tvRegister).performClick();
        CustomerMobileVerification number = open(CustomerMobileVerification.class, next(CustomerMobileVerification.class));
        fill(number, R.id.txtMobileNumber, mobile);
        number.findViewById(R.id.btnSend).performClick();
        CustomerVerifyMobileOTP sms = open(CustomerVerifyMobileOTP.class, next(CustomerVerifyMobileOTP.class));
        // The SMS code arrives asynchronously, so the wait keeps a missing code from being typed.
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        type(sms, Inbox.sms());
        open(MobileNumberVerified.class, next(MobileNumberVerified.class)).findViewById(R.id.btnNext).performClick();
        CustomerEmailVerification address = open(CustomerEmailVerification.class, next(CustomerEmailVerification.class));
        fill(address, R.id.txtEmailID, email);
        address.findViewById(R.id.btnSend).performClick();
        CustomerVerifyEmailOTP code = open(CustomerVerifyEmailOTP.class, next(CustomerVerifyEmailOTP.class));
        // The e-mail code is read from Inbox.outbox() with no wait, so sending it must already
        // have finished by the time the code screen is open.
        type(code, Inbox.outbox());
        return open(Registration.class, next(Registration.class));
    }

    @Test
    public void aNewRetailerRegistersAndLogsInWithThePasswordSentBySms() {
        // The form arrives with the verified number already filled in.
        Registration form = verifyMobileAndEmail("9000011111", "kiran.shop@example.com");
        assertEquals("9000011111", text(form, R.id.txtMobileNumber));
        fill(form, R.id.txtAccount, "Retailer");
        fill(form, R.id.txtFirstName, "Kiran");
        fill(form, R.id.txtLastName, "Rao");
        fill(form, R.id.txtBirthDate, "05/03/1990");
        fill(form, R.id.txtAddress, "12 Market Road");
        fill(form, R.id.txtPincode, "411030");
        // The district fills only when the pincode lookup answers, so the test waits for it
        // instead of reading it at once.
        assertTrue(Device.waitFor(() -> text(form, R.id.txtDistrict).equals("PUNE")));
        fill(form, R.id.txtCity, "Pune");
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        // Success shows as the form finishing plus a success toast; the account itself is checked
        // on the server afterwards.
        assertTrue(Device.waitFor(form::isFinishing));
        assertTrue(toastShows(R.string.registration_successful));

        State.User user = server.state.byMobile("9000011111");
        // This retailer account's display id is its customer id with an "RT" prefix; the
        // Google-lookup account below gets "CT".
        assertEquals("RT" + user.customerId, user.displayId);
        // The birth date typed as day/month/year is stored in year-month-day order.
        assertEquals("1990-03-05", user.profile.optString("date_of_birth"));
        // The taluka is never typed: it comes from the pincode lookup along with the district.
        assertEquals("HAVELI", user.profile.optString("taluka"));
        // The latest outbox message at this point is used as the password, so the login only
        // reaches the home screen if registration sent it there.
        login("9000011111", Inbox.outbox());
        next(HomeActivity.class);
    }

    @Test
    public void takenNumbersAndAddressesUnknownPincodesAndEmptyFieldsAreRefused() {
        // This number is an existing account that other tests log in with, so sending a code is
        // refused with a toast and no code screen follows.
        loginScreen().findViewById(R.id.tvRegister).performClick();
        CustomerMobileVerification number = open(CustomerMobileVerification.class, next(CustomerMobileVerification.class));
        fill(number, R.id.txtMobileNumber, "9876543210");
        number.findViewById(R.id.btnSend).performClick();
        assertTrue(toastShows(R.string.mobile_number_already_exists));

        // Opened from an empty intent, skipping the mobile steps, so only this screen's own checks
        // are exercised.
        CustomerEmailVerification address = open(CustomerEmailVerification.class, new Intent());
        address.findViewById(R.id.btnSend).performClick();
        // An empty address is caught as an error on the field itself.
        assertEquals(address.getString(R.string.please_enter_email_id), String.valueOf(((EditText) address.findViewById(R.id.txtEmailID)).getError()));
        fill(address, R.id.txtEmailID, "asha.retail@example.com");
        address.findViewById(R.id.btnSend).performClick();
        assertTrue(toastShows(R.string.email_id_already_exists));
        // After both refusals no screen has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Registration form = open(Registration.class, new Intent());
        // The lookup does not know this pincode, which the toast reports.
        fill(form, R.id.txtPincode, "999999");
        assertTrue(toastShows(R.string.invalid_pincode));
        fill(form, R.id.txtAccount, "Customer");
        form.findViewById(R.id.btnRegister).performClick();
        // With only the account type filled, the error lands on the first name and the form stays
        // open.
        assertEquals(form.getString(R.string.please_enter_first_name), String.valueOf(((EditText) form.findViewById(R.id.txtFirstName)).getError()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aGoogleAccountsFormVerifiesTheNumberAndTheLoginRegistersIt() {
        LoginActivity login = loginScreen();
        // The lookup extras carry a null phone number, so the mobile has to be typed and verified
        // on the form.
        Intent lookup = new Intent(login, UserRegistration.class).putExtra("DisplayName", "Nita Shah").putExtra("Email", "nita.shah@example.com")
                .putExtra("PhoneNumber", (String) null).putExtra("PhotoUrl", "http://127.0.0.1/none.png");
        // Built directly rather than started by the login screen, so its result has to be handed
        // to the login screen by hand.
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, lookup).setup().get();
        fill(form, R.id.txtMobileNumber, "9000022222");
        fill(form, R.id.txtAddress, "4 Lake View");
        fill(form, R.id.txtPincode, "560001");
        assertTrue(Device.waitFor(() -> text(form, R.id.txtState).equals("KARNATAKA")));
        fill(form, R.id.txtCity, "Bengaluru");
        form.findViewById(R.id.btnVerifyMobile).performClick();

        // Kept because receiveResult below matches the result to this same started intent.
        Intent otp = next(UserRegVerifyOTP.class);
        UserRegVerifyOTP verify = open(UserRegVerifyOTP.class, otp);
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        type(verify, Inbox.sms());
        // The code screen closes itself with RESULT_OK once the typed code checks out.
        assertTrue(Device.waitFor(verify::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The code screen's result is delivered to the form here, with the intent the form
        // started; the form then finishes with a result of its own.
        shadowOf(form).receiveResult(otp, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertTrue(form.isFinishing());

        // The login screen never started the form, so the form's result is passed to
        // onActivityResult directly with request code 6487; after that the home screen opens and
        // the new account exists on the server.
        login.onActivityResult(6487, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        next(HomeActivity.class);
        State.User user = server.state.byMobile("9000022222");
        assertEquals("CT" + user.customerId, user.displayId);
        // The session customer id is the new account's, so the app is now logged in as it.
        assertEquals(user.customerId, app.network.AppUtils.sessionCustomerId);
        // The password stored for the account is the latest outbox message.
        assertTrue(Inbox.outbox().equals(user.password));
    }

    @Test
    public void theOnePageFormVerifiesBothCodesBeforeTheAccountIsMade() {
        CustomerRegistration form = open(CustomerRegistration.class, new Intent());
        fill(form, R.id.txtMobileNumber, "9000033333");
        // Verifying the mobile reveals the e-mail input, and verifying the e-mail reveals the rest
        // of the form; each reveal follows a server reply, hence the waits.
        form.findViewById(R.id.btnMobileVerify).performClick();
        assertTrue(Device.waitFor(() -> form.findViewById(R.id.txtIpEmail).getVisibility() == View.VISIBLE));
        fill(form, R.id.txtEmailID, "om.traders@example.com");
        form.findViewById(R.id.btnEmailVerify).performClick();
        assertTrue(Device.waitFor(() -> form.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE));
        fill(form, R.id.txtAccount, "Retailer");
        fill(form, R.id.txtFirstName, "Om");
        fill(form, R.id.txtLastName, "Patil");
        fill(form, R.id.txtBirthDate, "01/01/1985");
        fill(form, R.id.txtAddress, "Main Road");
        fill(form, R.id.txtPincode, "422001");
        assertTrue(Device.waitFor(() -> text(form, R.id.txtDistrict).equals("NASHIK")));
        fill(form, R.id.txtCity, "Nashik");
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();

        // Register does not make the account yet: it starts the code screen, whose result is
        // handed back below.
        Intent codes = next(CustomerVerifyOTP.class);
        CustomerVerifyOTP verify = open(CustomerVerifyOTP.class, codes);
        // Waits until the SMS code has arrived and the screen holds its expected e-mail code.
        assertTrue(Device.waitFor(() -> Inbox.sms() != null && !verify.expectedEmailOtp.isEmpty()));
        fill(verify, R.id.mobile_otp_view, Inbox.sms());
        // The mobile code is checked as it is entered; mobileOtpValid turns true only after that
        // check.
        assertTrue(Device.waitFor(() -> verify.mobileOtpValid));
        // Chooses a wrong e-mail code that cannot match the real one: if the outbox holds "000000"
        // it types "111111", otherwise "000000".
        fill(verify, R.id.email_otp_view, "000000".equals(Inbox.outbox()) ? "111111" : "000000");
        verify.findViewById(R.id.btnProceed).performClick();
        assertTrue(toastShows(R.string.please_enter_valid_email_otp));
        fill(verify, R.id.email_otp_view, Inbox.outbox());
        verify.findViewById(R.id.btnProceed).performClick();
        assertTrue(Device.waitFor(verify::isFinishing));
        // Passes on whatever result code and intent the code screen set; the form finishes on it.
        shadowOf(form).receiveResult(codes, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertTrue(form.isFinishing());

        // By now the latest outbox message is what the account's login accepts.
        login("9000033333", Inbox.outbox());
        next(HomeActivity.class);
    }
}
