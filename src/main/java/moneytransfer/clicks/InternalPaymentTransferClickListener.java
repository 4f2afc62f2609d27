/*
 * Closes its dialog, then opens the InternalPaymentTransfer screen with from_wallet set to
 * Level.LOW and to_wallet set to Level.MEDIUM.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.Level;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public class InternalPaymentTransferClickListener    implements View.OnClickListener {

    private final MoneyTransferAEPS activity;
    private final AlertDialog dialog;

    public InternalPaymentTransferClickListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // The reverse listener passes the same two levels swapped. If either direction changes,
        // change both pairs together so they stay mirror images.
        intent.putExtra("from_wallet", Level.LOW);
        intent.putExtra("to_wallet", Level.MEDIUM);
        activity.startActivity(intent);
    }

}
