// Stand-in for Firebase Realtime Database's FirebaseDatabase, for this build: one instance over
// the in-memory tree of Repo.java.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Repo.join("", path));
    }

    /** For tests: the rules refuse reads and writes at this path and below it (null: none), as on permission denied. */
    public static void refuse(String path) {
        Repo.refuse(path == null ? null : Repo.join("", path));
    }

    /** The in-memory database never loses its connection. */
    public void goOnline() {
    }

    /** The tree lives in memory only, so there is nothing to keep on disk. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
