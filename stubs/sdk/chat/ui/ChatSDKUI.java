// Stand-in for the chat SDK's UI entry point (sdk.chat.ui.ChatSDKUI): the app's provider of the
// fragment that shows a thread.
package sdk.chat.ui;

import sdk.chat.core.dao.Thread;
import sdk.chat.ui.fragments.AbstractChatFragment;

public class ChatSDKUI {

    public interface ChatFragmentProvider {
        AbstractChatFragment provide(Thread thread);
    }

    private static ChatFragmentProvider chatFragmentProvider;

    public static void setChatFragmentProvider(ChatFragmentProvider provider) {
        chatFragmentProvider = provider;
    }

    public static AbstractChatFragment getChatFragment(Thread thread) {
        if (chatFragmentProvider == null) {
            throw new IllegalStateException("No chat fragment provider set");
        }
        return chatFragmentProvider.provide(thread);
    }
}
