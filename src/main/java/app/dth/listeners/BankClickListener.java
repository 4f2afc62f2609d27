/*
 * Click handler for one add-money choice of the DTH screen. It holds the screen and its dialog; a
 * tap hides the dialog, then starts the next screen from the DTH activity.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

/**
 * Add-money option "bank" of the DTH payment dialog: closes the dialog and opens the fund request screen.
 */
public class BankClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public BankClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the dialog is not left showing over this activity.
        dialog.dismiss();
        // DTHActivity is not finished here, so it stays open underneath FundRequest.
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
