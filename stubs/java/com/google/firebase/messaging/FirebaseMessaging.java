/*
 * Stand-in for Firebase Cloud Messaging, whose token and delivery come from Google's push servers,
 * which can't be reached here. The device's push token is made on the device once (a random id
 * kept in the app's preferences) and stays the same until the app's data is cleared; topics are
 * remembered. Messages reach the app's FirebaseMessagingService only when something hands them on.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final Context context;
    /**
     * Kept only in memory and lost with the process; there is no unsubscribeFromTopic.
     */
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseMessaging(context);
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences("push_token_standin", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // A new token here is never passed to FirebaseMessagingService.onNewToken, which the
            // library calls when it makes a token.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
