/*
 * Stand-in for Cloud Functions for Firebase's HttpsCallableReference: one named server function.
 * There is no server: the only function the app calls, sendNotificationNew, pushes a message to
 * other devices and answers nothing, and the app records the notification itself; so a call
 * succeeds with an empty answer, on the main thread.
 */
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {
    HttpsCallableReference() {
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> result.setResult(new HttpsCallableResult()));
        return result.getTask();
    }
}
