/*
 * Registers a new user by turning the parcelled UserCreate into JSON and posting it with
 * credentials taken from DiceUtils' stored keys. The server's answer is parsed into a
 * UserCreateResponseDTO. From it, one row goes into the game user table through the content
 * resolver, and then the identity plus default settings go into the default shared preferences.
 * Only Jackson and IO exceptions are caught, and they are printed. Any other failure propagates to
 * the caller, and every path that completes returns null.
 */
package app.requests;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.UserCreate;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.dto.UserCreateResponseDTO;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import exception.ConnectionException;
import exception.RequestException;
import app.dice.helpers.DiceUtils;
import app.json.UserParser;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

/**
 * Creates a user on the server, stores it locally and saves default preferences.
 */
public class UserCreateRequest implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws RequestException, ConnectionException {


		try {
				
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			/* convert user create object into json string */
            UserCreate dto = (UserCreate) request.getParcelable("userCreate");
			ObjectMapper mapper = new ObjectMapper();
			// A serialization failure jumps to the catch blocks before any request is sent.
			String jsonString = mapper.writeValueAsString(dto);
			
	        HttpRequest httpRequest = new HttpRequest(context, "https://game-backend.example/services/user/v2");
	        
	        /* pass credentials for authentication */
	        httpRequest.setCredentials(
	        		new UsernamePasswordCredentials( 
	        				DiceUtils.getStoredKeyA(),
	        				DiceUtils.getStoredKeyB()
	        		)
	        );        
	        httpRequest.setPostText(jsonString, HttpMethod.POST);
	        
			httpRequest.setHeaders(headers);
	
	        // Anything this throws, other than the three caught types, leaves the method before
	        // anything is stored.
	        HttpResponse response = httpRequest.execute();
	        
	        String responseString = response.body;
	        
            UserCreateResponseDTO userCreateResponseDTO = UserParser.parseUserCreateResponse(responseString);
			
            final ContentValues values = new ContentValues();
            
            // These columns come from the server's response, not from the submitted dto.
            values.put(GameUserColumn.USER_ID.getName(), userCreateResponseDTO.getUserID());
            values.put(GameUserColumn.USERNAME.getName(), userCreateResponseDTO.getUsername());
            values.put(GameUserColumn.EMAIL.getName(), userCreateResponseDTO.getEmail());
            values.put(GameUserColumn.COUNTRY.getName(), userCreateResponseDTO.getCountry());
            values.put(GameUserColumn.PASSWORD.getName(), userCreateResponseDTO.getPassword());
            
            // If the package lookup fails, the stored version stays 0. It is stored as text.
            int version = 0;
            try {
		        version = context.getApplicationContext().
		        		getPackageManager().
		        		getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            	
            }

            values.put(GameUserTable.GameUserColumn.VERSION.getName(), String.valueOf(version));
            
            /* if user is logging in via facebook, include the 
             * facebook id and facebook user
             */
            String fbUser = null;
            // Facebook sign-ups also store a short display name: first name, a space, the last
            // name's first letter and a period, so "Ann" and "Smith" give "Ann S.". An empty last
            // name makes charAt throw. Without a Facebook id, fbUser stays null.
            if(dto.facebookID != null) {
            	values.put(GameUserColumn.FACEBOOK_ID.getName(), dto.facebookID);
            	fbUser = (dto.firstname + " " + dto.lastname.charAt(0) + ".");
                values.put(GameUserColumn.FACE_BOOK_USER.getName(), fbUser);
            }

            // The row is inserted before the preferences are written, so a failure while parsing
            // the user id below leaves the row in place with no saved login.
            context.getContentResolver().insert(
        			GameUserTable.CONTENT_URI, 
        			values
            );
            
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		final SharedPreferences.Editor editor = preferences.edit();
    		
    		editor.putString("username", userCreateResponseDTO.getUsername());
    		editor.putString("password", userCreateResponseDTO.getPassword());
    		editor.putString("email", userCreateResponseDTO.getEmail());
    		// The server's user id must be numeric text, or parseLong throws an uncaught
    		// NumberFormatException.
    		editor.putLong("userID", Long.parseLong(userCreateResponseDTO.getUserID()));
    		// Holds null for accounts that are not Facebook accounts.
    		editor.putString("facebookUser", fbUser);
    		// Every one of these six settings starts switched on for a new account.
    		editor.putBoolean("isSoundOn", true);
    		editor.putBoolean("isBonusGamesOn", true);
    		editor.putBoolean("isTweetLosersNameOn", true);
    		editor.putBoolean("isFarkleSplatOn", true);
    		editor.putBoolean("isVODiceOn", true);
    		editor.putBoolean("isVOHintsOn", true);
    		// commit writes synchronously, and its boolean result is ignored.
    		editor.commit();

            
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The result of the creation reaches callers only through the stored row and the
		// preferences.
		return null;
	}

}
