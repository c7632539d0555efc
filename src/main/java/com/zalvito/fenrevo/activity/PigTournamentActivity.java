/*
 * Runs a Pig dice tournament screen in which one die is rolled again and again, adding each face
 * to the round score until the player holds or rolls a 1 (the pig). Per-round scores live in the
 * rounds array. loadRounds fills it from the game's JSON details with Jackson, and
 * buildGameDetails writes it back. PigTournamentRoundAdapter and RoundRowHolder show the rounds
 * three per row in a ListView. The roll, hold and round-end steps are overrides of
 * BaseTournamentActivity hooks that share lastRoll, rollScore and the game fields. A background
 * thread advances a TweenEngine on the UI thread to animate the big die.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dice.helpers.DiceUtils;

import images.ResourceImageSize;

import tween.ViewTarget;
import tween.ViewTargetAccessor;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.PigTournamentDTO;
import com.zalvito.fenrevo.dto.dice.PigTournamentRoundDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import tween.TweenSequence;
import tween.Tween;
import tween.TweenEngine;
import easing.Ease;

public class PigTournamentActivity extends BaseTournamentActivity {

	/**
	 * Loop condition for the timer thread started in startTimerThread; onDestroy clears it so the
	 * thread ends.
	 */
	private boolean running = true;
	/**
	 * Tournament parsed from game.gameDetails, or a fresh one; buildGameDetails overwrites its
	 * rounds string before serializing it.
	 */
	PigTournamentDTO pigTournament = null;
	/**
	 * One entry per tournament round, with the score held as a string and "-" meaning not yet
	 * played; index game.roundCount - 1 is the round in play.
	 */
	PigTournamentRoundDTO[] rounds;
	protected TweenEngine frameTimer;

	/**
	 * Face of the most recent roll, 1 to 6, where 1 is the pig; 0 until the first roll of this
	 * activity.
	 */
	int lastRoll = 0;

	// Views
	ImageView diceRollImage;
	ImageView bigPigImage;
	ListView roundListView;
	/**
	 * Each adapter item is an array of three rounds that fills one list row.
	 */
	PigTournamentRoundAdapter roundAdapter;

	// Animations
	Animation pigAnimation;

	// Sounds
	MediaPlayer squealPlayer;
	MediaPlayer snortPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pig_tournament);

		// Grab global reference to the App object
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		handler = new Handler();

		layoutInflater = getLayoutInflater();
		resources = getResources();

		// Grab the game object which was passed to this activity
		extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
		deletedGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

		AnimationUtils.loadAnimation(this, R.anim.dice_roll_animation);
		pigAnimation = AnimationUtils.loadAnimation(this, R.anim.pig_animation);
		AnimationUtils.loadAnimation(this, R.anim.fade_in);
		buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// Order matters: initGameState creates the tween engine, loadRounds builds rounds, and
		// initViews reads rounds.length, so rounds must exist before the views are set up.
		initGameState();
		loadRounds();
		initViews(savedInstanceState);
		restoreLocalGame();

		// If the game timed out, disable rolling and tell the player
		if (game.status.equalsIgnoreCase("TIMEOUT")) {
			disableRollButtons();
			showTimeoutDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the tween timer loop on its next check; the try below swallows failures such as a
		// player that initSpeech never created.
		running = false;
		try {
			squealPlayer.release();
			snortPlayer.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds the round table from the comma-separated scores in the saved details, sized by
	 * game.tournamentRoundCount. For example, with rounds "12,0,7" and 5 tournament rounds, the
	 * table is 12,0,7,-,- and roundCount becomes 4, the next unplayed round. A null rounds string
	 * gives zero played rounds and roundCount 1.
	 */
	protected void loadRounds() {
		// If we have a tournament already, load it
		if (game.gameDetails != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				pigTournament = mapper.readValue(game.gameDetails, PigTournamentDTO.class);
				String[] ssRounds = pigTournament.getRounds() != null
						? pigTournament.getRounds().split(",") : new String[0];
				game.roundCount = ssRounds.length + 1;
				rounds = new PigTournamentRoundDTO[(int) game.tournamentRoundCount];

				for (int i = 0; i < game.tournamentRoundCount; i++) {
					PigTournamentRoundDTO row = new PigTournamentRoundDTO();
					row.setRound(i + 1);
					if (i < ssRounds.length) {
						row.setScore(ssRounds[i]);
					} else {
						row.setScore("-");
					}
					rounds[i] = row;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// With no saved details, every round starts unplayed and roundCount is left as the
			// game already holds it.
			pigTournament = new PigTournamentDTO();
			rounds = new PigTournamentRoundDTO[(int) game.tournamentRoundCount];

			for (int i = 0; i < game.tournamentRoundCount; i++) {
				PigTournamentRoundDTO row = new PigTournamentRoundDTO();
				row.setRound(i + 1);
				row.setScore("-");
				rounds[i] = row;
			}
		}
	}

	/**
	 * Joins played scores in order until the first "-" and stores them on pigTournament before
	 * serializing it. For example, 12,0,7,-,- becomes "12,0,7". With no played round the string
	 * stays null, which loadRounds reads back as zero rounds. It returns null if Jackson fails.
	 */
	@Override
	protected String buildGameDetails() {
		String rounds = null;
		int i = 0;

		for (PigTournamentRoundDTO round : this.rounds) {
			round.getScore();
			if (round.getScore().equalsIgnoreCase("-")) {
				break;
			} else {
				if (i == 0) {
					rounds = round.getScore();
				} else {
					rounds += "," + round.getScore();
				}
				i++;
			}
		}

		pigTournament.setRounds(rounds);
		String gameDetails = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			gameDetails = mapper.writeValueAsString(pigTournament);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return gameDetails;
	}

	/**
	 * Clears the board for a new turn: resets the hold label, hides the pig or the big die, and
	 * puts the unrolled image back on each roll_N slot.
	 */
	@Override
	protected void resetTurn() {
		// Show the button label with the appropriate score they could get added
		showHoldLabel();

		// If the last roll was pig, move the pig away so the dice are not
		// covered up.
		if (lastRoll == 1) {
			setPigVisible(View.INVISIBLE);
		} else {
			// Hide any die faces the user rolled
			setFinishedState(View.INVISIBLE);
		}

		// Caps at 20, the same bound refreshBoard and setDieFace use for the roll_N image views
		// looked up by name.
		if (rollCount > 20) {
			rollCount = 20;
		}

		// Reset the numbered dice displayed to unrolled dice
		for (int i = 0; i < rollCount; i++) {
			String diceResourceName = "roll_" + (i + 1);
			ImageView imageView = (ImageView) findViewById(getResources().getIdentifier(
					diceResourceName, "id", getPackageName()));
			imageView.setImageResource(R.drawable.green_dice_pig);
		}

		populateRoundRows();
	}

	/**
	 * Rolls one die with DiceUtils.randomInt(1, 6). A non-pig face is added to rollScore; for
	 * example, 8 plus a roll of 4 shows a hold score of 12.
	 */
	@Override
	protected void resetRoundDice() {
		lastRoll = DiceUtils.randomInt(1, 6);

		// Add any points that were won (or none if pig was rolled)
		if (lastRoll != 1) {
			rollScore += lastRoll;
			showHoldScore(rollScore);
		} else {
			// Reset any score for the round
			if (!game.bonusGame) {
				rollScore = 0;
				game.localPlay = true;
			} else {
				if (!bonusRollActive && app.gold > 0) {
					// Do nothing yet, give them a chance to use a bonus roll
				} else {
					rollScore = 0;
					game.localPlay = true;

					// Change the hold button label back
					showHoldLabel();
				}
			}
		}
		// Mirrored on the game so resetDice can restore the round score later.
		game.myLastRoundScore = rollScore;

		// Show the dice roll
		playDiceRollAnimation();

		// The spoken roll label and the spoken running total are posted with different delays so
		// they do not overlap.
		tournamentLabel = String.valueOf(lastRoll);
		handler.postDelayed(speakLabelRunnable, 150);

		// Speak the round score
		if (lastRoll != 1) {
			bonusLabel = getString(R.string.round_score_is) + String.valueOf(rollScore);
			handler.postDelayed(speakBonusLabelRunnable, 1500);
		}

		// If the dice are undefined, this is a new roll set the game details
		// with the first roll
		if (game.myRollDetail == null || game.myRollDetail.isEmpty()) {
			// On the first roll of a bonus game, the bonus-roll layout is moved down by the
			// container's height.
			if (game.bonusGame) {
				useBonusRollLayout.animate().setDuration(1);
				int yDown = mainContainer.getHeight();
				useBonusRollLayout.animate().y(yDown);
			}

			game.myRollDetail = String.valueOf(lastRoll);
		} else {
			// Add this roll to the game detail string
			game.myRollDetail += String.valueOf(lastRoll);
		}
	}

	@Override
	protected void resetBonusState() {
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		setFinishedState(View.INVISIBLE);
	}

	/**
	 * Schedules the board refresh, then ends the turn on a pig or re-enables the buttons after a
	 * delay otherwise.
	 */
	@Override
	protected void updateDisplay() {
		handler.postDelayed(refreshRunnable, 500);

		// If this game was a bonus game and we rolled a pig, allow the user
		// another bonus roll if they chose
		if (lastRoll == 1) {
			if (game.bonusGame && !bonusRollActive && app.gold > 0) {
				// Give them a chance to use a bonus roll
				showBonusRollPrompt();
			} else {
				// rollScore was already zeroed in resetRoundDice for this case, so the round is
				// recorded as 0.
				this.recordRoundScore();
				game.myLastRoundScore = 0;
				resetRoundState();
			}
		} else {
			handler.postDelayed(enableButtonsRunnable, 1000);
		}

	}

	/**
	 * Puts the face of lastRoll on the slot for the current roll count; the drawable name is
	 * app.diceName followed by the face digit.
	 */
	@Override
	protected void refreshBoard() {
		if (rollCount <= 20) {
			// Change the numbered die to the appropriate image
			String diceResourceName = "roll_" + rollCount;
			ImageView imageView = (ImageView) findViewById(getResources().getIdentifier(
					diceResourceName, "id", getPackageName()));
			if (imageView != null) {
				String rollImageName = app.diceName + lastRoll;
				imageView.setImageResource(getResources().getIdentifier(rollImageName,
						"drawable", getPackageName()));
			}
		}
	}

	/**
	 * Marks the screen busy and records the round, then runs the follow-up runnables after 1 and 2
	 * second delays so the last die stays visible.
	 */
	@Override
	protected void resetRoundState() {
		busy = true;
		scoreboardFragment.setLeaderboardDisabled(true);
		showHoldLabel();

		recordRoundScore();

		// Slight pause to let the user see the last dice
		handler.postDelayed(createPracticeGameRunnable, 1000);
		handler.postDelayed(showMovesRunnable, 1000);
		handler.postDelayed(newGameRunnable, 2000);
	}

	@Override
	protected void finishRoll() {
		recordRoundScore();
	}

	/**
	 * Writes rollScore into the current round's entry; game.roundCount must be between 1 and
	 * rounds.length. For example, roundCount 4 writes rounds[3].
	 */
	private void recordRoundScore() {
		rounds[(int) game.roundCount - 1].setScore(String.valueOf(rollScore));
	}

	// Not used in PigTournamentActivity
	@Override
	protected void showOpenSpots() {
	}

	/**
	 * On a hold, records the score, hides the big die and plays the snort sound if sound is on.
	 */
	@Override
	protected void clearHoldState() {
		recordRoundScore();

		// Hide the rolled die
		diceRollImage.setAlpha(0.0f);

		// Play a player played sound
		if (app.soundOn) {
			snortPlayer.start();
		}

		// Award a bonus roll for a big round score
		if (rollScore >= 50) {
			game.numBonusRollAwarded = 1;
			handler.postDelayed(fireworkRunnable, 500);
		}
	}

	@Override
	protected void showPossibleMoves() {
		// Not used in PigTournamentActivity
	}

	/**
	 * Plays the squeal only when both the general sound setting and the pig-squeal setting are on.
	 */
	@Override
	protected void showRoundIntro() {
		if (app.soundOn && app.pigSquealOn) {
			squealPlayer.start();
		}
	}

	/**
	 * Releases all three media players; the catch swallows errors from players that were never
	 * created.
	 */
	@Override
	protected void saveState() {
		try {
			rollingSound.release();
			squealPlayer.release();
			snortPlayer.release();
		} catch (Exception e) {
		}
	}

	/**
	 * Ends the player's entry: records and redraws the round grid, disables rolling, hides the die
	 * and shows the finished dialog.
	 */
	@Override
	protected void clearRound() {
		if (lastRoll == 1) {
			setPigVisible(View.INVISIBLE);
		}

		// Add this roundscore to the grid
		recordRoundScore();
		this.populateRoundRows();

		// Disable the roll button
		rollButton.setEnabled(false);

		// Representing players turn completed
		setFinishedState(View.GONE);

		showEntryFinishedDialog();
	}

	@Override
	// Not used in PigTournamentActivity
	protected void showScoreExplanation(View v) {
	}

	// Not used in PigTournamentActivity
	@Override
	protected void toggleDie(int index) {
	}

	/**
	 * Loads the face image for lastRoll at 400x400 into diceRollImage. It then builds a tween
	 * sequence that first makes the die tiny and transparent, fades it in, and scales it up to
	 * 1.2, down to 0.8 and back to 1.0. The sequence runs on frameTimer, which only moves while
	 * the timer thread ticks it.
	 */
	private void playDiceRollAnimation() {
		String resourceName = app.diceName + lastRoll;
		ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(
				resourceName, "drawable", getPackageName()), 400, 400);
		store.loadImage(imageSize, diceRollImage);

		ViewTarget scaleMesh = new ViewTarget();
		scaleMesh.view = diceRollImage;
		TweenSequence myTimeline = TweenSequence.create()
				.begin()
				.then(Tween.of(scaleMesh, 4, 0.0f).scale(0.0f, 0.0f)
						.ease(Ease.DEFAULT))
				.then(Tween.of(scaleMesh, 5, 0.0f).alpha(0.0f)
						.ease(Ease.DEFAULT))
				.pause()
				.then(Tween.of(scaleMesh, 5, 0.10f).alpha(1.0f)
						.ease(Ease.DEFAULT))
				.then(Tween.of(scaleMesh, 4, 0.5f).scale(1.20f, 1.20f)
						.ease(Ease.DEFAULT))
				.then(Tween.of(scaleMesh, 4, 0.3f).scale(0.8f, 0.8f)
						.ease(Ease.DEFAULT))
				.then(Tween.of(scaleMesh, 4, 0.2f).scale(1.0f, 1.0f)
						.ease(Ease.DEFAULT));

		myTimeline.start(frameTimer);
	}

	/**
	 * Any value other than View.INVISIBLE shows the pig and starts its animation; hiding also
	 * clears the animation.
	 */
	protected void setPigVisible(int visibility) {
		if (visibility == View.INVISIBLE) {
			bigPigImage.clearAnimation();
			bigPigImage.setVisibility(View.INVISIBLE);
		} else {
			bigPigImage.setVisibility(View.VISIBLE);
			bigPigImage.startAnimation(pigAnimation);
		}
	}

	/**
	 * Used when a pig is rolled: hides the big die and brings the animated pig into view.
	 */
	@Override
	protected void hideDiceDetails() {
		// Hide the cartoon dice behind the pig
		setFinishedState(View.INVISIBLE);

		// Show the pig
		setPigVisible(View.VISIBLE);
	}

	/**
	 * Ignores the visibility argument and always hides the big die through its alpha, so callers
	 * passing View.GONE or View.INVISIBLE get the same result.
	 */
	@Override
	protected void setFinishedState(int visibility) {
		diceRollImage.setAlpha(0.0f);
	}

	/**
	 * Registers ViewTargetAccessor so tweens built on a ViewTarget can drive its view.
	 */
	private void initGameState() {
		frameTimer = new TweenEngine();
		startTimerThread();
		Tween.registerAccessor(ViewTarget.class, new ViewTargetAccessor());
	}

	// Drives the tween timer from a background thread, about every 16 ms
	private void startTimerThread() {

		// The first pass only stores the start time. Each later pass posts the elapsed seconds to
		// the UI thread, because advancing tweens touches views. For example, ticks 16 ms apart
		// give a delta of 0.016.
		new Thread(new Runnable() {
			private long lastTick = -1;

			@Override
			public void run() {
				while (running) {
					if (lastTick > 0) {
						final long curTime = System.currentTimeMillis();
						final float deltaTime = (curTime - lastTick) / 1000.0f;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								frameTimer.advance(deltaTime);
							}
						});
						lastTick = curTime;
					} else {
						lastTick = System.currentTimeMillis();
					}
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Creates the squeal and snort players used by showRoundIntro and clearHoldState.
	 */
	@Override
	protected void initSpeech() {
		squealPlayer = MediaPlayer.create(this, R.raw.squeal);
		snortPlayer = MediaPlayer.create(this, R.raw.snort);
	}

	/**
	 * Needs rounds to be built, since it fills the round list straight away. It also loads the pig
	 * image at 1000x1000 and preloads the six big die faces at 400x400.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		roundListView = (ListView) this.findViewById(android.R.id.list);
		roundAdapter = new PigTournamentRoundAdapter(this);
		roundListView.setAdapter(roundAdapter);
		if (rounds.length > 0) {
			populateRoundRows();
		}

		diceRollImage = (ImageView) findViewById(R.id.image_dice_roll);
		bigPigImage = (ImageView) findViewById(R.id.image_big_pig);
		ResourceImageSize pig = new ResourceImageSize(R.drawable.big_pig, 1000, 1000);
		store.loadImage(pig, bigPigImage);

		ResourceImageSize bigDice1 = new ResourceImageSize(R.drawable.big_1, 400, 400);
		store.preload(bigDice1);
		ResourceImageSize bigDice2 = new ResourceImageSize(R.drawable.big_2, 400, 400);
		store.preload(bigDice2);
		ResourceImageSize bigDice3 = new ResourceImageSize(R.drawable.big_3, 400, 400);
		store.preload(bigDice3);
		ResourceImageSize bigDice4 = new ResourceImageSize(R.drawable.big_4, 400, 400);
		store.preload(bigDice4);
		ResourceImageSize bigDice5 = new ResourceImageSize(R.drawable.big_5, 400, 400);
		store.preload(bigDice5);
		ResourceImageSize bigDice6 = new ResourceImageSize(R.drawable.big_6, 400, 400);
		store.preload(bigDice6);
	}

	/**
	 * Restores a turn in progress from the saved round score and the roll-digit string. For
	 * example, "3451" sets rollCount to 4 and shows faces 3, 4, 5 and 1. The local lastRoll
	 * shadows the field, so the field keeps its value. myRollDetail must not be null here.
	 */
	@Override
	protected void resetDice() {
		// Show the current round score
		rollScore = (int) game.myLastRoundScore;
		showHoldScore(rollScore);

		// Show the dice in their previous positions
		String gameDetails = game.myRollDetail;

		int diceRolled = 0;
		rollCount = gameDetails.length();
		int i, lastRoll = 0;
		for (i = 0; i < rollCount; i++) {
			lastRoll = Character.getNumericValue(gameDetails.charAt(i));
			diceRolled++;

			// Set the image for the die
			setDieFace(diceRolled, lastRoll);
		}

		// If the user rolled a 1 and they have
		// a bonus game pending, show the bonus roll prompt
		if (lastRoll == 1 && game.bonusGame && !game.usedBonusRoll && !game.localPlay) {
			pendingBonusRoll = true;
		}
	}

	/**
	 * Groups rounds three per row. For example, 7 rounds become [1,2,3], [4,5,6] and
	 * [7,null,null]. Change notification is switched off during the rebuild and sent once at the
	 * end.
	 */
	private void populateRoundRows() {
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();
		PigTournamentRoundDTO[] row = new PigTournamentRoundDTO[3];
		int rowIndex = 0;
		int roundNumber = 0;
		for (PigTournamentRoundDTO round : rounds) {
			roundNumber++;
			round.setRound(roundNumber);
			row[rowIndex++] = round;

			if (rowIndex >= 3) {
				roundAdapter.add(row);
				row = new PigTournamentRoundDTO[3];
				rowIndex = 0;
			}
		}

		// Add the last, partly filled row
		if (rowIndex < 3 && rowIndex > 0) {
			roundAdapter.add(row);
		}

		roundAdapter.notifyDataSetChanged();

		// Scrolls only when roundCount is a multiple of 3; for example, roundCount 6 scrolls to
		// position 2.
		long rows = game.roundCount % 3;
		long numRows = game.roundCount / 3;
		// Smooth scroll down to the last row
		if (rows == 0)
			roundListView.smoothScrollToPosition((int) numRows);

	}

	/**
	 * A positive score shows the formatted hold score; zero or less falls back to the plain hold
	 * label.
	 */
	private void showHoldScore(int score) {
		if (score > 0) {
			String suffix = resources.getString(R.string.hold_score, score);
			holdButton.setText(suffix);
		} else {
			showHoldLabel();
		}
	}

	private void showHoldLabel() {
		String suffix = resources.getString(R.string.hold);
		holdButton.setText(suffix);
	}

	/**
	 * Indexes above 20 are skipped; lower ones look up the roll_N view and set the face image for
	 * rollValue.
	 */
	private void setDieFace(int index, int rollValue) {
		if (index <= 20) {
			String diceResourceName = "roll_" + index;
			ImageView diceImageView = (ImageView) findViewById(getResources().getIdentifier(
					diceResourceName, "id", getPackageName()));

			String rollImageName = app.diceName + rollValue;
			int resourceId = getResources().getIdentifier(rollImageName, "drawable",
					getPackageName());
			diceImageView.setImageResource(resourceId);
		}
	}

	/**
	 * Creates each row view once and reuses it through its tag holder, so only binding runs for
	 * recycled rows.
	 */
	class PigTournamentRoundAdapter extends ArrayAdapter<PigTournamentRoundDTO[]> {

		public PigTournamentRoundAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			RoundRowHolder roundRowHolder = null;

			if (rowView == null) {
				rowView = layoutInflater.inflate(R.layout.pig_tournament_item, null);
				roundRowHolder = new RoundRowHolder(rowView);
				rowView.setTag(roundRowHolder);
			} else {
				roundRowHolder = (RoundRowHolder) rowView.getTag();
			}

			PigTournamentRoundDTO[] rounds = getItem(position);
			roundRowHolder.bindRound(rounds);

			return rowView;
		}
	}

	/**
	 * Holds the three round cells of one row, each with a round label, a score text and a pig
	 * icon; all texts use app.fontGrobold.
	 */
	class RoundRowHolder {
		private View cell1;
		private TextView roundText1;
		private TextView scoreText1;
		private ImageView piggedIcon1;

		private View cell2;
		private TextView roundText2;
		private TextView scoreText2;
		private ImageView piggedIcon2;

		private View cell3;
		private TextView roundText3;
		private TextView scoreText3;
		private ImageView piggedIcon3;

		public RoundRowHolder(View body) {

			scoreText1 = (TextView) body.findViewById(R.id.round_score_1);
			scoreText1.setTypeface(app.fontGrobold);

			roundText1 = (TextView) body.findViewById(R.id.round_text_1);
			roundText1.setTypeface(app.fontGrobold);

			piggedIcon1 = (ImageView) body.findViewById(R.id.round_pigged_1);
			cell1 = body.findViewById(R.id.cell_1);

			// 2
			scoreText2 = (TextView) body.findViewById(R.id.round_score_2);
			scoreText2.setTypeface(app.fontGrobold);

			roundText2 = (TextView) body.findViewById(R.id.round_text_2);
			roundText2.setTypeface(app.fontGrobold);

			piggedIcon2 = (ImageView) body.findViewById(R.id.round_pigged_2);
			cell2 = body.findViewById(R.id.cell_2);

			// 3
			scoreText3 = (TextView) body.findViewById(R.id.round_score_3);
			scoreText3.setTypeface(app.fontGrobold);

			roundText3 = (TextView) body.findViewById(R.id.round_text_3);
			roundText3.setTypeface(app.fontGrobold);

			piggedIcon3 = (ImageView) body.findViewById(R.id.round_pigged_3);
			cell3 = body.findViewById(R.id.cell_3);
		}

		/**
		 * Each of the three cells is bound the same way. A null entry makes the cell invisible but
		 * keeps its space in the row. A "-" shows as unplayed, a positive score shows its number,
		 * and any other number shows the pig icon. The spoken descriptions use the same round
		 * label.
		 */
		public void bindRound(PigTournamentRoundDTO[] rounds) {

			PigTournamentRoundDTO round1 = rounds[0];
			PigTournamentRoundDTO round2 = rounds[1];
			PigTournamentRoundDTO round3 = rounds[2];

			// 1
			if (round1 != null) {
				cell1.setVisibility(View.VISIBLE);
				String roundNumber = String.format(resources.getString(R.string.round_number),
						round1.getRound());
				roundText1.setText(roundNumber);
				scoreText1.setContentDescription(String.format(
						resources.getString(R.string.round_number), round1.getRound())
						+ ", " + round1.getScore());

				if (round1.getScore().equalsIgnoreCase("-")) {
					scoreText1.setText(round1.getScore());
					scoreText1.setVisibility(View.VISIBLE);
					scoreText1.setContentDescription(String.format(
							resources.getString(R.string.round_number), round1.getRound())
							+ ","
							+ resources.getString(R.string.vo_not_played_yet));
					piggedIcon1.setVisibility(View.GONE);
				} else if (Integer.parseInt(round1.getScore()) > 0) {
					scoreText1.setText(round1.getScore());
					scoreText1.setVisibility(View.VISIBLE);
					piggedIcon1.setVisibility(View.GONE);
				} else {
					scoreText1.setVisibility(View.GONE);
					piggedIcon1.setImageResource(R.drawable.pig_tournament);
					piggedIcon1.setVisibility(View.VISIBLE);
					piggedIcon1.setContentDescription(String.format(
							resources.getString(R.string.round_number), round1.getRound())
							+ "," + resources.getString(R.string.vo_pig));
				}
			} else {
				cell1.setVisibility(View.INVISIBLE);
			}

			// 2
			if (round2 != null) {
				cell2.setVisibility(View.VISIBLE);
				String roundNumber = String.format(resources.getString(R.string.round_number),
						round2.getRound());
				roundText2.setText(roundNumber);
				scoreText2.setContentDescription(String.format(
						resources.getString(R.string.round_number), round2.getRound())
						+ ", " + round2.getScore());

				if (round2.getScore().equalsIgnoreCase("-")) {
					scoreText2.setText(round2.getScore());
					scoreText2.setVisibility(View.VISIBLE);
					scoreText2.setContentDescription(String.format(
							resources.getString(R.string.round_number), round2.getRound())
							+ ","
							+ resources.getString(R.string.vo_not_played_yet));
					piggedIcon2.setVisibility(View.GONE);
				} else if (Integer.parseInt(round2.getScore()) > 0) {
					scoreText2.setText(round2.getScore());
					piggedIcon2.setVisibility(View.GONE);
					scoreText2.setVisibility(View.VISIBLE);
				} else {
					scoreText2.setVisibility(View.GONE);
					piggedIcon2.setImageResource(R.drawable.pig_tournament);
					piggedIcon2.setVisibility(View.VISIBLE);
					piggedIcon2.setContentDescription(String.format(
							resources.getString(R.string.round_number), round2.getRound())
							+ "," + resources.getString(R.string.vo_pig));
				}
			} else {
				cell2.setVisibility(View.INVISIBLE);
			}

			// 3
			if (round3 != null) {
				cell3.setVisibility(View.VISIBLE);
				String roundNumber = String.format(resources.getString(R.string.round_number),
						round3.getRound());
				roundText3.setText(roundNumber);
				scoreText3.setContentDescription(String.format(
						resources.getString(R.string.round_number), round3.getRound())
						+ ", " + round3.getScore());

				if (round3.getScore().equalsIgnoreCase("-")) {
					scoreText3.setText(round3.getScore());
					scoreText3.setVisibility(View.VISIBLE);
					scoreText3.setContentDescription(String.format(
							resources.getString(R.string.round_number), round3.getRound())
							+ ","
							+ resources.getString(R.string.vo_not_played_yet));
					piggedIcon3.setVisibility(View.GONE);
				} else if (Integer.parseInt(round3.getScore()) > 0) {
					scoreText3.setText(round3.getScore());
					piggedIcon3.setVisibility(View.GONE);
					scoreText3.setVisibility(View.VISIBLE);
				} else {
					scoreText3.setVisibility(View.GONE);
					piggedIcon3.setImageResource(R.drawable.pig_tournament);
					piggedIcon3.setVisibility(View.VISIBLE);
					piggedIcon3.setContentDescription(String.format(
							resources.getString(R.string.round_number), round3.getRound())
							+ "," + resources.getString(R.string.vo_pig));
				}
			} else {
				cell3.setVisibility(View.INVISIBLE);
			}
		}
	}
}
