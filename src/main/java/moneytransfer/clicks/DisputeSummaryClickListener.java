/*
 * Click handler that opens the DisputeSummary screen from the second money transfer activity and
 * sets the boolean extra isDMT to true.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.DisputeSummary;

public class DisputeSummaryClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public DisputeSummaryClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // The key "isDMT" must match the key the dispute summary screen reads. Any other spelling
        // leaves the extra absent.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

}
