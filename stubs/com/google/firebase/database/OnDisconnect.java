// Stand-in for Firebase Realtime Database's OnDisconnect, for this build: the writes are queued
// in Repo.java and run when FirebaseDatabase.goOffline() drops the connection.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        Repo.onDisconnect(path, Mapper.toInternal(value), false);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> cancel() {
        Repo.onDisconnect(path, null, true);
        return Tasks.forResult(null);
    }
}
