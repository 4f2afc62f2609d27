/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase:firebase-auth),
 * which no registry here serves. It only wraps the tokens; the stand-in FirebaseAuth refuses
 * Google credentials, because Google sign-in is not rebuilt.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new GoogleCredential(idToken, accessToken);
    }

    static class GoogleCredential extends AuthCredential {
        final String idToken;
        final String accessToken;

        GoogleCredential(String idToken, String accessToken) {
            this.idToken = idToken;
            this.accessToken = accessToken;
        }

        @Override
        public String getProvider() {
            return PROVIDER_ID;
        }
    }
}
