package app.dth.listeners;

import com.fennotro.recharge.ElectricityAllERecharge;

import dialogs.ActionDialog;
import dialogbase.DialogView;

/**
 * Dismisses the dialog whatever position is chosen. dialogView must be an ActionDialog, or the
 * cast throws.
 */
public class ElectricityAllEItemListener implements ActionDialog.ActionCallback {

    public ElectricityAllEItemListener(ElectricityAllERecharge recharge) { }

    @Override
    public void onAction(DialogView dialogView, int position) {
        ((ActionDialog) dialogView).dismiss();
    }
}
