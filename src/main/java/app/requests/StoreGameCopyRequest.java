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

public class StoreGameCopyRequest implements RequestService.Operation {

	private Game game;

	/**
	 * Update the game object with our move and new state of the game... 
	 * @param context The context to allow us to write the game...
	 */
	private void saveGameLocally(Context context) {

		//Save the game to the database...
		Uri gameIdUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		ContentValues values = new ContentValues();
			
		values.put(GameColumn.MY_USER_ID.getName(), game.myUserID);
		values.put(GameColumn.MY_TOTAL_SCORE.getName(), game.myTotalScore);
		values.put(GameColumn.MY_TOTAL_POINTS.getName(), game.myTotalPoints);
		values.put(GameColumn.THEIR_TOTAL_SCORE.getName(), game.theirTotalScore);
		values.put(GameColumn.THEIR_TOTAL_POINTS.getName(), game.theirTotalPoints);
		values.put(GameColumn.THEIR_LAST_ROUND_SCORE.getName(), game.theirLastRoundScore);
		values.put(GameColumn.ROUND_COUNT.getName(), game.roundCount);
		values.put(GameColumn.MY_LAST_ROUND_SCORE.getName(), game.myLastRoundScore);
		values.put(GameColumn.MY_DEVICE_ID.getName(), game.myDeviceID);
		values.put(GameColumn.MY_ROLL_DETAIL.getName(), "");
		values.put(GameColumn.MY_ROLL.getName(), game.myRoll);
		values.put(GameColumn.STATUS.getName(), "ACTIVE");
		values.put(GameColumn.MY_TURN.getName(), true);
		values.put(GameColumn.LOCAL_SAVE.getName(), false);
		values.put(GameColumn.LOCAL_PLAY.getName(), true);
		values.put(GameColumn.USED_BONUS_ROLL.getName(), false);
		values.put(GameColumn.NUM_ROLLS.getName(), 0);//Clear the number of rolls since we are saving...
		values.put(GameColumn.MY_LAST_ROUND_SCORE.getName(), 0);//Clear the last roll score
		values.put(GameColumn.LOCAL_ROLL_STATE.getName(), "");//Clear the local roll state
		values.put(GameColumn.GAME_DETIALS.getName(), game.gameDetails);

		context.getContentResolver().update(gameIdUri, values, null, null);
	}

	@Override
	public Bundle execute(Context context, Request request) {

		this.game = (Game) request.getParcelable("gamePlay");

		//Save the game locally...
		saveGameLocally(context);

		Bundle bundle = new Bundle();
		bundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);

		return bundle;
	}
}
