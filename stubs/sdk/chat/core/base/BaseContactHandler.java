// Stand-in for the chat SDK's contact handler base (sdk.chat.core.base.BaseContactHandler): the
// current user's contacts, each with its ConnectionType, kept in memory.
package sdk.chat.core.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import sdk.chat.core.dao.User;
import sdk.chat.core.events.EventType;
import sdk.chat.core.events.NetworkEvent;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

public class BaseContactHandler {

    private final Map<User, ConnectionType> contacts = new LinkedHashMap<>();

    public synchronized List<User> contactsWithType(ConnectionType type) {
        List<User> users = new ArrayList<>();
        for (Map.Entry<User, ConnectionType> entry : contacts.entrySet()) {
            if (entry.getValue() == type) {
                users.add(entry.getKey());
            }
        }
        return users;
    }

    /** A user has one connection: adding replaces any earlier type. */
    public Completable addContact(User user, ConnectionType type) {
        return Completable.fromAction(() -> {
            synchronized (this) {
                contacts.put(user, type);
            }
            ChatSDK.events().onNext(new NetworkEvent(EventType.ContactAdded, user));
        });
    }

    /** Removes the contact only when it has the given type. */
    public Completable deleteContact(User user, ConnectionType type) {
        return Completable.fromAction(() -> {
            boolean removed;
            synchronized (this) {
                removed = contacts.remove(user, type);
            }
            if (removed) {
                ChatSDK.events().onNext(new NetworkEvent(EventType.ContactDeleted, user));
            }
        });
    }

    /** Replaces all contacts at once, e.g. with the list read back from the server. */
    public void updateContacts(Map<User, ConnectionType> newContacts) {
        synchronized (this) {
            contacts.clear();
            contacts.putAll(newContacts);
        }
        ChatSDK.events().onNext(new NetworkEvent(EventType.ContactsUpdated, null));
    }
}
