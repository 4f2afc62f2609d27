package com.fennotro.profile;

import dialogs.ActionDialog;
import views.DialogView;

/**
 * Ignores the listener passed in, and any action only dismisses the dialog.
 */
public class ProfileDialogListenerThree implements ActionDialog.ActionCallback{

    public ProfileDialogListenerThree(ProfileNewUpdateResponseListener profile) {
    }

    @Override
    public void onAction(DialogView dialog, int id) {
        ((ActionDialog)dialog).dismiss();
    }
}
