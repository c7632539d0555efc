/*
 * Signs a user in with a facebook authorization code, stores the returned user in the local user
 * table and saves the session for later requests. execute sends a form-encoded POST with the code
 * and a comma-joined state string. It keeps the session from the first Set-Cookie header and
 * parses the body into a User. That user updates an existing row with its ID or is inserted as a
 * new one, and its credentials, a facebook-login flag and the session go into default shared
 * preferences. The bundle carries the user and session, or is null after a caught JSON or I/O
 * error.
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

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.dto.LoginDTO;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import exception.ConnectionException;
import exception.RequestException;
import app.json.UserParser;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

/**
 * Logs a user in through facebook, stores the user locally and saves the session.
 */
public class FacebookLogin implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws RequestException, ConnectionException {

		// Stays null unless every step through the preference commit succeeds, so a null result
		// means the login did not complete.
		Bundle bundle = null;
		
		try {
				
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			/* convert logon object into json string */
            Logon logon = (Logon) request.getParcelable("logon");
            String code = request.getString("code");   
            LoginDTO loginDTO = new LoginDTO(logon);
			ObjectMapper mapper = new ObjectMapper();
			String jsonString = mapper.writeValueAsString(loginDTO);
			
	        HttpRequest httpRequest = new HttpRequest(context, "https://game-backend.example/services/user/v2/facebooklogin");
			
	        /* build parameters */
	        StringBuffer stateData = new StringBuffer();
	        // The state value joins five fields in fixed order: notification token, the literal
	        // 200, the literal false, device type and device version, e.g.
	        // "tok,200,false,phone,9".
	        stateData.append(logon.notificationToken);
	        stateData.append(",");
	        stateData.append(200);
	        stateData.append(",");
	        stateData.append(false);
	        stateData.append(",");
	        stateData.append(logon.deviceType);
	        stateData.append(",");
	        stateData.append(logon.deviceVersion);
	        
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("state", stateData.toString());
	        params.put("code", code);
	        
			/* add the parameters to the request */
			httpRequest.setParameters(params);

			/* set method and headers */
	        httpRequest.setMethod(HttpMethod.POST);
			httpRequest.setHeaders(headers);
			
	        HttpResponse response = httpRequest.execute();
	        
	        /* get cookie value from response header */
	        String cookie = response.headers.get("Set-Cookie").get(0);
	        // Only the name=value pair before the first semicolon is kept, so "SID=abc; Path=/"
	        // becomes "SID=abc"; the other operations send this string back as their Cookie
	        // header.
	        cookie = cookie.split(";")[0];
	        
            User user = UserParser.parseUser(response.body);
         
            /* does the user already exist? */
	        Uri uri = GameUserTable.CONTENT_URI;
			uri = ContentUris.withAppendedId(uri, user.userID);
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			// moveToFirst is true only when the query for this user ID returned a row; the cursor
			// is closed at once because only this flag is needed.
			Boolean userExists = cursor.moveToFirst();
			cursor.close();
			
            final ContentValues values = new ContentValues();
            
            values.put(GameUserColumn.USER_ID.getName(), user.userID);
            values.put(GameUserColumn.USERNAME.getName(), user.username);
            values.put(GameUserColumn.EMAIL.getName(), user.email);
            values.put(GameUserColumn.COUNTRY.getName(), user.country);
            values.put(GameUserColumn.PASSWORD.getName(), user.password);
            values.put(GameUserColumn.FACEBOOK_ID.getName(), user.facebookID);
            values.put(GameUserColumn.FACE_BOOK_USER.getName(), user.facebookUser);
	        

            // Existing rows are updated through the ID-specific URI, while new rows are inserted
            // through the base table URI.
            if(userExists) {
            	context.getContentResolver().update(
            			uri, 
            			values, 
            			null, 
            			null
            	);
            }else {
            	
            	/* insert new record */
            	context.getContentResolver().insert(
            			GameUserTable.CONTENT_URI, 
            			values
                );
            }
                
	        /* save user credentials */
	        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = preferences.edit();
			
			/* put values in the shared preferences */
			editor.putString("username", user.username);
			editor.putString("password", user.password);
			editor.putBoolean("isFBLogin", true);
			editor.putString("email", user.email);
			
			/* put user's ID */
			editor.putLong("userID", user.userID);

			/* save sessionID for further requests */
			editor.putString("sessionID", cookie);
			// commit writes the edits synchronously, so the session is stored before the bundle
			// reaches the caller.
			editor.commit();
            
			bundle = new Bundle();
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.user", user);
			bundle.putString("com.zalvito.fenrevo.data.extra.sessionid", cookie);
			
		} catch (JsonGenerationException e) {
			// Jackson's JsonGenerationException and JsonMappingException extend IOException, so
			// they must be caught before it; each of the three leaves the bundle null.
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
}
