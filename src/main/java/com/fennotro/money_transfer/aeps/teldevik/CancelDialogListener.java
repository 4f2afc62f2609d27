package com.fennotro.money_transfer.aeps.teldevik;

/**
 * Only closes the dialog. The listener passed in is not kept.
 */
public class CancelDialogListener implements pe.c_2.a_2 {
    public CancelDialogListener(UploadResponseListener listener) {
    }

    @Override
    public void a(qe.a_2 dialog, int id) {
        ((pe.c_2) dialog).a();
    }
}
