package com.fennotro;

/**
 * The EnterPIN argument is not kept; a click only calls a() on the dialog.
 */
public class EnterPinCancelListener implements pe.c_2.a_2 {

    public EnterPinCancelListener(EnterPIN pin) {
    }

    @Override
    public void a(qe.a_2 dialog, int actionId) {
        ((pe.c_2) dialog).a();
    }
}
