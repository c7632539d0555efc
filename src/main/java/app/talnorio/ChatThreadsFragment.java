/*
 * Lists the user's one-to-one chat threads in a vertical RecyclerView, leaving out threads with an
 * empty display name and threads whose other user's "userID" metadata appears in the application's
 * contactIds. onCreateView builds the list view and takes the shared ImageLoader. onViewCreated
 * then filters the threads and attaches a ThreadListAdapter that receives both.
 */
package app.talnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ThreadListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.util.Iterator;
import java.util.List;

import sdk.chat.core.dao.Thread;
import sdk.chat.core.dao.User;
import sdk.chat.core.interfaces.ThreadType;
import sdk.chat.core.session.ChatSDK;

public class ChatThreadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_chats, container, false);

        imageLoader = ImageLoader.getInstance();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.chats_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadThreads();
    }

    /**
     * Filters the list returned by getThreads in place through its iterator, so the adapter
     * receives that same list object after the removals.
     */
    private void loadThreads(){

        List<Thread> threads = ChatSDK.thread().getThreads(ThreadType.Private1to1);

        // Each continue just moves to the next thread; since this is the only loop, the label
        // changes nothing.
        os_abuse:
        for (Iterator<Thread> iterator = threads.iterator(); iterator.hasNext(); ) {
            Thread thread = iterator.next();
            User user = thread.otherUser();
            // drop threads without a display name
            if (thread.getDisplayName().isEmpty()) {
                iterator.remove();
                continue os_abuse;
            }
            // check contact id
            String userID = user.metaStringForKey("userID");
            // Example: with contactIds holding "u1", a thread whose other user has userID "u1" is
            // dropped even though its display name is not empty.
            if (FenreVoApplication.getInstance().contactIds.contains(userID)) {
                iterator.remove();
                continue os_abuse;
            }
        }
        ThreadListAdapter adapter = new ThreadListAdapter(threads, imageLoader);
        recyclerView.setAdapter(adapter);
    }
}
