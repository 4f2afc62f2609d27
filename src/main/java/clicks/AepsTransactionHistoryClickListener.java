/*
 * Click handler that starts the AEPS transaction history on every tap, with no extras. It is typed
 * on plain Activity, so any hub can use it, and the hub stays open beneath the new screen.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/**
 * Opens the AEPS transaction history from a banking hub (MoneyTransferAEPS, MoneyTransferAEPS2).
 */
public class AepsTransactionHistoryClickListener implements View.OnClickListener {

    private final Activity activity;

    public AepsTransactionHistoryClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AEPSTransactionHistory.class);
        activity.startActivity(intent);
    }
}
