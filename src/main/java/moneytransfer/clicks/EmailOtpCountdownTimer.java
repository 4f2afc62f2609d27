/*
 * Keeps the MoneyTransferAEPS screen and its open menu dialog. A tap dismisses the dialog and then
 * starts InternalPaymentTransfer with the source and target wallets passed as Level extras.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

import app.network.Level;

/**
 * The AEPS option of MoneyTransferAEPS's internal payment transfer menu: closes the menu and
 * opens InternalPaymentTransfer from the AEPS wallet (Level.HIGH) to the recharge wallet
 * (Level.LOW), beside the recharge-to-DMT and DMT-to-recharge options.
 */
public class EmailOtpCountdownTimer implements View.OnClickListener {

    private final MoneyTransferAEPS activity;
    private final AlertDialog dialog;

    public EmailOtpCountdownTimer(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed first so it does not stay open behind the new screen.
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // from_wallet and to_wallet are set as a pair. Swapping the two Level values would ask for
        // the opposite direction.
        intent.putExtra("from_wallet", Level.HIGH);
        intent.putExtra("to_wallet", Level.LOW);
        activity.startActivity(intent);
    }
}
