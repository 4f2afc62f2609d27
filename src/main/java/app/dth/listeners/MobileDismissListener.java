/*
 * Closes the dialog and then finishes MobileActivity, so this button exits the mobile recharge
 * screen rather than just hiding the dialog.
 */
package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;

public class MobileDismissListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileDismissListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first keeps the dialog from staying attached to the finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
