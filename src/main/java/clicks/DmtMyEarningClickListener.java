/*
 * A click handler that builds an explicit Intent for DMTMyEarning and starts it from the stored
 * hub.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens the DMT earnings from the banking hub (MoneyTransferAEPS).
 */
public class DmtMyEarningClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtMyEarningClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so any view sharing this listener opens the same screen.
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
