/*
 * Holds the hub activity it was built with and, on each click, starts DisputeSummary from it. The
 * listener keeps no other state.
 */
package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens the dispute summary of DMT transactions from the banking hub (MoneyTransferAEPS).
 */
public class DmtDisputeClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtDisputeClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // Always true from this tile, so DisputeSummary receives the DMT flag set when opened from
        // here.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
