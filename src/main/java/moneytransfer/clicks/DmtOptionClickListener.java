/*
 * Keeps the hub and the open settlement menu dialog. A tap dismisses the dialog, then starts
 * SettlementTransfer with the settlement type as an extra.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

import app.network.SettlementType;

/**
 * The settlement menu option of MoneyTransferAEPSNew that moves AEPS money to the DMT wallet: it closes the
 * menu and opens SettlementTransfer with SettlementType.DMT.
 */
public class DmtOptionClickListener implements View.OnClickListener {

    private final MoneyTransferAEPSNew activity;
    private final AlertDialog dialog;

    public DmtOptionClickListener(MoneyTransferAEPSNew activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu is closed before the new screen starts, so it is not left open behind it.
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // The only extra. RechargeOptionClickListener sends the same "SettlementType" key with
        // RECHARGE, so the receiving screen tells the two apart by value alone.
        intent.putExtra("SettlementType", SettlementType.DMT);
        activity.startActivity(intent);
    }
}
