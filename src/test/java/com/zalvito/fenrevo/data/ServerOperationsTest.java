/*
 * Runs the app's game requests end to end against a real GameServer under Robolectric. Each test
 * gets a fresh server whose address is put in the fenrevo.server system property for the length of
 * the test, so the requests that RequestRunner runs reach that server. Results come back as
 * bundles keyed by EXTRA plus a name, and some checks read the game's row from the app's content
 * provider. The tests chain the helpers across logins to move a two-player game, a failed logon
 * and a tournament entry through their states.
 */
package com.zalvito.fenrevo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;

import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.TournamentEntries;
import com.zalvito.fenrevo.data.model.TournamentLeader;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import gameserver.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.GameRequests;

@RunWith(RobolectricTestRunner.class)
public class ServerOperationsTest {

    /**
     * Prefix of every key read from a result bundle, as in EXTRA + "game" for the returned game.
     */
    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        // The URL is built from the port the started server reports rather than a fixed number.
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no stale address outlives the test.
        System.clearProperty("fenrevo.server");
        server.stop();
    }

    private static Game myGame(long gameID) {
        RequestRunner.run(GameRequests.gameList());
        return RequestRunner.run(GameRequests.getGame(gameID)).result.getParcelable(EXTRA + "game");
    }

    private static Game play(Game game, long score) {
        // The score goes into the caller's copy before sending, so the request carries the new
        // totals. For example, a game with total 20 played with 85 is sent with total 105 and last
        // round 85.
        game.myLastRoundScore = score;
        game.myTotalScore += score;
        // A game that is still STARTED goes as playStartedTurn and any other status as playRound.
        // The type string only makes that choice.
        String type = game.status.equals("STARTED") ? "accept" : "play";
        RequestRunner run = RequestRunner.run(type.equals("accept") ? GameRequests.playStartedTurn(game) : GameRequests.playRound(game));
        // Any reply other than HTTP 200 fails the test before the returned game is read.
        assertEquals(200, run.result.getInt(EXTRA + "httpstatuscode"));
        return run.result.getParcelable(EXTRA + "game");
    }

    private static String status(long gameID) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID), null, null, null, null)) {
            // Gives null when the provider holds no row for this id, and otherwise the STATUS
            // column.
            return c.moveToFirst() ? c.getString(GameColumn.STATUS.getColumnIndex()) : null;
        }
    }

    @Test
    public void twoPlayersPlayPigToItsEnd() {
        long bob = RequestRunner.signUpAndIn("bob");
        long ann = RequestRunner.signUpAndIn("ann");

        Game invite = new Game();
        invite.gameKind = "Pig";
        invite.status = "NEW";
        invite.myUserID = ann;
        invite.theirUserID = bob;
        invite.theirUsername = "bob";
        invite.roundCount = 1;
        invite.myTotalScore = 20;
        invite.myLastRoundScore = 20;
        // The invite already counts ann's first round of 20. Only the new game's id is kept, and
        // each player reloads the game through myGame.
        long gameID = ((Game) RequestRunner.run(GameRequests.invite(invite)).result.getParcelable(EXTRA + "game")).gameID;

        RequestRunner.logIn("bob", "bob-pw");
        Game bobs = myGame(gameID);
        assertTrue(bobs.myTurn);
        assertEquals("STARTED", bobs.status);
        // Bob's turn state shows ann's 20 as his opponent's total before he plays.
        Game state = RequestRunner.run(GameRequests.getTurn(bobs)).result.getParcelable(EXTRA + "game");
        assertEquals(20, state.theirTotalScore);
        play(bobs, 30);

        RequestRunner.logIn("ann", "ann-pw");
        Game anns = myGame(gameID);
        assertEquals(30, anns.theirTotalScore);
        assertEquals(1, anns.roundCount);                 // round 2 opens with the starter's turn
        play(anns, 85);

        RequestRunner.logIn("bob", "bob-pw");
        play(myGame(gameID), 5);
        // Status is read from the provider, so the game list runs first under bob's login and
        // again after ann logs in.
        RequestRunner.run(GameRequests.gameList());
        assertEquals("FINISHED", status(gameID));
        RequestRunner.logIn("ann", "ann-pw");
        RequestRunner.run(GameRequests.gameList());
        // Ann's status only has to begin with FINISHED, while bob's must match it exactly.
        assertTrue(status(gameID).startsWith("FINISHED"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        RequestRunner.signUpAndIn("cy");
        Logon logon = new Logon();
        logon.username = "cy";
        logon.password = "nope";
        RequestRunner refused = RequestRunner.run(GameRequests.logon(logon));
        // The refusal is read from the runner's statusCode, not from the result bundle.
        assertEquals(401, refused.statusCode);
    }

    @Test
    public void aTournamentPlayedToItsEndRanksTheEntry() throws Exception {
        long dee = RequestRunner.signUpAndIn("dee");
        HttpURLConnection admin = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/admin/tournament").openConnection();
        admin.setRequestMethod("POST");
        admin.setDoOutput(true);
        try (OutputStream out = admin.getOutputStream()) {
            // The dates bracket the test run, and the 2 rounds match the two rounds the entry
            // plays.
            out.write(("{\"name\":\"Spring\",\"gameKind\":\"Pig\",\"startDate\":\"2020-01-01\",\"finishDate\":\"2999-01-01\","
                    + "\"numberOfRounds\":2,\"entryFee\":0}").getBytes(StandardCharsets.UTF_8));
        }
        // The reply must hold "tournamentID": and digits on one line. Otherwise the regex leaves
        // other text behind and parseLong throws.
        long tournamentID = Long.parseLong(new String(admin.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll(".*\"tournamentID\":(\\d+).*", "$1"));

        Game entry = new Game();
        entry.gameKind = "Pig";
        entry.status = "NEW";
        entry.myUserID = dee;
        entry.tournamentID = tournamentID;
        entry.roundCount = 1;
        entry.myLastRoundScore = 12;
        entry.myTotalScore = 12;
        Game entered = RequestRunner.run(GameRequests.startGame(entry)).result.getParcelable(EXTRA + "game");
        assertEquals("ACTIVE", entered.status);
        // Round 2 adds 9 to the first 12 for a total of 21, which uses up the tournament's 2
        // rounds.
        entered.roundCount = 2;
        entered.myLastRoundScore = 9;
        entered.myTotalScore = 21;
        Game last = RequestRunner.run(GameRequests.updateGame(entered)).result.getParcelable(EXTRA + "game");
        assertEquals("FINISHED", last.status);
        assertEquals(1, last.theirUserID);

        TournamentLeader leaders = RequestRunner.run(GameRequests.tournamentLeaders("leaders", String.valueOf(tournamentID), null))
                .result.getParcelable(EXTRA + "tournleaders");
        TournamentEntries first = leaders.tournamentEntries.get(0);
        assertEquals("dee", first.username);
        assertEquals(Long.valueOf(1), first.place);
    }
}
