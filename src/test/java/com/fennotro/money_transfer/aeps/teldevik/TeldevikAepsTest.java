/*
 * Drives the Teldevik AEPS screens end to end under Robolectric against a local server whose state
 * the tests read directly. Each test logs a user in and opens a screen. It then plays the user's
 * taps and the other apps' answers through shadow result delivery. Finally it checks dialogs,
 * toasts and the server's balances and records. The helpers follow one order: form() or
 * aadhaarPay() opens a ready form, capture() installs the RD-service package and feeds its INFO
 * and CAPTURE replies, and settle() walks the list, the confirm dialog and EnterPIN. Started
 * intents come off one application-wide queue, so each next() must match the activity the step
 * before launched.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.Gallery;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Teldevik AEPS: fingerprint services through an RD-service app, settlement beneficiaries with their documents, settlement. */
@RunWith(RobolectricTestRunner.class)
public class TeldevikAepsTest {

    /**
     * MANTRA is the package the RD-service intents must target. AADHAAR is the number the bank
     * accepts in these tests, used wherever a capture should succeed.
     */
    private static final String MANTRA = "com.mantra.rdservice", AADHAAR = "234567890123";
    private StandInServer server;
    private State.User asha;

    @Before
    public void start() {
        // Device.start gives each test a fresh server, so every balance asserted below starts from
        // the same data. The AEPS wallet starts at ₹ 1850, as the refusal tests show.
        server = Device.start();
        asha = login("9876543210");
        // A static list shared across screens, reset so no test sees what an earlier one left in
        // it.
        HomeActivity.serviceStatusList = new ArrayList<>();
    }

    /** The session and the saved password as after LoginActivity. */
    private State.User login(String mobile) {
        State.User user = server.state.byMobile(mobile);
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        // commit, not apply, so the preferences are written before any screen reads them. Both
        // values are stored encrypted with AppUtils.encryptAes.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
        return user;
    }

    private static Intent next() {
        // A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes it from the queue, so successive calls return launches in the order they
        // happened.
        Intent[] next = new Intent[1];
        assertTrue("nothing started", Device.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    private static Intent started(Class<?> type) {
        Intent next = next();
        // Fails the test, naming both classes, when the next launch is some other screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean toastShows(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison never throws while
        // waiting.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static View withText(View view, String text) {
        // Depth-first, the first TextView whose whole text matches wins. The search then climbs to
        // the nearest clickable ancestor, or stops at the root, so performClick reaches the
        // handler.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // The loop condition also covers views that are not groups, which have no children to
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The service's form, opened from the menu's card, its bank chips loaded and a GPS fix taken. */
    private TeldevikAEPSActivity form(int card) {
        // The menu is set up first so its state can be checked. The Aadhaar Pay card is hidden,
        // which is why aadhaarPay() opens that form by intent instead.
        TeldevikAEPSMenu menu = Robolectric.buildActivity(TeldevikAEPSMenu.class).setup().get();
        assertEquals(View.GONE, menu.aadhaarPayCard.getVisibility());
        menu.findViewById(card).performClick();
        // The form is built from the intent the card launched, so it carries whatever service
        // extra the card put in.
        TeldevikAEPSActivity form = Robolectric.buildActivity(TeldevikAEPSActivity.class, started(TeldevikAEPSActivity.class)).setup().get();
        // Four bank chips and a non-zero latitude show that both asynchronous loads are done. The
        // tests act only after both have arrived.
        assertTrue(Device.waitFor(() -> form.cgBank.getChildCount() == 4 && form.lat != 0.0));
        return form;
    }

    /** The Mantra RD-service app is on the phone: it answers INFO and CAPTURE. */
    private static void installMantra() {
        // Registers the package and, for both RD-service actions, an activity with a matching
        // filter, so intents for those actions resolve to this package.
        PackageInfo info = new PackageInfo();
        info.packageName = MANTRA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        for (String action : new String[]{"in.gov.uidai.rdservice.fp.INFO", "in.gov.uidai.rdservice.fp.CAPTURE"}) {
            // One activity serves both actions. addActivityIfNotPresent keeps the second pass of
            // the loop from adding it twice.
            ComponentName rd = new ComponentName(MANTRA, MANTRA + ".RDServiceActivity");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(rd);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(rd, new IntentFilter(action));
        }
    }

    /** Fills the form, captures a finger with the device (its INFO and CAPTURE answers, errCode as given) and waits for the reply. */
    private static void capture(TeldevikAEPSActivity form, String aadhaar, String amount, String errCode) {
        // Sets every field the form checks before capturing: a bank chip, Aadhaar, mobile, amount
        // (empty for enquiries), the device chip and the terms box.
        installMantra();
        form.iv_sbi.performClick();
        form.txtAadhaarNumber.setText(aadhaar);
        form.txtMobileNumber.setText("9822011223");
        form.txtAmount.setText(amount);
        form.chipGroup.check(R.id.chipMantra);
        form.cbTerms.setChecked(true);
        // The click must launch the INFO request to the device package first. The test answers it,
        // and only then does the CAPTURE request appear.
        form.btnCaptureFingerprint.performClick();
        Intent info = next();
        assertEquals(MANTRA, info.getPackage());
        // RD_SERVICE_INFO reports READY, and DEVICE_INFO carries the device's identity fields and
        // a serial-number param. The form then moves on to the capture.
        shadowOf(form).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Mantra\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\" dc=\"dc-1\" mi=\"MFS100\" mc=\"mc-1\"><additional_info><Param name=\"srno\" value=\"2110000\"/></additional_info></DeviceInfo>"));
        Intent capture = next();
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // fCount="1" shows the form asks for a single finger.
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("fCount=\"1\""));
        // errCode is the one part that varies. "0" lets the bank accept, and "710" makes it refuse
        // with the missing-fingerprint message. The other PID parts are fixed.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"" + errCode
                + "\" fCount=\"1\" qScore=\"78\"/><Skey ci=\"20250929\">c2Vzc2lvbg==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">cGlk</Data></PidData>"));
    }

