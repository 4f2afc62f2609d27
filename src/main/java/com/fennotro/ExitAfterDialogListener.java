package com.fennotro;

import dialog.ActionDialog;
import dialogcore.DialogView;

public class ExitAfterDialogListener implements ActionDialog.ActionCallback {
    public final HomeActivity activity;

    public ExitAfterDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogView dialog, int responseCode) {
        ((ActionDialog) dialog).dismiss();
        // The dialog is dismissed for every response code, but the activity closes only when its
        // flag is set.
        if (activity.finishAfterDialog) {
            activity.finish();
        }
    }
}
