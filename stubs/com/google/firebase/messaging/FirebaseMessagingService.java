/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real one needs an
 * initialised FirebaseApp, its manifest-merged components and Google Play services): the Service
 * an app extends to receive messages and new registration tokens. No server sends any here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
