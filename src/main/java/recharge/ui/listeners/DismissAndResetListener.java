/*
 * Click handler that closes a dialog and returns the DTH form to a blank state. It clears the
 * customer number, amount and customer name, and hides the plan details panel. It then asks the
 * activity to fetch its service type again.
 */
package recharge.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

public class DismissAndResetListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final AlertDialog dialog;

    public DismissAndResetListener(AdisDTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.customerNumber.setText("");
        activity.amount.setText("");
        activity.planDetailsView.setVisibility(View.GONE);
        activity.customerNameView.setText("");
        // Runs last, after the fields have been cleared: reloads the recent recharges.
        activity.fetchServiceType();
    }
}
