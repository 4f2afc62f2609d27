/*
 * Tests the AEPS screens under Robolectric against the server from Device.start(), logged in as
 * the account with mobile 9876543210. Fingerprint transactions run through AEPSMenu and
 * AEPSActivity; a fake RD service package is installed so its INFO and CAPTURE intents resolve,
 * and scan() answers both with fixed XML. Other tests cover the transaction history and its status
 * check, beneficiaries added on either form, the Aadhaar QR scanner, and pay-outs from the AEPS
 * wallet. Money flows are checked on the account object in server.state, whose balances the server
 * changes.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.PhoneCamera;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.network.AppUtils;
import app.network.SettlementType;
import standin.StandInServer;
import standin.State;

/** AEPS: fingerprint transactions through an RD service (InstantPay), their history, the AEPS wallet and its pay-outs. */
@RunWith(RobolectricTestRunner.class)
public class AepsTest {

    /**
     * The package name of the RD service that setup installs, and an Aadhaar number that has an
     * SBI account on the server.
     */
    private static final String MANTRA = "com.mantra.rdservice", AADHAAR = "234567890123";
    private StandInServer server;
    /**
     * The server's own user object, so balance checks see every change the server makes.
     */
    private State.User asha;

    @Before
    public void start() {
        server = Device.start();
        asha = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = asha.customerId;
        AppUtils.sessionToken = server.state.newToken(asha);
        // currentUser is static and only its mobile is set here; the screens read the account's
        // mobile from it.
        AppUtils.currentUser.setMobile(asha.mobile);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(asha.mobile)).putString("password", AppUtils.encryptAes(asha.password)).commit();
        // The Mantra RD service app, as installed on the phone: it answers INFO and CAPTURE.
        PackageInfo rd = new PackageInfo();
        rd.packageName = MANTRA;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
        for (String action : new String[]{"in.gov.uidai.rdservice.fp.INFO", "in.gov.uidai.rdservice.fp.CAPTURE"}) {
            ComponentName rdActivity = new ComponentName(MANTRA, MANTRA + ".RDActivity");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(rdActivity);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(rdActivity, new IntentFilter(action));
        }
    }

    /** AEPSMenu's card for the service, then the form filled for the customer. */
    private AEPSActivity form(int card, String aadhaar, int bankIcon) {
        // The menu card's launch carries the transaction type into AEPSActivity, which is built
        // from that intent.
        AEPSMenu menu = Robolectric.buildActivity(AEPSMenu.class).setup().get();
        menu.findViewById(card).performClick();
        AEPSActivity screen = Robolectric.buildActivity(AEPSActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The form is only filled once the screen has a location fix (latitude not 0.0) and shows
        // four bank chips, so the later clicks act on a loaded form.
        assertTrue(Device.waitFor(() -> screen.latitude != 0.0 && screen.bankChipGroup.getChildCount() == 4));
        // The bank is chosen by its icon; the scanner model is chosen through the Mantra chip, and
        // the terms box is ticked.
        screen.findViewById(bankIcon).performClick();
        screen.aadhaarInput.setText(aadhaar);
        screen.mobileInput.setText("9822011223");
        screen.chipGroup.check(R.id.chipMantra);
        screen.termsCheckBox.setChecked(true);
        return screen;
    }

    /** The RD service answers INFO (device ready or not) and CAPTURE with a PID block; the reply of the transaction is waited for. */
    private static void scan(AEPSActivity screen, String status) {
        // A click on the fingerprint button first asks the RD service for INFO and answers with
        // the given status.
        screen.fingerprintButton.performClick();
        Intent info = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.getAction());
        shadowOf(screen).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"" + status + "\" info=\"Mantra\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\" dc=\"dc-1\" mi=\"MFS100\" mc=\"cert\"/>"));
        // When the status is anything other than READY, the app sends no CAPTURE, so no capture
        // intent exists to answer.
        if (!status.equals("READY")) {
            return;
        }
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // The PID block is fixed XML with a success response code; the server gets it as it
        // stands.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"0\" "
                + "nmPoints=\"38\" qScore=\"72\"/><DeviceInfo dpId=\"MANTRA.MSIPL\" mi=\"MFS100\"><additional_info><Param name=\"srno\" value=\"2187123\"/>"
                + "</additional_info></DeviceInfo><Skey ci=\"20250923\">c2Vzc2lvbmtleQ==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">cGlkYmxvY2s=</Data></PidData>"));
    }

    private static Dialog dialogWith(int id) {
        // Waits only for the newest dialog to contain the view, whether or not it is showing.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean toastShows(String text) {
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cashWithdrawalWithAFingerprintCreditsTheAepsWallet() throws Exception {
        // A ₹ 1000 withdrawal adds 1005 to the AEPS wallet, the amount plus 5. The receipt reports
        // the customer's bank balance, 11500.00.
        BigDecimal before = asha.aepsBalance;
        AEPSActivity screen = form(R.id.cashWithdrawalFrame, AADHAAR, R.id.ivSBI);
        screen.amountChipGroup.check(R.id.chip1000);
        scan(screen, "READY");
        Dialog receipt = dialogWith(R.id.tvBankReferenceNumber);
        assertEquals(screen.getString(R.string.transaction_success), text(receipt, R.id.tvStatus));
        assertEquals("11500.00", text(receipt, R.id.tvBalance));
        assertEquals(before.add(new BigDecimal("1005")), asha.aepsBalance);

        // The same customer's balance and statement now show the withdrawal.
        AEPSActivity enquiry = form(R.id.balanceEnquiryFrame, AADHAAR, R.id.ivSBI);
        scan(enquiry, "READY");
        assertEquals("11500.00", text(dialogWith(R.id.tvAccountBalance), R.id.tvAccountBalance));
        AEPSActivity statement = form(R.id.miniStatementFrame, AADHAAR, R.id.ivSBI);
        scan(statement, "READY");
        // A mini statement finishes the form and opens ViewStatement.
        assertTrue(Device.waitFor(statement::isFinishing));
        Intent view;
        // The loop skips launches that are not ViewStatement, including any without a component,
        // until it reaches the statement screen.
        do {
            view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (view.getComponent() == null || !view.getComponent().getClassName().equals(ViewStatement.class.getName()));
        ViewStatement shown = Robolectric.buildActivity(ViewStatement.class, view).setup().get();
        assertEquals(3, shown.listView.getAdapter().getCount());
        // The statement shows three rows and the account number masked as "XXXXXXX8901".
        assertEquals("XXXXXXX8901", shown.tvPDFAccountNumber.getText().toString());
    }

    @Test
    public void theFormTheDeviceAndTheBankStopAWrongTransaction() {
        // This Aadhaar has 11 digits, so the form marks the field and nothing is sent.
        AEPSActivity screen = form(R.id.cashWithdrawalFrame, "23456789012", R.id.ivSBI);
        screen.amountInput.setText("500");
        screen.fingerprintButton.performClick();
        assertEquals(screen.getString(R.string.please_enter_valid_aadhar_number), String.valueOf(screen.aadhaarInput.getError()));

        // A device that is not ready sends nothing; an Aadhaar without an account at the bank is refused by it.
        screen.aadhaarInput.setText("345678901234");
        // The first scan ends after INFO with the not-ready toast. The second succeeds on the
        // device, but the server has no SBI account for this Aadhaar and answers with a failed
        // status and its message.
        scan(screen, "NOTREADY");
        assertTrue(toastShows(screen.getString(R.string.biometric_device_is_not_ready_please_reinitialize_to_continue)));
        scan(screen, "READY");
        Dialog failed = dialogWith(R.id.tvMessage);
        assertEquals("No account at STATE BANK OF INDIA is linked to this Aadhaar number.", text(failed, R.id.tvMessage));
        assertEquals(screen.getString(R.string.transaction_failed), text(failed, R.id.tvStatus));
    }

    @Test
    public void aPendingWithdrawalIsConfirmedFromTheAepsHistory() throws Exception {
        AEPSActivity screen = form(R.id.cashWithdrawalFrame, "456789012345", R.id.ivSBI);
        // The bank picker's launch is answered with a result carrying a chosen bank. selectedBank
        // is also assigned here, so the screen holds the same bank object that the result carries.
        screen.bankInput.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        screen.selectedBank = new com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank("Bank of Maharashtra", "607387");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Bank", screen.selectedBank));
        screen.amountInput.setText("2000");
        scan(screen, "READY");
        // For this Aadhaar at this bank, the server leaves the withdrawal pending, so the AEPS
        // wallet is not yet credited.
        assertEquals(screen.getString(R.string.transaction_pending), text(dialogWith(R.id.tvStatus), R.id.tvStatus));
        BigDecimal before = asha.aepsBalance;

        AEPSTransactionHistory history = Robolectric.buildActivity(AEPSTransactionHistory.class).setup().get();
        ListView list = history.transactionList;
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("XXXXXXXX2345", ((TextView) row.findViewById(R.id.tvAadhaarNumber)).getText().toString());
        // Checking the status settles the pending withdrawal: 2000 plus 5 reaches the wallet, and
        // the row's status turns to success.
        row.findViewById(R.id.btnCheckStatus).performClick();
        assertTrue(toastShows("Transaction successful."));
        assertEquals(before.add(new BigDecimal("2005")), asha.aepsBalance);
        assertTrue(Device.waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus)).getText().toString().equals(history.getString(R.string.success))));

        // Its details show the withdrawal's rows, each labelled; a beneficiary's account rows stay hidden.
        list.getAdapter().getView(0, null, list).performClick();
        AEPSTransactionHistoryDetails details = Robolectric.buildActivity(AEPSTransactionHistoryDetails.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, details.aadhaarLayout.getVisibility());
        assertEquals(details.getString(R.string.aeps_aadhaar_number), ((TextView) details.aadhaarLayout.getChildAt(0)).getText().toString());
        assertEquals("XXXXXXXX2345", details.aadhaarNumberText.getText().toString());
        assertEquals(View.GONE, details.accountNumberLayout.getVisibility());
        assertEquals(View.GONE, details.beneNameLayout.getVisibility());
    }

    @Test
    public void aBeneficiaryAddedThroughEkoIsListed() {
        AEPSBeneficiaries list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
        // ASHA starts with one beneficiary, so the new one will appear at index 1.
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1));
        list.addFab.performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        EkoAEPSAddBeneficiary form = Robolectric.buildActivity(EkoAEPSAddBeneficiary.class, add).setup().get();
        // The Eko form loads four banks from the server before it is used.
        assertTrue(Device.waitFor(() -> form.bankItems.size() == 4));
        form.addButton.performClick();
        assertEquals(form.getString(R.string.please_enter_beneficiary_name), String.valueOf(form.beneficiaryNameInput.getError()));
        form.beneficiaryNameInput.setText("Ramesh");
        form.bankNameInput.setText("State Bank of India");
        // Typed bank name and hidden bank id are set directly, as a pick from the bank list would
        // set them.
        form.bankIdView.setText("1");
        form.ifscInput.setText("SBIN0001234");
        form.accountNumberInput.setText("30211234567");
        form.addButton.performClick();
        assertTrue(Device.waitFor(form::isFinishing));
        // The form's own result intent is handed back to the list, which then reloads and shows
        // two rows.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 2));
        View row = list.beneficiaryList.getAdapter().getView(1, null, list.beneficiaryList);
        assertEquals("Ramesh", ((TextView) row.findViewById(R.id.tvBeneficiaryName)).getText().toString());
    }

    @Test
    public void aBeneficiaryAddedOnTheGenericFormIsListedButOnlyWithABankOfTheList() {
        AEPSAddBeneficiary form = Robolectric.buildActivity(AEPSAddBeneficiary.class).setup().get();
        assertTrue(Device.waitFor(() -> form.bankList.size() == 4));
        form.beneficiaryNameInput.setText("Sunita Kale");
        // "Kotak Bank" is not a name in the loaded list, so the form refuses it. Only the exact
        // list entry "Kotak Mahindra Bank (811)" passes.
        form.bankInput.setText("Kotak Bank");
        form.addButton.performClick();
        assertEquals(form.getString(R.string.please_enter_valid_bank), String.valueOf(form.bankInput.getError()));
        form.bankInput.setText("Kotak Mahindra Bank (811)");
        // The IFSC is typed in lower case, yet the list shows it in upper case.
        form.ifscCodeInput.setText("kkbk0000958");
        form.accountNumberInput.setText("8112345678");
        form.addButton.performClick();
        assertTrue(Device.waitFor(form::isFinishing));
        assertTrue(toastShows(form.getString(R.string.beneficiary_added_successfully)));

        AEPSBeneficiaries list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 2));
        View row = list.beneficiaryList.getAdapter().getView(1, null, list.beneficiaryList);
        assertEquals("Sunita Kale", ((TextView) row.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("KKBK0000958", ((TextView) row.findViewById(R.id.tvIFSCCode)).getText().toString());
    }

    @Test
    public void theAadhaarQrCodeTheCameraReadsFillsTheForm() throws Exception {
        // The form starts with an empty Aadhaar, so any number in the field afterwards came from
        // the scan.
        AEPSActivity screen = form(R.id.balanceEnquiryFrame, "", R.id.ivSBI);
        // A tap on the scan icon at the end of the Aadhaar field.
        int[] at = new int[2];
        screen.aadhaarInput.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands one pixel inside the right edge of the field and one pixel below its
            // top, where the scan icon is drawn; DOWN then UP make a tap.
            screen.aadhaarInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + screen.aadhaarInput.getWidth() - 1, at[1] + 1, 0));
        }
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, scan).setup().get();
        // PhoneCamera.see feeds the scanner the text of an Aadhaar QR code, and the scanner
        // finishes with the uid as its result.
        PhoneCamera.see("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"" + AADHAAR
                + "\" name=\"Ramesh Patil\" gender=\"M\" yob=\"1985\" pc=\"411001\"/>");
        assertTrue(Device.waitFor(scanner::isFinishing));
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(AADHAAR, screen.aadhaarInput.getText().toString());
    }

    @Test
    public void aPayoutToABeneficiaryPaysTheAmountAndTheCharge() {
        BigDecimal before = asha.aepsBalance;
        AEPSBeneficiaries list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
        assertTrue(Device.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1));
        // The transfer button on the first beneficiary's row opens AEPSFundTransfer for that
        // beneficiary, whose bank is State Bank of India.
        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnTransfer).performClick();
        AEPSFundTransfer screen = Robolectric.buildActivity(AEPSFundTransfer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("State Bank of India", screen.bankText.getText().toString());
        screen.amountInput.setText("500");
        screen.transferButton.performClick();
        // Confirm with "Yes", then the PIN screen answers with Status true. The wallet loses the
        // amount plus the charge: 500 + 5 = 505.
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();
        Intent pin = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        assertTrue(toastShows("\u20B9 500 sent to Asha Patil by IMPS."));
        assertEquals(before.subtract(new BigDecimal("505")), asha.aepsBalance);
    }

    @Test
    public void settlingMovesTheAepsBalanceToTheRechargeWalletAndIsInTheLedger() throws Exception {
        BigDecimal aeps = asha.aepsBalance, main = asha.balance;
        // RECHARGE sends the settlement to the main (recharge) wallet; the balances before are
        // kept to compare against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettlementTransfer.class).putExtra("SettlementType", SettlementType.RECHARGE);
        SettlementTransfer screen = Robolectric.buildActivity(SettlementTransfer.class, intent).setup().get();
        screen.transferButton.performClick();
        assertEquals(screen.getString(R.string.please_enter_amount), String.valueOf(screen.amountInput.getError()));
        screen.amountInput.setText("300");
        screen.transferButton.performClick();
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();
        Intent pin = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        assertTrue(Device.waitFor(screen::isFinishing));
        // A settlement to the recharge wallet is not charged: exactly 300 leaves the AEPS wallet
        // and 300 reaches the main balance.
        assertEquals(aeps.subtract(new BigDecimal("300")), asha.aepsBalance);
        assertEquals(main.add(new BigDecimal("300")), asha.balance);

        AEPSWalletSummary summary = Robolectric.buildActivity(AEPSWalletSummary.class).setup().get();
        // The settlement appears as the single entry in the AEPS wallet summary.
        assertTrue(Device.waitFor(() -> summary.walletList.getAdapter() != null && summary.walletList.getAdapter().getCount() == 1));
    }

    @Test
    public void aBankSettlementNeedsTheTextedCode() {
        BigDecimal before = asha.aepsBalance;
        // The screen gets its beneficiary through the intent, with account, IFSC and bank given
        // directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement.class)
                .putExtra("Beneficiary", new com.fennotro.data.AEPSBeneficiary("1", "Asha Patil", "30012345678", "SBIN0000001", "State Bank of India", "1", "1"));
        com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement screen = Robolectric.buildActivity(com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement.class, intent).setup().get();
        // Sending the code needs a location fix and a visible Send OTP button.
        assertTrue(Device.waitFor(() -> screen.latitude != 0.0 && screen.btnSendOTP.getVisibility() == View.VISIBLE));
        // The mode is set as text from the IMPS string.
        screen.txtTransactionMode.setText(screen.getString(R.string.imps));
        screen.btnSendOTP.performClick();
        assertEquals(screen.getString(R.string.please_enter_amount), String.valueOf(screen.txtAmount.getError()));
        screen.txtAmount.setText("700");
        screen.btnSendOTP.performClick();
        // Once the code is sent, the transfer button appears. The code is then read from the
        // message the server texted.
        assertTrue(Device.waitFor(() -> screen.btnTransfer.getVisibility() == View.VISIBLE));
        screen.txtOTP.setText(com.fennotro.launch.Inbox.outbox()); // the code, not the amount after it
        screen.txtRemark.setText("Shop cash");
        screen.btnTransfer.performClick();
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();
        Intent pin = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        assertTrue(Device.waitFor(screen::isFinishing));
        // The bank settlement is charged like a pay-out: 700 + 5 = 705 leaves the AEPS wallet.
        assertEquals(before.subtract(new BigDecimal("705")), asha.aepsBalance);
    }

    @Test
    public void anOfflineTransferToTheOwnBankIsReported() {
        EkoOfflineBankTransfer screen = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        // The screen has exactly one bank, the account's own; without a chosen bank the transfer
        // is stopped with a toast.
        assertTrue(Device.waitFor(() -> screen.bankItems.size() == 1));
        screen.transferButton.performClick();
        assertTrue(toastShows(screen.getString(R.string.please_enter_bank)));
        // The bank's display text and its id are both filled from the loaded item, since the
        // screen reads both.
        screen.bankView.setText(screen.bankItems.get(0).toString());
        screen.bankIdView.setText(screen.bankItems.get(0).bankId);
        screen.amountInput.setText("250");
        screen.transferButton.performClick();
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();
        Intent pin = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        assertTrue(Device.waitFor(screen::isFinishing));

        EkoOfflineBankTransferReport report = Robolectric.buildActivity(EkoOfflineBankTransferReport.class).setup().get();
        // After confirmation and PIN, the report lists the single transfer.
        assertTrue(Device.waitFor(() -> report.transactionList.getAdapter() != null && report.transactionList.getAdapter().getCount() == 1));
    }

    /**
     * Same search as BankingHubTest's: it returns the first view, depth-first, whose text matches
     * exactly, climbed up to its nearest clickable ancestor, or to the topmost view reached if
     * none is clickable.
     */
    private static View clickable(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
