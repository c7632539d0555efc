/*
 * Runs one player's side of a two-player Farkle dice game, on top of the turn, scoreboard, speech
 * and dialog machinery inherited from BaseGameActivity. Each of the six dice is tracked by a value
 * field, a hold flag and three views, and a die view's enabled state records whether it can still
 * be picked in the current roll. A roll rerolls the unheld dice, animates them and checks them for
 * a scoring combination; tapping a die toggles its hold and rescores the selection into
 * pendingScore. Banking or farkling folds the round score into a FarkleGameDTO of per-round
 * scores, serialized to JSON in game.gameDetails, while dice values and holds go separately to
 * game.localRollState so a turn can be resumed. onCreate runs loadState before initViews because
 * the views read the round list.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.FarkleGameDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRollDetailDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleRoundDTO;
import com.zalvito.fenrevo.widget.AutoResizeTextView;

import app.dice.helpers.DiceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;

public class FarkleGameActivity extends BaseGameActivity {

	/**
	 * Creates the three players used for the farkle splat, for banking and for die taps.
	 * MediaPlayer.create returns null when it cannot build a player, and onDestroy wraps the
	 * release calls in a try block.
	 */
	@Override
	protected void loadSoundEffects() {
		splatSound = MediaPlayer.create(this, R.raw.splat);
		cashSound = MediaPlayer.create(this, R.raw.cash_register);
		clickSound = MediaPlayer.create(this, R.raw.click);
	}

	/**
	 * Image views for the six dice. A view's enabled flag doubles as the record of whether that
	 * die may still be selected in this roll; computeScore, hasScoringSelection, isValidSelection
	 * and computePossibleMoves all read it.
	 */
	ImageView die1View;

	ImageView die2View;

	ImageView die3View;

	ImageView die4View;

	ImageView die5View;

	ImageView die6View;

	/**
	 * Lock marks, shown on dice that were held in an earlier roll of this turn and are now
	 * disabled (see enableDice and setDieState).
	 */
	View selectedMark1;

	View selectedMark2;

	View selectedMark3;

	View selectedMark4;

	View selectedMark5;

	View selectedMark6;

	/**
	 * Highlights, shown while a die is held, whether it was picked in this roll or locked earlier;
	 * toggleDieSelection flips them.
	 */
	View highlight1;

	View highlight2;

	View highlight3;

	View highlight4;

	View highlight5;

	View highlight6;

	/**
	 * One animation instance per die, all loaded from the same resource in onCreate, so dice
	 * revealed at staggered times each run their own animation.
	 */
	Animation rollAnim1;

	Animation rollAnim2;

	Animation rollAnim3;

	Animation rollAnim4;

	Animation rollAnim5;

	Animation rollAnim6;

	Animation splatAnim;

	ListView listView;

	RoundAdapter roundAdapter;

	/**
	 * Round-by-round scores for both players. loadState builds or parses it, and buildGameDetails
	 * serializes it back into game.gameDetails.
	 */
	FarkleGameDTO farkleGame = null;

	/**
	 * Hold flags for the six dice. They are true both for dice selected in this roll and for dice
	 * locked in earlier rolls of the turn, and rollUnheldDice rerolls only dice whose flag is
	 * false.
	 */
	boolean hold1 = false;

	boolean hold2 = false;

	boolean hold3 = false;

	boolean hold4 = false;

	boolean hold5 = false;

	boolean hold6 = false;

	/**
	 * Set from isValidSelection after each roll. It is true when the fresh roll holds no scoring
	 * combination, and the code treats that as a farkle: the round score is zeroed and the splat
	 * is shown.
	 */
	boolean canScore = false;

	/**
	 * Face values of the six dice. Each stays 0 until the first roll or a restored roll state sets
	 * it.
	 */
	int die1 = 0;

	int die2 = 0;

	int die3 = 0;

	int die4 = 0;

	int die5 = 0;

	int die6 = 0;

	/**
	 * Points for the dice selected in the current roll that are not yet part of roundScore.
	 * onRollAction and onScoreHook add it to roundScore, and enableDice resets it to 0.
	 */
	int pendingScore = 0;

	/**
	 * One slot per die, holding its face as text while the die is selected in the current roll and
	 * null otherwise. The array itself is null after banking, and onRollAction reads that as the
	 * first roll of a new sequence.
	 */
	String[] rollSelections;

	/**
	 * Dice values and holds mirrored into game.localRollState so a turn can be resumed. isFarkle
	 * reads this object instead of the views.
	 */
	FarkleRollStateDTO rollState;

	AutoResizeTextView rulesButton;

	ImageView splatImage;

	TextView messageText;

	MediaPlayer splatSound;

	MediaPlayer cashSound;

	MediaPlayer clickSound;

	/**
	 * Spoken and displayed descriptions of the scoring combinations among the enabled dice,
	 * rebuilt by each call to computePossibleMoves.
	 */
	List<String> possibleMoves;

	String possibleMovesText;

	/**
	 * Dice start disabled so they cannot be tapped before the first roll, and taps on them are
	 * routed to this activity as the click listener.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		die1View = (ImageView) findViewById(R.id.dice_1);
		die1View.setOnClickListener(this);
		die1View.setEnabled(false);

		die2View = (ImageView) findViewById(R.id.dice_2);
		die2View.setOnClickListener(this);
		die2View.setEnabled(false);

		die3View = (ImageView) findViewById(R.id.dice_3);
		die3View.setOnClickListener(this);
		die3View.setEnabled(false);

		die4View = (ImageView) findViewById(R.id.dice_4);
		die4View.setOnClickListener(this);
		die4View.setEnabled(false);

		die5View = (ImageView) findViewById(R.id.dice_5);
		die5View.setOnClickListener(this);
		die5View.setEnabled(false);

		die6View = (ImageView) findViewById(R.id.dice_6);
		die6View.setOnClickListener(this);
		die6View.setEnabled(false);

		selectedMark1 = (View) findViewById(R.id.dice_selected_1);
		selectedMark2 = (View) findViewById(R.id.dice_selected_2);
		selectedMark3 = (View) findViewById(R.id.dice_selected_3);
		selectedMark4 = (View) findViewById(R.id.dice_selected_4);
		selectedMark5 = (View) findViewById(R.id.dice_selected_5);
		selectedMark6 = (View) findViewById(R.id.dice_selected_6);

		highlight1 = (View) findViewById(R.id.dice_highlight_1);
		highlight2 = (View) findViewById(R.id.dice_highlight_2);
		highlight3 = (View) findViewById(R.id.dice_highlight_3);
		highlight4 = (View) findViewById(R.id.dice_highlight_4);
		highlight5 = (View) findViewById(R.id.dice_highlight_5);
		highlight6 = (View) findViewById(R.id.dice_highlight_6);

		listView = (ListView) findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);

		listView.setAdapter(roundAdapter);

		listView.setOnItemClickListener(this);

		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);

		// farkleGame must already be set at this point, which onCreate ensures by calling
		// loadState first. With no rounds the list is left empty.
		if (farkleGame.getRounds().size() > 0) {
			refreshRounds();
		}

		ImageView diceRollView = (ImageView) findViewById(R.id.image_dice_roll);

		splatImage = (ImageView) findViewById(R.id.image_farkle_splat);
		ResourceImageSize resImg = new ResourceImageSize(R.drawable.splat, 1000, 1000);
		store.loadImage(resImg, splatImage);
		rulesButton = (AutoResizeTextView) findViewById(R.id.button_farkle_rules);
		rulesButton.setOnClickListener(this);
		rulesButton.setTypeface(app.fontGrobold);
	}

	/**
	 * Adds the joined list of scoring options, one per line, to the pending speech text, and only
	 * when voice hints are on.
	 */
	private void showPossibleMoves() {
		if (app.voHintsOn) {
			speechBuilder.append("..." + resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
		}
	}

	{
		new Runnable() {
			public void run() {
				showDie1();
			}
		};
	}

	/**
	 * animateDice posts these tasks with growing delays to reveal dice 2 to 6 one after another;
	 * die 1 is shown directly, without a task.
	 */
	final Runnable showDie2Task = new Runnable() {
		public void run() {
			showDie2();
		}
	};

	final Runnable showDie3Task = new Runnable() {
		public void run() {
			showDie3();
		}
	};

	final Runnable showDie4Task = new Runnable() {
		public void run() {
			showDie4();
		}
	};

	final Runnable showDie5Task = new Runnable() {
		public void run() {
			showDie5();
		}
	};

	final Runnable showDie6Task = new Runnable() {
		public void run() {
			showDie6();
		}
	};

	/**
	 * onRollAction posts this 675 ms after a roll. The last die of a roll is posted at most 300 ms
	 * in.
	 */
	final Runnable showPossibleMovesTask = new Runnable() {
		public void run() {
			showPossibleMoves();
		}
	};

	/**
	 * offset counts how many dice have been scheduled so far, and die 1 takes no slot when it is
	 * held. Example: if die 1 is held and dice 2 to 6 are not, die 2 shows at 0 ms, die 3 at 75,
	 * die 4 at 150, die 5 at 225 and die 6 at 300.
	 */
	private void animateDice(boolean showPossibleMovesInstantly) {
		int offset = 0;
		if (!hold1) {
			offset = 1;
			showDie1();
		}

		// unheld dice appear one after another, 75 ms apart
		if (!hold2) {
			handler.postDelayed(showDie2Task, offset * 75);
			offset = offset + 1;
		}

		if (!hold3) {
			handler.postDelayed(showDie3Task, offset * 75);
			offset = offset + 1;
		}

		if (!hold4) {
			handler.postDelayed(showDie4Task, offset * 75);
			offset = offset + 1;
		}

		if (!hold5) {
			handler.postDelayed(showDie5Task, offset * 75);
			offset = offset + 1;
		}

		if (!hold6) {
			handler.postDelayed(showDie6Task, offset * 75);
		}

		// The caller passes canScore here, so after a roll with no scoring dice every die is
		// disabled and none can be selected.
		if (showPossibleMovesInstantly) {
			disableDice();
		}
	}

	/**
	 * Builds a drawable name from the dice style prefix in app.diceName plus the face digit and
	 * looks it up by name, then shows and animates the view, queues the value for speech when dice
	 * voicing is on, and uses the value as the view's accessibility label. showDie2 to showDie6
	 * repeat these steps for their own die.
	 */
	private void showDie1() {
		String dieName = app.diceName + die1;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die1View);

		die1View.setVisibility(View.VISIBLE);
		die1View.startAnimation(rollAnim1);

		if (app.voDiceOn) {
			speechBuilder.append(die1 + "\n");
		}

		die1View.setContentDescription(String.valueOf(die1));
	}

	private void showDie2() {
		String dieName = app.diceName + die2;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die2View);

		die2View.setVisibility(View.VISIBLE);
		die2View.startAnimation(rollAnim2);

		if (app.voDiceOn) {
			speechBuilder.append(die2 + "\n");
		}

		die2View.setContentDescription(String.valueOf(die2));
	}

	private void showDie3() {
		String dieName = app.diceName + die3;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die3View);

		die3View.setVisibility(View.VISIBLE);
		die3View.startAnimation(rollAnim3);

		if (app.voDiceOn) {
			speechBuilder.append(die3 + "\n");
		}

		die3View.setContentDescription(String.valueOf(die3));
	}

	private void showDie4() {
		String dieName = app.diceName + die4;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die4View);

		die4View.setVisibility(View.VISIBLE);
		die4View.startAnimation(rollAnim4);

		if (app.voDiceOn) {
			speechBuilder.append(die4 + "\n");
		}

		die4View.setContentDescription(String.valueOf(die4));
	}

	private void showDie5() {
		String dieName = app.diceName + die5;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die5View);

		die5View.setVisibility(View.VISIBLE);
		die5View.startAnimation(rollAnim5);

		if (app.voDiceOn) {
			speechBuilder.append(die5 + "\n");
		}

		die5View.setContentDescription(String.valueOf(die5));
	}

	private void showDie6() {
		String dieName = app.diceName + die6;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die6View);

		die6View.setVisibility(View.VISIBLE);
		die6View.startAnimation(rollAnim6);

		if (app.voDiceOn) {
			speechBuilder.append(die6 + "\n");
		}

		die6View.setContentDescription(String.valueOf(die6));
	}

	/**
	 * Called when a die is tapped. It flips that die's hold, stores or clears its face in
	 * rollSelections, then rescores the selection and relabels the roll and bank buttons.
	 * rollSelections is assigned by onRollAction before enableDice makes any die tappable.
	 */
	@Override
	protected void toggleDieSelection(int whichDie) {
		if (app.soundOn) {
			// Errors from the click player are swallowed, so a failed sound does not stop the
			// selection from changing.
			try {
				clickSound.start();
			}
			catch (Exception ex) {
			}
		}

		switch (whichDie) {
		case 1:
			if (!hold1) {
				rollSelections[0] = String.valueOf(die1);
				highlight1.setVisibility(View.VISIBLE);
				hold1 = true;
				speechText = resources.getString(R.string.vo_selected);
				die1View.setContentDescription(String.valueOf(die1 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[0] = null;
				highlight1.setVisibility(View.INVISIBLE);
				hold1 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die1View.setContentDescription(String.valueOf(die1));
			}
			break;

		case 2:
			if (!hold2) {
				rollSelections[1] = String.valueOf(die2);
				highlight2.setVisibility(View.VISIBLE);
				hold2 = true;
				speechText = resources.getString(R.string.vo_selected);
				die2View.setContentDescription(String.valueOf(die2 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[1] = null;
				highlight2.setVisibility(View.INVISIBLE);
				hold2 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die2View.setContentDescription(String.valueOf(die2));
			}
			break;

		case 3:
			if (!hold3) {
				rollSelections[2] = String.valueOf(die3);
				highlight3.setVisibility(View.VISIBLE);
				hold3 = true;
				speechText = resources.getString(R.string.vo_selected);
				die3View.setContentDescription(String.valueOf(die3 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[2] = null;
				highlight3.setVisibility(View.INVISIBLE);
				hold3 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die3View.setContentDescription(String.valueOf(die3));
			}
			break;

		case 4:
			if (!hold4) {
				rollSelections[3] = String.valueOf(die4);
				highlight4.setVisibility(View.VISIBLE);
				hold4 = true;
				speechText = resources.getString(R.string.vo_selected);
				die4View.setContentDescription(String.valueOf(die4 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[3] = null;
				highlight4.setVisibility(View.INVISIBLE);
				hold4 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die4View.setContentDescription(String.valueOf(die4));
			}
			break;

		case 5:
			if (!hold5) {
				rollSelections[4] = String.valueOf(die5);
				highlight5.setVisibility(View.VISIBLE);
				hold5 = true;
				speechText = resources.getString(R.string.vo_selected);
				die5View.setContentDescription(String.valueOf(die5 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[4] = null;
				highlight5.setVisibility(View.INVISIBLE);
				hold5 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die5View.setContentDescription(String.valueOf(die5));
			}
			break;

		case 6:
			if (!hold6) {
				rollSelections[5] = String.valueOf(die6);
				highlight6.setVisibility(View.VISIBLE);
				hold6 = true;
				speechText = resources.getString(R.string.vo_selected);
				die6View.setContentDescription(String.valueOf(die6 + resources.getString(R.string.vo_selected)));
			} else {
				rollSelections[5] = null;
				highlight6.setVisibility(View.INVISIBLE);
				hold6 = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die6View.setContentDescription(String.valueOf(die6));
			}
			break;
		}

		// The selected or not-selected message is spoken after 50 ms, ahead of the bank score
		// announcement at 100 ms.
		handler.postDelayed(speakMessageRunnable, 50L);

		// Only dice that are both enabled and held are scored, so dice locked in earlier rolls are
		// not counted a second time.
		pendingScore = computeScore();

		// A selection that does not score disables rolling. With nothing held the button reads
		// roll, and otherwise it reads invalid hand. A scoring selection that leaves all six dice
		// held reads roll again, because rollUnheldDice then clears the holds and rerolls every
		// die.
		if (!hasScoringSelection()) {
			if (!hold1 && !hold2 && !hold3 && !hold4 && !hold5 && !hold6) {
				rollButton.setText(resources.getString(R.string.roll));
			} else {
				rollButton.setText(resources.getString(R.string.invalid_hand));
			}

			disableRollButtons();
		} else {
			if (hold1 && hold2 && hold3 && hold4 && hold5 && hold6) {
				rollButton.setText(resources.getString(R.string.roll_again));
			} else {
				rollButton.setText(resources.getString(R.string.roll));
			}

			enableRollButtons();
		}

		// The displayed score is what the round has already banked plus this selection; for
		// example roundScore 350 with a selection worth 200 shows 550.
		scoreboardFragment.setMyScore(pendingScore + roundScore);
		showBankScore(pendingScore + roundScore);
		voiceText = resources.getString(R.string.bank_score_is) + (pendingScore + roundScore);
		handler.postDelayed(speakVoiceRunnable, 100L);
	}

	/**
	 * Starts the next roll after 500 ms. If the last roll had no scoring dice, it offers the bonus
	 * roll when the game is a bonus game, no bonus roll is pending and the player has gold;
	 * otherwise it zeroes the round score and ends the turn.
	 */
	@Override
	protected void onRefreshRequested() {
		handler.postDelayed(startRollRunnable, 500L);

		if (canScore) {
			disableRollButtons();
			if (game.bonusGame && !bonusRollPending && app.gold > 0) {
				announceBonusRoll();
			}
			else {
				game.myLastRoundScore = 0;
				roundScore = 0;
				scoreboardFragment.setMyScore(0);
				endTurn();
			}

		}
	}

	/**
	 * Stores the opponent's final round score in the round at index roundCount - 1: in the invited
	 * column when this player started the game, and in the started column otherwise. It then shows
	 * the result. Equal totals match neither branch, so no dialog appears.
	 */
	@Override
	protected void onGameOverWithDialog() {
		// Rounds are counted from 1 but stored from 0; for example a roundCount of 5 reads the
		// entry at index 4.
		Long arrayIndex = game.roundCount - 1;
		FarkleRoundDTO round = farkleGame.getRounds().get(arrayIndex.intValue());

		if (isStarter) {
			round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
		}
		else {
			round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
		}

		refreshRounds();

		if (game.myTotalScore > game.theirTotalScore) {
			showWonDialog();
			String msg = resources.getString(R.string.you_won);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, msg);
			acknowledgeGameResult();
		}
		else if (game.theirTotalScore > game.myTotalScore) {
			showLostDialog();
			String msg = resources.getString(R.string.you_lost);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, msg);
			acknowledgeGameResult();
		}
	}

	/**
	 * Clears the splat if the last roll farkled, then records this player's final roundScore. The
	 * starter opens a new round entry, while the invited player fills the latest one, which the
	 * starter's side opened.
	 */
	@Override
	protected void onGameFinished() {
		if (canScore) {
			showSplat(View.INVISIBLE);
		}

		if (isStarter) {
			FarkleRoundDTO newRound = new FarkleRoundDTO(game.roundCount);
			newRound.setUserStartedScore(String.valueOf(roundScore));
			farkleGame.getRounds().add(newRound);
			refreshRounds();
		}
		else {
			farkleGame.getRounds().get(farkleGame.getRounds().size() - 1).setUserInvitedScore(String.valueOf(roundScore));
			refreshRounds();
		}

		onCountdown(8);

		if (game.myTotalScore > game.theirTotalScore) {
			showWonDialog();
			String msg = resources.getString(R.string.you_won);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, msg);
		}
		else if (game.theirTotalScore > game.myTotalScore) {
			showLostDialog();
			String msg = resources.getString(R.string.you_lost);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, msg);
		}
	}

	/**
	 * Restores the banked round score and the roll counter from the game record when saved state
	 * is loaded.
	 */
	@Override
	protected void onStateLoaded() {
		roundScore = (int) game.myLastRoundScore;

		String myRollDetail = game.myRollDetail;
		if (myRollDetail != null && !myRollDetail.isEmpty()) {
			// Each comma-separated segment of the stored detail is one roll; for example "15,333"
			// gives 2. A null or empty detail counts as 1.
			rollCount = myRollDetail.split(",").length;
		}
		else {
			rollCount = 1;
		}

		// In a bonus game with the bonus roll unused, a stored farkle only sets pendingLayoutUpdate
		// here.
		if (isFarkle()) {
			if (game.bonusGame && !game.usedBonusRoll) {
				pendingLayoutUpdate = true;
			}
		}
	}

	/**
	 * Scores the dice that are held and still enabled, meaning only the dice picked from the
	 * current roll. The faces are tallied per value and each count is scored from a fixed table. A
	 * full six-die three-pairs or straight selection then overrides that sum.
	 */
	private int computeScore() {
		int score = 0;

		List<Integer> selectionList = new ArrayList<Integer>();

		if (die1View.isEnabled() && hold1) {
			selectionList.add(Integer.valueOf(die1));
		}

		if (die2View.isEnabled() && hold2) {
			selectionList.add(Integer.valueOf(die2));
		}

		if (die3View.isEnabled() && hold3) {
			selectionList.add(Integer.valueOf(die3));
		}

		if (die4View.isEnabled() && hold4) {
			selectionList.add(Integer.valueOf(die4));
		}

		if (die5View.isEnabled() && hold5) {
			selectionList.add(Integer.valueOf(die5));
		}

		if (die6View.isEnabled() && hold6) {
			selectionList.add(Integer.valueOf(die6));
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		// Faces are always 1 to 6 here, so the switch covers every value.
		for (Integer value : selectionList.toArray(new Integer[0])) {
			switch (value) {
			case 1:
				ones = ones + 1;
				break;

			case 2:
				twos = twos + 1;
				break;

			case 3:
				threes = threes + 1;
				break;

			case 4:
				fours = fours + 1;
				break;

			case 5:
				fives = fives + 1;
				break;

			case 6:
				sixes = sixes + 1;
				break;
			}
		}

		// Ones score 100 each up to two, then 1000 for three, doubling with each extra one: 2000,
		// 4000, 8000.
		switch (ones) {
		case 1:
		case 2:
			score = score + (ones * 100);
			break;

		case 3:
			score = score + 1000;
			break;

		case 4:
			score = score + 2000;
			break;

		case 5:
			score = score + 4000;
			break;

		case 6:
			score = score + 8000;
			break;
		}

		// Twos, threes, fours and sixes score only in groups of three or more. Three of them are
		// worth 100 times the face, and each extra die doubles that; for example four 3s give 600
		// and three 6s give 600.
		switch (twos) {
		case 3:
			score = score + 200;
			break;

		case 4:
			score = score + 400;
			break;

		case 5:
			score = score + 800;
			break;

		case 6:
			score = score + 1600;
			break;
		}

		switch (threes) {
		case 3:
			score = score + 300;
			break;

		case 4:
			score = score + 600;
			break;

		case 5:
			score = score + 1200;
			break;

		case 6:
			score = score + 2400;
			break;
		}

		switch (fours) {
		case 3:
			score = score + 400;
			break;

		case 4:
			score = score + 800;
			break;

		case 5:
			score = score + 1600;
			break;

		case 6:
			score = score + 3200;
			break;
		}

		// Fives score 50 each up to two, then 500 for three, doubling to 1000, 2000 and 4000.
		switch (fives) {
		case 1:
		case 2:
			score = score + (fives * 50);
			break;

		case 3:
			score = score + 500;
			break;

		case 4:
			score = score + 1000;
			break;

		case 5:
			score = score + 2000;
			break;

		case 6:
			score = score + 4000;
			break;
		}

		switch (sixes) {
		case 3:
			score = score + 600;
			break;

		case 4:
			score = score + 1200;
			break;

		case 5:
			score = score + 2400;
			break;

		case 6:
			score = score + 4800;
			break;
		}

		// With all six dice selected, three pairs or a straight replaces the sum instead of adding
		// to it. For example 1,1,5,5,3,3 sums to 300 and becomes 750, and a 1-to-6 straight sums
		// to 150 and becomes 1500.
		if (selectionList.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs = pairs + 1;
			}

			if (twos == 2) {
				pairs = pairs + 1;
			}

			if (threes == 2) {
				pairs = pairs + 1;
			}

			if (fours == 2) {
				pairs = pairs + 1;
			}

			if (fives == 2) {
				pairs = pairs + 1;
			}

			if (sixes == 2) {
				pairs = pairs + 1;
			}

			if (pairs == 3) {
				score = 3 * 250;
			}

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				score = 1500;
			}
		}

		return score;
	}

	@Override
	protected void onCountdown(int mine) {
	}

	@Override
	protected void onClickFeedback(View parent) {
	}

	private void resetBankText() {
		String bankText = resources.getString(R.string.bank);
		holdButton.setText(bankText);
	}

	/**
	 * Shows the running total on the hold button; for example 550 is formatted into the bank_score
	 * text. A score of zero or less falls back to the plain bank label.
	 */
	private void showBankScore(int score) {
		if (score > 0) {
			String bankText = resources.getString(R.string.bank_score, Integer.valueOf(score));
			holdButton.setText(bankText);
		}
		else {
			resetBankText();
		}
	}

	/**
	 * Appends this roll's selected faces, in die order and without separators, to
	 * game.myRollDetail, and commas separate the rolls. For example, selections
	 * {null,"1",null,"5",null,null} give "15", and an existing "333" becomes "333,15".
	 * rollSelections must be non-null here; onRollAction checks this before calling, and
	 * onScoreHook calls it before clearing the array.
	 */
	private void saveRollDetail() {
		String rollDetail = "";
		for (int i = 0; i < 6; i++) {
			if (rollSelections[i] != null) {
				rollDetail = rollDetail + rollSelections[i];
			}
		}

		String myRollDetail = game.myRollDetail;
		if (myRollDetail != null && !myRollDetail.isEmpty()) {
			game.myRollDetail = game.myRollDetail + "," + rollDetail;
		}
		else {
			game.myRollDetail = rollDetail;
		}
	}

	/**
	 * Updates farkleGame with this player's roundScore and returns it as JSON, or null if Jackson
	 * fails. Each call on the starter's side appends another round entry, while on the invited
	 * side it overwrites the invited score of the latest round.
	 */
	private String buildGameDetails() {
		if (isStarter) {
			FarkleRoundDTO newRound = new FarkleRoundDTO(game.roundCount);
			newRound.setUserStartedScore(String.valueOf(roundScore));
			farkleGame.getRounds().add(newRound);
		}
		else {
			farkleGame.getRounds().get(farkleGame.getRounds().size() - 1).setUserInvitedScore(String.valueOf(roundScore));
		}

		try {
			return new ObjectMapper().writeValueAsString(farkleGame);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies all six values and holds into rollState, creating the object on first use, then
	 * serializes it into game.localRollState. On a Jackson error the exception is printed and the
	 * previous localRollState is kept.
	 */
	private void saveRollState() {
		if (rollState == null) {
			rollState = new FarkleRollStateDTO();
		}

		rollState.setDice1(die1);
		rollState.setHoldDice1(hold1);
		rollState.setDice2(die2);
		rollState.setHoldDice2(hold2);
		rollState.setDice3(die3);
		rollState.setHoldDice3(hold3);
		rollState.setDice4(die4);
		rollState.setHoldDice4(hold4);
		rollState.setDice5(die5);
		rollState.setHoldDice5(hold5);
		rollState.setDice6(die6);
		rollState.setHoldDice6(hold6);
		try {
			ObjectMapper mapper = new ObjectMapper();
			game.localRollState = mapper.writeValueAsString(rollState);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each value is assigned before its setHold call, because setHoldN builds the die image from
	 * the value field. rollState must be non-null, which loadState normally ensures.
	 */
	private void loadRollState() {
		die1 = rollState.getDice1();
		setHold1(rollState.isHoldDice1());

		die2 = rollState.getDice2();
		setHold2(rollState.isHoldDice2());

		die3 = rollState.getDice3();
		setHold3(rollState.isHoldDice3());

		die4 = rollState.getDice4();
		setHold4(rollState.isHoldDice4());

		die5 = rollState.getDice5();
		setHold5(rollState.isHoldDice5());

		die6 = rollState.getDice6();
		setHold6(rollState.isHoldDice6());
	}

	/**
	 * Records the hold, redraws the die for its current value, applies the enabled and mark state
	 * through setDieState, and sets the accessibility label with the selected suffix when the die
	 * is held. setHold2 to setHold6 do the same for their own die.
	 */
	private void setHold1(boolean holding) {
		hold1 = holding;

		String dieName = app.diceName + die1;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die1View);

		setDieState(die1View, selectedMark1, highlight1, holding);

		if (holding) {
			die1View.setContentDescription(String.valueOf(die1 + resources.getString(R.string.vo_selected)));
		}
		else {
			die1View.setContentDescription(String.valueOf(die1));
		}
	}

	private void setHold2(boolean holding) {
		hold2 = holding;

		String dieName = app.diceName + die2;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die2View);

		setDieState(die2View, selectedMark2, highlight2, holding);

		if (holding) {
			die2View.setContentDescription(String.valueOf(die2 + resources.getString(R.string.vo_selected)));
		}
		else {
			die2View.setContentDescription(String.valueOf(die2));
		}
	}

	private void setHold3(boolean holding) {
		hold3 = holding;

		String dieName = app.diceName + die3;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die3View);

		setDieState(die3View, selectedMark3, highlight3, holding);

		if (holding) {
			die3View.setContentDescription(String.valueOf(die3 + resources.getString(R.string.vo_selected)));
		}
		else {
			die3View.setContentDescription(String.valueOf(die3));
		}
	}

	private void setHold4(boolean holding) {
		hold4 = holding;

		String dieName = app.diceName + die4;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die4View);

		setDieState(die4View, selectedMark4, highlight4, holding);

		if (holding) {
			die4View.setContentDescription(String.valueOf(die4 + resources.getString(R.string.vo_selected)));
		}
		else {
			die4View.setContentDescription(String.valueOf(die4));
		}
	}

	private void setHold5(boolean holding) {
		hold5 = holding;

		String dieName = app.diceName + die5;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die5View);

		setDieState(die5View, selectedMark5, highlight5, holding);

		if (holding) {
			die5View.setContentDescription(String.valueOf(die5 + resources.getString(R.string.vo_selected)));
		}
		else {
			die5View.setContentDescription(String.valueOf(die5));
		}
	}

	private void setHold6(boolean holding) {
		hold6 = holding;

		String dieName = app.diceName + die6;
		ResourceImageSize resImg = new ResourceImageSize(getResources().getIdentifier(dieName, "drawable", getPackageName()), 200, 200);
		store.loadImage(resImg, die6View);

		setDieState(die6View, selectedMark6, highlight6, holding);

		if (holding) {
			die6View.setContentDescription(String.valueOf(die6 + resources.getString(R.string.vo_selected)));
		}
		else {
			die6View.setContentDescription(String.valueOf(die6));
		}
	}

	/**
	 * Makes the die visible. A held die is disabled, with its lock mark and highlight shown. An
	 * unheld die is only enabled, and its marks are left as they are.
	 */
	private void setDieState(ImageView diceView, View selectMarkView, View highlightView, boolean holding) {
		diceView.setVisibility(View.VISIBLE);
		if (holding) {
			diceView.setEnabled(false);
			selectMarkView.setVisibility(View.VISIBLE);
			highlightView.setVisibility(View.VISIBLE);
		}
		else {
			diceView.setEnabled(true);
		}
	}

	/**
	 * Disables all six dice, which also removes every die from computeScore, hasScoringSelection
	 * and computePossibleMoves, since they read only enabled dice.
	 */
	private void disableDice() {
		die1View.setEnabled(false);
		die2View.setEnabled(false);
		die3View.setEnabled(false);
		die4View.setEnabled(false);
		die5View.setEnabled(false);
		die6View.setEnabled(false);
	}

	/**
	 * Runs after each roll. It resets pendingScore, enables the dice that were just rerolled, and
	 * locks the held ones by disabling them and showing their marks, so earlier selections cannot
	 * be changed or scored again.
	 */
	private void enableDice() {
		pendingScore = 0;

		if (!hold1) {
			die1View.setEnabled(true);
		}
		else {
			die1View.setEnabled(false);
			selectedMark1.setVisibility(View.VISIBLE);
		}

		if (!hold2) {
			die2View.setEnabled(true);
		}
		else {
			die2View.setEnabled(false);
			selectedMark2.setVisibility(View.VISIBLE);
		}

		if (!hold3) {
			die3View.setEnabled(true);
		}
		else {
			die3View.setEnabled(false);
			selectedMark3.setVisibility(View.VISIBLE);
		}

		if (!hold4) {
			die4View.setEnabled(true);
		}
		else {
			die4View.setEnabled(false);
			selectedMark4.setVisibility(View.VISIBLE);
		}

		if (!hold5) {
			die5View.setEnabled(true);
		}
		else {
			die5View.setEnabled(false);
			selectedMark5.setVisibility(View.VISIBLE);
		}

		if (!hold6) {
			die6View.setEnabled(true);
		}
		else {
			die6View.setEnabled(false);
			selectedMark6.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides every die and its lock mark and clears every hold flag. Highlights are hidden only for
	 * dice that were held, because the highlight is only shown while a die is held.
	 */
	private void hideDice() {
		die1View.setVisibility(View.INVISIBLE);
		selectedMark1.setVisibility(View.INVISIBLE);
		if (hold1) {
			highlight1.setVisibility(View.INVISIBLE);
		}
		hold1 = false;
		die2View.setVisibility(View.INVISIBLE);
		selectedMark2.setVisibility(View.INVISIBLE);
		if (hold2) {
			highlight2.setVisibility(View.INVISIBLE);
		}
		hold2 = false;
		die3View.setVisibility(View.INVISIBLE);
		selectedMark3.setVisibility(View.INVISIBLE);
		if (hold3) {
			highlight3.setVisibility(View.INVISIBLE);
		}
		hold3 = false;
		die4View.setVisibility(View.INVISIBLE);
		selectedMark4.setVisibility(View.INVISIBLE);
		if (hold4) {
			highlight4.setVisibility(View.INVISIBLE);
		}
		hold4 = false;
		die5View.setVisibility(View.INVISIBLE);
		selectedMark5.setVisibility(View.INVISIBLE);
		if (hold5) {
			highlight5.setVisibility(View.INVISIBLE);
		}
		hold5 = false;
		die6View.setVisibility(View.INVISIBLE);
		selectedMark6.setVisibility(View.INVISIBLE);
		if (hold6) {
			highlight6.setVisibility(View.INVISIBLE);
		}
		hold6 = false;
	}

	/**
	 * Clears all six holds and hides every lock mark and highlight, but leaves the dice visible
	 * and their enabled state unchanged.
	 */
	private void resetHolds() {
		hold1 = false;
		hold2 = false;
		hold3 = false;
		hold4 = false;
		hold5 = false;
		hold6 = false;

		selectedMark1.setVisibility(View.INVISIBLE);
		selectedMark2.setVisibility(View.INVISIBLE);
		selectedMark3.setVisibility(View.INVISIBLE);
		selectedMark4.setVisibility(View.INVISIBLE);
		selectedMark5.setVisibility(View.INVISIBLE);
		selectedMark6.setVisibility(View.INVISIBLE);
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		highlight3.setVisibility(View.INVISIBLE);
		highlight4.setVisibility(View.INVISIBLE);
		highlight5.setVisibility(View.INVISIBLE);
		highlight6.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the holds first, then hides all six dice.
	 */
	private void hideAllDice() {
		resetHolds();
		die1View.setVisibility(View.INVISIBLE);
		die2View.setVisibility(View.INVISIBLE);
		die3View.setVisibility(View.INVISIBLE);
		die4View.setVisibility(View.INVISIBLE);
		die5View.setVisibility(View.INVISIBLE);
		die6View.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the roll button label, draws new values from DiceUtils for each unheld die, and
	 * persists the result through saveRollState.
	 */
	private void rollUnheldDice() {
		rollButton.setText(resources.getString(R.string.roll));

		// When every die is held, all holds are cleared first so the whole set of six is rolled
		// again.
		if (hold1 && hold2 && hold3 && hold4 && hold5 && hold6) {
			resetHolds();
		}

		if (!hold1) {
			die1 = DiceUtils.randomInt(1, 6);
		}

		if (!hold2) {
			die2 = DiceUtils.randomInt(1, 6);
		}

		if (!hold3) {
			die3 = DiceUtils.randomInt(1, 6);
		}

		if (!hold4) {
			die4 = DiceUtils.randomInt(1, 6);
		}

		if (!hold5) {
			die5 = DiceUtils.randomInt(1, 6);
		}

		if (!hold6) {
			die6 = DiceUtils.randomInt(1, 6);
		}

		saveRollState();
	}

	/**
	 * Returns true only when every held die picked from the current roll is part of a scoring
	 * combination. For example 1,5 and 2,2,2 pass, 1,2 fails, and an empty selection fails. Dice
	 * locked in earlier rolls are disabled and are ignored.
	 */
	public boolean hasScoringSelection() {
		boolean selectionOkay = false;

		List<Integer> selectionList = new ArrayList<Integer>();

		if (die1View.isEnabled() && hold1) {
			selectionList.add(Integer.valueOf(die1));
		}

		if (die2View.isEnabled() && hold2) {
			selectionList.add(Integer.valueOf(die2));
		}

		if (die3View.isEnabled() && hold3) {
			selectionList.add(Integer.valueOf(die3));
		}

		if (die4View.isEnabled() && hold4) {
			selectionList.add(Integer.valueOf(die4));
		}

		if (die5View.isEnabled() && hold5) {
			selectionList.add(Integer.valueOf(die5));
		}

		if (die6View.isEnabled() && hold6) {
			selectionList.add(Integer.valueOf(die6));
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (Integer value : selectionList.toArray(new Integer[0])) {
			switch (value) {
			case 1:
				ones = ones + 1;
				break;

			case 2:
				twos = twos + 1;
				break;

			case 3:
				threes = threes + 1;
				break;

			case 4:
				fours = fours + 1;
				break;

			case 5:
				fives = fives + 1;
				break;

			case 6:
				sixes = sixes + 1;
				break;
			}
		}

		// Three pairs or a straight across all six dice is accepted before the stray-face check
		// below. For example 1,1,5,5,3,3 passes even though it holds a pair of 3s.
		if (selectionList.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs = pairs + 1;
			}

			if (twos == 2) {
				pairs = pairs + 1;
			}

			if (threes == 2) {
				pairs = pairs + 1;
			}

			if (fours == 2) {
				pairs = pairs + 1;
			}

			if (fives == 2) {
				pairs = pairs + 1;
			}

			if (sixes == 2) {
				pairs = pairs + 1;
			}

			if (pairs == 3) {
				return true;
			}

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				return true;
			}
		}

		// a held 2, 3, 4 or 6 only scores as part of three or more of a kind
		if (twos == 1 || twos == 2 || threes == 1 || threes == 2 || fours == 1 || fours == 2 || sixes == 1 || sixes == 2) {
			return selectionOkay;
		}

		// if no selections at all
		if (ones == 0 && twos == 0 && threes == 0 && fours == 0 && fives == 0 && sixes == 0) {
			return selectionOkay;
		}

		// Reaching this point means every held face is a 1, a 5, or part of a group of three or
		// more. Any 1, 5 or such group therefore makes the selection score.
		if (ones >= 1 || fives >= 1 || twos >= 3 || threes >= 3 || fours >= 3 || sixes >= 3) {
			selectionOkay = true;
		}

		return selectionOkay;
	}

	/**
	 * Returns true when the enabled dice hold no scoring combination at all: no 1, no 5, no group
	 * of three, and for six dice no three pairs and no straight. onRollAction stores the result in
	 * canScore, so true marks the roll as a farkle. For example 2,3,4,6,6,2 gives true: it has two
	 * pairs, and a 3 and a 4.
	 */
	public boolean isValidSelection() {
		boolean selectionOkay = true;

		List<Integer> selectionList = new ArrayList<Integer>();

		// Every enabled die counts, whether held or not. Right after enableDice these are exactly
		// the dice just rolled.
		if (die1View.isEnabled()) {
			selectionList.add(Integer.valueOf(die1));
		}

		if (die2View.isEnabled()) {
			selectionList.add(Integer.valueOf(die2));
		}

		if (die3View.isEnabled()) {
			selectionList.add(Integer.valueOf(die3));
		}

		if (die4View.isEnabled()) {
			selectionList.add(Integer.valueOf(die4));
		}

		if (die5View.isEnabled()) {
			selectionList.add(Integer.valueOf(die5));
		}

		if (die6View.isEnabled()) {
			selectionList.add(Integer.valueOf(die6));
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (Integer value : selectionList.toArray(new Integer[0])) {
			switch (value) {
			case 1:
				ones = ones + 1;
				break;

			case 2:
				twos = twos + 1;
				break;

			case 3:
				threes = threes + 1;
				break;

			case 4:
				fours = fours + 1;
				break;

			case 5:
				fives = fives + 1;
				break;

			case 6:
				sixes = sixes + 1;
				break;
			}
		}

		if (ones >= 1 || fives >= 1) {
			selectionOkay = false;
		}

		if (twos >= 3) {
			selectionOkay = false;
		}

		if (threes >= 3) {
			selectionOkay = false;
		}

		if (fours >= 3) {
			selectionOkay = false;
		}

		if (sixes >= 3) {
			selectionOkay = false;
		}

		if (selectionList.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs = pairs + 1;
			}

			if (twos == 2) {
				pairs = pairs + 1;
			}

			if (threes == 2) {
				pairs = pairs + 1;
			}

			if (fours == 2) {
				pairs = pairs + 1;
			}

			if (fives == 2) {
				pairs = pairs + 1;
			}

			if (sixes == 2) {
				pairs = pairs + 1;
			}

			if (pairs == 3) {
				selectionOkay = false;
			}

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				selectionOkay = false;
			}
		}

		return selectionOkay;
	}

	/**
	 * Applies the same no-scoring test as isValidSelection to the unheld dice in rollState, not to
	 * the views. This lets it run while restoring a saved turn, before the dice views reflect that
	 * state.
	 */
	public boolean isFarkle() {
		boolean selectionOkay = true;

		List<Integer> selectionList = new ArrayList<Integer>();

		if (!rollState.isHoldDice1()) {
			selectionList.add(Integer.valueOf(rollState.getDice1()));
		}

		if (!rollState.isHoldDice2()) {
			selectionList.add(Integer.valueOf(rollState.getDice2()));
		}

		if (!rollState.isHoldDice3()) {
			selectionList.add(Integer.valueOf(rollState.getDice3()));
		}

		if (!rollState.isHoldDice4()) {
			selectionList.add(Integer.valueOf(rollState.getDice4()));
		}

		if (!rollState.isHoldDice5()) {
			selectionList.add(Integer.valueOf(rollState.getDice5()));
		}

		if (!rollState.isHoldDice6()) {
			selectionList.add(Integer.valueOf(rollState.getDice6()));
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		// The counters are filled under different face names: face 2 goes to threes, 3 to fours, 4
		// to fives and 5 to twos. The checks below test those counters, so together they still
		// cover faces 1 and 5, groups of three of 2, 3, 4 or 6, three pairs and a straight.
		for (Integer value : selectionList.toArray(new Integer[0])) {
			switch (value) {
			case 1:
				ones = ones + 1;
				break;

			case 2:
				threes = threes + 1;
				break;

			case 3:
				fours = fours + 1;
				break;

			case 4:
				fives = fives + 1;
				break;

			case 5:
				twos = twos + 1;
				break;

			case 6:
				sixes = sixes + 1;
				break;
			}
		}

		if (ones >= 1 || twos >= 1) {
			selectionOkay = false;
		}

		if (threes >= 3) {
			selectionOkay = false;
		}

		if (fours >= 3) {
			selectionOkay = false;
		}

		if (fives >= 3) {
			selectionOkay = false;
		}

		if (sixes >= 3) {
			selectionOkay = false;
		}

		if (selectionList.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs = pairs + 1;
			}

			if (threes == 2) {
				pairs = pairs + 1;
			}

			if (fours == 2) {
				pairs = pairs + 1;
			}

			if (fives == 2) {
				pairs = pairs + 1;
			}

			if (twos == 2) {
				pairs = pairs + 1;
			}

			if (sixes == 2) {
				pairs = pairs + 1;
			}

			if (pairs == 3) {
				selectionOkay = false;
			}

			if (ones == 1 && threes == 1 && fours == 1 && fives == 1 && twos == 1 && sixes == 1) {
				selectionOkay = false;
			}
		}

		return selectionOkay;
	}

	/**
	 * Carries out one roll. It records the previous selection, adds its points to the round,
	 * rerolls the unheld dice, unlocks them, and checks the result for a farkle. It then stores
	 * the round score, animates the dice and schedules the spoken list of options.
	 */
	@Override
	protected void onRollAction() {
		// A null selection array means this is the first roll since banking or since the turn
		// began; in a bonus game the bonus roll panel is then moved away.
		if (rollSelections == null) {
			if (game.bonusGame) {
				useBonusRollLayout.animate().setDuration(1);

				// Moves the panel to a y position equal to the container's height, with a
				// one-millisecond duration set on the view's animator.
				int y = mainContainer.getHeight();
				useBonusRollLayout.animate().y(y);
			}
		}
		else {
			saveRollDetail();
		}

		rollSelections = new String[6];
		// pendingScore has to be added here, because enableDice resets it to 0 a few steps later.
		roundScore = roundScore + pendingScore;

		rollUnheldDice();
		enableDice();

		canScore = isValidSelection();

		// A farkle with a pending bonus roll zeroes the round and saves the game details without
		// ending the turn. In a regular game it also ends the turn. In a bonus game with no
		// pending bonus roll nothing happens here, and onRefreshRequested handles that case.
		if (canScore) {
			if (game.bonusGame && bonusRollPending) {
				roundScore = 0;
				game.localPlay = true;
				scoreboardFragment.setMyScore(0);
				game.gameDetails = buildGameDetails();
			} else if (!game.bonusGame) {
				roundScore = 0;
				game.localPlay = true;
				scoreboardFragment.setMyScore(0);
				endTurn();
				game.gameDetails = buildGameDetails();
			}
		}

		game.myLastRoundScore = roundScore;

		animateDice(canScore);
		// The options are computed after enableDice, so they cover only the dice that were just
		// rolled.
		computePossibleMoves();
		if (possibleMoves.size() > 0) {
			handler.postDelayed(showPossibleMovesTask, 675L);
		}
	}

	/**
	 * Shows the splat once the roll animations finish; onCountdown has an empty body in this
	 * class.
	 */
	@Override
	protected void onAnimationsDone() {
		onCountdown(4);
		showSplat(View.VISIBLE);
	}

	/**
	 * Hides the splat left from a farkled roll, then rebuilds the round list.
	 */
	@Override
	protected void onRoundReset() {
		if (canScore) {
			showSplat(View.INVISIBLE);
		}
		refreshRounds();
	}

	@Override
	protected void onDiceCleared() {
		hideDice();
	}

	/**
	 * Shows the scoring options for the dice currently enabled, or the no-possible-moves text when
	 * none exist.
	 */
	@Override
	protected void showPossibleMovesDialog() {
		computePossibleMoves();

		possibleMovesText = TextUtils.join("\n", possibleMoves);

		if (possibleMoves.isEmpty()) {
			possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
		}

		showPossibleMovesDialog(possibleMovesText);
	}

	/**
	 * Builds a new dialog each time, with a transparent background and the shared dismiss-button
	 * layout. The dismiss button's clicks are routed to this activity.
	 */
	private void showPossibleMovesDialog(String message) {
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

		dismissButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);

		messageText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
		messageText.setTypeface(app.fontGrobold);
		messageText.setText(message);

		dialogTitle = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
		dialogTitle.setTypeface(app.fontGrobold);

		possibleMovesDialog.show();
	}

	/**
	 * Rebuilds possibleMoves from the enabled dice. It adds one entry for each face whose count
	 * scores, using the same thresholds as computeScore, so lone or paired 2s, 3s, 4s and 6s add
	 * nothing. With no combination the list is left empty.
	 */
	private void computePossibleMoves() {
		possibleMoves = new ArrayList<String>();
		List<Integer> selectionList = new ArrayList<Integer>();

		if (die1View.isEnabled()) {
			selectionList.add(Integer.valueOf(die1));
		}

		if (die2View.isEnabled()) {
			selectionList.add(Integer.valueOf(die2));
		}

		if (die3View.isEnabled()) {
			selectionList.add(Integer.valueOf(die3));
		}

		if (die4View.isEnabled()) {
			selectionList.add(Integer.valueOf(die4));
		}

		if (die5View.isEnabled()) {
			selectionList.add(Integer.valueOf(die5));
		}

		if (die6View.isEnabled()) {
			selectionList.add(Integer.valueOf(die6));
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;

		for (Integer value : selectionList.toArray(new Integer[0])) {
			switch (value) {
			case 1:
				ones = ones + 1;
				break;

			case 2:
				twos = twos + 1;
				break;

			case 3:
				threes = threes + 1;
				break;

			case 4:
				fours = fours + 1;
				break;

			case 5:
				fives = fives + 1;
				break;

			case 6:
				sixes = sixes + 1;
				break;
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
		}

		// With all six dice enabled, three pairs and a straight are added as extra entries
		// alongside the per-face entries, for example one-one and one-five together with straight.
		if (selectionList.size() == 6) {
			int pairs = 0;

			if (ones == 2) {
				pairs = pairs + 1;
			}

			if (twos == 2) {
				pairs = pairs + 1;
			}

			if (threes == 2) {
				pairs = pairs + 1;
			}

			if (fours == 2) {
				pairs = pairs + 1;
			}

			if (fives == 2) {
				pairs = pairs + 1;
			}

			if (sixes == 2) {
				pairs = pairs + 1;
			}

			if (pairs == 3) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_pair));
			}

			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_straight));
			}
		}
	}

	/**
	 * Banks the current selection. It records the roll detail, adds pendingScore to roundScore,
	 * saves the game details, disables the dice and announces the holding total.
	 */
	@Override
	protected void onScoreHook() {
		saveRollDetail();

		// Clearing the array makes the next onRollAction treat its roll as the first of a new
		// sequence and skip saveRollDetail.
		rollSelections = null;

		roundScore = roundScore + pendingScore;
		game.gameDetails = buildGameDetails();

		disableDice();
		if (app.soundOn) {
			cashSound.start();
		}

		speechText = String.valueOf(resources.getString(R.string.holding) + roundScore);
		handler.postDelayed(speakMessageRunnable, 50L);

		// A round of 3000 or more grants one bonus roll and shows fireworks after 500 ms. A round
		// of 1000 or more also earns a medal, so 3000 earns both.
		if (roundScore >= 3000) {
			game.numBonusRollAwarded = 1L;
			handler.postDelayed(fireworkRunnable, 500L);
		}

		if (roundScore >= 1000) {
			DiceUtils.awardFarkleMedal(roundScore);
		}

		resetBankText();
	}

	/**
	 * Marks a request as pending and schedules the turn reset, the spoken status and the status
	 * send. In a bonus game with the bonus roll unused and gold available, the game details are
	 * saved first and the steps run sooner, at 100, 100 and 1200 ms, instead of 1000, 1000 and
	 * 2000 ms.
	 */
	@Override
	protected void endTurn() {
		resetBankText();

		requestPending = true;

		if (game.bonusGame && !game.usedBonusRoll && app.gold > 0) {
			game.gameDetails = buildGameDetails();

			handler.postDelayed(resetTurnRunnable, 100L);
			handler.postDelayed(speakStatusRunnable, 100L);
			handler.postDelayed(sendStatusRunnable, 1200L);
		}
		else {
			handler.postDelayed(resetTurnRunnable, 1000L);
			handler.postDelayed(speakStatusRunnable, 1000L);
			handler.postDelayed(sendStatusRunnable, 2000L);
		}

	}

	/**
	 * Starts this player's round once the opponent's move is known. It clears the round and
	 * pending scores and the roll history, then records the opponent's last round score.
	 */
	@Override
	protected void onRoundStarted() {
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		roundScore = 0;
		pendingScore = 0;
		game.myRollDetail = null;

		// The starter fills the opponent's score into the round at index roundCount - 1, shows the
		// next round number and then advances roundCount. For example a roundCount of 3 fills
		// index 2, shows round 4 and leaves roundCount at 4. The invited player instead opens a
		// new entry with the starter's score.
		if (isStarter) {
			Long arrayIndex = game.roundCount - 1;
			FarkleRoundDTO round = farkleGame.getRounds().get(arrayIndex.intValue());

			Long nextRound = game.roundCount + 1;
			scoreboardFragment.setRoundNumber(nextRound.intValue());
			round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
			game.roundCount += 1;
		}
		else {
			FarkleRoundDTO newRound = new FarkleRoundDTO(game.roundCount);
			newRound.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
			farkleGame.getRounds().add(newRound);
			Long currentRound = game.roundCount;
			scoreboardFragment.setRoundNumber(currentRound.intValue());
		}

		refreshRounds();
	}

	/**
	 * Refills the adapter newest round first, renumbering each entry from its position. The
	 * opponent's roll detail is attached only to the newest round in which the opponent has a
	 * score, and that round's list position is stored in theirRoundIndex. Change notifications are
	 * held back until every row is added.
	 */
	private void refreshRounds() {
		int origIdx = farkleGame.getRounds().size() - 1;
		boolean foundRoundIdx = false;

		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();

		for (int i = origIdx; i >= 0; i--) {
			FarkleRoundDTO round = farkleGame.getRounds().get(i);
			round.setRound(i + 1);
			if (!foundRoundIdx) {
				if (isStarter) {// Choose first round with their roll details
					if (!round.getUserInvitedScore().equalsIgnoreCase("-")) {
						round.setTheirRollDetail(game.theirRollDetail);
						// The list is reversed, so the row position is the distance from the
						// newest round. For example, with three rounds and the newest still at
						// "-", round index 1 matches and theirRoundIndex becomes 1.
						theirRoundIndex = origIdx - i;
						foundRoundIdx = true;
					}
				}
				else {
					if (!round.getUserStartedScore().equalsIgnoreCase("-")) {
						round.setTheirRollDetail(game.theirRollDetail);
						theirRoundIndex = origIdx - i;
						foundRoundIdx = true;
					}
				}
			}
			else {
				round.setTheirRollDetail(null);
			}

			roundAdapter.add(round);
		}

		roundAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the row that carries the opponent's roll detail opens their scorecard.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position == theirRoundIndex) {
			showTheirScorecard();
		}
	}

	/**
	 * Shows the opponent's rolls for the round found by refreshRounds, in a full-width dialog
	 * titled with their username.
	 */
	@Override
	protected void showTheirScorecard() {
		scorecardDialog = new Dialog(this);
		scorecardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		scorecardDialog.setContentView(R.layout.dialog_their_farkle_roll_detail);

		String title = String.format(resources.getString(R.string.scorecard_for), game.theirUsername);
		TextView titleText = (TextView) scorecardDialog.findViewById(R.id.their_scorecard_title);
		titleText.setText(title);
		titleText.setTypeface(app.fontGrobold);

		// The round number counts back from roundCount by the row position; for example a
		// roundCount of 4 with theirRoundIndex 1 shows round 3.
		String roundLabel = String.format(resources.getString(R.string.roundX), Long.valueOf(game.roundCount - theirRoundIndex));
		TextView roundNumText = (TextView) scorecardDialog.findViewById(R.id.round_num_text);
		roundNumText.setText(roundLabel);
		roundNumText.setTypeface(app.fontGrobold);

		ListView rollList = (ListView) scorecardDialog.findViewById(android.R.id.list);
		RollDetailAdapter rollAdapter = new RollDetailAdapter(this);
		rollList.setAdapter(rollAdapter);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = scorecardDialog.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		String theirRollDetail = game.theirRollDetail;
		if (theirRollDetail != null) {
			// Each comma-separated segment is one roll. For example "15,333,5" lists roll 3 as
			// "5", then roll 2 as "333", then roll 1 as "15".
			String[] rolls = theirRollDetail.split(",");
			rollAdapter.setNotifyOnChange(false);
			// newest roll first
			for (int rollNumber = rolls.length; rollNumber > 0; rollNumber--) {
				FarkleRollDetailDTO rollDetail = new FarkleRollDetailDTO();
				rollDetail.setRollDetail(rolls[rollNumber - 1]);
				rollDetail.setRollNumber(rollNumber);
				rollAdapter.add(rollDetail);
			}
			rollAdapter.notifyDataSetChanged();
		}

		closeScorecardButton = (ImageView) scorecardDialog.findViewById(R.id.close_scorecard_button);
		closeScorecardButton.setOnClickListener(this);
		scorecardDialog.show();
	}

	/**
	 * List adapter for the opponent's rolls. It has a single row type and reuses inflated rows
	 * through the view holder stored in each row's tag.
	 */
	class RollDetailAdapter extends ArrayAdapter<FarkleRollDetailDTO> {
		public RollDetailAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			RollDetailViewHolder holder = null;

			// New rows are inflated once and given a holder; recycled rows reuse the holder in
			// their tag, which avoids repeated findViewById calls.
			if (rowView == null) {
				rowView = layoutInflater.inflate(R.layout.list_item_farkle_scorecard, null);
				holder = new RollDetailViewHolder(rowView);
				rowView.setTag(holder);
			}
			else {
				holder = (RollDetailViewHolder) rowView.getTag();
			}

			FarkleRollDetailDTO rollDetail = getItem(position);
			holder.bind(rollDetail);
			return rowView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	/**
	 * Holds one scorecard row's label and its six die images.
	 */
	class RollDetailViewHolder {
		private TextView rollText;

		private ImageView rollDie1;

		private ImageView rollDie2;

		private ImageView rollDie3;

		private ImageView rollDie4;

		private ImageView rollDie5;

		private ImageView rollDie6;

		public RollDetailViewHolder(View rowView) {
			rollText = (TextView) rowView.findViewById(R.id.roll_text);
			rollText.setTypeface(app.fontGrobold);

			rollDie1 = (ImageView) rowView.findViewById(R.id.roll_dice_1);
			rollDie2 = (ImageView) rowView.findViewById(R.id.roll_dice_2);
			rollDie3 = (ImageView) rowView.findViewById(R.id.roll_dice_3);
			rollDie4 = (ImageView) rowView.findViewById(R.id.roll_dice_4);
			rollDie5 = (ImageView) rowView.findViewById(R.id.roll_dice_5);
			rollDie6 = (ImageView) rowView.findViewById(R.id.roll_dice_6);
		}

		/**
		 * Labels the row with its roll number, then draws each digit of the roll as a die in the
		 * opponent's dice style, filling from the left.
		 */
		public void bind(FarkleRollDetailDTO rollDetail) {
			String rollLabel = String.format(resources.getString(R.string.roll_num), rollDetail.getRollNumber());
			rollText.setText(rollLabel);

			// Every slot is first reset to the placeholder image, so a reused row showing fewer
			// dice does not keep images from its previous roll.
			rollDie1.setImageResource(R.drawable.green_dice_pig);
			rollDie2.setImageResource(R.drawable.green_dice_pig);
			rollDie3.setImageResource(R.drawable.green_dice_pig);
			rollDie4.setImageResource(R.drawable.green_dice_pig);
			rollDie5.setImageResource(R.drawable.green_dice_pig);
			rollDie6.setImageResource(R.drawable.green_dice_pig);

			// Dashes are removed before reading the digits; for example "1-55" becomes "155",
			// which fills the first three dice and leaves the rest as placeholders.
			String diceValues = rollDetail.getRollDetail().replace("-", "");
			int length = diceValues.length();

			for (int i = 0; i < length; i++) {
				int value = Character.getNumericValue(diceValues.charAt(i));
				String dieName = game.theirDiceType + value;

				switch (i) {
				case 0:
					rollDie1.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;

				case 1:
					rollDie2.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;

				case 2:
					rollDie3.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;

				case 3:
					rollDie4.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;

				case 4:
					rollDie5.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;

				case 5:
					rollDie6.setImageResource(getResources().getIdentifier(dieName, "drawable", getPackageName()));
					break;
				}

				// The loop stops after the sixth digit, since there are only six image slots.
				if (i >= 5) {
					break;
				}
			}
		}
	}

	/**
	 * List adapter for the round history, reusing rows through RoundViewHolder in the same way as
	 * RollDetailAdapter.
	 */
	class RoundAdapter extends ArrayAdapter<FarkleRoundDTO> {
		public RoundAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			RoundViewHolder holder = null;

			if (rowView == null) {
				rowView = layoutInflater.inflate(R.layout.farkle_round_item, null);
				holder = new RoundViewHolder(rowView);
				rowView.setTag(holder);
			}
			else {
				holder = (RoundViewHolder) rowView.getTag();
			}

			FarkleRoundDTO round = getItem(position);
			holder.bind(round);
			return rowView;
		}
	}

	/**
	 * Holds one round row: both scores, the round label, the winner icons, the farkled labels and
	 * the button for the opponent's scoreboard.
	 */
	class RoundViewHolder {
		private TextView myScore;

		private TextView theirScore;

		private TextView roundText;

		private ImageView theyWonImage;

		private ImageView youWonImage;

		private TextView theyFarkledText;

		private TextView youFarkledText;

		private TextView theirScoreboardButton;

		public RoundViewHolder(View rowView) {
			myScore = (TextView) rowView.findViewById(R.id.my_round_score);
			myScore.setTypeface(app.fontGrobold);

			theirScore = (TextView) rowView.findViewById(R.id.their_round_score);
			theirScore.setTypeface(app.fontGrobold);

			roundText = (TextView) rowView.findViewById(R.id.round_text);
			roundText.setTypeface(app.fontGrobold);

			theyWonImage = (ImageView) rowView.findViewById(R.id.image_they_won);

			youWonImage = (ImageView) rowView.findViewById(R.id.image_you_won);

			theyFarkledText = (TextView) rowView.findViewById(R.id.they_farkled_text);
			theyFarkledText.setTypeface(app.fontGrobold);

			youFarkledText = (TextView) rowView.findViewById(R.id.you_farkled_text);
			youFarkledText.setTypeface(app.fontGrobold);

			theirScoreboardButton = (TextView) rowView.findViewById(R.id.select_their_scoreboard_button);
			theirScoreboardButton.setTypeface(app.fontGrobold);
		}

		/**
		 * Fills a round row from this player's side. The started and invited columns are swapped
		 * depending on isStarter. "-" means that player has not scored yet, and "0" is shown as a
		 * farkle label in place of the number.
		 */
		public void bind(FarkleRoundDTO round) {
			// A row is filled in only if at least one player has a score.
			if (!round.getUserInvitedScore().equalsIgnoreCase("-") || !round.getUserStartedScore().equalsIgnoreCase("-")) {
				String voRound = "";
				String voMyScore = "";
				String voTheirScore = "";

				String headerText = String.format(resources.getString(R.string.round_number), round.getRound());
				roundText.setText(headerText);

				roundText.setVisibility(View.VISIBLE);
				myScore.setVisibility(View.VISIBLE);
				theirScore.setVisibility(View.VISIBLE);

				youFarkledText.setVisibility(View.INVISIBLE);
				theyFarkledText.setVisibility(View.INVISIBLE);
				youWonImage.setVisibility(View.INVISIBLE);
				theyWonImage.setVisibility(View.INVISIBLE);
				theirScoreboardButton.setVisibility(View.INVISIBLE);

				voRound = headerText;

				// For the starter, their own score is the started column; for the invited player
				// it is the invited column.
				if (isStarter) {
					myScore.setText(round.getUserStartedScore());
					theirScore.setText(round.getUserInvitedScore());

					voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScore.getText();
					voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScore.getText();

					if (round.getUserStartedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						myScore.setVisibility(View.GONE);

						voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_farkled);
					}

					if (round.getUserStartedScore().equalsIgnoreCase("-")) {
						voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
					}

					if (round.getUserInvitedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScore.setVisibility(View.GONE);
						voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_farkled);
					}

					if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
						voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
					}

					if (round.getTheirRollDetail() != null) {
						theirScoreboardButton.setVisibility(View.VISIBLE);
					}
				}
				else {
					myScore.setText(round.getUserInvitedScore());
					theirScore.setText(round.getUserStartedScore());

					myScore.setText(round.getUserInvitedScore());

					voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScore.getText();
					voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScore.getText();

					if (round.getUserInvitedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						myScore.setVisibility(View.INVISIBLE);

						voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_farkled);
					}

					if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
						voMyScore = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
					}

					if (round.getUserStartedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScore.setVisibility(View.INVISIBLE);
						voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_farkled);
					}

					if (round.getUserStartedScore().equalsIgnoreCase("-")) {
						voTheirScore = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
					}

					if (round.getTheirRollDetail() != null) {
						theirScoreboardButton.setVisibility(View.VISIBLE);
					}
				}

				// The round label carries the whole row's spoken summary, for example a round
				// header followed by "you scored 550" and the opponent's result.
				roundText.setContentDescription(voRound + " " + voMyScore + " " + voTheirScore);

				// Winner icons appear only when both scores are numbers; equal scores show neither
				// icon. For example started 550 against invited 300 marks the starter as the
				// winner.
				if (!round.getUserInvitedScore().equalsIgnoreCase("-") && !round.getUserStartedScore().equalsIgnoreCase("-")) {
					int scoreA = Integer.parseInt(round.getUserStartedScore());
					int scoreB = Integer.parseInt(round.getUserInvitedScore());

					if (scoreA > scoreB) {
						if (isStarter) {
							youWonImage.setVisibility(View.VISIBLE);
						}
						else {
							theyWonImage.setVisibility(View.VISIBLE);
						}
					}
					else if (scoreB > scoreA) {
						if (isStarter) {
							theyWonImage.setVisibility(View.VISIBLE);
						}
						else {
							youWonImage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Enables only the roll button and clears every die and hold, ready for a new roll.
	 */
	@Override
	protected void spendGold() {
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		hideAllDice();
	}

	/**
	 * Plays the splat sound when sound and the splat effect are both on, and animates the splat
	 * image.
	 */
	@Override
	protected void onRoundHook() {
		if (app.soundOn && app.farkleSplatOn) {
			splatSound.start();
		}
		splatImage.startAnimation(splatAnim);
	}

	/**
	 * INVISIBLE stops and hides the splat; any other value shows it and restarts its animation.
	 */
	protected void showSplat(int visibility) {
		if (visibility == View.INVISIBLE) {
			splatImage.clearAnimation();
			splatImage.setVisibility(View.INVISIBLE);
		}
		else {
			splatImage.setVisibility(View.VISIBLE);
			splatImage.startAnimation(splatAnim);
		}
	}

	/**
	 * Restores farkleGame and rollState from the game record, or creates empty ones. Jackson and
	 * number errors are printed and not rethrown, leaving the fields that were not yet assigned at
	 * their earlier values.
	 */
	protected void loadState() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Properties in the stored JSON that the DTOs do not declare are skipped instead of
		// failing the parse.
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			if (game.gameDetails != null && !game.gameDetails.isEmpty()) {
				farkleGame = objectMapper.readValue(game.gameDetails, FarkleGameDTO.class);
				// The round count is taken from the stored rounds. This player is the starter
				// unless their id matches the invited user; on the starter's own turn a new round
				// is pending, so the count is raised by one. For example, two stored rounds on the
				// starter's turn give roundCount 3.
				game.roundCount = farkleGame.getRounds().size();

				if (app.userId != Long.parseLong(farkleGame.getUserInvited())) {
					isStarter = true;
					if (game.myTurn) {
						game.roundCount += 1;
					}
				}
			}
			else {
				// With no stored details, a fresh game is created with the opponent recorded as
				// the invited user.
				farkleGame = new FarkleGameDTO();
				farkleGame.setUserInvited(String.valueOf(game.theirUserID));
			}

			if (game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = objectMapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			}
			else {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the game passed in the intent extras, sets the navbar art for regular or bonus games
	 * and loads the animations. It then restores state and views in a fixed order before deciding
	 * how to resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farkle_game);

		app = (FenreVoApplication) getApplication();
		requestListener = FarkleGameActivity.this;
		clickListener = FarkleGameActivity.this;

		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();

		Intent intent = getIntent();

		// The game and its id come from a bundle nested in the extras under the game key.
		fragmentArgs = intent.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");

		gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");

		navBar.setBackgroundResource(R.drawable.farkle_background);
		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_bonus_navbar));
		}
		else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_navbar));
		}

		rollAnim1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnim2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnim3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnim4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnim5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnim6 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		splatAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// loadState must precede initViews, because initViews reads farkleGame's rounds.
		loadState();
		initViews(savedInstanceState);
		handleGameStatus();
		restoreLocalState();

		// When it is not this player's turn, a refresh is posted; otherwise the saved dice are
		// restored or a new turn is prepared.
		if (!game.myTurn) {
			handler.post(refreshRunnable);
		}
		else {
			// my turn
			if (game.localSave) {
				// A saved turn that was already played locally only restores the dice, with
				// rolling disabled. Otherwise, a farkled roll after the bonus roll was used hides
				// the dice and allows only a new roll, and every other case restores the dice with
				// rolling disabled.
				if (game.localPlay) {
					disableRollButtons();
					loadRollState();
				}
				else {
					// my turn not localPlay
					if (isFarkle() && game.usedBonusRoll) {
						hideDice();
						holdButton.setEnabled(false);
						rollButton.setEnabled(true);
					}
					else if (!isFarkle() && game.usedBonusRoll) {
						disableRollButtons();
						loadRollState();
					}
					else {
						loadRollState();
						disableRollButtons();
					}
				}

				// A fresh selection array lets taps on restored dice record selections, and makes
				// the next roll save its detail.
				rollSelections = new String[6];
			}
			else {
				// A new turn starts with no roll history, and a warning appears if the opponent
				// already has 10000 or more points in an active game.
				game.myRollDetail = null;
				if (game.theirTotalScore >= 10000 && game.status.equalsIgnoreCase("ACTIVE")) {
					showWarningDialog();
				}
			}
		}
	}

	@Override
	protected void showOpenSpots() {
	}

	@Override
	protected void onFiveOfKindBonus() {
	}

	/**
	 * Frees the three sound players before the activity is torn down, ignoring any error from a
	 * player that was never created.
	 */
	@Override
	protected void onDestroy() {
		try {
			splatSound.release();
			cashSound.release();
			clickSound.release();
		}
		catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
