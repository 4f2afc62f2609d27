/*
 * Click handler that opens the DMTTransactionHistory screen from the second money transfer
 * activity. The clicked view is ignored and no dialog is closed.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public class DmtTransactionHistoryClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public DmtTransactionHistoryClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }

}
