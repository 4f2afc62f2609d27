/*
 * Click handler that opens the DMTCharges screen from the second money transfer activity, with no
 * extras. Its counterpart for the second DMT adds isSecondDMT.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public class DmtChargesClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public DmtChargesClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }

}
