/*
 * Opens the FundRequest screen from the second money transfer activity with isDMT set to true. The
 * AePS version closes a dialog and sends no extra.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.wallet.FundRequest;

public class SecondFundRequestClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public SecondFundRequestClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FundRequest.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

}
