/*
 * Shows the application's contactMaps entries as a notification list, or an empty-state message
 * when there are none. onAttach requires the host to implement OnNoteClickedListener and keeps a
 * reference to it. onViewCreated hands that listener, together with the shared list, to a
 * NotificationListAdapter.
 */
package app.talnorio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NotificationListAdapter;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.util.ArrayList;
import java.util.Map;

public class NotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    OnNoteClickedListener listener;

    /**
     * Declares no methods; implementing it only marks a host that onAttach will accept.
     */
    public interface OnNoteClickedListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnNoteClickedListener) context;
        } catch (ClassCastException e) {
            // Rethrows with the host's description in the message; attaching fails for any context
            // that does not implement the interface.
            throw new ClassCastException(context.toString()
                    + " must implement OnNoteClickedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.alerts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is shown first and hidden only when contactMaps is non-null and
        // non-empty; otherwise the list gets no adapter.
        emptyView.setVisibility(View.VISIBLE);
        if (FenreVoApplication.getInstance().contactMaps != null && !FenreVoApplication.getInstance().contactMaps.isEmpty()) {
            ArrayList<Map<String, Object>> notes = FenreVoApplication.getInstance().contactMaps;
            emptyView.setVisibility(View.GONE);

            NotificationListAdapter adapter = new NotificationListAdapter(listener, notes);
            recyclerView.setAdapter(adapter);
        }

    }


}
