package app.ui.handlers;

import com.fennotro.ui.HomeFragment;

import actiondialog.ActionDialog;
import dialogview.DialogView;

/**
 * Only closes the action dialog. The fragment argument is not kept.
 */
public class HomeDismissListener implements ActionDialog.ActionCallback {
    public HomeDismissListener(HomeFragment fragment) {
    }

    @Override
    public void onClick(DialogView dialog, int which) {
        ((ActionDialog) dialog).dismiss();
    }
}
