/*
 * Runs one player's side of an online six-dice game. loadGameState rebuilds the round history from
 * the JSON in game.gameDetails, and onCreate then restores local and roll state. Each die tap in
 * toggleDieSelection updates the kept-dice counters, the running score from scoreHeldDice, and the
 * roll and hold buttons. onRollAction rerolls the unkept dice and tests for a strike. A strike, or
 * onScoreHook, writes the round back into gameDetails through serializeGame. The base class calls
 * the on... hooks as rounds start and end and the game finishes. These hooks keep the shared
 * gameDto round list and the counters in step, while RoundAdapter draws the rounds and uses
 * isStarter to tell which score is the player's.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourRoundDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Online 1-4-24 against another player. Six dice; after every roll at least one die is kept. The
 * kept dice must include a 1 and a 4, which qualify the hand; the other four dice are the score
 * (24 at most). Four held dice with no 1 or 4 in the roll, or five held dice without both, strike
 * the round to 0. The higher total after ten rounds wins. Rounds are stored as a
 * OneFourTwentyFourGameDTO in gameDetails, the kept dice per roll in myRollDetail.
 */
public class OneFourTwentyFourGameActivity extends BaseSixDiceGameActivity {

	/**
	 * Round history shared by loading, the round hooks, serializeGame and the adapter;
	 * loadGameState leaves it non-null even when parsing fails.
	 */
	private OneFourTwentyFourGameDTO gameDto;
	private ListView roundList;
	private RoundAdapter roundAdapter;
	private ImageView strikeImage;
	/**
	 * Created in loadSoundEffects and released in onDestroy; each start() is wrapped in a try so a
	 * failed player never interrupts play.
	 */
	private MediaPlayer clickSound;
	private MediaPlayer blipSound;
	private MediaPlayer strikeSound;

	/** Dice kept from the current roll, index = die number - 1; null before a turn's first roll. */
	private String[] rollValues;
	/** Dice kept since the last roll; rolling again needs at least one. */
	private int selectedCount = 0;
	/** Dice kept this turn, and how many of them are 1s and 4s. */
	private int keptCount = 0;
	private int oneCount = 0;
	private int fourCount = 0;

	/**
	 * Unknown JSON properties are ignored, so extra fields in stored game details don't abort the
	 * load. A NumberFormatException from userInvited, or an IOException from either parse, is
	 * printed and the method carries on.
	 */
	protected void loadGameState() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			if (game.gameDetails != null && !game.gameDetails.isEmpty()) {
				gameDto = mapper.readValue(game.gameDetails, OneFourTwentyFourGameDTO.class);
				game.roundCount = gameDto.getRounds().size();
				// As in Threes: the player who was not invited opens each round.
				if (app.userId != Long.parseLong(gameDto.getUserInvited())) {
					isStarter = true;
					// A starter whose turn it is is about to open the next round, so it is counted
					// already: 3 stored rounds give roundCount 4.
					if (game.myTurn) game.roundCount++;
				}
			} else {
				gameDto = new OneFourTwentyFourGameDTO();
				// A new game records the opponent as the invited user. Once serializeGame stores
				// this, later loads see a userInvited different from app.userId and treat the
				// local user as starter.
				gameDto.setUserInvited(String.valueOf(game.theirUserID));
			}
			if (game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Covers a failed or partial parse, so no later call ever sees a null gameDto.
		if (gameDto == null) gameDto = new OneFourTwentyFourGameDTO();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onefourtwentyfour_game);

		app = (FenreVoApplication) getApplication();
		requestListener = this;
		clickListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();

		// The game and its id come from a nested bundle; if the intent has no extras, this line
		// throws a NullPointerException.
		fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
		gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");

