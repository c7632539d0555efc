/*
 * Reads and writes game rows through the app's content provider, and keeps one pending start
 * request in the default shared preferences. The writers target a single row by appending the game
 * ID to the table URI. Both finders query rows with MY_TURN = 1 and walk them, least recently
 * played first, until one has a kind from a fixed list of six; 0 stands for no match. The three
 * start-request methods share the keys startGameID and startRequest, so only one request is held
 * at a time.
 */
package fenrevo.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import java.util.Date;

public class GameDataStore {
    /**
     * The ID in the URI picks the row, so no selection or arguments are passed.
     */
    public static final void deleteGame(final Context context, long gameId) {
        final Uri contentUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameId);
        context.getContentResolver().delete(contentUri, null, null);

    }
    
    /**
     * Writes the local player's roll state to the game's row and sets both local flags to true.
     * Details and roll state are written only when present, so a null detail string or a null or
     * empty roll state leaves the stored column unchanged instead of blanking it.
     */
    public static final void updateGame(final Context context, final Game game) {
        final Uri contentUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
        final ContentValues values = new ContentValues();

        values.put(GameColumn.MY_LAST_ROUND_SCORE.getName(), game.myLastRoundScore);
        values.put(GameColumn.MY_ROLL.getName(), game.myRoll);
        values.put(GameColumn.MY_ROLL_DETAIL.getName(), game.myRollDetail);
        values.put(GameColumn.LOCAL_SAVE.getName(), true);        
        values.put(GameColumn.LOCAL_PLAY.getName(), true);        
        if (game.gameDetails != null)
            values.put(GameColumn.GAME_DETIALS.getName(), game.gameDetails);               
        if (game.localRollState != null && !game.localRollState.isEmpty())
            values.put(GameColumn.LOCAL_ROLL_STATE.getName(), game.localRollState);
        values.put(GameColumn.NUM_ROLLS.getName(), game.numRolls);
        // The play date is stored as epoch milliseconds of the current time; because the finders
        // sort this column ascending, an updated game moves behind every game played earlier.
        Date lastModified = new Date();
        values.put(GameColumn.LAST_PLAY_DATE.getName(), lastModified.getTime()); 
        
        context.getContentResolver().update(contentUri, values, null, null);
    }


    /**
     * Find an active game of a supported kind where it is my turn.
     */
    public static final long findActiveGameId(Context context) {

        // Only the ID and the kind are read, at cursor indexes 0 and 1, which the loop below
        // relies on.
        String[] projection = new String[] { GameColumn.GAME_ID.getName(), GameColumn.GAME_KIND.getName() };
        // Every row passing the where clause has MY_TURN = 1, so the first sort key is equal for
        // all of them and the order falls to the last play date, oldest first.
        String orderBy = GameColumn.MY_TURN.getName() + " DESC" + ',' + GameColumn.LAST_PLAY_DATE.getName()
                + " ASC";
        String where = GameColumn.MY_TURN.getName() + " = 1";
        long gameID = 0;
        Cursor cursor = context.getContentResolver().query(GameTable.CONTENT_URI, projection, where, null, orderBy);
       if (cursor.moveToFirst()) {
            do {
                String gameKind = cursor.getString(1);
                // Kinds are compared ignoring case, so a row of kind "yatzy" is accepted; rows of
                // any other kind are skipped and the walk continues.
                if (gameKind.equalsIgnoreCase("Farkle") || gameKind.equalsIgnoreCase("Yatzy")
                        || gameKind.equalsIgnoreCase("Pig") || gameKind.equalsIgnoreCase("Talnorio")
                        || gameKind.equalsIgnoreCase("Threes") || gameKind.equalsIgnoreCase("1-4-24")) {
                    gameID = cursor.getLong(0);
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return gameID;
    }

    /**
     * Runs the same query and kind filter as findActiveGameId but also skips currGameID, so it
     * returns the least recently played other eligible game, or 0.
     */
    public static final long findOtherGameId(Context context, long currGameID) {
        String gameKind;
        long gameID = 0;

        String[] projection = new String[] { GameColumn.GAME_ID.getName(), GameColumn.GAME_KIND.getName() };
        String orderBy = GameColumn.MY_TURN.getName() + " DESC" + ',' + GameColumn.LAST_PLAY_DATE.getName()
                + " ASC";
        String where = GameColumn.MY_TURN.getName() + " = 1";
        Cursor cursor = context.getContentResolver().query(GameTable.CONTENT_URI, projection, where, null, orderBy);
       if (cursor.moveToFirst()) {
            do {
                gameKind = cursor.getString(1);                
                // The ID is read before the test so that the comparison with currGameID uses this
                // row's ID; when the loop ends without a match the method returns the literal 0,
                // not this variable.
                gameID = cursor.getLong(0);
                if ((gameKind.equalsIgnoreCase("Farkle") || gameKind.equalsIgnoreCase("Yatzy")
                        || gameKind.equalsIgnoreCase("Pig") || gameKind.equalsIgnoreCase("Talnorio")
                        || gameKind.equalsIgnoreCase("Threes") || gameKind.equalsIgnoreCase("1-4-24"))
                            && gameID != currGameID) {
                    cursor.close();
                    return gameID;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return 0;
    }
    
    /**
     * Sets only the local-play flag on the game's row; the other columns keep their values.
     */
    public final static void setLocalPlay(Context context, long gameID, String kind) {
        Uri contentUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
        final ContentValues values = new ContentValues();
        values.put(GameColumn.LOCAL_PLAY.getName(), true);
        context.getContentResolver().update(contentUri, values, null, null);        
    }

    /**
     * Keeps the body of a start request that has not been answered yet, under the game it
     * starts. A newer start request replaces it.
     */
    public final static void saveStartRequest(Context context, long gameID, String json) {
        // Both keys go into one edit so that the ID and the body stay paired; apply commits in
        // memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("startGameID", gameID).putString("startRequest", json).apply();
    }

    /**
     * Drops the stored start request once it has been answered; one stored for another game stays.
     */
    public final static void deleteStartRequest(Context context, long gameID) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the lookup yields 0, so only a gameID of 0 matches then, and
        // removing keys that are absent changes nothing.
        if (preferences.getLong("startGameID", 0) == gameID) {
            preferences.edit().remove("startGameID").remove("startRequest").apply();
        }
    }

    /**
     * The game whose start request is still stored, or 0 when none is.
     */
    public final static long getStartGameID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("startGameID", 0);
    }
}
