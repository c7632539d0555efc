/*
 * Checks the leaderboard screens against a local game server. Each test first seeds the server
 * through RequestRunner with signed-up players and their scores. It then drives
 * LeaderboardsActivity or TournamentLeaderboardActivity by clicks and waits until the list rows,
 * read as text through the rows helper shared with BoardScreensTest, match. A fresh server is
 * started before every test and stopped after it, with the fenrevo.server property pointing at its
 * port, so all seeding happens inside the test body.
 */
package com.zalvito.fenrevo.activity;

import static com.zalvito.fenrevo.activity.BoardScreensTest.idle;
import static com.zalvito.fenrevo.activity.BoardScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zalvito.fenrevo.AtNameResources;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.ComputerPlay;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Tournament;

import gameserver.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

import requests.GameRequests;

/** Boards the game server stand-in builds from what the app reported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class ServerBoardsTest {

    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Started on port 0 and read back with getPort, so the address written into fenrevo.server
        // is whatever port the server actually took.
        server = GameServer.start(0);
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stopServer() {
        System.clearProperty("fenrevo.server");
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /**
     * Polls the condition and idles between checks so queued responses get delivered; fails with
     * "timed out" once 20 seconds of wall-clock time pass without it holding.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Players p01..pNN, each beating the computer at Pig once with 10 points per number. */
    private static void playersBeatTheComputer(int players) {
        // Each pass signs up and signs in a new player before reporting the play. Player i scores
        // 10 × i against the computer's 5, so p21 ends on 210 and p01 on 10.
        for (int i = 1; i <= players; i++) {
            RequestRunner.signUpAndIn(String.format("p%02d", i));
            ComputerPlay play = new ComputerPlay();
            play.gameKind = "Pig";
            play.computerUserID = "3";
            play.userScore = 10 * i;
            play.computerScore = 5;
            RequestRunner.run(GameRequests.computerPlayRequest(play));
        }
    }

    @Test
    public void allTimeAndMonthlyLeadersAndHighScoresWithTheNextPage() {
        // Twenty-one players are one more than the 20 rows of the first page, so the right button
        // has exactly one row to bring.
        playersBeatTheComputer(21);
        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.leaderList);

        screen.findViewById(R.id.button_leaders_alltime).performClick();
        await(() -> rows(list).size() == 20);
        assertEquals("1 p01 Level: 1", rows(list).get(0));
        // The next page is appended rather than swapped in: the count goes from 20 to 21 and the
        // new last row is p21.
        screen.findViewById(R.id.right_button).performClick();
        await(() -> rows(list).size() == 21);
        assertEquals("21 p21 Level: 1", rows(list).get(20));

        screen.findViewById(R.id.button_leaders_monthly).performClick();
        await(() -> rows(list).size() == 20);
        ((Spinner) screen.findViewById(R.id.leader_spinner)).setSelection(12);
        // The wait ends only when the reloaded list has p21's 210 on top, not while the rows from
        // before the spinner change are still shown.
        await(() -> rows(list).get(0).endsWith(" 210"));
        // Highest score first: of the scores 10 through 210, the top twenty run from p21 at 210
        // down to p02 at 20, so p01's 10 is not on this page.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("1 p21 \\d{4}-\\d\\d-\\d\\d 210"));
        assertTrue(rows(list).get(19), rows(list).get(19).matches("20 p02 \\d{4}-\\d\\d-\\d\\d 20"));
    }

    @Test
    public void aServerErrorClosesTheProgressAndKeepsTheList() {
        playersBeatTheComputer(1);
        LeaderboardsActivity screen = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.leaderList);
        screen.findViewById(R.id.button_leaders_alltime).performClick();
        await(() -> rows(list).size() == 1);

        // Without the stored session the monthly request fails on the server; the progress dialog
        // must then close and the all-time row already shown must stay.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().remove("sessionID").commit();
        screen.findViewById(R.id.button_leaders_monthly).performClick();
        // Checked right after the click with no idling, so the click itself must open the progress
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("1 p01 Level: 1"), rows(list));
    }

    // Leaders asked for just before the screen goes to the background show when it is back.
    @Test
    public void leadersAskedForBeforeAPauseShowAfterTheResume() {
        playersBeatTheComputer(1);
        ActivityController<LeaderboardsActivity> controller = Robolectric.buildActivity(LeaderboardsActivity.class).setup();
        LeaderboardsActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.leaderList);
        // Lets the setup work queued on the main looper finish first, so the request taken from
        // pendingRequests below comes from the all-time click.
        idle();
        screen.findViewById(R.id.button_leaders_alltime).performClick();
        Request leaders = screen.pendingRequests.get(0);
        // The request keeps running while the screen is paused, and the wait only needs the
        // request manager to finish it, so its result arrives while the screen is in the
        // background.
        controller.pause();
        await(() -> !screen.requestManager.isRequestInProgress(leaders));

        // On resume the finished result must still be applied: the progress dialog closes and the
        // single all-time row appears.
        controller.resume();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("1 p01 Level: 1"), rows(list));
    }

    /**
     * Creates a tournament through the server's admin endpoint and pulls the number after
     * "tournamentID": out of the reply with a regex. The reply must hold that field on one line,
     * or the whole body reaches Long.parseLong, which then throws NumberFormatException.
     */
    private long createTournament() throws Exception {
        HttpURLConnection admin = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/admin/tournament").openConnection();
        admin.setRequestMethod("POST");
        admin.setDoOutput(true);
        try (OutputStream out = admin.getOutputStream()) {
            out.write(("{\"name\":\"Spring\",\"gameKind\":\"Pig\",\"startDate\":\"2020-01-01\",\"finishDate\":\"2999-01-01\","
                    + "\"numberOfRounds\":3,\"numberOfWinners\":5,\"numberWinnersCircle\":2}").getBytes(StandardCharsets.UTF_8));
        }
        return Long.parseLong(new String(admin.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll(".*\"tournamentID\":(\\d+).*", "$1"));
    }

    @Test
    public void tournamentLeadersPageByCursorAndMineShowsTheCallersEntry() throws Exception {
        long tournamentID = createTournament();
        long player = RequestRunner.signUpAndIn("ann");
        // Ann enters twenty games scoring 10 to 200; on the 21st pass bob is signed up and in, so
        // his one entry at 210 tops the board and each of ann's entries is a row of its own.
        for (int i = 1; i <= 21; i++) {
            if (i == 21) {
                player = RequestRunner.signUpAndIn("bob");
            }
            Game entry = new Game();
            entry.gameKind = "Pig";
            entry.status = "NEW";
            entry.myUserID = player;
            entry.tournamentID = tournamentID;
            entry.roundCount = 1;
            entry.myLastRoundScore = 10 * i;
            entry.myTotalScore = 10 * i;
            RequestRunner.run(GameRequests.startGame(entry));
        }
        ArrayList<Tournament> active = RequestRunner.run(GameRequests.tournamentsRequest("active"))
                .result.getParcelableArrayList("com.zalvito.fenrevo.data.extra.tournlist");
        // The tournament goes into a Bundle under the same extra key, and that Bundle goes into
        // the intent.
        Bundle wrapper = new Bundle();
        wrapper.putParcelable("com.zalvito.fenrevo.data.extra.tournament", active.get(0));

        Intent fromDetail = new Intent(RuntimeEnvironment.getApplication(), TournamentLeaderboardActivity.class);
        fromDetail.putExtra("com.zalvito.fenrevo.data.extra.tournament", wrapper);
        TournamentLeaderboardActivity board = Robolectric.buildActivity(TournamentLeaderboardActivity.class, fromDetail).setup().get();
        ListView list = board.findViewById(R.id.tourn_leader_list);
        // The first page holds twenty leaders plus a trailing More row, 21 rows in all.
        await(() -> rows(list).size() == 21);
        assertEquals("1 bob Score: 210", rows(list).get(0));
        assertEquals("More", rows(list).get(20));
        // A fresh view for the More row is built from the adapter and its button clicked. The wait
        // needs the count to stay at 21 while row 20 changes, so the one remaining leader takes
        // the place of the More row.
        list.getAdapter().getView(20, null, list).findViewById(R.id.more_leaders_button).performClick();
        await(() -> rows(list).size() == 21 && !rows(list).get(20).equals("More"));
        assertEquals("21 ann Score: 10", rows(list).get(20));

        // The same intent with tournType set to mine shows only the caller's entry: bob's, since
        // he signed in last, and without a rank.
        Intent fromList = new Intent(fromDetail).putExtra("tournType", "mine");
        TournamentLeaderboardActivity mine = Robolectric.buildActivity(TournamentLeaderboardActivity.class, fromList).setup().get();
        ListView mineList = mine.findViewById(R.id.tourn_leader_list);
        await(() -> rows(mineList).size() == 1);
        assertEquals("bob Score: 210", rows(mineList).get(0));
    }
}
