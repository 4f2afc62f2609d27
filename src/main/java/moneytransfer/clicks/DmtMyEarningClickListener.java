/*
 * Click handler that opens the DMTMyEarning screen from the second money transfer activity, with
 * no extras and no dialog to close.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

public class DmtMyEarningClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public DmtMyEarningClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }

}
