/*
 * Click handler that starts DMTCharges from the DMT hub on every tap, through an explicit intent
 * with no extras, leaving the hub open beneath it.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTCharges;

/**
 * Opens the DMT charges from the DMT hub (MoneyTransfer).
 */
public class ChargesClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public ChargesClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
