/*
 * Builds a new game row from the Game parcelable passed in the request, inserts it through the
 * content resolver and returns that same object in a result bundle. Before the insert, the local
 * player is marked as having the turn and the last play date is set to now; after it, the object
 * also carries the row id the provider assigned.
 */
package app.requests;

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

public class CreateGameRequest implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		// Captured once, so the stored last play date is the moment of creation, in milliseconds
		// since the epoch.
		Date date = new Date();

		Game tempGame = (Game) request.getParcelable("CreateTempGame");
		// A newly created game starts with the local player to move, and it is set on the object
		// before copying so both the row and the returned game agree.
		tempGame.myTurn = true;

		ContentValues values = new ContentValues();

		values.put(GameColumn.MY_USER_ID.getName(), tempGame.myUserID);
		values.put(GameColumn.MY_USERNAME.getName(), tempGame.myUsername);
		values.put(GameColumn.MY_FACEBOOK_USER.getName(), tempGame.myFacebookUser);

		values.put(GameColumn.THEIR_USER_ID.getName(), tempGame.theirUserID);
		values.put(GameColumn.THEIR_USERNAME.getName(), tempGame.theirUsername);
		values.put(GameColumn.THEIR_FACEBOOK_USER.getName(), tempGame.theirFacebookUser);

		values.put(GameColumn.BONUS_GAME.getName(), tempGame.bonusGame);
		values.put(GameColumn.GAME_KIND.getName(), tempGame.gameKind);
		values.put(GameColumn.STATUS.getName(), tempGame.status);
		values.put(GameColumn.MY_TURN.getName(), tempGame.myTurn);

		values.put(GameColumn.LAST_PLAY_DATE.getName(), date.getTime());

		values.put(GameColumn.ROUND_COUNT.getName(), tempGame.roundCount);
		values.put(GameColumn.MY_TOTAL_SCORE.getName(), tempGame.myTotalScore);
		values.put(GameColumn.MY_TOTAL_POINTS.getName(), tempGame.myTotalPoints);
		values.put(GameColumn.THEIR_TOTAL_SCORE.getName(), tempGame.theirTotalScore);
		values.put(GameColumn.THEIR_TOTAL_POINTS.getName(), tempGame.theirTotalPoints);

		values.put(GameColumn.PRACTICE_GAME.getName(), tempGame.practiceGame);
		values.put(GameColumn.THEIR_COUNTRY.getName(), tempGame.theirCountry);

		Uri uri = context.getContentResolver().insert(GameTable.CONTENT_URI, values);
		// The id is read from the second path segment of the URI the insert returns; for example,
		// segments [table, 42] give gameID 42.
		tempGame.gameID = Long.parseLong(uri.getPathSegments().get(1));

		Bundle b = new Bundle();
		// Callers read the game, now holding its id, back under this key.
		b.putParcelable("com.zalvito.fenrevo.data.extra.game", tempGame);

		return b;
	}

}
