/*
 * Opens the record of one electricity recharge. Types FAILED and REQUEST open TransactionHistory,
 * and every other type opens TransactionReport. The recharge id is passed as "recharge_id" in both
 * cases.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.Electricity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class ElectricityHistoryListener implements View.OnClickListener {

    public final Electricity electricity;
    public final String type;
    public final String rechargeId;

    public ElectricityHistoryListener(Electricity electricity, String type, String rechargeId) {
        this.electricity = electricity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // equals is case-sensitive and is called on type, so a null type throws here and a
        // differently cased "failed" goes to TransactionReport.
        Intent intent = (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(electricity, TransactionHistory.class) :
                new Intent(electricity, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        electricity.startActivity(intent);
    }
}
