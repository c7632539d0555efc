// Stand-in for the chat SDK's chat screen base (sdk.chat.ui.activities.ChatActivity). The subclass
// gives the layout and adds the chat fragment itself; this base finds the thread the screen was
// started for (InterfaceAdapter.THREAD_ENTITY_ID) and keeps it across recreation.
package sdk.chat.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import sdk.chat.core.dao.Thread;
import sdk.chat.core.interfaces.InterfaceAdapter;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.utils.Strings;
import sdk.chat.ui.fragments.AbstractChatFragment;

public abstract class ChatActivity extends FragmentActivity {

    protected Thread thread;
    protected AbstractChatFragment chatFragment;

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    /** Reads the thread from the saved state, else from the starting intent; finishes when it is unknown. */
    protected void updateThread(Bundle savedInstanceState) {
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String entityID = extras != null ? extras.getString(InterfaceAdapter.THREAD_ENTITY_ID) : null;
        thread = entityID != null ? ChatSDK.thread().getThreadForEntityID(entityID) : null;
        if (thread == null) {
            finish();
        }
    }

    /** Titles the screen with the thread's name. */
    protected void initViews() {
        if (thread != null) {
            setTitle(Strings.nameForThread(thread));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (thread != null) {
            outState.putString(InterfaceAdapter.THREAD_ENTITY_ID, thread.getEntityID());
        }
    }
}
