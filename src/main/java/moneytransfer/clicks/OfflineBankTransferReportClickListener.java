/*
 * Click handler that opens the EkoOfflineBankTransferReport screen from the AePS activity. It
 * passes no extras and ignores the clicked view.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;

public class OfflineBankTransferReportClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public OfflineBankTransferReportClickListener(MoneyTransferAEPS activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EkoOfflineBankTransferReport.class);
        activity.startActivity(intent);
    }

}
