/*
 * Click handler that opens the MATMMenu screen from the AePS activity. It passes no extras, and
 * the clicked view is ignored.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

public class MatmMenuClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public MatmMenuClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MATMMenu.class);
        activity.startActivity(intent);
    }

}
