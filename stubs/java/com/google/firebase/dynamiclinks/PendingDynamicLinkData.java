/*
 * Stand-in for Firebase Dynamic Links' PendingDynamicLinkData
 * (com.google.firebase:firebase-dynamic-links), which no registry here serves: the deep link that
 * opened the app (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks the library's getMinimumAppVersion and getClickTimestamp.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