    private static String dialogText(int id) {
        // The reply arrives asynchronously, so this waits until the newest dialog is showing and
        // holds the view. A later dialog in the same test is read once it has replaced the first
        // as the latest.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aCashWithdrawalByFingerprintPaysTheAepsWallet() {
        TeldevikAEPSActivity form = form(R.id.cashWithdrawalFrame);
        assertEquals("Cash withdrawal", form.getSupportActionBar().getTitle().toString());
        capture(form, AADHAAR, "1000", "0");
        assertEquals(form.getString(R.string.transaction_success), dialogText(R.id.tvStatus));
        assertEquals("11500.00", dialogText(R.id.tvBalance));
        // Worked numbers: the wallet starts at 1850 and a ₹ 1000 withdrawal adds the 1000 plus a ₹
        // 5 commission, giving 2855.
        assertEquals(new BigDecimal("2855.00"), asha.aepsBalance.setScale(2));
        assertEquals("AEPS_COMMISSION", asha.aepsLedger.get(asha.aepsLedger.size() - 1).optString("transaction_type"));
        assertEquals("AEPS Cash Withdrawal", server.state.aeps.optJSONArray("transactions").optJSONObject(0).optString("operator_name")); // in the AEPS history
        // OK on the result dialog closes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void balanceEnquiryAndMiniStatementShowTheAccountAfterAWithdrawal() {
        capture(form(R.id.cashWithdrawalFrame), AADHAAR, "2000", "0");
        // 1850 + 2000 + 5 commission = 3855. Waiting on it makes sure the withdrawal is booked
        // before the enquiries run.
        assertTrue(Device.waitFor(() -> asha.aepsBalance.compareTo(new BigDecimal("3855")) == 0));

        // Balance enquiry and mini statement take no amount, so an empty string is passed.
        capture(form(R.id.balanceEnquiryFrame), AADHAAR, "", "0");
        // The customer's account starts at 12500. It shows 11500 after ₹ 1000 in the first test
        // and 10500 after ₹ 2000 here.
        assertEquals("10500.00", dialogText(R.id.tvAccountBalance));

        TeldevikAEPSActivity statement = form(R.id.miniStatementFrame);
        capture(statement, AADHAAR, "", "0");
        // A mini statement opens ViewStatement with the balance and three statement rows as
        // extras, and the form finishes.
        Intent view = started(ViewStatement.class);
        assertEquals("10500.00", view.getStringExtra("balance"));
        assertEquals(3, ((ArrayList<?>) view.getSerializableExtra("mini_statement")).size());
        assertTrue(statement.isFinishing());
    }

