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
	public Bundle execute(Context context, Request request) throws o3.a_2 {

		Statistics player1Stats;

		Bundle bundle = null;

		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			String userID = request.e("userID");
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context);

			String url = "https://backend.example/services/game/dice/"
					+ userID + "/droid/profilestats";
			q3.b_2 httpRequest = new q3.b_2(context, url);

			String sessionID = preferences.getString("sessionID", null);
			headers.put("Cookie", sessionID);
			httpRequest.d(q3.b_2.b_3.GET);
			httpRequest.c(headers);
			q3.b_2.a_2 httpResponse = httpRequest.a();

			player1Stats = StatisticsParser.parseStatistics(httpResponse.b);
			bundle = new Bundle();
			bundle.putParcelable(
					"com.zalvito.fenrevo.data.extra.player1Stats",
					player1Stats);

		} catch (o3.c_2 e) {
			e.printStackTrace();
		}

		return bundle;
	}
}
