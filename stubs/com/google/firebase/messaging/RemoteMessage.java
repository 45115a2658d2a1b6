// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which no
// registry here serves: a push message with its sender and its data payload.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String from;

    public RemoteMessage(Map<String, String> data, String from) {
        this.data = data;
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Unlike the real getData, this may return null.
     */
    public Map<String, String> getData() {
        return data;
    }
}
