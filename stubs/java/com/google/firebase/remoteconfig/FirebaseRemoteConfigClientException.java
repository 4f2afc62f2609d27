/*
 * Stand-in for Firebase Remote Config's client exception, which no registry here serves (see
 * FirebaseRemoteConfig).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends Exception {
    /**
     * Of the library's constructors, only the one taking a message and a cause is present.
     */
    public FirebaseRemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
