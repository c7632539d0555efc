/*
 * Records an app rating for a user by PUTting the version extra, as plain text, to the rating path
 * for that user ID. It authenticates with the DiceUtils credential pair and sends no session
 * cookie. It ignores the response and returns null, so only a thrown RequestException signals
 * failure.
 */
package app.requests;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;

import app.dice.helpers.DiceUtils;

public class RateAppRequest implements RequestService.Operation 
{

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException 
	{
		HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        String userID = request.getString("userID");
        String version = request.getString("version");
        
		// userID is appended as it is; a missing extra yields the literal text null in the path.
		String url = "https://backend.example/services/user/rate/droid/200/" + userID;
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
        httpRequest.setPostText(version, network.HttpRequest.HttpMethod.PUT);
        httpRequest.setHeaders(headers);
        httpRequest.setCredentials(new UsernamePasswordCredentials(DiceUtils
				.getStoredKeyA(), DiceUtils.getStoredKeyB()));

        @SuppressWarnings("unused")
		network.HttpRequest.HttpResponse response = httpRequest.execute();

        return null;
	}

}
