package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.User;

import java.util.HashMap;

import app.json.UserParser;

public class BonusQueueRequest implements RequestService.Operation 
{
	private SharedPreferences preferences;

	@Override
	public Bundle execute(Context context,
			Request request) throws o3.a_2
	{
		
		User matchedUser = null;
		
		Bundle bundle = null;
		
		try
		{
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			
			String gameType = request.e("gametype");
			
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context);	
			
			
			String url = "https://backend.example/services/game/dice/" + gameType.toLowerCase() + "/bonusqueue";  
			q3.b_2 httpRequest = new q3.b_2(context, url);
			
			String sessionID = preferences.getString("sessionID", null);
			
			headers.put("Cookie", sessionID);
			httpRequest.d(q3.b_2.b_3.POST);
			httpRequest.c(headers); 
			q3.b_2.a_2 httpResponse = httpRequest.a(); 
			
			
			matchedUser = UserParser.parseUser(httpResponse.b);		
			   
			bundle = new Bundle();
			
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.user", matchedUser);
		} catch (o3.c_2 cx)
		{
			
		}
		return bundle;
	}

}
