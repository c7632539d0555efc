/*
 * Sends a computer play to the game server and then removes the local copy of that game. execute
 * reads the session ID from the default shared preferences for the Cookie header. It wraps the
 * parcelable ComputerPlay from the request in a DTO tagged with the Android device type and
 * serializes it to JSON with Jackson. It POSTs that JSON to a URL built from the lower-cased game
 * kind, deletes the game row from the content provider, and returns a Bundle carrying the ID from
 * GameDataStore.findActiveGameId.
 */
package app.requests;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.ComputerPlay;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.dto.dice.ComputerPlayDTO;
import exception.RequestException;
import network.HttpRequest;
import fenrevo.store.GameDataStore;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ComputerPlayRequest implements RequestService.Operation {

    /**
     * Reassigned on every execute call and only used to read the session ID, so it carries no
     * state between calls.
     */
    private SharedPreferences preferences;
    @Override
    public Bundle execute(Context context, Request request) throws RequestException {

        Bundle b=null;

        try {

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String authToken = preferences.getString("sessionID", null);

            HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type","application/json");
            headersMap.put("Cookie", authToken);

            ComputerPlay computerPlay = (ComputerPlay) request.getParcelable("computerPlay");

            ComputerPlayDTO computerPlayDTO = new ComputerPlayDTO(computerPlay);

            computerPlayDTO.setDeviceType("Android");

            ObjectMapper mapper = new ObjectMapper();
            String computerPlayJSONString = mapper.writeValueAsString(computerPlayDTO);

            // Send the HTTP request
            final String requestUrl = String.format("https://game-services.example/services/game/dice/%1$s/computer", computerPlay.gameKind.toLowerCase());
            // The path segment is the game kind lower-cased, so kinds such as "Classic" and
            // "classic" post to the same endpoint.
            HttpRequest httpRequest = new HttpRequest(context, requestUrl);
            httpRequest.setPostText(computerPlayJSONString, HttpRequest.HttpMethod.POST);
            httpRequest.setHeaders(headersMap);
            httpRequest.execute();

            // Remove the locally stored copy of this game once the play is sent
            long gameID = computerPlay.gameID;
            // If the HTTP call or JSON mapping throws, control jumps to the catch blocks past this
            // delete, so the local game row is kept.
            Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, null, null);

            long activeGameID = GameDataStore.findActiveGameId(context);
            // The Bundle is created only on the success path; if a JSON or I/O exception is thrown
            // above, it is printed and execute returns null.
            b = new Bundle();
            b.putLong("com.zalvito.fenrevo.data.extra.gameid",activeGameID);

        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return b;

    }
}
