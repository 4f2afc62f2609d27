/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which
 * no registry here serves: the signed-in user's profile. Users of the stand-in sign in by phone,
 * so they have a uid and a phone number and no name, e-mail or photo.
 */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Concrete, with a public constructor, while the library's class is abstract and made by
 * FirebaseAuth. getIdToken and getProviderData are absent.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final boolean emailVerified;
    private final String phoneNumber;
    private final Uri photoUrl;

    public FirebaseUser(String uid, String displayName, String email, boolean emailVerified, String phoneNumber, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.emailVerified = emailVerified;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
