/*
 * Runs the member screens against the server's state and checks both what the screens show and the
 * balances the server holds after each action. Screens are reached by tapping a Settings tile
 * through MembersTest.tapSettingsTile and following next and open. Once a login has set the
 * session, screens are opened directly instead. Results between screens are passed by hand: a
 * finished screen's result intent is delivered to its caller with receiveResult, as Android would
 * on finish. Server users are read by keys such as "1001", "2001" and "901".
 */
package com.fennotro;

import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static com.fennotro.LoginSteps.toastShows;
import static com.fennotro.MembersTest.fill;
import static com.fennotro.MembersTest.tapSettingsTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.WalletTopup;

import android.view.View;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.other_services.create_package.Packages;
import org.robolectric.shadows.ShadowDialog;
import app.network.AppUtils;
import standin.State;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.wallet.RetailerQRView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import app.network.QrCodeGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.StandInServer;

/** The distributor's member tools: fund transfer, packages, commission; a retailer's payment to another. */
@RunWith(RobolectricTestRunner.class)
public class MemberToolsTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /** Opens the member list from the Settings tab and taps the member with the display id. */
    private static FundTransferRequest member(FundTransfer list, String displayId) {
        // The list loads from the server, so it waits for an adapter with rows before searching.
        ListView rows = list.memberListView;
        assertTrue(Device.waitFor(() -> rows.getAdapter() != null && rows.getCount() > 0));
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are FundTransfer.Member and are matched by display id. Clicking the row starts
            // FundTransferRequest.
            if (((FundTransfer.Member) rows.getItemAtPosition(i)).getDisplayID().equals(displayId)) {
                rows.performItemClick(rows, i, i);
                return open(FundTransferRequest.class, next(FundTransferRequest.class));
            }
        }
        // The test fails if no row has the display id.
        throw new AssertionError("no " + displayId);
    }

    @Test
    public void aDistributorCreditsAMembersWalletFromItsOwn() {
        tapSettingsTile(R.string.add_debit_fund);
        FundTransfer list = open(FundTransfer.class, next(FundTransfer.class));
        FundTransferRequest transfer = member(list, "RT1001");
        // The member's balance shows 5000.00 before the transfer.
        assertEquals("₹ 5000.00", ((TextView) transfer.findViewById(R.id.txtBalance)).getText().toString());
        ((AutoCompleteTextView) transfer.findViewById(R.id.txtSelectFunding)).setText(transfer.getString(R.string.add_funding), false);
        fill(transfer, R.id.txtAmount, "500");
        fill(transfer, R.id.txtOptionalMessage, "Float for December");
        transfer.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Device.waitFor(transfer::isFinishing));
        // Hands the finished transfer's result to the list, as if Android returned it. The success
        // toast follows that delivery.
        shadowOf(list).receiveResult(new Intent(list, FundTransferRequest.class), Activity.RESULT_OK, shadowOf(transfer).getResultIntent());
        assertTrue(toastShows(R.string.fund_transfer_successful));
        // 5000.00 plus the 500 gives 5500.00. The distributor's 24500.00 means it started at
        // 25000.00 if it was debited the same 500.
        assertEquals(new BigDecimal("5500.00"), server.state.users.get("1001").balance);
        assertEquals(new BigDecimal("24500.00"), server.state.users.get("2001").balance);
        // The list reloads after the result, and row 0 must show the new balance.
        assertTrue(Device.waitFor(() -> list.memberListView.getCount() > 0
                && ((FundTransfer.Member) list.memberListView.getItemAtPosition(0)).getBalance().equals("5500.00")));

        // The reports show the transfer: the member credit/debit report, the member's wallet top-ups and balance.
        MemberCreditDebit report = open(MemberCreditDebit.class, new Intent());
        // The credit report has exactly the one credit row from this transfer.
        assertTrue(Device.waitFor(() -> report.lvReport.getAdapter() != null && report.lvReport.getCount() == 1));
        View row = report.lvReport.getAdapter().getView(0, null, report.lvReport);
        assertEquals("Asha Patil", ((TextView) row.findViewById(R.id.tvMemberName)).getText().toString());
        assertEquals(report.getString(R.string.credit), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        MemberReport members = open(MemberReport.class, new Intent());
        assertTrue(Device.waitFor(() -> members.memberList.getAdapter() != null && members.memberList.getCount() == 2));
        assertEquals("5500.00", ((TextView) members.memberList.getAdapter().getView(0, null, members.memberList).findViewById(R.id.tvBalance)).getText().toString());
        // The extra switches MemberTransactionHistory to the wallet top-up report, which lists two
        // members.
        MemberTransactionHistory topups = open(MemberTransactionHistory.class, new Intent().putExtra("isWalletTopupReport", true));
        assertTrue(Device.waitFor(() -> topups.memberList.getAdapter() != null && topups.memberList.getCount() == 2));
        topups.memberList.getAdapter().getView(0, null, topups.memberList).performClick();
        // Tapping row 0 opens WalletTopup for that member. Its single row names the distributor as
        // the sender.
        WalletTopup asha = open(WalletTopup.class, next(WalletTopup.class));
        assertTrue(Device.waitFor(() -> asha.fundRequestList.getAdapter() != null && asha.fundRequestList.getCount() == 1));
        assertEquals("Sunil Deshmukh", ((TextView) asha.fundRequestList.getAdapter().getView(0, null, asha.fundRequestList).findViewById(R.id.tvFromBank)).getText().toString());

        // The member's own credit/debit report names who credited it.
        LoginSteps.login("9876543210", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        // isSelfReport shows the member's own credit and debit entries, naming who credited it.
        MemberCreditDebit own = open(MemberCreditDebit.class, new Intent().putExtra("isSelfReport", true));
        assertTrue(Device.waitFor(() -> own.lvReport.getAdapter() != null && own.lvReport.getCount() == 1));
        assertEquals("Sunil Deshmukh", ((TextView) own.lvReport.getAdapter().getView(0, null, own.lvReport).findViewById(R.id.tvMemberName)).getText().toString());
    }

    @Test
    public void aDeductionAboveTheMembersBalanceOrWithoutAChoiceIsRefused() {
        tapSettingsTile(R.string.add_debit_fund);
        // RT0901 is the server user "901", whose balance is 750.00.
        FundTransferRequest transfer = member(open(FundTransfer.class, next(FundTransfer.class)), "RT0901");
        fill(transfer, R.id.txtAmount, "100");
        // Submitting without a funding choice is refused with a toast.
        transfer.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toastShows(R.string.please_select_funding));
        ((AutoCompleteTextView) transfer.findViewById(R.id.txtSelectFunding)).setText(transfer.getString(R.string.deduct_funding), false);
        // A deduction of 900 exceeds the 750.00 balance, so it is refused and the balance stays as
        // it was.
        fill(transfer, R.id.txtAmount, "900");
        transfer.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toastShows(R.string.amount_should_be_less_than_or_equal_to_balance));
        assertFalse(transfer.isFinishing());
        assertEquals(new BigDecimal("750.00"), server.state.users.get("901").balance);
    }

    /** The clickable view in the tree that shows the text. */
    private static View clickable(View view, String text) {
        // It delegates to the shared search in LoginSteps.
        return LoginSteps.clickable(view, text);
    }

    @Test
    public void aDistributorCreatesAPackageUpToItsLimitAndLowersAnOperatorsCommission() throws Exception {
        tapSettingsTile(R.string.create_package);
        Packages packages = open(Packages.class, next(Packages.class));
        // Two packages exist at the start. After one is created there are three, and the add
        // button is hidden.
        assertTrue(Device.waitFor(() -> packages.packageList.getCount() == 2));
        packages.addPackageButton.performClick();
        Intent create = next(CreatePackage.class);
        CreatePackage form = open(CreatePackage.class, create);
        // An empty name marks the field before anything is sent.
        form.findViewById(R.id.btnAdd).performClick();
        assertEquals(form.getString(R.string.please_enter_package_name), String.valueOf(form.txtPackageName.getError()));
        fill(form, R.id.txtPackageName, "Retailer Gold");
        // setText with false fills the field without filtering or opening the dropdown.
        form.txtCustomerType.setText(form.getString(R.string.retailer), false);
        form.findViewById(R.id.btnAdd).performClick();
        // The Yes button in the confirmation sends the create request.
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.yes)).performClick();
        assertTrue(Device.waitFor(form::isFinishing));
        assertTrue(toastShows(R.string.package_created_successfully));
        // Delivering the form's result makes the list reload to three packages.
        shadowOf(packages).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(Device.waitFor(() -> packages.packageList.getCount() == 3));
        assertEquals(View.GONE, packages.addPackageButton.getVisibility());

        // Row 2 is the newly created package, and its edit button opens EditPackage.
        packages.packageList.getAdapter().getView(2, null, packages.packageList).findViewById(R.id.btnEdit).performClick();
        EditPackage edit = open(EditPackage.class, next(EditPackage.class));
        assertTrue(Device.waitFor(() -> edit.servicesList.getCount() == 5));
        // The first of the five services opens its details. The first commission row's edit button
        // opens EditCommission.
        edit.servicesList.getAdapter().getView(0, null, edit.servicesList).performClick();
        Intent detailsIntent = next(EditPackageDetails.class);
        EditPackageDetails details = open(EditPackageDetails.class, detailsIntent);
        details.commissionList.getAdapter().getView(0, null, details.commissionList).findViewById(R.id.btnEdit).performClick();
        Intent commissionIntent = next(EditCommission.class);
        EditCommission commission = open(EditCommission.class, commissionIntent);
        fill(commission, R.id.txtGivenCommission, "9");
        commission.findViewById(R.id.btnOk).performClick();
        // A given commission of 9 is above the distributor's own commission on this operator, so
        // the field is marked and nothing returns. 2.25 is then accepted.
        assertEquals("The commission given can't be more than your own commission on this operator.", String.valueOf(commission.txtGivenCommission.getError()));
        fill(commission, R.id.txtGivenCommission, "2.25");
        commission.findViewById(R.id.btnOk).performClick();
        // Results climb back by hand: from commission to details, then from details to edit. After
        // that, update and confirm send the change.
        shadowOf(details).receiveResult(commissionIntent, Activity.RESULT_OK, shadowOf(commission).getResultIntent());
        details.findViewById(R.id.btnProceed).performClick();
        shadowOf(edit).receiveResult(detailsIntent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        edit.findViewById(R.id.btnUpdate).performClick();
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.yes)).performClick();
        assertTrue(toastShows(R.string.package_updated_successfully));
        // The server stores the new commission on package 2's first detail row.
        assertEquals("2.25", server.state.members.getJSONArray("packages").getJSONObject(2).getJSONArray("details").getJSONObject(0).getString("commission_surcharge"));
    }

    @Test
    public void aRetailerSeesItsPackagesRatesAndItsCashbacks() throws Exception {
        State.User asha = server.state.users.get("1001");
        // Posts a 15.00 Cashback entry for this user before login, which the rewards total shows.
        server.state.post(asha, new BigDecimal("15.00"), BigDecimal.ZERO, "Cashback", "Promocode on recharge 1");
        LoginSteps.login("9876543210", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        MyCommission rates = open(MyCommission.class, new Intent());
        assertTrue(Device.waitFor(() -> rates.listView.getAdapter() != null && rates.listView.getCount() > 0));
        // Five chips, and the first rate row is for the first operator listed.
        assertEquals(5, rates.chipGroup.getChildCount());
        assertEquals("Airtel", ((TextView) rates.listView.getAdapter().getView(0, null, rates.listView).findViewById(R.id.tvOperator)).getText().toString());
        Rewards rewards = open(Rewards.class, new Intent());
        assertTrue(Device.waitFor(() -> ((TextView) rewards.findViewById(R.id.tvTotalRewards)).getText().toString().equals("15.00")));
    }

    @Test
    public void aRetailerPaysAnotherFoundByMobileButNotItself() {
        LoginSteps.login("9876543210", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        // currentUser's mobile is empty until the profile arrives. Its mobile is what the
        // own-number check below compares against.
        assertTrue(Device.waitFor(() -> !AppUtils.currentUser.getMobile().isEmpty()));
        RTToRTTransfer find = open(RTToRTTransfer.class, new Intent());
        fill(find, R.id.txtMobileNumber, "9876543210");
        find.findViewById(R.id.btnProceed).performClick();
        // Entering one's own mobile is refused on the field.
        assertEquals(find.getString(R.string.please_enter_another_mobile_number), String.valueOf(find.mobileInput.getError()));
        fill(find, R.id.txtMobileNumber, "9876501234");
        find.findViewById(R.id.btnProceed).performClick();
        RTToRTTransferPayment pay = open(RTToRTTransferPayment.class, next(RTToRTTransferPayment.class));
        assertEquals("Vikram Joshi", pay.retailerNameView.getText().toString());
        // Waits until the photo has been loaded into a bitmap.
        assertTrue(Device.waitFor(() -> pay.photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) pay.photo.getDrawable()).getBitmap() != null));
        assertTrue(Device.waitFor(() -> pay.walletBalanceView.getText().toString().startsWith("5000")));
        fill(pay, R.id.txtAmount, "250");
        fill(pay, R.id.txtRemark, "Stock share");
        pay.findViewById(R.id.btnTransfer).performClick();
        assertTrue(Device.waitFor(pay::isFinishing));
        // The payer goes from 5000.00 less 250 to 4750.00. The payee goes from 750.00 plus 250 to
        // 1000.00.
        assertEquals(new BigDecimal("4750.00"), server.state.users.get("1001").balance);
        assertEquals(new BigDecimal("1000.00"), server.state.users.get("901").balance);
    }

    @Test
    public void aRetailerPaysAnotherByScanningTheQrItShows() {
        LoginSteps.login("9876501234", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        assertTrue(Device.waitFor(() -> AppUtils.currentUser.getMobile().equals("9876501234")));
        RetailerQRView mine = open(RetailerQRView.class, new Intent());
        assertTrue(Device.waitFor(() -> mine.retailerNameText.getText().toString().equals("Vikram Joshi")));
        // This is the text encoded in the QR shown for this retailer. It is kept before the
        // session switches to the payer.
        String code = QrCodeGenerator.instance.content;

        LoginSteps.login("9876543210", "Retail@123");
        open(HomeActivity.class, next(HomeActivity.class));
        assertTrue(Device.waitFor(() -> AppUtils.currentUser.getMobile().equals("9876543210")));
        RTToRTTransfer find = open(RTToRTTransfer.class, new Intent());
        find.findViewById(R.id.ivScanQR).performClick();
        Intent scan = next(RetailerQRScanner.class);
        RetailerQRScanner scanner = open(RetailerQRScanner.class, scan);
        // The scanner is fed a Result built from that text instead of a camera frame, with no raw
        // bytes or points.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // A scan finishes the scanner at once.
        assertTrue(scanner.isFinishing());
        // Handing the result to the transfer screen opens the payment for the scanned retailer.
        shadowOf(find).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        RTToRTTransferPayment pay = open(RTToRTTransferPayment.class, next(RTToRTTransferPayment.class));
        assertEquals("RT0901", pay.displayIdView.getText().toString());
    }
}
