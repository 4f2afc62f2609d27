/*
 * Closes the given dialog and then finishes the UtilitiesPayments activity, so the button takes
 * the user off the payments screen. The dialog is dismissed before finish is called, so it is not
 * still showing when the activity goes away.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.UtilitiesPayments;

public class UtilitiesPaymentsDismissListener implements View.OnClickListener {

    public final UtilitiesPayments payments;
    public final AlertDialog dialog;

    public UtilitiesPaymentsDismissListener(UtilitiesPayments payments, AlertDialog dialog){
        this.payments = payments;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        payments.finish();
    }
}
