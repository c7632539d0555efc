/*
 * Looks up a user by username with a GET request carrying the stored session cookie, parses the
 * response into a User and returns it in a bundle. Unlike the facebook fetch, a connection failure
 * is rethrown wrapped in a RuntimeException rather than producing a null bundle.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.User;

import java.util.HashMap;

import exception.ConnectionException;
import exception.RequestException;
import app.json.UserParser;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

/**
 * Fetches a user by username from the server.
 */
public class UserFetch implements RequestService.Operation {

	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context, Request request) throws RequestException {

		Bundle bundle = null;
				
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
					
			String username = request.getString("username");
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        // The username is concatenated onto the path, so "alice" requests a path ending in
	        // /user/alice.
	        HttpRequest httpRequest = new HttpRequest(context, "https://game-backend.example/services/user/" + username);
	        
			String sessionID = preferences.getString("sessionID", null);
			// Added before setHeaders below, so the map handed to the request already holds the
			// cookie.
			headers.put("Cookie", sessionID);
			
	        httpRequest.setMethod(HttpMethod.GET);
			httpRequest.setHeaders(headers);

            HttpResponse response = httpRequest.execute();
            
            // Parse the JSON response and build the result
            User user = UserParser.parseUser(response.body);
            
			bundle = new Bundle();
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.user", user);
			
		} catch (ConnectionException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return bundle;
	}
	
}
