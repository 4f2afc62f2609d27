/*
 * Click handler for NetlinkAddBeneficiary's verification dialog: it closes the dialog and writes
 * the verified name into the form.
 */
package kd;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

/**
 * The OK button of NetlinkAddBeneficiary's account verification dialog: the verified account
 * holder's name goes into the beneficiary name field, which is then locked and greyed (as
 * EkoAddRecipient's DialogConfirmListener does).
 */
public class VerifyDialogClickListener implements View.OnClickListener {

    public final NetlinkAddBeneficiary activity;
    public final AlertDialog dialog;
    public final String name;

    public VerifyDialogClickListener(NetlinkAddBeneficiary activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first; the form is updated after that.
        dialog.dismiss();
        activity.beneficiaryNameInput.setText(name);
        // Disabling the field stops the user from changing the name the bank returned before
        // submitting.
        activity.beneficiaryNameInput.setEnabled(false);
        // The grey background is set on the text input layout, which is what shows the locked
        // state.
        activity.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
