// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException, for this build: the failure of
// a sign-up whose e-mail address already has an account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
