// Stand-in for the chat SDK's entry point (sdk.chat.core.session.ChatSDK): the handlers, the event
// bus and the application context, set up by ChatSDKFirebase.quickStartWithPatreon.
package sdk.chat.core.session;

import android.content.Context;

import sdk.chat.core.base.BaseContactHandler;
import sdk.chat.core.dao.User;
import sdk.chat.core.events.EventSource;
import sdk.chat.core.handlers.AuthHandler;
import sdk.chat.core.handlers.CoreHandler;
import sdk.chat.core.handlers.ThreadHandler;
import sdk.chat.core.interfaces.InterfaceAdapter;

public class ChatSDK {

    private static Context context;
    private static final CoreHandler core = new CoreHandler();
    private static final AuthHandler auth = new AuthHandler();
    private static final ThreadHandler thread = new ThreadHandler();
    private static final InterfaceAdapter ui = new InterfaceAdapter();
    private static final EventSource events = new EventSource();
    private static BaseContactHandler contact = new BaseContactHandler();

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setContactHandler(BaseContactHandler handler) {
        contact = handler;
    }

    public static Context ctx() {
        return context;
    }

    public static CoreHandler core() {
        return core;
    }

    public static AuthHandler auth() {
        return auth;
    }

    public static BaseContactHandler contact() {
        return contact;
    }

    public static ThreadHandler thread() {
        return thread;
    }

    public static InterfaceAdapter ui() {
        return ui;
    }

    public static EventSource events() {
        return events;
    }

    public static User currentUser() {
        return core.currentUser();
    }

    public static String currentUserID() {
        User user = core.currentUser();
        return user != null ? user.getEntityID() : null;
    }
}
