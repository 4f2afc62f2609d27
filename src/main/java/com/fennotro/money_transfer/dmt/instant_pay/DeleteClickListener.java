/*
 * Handles a row's delete button, which the adapter's getView creates once for each row along with
 * that row's beneficiary-code TextView. Each tap builds a new confirmation dialog from string
 * resources, with a delete button and a cancel button. The delete button is wired to a
 * ConfirmDeleteListener that holds this listener. Through it that class reaches the adapter, the
 * activity and the code view, so no request starts until the user confirms.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Asks for confirmation before a beneficiary is deleted. The delete button hands off to
 * ConfirmDeleteListener. The cancel button only dismisses the sender, so nothing is sent to the
 * server.
 */
public class DeleteClickListener implements View.OnClickListener{
    public final INSTPayBeneficiaries.BeneficiaryAdapter adapter;
    /**
     * Only a reference to the view is kept; its text is read when the user confirms, not when the
     * listener is created.
     */
    public final TextView codeView;
    public DeleteClickListener(INSTPayBeneficiaries.BeneficiaryAdapter adapter, TextView codeView){
        this.adapter = adapter;
        this.codeView = codeView;
    }
    @Override
    public void onClick(View view) {
        AppCompatActivity activity = adapter.activity;
        String title = adapter.activity.getResources().getString(R.string.confirmation);
        String message = adapter.activity.getResources().getString(R.string.are_you_sure_you_want_to_delete);
        String yesText = adapter.activity.getResources().getString(R.string.delete);
        // Passing this lets the confirm step reach both the adapter and the row's code view
        // through one object.
        ConfirmDeleteListener confirmDeleteListener = new ConfirmDeleteListener(this);
        DialogButton yesButton = new DialogButton(yesText, R.drawable.ic_baseline_delete_24,
                confirmDeleteListener);
        String noText = adapter.activity.getResources().getString(R.string.cancel);
        AbstractDialog.OnClickListener actionCallback = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface sender, int actionId) {
                ((AbstractDialog) sender).dismiss();

            }
        };

        DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24,
                actionCallback);
        // A new dialog is built and shown on every tap, so repeated taps each open their own
        // dialog.
        new ConfirmDialog(activity, title, message, false,
                yesButton, noButton, -111, null).show();
    }
}
