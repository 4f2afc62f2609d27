/*
 * Opens a transaction screen for a broadband recharge. A transactionType equal to FAILED or
 * REQUEST goes to TransactionHistory, and any other value goes to TransactionReport. Either way
 * the rechargeId is sent as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.network.TransactionStatus;

public class BroadbandHistoryListener implements View.OnClickListener {

    public final Broadband broadband;
    public final String transactionType;
    public final String rechargeId;

    public BroadbandHistoryListener(Broadband broadband, String transactionType, String rechargeId) {
        this.broadband = broadband;
        this.transactionType = transactionType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent goToList;
        // Exact, case-sensitive match against each enum's toString text. Any other value,
        // including an empty string, takes the else branch.
        if (this.transactionType.equals(TransactionStatus.FAILED.toString()) || this.transactionType.equals(TransactionStatus.REQUEST.toString())) {
            goToList = new Intent(this.broadband, TransactionHistory.class);
        } else {
            goToList = new Intent(this.broadband, TransactionReport.class);
        }
        goToList.putExtra("recharge_id", this.rechargeId);
        this.broadband.startActivity(goToList);
    }
}
