/*
 * Confirming-button handler for a MaterialDialog shown from the EnterPIN screen; it keeps that
 * screen so it can be passed to AppUtils.logout.
 */
package com.fennotro;

import app.network.AppUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Dismisses the dialog first, then logs out from pin.
 */
public class EnterPinSubmitListener implements AbstractDialog.OnClickListener {

    public final EnterPIN pin;

    public EnterPinSubmitListener(EnterPIN pin) {
        this.pin = pin;
    }

    @Override
    public void onClick(DialogInterface dialog, int actionId) {
        ((AbstractDialog) dialog).dismiss();
        AppUtils.logout(pin);
    }
}
