/*
 * Click handler that sends a view click to the activity's onBackPressed, so the button acts like
 * the system back key.
 */
package moneytransfer.clicks;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

public class AepsBackClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public AepsBackClickListener(MoneyTransferAEPS activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
