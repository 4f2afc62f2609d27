/*
 * Opens the FundTransfer screen, passing the activity's two enable flags as is_credit and
 * is_debit, and is_dmt_wallet set to true.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

public class FundTransferClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public FundTransferClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // Both flags are read when the button is pressed, so the screen gets the activity's values
        // as they are at that moment.
        intent.putExtra("is_credit", activity.fundTransferEnabled);
        intent.putExtra("is_debit", activity.fundTransfer2Enabled);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }

}
