package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;
import android.widget.AdapterView;

import bank.BankInfo;

/**
 * Copies the chosen bank's id and code into the add-beneficiary form.
 */
public class GPAddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {

    public final GPAddBeneficiary beneficiary;

    /**
     * This constructor sets the activity from which it will be instantiated.
     *
     * @param addBeneficiary add beneficiary activity
     */
    public GPAddBeneficiaryItemClickListener(GPAddBeneficiary addBeneficiary) {
        beneficiary = addBeneficiary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes beneficiaryBank's adapter, whose items must be BankInfo. Any other type
        // makes this cast throw.
        BankInfo bankBankModel = (BankInfo) beneficiary.beneficiaryBank.getAdapter().getItem(position);
        beneficiary.bankIdView.setText(bankBankModel.bankId);
        beneficiary.bankCode.setText(bankBankModel.bankCode);
    }
}
