/*
 * Exercises the local storage and parsing layers without a server. JSON documents go through the
 * app.json parsers, the parsed games are written into the content provider in one applyBatch, and
 * the rows are read back through ContentResolver queries or GameDataStore lookups. game builds one
 * game document, and storeGames wraps several into a list document, checks its wrapper fields and
 * inserts every game. Other tests drive the provider's insert, query, update and delete directly,
 * check what the parsers return, and check that malformed input surfaces as ConnectionException.
 */
package com.zalvito.fenrevo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.zalvito.fenrevo.data.model.TournamentEntries;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.dto.dice.DiceGameDTO;
import com.zalvito.fenrevo.dto.dice.DiceGameListDTO;

import app.json.ChatListParser;
import app.json.DiceGameListParser;
import app.json.HighScoreParser;
import app.json.StatisticsParser;
import app.json.TournamentParser;
import app.json.UserParser;
import exception.ConnectionException;
import fenrevo.store.GameDataStore;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Robolectric's application context; its resolver reaches the app's provider through the
     * GameTable and GameUserTable URIs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Only the id, turn flag, kind, status and last play date vary. Users 7 and 8, scores 40 and
     * 55, round 3 and ranking 1.5 are fixed, and gameID is sent as a JSON string.
     */
    private static String game(long id, boolean myTurn, String kind, String status, String lastPlay) {
        return "{\"gameID\":\"" + id + "\",\"myTurn\":" + myTurn + ",\"gameKind\":\"" + kind
                + "\",\"status\":\"" + status + "\",\"createDate\":\"2024-05-01T10:00:00.000Z\","
                + "\"lastPlayDate\":\"" + lastPlay + "\",\"myUserID\":7,\"theirUserID\":8,"
                + "\"myUsername\":\"ann\",\"theirUsername\":\"bob\",\"roundCount\":3,\"myTotalScore\":40,"
                + "\"theirTotalScore\":55,\"theirRankingNumber\":1.5}";
    }

    private void storeGames(String... games) throws Exception {
        DiceGameListDTO list = DiceGameListParser.parseDiceGameList(
                "{\"bonusRolls\":12,\"gamesWon\":\"4\",\"events\":[{\"type\":\"bday\",\"value\":\"3\"}],"
                        + "\"userGames\":[" + String.join(",", games) + "]}");
        // The wrapper's bonusRolls and events are checked so that a parse dropping them fails
        // here.
        assertEquals(12L, (long) list.getBonusRolls());
        assertEquals("bday", list.getEvents().get(0).getType());
        // One insert per parsed game, applied in a single applyBatch call under the provider's
        // authority string; any failure is thrown out of applyBatch and fails the calling test.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (DiceGameDTO dto : list.getUserGames()) {
            ops.add(ContentProviderOperation.newInsert(GameTable.CONTENT_URI).withValues(dto.toContentValues()).build());
        }
        resolver.applyBatch("com.zalvito.fenrevo.data.provider.FenreVoProvider", ops);
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesRows() {
        ContentValues user = new ContentValues();
        user.put(GameUserColumn.USER_ID.getName(), 7);
        user.put(GameUserColumn.USERNAME.getName(), "ann");
        user.put(GameUserColumn.BONUS_ROLLS.getName(), 20);
        // The user row is keyed by USER_ID, so the returned URI ends in 7.
        Uri userUri = resolver.insert(GameUserTable.CONTENT_URI, user);
        assertEquals(7, ContentUris.parseId(userUri));

        ContentValues game = new ContentValues();
        game.put(GameColumn.GAME_KIND.getName(), "Pig");
        game.put(GameColumn.STATUS.getName(), "NEW");
        // No id is given for the game; the provider picks one and returns it in gameUri.
        Uri gameUri = resolver.insert(GameTable.CONTENT_URI, game);

        ContentValues gold = new ContentValues();
        gold.put(GameUserColumn.BONUS_ROLLS.getName(), 19);
        // Bonus rolls go from 20 to 19 through the row URI, which touches exactly one row.
        assertEquals(1, resolver.update(userUri, gold, null, null));
        try (Cursor c = resolver.query(userUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // User columns are looked up by name. The game columns below use GameColumn's fixed
            // index, which lines up because every query passes a null projection.
            assertEquals("ann", c.getString(c.getColumnIndex(GameUserColumn.USERNAME.getName())));
            assertEquals(19, c.getInt(c.getColumnIndex(GameUserColumn.BONUS_ROLLS.getName())));
        }
        try (Cursor c = resolver.query(gameUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Pig", c.getString(GameColumn.GAME_KIND.getColumnIndex()));
        }
        // After the only game row is deleted, the whole table is empty.
        assertEquals(1, resolver.delete(gameUri, null, null));
        try (Cursor c = resolver.query(GameTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void gameListStoredInOneBatchWithDatesAsMillis() throws Exception {
        storeGames(game(11, true, "Yatzy", "ACTIVE", "2024-05-02T10:00:00.000Z"),
                game(12, false, "Farkle", "FINISHED_REVIEW", "2024-05-03T10:00:00.000Z"));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(GameTable.CONTENT_URI, 12), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // FINISHED_REVIEW from the server is stored as FINISHED.
            assertEquals("FINISHED", c.getString(GameColumn.STATUS.getColumnIndex()));
            // lastPlayDate is stored as epoch milliseconds parsed from the ISO string with its Z
            // offset.
            assertEquals(1714730400000L, c.getLong(GameColumn.LAST_PLAY_DATE.getColumnIndex()));
            // The ranking is kept as a double; the delta 0 demands an exact 1.5.
            assertEquals(1.5, c.getDouble(GameColumn.THEIR_RANKING_NUMBER.getColumnIndex()), 0);
            assertEquals(55, c.getInt(GameColumn.THEIR_TOTAL_SCORE.getColumnIndex()));
        }
    }

    @Test
    public void dataStoreFindsGamesInTurnOrderAndKeepsStartRequest() throws Exception {
        // 21, 22 and 23 are my turn, but 22 is Chess, which the next test shows is skipped; 24
        // waits on the other player.
        storeGames(game(21, true, "Pig", "ACTIVE", "2024-05-02T10:00:00.000Z"),
                game(22, true, "Chess", "ACTIVE", "2024-05-01T09:00:00.000Z"),
                game(23, true, "Threes", "ACTIVE", "2024-05-03T10:00:00.000Z"),
                game(24, false, "Yatzy", "ACTIVE", "2024-04-01T10:00:00.000Z"));
        // 21 is chosen over 23, though both are supported and my turn; 21 has the earlier
        // lastPlayDate.
        assertEquals(21, GameDataStore.findActiveGameId(context));
        // findOtherGameId leaves out the id it is given, so from 21 it finds 23 and from 23 it
        // finds 21, skipping 22 and 24 again.
        assertEquals(23, GameDataStore.findOtherGameId(context, 21));
        assertEquals(21, GameDataStore.findOtherGameId(context, 23));

        // 0 means no start request is saved.
        assertEquals(0, GameDataStore.getStartGameID(context));
        GameDataStore.saveStartRequest(context, 23, "{\"gameKind\":\"Threes\"}");
        assertEquals(23, GameDataStore.getStartGameID(context));
        // Deleting with id 21 leaves the request for 23 in place, so deletion matches by game id;
        // deleting 23 brings the result back to 0.
        GameDataStore.deleteStartRequest(context, 21);
        assertEquals(23, GameDataStore.getStartGameID(context));
        GameDataStore.deleteStartRequest(context, 23);
        assertEquals(0, GameDataStore.getStartGameID(context));
    }

    @Test
    public void dataStoreFindsNoActiveGameWhenOnlyAnUnsupportedKindIsMyTurn() throws Exception {
        storeGames(game(31, true, "Chess", "ACTIVE", "2024-05-01T09:00:00.000Z"));
        // Only the Chess game is my turn, so the result is 0, the same value used for none.
        assertEquals(0, GameDataStore.findActiveGameId(context));
    }

    @Test
    public void parsersReadTheirDocuments() throws Exception {
        // The unknown extra field is ignored rather than rejected, and a numeric userID comes back
        // as the String "9".
        assertEquals("bob", UserParser.parseUsers("[{\"userID\":3,\"username\":\"bob\",\"extra\":1}]").get(0).username);
        assertEquals("9", UserParser.parseUserCreateResponse("{\"userID\":9,\"username\":\"cy\"}").getUserID());
        assertEquals("hi", ChatListParser.parseChats("[{\"chatText\":\"hi\",\"userID\":3}]").get(0).chatText);
        assertEquals(50L, HighScoreParser.parseHighScores("[{\"score\":50,\"username\":\"bob\"}]").get(0).score);
        assertEquals("c2", HighScoreParser.parseLeader("{\"cursor\":\"c2\",\"leaders\":[]}").cursor);
        assertEquals("bob", StatisticsParser.parseStatistics("{\"username\":\"bob\",\"userID\":3}").username);
        // Long.valueOf makes assertEquals compare boxed Longs, matching the parsed tournamentID.
        assertEquals(Long.valueOf(5), TournamentParser.parseTournaments("[{\"tournamentID\":5,\"name\":\"May\"}]").get(0).tournamentID);
        ArrayList<String> order = new ArrayList<>();
        // Entries come back sorted by place, and b and c, tied at 300, keep their document order,
        // giving [a, b, c].
        for (TournamentEntries entry : TournamentParser.parseSortedTournamentLeader(
                "[{\"place\":300,\"username\":\"b\"},{\"place\":1,\"username\":\"a\"},{\"place\":300,\"username\":\"c\"}]")
                .tournamentEntries) {
            order.add(entry.username);
        }
        assertEquals("[a, b, c]", order.toString());
        // A document with no cursor leaves cursor null.
        assertNull(TournamentParser.parseTournamentLeader("{\"tournamentEntries\":[]}").cursor);
    }

    @Test
    public void malformedDocumentsGiveConnectionException() {
        // The document breaks off inside an array, so no parser can finish it.
        String bad = "{\"userID\": [";
        for (Callable<?> parse : new Callable<?>[] {
                () -> UserParser.parseUser(bad), () -> UserParser.parseUsers(bad),
                () -> UserParser.parseUserCreateResponse(bad), () -> ChatListParser.parseChats(bad),
                () -> DiceGameListParser.parseDiceGameList(bad), () -> HighScoreParser.parseHighScores(bad),
                () -> HighScoreParser.parseLeader(bad), () -> StatisticsParser.parseStatistics(bad),
                () -> TournamentParser.parseTournaments(bad), () -> TournamentParser.parseTournamentLeader(bad),
                () -> TournamentParser.parseSortedTournamentLeader(bad)}) {
            // fail throws AssertionError, an Error, so neither catch clause catches it. Any other
            // exception fails with its own text, and only ConnectionException passes.
            try {
                parse.call();
                fail("parsed a malformed document");
            } catch (ConnectionException expected) {
            } catch (Exception other) {
                fail(other.toString());
            }
        }
    }
}
