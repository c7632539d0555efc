/*
 * Reads one stored game from the local content provider and returns it together with a related
 * game ID. execute takes the "GameID" long from the request and passes it to loadGame. loadGame
 * queries the provider URI for that ID and copies each column of the first row into a new Game.
 * GameDataStore.findOtherGameId supplies the second ID, which falls back to 0 on any exception.
 * Both values go into the returned Bundle, and the game is null when no row matched.
 */
package app.requests;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import fenrevo.store.GameDataStore;

/**
 * Loads a stored game from the local content provider
 */
public class GameLoadRequest implements RequestService.Operation {

    /**
     * Returns null when the cursor has no row. Integer flag columns become booleans by comparing
     * with 1, so any stored value other than 1, such as 0 or 2, reads as false.
     */
    private Game loadGame(Context context, long gameID)
    {
        Game result = null;

        // Query the database for the game
        Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
        ContentResolver resolver = context.getContentResolver();

        // Create a Cursor over the stored game row
        Cursor cursor = resolver.query(uri, null, null, null, null);

        // Only the first row is read; any further rows in the cursor are ignored.
        if (cursor.moveToFirst() == true)
        {
            result = new Game();
            result.gameID = cursor.getLong(cursor.getColumnIndex(GameColumn.GAME_ID.getName()));
            result.gameKind = cursor.getString(cursor.getColumnIndex(GameColumn.GAME_KIND.getName()));
            result.status = cursor.getString(cursor.getColumnIndex(GameColumn.STATUS.getName()));
            result.theirUsername = cursor.getString(cursor.getColumnIndex(GameColumn.THEIR_USERNAME.getName()));
            result.theirFacebookUser = cursor.getString(cursor.getColumnIndex(GameColumn.THEIR_FACEBOOK_USER.getName()));
            result.theirLastRoundScore = cursor.getLong(cursor.getColumnIndex(GameColumn.THEIR_LAST_ROUND_SCORE.getName()));
            result.lastPlayDate = cursor.getLong(cursor.getColumnIndex(GameColumn.LAST_PLAY_DATE.getName()));
            result.myTurn = cursor.getInt(cursor.getColumnIndex(GameColumn.MY_TURN.getName())) == 1;
            result.theirCountry = cursor.getString(cursor.getColumnIndex(GameColumn.THEIR_COUNTRY.getName()));
            result.theirUserID = cursor.getLong(cursor.getColumnIndex(GameColumn.THEIR_USER_ID.getName()));
            result.tournamentName = cursor.getString(cursor.getColumnIndex(GameColumn.TOURNAMENT_NAME.getName()));
            result.tournamentID = cursor.getLong(cursor.getColumnIndex(GameColumn.TOURNAMENT_ID.getName()));
            result.tournamentRoundCount = cursor.getLong(cursor.getColumnIndex(GameColumn.TOURNAMENT_ROUND_COUNT.getName()));
            result.myTotalPoints = cursor.getLong(cursor.getColumnIndex(GameColumn.MY_TOTAL_POINTS.getName()));
            result.myTotalScore = cursor.getLong(cursor.getColumnIndex(GameColumn.MY_TOTAL_SCORE.getName()));
            result.theirRoll = cursor.getLong(cursor.getColumnIndex(GameColumn.THEIR_ROLL.getName()));
            result.myRoll = cursor.getLong(cursor.getColumnIndex(GameColumn.MY_ROLL.getName()));
            result.myLastRoundScore = cursor.getLong(cursor.getColumnIndex(GameColumn.MY_LAST_ROUND_SCORE.getName()));
            result.theirRollDetail = cursor.getString(cursor.getColumnIndex(GameColumn.THEIR_ROLL_DETAIL.getName()));
            result.gameDetails = cursor.getString(cursor.getColumnIndex(GameColumn.GAME_DETIALS.getName()));
            result.roundCount = cursor.getLong(cursor.getColumnIndex(GameColumn.ROUND_COUNT.getName()));
            result.theirTotalPoints = cursor.getLong(cursor.getColumnIndex(GameColumn.THEIR_TOTAL_POINTS.getName()));
            result.theirTotalScore = cursor.getLong(cursor.getColumnIndex(GameColumn.THEIR_TOTAL_SCORE.getName()));
            result.localSave = cursor.getInt(cursor.getColumnIndex(GameColumn.LOCAL_SAVE.getName())) == 1;
            result.localPlay = cursor.getInt(cursor.getColumnIndex(GameColumn.LOCAL_PLAY.getName())) == 1;
            result.myRollDetail = cursor.getString(cursor.getColumnIndex(GameColumn.MY_ROLL_DETAIL.getName()));
            result.bonusGame =  cursor.getInt(cursor.getColumnIndex(GameColumn.BONUS_GAME.getName())) == 1;
            result.friends =  cursor.getInt(cursor.getColumnIndex(GameColumn.FRIENDS.getName())) == 1;
            result.usedBonusRoll =  cursor.getInt(cursor.getColumnIndex(GameColumn.USED_BONUS_ROLL.getName())) == 1;
            // myBonusRolls is set only when the used-bonus flag is true; otherwise it keeps the
            // value a new Game starts with.
            if (result.usedBonusRoll)
                result.myBonusRolls = 1;
            result.numRolls =  cursor.getInt(cursor.getColumnIndex(GameColumn.NUM_ROLLS.getName()));
            result.localRollState = cursor.getString(cursor.getColumnIndex(GameColumn.LOCAL_ROLL_STATE.getName()));
            result.theirDiceType = cursor.getString(cursor.getColumnIndex(GameColumn.THEIR_DICE_TYPE.getName()));
            result.chatCount = cursor.getLong(cursor.getColumnIndex(GameColumn.CHAT_COUNT.getName()));
            // The practice flag is read as a long but follows the same equals-1 rule as the int
            // flags.
            result.practiceGame = cursor.getLong(cursor.getColumnIndex(GameColumn.PRACTICE_GAME.getName())) == 1 ? true : false;
            result.myCountry = cursor.getString(cursor.getColumnIndex(GameColumn.MY_COUNTRY.getName()));
            // Normalizes the opponent's dice type: hyphens are stripped, so "big-red" becomes
            // "bigred", and a null or empty value defaults to "big_".
            if (result.theirDiceType != null && result.theirDiceType.length() > 0)
            {
                result.theirDiceType = result.theirDiceType.replace("-","");
            }
            else
            {
                result.theirDiceType="big_";
            }
        }

        // The cursor is closed on both the found and not-found paths before the result is
        // returned.
        cursor.close();
        return result;
    }

    /**
     * Executes the request and returns a Bundle.
     *
     * @param context the Service's context.
     * @param request the request to execute.
     */
    @Override
    public Bundle execute(Context context, Request request) {
        long gameID = request.getLong("GameID");
        Game game = loadGame(context,gameID);
        // Zero is set before the lookup and again in the catch, so callers get 0 whenever
        // findOtherGameId throws.
        long otherGameID = 0;
        try
        {
            otherGameID = GameDataStore.findOtherGameId(context,gameID);
        }
        catch (Exception e)
        {
            otherGameID = 0;
        }

        // Create a Bundle object that contains the game and the found game ID
        Bundle b = new Bundle();
        // game may be null here when loadGame found no row, and it is still stored under the game
        // key.
        b.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
        b.putLong("com.zalvito.fenrevo.data.extra.gameid",otherGameID);

        return b;

    }
}
