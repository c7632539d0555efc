// Stand-in for the chat SDK's core handler (what ChatSDK.core() returns): the users known by entity
// ID and the current user, kept in memory.
package sdk.chat.core.handlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Completable;
import sdk.chat.core.dao.User;

public class CoreHandler {

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private User currentUser;

    public User currentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /** The user with this entity ID, created empty on first request. */
    public User getUserNowForEntityID(String entityID) {
        return users.computeIfAbsent(entityID, id -> new User(nextId.getAndIncrement(), id));
    }

    /**
     * Publishes the current user's details. Users live only in this process's memory, where the
     * changes already are, so this completes once there is a current user and fails otherwise.
     */
    public Completable pushUser() {
        return Completable.defer(() -> currentUser != null
                ? Completable.complete()
                : Completable.error(new IllegalStateException("No current chat user")));
    }
}
