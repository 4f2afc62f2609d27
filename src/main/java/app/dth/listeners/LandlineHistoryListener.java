/*
 * Opens the record of one landline recharge. Types FAILED and REQUEST open TransactionHistory, and
 * any other type opens TransactionReport. The recharge id travels as "recharge_id".
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class LandlineHistoryListener implements View.OnClickListener {

    public final Landline landline;
    public final String type;
    public final String rechargeId;

    public LandlineHistoryListener(Landline landline, String type, String rechargeId) {
        this.landline = landline;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // The comparison is case-sensitive and calls equals on type, so a null type throws and any
        // other spelling goes to TransactionReport.
        Intent intent = (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(landline, TransactionHistory.class) :
                new Intent(landline, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        landline.startActivity(intent);
    }
}
