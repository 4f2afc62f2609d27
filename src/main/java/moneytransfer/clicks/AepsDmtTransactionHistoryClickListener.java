/*
 * Click handler that opens the DMT transaction history screen from the AePS activity. It holds no
 * dialog, so nothing is dismissed, and the clicked view is ignored.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public class AepsDmtTransactionHistoryClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public AepsDmtTransactionHistoryClickListener(MoneyTransferAEPS activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }

}
