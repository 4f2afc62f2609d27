/*
 * Sends the user to a transaction screen for a FASTag recharge. FAILED or REQUEST types open
 * TransactionHistory, and every other type opens TransactionReport. The rechargeId always goes
 * along as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.network.TransactionStatus;

public class FastagHistoryListener implements View.OnClickListener {

    public final Fastag fastag;
    public final String transactionType;
    public final String rechargeId;

    public FastagHistoryListener(Fastag fastag, String transactionType, String rechargeId) {
        this.fastag = fastag;
        this.transactionType = transactionType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent anotherActivity;
        // Matches the exact toString text of each status, case included. Anything that equals
        // neither one falls to TransactionReport.
        if (this.transactionType.equals(TransactionStatus.FAILED.toString()) || this.transactionType.equals(TransactionStatus.REQUEST.toString())) {
            anotherActivity = new Intent(this.fastag, TransactionHistory.class);
        } else {
            anotherActivity = new Intent(this.fastag, TransactionReport.class);
        }
        anotherActivity.putExtra("recharge_id", this.rechargeId);
        this.fastag.startActivity(anotherActivity);
    }
}
