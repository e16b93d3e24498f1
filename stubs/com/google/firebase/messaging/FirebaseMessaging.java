// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Records the topic locally; real Firebase registers it server-side.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return MainThread.result(null);
    }
}
