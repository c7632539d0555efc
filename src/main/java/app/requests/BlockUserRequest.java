package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

public class BlockUserRequest implements RequestService.Operation 
{
	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context, Request request) throws o3.a_2 {
		

		preferences = PreferenceManager.getDefaultSharedPreferences(context);	
 
		String sessionID = preferences.getString("sessionID", null);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		headers.put("Cookie", sessionID);

		Long userID = request.b("userID");
		
		String url = "https://backend.example/services/user/blocks/v2/200";
		q3.b_2 httpRequest = new q3.b_2(context, url);
		
		httpRequest.c(headers);
		
		httpRequest.g(userID.toString(), q3.b_2.b_3.PUT);  
		
		@SuppressWarnings("unused")
		q3.b_2.a_2 response = httpRequest.a(); 
		
		return null;
		
	}
}
