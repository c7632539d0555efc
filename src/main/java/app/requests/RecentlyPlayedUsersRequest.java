/*
 * Fetches the recently played users list with a GET, sent with the session cookie, to the
 * recently-played path. UserParser.parseUsers turns the reply body into a list, which is returned
 * in a Bundle under the userlist key. A ConnectionException is printed and rethrown as a
 * RuntimeException, while other RequestExceptions propagate from execute.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import app.json.UserParser;

public class RecentlyPlayedUsersRequest implements RequestService.Operation 
{
	
	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context,
			Request request) throws exception.RequestException
	{
		
		ArrayList<User> users = null;
		
		Bundle bundle = null;
		
		try
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			
			
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context);	
			
			
			String url = "https://backend.example/services/user/recentlyplayed/200";  
			
			network.HttpRequest httpRequest = new network.HttpRequest(context, url);
			
			String sessionID = preferences.getString("sessionID", null);
			
			headers.put("Cookie", sessionID);
			httpRequest.setMethod(network.HttpRequest.HttpMethod.GET);
			httpRequest.setHeaders(headers); 
			network.HttpRequest.HttpResponse httpResponse = httpRequest.execute(); 
			
			
			users = UserParser.parseUsers(httpResponse.body);		
			   
			bundle = new Bundle();
			
			// The users are stored as a Parcelable list, unlike the single-User replies of the
			// random and bonus-queue requests, so receivers must read it with
			// getParcelableArrayList.
			bundle.putParcelableArrayList("com.zalvito.fenrevo.data.extra.userlist", users);
		} catch (exception.ConnectionException cx)
		{
			cx.printStackTrace();
			throw new RuntimeException(cx);
		}
		return bundle;
	}

}
