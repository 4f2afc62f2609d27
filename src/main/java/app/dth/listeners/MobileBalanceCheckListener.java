/*
 * Compares the wallet balance shown in a dialog with the amount on the MobileRechargeConfirm
 * screen. If the balance is lower it shows a low-balance error toast; otherwise it asks that
 * screen to submit the recharge with its pinValidated value.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.MobileRechargeConfirm;

import java.math.BigDecimal;

public class MobileBalanceCheckListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final TextView balanceView;
    public final MobileRechargeConfirm confirm;

    public MobileBalanceCheckListener(MobileRechargeConfirm confirm, AlertDialog dialog, TextView balance) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.balanceView = balance;
    }

    @Override
    public void onClick(View view) {
        // Dismissal happens first, so the dialog is gone on both outcomes.
        dialog.dismiss();
        BigDecimal balance;
        // Unparsable text, including an empty field, becomes zero, both here and for the amount
        // below.
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception ignored) {
            balance = BigDecimal.ZERO;
        }
        BigDecimal amountToPay;
        try {
            amountToPay = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception ignored) {
            amountToPay = BigDecimal.ZERO;
        }

        // Only a strictly lower balance blocks the recharge: 100 against 100 passes. An empty
        // balance against 20 compares 0 with 20 and shows the toast.
        if (balance.compareTo(amountToPay) < 0) {
            AppUtils.showToast(confirm, MessageType.ERROR, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinValidated);
        }
    }
}
