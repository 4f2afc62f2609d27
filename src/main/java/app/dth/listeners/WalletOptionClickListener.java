/*
 * Each constructor sets one screen and the menu's balance view, leaving the other screen null. On
 * a tap both texts are parsed as BigDecimal and compared. Only when the balance is at least the
 * amount does the call go back to the set screen's own payment method.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.services.ServiceConfirm;

import java.math.BigDecimal;

import app.network.AppUtils;
import app.network.MessageType;

/**
 * Wallet option of the payment menu of GasBillConfirm and ServiceConfirm: closes the menu, then
 * pays from the wallet only when the balance shown in the menu covers the amount entered;
 * otherwise it warns that the balance is low. Exactly one of the two screens is set.
 */
public class WalletOptionClickListener implements View.OnClickListener {

    public final GasBillConfirm gasConfirm;
    public final ServiceConfirm serviceConfirm;
    public final AlertDialog dialog;
    /**
     * The balance text shown in the payment menu; it is read when tapped, not when built.
     */
    public final TextView balanceView;

    public WalletOptionClickListener(GasBillConfirm confirm, AlertDialog dialog, TextView balanceView) {
        this.gasConfirm = confirm;
        this.serviceConfirm = null;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    public WalletOptionClickListener(ServiceConfirm confirm, AlertDialog dialog, TextView balanceView) {
        this.gasConfirm = null;
        this.serviceConfirm = confirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // The amount field is taken from whichever screen is set; the two screens name it
        // differently.
        EditText amountField = gasConfirm != null ? gasConfirm.amountField : serviceConfirm.amountInput;

        // Blank or non-numeric text counts as zero on either side.
        BigDecimal balance;
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so a balance "100.00" against an amount "100" gives 0 and
        // payment goes ahead. A balance of 50 against 75 gives -1 and only the warning shows. An
        // unreadable balance counts as zero and fails any positive amount.
        if (balance.compareTo(amount) < 0) {
            AppUtils.showToast(view.getContext(), MessageType.WARNING, view.getContext().getResources().getString(R.string.your_wallet_balance_is_low));
        } else if (gasConfirm != null) {
            // Gas passes its own pinStatus; the service screen's submitService takes no argument.
            gasConfirm.proceedRecharge(gasConfirm.pinStatus);
        } else {
            serviceConfirm.submitService();
        }
    }
}
