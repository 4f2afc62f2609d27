/*
 * Opens a transaction screen for a water bill payment. FAILED or REQUEST transaction types lead to
 * TransactionHistory and all others to TransactionReport. rechargeId is passed as the recharge_id
 * extra either way.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Water;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.network.TransactionStatus;

public class WaterHistoryListener implements View.OnClickListener {

    public final Water water;
    public final String transactionType;
    public final String rechargeId;

    public WaterHistoryListener(Water water, String transactionType, String rechargeId) {
        this.water = water;
        this.transactionType = transactionType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent anotherActivity;
        // Compares case-sensitively with each status's toString. A value matching neither goes to
        // TransactionReport.
        if (this.transactionType.equals(TransactionStatus.FAILED.toString()) || this.transactionType.equals(TransactionStatus.REQUEST.toString())) {
            anotherActivity = new Intent(this.water, TransactionHistory.class);
        } else {
            anotherActivity = new Intent(this.water, TransactionReport.class);
        }
        anotherActivity.putExtra("recharge_id", this.rechargeId);
        this.water.startActivity(anotherActivity);
    }
}
