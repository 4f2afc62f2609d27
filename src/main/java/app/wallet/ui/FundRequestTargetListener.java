/*
 * Shows the identifier of the bank picked from the fund request's target-bank dropdown in the
 * target-bank label.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import app.network.BankItem;

import com.fennotro.wallet.FundRequest;

public class FundRequestTargetListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestTargetListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Reads the item from the request's own target input adapter, so the position must index
        // that adapter, and every item must be a BankItem or the cast fails.
        BankItem bank = (BankItem) request.toBankInput.getAdapter().getItem(position);
        request.toBankLabel.setText(bank.bankId);
    }

}
