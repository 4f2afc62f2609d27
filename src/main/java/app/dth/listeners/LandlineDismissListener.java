/*
 * Closes the dialog and then finishes the Landline activity, so this button exits the landline
 * screen rather than returning to it.
 */
package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Landline;

public class LandlineDismissListener implements View.OnClickListener {

    public final Landline landline;
    public final AlertDialog dialog;

    public LandlineDismissListener(Landline landline, AlertDialog dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before finish so it is not still attached to the closing
        // activity.
        dialog.dismiss();
        landline.finish();
    }
}
