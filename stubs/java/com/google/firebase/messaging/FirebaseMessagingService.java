/*
 * Stand-in for Firebase Cloud Messaging's service base class (see FirebaseMessaging): as in the
 * library, a message reaches the app's subclass (registered in the manifest for
 * com.google.firebase.MESSAGING_EVENT) as a started-service intent with action
 * com.google.android.c2dm.intent.RECEIVE whose extras are the message; onMessageReceived gets it
 * as a RemoteMessage. The library hands it over on a worker thread; this stand-in does it on the
 * thread that starts the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The library itself shows notification messages while the app is in the background; this
        // stub never shows any.
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
