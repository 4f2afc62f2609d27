/*
 * Handles the confirm button of the wallet-balance dialog on the loan confirm screen. It closes
 * the dialog, parses the wallet text and the amount input as BigDecimal, and then either warns
 * that the balance is low or calls confirm.submitLoan with the screen's pinStatus. Only state held
 * by the confirm activity is read.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.LoanConfirm;

import java.math.BigDecimal;

public class LoanBalanceCheckListener implements View.OnClickListener {

    public final LoanConfirm confirm;
    public final AlertDialog dialog;
    public final TextView wallet;

    public LoanBalanceCheckListener(LoanConfirm confirm, AlertDialog dialog, TextView wallet){
        this.confirm = confirm;
        this.dialog = dialog;
        this.wallet = wallet;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Text that cannot be parsed, such as an empty string, becomes zero so the comparison
            // below still runs.
            walletBalance = new BigDecimal(wallet.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The comparison is by value: a balance of 500 against an amount of 500.00 proceeds to
        // submitLoan, while 499 against 500 shows the warning.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showToast(confirm, MessageType.WARNING, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitLoan(confirm.pinStatus);
        }
    }
}
