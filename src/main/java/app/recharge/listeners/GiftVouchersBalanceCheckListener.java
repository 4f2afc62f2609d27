/*
 * Handles a gift voucher confirm button. It closes the dialog, parses the wallet balance from
 * amountTextView and the voucher amount from GiftVouchersConfirm, and compares them. The user gets
 * a low-balance toast, or submitRecharge is called with the screen's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

import java.math.BigDecimal;

import app.network.MessageType;
import app.network.AppUtils;

public class GiftVouchersBalanceCheckListener implements View.OnClickListener {

    public final GiftVouchersConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountTextView;

    public GiftVouchersBalanceCheckListener(GiftVouchersConfirm confirm, AlertDialog dialog, TextView amountTextView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountTextView = amountTextView;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        BigDecimal balance;
        try {
            // Blank or malformed text throws inside the BigDecimal constructor, and the balance
            // falls back to zero.
            balance = new BigDecimal(this.amountTextView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // A malformed or empty amount falls back to zero, so it never blocks submission when
            // the balance is zero or above.
            amount = new BigDecimal(this.confirm.amountText.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Only submit when the wallet balance covers the amount
        if (balance.compareTo(amount) < 0) {
            // Shown only when balance is strictly below amount, e.g. 0 against 500. Equal values
            // such as 500.00 and 500 compare as equal and submit.
            AppUtils.showToast(this.confirm, MessageType.WARNING, this.confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            this.confirm.submitRecharge(this.confirm.checkToken);
        }
    }
}
