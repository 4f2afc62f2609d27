/*
 * Shows the identifier of the bank picked from the fund request's source-bank dropdown in the
 * source-bank label.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import app.network.BankItem;

import com.fennotro.wallet.FundRequest;

public class FundRequestSourceListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestSourceListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the request's own source input adapter rather than from the parent,
        // so the position must index that adapter, and every item must be a BankItem or the cast
        // fails.
        BankItem bank = (BankItem) request.fromBankInput.getAdapter().getItem(position);
        request.fromBankLabel.setText(bank.bankId);
    }

}
