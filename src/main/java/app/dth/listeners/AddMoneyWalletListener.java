/*
 * Handles the wallet choice in a payment dialog on DTHActivity. It closes the dialog, then opens
 * the add-money activity from the payment gateway package with a "wallet" extra set to true.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public class AddMoneyWalletListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public AddMoneyWalletListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // The same activity receives "debit_card" or "netbanking" from the sibling listeners. Here
        // only "wallet" is set.
        intent.putExtra("wallet", true);
        activity.startActivity(intent);
    }
}
