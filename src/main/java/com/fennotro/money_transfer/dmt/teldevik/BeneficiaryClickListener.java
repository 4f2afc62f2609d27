/*
 * Copies the id of a bank picked from the owner's bank input into the owner's bank id view.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.AdapterView;

public class BeneficiaryClickListener implements AdapterView.OnItemClickListener {

    public final TeldevikAddBeneficiary owner;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the item from the input's current adapter by position, so that adapter must hold
        // BankItem objects.
        TeldevikAddBeneficiary.BankItem bank = (TeldevikAddBeneficiary.BankItem) owner.bankInput.getAdapter().getItem(position);
        owner.bankIdView.setText(bank.bankId);
    }

    public BeneficiaryClickListener(TeldevikAddBeneficiary owner) {
        this.owner = owner;
    }
}
