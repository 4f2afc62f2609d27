/*
 * Button handler for MaterialDialog dialogs; EditMemberResponseListener sets it on the cancel
 * button of the dialog it shows when a response cannot be decrypted.
 */
package com.fennotro.other_services;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class DialogDismissListener implements AbstractDialog.OnClickListener {
    public DialogDismissListener(EditMemberResponseListener owner) { }
    // Closes the dialog the button belongs to
    @Override
    public void onClick(DialogInterface dialog, int position) {
        ((AbstractDialog) dialog).dismiss();
    }
}
