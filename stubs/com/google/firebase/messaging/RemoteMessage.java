// Stand-in for Firebase Cloud Messaging: a received push, holding only its data payload. The
// public constructor lets a test (or FirebaseMessagingService) hand a push in.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data != null ? new HashMap<String, String>(data) : new HashMap<String, String>());
    }

    public Map<String, String> getData() {
        return data;
    }
}
