/*
 * Click handler for one add-money choice of the DTH screen, holding the screen and its dialog. A
 * tap closes the dialog and starts AddMoney from the DTH activity.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

/**
 * Add-money option "UPI" of the DTH payment dialog: closes the dialog and opens AddMoney.
 */
public class UpiClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public UpiClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the dialog is not left showing over this activity.
        dialog.dismiss();
        // DTHActivity remains open beneath AddMoney.
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
