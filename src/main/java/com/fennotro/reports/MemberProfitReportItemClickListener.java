/*
 * Opens MyEarningDetails for a tapped row of the MemberProfitReport list. The row's fields are
 * copied into extras, using the same MyEarning.Earning type and the same extra keys as
 * MyEarningItemClickListener.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class MemberProfitReportItemClickListener implements AdapterView.OnItemClickListener {

    public final MemberProfitReport report;

    public MemberProfitReportItemClickListener(MemberProfitReport report) {
        this.report = report;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(report, MyEarningDetails.class);
        // The adapter behind reportList must hold MyEarning.Earning objects at each position, or
        // this cast fails.
        MyEarning.Earning earning = ((MyEarning.Earning) report.reportList.getAdapter().getItem(position));
        i.putExtra("MobileNumber", earning.number);
        i.putExtra("RechargeAmount", earning.rechargeAmount);
        i.putExtra("OperatorID", earning.operatorId);
        i.putExtra("TransactionID", earning.transactionId);
        i.putExtra("Commission", earning.commission);
        i.putExtra("OperatorName", earning.operatorName);
        i.putExtra("ServiceType", earning.service);
        i.putExtra("TransactionDate", earning.dateTime);
        i.putExtra("CustomerName", earning.customerName);
        i.putExtra("OperatorImage", earning.operatorIcon);
        report.startActivity(i);
    }
}
