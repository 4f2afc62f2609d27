/*
 * Closes the Broadband dialog and then finishes the Broadband activity, so one tap removes the
 * prompt and leaves the screen.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Broadband;

public class BroadbandDismissListener implements View.OnClickListener {

    public final Broadband broadband;
    public final androidx.appcompat.app.AlertDialog dialog;

    public BroadbandDismissListener(Broadband broadband, androidx.appcompat.app.AlertDialog dialog) {
        this.broadband = broadband;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before finish() so the dialog is not left open on an activity that is closing.
        this.dialog.dismiss();
        this.broadband.finish();
    }
}
