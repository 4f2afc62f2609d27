package com.fennotro.profile;

// Dismisses the dialog when its button is clicked
public class UpdateDecryptionOkListener implements pe.c_2.a_2 {
    /**
     * The listener argument is ignored; nothing from it is stored.
     */
    public UpdateDecryptionOkListener(ProfileUpdateResponseListener listener) {}

    @Override
    public void a(qe.a_2 dialogView, int action) {
        ((pe.c_2) dialogView).a();
    }
}
