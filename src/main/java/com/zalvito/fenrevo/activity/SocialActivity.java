/*
 * Shows the social center with three tabs, friends, chats and alerts, each held as a fragment in
 * fragment_container. Each show method replaces the fragment and resets all three tab backgrounds,
 * so exactly one tab looks selected. The alerts button switches to a new-alert background and
 * description whenever the application's contactMaps is non-null and non-empty; this is checked on
 * create and on every tab switch. Friends is shown first, the timeline button is hidden, and the
 * soft keyboard is hidden on create and on resume.
 */
package com.zalvito.fenrevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import app.talnorio.ChatThreadsFragment;
import app.talnorio.FriendsFragment;
import app.talnorio.NotificationsFragment;

public class SocialActivity extends AppCompatActivity
        implements NotificationsFragment.OnNoteClickedListener{
    ImageButton friendsButton;
    ImageButton chatsButton;
    ImageButton alertsButton;


    private void onFriendsClicked(View view) {
        showFriends();
    }

    private void onChatsClicked(View view) {
        showChats();
    }

    private void onAlertsClicked(View view) {
        showAlerts();
    }

    /**
     * replace() drops the current fragment, so only one tab's fragment is ever in the container.
     */
    private void showChats() {
        // Launch the new fragments
        ChatThreadsFragment chatsFragment = new ChatThreadsFragment();
        friendsButton.setBackgroundResource(R.drawable.btnfriends);
        chatsButton.setBackgroundResource(R.drawable.btnselchat);
        alertsButton.setBackgroundResource(R.drawable.btnalerts);
        alertsButton.setContentDescription("Alerts");
        if(FenreVoApplication.getInstance().contactMaps != null &&
                !FenreVoApplication.getInstance().contactMaps.isEmpty()) {
            alertsButton.setBackgroundResource(R.drawable.btnalertsyes);
            alertsButton.setContentDescription("Alerts. New Alert");
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                chatsFragment).commit();
    }

    private void showFriends() {
        // Launch the new fragments
        FriendsFragment friendsFragment = new FriendsFragment();
        friendsButton.setBackgroundResource(R.drawable.btnselfriends);
        chatsButton.setBackgroundResource(R.drawable.btnchat);
        alertsButton.setBackgroundResource(R.drawable.btnalerts);
        alertsButton.setContentDescription("Alerts");
        if(FenreVoApplication.getInstance().contactMaps != null &&
                !FenreVoApplication.getInstance().contactMaps.isEmpty()) {
            alertsButton.setBackgroundResource(R.drawable.btnalertsyes);
            alertsButton.setContentDescription("Alerts. New Alert");
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                friendsFragment).commit();
    }

    private void showAlerts() {
        // Launch the new fragments
        NotificationsFragment alertsFragment = new NotificationsFragment();
        friendsButton.setBackgroundResource(R.drawable.btnfriends);
        chatsButton.setBackgroundResource(R.drawable.btnchat);
        // While alerts is the selected tab, the selected background stays even when alerts are
        // pending; only the description changes.
        alertsButton.setBackgroundResource(R.drawable.btnselalerts);
        alertsButton.setContentDescription("Alerts");
        if(FenreVoApplication.getInstance().contactMaps != null &&
                !FenreVoApplication.getInstance().contactMaps.isEmpty())
            alertsButton.setContentDescription("Alerts. New Alert");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                alertsFragment).commit();
    }

    /**
     * Hide the soft keyboard for the given activity
     * @param activityClass activity whose focused view loses the keyboard
     */
    public void hideKeyboard(Activity activityClass) {
        // Works on any activity passed in, not only this one.
        InputMethodManager inputMethodManager = (InputMethodManager) activityClass.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currView = activityClass.getCurrentFocus();
        // With no focused view, a new View stands in so there is a view to ask for a window token.
        if(currView == null)
            currView = new View(activityClass);
        inputMethodManager.hideSoftInputFromWindow(currView.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate layout
        setContentView(R.layout.activity_social_center);

        // Initialize views
        ImageButton timelineButton = (ImageButton) findViewById(R.id.btn_timeline);
        friendsButton = (ImageButton) findViewById(R.id.btn_friends);
        chatsButton = (ImageButton) findViewById(R.id.btn_chats);
        alertsButton = (ImageButton) findViewById(R.id.btn_notifications);


        // Setup buttons
        friendsButton.setBackgroundResource(R.drawable.btnselfriends);
        // Content descriptions for friends and chats are set only here; the show methods change
        // only their backgrounds.
        friendsButton.setContentDescription("Friends");
        chatsButton.setBackgroundResource(R.drawable.btnchat);
        chatsButton.setContentDescription("Chats");
        alertsButton.setBackgroundResource(R.drawable.btnalerts);
        alertsButton.setContentDescription("Alerts");
        if(FenreVoApplication.getInstance().contactMaps != null &&
                !FenreVoApplication.getInstance().contactMaps.isEmpty()) {
            alertsButton.setBackgroundResource(R.drawable.btnalertsyes);
            alertsButton.setContentDescription("Alerts. New Alert");
        }

        // By default we show the Friends view
        showFriends();

        // The timeline button is looked up only to be hidden; it gets no listener.
        timelineButton.setVisibility(View.GONE);

        // Setup listeners
        friendsButton.setOnClickListener(view -> onFriendsClicked(view));
        chatsButton.setOnClickListener(view -> onChatsClicked(view));
        alertsButton.setOnClickListener(view -> onAlertsClicked(view));

        // Hide the keyboard
        hideKeyboard(this);

    }

    @Override
    protected void onResume() {
        // Hides the keyboard again each time the activity comes back to the front.
        super.onResume();
        // Hide the keyboard
        hideKeyboard(this);
    }
}
