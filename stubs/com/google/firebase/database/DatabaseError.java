// Stand-in for Firebase Realtime Database's DatabaseError, for this build. Listeners are cancelled
// with one only at a path the rules refuse (FirebaseDatabase.refuse).
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
