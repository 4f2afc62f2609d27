/*
 * View click handler holding any activity and the dialog it shows. A tap closes both, in that
 * order.
 */
package app.dth.listeners;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * OK button of the "request submitted" dialog of the Gas and Insurance screens: closes the dialog
 * and then finishes the screen, as the other bill screens' dismiss listeners do.
 */
public class DialogOkClickListener implements View.OnClickListener {

    public final Activity activity;
    public final AlertDialog dialog;

    public DialogOkClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closed before finish so the dialog does not outlive the screen it was shown on.
        dialog.dismiss();
        activity.finish();
    }
}
