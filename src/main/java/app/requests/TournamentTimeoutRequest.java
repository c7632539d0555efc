/*
 * Reports a tournament game as timed out to the server and removes it locally. execute stores the
 * request's Game in the game field, deletes its row, then sends a PUT carrying the session cookie.
 * Codes -1 and 401 are rethrown, while other failing codes are recorded in statusCode. The
 * returned Bundle carries that code and the id of the active game that remains.
 */
package app.requests;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import fenrevo.store.GameDataStore;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;

import java.util.HashMap;

public class TournamentTimeoutRequest implements RequestService.Operation
{
	/**
	 * Stays 200 unless sendTimeoutRequest records a failing code.
	 */
	private int statusCode = 200;
	private Game game;
	
	private void deleteLocalGame(Context context)
	{
		long gameID = game.gameID;
		Uri deleteUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
		context.getContentResolver().delete(deleteUri, null, null);
	}
	
	private void sendTimeoutRequest(final Context context) throws RequestException
	{
		try
		{
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String sessionCookie = preferences.getString(
					"sessionID", null);

			// Set cookie session id and header content type
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionCookie);
			headers.put("Content-Type", "application/json");
			// Tournament id, game id and game kind fill the path, with the game kind used exactly
			// as stored.
			String url = String
					.format("https://game-api.example/services/game/dice/tournament/%1$d/%2$d/%3$s/timeout", game.tournamentID, game.gameID, game.gameKind);
			final HttpRequest httpRequest = new HttpRequest(context, url);

			httpRequest.setMethod(HttpMethod.PUT);
			httpRequest.setHeaders(headers);

			//Do it
	        httpRequest.execute();
		}
		catch(RequestException requestException)
		{
			int requestExceptionStatusCode = requestException.getStatusCode();
			// No status code, or unauthorized: pass the failure on
			if (requestExceptionStatusCode == -1 || requestExceptionStatusCode == 401)
			{
				throw requestException;
			}
			else
			{
				// Any other failing code, e.g. 404, is kept for the result instead of failing the
				// operation.
				statusCode = requestException.getStatusCode();
			}
		}
	}

	@Override
	public Bundle execute(final Context context, final Request request)
			throws RequestException
	{
		game = (Game)request.getParcelable("game");
		// Deletion happens before the network call, so the row is gone even when the request then
		// throws for -1 or 401.
		deleteLocalGame(context);
		sendTimeoutRequest(context);
		// Runs after the delete, so the lookup no longer sees the timed-out game's row.
		long localGameID = GameDataStore.findActiveGameId(context);
		Bundle resultBundle = new Bundle();
		resultBundle.putLong("com.zalvito.fenrevo.data.extra.gameid", localGameID);
		resultBundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode", statusCode);
		return resultBundle;
	}
	
}
