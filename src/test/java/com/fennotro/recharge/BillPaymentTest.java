/*
 * Pays electricity, gas, landline and insurance bills through their screens under Robolectric,
 * against the server from Device.start with a user signed in before each test. A test opens a
 * screen by intent, waits for its provider list, chooses a provider with pick and fills the
 * fields. Proceed then either sets an error or a toast, or starts the bill or confirmation screen,
 * taken with next. payWithPin presses pay, enters the PIN, returns to the form and checks the
 * submitted dialog, the new recharge record and the wallet debit less commission. The last test
 * opens a receipt from a Transaction and checks that sharing it asks for no storage permission.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** Bill payment: electricity, gas, landline and insurance, paid from the wallet after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    private StandInServer server;
    /**
     * payWithPin checks this user's balance and recharges.
     */
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        user = signIn(server);
    }

    /**
     * An explicit intent for the screen class, on the application context.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Text of a view in the newest dialog, or "" when there is no dialog or no such view, so waits
     * can poll it before the dialog exists.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the operator field and the row of the picker the screen opens, and hands the pick back. */
    private static <T extends Activity> void pick(Activity screen, int field, Class<T> picker, int row) {
        screen.findViewById(field).performClick();
        T opened = next(screen, picker);
        android.widget.AdapterView<?> list = opened instanceof SelectProvider ? ((SelectProvider) opened).providerList : ((SelectOperator) opened).gridView;
        tapRow(list, row);
        returnTo(screen, opened);
    }

    /** Pays on the confirm screen with the PIN and checks the submitted dialog and the debit. */
    private void payWithPin(Activity form, Activity confirm, int payButton, BigDecimal amount) {
        // Balance and count are taken first: the new recharge is the one at index paid, and the
        // debit is measured from before.
        BigDecimal before = balance(user);
        int paid = user.recharges.size();
        confirm.findViewById(payButton).performClick();
        enterPin(confirm, "1234");
        returnTo(form, confirm);
        // The dialog is awaited until its title has text, because callers read that title next.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && !dialogText(R.id.tvTitle).isEmpty()));
        assertTrue(Device.waitFor(() -> user.recharges.size() == paid + 1));
        assertEquals("1", user.recharges.get(paid).optString("status"));
        // Less the commission the package gives on the operator.
        assertEquals(before.subtract(amount).add(new BigDecimal(user.recharges.get(paid).optString("commission"))), balance(user));
    }

    @Test
    public void anElectricityBillIsFetchedForTheBillingUnitAndPaid() throws Exception {
        Electricity electricity = open(Electricity.class, intent(Electricity.class));
        // Four providers loaded is the sign the screen is ready.
        assertTrue(Device.waitFor(() -> electricity.providers.size() == 4));
        // Proceed with no provider chosen gives a toast.
        electricity.findViewById(R.id.btnProceed).performClick();
        assertTrue(toastShows(electricity.getString(R.string.please_select_provider)));

        // Row 0 is MSEDCL; choosing it loads that board's billing units, three of them here.
        pick(electricity, R.id.txtProvider, SelectProvider.class, 0);
        assertEquals("MSEDCL", text(electricity, R.id.txtOperatorID));
        assertTrue(Device.waitFor(() -> electricity.billingUnitInput.getAdapter() != null && electricity.billingUnitInput.getAdapter().getCount() == 3));
        // 4620 is the billing unit the bill is fetched under; the next test shows that 4631 gives
        // an amount of 0.
        type(electricity, R.id.txtBillingUnit, "4620");
        type(electricity, R.id.txtConsumerNumber, "170012345678");
        type(electricity, R.id.txtCustomerMobileNumber, "9876543210");
        electricity.findViewById(R.id.btnProceed).performClick();
        ElectricityBill bill = next(electricity, ElectricityBill.class);
        assertEquals("Sunil Jadhav", text(bill, R.id.tvConsumerName));
        assertEquals("2026-12-28", text(bill, R.id.tvDueDate));
        assertEquals("1240.00", text(bill, R.id.txtAmount));

        payWithPin(electricity, bill, R.id.btnPay, new BigDecimal("1240.00"));
        assertEquals(electricity.getString(R.string.bill_payment_request_submitted), dialogText(R.id.tvTitle));
        // The bill is paid: a second fetch finds nothing due and goes on with an empty bill.
        electricity.findViewById(R.id.btnProceed).performClick();
        assertEquals("", text(next(electricity, ElectricityBill.class), R.id.tvConsumerName));
    }

    @Test
    public void anElectricityConsumerNeedsANumberAndTheRightBillingUnit() throws Exception {
        // A board that names no parameter (NONE) still needs the customer's mobile number.
        server.state.bills.getJSONArray("electricity_providers").getJSONObject(2).put("validator2", "NONE");
        Electricity electricity = open(Electricity.class, intent(Electricity.class));
        assertTrue(Device.waitFor(() -> electricity.providers.size() == 4));
        pick(electricity, R.id.txtProvider, SelectProvider.class, 2);
        type(electricity, R.id.txtConsumerNumber, "100234567");
        electricity.findViewById(R.id.btnProceed).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails on the text
        // rather than with a NullPointerException.
        assertEquals(electricity.getString(R.string.please_enter_mobile_number), String.valueOf(electricity.customerMobileInput.getError()));
        // Clears the number and switches to MSEDCL, so the next proceed fails on the empty
        // consumer number.
        type(electricity, R.id.txtConsumerNumber, "");
        pick(electricity, R.id.txtProvider, SelectProvider.class, 0);
        assertTrue(Device.waitFor(() -> electricity.billingUnitInput.getAdapter() != null && electricity.billingUnitInput.getAdapter().getCount() == 3));
        electricity.findViewById(R.id.btnProceed).performClick();
        // The message names the field: "Please enter the " followed by its label.
        assertEquals("Please enter the Consumer number", String.valueOf(electricity.consumerNumberInput.getError()));
        // With 4631 instead of 4620 the fetch still opens the bill screen, but its amount reads
        // "0".
        type(electricity, R.id.txtBillingUnit, "4631");
        type(electricity, R.id.txtConsumerNumber, "170012345678");
        type(electricity, R.id.txtCustomerMobileNumber, "9876543210");
        electricity.findViewById(R.id.btnProceed).performClick();
        assertEquals("0", text(next(electricity, ElectricityBill.class), R.id.txtAmount));
    }

    @Test
    public void aBoardWithoutABillingUnitFetchesTheBillByTheConsumerNumberAlone() {
        Electricity electricity = open(Electricity.class, intent(Electricity.class));
        assertTrue(Device.waitFor(() -> electricity.providers.size() == 4));
        pick(electricity, R.id.txtProvider, SelectProvider.class, 1);
        assertEquals("BSES Rajdhani Power", text(electricity, R.id.txtProvider));
        // BSES has no billing unit, so its row is gone and the bill is fetched by the consumer
        // number and mobile alone.
        assertEquals(android.view.View.GONE, electricity.billingUnitLayout.getVisibility());
        type(electricity, R.id.txtConsumerNumber, "100234567");
        electricity.findViewById(R.id.btnProceed).performClick();
        assertEquals(electricity.getString(R.string.please_enter_mobile_number), String.valueOf(electricity.customerMobileInput.getError()));
        type(electricity, R.id.txtCustomerMobileNumber, "9876543210");
        electricity.findViewById(R.id.btnProceed).performClick();
        ElectricityBill bill = next(electricity, ElectricityBill.class);
        assertEquals("Meera Sharma", text(bill, R.id.tvConsumerName));
        payWithPin(electricity, bill, R.id.btnPay, new BigDecimal("865.50"));
        assertEquals(electricity.getString(R.string.bill_payment_request_submitted), dialogText(R.id.tvTitle));
    }

    @Test
    public void theAlternateBoardScreensFetchABillByTheBoardsFieldsAndPayIt() {
        // ElectricityAllERecharge: the boards' list and fields, MSEDCL's billing unit.
        ElectricityAllERecharge allE = open(ElectricityAllERecharge.class, intent(ElectricityAllERecharge.class));
        // On this screen the boards are in operators, four of them.
        assertTrue(Device.waitFor(() -> allE.operators.size() == 4));
        pick(allE, R.id.txtProvider, SelectProvider.class, 0);
        // The billing-unit row shows only once MSEDCL's fields have loaded, with its label taken
        // from those fields.
        assertTrue(Device.waitFor(() -> allE.billingUnitLayout.getVisibility() == android.view.View.VISIBLE));
        assertEquals("Billing unit", text(allE, R.id.tvBillingUnit));
        type(allE, R.id.txtConsumerNumber, "170012345678");
        type(allE, R.id.txtCustomerMobileNumber, "9876543210");
        allE.findViewById(R.id.btnProceed).performClick();
        // The error text is built from that label: "Please enter the " followed by "Billing unit".
        assertEquals("Please enter the Billing unit", String.valueOf(allE.billingUnitInput.getError()));
        type(allE, R.id.txtBillingUnit, "4620");
        allE.findViewById(R.id.btnProceed).performClick();
        ElectricityBill bill = next(allE, ElectricityBill.class);
        assertEquals("Sunil Jadhav", text(bill, R.id.tvConsumerName));
        payWithPin(allE, bill, R.id.btnPay, new BigDecimal("1240.00"));
        assertEquals(allE.getString(R.string.bill_payment_request_submitted), dialogText(R.id.tvTitle));

        // ElectricityEuronet, opened with its board as a payment's repeat is: BSES asks for no billing unit.
        ElectricityEuronet euronet = open(ElectricityEuronet.class, intent(ElectricityEuronet.class)
                .putExtra("OperatorID", "BSES_RAJDHANI").putExtra("Provider", "BSES Rajdhani Power").putExtra("Number", "100234567"));
        // The screen is set up from the extras: the label turns to the CA-number string once the
        // board is loaded, and the number comes from the Number extra.
        assertTrue(Device.waitFor(() -> text(euronet, R.id.tvConsumerNumber).equals(euronet.getString(R.string.ca_number))));
        assertEquals(android.view.View.GONE, euronet.billingUnitLayout.getVisibility());
        assertEquals("100234567", text(euronet, R.id.txtConsumerNumber));
        type(euronet, R.id.txtCustomerMobileNumber, "9876543210");
        euronet.findViewById(R.id.btnProceed).performClick();
        ElectricityBill bsesBill = next(euronet, ElectricityBill.class);
        assertEquals("Meera Sharma", text(bsesBill, R.id.tvConsumerName));
        payWithPin(euronet, bsesBill, R.id.btnPay, new BigDecimal("865.50"));
        assertEquals(euronet.getString(R.string.bill_payment_request_submitted), dialogText(R.id.tvTitle));
    }

    @Test
    public void aGasBillIsViewedAndPaid() throws Exception {
        Gas gas = open(Gas.class, intent(Gas.class));
        // Three operators loaded means the screen is ready.
        assertTrue(Device.waitFor(() -> gas.operators.size() == 3));
        gas.findViewById(R.id.btnProceed).performClick();
        assertTrue(toastShows(gas.getString(R.string.please_select_operator)));
        pick(gas, R.id.txtOperator, SelectOperator.class, 0);
        assertEquals("Indraprastha Gas", text(gas, R.id.txtOperator));
        type(gas, R.id.txtCustomerID, "5000999999");
        // onViewBillClick is called directly with a null view; an unknown customer ID comes back
        // as a toast naming the ID and the operator.
        gas.onViewBillClick(null);
        assertTrue(toastShows("No customer 5000999999 on Indraprastha Gas"));

        type(gas, R.id.txtCustomerID, "5000123456");
        gas.onViewBillClick(null);
        GasBillConfirm confirm = next(gas, GasBillConfirm.class);
        assertEquals("Rohit Verma", text(confirm, R.id.tvName));
        assertEquals("640.00", text(confirm, R.id.txtAmount));
        // Gas pays through btnConfirm on its confirm screen, and the record it leaves has GAS as
        // its service.
        payWithPin(gas, confirm, R.id.btnConfirm, new BigDecimal("640.00"));
        assertEquals("GAS", user.recharges.get(0).getString("service"));
    }

    @Test
    public void aLandlineBillIsPaidAndListedAmongRecentPayments() {
        Landline landline = open(Landline.class, intent(Landline.class));
        assertTrue(Device.waitFor(() -> landline.operators.size() == 3));
        pick(landline, R.id.txtOperator, SelectOperator.class, 1);
        // Proceed with the STD code and amount but no number sets an error on the number field.
        type(landline, R.id.txtSTDCode, "020");
        type(landline, R.id.txtAmount, "450");
        landline.findViewById(R.id.btnProceed).performClick();
        assertEquals(landline.getString(R.string.please_enter_landline_number), String.valueOf(landline.landlineNumberField.getError()));
        type(landline, R.id.txtLandlineNumber, "24567890");
        landline.findViewById(R.id.btnProceed).performClick();
        LandlineBillConfirm confirm = next(landline, LandlineBillConfirm.class);
        assertEquals("BSNL Landline", text(confirm, R.id.tvOperator));
        payWithPin(landline, confirm, R.id.btnConfirm, new BigDecimal("450"));
        // The recorded number joins STD code and number with a dash: "020" and "24567890" give
        // "020-24567890".
        assertEquals("020-24567890", user.recharges.get(0).optString("number"));

        // A new Landline screen lists that payment once among the recent ones.
        Landline again = open(Landline.class, intent(Landline.class));
        assertTrue(Device.waitFor(() -> again.recentRechargeLayout.getChildCount() == 1));
        assertEquals("020-24567890", ((TextView) again.recentRechargeLayout.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void anInsurancePremiumIsPaidForAPolicyAndItsHoldersBirthDate() {
        Insurance insurance = open(Insurance.class, intent(Insurance.class));
        assertTrue(Device.waitFor(() -> insurance.operators.size() == 3));
        pick(insurance, R.id.txtOperator, SelectOperator.class, 0);
        type(insurance, R.id.txtPolicyID, "123456789");
        // A policy ID alone is refused with a toast asking for the birth date.
        insurance.findViewById(R.id.btnProceed).performClick();
        assertTrue(toastShows(insurance.getString(R.string.please_enter_birth_date)));
        type(insurance, R.id.txtBirthDate, "14/05/1980");
        type(insurance, R.id.txtAmount, "4500");
        type(insurance, R.id.txtMobileNumber, "9876543210");
        insurance.findViewById(R.id.btnProceed).performClick();
        InsuranceConfirm confirm = next(insurance, InsuranceConfirm.class);
        assertEquals("123456789", text(confirm, R.id.tvPolicyID));
        payWithPin(insurance, confirm, R.id.btnConfirm, new BigDecimal("4500"));
        assertEquals(insurance.getString(R.string.payment_request_submitted), dialogText(R.id.tvTitle));
    }

    @Test
    public void anInsurancePaymentWithAWrongBirthDateIsRefused() throws Exception {
        Insurance insurance = open(Insurance.class, intent(Insurance.class));
        assertTrue(Device.waitFor(() -> insurance.operators.size() == 3));
        pick(insurance, R.id.txtOperator, SelectOperator.class, 0);
        type(insurance, R.id.txtPolicyID, "123456789");
        // A day off the 14/05/1980 the paying test uses. The form still accepts it, and the
        // refusal comes only after the PIN.
        type(insurance, R.id.txtBirthDate, "15/05/1980");
        type(insurance, R.id.txtAmount, "4500");
        insurance.findViewById(R.id.btnProceed).performClick();
        InsuranceConfirm confirm = next(insurance, InsuranceConfirm.class);
        BigDecimal before = balance(user);
        confirm.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm, "1234");
        // The confirm screen finishes either way. The sleep then gives any late record time to
        // appear before the test checks that there is none and that the balance is unchanged.
        assertTrue(Device.waitFor(confirm::isFinishing));
        Thread.sleep(1500);
        assertEquals(0, user.recharges.size());
        assertEquals(before, balance(user));
    }

    @Test
    public void aBillReceiptShowsThePaymentAndNeedsNoStoragePermissionForItsPdf() {
        // A paid electricity Transaction built directly, with the consumer name as its last
        // argument; the receipt shows that name.
        com.fennotro.data.Transaction paid = new com.fennotro.data.Transaction("MSEDCL", "Maharashtra State Electricity (MSEDCL)", "170012345678", "1", "1240.00",
                "1001", "2026-12-15 00:30:00", "OP12AB3", "", "", "Electricity", "Bill paid", "operators/msedcl.png", "Sunil Jadhav");
        BillPaymentReceipt receipt = open(BillPaymentReceipt.class, intent(BillPaymentReceipt.class).putExtra("Transaction", paid));
        assertEquals("Sunil Jadhav", text(receipt, R.id.tvConsumerName));
        assertEquals(receipt.getString(R.string.success), text(receipt, R.id.tvStatus));
        // From Android Q the receipt goes through MediaStore, which needs no storage permission.
        shadowOf(receipt).clickMenuItem(R.id.miShareReceipt);
        // If sharing asked for storage, a permission request would be the next start; the check
        // allows any other start, or none.
        Intent next = shadowOf(receipt).getNextStartedActivity();
        assertTrue(next == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        // (Writing the PDF needs PdfDocument's native part, which Robolectric doesn't have.)
    }
}
