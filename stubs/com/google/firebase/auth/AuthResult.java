// Stand-in for Firebase Auth's AuthResult, for this build: the outcome of a sign-in or sign-up.
package com.google.firebase.auth;

public interface AuthResult {
}
