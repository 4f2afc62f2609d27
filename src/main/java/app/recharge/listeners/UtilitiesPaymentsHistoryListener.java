/*
 * Opens the record of a utilities payment. The status string decides the target screen, and
 * rechargeId goes along as the recharge_id extra. The statuses FAILED and REQUEST lead to
 * TransactionHistory, and every other status leads to TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class UtilitiesPaymentsHistoryListener implements View.OnClickListener {

    public final UtilitiesPayments payments;
    public final String serviceType, rechargeId;

    public UtilitiesPaymentsHistoryListener(UtilitiesPayments payments, String type, String rechargeId){
        this.payments = payments;
        this.rechargeId = rechargeId;
        this.serviceType = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // serviceType must not be null, since equals is called on it; a value matching
        // TransactionStatus.FAILED.toString() falls to the else branch.
        if (!serviceType.equals(TransactionStatus.FAILED.toString()) && !serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(payments, TransactionReport.class);
        } else {
            intent = new Intent(payments, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        payments.startActivity(intent);
    }
}
