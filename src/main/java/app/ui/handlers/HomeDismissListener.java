/*
 * Dismisses the Material dialog whose button was pressed and does nothing else. The cast requires
 * that dialog to be an AbstractDialog.
 */
package app.ui.handlers;

import com.fennotro.ui.HomeFragment;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


public class HomeDismissListener implements AbstractDialog.OnClickListener {
    public HomeDismissListener(HomeFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AbstractDialog) dialog).dismiss();
    }
}
