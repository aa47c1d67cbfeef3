// Stand-in for Firebase Auth's FirebaseUser, for this build: an account of FirebaseAuth's
// in-memory list.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(uid);
    }
}
