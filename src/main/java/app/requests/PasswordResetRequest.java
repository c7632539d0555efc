/*
 * Posts the search term as the request body to the password reset service, authenticating with
 * credentials built from DiceUtils.getStoredKeyA and getStoredKeyB. The response is not read and
 * execute always returns null, so a failure reaches the caller only as a thrown RequestException.
 */
package app.requests;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;

import exception.RequestException;
import app.dice.helpers.DiceUtils;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;

/**
 * Asks the server to start a password reset for the given search term.
 */
public class PasswordResetRequest implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws RequestException {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		String searchTerm = request.getString("searchTerm");
	
        final HttpRequest httpRequest = new HttpRequest(context, "https://game-backend.example/services/user/requestpasswordreset");
        
        // setPostText takes the method as its second argument, so no separate setMethod call
        // follows.
        httpRequest.setPostText(searchTerm, HttpMethod.POST);
        
        /* pass credentials for authentication */
        httpRequest.setCredentials(
        		new UsernamePasswordCredentials( 
        				DiceUtils.getStoredKeyA(),
        				DiceUtils.getStoredKeyB()
        		)
        );        
		
		httpRequest.setHeaders(headers);

        httpRequest.execute();
		
		return null;
	}

}
