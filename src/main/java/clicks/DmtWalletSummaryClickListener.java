/*
 * A click handler that opens DMTWalletSummary through an explicit Intent, using the stored hub
 * both to build and to start it.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens the DMT wallet ledger from the banking hub (MoneyTransferAEPS).
 */
public class DmtWalletSummaryClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtWalletSummaryClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The Intent carries no extras, so the ledger screen gets no data from the hub.
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
