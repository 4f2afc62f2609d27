/*
 * Opens the record of one recharge from the ElectricityAllERecharge screen. Types FAILED and
 * REQUEST go to TransactionHistory, and any other type goes to TransactionReport. Either way the
 * id is sent as "recharge_id".
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class ElectricityAllEHistoryListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final String type;
    public final String rechargeId;

    public ElectricityAllEHistoryListener(ElectricityAllERecharge recharge, String type, String rechargeId) {
        this.recharge = recharge;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // The match uses case-sensitive equals against each constant's toString, so any other
        // spelling falls to TransactionReport. type must be non-null, or equals throws.
        Intent intent = (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(recharge, TransactionHistory.class) :
                new Intent(recharge, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        recharge.startActivity(intent);
    }
}
