package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

import app.network.IdLabel;

/**
 * A tile of MoneyTransferAEPS3's Micro ATM grid, told apart by its label: Micro ATM opens the MATM
 * menu, history the MATM history, and wallet summary the AEPS wallet ledger that micro-ATM
 * withdrawals are credited to. A label not listed does nothing.
 */
public class SubmitRechargeTask implements View.OnClickListener {

    private final MoneyTransferAEPS3 activity;
    private final IdLabel item;

    public SubmitRechargeTask(MoneyTransferAEPS3 activity, IdLabel item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The comparison uses the current locale's strings, so labels must be built from the same
        // resources. item.name must not be null, or the equals call throws.
        if (item.name.equals(activity.getResources().getString(R.string.micro_atm))) {
            intent = new Intent(activity, MATMMenu.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.transaction_history))) {
            intent = new Intent(activity, MATMTransactionHistory.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.wallet_summary))) {
            intent = new Intent(activity, AEPSWalletSummary.class);
        } else {
            // An unknown label leaves intent unassigned, so this return is needed before the start
            // call.
            return;
        }
        activity.startActivity(intent);
    }
}
