// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), for this build:
// each app instance (Application object) gets one random registration token, kept for as long as
// that instance lives. The tokens handed out are the registry that PushRelay delivers by.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final Map<Application, FirebaseMessaging> instances = new WeakHashMap<>();
    private static final Map<String, WeakReference<Application>> holders = new ConcurrentHashMap<>();
    private final String token;

    private FirebaseMessaging(Application app) {
        token = UUID.randomUUID().toString();
        holders.put(token, new WeakReference<>(app));
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application app = ActivityThread.currentApplication();
        FirebaseMessaging messaging = instances.get(app);
        if (messaging == null) instances.put(app, messaging = new FirebaseMessaging(app));
        return messaging;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** The app instance that holds this token, or null if no instance does. */
    static Application holder(String token) {
        WeakReference<Application> app = token == null ? null : holders.get(token);
        return app == null ? null : app.get();
    }
}
