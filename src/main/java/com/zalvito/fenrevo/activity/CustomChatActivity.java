/*
 * Chat screen built on the SDK's ChatActivity with its own layout, where back simply finishes the
 * activity. On creation it removes stored push-notification records for this conversation from the
 * Firebase Realtime Database. It then attaches the chat fragment: a new one on first creation, or
 * the one the fragment manager restored on recreation. deleteNotifications scans the application's
 * contactMaps for entries whose senderId matches the other user's "userID" metadata, and deletes
 * FCMUserNotification/<own userId>/<entry id> for each match.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.util.ArrayList;
import java.util.Map;

import sdk.chat.ui.ChatSDKUI;
import sdk.chat.ui.activities.ChatActivity;
import sdk.chat.ui.fragments.ChatFragment;

public class CustomChatActivity extends ChatActivity {
    @Override
    protected int getLayout() {
        return R.layout.custom_activity_chat;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateThread(savedInstanceState);

        initViews();

        // This call reads thread, so it runs after updateThread and initViews.
        deleteNotifications();

        // On recreation the fragment manager has already restored the fragment into
        // chatViewWrapper. Adding another one here would put a second chat fragment in the same
        // container.
        if (savedInstanceState == null) {
            chatFragment = ChatSDKUI.getChatFragment(thread);

            // Then add a fragment to the chat Activity
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chatViewWrapper, chatFragment)
                    .commit();
        }
        else {
            // getting the fragment already created
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatViewWrapper);
        }

    }

    private void deleteNotifications() {
        if (FenreVoApplication.getInstance().contactMaps != null && !FenreVoApplication.getInstance().contactMaps.isEmpty()) {

            // List of maps
            ArrayList<Map<String, Object>> mapList = FenreVoApplication.getInstance().contactMaps;

            String userId = FenreVoApplication.getInstance().userId.toString();
            String otherUserId = thread.otherUser().metaStringForKey("userID"); // User ID in Realtime database
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();

            for (Map<String, Object> dataMap : mapList) {
                String senderId = (String) dataMap.get("senderId");
                String ckey = (String) dataMap.get("id");

                // The match ignores case. Every matching entry gets its own removal, so several
                // notifications from the same sender are all cleared.
                if (senderId.equalsIgnoreCase(otherUserId)) {
                    // Delete notification from node
                    DatabaseReference userNotifications = databaseRef.child("FCMUserNotification")
                            .child(userId);

                    DatabaseReference keyDelete = userNotifications.child(ckey);

                    // Each removal runs asynchronously, and its listeners only log the outcome;
                    // the activity does not wait for them.
                    keyDelete.removeValue()
                            .addOnSuccessListener(CustomChatActivity::onNotificationDeleted)
                            .addOnFailureListener(CustomChatActivity::onNotificationDeleteError);
                }
            }
        }
    }

    private static void onNotificationDeleted(Void v) {
        System.out.println("Notification deleted successfully.");
    }

    private static void onNotificationDeleteError(Exception e) {
        System.err.println("Error while deleting notification: " + e.getMessage());
    }
}
