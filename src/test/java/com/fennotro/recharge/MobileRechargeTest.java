/*
 * Drives the recharge screens under Robolectric and checks what they show and what the server
 * records for the signed-in user. Each test opens MobileActivity through mobileScreen. It moves
 * forward with next and comes back with returnTo, while RechargeSteps does the typing, row taps
 * and PIN entry. Results are read from State.User, whose balance and recharges the server updates.
 * Assertions on them wait with Device.waitFor because those results arrive asynchronously. Before
 * every test, start calls Device.start() and signs in again.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.State;

/** Mobile recharge: prepaid with plans and a promocode, a postpaid bill, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest {

    private StandInServer server;
    /**
     * The signed-in account; its balance and recharges fields are read directly to see what a
     * payment did.
     */
    private State.User user;

    @Before
    public void start() {
        // Runs before each test, so every test works with the server and user returned by this
        // call and signIn.
        server = Device.start();
        user = signIn(server);
    }

    /** The home tile's intent. */
    private MobileActivity mobileScreen(String serviceType) {
        // ServiceType chooses prepaid or postpaid behaviour of the same activity; the tests use
        // Prepaid-Mobile and Postpaid-Mobile.
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("ServiceType", serviceType);
        MobileActivity mobile = open(MobileActivity.class, tile);
        // The number's operator is looked up once the operators and circles have arrived.
        assertTrue(Device.waitFor(() -> !mobile.circles.isEmpty()));
        return mobile;
    }

    @Test
    public void aPrepaidNumberIsRechargedWithAPlanAndAPromocodeFromTheWallet() throws Exception {
        MobileActivity mobile = mobileScreen("Prepaid-Mobile");
        type(mobile, R.id.txtMobileNumber, "9876543210");
        // Circle and operator are filled in asynchronously after the number is typed, so the test
        // waits on the circle before reading the operator.
        assertTrue(Device.waitFor(() -> text(mobile, R.id.txtCircle).equals("Maharashtra & Goa")));
        assertEquals("Airtel", text(mobile, R.id.txtOperator));

        mobile.findViewById(R.id.btnViewPlan).performClick();
        MobilePlansActivity plans = next(mobile, MobilePlansActivity.class);
        assertEquals("Unlimited", plans.tabLayout.getTabAt(0).getText().toString());
        // Row 0 is the first plan of the first tab; returnTo hands the choice back, which sets the
        // amount to 299 and the plan text.
        tapRow((ListView) plans.findViewById(R.id.lvPlans), 0);
        returnTo(mobile, plans);
        assertEquals("299", text(mobile, R.id.txtAmount));
        assertTrue(text(mobile, R.id.tvPlan).contains("1.5 GB/day"));

        mobile.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = next(mobile, MobileRechargeConfirm.class);
        confirm.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode promocodes = next(confirm, SelectPromocode.class);
        tapRow(promocodes.promocodeList, 0);
        returnTo(confirm, promocodes);
        assertEquals("FIRST50", text(confirm, R.id.tvPromocode));

        // Kept to build the expected balance: 2.4 % of 299 is 7.176, kept as 7.18, so the balance
        // moves by −299 + 50 + 7.18 = −241.82. BigDecimal.equals also compares scale, so the
        // balance must carry as many decimals as that sum.
        BigDecimal before = user.balance;
        confirm.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm, "1234");
        returnTo(mobile, confirm);
        assertEquals(mobile.getString(R.string.recharge_request_submitted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());

        // The wallet pays the plan and gets the promocode's cashback; the recharge is in the history.
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        // With the package's 2.4 % commission on Airtel.
        assertEquals(before.subtract(new BigDecimal("299")).add(new BigDecimal("50")).add(new BigDecimal("7.18")), user.balance);
        // Status "1" marks a successful recharge; a recharge refused for a short balance is
        // recorded with "2".
        JSONObject row = user.recharges.get(0);
        assertEquals("1", row.getString("status"));
        assertEquals("9876543210", row.getString("number"));
        // A second MobileActivity is opened because the recent-recharges strip is filled when the
        // screen loads.
        MobileActivity again = mobileScreen("Prepaid-Mobile");
        assertTrue(Device.waitFor(() -> again.recentRechargeLayout.getChildCount() == 1));
        assertEquals("9876543210", ((TextView) again.recentRechargeLayout.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void aPostpaidBillIsFetchedAndPaid() throws Exception {
        MobileActivity mobile = mobileScreen("Postpaid-Mobile");
        type(mobile, R.id.txtMobileNumber, "9822098765");
        // Postpaid operator and circle are picked by hand: grid position 2 and list position 16
        // must be Vi Postpaid and Maharashtra & Goa, as asserted below.
        mobile.operatorInput.performClick();
        SelectOperator operators = next(mobile, SelectOperator.class);
        tapRow(operators.gridView, 2);
        returnTo(mobile, operators);
        mobile.circleInput.performClick();
        SelectCircle circles = next(mobile, SelectCircle.class);
        tapRow(circles.listView, 16);
        returnTo(mobile, circles);
        assertEquals("Vi Postpaid", text(mobile, R.id.txtOperator));
        assertEquals("Maharashtra & Goa", text(mobile, R.id.txtCircle));
        // The typed amount does not reach the payment: the fetched bill replaces it, as the 649.00
        // on the confirm screen shows.
        type(mobile, R.id.txtAmount, "1");

        assertTrue(mobile.postpaidBillButton.isShown());
        mobile.postpaidBillButton.performClick();
        MobileRechargeConfirm confirm = next(mobile, MobileRechargeConfirm.class);
        assertEquals("Sunil Pawar", text(confirm, R.id.tvName));
        assertEquals("649.00", text(confirm, R.id.txtAmount));
        confirm.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm, "1234");
        returnTo(mobile, confirm);
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        // No starting balance is captured, so this figure assumes 5000.00 at sign-in: 5000.00 −
        // 649.00 + 6.23 (0.96 % of 649 = 6.2304) = 4357.23.
        assertEquals(new BigDecimal("4357.23"), user.balance);   // 0.96 % commission on Vi Postpaid
        assertEquals("Postpaid-Mobile", user.recharges.get(0).getString("service"));

        // The bill is paid: there is none to fetch any more.
        mobile.postpaidBillButton.performClick();
        assertTrue(toastShows("No bill is due for 9822098765 on Vi Postpaid"));
    }

    @Test
    public void theFormNeedsAKnownOperatorAndAnAmount() {
        MobileActivity mobile = mobileScreen("Prepaid-Mobile");
        // No operator is found for 9123456789; the toast reports it and the operator field stays
        // empty.
        type(mobile, R.id.txtMobileNumber, "9123456789");
        assertTrue(toastShows(mobile.getString(R.string.unable_to_fetch_operator)));
        assertEquals("", text(mobile, R.id.txtOperator));

        type(mobile, R.id.txtMobileNumber, "9822012345");
        assertTrue(Device.waitFor(() -> text(mobile, R.id.txtOperator).equals("Vi")));
        mobile.findViewById(R.id.btnProceed).performClick();
        assertEquals(mobile.getString(R.string.please_enter_amount), String.valueOf(mobile.amountInput.getError()));
        assertEquals(null, shadowOf(mobile).getNextStartedActivity());
    }

    /** Through the form to the PIN screen with the number and amount. */
    private MobileRechargeConfirm confirmScreen(MobileActivity mobile, String amount) {
        // 9876543210 resolves to Airtel, the operator the promocode and commission figures depend
        // on.
        type(mobile, R.id.txtMobileNumber, "9876543210");
        assertTrue(Device.waitFor(() -> text(mobile, R.id.txtOperator).equals("Airtel")));
        type(mobile, R.id.txtAmount, amount);
        mobile.findViewById(R.id.btnProceed).performClick();
        return next(mobile, MobileRechargeConfirm.class);
    }

    @Test
    public void aWrongPinSendsNothingAndAShortBalanceIsRefused() throws Exception {
        MobileActivity mobile = mobileScreen("Prepaid-Mobile");
        MobileRechargeConfirm confirm = confirmScreen(mobile, "299");
        confirm.findViewById(R.id.btnConfirm).performClick();
        com.fennotro.EnterPIN pin = next(confirm, com.fennotro.EnterPIN.class);
        // The PIN is typed key by key, finding each view id by the resource name button_<digit> in
        // the app's package.
        for (char digit : "9999".toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("button_" + digit, "id", pin.getPackageName())).performClick();
        }
        assertTrue(toastShows(pin.getString(R.string.please_enter_valid_pin)));
        // A wrong PIN keeps the PIN screen open and sends nothing, so the confirm screen can be
        // used again below.
        assertTrue(!pin.isFinishing() && user.recharges.isEmpty());

        // 100.00 is below the 299 being paid; the server still records the recharge, with status
        // "2", and leaves the balance as it was.
        user.balance = new BigDecimal("100.00");
        confirm.findViewById(R.id.btnConfirm).performClick();
        enterPin(confirm, "1234");
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        assertEquals("2", user.recharges.get(0).getString("status"));
        assertEquals(new BigDecimal("100.00"), user.balance);
    }

    @Test
    public void aPromocodeTheServerRejectsIsNotApplied() {
        // 10 is below the 199 that FIRST50 requires, so the server refuses it.
        MobileRechargeConfirm confirm = confirmScreen(mobileScreen("Prepaid-Mobile"), "10");
        confirm.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode promocodes = next(confirm, SelectPromocode.class);
        // FIRST50 needs a recharge of at least 199.
        tapRow(promocodes.promocodeList, 0);
        assertTrue(toastShows(promocodes.getString(R.string.this_promocode_is_not_applicable_for_this_transaction)));
        assertTrue(!promocodes.isFinishing());
    }

    @Test
    public void theOperatorPickerLeadsEachServiceToItsScreen() {
        // Each pair is the ServiceType given to the picker and the class, relative to
        // com.fennotro.recharge, that the returned intent must name.
        String[][] services = {{"Landline", "Landline"}, {"GAS", "Gas"}, {"Insurance", "Insurance"}, {"FasTag", "more_services.Fastag"},
                {"Loan Emi", "more_services.Loan"}, {"Google Play", "more_services.GooglePlayStore"}, {"Water", "more_services.Water"},
                {"BroadBand", "more_services.Broadband"}, {"Utilities Payments", "more_services.UtilitiesPayments"},
                {"Gift Vouchers", "more_services.GiftVouchers"}, {"Metro", "more_services.Metro"}, {"Postpaid-Mobile", "MobileActivity"}};
        for (String[] service : services) {
            SelectOperator picker = open(SelectOperator.class, new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class).putExtra("ServiceType", service[0]));
            tapRow(picker.gridView, 0);
            // For these services the picker does not start the screen: it finishes and returns the
            // target in its result intent.
            assertTrue(picker.isFinishing());
            Intent picked = shadowOf(picker).getResultIntent();
            assertEquals("com.fennotro.recharge." + service[1], picked.getComponent().getClassName());
            assertTrue(picked.getStringExtra("OperatorName").length() > 0);
        }
        // DTH's picker opens the DTH screen itself.
        SelectOperator dth = open(SelectOperator.class, new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class).putExtra("ServiceType", "DTH"));
        tapRow(dth.gridView, 0);
        // The DTH screen opened by the picker already shows the tapped operator in its operator
        // field.
        assertEquals("Airtel Digital TV", next(dth, DTHActivity.class).operatorInput.getText().toString());
    }
}
