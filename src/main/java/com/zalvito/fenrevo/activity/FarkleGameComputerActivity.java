/*
 * Runs a Farkle dice game between the local player and a computer opponent, driving the runnables,
 * buttons, scoreboard and speech queue inherited from its base game activity. A player roll goes
 * through beginRoll, which rerolls the unheld dice, saves them as JSON, shows them with staggered
 * animations and checks for a farkle. Taps on dice go through selectDie, which rescores the picked
 * dice and sets the roll and bank button text. When the player's turn ends, startTheirTurn opens a
 * round row and playComputerTurn simulates the whole computer turn at once into a list of roll
 * states. advanceComputerRoll and playComputerRoll then replay that list step by step through
 * delayed Handler posts until startPlayerTurn hands control back. The per-die value, held and
 * locked fields, the Jackson-serialized round and roll DTOs, and the order of the Handler queue
 * are the state every step shares.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleComputerRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleGameDTO;
import com.zalvito.fenrevo.dto.dice.FarklePossibleScoresDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRoundDTO;
import com.zalvito.fenrevo.widget.AutoResizeTextView;

import app.dice.helpers.DiceUtils;
import app.dice.helpers.SoundHelper;
import images.ResourceImageSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The six dice are kept as parallel groups of fields rather than arrays, so any per-die change has
 * to be repeated for dice 1 to 6 to keep them in step.
 */
public class FarkleGameComputerActivity extends BaseGameComputerActivity {

	private static final String TAG = FarkleGameComputerActivity.class.getSimpleName();

	/**
	 * Rounds of this game, parsed from game.gameDetails in loadGameState and written back by
	 * buildGameDetails; setupViews reads its round list, so loadGameState has to run before it.
	 */
	FarkleGameDTO gameDto = null;

	/**
	 * The player's latest roll as saved by saveRollState into game.localRollState;
	 * restoreRollState reads it back when the game resumes from a local save, and hasScoringRoll
	 * checks it in nextTurn.
	 */
	FarkleRollStateDTO rollState;

	ImageView dice1View;

	ImageView dice2View;

	ImageView dice3View;

	ImageView dice4View;

	ImageView dice5View;

	ImageView dice6View;

	/**
	 * Overlays for dice held from an earlier roll of the turn; updateDiceEnabledState shows them
	 * and disables the matching die view, while resetSelection and clearDice hide them.
	 */
	View dice1Selected;

	View dice2Selected;

	View dice3Selected;

	View dice4Selected;

	View dice5Selected;

	View dice6Selected;

	/**
	 * Highlights for dice picked in the current roll; selectDie and toggleDie flip them together
	 * with the held flag.
	 */
	View dice1Highlight;

	View dice2Highlight;

	View dice3Highlight;

	View dice4Highlight;

	View dice5Highlight;

	View dice6Highlight;

	/**
	 * One slot per die with the value text of each die picked this roll, or null; appendRollDetail
	 * joins the non-null slots, and beginRoll reads a null array as the first roll of a turn.
	 */
	String[] selectedDiceStrings;

	/**
	 * True while a die is picked or held; rollPlayerDice does not reroll held dice and
	 * animateComputerHolds does not redraw them.
	 */
	boolean dice1Held = false;

	boolean dice2Held = false;

	boolean dice3Held = false;

	boolean dice4Held = false;

	boolean dice5Held = false;

	boolean dice6Held = false;

	/**
	 * Set during the computer replay for dice held in the previous replayed step, so
	 * calculateNewlyHeldScore counts only the holds made in the current step; clearDice resets
	 * them.
	 */
	boolean dice1Locked = false;

	boolean dice2Locked = false;

	boolean dice3Locked = false;

	boolean dice4Locked = false;

	boolean dice5Locked = false;

	boolean dice6Locked = false;

	/**
	 * Result of the no-score check in beginRoll; startTheirTurn and resumeRound read it to hide
	 * the splat or end the turn.
	 */
	boolean farkled = false;

	/**
	 * Face values from 1 to 6, shared by the player's dice and by the computer replay, which
	 * overwrites them from each replayed roll state.
	 */
	int dice1Value = 0;

	int dice2Value = 0;

	int dice3Value = 0;

	int dice4Value = 0;

	int dice5Value = 0;

	int dice6Value = 0;

	/**
	 * Score of the dice picked in the current roll, not yet added to rollScore; beginRoll and
	 * updateScores fold it in, and updateDiceEnabledState sets it back to zero.
	 */
	int selectionScore = 0;

	AutoResizeTextView farkleRulesButton;

	TextView possibleMovesMessage;

	/**
	 * Descriptions of the scoring combinations among the enabled dice, rebuilt by
	 * buildPossibleMovesList and used for the dialog and for voice hints.
	 */
	List<String> possibleMoves;

	String possibleMovesText;

	/*
	 * Animations
	 */
	Animation dice1RollAnimation;

	/**
	 * Each die has its own Animation instance, all loaded in onCreate from the same resource.
	 */
	Animation dice2RollAnimation;

	Animation dice3RollAnimation;

	Animation dice4RollAnimation;

	Animation dice5RollAnimation;

	Animation dice6RollAnimation;

	/**
	 * Played on farkleSplatView by setSplatVisibility and animateOpponentTurn; it is loaded from
	 * the same resource as the dice rolls.
	 */
	Animation splatAnimation;

	/*
	 * Sounds
	 */
	MediaPlayer splatSound;

	/**
	 * Created in playIntroSound together with the splat and click players, and released in
	 * stopTimers and onDestroy.
	 */
	MediaPlayer cashRegisterSound;

	MediaPlayer clickSound;

	ListView roundListView;

	/**
	 * Holds the rows of the round list; refreshRoundList refills it newest round first.
	 */
	RoundAdapter roundAdapter;

	ImageView farkleSplatView;

	/**
	 * Every roll of the current computer turn, filled completely by playComputerTurn before the
	 * replay starts; advanceComputerRoll reads it by rollStepIndex.
	 */
	private List<FarkleComputerRollStateDTO> computerRollStates;

	/**
	 * Index of the next roll state to replay; startComputerTurnDelay sets it to 0 and
	 * playComputerRoll increments it after each step.
	 */
	private int rollStepIndex;

	private FarkleComputerRollStateDTO currentRollState;

	/**
	 * Round total after the step just replayed; the next step copies it into rollScore, so the
	 * bank label shows the earlier total plus the newly held dice.
	 */
	private int previousRoundScore;

	/**
	 * Number of dice shown by the last animateComputerHolds call; playComputerRoll uses it to
	 * start the hold toggles only after the last die has appeared.
	 */
	private int holdAnimationIndex;

	/**
	 * Number of toggles scheduled by the last scheduleHoldAnimations call, used to time the next
	 * replay step after the last toggle.
	 */
	private int selectionAnimationIndex;

	/**
	 * Set when all six dice end up held during the replay; the next step then clears the board
	 * before showing the new roll instead of resetting the roll button text.
	 */
	private boolean rollAgainPending;

	/**
	 * Any exception from a release, including one thrown for a player that was never created, is
	 * swallowed so teardown continues with the remaining players.
	 */
	@Override
	protected void stopTimers() {
		try {
			splatSound.release();
			cashRegisterSound.release();
			clickSound.release();
		} catch (Exception e) {

		}
	}

	/**
	 * Order matters here: loadGameState must fill gameDto and rollState before setupViews reads
	 * the round list, and isGameFinished is checked before the views are set up, with endGame run
	 * at the very end when it was true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_farkle_game);

		app = (FenreVoApplication) getApplication();

		requestListener = this;
		clickHandler = this;

		handler = new Handler();

		inflater = getLayoutInflater();

		resources = getResources();

		// The game and the next game id are read from a bundle nested inside the intent extras
		// under the same key as the game itself.
		extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");

		game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");

		nextGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

		navBar.setBackgroundResource(R.drawable.farkle_background);

		// Bonus games get a different navigation bar image; the background is the same for both.
		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_bonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_navbar));
		}

		dice1RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		dice2RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		dice3RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		dice4RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		dice5RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		dice6RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		splatAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		loadGameState();

		// Remembered now so that endGame can run after all views, the local save check and the
		// dice restore are done.
		boolean needLoad = isGameFinished();

		setupViews(savedInstanceState);

		checkLocalSave();

		resumed = true;

		// With a local save the player's last roll is redrawn and selectedDiceStrings becomes an
		// empty array, so the next beginRoll appends roll detail instead of handling a first roll.
		if (game.localSave) {
			restoreRollState();
			disableButtons();
			selectedDiceStrings = new String[6];
		} else {
			// Without a local save the stored roll detail is dropped, so nextTurn counts rolls
			// from one.
			game.myRollDetail = null;
		}

		if (needLoad) {
			endGame();
		}
	}

	/**
	 * Releases the same three sound players as stopTimers before handing off to super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		try {
			splatSound.release();
			cashRegisterSound.release();
			clickSound.release();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// setDiceTheme runs on every return to the foreground, after super.onResume.
		super.onResume();
		setDiceTheme();
	}

	/**
	 * Wrappers that let the Handler show one die after a delay, so dice appear one after another
	 * rather than all at once.
	 */
	final Runnable showDice1Task = new Runnable() {
		public void run() {
			showDice1();
		}
	};

	final Runnable showDice2Task = new Runnable() {
		public void run() {
			showDice2();
		}
	};

	final Runnable showDice3Task = new Runnable() {
		public void run() {
			showDice3();
		}
	};

	final Runnable showDice4Task = new Runnable() {
		public void run() {
			showDice4();
		}
	};

	final Runnable showDice5Task = new Runnable() {
		public void run() {
			showDice5();
		}
	};

	final Runnable showDice6Task = new Runnable() {
		public void run() {
			showDice6();
		}
	};

	/**
	 * Wrappers that pick one die during the computer replay; scheduleHoldAnimations posts them 400
	 * ms apart.
	 */
	final Runnable toggleDice1Task = new Runnable() {
		public void run() {
			toggleDie(1);
		}
	};

	final Runnable toggleDice2Task = new Runnable() {
		public void run() {
			toggleDie(2);
		}
	};

	final Runnable toggleDice3Task = new Runnable() {
		public void run() {
			toggleDie(3);
		}
	};

	final Runnable toggleDice4Task = new Runnable() {
		public void run() {
			toggleDie(4);
		}
	};

	final Runnable toggleDice5Task = new Runnable() {
		public void run() {
			toggleDie(5);
		}
	};

	final Runnable toggleDice6Task = new Runnable() {
		public void run() {
			toggleDie(6);
		}
	};

	/**
	 * Posted by beginRoll 675 ms after a roll, so the hints are appended after the dice values
	 * that the show methods queued.
	 */
	final Runnable showPossibleMovesTask = new Runnable() {
		public void run() {
			announcePossibleMoves();
		}
	};

	/**
	 * Posted once per replay step; each run shows the next computer roll state.
	 */
	final Runnable advanceRollTask = new Runnable() {
		public void run() {
			advanceComputerRoll();
		}
	};

	/**
	 * Runs 200 ms after bankTurnTask at the end of a replayed computer turn to push the computer's
	 * total to the scoreboard and redraw the round list.
	 */
	final Runnable refreshBankTask = new Runnable() {
		public void run() {
			refreshTheirScore();
		}
	};

	/**
	 * Closes the computer replay and gives the turn back to the player.
	 */
	final Runnable bankTurnTask = new Runnable() {
		public void run() {
			startPlayerTurn();
		}
	};

	/**
	 * Posted together with the first advanceRollTask so the board is empty before the computer's
	 * first roll is shown.
	 */
	final Runnable clearDiceTask = new Runnable() {
		public void run() {
			clearDice();
		}
	};

	final Runnable playCashSoundTask = new Runnable() {
		public void run() {
			SoundHelper.playSound(cashRegisterSound);
		}
	};

