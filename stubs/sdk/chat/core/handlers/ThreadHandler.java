// Stand-in for the chat SDK's thread handler (what ChatSDK.thread() returns): conversations and
// their messages, kept in memory.
package sdk.chat.core.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Single;
import sdk.chat.core.dao.Message;
import sdk.chat.core.dao.Thread;
import sdk.chat.core.dao.User;
import sdk.chat.core.interfaces.ThreadType;
import sdk.chat.core.session.ChatSDK;

public class ThreadHandler {

    private final List<Thread> threads = new CopyOnWriteArrayList<>();

    /**
     * The current user's one-to-one thread with the user, made on first request and named after
     * them. The meta values are not kept.
     */
    public Single<Thread> create1to1Thread(User user, Map<String, Object> meta) {
        return Single.fromCallable(() -> {
            User current = ChatSDK.currentUser();
            synchronized (this) {
                for (Thread thread : threads) {
                    List<User> members = thread.getMembers();
                    if (thread.typeIs(ThreadType.Private1to1) && members.size() == 2
                            && members.contains(current) && members.contains(user)) {
                        return thread;
                    }
                }
                Thread thread = new Thread(UUID.randomUUID().toString(), ThreadType.Private1to1);
                thread.addUser(current);
                thread.addUser(user);
                thread.setDisplayName(user.getName());
                threads.add(thread);
                return thread;
            }
        });
    }

    /** The current user's threads of the given type, as a new list. */
    public List<Thread> getThreads(int type) {
        List<Thread> result = new ArrayList<>();
        User current = ChatSDK.currentUser();
        for (Thread thread : threads) {
            if (thread.typeIs(type) && thread.getMembers().contains(current)) {
                result.add(thread);
            }
        }
        return result;
    }

    public Thread getThreadForEntityID(String entityID) {
        for (Thread thread : threads) {
            if (thread.getEntityID().equals(entityID)) {
                return thread;
            }
        }
        return null;
    }

    public Completable addUsersToThread(Thread thread, User user) {
        return Completable.fromAction(() -> thread.addUser(user));
    }

    public Completable deleteThread(Thread thread) {
        return Completable.fromAction(() -> threads.remove(thread));
    }

    /** Adds a text message from the current user to the thread and returns it. */
    public Message sendMessageWithText(Thread thread, String text) {
        Message message = new Message(UUID.randomUUID().toString(), ChatSDK.currentUser(), text, new Date());
        thread.addMessage(message);
        return message;
    }
}
