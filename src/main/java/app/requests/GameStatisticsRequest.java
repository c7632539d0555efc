/*
 * Fetches a user's dice profile statistics with a GET, sent with the session cookie, to the
 * profile-stats path for the userID extra. StatisticsParser parses the reply, which is returned in
 * a Bundle under the player1Stats key. A ConnectionException is printed and rethrown as a
 * RuntimeException, while other RequestExceptions from execute propagate unchanged.
 */
package app.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Statistics;

import java.util.HashMap;

import app.json.StatisticsParser;

public class GameStatisticsRequest implements RequestService.Operation {

	private SharedPreferences preferences;
	
	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException {

		Statistics player1Stats;

		Bundle bundle = null;

		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			String userID = request.getString("userID");
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context);

			// userID is inserted as it is, so a missing extra puts the literal text null into the
			// path.
			String url = "https://backend.example/services/game/dice/"
					+ userID + "/droid/profilestats";
			network.HttpRequest httpRequest = new network.HttpRequest(context, url);

			String sessionID = preferences.getString("sessionID", null);
			headers.put("Cookie", sessionID);
			httpRequest.setMethod(network.HttpRequest.HttpMethod.GET);
			httpRequest.setHeaders(headers);
			// Parsing happens only after execute returns, so a failed request never reaches
			// StatisticsParser.
			network.HttpRequest.HttpResponse httpResponse = httpRequest.execute();

			player1Stats = StatisticsParser.parseStatistics(httpResponse.body);
			bundle = new Bundle();
			bundle.putParcelable(
					"com.zalvito.fenrevo.data.extra.player1Stats",
					player1Stats);

		} catch (exception.ConnectionException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return bundle;
	}
}
