// Stand-in for Firebase Messaging FirebaseMessaging: keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns no Task and only records the topic, unlike Firebase.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
