/*
 * Saves a new game in the local provider and returns it with the ID the insert produced. execute
 * marks the game as this player's turn and copies its fields into ContentValues, using the current
 * time as the last play date. It inserts the row and reads the new ID from the returned row URI
 * before wrapping the game in the bundle.
 */
package app.requests;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import java.util.Date;

/**
 * Stores a new game locally and returns it with the ID assigned by the provider.
 */
public class GameCreate implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		
		Bundle bundle = null;
		Date now = new Date();
		
		final Game game = (Game) request.getParcelable( "Game" );
		
		
		// Set before the values are built so the stored row and the returned game both show it as
		// this player's turn.
		game.myTurn = true;
		
        final ContentValues values = new ContentValues();
        
        values.put(GameColumn.MY_USER_ID.getName(), game.myUserID);
        values.put(GameColumn.MY_USERNAME.getName(), game.myUsername);
        values.put(GameColumn.MY_FACEBOOK_USER.getName(), game.myFacebookUser);
        values.put(GameColumn.BONUS_GAME.getName(), game.bonusGame);
        values.put(GameColumn.GAME_KIND.getName(), game.gameKind);
        values.put(GameColumn.STATUS.getName(), game.status);
        values.put(GameColumn.MY_TURN.getName(), game.myTurn);
        // Stored as milliseconds since the epoch.
        values.put(GameColumn.LAST_PLAY_DATE.getName(), now.getTime());
        values.put(GameColumn.ROUND_COUNT.getName(), game.roundCount);
        values.put(GameColumn.MY_TOTAL_SCORE.getName(), game.myTotalScore);
        values.put(GameColumn.MY_TOTAL_POINTS.getName(), game.myTotalPoints);
        values.put(GameColumn.THEIR_TOTAL_POINTS.getName(), game.theirTotalPoints);
        values.put(GameColumn.TOURNAMENT_ID.getName(), game.tournamentID);
        values.put(GameColumn.TOURNAMENT_NAME.getName(), game.tournamentName);
        values.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_ROUND_COUNT.getName(), game.tournamentRoundCount);
        
        // The second path segment of the inserted row's URI is taken as the ID; for a path of
        // /game/17 the segments are game and 17, so get(1) yields "17" and gameID becomes 17.
        String pathSegment = context.getContentResolver().insert(
        			GameTable.CONTENT_URI, 
        			values
        ).getPathSegments().get(1);
        
        game.gameID = Long.parseLong(pathSegment);
        
		bundle = new Bundle();
		bundle.putParcelable( "com.zalvito.fenrevo.data.extra.game", game );
		
        return bundle;
	}
	
}
