/*
 * Fetches the full chat list for one game from the server and then marks that game's chats as read
 * in the local content provider. execute fills the gameId and lastChatDate fields, sends a GET
 * carrying the session cookie, and parses the body. Only after that does it call resetChatCount,
 * which reads those same fields to update the game row. The parsed list is returned in a Bundle.
 */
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
import com.zalvito.fenrevo.data.model.Chats;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

import app.json.ChatListParser;
import exception.ConnectionException;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatsRequest implements RequestService.Operation
{
	private SharedPreferences preferences;
	/**
	 * Timestamp taken in execute just before the request is sent; resetChatCount stores it as the
	 * game's last chat date, so both fields must be set before it runs.
	 */
	private Long lastChatDate;
	private Long gameId;
	
	private void resetChatCount(Context context)
	{
		Uri updateUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameId);
		ContentValues values = new ContentValues();
		values.put(GameColumn.THEIR_LAST_CHAT_DATE.getName(), lastChatDate);
		values.put(GameColumn.CHAT_COUNT.getName(), 0);
		
		context.getContentResolver().update(updateUri, values, null, null);
	}
	
	@Override
	public Bundle execute(Context context, Request request) throws RequestException
	{
		// Stays null when a ConnectionException is caught, so the caller receives null and the
		// game row is left unchanged.
		Bundle resultBundle = null;
		try
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			String sessionCookie = preferences.getString("sessionID", null);

			// Set cookie session id and header content type
			final HashMap<String, String> headers = new HashMap<String, String>();
			// The cookie value comes from the sessionID preference and is null when none was
			// saved.
			headers.put("Cookie", sessionCookie);
			headers.put("Content-Type", "application/json");
			
			gameId = request.getLong("game_id");
			lastChatDate = new Date().getTime();
			
			// create the request object
			final HttpRequest httpRequest = new HttpRequest(context, "https://game-api.example/services/game/dice/" + gameId + "/allchats?lastChecked=2000/01/01_00:00:00");
			httpRequest.setMethod(HttpMethod.GET);
			httpRequest.setHeaders(headers);
			
			HttpResponse response = httpRequest.execute();
			ArrayList<Chats> chats = ChatListParser.parseChats(response.body);
			// Runs only after parsing returns, so a failed fetch never clears the chat count.
			resetChatCount(context);
			
			Bundle returnBundle = new Bundle();
			returnBundle.putParcelableArrayList("com.zalvito.fenrevo.data.extra.chats", chats);
			resultBundle = returnBundle;
		} catch (ConnectionException exception)
		{
			exception.printStackTrace();
		}
	
		return resultBundle;
	}

}
