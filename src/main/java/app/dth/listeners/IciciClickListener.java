/*
 * Click handler for one add-money choice of the DTH screen. It keeps the screen and its dialog; a
 * tap closes the dialog and launches the ICICI screen from the DTH activity.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

/**
 * Add-money option "ICICI" of the DTH payment dialog: closes the dialog and opens AddMoneyICICI.
 */
public class IciciClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public IciciClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the dialog is not left showing over this activity.
        dialog.dismiss();
        // DTHActivity is left running beneath the started screen.
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
