/*
 * Opens the record of one insurance recharge from the Insurance screen. Types FAILED and REQUEST
 * open TransactionHistory, and any other type opens TransactionReport. The recharge id is passed
 * as "recharge_id" either way.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.Insurance;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class RechargeHistoryClickListener implements View.OnClickListener {

    public final Insurance insurance;
    public final String type;
    public final String rechargeId;

    public RechargeHistoryClickListener(Insurance insurance, String type, String rechargeId) {
        this.insurance = insurance;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        // equals is called on type and is case-sensitive, so type must be non-null and other
        // spellings go to TransactionReport.
        Intent intent = (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) ?
                new Intent(insurance, TransactionHistory.class) :
                new Intent(insurance, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        insurance.startActivity(intent);
    }
}
