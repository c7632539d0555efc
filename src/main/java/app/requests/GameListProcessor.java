/*
 * Fetches the player's dice game list from the server, stores the player's profile and games in
 * the app's content provider, and builds the list of items a screen shows. The steps run in a
 * fixed order. The response is parsed and the player's row is updated, then some preference values
 * are saved. Next each game is merged into the game table in one batch. The table is then read
 * back in sort order to delete stale rows and build the display list with marker items. The list,
 * a GameUser and any events go back in a Bundle.
 */
package app.requests;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Event;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.GameUser;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;
import com.zalvito.fenrevo.dto.EventDTO;
import com.zalvito.fenrevo.dto.dice.DiceGameDTO;
import com.zalvito.fenrevo.dto.dice.DiceGameListDTO;
import app.dice.helpers.DateParser;
import exception.ConnectionException;
import exception.RequestException;
import app.json.DiceGameListParser;
import network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GameListProcessor implements RequestService.Operation {
	private static final String LOG_TAG = GameListProcessor.class.getSimpleName();
	/**
	 * Deletes one game row by its ID. It is called while the sorted read cursor over the same
	 * table is still open.
	 */
	private void deleteGame (Context context,long gameID) {
		Uri deluri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
		context.getContentResolver().delete(deluri, null, null);
	}

	@Override
	public Bundle execute(Context context, Request request) throws RequestException, ConnectionException {
		try {
			Bundle resultData = new Bundle();
			

			// The session ID is sent as the Cookie header. If userID is missing from preferences
			// it defaults to 0, so the profile update targets row 0.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String sessionID = prefs.getString("sessionID", null);
			String country = prefs.getString("country", null);
			String uniqueID = prefs.getString("uniqueID", null);
			Long userID = prefs.getLong("userID",0L);

			String service = "https://services.example/services/game/dice/v3/gamelist";

			HashMap<String, String> hdrs = new HashMap<String, String>();

			hdrs.put("Cookie",sessionID);

			HttpRequest httpServicesRequest = new HttpRequest(context, service);
			httpServicesRequest.setMethod(HttpRequest.HttpMethod.GET);
			httpServicesRequest.setHeaders(hdrs);

			DiceGameListDTO result = DiceGameListParser.parseDiceGameList(httpServicesRequest.execute().body);


			// One set of values for the player's row, built from the parsed response.
			ContentValues vals = new ContentValues();
			vals.put(GameUserColumn.USER_ID.getName(),userID);
			vals.put(GameUserColumn.AD_FREE.getName(),result.getAdFree());
			vals.put(GameUserColumn.VERSION.getName(),result.getVersion());

			vals.put(GameUserColumn.STATS.getName(),result.getStats());
			vals.put(GameUserColumn.GAMES_LOST.getName(),result.getGamesLost());
			vals.put(GameUserColumn.BONUS_ROLLS.getName(),result.getBonusRolls());
			vals.put(GameUserColumn.REFERRAL_COUNT.getName(),result.getReferralCount());

			vals.put(GameUserColumn.PREMIUM.getName(),result.getPremium());
			vals.put(GameUserColumn.UNLIMITED.getName(),result.getUnlimited());
			vals.put(GameUserColumn.BUNNY_DICE.getName(),result.getBunnyDice());
			vals.put(GameUserColumn.SKULL_DICE.getName(),result.getSkullDice());
			vals.put(GameUserColumn.PEACE_DICE.getName(),result.getPeaceDice());
			vals.put(GameUserColumn.HEARTS_DICE.getName(),result.getHeartsDice());

			vals.put(GameUserColumn.VERSION_RATED.getName(),result.getVersionRated());
			vals.put(GameUserColumn.TJ_GOLD_ADDED.getName(),result.getTjGoldAdded());
			vals.put(GameUserColumn.NEW_LEVEL.getName(),result.getNewLevel());
			vals.put(GameUserColumn.SHORT_MESSAGE.getName(),result.getShortMessage());

			vals.put(GameUserColumn.GAMES_WON.getName(),result.getGamesWon());
			vals.put(GameUserColumn.RANKING_NUMBER.getName(),result.getRankingNumber());
			vals.put(GameUserColumn.VERSION_RATED.getName(),result.getDroidVersionRated());

			// This is an update only. If no row with this user ID exists, the resolver call
			// changes nothing and no row is inserted.
			Uri uri = ContentUris.withAppendedId(GameUserTable.CONTENT_URI, userID);

			context.getContentResolver().update(uri, vals, null, null);

			SharedPreferences.Editor edit = prefs.edit();
			// The stored "gold" preference takes the server's bonus roll count.
			edit.putLong("gold", result.getBonusRolls());

			// Country is written only when none is stored or it differs ignoring case. commit()
			// writes synchronously before the game sync starts.
			if(country==null || !country.equalsIgnoreCase(result.getCountry()))
				edit.putString("country", result.getCountry());
			edit.commit();

			List<DiceGameDTO> myGames = result.getUserGames();

			ArrayList<ContentProviderOperation> vals1 = new ArrayList<ContentProviderOperation>();

			// Collects every game ID the server returned. The read pass below deletes local
			// non-practice games that are not in this set.
			HashSet<Long> currentGameIDs = new HashSet<Long>();


			try {
				for (DiceGameDTO game : myGames) {
					boolean tgame = false;

					if (game.getTournamentID() != null)
						tgame = true;

					// A non-numeric game ID throws here. The catch below turns that into a
					// ConnectionException, so no batch is applied.
					Long gameID = Long.parseLong(game.getGameID());

					currentGameIDs.add(gameID);


					Uri deluri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
					// Looks up the local row for this game to choose between insert and update.
					Cursor c = context.getContentResolver().query(deluri, null, null, null, null);
					if (c.moveToFirst()) {

						// update if there is a new chat, or if last play date or turn has changed
						long ourLastPlay = c.getLong(GameColumn.LAST_PLAY_DATE
								.getColumnIndex());
						long theirLastPlay = DateParser.parse(
								game.getLastPlayDate()).getTime();

						if (!tgame) {

							// just in case it has changed, make sure we do our
							// checks first
							game.setChatCount(c.getLong(GameColumn.CHAT_COUNT
									.getColumnIndex()));

							long ourLastChat = c
									.getLong(GameColumn.THEIR_LAST_CHAT_DATE
											.getColumnIndex());
							long theirLastChat = DateParser.parse(
									game.getTheirLastChatDate()).getTime();

							boolean wasMyTurn = (c.getInt(GameColumn.MY_TURN
									.getColumnIndex()) == 1);

							// Example: stored last play 1000 and server 2000 gives an update. If
							// the dates are equal and the turn flag is unchanged, the row is
							// updated only when there is a newer chat from the opponent.
							if (theirLastPlay > ourLastPlay
									|| wasMyTurn != game.isMyTurn()) {
								if (theirLastChat > ourLastChat)
									game.setChatCount(1L);

								vals1.add(ContentProviderOperation.newUpdate(
										deluri).withValues(game.toContentValues())
										.build());
							} else {
								if (theirLastChat > ourLastChat) {
									game.setChatCount(1L);

									vals1.add(ContentProviderOperation.newUpdate(
											deluri).withValues(game.toContentValues())
											.build());
								}
							}
						} else {

							// For tournament games, the row is rewritten only when the server is
							// ahead on rounds or reports TIMEOUT. For instance, local round 3 and
							// server round 4 gives an update.
							long ourRound = c
									.getLong(GameColumn.ROUND_COUNT
											.getColumnIndex());
							long serverround = game.getRoundCount();

							if (ourRound < serverround
									|| game.getStatus().equalsIgnoreCase(
											"TIMEOUT"))
								vals1.add(ContentProviderOperation.newUpdate(
										deluri).withValues(game.toContentValues())
										.build());

						}
					} else {
						// An unseen non-tournament game is always inserted.
						if (!tgame) {
							vals1.add(ContentProviderOperation
									.newInsert(GameTable.CONTENT_URI)
									.withValues(game.toContentValues()).build());
						} else {
							String deviceID = game.getMyDeviceID();

							// An unseen tournament game is inserted only if it names no device or
							// names this device's uniqueID, ignoring case. Otherwise it is
							// skipped, but its ID stays in currentGameIDs.
							if (deviceID == null) {
								vals1.add(ContentProviderOperation
										.newInsert(GameTable.CONTENT_URI)
										.withValues(game.toContentValues()).build());
							} else if (deviceID.equalsIgnoreCase(uniqueID))
								vals1.add(ContentProviderOperation
										.newInsert(GameTable.CONTENT_URI)
										.withValues(game.toContentValues()).build());
						}
					}

					c.close();
				}
	 
				// All inserts and updates go out together after the loop. If any game fails
				// earlier, none of them is applied.
				context.getContentResolver().applyBatch(
						"com.zalvito.fenrevo.data.provider.FenreVoProvider", vals1);
			} catch (Exception e1) {
				throw new ConnectionException(e1);
			}

			// Finished games are held aside so they can be appended after the active ones, inside
			// their own header and end markers.
			ArrayList<Game> finished = new ArrayList<Game>();
			ArrayList<Game> gameList = new ArrayList<Game>();

			// do header here
			Game g = new Game();
			// The header item is always first.
			g.viewType = 0;
			gameList.add(g);

			int gamesMyTurn = 0;
			int gamesTheirTurn = 0;

			Boolean addedONB = false;
			Boolean addedTGB = false;
			Boolean addedFinishHead = false;

			// Order matters: the reads below use fixed positions into this array. For example, 0
			// is the game ID, 20 the practice flag and 23 friends.
			String[] cols = new String[] { GameColumn.GAME_ID.getName(),
					GameColumn.GAME_KIND.getName(),
					GameColumn.THEIR_USERNAME.getName(),
					GameColumn.THEIR_LAST_ROUND_SCORE.getName(),
					GameColumn.LAST_PLAY_DATE.getName(),
					GameColumn.MY_TURN.getName(),
					GameColumn.THEIR_COUNTRY.getName(),
					GameColumn.THEIR_USER_ID.getName(),
					GameColumn.TOURNAMENT_NAME.getName(),
					GameColumn.TOURNAMENT_ID.getName(),
					GameColumn.MY_TOTAL_POINTS.getName(),
					GameColumn.MY_TOTAL_SCORE.getName(),
					GameColumn.THEIR_ROLL.getName(),
					GameColumn.MY_LAST_ROUND_SCORE.getName(),
					GameColumn.MY_ROLL.getName(),
					GameColumn.STATUS.getName(),
					GameColumn.THEIR_TOTAL_SCORE.getName(),
					GameColumn.THEIR_TOTAL_POINTS.getName(),
					GameColumn.BONUS_GAME.getName(),
					GameColumn.CHAT_COUNT.getName(),
					GameColumn.PRACTICE_GAME.getName(),
					GameColumn.LAST_NUDGE_DATE.getName(),
					GameColumn.THEIR_FACEBOOK_USER.getName(),
					GameColumn.FRIENDS.getName(),

			};

			// My-turn rows come first, and within each turn group the oldest last play date comes
			// first. The turn and marker logic below depends on this order.
			Cursor cg = context
					.getContentResolver()
					.query(GameTable.CONTENT_URI,
							cols,
							null,
							null,
							GameColumn.MY_TURN.getName() + " DESC,"
									+ GameColumn.LAST_PLAY_DATE.getName()
									+ " ASC"

					);

			if (cg.moveToFirst()) {
				do {
					long gameID = cg.getLong(0);
					boolean practiceGame = false;

					if (cg.getInt(20) == 1)
						practiceGame = true;

					// Local rows the server no longer lists are deleted, unless they are practice
					// games, which are kept and shown.
					if (!currentGameIDs.contains(gameID) && !practiceGame) {
						deleteGame(context,gameID);

					} else {
						Game game = new Game();

						game.gameID = gameID;
						game.gameKind = cg.getString(1);
						game.theirUsername = cg.getString(2);
						game.theirLastRoundScore = cg.getLong(3);
						game.lastPlayDate = cg.getLong(4);
						game.myTurn = cg.getInt(5) == 1;
						game.theirCountry = cg.getString(6);
						game.theirUserID = cg.getLong(7);
						game.tournamentName = cg.getString(8);
						game.tournamentID = cg.getLong(9);
						game.myTotalPoints = cg.getLong(10);
						game.myTotalScore = cg.getLong(11);
						game.theirRoll = cg.getLong(12);
						game.myRoll = cg.getLong(14);
						game.myLastRoundScore = cg.getLong(13);
						game.status = cg.getString(15);
						game.theirTotalScore = cg.getLong(16);
						game.theirTotalPoints = cg.getLong(17);
						game.bonusGame = (cg.getInt(18) == 1);
						game.chatCount = cg.getLong(19);
						game.practiceGame = practiceGame;
						game.lastNudgeDate = cg.getLong(21);
						game.theirFacebookUser = cg.getString(22);
						game.friends = cg.getInt(23) == 1;

						// A game counts as finished only when it is not my turn and has either
						// finished status. Such games get no turn count or turn markers.
						if (!game.myTurn
								&& (game.status
										.equalsIgnoreCase("FINISHED") || game.status
										.equalsIgnoreCase("FINISHED_REVIEW"))) {
							game.viewType = 8;

							finished.add(game);

							addedFinishHead = true;

							// add Finished items after the loop
						} else {
							// My-turn practice games with no opponent name get viewType 11; all
							// others get 1.
							if (game.myTurn) {
								gamesMyTurn++;

								if (!game.practiceGame)
									game.viewType = 1;
								else {
									if (game.practiceGame
											&& game.theirUsername != null)
										game.viewType = 1;
									else if (game.practiceGame
											&& game.theirUsername == null)
										game.viewType = 11;
								}

							} else {

								// Marker 7 is added only when a their-turn game comes before any
								// counted game. Example: with a single their-turn game, the list
								// becomes 0, 7, 3, 4, the game (2), 5, 6.
								if (gamesMyTurn == 0 && gamesTheirTurn == 0) {
									Game gno = new Game();
									gno.viewType = 7;
									gameList.add(gno);
								}
								if (!addedTGB) {
									Game tg = new Game();
									tg.viewType = 3;
									gameList.add(tg);
									addedTGB = true;
								}
								if (!addedONB) {
									Game tg = new Game();
									tg.viewType = 4;
									gameList.add(tg);
									addedONB = true;
								}

								game.viewType = 2; // their turn

								gamesTheirTurn++;
							}

							gameList.add(game);
						}
					}
				} while (cg.moveToNext());
			}
			cg.close();

			// With no their-turn games, marker 3 is still added after the loop. Marker 5 appears
			// only if marker 4 was added, so an empty table yields 0, 3, 6.
			if (!addedTGB) {
				Game tg = new Game();
				tg.viewType = 3;
				gameList.add(tg);
			}
			if (addedONB) {
				Game tg = new Game();
				tg.viewType = 5;
				gameList.add(tg);
			}
			if (addedFinishHead) {
				// finished section header
				Game gn = new Game();
				gn.viewType = 9;
				gameList.add(gn);
				int cnt = finished.size();
				// Finished games are collected in ascending last play date, so walking backwards
				// lists the most recent first.
				for (int j = cnt - 1; j >= 0; j--) {
					gameList.add(finished.get(j));
				}

				// end of finished section
				Game ge = new Game();
				ge.viewType = 10;
				gameList.add(ge);
			}

			// trailing item at end of list
			Game gnb = new Game();
			gnb.viewType = 6;
			gameList.add(gnb);

			// Built from the same parsed response used to update the player's row.
			GameUser user = new GameUser(result);

			ArrayList<Event> events = null;

			// Events stay null when the server sent none, and the Bundle then carries null for
			// that key.
			if (result.getEvents() != null) {
				events = new ArrayList<Event>();

				for (EventDTO he : result.getEvents()) {
					events.add(new Event(he));
				}
			}

			resultData.putParcelable("com.zalvito.fenrevo.data.extra.gameuser", user);
			resultData.putParcelableArrayList("com.zalvito.fenrevo.data.extra.gamelist", gameList);
			resultData.putParcelableArrayList("com.zalvito.fenrevo.data.extra.events", events);

			return resultData;

		} catch (ConnectionException e) {
			// Only ConnectionException is logged here before being rethrown. RequestException and
			// unchecked exceptions pass out unlogged.
			Log.d(LOG_TAG, e.getLocalizedMessage());
			throw e;
		}

	}

}
