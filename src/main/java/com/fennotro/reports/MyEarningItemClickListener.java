/*
 * Opens MyEarningDetails for a tapped row of the MyEarning result list. The earning's fields are
 * copied into intent extras, one key per field. The MyEarning activity serves as both the intent
 * context and the activity that starts it.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class MyEarningItemClickListener implements AdapterView.OnItemClickListener {

    public final MyEarning earning;

    public MyEarningItemClickListener(MyEarning earning) {
        this.earning = earning;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(earning, MyEarningDetails.class);
        // The adapter behind resultList must hold MyEarning.Earning objects at each position, or
        // this cast fails.
        MyEarning.Earning earning_item = ((MyEarning.Earning) earning.resultList.getAdapter().getItem(position));
        i.putExtra("MobileNumber", earning_item.number);
        i.putExtra("RechargeAmount", earning_item.rechargeAmount);
        i.putExtra("OperatorID", earning_item.operatorId);
        i.putExtra("TransactionID", earning_item.transactionId);
        i.putExtra("Commission", earning_item.commission);
        i.putExtra("OperatorName", earning_item.operatorName);
        i.putExtra("ServiceType", earning_item.service);
        i.putExtra("TransactionDate", earning_item.dateTime);
        i.putExtra("CustomerName", earning_item.customerName);
        i.putExtra("OperatorImage", earning_item.operatorIcon);
        earning.startActivity(i);
    }
}
