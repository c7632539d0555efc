/*
 * Drives LogonActivity and GameListActivity against a local game server. Tests seed accounts and
 * games through RequestRunner and clear the stored preferences to appear signed out. They then
 * click through the screens and check toasts, started activities and the rendered game list. Each
 * test gets a fresh server, an empty Firebase tree and no stored session. texts flattens views
 * into their visible text, so list rows and custom toasts are compared as plain strings.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvito.fenrevo.AppProcessTest;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;

import gameserver.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import requests.GameRequests;

/** Sign-in, presence, the home screen's list and the nudge, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class SignInAndHomeTest {

    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        // Clearing the default preferences removes any stored session, so each test starts signed
        // out.
        signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    @After
    public void stop() {
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    private static void signOut() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Each round advances the main looper by 100 ms of scheduled time until the condition holds;
     * fails after 15 seconds of wall-clock time.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A TextView yields its own text. A ViewGroup yields its visible children's text, found by
     * recursion, joined by spaces and trimmed at the ends. Any other view yields an empty string
     * but still adds a space in its parent, so double spaces can appear inside. The root's own
     * visibility is not checked.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                text.append(texts(child)).append(' ');
            }
        }
        return text.toString().trim();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown or the latest one has no custom view.
        return toast == null || toast.getView() == null ? null : texts(toast.getView());
    }

    /**
     * Sends a NEW one-round game in which the inviting side has already scored 20, and returns the
     * gameID of the game in the result bundle. Callers sign in as the inviting player first.
     */
    static long invite(long me, long them, String theirName, String kind) {
        Game game = new Game();
        game.gameKind = kind;
        game.status = "NEW";
        game.myUserID = me;
        game.theirUserID = them;
        game.theirUsername = theirName;
        game.roundCount = 1;
        game.myTotalScore = 20;
        game.myLastRoundScore = 20;
        return ((Game) RequestRunner.run(GameRequests.invite(game)).result.getParcelable(EXTRA + "game")).gameID;
    }

    private static String listShown(GameListActivity home) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Waits until no request is pending and the adapter has more than three entries. It then
        // renders every entry with a fresh view and joins their text, one row per line.
        await(() -> home.pendingRequests.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() > 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    private static LogonActivity signIn(String name, String password) {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.username_text)).setText(name);
        ((EditText) logon.findViewById(R.id.password_text)).setText(password);
        logon.findViewById(R.id.sign_in_button).performClick();
        return logon;
    }

    @Test
    public void theLauncherSendsAnUnknownUserToSignIn() {
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // With no stored session, the launcher starts sign-in and finishes itself.
        assertEquals(LogonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void signingInShowsMyGamesHeaderAndGold() {
        long bob = RequestRunner.signUpAndIn("bob");
        long ann = RequestRunner.signUpAndIn("ann");
        // Ann signed in last, so she invites bob to Pig; bob then signs in again and invites ann
        // to Farkle, giving ann one game bob started and one she started.
        invite(ann, bob, "bob", "Pig");
        RequestRunner.logIn("bob", "bob-pw");
        invite(bob, ann, "ann", "Farkle");
        // The reward of 7 is what the header must later show as Gold 7.
        RequestRunner.run(GameRequests.claimReward(String.valueOf(ann), "7"));
        // Signed out again, so the sign-in below goes through the form rather than a stored
        // session.
        signOut();

        LogonActivity logon = signIn("ann", "ann-pw");
        await(logon::isFinishing);
        Intent next = shadowOf(logon).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        String rows = listShown(Robolectric.buildActivity(GameListActivity.class, next).setup().get());

        assertTrue(rows, rows.startsWith("ann Level 1"));
        assertTrue(rows, rows.contains("Gold 7"));
        // The Farkle game bob started, where they scored 20, comes before the Their turn text; the
        // Pig game ann started, where she scored 20, comes after it.
        assertTrue(rows, rows.indexOf("Farkle with bob They scored 20") < rows.indexOf("Their turn"));
        assertTrue(rows, rows.indexOf("Pig with bob You scored 20") > rows.indexOf("Their turn"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        RequestRunner.signUpAndIn("cy");
        signOut();
        LogonActivity logon = signIn("cy", "nope");
        await(() -> toast() != null);
        assertEquals("Wrong username or password.", toast());
        // The refused sign-in keeps the screen open.
        assertFalse(logon.isFinishing());
    }

    @Test
    public void anAccountIsCreatedUnlessTheNameIsTaken() {
        RequestRunner.signUpAndIn("bob");
        signOut();
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.LaunchCreateUserDialogButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username_text)).setText("bob");
        ((EditText) form.findViewById(R.id.email_text)).setText("carl@mail.example");
        ((EditText) form.findViewById(R.id.password_text)).setText("pw1");
        ((EditText) form.findViewById(R.id.password_retype_text)).setText("pw1");
        form.findViewById(R.id.create_user_button).performClick();
        await(() -> toast() != null);
        assertEquals("That username is already taken.", toast());

        ((EditText) form.findViewById(R.id.username_text)).setText("carl");
        form.findViewById(R.id.create_user_button).performClick();
        await(logon::isFinishing);
        assertEquals(GameListActivity.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
        assertEquals("carl", PreferenceManager.getDefaultSharedPreferences(logon).getString("username", null));
    }

    @Test
    public void signInReadsTheFormAgainAfterCreateAccountIsCancelled() {
        RequestRunner.signUpAndIn("gus");
        signOut();
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.LaunchCreateUserDialogButton).performClick();
        // Cancelling the dialog with back must leave the main form working; the sign-in below
        // reads fields typed after the cancel.
        ShadowDialog.getLatestDialog().onBackPressed();
        ((EditText) logon.findViewById(R.id.username_text)).setText("gus");
        ((EditText) logon.findViewById(R.id.password_text)).setText("gus-pw");
        logon.findViewById(R.id.sign_in_button).performClick();
        await(logon::isFinishing);
        assertEquals(GameListActivity.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
    }

    // A first sign-in on a fresh install is marked online under its own id, not under 0.
    @Test
    public void aFirstSignInIsMarkedOnlineUnderItsOwnId() {
        long hal = RequestRunner.signUpAndIn("hal");
        signOut();
        LogonActivity logon = signIn("hal", "hal-pw");
        await(logon::isFinishing);
        // Presence is stored under the account's own id, and no entry may exist under 0.
        assertNotNull(AppProcessTest.stored("presence/" + hal));
        assertNull(AppProcessTest.stored("presence/0"));
    }

    @Test
    public void aGuestPlaysAtOnceAndFacebookSignInIsCancelled() {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        // Clicking the Facebook button and idling must leave the screen open, because that sign-in
        // ends cancelled.
        logon.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logon.isFinishing());

        logon.findViewById(R.id.textViewGuestSignIn).performClick();
        await(logon::isFinishing);
        assertEquals(GameListActivity.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
        // A guest sign-in must leave a session id in the stored preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(logon).getString("sessionID", null) != null);
    }

    @Test
    public void signInReadsTheFormAfterAGuestAccountFailed() {
        RequestRunner.signUpAndIn("ivy");
        signOut();
        String server = System.getProperty("fenrevo.server");
        // Nothing listens on port 1 of the loopback address, so the guest account request fails
        // with a toast; the real address is restored before signing in with the form.
        System.setProperty("fenrevo.server", "http://127.0.0.1:1");
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.textViewGuestSignIn).performClick();
        await(() -> toast() != null);
        System.setProperty("fenrevo.server", server);
        ((EditText) logon.findViewById(R.id.username_text)).setText("ivy");
        ((EditText) logon.findViewById(R.id.password_text)).setText("ivy-pw");
        logon.findViewById(R.id.sign_in_button).performClick();
        await(logon::isFinishing);
        assertEquals(GameListActivity.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordResetIsRequested() {
        RequestRunner.signUpAndIn("dan");
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.textViewForgotPassword).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username_email_text)).setText("dan");
        form.findViewById(R.id.search_user_button).performClick();
        await(() -> toast() != null);
        assertEquals("Password reset sent. Check your e-mail.", toast());
    }

    @Test
    public void aRefusedResetClosesItsProgressDialog() {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.textViewForgotPassword).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username_email_text)).setText("nobody");
        form.findViewById(R.id.search_user_button).performClick();
        // Taken right after the click, so this is the progress dialog opened for the request, not
        // the form; it must close once the refusal toast shows.
        Dialog requesting = ShadowDialog.getLatestDialog();
        await(() -> toast() != null);
        assertEquals("Something went wrong. Please try again.", toast());
        assertFalse(requesting.isShowing());
    }

    // A row waiting on them for over 8 hours offers a nudge; No closes the dialog, Yes sends it.
    @Test
    public void aNudgeIsAskedForSentAndItsIconHidden() {
        long ivy = RequestRunner.signUpAndIn("ivy");
        long jon = RequestRunner.signUpAndIn("jon");
        long gameID = invite(jon, ivy, "ivy", "Pig");
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        listShown(home);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        int row = 0;
        // Skips entries that are not games, such as headings, until it reaches the invited game.
        while (!(list.getAdapter().getItem(row) instanceof Game) || ((Game) list.getAdapter().getItem(row)).gameID != gameID) {
            row++;
        }
        Game game = (Game) list.getAdapter().getItem(row);
        long waitingSince = game.lastNudgeDate;
        // The date is moved back nine hours, past the eight-hour mark the nudge needs, on the
        // adapter's own Game, so a fresh row view built from it shows the icon.
        game.lastNudgeDate -= 9 * 3600000L;
        View nudge = list.getAdapter().getView(row, null, list).findViewById(R.id.nudge_image);
        assertEquals(View.VISIBLE, nudge.getVisibility());

        nudge.performClick();
        // No only closes the dialog; the icon stays clickable for the second try.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_nudge_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        nudge.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_nudge_button).performClick();
        // After Yes, the icon view the test holds is hidden once the request finishes, and the
        // server's copy of the game has a lastNudgeDate later than the original.
        await(home.pendingRequests::isEmpty);
        assertEquals(View.GONE, nudge.getVisibility());
        Game nudged = null;
        for (Game listed : RequestRunner.run(GameRequests.gameList()).result.<Game>getParcelableArrayList(EXTRA + "gamelist")) {
            nudged = listed.gameID == gameID ? listed : nudged;
        }
        assertTrue(nudged.lastNudgeDate > waitingSince);
    }

    @Test
    public void offlineTheListComesFromTheStoredGames() {
        long eve = RequestRunner.signUpAndIn("eve");
        long fay = RequestRunner.signUpAndIn("fay");
        RequestRunner.logIn("eve", "eve-pw");
        invite(eve, fay, "fay", "Yatzy");
        assertTrue(listShown(Robolectric.buildActivity(GameListActivity.class).setup().get()).contains("Yatzy with fay"));

        // With the server stopped, a new home screen shows the no-connection text and still lists
        // the Yatzy game from the games stored during the online listing above.
        server.stop();
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        await(() -> home.findViewById(R.id.no_connection_text).getVisibility() == View.VISIBLE);
        String rows = listShown(home);
        assertTrue(rows, rows.contains("Yatzy with fay You scored 20"));
    }
}
