/*
 * Holds the ElectricityEuronet screen and its dialog, so that a single tap closes the dialog and
 * then finishes the screen.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityEuronet;

/**
 * OK button of the "request submitted" dialog of ElectricityEuronet: closes the dialog and then finishes the
 * screen.
 */
public class DismissClickListener implements View.OnClickListener {

    public final ElectricityEuronet activity;
    public final AlertDialog dialog;

    public DismissClickListener(ElectricityEuronet activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing before finish keeps the dialog window from outliving the activity.
        dialog.dismiss();
        activity.finish();
    }
}
