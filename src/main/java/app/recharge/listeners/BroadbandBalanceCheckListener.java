/*
 * Handles a confirm button for a broadband payment. It closes the dialog, reads the wallet balance
 * from amountView and the entered amount from BroadbandConfirm. It then either shows a low-balance
 * toast or calls submitRecharge with the screen's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.math.BigDecimal;

import app.network.MessageType;
import app.network.AppUtils;

public class BroadbandBalanceCheckListener implements View.OnClickListener {

    public final BroadbandConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountView;

    public BroadbandBalanceCheckListener(BroadbandConfirm confirm, AlertDialog dialog, TextView amountView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountView = amountView;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        BigDecimal balance;
        try {
            // Empty or non-numeric text makes the BigDecimal constructor throw, so an unreadable
            // balance counts as zero.
            balance = new BigDecimal(this.amountView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // An unreadable amount also becomes zero, so it passes the check whenever the balance
            // is zero or more.
            amount = new BigDecimal(this.confirm.amountEdit.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Only submit when the wallet balance covers the amount
        if (balance.compareTo(amount) < 0) {
            // Reached only when balance is strictly less than amount, e.g. 150 against 200.
            // compareTo ignores scale, so 100.00 against 100 counts as covered.
            AppUtils.showToast(this.confirm, MessageType.WARNING, this.confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            this.confirm.submitRecharge(this.confirm.checkToken);
        }
    }
}
