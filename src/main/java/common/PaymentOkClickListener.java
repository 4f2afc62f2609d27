/*
 * Click handler for the payment-added popup's OK button: it dismisses the dialog, then closes the
 * add-money screen that was showing it, if any.
 */
package common;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.Application;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyNew;

/**
 * OK button of the "money added to wallet" popup that Application shows when the server pushes
 * PAYMENT ADDED. It closes the popup; when the payment was started from an add-money screen, that
 * screen is finished too, as its own status dialog's OK button does.
 */
public class PaymentOkClickListener implements View.OnClickListener {
    public final Application application;
    public final AlertDialog dialog;
    public final Activity activity;

    public PaymentOkClickListener(Application application, AlertDialog dialog, Activity activity) {
        this.application = application;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity is finished, so it does not stay attached to
        // a screen that is closing.
        dialog.dismiss();
        // Any other activity stays open; only the two add-money screens are finished.
        if (activity instanceof AddMoney || activity instanceof AddMoneyNew) {
            activity.finish();
        }
    }
}
