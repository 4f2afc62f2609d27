/*
 * Casts the clicked DialogInterface to AbstractDialog and dismisses it, so the decryption-error
 * dialog's Cancel button only closes that dialog.
 */
package com.fennotro.profile;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class ProfileDialogListenerThree implements AbstractDialog.OnClickListener{

    public ProfileDialogListenerThree(ProfileNewUpdateResponseListener profile) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ((AbstractDialog)dialog).dismiss();
    }
}
