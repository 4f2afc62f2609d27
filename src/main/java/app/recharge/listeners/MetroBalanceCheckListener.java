/*
 * Handles the confirm button of the wallet-balance dialog on the Metro confirm screen. It closes
 * the dialog, compares the parsed wallet balance with the parsed amount, and either warns that the
 * balance is low or calls confirm.submitRecharge with the screen's checkStatus. Both values are
 * read from views when the click happens.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.MetroConfirm;

import java.math.BigDecimal;

public class MetroBalanceCheckListener implements View.OnClickListener {

    public final MetroConfirm confirm;
    public final AlertDialog dialog;
    public final TextView wallet;


    public MetroBalanceCheckListener(MetroConfirm confirm, AlertDialog dialog, TextView wallet){
        this.confirm = confirm;
        this.dialog = dialog;
        this.wallet = wallet;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Text that BigDecimal rejects, for example an empty field, falls back to zero instead
            // of throwing out of the click handler.
            walletBalance = new BigDecimal(wallet.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            amount = new BigDecimal(confirm.amountView.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Only a balance strictly below the amount is blocked: 20.00 against 20 proceeds, while
        // 19.99 against 20 shows the warning.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showToast(confirm, MessageType.WARNING, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.checkStatus);
        }
    }
}
