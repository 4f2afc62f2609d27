/*
 * Click handler for the OK button of the UPI-verification dialog: it closes the dialog and writes
 * the verified name into the UPI account name field, which it then locks.
 */
package id;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

/**
 * The OK button of INSTPayAddBeneficiary's UPI id verification: the verified account name goes into the UPI account name field, which is then locked and greyed so the name
 * stays the one the bank returned (as EkoAddRecipient's DialogConfirmListener does).
 */
public class UpiVerifiedClickListener implements View.OnClickListener {

    public final INSTPayAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public UpiVerifiedClickListener(INSTPayAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first; the form is updated after that.
        dialog.dismiss();
        activity.txtUPIAccountName.setText(name);
        // Disabling the field stops the user from editing the name the bank returned.
        activity.txtUPIAccountName.setEnabled(false);
        // The grey box background shows that the field is locked; it is applied to the layout, not
        // to the text field.
        activity.txtIpUPIAccountName.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
