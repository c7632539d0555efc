/*
 * Fetches tournament leaders for the tournament ID in the request and returns them, parsed as a
 * TournamentLeader, in the Bundle. "tournType" picks the mode: "mine" in any letter case uses the
 * mine endpoint and the sorted parser. Any other value uses the leaders endpoint with the cursor
 * as the query string and the plain parser.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.TournamentLeader;

import app.json.TournamentParser;
import exception.ConnectionException;
import exception.RequestException;
import network.HttpRequest;

import java.util.HashMap;

public class TournamentLeadersRequest implements RequestService.Operation {
	/**
	 * Loaded in execute only to read the session cookie.
	 */
	private SharedPreferences preferences;

	@Override
	public Bundle execute(Context context, Request request) 
			throws RequestException {
		Bundle bundle = null;
		try {
			HashMap<String, String> headerMap = new HashMap<String, String>();
			
			headerMap.put("Content-Type", "application/json");
			String gameType = request.getString("tournType");
			String tournamentId = request.getString("tournId");
			// Appended as it is after "?", so it must already be query text; a null cursor would
			// append the word null.
			String cursor = request.getString("cursor");

			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			String url;
			
			// gameType must not be null, since equalsIgnoreCase is called on it here and again
			// before parsing.
			if(!gameType.equalsIgnoreCase("mine"))
				url = "https://game-server.example/services/game/dice/tournament/" + tournamentId +"/leaders?" + cursor;
			else
				url = "https://game-server.example/services/game/dice/tournament/" + tournamentId +"/mine";
							
			HttpRequest httpRequest = new HttpRequest(context, url);
			headerMap.put("Cookie", preferences.getString("sessionID", null));
			httpRequest.setMethod(HttpRequest.HttpMethod.GET);
			httpRequest.setHeaders(headerMap);
			
			HttpRequest.HttpResponse httpResponse = httpRequest.execute();
			TournamentLeader resultArray;
			if(!gameType.equalsIgnoreCase("mine"))
				resultArray = TournamentParser.parseTournamentLeader(httpResponse.body);
			else
				resultArray = TournamentParser.parseSortedTournamentLeader(httpResponse.body);			

			bundle = new Bundle();
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.tournleaders", resultArray);
		}
		catch (ConnectionException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
		return bundle;
	}
}
