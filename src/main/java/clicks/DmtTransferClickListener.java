package clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;

/**
 * Starts a money transfer from the DMT hub (MoneyTransfer): the sender is looked up by mobile number first.
 */
public class DmtTransferClickListener implements View.OnClickListener {

    private final MoneyTransfer activity;

    public DmtTransferClickListener(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, DMTMobileVerification.class);
        activity.startActivity(intent);
    }
}
