/*
 * Closes the given dialog and then finishes the AEPS activity, so tapping this option leaves the
 * screen entirely.
 */
package app.aeps.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

public class AepsDialogExitListener implements View.OnClickListener{

    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public AepsDialogExitListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }

}
