/*
 * Sends a locally created dice game to the server and, on success, replaces its local ID with the
 * server's. postGame serializes the game, keeps the JSON through GameDataStore.setLocalPlay and
 * posts it to a URL chosen by game kind. It parses the reply as the new ID, records some error
 * codes in httpStatusCode and rethrows others. execute then deletes the local row under the old
 * ID, clears myTurn and returns the status code, the active game ID and the game.
 */
package app.requests;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract;
import com.zalvito.fenrevo.dto.dice.DiceGameStartDTO;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpResponse;
import fenrevo.store.GameDataStore;

/**
 * Posts a new dice game to the server and removes its local copy.
 */
public class GameStart implements RequestService.Operation {

	/**
	 * Status code reported to the caller; set when the server rejects the game.
	 */
	private int httpStatusCode = 200;
	
	/**
	 * Assigned in execute and read and changed by postGame, so execute must set it before calling
	 * postGame.
	 */
	private Game game;
	
	/**
	 * Returns the server's game ID, or null when the request failed with a recorded status or a
	 * JSON or I/O error was caught.
	 */
	private Long postGame(Context context) throws RequestException, IOException  {

		Long returnVal = null;
		
		try {
			
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String sessionID = preferences.getString("sessionID", null);
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionID);
            headers.put("Content-Type", "application/json");
					
			DiceGameStartDTO postGameDTO = new DiceGameStartDTO(game);
			ObjectMapper mapper = new ObjectMapper();
			String jsonString = mapper.writeValueAsString(postGameDTO);
			
            /* save game state data locally */
            GameDataStore.setLocalPlay(
            		context, 
            		game.gameID, 
            		jsonString);

            // The game kind is lowercased into the last path segment, so a kind of "CLASSIC" posts
            // to a path ending in /game/dice/classic.
            String url = String.format("https://game-backend.example/services/game/dice/%1$s", 
            		game.gameKind.toLowerCase());			
            
	        HttpRequest httpRequest = new HttpRequest(context, url);
			httpRequest.setPostText(jsonString, HttpRequest.HttpMethod.POST);
			httpRequest.setHeaders(headers);
	
	        HttpResponse response = httpRequest.execute();
            
            // The body must hold only the numeric ID; trim drops surrounding whitespace, so
            // "1234\n" yields 1234.
            returnVal = Long.parseLong(response.body.trim());
            
            /* reset number of bonus rolls */
            game.numBonusRollAwarded = 0L;

		} catch (RequestException e) {
			
			int statusCode = e.getStatusCode();
			
			// 400, 403, 406 and 409 are stored for the caller and end the method with a null ID.
			if (statusCode == 403 || 
					statusCode == 406 ||
					statusCode == 409 ||
					statusCode == 400){
				httpStatusCode = e.getStatusCode();
				return returnVal;
			} 
			// 401 and -1 are rethrown out of execute rather than reported in the bundle.
			if (statusCode == 401 ||
					statusCode == -1) {
				throw e;
			}
			// Any other code is also stored and falls through to return null.
			httpStatusCode = statusCode;
			
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return returnVal;
	}

	@Override
	public Bundle execute(Context context, Request request) throws RequestException {

		Bundle bundle = null;
				
		try {
			
			game = (Game) request.getParcelable("gameStart");
			
			// Saved before the server ID overwrites game.gameID, so the delete below removes the
			// old local row.
			long gameID = game.gameID;
			Long postedGameID = postGame(context);
			if (postedGameID != null) {
				game.gameID = postedGameID;
				game.status = "STARTED";
				
		        Uri uri = FenreVoContract.GameTable.CONTENT_URI;
				uri = ContentUris.withAppendedId(uri, gameID);
				context.getContentResolver().delete(uri, null, null);
			}

            // Cleared whether or not the post succeeded.
            game.myTurn = false;
			long inProgressGameID =
				GameDataStore.findActiveGameId(context);
						
			bundle = new Bundle();
			bundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode", httpStatusCode);
			bundle.putLong("com.zalvito.fenrevo.data.extra.gameid", inProgressGameID);
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
			
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
	
}
