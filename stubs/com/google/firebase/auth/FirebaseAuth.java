// Stand-in for Firebase Auth (email and password), for this build: accounts are held in memory
// for this process (a new Application instance, as each Robolectric test makes, starts with none).
// Results come through the real play-services Tasks, whose listeners run on the main looper.
package com.google.firebase.auth;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    public interface AuthStateListener {
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Object app;
    private final Map<String, String[]> accounts = new HashMap<>(); // email -> {password, uid}
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private void check() {
        Object a = ActivityThread.currentApplication();
        if (a == app) return;
        app = a;
        accounts.clear();
        currentUser = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        check();
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        check();
        String error = email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "The email address is badly formatted."
                : accounts.containsKey(email.toLowerCase()) ? "The email address is already in use by another account."
                : password == null || password.length() < 6 ? "The given password is invalid. [ Password should be at least 6 characters ]"
                : null;
        if (error != null) return Tasks.forException(error.contains("already in use") ? new FirebaseAuthUserCollisionException(error) : new Exception(error));
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        accounts.put(email.toLowerCase(), new String[]{password, uid.toString()});
        return signIn(email);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        check();
        String[] account = email == null ? null : accounts.get(email.toLowerCase());
        if (account == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!account[0].equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(email);
    }

    private Task<AuthResult> signIn(String email) {
        currentUser = new FirebaseUser(accounts.get(email.toLowerCase())[1]);
        return Tasks.forResult(new AuthResult() {});
    }

    /** Nothing is mailed here; a well-formed address is accepted whether or not it has an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        return Tasks.forResult(null);
    }

    /** FirebaseUser.delete: the account leaves the list and, if signed in, is signed out. */
    synchronized Task<Void> delete(String uid) {
        check();
        accounts.values().removeIf(account -> account[1].equals(uid));
        if (currentUser != null && currentUser.getUid().equals(uid)) currentUser = null;
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        check();
        currentUser = null;
    }
}
