/*
 * Opens the record of a Metro transaction. The status string chooses the screen, and rechargeId is
 * passed as the recharge_id extra. FAILED and REQUEST open TransactionHistory, and every other
 * status opens TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.more_services.Metro;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class MetroHistoryListener implements View.OnClickListener {

    public final Metro metro;
    public final String serviceType;
    public final String rechargeId;

    public MetroHistoryListener(Metro metro, String type, String rechargeId){
        this.metro = metro;
        this.rechargeId = rechargeId;
        this.serviceType = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // serviceType must not be null, because equals is called on it; any value other than the
        // two listed statuses opens the report screen.
        if (!serviceType.equals(TransactionStatus.FAILED.toString()) && !serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(metro, TransactionReport.class);
        } else {
            intent = new Intent(metro, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        metro.startActivity(intent);
    }
}
