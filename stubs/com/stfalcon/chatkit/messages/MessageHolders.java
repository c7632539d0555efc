// Stand-in for ChatKit's view-holder registry (com.stfalcon.chatkit.messages.MessageHolders):
// a built-in text row, plus content types the app registers with its own holders and layouts.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.ArrayList;
import java.util.List;

public class MessageHolders {

    /** Tells whether a message has content of a registered type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    /** Base of every row holder; registered holders need a public (View) constructor. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    static class ContentType {
        final byte type;
        final Class<?> incomingHolder;
        final int incomingLayout;
        final Class<?> outcomingHolder;
        final int outcomingLayout;
        final ContentChecker<?> checker;

        ContentType(byte type, Class<?> incomingHolder, int incomingLayout, Class<?> outcomingHolder, int outcomingLayout,
                    ContentChecker<?> checker) {
            this.type = type;
            this.incomingHolder = incomingHolder;
            this.incomingLayout = incomingLayout;
            this.outcomingHolder = outcomingHolder;
            this.outcomingLayout = outcomingLayout;
            this.checker = checker;
        }
    }

    final List<ContentType> contentTypes = new ArrayList<>();

    public MessageHolders registerContentType(byte type, Class<? extends BaseMessageViewHolder<?>> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder<?>> outcomingHolder, int outcomingLayout,
                                              ContentChecker<?> contentChecker) {
        contentTypes.add(new ContentType(type, incomingHolder, incomingLayout, outcomingHolder, outcomingLayout, contentChecker));
        return this;
    }

    /** The built-in row: the text, with the sender's avatar before incoming messages. */
    static class TextMessageViewHolder extends BaseMessageViewHolder<IMessage> {

        private final MessagesListAdapter<?> adapter;
        private final ImageView avatar;
        private final TextView text;

        TextMessageViewHolder(Context context, boolean outgoing, MessagesListAdapter<?> adapter) {
            super(new LinearLayout(context));
            this.adapter = adapter;
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity((outgoing ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            avatar = outgoing ? null : new ImageView(context);
            if (avatar != null) {
                row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            }
            text = new TextView(context);
            row.addView(text);
        }

        @Override
        public void onBind(IMessage message) {
            // Only the text is bound here; ChatKit's built-in text rows also show the message time
            // taken from getCreatedAt.
            text.setText(message.getText());
            if (avatar == null) {
                return;
            }
            IUser user = message.getUser();
            // An empty avatar URL counts as present in this stub, so the avatar shows and
            // loadImage gets an empty string; ChatKit hides the avatar when the URL is empty as
            // well as when it is null.
            boolean show = adapter.imageLoader != null && user != null && user.getAvatar() != null;
            avatar.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                adapter.imageLoader.loadImage(avatar, user.getAvatar(), null);
            }
            MessagesListAdapter.OnUserClickListener listener = adapter.userClickListener;
            avatar.setOnClickListener(listener == null ? null : v -> listener.onUserClick(user));
        }
    }
}
