/*
 * Closes the dialog and then finishes the Electricity activity, so this button leaves the
 * electricity screen rather than just hiding the dialog.
 */
package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Electricity;

public class ElectricityDismissListener implements View.OnClickListener {

    public final Electricity electricity;
    public final AlertDialog dialog;

    public ElectricityDismissListener(Electricity electricity, AlertDialog dialog) {
        this.electricity = electricity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the activity finishes so it is not still showing over it.
        dialog.dismiss();
        electricity.finish();
    }
}
