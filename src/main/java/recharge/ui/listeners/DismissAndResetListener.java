package recharge.ui.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

/**
 * Closes the dialog, then clears the number, amount and customer name and hides plan details.
 */
public class DismissAndResetListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final b_2 dialog;

    public DismissAndResetListener(AdisDTHActivity activity, b_2 dialog) {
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
        // Runs last, after the fields have been cleared.
        activity.refresh();
    }
}
