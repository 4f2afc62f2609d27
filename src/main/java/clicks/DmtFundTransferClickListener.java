package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer for the DMT wallet from the banking hub (MoneyTransferAEPS), with the wallet
 * credit and debit flags that onFlagsChanged last set.
 */
public class DmtFundTransferClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtFundTransferClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        intent.putExtra("is_credit", activity.isWalletCreditEnabled);
        intent.putExtra("is_debit", activity.isWalletDebitEnabled);
        // Fixed true here, unlike the two flags above, which vary with the hub.
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