		navBar.setBackgroundResource(R.drawable.onefourtwentyfour_background);
		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.onefourtwentyfourbonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.onefourtwentyfour_navbar));
		}

		// loadGameState must run before initViews, which fills the round list.
		loadGameState();
		initViews(savedInstanceState);
		handleGameStatus();
		restoreLocalState();

		// Three entry cases. When it is not my turn, the saved roll is shown and refreshRunnable
		// starts. With a local save, rolling stays disabled and rollValues is allocated, so the
		// next roll appends instead of hiding all dice. Otherwise a fresh turn starts with no roll
		// detail.
		if (!game.myTurn) {
			restoreRollState();
			handler.post(refreshRunnable);
		} else if (game.localSave) {
			rollButton.setEnabled(false);
			restoreRollState();
			rollValues = new String[6];
		} else {
			game.myRollDetail = null;
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		roundList = (ListView) findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);
		roundList.setAdapter(roundAdapter);
		roundList.setOnItemClickListener(this);

		holdButton.setBackgroundResource(R.drawable.red_button);
		strikeImage = (ImageView) findViewById(R.id.image_strike);

		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);

		// Rounds loaded earlier are shown at once; an empty history stays empty until
		// onRoundStarted adds one.
		if (gameDto.getRounds().size() > 0) refreshRounds();
	}

	@Override
	protected void onDestroy() {
		// Any failure here is ignored, such as a player that was never created, so super.onDestroy
		// still runs.
		try {
			clickSound.release();
			blipSound.release();
			strikeSound.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void loadSoundEffects() {
		clickSound = MediaPlayer.create(this, R.raw.click);
		blipSound = MediaPlayer.create(this, R.raw.play_blip);
		strikeSound = MediaPlayer.create(this, R.raw.strike);
	}

	/** Newest round first; round numbers are rewritten from the list position. */
	private void refreshRounds() {
		// Notification is suspended so the list redraws once, at notifyDataSetChanged, instead of
		// after every add.
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();
		// Walks the history backwards and numbers each round from its stored index: with 3 rounds,
		// the adapter holds rounds 3, 2, 1 in that order.
		for (int i = gameDto.getRounds().size() - 1; i >= 0; i--) {
			OneFourTwentyFourRoundDTO round = gameDto.getRounds().get(i);
			round.setRound(i + 1);
			roundAdapter.add(round);
		}
		roundAdapter.notifyDataSetChanged();
	}

	/** The held dice score only with a 1 and a 4 among them; those two do not count. */
	private int scoreHeldDice() {
		// Only held dice are counted, and faces outside 1 to 6 are skipped. For example, held
		// 1,4,6,6,5,3 loses one 1 and one 4, leaving 6+6+5+3 = 20. Held 1,1,1,1,1,4 leaves four
		// 1s, which scores 40.
		List<Integer> dice = new ArrayList<Integer>();
		if (diceHeld1) dice.add(diceValue1);
		if (diceHeld2) dice.add(diceValue2);
		if (diceHeld3) dice.add(diceValue3);
		if (diceHeld4) dice.add(diceValue4);
		if (diceHeld5) dice.add(diceValue5);
		if (diceHeld6) dice.add(diceValue6);

		int[] counts = new int[7];
		for (int value : dice) {
			if (value >= 1 && value <= 6) counts[value]++;
		}
		if (counts[1] < 1 || counts[4] < 1) return 0;
		counts[1]--;
		counts[4]--;
		// the same special hands as the practice game: four 1s score 40, four 2s score 30
		if (counts[1] == 4) return 40;
		if (counts[2] == 4) return 30;
		int score = 0;
		for (int face = 1; face <= 6; face++) score += counts[face] * face;
		return score;
	}

	/**
	 * Checks all six current face values, held or not.
	 */
	private boolean rollShows(int face) {
		return diceValue1 == face || diceValue2 == face || diceValue3 == face
				|| diceValue4 == face || diceValue5 == face || diceValue6 == face;
	}

	private void showHoldLabel() {
		holdButton.setText(resources.getString(R.string.hold));
	}

	private void showHoldScore(int score) {
		holdButton.setText(resources.getString(R.string.hold_score, score));
	}

	/** Appends the dice kept from the last roll to myRollDetail, one comma-separated entry per roll. */
	private void appendRollDetail() {
		// Kept values are joined in die order with no separator: dice 2 and 5 kept showing 6 and 3
		// give "63". A roll with nothing kept adds no entry.
		String kept = "";
		for (int i = 0; i < 6; i++) {
			if (rollValues[i] != null) kept += rollValues[i];
		}
		if (kept.isEmpty()) return;
		if (game.myRollDetail == null || game.myRollDetail.isEmpty()) {
			game.myRollDetail = kept;
		} else {
			game.myRollDetail += "," + kept;
		}
	}

	/** The starter opens a new round with their score; the invited player fills the last one. */
	private String serializeGame() {
		// The starter adds a round numbered by roundCount, and the invited player writes into the
		// last round; with no rounds yet, the invited player's score is not stored. A
		// serialization failure returns null, which callers assign to gameDetails.
		if (isStarter) {
			OneFourTwentyFourRoundDTO round = new OneFourTwentyFourRoundDTO(game.roundCount);
			round.setUserStartedScore(String.valueOf(roundScore));
			gameDto.getRounds().add(round);
		} else if (!gameDto.getRounds().isEmpty()) {
			gameDto.getRounds().get(gameDto.getRounds().size() - 1).setUserInvitedScore(String.valueOf(roundScore));
		}
		try {
			return new ObjectMapper().writeValueAsString(gameDto);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onRollAction() {
		// Records the score of the dice kept so far before the new roll replaces any faces.
		game.myLastRoundScore = roundScore;
		selectedCount = 0;

		// A null rollValues marks the first roll of a turn.
		if (rollValues != null) {
			appendRollDetail();
		} else {
			hideAllDice();
		}
		// A fresh array per roll; toggleDieSelection fills an entry as each die is picked.
		rollValues = new String[6];

		rerollUnheldDice();
		saveRollState();
		enableDice();
		animateUnheldDice();
		game.myRollDetail = getDiceValuesString();

		// The test reads all six faces after the reroll. With 4 kept, it strikes when no face is a
		// 1 and no face is a 4. With 5 kept, it strikes unless both a 1 and a 4 appear: kept
		// 2,3,5,6,6 plus a rolled 4 has no 1, so it strikes.
		boolean strike = (keptCount == 4 && !rollShows(1) && !rollShows(4))
				|| (keptCount == 5 && !(rollShows(1) && rollShows(4)));
		// The bonus roll is offered only once per game, in a bonus game, and only while the player
		// has gold; usedBonusRoll is set in spendGold.
		if (strike && game.bonusGame && !game.usedBonusRoll && app.gold > 0) {
			// a bonus game offers one more roll of the same dice instead of the strike
			announceBonusRoll();
		} else if (strike) {
			// A struck round is stored as 0, marked as a local play, serialized into gameDetails
			// and sent through endTurn.
			roundScore = 0;
			game.myLastRoundScore = 0;
			disableUnheldDice();
			if (strikeImage != null) {
				strikeImage.setVisibility(View.VISIBLE);
				strikeImage.startAnimation(fadeInAnimation);
			}
			if (app.soundOn) {
				try {
					strikeSound.start();
				} catch (Exception e) {
				}
			}
			game.localPlay = true;
			game.gameDetails = serializeGame();
			endTurn();
		}
	}

	@Override
	protected void toggleDieSelection(int whichDie) {
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception e) {
			}
		}
		// Covers a tap before any roll of this turn, so the write below always has an array.
		if (rollValues == null) rollValues = new String[6];

		int value = 0;
		boolean nowHeld = false;
		switch (whichDie) {
			case 1:
				value = diceValue1;
				if (!diceHeld1) { selectDice1(); nowHeld = true; } else { deselectDice1(); }
				break;
			case 2:
				value = diceValue2;
				if (!diceHeld2) { selectDice2(); nowHeld = true; } else { deselectDice2(); }
				break;
			case 3:
				value = diceValue3;
				if (!diceHeld3) { selectDice3(); nowHeld = true; } else { deselectDice3(); }
				break;
			case 4:
				value = diceValue4;
				if (!diceHeld4) { selectDice4(); nowHeld = true; } else { deselectDice4(); }
				break;
			case 5:
				value = diceValue5;
				if (!diceHeld5) { selectDice5(); nowHeld = true; } else { deselectDice5(); }
				break;
			case 6:
				value = diceValue6;
				if (!diceHeld6) { selectDice6(); nowHeld = true; } else { deselectDice6(); }
				break;
			default:
				return;
		}
		// All counters move together: deselecting a 4 lowers selectedCount, keptCount and
		// fourCount by one and clears that die's rollValues entry.
		int delta = nowHeld ? 1 : -1;
		rollValues[whichDie - 1] = nowHeld ? String.valueOf(value) : null;
		selectedCount += delta;
		keptCount += delta;
		if (value == 1) oneCount += delta;
		if (value == 4) fourCount += delta;

		// speechText was set by selectDiceN / deselectDiceN
		handler.postDelayed(speakMessageRunnable, 50);

		// The round can be held once all six dice are kept; until then a roll needs a new pick.
		if (diceHeld1 && diceHeld2 && diceHeld3 && diceHeld4 && diceHeld5 && diceHeld6) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			rollButton.setEnabled(selectedCount > 0);
		}
		rollButton.setText(resources.getString(R.string.roll));

		// The score is recomputed from the held dice on every tap. The hold button turns green and
		// shows the score only once the dice kept this turn include a 1 and a 4.
		roundScore = scoreHeldDice();
		if (oneCount >= 1 && fourCount >= 1) {
			holdButton.setBackgroundResource(R.drawable.green_button);
			showHoldScore(roundScore);
		} else {
			holdButton.setBackgroundResource(R.drawable.red_button);
			showHoldLabel();
		}
		scoreboardFragment.showScore(roundScore);
		voiceText = resources.getString(R.string.bank_score_is) + roundScore;
		// Posted at 100 ms, after the 50 ms die message, so the score is spoken second.
		handler.postDelayed(speakVoiceRunnable, 100);
	}

	@Override
	protected void onScoreHook() {
		// The last picks are appended before serializing. The counters are then cleared, so the
		// next turn's first roll takes the hideAllDice path.
		if (rollValues != null) appendRollDetail();
		game.gameDetails = serializeGame();

		rollValues = null;
		selectedCount = 0;
		keptCount = 0;
		oneCount = 0;
		fourCount = 0;
		resetDice();

		if (app.soundOn) {
			try {
				blipSound.start();
			} catch (Exception e) {
			}
		}
		holdButton.setBackgroundResource(R.drawable.red_button);
		showHoldLabel();
	}

	@Override
	protected void endTurn() {
		// a struck round: the animations run first, then the round is sent
		showHoldLabel();
		// Timeline: at 1 s the turn resets and the status is spoken, and at 2 s the status is
		// sent. requestPending is set before any of these runs.
		requestPending = true;
		handler.postDelayed(resetTurnRunnable, 1000);
		handler.postDelayed(speakStatusRunnable, 1000);
		handler.postDelayed(sendStatusRunnable, 2000);
	}

	@Override
	protected void onRoundHook() {
		// Hides the strike marker that onRollAction shows on a struck round.
		if (strikeImage != null) {
			strikeImage.clearAnimation();
			strikeImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAnimationsDone() {
		// The same reset that onScoreHook does, so a new turn starts with no kept dice.
		rollValues = null;
		selectedCount = 0;
		keptCount = 0;
		oneCount = 0;
		fourCount = 0;
		resetDice();
	}

	@Override
	protected void onDiceCleared() {
		hideAllDice();
	}

	@Override
	protected void onRoundStarted() {
		scoreboardFragment.resetForGame(game);
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		roundScore = 0;
		game.myRollDetail = null;
		holdButton.setBackgroundResource(R.drawable.red_button);
		showHoldLabel();

		// The starter first writes the opponent's last score into the current round, then
		// advances. With roundCount 3 and 3 rounds, round 3 gets their score, the scoreboard shows
		// 4 and roundCount becomes 4. Otherwise the opponent opened the round, so a new round
		// carries their score and roundCount is left unchanged.
		if (isStarter) {
			if (game.roundCount > 0 && game.roundCount <= gameDto.getRounds().size()) {
				gameDto.getRounds().get((int) (game.roundCount - 1)).setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
			}
			scoreboardFragment.setRoundNumber((int) (game.roundCount + 1));
			game.roundCount++;
		} else {
			OneFourTwentyFourRoundDTO round = new OneFourTwentyFourRoundDTO(game.roundCount);
			round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
			gameDto.getRounds().add(round);
			scoreboardFragment.setRoundNumber((int) game.roundCount);
		}
		refreshRounds();
	}

	@Override
	protected void onGameOverWithDialog() {
		// The opponent's final score is recorded before the totals are compared; equal totals show
		// the tied dialog.
		if (isStarter) {
			if (game.roundCount > 0 && game.roundCount <= gameDto.getRounds().size()) {
				gameDto.getRounds().get((int) (game.roundCount - 1)).setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
			}
		} else if (!gameDto.getRounds().isEmpty()) {
			gameDto.getRounds().get(gameDto.getRounds().size() - 1).setUserStartedScore(String.valueOf(game.theirLastRoundScore));
		}
		refreshRounds();

		if (game.myTotalScore > game.theirTotalScore) {
			showWonDialog();
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resources.getString(R.string.you_won));
		} else if (game.theirTotalScore > game.myTotalScore) {
			showLostDialog();
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resources.getString(R.string.you_lost));
		} else {
			showTiedDialog();
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resources.getString(R.string.you_tied));
		}
		acknowledgeGameResult();
	}

	@Override
	protected void onGameFinished() {
		refreshRounds();
		if (game.myTotalScore > game.theirTotalScore) {
			showWonDialog();
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, resources.getString(R.string.you_won));
		} else if (game.theirTotalScore > game.myTotalScore) {
			showLostDialog();
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, resources.getString(R.string.you_lost));
		} else {
			showTiedDialog();
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, resources.getString(R.string.you_tied));
		}
	}

	@Override
	protected void onRoundReset() {
		refreshRounds();
	}

	@Override
	protected void onStateLoaded() {
		// Rebuilds the counters from the restored dice: keptCount takes the base class heldCount,
		// and the 1s and 4s are counted among held dice. toggleDieSelection then colours the hold
		// button from correct counts.
		holdButton.setEnabled(false);
		roundScore = (int) game.myLastRoundScore;
		rollCount = (int) game.numRolls;
		restoreRollState();
		keptCount = heldCount;
		oneCount = heldCountOf(1);
		fourCount = heldCountOf(4);
	}

	/**
	 * Counts held dice showing face: held 1,4,4 with face 4 gives 2.
	 */
	private int heldCountOf(int face) {
		int n = 0;
		if (diceHeld1 && diceValue1 == face) n++;
		if (diceHeld2 && diceValue2 == face) n++;
		if (diceHeld3 && diceValue3 == face) n++;
		if (diceHeld4 && diceValue4 == face) n++;
		if (diceHeld5 && diceValue5 == face) n++;
		if (diceHeld6 && diceValue6 == face) n++;
		return n;
	}

	@Override
	protected void spendGold() {
		// the bonus roll throws the unkept dice again
		game.usedBonusRoll = true;
		// Without unlimitedActive, myBonusRolls is set to 1. usedBonusRoll stops onRollAction from
		// offering another bonus roll this game.
		if (!unlimitedActive) game.myBonusRolls = 1L;
		rollButton.setEnabled(true);
	}

	@Override
	protected void showPossibleMovesDialog() {
	}

	@Override
	protected void showOpenSpots() {
	}

	@Override
	protected void onFiveOfKindBonus() {
	}

	@Override
	protected void onRefreshRequested() {
	}

	@Override
	protected void onClickFeedback(View view) {
	}

	@Override
	protected void showTheirScorecard() {
	}

	@Override
	protected void onCountdown(int visibility) {
	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout. A recycled row reuses
	 * the holder stored in its tag.
	 */
	class RoundAdapter extends ArrayAdapter<OneFourTwentyFourRoundDTO> {
		public RoundAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoundViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.threes_round_item, null);
				holder = new RoundViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RoundViewHolder) convertView.getTag();
			}
			holder.bind(getItem(position));
			return convertView;
		}
	}

	/**
	 * Looks up a row's views and fonts once, so bind only sets text and visibility.
	 */
	class RoundViewHolder {
		private final TextView myScoreView;
		private final TextView theirScoreView;
		private final TextView roundText;
		private final ImageView youWonImage;
		private final ImageView theyWonImage;

		RoundViewHolder(View view) {
			myScoreView = (TextView) view.findViewById(R.id.my_round_score);
			myScoreView.setTypeface(app.fontGrobold);
			theirScoreView = (TextView) view.findViewById(R.id.their_round_score);
			theirScoreView.setTypeface(app.fontGrobold);
			roundText = (TextView) view.findViewById(R.id.round_text);
			roundText.setTypeface(app.fontGrobold);
			youWonImage = (ImageView) view.findViewById(R.id.image_you_won);
			theyWonImage = (ImageView) view.findViewById(R.id.image_they_won);
		}

		void bind(OneFourTwentyFourRoundDTO round) {
			String started = round.getUserStartedScore();
			String invited = round.getUserInvitedScore();
			if (started.equalsIgnoreCase("-") && invited.equalsIgnoreCase("-")) return;

			String roundLabel = String.format(resources.getString(R.string.round_number), round.getRound());
			roundText.setText(roundLabel);
			roundText.setVisibility(View.VISIBLE);
			myScoreView.setVisibility(View.VISIBLE);
			theirScoreView.setVisibility(View.VISIBLE);
			youWonImage.setVisibility(View.INVISIBLE);
			theyWonImage.setVisibility(View.INVISIBLE);

			// The starter's score is userStartedScore and the invited player's is
			// userInvitedScore, so isStarter picks which column is "mine".
			String mine = isStarter ? started : invited;
			String theirs = isStarter ? invited : started;
			// a struck round (0) shows as X
			myScoreView.setText(mine.equals("0") ? "X" : mine);
			theirScoreView.setText(theirs.equals("0") ? "X" : theirs);

			String myVoice = mine.equalsIgnoreCase("-")
					? resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored)
					: resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + mine;
			String theirVoice = theirs.equalsIgnoreCase("-")
					? resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored)
					: resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirs;
			roundText.setContentDescription(roundLabel + " " + myVoice + " " + theirVoice);

			// The win markers appear only when both scores are numbers. Equal scores show neither;
			// a struck "0" against "15" shows the other player's marker.
			if (mine.equalsIgnoreCase("-") || theirs.equalsIgnoreCase("-")) return;
			int myScore = Integer.parseInt(mine);
			int theirScore = Integer.parseInt(theirs);
			if (myScore > theirScore) {
				youWonImage.setVisibility(View.VISIBLE);
			} else if (theirScore > myScore) {
				theyWonImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
