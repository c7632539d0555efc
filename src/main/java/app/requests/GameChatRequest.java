/*
 * Posts a chat message for a dice game. The chat_text extra becomes the raw POST body and game_id
 * forms the path, with the session cookie for auth. The response is discarded and null is
 * returned.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public class GameChatRequest implements RequestService.Operation 
{
	
	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context,
			Request request) throws exception.RequestException
	{
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		//fetch the sessionid to use with the request
		String sessionID = preferences.getString("sessionID", null);
		
		//setup basic header values
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", sessionID);
		headers.put("Content-Type", "application/json");
		
		String gameID = String.valueOf(request.getLong("game_id"));
		// String.valueOf turns a missing chat_text into the literal text "null", so the POST still
		// goes out with that body.
		String message = String.valueOf(request.getString("chat_text"));

		String url = "https://backend.example/services/game/dice/" + gameID + "/chat";
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
		httpRequest.setPostText(message, network.HttpRequest.HttpMethod.POST);  
		httpRequest.setHeaders(headers);

			
		@SuppressWarnings("unused")
		network.HttpRequest.HttpResponse response = httpRequest.execute();
		
		return null;
		
	}

}
