/*
 * Sends push notifications through a callable Cloud Function and keeps Realtime Database records
 * tied to users: a per-user notification inbox, name-search entries, and cross-reference records
 * linking an app user id to the chat SDK's uid. sendNotification builds a payload from the
 * sender's stored preferences and the chosen type, then calls the function. When the call
 * completes, handleSendResult may write that same payload to the inbox. saveNameSearch writes a
 * name entry only when its key is free; after that write succeeds, deleteOldNameSearches removes
 * the user's other entries. All database work is asynchronous: results arrive on listeners or
 * callback interfaces, and the lookups report null when a node is missing.
 */
package com.zalvito.fenrevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Map;

import sdk.chat.core.session.ChatSDK;

public class ChatFirebaseHelper {

    /**
     * Decides whether to keep the payload once the call completes. A failed call of any type is
     * written to the inbox. A successful call is written unless its type string equals
     * "your_turn", ignoring case. For example, a successful friend_request send is stored and a
     * successful your_turn send is not.
     */
    private static void handleSendResult(String notification_type, String mg_user_fbid, Map notification_data, Task task) {
        if (task.isSuccessful()) {
            HttpsCallableResult result = (HttpsCallableResult) task.getResult();
            System.out.println("Notifications: sent");

            // Turn notifications are not stored after a successful send
            if (!notification_type.equalsIgnoreCase("your_turn")) {
                ChatFirebaseHelper.writeUserNotification(mg_user_fbid, notification_data);
            }
        } else {
            System.out.println("Notifications: error! = " + task.getException().getMessage());
            ChatFirebaseHelper.writeUserNotification(mg_user_fbid, notification_data);
        }
    }

    /**
     * sendNotification maps each constant to a type string, a title and a message. The type
     * strings differ from the constant names; for example, THEIR_TURN becomes "your_turn".
     */
    public enum NotificationType {
        THEIR_TURN,
        SEND_INVITE,
        FRIEND_REQUEST,
        CHAT_MESSAGE,
        GROUP_INVITE,
        GROUP_REQUEST,
        ACTIVITY_LIKE,
        COMMENT_REPLY,
        ACTIVITY_MENTION
    }

