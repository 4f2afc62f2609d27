/*
 * Stand-in for Firebase Crashlytics, which no registry here serves. Crash reporting is a Google
 * service and is not rebuilt: while collection is enabled, logs and recorded exceptions go to the
 * device log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * No handler for uncaught exceptions is installed, so fatal crashes are not recorded, unlike the
 * library.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /**
     * Starts enabled on every launch, while the library keeps this setting across launches.
     */
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i("Crashlytics", String.valueOf(message));
        }
    }

    /** The user id and custom keys label later reports; here they go to the device log. */
    public void setUserId(String identifier) {
        log("user id: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        log(key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.e("Crashlytics", "non-fatal", throwable);
        }
    }
}
