/*
 * Refreshes one locally stored dice game from the server's game state when the server reports it
 * is the local player's turn. execute fetches the state and picks a DTO type by gameKind. For most
 * kinds it then merges the opponent's last score into the JSON held in game.gameDetails, and
 * updateGameValues copies the shared fields into both the Game object and the ContentValues
 * written back to that game's row. The fields game, values and userId hold state for one execute
 * call and are read by the helper methods, so the helpers only work after execute has set them.
 * The result bundle carries the game and the id of the active game.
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
import com.zalvito.fenrevo.dto.dice.TalnorioGameStateDTO;
import com.zalvito.fenrevo.dto.dice.BaseGameStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleGameDTO;
import com.zalvito.fenrevo.dto.dice.FarkleGameStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRoundDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameStateDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourRoundDTO;
import com.zalvito.fenrevo.dto.dice.PigGameDTO;
import com.zalvito.fenrevo.dto.dice.PigGameStateDTO;
import com.zalvito.fenrevo.dto.dice.PigRoundDTO;
import com.zalvito.fenrevo.dto.dice.ThreesGameDTO;
import com.zalvito.fenrevo.dto.dice.ThreesGameStateDTO;
import com.zalvito.fenrevo.dto.dice.ThreesRoundDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameStateDTO;
import com.zalvito.fenrevo.dto.dice.YatzyNotificationDTO;

import app.dice.helpers.DateParser;
import fenrevo.store.GameDataStore;
import exception.ConnectionException;
import network.HttpRequest;
import network.HttpRequest.HttpMethod;
import network.HttpRequest.HttpResponse;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GameStateRequest implements RequestService.Operation {
	/**
	 * One mapper reads both the server response and the stored details; execute configures it to
	 * ignore unknown properties before any read.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Local player's id, compared against the DTO's starting user to decide which side of the
	 * scorecard the opponent's score belongs to.
	 */
	private Long userId;
	Game game;
	/**
	 * Column changes gathered during one execute call; created fresh each call so columns from an
	 * earlier call are not written again.
	 */
	ContentValues values;
	
	public GameStateRequest() {
		values = null;
		game = null;
	}
	
	@Override
	public Bundle execute(Context context, Request request) throws exception.RequestException, ConnectionException {
		try {
			Bundle b = null;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The session id is sent as the raw Cookie header value; with no stored session the
			// header value is null.
			final String sessionId = sharedPreferences.getString("sessionID", null);
			// Falls back to 0 when no user id is stored.
			userId = sharedPreferences.getLong("userID", 0L);
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", sessionId);
			
			game = (Game) request.getParcelable("gameState");
			long lastPlayDate = game.lastPlayDate;
			String gameKind = game.gameKind;

			// The path is built from the lowercased game kind and the numeric id; for example,
			// kind "Farkle" and id 7 give .../dice/farkle/7/gamestate.
			final HttpRequest gameStateRequest = new HttpRequest(context, String.format("https://games.example/services/game/dice/%1$s/%2$d/gamestate", gameKind.toLowerCase(), game.gameID));
			gameStateRequest.setMethod(HttpMethod.GET);
			gameStateRequest.setHeaders(headers);
			final HttpResponse resp = gameStateRequest.execute();
			// Set before any readValue, so JSON fields the DTO classes lack do not make parsing
			// fail.
			this.objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, game.gameID);
			
			values = new ContentValues();
			// Kinds are matched case-insensitively; a kind not listed here leaves the row
			// untouched, but the loaded game is still returned.
			if (gameKind.equalsIgnoreCase("Farkle")) {
				FarkleGameStateDTO farkleDto = this.objectMapper.readValue(resp.body, FarkleGameStateDTO.class);
				// The row changes only when it is now our turn; otherwise the game is returned
				// exactly as it came in the request.
				if (farkleDto.isMyTurn()) {
					updateFarkleGame(farkleDto);
					// Must run after the merge step, because updateGameValues copies
					// game.gameDetails into the row values.
					updateGameValues(farkleDto);
					context.getContentResolver().update(uri, values, null, null);
				}
			} else if (gameKind.equalsIgnoreCase("Threes")) {
				ThreesGameStateDTO threesDto = this.objectMapper.readValue(resp.body, ThreesGameStateDTO.class);
				if (threesDto.isMyTurn()) {
					updateThreesGame(threesDto);
					updateGameValues(threesDto);
					context.getContentResolver().update(uri, values, null, null);
				}
			} else if (gameKind.equalsIgnoreCase("1-4-24")) {
				OneFourTwentyFourGameStateDTO oneFourTwentyFourDto = this.objectMapper.readValue(resp.body, OneFourTwentyFourGameStateDTO.class);
				if (oneFourTwentyFourDto.isMyTurn()) {
					updateOneFourTwentyFourGame(oneFourTwentyFourDto);
					updateGameValues(oneFourTwentyFourDto);
					context.getContentResolver().update(uri, values, null, null);
				}
			} else if (gameKind.equalsIgnoreCase("Pig")) {
				PigGameStateDTO pigDTO = this.objectMapper.readValue(resp.body, PigGameStateDTO.class);
				if (pigDTO.isMyTurn()) {
					updatePigGame(pigDTO);
					updateGameValues(pigDTO);
					context.getContentResolver().update(uri, values, null, null);
				}
			} else if (gameKind.equalsIgnoreCase("Yatzy")) {
				// Yatzy reads a notification DTO whose last roll is the scorecard index used by
				// updateYatzyGame.
				YatzyNotificationDTO yatzyNotificationDTO = this.objectMapper.readValue(resp.body, YatzyNotificationDTO.class);
				if (yatzyNotificationDTO.isMyTurn()) {
					updateYatzyGame(yatzyNotificationDTO);
					updateGameValues(yatzyNotificationDTO);
					
					// The same index is also stored as the opponent's roll, on the object and in
					// the row.
					game.theirRoll = yatzyNotificationDTO.getTheirLastRoll();
					values.put(GameColumn.THEIR_ROLL.getName(), game.theirRoll);
					
					context.getContentResolver().update(uri, values, null, null);
				}
			} else if (gameKind.equalsIgnoreCase("Talnorio")) {
				// Talnorio has no merge step here, so gameDetails is written back unchanged, along
				// with the opponent's roll, roll index and points.
				TalnorioGameStateDTO talnorioGameDto = this.objectMapper.readValue(resp.body, TalnorioGameStateDTO.class);
				if (talnorioGameDto.isMyTurn()) {
					updateGameValues(talnorioGameDto);
					
					game.theirRoll = talnorioGameDto.getTheirLastRoll();
					values.put(GameColumn.THEIR_ROLL.getName(), game.theirRoll);
					
					game.theirRollIndex = talnorioGameDto.getTheirLastRollIndex();
					values.put(GameColumn.THEIR_ROLL_INDEX.getName(), game.theirRollIndex);
					
					game.theirTotalPoints = talnorioGameDto.getTheirTotalPoints();
					values.put(GameColumn.THEIR_TOTAL_POINTS.getName(), game.theirTotalPoints);
					
					context.getContentResolver().update(uri, values, null, null);
				}
			} 
			
			// Looked up after the update, so it reflects the row as just written.
			long activeGameId = GameDataStore.findActiveGameId(context);
			
			b = new Bundle();
			b.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
			b.putLong("com.zalvito.fenrevo.data.extra.gameid", activeGameId);
			
			return b;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (Bundle) null;
	}
	
	/**
	 * Adds the opponent's last score to the stored Yatzy scorecard in game.gameDetails. The index
	 * of their last roll selects the scorecard entry and also decides whether the score counts
	 * toward the upper or the lower total. On any failure the exception is printed and gameDetails
	 * keeps its previous value.
	 */
	private void updateYatzyGame(YatzyNotificationDTO dto) {
		try {
			YatzyGameDTO yatzyGame = this.objectMapper.readValue(game.gameDetails, YatzyGameDTO.class);
			// When the local user did not start, the opponent is the user who started, so their
			// score goes on the started side; otherwise it goes on the invited side.
			if (this.userId != dto.getUserStarted()) { // I did not start
				int lastRoll = dto.getTheirLastRoll().intValue();
				yatzyGame.getGameState().get(lastRoll).setUserStartedScore(dto.getTheirLastRollScore());
				
				// upper section
				if (lastRoll <= 5) {
					int oldTotal = yatzyGame.getUserStartedUpperScoreTotal();
					int newTotal = (int) (oldTotal + dto.getTheirLastRollScore());
					yatzyGame.setUserStartedUpperScoreTotal(newTotal);

					// The 35 bonus is set only when this score crosses 63. For example, an old
					// total of 60 plus 6 gives 66 and sets the bonus, while an old total of 63
					// plus 6 does not set it again.
					if (oldTotal < 63 && newTotal >= 63)
						yatzyGame.setUserStartedUpperBonus(35);
				} else 
					yatzyGame.setUserStartedLowerScoreTotal((int) (yatzyGame.getUserStartedLowerScoreTotal() + dto.getTheirLastRollScore()));
			} else { // We started
				int lastRoll = dto.getTheirLastRoll().intValue();
				yatzyGame.getGameState().get(lastRoll).setUserInvitedScore(dto.getTheirLastRollScore());
				
				// upper section
				if (lastRoll <= 5) {
					int oldTotal = yatzyGame.getUserInvitedUpperScoreTotal();
					int newTotal = (int) (oldTotal + dto.getTheirLastRollScore());
					yatzyGame.setUserInvitedUpperScoreTotal(newTotal);

					if (oldTotal < 63 && newTotal >= 63)
						yatzyGame.setUserInvitedUpperBonus(35);
				} else 
					yatzyGame.setUserInvitedLowerScoreTotal((int) (yatzyGame.getUserInvitedLowerScoreTotal() + dto.getTheirLastRollScore()));
			}

			// A new mapper with default settings writes the scorecard back as the game's details
			// string.
			ObjectMapper mapper = new ObjectMapper();
			game.gameDetails = mapper.writeValueAsString(yatzyGame);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Records the opponent's last score in the stored Farkle rounds. If the opponent started,
	 * their score opens a new round. If the local user started, their score fills the invited side
	 * of the latest round, which requires at least one round to exist.
	 */
	private void updateFarkleGame(FarkleGameStateDTO gameDto) {
		try {
			FarkleGameDTO farkleGame = this.objectMapper.readValue(game.gameDetails, FarkleGameDTO.class);
			if (this.userId != gameDto.getUserStarted()) { // I did not start
				// game.roundCount is still the stored count here; updateGameValues overwrites it
				// afterwards, so the call order in execute decides the new round's number.
				FarkleRoundDTO roundDTO = new FarkleRoundDTO(game.roundCount);
				roundDTO.setUserStartedScore(String.valueOf(gameDto.getTheirLastRollScore()));
				farkleGame.getRounds().add(roundDTO);
			} else { // I started
				farkleGame.getRounds().get(farkleGame.getRounds().size() -1).setUserInvitedScore(String.valueOf(gameDto.getTheirLastRollScore()));
			}
			
			ObjectMapper mapper = new ObjectMapper();
			game.gameDetails = mapper.writeValueAsString(farkleGame);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Applies the fields every kind shares, to both values and game. It marks the turn as ours,
	 * clears the local roll state and copies the status, round count, the opponent's total, their
	 * last round score and their roll detail. usedBonusRoll is reset only on the object, not in
	 * the row.
	 */
	private void updateGameValues(BaseGameStateDTO dto) {
		values.put(GameColumn.MY_TURN.getName(), Boolean.TRUE);
		game.myTurn =  true;
		
		game.usedBonusRoll = false;
		
		values.put(GameColumn.STATUS.getName(), dto.getGameStatus());
		game.status = dto.getGameStatus();
		
		values.put(GameColumn.ROUND_COUNT.getName(), dto.getRoundCount());

		values.put(GameColumn.MY_ROLL_DETAIL.getName(), "");
		values.put(GameColumn.LOCAL_PLAY.getName(), false);
		values.put(GameColumn.LOCAL_SAVE.getName(), false);
		values.put(GameColumn.LOCAL_ROLL_STATE.getName(), "");
		
		// A missing or unparseable date leaves both the column and game.lastPlayDate as they were.
		if (dto.getLastPlayDate() != null) {
			try {
				long lastPlayDate = DateParser.parse(dto.getLastPlayDate()).getTime();
				values.put(GameColumn.LAST_PLAY_DATE.getName(), lastPlayDate);
				game.lastPlayDate = lastPlayDate;
			} catch (ParseException e) {

			}
		}
		
		game.roundCount = dto.getRoundCount();

		values.put(GameColumn.THEIR_TOTAL_SCORE.getName(), dto.getTheirTotalScore());
		game.theirTotalScore = dto.getTheirTotalScore();
		
		// Dashes are stripped from a non-empty dice type, so "a-b" becomes "ab"; a null or empty
		// type becomes "big_".
		if (game.theirDiceType != null && game.theirDiceType.length() > 0) 
			game.theirDiceType = game.theirDiceType.replace("-", "");
		else
			game.theirDiceType = "big_";

		values.put(GameColumn.THEIR_DICE_TYPE.getName(), game.theirDiceType);
		
		values.put(GameColumn.THEIR_LAST_ROUND_SCORE.getName(), dto.getTheirLastRollScore());
		game.theirLastRoundScore = dto.getTheirLastRollScore();

		values.put(GameColumn.THEIR_ROLL_DETAIL.getName(), dto.getTheirRollDetail());
		game.theirRollDetail = dto.getTheirRollDetail();

		// Written last, so the column receives whatever the merge step left in game.gameDetails,
		// or the unchanged details for Talnorio.
		values.put(GameColumn.GAME_DETIALS.getName(), game.gameDetails); 
	}
	
	/**
	 * Same round merge as updateFarkleGame, applied to the Pig rounds: a new round when the
	 * opponent started, otherwise the latest round's invited score.
	 */
	private void updatePigGame(PigGameStateDTO gameDto) {
		try {
			PigGameDTO pigGame = this.objectMapper.readValue(game.gameDetails, PigGameDTO.class);
			if (this.userId != gameDto.getUserStarted()) { // I did not start
				PigRoundDTO roundDTO = new PigRoundDTO(game.roundCount);
				roundDTO.setUserStartedScore(String.valueOf(gameDto.getTheirLastRollScore()));
				pigGame.getRounds().add(roundDTO);
			} else { // I started
				pigGame.getRounds().get(pigGame.getRounds().size() -1).setUserInvitedScore(String.valueOf(gameDto.getTheirLastRollScore()));
			}
			
			ObjectMapper mapper = new ObjectMapper();
			game.gameDetails = mapper.writeValueAsString(pigGame);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same round merge as updateFarkleGame, applied to the Threes rounds, with game.roundCount
	 * still holding the stored count.
	 */
	private void updateThreesGame(ThreesGameStateDTO gameDto) {
		try {
			ThreesGameDTO threesGame = this.objectMapper.readValue(game.gameDetails, ThreesGameDTO.class);
			if (this.userId != gameDto.getUserStarted()) { // I did not start
				ThreesRoundDTO roundDTO = new ThreesRoundDTO(game.roundCount);
				roundDTO.setUserStartedScore(String.valueOf(gameDto.getTheirLastRollScore()));
				threesGame.getRounds().add(roundDTO);
			} else { // I started
				threesGame.getRounds().get(threesGame.getRounds().size() -1).setUserInvitedScore(String.valueOf(gameDto.getTheirLastRollScore()));
			}
			
			ObjectMapper mapper = new ObjectMapper();
			game.gameDetails = mapper.writeValueAsString(threesGame);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same round merge as updateFarkleGame, applied to the 1-4-24 rounds; the latest round must
	 * exist when the local user started.
	 */
	private void updateOneFourTwentyFourGame(OneFourTwentyFourGameStateDTO gameDto) {
		try {
			OneFourTwentyFourGameDTO oneFourTwentyFourGame = this.objectMapper.readValue(game.gameDetails, OneFourTwentyFourGameDTO.class);
			if (this.userId != gameDto.getUserStarted()) { // I did not start
				OneFourTwentyFourRoundDTO roundDTO = new OneFourTwentyFourRoundDTO(game.roundCount);
				roundDTO.setUserStartedScore(String.valueOf(gameDto.getTheirLastRollScore()));
				oneFourTwentyFourGame.getRounds().add(roundDTO);
			} else { // I started
				oneFourTwentyFourGame.getRounds().get(oneFourTwentyFourGame.getRounds().size() -1).setUserInvitedScore(String.valueOf(gameDto.getTheirLastRollScore()));
			}
			
			ObjectMapper mapper = new ObjectMapper();
			game.gameDetails = mapper.writeValueAsString(oneFourTwentyFourGame);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}


}
