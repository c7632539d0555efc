/*
 * Blocks a user by sending their numeric ID as the text body of a PUT to the user-blocks service,
 * authenticated by the stored session cookie. The response is ignored and null is returned, so
 * callers learn of failure only through a thrown RequestException.
 */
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
	public Bundle execute(Context context, Request request) throws exception.RequestException {
		

		preferences = PreferenceManager.getDefaultSharedPreferences(context);	
 
		String sessionID = preferences.getString("sessionID", null);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		// The cookie is the raw value stored under sessionID, and it is null if none was saved.
		headers.put("Cookie", sessionID);

		Long userID = request.getLong("userID");
		
		String url = "https://backend.example/services/user/blocks/v2/200";
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
		
		httpRequest.setHeaders(headers);
		
		httpRequest.setPostText(userID.toString(), network.HttpRequest.HttpMethod.PUT);  
		
		@SuppressWarnings("unused")
		network.HttpRequest.HttpResponse response = httpRequest.execute(); 
		
		return null;
		
	}
}
