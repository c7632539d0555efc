/*
 * Receives Firebase Cloud Messaging callbacks, logging new tokens and relaying turn notifications
 * as an in-process local broadcast.
 */
package com.zalvito.fenrevo;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // The new token is only printed; nothing in this class stores it or sends it anywhere.
        System.out.println("Notifications: new token = " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so they produce no broadcast.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String title = notification.getTitle();

            broadcastNotification(title);
        }
    }

    private void broadcastNotification(String title) {
        // The match on "Your Turn" ignores case, and a null title fails it, so nothing is sent.
        // Receivers must register for the "notif.received" action and read the "title" extra.
        if ("Your Turn".equalsIgnoreCase(title)) {
            Intent i = new Intent("notif.received");
            i.putExtra("title",title);

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }
}
