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
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.firebase.database.FirebaseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvito.fenrevo.AtNameResources;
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
 * The online game against a person (J36-J48), two players taking turns on one device against the
 * game server stand-in: each signs in, opens the game from the home list and plays on its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class OnlineGameTest {

    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    private static final Deque<Integer> FACES = new ArrayDeque<>();
    private GameServer server;
    private static ActivityController<? extends Activity> screenShown;

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.getApplication().getContentResolver().delete(GameTable.CONTENT_URI, null, null);
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FACES.clear();
        Field rand = DiceUtils.class.getDeclaredField("rand");
        rand.setAccessible(true);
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
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Signs in and opens the home screen with its list. */
    private static ListView home(String name) {
        RequestRunner.logIn(name, name + "-pw");
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        await(() -> home.pendingRequests.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Signs in, taps the game's row on the home list and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromHome(String name, long gameID, Class<T> screen) {
        ListView list = home(name);
        GameListActivity home = (GameListActivity) list.getContext();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Game && ((Game) row).gameID == gameID) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.game_item).performClick();
                Intent[] started = new Intent[1];
                await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
                assertEquals(screen.getName(), started[0].getComponent().getClassName());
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
        Bundle created = RequestRunner.run(GameRequests.newGame(g)).result;
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(EXTRA + "game", created)).setup().get();
    }

    private static Game serverGame(String name, long gameID) {
        RequestRunner.logIn(name, name + "-pw");
        RequestRunner.run(GameRequests.gameList());
        return RequestRunner.run(GameRequests.getGame(gameID)).result.getParcelable(EXTRA + "game");
    }

    /** Rolls the scripted faces on a Pig screen and banks them. */
    private static void pigTurn(PigGameActivity pig, Integer... f) {
        faces(f);
        for (int i = 0; i < f.length; i++) {
            View roll = pig.findViewById(R.id.button_roll);
            await(roll::isEnabled);
            roll.performClick();
        }
        View hold = pig.findViewById(R.id.button_hold);
        await(hold::isEnabled);
        hold.performClick();
        await(() -> !pig.requestPending && pig.pendingRequests.isEmpty());
        settle();
    }

    /** Lets the home screen's refresh after a sent turn (its daily play award) finish. */
    private static void settle() {
        pass(2000);
        await(() -> GameListActivity.instance == null || GameListActivity.instance.pendingRequests.isEmpty());
    }

    /** The inviter's first turn sent straight through the request (the game's own screen is not opened). */
    private static long invite(long them, String theirName, String kind, long score, boolean bonus) {
        Game g = new Game();
        g.gameKind = kind;
        g.status = "NEW";
        g.theirUserID = them;
        g.theirUsername = theirName;
        g.roundCount = 1;
        g.myTotalScore = score;
        g.myLastRoundScore = score;
        g.bonusGame = bonus;
        return ((Game) RequestRunner.run(GameRequests.invite(g)).result.getParcelable(EXTRA + "game")).gameID;
    }

    /** That player's turn scoring that much, sent straight through the request. */
    private static void play(String name, long gameID, long score) {
        Game g = serverGame(name, gameID);
        g.myLastRoundScore = score;
        g.myTotalScore += score;
        RequestRunner.run(g.status.equals("STARTED") ? GameRequests.playStartedTurn(g) : GameRequests.playRound(g));
    }

    /** The status of each game the server lists for that player. */
    private static Map<Long, String> listed(String name) {
        RequestRunner.logIn(name, name + "-pw");
        Map<Long, String> games = new HashMap<>();
        for (Game g : RequestRunner.run(GameRequests.gameList()).result.<Game>getParcelableArrayList(EXTRA + "gamelist")) {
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
                found = d;
            }
        }
        assertNotNull("no dialog with " + id, found);
        return found;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // J36: the starter's first turn invites (GameStart), the invited player's accepts, later turns
    // play; the sender then waits with the buttons off.
    @Test
    public void aTurnIsSentAsInviteThenAcceptThenPlay() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        pigTurn(anns, 5, 6);
        long id = anns.game.gameID;
        assertEquals("STARTED", anns.game.status);
        assertFalse(anns.findViewById(R.id.button_roll).isEnabled());
        assertEquals(View.VISIBLE, anns.findViewById(R.id.image_waiting).getVisibility());

        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        Dialog accept = ShadowDialog.getLatestDialog();
        assertEquals("ann challenged you to a game of Pig.", text(accept, R.id.challenge_by_text));
        accept.findViewById(R.id.play_game_button).performClick();
        pigTurn(bobs, 4);
        assertEquals("ACTIVE", bobs.game.status);
        assertFalse(bobs.game.myTurn);

        PigGameActivity annsNext = openFromHome("ann", id, PigGameActivity.class);
        pigTurn(annsNext, 3);
        Game g = serverGame("bob", id);
        assertEquals(4, g.myTotalScore);
        assertEquals(14, g.theirTotalScore);
        assertEquals(2, g.roundCount);
        assertTrue(g.myTurn);
    }

    // J37: the invited player declines; the starter is shown the refusal once and it is acknowledged.
    @Test
    public void anInvitationIsDeclined() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        Dialog accept = ShadowDialog.getLatestDialog();
        accept.findViewById(R.id.reject_game_button).performClick();
        await(() -> !bobs.requestPending);
        assertFalse(accept.isShowing());
        assertEquals("REJECTED", text(bobs, R.id.game_status_text));
        assertFalse(listed("bob").containsKey(id));
        settle();

        assertEquals("REJECTED_REVIEW", listed("ann").get(id));
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        Dialog rejected = ShadowDialog.getLatestDialog();
        assertEquals("bob declined your game.", text(rejected, R.id.rejected_by_text));
        await(() -> !anns.requestPending);
        assertFalse(listed("ann").containsKey(id));
    }

    // J38: while it is their turn the screen asks for the game state every 20 s; their move is
    // merged into the round list and my turn starts.
    @Test
    public void theOpponentsMoveStartsMyTurn() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 7, false);
        play("bob", id, 8);
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        pigTurn(anns, 6);

        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        pigTurn(bobs, 5, 4);
        RequestRunner.logIn("ann", "ann-pw");
        assertFalse(anns.game.myTurn);
        pass(20000);
        await(() -> anns.game.myTurn);
        assertTrue(anns.findViewById(R.id.button_roll).isEnabled());
        assertEquals("17", text(anns, R.id.their_score));
        ListView rounds = anns.findViewById(android.R.id.list);
        assertEquals(2, rounds.getAdapter().getCount());
        View latest = rounds.getAdapter().getView(0, null, rounds);
        assertEquals("6", ((TextView) latest.findViewById(R.id.my_round_score)).getText().toString());
        assertEquals("9", ((TextView) latest.findViewById(R.id.their_round_score)).getText().toString());
    }

    // J39: the invited player's last turn ends the game: the finisher sees the result at once, the
    // other player on opening the game, which acknowledges it.
    @Test
    public void theGameOverIsShownToBothAndAcknowledged() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 100, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_game_button).performClick();
        pigTurn(bobs, 6);
        Dialog lost = dialogWith(R.id.you_lost_to);
        assertEquals("You lost to ann", text(lost, R.id.you_lost_to));
        assertEquals("6", text(lost, R.id.your_score));
        assertEquals("100", text(lost, R.id.their_score));
        assertEquals("FINISHED", listed("bob").get(id));

        assertEquals("FINISHED_REVIEW", listed("ann").get(id));
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        Dialog won = dialogWith(R.id.you_beat_text);
        assertEquals("You beat bob!", text(won, R.id.you_beat_text));
        assertEquals("100", text(won, R.id.your_score));
        await(() -> !anns.requestPending);
        assertEquals("FINISHED", listed("ann").get(id));
    }

    // J40: after a 1 in a bonus game a gold coin buys a roll that keeps the round going.
    @Test
    public void goldBuysABonusRollAfterAOne() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.run(GameRequests.claimReward(String.valueOf(bob), "2"));
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, true);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_game_button).performClick();
        assertEquals("2", text(bobs, R.id.gold_total));
        faces(5, 1, 6);
        View roll = bobs.findViewById(R.id.button_roll);
        roll.performClick();
        await(roll::isEnabled);
        roll.performClick();
        View offer = bobs.findViewById(R.id.use_bonus_roll_layout);
        await(() -> offer.getVisibility() == View.VISIBLE);
        bobs.findViewById(R.id.use_bonus_roll_button).performClick();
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
    }

    // J41: a result dialog's rematch creates a new game against the same player and opens it.
    @Test
    public void aRematchStartsANewGame() {
        long bob = RequestRunner.signUpAndIn("bob");
        long ann = RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 20, false);
        play("bob", id, 100);
        PigGameActivity anns = openFromHome("ann", id, PigGameActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.rematch_lost_button).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(anns).getNextStartedActivity()) != null);
        assertEquals(PigGameActivity.class.getName(), started[0].getComponent().getClassName());
        Game rematch = started[0].getBundleExtra(EXTRA + "game").getParcelable(EXTRA + "game");
        assertEquals("NEW", rematch.status);
        assertEquals(bob, rematch.theirUserID);
        assertEquals(ann, rematch.myUserID);

        PigGameActivity next = Robolectric.buildActivity(PigGameActivity.class, started[0]).setup().get();
        pigTurn(next, 3);
        assertEquals("STARTED", listed("bob").get(next.game.gameID));
    }

    // J42: after a turn is sent, a game waiting for my turn is offered and opened.
    @Test
    public void theNextGameWaitingIsOpened() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long pig = invite(bob, "bob", "Pig", 5, false);
        long farkle = invite(bob, "bob", "Farkle", 500, false);
        PigGameActivity bobs = openFromHome("bob", pig, PigGameActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_game_button).performClick();
        pigTurn(bobs, 4);
        View next = bobs.findViewById(R.id.next_game_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(bobs).getNextStartedActivity()) != null);
        assertEquals(FarkleGameActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(farkle, ((Game) started[0].getBundleExtra(EXTRA + "game").getParcelable(EXTRA + "game")).gameID);
    }

    // J43: a turn that ended (a 1) but was not sent before the screen closed is offered for
    // submitting when the game is opened again.
    @Test
    public void aTurnLeftUnsentIsSubmittedOnReopening() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        long id = invite(bob, "bob", "Pig", 9, false);
        PigGameActivity bobs = openFromHome("bob", id, PigGameActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_game_button).performClick();
        faces(4, 1);
        View roll = bobs.findViewById(R.id.button_roll);
        roll.performClick();
        await(roll::isEnabled);
        roll.performClick();
        await(bobs.pendingRequests::isEmpty);
        screenShown.pause().stop().destroy();
        assertEquals("STARTED", listed("bob").get(id));

        PigGameActivity again = openFromHome("bob", id, PigGameActivity.class);
        assertFalse(again.findViewById(R.id.button_roll).isEnabled());
        Dialog submit = ShadowDialog.getLatestDialog();
        submit.findViewById(R.id.ok_submit_roll_button).performClick();
        await(() -> !again.requestPending);
        Game g = serverGame("ann", id);
        assertEquals("ACTIVE", g.status);
        assertEquals(0, g.theirTotalScore);
        assertTrue(g.myTurn);
    }

    // J45: the help button shows the rules page of the game's kind in the app's language.
    @Test
    public void theRulesOfTheGameAreShown() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        anns.findViewById(R.id.left_button).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.dialogHelpWebview);
        assertEquals("https://games.example/help/droid/en/pig.htm", shadowOf(page).getLastLoadedUrl());
    }

    // J47: after a turn with no game waiting, the gold-for-a-video offer needs an ad, and none fills.
    @Test
    public void noVideoIsOfferedWithoutAnAd() {
        long bob = RequestRunner.signUpAndIn("bob");
        RequestRunner.signUpAndIn("ann");
        home("ann");
        PigGameActivity anns = newGame(PigGameActivity.class, "Pig", bob, "bob");
        pigTurn(anns, 2);
        assertNotEquals(View.VISIBLE, anns.findViewById(R.id.next_game_button).getVisibility());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.ok_watch_video));
        }
    }
}
