/*
 * Click handler for a dialog option that closes the given dialog, then opens the AddMoney screen
 * from the AePS money transfer activity.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoney;

public class AepsAddMoneyClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS activity;
    private final AlertDialog dialog;

    public AepsAddMoneyClickListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it is gone when the user comes back to this activity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }

}