	/**
	 * Picks the image set from app.diceName on the player's turn and from diceTheme on the
	 * computer's, looks the drawable up by name in this package, loads it at 200 by 200 and starts
	 * the roll animation. For example a value of 4 builds the name prefix followed by "4". With
	 * voice-over on, the value is queued on speechBuilder followed by a newline.
	 */
	private void showDice1() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice1Value;
		} else {
			drawableName = diceTheme + dice1Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice1View);

		dice1View.setVisibility(View.VISIBLE);
		dice1View.startAnimation(dice1RollAnimation);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice1Value) + "\n");
		}
		dice1View.setContentDescription(String.valueOf(dice1Value));
	}

	/**
	 * Same steps as showDice1 for die 2.
	 */
	private void showDice2() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice2Value;
		} else {
			drawableName = diceTheme + dice2Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice2View);

		dice2View.setVisibility(View.VISIBLE);
		dice2View.startAnimation(dice2RollAnimation);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice2Value) + "\n");
		}
		dice2View.setContentDescription(String.valueOf(dice2Value));
	}

	/**
	 * Same steps as showDice1 for die 3.
	 */
	private void showDice3() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice3Value;
		} else {
			drawableName = diceTheme + dice3Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice3View);

		dice3View.setVisibility(View.VISIBLE);
		dice3View.startAnimation(dice3RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice3Value) + "\n");
		}
		dice3View.setContentDescription(String.valueOf(dice3Value));
	}

	/**
	 * Same steps as showDice1 for die 4.
	 */
	private void showDice4() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice4Value;
		} else {
			drawableName = diceTheme + dice4Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice4View);

		dice4View.setVisibility(View.VISIBLE);
		dice4View.startAnimation(dice4RollAnimation);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice4Value) + "\n");
		}
		dice4View.setContentDescription(String.valueOf(dice4Value));
	}

	/**
	 * Same steps as showDice1 for die 5.
	 */
	private void showDice5() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice5Value;
		} else {
			drawableName = diceTheme + dice5Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice5View);

		dice5View.setVisibility(View.VISIBLE);
		dice5View.startAnimation(dice5RollAnimation);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice5Value) + "\n");
		}
		dice5View.setContentDescription(String.valueOf(dice5Value));
	}

	/**
	 * Same steps as showDice1 for die 6, except that the spoken value gets no trailing newline.
	 */
	private void showDice6() {
		final String drawableName;
		if (!theirTurn) {
			drawableName = app.diceName + dice6Value;
		} else {
			drawableName = diceTheme + dice6Value;
		}
		final ResourceImageSize resourceImageSize = new ResourceImageSize(
				getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice6View);

		dice6View.setVisibility(View.VISIBLE);
		dice6View.startAnimation(dice6RollAnimation);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(dice6Value));
		}
		dice6View.setContentDescription(String.valueOf(dice6Value));
	}

	/**
	 * Posts a toggle for each die that the current computer roll state holds and that is not yet
	 * held on screen, 400 ms apart from startDelay on. For example with startDelay 1450 and dice 2
	 * and 5 newly held, die 2 toggles at 1450 ms, die 5 at 1850 ms, and selectionAnimationIndex
	 * ends at 2. Dice already held from an earlier step are skipped, so they are not toggled off
	 * again.
	 */
	private void scheduleHoldAnimations(int startDelay) {

		selectionAnimationIndex = 0;

		if (!dice1Held && currentRollState.isHoldDice1()) {
			handler.postDelayed(toggleDice1Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

		if (!dice2Held && currentRollState.isHoldDice2()) {
			handler.postDelayed(toggleDice2Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

		if (!dice3Held && currentRollState.isHoldDice3()) {
			handler.postDelayed(toggleDice3Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

		if (!dice4Held && currentRollState.isHoldDice4()) {
			handler.postDelayed(toggleDice4Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

		if (!dice5Held && currentRollState.isHoldDice5()) {
			handler.postDelayed(toggleDice5Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

		if (!dice6Held && currentRollState.isHoldDice6()) {
			handler.postDelayed(toggleDice6Task, startDelay + (selectionAnimationIndex * 400));
			selectionAnimationIndex++;
		}

	}

	@Override
	protected void showOpenSpots() {

	}

	@Override
	protected void beginRoll() {

		// A null array marks the first roll of a turn; in a bonus game the bonus roll layout is
		// moved to the container's height, below its visible area, with a 1 ms animation.
		if (selectedDiceStrings == null) {
			if (game.bonusGame) {
				bonusRollLayout.animate().setDuration(1);
				int screenHeight = mainContainer.getHeight();
				bonusRollLayout.animate().y(screenHeight);
			}
		} else {
			// On later rolls the dice picked in the previous roll are written into the roll detail
			// before the array is replaced.
			appendRollDetail();
		}

		// A fresh array for the picks of this roll; being non-null, it also marks the turn as past
		// its first roll.
		selectedDiceStrings = new String[6];

		// The previous roll's pick becomes part of the round score before the new dice are rolled.
		rollScore += selectionScore;

		rollPlayerDice();
		// Held dice are disabled here, and the no-score check below reads only enabled dice, so
		// only the freshly rolled dice are tested.
		updateDiceEnabledState();

		// The assignment stores the check result in farkled and tests it; hasScoringSelection
		// returns true when the enabled dice hold nothing that scores. Outside a bonus game that
		// zeroes the round, passes the turn and queues the dice reset runnables.
		if (farkled = hasScoringSelection()) {
			if (!game.bonusGame) {
				rollScore = 0;
				game.myTurn = false;
				resetDice();
			} else {
				// In a bonus game the roll score is cleared only once the round has ended;
				// otherwise it is kept.
				if (roundEnded) {
					rollScore = 0;
				}
			}
		}

		// Stored after the farkle check, so a farkle records zero as the player's round score.
		game.myLastRoundScore = rollScore;

		// Draws the new dice with staggered animation and, on a farkle, disables every die so none
		// can be picked.
		animateComputerHolds(farkled);

		scoreboardFragment.showScore(rollScore);

		// find possible moves
		buildPossibleMovesList();

		// Hints are queued only when at least one scoring combination exists among the enabled
		// dice.
		if (possibleMoves.size() > 0) {
			handler.postDelayed(showPossibleMovesTask, 675);
		}
	}

	/**
	 * Returns true when the saved roll's free dice hold no scoring combination.
	 */
	public boolean hasScoringRoll() {

		// Uses the same counting test as hasScoringSelection, but on the free dice of the saved
		// rollState rather than on the die views; nextTurn calls it while restoring a bonus game.
		List<Integer> rolls = new ArrayList<Integer>();

		if (!rollState.isHoldDice1()) {
			rolls.add(rollState.getDice1());
		}

		if (!rollState.isHoldDice2()) {
			rolls.add(rollState.getDice2());
		}

		if (!rollState.isHoldDice3()) {
			rolls.add(rollState.getDice3());
		}

		if (!rollState.isHoldDice4()) {
			rolls.add(rollState.getDice4());
		}

		if (!rollState.isHoldDice5()) {
			rolls.add(rollState.getDice5());
		}

		if (!rollState.isHoldDice6()) {
			rolls.add(rollState.getDice6());
		}

		boolean isFarkle = false;

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		// Values outside 1 to 6 fall into the empty default and are not counted.
		for (int value : rolls) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		// No single 1 or 5 and no face three or more times means no basic combination; only with
		// all six dice free can three pairs or a straight still score. For example 2,2,3,3,4,6 has
		// two pairs and no straight, so it counts as a farkle and true is returned.
		if (ones < 1 && fives < 1 && twos < 3 && threes < 3 && fours < 3 && sixes < 3) {
			if (rolls.size() == 6) {
				int pairs = 0;

				if (ones == 2) {
					pairs++;
				}

				if (twos == 2) {
					pairs++;
				}

				if (threes == 2) {
					pairs++;
				}

				if (fours == 2) {
					pairs++;
				}

				if (fives == 2) {
					pairs++;
				}

				if (sixes == 2) {
					pairs++;
				}
				if (pairs == 3) {
					return false;
				}

				// look for straight

				if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
					return false;
				}
			}
			isFarkle = true;
		}

		return isFarkle;

	}

	@Override
	protected void showScoreDialog(View v) {

	}

	/**
	 * Returns true when the enabled dice hold no scoring combination.
	 */
	public boolean hasScoringSelection() {

		// Enabled views are the unheld dice after updateDiceEnabledState, so this tests only the
		// dice from the latest roll.
		List<Integer> selectedDice = new ArrayList<Integer>();

		if (dice1View.isEnabled()) {
			selectedDice.add(dice1Value);
		}

		if (dice2View.isEnabled()) {
			selectedDice.add(dice2Value);
		}

		if (dice3View.isEnabled()) {
			selectedDice.add(dice3Value);
		}

		if (dice4View.isEnabled()) {
			selectedDice.add(dice4Value);
		}

		if (dice5View.isEnabled()) {
			selectedDice.add(dice5Value);
		}

		if (dice6View.isEnabled()) {
			selectedDice.add(dice6Value);
		}

		boolean isFarkle = false;

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int value : selectedDice) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		// A single 1 or 5, or any face three or more times, skips this block and returns false;
		// for example 2,3,4,6,6,5 is scoring because of the lone 5.
		if (ones < 1 && fives < 1 && twos < 3 && threes < 3 && fours < 3 && sixes < 3) {
			if (selectedDice.size() == 6) {
				int pairs = 0;

				if (ones == 2) {
					pairs++;
				}

				if (twos == 2) {
					pairs++;
				}

				if (threes == 2) {
					pairs++;
				}

				if (fours == 2) {
					pairs++;
				}

				if (fives == 2) {
					pairs++;
				}

				if (sixes == 2) {
					pairs++;
				}
				if (pairs == 3) {
					return false;
				}

				// look for straight

				if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
					return false;
				}
			}
			isFarkle = true;
		}

		return isFarkle;
	}

	/**
	 * Toggles a die while the computer's roll is played back.
	 */
	protected void toggleDie(int diceNumber) {
		// Replay counterpart of selectDie: it speaks the die value instead of the selected word,
		// scores only dice not locked from the previous step, and leaves the buttons alone apart
		// from the roll again label.
		if (app.soundOn) {
			try {
				// A failure to play the click is ignored so the toggle still happens.
				clickSound.start();
			} catch (Exception e) {

			}
		}

		switch (diceNumber) {
		case 1:
			if (!dice1Held) {
				selectedDiceStrings[0] = String.valueOf(dice1Value);
				dice1Highlight.setVisibility(View.VISIBLE);
				dice1Held = true;
				speechText = String.valueOf(dice1Value);
				dice1View.setContentDescription(String.valueOf(dice1Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[0] = null;
				dice1Highlight.setVisibility(View.INVISIBLE);
				dice1Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice1View.setContentDescription(String.valueOf(dice1Value));
			}
			break;
		case 2:
			if (!dice2Held) {
				selectedDiceStrings[1] = String.valueOf(dice2Value);
				dice2Highlight.setVisibility(View.VISIBLE);
				dice2Held = true;
				speechText = String.valueOf(dice2Value);
				dice2View.setContentDescription(String.valueOf(dice2Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[1] = null;
				dice2Highlight.setVisibility(View.INVISIBLE);
				dice2Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice2View.setContentDescription(String.valueOf(dice2Value));
			}
			break;
		case 3:
			if (!dice3Held) {
				selectedDiceStrings[2] = String.valueOf(dice3Value);
				dice3Highlight.setVisibility(View.VISIBLE);
				dice3Held = true;
				speechText = String.valueOf(dice3Value);
				dice3View.setContentDescription(String.valueOf(dice3Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[2] = null;
				dice3Highlight.setVisibility(View.INVISIBLE);
				dice3Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice3View.setContentDescription(String.valueOf(dice3Value));
			}
			break;
		case 4:
			if (!dice4Held) {
				selectedDiceStrings[3] = String.valueOf(dice4Value);
				dice4Highlight.setVisibility(View.VISIBLE);
				dice4Held = true;
				speechText = String.valueOf(dice4Value);
				dice4View.setContentDescription(String.valueOf(dice4Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[3] = null;
				dice4Highlight.setVisibility(View.INVISIBLE);
				dice4Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice4View.setContentDescription(String.valueOf(dice4Value));
			}
			break;
		case 5:
			if (!dice5Held) {
				selectedDiceStrings[4] = String.valueOf(dice5Value);
				dice5Highlight.setVisibility(View.VISIBLE);
				dice5Held = true;
				speechText = String.valueOf(dice5Value);
				dice5View.setContentDescription(String.valueOf(dice5Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[4] = null;
				dice5Highlight.setVisibility(View.INVISIBLE);
				dice5Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice5View.setContentDescription(String.valueOf(dice5Value));
			}
			break;
		case 6:
			if (!dice6Held) {
				selectedDiceStrings[5] = String.valueOf(dice6Value);
				dice6Highlight.setVisibility(View.VISIBLE);
				dice6Held = true;
				speechText = String.valueOf(dice6Value);
				dice6View.setContentDescription(String.valueOf(dice6Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[5] = null;
				dice6Highlight.setVisibility(View.INVISIBLE);
				dice6Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice6View.setContentDescription(String.valueOf(dice6Value));
			}
			break;
		default:

		}
		// The value is spoken 50 ms later and the bank total 100 ms later, so the total follows
		// the value.
		handler.postDelayed(speakMessageRunnable, 50);
		// The newly held dice are scored on their own; advanceComputerRoll has already put the
		// earlier steps' total into rollScore.
		selectionScore = calculateNewlyHeldScore();
		// All six held means the computer will reroll every die, so rollAgainPending tells the
		// next step to clear the board first.
		if (dice1Held && dice2Held && dice3Held && dice4Held && dice5Held && dice6Held) {
			rollButton.setText(resources.getString(R.string.roll_again));
			rollAgainPending = true;
		}
		// The scoreboard and the bank button both show the total of the round so far plus this
		// step's holds.
		scoreboardFragment.showScore(selectionScore + rollScore);

		showScoreInBank(selectionScore + rollScore);

		pendingSpeech = resources.getString(R.string.bank_score_is) + (selectionScore + rollScore);
		handler.postDelayed(speakSecondRunnable, 100);
	}

	@Override
	protected void selectDie(int diceNumber) {
		// A failure to play the click is ignored so the tap still takes effect.
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception e) {

			}
		}

		// Each case flips the picked state of one die, its highlight, its selectedDiceStrings slot
		// and its accessibility text together.
		switch (diceNumber) {
		case 1:
			if (!dice1Held) {
				selectedDiceStrings[0] = String.valueOf(dice1Value);
				dice1Highlight.setVisibility(View.VISIBLE);
				dice1Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice1View.setContentDescription(String.valueOf(dice1Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[0] = null;
				dice1Highlight.setVisibility(View.INVISIBLE);
				dice1Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice1View.setContentDescription(String.valueOf(dice1Value));
			}
			break;
		case 2:
			if (!dice2Held) {
				selectedDiceStrings[1] = String.valueOf(dice2Value);
				dice2Highlight.setVisibility(View.VISIBLE);
				dice2Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice2View.setContentDescription(String.valueOf(dice2Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[1] = null;
				dice2Highlight.setVisibility(View.INVISIBLE);
				dice2Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice2View.setContentDescription(String.valueOf(dice2Value));
			}
			break;
		case 3:
			if (!dice3Held) {
				selectedDiceStrings[2] = String.valueOf(dice3Value);
				dice3Highlight.setVisibility(View.VISIBLE);
				dice3Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice3View.setContentDescription(String.valueOf(dice3Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[2] = null;
				dice3Highlight.setVisibility(View.INVISIBLE);
				dice3Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice3View.setContentDescription(String.valueOf(dice3Value));
			}
			break;
		case 4:
			if (!dice4Held) {
				selectedDiceStrings[3] = String.valueOf(dice4Value);
				dice4Highlight.setVisibility(View.VISIBLE);
				dice4Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice4View.setContentDescription(String.valueOf(dice4Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[3] = null;
				dice4Highlight.setVisibility(View.INVISIBLE);
				dice4Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice4View.setContentDescription(String.valueOf(dice4Value));
			}
			break;
		case 5:
			if (!dice5Held) {
				selectedDiceStrings[4] = String.valueOf(dice5Value);
				dice5Highlight.setVisibility(View.VISIBLE);
				dice5Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice5View.setContentDescription(String.valueOf(dice5Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[4] = null;
				dice5Highlight.setVisibility(View.INVISIBLE);
				dice5Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice5View.setContentDescription(String.valueOf(dice5Value));
			}
			break;
		case 6:
			if (!dice6Held) {
				selectedDiceStrings[5] = String.valueOf(dice6Value);
				dice6Highlight.setVisibility(View.VISIBLE);
				dice6Held = true;
				speechText = resources.getString(R.string.vo_selected);
				dice6View.setContentDescription(String.valueOf(dice6Value + resources.getString(R.string.vo_selected)));
			} else {
				selectedDiceStrings[5] = null;
				dice6Highlight.setVisibility(View.INVISIBLE);
				dice6Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				dice6View.setContentDescription(String.valueOf(dice6Value));
			}
			break;
		default:

		}
		handler.postDelayed(speakMessageRunnable, 50);
		// Only dice that are both enabled and held are scored, so dice held from earlier rolls are
		// not counted again.
		selectionScore = calculateSelectedScore();
		// An unbankable pick disables the buttons; the roll button reads roll when nothing is
		// picked and invalid hand otherwise. For example picking a single 3 scores 0 and shows
		// invalid hand.
		if (!isSelectionBankable()) {
			if (!dice1Held && !dice2Held && !dice3Held && !dice4Held && !dice5Held && !dice6Held) {
				rollButton.setText(resources.getString(R.string.roll));
			} else {
				rollButton.setText(resources.getString(R.string.invalid_hand));
			}
			disableButtons();
		} else {

			// A bankable pick that holds all six dice offers roll again, since every die will be
			// rerolled.
			if (dice1Held && dice2Held && dice3Held && dice4Held && dice5Held && dice6Held) {
				rollButton.setText(resources.getString(R.string.roll_again));
			} else {
				rollButton.setText(resources.getString(R.string.roll));
			}
			enableButtons();
		}
		// Shows the unbanked total, picked score plus rollScore, on the scoreboard and on the bank
		// button.
		scoreboardFragment.showScore(selectionScore + rollScore);

		showScoreInBank(selectionScore + rollScore);

		pendingSpeech = resources.getString(R.string.bank_score_is) + (selectionScore + rollScore);
		handler.postDelayed(speakSecondRunnable, 100);

	}

	private void restoreRollState() {

		// Each value is set before its setter runs, because the setter builds the drawable name
		// from it.
		dice1Value = rollState.getDice1();

		// The setter also sets the die's enabled state and overlays from the held flag, so held
		// dice come back disabled and highlighted.
		setDice1Held(rollState.isHoldDice1());

		dice2Value = rollState.getDice2();

		setDice2Held(rollState.isHoldDice2());

		dice3Value = rollState.getDice3();

		setDice3Held(rollState.isHoldDice3());

		dice4Value = rollState.getDice4();

		setDice4Held(rollState.isHoldDice4());

		dice5Value = rollState.getDice5();

		setDice5Held(rollState.isHoldDice5());

		dice6Value = rollState.getDice6();

		setDice6Held(rollState.isHoldDice6());

	}

	protected void loadGameState() {

		// Unknown JSON fields are ignored, so extra fields in stored data do not fail parsing.
		final ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		try {
			// The round count becomes one more than the number of stored rounds; for example three
			// stored rounds give round 4. Without details a blank game DTO is used.
			if (game.gameDetails != null) {
				gameDto = mapper.readValue(game.gameDetails, FarkleGameDTO.class);
				game.roundCount = gameDto.getRounds().size();
				// resumed chooses which stored score column is the player's in refreshRoundList
				// and RoundViewHolder.bind.
				resumed = true;
				game.roundCount = game.roundCount + 1;
			} else {
				gameDto = new FarkleGameDTO();
			}
			// An empty or missing saved roll gives a blank roll state.
			if (game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			} else {
				rollState = new FarkleRollStateDTO();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new dialog on each call with a transparent window background; the dismiss button's
	 * clicks go to this activity's onClick, and the title view is stored in the shared scoreText
	 * field.
	 */
	private void showPossibleMovesDialog(String possibleMoves2) {
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		spotsCloseButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
		spotsCloseButton.setOnClickListener(this);
		spotsCloseButton.setTypeface(app.fontGrobold);
		possibleMovesMessage = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
		possibleMovesMessage.setTypeface(app.fontGrobold);
		possibleMovesMessage.setText(possibleMoves2);
		scoreText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
		scoreText.setTypeface(app.fontGrobold);
		possibleMovesDialog.show();
	}

	@Override
	protected void showPossibleMoves() {
		// The list is rebuilt from the current enabled dice, then joined one combination per line,
		// or replaced by the no-moves string when empty.
		buildPossibleMovesList();

		possibleMovesText = TextUtils.join("\n", possibleMoves);

		if (possibleMoves.isEmpty()) {
			possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
		}

		showPossibleMovesDialog(possibleMovesText);
	}

	/**
	 * Appends the hints to speechBuilder only when voice hints are on; it adds to the text the
	 * show methods queued and does not start speech itself.
	 */
	private void announcePossibleMoves() {
		if (app.voHintsOn) {
			speechBuilder.append("..." + resources.getString(R.string.vo_your_possible_moves)
					+ TextUtils.join("\n", possibleMoves));
		}
	}

	/**
	 * Every scoring helper reads the enabled state of the die views, so this has to run after each
	 * roll; the pick score also starts over at zero.
	 */
	private void updateDiceEnabledState() {
		selectionScore = 0;
		if (!dice1Held) {
			dice1View.setEnabled(true);
		} else {
			dice1View.setEnabled(false);
			dice1Selected.setVisibility(View.VISIBLE);
		}

		if (!dice2Held) {
			dice2View.setEnabled(true);
		} else {
			dice2View.setEnabled(false);
			dice2Selected.setVisibility(View.VISIBLE);
		}

		if (!dice3Held) {
			dice3View.setEnabled(true);
		} else {
			dice3View.setEnabled(false);
			dice3Selected.setVisibility(View.VISIBLE);
		}

		if (!dice4Held) {
			dice4View.setEnabled(true);
		} else {
			dice4View.setEnabled(false);
			dice4Selected.setVisibility(View.VISIBLE);
		}

		if (!dice5Held) {
			dice5View.setEnabled(true);
		} else {
			dice5View.setEnabled(false);
			dice5Selected.setVisibility(View.VISIBLE);
		}

		if (!dice6Held) {
			dice6View.setEnabled(true);
		} else {
			dice6View.setEnabled(false);
			dice6Selected.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void prepareBonusRoll() {
		// Only the roll button stays usable for the bonus roll, and every die is hidden with its
		// selection cleared.
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		hideDice();
	}

	/**
	 * Lists each scoring combination among the unheld dice of a computer roll state, with a score
	 * type and flags for the dice it uses, sorted highest score first. Types 1 to 6 are by face, 7
	 * is three pairs and 8 a straight; ones and fives score singly while other faces need three or
	 * more.
	 */
	private List<FarklePossibleScoresDTO> buildPossibleScores(FarkleComputerRollStateDTO rollState) {
		List<FarklePossibleScoresDTO> possibleScores = new ArrayList<FarklePossibleScoresDTO>();
		List<Integer> selectedDie = new ArrayList<Integer>();

		if (!rollState.isHoldDice1()) {
			selectedDie.add(rollState.getDice1());
		}

		if (!rollState.isHoldDice2()) {
			selectedDie.add(rollState.getDice2());
		}

		if (!rollState.isHoldDice3()) {
			selectedDie.add(rollState.getDice3());
		}

		if (!rollState.isHoldDice4()) {
			selectedDie.add(rollState.getDice4());
		}

		if (!rollState.isHoldDice5()) {
			selectedDie.add(rollState.getDice5());
		}

		if (!rollState.isHoldDice6()) {
			selectedDie.add(rollState.getDice6());
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int dice : selectedDie) {
			switch (dice) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		// One or two ones count 100 each; from three on the score doubles with each extra die, for
		// example three give 1000, four 2000 and six 8000.
		if (ones > 0) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(1);
			switch (ones) {
			case 1:
				possibleScore.setScore(100);
				break;
			case 2:
				possibleScore.setScore(200);
				break;
			case 3:
				possibleScore.setScore(1000);
				break;
			case 4:
				possibleScore.setScore(2000);
				break;
			case 5:
				possibleScore.setScore(4000);
				break;
			case 6:
				possibleScore.setScore(8000);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 1);

			possibleScores.add(possibleScore);
		}

		// Three of a kind scores the face times 100 and doubles for each extra die, so three twos
		// give 200 and six give 1600.
		if (twos > 2) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(2);
			switch (twos) {
			case 3:
				possibleScore.setScore(200);
				break;
			case 4:
				possibleScore.setScore(400);
				break;
			case 5:
				possibleScore.setScore(800);
				break;
			case 6:
				possibleScore.setScore(1600);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 2);

			possibleScores.add(possibleScore);
		}

		if (threes > 2) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(3);
			switch (threes) {
			case 3:
				possibleScore.setScore(300);
				break;
			case 4:
				possibleScore.setScore(600);
				break;
			case 5:
				possibleScore.setScore(1200);
				break;
			case 6:
				possibleScore.setScore(2400);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 3);

			possibleScores.add(possibleScore);
		}

		if (fours > 2) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(4);
			switch (fours) {
			case 3:
				possibleScore.setScore(400);
				break;
			case 4:
				possibleScore.setScore(800);
				break;
			case 5:
				possibleScore.setScore(1600);
				break;
			case 6:
				possibleScore.setScore(3200);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 4);

			possibleScores.add(possibleScore);
		}

		// One or two fives count 50 each; three give 500, doubling after that.
		if (fives > 0) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(5);
			switch (fives) {
			case 1:
				possibleScore.setScore(50);
				break;
			case 2:
				possibleScore.setScore(100);
				break;
			case 3:
				possibleScore.setScore(500);
				break;
			case 4:
				possibleScore.setScore(1000);
				break;
			case 5:
				possibleScore.setScore(2000);
				break;
			case 6:
				possibleScore.setScore(4000);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 5);

			possibleScores.add(possibleScore);
		}

		if (sixes > 2) {
			FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
			possibleScore.setScoreType(6);
			switch (sixes) {
			case 3:
				possibleScore.setScore(600);
				break;
			case 4:
				possibleScore.setScore(1200);
				break;
			case 5:
				possibleScore.setScore(2400);
				break;
			case 6:
				possibleScore.setScore(4800);
				break;
			default:
			}

			markMatchingDice(rollState, possibleScore, 6);

			possibleScores.add(possibleScore);
		}

		// Three pairs and the straight are checked only with six free dice and are added next to
		// the face combinations. For example 1,1,5,5,3,3 gives type 1 at 200, type 5 at 100 and
		// type 7 at 750, and sorting puts 750 first.
		if (selectedDie.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs++;
			}

			if (twos == 2) {
				pairs++;
			}

			if (threes == 2) {
				pairs++;
			}

			if (fours == 2) {
				pairs++;
			}

			if (fives == 2) {
				pairs++;
			}

			if (sixes == 2) {
				pairs++;
			}

			if (pairs == 3) {
				FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
				possibleScore.setScoreType(7);

				markMatchingDice(rollState, possibleScore, 7);

				possibleScore.setScore(750);
				possibleScores.add(possibleScore);
			}

			// look for straight

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				FarklePossibleScoresDTO possibleScore = new FarklePossibleScoresDTO();
				possibleScore.setScoreType(8);

				markMatchingDice(rollState, possibleScore, 8);

				possibleScore.setScore(1500);
				possibleScores.add(possibleScore);
			}
		}

		// Sorting puts the best option first, which applyComputerScores depends on.
		if (!possibleScores.isEmpty()) {
			Collections.sort(possibleScores, new ScoreComparator());
		}

		return possibleScores;

	}

	/**
	 * playComputerTurn uses this, after the holds are applied, as the number of dice left for the
	 * next roll; 0 means all six will be rolled again.
	 */
	private int countUnheldDice(FarkleComputerRollStateDTO rollState) {
		int count = 0;

		if (!rollState.isHoldDice1()) {
			count++;
		}

		if (!rollState.isHoldDice2()) {
			count++;
		}

		if (!rollState.isHoldDice3()) {
			count++;
		}

		if (!rollState.isHoldDice4()) {
			count++;
		}

		if (!rollState.isHoldDice5()) {
			count++;
		}

		if (!rollState.isHoldDice6()) {
			count++;
		}

		return count;

	}

	/**
	 * Adds up the face combinations in sorted order. A three-pairs or straight option replaces the
	 * running total with its own score, and every later option is dropped. For example 750, 200,
	 * 100 scores 750 and removes the other two; with 1,2,3,4,5,6 the straight at 1500 sorts first,
	 * so the 100 and 50 options are removed. The dice of the kept options are then marked held.
	 */
	private int applyComputerScores(List<FarklePossibleScoresDTO> scoringOptions, FarkleComputerRollStateDTO rollState) {
		int score = 0;

		List<FarklePossibleScoresDTO> itemsToRemove = new ArrayList<FarklePossibleScoresDTO>();

		boolean bonusScoreExists = false;

		for (FarklePossibleScoresDTO option : scoringOptions) {
			if (!bonusScoreExists) {
				switch (option.getScoreType()) {
				case 1:
					score += option.getScore();
					break;
				case 2:
					score += option.getScore();
					break;
				case 3:
					score += option.getScore();
					break;
				case 4:
					score += option.getScore();
					break;
				case 5:
					score += option.getScore();
					break;
				case 6:
					score += option.getScore();
					break;
				case 7: {
					score = option.getScore();
					bonusScoreExists = true;
					break;
				}

				case 8: {
					score = option.getScore();
					bonusScoreExists = true;
					break;
				}
				}
			} else {
				itemsToRemove.add(option);
			}
		}

		// The caller's list is changed in place, so dropped options do not mark dice as held.
		scoringOptions.removeAll(itemsToRemove);

		markHeldDice(scoringOptions, rollState);

		return score;

	}

	/**
	 * For face types only unheld dice showing that face are flagged; types 7 and 8 flag all six
	 * dice, which is correct because they only arise when all six are free.
	 */
	private void markMatchingDice(FarkleComputerRollStateDTO rollState, FarklePossibleScoresDTO possibleScore,
			int matchValue) {

		switch (matchValue) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			if (!rollState.isHoldDice1()) {
				if (rollState.getDice1() == matchValue) {
					possibleScore.setDice1(true);
				}
			}

			if (!rollState.isHoldDice2()) {
				if (rollState.getDice2() == matchValue) {
					possibleScore.setDice2(true);
				}
			}

			if (!rollState.isHoldDice3()) {
				if (rollState.getDice3() == matchValue) {
					possibleScore.setDice3(true);
				}
			}

			if (!rollState.isHoldDice4()) {
				if (rollState.getDice4() == matchValue) {
					possibleScore.setDice4(true);
				}
			}

			if (!rollState.isHoldDice5()) {
				if (rollState.getDice5() == matchValue) {
					possibleScore.setDice5(true);
				}
			}

			if (!rollState.isHoldDice6()) {
				if (rollState.getDice6() == matchValue) {
					possibleScore.setDice6(true);
				}
			}
			break;
		}

		case 7:
		case 8:
			possibleScore.setDice1(true);
			possibleScore.setDice2(true);
			possibleScore.setDice3(true);
			possibleScore.setDice4(true);
			possibleScore.setDice5(true);
			possibleScore.setDice6(true);
			break;
		}

	}

	/**
	 * Holds are only ever set here, never cleared, so dice held in earlier steps stay held in the
	 * copied state.
	 */
	private void markHeldDice(List<FarklePossibleScoresDTO> scoringOptions, FarkleComputerRollStateDTO rollState) {
		for (FarklePossibleScoresDTO option : scoringOptions) {

			if (option.isDice1()) {
				rollState.setHoldDice1(true);
			}

			if (option.isDice2()) {
				rollState.setHoldDice2(true);
			}

			if (option.isDice3()) {
				rollState.setHoldDice3(true);
			}

			if (option.isDice4()) {
				rollState.setHoldDice4(true);
			}

			if (option.isDice5()) {
				rollState.setHoldDice5(true);
			}

			if (option.isDice6()) {
				rollState.setHoldDice6(true);
			}
		}
	}

	/**
	 * Clears picked and held flags and both overlays but leaves values, visibility and locked
	 * flags as they are; rollPlayerDice calls it when all six were held so every die is rerolled.
	 */
	private void resetSelection() {
		dice1Held = false;
		dice2Held = false;
		dice3Held = false;
		dice4Held = false;
		dice5Held = false;
		dice6Held = false;

		dice1Selected.setVisibility(View.INVISIBLE);
		dice2Selected.setVisibility(View.INVISIBLE);
		dice3Selected.setVisibility(View.INVISIBLE);
		dice4Selected.setVisibility(View.INVISIBLE);
		dice5Selected.setVisibility(View.INVISIBLE);
		dice6Selected.setVisibility(View.INVISIBLE);
		dice1Highlight.setVisibility(View.INVISIBLE);
		dice2Highlight.setVisibility(View.INVISIBLE);
		dice3Highlight.setVisibility(View.INVISIBLE);
		dice4Highlight.setVisibility(View.INVISIBLE);
		dice5Highlight.setVisibility(View.INVISIBLE);
		dice6Highlight.setVisibility(View.INVISIBLE);
	}

	private void hideDice() {
		resetSelection();
		dice1View.setVisibility(View.INVISIBLE);
		dice2View.setVisibility(View.INVISIBLE);
		dice3View.setVisibility(View.INVISIBLE);
		dice4View.setVisibility(View.INVISIBLE);
		dice5View.setVisibility(View.INVISIBLE);
		dice6View.setVisibility(View.INVISIBLE);
	}

	/**
	 * Counts faces among the enabled dice the same way as hasScoringSelection and adds one string
	 * per scoring count. For example free dice 1,5,5,2,2,2 add the one one, two five and three two
	 * strings.
	 */
	private void buildPossibleMovesList() {
		possibleMoves = new ArrayList<String>();

		List<Integer> selectedDice = new ArrayList<Integer>();

		if (dice1View.isEnabled()) {
			selectedDice.add(dice1Value);
		}

		if (dice2View.isEnabled()) {
			selectedDice.add(dice2Value);
		}

		if (dice3View.isEnabled()) {
			selectedDice.add(dice3Value);
		}

		if (dice4View.isEnabled()) {
			selectedDice.add(dice4Value);
		}

		if (dice5View.isEnabled()) {
			selectedDice.add(dice5Value);
		}

		if (dice6View.isEnabled()) {
			selectedDice.add(dice6Value);
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int value : selectedDice) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		switch (ones) {
		case 1:
			possibleMoves.add(resources.getString(R.string.vo_farkle_one_one));
			break;
		case 2:
			possibleMoves.add(resources.getString(R.string.vo_farkle_two_one));
			break;
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_one));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_one));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_one));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_one));
			break;
		default:
		}

		switch (twos) {
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_two));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_two));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_two));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_two));
			break;
		default:
		}

		switch (threes) {
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_three));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_three));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_three));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_three));
			break;
		default:
		}

		switch (fours) {
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_four));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_four));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_four));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_four));
			break;
		default:
		}

		switch (fives) {
		case 1:
			possibleMoves.add(resources.getString(R.string.vo_farkle_one_five));
			break;
		case 2:
			possibleMoves.add(resources.getString(R.string.vo_farkle_two_five));
			break;
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_five));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_five));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_five));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_five));
			break;
		default:
		}

		switch (sixes) {
		case 3:
			possibleMoves.add(resources.getString(R.string.vo_farkle_three_six));
			break;
		case 4:
			possibleMoves.add(resources.getString(R.string.vo_farkle_four_six));
			break;
		case 5:
			possibleMoves.add(resources.getString(R.string.vo_farkle_five_six));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_six));
			break;
		default:
		}

		// Three pairs and straight hints are only possible when all six dice are free.
		if (selectedDice.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs++;
			}

			if (twos == 2) {
				pairs++;
			}

			if (threes == 2) {
				pairs++;
			}

			if (fours == 2) {
				pairs++;
			}

			if (fives == 2) {
				pairs++;
			}

			if (sixes == 2) {
				pairs++;
			}

			if (pairs == 3) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_pair));
			}

			// look for straight

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_straight));
			}
		}

	}

	private void disableAllDice() {
		dice1View.setEnabled(false);
		dice2View.setEnabled(false);
		dice3View.setEnabled(false);
		dice4View.setEnabled(false);
		dice5View.setEnabled(false);
		dice6View.setEnabled(false);
	}

	/**
	 * Hides every die and overlay and clears held and locked flags, so the next roll starts with
	 * six fresh dice; highlights are hidden only for dice that were held.
	 */
	private void clearDice() {
		dice1View.setVisibility(View.INVISIBLE);
		dice1Selected.setVisibility(View.INVISIBLE);
		if (dice1Held) {
			dice1Highlight.setVisibility(View.INVISIBLE);
		}
		dice1Held = false;
		dice1Locked = false;

		dice2View.setVisibility(View.INVISIBLE);
		dice2Selected.setVisibility(View.INVISIBLE);
		if (dice2Held) {
			dice2Highlight.setVisibility(View.INVISIBLE);
		}
		dice2Held = false;
		dice2Locked = false;

		dice3View.setVisibility(View.INVISIBLE);
		dice3Selected.setVisibility(View.INVISIBLE);
		if (dice3Held) {
			dice3Highlight.setVisibility(View.INVISIBLE);
		}
		dice3Held = false;
		dice3Locked = false;

		dice4View.setVisibility(View.INVISIBLE);
		dice4Selected.setVisibility(View.INVISIBLE);
		if (dice4Held) {
			dice4Highlight.setVisibility(View.INVISIBLE);
		}
		dice4Held = false;
		dice4Locked = false;

		dice5View.setVisibility(View.INVISIBLE);
		dice5Selected.setVisibility(View.INVISIBLE);
		if (dice5Held) {
			dice5Highlight.setVisibility(View.INVISIBLE);
		}
		dice5Held = false;
		dice5Locked = false;

		dice6View.setVisibility(View.INVISIBLE);
		dice6Selected.setVisibility(View.INVISIBLE);
		if (dice6Held) {
			dice6Highlight.setVisibility(View.INVISIBLE);
		}
		dice6Held = false;
		dice6Locked = false;
	}

	/**
	 * A held die is drawn disabled with both overlays; an unheld die is only enabled, with its
	 * overlays left as they were.
	 */
	private void setDieState(ImageView dieView, View selectedView, View highlightView, boolean held) {
		dieView.setVisibility(View.VISIBLE);
		if (held) {
			dieView.setEnabled(false);
			selectedView.setVisibility(View.VISIBLE);
			highlightView.setVisibility(View.VISIBLE);
		} else {
			dieView.setEnabled(true);
		}
	}

	private void setDice1Held(boolean held) {
		dice1Held = held;
		// The image always comes from app.diceName, whatever turn it is, because this restores the
		// player's own saved roll.
		final String drawableName = app.diceName + dice1Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice1View);
		setDieState(dice1View, dice1Selected, dice1Highlight, held);
		if (held) {
			dice1View.setContentDescription(String.valueOf(dice1Value + resources.getString(R.string.vo_selected)));
		} else {
			dice1View.setContentDescription(String.valueOf(dice1Value));
		}
	}

	private void setDice2Held(boolean held) {
		dice2Held = held;
		final String drawableName = app.diceName + dice2Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice2View);
		setDieState(dice2View, dice2Selected, dice2Highlight, held);
		if (held) {
			dice2View.setContentDescription(String.valueOf(dice2Value + resources.getString(R.string.vo_selected)));
		} else {
			dice2View.setContentDescription(String.valueOf(dice2Value));
		}
	}

	private void setDice3Held(boolean held) {
		dice3Held = held;
		final String drawableName = app.diceName + dice3Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice3View);
		setDieState(dice3View, dice3Selected, dice3Highlight, held);
		if (held) {
			dice3View.setContentDescription(String.valueOf(dice3Value + resources.getString(R.string.vo_selected)));
		} else {
			dice3View.setContentDescription(String.valueOf(dice3Value));
		}
	}

	private void setDice4Held(boolean held) {
		dice4Held = held;
		final String drawableName = app.diceName + dice4Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice4View);
		setDieState(dice4View, dice4Selected, dice4Highlight, held);
		if (held) {
			dice4View.setContentDescription(String.valueOf(dice4Value + resources.getString(R.string.vo_selected)));
		} else {
			dice4View.setContentDescription(String.valueOf(dice4Value));
		}
	}

	private void setDice5Held(boolean held) {
		dice5Held = held;
		final String drawableName = app.diceName + dice5Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice5View);
		setDieState(dice5View, dice5Selected, dice5Highlight, held);
		if (held) {
			dice5View.setContentDescription(String.valueOf(dice5Value + resources.getString(R.string.vo_selected)));
		} else {
			dice5View.setContentDescription(String.valueOf(dice5Value));
		}
	}

	private void setDice6Held(boolean held) {
		dice6Held = held;
		final String drawableName = app.diceName + dice6Value;
		final ResourceImageSize resourceImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName,
				"drawable", getPackageName()), 200, 200);
		store.loadImage(resourceImageSize, dice6View);
		setDieState(dice6View, dice6Selected, dice6Highlight, held);
		if (held) {
			dice6View.setContentDescription(String.valueOf(dice6Value + resources.getString(R.string.vo_selected)));
		} else {
			dice6View.setContentDescription(String.valueOf(dice6Value));
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {

		// The base setup runs first, before the dice views are looked up.
		super.setupViews(savedInstanceState);

		final TextView videoWatermark = (TextView) findViewById(R.id.watermark_text);

		videoWatermark.setTypeface(app.fontGrobold);

		dice1View = (ImageView) findViewById(R.id.dice_1);
		dice1View.setOnClickListener(this);
		// Dice start disabled and become tappable only after updateDiceEnabledState runs on a
		// roll.
		dice1View.setEnabled(false);

		dice2View = (ImageView) findViewById(R.id.dice_2);
		dice2View.setOnClickListener(this);
		dice2View.setEnabled(false);

		dice3View = (ImageView) findViewById(R.id.dice_3);
		dice3View.setOnClickListener(this);
		dice3View.setEnabled(false);

		dice4View = (ImageView) findViewById(R.id.dice_4);
		dice4View.setOnClickListener(this);
		dice4View.setEnabled(false);

		dice5View = (ImageView) findViewById(R.id.dice_5);
		dice5View.setOnClickListener(this);
		dice5View.setEnabled(false);

		dice6View = (ImageView) findViewById(R.id.dice_6);
		dice6View.setOnClickListener(this);
		dice6View.setEnabled(false);

		dice1Selected = findViewById(R.id.dice_selected_1);
		dice2Selected = findViewById(R.id.dice_selected_2);
		dice3Selected = findViewById(R.id.dice_selected_3);
		dice4Selected = findViewById(R.id.dice_selected_4);
		dice5Selected = findViewById(R.id.dice_selected_5);
		dice6Selected = findViewById(R.id.dice_selected_6);

		dice1Highlight = findViewById(R.id.dice_highlight_1);
		dice2Highlight = findViewById(R.id.dice_highlight_2);
		dice3Highlight = findViewById(R.id.dice_highlight_3);
		dice4Highlight = findViewById(R.id.dice_highlight_4);
		dice5Highlight = findViewById(R.id.dice_highlight_5);
		dice6Highlight = findViewById(R.id.dice_highlight_6);

		roundListView = (ListView) findViewById(android.R.id.list);

		roundAdapter = new RoundAdapter(this);

		roundListView.setAdapter(roundAdapter);

		// The round list is filled only when stored rounds exist.
		if (gameDto.getRounds().size() > 0) {
			refreshRoundList();
		}

		ImageView diceRoll1ImageView = (ImageView) findViewById(R.id.image_dice_roll);

		farkleSplatView = (ImageView) findViewById(R.id.image_farkle_splat);

		// The splat image is loaded at 1000 by 1000 into a view that stays hidden until
		// setSplatVisibility shows it.
		final ResourceImageSize splatImageSize = new ResourceImageSize(R.drawable.splat, 1000, 1000);

		store.loadImage(splatImageSize, farkleSplatView);

		farkleRulesButton = (AutoResizeTextView) findViewById(R.id.button_farkle_rules);
		farkleRulesButton.setOnClickListener(this);
		farkleRulesButton.setTypeface(app.fontGrobold);

	}

	protected void setSplatVisibility(int visibility) {
		// Hiding stops the splat animation first; any other value shows the view and restarts it.
		if (visibility == View.INVISIBLE) {
			farkleSplatView.clearAnimation();
			farkleSplatView.setVisibility(View.INVISIBLE);
		} else {
			farkleSplatView.setVisibility(View.VISIBLE);
			farkleSplatView.startAnimation(splatAnimation);
		}
	}

	@Override
	protected void setButtonsVisibility(int visibility) {

	}

	@Override
	protected void animateTheirTurn() {
		// Turns the splat on at the start of the computer's turn; the button visibility hook does
		// nothing in this activity.
		setButtonsVisibility(View.INVISIBLE);
		setSplatVisibility(View.VISIBLE);
	}

	@Override
	protected void startTheirTurn() {

		// The splat from a player farkle is removed before the computer's turn begins.
		if (farkled) {
			setSplatVisibility(View.INVISIBLE);
		}

		// The new round row must exist before playComputerTurn, because that method writes the
		// computer's score into the last round.
		if (!game.myTurn) {
			FarkleRoundDTO roundDTO = new FarkleRoundDTO(game.roundCount);
			roundDTO.setUserStartedScore(String.valueOf(rollScore));
			gameDto.getRounds().add(roundDTO);
		}
		refreshRoundList();

		if (!game.myTurn) {
			// theirTurn switches the dice images to diceTheme while the computer's rolls are
			// replayed.
			theirTurn = true;

			handler.postDelayed(endTurnRunnable, 750);

			// The whole computer turn is simulated at once here; the delayed replay below only
			// shows it.
			playComputerTurn();

			Log.e(TAG, "Computer roll = " + game.theirRollDetail);
			startComputerTurnDelay();
		}
	}

	/**
	 * Resets the replay state and starts the replay after 3 s; clearDiceTask is posted before
	 * advanceRollTask, so the board is cleared before the first state is drawn.
	 */
	private void startComputerTurnDelay() {
		previousRoundScore = 0;
		rollStepIndex = 0;
		currentRollState = null;
		rollScore = 0;
		rollAgainPending = false;
		handler.postDelayed(clearDiceTask, 3000);
		handler.postDelayed(advanceRollTask, 3000);
	}

	private void advanceComputerRoll() {

		/*
		 * Play Computer Roll Here
		 */
		currentRollState = computerRollStates.get(rollStepIndex);

		// Step 0 starts the round at zero. Later steps lock the dice held in the previous step and
		// restart rollScore from that step's round total. For example step 1 at 300 followed by
		// 100 in new holds shows 300 before the toggles and 400 after them.
		if (rollStepIndex == 0) {
			rollScore = 0;
		} else {

			FarkleComputerRollStateDTO lastRoll = computerRollStates.get(rollStepIndex - 1);

			if (lastRoll.isHoldDice1()) {
				this.dice1Locked = true;
			}

			if (lastRoll.isHoldDice2()) {
				this.dice2Locked = true;
			}

			if (lastRoll.isHoldDice3()) {
				this.dice3Locked = true;
			}

			if (lastRoll.isHoldDice4()) {
				this.dice4Locked = true;
			}

			if (lastRoll.isHoldDice5()) {
				this.dice5Locked = true;
			}

			if (lastRoll.isHoldDice6()) {
				this.dice6Locked = true;
			}

			rollScore = previousRoundScore;
		}

		// Saved for the next step, which copies it into rollScore.
		previousRoundScore = (int) currentRollState.getRoundScore();

		selectedDiceStrings = new String[6];

		// After a roll in which all six dice were held the board is cleared so all six show as new
		// dice.
		if (rollAgainPending) {
			clearDice();
			rollAgainPending = false;
		} else {
			rollButton.setText(resources.getString(R.string.roll));
		}
		playComputerRoll();
	}

	private void playComputerRoll() {
		// A round score of 0 in a replayed state means that roll scored nothing.
		boolean doFarkle = currentRollState.getRoundScore() == 0;

		dice1Value = currentRollState.getDice1();
		dice2Value = currentRollState.getDice2();
		dice3Value = currentRollState.getDice3();
		dice4Value = currentRollState.getDice4();
		dice5Value = currentRollState.getDice5();
		dice6Value = currentRollState.getDice6();

		if (app.soundOn) {
			try {
				rollingDiceSound.start();
			} catch (Exception e) {

			}
		}

		animateComputerHolds(doFarkle);

		// The toggles start 1 s after the roll plus 75 ms per shown die, so six shown dice give
		// 1450 ms.
		final int startDelay = 1000 + (holdAnimationIndex * 75);
		scheduleHoldAnimations(startDelay);

		// Time of the last toggle; for example 1450 ms with two toggles gives 2250 ms, and the
		// next step is posted at 2750 ms.
		int selectionAnimationDelay = startDelay + (selectionAnimationIndex * 400);

		rollStepIndex++;

		if (computerRollStates.size() > rollStepIndex) {

			handler.postDelayed(advanceRollTask, selectionAnimationDelay + 500);

		} else {

			// On the last step, a banked turn chooses follow-up runnables by the game totals: once
			// either total reaches 10000 and they differ, the bonus or farkle runnable runs
			// depending on who leads; otherwise a round over 400 posts endGameRunnable and a
			// smaller one plays the cash sound.
			if (currentRollState.getRoundScore() != 0) {

				if ((game.myTotalScore >= 10000 || game.theirTotalScore >= 10000)
						&& game.myTotalScore != game.theirTotalScore) {

					if (game.myTotalScore > game.theirTotalScore) {

						Log.e(TAG, "@@@@@ In You Won");

						handler.postDelayed(playBonusRunnable, selectionAnimationDelay);

					} else {
						Log.e(TAG, "@@@@@ In You Lost");

						handler.postDelayed(playFarkleRunnable, selectionAnimationDelay);
					}
				} else {
					Log.e(TAG, "@@@@@ In No Winner Yet");
					if (currentRollState.getRoundScore() > 400) {
						handler.postDelayed(endGameRunnable, selectionAnimationDelay);
					} else {
						handler.postDelayed(playCashSoundTask, selectionAnimationDelay);
					}

				}
			} else {
				// A zero-score final step posts turnEndRunnable and pushes the closing tasks 1 s
				// later.
				handler.postDelayed(turnEndRunnable, selectionAnimationDelay);
				selectionAnimationDelay += 1000;
			}

			// These close every computer turn, banked or not: bankTurnTask returns control to the
			// player and refreshBankTask updates the scoreboard 200 ms later.
			handler.postDelayed(bankTurnTask, selectionAnimationDelay + 500);

			handler.postDelayed(refreshBankTask, selectionAnimationDelay + 500 + 200);

		}

	}

	/**
	 * Shared by beginRoll and playComputerRoll: draws each unheld die, the first one at once and
	 * each later one 75 ms after the one before, and counts them in holdAnimationIndex.
	 */
	private void animateComputerHolds(boolean farkled) {

		holdAnimationIndex = 0;

		if (!dice1Held) {
			showDice1();
			holdAnimationIndex++;
		}

		if (!dice2Held) {
			handler.postDelayed(showDice2Task, holdAnimationIndex * 75);
			holdAnimationIndex++;
		}

		if (!dice3Held) {
			handler.postDelayed(showDice3Task, holdAnimationIndex * 75);
			holdAnimationIndex++;
		}

		if (!dice4Held) {
			handler.postDelayed(showDice4Task, holdAnimationIndex * 75);
			holdAnimationIndex++;
		}

		if (!dice5Held) {
			handler.postDelayed(showDice5Task, holdAnimationIndex * 75);
			holdAnimationIndex++;
		}

		if (!dice6Held) {
			handler.postDelayed(showDice6Task, holdAnimationIndex * 75);
			holdAnimationIndex++;
		}

		// After a farkle every die is disabled, so none can be picked.
		if (farkled) {
			disableAllDice();
		}

	}

	private void refreshTheirScore() {
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		refreshRoundList();
	}

	private void startPlayerTurn() {
		// Clears every per-turn score and selection before the player's turn starts.
		rollScore = 0;
		selectionScore = 0;
		game.myLastRoundScore = 0;
		game.myTurn = true;
		theirTurn = false;
		showBankLabel();
		// The compound assignment increments game.roundCount and uses the new value for the
		// scoreboard.
		long roundCount = game.roundCount += 1;
		scoreboardFragment.setRoundNumber((int) roundCount);
		clearDice();

		// Once either total reaches 10000 and they differ, the won or lost dialog is shown, the
		// result is reported, and endTurnRunnable is not posted; equal totals keep the game going.
		if (game.myTotalScore >= 10000 || game.theirTotalScore >= 10000) {
			if (game.myTotalScore != game.theirTotalScore) {
				if (game.myTotalScore > game.theirTotalScore) {
					showWonDialog();
					String result = resources.getString(R.string.you_won);
					scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, result);
					reportComputerPlay();
					return;
				}
				if (game.theirTotalScore > game.myTotalScore) {
					showLostDialog();
					String result = resources.getString(R.string.you_lost);
					scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, result);
					reportComputerPlay();
				}
				return;
			}
		}
		handler.post(endTurnRunnable);
	}

	/**
	 * Simulates the whole computer turn at once. Each pass rolls the free dice of a copy of the
	 * last state, scores the best options and holds their dice, until shouldComputerKeepRolling
	 * says stop or a roll scores nothing. For example a first roll scoring 300 that leaves three
	 * dice stops the loop. The totals go to game, the round score goes into the last round row,
	 * and the list is serialized into theirRollDetail for replay and storage.
	 */
	private void playComputerTurn() {
		game.theirRollDetail = "";

		computerRollStates = new ArrayList<FarkleComputerRollStateDTO>();

		// The computer's running total, raised as each roll scores, so the keep-rolling test sees
		// the total including this round.
		long myScore = game.theirTotalScore;

		// Starting at 6 makes shouldComputerKeepRolling allow the first roll.
		int diceLeft = 6;

		long currentRoundScore = 0;

		long rollIndex = 0;

		while (shouldComputerKeepRolling(diceLeft, currentRoundScore, myScore)) {
			FarkleComputerRollStateDTO rollState;

			// A copy keeps the previous values and holds; once all six were held, a new state
			// object is used instead, so every die is rolled again.
			if (!computerRollStates.isEmpty()) {

				FarkleComputerRollStateDTO lastRollState = computerRollStates.get((int) rollIndex - 1);

				if (!isAllHeld(lastRollState)) {
					rollState = new FarkleComputerRollStateDTO(lastRollState);
				} else {
					rollState = new FarkleComputerRollStateDTO();
				}

			} else {
				rollState = new FarkleComputerRollStateDTO();
			}

			rollUnheldDice(rollState);

			List<FarklePossibleScoresDTO> scoringOptions = buildPossibleScores(rollState);

			// A roll with no scoring option takes this round's points back off the total and
			// zeroes the round, which ends the loop below.
			if (scoringOptions.isEmpty()) {
				myScore -= currentRoundScore;
				currentRoundScore = 0;
			} else {
				int rollScore;

				rollScore = applyComputerScores(scoringOptions, rollState);
				diceLeft = countUnheldDice(rollState);
				currentRoundScore += rollScore;
				myScore += rollScore;
			}

			// Each state records the round total after its roll, which the replay shows and uses
			// to detect a farkle.
			rollState.setRoundScore(currentRoundScore);

			computerRollStates.add(rollState);
			rollIndex++;

			if (currentRoundScore == 0) {
				break;
			}

		}

		Log.e(FarkleGameComputerActivity.class.getSimpleName(), "Current Round Score = " + currentRoundScore);

		game.theirLastRoundScore = currentRoundScore;
		game.theirTotalScore = myScore;

		FarkleRoundDTO farkleRoundDto = gameDto.getRounds().get((int) (gameDto.getRounds().size() - 1));
		farkleRoundDto.setUserInvitedScore(String.valueOf(currentRoundScore));

		// The turn is handed back to the player as soon as the simulation ends, before the replay
		// has shown it.
		game.myTurn = true;

		ObjectMapper mapper;

		// A serialization error is only printed and leaves theirRollDetail as the empty string set
		// at the start.
		try {
			mapper = new ObjectMapper();
			game.theirRollDetail = mapper.writeValueAsString(computerRollStates);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		handler.post(resetTurnRunnable);

	}

	private void rollPlayerDice() {

		rollButton.setText(resources.getString(R.string.roll));

		// When all six dice were held the selection is cleared, so the roll rerolls every die.
		if (dice1Held && dice2Held && dice3Held && dice4Held && dice5Held && dice6Held) {
			resetSelection();
		}

		if (!dice1Held) {
			// Each unheld die gets a new value from DiceUtils.randomInt with the bounds 1 and 6.
			dice1Value = DiceUtils.randomInt(1, 6);
		}

		if (!dice2Held) {
			dice2Value = DiceUtils.randomInt(1, 6);
		}

		if (!dice3Held) {
			dice3Value = DiceUtils.randomInt(1, 6);
		}

		if (!dice4Held) {
			dice4Value = DiceUtils.randomInt(1, 6);
		}

		if (!dice5Held) {
			dice5Value = DiceUtils.randomInt(1, 6);
		}

		if (!dice6Held) {
			dice6Value = DiceUtils.randomInt(1, 6);
		}

		// The roll is saved right away, so a locally saved game can restore these dice.
		saveRollState();
	}

	/**
	 * Writes new random values only into the unheld dice of the given state; held dice keep their
	 * values.
	 */
	private void rollUnheldDice(FarkleComputerRollStateDTO rollState) {

		if (!rollState.isHoldDice1()) {
			rollState.setDice1(DiceUtils.randomInt(1, 6));
		}

		if (!rollState.isHoldDice2()) {
			rollState.setDice2(DiceUtils.randomInt(1, 6));
		}

		if (!rollState.isHoldDice3()) {
			rollState.setDice3(DiceUtils.randomInt(1, 6));
		}

		if (!rollState.isHoldDice4()) {
			rollState.setDice4(DiceUtils.randomInt(1, 6));
		}

		if (!rollState.isHoldDice5()) {
			rollState.setDice5(DiceUtils.randomInt(1, 6));
		}

		if (!rollState.isHoldDice6()) {
			rollState.setDice6(DiceUtils.randomInt(1, 6));
		}

	}

	private boolean isAllHeld(FarkleComputerRollStateDTO lastRollState) {
		return lastRollState.isHoldDice1() && lastRollState.isHoldDice2() && lastRollState.isHoldDice3()
				&& lastRollState.isHoldDice4() && lastRollState.isHoldDice5() && lastRollState.isHoldDice6();
	}

	/**
	 * Always rolls with 0 or 6 dice left, before any other test. It stops once its own total has
	 * reached 10000 and is at least the player's. When the player is at 10000 or more, it keeps
	 * rolling while the round score is below the player's total. Otherwise it rolls with two or
	 * more dice while under 300 and always with four or more. For example 2 dice at 250 roll, 2
	 * dice at 350 stop, and 4 dice at 350 roll.
	 */
	private boolean shouldComputerKeepRolling(int diceLeft, long currentRoundScore, long myScore) {

		if (diceLeft == 0 || diceLeft == 6) {
			return true;
		} else if (myScore >= 10000 && myScore >= game.myTotalScore) {
			return false;

		} else if (game.myTotalScore >= 10000 && currentRoundScore < game.myTotalScore) {
			return true;

		} else {
			if (diceLeft > 1) {
				if (currentRoundScore < 300) {
					return true;
				}
			}

			if (diceLeft >= 4) {
				return true;
			}

		}

		return false;
	}

	@Override
	protected void showRollAnimation() {
		// The roll sound plays only when the splat setting is on.
		if (app.farkleSplatOn) {
			playRollSound();
		}

	}

	@Override
	protected void showTheirRoll() {
		rollDice();
	}

	@Override
	protected void animateOpponentTurn() {
		// The splat sound needs both the sound and splat settings; the animation plays either way.
		if (app.soundOn && app.farkleSplatOn) {
			SoundHelper.playSound(splatSound);
		}
		farkleSplatView.startAnimation(splatAnimation);
	}

	@Override
	protected void updateScores() {

		// Banks the player's turn: the last picks are recorded before selectedDiceStrings is
		// cleared, which also makes the next beginRoll treat its roll as the first of a turn.
		appendRollDetail();

		selectedDiceStrings = null;

		// The final pick joins the round score that is announced and banked.
		rollScore += selectionScore;

		disableAllDice();

		if (app.soundOn) {
			SoundHelper.playSound(cashRegisterSound);
		}

		speechText = resources.getString(R.string.holding) + rollScore;
		handler.postDelayed(speakMessageRunnable, 50);

		// Passing the turn here is what lets startTheirTurn add a round row and start the
		// computer.
		game.myTurn = false;

		disableButtons();

		showBankLabel();

		scoreboardFragment.showWaitingAnimation();

	}

	@Override
	protected void playIntroSound() {
		// The sound players are created here, so stopTimers and onDestroy release them only after
		// this has run.
		splatSound = MediaPlayer.create(this, R.raw.splat);
		cashRegisterSound = MediaPlayer.create(this, R.raw.cash_register);
		clickSound = MediaPlayer.create(this, R.raw.click);

		// For these opponent ids only, when the splat sound finishes and the player's last round
		// scored zero, playFarkleRunnable is posted 100 ms later.
		if (game.theirUserID == 5 || game.theirUserID == 6 || game.theirUserID == 11 || game.theirUserID == 15) {
			splatSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (game.myLastRoundScore == 0) {
						handler.postDelayed(playFarkleRunnable, 100);
					}
				}

			});
		}
	}

	private void refreshRoundList() {
		// Rebuilds the rows from the last stored round back to the first, so the newest round is
		// at the top; each row's number is its index plus one.
		Long initialRoundNumber = gameDto.getRounds().size() - 1L;
		boolean firstRow = true;

		// Change notifications are off while the adapter is refilled and sent once at the end.
		roundAdapter.setNotifyOnChange(false);

		roundAdapter.clear();

		for (Long rowNumber = initialRoundNumber; rowNumber >= 0; rowNumber--) {

			// Each row is a new FarkleRoundDTO built from the stored round, with the round number
			// set on it.
			FarkleRoundDTO roundDTO = new FarkleRoundDTO(gameDto.getRounds().get(rowNumber.intValue()));
			roundDTO.setRound(rowNumber + 1);

			if (firstRow) {
				if (resumed) {
					if (!roundDTO.getUserInvitedScore().equalsIgnoreCase("-")) {
						roundDTO.setTheirRollDetail(game.theirRollDetail);
						firstRow = false;
					}
				} else {
					if (!roundDTO.getUserStartedScore().equalsIgnoreCase("-")) {
						roundDTO.setTheirRollDetail(game.theirRollDetail);
						firstRow = false;
					}
				}
			} else {
				roundDTO.setTheirRollDetail(null);
			}

			roundDTO.setTheirRollDetail(null);
			roundAdapter.add(roundDTO);
		}

		roundAdapter.notifyDataSetChanged();

	}

	class RoundAdapter extends ArrayAdapter<FarkleRoundDTO> {
		public RoundAdapter(final Context context) {
			// The resource id 0 is never used for inflation, because getView inflates its own row
			// layout.
			super(context, 0);

		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			final RoundViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so the view lookups happen once
			// per row layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.farkle_round_item, null);
				holder = new RoundViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RoundViewHolder) convertView.getTag();
			}
			holder.bind(getItem(position));

			return convertView;
		}
	}

	class RoundViewHolder {

		private TextView myScoreView;

		private TextView theirScoreView;

		private TextView roundTextView;

		private TextView theyFarkledText;

		private TextView youFarkledText;

		private TextView viewTheirRollButton;

		private ImageView theyWonIcon;

		private ImageView youWonIcon;

		/**
		 * Looks up each row view once and applies the shared font.
		 */
		public RoundViewHolder(final View v) {

			myScoreView = (TextView) v.findViewById(R.id.my_round_score);
			myScoreView.setTypeface(app.fontGrobold);

			theirScoreView = (TextView) v.findViewById(R.id.their_round_score);
			theirScoreView.setTypeface(app.fontGrobold);

			roundTextView = (TextView) v.findViewById(R.id.round_text);
			roundTextView.setTypeface(app.fontGrobold);

			theyWonIcon = (ImageView) v.findViewById(R.id.image_they_won);

			youWonIcon = (ImageView) v.findViewById(R.id.image_you_won);

			theyFarkledText = (TextView) v.findViewById(R.id.they_farkled_text);
			theyFarkledText.setTypeface(app.fontGrobold);

			youFarkledText = (TextView) v.findViewById(R.id.you_farkled_text);
			youFarkledText.setTypeface(app.fontGrobold);

			viewTheirRollButton = (TextView) v.findViewById(R.id.select_their_scoreboard_button);

			viewTheirRollButton.setTypeface(app.fontGrobold);

		}

		public void bind(FarkleRoundDTO roundDTO) {

			String myResultDescription = "";
			String theirResultDescription = "";

			// Rows where both scores are still "-" are left as they are.
			if (!roundDTO.getUserInvitedScore().equalsIgnoreCase("-")
					|| !roundDTO.getUserStartedScore().equalsIgnoreCase("-")) {

				String roundText = String.format(resources.getString(R.string.round_number), roundDTO.getRound());

				roundTextView.setText(roundText);

				roundTextView.setVisibility(View.VISIBLE);
				myScoreView.setVisibility(View.VISIBLE);
				theirScoreView.setVisibility(View.VISIBLE);

				youFarkledText.setVisibility(View.INVISIBLE);
				theyFarkledText.setVisibility(View.INVISIBLE);

				youWonIcon.setVisibility(View.INVISIBLE);
				theyWonIcon.setVisibility(View.INVISIBLE);

				viewTheirRollButton.setVisibility(View.INVISIBLE);

				// resumed decides which stored score is the player's: when true the started score
				// is shown as the player's, otherwise the two columns are swapped. A "0" shows the
				// farkled text in place of the score, and a "-" is spoken as not yet scored.
				if (resumed) {

					myScoreView.setText(roundDTO.getUserStartedScore());
					theirScoreView.setText(roundDTO.getUserInvitedScore());

					myResultDescription = resources.getString(R.string.vo_you) + " "
							+ resources.getString(R.string.vo_scored)+ " "+myScoreView.getText();
					theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
							+ resources.getString(R.string.vo_scored)+ " "+theirScoreView.getText();

					if (roundDTO.getUserStartedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						myScoreView.setVisibility(View.GONE);
						myResultDescription = resources.getString(R.string.vo_you) + " "
								+ resources.getString(R.string.vo_farkled);
					}

					if (roundDTO.getUserStartedScore().equalsIgnoreCase("-")) {
						myResultDescription = resources.getString(R.string.vo_you) + " "
								+ resources.getString(R.string.vo_have_not_scored);
					}

					if (roundDTO.getUserInvitedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScoreView.setVisibility(View.GONE);
						theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
								+ resources.getString(R.string.vo_farkled);
					}

					if (roundDTO.getUserInvitedScore().equalsIgnoreCase("-")) {
						theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
								+ resources.getString(R.string.vo_has_not_scored);
					}

					if (roundDTO.getTheirRollDetail() != null) {
						viewTheirRollButton.setVisibility(View.VISIBLE);
					}

				} else {

					myScoreView.setText(roundDTO.getUserInvitedScore());
					theirScoreView.setText(roundDTO.getUserStartedScore());

					myScoreView.setText(roundDTO.getUserInvitedScore());

					myResultDescription = resources.getString(R.string.vo_you) + " "
							+ resources.getString(R.string.vo_scored)+ " "+myScoreView.getText();
					theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
							+ resources.getString(R.string.vo_scored)+ " "+theirScoreView.getText();

					if (roundDTO.getUserInvitedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						myScoreView.setVisibility(View.INVISIBLE);
						myResultDescription = resources.getString(R.string.vo_you) + " "
								+ resources.getString(R.string.vo_farkled);
					}

					if (roundDTO.getUserInvitedScore().equalsIgnoreCase("-")) {
						myResultDescription = resources.getString(R.string.vo_you) + " "
								+ resources.getString(R.string.vo_have_not_scored);
					}

					if (roundDTO.getUserStartedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScoreView.setVisibility(View.INVISIBLE);
						theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
								+ resources.getString(R.string.vo_farkled);
					}

					if (roundDTO.getUserStartedScore().equalsIgnoreCase("-")) {
						theirResultDescription = resources.getString(R.string.vo_player_two)+ " "
								+ resources.getString(R.string.vo_has_not_scored);
					}

					if (roundDTO.getTheirRollDetail() != null) {
						viewTheirRollButton.setVisibility(View.VISIBLE);
					}

				}

				// The round label carries the whole spoken summary for accessibility, for example
				// the round text followed by both players' results.
				roundTextView.setContentDescription(roundText  + " "+myResultDescription + " " + theirResultDescription);

				// The scores are parsed only after both have been checked for "-".
				if (roundDTO.getUserInvitedScore().equalsIgnoreCase("-")
						|| roundDTO.getUserStartedScore().equalsIgnoreCase("-")) {
					return;
				}

				int youScore = Integer.parseInt(roundDTO.getUserStartedScore());
				int theyScore = Integer.parseInt(roundDTO.getUserInvitedScore());

				// The icon for the higher score is swapped along with the columns when not
				// resumed. For example started 500 and invited 0 with resumed set show the
				// player's win icon.
				if (youScore > theyScore) {
					if (resumed) {
						youWonIcon.setVisibility(View.VISIBLE);
					} else {
						theyWonIcon.setVisibility(View.VISIBLE);
					}
				} else if (theyScore > youScore) {
					if (resumed) {
						theyWonIcon.setVisibility(View.VISIBLE);
					} else {
						youWonIcon.setVisibility(View.VISIBLE);
					}
				}

			}

		}
	}

	@Override
	protected void showNextGameDelay() {
		// Hides the splat and stops its animation before the next game.
		setSplatVisibility(View.INVISIBLE);
	}

	@Override
	protected void resetDice() {
		// The runnables run in this order: delayedNext and finishTurn at 1 s, then resetTurn at 2
		// s.
		handler.postDelayed(delayedNextRunnable, 1000);
		handler.postDelayed(finishTurnRunnable, 1000);
		handler.postDelayed(resetTurnRunnable, 2000);
	}

	@Override
	protected void nextTurn() {
		// Restores the round score saved as the player's last round score.
		rollScore = (int) game.myLastRoundScore;

		// The roll count is the number of comma-separated entries in the roll detail; for example
		// "15,222" gives 2, and no detail gives 1.
		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			rollCount = game.myRollDetail.split(",").length;
		} else {
			rollCount = 1;
		}

		// hasScoringRoll returns true when the saved free dice score nothing; in a bonus game that
		// sets pendingLayout.
		if (hasScoringRoll() && game.bonusGame) {
			pendingLayout = true;
		}
	}

	@Override
	protected void showRollDelayed() {

		showBankLabel();

		// The score shown on the scoreboard starts at zero before the delayed roll runs.
		scoreboardFragment.showScore(0);

		handler.post(delayedRollRunnable);
		handler.postDelayed(finishTurnRunnable, 100);

	}

	@Override
	protected void startRound() {

	}

	@Override
	protected String buildGameDetails() {
		// Returns the JSON for gameDto, or null when serialization fails.
		ObjectMapper mapper;

		try {
			mapper = new ObjectMapper();
			return mapper.writeValueAsString(gameDto);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void resumeRound() {
		scoreboardFragment.showWaitingAnimation();

		// A restored farkle either reopens the bonus roll layout in an unfinished bonus round or
		// zeroes the round, passes the turn and resets the dice; without a farkle the round check
		// runs after 1 s.
		if (farkled) {
			disableButtons();

			if (game.bonusGame && !roundEnded) {
				showBonusRollLayout();
			} else {
				Log.e(TAG, "Update Game Specific was farkle");
				rollScore = 0;
				game.myLastRoundScore = 0;
				game.myTurn = false;

				disableButtons();

				resetDice();
			}

		} else {
			handler.postDelayed(checkRoundRunnable, 1000);

		}

	}

	class ScoreComparator implements Comparator<FarklePossibleScoresDTO> {
		@Override
		public int compare(final FarklePossibleScoresDTO p1, final FarklePossibleScoresDTO p2) {
			// Orders from highest to lowest score, with equal scores tied; for example 750 sorts
			// before 200.
			return p1.getScore() > p2.getScore() ? -1 : (p1.getScore() == p2.getScore() ? 0 : 1);
		}
	}

	private void showBankLabel() {
		String bank = resources.getString(R.string.bank);
		holdButton.setText(bank);
	}

	private void showScoreInBank(int score) {
		// Any total above zero is shown on the bank button; zero or less shows the plain label.
		if (score > 0) {
			String bank = resources.getString(R.string.bank_score, score);
			holdButton.setText(bank);
		} else {
			showBankLabel();
		}
	}

	private void saveRollState() {

		// A missing roll state is created, so saving works before any load has happened.
		if (rollState == null) {
			rollState = new FarkleRollStateDTO();
		}

		rollState.setDice1(dice1Value);
		rollState.setHoldDice1(dice1Held);

		rollState.setDice2(dice2Value);
		rollState.setHoldDice2(dice2Held);

		rollState.setDice3(dice3Value);
		rollState.setHoldDice3(dice3Held);

		rollState.setDice4(dice4Value);
		rollState.setHoldDice4(dice4Held);

		rollState.setDice5(dice5Value);
		rollState.setHoldDice5(dice5Held);

		rollState.setDice6(dice6Value);
		rollState.setHoldDice6(dice6Held);

		ObjectMapper mapper;

		try {
			mapper = new ObjectMapper();
			// The JSON goes into game.localRollState, which loadGameState reads back on the next
			// start; an error is only printed.
			game.localRollState = mapper.writeValueAsString(rollState);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores only the dice that are both enabled and held, which are the ones picked in the
	 * current roll. Face scores add up, then three pairs or a straight replace the sum. For
	 * example 1 and 5 give 150, while 1,1,5,5,3,3 first sum to 300 and are then replaced by 750.
	 */
	private int calculateSelectedScore() {
		int score = 0;

		List<Integer> selectedDice = new ArrayList<Integer>();

		if (dice1View.isEnabled() && dice1Held) {
			selectedDice.add(dice1Value);
		}

		if (dice2View.isEnabled() && dice2Held) {
			selectedDice.add(dice2Value);
		}

		if (dice3View.isEnabled() && dice3Held) {
			selectedDice.add(dice3Value);
		}

		if (dice4View.isEnabled() && dice4Held) {
			selectedDice.add(dice4Value);
		}

		if (dice5View.isEnabled() && dice5Held) {
			selectedDice.add(dice5Value);
		}

		if (dice6View.isEnabled() && dice6Held) {
			selectedDice.add(dice6Value);
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int value : selectedDice) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		switch (ones) {
		case 1:
		case 2:
			score += (ones * 100);
			break;
		case 3:
			score += 1000;
			break;
		case 4:
			score += 2000;
			break;
		case 5:
			score += 4000;
			break;
		case 6:
			score += 8000;
			break;
		default:
		}

		switch (twos) {
		case 3:
			score += 200;
			break;
		case 4:
			score += 400;
			break;
		case 5:
			score += 800;
			break;
		case 6:
			score += 1600;
			break;
		default:
		}

		switch (threes) {
		case 3:
			score += 300;
			break;
		case 4:
			score += 600;
			break;
		case 5:
			score += 1200;
			break;
		case 6:
			score += 2400;
			break;
		default:
		}

		switch (fours) {
		case 3:
			score += 400;
			break;
		case 4:
			score += 800;
			break;
		case 5:
			score += 1600;
			break;
		case 6:
			score += 3200;
			break;
		default:
		}

		switch (fives) {
		case 1:
		case 2:
			score += (fives * 50);
			break;
		case 3:
			score += 500;
			break;
		case 4:
			score += 1000;
			break;
		case 5:
			score += 2000;
			break;
		case 6:
			score += 4000;
			break;
		default:
		}

		switch (sixes) {
		case 3:
			score += 600;
			break;
		case 4:
			score += 1200;
			break;
		case 5:
			score += 2400;
			break;
		case 6:
			score += 4800;
			break;
		default:
		}

		if (selectedDice.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs++;
			}

			if (twos == 2) {
				pairs++;
			}

			if (threes == 2) {
				pairs++;
			}

			if (fours == 2) {
				pairs++;
			}

			if (fives == 2) {
				pairs++;
			}

			if (sixes == 2) {
				pairs++;
			}

			if (pairs == 3) {
				score = 750;
			}

			// look for straight

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				score = 1500;
			}
		}

		return score;

	}

	/**
	 * Scores the dice held in the current computer roll that were not held in
	 * the previous one.
	 */
	private int calculateNewlyHeldScore() {
		int score = 0;

		List<Integer> selectedDice = new ArrayList<Integer>();

		// Dice locked from the previous replay step are skipped, so a step scores only its own new
		// holds; for example with a 1 held before and a 5 held now, the result is 50.
		if (dice1Held && !dice1Locked) {
			selectedDice.add(dice1Value);
		}

		if (dice2Held && !dice2Locked) {
			selectedDice.add(dice2Value);
		}

		if (dice3Held && !dice3Locked) {
			selectedDice.add(dice3Value);
		}

		if (dice4Held && !dice4Locked) {
			selectedDice.add(dice4Value);
		}

		if (dice5Held && !dice5Locked) {
			selectedDice.add(dice5Value);
		}

		if (dice6Held && !dice6Locked) {
			selectedDice.add(dice6Value);
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int value : selectedDice) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		switch (ones) {
		case 1:
		case 2:
			score += (ones * 100);
			break;
		case 3:
			score += 1000;
			break;
		case 4:
			score += 2000;
			break;
		case 5:
			score += 4000;
			break;
		case 6:
			score += 8000;
			break;
		default:
		}

		switch (twos) {
		case 3:
			score += 200;
			break;
		case 4:
			score += 400;
			break;
		case 5:
			score += 800;
			break;
		case 6:
			score += 1600;
			break;
		default:
		}

		switch (threes) {
		case 3:
			score += 300;
			break;
		case 4:
			score += 600;
			break;
		case 5:
			score += 1200;
			break;
		case 6:
			score += 2400;
			break;
		default:
		}

		switch (fours) {
		case 3:
			score += 400;
			break;
		case 4:
			score += 800;
			break;
		case 5:
			score += 1600;
			break;
		case 6:
			score += 3200;
			break;
		default:
		}

		switch (fives) {
		case 1:
		case 2:
			score += (fives * 50);
			break;
		case 3:
			score += 500;
			break;
		case 4:
			score += 1000;
			break;
		case 5:
			score += 2000;
			break;
		case 6:
			score += 4000;
			break;
		default:
		}

		switch (sixes) {
		case 3:
			score += 600;
			break;
		case 4:
			score += 1200;
			break;
		case 5:
			score += 2400;
			break;
		case 6:
			score += 4800;
			break;
		default:
		}

		// Three pairs or a straight among the newly held dice replace the summed face score.
		if (selectedDice.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs++;
			}

			if (twos == 2) {
				pairs++;
			}

			if (threes == 2) {
				pairs++;
			}

			if (fours == 2) {
				pairs++;
			}

			if (fives == 2) {
				pairs++;
			}

			if (sixes == 2) {
				pairs++;
			}

			if (pairs == 3) {
				score = 750;
			}

			// look for straight

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				score = 1500;
			}
		}

		return score;

	}

	/**
	 * True when the picked dice form three pairs or a straight, or when every picked die is part
	 * of a scoring group. For example 1,5,5 can be banked, 1,2 cannot because of the lone 2, and
	 * an empty pick cannot.
	 */
	public boolean isSelectionBankable() {

		List<Integer> selectedDice = new ArrayList<Integer>();

		if (dice1View.isEnabled() && dice1Held) {
			selectedDice.add(dice1Value);
		}

		if (dice2View.isEnabled() && dice2Held) {
			selectedDice.add(dice2Value);
		}

		if (dice3View.isEnabled() && dice3Held) {
			selectedDice.add(dice3Value);
		}

		if (dice4View.isEnabled() && dice4Held) {
			selectedDice.add(dice4Value);
		}

		if (dice5View.isEnabled() && dice5Held) {
			selectedDice.add(dice5Value);
		}

		if (dice6View.isEnabled() && dice6Held) {
			selectedDice.add(dice6Value);
		}

		boolean canBank = false;

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (int value : selectedDice) {
			switch (value) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			default:
			}
		}

		if (selectedDice.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs++;
			}

			if (twos == 2) {
				pairs++;
			}

			if (threes == 2) {
				pairs++;
			}

			if (fours == 2) {
				pairs++;
			}

			if (fives == 2) {
				pairs++;
			}

			if (sixes == 2) {
				pairs++;
			}

			if (pairs == 3) {
				return true;
			}

			// look for straight

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				return true;
			}
		}

		// Any face other than 1 or 5 picked once or twice makes the whole pick unbankable, even
		// beside scoring dice.
		if (twos == 1 || twos == 2) {
			return false;
		}

		if (threes == 1 || threes == 2) {
			return false;
		}

		if (fours == 1 || fours == 2) {
			return false;
		}

		if (sixes == 1 || sixes == 2) {
			return false;
		}

		if (ones == 0 && twos == 0 && threes == 0 && fours == 0 && fives == 0 && sixes == 0) {
			return false;
		}

		if (ones >= 1 || fives >= 1 || twos >= 3 || threes >= 3 || fours >= 3 || sixes >= 3) {
			canBank = true;
		}

		return canBank;
	}

	/**
	 * Joins the values picked this roll in die order without separators; for example a 1 on die 1
	 * and a 5 on die 4 give "15". Each roll's entry is then added to game.myRollDetail after a
	 * comma, which nextTurn counts.
	 */
	private void appendRollDetail() {
		String rollDetail = "";

		for (int i = 0; i < 6; i++) {
			if (selectedDiceStrings[i] != null) {
				rollDetail += selectedDiceStrings[i];
			}
		}

		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			game.myRollDetail += "," + rollDetail;
		} else {
			game.myRollDetail = rollDetail;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}
