/*
 * A click handler that starts DMTTransactionHistory through an explicit Intent, with the stored
 * hub as context and launcher.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/**
 * Opens the DMT transaction history from the DMT hub (MoneyTransfer).
 */
public class TransactionHistoryClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public TransactionHistoryClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No flags or extras are set, so the history screen receives no data from the hub.
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
