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
			Request request) throws o3.a_2
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		String facebookID = request.e("facebookID");
		String firstname = request.e("fname");
		String lastname = request.e("lname");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String sessionID = preferences.getString("sessionID", null);
		headers.put("Cookie", sessionID);
		
		JSONObject object = new JSONObject();
		try {
			object.put("facebookID", facebookID);
			object.put("firstname", firstname);
			object.put("lastname", lastname);
			object.put("notificationToken", preferences.getString("gcmID", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = "https://backend.example/services/user/200/addfacebook";
		 
		q3.b_2 httpRequest = new q3.b_2(context, url);
		httpRequest.g(object.toString(), q3.b_2.b_3.PUT);  
		httpRequest.c(headers);

		@SuppressWarnings("unused")
		q3.b_2.a_2 response = httpRequest.a();
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);	
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFBLogin", true);
		editor.commit();
		
		return null;
		
	}

}
