package com.fennotro.other_services;

/**
 * Takes no retry action; it only closes its dialog.
 */
public class DialogRetryClickListener implements pe.c_2.a_2 {

    /**
     * The argument is ignored.
     */
    public DialogRetryClickListener(EditMemberResponseListener editMemberResponseListener) { }

    // Closes the dialog the button belongs to
    @Override
    public void a(qe.a_2 dialog, int position) {
        ((pe.c_2) dialog).a();
    }
}
