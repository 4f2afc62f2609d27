/*
 * Click handler for a dialog option that closes the given dialog, then opens the CollectPayRequest
 * screen from the AePS money transfer activity.
 */
package moneytransfer.clicks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.CollectPayRequest;

public class CollectPayRequestClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS activity;
    private final AlertDialog dialog;

    public CollectPayRequestClickListener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the screen starts so it is gone when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }

}
