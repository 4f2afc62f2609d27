/*
 * Checks the wallet before a DTH recharge. After closing the dialog, it parses the balance shown
 * in balanceField and the typed amount as BigDecimal. If the balance is smaller it shows a warning
 * toast; otherwise it calls submitRecharge with the activity's tokenFlag.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.DTHCustomerInfo;

import java.math.BigDecimal;

public class DthWalletBalanceListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;
    public final TextView balanceField;

    public DthWalletBalanceListener(DTHCustomerInfo info, AlertDialog dialog, TextView balanceField) {
        this.info = info;
        this.dialog = dialog;
        this.balanceField = balanceField;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Text that BigDecimal cannot parse, including an empty field, leaves the value at zero.
        // So an empty amount (0) always passes the check, while an empty balance fails against any
        // positive amount.
        BigDecimal walletBalance = BigDecimal.ZERO;
        try { walletBalance = new BigDecimal(balanceField.getText().toString().trim()); }
        catch (Exception e) { /* not a number: treated as zero */ }
        BigDecimal rechargeAmount = BigDecimal.ZERO;
        try { rechargeAmount = new BigDecimal(info.amountEditText.getText().toString().trim()); }
        catch (Exception e) { /* not a number: treated as zero */ }

        // compareTo ignores scale, so a balance of "100.00" against an amount of "100" counts as
        // equal and the recharge goes ahead. Only a strictly smaller balance is blocked.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(info, MessageType.WARNING, info.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            info.submitRecharge(info.tokenFlag);
        }
    }
}
