/*
 * Placeholder click handler that closes its dialog and shows an info toast with the coming_soon
 * string, instead of opening a screen.
 */
package moneytransfer.clicks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.AppUtils;
import app.network.MessageType;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

public class ComingSoonClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;
    private final AlertDialog dialog;

    public ComingSoonClickListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The text is read from the activity's resources at click time, so it follows the current
        // locale.
        AppUtils.showToast(activity, MessageType.INFO, activity.getResources().getString(R.string.coming_soon));
    }
}
