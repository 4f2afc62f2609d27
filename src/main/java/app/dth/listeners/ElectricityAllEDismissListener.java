/*
 * Closes the dialog and then finishes the ElectricityAllERecharge activity, so this button exits
 * the recharge screen rather than returning to it.
 */
package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityAllERecharge;

public class ElectricityAllEDismissListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final AlertDialog dialog;

    public ElectricityAllEDismissListener(ElectricityAllERecharge recharge, AlertDialog dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first avoids leaving the dialog attached to an activity that is finishing.
        dialog.dismiss();
        recharge.finish();
    }
}
