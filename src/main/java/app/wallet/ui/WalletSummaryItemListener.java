/*
 * Opens the details screen for a tapped row of the wallet summary list, passing the tapped Wallet
 * along to it under the "Wallet" key.
 */
package app.wallet.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Wallet;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

public class WalletSummaryItemListener implements AdapterView.OnItemClickListener {

    public final WalletSummary summary;

    public WalletSummaryItemListener(WalletSummary summary) {
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View viewClick, int position, long id) {
        // The summary activity serves both as the Context for the intent and as the component that
        // starts the new screen.
        Intent intent = new Intent(summary, WalletSummaryDetails.class);
        // The item comes from the list's own adapter by position, and every item must be a Wallet
        // or the cast throws ClassCastException.
        Wallet item = (Wallet) summary.lvWalletSummary.getAdapter().getItem(position);
        intent.putExtra("Wallet", item);
        summary.startActivity(intent);
    }

}
