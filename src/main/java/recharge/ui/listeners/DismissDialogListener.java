/*
 * Dialog button handler that dismisses the dialog whose button was pressed, for any button id.
 */
package recharge.ui.listeners;

import android.content.DialogInterface;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(AdisDTHActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
