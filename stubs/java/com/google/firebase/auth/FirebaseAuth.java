/*
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), which
 * no registry here serves. Sign-in is not rebuilt; the stand-in only checks phone credentials
 * against the codes the stand-in PhoneAuthProvider made. signInWithCredential returns an already
 * completed Task: it succeeds, with a user whose uid is the verification id and whose phone number
 * is the verified one, when the code matches (the code is then used up); otherwise it fails with a
 * FirebaseAuthInvalidCredentialsException (ERROR_INVALID_VERIFICATION_CODE). Google credentials
 * always fail (ERROR_INVALID_CREDENTIAL), since Google sign-in is not available.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Kept only in memory, so a new process starts signed out, while the library keeps the user
     * across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String[] entry = phone.getVerificationId() == null ? null : PhoneAuthProvider.pending.get(phone.getVerificationId());
            if (entry != null && entry[0].equals(phone.getSmsCode())) {
                PhoneAuthProvider.pending.remove(phone.getVerificationId());
                FirebaseUser user = new FirebaseUser(phone.getVerificationId(), null, null, false, entry[1], null);
                currentUser = user;
                return Tasks.forResult(() -> user);
            }
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is not valid."));
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Sign-in with " + credential.getProvider() + " is not available."));
    }

    /**
     * No AuthStateListener exists to be told of the sign-out, unlike the library.
     */
    public void signOut() {
        currentUser = null;
    }
}
