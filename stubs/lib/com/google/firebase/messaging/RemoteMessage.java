// Stand-in for Firebase Cloud Messaging's RemoteMessage (the real service needs Google's
// servers): a data message built from the extras of a delivery intent. String extras are the
// data, except the reserved "google." and "gcm." keys; "google.sent_time" (long) is the sent time.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final long sentTime;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        sentTime = extras.getLong("google.sent_time");
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Milliseconds since the epoch when the message was sent; 0 when not given. */
    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "RemoteMessage{sentTime=" + sentTime + ", data=" + data + "}";
    }
}
