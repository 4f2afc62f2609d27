/*
 * Opens the DMTCharges screen from the second money transfer activity with isSecondDMT set to
 * true. The plain DMT charges listener sends no extra.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public class SecondDmtChargesClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public SecondDmtChargesClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        intent.putExtra("isSecondDMT", true);
        activity.startActivity(intent);
    }

}
