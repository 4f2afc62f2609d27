/*
 * One instance is made for each tile of the AEPS grid and holds the hub and the tile's IdLabel. On
 * a tap the label is compared in turn with six string resources. The matching branch either starts
 * an activity or, for the two settlement labels, calls the hub's static showSettlementMenu and
 * returns.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

import app.network.IdLabel;

/**
 * A tile of MoneyTransferAEPSNew's AEPS grid, told apart by its label: AEPS 1 is InstantPay
 * (AEPSMenu) and AEPS 2 is Teldevik (TeldevikAEPSMenu); each settlement tile opens the hub's
 * settlement menu for its provider (isSecondAEPS picks the Teldevik beneficiaries); history and
 * wallet summary open the AEPS screens. A label not listed does nothing.
 */
public class AepsItemClickListener implements View.OnClickListener {

    private final MoneyTransferAEPSNew activity;
    /**
     * Only its name field is read, and it must equal one of the resource strings exactly for
     * anything to happen.
     */
    private final IdLabel item;

    public AepsItemClickListener(MoneyTransferAEPSNew activity, IdLabel item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each label is fetched from resources at comparison time, so matching follows the strings
        // of the current locale. The first equal branch wins, so two resources with the same text
        // would always resolve to the earlier one.
        if (item.name.equals(activity.getResources().getString(R.string.aeps_1))) {
            intent = new Intent(activity, AEPSMenu.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.aeps_2))) {
            intent = new Intent(activity, TeldevikAEPSMenu.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.settlement_1))) {
            // Settlement tiles return at once because they open a menu on the hub rather than an
            // activity. false selects the first provider and true the second.
            MoneyTransferAEPSNew.showSettlementMenu(activity, false);
            return;
        } else if (item.name.equals(activity.getResources().getString(R.string.settlement_2))) {
            MoneyTransferAEPSNew.showSettlementMenu(activity, true);
            return;
        } else if (item.name.equals(activity.getResources().getString(R.string.transaction_history))) {
            intent = new Intent(activity, AEPSTransactionHistory.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.wallet_summary))) {
            intent = new Intent(activity, AEPSWalletSummary.class);
        } else {
            // An unknown label leaves intent unset, so it must return before the shared
            // startActivity below.
            return;
        }
        // Reached only by the four branches that built an Intent.
        activity.startActivity(intent);
    }
}
