/*
 * Click handler that opens the AEPSWalletSummary screen from the second money transfer activity.
 * It passes no extras and ignores the clicked view.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public class SecondAepsWalletSummaryClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public SecondAepsWalletSummaryClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }

}
