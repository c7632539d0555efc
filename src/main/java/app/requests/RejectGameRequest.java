/*
 * Rejects a game on the server with a PUT, then deletes that game's local row and returns the id
 * of the active game found afterwards.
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
import exception.ConnectionException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;

import java.util.HashMap;

/**
 * {@link RequestService.Operation} dedicated to the reject game movement.
 *
 */
public class RejectGameRequest implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException, ConnectionException {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String sessionId = sharedPreferences.getString("sessionID", null);

		// Prepare the HTTP headers
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", sessionId);
		headers.put("Content-Type", "application/json");
		
		// Only the kind and id of this game are used, to build the path and the row URI.
		Game game = (Game) request.getParcelable("gameReject");
		HttpRequest rejectGameRequest = new HttpRequest(context, String.format("https://games.example/services/game/dice/%1$s/%2$d/reject", 
				game.gameKind.toLowerCase(), game.gameID));
		rejectGameRequest.setMethod(HttpMethod.PUT);
		rejectGameRequest.setHeaders(headers);

		// The response is not read; a ConnectionException thrown here propagates before the
		// delete, so the local row is removed only after the call returns.
		rejectGameRequest.execute();
		
		Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		context.getContentResolver().delete(uri, null, null);

		// Looked up after the delete, so the lookup runs without the rejected game's row.
		long activeGameId = GameDataStore.findActiveGameId(context);
		Bundle b = new Bundle();
		b.putLong("com.zalvito.fenrevo.data.extra.gameid", activeGameId);
		
		return b;
	}
	


}
