/*
 * Checks the wallet before a landline bill payment. It parses the shown balance and the stored
 * amount string, warns with a toast if the balance is lower, and otherwise calls submitRecharge
 * with checkTokenValue.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.LandlineBillConfirm;

import java.math.BigDecimal;

public class LandlineBillBalanceListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceField;

    public LandlineBillBalanceListener(LandlineBillConfirm confirm, AlertDialog dialog, TextView balanceField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.balanceField = balanceField;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Parse failures leave zero. An empty balance field therefore blocks any positive amount.
        BigDecimal walletBalance = BigDecimal.ZERO;
        try { walletBalance = new BigDecimal(balanceField.getText().toString().trim()); }
        catch (Exception e) { /* not a number: treated as zero */ }
        BigDecimal rechargeAmount = BigDecimal.ZERO;
        // Unlike the DTH and insurance checks, the amount comes from a stored string, not a text
        // field. A null amount throws inside the try and is treated as zero, so it passes.
        try { rechargeAmount = new BigDecimal(confirm.amount); }
        catch (Exception e) { /* not a number: treated as zero */ }

        // Equal values pass because compareTo ignores scale, for example "99.50" against "99.5".
        // Only a strictly lower balance is refused.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(confirm, MessageType.WARNING, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.checkTokenValue);
        }
    }
}
