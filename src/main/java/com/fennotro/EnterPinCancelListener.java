package com.fennotro;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * The EnterPIN argument is not kept; a click only dismisses the dialog.
 */
public class EnterPinCancelListener implements AbstractDialog.OnClickListener {

    public EnterPinCancelListener(EnterPIN pin) {
    }

    @Override
    public void onClick(DialogInterface dialog, int actionId) {
        ((AbstractDialog) dialog).dismiss();
    }
}
