/*
 * Click handler attached to one row of the DTH screen's recent recharges. It keeps that row's
 * status and id, and on a tap picks one of two history screens by status.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens the history screen for one recent DTH recharge, passing its id as "recharge_id".
 */
public class RecentRechargeClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final String status;
    public final String rechargeId;

    public RecentRechargeClickListener(DTHActivity activity, String status, String rechargeId) {
        this.activity = activity;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // As for mobile recharges: FAILED and REQUEST open TransactionHistory, any other status
        // opens TransactionReport.
        Intent intent = (status.equals(TransactionStatus.FAILED.toString()) || status.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(activity, TransactionHistory.class) :
                new Intent(activity, TransactionReport.class);
        // Both target screens receive the id under the same key.
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
