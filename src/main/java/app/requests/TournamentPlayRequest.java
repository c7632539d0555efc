/*
 * Submits the player's dice roll for a tournament round, then brings the local game row in line
 * with the server's answer. execute reads the Game from the request into the game field.
 * sendPlayRequest sends it as JSON with PUT, parses the reply and records any tolerated HTTP error
 * code in statusCode. execute then branches on statusCode: 200 copies standings into the game and
 * updates or deletes its row, -1 leaves the row alone, and other codes delete it. The status, the
 * game and the active game id are returned.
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
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.dto.dice.DiceRollDTO;
import com.zalvito.fenrevo.dto.dice.TournamentPlayDTO;
import fenrevo.store.GameDataStore;
import exception.RequestException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class TournamentPlayRequest implements RequestService.Operation
{
	/**
	 * Starts at 200 and is changed only by sendPlayRequest's error paths, so execute reads it as
	 * the outcome of the send.
	 */
	private int statusCode = 200;
	/**
	 * Shared by every method; execute must set it before sendPlayRequest, updateLocalGame or
	 * deleteLocalGame run.
	 */
	private Game game;
	/**
	 * Returns the parsed reply on success, null when a tolerated HTTP error was recorded, or an
	 * empty DTO after any other exception; codes -1, 409 and 401 save the game locally and
	 * propagate.
	 */
	private TournamentPlayDTO sendPlayRequest(final Context context) throws RequestException, IOException
	{
		TournamentPlayDTO playDTO = null;

		try
		{
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String sessionCookie = preferences.getString(
					"sessionID", null);

			// Set cookie session id and header content type
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionCookie);
			headers.put("Content-Type", "application/json");
			
			// add roll result JSON

			final DiceRollDTO diceRollDTO = new DiceRollDTO(game);
			final ObjectMapper mapper = new ObjectMapper();
			// The roll body is built from the current game field.
			final String diceRollDTOJson = mapper.writeValueAsString(diceRollDTO);

			// Tournament id, game id and lowercased game kind fill the path, e.g. 7, 42 and
			// "Classic" give a path ending in "tournament/7/42/classic/play".
			String url = String
					.format("https://game-api.example/services/game/dice/tournament/%1$d/%2$d/%3$s/play", game.tournamentID, game.gameID, game.gameKind.toLowerCase());

			final HttpRequest httpRequest = new HttpRequest(context, url);

			httpRequest.setPostText(diceRollDTOJson, HttpMethod.PUT);
			httpRequest.setHeaders(headers);

			//Do it
	        HttpResponse responseRawString = httpRequest.execute();
			// Unknown properties in the reply are ignored, so extra server fields do not fail
			// parsing.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			playDTO = (TournamentPlayDTO) mapper.readValue(responseRawString.body, TournamentPlayDTO.class);
			// Reached only after the reply parsed, so the awarded bonus rolls are cleared only
			// once the server has accepted the play.
			game.numBonusRollAwarded = 0;
		}
		catch(RequestException requestException)
		{
			int requestExceptionStatusCode = requestException.getStatusCode();

			switch(requestExceptionStatusCode)
			{
				// Store the local game and rethrow on these codes
				case -1:
				case 409:
				case 401:
					GameDataStore.updateGame(context, game);
					throw requestException;

				// Any other code is reported through the status code
				default:
					// Other codes, e.g. 404, are recorded for execute, which then deletes the
					// local game; playDTO stays null.
					statusCode = requestException.getStatusCode();
					break;
			}
		}
		catch(Exception e)
		{
			// Serialization, parsing and other non-request failures save the game and report -1
			// with an empty DTO, which execute leaves alone.
			GameDataStore.updateGame(context, game);
			statusCode = -1;
			playDTO = new TournamentPlayDTO();
		}

		return playDTO;
	}

	/**
	 * Writes the game into its row when the server status is ACTIVE and deletes the row for
	 * FINISHED or FINISHED_REVIEW; any other status changes nothing. It reads the DTO's status,
	 * not game.status.
	 */
	private void updateLocalGame(Context context, TournamentPlayDTO tournamentPlayDTO)
	{
		Uri updateUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		
		if(tournamentPlayDTO.getStatus().equalsIgnoreCase("ACTIVE"))
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(GameColumn.MY_TOTAL_SCORE.getName()
					, game.myTotalScore);

			contentValues.put(GameColumn.MY_TOTAL_POINTS.getName()
					, game.myTotalPoints);

			contentValues.put(GameColumn.ROUND_COUNT.getName()
					, game.roundCount);

			contentValues.put(GameColumn.MY_LAST_ROUND_SCORE.getName()
					, game.myLastRoundScore);

			contentValues.put(GameColumn.MY_DEVICE_ID.getName()
					, game.myDeviceID);

			contentValues.put(GameColumn.GAME_DETIALS.getName()
					, game.gameDetails);

			// Per-turn state is reset here and below (roll detail, roll count, bonus flag, roll
			// state), and MY_TURN is set, so the row starts the next round clean.
			contentValues.put(GameColumn.MY_ROLL_DETAIL.getName()
					, "");
			
			contentValues.put(GameColumn.MY_ROLL.getName()
					, game.myRoll);

			contentValues.put(GameColumn.STATUS.getName()
					, tournamentPlayDTO.getStatus());

			contentValues.put(GameColumn.MY_TURN.getName()
					, true);

			contentValues.put(GameColumn.LOCAL_SAVE.getName()
					, false);

			contentValues.put(GameColumn.LOCAL_PLAY.getName()
					, false);
			
			contentValues.put(GameColumn.USED_BONUS_ROLL.getName(), false);
			
			contentValues.put(GameColumn.NUM_ROLLS.getName(), 0);

			contentValues.put(GameColumn.LOCAL_ROLL_STATE.getName()
					, "");
			
			// These three columns take the gold, silver and bronze values that execute copied into
			// the game.
			contentValues.put(GameColumn.THEIR_TOTAL_POINTS.getName()
					, game.theirTotalPoints);

			contentValues.put(GameColumn.THEIR_TOTAL_SCORE.getName()
					, game.theirTotalScore);

			contentValues.put(GameColumn.THEIR_LAST_ROUND_SCORE.getName()
					, game.theirLastRoundScore);
			
			context.getContentResolver().update(updateUri, contentValues, null, null);
		}
		else if(tournamentPlayDTO.getStatus().equalsIgnoreCase("FINISHED") || tournamentPlayDTO.getStatus().equalsIgnoreCase("FINISHED_REVIEW"))
		{
			context.getContentResolver().delete(updateUri, null, null);
		}
	}
	
	private void deleteLocalGame(Context context)
	{
		Uri updateUri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
		
		context.getContentResolver().delete(updateUri, null, null);
	}
	
	@Override
	public Bundle execute(final Context context, final Request request)
			throws RequestException
	{
		Bundle resultBundle = null;
		TournamentPlayDTO tournamentPlayDTO;
		long localGameID = 0;
		try
		{
			game = (Game)request.getParcelable("game");
			tournamentPlayDTO = sendPlayRequest(context);

			switch(statusCode)
			{
				case 200:
					if(!tournamentPlayDTO.getOver())
					{
						// if the tournament still has more rounds left
						// then set the status of the tournament and store the top 3 players' values
						game.status = "ACTIVE";
						// Medal standings are kept in the game's their* fields: gold in
						// theirTotalPoints, silver in theirTotalScore, bronze in
						// theirLastRoundScore.
						game.theirTotalPoints = tournamentPlayDTO.getCurrentGoldMedalist();
						game.theirTotalScore = tournamentPlayDTO.getCurrentSilverMedalist();
						game.theirLastRoundScore = tournamentPlayDTO.getCurrentBronzeMedalist();
					}
					else
					{
						// there aren't any more rounds left so finish the tournament
						if (tournamentPlayDTO.getPlace() == null)
						{
							// A null place is stored as user id 0.
							game.theirUserID = 0;
						}
						else
						{
							game.theirUserID = tournamentPlayDTO.getPlace();							
						}
						game.status = "FINISHED";
					}
					// Row changes follow the DTO's status; the game.status set above only travels
					// back in the returned game.
					updateLocalGame(context, tournamentPlayDTO);
					// The returned game is marked as no longer locally played or saved, matching
					// the row just written.
					game.localPlay = false;
	        		game.localSave = false;
					break;
				// -1 arrives here only from sendPlayRequest's general exception path, which has
				// already saved the game.
				case -1:
				case 409:
					break;
				default:
					// something happened to the request so let's delete the game locally
					deleteLocalGame(context);
					break;
			}
			// Looked up after any delete, so the returned id reflects the rows as they now stand.
			localGameID = GameDataStore.findActiveGameId(context);
			resultBundle = new Bundle();
			resultBundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode", statusCode);
			resultBundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
			resultBundle.putLong("com.zalvito.fenrevo.data.extra.gameid", localGameID);
		}
		catch(JsonGenerationException e)
		{
			e.printStackTrace();
		}
		catch(JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return resultBundle;
	}
	
}
