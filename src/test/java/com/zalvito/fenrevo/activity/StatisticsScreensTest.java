/*
 * Drives the statistics screens end to end against a local game server. Each test starts the
 * server on port 0, reads back the port it got, and points the app at it through the
 * fenrevo.server property. It reports finished Pig games through the same requests the app sends,
 * then builds the activities and reads their views. playPig switches the logged-in account between
 * the two players, so whichever account is logged in last is the one the screens show. await polls
 * a condition between idle passes, and myStats builds the home screen before the statistics
 * screen, waiting on each.
 */
package com.zalvito.fenrevo.activity;

import static com.zalvito.fenrevo.activity.BoardScreensTest.idle;
import static com.zalvito.fenrevo.activity.BoardScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.UserCreate;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import requests.GameRequests;

/** My statistics and the record against one opponent, from games reported to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class StatisticsScreensTest {

    /**
     * Prefix of the extra keys under which request results carry their parcelables; playPig
     * appends "game" to it to read the invited and the fetched game.
     */
    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the real port is read back from the server, so the property below
        // names the port actually in use.
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // The property is cleared before stopping, so no later test reaches a stopped server
        // through it.
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    static void await(BooleanSupplier done) {
        // Gives the condition 20000 ms of wall-clock time; each failed check runs idle() once
        // more, and the assertion fails with "timed out" once the deadline has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The starter's first round scores the starter's total; the invited player's turn ends the Pig game. */
    static void playPig(long starter, String starterName, long invited, String invitedName, long starterTotal, long invitedTotal) {
        // Logs in with the name followed by -pw, the password the accounts in this test are
        // created with; each call ends with the invited player logged in.
        RequestRunner.logIn(starterName, starterName + "-pw");
        Game game = new Game();
        game.gameKind = "Pig";
        game.status = "NEW";
        game.myUserID = starter;
        game.theirUserID = invited;
        game.theirUsername = invitedName;
        // Round one carries the starter's total also as its last round score, so the invite alone
        // holds the starter's whole result.
        game.roundCount = 1;
        game.myTotalScore = starterTotal;
        game.myLastRoundScore = starterTotal;
        long gameID = ((Game) RequestRunner.run(GameRequests.invite(game)).result.getParcelable(EXTRA + "game")).gameID;
        RequestRunner.logIn(invitedName, invitedName + "-pw");
        RequestRunner.run(GameRequests.gameList());
        Game theirs = RequestRunner.run(GameRequests.getGame(gameID)).result.getParcelable(EXTRA + "game");
        // The invited player's round score and total are set equal before the turn is played,
        // matching what the starter sent.
        theirs.myLastRoundScore = invitedTotal;
        theirs.myTotalScore = invitedTotal;
        RequestRunner.run(GameRequests.playStartedTurn(theirs));
    }

    private static List<Float> slices(PieChart chart) {
        List<Float> values = new ArrayList<>();
        // Collects the y values of the chart's one data set in entry order, so the first value is
        // the first slice.
        for (Entry entry : chart.getData().getDataSet().getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    /** My statistics screen once the home screen has signed me in and read my purchases. */
    private static StatisticsActivity myStats() {
        GameListActivity home = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // Waits until the home screen has no requests left before the statistics screen is built,
        // then waits until its action bar has seven tabs.
        await(() -> home.pendingRequests.isEmpty());
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        await(() -> stats.getActionBar().getTabCount() == 7);
        return stats;
    }

    @Test
    public void myStatisticsPerGameAndARowOpensTheRecordAgainstThatOpponent() {
        UserCreate account = new UserCreate();   // as the sign-up form sends it, with the app's version
        account.username = "ann";
        account.password = "ann-pw";
        account.version = "1";
        RequestRunner.run(GameRequests.createUser(account));
        long ann = RequestRunner.logIn("ann", "ann-pw").userID;
        long bob = RequestRunner.signUpAndIn("bob");
        // Three Pig games: ann wins 120 to 30 and 100 to 20 and loses 40 to 110 in the game bob
        // started, so her record is two wins and one loss, all against bob.
        playPig(ann, "ann", bob, "bob", 120, 30);
        playPig(bob, "bob", ann, "ann", 110, 40);
        playPig(ann, "ann", bob, "bob", 100, 20);
        // The last playPig left bob logged in, and the screens must show ann's record.
        RequestRunner.logIn("ann", "ann-pw");

        StatisticsActivity locked = myStats();   // the list is the stats item's: a sample picture until bought
        // Before the stats item is bought the win count already shows, but the list stays hidden
        // behind the sample picture.
        assertEquals("2", ((TextView) locked.findViewById(R.id.wins)).getText().toString());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.stats_list).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.sample_stats).getVisibility());
        // Records the stats item as bought for ann's user ID on the server; a new statistics
        // screen is then built so it reads the purchases again.
        RequestRunner.run(GameRequests.createPurchaseRequest(String.valueOf(ann), "stats", "order-1", null));

        StatisticsActivity stats = myStats();
        assertEquals("1", ((TextView) stats.findViewById(R.id.loses)).getText().toString());
        // The slices follow the record traced above: 2 wins, then 1 loss.
        assertEquals(List.of(2f, 1f), slices(stats.findViewById(R.id.versus_chart)));
        ListView list = stats.findViewById(R.id.stats_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row joins the opponent's name with the wins and losses against them.
        assertEquals(List.of("bob 2 1"), rows(list));
        // Tab 1 shows zero wins for the same games, while tab 6 still lists the same row.
        stats.getActionBar().selectTab(stats.getActionBar().getTabAt(1));
        assertEquals("0", ((TextView) stats.findViewById(R.id.wins)).getText().toString());
        stats.getActionBar().selectTab(stats.getActionBar().getTabAt(6));
        assertEquals(List.of("bob 2 1"), rows(list));

        // Clicks the first row using a view from the list's own adapter; the activity it starts is
        // captured as an intent and used to build the versus screen, so that screen reads the
        // row's extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent row = shadowOf(stats).getNextStartedActivity();
        VersusStatsActivity versus = Robolectric.buildActivity(VersusStatsActivity.class, row).setup().get();
        assertEquals("bob", ((TextView) versus.findViewById(R.id.username)).getText().toString());
        assertEquals("Pig", ((TextView) versus.findViewById(R.id.game_kind)).getText().toString());
        assertEquals("Wins 2", ((TextView) versus.findViewById(R.id.overall_wins)).getText().toString());
        assertEquals(List.of(2f, 1f), slices(versus.findViewById(R.id.versus_chart)));

        // The rematch button starts game-kind selection with gameType 1 in its intent.
        versus.findViewById(R.id.button_rematch).performClick();
        Intent rematch = shadowOf(versus).getNextStartedActivity();
        assertEquals(SelectGameKindActivity.class.getName(), rematch.getComponent().getClassName());
        assertEquals(1, rematch.getIntExtra("gameType", 0));
    }
}
