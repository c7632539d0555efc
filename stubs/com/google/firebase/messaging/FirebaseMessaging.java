/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the real one needs an initialised
 * FirebaseApp, its manifest-merged components and Google Play services): hands out this
 * install's registration token, made once and kept for the process, as long as the stand-in
 * database that stores it. The Task completes on the main thread.
 */
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String current;
        synchronized (this) {
            if (token == null) token = random(16) + ":" + random(105);
            current = token;
        }
        TaskCompletionSource<String> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> result.setResult(current));
        return result.getTask();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
