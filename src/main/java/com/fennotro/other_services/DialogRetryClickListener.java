/*
 * Button handler for MaterialDialog dialogs; EditMemberResponseListener sets it on the OK button
 * of the decryption-error dialog, and pressing it just closes that dialog again.
 */
package com.fennotro.other_services;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class DialogRetryClickListener implements AbstractDialog.OnClickListener {

    public DialogRetryClickListener(EditMemberResponseListener editMemberResponseListener) { }

    // Closes the dialog the button belongs to
    @Override
    public void onClick(DialogInterface dialog, int position) {
        ((AbstractDialog) dialog).dismiss();
    }
}
