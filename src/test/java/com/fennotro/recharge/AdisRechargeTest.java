/*
 * Drives the Adis mobile and DTH recharge screens under Robolectric. Each test signs a user in on
 * the server from Device.start and opens a screen directly by intent. Clicks lead to pickers and
 * plan screens, taken with next and left with returnTo, and the values they hand back are read
 * from the form's fields. Plans are found by their visible text through shown, which walks the
 * view tree, and the DTH test counts customer-info replies with a Volley request listener. Checks
 * end at the confirmation intent or, for DTH, at the wallet balance less the amount plus the
 * recorded commission.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.balance;
import static com.fennotro.recharge.RechargeSteps.enterPin;
import static com.fennotro.recharge.RechargeSteps.next;
import static com.fennotro.recharge.RechargeSteps.open;
import static com.fennotro.recharge.RechargeSteps.returnTo;
import static com.fennotro.recharge.RechargeSteps.signIn;
import static com.fennotro.recharge.RechargeSteps.tapRow;
import static com.fennotro.recharge.RechargeSteps.text;
import static com.fennotro.recharge.RechargeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import app.network.ApiUrls;
import app.network.VolleyHelper;
import standin.State;

/** The "Adis" mobile and DTH recharge screens (started by intent: nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class AdisRechargeTest {

    /**
     * Signed in by RechargeSteps before each test; its balance and recharges are read back.
     */
    private State.User user;

    @Before
    public void start() {
        user = signIn(Device.start());
    }

    @Test
    public void aPrepaidNumbersOperatorIsFoundAndAPlanTakenToTheConfirmation() {
        AdisMobileActivity mobile = open(AdisMobileActivity.class, new Intent().putExtra("ServiceType", "Prepaid-Mobile"));
        // The screen is ready once the operator check is on and the circles have loaded.
        assertTrue(Device.waitFor(() -> mobile.operatorCheckEnabled && !mobile.circles.isEmpty()));
        // Proceed with an empty number sets an error on the field and goes no further.
        mobile.proceedButton.performClick();
        assertEquals(mobile.getString(R.string.please_enter_mobile_number), mobile.mobileNumberField.getError().toString());
        type(mobile, R.id.txtMobileNumber, "9876543210");
        // Operator and circle are filled from a lookup on the typed number, so the test waits for
        // the operator text.
        assertTrue(Device.waitFor(() -> text(mobile, R.id.txtOperator).equals("Airtel")));
        assertEquals("Maharashtra & Goa", text(mobile, R.id.txtCircle));

        mobile.findViewById(R.id.btnViewPlan).performClick();
        AdisMobilePlansActivity plans = next(mobile, AdisMobilePlansActivity.class);
        // Three tabs mean the plans have loaded.
        assertTrue(Device.waitFor(() -> plans.tabLayout.getTabCount() == 3));
        // The plan is found by its price text. The loop climbs from that text view until it
        // reaches a clickable view or a direct child of an AdapterView. A clickable view gets a
        // plain click; otherwise the list's performItemClick runs with the row's position, as a
        // tap on a list row would.
        android.view.View plan = shown(plans.getWindow().getDecorView(), "479");
        while (!plan.isClickable() && !(plan.getParent() instanceof android.widget.AdapterView)) {
            plan = (android.view.View) plan.getParent();
        }
        if (plan.isClickable()) {
            plan.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) plan.getParent();
            list.performItemClick(plan, list.getPositionForView(plan), 0);
        }
        // Picking a plan closes the plans screen and puts its amount into the form.
        returnTo(mobile, plans);
        assertEquals("479", text(mobile, R.id.txtAmount));

        mobile.proceedButton.performClick();
        // Proceed only records the intent for the confirmation, which is read here without
        // building that screen.
        Intent confirm = shadowOf(mobile).getNextStartedActivity();
        assertEquals(MobileRechargeConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals("479", confirm.getStringExtra("Amount"));
        assertEquals("1", confirm.getStringExtra("OperatorID"));
    }

    @Test
    public void aDthPlanOfTheZoneIsPickedAfterItsChannelsAndTheRechargeConfirmed() {
        AdisDTHActivity dth = open(AdisDTHActivity.class, new Intent());
        // Asking for customer info with no number sets an error built from the field's hint.
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        assertEquals("Please enter the " + dth.customerNumber.getHint(), dth.customerNumber.getError().toString());
        dth.operatorName.performClick();
        SelectOperator operators = next(dth, SelectOperator.class);
        // tapRow picks the third operator in the grid.
        tapRow(operators.gridView, 2);
        returnTo(dth, operators);
        type(dth, R.id.txtCustomerNumber, "1051234567");
        // Customer info asked twice lists the subscriber's details once.
        int[] replies = {0};
        // Adds 1 for each finished request to the customer-info URL; the array lets the lambda
        // change the count. Waiting for both replies before counting the layout's children makes
        // sure the second reply has been handled too.
        RequestQueue.RequestEventListener counter = (request, event) -> replies[0] += event == RequestQueue.RequestEvent.REQUEST_FINISHED
                && request.getUrl().equals(ApiUrls.DTH_CUSTOMER_INFO) ? 1 : 0;
        VolleyHelper.getInstance(dth).getRequestQueue().addRequestEventListener(counter);
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        dth.findViewById(R.id.btnCustomerInfo).performClick();
        assertTrue(Device.waitFor(() -> replies[0] == 2));
        // Removed once both replies are in, so later requests in the test leave the count alone.
        VolleyHelper.getInstance(dth).getRequestQueue().removeRequestEventListener(counter);
        assertEquals(7, dth.billLayout.getChildCount());

        // Plans and more: View plans, rest of India.
        dth.findViewById(R.id.btnPlan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlans).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AdisDTHPlansActivity plans = next(dth, AdisDTHPlansActivity.class);
        // Two tabs, with COMBO first, mean this zone's plans have loaded.
        assertTrue(Device.waitFor(() -> plans.tabLayout.getTabCount() == 2));
        assertEquals("COMBO", plans.tabLayout.getTabAt(0).getText().toString());
        // The view-channels link is found by its string; the channels screen it opens is titled
        // with the plan's name.
        shown(plans.getWindow().getDecorView(), plans.getString(R.string.view_channels)).performClick();
        AdisDTHChannelsActivity channels = next(plans, AdisDTHChannelsActivity.class);
        assertEquals("Marathi Value", channels.getSupportActionBar().getTitle().toString());
        assertEquals(2, channels.tabLayout.getTabCount());
        shadowOf(plans).getNextStartedActivityForResult(); // the fragment's start of the channels, not a request for a result
        ((android.view.View) shown(plans.getWindow().getDecorView(), "310").getParent()).performClick();
        returnTo(dth, plans);
        assertEquals("310", text(dth, R.id.txtAmount));

        // Read just before paying, so the debit can be checked exactly.
        BigDecimal before = balance(user);
        dth.findViewById(R.id.btnProceed).performClick();
        DTHCustomerInfo info = next(dth, DTHCustomerInfo.class);
        info.findViewById(R.id.btnPay).performClick();
        enterPin(info, "1234");
        returnTo(dth, info);
        assertEquals(dth.getString(R.string.recharge_request_submitted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // Waits for the server's record of the recharge, whose commission the next check reads.
        assertTrue(Device.waitFor(() -> user.recharges.size() == 1));
        // Less the commission the package gives on the operator.
        assertEquals(before.subtract(new BigDecimal("310")).add(new BigDecimal(user.recharges.get(0).optString("commission"))), balance(user));
    }

    @Test
    public void aPostpaidNumbersBillIsFetchedIntoTheConfirmation() {
        AdisMobileActivity mobile = open(AdisMobileActivity.class, new Intent().putExtra("ServiceType", "Postpaid-Mobile"));
        // Postpaid waits only for the circles, not for the operator check.
        assertTrue(Device.waitFor(() -> !mobile.circles.isEmpty()));
        type(mobile, R.id.txtMobileNumber, "9810055555");
        // Operator and circle are chosen by hand here: the first operator, and row 4 of the circle
        // list, which the next check reads back as Delhi NCR.
        mobile.operatorField.performClick();
        SelectOperator operators = next(mobile, SelectOperator.class);
        tapRow(operators.gridView, 0);
        returnTo(mobile, operators);
        mobile.circleField.performClick();
        SelectCircle circles = next(mobile, SelectCircle.class);
        tapRow(circles.listView, 4);
        returnTo(mobile, circles);
        assertEquals("Delhi NCR", text(mobile, R.id.txtCircle));

        // Viewing the bill goes straight to the confirmation, with the holder, due date and amount
        // from the server.
        mobile.findViewById(R.id.btnViewPostpaidBill).performClick();
        MobileRechargeConfirm confirm = next(mobile, MobileRechargeConfirm.class);
        assertEquals("Neha Sharma", text(confirm, R.id.tvName));
        assertEquals("2025-01-15", text(confirm, R.id.tvDueDate));
        assertEquals("1199.00", text(confirm, R.id.txtAmount));
    }

    /** The view that shows the text. */
    private static android.view.View shown(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
