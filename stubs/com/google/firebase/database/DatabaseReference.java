// Stand-in for Firebase Realtime Database's DatabaseReference, for this build: a location in the
// in-memory tree of Repo.java. Writes apply at once; their Tasks are already complete, so the
// app's listeners on them run on the main looper as with the real client.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(Repo.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        if (Repo.refuses(path)) return Tasks.forException(new DatabaseException("Firebase Database error: Permission denied"));
        Repo.write(Collections.singletonMap(path, Mapper.toInternal(value)));
        return Tasks.forResult(null);
    }

    /** Each key is a path below this location ("a/b" allowed); all are written before any listener hears of them. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        if (Repo.refuses(path)) return Tasks.forException(new DatabaseException("Firebase Database error: Permission denied"));
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(Repo.join(path, e.getKey()), Mapper.toInternal(e.getValue()));
        Repo.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
