/*
 * Click handler for the OK button of the account-verification dialog: it closes the dialog and
 * writes the verified name into the beneficiary form, which it then locks.
 */
package id;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

/**
 * The OK button of INSTPayAddBeneficiary's bank account verification: the verified account holder's name goes into the beneficiary name field, which is then locked and greyed so the name
 * stays the one the bank returned (as EkoAddRecipient's DialogConfirmListener does).
 */
public class AccountVerifiedClickListener implements View.OnClickListener {

    public final INSTPayAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public AccountVerifiedClickListener(INSTPayAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first; the form is updated after that.
        dialog.dismiss();
        activity.txtBeneficiaryName.setText(name);
        // Disabling the field stops the user from editing the name the bank returned before the
        // beneficiary is added.
        activity.txtBeneficiaryName.setEnabled(false);
        // The grey box background shows that the field is locked; it is applied to the layout, not
        // to the text field.
        activity.txtIpBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
