/*
 * Shows the contacts held in app.blocked as a sorted list and lets the user unblock one through a
 * confirmation dialog. loadBlockedUsers wraps each User in a BlockedUsersDTO, and refreshAdapter
 * rebuilds the adapter from that list. Tapping a row stores its User in selectedUser and opens the
 * dialog; the yes button passes that user to the chat SDK's deleteContact for the Blocked
 * connection type. On success the list is rebuilt from app.blocked, or the screen closes once
 * app.blocked is null or empty. The request callbacks only dismiss the progress dialog and drop
 * finished type 26 requests from pendingRequests.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.BlockedUsersDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

public class BlockListActivity extends DataDroidNoTitleActivity implements
        View.OnClickListener, RequestManager.RequestListener {

    private BlockedUsersAdapter adapter;
    private ListView listView;

    /**
     * Assigned in onCreate before the adapter exists, because every row's view holder reads its
     * fontGrobold typeface.
     */
    FenreVoApplication app;

    CallbackManager callbackManager;

    List<BlockedUsersDTO> blockedUsers;

    Button yesButton;
    Button noThanksButton;
    TextView blockText;
    /**
     * Points at the same list object as app.blocked, not at a copy, and is reassigned on each
     * load.
     */
    List<User> users;

    private ProgressDialog progressDialog;

    int selectedPosition;
    /**
     * Filled by showUnblockDialog from the tapped row. It is only logged; the unblock itself uses
     * selectedUser.
     */
    String selectedUserId = "";

    Dialog dialog;
    Resources resources;

    /**
     * Set by the item click listener to the User inside the tapped DTO, and read by the dialog's
     * yes button in onClick.
     */
    User selectedUser;

    /**
     * Cached in onCreate so the adapter's getView can inflate rows without looking the inflater up
     * each time.
     */
    LayoutInflater inflater;

    /**
     * Takes a string resource id and shows it in a custom centred short toast. Nothing is shown
     * while the activity is finishing.
     */
    private void showErrorToast(int string) {
        if(!(isFinishing())) {
            String message = resources.getString(string);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_error,
                    (ViewGroup) findViewById(R.id.error_layout));

            TextView text = (TextView) layout.findViewById(R.id.error_text);
            text.setText(message);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Caches a row's two TextViews so recycled rows skip findViewById. The id view is filled but
     * set INVISIBLE, so it keeps its space without being seen.
     */
    class BlockedUserViewHolder {
        private TextView nameView;
        private TextView idView;

        public BlockedUserViewHolder(View base) {
            this.nameView = (TextView)base.findViewById(R.id.blockedPlayerName);
            nameView.setTypeface(app.fontGrobold);
            this.idView = (TextView)base.findViewById(R.id.blockedPlayerId);
        }

        void bind(BlockedUsersDTO blockedUser) {
            nameView.setVisibility(View.VISIBLE);
            idView.setVisibility(View.INVISIBLE);

            nameView.setText(blockedUser.getName());
            idView.setText(blockedUser.getUserId());
        }
    }

    class BlockedUsersAdapter extends ArrayAdapter<BlockedUsersDTO> {

        public BlockedUsersAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Reuses convertView when the list hands one back and takes its holder from the view tag.
         * Only a fresh row is inflated, with a new holder stored in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockedUserViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_item_blocked_users, null);
                holder = new BlockedUserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BlockedUserViewHolder) convertView.getTag();
            }

            BlockedUsersDTO blockedUser = getItem(position);
            holder.bind(blockedUser);
            return convertView;
        }
    }

    /**
     * Notification is switched off while the rows are re-added, so the adapter redraws once at the
     * final notifyDataSetChanged instead of once per add. blockedUsers is sorted in place by
     * BlockedUsersDTO's natural ordering first, so the adapter order matches the sorted list.
     */
    private void refreshAdapter() {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        Collections.sort(blockedUsers);
        for (int i = 0; i < blockedUsers.size(); i++) {
            BlockedUsersDTO dto = blockedUsers.get(i);
            adapter.add(dto);
        }
        adapter.notifyDataSetChanged();

        if(blockedUsers.size() > 0) {
            Log.i("BlockListActivity", "Blocked users: " + blockedUsers);
        } else {
            Log.i("BlockListActivity", "No Blocked users!");
        }
    }

    /**
     * Builds a fresh DTO list on each call. refreshAdapter runs once per user inside the loop:
     * with three users the adapter is rebuilt three times, and the last pass holds all three. With
     * no users the adapter keeps whatever rows it already had.
     */
    private void loadBlockedUsers() {
        blockedUsers = new ArrayList<>();
        users = app.blocked;
        for(User user : users) {
            BlockedUsersDTO dto = new BlockedUsersDTO();
            dto.setUserId(user.getEntityID());
            dto.setName(user.getName());
            dto.setUser(user);
            blockedUsers.add(dto);
            refreshAdapter();
        }
    }

    /**
     * The result is observed on the main thread because the success handler either finishes the
     * activity or rebuilds the list adapter.
     */
    private void unblockUser(User user) {
        ChatSDK.contact()
                .deleteContact(user, ConnectionType.Blocked)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnblockSuccess,
                        BlockListActivity::onUnblockError);
    }

    /**
     * Decides from app.blocked as it stands when the deletion completes.
     */
    private void onUnblockSuccess() {
        List<User> blocked = app.blocked;
        if(blocked == null || blocked.size() < 1) {
            // close activity when last user is unblocked
            closeScreen();
        } else {
            loadBlockedUsers();
        }
    }

    private static void onUnblockError(Throwable throwable) {

    }

    /**
     * Creates a new Dialog on each call and stores it in the dialog field, so onClick dismisses
     * the most recent one. The window background is made transparent so only the custom layout is
     * drawn. Both buttons route to this activity's onClick.
     */
    protected void showUnblockDialog(final BlockedUsersDTO blockedUser) {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_block_list);

        noThanksButton = dialog.findViewById(R.id.blocklist_no_thanks_button);
        noThanksButton.setTypeface(app.fontGrobold);
        noThanksButton.setOnClickListener(this);

        yesButton = dialog.findViewById(R.id.blocklist_yes_button);
        yesButton.setTypeface(app.fontGrobold);
        yesButton.setOnClickListener(this);

        blockText = dialog.findViewById(R.id.blocklist_text);
        blockText.setTypeface(app.fontGrobold);

        selectedUserId = blockedUser.getUserId();
        // The blocked user's name fills the format argument of the unblock message string.
        blockText.setText(resources.getString(R.string.blocklist_unblock_message, blockedUser.getName()));
        Log.e("BlockListActivity ", selectedUserId + " - " + blockedUser.getName());

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook CallbackManager after the framework's own handling.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.blocklist_no_thanks_button) {
            dialog.dismiss();
        } else if (id == R.id.blocklist_yes_button) {
            // The dialog is dismissed before the asynchronous unblock starts, so it is gone
            // whether the deletion succeeds or fails.
            dialog.dismiss();
            unblockUser(selectedUser);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, since window
        // features must be set before the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        inflater = getLayoutInflater();

        app = (FenreVoApplication) getApplication();

        resources = getResources();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        setContentView(R.layout.blocklist_activity);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setTypeface(app.fontGrobold);

        adapter = new BlockedUsersAdapter(this);

        listView = (ListView)findViewById(R.id.blockedList);
        listView.setAdapter(adapter);

        // inflater, app and resources are all set above this call, because building the rows reads
        // them.
        loadBlockedUsers();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The DTO is taken from the list at the tapped position. The dialog is then shown,
                // and selectedUser is set before any button in it can be pressed.
                BlockedUsersDTO blockedUser = (BlockedUsersDTO) listView.getItemAtPosition(position);
                showUnblockDialog(blockedUser);
                selectedPosition = position;
                selectedUser = blockedUser.getUser();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestConnectionError(Request request, int code) {
        progressDialog.dismiss();
        // 26: get user by id request
        if (request.getRequestType() == 26) {
            // The toast appears only while the request is still pending, so a request already
            // removed produces no second toast.
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
                showErrorToast(R.string.cannot_find_user);
            }
        }
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        // The progress dialog is dismissed for any finished request. Only type 26 requests are
        // removed from the pending list here.
        progressDialog.dismiss();
        if (request.getRequestType() == 26) {
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
            }
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle data) {
    }


}
