/*
 * Tests the home screen, GameListActivity, against a local GameServer started fresh for each test.
 * The server's URL goes into the fenrevo.server system property, and the Firebase database is
 * emptied. home() builds the screen and waits until its requests have drained and its list holds
 * at least three rows. button() then finds a view by id in any row by inflating each row through
 * the adapter. The tests check which activity each button starts, the feedback mail intent, the
 * order in which tips appear, and that resuming and leaving the screen sync Chat SDK contacts, the
 * user cross-reference and the chat profile.
 */
package com.zalvito.fenrevo.activity;

import static com.zalvito.fenrevo.activity.BoardScreensTest.idle;
import static com.zalvito.fenrevo.activity.StatisticsScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;

import gameserver.GameServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

/** The home screen's buttons, feedback and tips, and the chat profile sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class HomeButtonsTest {

    /**
     * A new server per test keeps accounts and games from leaking between tests.
     */
    private GameServer server;
    /**
     * ann's user id, which is expected in the feedback text, the cross-reference path and the
     * avatar URL.
     */
    private long ann;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reports the one actually bound.
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        // Clears the whole database, so contacts and cross-references from an earlier test cannot
        // satisfy the checks.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Signing up leaves ann signed in, which is the session the home screen uses.
        ann = RequestRunner.signUpAndIn("ann");
    }

    @After
    public void stop() {
        // The property is cleared before the server stops, so nothing later still points at a
        // closed port.
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    private static GameListActivity home(ActivityController<GameListActivity> controller) {
        GameListActivity home = controller.setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // await is StatisticsScreensTest's looper-driven wait. Three rows are the least the button
        // lookups below need to find their rows.
        await(() -> home.pendingRequests.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return home;
    }

    /** The view with this id in the home list's rows. */
    private static View button(GameListActivity home, int id) {
        // convertView is null, so every call inflates a fresh row that is not attached to the
        // list. Clicking a view in that row still runs the listener the adapter set on it.
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        // The message names the id's resource entry, for example a button that no row holds.
        throw new AssertionError("no row holds " + home.getResources().getResourceEntryName(id));
    }

    @Test
    public void eachHomeButtonStartsItsScreen() {
        // Signing up bob signs him in, so ann must log in again before the home screen loads her
        // games.
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.logIn("ann", "ann-pw");
        SignInAndHomeTest.invite(ann, bob, "bob", "Pig");   // a game on their turn brings the remove-ads row
        GameListActivity home = home(Robolectric.buildActivity(GameListActivity.class));
        // A LinkedHashMap keeps the insertion order, so buttons are clicked in a fixed sequence.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.tournaments_button, TournamentListActivity.class);
        screens.put(R.id.leaderboards_button, LeaderboardsActivity.class);
        screens.put(R.id.store_button, StoreActivity.class);
        // Both the remove-ads row and the store button lead to StoreActivity.
        screens.put(R.id.remove_ads_button, StoreActivity.class);
        screens.put(R.id.forums_button, SocialActivity.class);
        screens.put(R.id.help_button, HelpActivity.class);
        screens.put(R.id.settings_button, SettingsActivity.class);
        screens.put(R.id.medal_image, MedalActivity.class);
        screens.put(R.id.imageUserAvatar, StatisticsActivity.class);
        screens.put(R.id.ButtonCreateGame, CreateGameActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            button(home, screen.getKey()).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void feedbackOpensAMailChooserAndTipsShowOneAfterAnother() {
        GameListActivity home = home(Robolectric.buildActivity(GameListActivity.class));
        button(home, R.id.feedback_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@dice-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The full body is the assertion message, so a failure shows what the mail actually held.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("username = ann\nuser id = " + ann));

        // Each tap on the tip button shows the next tip: the first tap opens the tip view on tip1,
        // and the second switches to tip2.
        home.findViewById(R.id.tipButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tipView).getVisibility());
        assertEquals(R.drawable.tip1, shadowOf(((ImageView) home.findViewById(R.id.tipImage)).getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.tipButton).performClick();
        assertEquals(R.drawable.tip2, shadowOf(((ImageView) home.findViewById(R.id.tipImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resumingSyncsFriendsAndBlocksAndLeavingPushesMyChatProfile() {
        // Both users get a "userID" meta value, which is the game user id the sync is expected to
        // read.
        User dee = ChatSDK.core().getUserNowForEntityID("uid-dee");
        dee.setMetaString("userID", "301");
        User eve = ChatSDK.core().getUserNowForEntityID("uid-eve");
        eve.setMetaString("userID", "302");
        // subscribe() only starts the add. The await below waits until the blocked contact is
        // stored, which also covers the friend added just before.
        ChatSDK.contact().addContact(dee, ConnectionType.Friend).subscribe();
        ChatSDK.contact().addContact(eve, ConnectionType.Blocked).subscribe();
        await(() -> ChatSDK.contact().contactsWithType(ConnectionType.Blocked).contains(eve));

        ActivityController<GameListActivity> controller = Robolectric.buildActivity(GameListActivity.class);
        GameListActivity home = home(controller);
        FenreVoApplication app = (FenreVoApplication) RuntimeEnvironment.getApplication();
        // The friend's game id, 301, is saved as a string set in preferences, and the blocked
        // user's id, 302, goes into app.contactIds.
        assertEquals(Set.of("301"), PreferenceManager.getDefaultSharedPreferences(home).getStringSet("FriendArray", null));
        assertEquals(List.of("302"), app.contactIds);
        Task<DataSnapshot> xref = FirebaseDatabase.getInstance().getReference("AAA_CHATPROD/user_xref/" + ann + "/uid").get();
        // idle() runs the looper so the database read can complete before getResult is called.
        idle();
        // The cross-reference under ann's game id must hold the current chat user id.
        assertEquals(ChatSDK.currentUserID(), xref.getResult().getValue());

        // Taking the screen through pause, stop and destroy triggers the push of the chat profile
        // checked below.
        controller.pause().stop().destroy();
        User me = ChatSDK.currentUser();
        assertEquals("ann", me.getName());
        assertEquals("https://dice-services.example/services/user/nosec/" + ann + "/avatar", me.getAvatarURL());
        assertEquals("1", me.getStatus());   // my level
    }
}
