/*
 * Robolectric tests that drive member registration and editing end to end against the server that
 * Device.start returns before each test. Each test logs in as a distributor through
 * tapSettingsTile. It then follows the app screen by screen: next takes the intent the app
 * started, and open builds that activity from it. Verification codes are read back through Inbox,
 * and the final assertions check server.state for what the screens sent. fill writes text into
 * fields, while pick and find reach into the newest dialog Robolectric tracks to choose a list
 * item.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.login;
import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Inbox;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.MemberRegistration;
import com.fennotro.other_services.MemberRegistrationNew;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.ui.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** The distributor's member tools: registering a member; more in MemberToolsTest. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * Set in start before each test. Tests read its state to check what the screens submitted.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /** Logs in as the distributor, opens the Settings tab and taps the tile with the label. */
    static void tapSettingsTile(int label) {
        // Logs in with the distributor's credentials, which the server accepts.
        login("9876520001", "Distrib@123");
        HomeActivity home = open(HomeActivity.class, next(HomeActivity.class));
        // Waits until the home screen has loaded the logged-in profile before any tab is used.
        assertTrue(Device.waitFor(() -> "9876520001".equals(AppUtils.currentUser.getMobile())));
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Selecting the tab swaps the nav host's primary fragment asynchronously, so the next line
        // waits for a SettingsFragment to appear there.
        HomeActivity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        assertTrue(Device.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SettingsFragment));
        SettingsFragment tab = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        String text = home.getString(label);
        // Tiles appear after the tab loads, so the wait retries until a tile with the label
        // exists. Only the first matching tile is clicked, and returning true ends the wait.
        assertTrue(Device.waitFor(() -> {
            for (int i = 0; i < tab.gridOtherServices.getChildCount(); i++) {
                View tile = tab.gridOtherServices.getChildAt(i);
                if (text.equals(((TextView) tile.findViewById(R.id.textView)).getText().toString())) {
                    tile.performClick();
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * setText runs the field's text watchers as typing would. This is why tests can wait for a
     * district after filling a pincode.
     */
    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks the item of the dialog's list (the newest dialog) that shows the text. */
    static void pick(String text) {
        // Looks first for the standard list id. If there is none, it falls back to the first
        // ListView found anywhere in the dialog's window.
        View list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        ListView lv = list instanceof ListView ? (ListView) list : null;
        if (lv == null) {
            lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        for (int i = 0; i < lv.getCount(); i++) {
            // Items are compared by String.valueOf, so the adapter's items must print as the shown
            // text. No match fails the test, naming the text.
            if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
                lv.performItemClick(lv, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Depth-first over children in order, returning the first ListView reached.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDistributorRegistersARetailerWhoLogsInWithThePasswordSentBySms() {
        tapSettingsTile(R.string.member_registration);
        MobileVerification number = open(MobileVerification.class, next(MobileVerification.class));
        fill(number, R.id.txtMobileNumber, "9000033333");
        ((CheckBox) number.findViewById(R.id.cbTerms)).setChecked(true);
        number.findViewById(R.id.btnSend).performClick();
        VerifyFirebaseMobileOTP sms = open(VerifyFirebaseMobileOTP.class, next(VerifyFirebaseMobileOTP.class));
        // The code arrives after the send request completes, so the test waits until Inbox holds
        // an SMS and then types it.
        assertTrue(Device.waitFor(() -> Inbox.sms() != null));
        type(sms, Inbox.sms());
        EmailVerification address = open(EmailVerification.class, next(EmailVerification.class));
        fill(address, R.id.txtEmailID, "sunil.store@example.com");
        address.findViewById(R.id.btnSend).performClick();
        VerifyEmailOTP code = open(VerifyEmailOTP.class, next(VerifyEmailOTP.class));
        // The email step's code is the latest message in Inbox.outbox.
        type(code, Inbox.outbox());
        MemberRegistration form = open(MemberRegistration.class, next(MemberRegistration.class));
        // The registration form arrives with the verified number already filled.
        assertEquals("9000033333", ((TextView) form.findViewById(R.id.txtMobileNumber)).getText().toString());

        AutoCompleteTextView account = form.findViewById(R.id.txtAccountType);
        // Passing false keeps the drop-down from filtering. setText does not fire an item click,
        // so the listener is called by hand with the retailer's position, 1.
        account.setText(form.getString(R.string.retailer), false);
        account.getOnItemClickListener().onItemClick(null, account, 1, 1);
        // Choosing an account type loads its packages from the server; exactly one exists for
        // retailers.
        assertTrue(Device.waitFor(() -> form.packageItems.size() == 1));
        form.findViewById(R.id.txtSelectPackage).performClick();
        pick("RETAILER STANDARD");
        // Another account type clears the package picked for the one before.
        account.setText(form.getString(R.string.customer), false);
        account.getOnItemClickListener().onItemClick(null, account, 0, 0);
        assertEquals("", form.packageIdView.getText().toString());
        assertTrue(Device.waitFor(() -> form.packageItems.get(0).packageName.equals("CUSTOMER BASIC")));
        account.setText(form.getString(R.string.retailer), false);
        account.getOnItemClickListener().onItemClick(null, account, 1, 1);
        // Switching back reloads the retailer list. The package was cleared on the switch, so it
        // is picked again below.
        assertTrue(Device.waitFor(() -> form.packageItems.get(0).packageName.equals("RETAILER STANDARD")));
        form.findViewById(R.id.txtSelectPackage).performClick();
        pick("RETAILER STANDARD");
        fill(form, R.id.txtFirstName, "Sunil");
        fill(form, R.id.txtLastName, "More");
        fill(form, R.id.txtBirthDate, "12/08/1988");
        fill(form, R.id.txtAddress, "7 Station Road");
        fill(form, R.id.txtPincode, "411001");
        // The district comes from a pincode lookup started by filling the pincode, hence the wait.
        assertTrue(Device.waitFor(() -> ((TextView) form.findViewById(R.id.txtDistrict)).getText().toString().equals("PUNE")));
        fill(form, R.id.txtCity, "Pune");
        form.findViewById(R.id.btnRegister).performClick();
        // The form finishes itself once registration succeeds.
        assertTrue(Device.waitFor(form::isFinishing));
        assertTrue(toastShows(R.string.registration_successful));

        State.User member = server.state.byMobile("9000033333");
        // The server builds the display id as "RT" plus the customer id, stores names upper-cased,
        // and stores the birth date converted from dd/MM/yyyy to yyyy-MM-dd.
        assertEquals("RT" + member.customerId, member.displayId);
        assertEquals("SUNIL", member.firstName);
        assertEquals("1988-08-12", member.profile.optString("date_of_birth"));
        // Logging in with the password last delivered to Inbox.outbox proves the new member can
        // use it; reaching HomeActivity is the check.
        login("9000033333", Inbox.outbox());
        next(HomeActivity.class);
    }

    @Test
    public void theOnePageFormRegistersAMemberWhoseNumberTheResentCodeProved() {
        tapSettingsTile(R.string.member_registration);
        // The started MobileVerification intent is consumed so that later next calls see only
        // newer screens.
        next(MobileVerification.class);
        // The code screen reached by intent (the number, no code yet): its resend asks the server, which texts the number.
        VerifyMobileOTP sms = open(VerifyMobileOTP.class, new Intent().putExtra("MobileNumber", "9000055555").putExtra("OTP", ""));
        sms.findViewById(R.id.tvResendOTP).performClick();
        // The resend reply stores a six-digit code in sms.otp.
        assertTrue(Device.waitFor(() -> sms.otp.length() == 6));
        // Types a code that cannot be the one sent: "111111" when the code is "000000", otherwise
        // "000000".
        type(sms, sms.otp.equals("000000") ? "111111" : "000000");
        assertEquals(sms.getString(R.string.please_enter_valid_otp), String.valueOf(sms.otpView.getError()));
        // Clears the wrong code so the real one is typed into an empty field.
        sms.otpView.setText("");
        type(sms, Inbox.outbox());
        EmailVerification address = open(EmailVerification.class, next(EmailVerification.class));
        fill(address, R.id.txtEmailID, "kiran.store@example.com");
        address.findViewById(R.id.btnSend).performClick();
        type(open(VerifyEmailOTP.class, next(VerifyEmailOTP.class)), Inbox.outbox());

        // Takes the intent the app started for MemberRegistration and redirects it to
        // MemberRegistrationNew. The one-page form thus gets the same extras the flow produced.
        MemberRegistrationNew form = open(MemberRegistrationNew.class, new Intent(next(MemberRegistration.class)).setClass(address, MemberRegistrationNew.class));
        AutoCompleteTextView account = form.findViewById(R.id.txtAccountType);
        account.setText(form.getString(R.string.retailer), false);
        account.getOnItemClickListener().onItemClick(null, account, 1, 1);
        assertTrue(Device.waitFor(() -> form.myPackages.size() == 1));
        form.txtSelectPackage.performClick();
        pick("RETAILER STANDARD");
        account.setText(form.getString(R.string.customer), false);
        account.getOnItemClickListener().onItemClick(null, account, 0, 0);
        assertEquals("", form.tvPackageID.getText().toString());
        assertTrue(Device.waitFor(() -> form.myPackages.get(0).packageName.equals("CUSTOMER BASIC")));
        account.setText(form.getString(R.string.retailer), false);
        account.getOnItemClickListener().onItemClick(null, account, 1, 1);
        assertTrue(Device.waitFor(() -> form.myPackages.get(0).packageName.equals("RETAILER STANDARD")));
        form.txtSelectPackage.performClick();
        pick("RETAILER STANDARD");
        // Registering with a package chosen but no first name is refused with an error on that
        // field.
        form.btnRegister.performClick();
        assertEquals(form.getString(R.string.please_enter_first_name), String.valueOf(form.txtFirstName.getError()));
        fill(form, R.id.txtFirstName, "Kiran");
        fill(form, R.id.txtLastName, "Shinde");
        fill(form, R.id.txtAddress, "2 Camp Road");
        // No birth date or city is filled; the one-page form still registers the member.
        fill(form, R.id.txtPincode, "411001");
        assertTrue(Device.waitFor(() -> form.txtDistrict.getText().toString().equals("PUNE")));
        form.btnRegister.performClick();
        assertTrue(Device.waitFor(form::isFinishing));
        assertTrue(toastShows(R.string.registration_successful));
        // The first name is stored upper-cased.
        assertEquals("KIRAN", server.state.byMobile("9000055555").firstName);
    }

    @Test
    public void takenNumbersAndAddressesAndAMissingPackageAreRefused() {
        tapSettingsTile(R.string.member_registration);
        MobileVerification number = open(MobileVerification.class, next(MobileVerification.class));
        // This number already belongs to a member, so the server refuses it and a toast shows.
        fill(number, R.id.txtMobileNumber, "9876543210");
        ((CheckBox) number.findViewById(R.id.cbTerms)).setChecked(true);
        number.findViewById(R.id.btnSend).performClick();
        assertTrue(toastShows(R.string.mobile_number_already_exists));

        // Each refusal leaves the flow where it is, so the next screen is opened directly with the
        // extras it needs.
        EmailVerification address = open(EmailVerification.class, new Intent().putExtra("MobileNumber", "9000044444"));
        fill(address, R.id.txtEmailID, "asha.retail@example.com");
        address.findViewById(R.id.btnSend).performClick();
        assertTrue(toastShows(R.string.email_id_already_exists));

        MemberRegistration form = open(MemberRegistration.class, new Intent().putExtra("MobileNumber", "9000044444").putExtra("EmailID", "new@example.com"));
        ((AutoCompleteTextView) form.findViewById(R.id.txtAccountType)).setText(form.getString(R.string.retailer), false);
        fill(form, R.id.txtFirstName, "Sunil");
        fill(form, R.id.txtLastName, "More");
        form.findViewById(R.id.btnRegister).performClick();
        // Without a package, Register only shows a toast and the form stays open.
        assertTrue(toastShows(R.string.please_select_package));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aDistributorEditsAMembersDetailsButNotWithoutAFirstName() {
        tapSettingsTile(R.string.member_registration);
        // The isEditMember extra makes the member list open members for editing.
        MemberTransactionHistory members = open(MemberTransactionHistory.class, new Intent().putExtra("isEditMember", true));
        // The server holds two members for this distributor.
        assertTrue(Device.waitFor(() -> members.memberList.getAdapter() != null && members.memberList.getCount() == 2));
        // getView builds the first row; clicking it starts EditMember for that member.
        members.memberList.getAdapter().getView(0, null, members.memberList).performClick();
        EditMember edit = open(EditMember.class, next(EditMember.class));
        // The edit form fills itself from the server, so the test waits for the member's number
        // before changing anything.
        assertTrue(Device.waitFor(() -> edit.mobileNumber.getText().toString().equals("9876543210")));
        fill(edit, R.id.txtFirstName, "");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertEquals(edit.getString(R.string.please_enter_first_name), String.valueOf(edit.firstName.getError()));
        fill(edit, R.id.txtFirstName, "Asha");
        fill(edit, R.id.txtLastName, "Patil Shinde");
        fill(edit, R.id.txtBirthDate, "01/04/1990");
        fill(edit, R.id.txtAddress, "3 Market Yard");
        fill(edit, R.id.txtPincode, "411030");
        // equalsIgnoreCase accepts the district in whatever case the lookup returns it.
        assertTrue(Device.waitFor(() -> edit.district.getText().toString().equalsIgnoreCase("PUNE")));
        fill(edit, R.id.txtCity, "Pune");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertTrue(Device.waitFor(edit::isFinishing));
        assertTrue(toastShows(R.string.member_updated_successfully));
        // The server stores the updated last name upper-cased, space included, under the member's
        // customer id "1001".
        assertEquals("PATIL SHINDE", server.state.users.get("1001").lastName);
        assertEquals("411030", server.state.users.get("1001").profile.optString("pincode"));
    }
}
