package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeSteps.next;
import static com.fennotro.recharge.RechargeSteps.open;
import static com.fennotro.recharge.RechargeSteps.returnTo;
import static com.fennotro.recharge.RechargeSteps.signIn;
import static com.fennotro.recharge.RechargeSteps.text;
import static com.fennotro.recharge.RechargeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Adis" mobile and DTH recharge screens (started by intent: nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class AdisRechargeTest {

    @Before
    public void start() {
        signIn(Device.start());
    }

    @Test
    public void aPrepaidNumbersOperatorIsFoundAndAPlanTakenToTheConfirmation() {
        AdisMobileActivity mobile = open(AdisMobileActivity.class, new Intent().putExtra("ServiceType", "Prepaid-Mobile"));
        assertTrue(Device.waitFor(() -> mobile.operatorCheckEnabled && !mobile.circles.isEmpty()));
        mobile.proceedButton.performClick();
        assertEquals(mobile.getString(R.string.please_enter_mobile_number), mobile.mobileNumberField.getError().toString());
        type(mobile, R.id.txtMobileNumber, "9876543210");
        assertTrue(Device.waitFor(() -> text(mobile, R.id.txtOperator).equals("Airtel")));
        assertEquals("Maharashtra & Goa", text(mobile, R.id.txtCircle));

        mobile.findViewById(R.id.btnViewPlan).performClick();
        AdisMobilePlansActivity plans = next(mobile, AdisMobilePlansActivity.class);
        assertTrue(Device.waitFor(() -> plans.tabLayout.getTabCount() == 3));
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
        returnTo(mobile, plans);
        assertEquals("479", text(mobile, R.id.txtAmount));

        mobile.proceedButton.performClick();
        Intent confirm = shadowOf(mobile).getNextStartedActivity();
        assertEquals(MobileRechargeConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals("479", confirm.getStringExtra("Amount"));
        assertEquals("1", confirm.getStringExtra("OperatorID"));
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
