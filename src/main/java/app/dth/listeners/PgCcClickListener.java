/*
 * Click handler for the card choice of the DTH add-money dialog. It holds the screen and the
 * dialog; a tap closes the dialog, then starts the Cashfree screen with one boolean extra.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;

/**
 * Opens the Cashfree add-money screen with the "credit_card" extra set to true, after closing the dialog.
 */
public class PgCcClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public PgCcClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the dialog is not left showing over this activity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // This boolean extra is the only difference from the UPI option's listener, which sets
        // "upi" instead.
        intent.putExtra("credit_card", true);
        activity.startActivity(intent);
    }
}
