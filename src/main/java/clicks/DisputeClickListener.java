/*
 * Click handler that starts DisputeSummary from the DMT hub on every tap, through an explicit
 * intent carrying the boolean extra "isDMT" set to true.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens the dispute summary of DMT transactions from the DMT hub (MoneyTransfer).
 */
public class DisputeClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public DisputeClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
