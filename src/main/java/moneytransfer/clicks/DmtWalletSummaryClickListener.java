/*
 * Click handler that opens the DMTWalletSummary screen from the second money transfer activity,
 * with no extras and no dialog to close.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

public class DmtWalletSummaryClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public DmtWalletSummaryClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }

}
