/*
 * Fetches the tournaments of a requested type with an HTTP GET, sending the stored session ID as a
 * cookie, parses the JSON response body into Tournament objects and returns them in a Bundle. A
 * ConnectionException is printed and rethrown unchecked, while RequestException propagates as
 * declared.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import exception.ConnectionException;
import exception.RequestException;
import app.json.TournamentParser;
import network.HttpRequest;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Tournament;

import java.util.ArrayList;
import java.util.HashMap;

public class TournamentListLoader implements RequestService.Operation {
    private SharedPreferences preferences;

    @Override
    public Bundle execute(Context context, Request request) throws RequestException {
        Bundle data = null;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            // Must be present in the request; it becomes the last part of the endpoint path.
            String type = request.getString("tourn_type");

            ArrayList<Tournament> tournaments = null;

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // "active" uses the v8 endpoint, "mine" has no version prefix, everything else uses v3
            if (type.equalsIgnoreCase("active")) {
                // Example: "active" becomes "v8/active" and "open" becomes "v3/open". The original
                // letter case is kept, since only the comparison ignores it.
                type = "v8/" + type;

            } else if (!type.equalsIgnoreCase("mine")) {
                type = "v3/" + type;

            }

            HttpRequest httpRequest = new HttpRequest(context, "https://api.games.example/services/game/dice/tournament/" + type);
            // The session ID saved in preferences is sent as the Cookie header.
            headers.put("Cookie", preferences.getString("sessionID", null));
            httpRequest.setMethod(HttpRequest.HttpMethod.GET);
            httpRequest.setHeaders(headers);

            tournaments = TournamentParser.parseTournaments(httpRequest.execute().body);

            ArrayList<Tournament> tournamentList = new ArrayList<Tournament>();
            // Copies the parsed tournaments into a new list, which is the one placed in the
            // Bundle.
            for (Tournament t : tournaments) {
                tournamentList.add(t);

            }

            data = new Bundle();
            data.putParcelableArrayList("com.zalvito.fenrevo.data.extra.tournlist", tournamentList);

        } catch (ConnectionException e) {
            e.printStackTrace();
            // The caller sees an unchecked exception here, not a RequestException.
            throw new RuntimeException(e);
        }

        return data;
    }

}
