/*
 * A dialog button handler for MobileActivity that only dismisses the dialog. The constructor's
 * activity argument is not stored.
 */
package app.dth.listeners;

import android.content.DialogInterface;

import com.fennotro.recharge.MobileActivity;

public class MobileDialogDismissListener implements DialogInterface.OnClickListener {

    public MobileDialogDismissListener(MobileActivity activity) { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
