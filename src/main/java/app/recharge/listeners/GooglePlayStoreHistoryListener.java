/*
 * Opens the record of a Google Play Store transaction. The status string picks which screen to
 * start, and the recharge id is passed to that screen as the recharge_id extra. The statuses
 * FAILED and REQUEST go to TransactionHistory, and every other value goes to TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class GooglePlayStoreHistoryListener implements View.OnClickListener {

    public final GooglePlayStore store;
    public final String serviceType;
    public final String rechargeId;

    public GooglePlayStoreHistoryListener(GooglePlayStore store, String type, String rechargeId){
        this.store = store;
        this.rechargeId = rechargeId;
        this.serviceType = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // serviceType must not be null, because equals is called on it; a value equal to
        // TransactionStatus.REQUEST.toString(), for example, takes the else branch.
        if (!serviceType.equals(TransactionStatus.FAILED.toString()) && !serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(store, TransactionReport.class);
        } else {
            intent = new Intent(store, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        store.startActivity(intent);
    }
}
