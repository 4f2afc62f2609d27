/*
 * Holds the Service screen and its dialog, so that one tap closes the dialog and then finishes the
 * screen.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;

/**
 * OK button of the "request submitted" dialog of Service: closes the dialog and then finishes the
 * screen.
 */
public class DialogOkListener implements View.OnClickListener {

    public final Service activity;
    public final AlertDialog dialog;

    public DialogOkListener(Service activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first keeps the dialog window from outliving the finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
