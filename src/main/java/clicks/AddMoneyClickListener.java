/*
 * Click handler that keeps its hub activity and, on every tap, starts AddMoney through an explicit
 * intent carrying the boolean extra "isDMT" set to true. It adds no other extras and does not
 * finish the hub.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.wallet.AddMoney;

/**
 * Opens AddMoney from the DMT hub (MoneyTransfer) with isDMT, so the money is added to the DMT wallet.
 */
public class AddMoneyClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public AddMoneyClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddMoney.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
