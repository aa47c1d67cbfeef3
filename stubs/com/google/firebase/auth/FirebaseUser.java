// Stand-in for Firebase Auth's FirebaseUser, for this build: an account of FirebaseAuth's
// in-memory list.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
