/*
 * Closes the given dialog and finishes the AEPS activity only for certain option codes; any other
 * code leaves the user on the screen.
 */
package app.aeps.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

public class AepsFinishOnOptionListener implements View.OnClickListener{

    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String option;

    public AepsFinishOnOptionListener(AEPSActivity activity, AlertDialog dialog, String option) {
        this.activity = activity;
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The option is compared as a string, so it must be non-null. For "1" or "3" the activity
        // finishes; for "2" only the dialog closes.
        if (option.equals("1") || option.equals("3")) {
            activity.finish();
        }
    }

}
