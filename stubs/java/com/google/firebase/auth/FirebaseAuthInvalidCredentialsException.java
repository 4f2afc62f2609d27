/*
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException
 * (com.google.firebase:firebase-auth), which no registry here serves: the credential was wrong,
 * for example a phone code that does not match, or the phone number is malformed.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
