/*
 * Opens the record of one mobile recharge. Types FAILED and REQUEST open TransactionHistory, and
 * every other type opens TransactionReport. The recharge id goes along as "recharge_id".
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class MobileHistoryListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final String type;
    public final String rechargeId;

    public MobileHistoryListener(MobileActivity activity, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // equals is called on type and is case-sensitive, so type must be non-null and any other
        // spelling falls to TransactionReport.
        Intent intent = (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(activity, TransactionHistory.class) :
                new Intent(activity, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
