/*
 * Closes the settlement menu dialog, then opens the SettlementTransfer screen with the
 * SettlementType extra set to RECHARGE. SettlementTransferTwoClickListener does the same with DMT.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.SettlementType;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public class SettlementTransferOneClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;
    private final AlertDialog dialog;

    public SettlementTransferOneClickListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // Both listeners use the same key "SettlementType", so only this value differs between the
        // two launches.
        intent.putExtra("SettlementType", SettlementType.RECHARGE);
        activity.startActivity(intent);
    }

}
