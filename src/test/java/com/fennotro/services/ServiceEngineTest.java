/*
 * Drives the server-configured services end to end. A tile intent carrying ServiceID opens
 * SelectOperatorNew, and an operator tap opens the Service form built from the server's parameter
 * list. Pickers return values through activity results, and a bill fetch or Proceed opens
 * ServiceConfirm. Its PIN step hands results back down the chain until the submitted dialog shows.
 * Each test then checks the server's state directly: the user's recharges, the balance, and the
 * VIP and DTH records. The asserted balances fit a start of 5000.00, e.g. 5000.00 - 1240.00 =
 * 3760.00 for the electricity bill.
 */
package com.fennotro.services;

import static com.fennotro.money_transfer.dmt.DmtSteps.next;
import static com.fennotro.money_transfer.dmt.DmtSteps.open;
import static com.fennotro.money_transfer.dmt.DmtSteps.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** Services configured on the server by ServiceID: operator, dynamic form, pickers, bill, confirm, PIN, payment. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEngineTest {

    private StandInServer server;
    private State.User user;

    @Before
    public void start() {
        server = Device.start();
        // Signs in the fixed account as the recharge and report steps do; user is kept to read its
        // balance and recharges from the server's state.
        user = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(user.mobile)).putString("password", AppUtils.encryptAes(user.password)).commit();
    }

    @After
    public void clearServiceStatus() {
        // serviceStatusList is static; setting it back to null after each test means a test that
        // fills it leaves nothing behind for the next.
        HomeActivity.serviceStatusList = null;
    }

    // ---- what the user does -----------------------------------------------------------------

    private static void tapRow(AdapterView<?> list, int position) {
        // Waits for a row at the position, then clicks a freshly built row view so the adapter's
        // own row listener fires.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The home tile's intent, then the operator at the position: the service's form, loaded. */
    private static Service service(String id, int name, int operator) {
        // ServiceName carries a string resource id, not text.
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew.class).putExtra("ServiceID", id).putExtra("ServiceName", name);
        SelectOperatorNew picker = open(SelectOperatorNew.class, tile);
        // A negative operator taps nothing, for services whose single operator the picker chooses
        // itself.
        if (operator >= 0) {
            tapRow(picker.gridView, operator);
        }
        Service service = next(picker, Service.class);
        // Waits until the parameter list has arrived and the form holds one view per parameter, so
        // field indexes follow the parameter order.
        assertTrue(Device.waitFor(() -> service.serviceParameters != null && service.parametersLayout.getChildCount() == service.serviceParameters.getParamsList().size()));
        return service;
    }

    private static EditText field(Service service, int index) {
        // Each parameter row holds its input under txtParameter.
        return service.parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
    }

    private static void clickButton(Service service, int label) {
        String text = service.getString(label);
        // Buttons are matched by their shown label; with no match the test fails with the label in
        // the message.
        for (int i = 0; i < service.buttonGrid.getChildCount(); i++) {
            TextView button = service.buttonGrid.getChildAt(i).findViewById(R.id.button);
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Confirm, the PIN on EnterPIN's keypad, back to the form: the submitted dialog shows. */
    private void pay(Service service, ServiceConfirm confirm, int paymentsBefore) {
        // Results return in reverse order of starting: the PIN to ServiceConfirm first, then
        // ServiceConfirm's to the form, which then shows the submitted dialog.
        confirm.findViewById(R.id.btnConfirm).performClick();
        EnterPIN pin = next(confirm, EnterPIN.class);
        for (char digit : "1234".toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("button_" + digit, "id", pin.getPackageName())).performClick();
        }
        returnTo(confirm, pin);
        returnTo(service, confirm);
        assertEquals(service.getString(R.string.payment_request_submitted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // Waits until the server holds one more payment than before, so a second pay in the same
        // test passes the count already there.
        assertTrue(Device.waitFor(() -> user.recharges.size() == paymentsBefore + 1));
    }

    private static boolean toastShows(String text) {
        // String.valueOf turns a missing toast into "null", so the wait polls instead of throwing.
        return Device.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void anElectricityBillIsFetchedWithItsBillingUnitAndPaidOnce() throws Exception {
        Service service = service("6", R.string.electricity, 0);
        // The electricity form shows no Proceed button; only its bill button leads on.
        assertEquals(View.GONE, service.proceedButton.getVisibility());
        field(service, 0).setText("170012345678");
        // Clicking the billing-unit field opens a picker, and the chosen row's value comes back
        // through the activity result.
        field(service, 1).performClick();
        SelectBillingUnit units = next(service, SelectBillingUnit.class);
        tapRow(units.listView, 0);
        returnTo(service, units);
        // The first unit's code fills the field.
        assertEquals("4637", field(service, 1).getText().toString());

        clickButton(service, R.string.view_bill);
        ServiceConfirm confirm = next(service, ServiceConfirm.class);
        // The fetched bill fixes the amount, which cannot be edited, and its five details fill
        // billLayout.
        assertEquals("1240.00", confirm.amountInput.getText().toString());
        assertEquals(5, confirm.billLayout.getChildCount());
        assertTrue(!confirm.amountInput.isEnabled());
        pay(service, confirm, 0);
        JSONObject row = user.recharges.get(0);
        assertEquals("Electricity", row.getString("service"));
        assertEquals("Ramesh Jadhav", row.getString("customer_name"));
        assertEquals(new BigDecimal("3760.00"), user.balance);

        // Paid: the next fetch finds no bill, and the payment is among the recent ones.
        clickButton(service, R.string.view_bill);
        // A second fetch for the same consumer finds nothing due, since the bill is paid.
        assertTrue(toastShows("No bill is due for 170012345678 on MSEDCL Maharashtra"));
        Service again = service("6", R.string.electricity, 0);
        // A fresh form for the same service lists the payment among its recent ones.
        assertTrue(Device.waitFor(() -> again.recentRechargeLayout.getChildCount() == 1));
    }

    @Test
    public void aLandlineBillAndAnInsurancePremiumArePaidFromTheirTwoFieldForms() throws Exception {
        // Raised so both payments fit: 6000.00 - 589.00 - 4500.00 = 911.00.
        user.balance = new BigDecimal("6000.00");
        Service landline = service("5", R.string.landline, 1);
        field(landline, 0).setText("02024561234");
        field(landline, 1).setText("9012345678");
        clickButton(landline, R.string.view_bill);
        ServiceConfirm bill = next(landline, ServiceConfirm.class);
        assertEquals("589.00", bill.amountInput.getText().toString());
        // The count before is 0 here and 1 for the second payment below.
        pay(landline, bill, 0);
        assertEquals("Suresh Kulkarni", user.recharges.get(0).getString("customer_name"));

        Service insurance = service("8", R.string.insurance, 0);
        field(insurance, 0).setText("912345678");
        field(insurance, 1).setText("12/04/1985"); // as the date picker writes it
        clickButton(insurance, R.string.view_bill);
        ServiceConfirm premium = next(insurance, ServiceConfirm.class);
        assertEquals("4500.00", premium.amountInput.getText().toString());
        pay(insurance, premium, 1);
        assertEquals(new BigDecimal("911.00"), user.balance);
    }

    @Test
    public void aVipNumberIsBoughtAndLeavesTheList() throws Exception {
        // The service's only operator is chosen by itself.
        Service service = service("23", R.string.vip_number, -1);
        field(service, 0).performClick();
        SelectVIPNumber numbers = next(service, SelectVIPNumber.class);
        tapRow(numbers.listView, 0);
        returnTo(service, numbers);
        // Picking a number fills both the number and its price, 2500, in the third field.
        assertEquals("9999912345", field(service, 0).getText().toString());
        assertEquals("2500", field(service, 2).getText().toString());
        field(service, 1).setText("Asha Patil");
        service.findViewById(R.id.btnProceed).performClick();
        pay(service, next(service, ServiceConfirm.class), 0);
        // 5000.00 - 2500.00 = 2500.00.
        assertEquals(new BigDecimal("2500.00"), user.balance);
        // The bought number leaves the server's list, so a new picker shows two.
        assertEquals(2, server.state.vipNumbers.size());
        SelectVIPNumber later = open(SelectVIPNumber.class, new Intent(RuntimeEnvironment.getApplication(), SelectVIPNumber.class));
        assertTrue(Device.waitFor(() -> later.listView.getAdapter() != null && later.listView.getAdapter().getCount() == 2));
    }

    @Test
    public void aNewDthConnectionTakesASetTopBoxAndOneOfItsPackages() throws Exception {
        Service service = service("26", R.string.new_dth_connection, 0);
        field(service, 0).performClick();
        SelectSetTopBox boxes = next(service, SelectSetTopBox.class);
        tapRow(boxes.listView, 0);
        returnTo(service, boxes);
        // Picking a box makes the form load that box's packages, two of them.
        assertTrue(Device.waitFor(() -> service.dthBoxPackages.size() == 2));
        field(service, 1).performClick();
        SelectDTHBoxPackage packages = next(service, SelectDTHBoxPackage.class);
        tapRow(packages.listView, 1);
        returnTo(service, packages);
        // The package at row 1 fills the amount: 5000.00 - 2199.00 = 2801.00.
        assertEquals("2199", field(service, 4).getText().toString());
        field(service, 2).setText("9876543210");
        field(service, 3).setText("Flat 4, Kothrud, Pune");
        service.findViewById(R.id.btnProceed).performClick();
        pay(service, next(service, ServiceConfirm.class), 0);
        assertEquals("New DTH Connection", user.recharges.get(0).getString("service"));
        assertEquals(new BigDecimal("2801.00"), user.balance);
    }

    @Test
    public void aPostpaidNumberFindsItsOperatorAndItsBillIsPaidThroughTheRecharge() throws Exception {
        Service service = service("2", R.string.postpaid, 0);
        field(service, 0).setText("9822098765");
        // Typing the number alone starts an operator lookup; the wait covers the reply that fills
        // operator and circle.
        assertTrue(Device.waitFor(() -> service.operatorNameInput.getText().toString().equals("Vi Postpaid")));
        assertEquals("Maharashtra & Goa", field(service, 1).getText().toString());
        clickButton(service, R.string.view_bill);
        ServiceConfirm confirm = next(service, ServiceConfirm.class);
        assertEquals("649.00", confirm.amountInput.getText().toString());
        pay(service, confirm, 0);
        assertEquals("Postpaid-Mobile", user.recharges.get(0).getString("service"));
        // 649 × 0.96 % = 6.2304, credited as 6.23: 5000.00 - 649.00 + 6.23 = 4357.23.
        assertEquals(new BigDecimal("4357.23"), user.balance);   // 0.96 % commission on Vi Postpaid
    }

    @Test
    public void aDthCustomerIdIsFoundFromTheMobileNumberAndRecharged() throws Exception {
        Service service = service("4", R.string.dth, 0);
        // The DTH form shows four buttons, among them the finder that maps a mobile number to a
        // customer ID.
        assertEquals(4, service.buttonGrid.getChildCount());
        clickButton(service, R.string.mobile_number_to_dth_id);
        MobileToDTHID finder = next(service, MobileToDTHID.class);
        tapRow(finder.operatorGrid, 2);
        ((EditText) finder.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        finder.findViewById(R.id.btnProceed).performClick();
        // The finder's answer shows in a dialog; its Proceed accepts the found ID and finishes the
        // finder with a result.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
        returnTo(service, finder);
        assertEquals("Tata Play", service.operatorNameInput.getText().toString());
        // The result sets both the operator and the found customer ID on the form.
        assertEquals("1051234567", field(service, 0).getText().toString());

        clickButton(service, R.string.customer_info);
        ServiceConfirm confirm = next(service, ServiceConfirm.class);
        // The first detail row of the customer info holds the customer's name.
        assertEquals("Ravi Kumar", ((TextView) confirm.billLayout.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());
        // For DTH the user types the amount; no bill fixes it.
        confirm.amountInput.setText("349");
        pay(service, confirm, 0);
        // The top-up of 349 lands on the server's DTH account record.
        assertEquals("469.50", server.state.dthAccounts.get(0).getString("account_balance"));
    }

    @Test
    public void aCableTvPlanFillsTheAmount() {
        Service service = service("13", R.string.cable_tv, 0);
        clickButton(service, R.string.view_plan);
        MobilePlansActivity plans = next(service, MobilePlansActivity.class);
        // The plans come back in two tabs.
        assertTrue(Device.waitFor(() -> plans.tabLayout.getTabCount() == 2));
        assertEquals("Monthly", plans.tabLayout.getTabAt(0).getText().toString());
        tapRow((ListView) plans.findViewById(R.id.lvPlans), 1);
        returnTo(service, plans);
        // The plan at row 1 puts 450 in the amount field and its description in planView.
        assertEquals("450", field(service, 1).getText().toString());
        assertTrue(service.planView.getText().toString().contains("Family pack"));
    }

    // ---- rules and error paths ----------------------------------------------------------------

    @Test
    public void theFormAndTheServerRefuseWhatDoesNotFit() {
        // An empty required field stops the form.
        Service gas = service("7", R.string.gas, 1);
        clickButton(gas, R.string.view_bill);
        // Validation sets the error on the empty field and starts no screen.
        assertEquals("Please enter Customer ID.", String.valueOf(field(gas, 0).getError()));
        assertEquals(null, shadowOf(gas).getNextStartedActivity());

        // A policy with another date of birth has no bill.
        Service insurance = service("8", R.string.insurance, 0);
        field(insurance, 0).setText("912345678");
        field(insurance, 1).setText("13/04/1985");
        clickButton(insurance, R.string.view_bill);
        // The date of birth differs by one day from the one that fetches the bill, so no bill is
        // found.
        assertTrue(toastShows("No bill is due for 912345678 on Life Insurance Corporation"));

        // A service the server does not offer.
        open(SelectOperatorNew.class, new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew.class).putExtra("ServiceID", "99").putExtra("ServiceName", R.string.metro));
        // A ServiceID with no package on the server ends in the package_not_assigned toast instead
        // of a form.
        assertTrue(toastShows(RuntimeEnvironment.getApplication().getString(R.string.package_not_assigned_please_contact_admin)));
    }

    @Test
    public void aPaymentTheWalletCannotCoverIsRecordedAsFailed() throws Exception {
        // 100.00 cannot cover the 500 payment below.
        user.balance = new BigDecimal("100.00");
        Service service = service("18", R.string.google_play_store, -1);
        field(service, 0).setText("9876543210");
        field(service, 1).setText("500");
        service.findViewById(R.id.btnProceed).performClick();
        ServiceConfirm confirm = next(service, ServiceConfirm.class);
        pay(service, confirm, 0);
        // The payment is still recorded, with status 2, and the balance stays at 100.00.
        assertEquals("2", user.recharges.get(0).getString("status"));
        assertEquals(new BigDecimal("100.00"), user.balance);
    }

    @Test
    public void allServicesShowsTheTilesOfTheServiceStatusList() {
        HomeActivity.serviceStatusList = null;
        AllServices empty = open(AllServices.class, new Intent(RuntimeEnvironment.getApplication(), AllServices.class));
        // A null status list builds no tiles.
        assertEquals(0, empty.rechargeGrid.getChildCount());

        HomeActivity.serviceStatusList = new ArrayList<>();
        HomeActivity.serviceStatusList.add(new ServiceStatus("Landline", true));
        AllServices all = open(AllServices.class, new Intent(RuntimeEnvironment.getApplication(), AllServices.class));
        View tile = all.rechargeGrid.getChildAt(0);
        // One enabled entry named Landline makes one tile, labelled from the landline string
        // resource.
        assertEquals(all.getString(R.string.landline), ((TextView) tile.findViewById(R.id.textView)).getText().toString());
        tile.performClick();
        Intent started = shadowOf(all).getNextStartedActivity();
        assertEquals(SelectOperatorNew.class.getName(), started.getComponent().getClassName());
        // The tile starts the operator picker with ServiceID 5, the id the landline test opens
        // directly.
        assertEquals("5", started.getStringExtra("ServiceID"));
    }
}
