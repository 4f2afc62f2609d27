package com.fennotro.money_transfer.aeps.teldevik;

/**
 * Only closes the dialog. The listener passed in is not kept.
 */
public class OkDialogListener implements pe.c_2.a_2 {
    public OkDialogListener(UploadResponseListener listener) {
    }

    @Override
    public void a(qe.a_2 dialog, int id) {
        ((pe.c_2) dialog).a();
    }
}
