/*
 * Switches the AEPS screen to cash-withdrawal mode when a dialog option is tapped. It closes the
 * dialog, sets the activity's service type, changes the action-bar title and shows the amount
 * field so an amount can be entered.
 */
package app.aeps.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

import app.aeps.model.AepsMode;

public class AepsCashWithdrawListener implements View.OnClickListener{

    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public AepsCashWithdrawListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is already closing while the activity's state and
        // views change underneath it.
        dialog.dismiss();
        activity.serviceType = AepsMode.CASH_WITHDRAWAL;
        activity.getSupportActionBar().setTitle(R.string.cash_withdrawal);
        activity.amountLayout.setVisibility(View.VISIBLE);
    }

}
