/*
 * Closes the dialog and then finishes DTHActivity, so this button leaves the DTH screen itself
 * rather than only hiding the dialog.
 */
package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public class DthDismissListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthDismissListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first so it is not still attached when its owning activity
        // finishes.
        dialog.dismiss();
        activity.finish();
    }
}
