package com.fennotro.other_services;

public class DialogPositiveClickListener implements pe.c_2.a_2 {
    /**
     * The owner argument is never stored or used.
     */
    public DialogPositiveClickListener(EditMemberResponseListener owner) { }
    // Closes the dialog the button belongs to
    @Override
    public void a(qe.a_2 dialog, int position) {
        ((pe.c_2) dialog).a();
    }
}
