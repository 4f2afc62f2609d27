/*
 * Click handler that opens the EkoMobileVerification screen from the AePS activity. No dialog is
 * involved and the clicked view is ignored, so one instance can serve several views.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public class AepsMobileVerificationClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public AepsMobileVerificationClickListener(MoneyTransferAEPS activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }

}
