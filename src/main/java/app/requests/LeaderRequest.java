/*
 * Fetches one page of leaderboard data with a GET and returns the parsed leader object in a
 * Bundle. The path joins the board type, a fixed v2/ segment, the game type and a cursor string
 * from the request. The body is parsed by the high-score parser's leader method.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.FenreVoLeader;

import app.json.HighScoreParser;
import exception.ConnectionException;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

import java.util.HashMap;

public class LeaderRequest implements RequestService.Operation
{
	private SharedPreferences preferences;

	@Override
	public Bundle execute(Context context, Request request) throws RequestException
	{
		Bundle resultBundle = null;

		try
		{
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			String boardType = request.getString("board_type");
			String gametype = request.getString("game_type");
            String cursor = request.getString("cursor");

			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			String endpointUrl = "https://game-api.example/services/game/dice/" + boardType + "v2/";

			// Values are joined exactly as given, e.g. board "b", game "g/" and cursor "c" give a
			// path ending in "bv2/g/c".
			endpointUrl = endpointUrl + gametype + cursor;
			
			final HttpRequest httpRequest = new HttpRequest(context, endpointUrl);
			
			headers.put("Cookie", preferences.getString("sessionID", null));
			
			httpRequest.setMethod(HttpMethod.GET);
			httpRequest.setHeaders(headers);
	
			// Do It
			final HttpResponse response = httpRequest.execute();
			
			// Parse the JSON Response
			FenreVoLeader leader = HighScoreParser.parseLeader(response.body);
			
			resultBundle = new Bundle();
			resultBundle.putParcelable("com.zalvito.fenrevo.data.extra.leaders", leader);
		}
		catch (ConnectionException e)
		{
			e.printStackTrace();
			// Connection failures are logged and rethrown unchecked, so no Bundle is returned.
			throw new RuntimeException(e);
		}

		return resultBundle;
	}

}
