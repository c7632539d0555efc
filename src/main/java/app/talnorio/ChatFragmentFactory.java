/*
 * Supplies a ChatThreadFragment, newly created and bound to the given thread, on each call to
 * provide.
 */
package app.talnorio;

import sdk.chat.core.dao.Thread;
import sdk.chat.ui.ChatSDKUI;
import sdk.chat.ui.fragments.AbstractChatFragment;

public class ChatFragmentFactory implements ChatSDKUI.ChatFragmentProvider {
    @Override
    public AbstractChatFragment provide(Thread thread) {
        return new ChatThreadFragment(thread);
    }
}
