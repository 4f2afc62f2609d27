package com.fennotro;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class ExitAfterDialogListener implements AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public ExitAfterDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int responseCode) {
        ((AbstractDialog) dialog).dismiss();
        // The dialog is dismissed for every response code, but the activity closes only when its
        // flag is set. HomeActivity names that flag "enabled" (true from the start).
        if (activity.enabled) {
            activity.finish();
        }
    }
}
