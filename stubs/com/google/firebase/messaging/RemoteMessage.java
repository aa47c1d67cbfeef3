// Stand-in for firebase-messaging's RemoteMessage, for this build: the data (and, when the sender
// gave one, the notification title and body) of a push that PushRelay delivers.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }

    public static class Notification {
        private String title, body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
