/*
 * Runs one player's 1-4-24 tournament entry on top of the shared six-dice tournament screen.
 * loadGameDetails turns the saved JSON in game.gameDetails into the rounds array, and
 * refreshRounds shows that array through RoundAdapter in rows of three. While a round is played,
 * toggleDie keeps keptThisRoll, keptCount and rollScore up to date, and resetRoundDice checks
 * after each roll whether the round is already lost. clearHoldState writes the finished round's
 * score into rounds and serializes it back into game.gameDetails. A bonus re-roll button is faded
 * in and out only in bonus games.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourTournamentDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourTournamentRoundDTO;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Tournament screen for 1-4-24, laid out like the Threes tournament screen. Six dice are rolled
 * and at least one must be kept after every roll until all six are kept. The kept dice must hold
 * a 1 and a 4; the other four dice make the round score, so 24 is the best round (four 1s score
 * 40 and four 2s score 30, as on the other 1-4-24 screens). When the last dice can no longer
 * bring the 1 and the 4, the round ends at once with 0 (a strike).
 */
public class OneFourTwentyFourTournamentActivity extends BaseSixDiceTournamentActivity {

	/**
	 * Parsed from game.gameDetails; its rounds field holds the played scores joined by commas, for
	 * example "12,0,24".
	 */
	private OneFourTwentyFourTournamentDTO tournamentDetails = null;
	/**
	 * One entry per tournament round. Entry roundCount - 1 is the current round, and rounds not
	 * yet played hold "-".
	 */
	private OneFourTwentyFourTournamentRoundDTO[] rounds;
	private RoundAdapter roundAdapter;
	private ListView roundList;

	/**
	 * Created in initSpeech and released in saveState.
	 */
	private MediaPlayer clickSound, blipSound, strikeSound;
	private Animation fadeInAnimation, fadeOutAnimation;

	/** Dice kept since the last roll; rolling needs at least one. */
	private int keptThisRoll = 0;
	/** Dice kept this round, across all its rolls. */
	private int keptCount = 0;
	/**
	 * Set by the fade animations' start callbacks and by resetDice; toggleDie reads it to decide
	 * whether keeping a die must hide the re-roll button.
	 */
	private boolean bonusVisible = false;

	/** A strike scores 0 and ends the round as if the player had held. */
	final Runnable strikeRunnable = new Runnable() {
		@Override
		public void run() {
			if (app.soundOn) {
				try {
					strikeSound.start();
				} catch (Exception ex) {
				}
			}
			// recordRoundScore writes rollScore into the round, so it is set to 0 before holdTurn
			// runs.
			rollScore = 0;
			holdTurn();
		}
	};

	/**
	 * Posted 600 ms after a roll when the re-roll can still be bought; the fade-in listener
	 * enables the button only once the fade ends.
	 */
	final Runnable showBonusRunnable = new Runnable() {
		@Override
		public void run() {
			bonusRollView.setVisibility(View.VISIBLE);
			bonusRollView.startAnimation(fadeInAnimation);
		}
	};

	/**
	 * Looks at all six current values, kept dice and freshly rolled ones alike.
	 */
	private boolean anyDieIs(int value) {
		return diceValue1 == value || diceValue2 == value || diceValue3 == value
				|| diceValue4 == value || diceValue5 == value || diceValue6 == value;
	}

	/**
	 * Scores the kept dice only. Without a kept 1 and a kept 4 the score is 0; with them, those
	 * two dice are set aside and the other four are summed.
	 */
	private int computeScore() {
		// Indexed by face value 1 to 6, so index 0 stays unused. Only held dice are counted, which
		// means a partial keep such as 1, 4, 6 already scores 6.
		int[] count = new int[7];
		int[] values = {diceValue1, diceValue2, diceValue3, diceValue4, diceValue5, diceValue6};
		boolean[] held = {holdDice1, holdDice2, holdDice3, holdDice4, holdDice5, holdDice6};
		for (int i = 0; i < 6; i++) {
			if (held[i]) {
				count[values[i]]++;
			}
		}
		if (count[1] < 1 || count[4] < 1) {
			return 0;
		}
		count[1]--;
		count[4]--;
		// The check comes after the 1 and 4 are set aside, so count[1] == 4 means five 1s and a 4
		// were kept. Kept 1,4,6,6,5,3 falls through to the sum, 6+6+5+3 = 20.
		if (count[1] == 4) {
			return 40;
		} else if (count[2] == 4) {
			return 30;
		}
		int score = 0;
		for (int face = 1; face <= 6; face++) {
			score += face * count[face];
		}
		return score;
	}

