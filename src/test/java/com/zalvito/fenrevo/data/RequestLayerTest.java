/*
 * Runs GameRequests through RequestRunner.run and checks both the result bundle, read with keys
 * under EXTRA, and the rows the requests leave in the content provider. The first test takes one
 * practice game from creation through roll, bonus roll, details and load to delete, with a
 * tournament entry and a cached user read in between. The second points the requests at a local
 * HttpServer through the fenrevo.server system property to see how an error status and an
 * unreachable server are reported.
 */
package com.zalvito.fenrevo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.zalvito.fenrevo.RequestRunner;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.GameUser;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.GameRequests;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Prefix of every key in a RequestRunner result bundle.
     */
    private static final String EXTRA = "com.zalvito.fenrevo.data.extra.";

    @After
    public void clearServer() {
        // Cleared after each test so a server address set in one test can't reach the next.
        System.clearProperty("fenrevo.server");
    }

    /**
     * Fails unless the game row exists; the caller owns the returned cursor and closes it.
     */
    private static Cursor row(long gameID) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    /**
     * A NEW practice game for user 7 in round 1, the fields the local requests are given to create
     * it.
     */
    private static Game practiceGame(String kind) {
        Game game = new Game();
        game.gameKind = kind;
        game.status = "NEW";
        game.myUserID = 7;
        game.myUsername = "ann";
        game.practiceGame = true;
        game.roundCount = 1;
        return game;
    }

    @Test
    public void localGameLifecycleRunsThroughTheService() {
        Game created = RequestRunner.run(GameRequests.newGame(practiceGame("Pig"))).result.getParcelable(EXTRA + "game");
        assertTrue(created.gameID > 0);
        assertTrue(created.myTurn);

        created.localRollState = "{\"dice1\":4}";
        created.numRolls = 2;
        // roll reports finished and stores localRollState and numRolls; useBonusRoll then stores
        // usedBonusRoll as 1 in the row.
        assertEquals("finished", RequestRunner.run(GameRequests.roll(created)).outcome);
        created.usedBonusRoll = true;
        RequestRunner.run(GameRequests.useBonusRoll(created));
        try (Cursor c = row(created.gameID)) {
            assertEquals("{\"dice1\":4}", c.getString(GameColumn.LOCAL_ROLL_STATE.getColumnIndex()));
            assertEquals(2, c.getInt(GameColumn.NUM_ROLLS.getColumnIndex()));
            assertEquals(1, c.getInt(GameColumn.USED_BONUS_ROLL.getColumnIndex()));
        }

        Game loaded = RequestRunner.run(GameRequests.getGame(created.gameID)).result.getParcelable(EXTRA + "game");
        assertEquals("Pig", loaded.gameKind);
        assertEquals(2, loaded.numRolls);
        assertTrue(loaded.practiceGame);

        loaded.myTotalScore = 42;
        loaded.gameDetails = "[1,2]";
        // The details request marks the game ACTIVE, stores the score and clears localRollState to
        // an empty string.
        RequestRunner.run(GameRequests.gameDetailsRequest(loaded));
        try (Cursor c = row(created.gameID)) {
            assertEquals("ACTIVE", c.getString(GameColumn.STATUS.getColumnIndex()));
            assertEquals(42, c.getInt(GameColumn.MY_TOTAL_SCORE.getColumnIndex()));
            assertEquals("", c.getString(GameColumn.LOCAL_ROLL_STATE.getColumnIndex()));
        }

        Game entry = practiceGame("Yatzy");
        entry.tournamentID = 5;
        entry.tournamentName = "May";
        // A tournament entry made with newGameRequest keeps its tournamentID in the row.
        Game entered = RequestRunner.run(GameRequests.newGameRequest(entry)).result.getParcelable(EXTRA + "game");
        try (Cursor c = row(entered.gameID)) {
            assertEquals(5, c.getLong(GameColumn.TOURNAMENT_ID.getColumnIndex()));
        }

        // The userID preference is set to 7 to match the user row inserted next, which userInfo
        // then returns with its 9 bonus rolls.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("userID", 7).commit();
        ContentValues user = new ContentValues();
        user.put(GameUserColumn.USER_ID.getName(), 7);
        user.put(GameUserColumn.USERNAME.getName(), "ann");
        user.put(GameUserColumn.BONUS_ROLLS.getName(), 9);
        RuntimeEnvironment.getApplication().getContentResolver().insert(GameUserTable.CONTENT_URI, user);
        RequestRunner cached = RequestRunner.run(GameRequests.userInfo());
        GameUser gameUser = cached.result.getParcelable(EXTRA + "gameuser");
        assertEquals(9, gameUser.bonusRolls);
        // Counts the listed games that have a positive id; the two expected are the Pig game and
        // the Yatzy entry created above.
        int stored = 0;
        for (Game game : cached.result.<Game>getParcelableArrayList(EXTRA + "gamelist")) {
            stored += game.gameID > 0 ? 1 : 0;
        }
        assertEquals(2, stored);

        RequestRunner deleted = RequestRunner.run(GameRequests.deleteGameRequest(created.gameID));
        // The delete result carries the game id, and a query on the row URI afterwards finds
        // nothing.
        assertTrue(deleted.result.containsKey(EXTRA + "gameid"));
        Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, created.gameID);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void serverErrorsReachTheListenerWithTheirStatus() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reports back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/user/login", exchange -> {
            // A length of -1 sends the 401 with no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        Logon logon = new Logon();
        logon.username = "ann";
        logon.password = "wrong";
        // Requests go to this server from here on; the @After method clears the property.
        System.setProperty("fenrevo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            RequestRunner refused = RequestRunner.run(GameRequests.logon(logon));
            // An error status is reported as the connection outcome, with the 401 kept in
            // statusCode.
            assertEquals("connection", refused.outcome);
            assertEquals(401, refused.statusCode);
        } finally {
            server.stop(0);
        }
        // After stop the property still names the closed port, so the same logon can't connect and
        // reports statusCode -1 because no response arrived.
        RequestRunner unreachable = RequestRunner.run(GameRequests.logon(logon));
        assertEquals("connection", unreachable.outcome);
        assertEquals(-1, unreachable.statusCode);
    }
}
