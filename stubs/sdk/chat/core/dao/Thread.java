// Stand-in for the chat SDK's conversation record (sdk.chat.core.dao.Thread), kept in memory by
// ThreadHandler: its type (ThreadType bits), members and messages.
package sdk.chat.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.chat.core.session.ChatSDK;

public class Thread {

    private final String entityID;
    private final int type;
    private String displayName = "";
    private final List<User> members = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    public Thread(String entityID, int type) {
        this.entityID = entityID;
        this.type = type;
    }

    public String getEntityID() {
        return entityID;
    }

    public int getType() {
        return type;
    }

    /** True when this thread's type shares a bit with the given ThreadType value. */
    public boolean typeIs(int type) {
        return (this.type & type) != 0;
    }

    /** Never null: a thread without a name has "". */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public List<User> getMembers() {
        return new ArrayList<>(members);
    }

    public void addUser(User user) {
        if (!members.contains(user)) {
            members.add(user);
        }
    }

    /** The first member who is not the current user, or null when there is none. */
    public User otherUser() {
        User current = ChatSDK.currentUser();
        for (User user : members) {
            if (current == null || !user.getEntityID().equals(current.getEntityID())) {
                return user;
            }
        }
        return null;
    }

    /** Oldest first. */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
