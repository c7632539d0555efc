/*
 * Links a Facebook identity to the signed-in account. It builds a JSON body with the Facebook ID,
 * first and last name and the stored gcmID token, PUTs it with the session cookie, and then
 * records isFBLogin in the default preferences. Null is returned, so success is signalled only by
 * the absence of an exception.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookLinkRequest implements RequestService.Operation 
{
	
	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context,
			Request request) throws exception.RequestException
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		String facebookID = request.getString("facebookID");
		String firstname = request.getString("fname");
		String lastname = request.getString("lname");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String sessionID = preferences.getString("sessionID", null);
		headers.put("Cookie", sessionID);
		
		JSONObject object = new JSONObject();
		try {
			object.put("facebookID", facebookID);
			object.put("firstname", firstname);
			object.put("lastname", lastname);
			// org.json removes a key whose value is null, so a missing gcmID omits
			// notificationToken instead of sending a null value.
			object.put("notificationToken", preferences.getString("gcmID", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = "https://backend.example/services/user/200/addfacebook";
		 
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
		httpRequest.setPostText(object.toString(), network.HttpRequest.HttpMethod.PUT);  
		httpRequest.setHeaders(headers);

		@SuppressWarnings("unused")
		network.HttpRequest.HttpResponse response = httpRequest.execute();
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);	
		
		// The flag is set only after execute returns without throwing, and commit writes
		// synchronously, so the flag is persisted before the method returns.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFBLogin", true);
		editor.commit();
		
		return null;
		
	}

}
