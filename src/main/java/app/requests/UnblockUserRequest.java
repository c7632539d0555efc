/*
 * Sends a DELETE to the blocks service for the user id in the request, authenticated only by the
 * saved session cookie. The response is not read, and the caller gets no result bundle.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;

import java.util.HashMap;

public class UnblockUserRequest implements RequestService.Operation
{
	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context, Request request) throws RequestException
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// With no saved session this is null, and the null still goes into the header map as the
		// Cookie value.
		String sessionCookie = preferences.getString("sessionID", null);

		// Set cookie session id and header content type
		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Cookie", sessionCookie);
		
		Long blockUserID = request.getLong("userID");
		
		// The id to unblock is the last path segment.
		String url = "https://game-api.example/services/user/blocks/v2/200/" + blockUserID;
		
		final HttpRequest httpRequest = new HttpRequest(context, url);
		httpRequest.setHeaders(headers);
		httpRequest.setMethod(HttpMethod.DELETE);

		// Do It
		httpRequest.execute();
		// Always null, whatever the server answered.
		return null;
	}
}
