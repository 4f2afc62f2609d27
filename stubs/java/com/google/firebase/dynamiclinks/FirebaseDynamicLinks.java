/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which no
 * registry here serves (Google has shut the service down). Nothing is shortened by a server: a
 * "short" link is the long dynamic link built on the device,
 * <domainUriPrefix>/?link=<deep link>&apn=<package>&amv=<minimum version>. getDynamicLink reads
 * such a link back from the intent that opened the app: the deep link is the "link" query
 * parameter of the intent's data, or the data itself when it has none; an intent without data
 * gives null. Both tasks are already complete.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Only the intent is read; the library can also return a link that was clicked before the
        // app was installed.
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
