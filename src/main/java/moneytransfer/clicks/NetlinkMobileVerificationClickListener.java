/*
 * Click handler that opens the NetlinkMobileVerification screen from the second money transfer
 * activity. It holds no dialog and ignores the clicked view.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

public class NetlinkMobileVerificationClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public NetlinkMobileVerificationClickListener(MoneyTransferAEPS2 activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, NetlinkMobileVerification.class);
        activity.startActivity(intent);
    }

}
