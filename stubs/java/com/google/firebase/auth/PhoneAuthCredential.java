/*
 * Stand-in for Firebase Authentication's PhoneAuthCredential (com.google.firebase:firebase-auth),
 * which no registry here serves: a verification id and the SMS code the user typed, made by
 * PhoneAuthProvider.getCredential.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return PhoneAuthProvider.PROVIDER_ID;
    }

    public String getSmsCode() {
        return smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }
}
