/*
 * Shows the user's friends in a vertical RecyclerView. onCreateView creates the list and takes the
 * shared ImageLoader. onViewCreated then fetches contacts of type Friend from the chat SDK, wraps
 * them in a UserListAdapter with that loader, and keeps the soft keyboard hidden for the host
 * window.
 */
package app.talnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UserListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.R;

import java.util.List;

import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

public class FriendsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        imageLoader = ImageLoader.getInstance();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.friends_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadFriends needs recyclerView and imageLoader, both set in onCreateView, which runs
        // before this callback.
        loadFriends();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


    }
    private void loadFriends(){
        List<User> friends = ChatSDK.contact().contactsWithType(ConnectionType.Friend);
        UserListAdapter adapter = new UserListAdapter(friends, imageLoader);
        // Prints the friend list to standard output each time it is loaded.
        System.out.println("friends = " + friends);

        recyclerView.setAdapter(adapter);
    }

}
