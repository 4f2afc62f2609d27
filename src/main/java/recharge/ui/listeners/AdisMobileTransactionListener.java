/*
 * Click handler that opens the record for one mobile recharge, passing its id as "recharge_id".
 * The rechargeType string picks the target screen: the FAILED and REQUEST statuses go to
 * TransactionHistory, and every other value goes to TransactionReport.
 */
package recharge.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class AdisMobileTransactionListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final String rechargeType;
    public final String rechargeId;

    public AdisMobileTransactionListener(AdisMobileActivity activity, String rechargeType, String rechargeId) {
        this.activity = activity;
        this.rechargeType = rechargeType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The match is exact against each enum constant's toString text; rechargeType must be
        // non-null, because equals is called on it.
        if (!rechargeType.equals(TransactionStatus.FAILED.toString()) && !rechargeType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
