/*
 * Click handler that opens the EkoMobileVerification screen from the second money transfer
 * activity. It holds no dialog and ignores the clicked view.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public class MobileVerificationClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public MobileVerificationClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }

}
