/*
 * Handles a water bill confirm button. It closes the dialog and compares the wallet balance in
 * amountView with WaterConfirm's tvAmount. It shows a low-balance toast, or submits with the
 * screen's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.more_services.WaterConfirm;

import java.math.BigDecimal;

import app.network.MessageType;
import app.network.AppUtils;

public class WaterBalanceCheckListener implements View.OnClickListener {

    public final WaterConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountView;

    public WaterBalanceCheckListener(WaterConfirm confirm, AlertDialog dialog, TextView amountView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountView = amountView;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        BigDecimal balance;
        try {
            // Non-numeric or empty text throws inside the BigDecimal constructor, so the balance
            // is treated as zero.
            balance = new BigDecimal(this.amountView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // If tvAmount cannot be parsed the amount is zero, and any balance of zero or more
            // lets it through.
            amount = new BigDecimal(this.confirm.tvAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Only submit when the wallet balance covers the amount
        if (balance.compareTo(amount) < 0) {
            // Chosen only when balance < amount, e.g. 120 against 250. Values equal apart from
            // scale, such as 250.0 and 250, count as covered.
            AppUtils.showToast(this.confirm, MessageType.WARNING, this.confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            this.confirm.submitRecharge(this.confirm.checkToken);
        }
    }
}
