/*
 * Confirms a name picked in a dialog: on click it closes the dialog, writes the supplied text into
 * the add-recipient screen's beneficiary name field and locks that field.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.edigital_pe.R;

public class DialogConfirmListener implements View.OnClickListener {

    public final EkoAddRecipient recipientScreen;
    public final AlertDialog dialog;
    public final String text;

    public DialogConfirmListener(EkoAddRecipient recipientScreen, AlertDialog dialog, String text) {
        this.recipientScreen = recipientScreen;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        recipientScreen.beneficiaryNameInput.setText(text);
        // Disabling the field and then greying its box keeps the confirmed name from being edited
        // afterwards.
        recipientScreen.beneficiaryNameInput.setEnabled(false);
        recipientScreen.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
