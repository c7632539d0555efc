/*
 * Logs the user in by sending the logon details as JSON with the PUT method and username/password
 * credentials. It keeps the first segment of the first Set-Cookie header as the session id and
 * parses the user from the response body. The user's row in the game user table is updated or
 * inserted, and identity, session and option flags are written to the default shared preferences.
 * It returns a bundle holding the user and the session id, or null when a JSON or I/O exception
 * was caught and printed.
 */
package app.requests;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import app.json.UserParser;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.dto.LoginDTO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class LoginRequest implements RequestService.Operation {

	public static final String TAG = LoginRequest.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException, exception.ConnectionException {

		final String serviceURL = "https://dicegame.example/services/user/login";
		Bundle bundle = null;
		try {
			//Set up the header for standard JSON stuff...
			HashMap<String, String> customHeader = new HashMap<String, String>();

			customHeader.put("Content-Type", "application/json");

			//Reunpack the logon details from the passed in request...
			Logon logon = (Logon) request.getParcelable("logon");
			// Jackson serialises the DTO built from the logon, not the Logon object itself.
			LoginDTO loginDTO = new LoginDTO(logon);

			//Pass in the logon details to the server as JSON...
			ObjectMapper mapper = new ObjectMapper();
			String jsonObject = mapper.writeValueAsString(loginDTO);

			//And fire off the request...
			network.HttpRequest httpRequest = new network.HttpRequest(context,serviceURL);
			// The same username and password go both in the JSON body and as request credentials.
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(logon.username, logon.password);

			httpRequest.setCredentials(creds);
			httpRequest.setPostText(jsonObject, network.HttpRequest.HttpMethod.PUT);
			httpRequest.setHeaders(customHeader);

			network.HttpRequest.HttpResponse httpResponse = httpRequest.execute();

			//Parse out the session ID
			Map<String, List<String>> headers = httpResponse.headers;
			List<String> values = headers.get("Set-Cookie");

			// Only the first Set-Cookie value is used. For example, "SID=abc; Path=/" split on ';'
			// gives "SID=abc", which the other requests later send as their whole Cookie header.
			String storage = values.get(0);
			String segments[] = storage.split(";");
			String sessionId = segments[0];
			// The session value itself is kept out of the log.
			Log.v(LoginRequest.TAG, "Session ID received");

			User user = UserParser.parseUser(httpResponse.body);

			//Is this a new user or an old one...
			Uri userIDUri = ContentUris.withAppendedId(GameUserTable.CONTENT_URI, user.userID);

			Cursor cursor = context.getContentResolver().query(userIDUri, null, null, null, null);
			// moveToFirst is true only when the id-scoped query matched a row, and that choice
			// selects update over insert below.
			boolean isOldUser = cursor.moveToFirst();
			cursor.close();

			// The password the user typed replaces whatever the parsed user held, so both the
			// table row and the preferences store the logon password.
			user.password = logon.password;
			//Associate the password with the user
			ContentValues cValues = new ContentValues();
			cValues.put(GameUserColumn.USER_ID.getName(), user.userID);
			cValues.put(GameUserColumn.USERNAME.getName(), user.username);
			cValues.put(GameUserColumn.EMAIL.getName(), user.email);
			cValues.put(GameUserColumn.COUNTRY.getName(), user.country);
			cValues.put(GameUserColumn.PASSWORD.getName(), user.password);
			cValues.put(GameUserColumn.FACEBOOK_ID.getName(), user.facebookID);
			cValues.put(GameUserColumn.FACE_BOOK_USER.getName(), user.facebookUser);

			if (isOldUser) {

				context.getContentResolver().update(userIDUri, cValues, null, null);

			} else {
				// A new row is inserted at the table URI, with USER_ID carried in the values,
				// rather than at the id URI used for the query.
				context.getContentResolver().insert(GameUserTable.CONTENT_URI, cValues);
			}

			//Associated the user name and password and user's email with the preference framework...
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("username", user.username);
			editor.putString("password", user.password);
			editor.putString("email", user.email);
			editor.putLong("userID", user.userID);
			editor.putString("sessionID", sessionId);
			
			// Each option flag is rewritten with its current value, or true when it is absent. A
			// first login therefore turns all six options on, while later logins keep the user's
			// choices.
			editor.putBoolean("isSoundOn", settings.getBoolean("isSoundOn", true));
			editor.putBoolean("isBonusGamesOn", settings.getBoolean("isBonusGamesOn", true));
			editor.putBoolean("isTweetLosersNameOn", settings.getBoolean("isTweetLosersNameOn", true));
			editor.putBoolean("isFarkleSplatOn", settings.getBoolean("isFarkleSplatOn", true));
			editor.putBoolean("isVODiceOn", settings.getBoolean("isVODiceOn", true));
			editor.putBoolean("isVOHintsOn", settings.getBoolean("isVOHintsOn", true));

			// commit writes synchronously, so the session id is saved before this method returns
			// and before later requests read it.
			editor.commit();

			// The result bundle is created only after storage succeeds, so any caught exception
			// leaves it null.
			bundle = new Bundle();
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.user", user);
			bundle.putString("com.zalvito.fenrevo.data.extra.sessionid",sessionId);

		} catch (JsonGenerationException e) {
			// These failures are only printed, and the method then returns null instead of
			// throwing.
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return bundle;
	}

}
