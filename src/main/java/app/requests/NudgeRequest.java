package app.requests;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import java.util.Date;
import java.util.HashMap;

public class NudgeRequest implements RequestService.Operation {

	private SharedPreferences prefs;

	/**
	 * Update the game object with our nudge date 
	 * @param context The context to allow us to write the game...
	 * @param gameID The id of the game to update...
	 */
	private void updateNudgeDate(Context context, long gameID) {

		//Save the game to the database...
		Uri gameIdUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
		ContentValues values = new ContentValues();

		Date date = new Date();

		values.put(GameColumn.LAST_NUDGE_DATE.getName(), date.getTime());

		context.getContentResolver().update(gameIdUri, values, null, null);
	}

	@Override
	public Bundle execute(Context context, Request request)
			throws exception.RequestException {

		//Set up the preferences...
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// We need the session ID to identify us over the wire to the server
		String sessionID = prefs.getString("sessionID", null);

		//Set up the header for standard JSON stuff...
		HashMap<String, String> customHeader = new HashMap<String, String>();

		customHeader.put("Content-Type", "application/json");
		customHeader.put("Cookie", sessionID);

		long gameID = request.getLong("gameID");

		//Setup the URL to actually call to play a nudge...
		String serviceURL =  String.format("https://dicegame.example/services/game/dice/%1$d/nudge", gameID);

		//And fire off the request...
		network.HttpRequest httpRequest = new network.HttpRequest(context,serviceURL);

		httpRequest.setMethod(network.HttpRequest.HttpMethod.PUT);
		httpRequest.setHeaders(customHeader);

		httpRequest.execute();

		updateNudgeDate(context, gameID);

		return null;
	}

}
