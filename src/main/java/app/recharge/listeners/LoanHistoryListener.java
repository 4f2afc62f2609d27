/*
 * Opens the record of a loan transaction. The status string picks the target screen, and
 * rechargeId is sent as the recharge_id extra. FAILED and REQUEST open TransactionHistory, and any
 * other status opens TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.network.TransactionStatus;

import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class LoanHistoryListener implements View.OnClickListener {

    public final Loan loan;
    public final String serviceType;
    public final String rechargeId;

    public LoanHistoryListener(Loan loan, String type, String rechargeId){
        this.loan = loan;
        this.rechargeId = rechargeId;
        this.serviceType = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // equals is called on serviceType, so it must not be null; a status such as FAILED fails
        // the first test and goes to TransactionHistory.
        if (!serviceType.equals(TransactionStatus.FAILED.toString()) && !serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(loan, TransactionReport.class);
        } else {
            intent = new Intent(loan, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        loan.startActivity(intent);
    }
}