	private void setupAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bonusVisible = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bonusRollView.setEnabled(true);
			}
		});

		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bonusVisible = false;
				bonusRollView.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bonusRollView.clearAnimation();
				bonusRollView.setVisibility(View.GONE);
			}
		});
	}

	/** Rounds are packed three to a row of pig_tournament_item. */
	private void refreshRounds() {
		// For 10 rounds the rows hold 3, 3, 3 and 1 rounds; the last row's two null slots are
		// hidden by bindCell.
		int position = 0;
		OneFourTwentyFourTournamentRoundDTO[] row = new OneFourTwentyFourTournamentRoundDTO[3];
		// Change notifications are turned off, so clear and the adds do not each redraw the list;
		// the single notify after the loop redraws it once.
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();
		for (OneFourTwentyFourTournamentRoundDTO round : rounds) {
			row[position++] = round;
			if (position >= 3) {
				roundAdapter.add(row);
				position = 0;
				// A new array is needed because the adapter keeps a reference to the one just
				// added, and reusing it would overwrite that row.
				row = new OneFourTwentyFourTournamentRoundDTO[3];
			}
		}
		if (position > 0) {
			roundAdapter.add(row);
		}
		roundAdapter.notifyDataSetChanged();
		// Scrolls only when roundCount is a multiple of 3. For example, 6 scrolls to row index 2,
		// which holds rounds 7 to 9.
		if (game.roundCount % 3 == 0) {
			roundList.smoothScrollToPosition((int) (game.roundCount / 3));
		}
	}

	private void showHoldLabel() {
		holdButton.setText(resources.getString(R.string.hold));
	}

	private void showHoldScore(int score) {
		holdButton.setText(resources.getString(R.string.hold_score, score));
	}

	private void recordRoundScore() {
		// roundCount is 1-based here, because loadGameDetails sets it to the number of played
		// rounds plus one.
		rounds[(int) game.roundCount - 1].setScore(String.valueOf(rollScore));
	}

	protected void loadGameDetails() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Stored JSON with fields the DTO lacks still parses.
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String[] roundScores = new String[0];
		try {
			if (game.gameDetails != null) {
				tournamentDetails = objectMapper.readValue(game.gameDetails, OneFourTwentyFourTournamentDTO.class);
				if (tournamentDetails.getRounds() != null) {
					roundScores = tournamentDetails.getRounds().split(",");
				}
				// With "12,0,24" stored, roundCount becomes 4. When gameDetails is null,
				// roundCount keeps the value it came in with.
				game.roundCount = roundScores.length + 1;
			} else {
				tournamentDetails = new OneFourTwentyFourTournamentDTO();
			}
			if (game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = objectMapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			} else {
				rollState = new FarkleRollStateDTO();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		rounds = new OneFourTwentyFourTournamentRoundDTO[(int) game.tournamentRoundCount];
		for (int s = 0; s < game.tournamentRoundCount; ++s) {
			// Played rounds take their saved score in order, and every later round starts as "-".
			String score = s < roundScores.length ? roundScores[s] : "-";
			rounds[s] = new OneFourTwentyFourTournamentRoundDTO(score, s + 1);
		}
	}

	@Override
	protected String buildGameDetails() {
		// Only the leading run of played rounds is saved, as on the Threes screen.
		String roundScores = null;
		for (OneFourTwentyFourTournamentRoundDTO round : rounds) {
			if (round.getScore().equalsIgnoreCase("-")) {
				break;
			}
			// For scores 12, -, 5 the result is "12". When no round is played the result stays
			// null.
			roundScores = roundScores == null ? round.getScore() : roundScores + "," + round.getScore();
		}
		tournamentDetails.setRounds(roundScores);
		try {
			return new ObjectMapper().writeValueAsString(tournamentDetails);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// clearHoldState stores this return value in game.gameDetails, so a failed
			// serialization leaves it null.
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onefourtwentyfour_game);
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();

		// The game parcelable and the deleted game id both sit in a bundle nested under the game
		// key.
		extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
		deletedGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");
		// Must run before initViews, because initViews ends with refreshRounds, which iterates
		// rounds.
		loadGameDetails();
		initViews(savedInstanceState);
		if (game.bonusGame) {
			// fadeInAnimation and fadeOutAnimation exist only after this call, so only in bonus
			// games.
			setupAnimations();
		}

		restoreLocalGame();
		// A timed-out game cannot roll at all. A locally saved game starts with the roll button
		// off. Any other game drops its previous roll detail.
		if (game.status.equalsIgnoreCase("TIMEOUT")) {
			disableRollButtons();
			showTimeoutDialog();
		} else if (game.localSave) {
			rollButton.setEnabled(false);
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

		bonusRollView = findViewById(R.id.button_roll_bonus);
		TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
		bonusRollText.setTypeface(app.fontGrobold);
		bonusRollText.setText(R.string.re_roll);
		TextView oneGoldBonusText = (TextView) findViewById(R.id.one_gold_bonus_text);
		oneGoldBonusText.setTypeface(app.fontGrobold);
		bonusRollView.setOnClickListener(this);

		// The layout is shared with the practice screens, whose watermark does not apply here.
		findViewById(R.id.watermark_text).setVisibility(View.GONE);
		findViewById(R.id.help_hint_layout).setVisibility(View.GONE);

		// Needs roundAdapter from above and the rounds already built by loadGameDetails.
		refreshRounds();
	}

	@Override
	protected void initSpeech() {
		clickSound = MediaPlayer.create(this, R.raw.click);
		blipSound = MediaPlayer.create(this, R.raw.play_blip);
		strikeSound = MediaPlayer.create(this, R.raw.strike);
	}

	@Override
	protected void saveState() {
		try {
			clickSound.release();
			blipSound.release();
			strikeSound.release();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void resetDice() {
		holdButton.setEnabled(false);
		// Restores a turn in progress from the game: the last score, the roll count, and the held
		// dice counted by loadRollState.
		rollScore = (int) game.myLastRoundScore;
		rollCount = (int) game.numRolls;
		heldCount = 0;
		loadRollState();
		// heldCount is zeroed just before loadRollState, so keptCount takes only the held dice
		// that the restored state adds.
		keptCount = heldCount;
		showHoldScore(rollScore);
		// Unlike the delayed fade-in after a roll, the re-roll button is shown at once here, and
		// only outside local play.
		if (game.bonusGame && !game.usedBonusRoll && !game.localPlay && app.gold > 0) {
			bonusRollView.setEnabled(true);
			bonusRollView.setVisibility(View.VISIBLE);
			bonusVisible = true;
		}
	}

	@Override
	protected void resetRoundDice() {
		game.myLastRoundScore = rollScore;
		// Zeroed so that the roll button stays off until a die is kept from this roll; toggleDie
		// enables it when keptThisRoll > 0.
		keptThisRoll = 0;
		rerollUnheld();
		saveRollState();
		enableUnheldDice();
		animateUnheldDice();
		game.myRollDetail = diceValuesString();

		// With four dice kept the two rolled must bring a 1 or a 4, with five kept the last die
		// must complete the 1 and the 4; otherwise the round is lost.
		if ((keptCount == 4 && !anyDieIs(1) && !anyDieIs(4))
				|| (keptCount == 5 && !(anyDieIs(1) && anyDieIs(4)))) {
			disableUnheldDice();
			handler.postDelayed(strikeRunnable, 1000L);
			// Returning here skips the re-roll offer below, so a struck roll never offers a
			// re-roll.
			return;
		}

		if (game.bonusGame && !game.usedBonusRoll && app.gold > 0) {
			handler.postDelayed(showBonusRunnable, 600L);
		}
	}

	@Override
	protected void toggleDie(int die) {
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception ex) {
			}
		}
		boolean held;
		switch (die) {
			case 1:
				held = !holdDice1;
				if (held) selectDice1(); else deselectDice1();
				break;
			case 2:
				held = !holdDice2;
				if (held) selectDice2(); else deselectDice2();
				break;
			case 3:
				held = !holdDice3;
				if (held) selectDice3(); else deselectDice3();
				break;
			case 4:
				held = !holdDice4;
				if (held) selectDice4(); else deselectDice4();
				break;
			case 5:
				held = !holdDice5;
				if (held) selectDice5(); else deselectDice5();
				break;
			// Die 6 and any other number fall into this branch.
			default:
				held = !holdDice6;
				if (held) selectDice6(); else deselectDice6();
				break;
		}
		// Both counters move together: keeping one die after a roll with three already kept gives
		// keptThisRoll 1 and keptCount 4, which enables Roll and leaves Hold off.
		keptThisRoll += held ? 1 : -1;
		keptCount += held ? 1 : -1;
		handler.postDelayed(speakLabelRunnable, 50);

		// Hold is offered once all six dice are kept; rolling needs a die kept since the last roll.
		if (keptCount == 6) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			rollButton.setEnabled(keptThisRoll > 0);
		}
		rollButton.setText(resources.getString(R.string.roll));

		rollScore = computeScore();
		showHoldScore(rollScore);
		// Spoken 100 ms later through speakBonusLabelRunnable.
		bonusLabel = resources.getString(R.string.bank_score_is) + rollScore;
		handler.postDelayed(speakBonusLabelRunnable, 100L);

		if (game.bonusGame && !game.usedBonusRoll) {
			// Keeping the first die of a roll hides a visible re-roll button. Letting go of every
			// die kept this roll fades it back in while gold remains.
			if (keptThisRoll == 1 && bonusVisible) {
				bonusRollView.setVisibility(View.GONE);
				bonusRollView.setEnabled(false);
			} else if (keptThisRoll == 0 && app.gold > 0) {
				bonusRollView.setVisibility(View.VISIBLE);
				bonusRollView.startAnimation(fadeInAnimation);
			}
		}
	}

	@Override
	protected void clearHoldState() {
		saveRollState();
		game.myRollDetail = diceValuesString();
		// Must come before buildGameDetails, so that the finished round is part of the saved
		// rounds string.
		recordRoundScore();
		game.gameDetails = buildGameDetails();
		keptThisRoll = 0;
		// Both counters are cleared so the next round starts with no kept dice.
		keptCount = 0;
		resetDice3();
		if (app.soundOn) {
			blipSound.start();
		}
	}

	@Override
	protected void resetBonusState() {
		// Marks the re-roll as spent for this round; resetTurn clears the mark so the next round
		// can offer it again.
		game.usedBonusRoll = true;
		if (!hasUnlimitedGold) {
			game.myBonusRolls = 1;
		}
		bonusRollView.setEnabled(false);
		bonusRollView.startAnimation(fadeOutAnimation);
	}

	@Override
	protected void resetTurn() {
		refreshRounds();
		showHoldLabel();
		hideAllDice();
		keptThisRoll = 0;
		keptCount = 0;
		rollScore = 0;
		game.usedBonusRoll = false;
	}

	@Override
	protected void finishRoll() {
		String saved = tournamentDetails.getRounds();
		// Counts the saved rounds without the +1 that loadGameDetails adds: "12,0,24" gives 3, and
		// null gives 0.
		game.roundCount = saved == null ? 0 : saved.split(",").length;
	}

	@Override
	protected void clearRound() {
		refreshRounds();
		rollButton.setEnabled(false);
		showEntryFinishedDialog();
	}

	/**
	 * This and the hooks below are left empty on this screen.
	 */
	@Override
	protected void showScoreExplanation(View parent) {
	}

	@Override
	protected void showPossibleMoves() {
	}

	@Override
	protected void showOpenSpots() {
	}

	@Override
	protected void updateDisplay() {
	}

	@Override
	protected void refreshBoard() {
	}

	@Override
	protected void setFinishedState(int cameFrom) {
	}

	@Override
	protected void showRoundIntro() {
	}

	@Override
	protected void hideDiceDetails() {
	}

	@Override
	protected void resetRoundState() {
	}

	/** Each item is one row of three rounds, laid out as in pig_tournament_item. */
	class RoundAdapter extends ArrayAdapter<OneFourTwentyFourTournamentRoundDTO[]> {

		public RoundAdapter(Context context) {
			// Passes resource id 0 because getView inflates pig_tournament_item itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list offers one; each row fills its three cells from the
			// three slots of the item.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pig_tournament_item, null);
			}
			OneFourTwentyFourTournamentRoundDTO[] row = getItem(position);
			bindCell(convertView, R.id.cell_1, R.id.round_text_1, R.id.round_score_1, row[0]);
			bindCell(convertView, R.id.cell_2, R.id.round_text_2, R.id.round_score_2, row[1]);
			bindCell(convertView, R.id.cell_3, R.id.round_text_3, R.id.round_score_3, row[2]);
			return convertView;
		}

		private void bindCell(View row, int cellId, int roundId, int scoreId, OneFourTwentyFourTournamentRoundDTO round) {
			View cell = row.findViewById(cellId);
			if (round == null) {
				// INVISIBLE rather than GONE, so an empty slot keeps its space and the filled
				// cells keep their column.
				cell.setVisibility(View.INVISIBLE);
				return;
			}
			cell.setVisibility(View.VISIBLE);
			String roundText = String.format(resources.getString(R.string.round_number), round.getRound());
			TextView roundView = (TextView) row.findViewById(roundId);
			roundView.setTypeface(app.fontGrobold);
			roundView.setText(roundText);
			TextView scoreView = (TextView) row.findViewById(scoreId);
			scoreView.setTypeface(app.fontGrobold);
			scoreView.setText(round.getScore());
			// Rounds not yet played are read out as not played yet instead of as "-".
			if (round.getScore().equalsIgnoreCase("-")) {
				scoreView.setContentDescription(roundText + "," + resources.getString(R.string.vo_not_played_yet));
			} else {
				scoreView.setContentDescription(roundText + ", " + round.getScore());
			}
		}
	}
}
