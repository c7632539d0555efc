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
	public Bundle execute(Context context, Request request) throws o3.a_2 
	{
		HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        String userID = request.e("userID");
        String version = request.e("version");
        
		String url = "https://backend.example/services/user/rate/droid/200/" + userID;
		q3.b_2 httpRequest = new q3.b_2(context, url);
        httpRequest.g(version, q3.b_2.b_3.PUT);
        httpRequest.c(headers);
        httpRequest.b(new UsernamePasswordCredentials(DiceUtils
				.getStoredKeyA(), DiceUtils.getStoredKeyB()));

        @SuppressWarnings("unused")
		q3.b_2.a_2 response = httpRequest.a();

        return null;
	}

}
