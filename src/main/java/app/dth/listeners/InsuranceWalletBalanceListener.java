/*
 * Checks the wallet before an insurance payment. After closing the dialog, it parses the displayed
 * balance and the amount field as BigDecimal. A smaller balance gives a warning toast; otherwise
 * it calls submitInsurance with the activity's checkToken.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.InsuranceConfirm;

import java.math.BigDecimal;

public class InsuranceWalletBalanceListener implements View.OnClickListener {
    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceField;

    public InsuranceWalletBalanceListener(InsuranceConfirm confirm, AlertDialog dialog, TextView balanceField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.balanceField = balanceField;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // An unparsable or empty text leaves the value at zero. An empty amount therefore always
        // passes, while an empty balance fails for any positive amount.
        BigDecimal walletBalance = BigDecimal.ZERO;
        try { walletBalance = new BigDecimal(balanceField.getText().toString().trim()); }
        catch (Exception e) { /* not a number: treated as zero */ }
        BigDecimal rechargeAmount = BigDecimal.ZERO;
        try { rechargeAmount = new BigDecimal(confirm.amountField.getText().toString().trim()); }
        catch (Exception e) { /* not a number: treated as zero */ }

        // compareTo ignores scale, so "250.0" and "250" are equal and the payment proceeds. Only a
        // strictly smaller balance is refused.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(confirm, MessageType.WARNING, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitInsurance(confirm.checkToken);
        }
    }
}
