/*
 * Shows notification maps (keys "type", "body", "senderId", "id") as rows whose icon and buttons
 * depend on the type. Friend-request rows get accept and reject buttons. Each button opens a
 * confirmation dialog; on Yes the entry is removed from the shared list and its record is deleted
 * from the Firebase Realtime Database under FCMUserNotification/<current user id>/<id>. Accepting
 * first resolves the sender to a chat user id through ChatFirebaseHelper and adds that user as a
 * Friend contact through ChatSDK; the row is removed only once that completes. Tapping a
 * chat_message row resolves the sender the same way and opens a one-to-one chat.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.talnorio.NotificationsFragment;

import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    private Set<String> notificationKeys = new HashSet<>();
    /**
     * Replaced in the constructor by the caller's list, so removals made here change the caller's
     * list too. The listener classes read and remove entries through their adapter reference.
     */
    ArrayList<Map<String, Object>> notifications = new ArrayList<>();

    private NotificationsFragment.OnNoteClickedListener listener;


    /**
     * Looks up the label, icon and all four buttons of one list_item_alerts row once, so binding
     * only has to set text, image and visibility.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView alertName;
        ImageView avatar;

        Button acceptButton;
        Button rejectButton;
        Button joinButton;
        Button ignoreButton;

        public NotificationViewHolder(View v) {
            super(v);
            alertName = v.findViewById(R.id.alert_name);
            avatar = v.findViewById(R.id.avatar);
            acceptButton = v.findViewById(R.id.accept_button);
            rejectButton = v.findViewById(R.id.reject_button);
            joinButton = v.findViewById(R.id.join_button);
            ignoreButton = v.findViewById(R.id.ignore_button);
        }
    }

    public NotificationListAdapter(NotificationsFragment.OnNoteClickedListener listener, ArrayList<Map<String, Object>> notifications) {
        this.notifications = notifications;
        this.listener = listener; // Set the listener
    }

    /**
     * Success callback for the removeValue task in deleteNotification. It only prints a message,
     * because the row has already been removed from the list before the delete is started.
     */
    private static void onDeleteSuccess(Void unused) {
        // Handle successful deletion
        System.out.println("Notification deleted successfully.");
    }

    /**
     * Failure callback for the removeValue task. It only prints to stderr, so the list row stays
     * removed even though the database record remains.
     */
    private static void onDeleteFailure(Exception e) {
        // Handle the error
        System.err.println("Error while deleting notification: " + e.getMessage());
    }

    /**
     * Builds the path from the app-wide current user id and the notification id, then removes that
     * node asynchronously. For example, userId 42 and id "abc" delete FCMUserNotification/42/abc.
     * Requires FenreVoApplication's userId to be set: a null Long makes toString throw a
     * NullPointerException before anything is deleted.
     */
    final void deleteNotification(String id) {
        // Access the Firebase Realtime Database
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        DatabaseReference usersRef = database.getReference();


        FenreVoApplication sharedApp = FenreVoApplication.getInstance();
        Long currentUser = sharedApp.userId;
        String stringCurrentUser = currentUser.toString();

        DatabaseReference ref = usersRef.child("FCMUserNotification").child(stringCurrentUser).child(id);

        // delete the data at the specified location
        ref.removeValue()
                .addOnSuccessListener(unused -> onDeleteSuccess(unused)) // Lambda function
                .addOnFailureListener(e -> onDeleteFailure(e)); // Lambda function

    }

    /**
     * Inflates without attaching to the parent (false), because RecyclerView attaches the view
     * itself.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alerts, parent, false);

        return new NotificationViewHolder(v);
    }

    /**
     * Each bind sets the text, hides every button, and then shows the parts that fit the type. The
     * type is cast without a check, so a missing "type" value throws a NullPointerException at
     * equalsIgnoreCase, and a value that is not a String throws a ClassCastException.
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

                // Get the notification data
                Map<String, Object> note = notifications.get(position);
                Log.e("Notification", "Note page notes: " + note);
                String type = (String) note.get("type");
                String content = (String) note.get("body");

                // The "body" value is shown as the row label.
                holder.alertName.setText(content);

                // Reset all buttons
                holder.acceptButton.setVisibility(View.GONE);
                // Hiding every button before the type check matters because holders are recycled.
                // Without it, a row that earlier showed a friend request would keep its accept and
                // reject buttons after being rebound to another type.
                holder.rejectButton.setVisibility(View.GONE);
                holder.joinButton.setVisibility(View.GONE);
                holder.ignoreButton.setVisibility(View.GONE);

                // Update UI based on type
                if (type.equalsIgnoreCase("friend_request")) {
                    // Friend requests are the only type that shows buttons. Their clicks are
                    // handled by the listeners attached at the end of this method.
                    holder.avatar.setImageResource(R.drawable.btnfriends);
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    holder.rejectButton.setVisibility(View.VISIBLE);
                } else if ( type.equalsIgnoreCase("chat_message")){
                    // Chat messages get only an icon. Their action is the row click handler below.
                    holder.avatar.setImageResource(R.drawable.chat_bubble_green);
                }

                // Set click listeners
                holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it gives the row's current index even
            // after earlier rows were removed. The type checked below, however, is the value
            // captured when the row was bound.
            Map<String, Object> notification = notifications.get(holder.getAdapterPosition());

            // Only chat_message rows react to a row tap; other types do nothing.
            if (type.equalsIgnoreCase("chat_message")) {
                Context context2 = v.getContext();
                // The sender id is mapped asynchronously to a chat SDK entity id. The context is
                // taken from the tapped view so the chat can be started from the callback.
                new ChatFirebaseHelper().fetchUidFromXref((String) notification.get("senderId"), new ChatFirebaseHelper.UidCallback() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onSuccess(String userChatId) {
                        // A null id means no mapping was found, and the tap has no effect.
                        if (userChatId != null) {
                            User userToChat = ChatSDK.core().getUserNowForEntityID(userChatId);
                            // Builds a one-to-one thread with that user and opens the chat
                            // activity for its entity id once the thread emits. Errors are only
                            // logged, and the returned Disposable is discarded, which the
                            // CheckResult suppression allows.
                            ChatSDK.thread().create1to1Thread(userToChat, null)
                                    .subscribe(thread -> ChatSDK.ui().startChatActivityForID(context2, thread.getEntityID()),
                                            throwable -> Log.e("Notification", "error creating thread", throwable));
                        }
                    }

                    @Override
                    public void onError(DatabaseError error) {
                        Log.e("Notification", "db error getting id error = " + error.getMessage());
                    }
                });
            }

        }

        });

                // A new listener is created on every bind. It keeps the holder so it can read the
                // row's current position when clicked.
                holder.acceptButton.setOnClickListener(new AcceptFriendClickListener(this, holder));


        holder.rejectButton.setOnClickListener(new RejectFriendClickListener(this, holder));


    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it drops as soon as a confirm listener removes an
        // entry.
        return notifications.size();
    }

    /**
     * Reads the tapped entry and asks for confirmation. Nothing changes until the user picks Yes;
     * No just closes the dialog.
     */
    class AcceptFriendClickListener implements View.OnClickListener {
        private final NotificationListAdapter adapter;
        private final NotificationViewHolder holder;

        AcceptFriendClickListener(NotificationListAdapter adapter, NotificationViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Get the notification data
            Map<String, Object> note = adapter.notifications.get(holder.getAdapterPosition());
            String senderId = (String) note.get("senderId"); // This is the other user's ID
            String id = (String) note.get("id"); // This is the notification ID to be deleted.

            // Show confirmation dialog
            new AlertDialog.Builder(v.getContext())
                    .setTitle("Accept Friend Request?")
                    .setMessage("Are you sure you want to add this friend?")
                    .setPositiveButton(android.R.string.yes, new AcceptFriendConfirmListener(this, senderId, note, id))
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }

        /**
         * Keeps the entry map itself rather than its position, so the removal after the
         * asynchronous lookup and contact add targets the right entry even if rows moved in the
         * meantime.
         */
        class AcceptFriendConfirmListener implements DialogInterface.OnClickListener {
            private final AcceptFriendClickListener clickListener;
            private final String senderId;
            private final Map<String, Object> note;
            private final String id;

            AcceptFriendConfirmListener(AcceptFriendClickListener clickListener, String senderId, Map<String, Object> note, String id) {
                this.clickListener = clickListener;
                this.senderId = senderId;
                this.note = note;
                this.id = id;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ChatFirebaseHelper helper = new ChatFirebaseHelper();
                // The chain is: map senderId to a chat user id, then AddContactCallback adds the
                // contact, then the row and database record are removed.
                helper.fetchUidFromXref(senderId, new AddContactCallback(this));

            }

            /**
             * Result handler for the id lookup. It reaches the adapter through
             * confirmListener.clickListener.adapter.
             */
            private class AddContactCallback implements ChatFirebaseHelper.UidCallback {

                private final AcceptFriendConfirmListener confirmListener;

                AddContactCallback(AcceptFriendConfirmListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                @Override
                public void onError(DatabaseError error) {
                    // On a lookup error the entry stays both in the list and in the database.
                    Log.e("Notification", "db error getting id error = " + error.getMessage());
                }

                @Override
                @SuppressLint("CheckResult")
                public void onSuccess(final String gotID) { // gotID is final

                    if (gotID != null) {
                        Log.e( "Notification", "retrieved id: "+gotID);
                        User friendUser = ChatSDK.core().getUserNowForEntityID(gotID);

                        // The row and the database record are removed only after addContact
                        // completes. If the add fails, the request stays and the error is only
                        // printed.
                        ChatSDK.contact().addContact(friendUser, ConnectionType.Friend)
                                .subscribe(() -> {
                                            // onComplete logic
                                            int index = confirmListener.clickListener.adapter.notifications.indexOf(note);
                                            // remove(Object) drops the first map equal to this
                                            // note. If the note is no longer in the list, index is
                                            // -1 and nothing is removed or notified.
                                            confirmListener.clickListener.adapter.notifications.remove(note);
                                            // The index is found before the note is removed, so
                                            // it still names the row that held the note.
                                            if (index >= 0) confirmListener.clickListener.adapter.notifyItemRemoved(index);
                                            // The database delete happens after the row is already
                                            // gone, so a failed delete is only printed.
                                            confirmListener.clickListener.adapter.deleteNotification(id); // Use the id here.
                                        },
                                        this::logAddContactError // Use the logAddContactError method.
                                );

                    } else {
                        Log.e( "Notification", "error getting id");
                    }
                } // end of onSuccess

                /**
                 * Error branch of the addContact subscription; the notification is left untouched.
                 */
                private void logAddContactError(Throwable throwable) {
                    System.err.println("Error adding contact: " + throwable.getMessage());
                }

            } // end of AddContactCallback
        } // End of AcceptFriendConfirmListener

    }

    /**
     * Like the accept path, but with no lookup: confirming removes the request straight away.
     */
    class RejectFriendClickListener implements View.OnClickListener {
        private final NotificationListAdapter adapter;
        private final NotificationViewHolder holder;

        RejectFriendClickListener(NotificationListAdapter adapter, NotificationViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Get the notification data
            Map<String, Object> note = adapter.notifications.get(holder.getAdapterPosition());

            String id = (String) note.get("id"); // delete

            // Show confirmation dialog
            new AlertDialog.Builder(v.getContext())
                    .setTitle("Reject Friend Request?")
                    .setMessage("Are you sure you want to reject this request?")
                    .setPositiveButton(android.R.string.yes, new RejectFriendConfirmListener(this, note, id))
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /**
         * Holds the entry map and its id, taken when the reject button was tapped.
         */
        class RejectFriendConfirmListener implements DialogInterface.OnClickListener { // 1. Inner class

            private final RejectFriendClickListener clickListener;
            private final Map<String, Object> note;
            private final String id;

            RejectFriendConfirmListener(RejectFriendClickListener clickListener, Map<String, Object> note, String id) { // 2. Constructor
                this.clickListener = clickListener;
                this.note = note;
                this.id = id;
            }

            /**
             * Removes the entry from the list, notifies the RecyclerView, and starts the database
             * delete, all without waiting. A failed delete is only printed and leaves the row
             * removed.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) { // 3. Access clickListener properties

                // Notify the adapter to update the UI
                clickListener.adapter.notifications.remove(note);
                clickListener.adapter.notifyItemRemoved(clickListener.holder.getAdapterPosition());

                // delete the notification
                clickListener.adapter.deleteNotification(id);

            }

        } // End RejectFriendConfirmListener class
    }
}
