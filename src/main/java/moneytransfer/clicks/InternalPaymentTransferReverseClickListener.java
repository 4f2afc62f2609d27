/*
 * Closes its dialog, then opens the InternalPaymentTransfer screen with from_wallet set to
 * Level.MEDIUM and to_wallet set to Level.LOW.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.Level;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public class InternalPaymentTransferReverseClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;
    private final AlertDialog dialog;

    public InternalPaymentTransferReverseClickListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // This is the mirror of InternalPaymentTransferClickListener, which sends LOW to MEDIUM.
        // The keys from_wallet and to_wallet must stay identical in both.
        intent.putExtra("from_wallet", Level.MEDIUM);
        intent.putExtra("to_wallet", Level.LOW);
        activity.startActivity(intent);
    }

}
