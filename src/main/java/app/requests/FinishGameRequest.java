/*
 * Finishes a dice game. execute deletes the local row for the Game passed as "gameFinish", then
 * sends a PUT with the session cookie to the finish endpoint. The row is removed before the server
 * call, so it is gone even when that call fails. The result carries the status code and the ID
 * that GameDataStore returns as the start game ID.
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
import com.zalvito.fenrevo.data.provider.FenreVoContract;

import fenrevo.store.GameDataStore;
import exception.RequestException;
import network.HttpRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class FinishGameRequest implements RequestService.Operation {
	private Game game;
	/**
	 * Stays 200 unless a 400 is caught; other caught codes besides -1 and 401 leave it unchanged.
	 */
	private int httpStatusCode = 200;
	
	private void deleteLocalGame(Context context){
		long gameId = game.gameID;
		// The table URI with the game ID appended, so only that one row is deleted.
		Uri gameUri = ContentUris.withAppendedId(FenreVoContract.GameTable.CONTENT_URI, gameId);
		context.getContentResolver().delete(gameUri, null,null);
	}
	
	private void finishGame(Context context) throws RequestException{
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String sessionID = preferences.getString("sessionID", null);

			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", sessionID);
			headerMap.put("Content-Type", "application/json");
	
			String games = game.gameKind.toLowerCase();
			// The path holds the lowercased kind, then the ID, so kind "Dice" with ID 7 gives a
			// path ending in dice/7/finish.
			String url = String.format("https://game-server.example/services/game/dice/%1$s/%2$d/finish", games, game.gameID);
			HttpRequest httpRequest = new HttpRequest(context, url);
			httpRequest.setMethod(HttpRequest.HttpMethod.PUT);
			httpRequest.setHeaders(headerMap);
			// The response body is not read; the only outcome used is whether a status exception
			// is thrown.
			httpRequest.execute();
		} 
		catch (RequestException e) {
			// -1 and 401 go to the caller, 400 is reported in the result
			switch(e.getStatusCode()){
			case -1:
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				throw e;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				httpStatusCode = e.getStatusCode();
				break;
			}
		}
	}
	
	@Override
	public Bundle execute(Context context, Request request) throws RequestException{
		game = (Game) request.getParcelable("gameFinish");
		deleteLocalGame(context);
		finishGame(context);
		long startGameID = GameDataStore.getStartGameID(context);
		Bundle bundle = new Bundle();
		bundle.putLong("com.zalvito.fenrevo.data.extra.gameid", startGameID);
		bundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode", httpStatusCode);
		return bundle;
	}

}
