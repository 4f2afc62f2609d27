/*
 * Click handler that closes a dialog and resets the mobile recharge form. The circle id goes back
 * to "0", and the number, circle, amount and plan description are emptied. The stored plans are
 * replaced with a new empty list, and then the activity fetches its service type again.
 */
package recharge.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.ArrayList;

public class ResetMobileFormListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final AlertDialog dialog;

    public ResetMobileFormListener(AdisMobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.circleIdView.setText("0");
        activity.mobileNumberField.setText("");
        activity.circleField.setText("");
        activity.amountField.setText("");
        activity.planDescriptionView.setText("");
        activity.rechargePlans = new ArrayList<>();
        // Runs last, after every field is reset: reloads the recent recharges.
        activity.fetchServiceType();
    }
}
