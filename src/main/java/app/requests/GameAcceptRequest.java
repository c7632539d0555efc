/*
 * Accepts a dice game on the backend and reconciles the local game table with the outcome. execute
 * reads the Game extra into the game field. acceptGame then serializes its roll, stores it locally
 * and PUTs it, recording recoverable HTTP errors in httpStatusCode. execute switches on that code
 * to update, keep or delete the cached row. The result Bundle carries the status code, the
 * possibly updated game and the next active game ID; because both fields are shared instance
 * state, execute must set game before any helper runs.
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
import com.zalvito.fenrevo.dto.dice.DicePlayDTO;
import com.zalvito.fenrevo.dto.dice.DiceRollDTO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import fenrevo.store.GameDataStore;

public class GameAcceptRequest implements RequestService.Operation
{

    /**
     * Starts as 200 and is changed only by acceptGame's error paths, so execute treats an
     * untouched value as success.
     */
    private int httpStatusCode = HttpURLConnection.HTTP_OK;
    private Game game;

    /**
     * Returns the parsed server play on success, null after a recorded 400, 403, 406 or 409, or an
     * empty DicePlayDTO with code -1 for any non-request exception such as a JSON failure.
     */
    private DicePlayDTO acceptGame(Context context) throws exception.RequestException, IOException {
        DicePlayDTO dicePlayDto = null;

        try {
            SharedPreferences defaultPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // fetch the sessionid to use with the request
            String sessionId = defaultPrefs.getString("sessionID", null);

            // setup basic header values
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", sessionId);
            headers.put("Content-Type", "application/json");

            // get json roll data to send to server
            DiceRollDTO diceRollDto = new DiceRollDTO(game);
            ObjectMapper mapper = new ObjectMapper();
            String s = mapper.writeValueAsString(diceRollDto);
            // The serialized roll is saved locally before the network call, so it is kept even
            // when the PUT then fails.
            GameDataStore.setLocalPlay(context, game.gameID, s);

            // populate uri used to talk to server
            String uri = String.format(
                    "https://backend.example/services/game/dice/%1$s/%2$d/accept",
                    game.gameKind.toLowerCase(), game.gameID);

            // setup the http request to connect to the backend
            network.HttpRequest httpRequest = new network.HttpRequest(context, uri);
            httpRequest.setPostText(s, network.HttpRequest.HttpMethod.PUT);
            httpRequest.setHeaders(headers);

            // execute the request
            network.HttpRequest.HttpResponse httpResponse = httpRequest.execute();

            // parse the state back
            mapper.configure(
                    DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            dicePlayDto = mapper.readValue(httpResponse.body,
                    DicePlayDTO.class);

            // reset bonus roll awards
            game.numBonusRollAwarded = 0L;
        } catch (exception.RequestException requestException) {
            // Status -1, 401 and any unlisted code are rethrown to the caller, while 400, 403, 406
            // and 409 are recorded so execute can decide whether to keep the game. A rethrown
            // exception is not caught by the generic handler below, since sibling catch clauses
            // don't see each other's throws.
            switch (requestException.getStatusCode()) {
                case -1:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // unknown error or unauthorized, let the caller handle it
                    throw requestException;

                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                case HttpURLConnection.HTTP_CONFLICT:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    httpStatusCode = requestException.getStatusCode();
                    break;

                default:
                    // other status, let the caller handle it
                    throw requestException;
            }
        } catch (Exception e) {
            // something went wrong
            httpStatusCode = -1;
            dicePlayDto = new DicePlayDTO();
        }

        return dicePlayDto;
    }

    private void updateGameState(Context context, DicePlayDTO dicePlayDto) {
        // what uri should we use to update the state of this game
        Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI,
                game.gameID);

        // Only ACTIVE, FINISHED and FINISHED_REVIEW are acted on, compared case-insensitively; any
        // other status leaves the row untouched.
        if (dicePlayDto.getStatus().equalsIgnoreCase("ACTIVE")) {
            // update some state values
            ContentValues contentValues = new ContentValues();
            contentValues.put(GameColumn.MY_TOTAL_SCORE.getName(),
                    game.myTotalScore);
            contentValues.put(GameColumn.ROUND_COUNT.getName(),
                    game.roundCount);
            contentValues.put(GameColumn.MY_LAST_ROUND_SCORE.getName(),
                    game.myLastRoundScore);
            contentValues.put(GameColumn.MY_DEVICE_ID.getName(),
                    game.myDeviceID);
            // The local turn state is cleared here: roll detail and roll state emptied, roll count
            // zero, and the turn, save, play and bonus flags false, so no in-progress local roll
            // survives the accept.
            contentValues.put(GameColumn.MY_ROLL_DETAIL.getName(), "");
            contentValues.put(GameColumn.MY_ROLL.getName(),
                    game.myRoll);
            contentValues.put(GameColumn.STATUS.getName(),
                    dicePlayDto.getStatus());
            contentValues.put(GameColumn.MY_TURN.getName(),
                    false);
            contentValues.put(GameColumn.LOCAL_SAVE.getName(),
                    false);
            contentValues.put(GameColumn.LOCAL_PLAY.getName(),
                    false);
            contentValues.put(GameColumn.USED_BONUS_ROLL.getName(),
                    false);
            contentValues.put(GameColumn.NUM_ROLLS.getName(),
                    0);
            contentValues.put(GameColumn.LOCAL_ROLL_STATE.getName(),
                    "");

            // update state of the game
            context.getContentResolver().update(uri, contentValues, null, null);
        } else if (dicePlayDto.getStatus().equalsIgnoreCase(
                "FINISHED")
                || dicePlayDto.getStatus().equalsIgnoreCase(
                "FINISHED_REVIEW")
                ) {
            // this game is finished, delete it
            context.getContentResolver().delete(uri, null, null);
        }
    }

    private void deleteGame(Context context) {
        // what uri should we use to delete this game from local cache
        Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI,
                game.gameID);
        // delete this game from local cache
        context.getContentResolver().delete(uri, null, null);
    }

    @Override
    public Bundle execute(Context context, Request request)
            throws exception.RequestException {

        DicePlayDTO dicePlayDto = null;
        Bundle bundle = null;

        try
        {
            // fetch the game
            game = (Game) request.getParcelable("gameAccept");

            dicePlayDto = acceptGame(context);

            // Example: a 409 reply leaves httpStatusCode at 409 and dicePlayDto null, and that
            // case neither updates nor deletes, so the bundle returns 409 with the game unchanged.
            // A 403 instead deletes the cached row.
            switch (httpStatusCode) {
                case HttpURLConnection.HTTP_OK:
                    updateGameState(context, dicePlayDto);

                    // game.status is updated after the table write so the returned Parcelable
                    // matches the server's status.
                    game.status = dicePlayDto.getStatus();
                    break;

                case HttpURLConnection.HTTP_CONFLICT:
                case -1:
                    // do nothing, dont delete the game
                    break;

                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                // 400, 403 and 406 mean the game is not kept locally, so its row is deleted.
                default:
                    deleteGame(context);
                    break;
            }

            // get next active game id
            long gameID = GameDataStore.findActiveGameId(context);

            // setup a bundle with the status code
            bundle = new Bundle();
            // The status code is returned so the caller can tell the kept outcomes (409, -1) from
            // the deleted ones.
            bundle.putInt("com.zalvito.fenrevo.data.extra.httpstatuscode",
                    httpStatusCode);
            bundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
            bundle.putLong("com.zalvito.fenrevo.data.extra.gameid", gameID);
        } catch (JsonGenerationException e) {
            // Reached only if a Jackson or IO exception escapes; execute then returns null instead
            // of a bundle.
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bundle;
    }
}
