// Stand-in for the chat SDK's message area (sdk.chat.ui.views.ChatView): a ChatKit MessagesList
// showing a thread's messages, newest at the bottom, with long-click selection.
package sdk.chat.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.chat.core.dao.Message;
import sdk.chat.core.dao.Thread;
import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;

public class ChatView extends FrameLayout {

    private final MessagesList messagesList;
    private MessagesListAdapter<MessageItem> adapter;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        messagesList = new MessagesList(context);
        addView(messagesList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the thread's messages; onSelectionChanged runs whenever the selection changes. */
    public void bind(Thread thread, Runnable onSelectionChanged) {
        // Passing no image loader makes ChatKit hide every avatar, so getAvatar's URL is never
        // loaded; unlike the SDK's own chat view, which shows senders' avatars, this one shows
        // none.
        adapter = new MessagesListAdapter<>(ChatSDK.currentUserID(), new MessageHolders(), null);
        adapter.enableSelectionMode(count -> onSelectionChanged.run());
        List<MessageItem> items = new ArrayList<>();
        for (Message message : thread.getMessages()) {
            items.add(new MessageItem(message));
        }
        adapter.addToEnd(items, true);
        messagesList.setAdapter(adapter);
    }

    public void addMessage(Message message) {
        adapter.addToStart(new MessageItem(message), true);
    }

    public MessagesList getMessagesList() {
        return messagesList;
    }

    public List<MessageItem> getSelectedMessages() {
        return adapter.getSelectedMessages();
    }

    /** A chat message as the ChatKit list shows it. */
    public static class MessageItem implements IMessage {

        private final Message message;

        MessageItem(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        @Override
        public String getId() {
            return message.getEntityID();
        }

        @Override
        public String getText() {
            return message.getText();
        }

        @Override
        public IUser getUser() {
            return new UserItem(message.getSender());
        }

        @Override
        public Date getCreatedAt() {
            return message.getDate();
        }
    }

    private static class UserItem implements IUser {

        private final User user;

        UserItem(User user) {
            this.user = user;
        }

        @Override
        public String getId() {
            return user.getEntityID();
        }

        @Override
        public String getName() {
            return user.getName();
        }

        @Override
        public String getAvatar() {
            return user.getAvatarURL();
        }
    }
}
