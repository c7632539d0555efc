/*
 * Sends changed account settings to the server and, once the PUT returns, copies the non-null ones
 * into the local user row and default shared preferences. The request's settings go into an update
 * DTO, which Jackson serializes; it is sent with the session cookie. JSON and I/O errors are
 * rethrown as ConnectionException, and nothing local is written if the request throws.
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
import com.zalvito.fenrevo.data.model.UserSettings;
import com.zalvito.fenrevo.data.provider.FenreVoContract;
import com.zalvito.fenrevo.dto.UserUpdateDTO;

import exception.ConnectionException;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UpdateUserRequest implements RequestService.Operation
{
	
	@Override
	public Bundle execute(Context context, Request request)
			throws RequestException, ConnectionException
	{
		try
		{
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			
			// Defaults to 0 when no user id was saved; this id selects the user row updated below.
			long userID = preferences.getLong("userID", 0);
			String sessionCookie = preferences.getString("sessionID", null);

			// Set cookie session id and header content type
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionCookie);
			headers.put("Content-Type", "application/json");
			// add user JSON
			UserSettings user = (UserSettings) request.getParcelable("userUpdate");
			
			UserUpdateDTO userDTO = new UserUpdateDTO();
			userDTO.setUsername(user.username);
			userDTO.setEmail(user.email);
			userDTO.setPassword(user.password);
			
			ObjectMapper mapper = new ObjectMapper();
			String userJson = mapper.writeValueAsString(userDTO);

			// create the request object
			final HttpRequest httpRequest = new HttpRequest(context,
					"https://game-api.example/services/user");
			httpRequest.setPostText(userJson, HttpMethod.PUT);
			httpRequest.setHeaders(headers);
	
			// Do It
			httpRequest.execute();
			
			// update the database
			ContentValues contentValues = new ContentValues();
			
			// Only non-null fields are written, so changing just the email leaves the username and
			// password columns untouched.
			if(user.username != null)
				contentValues.put(FenreVoContract.GameUserTable.GameUserColumn.USERNAME.getName(), user.username);
			if(user.email != null)
				contentValues.put(FenreVoContract.GameUserTable.GameUserColumn.EMAIL.getName(), user.email);
			if(user.password != null)
				contentValues.put(FenreVoContract.GameUserTable.GameUserColumn.PASSWORD.getName(), user.password);
			
			Uri updateUri = ContentUris.withAppendedId(FenreVoContract.GameUserTable.CONTENT_URI, userID);
			// The database update is skipped when no field was given.
			if(contentValues.size() > 0)
				context.getContentResolver().update(updateUri, contentValues, null, null);

			SharedPreferences.Editor editor = preferences.edit();

			if(user.username != null)
			{
				editor.putString("username", user.username);
			}
			
			if(user.password != null)
			{
				editor.putString("password", user.password);
			}
			
			if(user.email != null)
			{
				editor.putString("email", user.email);
			}
			
			// commit writes synchronously, so the preferences are stored by the time execute
			// returns.
			editor.commit();

		}
		catch(JsonGenerationException e)
        {
        	// JsonGenerationException and JsonMappingException extend IOException, so they are
        	// caught before it; all three end up as ConnectionException.
        	throw new ConnectionException(e.getLocalizedMessage(), e);
        }
        catch(JsonMappingException e)
        {
        	throw new ConnectionException(e.getLocalizedMessage(), e);
        } 
        catch(IOException e)
        {
        	throw new ConnectionException(e.getLocalizedMessage(), e);
        }
		// No result data is returned; success means no exception was thrown.
		return null;
	}

}
