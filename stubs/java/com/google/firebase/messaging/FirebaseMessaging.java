package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging (stubs/): keeps this device's set of topics, in its shared
 * preferences "firebase_messaging" under "topics".
 */
public class FirebaseMessaging {
    private final SharedPreferences store;

    private FirebaseMessaging(FirebaseApp app) {
        store = app.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class, FirebaseMessaging::new);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    private synchronized Task<Void> change(String topic, boolean subscribe) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        if (subscribe) topics.add(topic);
        else topics.remove(topic);
        store.edit().putStringSet("topics", topics).apply();
        // The task is already done; the real one completes once the server has the subscription.
        return Tasks.forResult(null);
    }
}
