package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.more_services.UtilitiesPayments;

public class UtilitiesPaymentsDismissListener implements View.OnClickListener {

    public final UtilitiesPayments payments;
    public final b_2 dialog;

    public UtilitiesPaymentsDismissListener(UtilitiesPayments payments, b_2 dialog){
        this.payments = payments;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog before finishing the activity, so the dialog is not left showing over a
     * finished screen.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        payments.finish();
    }
}
