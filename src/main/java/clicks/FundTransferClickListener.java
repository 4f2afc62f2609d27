package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer for the DMT wallet from the DMT hub (MoneyTransfer). The credit and debit
 * flags are read from the hub at click time, as onFlagsChanged last set them.
 */
public class FundTransferClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public FundTransferClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // The mapping matters: A goes to is_credit and B to is_debit. Swapping these two lines
        // would swap what FundTransfer receives.
        intent.putExtra("is_credit", activity.fundTransferFlagA);
        intent.putExtra("is_debit", activity.fundTransferFlagB);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
