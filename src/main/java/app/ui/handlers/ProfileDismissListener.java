package app.ui.handlers;

import com.fennotro.ui.ProfileFragment;

import actiondialog.ActionDialog;
import dialogview.DialogView;

/**
 * Only closes the action dialog. The fragment argument is not kept.
 */
public class ProfileDismissListener implements ActionDialog.ActionCallback {
    public ProfileDismissListener(ProfileFragment fragment) {
    }

    @Override
    public void onClick(DialogView dialog, int which) {
        ((ActionDialog) dialog).dismiss();
    }
}
