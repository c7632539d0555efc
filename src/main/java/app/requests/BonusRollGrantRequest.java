/*
 * Credits bonus rolls to a user by PUTting the gold amount, as plain text, to the bonus-rolls path
 * for that user ID. It authenticates with the credential pair from DiceUtils rather than a session
 * cookie. It returns a Bundle that echoes the requested gold value, not anything read from the
 * response.
 */
package app.requests;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;

import app.dice.helpers.DiceUtils;

public class BonusRollGrantRequest implements RequestService.Operation 
{

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException 
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		String gold = request.getString("gold");
		String userID = request.getString("userID");
		
		String url = "https://backend.example/services/user/bonusrolls/200/" + userID;  
		
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
	    httpRequest.setPostText(gold, network.HttpRequest.HttpMethod.PUT);  
	    
	    httpRequest.setCredentials(new UsernamePasswordCredentials(DiceUtils.getStoredKeyA(), 
				DiceUtils.getStoredKeyB()));
	    httpRequest.setHeaders(headers); 
		
		@SuppressWarnings("unused")
		network.HttpRequest.HttpResponse response = httpRequest.execute(); 
		
		// The gold value is echoed only after execute returns; any exception it throws skips
		// building the bundle.
		Bundle bundle = new Bundle();
		bundle.putString("gold", gold);
		
		return bundle;
	}

}
