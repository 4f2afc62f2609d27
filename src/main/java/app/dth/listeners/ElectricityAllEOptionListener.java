package app.dth.listeners;

import com.fennotro.recharge.ElectricityAllERecharge;

import dialogs.ActionDialog;
import dialogbase.DialogView;

/**
 * Dismisses the dialog whatever option is chosen. dialogView must be an ActionDialog, or the cast
 * throws.
 */
public class ElectricityAllEOptionListener implements ActionDialog.ActionCallback {

    public ElectricityAllEOptionListener(ElectricityAllERecharge recharge) { }

    @Override
    public void onAction(DialogView dialogView, int position) {
        ((ActionDialog) dialogView).dismiss();
    }
}
