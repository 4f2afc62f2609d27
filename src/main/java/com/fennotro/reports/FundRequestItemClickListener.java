/*
 * Opens FundRequestDetails for a tapped row of the FundRequestSummary fund request list. The row's
 * fields are copied into intent extras, one key per field. The summary activity serves both as the
 * intent's context and as the activity that starts it.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class FundRequestItemClickListener implements AdapterView.OnItemClickListener {

    public final FundRequestSummary summary;

    public FundRequestItemClickListener(FundRequestSummary summary) {
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(summary, FundRequestDetails.class);
        // The item is read back from the list's adapter at the tapped position, so that adapter
        // must hold FundRequestItem objects or the cast fails.
        FundRequestSummary.FundRequestItem requestItem = ((FundRequestSummary.FundRequestItem) summary.fundRequestListView.getAdapter().getItem(position));
        i.putExtra("TransactionNumber", requestItem.utrNumber);
        i.putExtra("Amount", requestItem.amount);
        i.putExtra("FromBank", requestItem.fromBank);
        i.putExtra("ToBank", requestItem.toBank);
        i.putExtra("Status", requestItem.status);
        i.putExtra("RequestDate", requestItem.requestDate);
        i.putExtra("PaymentMode", requestItem.paymentMode);
        i.putExtra("ProcessDate", requestItem.processDate);
        i.putExtra("Remark", requestItem.remark);
        i.putExtra("PaymentDate", requestItem.paymentDate);
        summary.startActivity(i);
    }
}
