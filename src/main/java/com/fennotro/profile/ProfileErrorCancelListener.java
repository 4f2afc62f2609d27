/*
 * Click callback for a MaterialDialog button; it works only on dialogs that are AbstractDialog
 * instances, since the interface is cast before being dismissed.
 */
package com.fennotro.profile;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

// Dismisses the dialog when its button is clicked
public class ProfileErrorCancelListener implements AbstractDialog.OnClickListener {
    public ProfileErrorCancelListener(ProfileResponseListener listener) {}

    @Override
    public void onClick(DialogInterface dialogView, int action) {
        ((AbstractDialog) dialogView).dismiss();
    }
}
