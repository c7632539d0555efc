/*
 * Binds users to list_item_friends rows showing avatar, name and status. A tap opens
 * PlayerProfileActivity with the user's "userID" meta value, and users without one are skipped.
 * Taps are debounced by one adapter-wide timestamp.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.PlayerProfileActivity;

import java.util.List;

import sdk.chat.core.dao.User;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private List<User> users;
    private ImageLoader imageLoader;

    /**
     * Shared by all rows: an accepted tap on any row blocks taps on every row for 500 ms. Starting
     * at 0 lets the first tap through.
     */
    private long lastClickTime = 0;


    public static class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView friendName;
        TextView friendLevel;


        public UserViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.avatar);
            friendName = v.findViewById(R.id.friend_name);
            friendLevel = v.findViewById(R.id.friend_level);

        }
    }

    public UserListAdapter(List<User> users, ImageLoader imageLoader) {
        this.users = users;
        this.imageLoader = imageLoader;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_friends, parent, false);
        UserViewHolder friendHolder =  new UserViewHolder(v);

        return friendHolder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        User friendUser = users.get(position);

        String avatarPicture = friendUser.getAvatarURL();
        if (avatarPicture != null) {
            imageLoader.displayImage(avatarPicture, holder.avatar);
        } else {
            // Cancels a load pending from an earlier bind of this recycled view before the generic
            // placeholder is set, so the old image cannot replace it.
            imageLoader.cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.generic_user);
        }

        holder.friendName.setText(friendUser.getName());
        // The friendLevel view shows the user's status string.
        holder.friendLevel.setText(friendUser.getStatus());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disable rapid clicks
                long currentTime = System.currentTimeMillis();
                // A tap at 1,000 ms after an accepted tap at 700 ms is dropped (300 is not over
                // 500). Dropped taps do not move lastClickTime.
                if (currentTime - lastClickTime > 500) { // 500ms debounce
                    lastClickTime = currentTime;


                    // Re-reads the user at the current position, shadowing the one captured at
                    // bind time.
                    User friendUser = users.get(holder.getAdapterPosition());

                    // Fetch the uid for the selected user
                    String theirFirebaseId = friendUser.metaStringForKey("userID");

                    // Check that we actually have an id
                    if (theirFirebaseId != null) {

                        Context context = v.getContext();
                        Intent intent = new Intent(context, PlayerProfileActivity.class);
                        // Only users with a "userID" meta value open a profile. Otherwise the tap
                        // is ignored, but it still counts toward the debounce.
                        intent.putExtra("theirUserID", theirFirebaseId);
                        context.startActivity(intent);

                    }


                }


            }
        });





    }

    @Override
    public int getItemCount() {
        return users.size();
    }

}
