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
			Request request) throws o3.a_2
	{
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		//fetch the sessionid to use with the request
		String sessionID = preferences.getString("sessionID", null);
		
		//setup basic header values
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", sessionID);
		headers.put("Content-Type", "application/json");
		
		String gameID = String.valueOf(request.b("game_id"));
		String message = String.valueOf(request.e("chat_text"));

		String url = "https://backend.example/services/game/dice/" + gameID + "/chat";
		q3.b_2 httpRequest = new q3.b_2(context, url);
		httpRequest.g(message, q3.b_2.b_3.POST);  
		httpRequest.c(headers);

			
		@SuppressWarnings("unused")
		q3.b_2.a_2 response = httpRequest.a();
		
		return null;
		
	}

}
