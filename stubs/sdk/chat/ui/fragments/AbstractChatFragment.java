// Stand-in for the chat SDK's chat fragment base (sdk.chat.ui.fragments.AbstractChatFragment): the
// thread shown and the root view built from the subclass's layout.
package sdk.chat.ui.fragments;

import androidx.fragment.app.Fragment;

import android.view.View;

import sdk.chat.core.dao.Thread;

public abstract class AbstractChatFragment extends Fragment {

    protected Thread thread;
    protected View rootView;

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    protected abstract int getLayout();
}
