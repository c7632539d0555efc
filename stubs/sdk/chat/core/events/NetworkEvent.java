// Stand-in for the chat SDK's event (sdk.chat.core.events.NetworkEvent), sent through EventSource.
package sdk.chat.core.events;

import sdk.chat.core.dao.User;

public class NetworkEvent {

    private final EventType type;
    private final User user;

    public NetworkEvent(EventType type, User user) {
        this.type = type;
        this.user = user;
    }

    public EventType getType() {
        return type;
    }

    /** The contact the event is about; null for ContactsUpdated. */
    public User getUser() {
        return user;
    }

    public boolean typeIs(EventType type) {
        return this.type == type;
    }

    @Override
    public String toString() {
        return "NetworkEvent " + type + (user != null ? " " + user.getEntityID() : "");
    }
}
