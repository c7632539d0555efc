// Stand-in for the chat SDK's chat fragment (sdk.chat.ui.fragments.ChatFragment): shows a thread's
// messages and sends text ones. The subclass's layout must hold a ChatActionBar (id chatActionBar),
// a ChatView (id chatView) and an input bar (id input) with attachmentButton, attachmentButtonSpace,
// messageInput (EditText) and messageSendButton; the ids are the chat UI's (sdk.chat.ui.extras.R).
package sdk.chat.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.utils.Strings;
import sdk.chat.ui.extras.R;
import sdk.chat.ui.views.ChatActionBar;
import sdk.chat.ui.views.ChatView;

public abstract class ChatFragment extends AbstractChatFragment {

    protected ChatActionBar chatActionBar;
    protected ChatView chatView;
    protected View input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        chatActionBar = rootView.findViewById(R.id.chatActionBar);
        chatView = rootView.findViewById(R.id.chatView);
        input = rootView.findViewById(R.id.input);
        chatActionBar.titleTextView.setText(Strings.nameForThread(thread));
        chatView.bind(thread, this::updateOptionsButton);
        EditText messageInput = input.findViewById(R.id.messageInput);
        input.findViewById(R.id.messageSendButton).setOnClickListener(v -> sendMessage(messageInput));
        updateOptionsButton();
        return rootView;
    }

    /** Called when the message selection changes. Only text is sent, so the attachment button stays hidden. */
    public void updateOptionsButton() {
        input.findViewById(R.id.attachmentButton).setVisibility(View.GONE);
    }

    private void sendMessage(EditText messageInput) {
        String text = messageInput.getText().toString().trim();
        if (!text.isEmpty()) {
            chatView.addMessage(ChatSDK.thread().sendMessageWithText(thread, text));
            messageInput.setText("");
        }
    }
}
