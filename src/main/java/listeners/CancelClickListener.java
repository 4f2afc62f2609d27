/*
 * A click handler for the dialog's negative button; it only closes the dialog.
 */
package listeners;

import com.fennotro.recharge.ElectricityEuronet;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * "No" button of the bill-fetch message dialog of ElectricityEuronet: closes the dialog.
 */
public class CancelClickListener implements AbstractDialog.OnClickListener {

    public final ElectricityEuronet activity;

    public CancelClickListener(ElectricityEuronet activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Nothing else happens on the screen; the stored activity is not used.
        dialogInterface.dismiss();
    }
}