    @Test
    public void anyBankOfTheListIsPickedBySearchingItsName() {
        TeldevikAEPSActivity form = form(R.id.balanceEnquiryFrame);
        // Tapping the bank field launches the search screen. Filtering matches part of the name
        // regardless of case: "maha" finds a name written with a capital M.
        form.txtBank.performClick();
        Intent pickIntent = started(TeldevikSelectBank.class);
        TeldevikSelectBank pick = Robolectric.buildActivity(TeldevikSelectBank.class, pickIntent).setup().get();
        assertEquals(6, pick.listView.getAdapter().getCount());
        pick.searchView.setQuery("maha", false);
        assertEquals(1, pick.listView.getAdapter().getCount());
        // The row is drawn fresh from the adapter and clicked. That sets the result and finishes
        // the pick screen.
        pick.listView.getAdapter().getView(0, null, pick.listView).performClick();
        assertTrue(pick.isFinishing());
        // The result is handed back by hand, and the form then shows the chosen bank's name and
        // IIN.
        shadowOf(form).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("607387", form.bank.getIinno());
        assertEquals("Bank of Maharashtra", form.txtBank.getText().toString());
    }

    @Test
    public void theFormAndTheBankRefuseWhatTheyCheck() {
        // No device chosen: a warning, nothing sent.
        TeldevikAEPSActivity form = form(R.id.cashWithdrawalFrame);
        form.iv_sbi.performClick();
        // The form rejects a five-digit Aadhaar with a field error before asking any device. No
        // intent is launched, so the next capture's INFO is the first thing on the queue.
        form.txtAadhaarNumber.setText("12345");
        form.btnCaptureFingerprint.performClick();
        assertEquals(form.getString(R.string.please_enter_valid_aadhar_number), form.txtAadhaarNumber.getError().toString());
        // A capture the device reports failed: the bank refuses, the wallet stays.
        capture(form, AADHAAR, "500", "710");
        assertEquals(form.getString(R.string.transaction_failed), dialogText(R.id.tvStatus));
        assertEquals("Fingerprint data is missing. Capture the fingerprint again.", dialogText(R.id.tvMessage));
        // More than the customer's account holds, by Aadhaar Pay (its screen opened by intent).
        capture(aadhaarPay(), "345678901234", "900", "0");
        assertEquals("No account at STATE BANK OF INDIA is linked to this Aadhaar number.", dialogText(R.id.tvMessage));
        assertEquals(new BigDecimal("1850.00"), asha.aepsBalance.setScale(2));
    }

