package com.fennotro.profile;

// Dismisses the dialog when its button is clicked
public class ProfileDecryptionOkListener implements pe.c_2.a_2 {
    public ProfileDecryptionOkListener(ProfileResponseListener listener) {}

    @Override
    public void a(qe.a_2 dialogView, int action) {
        ((pe.c_2) dialogView).a();
    }
}
