/*
 * Asks the server to put the current user in the queue for a game type and returns the user record
 * it answers with. A POST carrying the session cookie goes to the lowercased game type's queue
 * path. The body is parsed into a User and returned in a Bundle.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.User;

import app.json.UserParser;
import exception.ConnectionException;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

import java.util.HashMap;

public class QueueRequest implements RequestService.Operation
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
			
			String gameType = request.getString("gametype");
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
	
			// The game type is lowercased, so "Classic" and "classic" both reach the path ending
			// "classic/queue".
			String url = new StringBuilder("https://game-api.example/services/game/dice/").append(gameType.toLowerCase()).append("/queue").toString();

			final HttpRequest httpRequest = new HttpRequest(context, url);

			headers.put("Cookie", preferences.getString("sessionID", null));
			
			// The POST carries no body; only the method and headers are set.
			httpRequest.setMethod(HttpMethod.POST);
			httpRequest.setHeaders(headers);
	
			// Do It
			final HttpResponse response = httpRequest.execute();
			
			//  Parse the JSON User Response
			User user = UserParser.parseUser(response.body);
			
			resultBundle = new Bundle();
			resultBundle.putParcelable("com.zalvito.fenrevo.data.extra.user", user);
		}
		catch(ConnectionException exception)
		{
			// Connection failures are rethrown unchecked without logging, so the operation fails
			// instead of returning null.
			throw new RuntimeException(exception);
		}
		return resultBundle;
	}
}
