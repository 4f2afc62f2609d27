package com.fennotro.money_transfer.dmt;

import android.view.View;
import android.widget.AdapterView;

import app.network.ProviderEntry;

public class BeneficiarySuggestionClickListener implements AdapterView.OnItemClickListener {
    public final DMTAddBeneficiary beneficiary;
    public BeneficiarySuggestionClickListener(DMTAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is looked up in the adapter currently attached to txtBeneficiaryBank, so it refers to
        // that adapter's current list of suggestions.
        ProviderEntry suggestion = (ProviderEntry) beneficiary.txtBeneficiaryBank.getAdapter().getItem(position);
        beneficiary.tvBankID.setText(suggestion.code);
        beneficiary.txtIFSCCode.setText(suggestion.category);

        // Toggle visibility of verification layout based on region
        if (suggestion.region.equals("1")) {
            beneficiary.verification_layout.setVisibility(View.VISIBLE);
        } else {
            beneficiary.verification_layout.setVisibility(View.GONE);
        }

        // Toggle visibility of IFSC required view based on extra data ("1" to show, otherwise hide)
        if (suggestion.extra.equals("1")) {
            beneficiary.tvIFSCRequired.setVisibility(View.VISIBLE);
        } else {
            beneficiary.tvIFSCRequired.setVisibility(View.GONE);
        }
    }
}
