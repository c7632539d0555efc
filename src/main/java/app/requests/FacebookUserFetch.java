/*
 * Loads a user's facebook profile with a GET request carrying the stored session cookie, parses
 * the body into a User and returns it in a bundle; a connection failure is printed and yields a
 * null bundle.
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
 * Fetches the facebook data of a user from the server.
 */
public class FacebookUserFetch implements RequestService.Operation {

	private SharedPreferences preferences;
	/**
	 * Held as a field, so it keeps the last requested ID between calls on the same instance.
	 */
	String userID = "";
	
	@Override
	public Bundle execute(Context context, Request request) throws RequestException {

		Bundle bundle = null;
        
		try {
			
			userID = request.getString("userID");
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			// %1$s inserts the userID string unchanged, so an ID of 42 gives a path ending in
			// /user/200/42/getfacebookuser.
			String url = String.format("https://game-backend.example/services/user/200/%1$s/getfacebookuser", userID);
			
			// The session saved at login goes back as the Cookie header; when none was saved the
			// value is null.
			String sessionID = preferences.getString("sessionID", null);
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionID);
			headers.put("Content-Type", "application/json");
			
	        HttpRequest httpRequest = new HttpRequest(context, url);
	        httpRequest.setMethod(HttpMethod.GET);
			httpRequest.setHeaders(headers);
			
            HttpResponse response = httpRequest.execute();
            
            // Parse the JSON response and build the result
            User user = UserParser.parseUser(response.body);
            
			bundle = new Bundle();
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.user", user);
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
	
}
