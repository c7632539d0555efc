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
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.dto.dice.DicePlayDTO;
import com.zalvito.fenrevo.dto.dice.DiceRollDTO;
import fenrevo.store.GameDataStore;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PlayDiceRequest implements RequestService.Operation {

	private Game game;

	private int httpStatusCode = 200;

	private DicePlayDTO playDice(Context context)
			throws exception.RequestException, JsonGenerationException, JsonMappingException, IOException {

		DicePlayDTO playBack = null;

		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			//Get the session ID from the preferences table
			String sessionID = settings.getString("sessionID", null);

			//Set up the header for standard JSON stuff...
			HashMap<String, String> customHeader = new HashMap<String, String>();

			customHeader.put("Cookie", sessionID);
			customHeader.put("Content-Type", "application/json");

			//Build the roll details from the game...
			DiceRollDTO dieRollDTO = new DiceRollDTO(game);

			//Pass in the roll details to the server as JSON...
			ObjectMapper mapper = new ObjectMapper();
			String jsonObject = mapper.writeValueAsString(dieRollDTO);

			//Save the play locally just to keep track of things...
			GameDataStore.setLocalPlay(context, game.gameID, jsonObject);
			
			//Setup the URL to actually call to play a dice roll...
			String serviceURL =  String.format("https://dicegame.example/services/game/dice/%1$s/%2$d/play", this.game.gameKind.toLowerCase(),this.game.gameID);

			//And fire off the request...
			network.HttpRequest httpRequest = new network.HttpRequest(context,serviceURL);

			httpRequest.setPostText(jsonObject, network.HttpRequest.HttpMethod.PUT);
			httpRequest.setHeaders(customHeader);

			network.HttpRequest.HttpResponse httpResponse = httpRequest.execute();

			//Set our internal state
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			playBack = mapper.readValue(httpResponse.body, DicePlayDTO.class);

			game.numBonusRollAwarded = 0; //Reset the bonus roll since we've already used that...

		}catch(exception.RequestException e){
			//If this is an authentication failure kick to it..
			if((e.getStatusCode() == 401) || (e.getStatusCode() == -1)) {
				throw e;	
			//For any other failures continue onwards
			} else switch (e.getStatusCode()) {
			case HttpStatus.SC_NOT_ACCEPTABLE:
			case HttpStatus.SC_CONFLICT:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_FORBIDDEN:
				httpStatusCode = e.getStatusCode();
				break;
			default:
				httpStatusCode = e.getStatusCode();
				break;
			}
		} catch (Exception e) {
			playBack = new DicePlayDTO();
			httpStatusCode = -1;
		}

		return playBack;
	}

	private void updateGameFromPlay(Context context, DicePlayDTO diceResponse){

		//Build the URI of the game..
		Uri gameIdUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);

		// If we got back a status say that our turn is done... 
		if (diceResponse.getStatus().equalsIgnoreCase("ACTIVE")) {
			//Save the game our values and our turn flag
			ContentValues values = new ContentValues();

			values.put(GameColumn.MY_TOTAL_SCORE.getName(), game.myTotalScore);
			values.put(GameColumn.ROUND_COUNT.getName(), game.roundCount);
			values.put(GameColumn.MY_LAST_ROUND_SCORE.getName(), game.myLastRoundScore);
			values.put(GameColumn.MY_DEVICE_ID.getName(), game.myDeviceID);
			values.put(GameColumn.MY_ROLL_DETAIL.getName(), "");
			values.put(GameColumn.MY_ROLL.getName(), game.myRoll);
			values.put(GameColumn.STATUS.getName(), diceResponse.getStatus());
			values.put(GameColumn.MY_TURN.getName(), false);
			values.put(GameColumn.LOCAL_SAVE.getName(), false);
			values.put(GameColumn.LOCAL_PLAY.getName(), false);
			values.put(GameColumn.USED_BONUS_ROLL.getName(), false);
			values.put(GameColumn.MY_BONUS_ROLLS.getName(), 0);
			values.put(GameColumn.NUM_ROLLS.getName(), 0);//Clear the number of rolls since we are saving...
			values.put(GameColumn.LOCAL_ROLL_STATE.getName(), "");//Clear the local roll state

			context.getContentResolver().update(gameIdUri, values, null, null);

			
		} else if (diceResponse.getStatus().equalsIgnoreCase("FINISHED") || diceResponse.getStatus().equalsIgnoreCase("FINISHED_REVIEW")) {
			
			context.getContentResolver().delete(gameIdUri, null, null);
		} 
	}

	private void deleteGame(Context context){

		//Build the URI of the game..
		Uri gameIdUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		context.getContentResolver().delete(gameIdUri, null, null);
	}

	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException {

		Bundle bundle = null;

		try {

			game = (Game) request.getParcelable("gamePlay");

			DicePlayDTO diceResponse = playDice(context);

			switch (httpStatusCode) {
			case 200:
				updateGameFromPlay(context,diceResponse);

				//Update the game so that the active game numbers are correct...
				game.status = diceResponse.getStatus();

				break;
			case HttpStatus.SC_CONFLICT:
			case -1:
				//Keep the game on a conflict or when the play could not be sent or read...
				break; 
			default:
				//Delete the game
				deleteGame(context);
				break;
			}

			long gameID = GameDataStore.findActiveGameId(context);

			bundle = new Bundle();
			bundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode", httpStatusCode);
			bundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
			bundle.putLong("com.zalvito.fenrevo.data.extra.gameid", gameID);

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
