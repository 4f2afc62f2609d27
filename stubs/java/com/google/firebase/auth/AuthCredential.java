/*
 * Stand-in for Firebase Authentication's AuthCredential (com.google.firebase:firebase-auth), which
 * no registry here serves: what FirebaseAuth.signInWithCredential is given.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {

    /** The provider id, such as "phone" or "google.com". */
    public abstract String getProvider();

    public String getSignInMethod() {
        return getProvider();
    }
}
