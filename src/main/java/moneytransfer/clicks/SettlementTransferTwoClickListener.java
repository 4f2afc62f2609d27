/*
 * Closes the settlement menu dialog, then opens the SettlementTransfer screen with the
 * SettlementType extra set to DMT. SettlementTransferOneClickListener does the same with RECHARGE.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.SettlementType;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public class SettlementTransferTwoClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;
    private final AlertDialog dialog;

    public SettlementTransferTwoClickListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // The key "SettlementType" must stay identical to the one the RECHARGE listener uses, so
        // the transfer screen finds either value.
        intent.putExtra("SettlementType", SettlementType.DMT);
        activity.startActivity(intent);
    }

}
