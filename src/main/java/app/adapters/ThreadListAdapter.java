/*
 * Binds chat threads to list_item_chats rows showing the thread name, the other user's avatar and
 * the last message text. A row has three tap targets. The avatar maps the other user's entity id
 * to an app user id through ChatFirebaseHelper and opens PlayerProfileActivity. The row itself
 * opens the chat. The delete button asks for confirmation, then deletes through ChatSDK off the
 * main thread and removes the row only after success. One lastClickTime field debounces avatar
 * taps across all rows.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.PlayerProfileActivity;

import java.util.List;

import io.reactivex.CompletableObserver;

import sdk.chat.core.session.ChatSDK;

/**
 * Adapter over the caller's list of chat threads. The constructor keeps the list reference, so
 * removals in deleteThread also change the caller's list.
 */
public class ThreadListAdapter extends RecyclerView.Adapter<ThreadListAdapter.ThreadViewHolder> {

    private List<sdk.chat.core.dao.Thread> threads;
    /**
     * Supplied by the caller and used to load remote avatars into the row ImageView.
     */
    private ImageLoader imageLoader;
    /**
     * One value for the whole adapter, so an avatar tap on any row blocks avatar taps on every row
     * for 500 ms. For example, a tap at 10,000 ms is accepted, one at 10,400 ms is ignored (400 is
     * not over 500), and one at 10,501 ms is accepted. Starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;


    /**
     * Holds the avatar, the two text views and the delete button of one row.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView authorName;
        ImageButton deleteButton;

        public ThreadViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.avatar);
            name = v.findViewById(R.id.name);
            authorName = v.findViewById(R.id.author_name);
            deleteButton = v.findViewById(R.id.delete_button);
        }
    }

    public ThreadListAdapter(List<sdk.chat.core.dao.Thread> threads, ImageLoader imageLoader) {
        this.threads = threads;
        this.imageLoader = imageLoader;
    }

    @Override
    public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chats, parent, false);
        ThreadListAdapter.ThreadViewHolder holder = new ThreadListAdapter.ThreadViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThreadListAdapter.ThreadViewHolder holder, int position) {
        sdk.chat.core.dao.Thread thread = threads.get(position);

        // The authorName view shows the thread's display name, while the name view shows the last
        // message below.
        holder.authorName.setText(thread.getDisplayName());

        // Requires thread.otherUser() to return a user, since getAvatarURL is called on it
        // directly.
        String imageURL = thread.otherUser().getAvatarURL();
        if (imageURL != null) {
            imageLoader.displayImage(imageURL, holder.avatar);
        } else {
            // Cancels any load still pending from an earlier bind of this recycled view, so it
            // cannot overwrite the placeholder set next.
            imageLoader.cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.generic_user);
        }

        if (thread.getLastMessage() != null) {
            holder.name.setText("Last: " + thread.getLastMessage().getText());
        } else {
            // Clearing the text keeps a recycled row from showing the previous thread's last
            // message.
            holder.name.setText("");
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disable rapid clicks
                long currentTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted avatar tap on any row are dropped, and
                // lastClickTime is not updated for them.
                if (currentTime - lastClickTime > 500) { // 500ms debounce
                    lastClickTime = currentTime;

                    // The thread is re-read at the current position, not the bound one, so it
                    // matches what the row shows now.
                    sdk.chat.core.dao.Thread clickedThread = threads.get(holder.getAdapterPosition());
                    ChatFirebaseHelper helper = new ChatFirebaseHelper();
                    // The chat user's entity id is mapped asynchronously to the app user id that
                    // PlayerProfileActivity takes as "theirUserID".
                    helper.fetchUserIdFromMeta(clickedThread.otherUser().getEntityID(), new ChatFirebaseHelper.UserIdCallback() {
                        @Override
                        public void onError(com.google.firebase.database.DatabaseError error) {
                            Log.e("ChatSDK", "db error getting id error = "+error.getMessage());

                        }

                        @Override
                        public void onSuccess(String userId) {
                            String gotID = userId;

                            // Without a mapped id, nothing opens and the failure is only logged.
                            if (gotID != null) {
                                Context context2 = v.getContext();
                                Intent intent = new Intent(context2, PlayerProfileActivity.class);
                                intent.putExtra("theirUserID", gotID);
                                context2.startActivity(intent);
                            } else {
                                Log.e("ChatSDK", "error getting id");
                            }
                        }
                    });
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                sdk.chat.core.dao.Thread clickedThread = threads.get(holder.getAdapterPosition());

                Context context = view.getContext();
                // Opening the chat needs only the thread's entity id.
                ChatSDK.ui().startChatActivityForID(context, clickedThread.getEntityID());

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread is fixed when the delete button is tapped, so Yes deletes the thread
                // that was tapped even if rows shift while the dialog is open.
                sdk.chat.core.dao.Thread threadToDelete = threads.get(holder.getAdapterPosition());

                AlertDialog.Builder builder  = new AlertDialog.Builder(v.getContext());

                builder.setTitle("Delete Conversation");
                builder.setMessage("Are you sure you want to delete this chat conversation?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete the thread now
                        deleteThread(threadToDelete);

                    }
                });

                // No only closes the dialog; the list and the thread are untouched.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog  = builder.create();
                dialog.show();


            }

        });

    }
    @Override
    public int getItemCount() {
        return threads.size();
    }

    /**
     * Runs the delete on the io scheduler and observes on the main thread, so the toast and
     * adapter notification happen on the UI thread. The row is looked up by indexOf when the
     * delete completes, because its position may have changed. For example, with [A, B, C],
     * deleting B removes index 1 and calls notifyItemRemoved(1).
     */
    private void deleteThread(final sdk.chat.core.dao.Thread threadToDelete){

        ChatSDK.thread().deleteThread(threadToDelete)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // No subscription handling needed
                    }

                    @Override
                    public void onComplete() {
                        // Uses the application context, so the toast does not depend on the row
                        // view or the dialog still existing.
                        Toast.makeText(FenreVoApplication.getInstance().getApplicationContext(),
                                "Thread deleted successfully",
                                Toast.LENGTH_SHORT).show();

                        // Remove the item from the list and notify the adapter
                        int position = threads.indexOf(threadToDelete);

                        // An index of -1 means the thread is no longer in the list, so nothing is
                        // removed or notified.
                        if (position > -1) {
                            threads.remove(position);
                            notifyItemRemoved(position); // Updates the UI dynamically
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is left as it was and only a toast shows the
                        // message.
                        Toast.makeText(FenreVoApplication.getInstance().getApplicationContext(),
                                "Error deleting thread: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });


    }

}