    /** Aadhaar Pay's form, opened by its intent (the menu hides its card), its bank chips loaded and a GPS fix taken. */
    private static TeldevikAEPSActivity aadhaarPay() {
        // AEPSService 4 opens the form as Aadhaar Pay, as the title checked in the Aadhaar Pay
        // test shows.
        TeldevikAEPSActivity pay = Robolectric.buildActivity(TeldevikAEPSActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeldevikAEPSActivity.class)
                .putExtra("AEPSService", 4)).setup().get();
        assertTrue(Device.waitFor(() -> pay.cgBank.getChildCount() == 4 && pay.lat != 0.0));
        return pay;
    }

    @Test
    public void aadhaarPayTakesTheAmountFromTheCustomersAccountIntoTheAepsWalletLessItsCharge() {
        TeldevikAEPSActivity pay = aadhaarPay();
        assertEquals(pay.getString(R.string.aadhaar_pay), pay.getSupportActionBar().getTitle().toString());
        capture(pay, AADHAAR, "1000", "0");
        assertEquals(pay.getString(R.string.transaction_success), dialogText(R.id.tvStatus));
        assertEquals("11500.00", dialogText(R.id.tvBalance));
        assertEquals(new BigDecimal("2845.00"), asha.aepsBalance.setScale(2)); // ₹ 1850 + 1000 less the 0.5 % charge
        // Aadhaar Pay books its own transaction type as the last ledger entry.
        assertEquals("AADHAAR_PAY", asha.aepsLedger.get(asha.aepsLedger.size() - 1).optString("transaction_type"));
    }

    /** The beneficiaries screen with its list loaded (count rows). */
    private TeldevikAEPSBeneficiaries beneficiaries(int count) {
        TeldevikAEPSBeneficiaries list = Robolectric.buildActivity(TeldevikAEPSBeneficiaries.class).setup().get();
        // The adapter is set once the list arrives. Waiting for the exact count also waits out a
        // reload after an add.
        assertTrue(Device.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == count));
        return list;
    }

    /**
     * A row drawn directly by the adapter, not the laid-out one. Clicks on it work because the
     * tests rely on getView attaching the listeners.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aNewBeneficiaryIsAddedThenItsDocumentsUploaded() throws Exception {
        // One beneficiary exists at the start. It is the one the other tests settle to.
        TeldevikAEPSBeneficiaries list = beneficiaries(1);
        list.addFab.performClick();
        Intent addIntent = started(TeldevikAEPSAddBeneficiary.class);
        TeldevikAEPSAddBeneficiary add = Robolectric.buildActivity(TeldevikAEPSAddBeneficiary.class, addIntent).setup().get();
        // The add screen loads four banks before the form is filled.
        assertTrue(Device.waitFor(() -> add.banks.size() == 4));
        add.beneficiaryName.setText("Ramesh Patil");
        add.bankInput.setText("HDFC Bank");
        add.bankId.setText("12");
        add.ifscCode.setText("HDFC0000123");
        add.accountNumber.setText("50100234567");
        add.addButton.performClick();
        assertTrue(Device.waitFor(add::isFinishing));
        // Adding finishes the screen. Its result is handed to the list, which then reloads with
        // two rows.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(Device.waitFor(() -> list.listView.getAdapter().getCount() == 2));
        View ramesh = row(list.listView, 1);
        assertEquals("Ramesh Patil", ((TextView) ramesh.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals(View.VISIBLE, ramesh.findViewById(R.id.btnUploadDocuments).getVisibility());

        // Its documents: PAN and passbook, picked from the phone's gallery.
        ramesh.findViewById(R.id.btnUploadDocuments).performClick();
        Intent uploadIntent = started(TeldevikAEPSUploadDocuments.class);
        TeldevikAEPSUploadDocuments upload = Robolectric.buildActivity(TeldevikAEPSUploadDocuments.class, uploadIntent).setup().get();
        // Uploading with nothing picked is stopped by a toast asking for the PAN card first.
        upload.btnUpload.performClick();
        assertTrue(toastShows(upload.getString(R.string.please_upload_pan_card)));
        upload.btnPanChoose.performClick();
        // Gallery.answer replies to the chooser just opened, so each choose button is answered
        // before the next is pressed.
        Gallery.answer(upload, false);
        upload.btnPassbookChoose.performClick();
        Gallery.answer(upload, false);
        // The passbook name ending in .jpg shows the picked image reached the screen.
        assertTrue(upload.passbookFileName.getText().toString().endsWith(".jpg"));
        upload.btnUpload.performClick();
        assertTrue(Device.waitFor(upload::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The server now holds the documents. Status is "1", the PAN file sits among its uploads
        // with content, and there is no front_image key, since only PAN and passbook were sent.
        JSONObject stored = server.state.teldevikBeneficiaries.get(1);
        assertEquals("1", stored.getString("status"));
        assertTrue(server.state.uploads.get(stored.getString("pan_file")).length > 0);
        assertNull(stored.optString("front_image", null));

        // Now the AEPS wallet settles to it: the amount and ₹ 5.
        settle(2, 1, "100");
        assertTrue(toastShows("\u20B9 100 settled to Ramesh Patil A/c 50100234567."));
        // 1850 − 100 − 5 = 1745, for the new row at position 1 of two.
        assertEquals(new BigDecimal("1745.00"), asha.aepsBalance.setScale(2));
    }

    /** Settles the amount to the list's row after the PIN; the screen that does it. */
    private TeldevikAEPSSettlement settle(int rows, int position, String amount) {
        TeldevikAEPSBeneficiaries list = beneficiaries(rows);
        // The order matters. The row's select button launches the settlement screen, the transfer
        // click raises a confirm dialog, and Yes launches EnterPIN. Only then does the PIN result
        // let the transfer go.
        row(list.listView, position).findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement settlement = Robolectric.buildActivity(TeldevikAEPSSettlement.class, started(TeldevikAEPSSettlement.class)).setup().get();
        settlement.amountInput.setText(amount);
        settlement.findViewById(R.id.btnTransfer).performClick();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settlement.getString(R.string.yes)).performClick();
        Intent pin = started(EnterPIN.class);
        // ServiceType tells EnterPIN which service it confirms.
        assertEquals("Teldevik AePS Settlement", pin.getStringExtra("ServiceType"));
        // The PIN screen is never run. Its result is delivered as if the right PIN had been
        // entered.
        shadowOf(settlement).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        // Callers check isFinishing on the returned screen. The tests show it finishes after a
        // settlement and stays open after a refusal.
        return settlement;
    }

    @Test
    public void theAepsBalanceIsSettledToABeneficiaryAfterThePin() {
        TeldevikAEPSSettlement settlement = settle(1, 0, "500");
        assertTrue(toastShows("\u20B9 500 settled to Asha Patil A/c 30045678901."));
        assertTrue(settlement.isFinishing());
        // 1850 − 500 − 5 = 1345, and exactly one settlement record is stored.
        assertEquals(new BigDecimal("1345.00"), asha.aepsBalance.setScale(2));
        assertEquals(1, server.state.teldevikSettlements.size());
    }

    @Test
    public void aSettlementNeedsAnAmountTheBalanceAndTheDocuments() throws Exception {
        TeldevikAEPSSettlement empty = settleForm();
        empty.findViewById(R.id.btnTransfer).performClick();
        // An empty amount is caught on the form itself, before any dialog.
        assertEquals(empty.getString(R.string.please_enter_amount), empty.amountInput.getError().toString());

        // ₹ 1900 plus the ₹ 5 charge is more than the 1850 balance. The refusal comes after the
        // PIN step and leaves the screen open.
        assertFalse(settle(1, 0, "1900").isFinishing());
        assertTrue(toastShows("Insufficient AEPS balance: \u20B9 1850.00 (the settlement costs \u20B9 5 more)."));

        // A copy of the first beneficiary made through its JSON text, so the original is left
        // unchanged. Only the id, status "0" and name differ.
        server.state.teldevikBeneficiaries.add(new JSONObject(server.state.teldevikBeneficiaries.get(0).toString()).put("beneid", "TB900").put("status", "0").put("name", "Ravi Kale"));
        settle(2, 1, "100");
        // The settlement to a status "0" beneficiary is refused after the PIN, and nothing is
        // charged or recorded.
        assertTrue(toastShows("Upload the KYC documents of Ravi Kale first."));
        assertEquals(new BigDecimal("1850.00"), asha.aepsBalance.setScale(2));
        assertTrue(server.state.teldevikSettlements.isEmpty());
    }

    /**
     * Opens the settlement screen for the first beneficiary without entering anything, for tests
     * of the form's own checks.
     */
    private TeldevikAEPSSettlement settleForm() {
        TeldevikAEPSBeneficiaries list = beneficiaries(1);
        row(list.listView, 0).findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement settlement = Robolectric.buildActivity(TeldevikAEPSSettlement.class, started(TeldevikAEPSSettlement.class)).setup().get();
        // The selected beneficiary has to reach the screen through its intent.
        assertNotNull(settlement.beneficiary);
        return settlement;
    }
}
