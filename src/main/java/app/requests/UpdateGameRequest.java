/*
 * Saves a game's in-progress turn to its local row without any network call and returns null.
 */
package app.requests;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import java.util.Date;

public class UpdateGameRequest implements RequestService.Operation
{

	@Override
	public Bundle execute(Context context, Request request)
	{
		Game game = (Game)request.getParcelable("UpdateGame");

		Uri updateUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		ContentValues values = new ContentValues();
		values.put(GameColumn.MY_LAST_ROUND_SCORE.getName(), game.myLastRoundScore);
		values.put(GameColumn.MY_ROLL_DETAIL.getName(), game.myRollDetail);
		// LOCAL_SAVE is always set to true, whatever the game object holds.
		values.put(GameColumn.LOCAL_SAVE.getName(), true);
		values.put(GameColumn.LOCAL_PLAY.getName(), game.localPlay);
		// A null or empty roll state leaves the stored value as it was.
		if(game.localRollState != null && !game.localRollState.isEmpty())
		{
			values.put(GameColumn.LOCAL_ROLL_STATE.getName(), game.localRollState);
		}
		values.put(GameColumn.NUM_ROLLS.getName(), game.numRolls);
		Date currentDate = new Date();
		// The play date only moves forward: with lastPlayDate 5000 and now 4000, the column keeps
		// its old value.
		if(game.lastPlayDate <= currentDate.getTime())
		{
			values.put(GameColumn.LAST_PLAY_DATE.getName(), currentDate.getTime());
		}
		context.getContentResolver().update(updateUri, values, null, null);
		return null;
	}

}
