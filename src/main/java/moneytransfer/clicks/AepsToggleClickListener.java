package moneytransfer.clicks;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

/**
 * Every click opens the activity's settlement menu with useTeldevik false; the clicked view is
 * ignored.
 */
public class AepsToggleClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public AepsToggleClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSettlementDialog(false);
    }

}
