/*
 * Stand-in for Firebase Authentication's FirebaseAuth (the auth SDK is not served on Maven
 * Central): email/password accounts kept in memory for the process, like the stand-in database.
 * Creating an account fails when the email is taken; signing in needs an existing account and its
 * password. Tasks complete on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception failure;
        synchronized (passwords) {
            failure = passwords.containsKey(email)
                    ? new Exception("The email address is already in use by another account.") : null;
            if (failure == null) passwords.put(email, password);
        }
        return complete(failure);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Exception failure;
        synchronized (passwords) {
            String known = passwords.get(email);
            failure = known == null ? new Exception("There is no user record corresponding to this identifier.")
                    : !known.equals(password) ? new Exception("The password is invalid.") : null;
        }
        return complete(failure);
    }

    private static Task<AuthResult> complete(Exception failure) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) result.setResult(new AuthResult() { });
            else result.setException(failure);
        });
        return result.getTask();
    }
}
