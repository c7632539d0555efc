/*
 * Customizes the library chat screen for one thread: it uses its own layout, hides the attachment
 * button and options menu, ignores user clicks in the message list, and shows the other user's
 * status text. The thread is set in the constructor, so it is ready when onCreateView and onResume
 * read thread.otherUser(). Each time the screen resumes on a public thread, the current user is
 * also added as a member.
 */
package app.talnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

import sdk.chat.core.dao.Thread;
import sdk.chat.core.dao.User;
import sdk.chat.core.interfaces.ThreadType;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.ui.extras.R;
import sdk.chat.ui.fragments.ChatFragment;

public class ChatThreadFragment extends ChatFragment {

    public ChatThreadFragment(Thread thread) {
        setThread(thread);
    }

    /**
     * Disables the action bar on the first click, so later clicks produce no response.
     */
    private void onActionBarClicked(View v) {
        chatActionBar.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(false);
        updateOptionsButton();

        chatActionBar.setOnClickListener(v -> {
            onActionBarClicked(v);
        });

        // get other user's status
        String userStatus = thread.otherUser().getStatus();
        // display
        chatActionBar.subtitleTextView.setText(userStatus);
        // The status text is filled in but the subtitle is hidden; onResume refreshes the text and
        // leaves this visibility unchanged.
        chatActionBar.subtitleTextView.setVisibility(View.GONE);

        // no action on user clicks
        ((MessagesListAdapter) chatView.getMessagesList().getAdapter()).setUserClickListener(null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(thread.typeIs(ThreadType.Public)) {
            User currentUser = ChatSDK.currentUser();
            // subscribe() with no callbacks starts the add without handling its result.
            ChatSDK.thread().addUsersToThread(thread, currentUser).subscribe();
        }

        // get other user's status
        String userStatus = thread.otherUser().getStatus();
        // display
        chatActionBar.subtitleTextView.setText(userStatus);
    }

    @Override
    public void updateOptionsButton() {
        View attachmentButton = input.findViewById(R.id.attachmentButton);
        attachmentButton.setVisibility(View.GONE);

        View attachmentButtonSpace = input.findViewById(R.id.attachmentButtonSpace);
        // The spacer shows only while no messages are selected; once any are selected it is hidden
        // as well.
        attachmentButtonSpace.setVisibility(chatView.getSelectedMessages().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayout() {
        return com.zalvito.fenrevo.R.layout.custom_fragment_chat;
    }
}
