package app.eko.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;

import app.network.BankItem;

/**
 * Puts the tapped bank's name into the activity's selected-bank view.
 */
public class BankItemClickListener implements AdapterView.OnItemClickListener {
    public final EkoOfflineBankTransfer activity;

    public BankItemClickListener(EkoOfflineBankTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's adapter, so every entry must be a BankItem or the
        // cast throws.
        BankItem selectedBank = (BankItem) activity.bankListView.getAdapter().getItem(position);
        activity.selectedBankView.setText(selectedBank.bankName);
    }
}
