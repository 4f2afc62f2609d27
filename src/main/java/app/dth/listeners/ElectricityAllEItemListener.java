package app.dth.listeners;

import com.fennotro.recharge.ElectricityAllERecharge;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;


/**
 * Dismisses the dialog whatever position is chosen. dialogView must be an AbstractDialog, or the
 * cast throws.
 */
public class ElectricityAllEItemListener implements AbstractDialog.OnClickListener {

    public ElectricityAllEItemListener(ElectricityAllERecharge recharge) { }

    @Override
    public void onClick(DialogInterface dialogView, int position) {
        ((AbstractDialog) dialogView).dismiss();
    }
}
