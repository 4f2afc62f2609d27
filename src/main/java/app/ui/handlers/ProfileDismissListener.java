/*
 * Dismisses the Material dialog whose button was pressed and does nothing else. The cast requires
 * the dialog to be an AbstractDialog.
 */
package app.ui.handlers;

import com.fennotro.ui.ProfileFragment;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class ProfileDismissListener implements AbstractDialog.OnClickListener {
    public ProfileDismissListener(ProfileFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AbstractDialog) dialog).dismiss();
    }
}
