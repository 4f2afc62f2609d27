/*
 * Click handler that starts DMTCharges from this banking hub on every tap, through an explicit
 * intent with no extras, leaving the hub open beneath it.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTCharges;

/**
 * Opens the DMT charges from the banking hub (MoneyTransferAEPS).
 */
public class DmtChargesClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtChargesClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
