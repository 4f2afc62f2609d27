package com.fennotro.profile;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

// Dismisses the dialog when its button is clicked
public class UpdateErrorOkListener implements AbstractDialog.OnClickListener {
    /**
     * The listener argument is ignored; nothing from it is stored.
     */
    public UpdateErrorOkListener(ProfileUpdateResponseListener listener) {}

    @Override
    public void onClick(DialogInterface dialogView, int action) {
        ((AbstractDialog) dialogView).dismiss();
    }
}
