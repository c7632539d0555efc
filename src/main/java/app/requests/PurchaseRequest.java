/*
 * Reports a completed purchase to the backend. It normalises the item into a purchase type with
 * bonus-roll and unlimited-minute counts, then PUTs that JSON to the user's purchase path using
 * the stored DiceUtils credentials, retrying on HTTP 409. The response is ignored and null is
 * returned.
 */
package app.requests;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.json.JSONObject;

import app.dice.helpers.DiceUtils;

public class PurchaseRequest implements RequestService.Operation 
{

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException 
	{
		HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        String userID = request.getString("userID");
        String item = request.getString("item");
        String orderID = request.getString("orderID");
        String gold = request.getString("gold");
        
        PreferenceManager.getDefaultSharedPreferences(context);
	
        JSONObject obj = new JSONObject();

        String numUnlimitedMinutes = "0";

        boolean isGold = false;
        
        // item must be non-null, because equalsIgnoreCase called on null throws a
        // NullPointerException.
        if (item.equalsIgnoreCase("gold")) {
        	isGold = true;
        }


        try {
        	// Only a gold purchase carries a roll count; every other item sends numBonusRolls as
        	// "0", whatever gold was passed.
        	if (!isGold) {
        		gold = "0";
        	}

            // The three unlimited variants map to minutes (1440, 4320 = 3×1440, 43200 = 30×1440)
            // and are then collapsed to the single purchase type "unlimited", so the check below
            // only sees that name. Example: unlimited3 sends purchaseType unlimited, numBonusRolls
            // 0 and numUnlimitedMinutes 4320.
            if (item.equalsIgnoreCase("unlimited") 
            		|| item.equalsIgnoreCase("unlimited3")
            		|| item.equalsIgnoreCase("unlimitedm")) {
            	
            	if (item.equalsIgnoreCase("unlimited")) {
            		numUnlimitedMinutes = "1440";
            	} else if (item.equalsIgnoreCase("unlimited3")) {
            		numUnlimitedMinutes = "4320";
            	} else if (item.equalsIgnoreCase("unlimitedm")) {
            		numUnlimitedMinutes = "43200";
            	}
            	
            	item = "unlimited";
            } 
        	
            obj.put("purchaseType", item);
        	obj.put("numBonusRolls", gold);
            obj.put("orderID", orderID);

            if (item.equalsIgnoreCase("unlimited") 
            		|| item.equalsIgnoreCase("unlimited3")
            		|| item.equalsIgnoreCase("unlimitedm")) {
            	
            	obj.put("numUnlimitedMinutes", numUnlimitedMinutes);
            }

        } catch (Exception e) {
        	//TODO : Handle exception
        }

		String url = "https://backend.example/services/user/purchase/v2/200/" + userID;
		network.HttpRequest httpRequest = new network.HttpRequest(context, url);
        httpRequest.setPostText(obj.toString(), network.HttpRequest.HttpMethod.PUT);
        httpRequest.setCredentials(new UsernamePasswordCredentials(DiceUtils
				.getStoredKeyA(), DiceUtils.getStoredKeyB()));
        httpRequest.setHeaders(headers);

        network.HttpRequest.HttpResponse response = null;
        // The request gets up to three attempts. A 409 Conflict repeats the same request, and any
        // other RequestException is rethrown at once. If all three attempts conflict, the loop
        // ends and the method returns normally.
        int numRetries = 3;
        for (int i = numRetries; i > 0; i--) {
			try {
				response = httpRequest.execute();

				// success, we are done.
				break;
			} catch (exception.RequestException requestException) {
				if (requestException.getStatusCode() == HttpURLConnection.HTTP_CONFLICT) 
				{	
					if (i <= 0) {
						break;
					}
				} else {
					//some other connection error, we are done
					throw requestException;
				} 
		    }
        }

        return null;
	}

}
