/*
 * A click handler that starts DMTMyEarning from the stored DMT hub with an explicit Intent and no
 * extras.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens the DMT earnings from the DMT hub (MoneyTransfer).
 */
public class EarningClickListener implements View.OnClickListener {

    /**
     * The hub is both the Intent's context and the activity that launches the screen.
     */
    private final MoneyTransfer activity;

    public EarningClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
