package app.eko.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;

import network.BankEntry;

/**
 * Puts the tapped bank's id into the activity's bank id view, which the transfer sends as bank_id.
 */
public class BankItemClickListener implements AdapterView.OnItemClickListener {
    public final EkoOfflineBankTransfer activity;

    public BankItemClickListener(EkoOfflineBankTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's adapter, so every entry must be a BankEntry or the
        // cast throws.
        BankEntry selectedBank = (BankEntry) activity.bankView.getAdapter().getItem(position);
        activity.bankIdView.setText(selectedBank.bankId);
    }
}
