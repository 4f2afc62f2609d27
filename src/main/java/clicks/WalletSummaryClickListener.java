/*
 * A click handler that starts DMTWalletSummary from the stored DMT hub through an explicit Intent.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens the DMT wallet ledger from the DMT hub (MoneyTransfer).
 */
public class WalletSummaryClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public WalletSummaryClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is unused, so any view given this listener opens the same ledger
        // screen.
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
