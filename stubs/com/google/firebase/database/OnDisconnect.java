// Stand-in for Firebase Realtime Database's OnDisconnect, for this build: the in-memory database
// never loses its connection (see FirebaseDatabase), so the writes it is given never run.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}
