/*
 * Click handler that opens the AEPSWalletSummary screen from the AePS activity, with no extras and
 * no dialog to close. The clicked view is ignored.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public class AepsWalletSummaryClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public AepsWalletSummaryClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }

}