    /**
     * userId is the recipient; it goes into the payload and is also the inbox key if the payload
     * is stored afterwards. body is used only for SEND_INVITE, where it is appended to the invite
     * text. threadId is kept only for CHAT_MESSAGE, ACTIVITY_LIKE and COMMENT_REPLY; every other
     * branch clears it to "".
     */
    public static void sendNotification(Context context, NotificationType type, String userId, String body, String threadId) {
        // The sender's identity is read from default shared preferences. With nothing stored, the
        // sender id is 0 and the name is null, so the message text would begin with "null".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long senderUserId = prefs.getLong("userID", 0);
        String senderUsername = prefs.getString("username", null);

        String notificationText = "";
        String notificationType = "";
        String title = "";

        switch (type) {
            case THEIR_TURN:
                notificationText = senderUsername + " has played their turn.";
                notificationType = "your_turn";
                title = "Your Turn";
                threadId = "";
                break;
            case SEND_INVITE:
                notificationText = senderUsername + " has invited you to play " + body;
                notificationType = "your_turn_invite";
                title = "Game Invite";
                threadId = "";
                break;
            case FRIEND_REQUEST:
                notificationText = senderUsername + " has sent you a friend request.";
                notificationType = "friend_request";
                title = "Friend Request";
                threadId = "";
                break;
            case CHAT_MESSAGE:
                notificationText = senderUsername + " has sent you a chat message.";
                notificationType = "chat_message";
                title = "New Chat Message";
                break;
            case GROUP_INVITE:
                notificationText = senderUsername + " has invited you to join a group.";
                notificationType = "invite_to_join_group";
                title = "Group Invite";
                threadId = "";
                break;
            case GROUP_REQUEST:
                notificationText = senderUsername + " wants to join your group.";
                notificationType = "request_to_join_group";
                title = "Group Request";
                threadId = "";
                break;
            case ACTIVITY_LIKE:
                notificationText = senderUsername + " liked your activity.";
                notificationType = "activity_like";
                title = "Activity Like";
                break;
            case COMMENT_REPLY:
                notificationText = senderUsername + " replied to your comment.";
                notificationType = "comment_reply";
                title = "Comment Reply";
                break;
            case ACTIVITY_MENTION:
                notificationText = senderUsername + " mentioned you in an activity.";
                notificationType = "activity_mention";
                title = "Activity Mention";
                threadId = "";
                break;
            // Reached by none of the current constants. It leaves the text and type empty, and the
            // title keeps its initial "".
            default:
                notificationText = "";
                notificationType = "";
                threadId = "";
                break;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The completion lambda can capture only effectively final locals, and notificationType is
        // reassigned in the switch, so it is copied here first.
        final String finalNotificationType = notificationType;

        // This one map is sent to the function and may later be written to the inbox, so its keys
        // become the stored record's fields. senderId is sent as a string, timestamp stays a long,
        // and read starts as false.
        Map<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("body", notificationText);
        data.put("senderId", String.valueOf(senderUserId));
        data.put("threadId", threadId);
        data.put("userId", userId);
        data.put("read", false);
        data.put("type", notificationType);
        data.put("timestamp", currentTimeMillis);

        // The call is asynchronous: sendNotification returns before any result, and
        // handleSendResult runs later in the completion listener.
        FirebaseFunctions.getInstance()
                .getHttpsCallable("sendNotificationNew")
                .call(data)
                .addOnCompleteListener(task -> handleSendResult(finalNotificationType, userId, data, task));
    }

    /**
     * Appends data under FCMUserNotification/<userId> with a push-generated key. Repeated writes
     * of the same payload therefore create separate entries instead of overwriting each other.
     */
    public static void writeUserNotification(String userId, Map<String, Object> data) {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        // push() only generates a new unique child key. The write is done below by setValue on the
        // same path, rebuilt from that key.
        DatabaseReference notificationRef = rootRef.child("FCMUserNotification").child(userId).push();

        String notificationId = notificationRef.getKey();
        if (notificationId != null) {
            rootRef.child("FCMUserNotification").child(userId).child(notificationId).setValue(data);
            System.out.println("Notifications: FCMUserNotification written");
        }
    }

    /**
     * Finds every NameSearch entry whose a11yId child equals a11yId and deletes all of them except
     * the one keyed newKey, in a single multi-path update where null values remove keys. Example:
     * entries "bob" and "robert" both carry a11yId 42 and newKey is "robert", so only "bob" is
     * removed. If nothing matches, or only newKey matches, no update is sent.
     */
    public void deleteOldNameSearches(String a11yId, String newKey) {
        DatabaseReference refUserNameSearch = FirebaseDatabase.getInstance().getReference("AAA_CHATPROD/NameSearch");

        Query queryA11yID = refUserNameSearch.orderByChild("a11yId").equalTo(a11yId);
        queryA11yID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Map<String, Object> updates = new HashMap<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey(); // Get child key
                        if (!key.equals(newKey)) {
                            updates.put(key, null); // Mark for deletion
                            Log.i("Firebase", "Old nameSearch to be deleted!");
                        }
                    }
                    if (!updates.isEmpty()) {
                        refUserNameSearch.updateChildren(updates, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    Log.i("Firebase", "Old nameSearch records deleted!");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Creates user_xref/<userId> with uid set to the current chat SDK user id, but only if no
     * record exists there. An existing record is left as is, even if it holds a different uid. The
     * existence check and the write are separate steps, not one atomic operation.
     */
    public void ensureUserXref(String userId) {
        DatabaseReference refUserXref = FirebaseDatabase.getInstance().getReference("AAA_CHATPROD/user_xref").child(userId);

        refUserXref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    Map<String, Object> xrefData = new HashMap<>();
                    xrefData.put("uid", ChatSDK.currentUserID());

                    refUserXref.setValue(xrefData, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                            if (error != null) {
                                Log.e("ChatSDK", "Error writing xref record: " + error.getMessage());
                            } else {
                                Log.i("ChatSDK", "xref record written!");
                            }
                        }
                    });
                } else {
                    Log.i("ChatSDK", "xref record exists!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("Firebase", "Database error: " + error.getMessage());
            }
        });
    }

    /**
     * A null userId or name returns without writing anything. The new entry is keyed by the
     * cleaned name, so two users with the same cleaned name compete for one key.
     */
    public void saveNameSearch(String userId, String name) {
        if (userId == null || name == null) {
            return;
        }

        // Example: "Ann.B" becomes "AnnB", which has 4 characters and so becomes "annb". "A.l"
        // becomes "Al" and keeps its case.
        String cleanedA11yId = sanitizeKey(name);
        String cfName = (cleanedA11yId.length() > 3) ? cleanedA11yId.toLowerCase() : cleanedA11yId; // Only names longer than 3 characters are lowercased

        DatabaseReference refUserNameSearch = FirebaseDatabase.getInstance()
                .getReference("AAA_CHATPROD/NameSearch").child(cfName);

        refUserNameSearch.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the key already exists, whether it belongs to this user or another, nothing
                // is written and no cleanup runs.
                if (!snapshot.exists()) {
                    // Create new entry in nameSearch
                    Map<String, Object> nameSearch = new HashMap<>();
                    nameSearch.put("fbId", ChatSDK.currentUserID());
                    nameSearch.put("a11yId", userId);
                    nameSearch.put("name", name);
                    // image-url is added only when the current user has an avatar URL.
                    if (ChatSDK.currentUser().getAvatarURL() != null)
                        nameSearch.put("image-url", ChatSDK.currentUser().getAvatarURL());

                    Log.e("ChatSDK", "User NameSearch saved:");

                    refUserNameSearch.setValue(nameSearch, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (databaseError != null) {
                                Log.e("ChatSDK", "Data could not be saved: " + databaseError.getMessage());
                            } else {
                                // Old entries are removed only after the new entry is saved, so
                                // the user is not left without an entry in between. Passing the
                                // new key keeps it out of the deletion.
                                deleteOldNameSearches(userId, cfName);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * onSuccess receives null when the node is missing, so callers must check for null. onError is
     * called only when the read is cancelled.
     */
    public interface UserIdCallback {
        void onSuccess(String userId);

        void onError(DatabaseError error);
    }

    /**
     * Reads users/<firebaseId>/meta/userID once and passes the string value, or null if absent, to
     * the callback.
     */
    public void fetchUserIdFromMeta(String firebaseId, UserIdCallback callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference().
                child("AAA_CHATPROD/users").child(firebaseId).child("meta/userID");

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String userId = dataSnapshot.getValue(String.class);
                    callback.onSuccess(userId);
                } else {
                    callback.onSuccess(null); // No user ID found
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onError(databaseError);
            }
        });
    }

    /**
     * Same contract as UserIdCallback: onSuccess gets null for a missing node, and onError is
     * called on cancellation.
     */
    public interface UidCallback {
        void onSuccess(String userId);

        void onError(DatabaseError error);
    }

    /**
     * Reads, once, the uid stored in the user_xref record that ensureUserXref creates for
     * mgUserId.
     */
    public void fetchUidFromXref(String mgUserId, UidCallback callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference().
                child("AAA_CHATPROD/user_xref").
                child(mgUserId).
                child("uid");

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String userId = dataSnapshot.getValue(String.class);
                    callback.onSuccess(userId);
                } else {
                    callback.onSuccess(null); // No user ID found
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onError(databaseError);
            }
        });
    }

    /**
     * Strips every occurrence of each listed character and leaves all other characters, including
     * spaces; for example, "j.d#1" becomes "jd1". Input made only of these characters becomes "",
     * and a null input throws at the first replace.
     */
    public String sanitizeKey(String input) {
        // Remove characters that Firebase forbids in keys
        String[] forbiddenChars = {".", "#", "$", "[", "]", "/"};
        for (String forbiddenChar : forbiddenChars)
            input = input.replace(forbiddenChar, "");
        return input;
    }
}
