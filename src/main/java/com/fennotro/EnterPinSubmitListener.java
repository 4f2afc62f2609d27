package com.fennotro;

import network.AppUtils;

/**
 * Calls a() on the dialog first, then logs out from pin.
 */
public class EnterPinSubmitListener implements pe.c_2.a_2 {

    public final EnterPIN pin;

    public EnterPinSubmitListener(EnterPIN pin) {
        this.pin = pin;
    }

    @Override
    public void a(qe.a_2 dialog, int actionId) {
        ((pe.c_2) dialog).a();
        AppUtils.logout(pin);
    }
}
