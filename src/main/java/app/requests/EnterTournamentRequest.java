/*
 * Enters a dice tournament for the Game passed in the request, then records the outcome locally.
 * execute reads the Game, and enterTournament turns it into a JSON start payload, stores that JSON
 * through GameDataStore under the current game ID, and POSTs it with the session cookie. Only when
 * the status stays 200 does execute copy the server's reply onto the Game, swap in the server's
 * game ID, delete the stored start request under the old ID and insert the Game through the
 * content provider. The returned Bundle carries the status code and the Game, also after a handled
 * error status.
 */
package app.requests;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract;
import com.zalvito.fenrevo.dto.dice.DiceGameStartDTO;
import com.zalvito.fenrevo.dto.dice.TournamentPlayDTO;

import fenrevo.store.GameDataStore;
import exception.RequestException;
import network.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class EnterTournamentRequest implements RequestService.Operation {

	/**
	 * Set by execute from the request's "game" parcelable; enterTournament and saveGame both read
	 * it, so execute must assign it before calling either.
	 */
	private Game game;
	/**
	 * Taken at the start of execute and written by saveGame as the last play date, in epoch
	 * milliseconds.
	 */
	private Date startTime;
	/**
	 * Stays 200 unless enterTournament catches a status code other than -1 or 401, in which case
	 * that code is reported in the result.
	 */
	private int httpStatusCode = HttpURLConnection.HTTP_OK;

	/**
	 * Builds the payload from the game plus the stored device ID and saves the JSON before sending
	 * it. The JSON therefore stays stored if the call fails, because execute deletes it only after
	 * a 200. Returns the parsed reply, or null when a handled error status or a JSON or IO
	 * exception is caught.
	 */
	private TournamentPlayDTO enterTournament(Context context) throws RequestException, IOException {
		TournamentPlayDTO response = null;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Either value is null when nothing is stored under its key, and a null session then
			// goes into the Cookie header as it is.
			String sessionID = preferences.getString("sessionID", null);
			String deviceId = preferences.getString("uniqueID", null);
			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", sessionID);
			headerMap.put("Content-Type", "application/json");
			DiceGameStartDTO diceStartGameDTO = new DiceGameStartDTO(game);
			diceStartGameDTO.setDeviceID(deviceId);
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(diceStartGameDTO);
			
			GameDataStore.saveStartRequest(context, game.gameID, json);
			// %1$d takes the numeric tournament ID and %2$s the lowercased game kind, so
			// tournament 42 of kind "Dice" gives a path ending in tournament/42/dice/enter.
			String url = String.format("https://game-server.example/services/game/dice/tournament/%1$d/%2$s/enter", game.tournamentID, game.gameKind.toLowerCase());
			HttpRequest httpRequest = new HttpRequest(context, url);
			httpRequest.setPostText(json, HttpRequest.HttpMethod.POST);
			httpRequest.setHeaders(headerMap); 
			HttpRequest.HttpResponse httpResponse = httpRequest.execute();
			// Unknown fields in the reply are ignored so that extra server properties do not fail
			// parsing; the JSON was already written above, so this setting affects only the read.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			response = mapper.readValue(httpResponse.body, TournamentPlayDTO.class);
			// Reset only after a successful parse; on any caught exception the bonus roll count
			// keeps its value.
			game.numBonusRollAwarded = 0;
			
		}
		catch (RequestException e) {
			// -1 and 401 go to the caller, the other handled codes are reported in the result
			switch(e.getStatusCode()){
			case -1:
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				throw e;
			// The default label falls into the same branch as the listed codes, so every status
			// other than -1 and 401 is recorded here, not only 403, 406, 409 and 400.
			default:
			case HttpURLConnection.HTTP_FORBIDDEN:
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			case HttpURLConnection.HTTP_CONFLICT:
			case HttpURLConnection.HTTP_BAD_REQUEST:
				httpStatusCode = e.getStatusCode();
				break;
			}
		} 
		catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Inserts a new game row taking scores, status and tournament fields from the game, and resets
	 * turn state: empty roll detail and local roll state, zero rolls, bonus roll unused, not saved
	 * or played locally.
	 */
	private void saveGame(Context context){
		ContentValues gameColumns = new ContentValues();
		gameColumns.put(FenreVoContract.GameTable.GameColumn.GAME_ID.getName(), game.gameID);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.LAST_PLAY_DATE.getName(), startTime.getTime());
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_TURN.getName(), true);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.GAME_KIND.getName(), game.gameKind);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_TOTAL_SCORE.getName(), game.myTotalScore);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_TOTAL_POINTS.getName(), game.myTotalPoints);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.ROUND_COUNT.getName(), game.roundCount);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_LAST_ROUND_SCORE.getName(), game.myLastRoundScore);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_DEVICE_ID.getName(), game.myDeviceID);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_ROLL_DETAIL.getName(), "");
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_ROLL.getName(), game.myRoll);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.STATUS.getName(), game.status);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.THEIR_TOTAL_POINTS.getName(), game.theirTotalPoints);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.THEIR_TOTAL_SCORE.getName(), game.theirTotalScore);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.THEIR_LAST_ROUND_SCORE.getName(), game.theirLastRoundScore);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.MY_TURN.getName(), true);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.LOCAL_SAVE.getName(), false);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.LOCAL_PLAY.getName(), false);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.USED_BONUS_ROLL.getName(), false);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.NUM_ROLLS.getName(), 0);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.LOCAL_ROLL_STATE.getName(), "");
		gameColumns.put(FenreVoContract.GameTable.GameColumn.GAME_DETIALS.getName(), game.gameDetails);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.BONUS_GAME.getName(), game.bonusGame);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_ID.getName(), game.tournamentID);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_NAME.getName(), game.tournamentName);
		gameColumns.put(FenreVoContract.GameTable.GameColumn.TOURNAMENT_ROUND_COUNT.getName(), game.tournamentRoundCount);
		context.getContentResolver().insert(FenreVoContract.GameTable.CONTENT_URI, gameColumns);
	}
	
	/**
	 * A RequestException with status -1 or 401 from enterTournament passes through to the caller;
	 * in the other cases a Bundle is built.
	 */
	@Override
	public Bundle execute(Context context, Request request) throws RequestException {
		startTime = new Date();
		Bundle bundle = null;
		try {
			game = (Game) request.getParcelable("game");
			// Kept because gameID is replaced by the server's ID below, while the start request
			// was saved under this original ID.
			long lastGameID = game.gameID;
			TournamentPlayDTO startGameResponse = enterTournament(context);
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
			game.gameID = startGameResponse.getGameID();
			game.myTurn = true;
			game.localPlay = false;
			game.localSave = false;
			
			// When the reply says the tournament is over, the place goes into theirUserID and the
			// gold, silver and bronze medalist values go into the three opponent score fields;
			// saveGame writes only those three to the table.
			if(startGameResponse.getOver() == false){
				game.status = "ACTIVE";
			}
			else{
				game.theirUserID = startGameResponse.getPlace();
				game.status = "FINISHED";
				game.theirTotalPoints = startGameResponse.getCurrentGoldMedalist();
				game.theirTotalScore = startGameResponse.getCurrentSilverMedalist();
				game.theirLastRoundScore = startGameResponse.getCurrentBronzeMedalist();
			}
			GameDataStore.deleteStartRequest(context, lastGameID);
			saveGame(context);
			}
			// Also reached on a handled error status, with the Game unchanged and that error code
			// instead of 200.
			bundle = new Bundle();
			bundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode",
					httpStatusCode);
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
