/*
 * Opens the fund transfer request screen for a tapped member: it reads the member at the tapped
 * position from the list's adapter, copies its details and the FundTransfer screen's credit, debit
 * and DMT-wallet flags into the intent, and starts that screen for a result.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class FundTransferItemClickListener implements AdapterView.OnItemClickListener {

    public final FundTransfer fundTransfer;

    public FundTransferItemClickListener(FundTransfer reference) {
        fundTransfer = reference;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects memberListView's adapter to hold FundTransfer.Member objects.
        FundTransfer.Member member = (FundTransfer.Member) fundTransfer.memberListView.getAdapter().getItem(position);
        Intent intent = new Intent(fundTransfer, FundTransferRequest.class);
        intent.putExtra("ID", member.getID());
        intent.putExtra("FirstName", member.getFirstName());
        intent.putExtra("LastName", member.getLastName());
        intent.putExtra("Balance", member.getBalance());
        intent.putExtra("DisplayID", member.getDisplayID());
        intent.putExtra("is_credit", fundTransfer.isCredit);
        intent.putExtra("is_debit", fundTransfer.isDebit);
        intent.putExtra("is_dmt_wallet", fundTransfer.isDmtWallet);
        intent.putExtra("BusinessName", member.getBusinessName());
        intent.putExtra("commission_type", member.commission_type);
        intent.putExtra("commission", member.commission);
        intent.putExtra("is_percent", member.is_percent);
        // The result comes back to the FundTransfer activity under request code 555.
        fundTransfer.startActivityForResult(intent, 555);
    }
    
}
