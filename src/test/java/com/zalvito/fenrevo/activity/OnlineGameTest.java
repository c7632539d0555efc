/*
 * Runs online games between two accounts on one device against a local GameServer. Logging in
 * switches the stored session, so the active player changes with each sign-in. Screens are either
 * opened by tapping a row on the home list or built directly around a new-game bundle. The
 * opponent's turns are often sent straight through GameRequests without opening their screen.
 * Static state ties the helpers together: FACES scripts the dice, SESSIONS caches the logins that
 * play() uses, and screenShown is the last screen opened from the home list. Many tests run the
 * looper clock 20 s ahead with pass() so the waiting screen's periodic state request fires.
 */
package com.zalvito.fenrevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.view.accessibility.AccessibilityManager;

import com.google.firebase.database.FirebaseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dice.helpers.DiceUtils;
import requests.GameRequests;

/**
 * The online game against a person, two players taking turns on one device against the
 * game server stand-in: each signs in, opens the game from the home list and plays on its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class OnlineGameTest {

    /**
     * Prefix of the bundle keys, such as "game" for one game and "gamelist" for the list.
     */
    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    /**
     * This is static because the Random placed into DiceUtils' static field reads it. When the
     * queue is empty, every roll gives 3.
     */
    private static final Deque<Integer> FACES = new ArrayDeque<>();
    private GameServer server;
    /**
     * Holds the controller of the last screen opened from the home list, so a test can take that
     * screen through destroy.
     */
    private static ActivityController<? extends Activity> screenShown;
    /**
     * Maps an account name to its session id and its user id as a string, as captured on that
     * account's first play().
     */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        // Clears preferences, so no session, gold or friend list from an earlier test carries
        // over.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.getApplication().getContentResolver().delete(GameTable.CONTENT_URI, null, null);
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // These statics outlive each test instance, so they are reset for every test.
        FACES.clear();
        SESSIONS.clear();
        Field rand = DiceUtils.class.getDeclaredField("rand");
        rand.setAccessible(true);
        // Replaces DiceUtils' random source through reflection, so each roll takes the next
        // scripted face minus one.
        rand.set(null, new Random() {
            @Override
            public int nextInt(int bound) {
                return FACES.isEmpty() ? 3 : FACES.poll() - 1;
            }
        });
    }

    @After
    public void stop() {
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    private static void faces(Integer... f) {
        FACES.addAll(Arrays.asList(f));
    }

    /**
     * Like the chat test's wait, but with a 15 s limit and a 2 ms sleep. An interrupt restores the
     * flag and the loop keeps going.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the screen's delayed steps run for that long. */
    private static void pass(long millis) {
        // Advancing in 100 ms steps runs each delayed step near its due time, in order.
        // pass(20000) takes 200 steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Signs in and opens the home screen with its list. */
    private static ListView home(String name) {
        // Every account's password is its name followed by "-pw", as the sign-ups create it.
        RequestRunner.logIn(name, name + "-pw");
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // The list must hold at least one row before the caller looks for a game in it.
        await(() -> home.pendingRequests.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Signs in, taps the game's row on the home list and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromHome(String name, long gameID, Class<T> screen) {
        ListView list = home(name);
        // The list was inflated by the home activity, so its context is that activity.
        GameListActivity home = (GameListActivity) list.getContext();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not games are skipped, and only the row whose gameID matches is
            // tapped.
            if (row instanceof Game && ((Game) row).gameID == gameID) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.game_item).performClick();
                Intent[] started = new Intent[1];
                // The result is assigned inside the lambda through a one-element array, and
                // waiting covers a tap that starts the screen only after a request.
                await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
                assertEquals(screen.getName(), started[0].getComponent().getClassName());
                // Builds the started intent into a screen and remembers its controller in
                // screenShown.
                screenShown = Robolectric.buildActivity(screen, started[0]).setup();
                return (T) screenShown.get();
            }
        }
        throw new AssertionError("no row for game " + gameID);
    }

    /** A new game against that player, opened on its screen as SelectGameKindActivity opens it. */
    private static <T extends Activity> T newGame(Class<T> screen, String kind, long them, String theirName) {
        Game g = new Game();
        g.gameKind = kind;
        g.status = "NEW";
        g.roundCount = 1L;
        g.myTotalPoints = -2L;
        g.theirTotalPoints = -2L;
        g.theirUserID = them;
        g.theirUsername = theirName;
        // The created game's bundle is passed unchanged under EXTRA + "game", the same way a
        // freshly created game reaches its screen.
        Bundle created = RequestRunner.run(GameRequests.newGame(g)).result;
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(EXTRA + "game", created)).setup().get();
    }

    private static Game serverGame(String name, long gameID) {
        RequestRunner.logIn(name, name + "-pw");
        RequestRunner.run(GameRequests.gameList());
        // The game is read from the point of view of the account that just logged in, so "my" and
        // "their" fields belong to that player.
        return RequestRunner.run(GameRequests.getGame(gameID)).result.getParcelable(EXTRA + "game");
    }

    /** Rolls the scripted faces on a Pig screen and banks them. */
    private static void pigTurn(PigGameActivity pig, Integer... f) {
        faces(f);
        // One roll click per queued face. Each click waits for the button to be enabled again
        // after the previous roll.
        for (int i = 0; i < f.length; i++) {
            View roll = pig.findViewById(R.id.button_roll);
            await(roll::isEnabled);
            roll.performClick();
        }
        View hold = pig.findViewById(R.id.button_hold);
        await(hold::isEnabled);
        hold.performClick();
        // The turn counts as sent once the screen's flag is clear and no request is still pending.
        await(() -> !pig.requestPending && pig.pendingRequests.isEmpty());
        settle();
    }

    /** Lets the home screen's refresh after a sent turn (its daily play award) finish. */
    private static void settle() {
        pass(2000);
        // The home screen may not exist, and then there is nothing to wait for.
        await(() -> GameListActivity.instance == null || GameListActivity.instance.pendingRequests.isEmpty());
    }

    /** The inviter's first turn sent straight through the request (the game's own screen is not opened). */
    private static long invite(long them, String theirName, String kind, long score, boolean bonus) {
        Game g = new Game();
        g.gameKind = kind;
        g.status = "NEW";
        g.theirUserID = them;
        g.theirUsername = theirName;
        // The invite carries the first round's score as both the running total and the last
        // round's score.
        g.roundCount = 1;
        g.myTotalScore = score;
        g.myLastRoundScore = score;
        g.bonusGame = bonus;
        return ((Game) RequestRunner.run(GameRequests.invite(g)).result.getParcelable(EXTRA + "game")).gameID;
    }

    /**
     * That player's turn scoring that much (and that roll: a Yatzy category), sent straight through
     * the request as the invited player's first turn (accept) or a later one.
     */
    private static void play(String name, long gameID, String kind, boolean accept, long score, long roll) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String[] session = SESSIONS.get(name);
        // On the first turn the account logs in and its session is cached. Later turns write the
        // cached session back into preferences instead of logging in again, which would create a
        // new session.
        if (session == null) {
            RequestRunner.logIn(name, name + "-pw");
            SESSIONS.put(name, new String[] {prefs.getString("sessionID", null), String.valueOf(prefs.getLong("userID", 0))});
        } else {
            prefs.edit().putString("sessionID", session[0]).putLong("userID", Long.parseLong(session[1])).commit();
        }
        Game g = new Game();
        g.gameID = gameID;
        g.gameKind = kind;
        g.myLastRoundScore = score;
        g.myRoll = roll;
        // The invited player's first turn must go as playStartedTurn (the acceptance), and every
        // later turn goes as playRound.
        RequestRunner.run(accept ? GameRequests.playStartedTurn(g) : GameRequests.playRound(g));
    }

    /** The status of each game the server lists for that player. */
    private static Map<Long, String> listed(String name) {
        RequestRunner.logIn(name, name + "-pw");
        Map<Long, String> games = new HashMap<>();
        for (Game g : RequestRunner.run(GameRequests.gameList()).result.<Game>getParcelableArrayList(EXTRA + "gamelist")) {
            // Rows with gameID 0 are skipped. A game that is absent from the map is no longer
            // listed for that player.
            if (g.gameID != 0) {
                games.put(g.gameID, g.status);
            }
        }
        return games;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The latest dialog shown that holds that view. */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) {
                // Later matches overwrite earlier ones, so the most recently shown dialog with
                // that view wins.
                found = d;
            }
        }
        assertNotNull("no dialog with " + id, found);
        return found;
    }

    private static void tapInDialog(int id) {
        dialogWith(id).findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // The starter's first turn invites (GameStart), the invited player's accepts, later turns
    // play; the sender then waits with the buttons off.
    @Test
    public void aTurnIsSentAsInviteThenAcceptThenPlay() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        // ann banks 5 + 6 = 11 as her first turn, which sends the invitation, and then waits with
        // the roll button off.
        pigTurn(anns, 5, 6);
        long id = anns.game.gameID;
        assertEquals("STARTED", anns.game.status);
        assertFalse(anns.findViewById(R.id.button_roll).isEnabled());
        assertEquals(View.VISIBLE, anns.findViewById(R.id.image_waiting).getVisibility());

        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        // Opening an invitation shows the challenge dialog, and it must be accepted before the
        // player can roll.
        Dialog accept = dialogWith(R.id.play_game_button);
        assertEquals("ann challenged you to a game of Pig.", text(accept, R.id.challenge_by_text));
        accept.findViewById(R.id.play_game_button).performClick();
        pigTurn(bobs, 4);
        assertEquals("ACTIVE", bobs.game.status);
        assertFalse(bobs.game.myTurn);

        PigGameActivity annsNext = openFromHome("ann", id, PigGameActivity.class);
        pigTurn(annsNext, 3);
        // From bob's side the totals are his 4 and ann's 11 + 3 = 14. The game is in round 2 and
        // it is his turn again.
        Game g = serverGame("bob", id);
        assertEquals(4, g.myTotalScore);
        assertEquals(14, g.theirTotalScore);
        assertEquals(2, g.roundCount);
        assertTrue(g.myTurn);
    }

    // The invited player declines; the starter is shown the refusal once and it is acknowledged.
    @Test
    public void anInvitationIsDeclined() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        Dialog accept = dialogWith(R.id.play_game_button);
        // Declining sends the refusal, closes the dialog and removes the game from bob's list.
        accept.findViewById(R.id.reject_game_button).performClick();
        await(() -> !bobs.requestPending);
        assertFalse(accept.isShowing());
        assertEquals("REJECTED", text(bobs, R.id.game_status_text));
        assertFalse(listed("bob").containsKey(id));
        settle();

        // The starter still lists the game as REJECTED_REVIEW until she has seen the refusal.
        assertEquals("REJECTED_REVIEW", listed("ann").get(id));
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        Dialog rejected = dialogWith(R.id.rejected_by_text);
        assertEquals("bob declined your game.", text(rejected, R.id.rejected_by_text));
        await(() -> !anns.requestPending);
        // Seeing the refusal acknowledges it, and the game then leaves her list too.
        assertFalse(listed("ann").containsKey(id));
    }

    // While it is their turn the screen asks for the game state every 20 s; their move is
    // merged into the round list and my turn starts.
    @Test
    public void theOpponentsMoveStartsMyTurn() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 7, false);
        // bob accepts with 8, so ann's total after her turn of 6 is 7 + 6 = 13.
        play("bob", id, "Pig", true, 8, 0);
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        pigTurn(anns, 6);

        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        pigTurn(bobs, 5, 4);
        // Opening bob's screen logged bob in, so ann's session must be restored before her
        // screen's refresh request.
        RequestRunner.logIn("ann", "ann-pw");
        assertFalse(anns.game.myTurn);
        pass(20000);
        await(() -> anns.game.myTurn);
        assertTrue(anns.findViewById(R.id.button_roll).isEnabled());
        // bob's total is his 8 plus 5 + 4 = 17.
        assertEquals("17", text(anns, R.id.their_score));
        ListView rounds = anns.findViewById(android.R.id.list);
        // There is one row per played round: round 1, then the round just merged in, which is
        // listed first.
        assertEquals(2, rounds.getAdapter().getCount());
        View latest = rounds.getAdapter().getView(0, null, rounds);
        assertEquals("6", ((TextView) latest.findViewById(R.id.my_round_score)).getText().toString());
        assertEquals("9", ((TextView) latest.findViewById(R.id.their_round_score)).getText().toString());
        // Their last round's rolls open from its row
        assertEquals(View.VISIBLE, latest.findViewById(R.id.select_their_scoreboard_button).getVisibility());
        rounds.performItemClick(latest, 0, 0);
        Dialog theirs = dialogWith(R.id.their_scorecard_title);
        assertEquals("bob's scorecard", text(theirs, R.id.their_scorecard_title));
        assertNotNull(((ImageView) theirs.findViewById(R.id.roll_2)).getDrawable());
        // bob rolled twice (5 then 4), so the scorecard fills its second roll image and leaves the
        // third empty.
        assertNull(((ImageView) theirs.findViewById(R.id.roll_3)).getDrawable());
    }

    // On the Threes, 1-4-24, Yatzy and Talnorio screens: when their move starts my turn the
    // score bar shows their total (Talnorio's in points, which no request reports) and stops waiting.
    @Test
    public void theOpponentsTotalIsShownWhenMyTurnStarts() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        // Each entry gives the screen class, the game kind and the expected text of their total.
        // Talnorio shows "0" for the reason given above.
        Object[][] kinds = {{ThreesGameActivity.class, "Threes", "9"}, {OneFourTwentyFourGameActivity.class, "1-4-24", "9"},
            {YatzyGameActivity.class, "Yatzy", "9"}, {TalnorioGameActivity.class, "Talnorio", "0"}};
        for (Object[] k : kinds) {
            // Every kind gets its own invitation from ann with 7, and bob accepts with 9.
            long id = invite(bob, "bob", (String) k[1], 7, false);
            @SuppressWarnings("unchecked")
            BaseGameActivity anns = openFromHome("ann", id, (Class<? extends BaseGameActivity>) k[0]);
            play("bob", id, (String) k[1], true, 9, 0);
            // The play() call logged bob in, so ann's session is restored before her screen
            // refreshes.
            RequestRunner.logIn("ann", "ann-pw");
            pass(20000);
            await(() -> anns.game.myTurn);
            assertEquals(k[1] + " their total", k[2], text(anns, R.id.their_score));
            assertNotEquals(View.VISIBLE, anns.findViewById(R.id.image_waiting).getVisibility());
        }
    }

    // The starter whose turn the refresh started leaves and reopens the game; the
    // sheet keeps their own scores on their side (Talnorio's scorecard already keeps both ids).
    @Test
    public void theStartersSidesStayAfterTheRefreshAndReopening() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        // Clicks the "your score" button in adapter row 10, which the Yatzy tests use to score the
        // full house of 2, 2, 2, 3, 3.
        Consumer<BaseGameActivity> fullHouse = s -> {
            ListView rows = s.findViewById(android.R.id.list);
            rows.getAdapter().getView(10, null, rows).findViewById(R.id.your_score_button).performClick();
        };
        Object[][] kinds = {{YatzyGameActivity.class, "Yatzy", fullHouse, new Integer[] {2, 2, 2, 3, 3}},
            {PigGameActivity.class, "Pig", (Consumer<BaseGameActivity>) s -> { }, new Integer[] {5}},
            {FarkleGameActivity.class, "Farkle", (Consumer<BaseGameActivity>) s -> s.findViewById(R.id.dice_1).performClick(),
                new Integer[] {1, 2, 3, 4, 6, 6}},
            {ThreesGameActivity.class, "Threes", (Consumer<BaseGameActivity>) s -> keepAll(s, 5), new Integer[] {3, 3, 3, 3, 2}},
            {OneFourTwentyFourGameActivity.class, "1-4-24", (Consumer<BaseGameActivity>) s -> keepAll(s, 6),
                new Integer[] {1, 4, 6, 6, 6, 6}}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked")
            Class<? extends BaseGameActivity> screen = (Class<? extends BaseGameActivity>) k[0];
            @SuppressWarnings("unchecked")
            Consumer<BaseGameActivity> pick = (Consumer<BaseGameActivity>) k[2];
            home("ann");
            BaseGameActivity anns = newGame(screen, (String) k[1], bob, "bob");
            turn(anns, pick, (Integer[]) k[3]);
            long id = anns.game.gameID;
            // After her first turn the game is STARTED on ann's list, because bob has not accepted
            // it yet.
            assertEquals("STARTED", listed("ann").get(id));
            play("bob", id, (String) k[1], true, 3, 0);
            RequestRunner.logIn("ann", "ann-pw");
            pass(20000);
            await(() -> anns.game.myTurn);
            BaseGameActivity again = openFromHome("ann", id, screen);
            // the starter's scores show on the "your" side of the sheet
            assertTrue(k[1] + " starter", again.isStarter);
        }
    }

    // The invited player's last turn ends the game once a total reaches 100: that player is
    // warned on opening it and sees the result at once; the waiting starter sees it on the next
    // refresh, which acknowledges it.
    @Test
    public void theGameOverIsShownToBothAndAcknowledged() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        // Starting at 90, ann needs only 10 more, so her 6 + 6 brings her to 102 and ends the game
        // once bob has played.
        long id = invite(bob, "bob", "Pig", 90, false);
        play("bob", id, "Pig", true, 5, 0);
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        pigTurn(anns, 6, 6);

        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        // On opening, bob is warned that his turn is the game's last.
        assertTrue(dialogWith(R.id.warning_dismiss).isShowing());
        pigTurn(bobs, 4);
        Dialog lost = dialogWith(R.id.you_lost_to);
        assertEquals("You lost to ann", text(lost, R.id.you_lost_to));
        // bob has his accepted 5 plus this turn's 4, which makes 9.
        assertEquals("9", text(lost, R.id.your_score));
        assertEquals("102", text(lost, R.id.their_score));
        assertEquals("FINISHED", listed("bob").get(id));

        RequestRunner.logIn("ann", "ann-pw");
        pass(20000);
        await(() -> anns.game.myTurn);
        Dialog won = dialogWith(R.id.you_beat_text);
        assertEquals("You beat bob!", text(won, R.id.you_beat_text));
        assertEquals("102", text(won, R.id.your_score));
        // Waiting for her request lets the acknowledgment reach the server before the list is
        // checked.
        await(() -> !anns.requestPending);
        assertEquals("FINISHED", listed("ann").get(id));
    }

    // After a 1 in a bonus game a gold coin buys a roll that keeps the round going.
    @Test
    public void goldBuysABonusRollAfterAOne() {
        long bob = RequestRunner.signUpAndIn("bob");
        // bob is granted 2 gold and ann 1, so each has a coin to spend.
        RequestRunner.run(GameRequests.claimReward(String.valueOf(bob), "2"));
        long ann = RequestRunner.signUpAndIn("ann");
        RequestRunner.run(GameRequests.claimReward(String.valueOf(ann), "1"));
        long id = invite(bob, "bob", "Pig", 9, true);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        tapInDialog(R.id.play_game_button);
        assertEquals("2", text(bobs, R.id.gold_total));
        // bob's turn rolls 5, then a 1, which brings up the offer, then 6 after paying, so he
        // holds 5 + 6 = 11.
        faces(5, 1, 6);
        View roll = bobs.findViewById(R.id.button_roll);
        roll.performClick();
        await(roll::isEnabled);
        roll.performClick();
        View offer = bobs.findViewById(R.id.use_bonus_roll_layout);
        await(() -> offer.getVisibility() == View.VISIBLE);
        bobs.findViewById(R.id.use_bonus_roll_button).performClick();
        // Spending the coin drops bob's gold from 2 to 1.
        await(() -> "1".equals(text(bobs, R.id.gold_total)));
        await(roll::isEnabled);
        roll.performClick();
        View hold = bobs.findViewById(R.id.button_hold);
        await(hold::isEnabled);
        hold.performClick();
        await(() -> !bobs.requestPending && bobs.pendingRequests.isEmpty());
        settle();

        assertEquals(11, serverGame("bob", id).myTotalScore);
        home("bob");
        // 2 - the coin spent + the day's play award (5) the home screen claims for a sent turn
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(bobs).getLong("gold", -1));

        // the offer declined, the round scores nothing
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        // ann rolls 6 and then a 1. Declining the offer ends her round with nothing, so her total
        // stays at the invite's 9.
        faces(6, 1);
        roll = anns.findViewById(R.id.button_roll);
        roll.performClick();
        await(roll::isEnabled);
        roll.performClick();
        await(() -> anns.findViewById(R.id.use_bonus_roll_layout).getVisibility() == View.VISIBLE);
        anns.findViewById(R.id.no_bonus_roll_button).performClick();
        await(() -> !anns.game.myTurn);
        assertEquals(9, serverGame("bob", id).theirTotalScore);
    }

    // A result dialog's rematch creates a new game against the same player and opens it.
    @Test
    public void aRematchStartsANewGame() {
        long bob = RequestRunner.signUpAndIn("bob");
        long ann = RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 20, false);
        // bob accepts with 100, so the game is over when ann opens it and the "you lost" dialog
        // offers the rematch.
        play("bob", id, "Pig", true, 100, 0);
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        tapInDialog(R.id.rematch_lost_button);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(anns).getNextStartedActivity()) != null);
        assertEquals(PigGameActivity.class.getName(), started[0].getComponent().getClassName());
        // The started intent wraps the game bundle under the same "game" key used both outside and
        // inside it.
        Game rematch = started[0].getBundleExtra(EXTRA + "game").getParcelable(EXTRA + "game");
        assertEquals("NEW", rematch.status);
        assertEquals(bob, rematch.theirUserID);
        assertEquals(ann, rematch.myUserID);

        PigGameActivity next = Robolectric.buildActivity(PigGameActivity.class, started[0]).setup().get();
        pigTurn(next, 3);
        // ann's first turn in the rematch invites bob, so the game shows as STARTED on his list.
        assertEquals("STARTED", listed("bob").get(next.game.gameID));
    }

    // After a turn is sent, a game waiting for my turn is offered and opened.
    @Test
    public void theNextGameWaitingIsOpened() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long pig = invite(bob, "bob", "Pig", 5, false);
        // A second invitation gives bob another game waiting for his turn after the Pig game.
        long farkle = invite(bob, "bob", "Farkle", 500, false);
        PigGameActivity bobs = openFromHome("bob", pig, PigGameActivity.class);
        tapInDialog(R.id.play_game_button);
        pigTurn(bobs, 4);
        View next = bobs.findViewById(R.id.next_game_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(bobs).getNextStartedActivity()) != null);
        assertEquals(FarkleGameActivity.class.getName(), started[0].getComponent().getClassName());
        // The next-game button opens the Farkle game, the one still waiting.
        assertEquals(farkle, ((Game) started[0].getBundleExtra(EXTRA + "game").getParcelable(EXTRA + "game")).gameID);
    }

    // A turn that ended (a 1) but was not sent before the screen closed is offered for
    // submitting when the game is opened again.
    @Test
    public void aTurnLeftUnsentIsSubmittedOnReopening() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        tapInDialog(R.id.play_game_button);
        // The 4 is followed by a 1, which ends bob's turn. The screen is then destroyed before the
        // turn is sent.
        faces(4, 1);
        View roll = bobs.findViewById(R.id.button_roll);
        roll.performClick();
        await(roll::isEnabled);
        roll.performClick();
        await(bobs.pendingRequests::isEmpty);
        screenShown.pause().stop().destroy();
        // The unsent turn leaves the game STARTED on bob's list.
        assertEquals("STARTED", listed("bob").get(id));

        PigGameActivity again = openFromHome("bob", id, PigGameActivity.class);
        // Rolling stays disabled until the left-over turn has been submitted.
        assertFalse(again.findViewById(R.id.button_roll).isEnabled());
        Dialog submit = dialogWith(R.id.ok_submit_roll_button);
        submit.findViewById(R.id.ok_submit_roll_button).performClick();
        await(() -> !again.requestPending);
        Game g = serverGame("ann", id);
        assertEquals("ACTIVE", g.status);
        // From ann's side, bob's total is 0 after his submitted turn, and it is her turn.
        assertEquals(0, g.theirTotalScore);
        assertTrue(g.myTurn);
    }

    // The help button shows the rules page of the game's kind in the app's language.
    @Test
    public void theRulesOfTheGameAreShown() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        // The left button opens the help dialog whose web view loads the rules page.
        anns.findViewById(R.id.left_button).performClick();
        WebView page = dialogWith(R.id.dialogHelpWebview).findViewById(R.id.dialogHelpWebview);
        assertEquals("https://games.example/help/droid/en/pig.htm", shadowOf(page).getLastLoadedUrl());
    }

    // After a turn with no game waiting, the gold-for-a-video offer needs an ad, and none fills.
    @Test
    public void noVideoIsOfferedWithoutAnAd() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        pigTurn(anns, 2);
        // No other game is waiting, so the next-game button is not visible.
        assertNotEquals(View.VISIBLE, anns.findViewById(R.id.next_game_button).getVisibility());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.ok_watch_video));
        }
    }

    /** A turn on any kind's screen: roll the faces, make the kind's pick, hold. */
    private static void turn(BaseGameActivity screen, Consumer<BaseGameActivity> pick, Integer... f) {
        faces(f);
        View roll = screen.findViewById(R.id.button_roll);
        await(roll::isEnabled);
        roll.performClick();
        // 1.5 s of screen time lets the roll's delayed steps finish before the pick taps dice or
        // rows.
        pass(1500);
        pick.accept(screen);
        View hold = screen.findViewById(R.id.button_hold);
        await(hold::isEnabled);
        hold.performClick();
        await(() -> !screen.requestPending && screen.pendingRequests.isEmpty());
        settle();
    }

    private static void keepAll(BaseGameActivity screen, int dice) {
        for (int i = 0; i < dice; i++) {
            // Taps the first dice in order, keeping them for the kinds whose pick keeps dice.
            screen.findViewById(DICE[i]).performClick();
        }
    }

    /**
     * The field is declared after the methods that use it, which Java allows for a static field
     * read inside a method body.
     */
    private static final int[] DICE = {R.id.dice_1, R.id.dice_2, R.id.dice_3, R.id.dice_4, R.id.dice_5, R.id.dice_6};

    // For the other kinds: each screen sends the starter's first turn as the invitation and
    // the invited player's first turn as the acceptance.
    @Test
    public void everyKindsFirstTurnsInviteAndAccept() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        Object[][] kinds = {
            {YatzyGameActivity.class, "Yatzy", (Consumer<BaseGameActivity>) s -> {
                ListView rows = s.findViewById(android.R.id.list);
                rows.getAdapter().getView(10, null, rows).findViewById(R.id.your_score_button).performClick();
            }, new Integer[] {2, 2, 2, 3, 3}, 25},
            {FarkleGameActivity.class, "Farkle", (Consumer<BaseGameActivity>) s -> s.findViewById(R.id.dice_1).performClick(),
                new Integer[] {1, 2, 3, 4, 6, 6}, 100},
            {ThreesGameActivity.class, "Threes", (Consumer<BaseGameActivity>) s -> keepAll(s, 5), new Integer[] {3, 3, 3, 3, 2}, 2},
            {TalnorioGameActivity.class, "Talnorio", (Consumer<BaseGameActivity>) s -> s.findViewById(R.id.four_button_1).performClick(),
                new Integer[] {4, 4, 4, 4, 2}, 16},
            {OneFourTwentyFourGameActivity.class, "1-4-24", (Consumer<BaseGameActivity>) s -> keepAll(s, 6),
                new Integer[] {1, 4, 6, 6, 6, 6}, 24},
        };
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked")
            Class<? extends BaseGameActivity> screen = (Class<? extends BaseGameActivity>) k[0];
            @SuppressWarnings("unchecked")
            Consumer<BaseGameActivity> pick = (Consumer<BaseGameActivity>) k[2];
            home("ann");
            BaseGameActivity anns = newGame(screen, (String) k[1], bob, "bob");
            turn(anns, pick, (Integer[]) k[3]);
            long id = anns.game.gameID;
            assertEquals(k[1] + " invited", "STARTED", listed("bob").get(id));

            BaseGameActivity bobs = openFromHome("bob", id, screen);
            tapInDialog(R.id.play_game_button);
            // bob accepts and plays the same scripted turn that ann played.
            turn(bobs, pick, (Integer[]) k[3]);
            Game g = serverGame("ann", id);
            assertEquals(k[1] + " accepted", "ACTIVE", g.status);
            assertTrue(k[1] + " my turn", g.myTurn);
            assertEquals(k[1] + " scores", ((Integer) k[4]).longValue(), g.theirTotalScore);
            assertEquals(k[1] + " scores", ((Integer) k[4]).longValue(), g.myTotalScore);
        }
    }

    // A Yatzy roll's possible moves are listed, its open spots spoken (TalkBack), a row's
    // explanation area previews its score; the avatars open my statistics and their profile.
    @Test
    public void inGameInfoAndAvatars() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        AccessibilityManager a11y = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Turning accessibility on lets the open-spots button speak through the app's
        // text-to-speech.
        shadowOf(a11y).setEnabled(true);
        home("ann");
        YatzyGameActivity anns = newGame(YatzyGameActivity.class, "Yatzy", bob, "bob");
        faces(2, 2, 2, 3, 3);
        anns.findViewById(R.id.button_roll).performClick();
        pass(1500);

        anns.findViewById(R.id.button_possible_moves).performClick();
        String moves = text(dialogWith(R.id.possible_moves_message), R.id.possible_moves_message);
        // The roll 2, 2, 2, 3, 3 makes 25 as a full house and 12 as chance.
        assertTrue(moves, moves.contains("25 on full house") && moves.contains("12 on chance"));
        anns.findViewById(R.id.button_open_spots).performClick();
        pass(200);
        String spoken = shadowOf(((FenreVoApplication) anns.getApplication()).tts).getLastSpokenText();
        assertTrue(spoken, spoken.contains("full house"));

        ListView rows = anns.findViewById(android.R.id.list);
        // Hold stays disabled until a category has been chosen.
        assertFalse(anns.findViewById(R.id.button_hold).isEnabled());
        rows.getAdapter().getView(10, null, rows).findViewById(R.id.score_explanation_button).performClick();
        // Tapping row 10's explanation area previews the full house score and enables hold.
        assertEquals("25", text(anns, R.id.current_roll_score_text));
        assertTrue(anns.findViewById(R.id.button_hold).isEnabled());

        anns.findViewById(R.id.image_my_avatar).performClick();
        assertEquals(StatisticsActivity.class.getName(), shadowOf(anns).getNextStartedActivity().getComponent().getClassName());
        anns.findViewById(R.id.image_their_avatar).performClick();
        Intent profile = shadowOf(anns).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob), profile.getStringExtra("theirUserID"));
    }

    // Refusals: a turn already played elsewhere is refused (403) and reported; a turn that
    // cannot reach the server is offered again and goes through once it can.
    @Test
    public void aRefusedOrUnsentTurnIsReported() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        tapInDialog(R.id.play_game_button);
        // bob's acceptance is sent directly while his screen is open, so the turn his screen sends
        // afterwards has already been played.
        play("bob", id, "Pig", true, 5, 0);
        pigTurn(bobs, 4);
        assertTrue(dialogWith(R.id.ok_round_played_button).isShowing());
        assertFalse(bobs.findViewById(R.id.button_roll).isEnabled());
        // Only the direct acceptance of 5 counted, seen as bob's total from ann's side.
        assertEquals(5, serverGame("ann", id).theirTotalScore);

        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        String server = System.getProperty("fenrevo.server");
        // Port 1 cannot be reached, so ann's turn fails to send and the try-again dialog appears.
        System.setProperty("fenrevo.server", "http://127.0.0.1:1");
        pigTurn(anns, 6);
        Dialog offline = dialogWith(R.id.try_again_button);
        assertTrue(offline.isShowing());
        System.setProperty("fenrevo.server", server);
        offline.findViewById(R.id.try_again_button).performClick();
        await(() -> !anns.game.myTurn);
        // Once the real URL is restored, the retry adds ann's 6 to her 9, which makes 15.
        assertEquals(15, serverGame("bob", id).theirTotalScore);
    }

    // Rules: in Threes the lower total wins; equal Yatzy totals after 13 rounds are a tie.
    @Test
    public void theResultFollowsTheKindsRule() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long threes = invite(bob, "bob", "Threes", 4, false);
        long yatzy = invite(bob, "bob", "Yatzy", 3, false);
        // ann invited both games. bob accepts each in his first round, and the players then
        // alternate.
        for (int round = 1; round <= 13; round++) {
            if (round > 1) {
                // The roll argument round - 1 gives each Yatzy turn a different category index
                // from 0 to 12.
                play("ann", yatzy, "Yatzy", false, 3, round - 1);
            }
            play("bob", yatzy, "Yatzy", round == 1, 3, round - 1);
            // Threes stops after ten rounds. ann ends on 4 × 10 = 40 and bob on 5 × 10 = 50.
            if (round <= 10) {
                if (round > 1) {
                    play("ann", threes, "Threes", false, 4, 0);
                }
                play("bob", threes, "Threes", round == 1, 5, 0);
            }
        }
        // bob's tenth Threes turn ended the game, and ann still has to see the result.
        assertEquals("FINISHED_REVIEW", listed("ann").get(threes));

        openFromHome("ann", threes, ThreesGameActivity.class);
        Dialog won = dialogWith(R.id.you_beat_text);
        // In Threes the lower total wins, so 40 beats 50.
        assertEquals("40", text(won, R.id.your_score));
        assertEquals("50", text(won, R.id.their_score));
        settle();
        openFromHome("ann", yatzy, YatzyGameActivity.class);
        // In Yatzy both players have 13 × 3 = 39, which is a tie.
        assertEquals("You tied with bob", text(dialogWith(R.id.you_tied_with), R.id.you_tied_with));
    }

    // In Yatzy: the upper bonus (35) counts once in the total, on the turn the upper
    // categories first reach 63 (here 78, then 93).
    @Test
    public void theYatzyUpperBonusCountsInTheResult() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        // Each pair is {category, score} for ann's turns from round 2 on. Together with her
        // invite's 3 in category 0, her upper total goes 33, 58, 78, then 84 and 93, and adds 35
        // once for 128.
        long[][] anns = {{5, 30}, {4, 25}, {3, 20}, {1, 6}, {2, 9}, {6, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 0}, {11, 0}, {12, 0}};
        long id = invite(bob, "bob", "Yatzy", 3, false);
        for (int round = 1; round <= 13; round++) {
            if (round > 1) {
                play("ann", id, "Yatzy", false, anns[round - 2][1], anns[round - 2][0]);
            }
            play("bob", id, "Yatzy", round == 1, 5, round - 1);
        }
        openFromHome("ann", id, YatzyGameActivity.class);
        Dialog won = dialogWith(R.id.you_beat_text);
        // bob scored 5 in each of 13 rounds, which gives 65.
        assertEquals("128", text(won, R.id.your_score));
        assertEquals("65", text(won, R.id.their_score));
    }

    // In Yatzy: the waiting winner's refresh ends the game, and the score bar keeps their
    // total (12 x 2, then 2 more) beside the result.
    @Test
    public void theWaitingYatzyWinnerSeesTheirTotal() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        // ann starts with 20 and scores 20 each round. bob plays 2 in categories 0 to 11, and his
        // last turn adds 2 more in category 12.
        long id = invite(bob, "bob", "Yatzy", 20, false);
        for (int round = 1; round < 13; round++) {
            play("bob", id, "Yatzy", round == 1, 2, round - 1);
            play("ann", id, "Yatzy", false, 20, round);
        }
        // ann's screen is open and waiting before bob's final turn arrives, so only its refresh
        // can end the game.
        YatzyGameActivity anns = openFromHome("ann", id, YatzyGameActivity.class);
        play("bob", id, "Yatzy", false, 2, 12);
        RequestRunner.logIn("ann", "ann-pw");
        pass(20000);
        await(() -> anns.game.myTurn);
        assertTrue(dialogWith(R.id.you_beat_text).isShowing());
        // The score bar shows bob's total of 2 × 12 + 2 = 26 alongside the result dialog.
        assertEquals("26", text(anns, R.id.their_score));
    }
}
