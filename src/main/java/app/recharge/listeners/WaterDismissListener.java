/*
 * Closes the Water dialog and then finishes the Water activity, ending the screen from one tap.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Water;

public class WaterDismissListener implements View.OnClickListener {

    public final Water water;
    public final androidx.appcompat.app.AlertDialog dialog;

    public WaterDismissListener(Water water, androidx.appcompat.app.AlertDialog dialog) {
        this.water = water;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the dialog is not left open over an activity that is finishing.
        this.dialog.dismiss();
        this.water.finish();
    }
}
