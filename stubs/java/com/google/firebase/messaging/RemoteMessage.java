/*
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessaging): a data map and an
 * optional notification part.
 */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;
    private final long sentTime;

    public RemoteMessage(Map<String, String> data, Notification notification, long sentTime) {
        this.data = data;
        this.notification = notification;
        this.sentTime = sentTime;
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
