/*
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessaging): a data map and an
 * optional notification part. On the wire (the extras of the service's intent) it has the
 * library's keys: the data pairs as they are, "google.sent_time", and "gcm.notification.title" /
 * ".body" / ".image" for the notification part.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;
    private final long sentTime;

    /**
     * The library has no public constructor taking these three values; it builds a message from a
     * Bundle or with RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data, Notification notification, long sentTime) {
        this.data = data;
        this.notification = notification;
        this.sentTime = sentTime;
    }

    /** The message carried by a service intent's extras. */
    public RemoteMessage(Bundle extras) {
        Map<String, String> pairs = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                pairs.put(key, (String) value);
            }
        }
        this.data = pairs;
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        String image = extras.getString("gcm.notification.image");
        this.notification = title == null && body == null ? null
                : new Notification(title, body, image == null ? null : Uri.parse(image));
        Object sent = extras.get("google.sent_time");
        // A "google.sent_time" string that is not a number throws NumberFormatException out of
        // this constructor. The library instead logs it and reports 0 from getSentTime.
        this.sentTime = sent instanceof Long ? (Long) sent : sent instanceof String ? Long.parseLong((String) sent) : 0L;
    }

    /** When the message was sent, in milliseconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        public Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
