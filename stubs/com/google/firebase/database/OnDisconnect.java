/*
 * Stand-in for Firebase Realtime Database's OnDisconnect: a write the server makes when this
 * client's connection ends. The in-memory database's connection lasts as long as the process,
 * and its data with it, so such a write never comes due; registering it just succeeds.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> removeValue() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> done.setResult(null));
        return done.getTask();
    }
}
