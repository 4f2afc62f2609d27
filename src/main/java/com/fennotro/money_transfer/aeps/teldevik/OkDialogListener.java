/*
 * Click handler for a MaterialDialog OK button that dismisses the dialog it was pressed on, by
 * casting the DialogInterface to AbstractDialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class OkDialogListener implements AbstractDialog.OnClickListener {
    public OkDialogListener(UploadResponseListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ((AbstractDialog) dialog).dismiss();
    }
}
