/*
 * Runs a six-die game against the computer. Held dice must include a one and a four before
 * anything counts; the remaining held dice then score their pips, or 40 for four more ones and 30
 * for four twos. The human side tracks holds through selectDie and beginRoll. The computer's whole
 * turn is simulated at once in playComputerTurn and kept as a list of roll states, then replayed
 * on screen through onRollFinished, animateComputerRoll and timed hold runnables. Rounds live in a
 * game DTO serialized with Jackson and listed newest first, and the game ends after round ten
 * unless the totals are tied.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dice.helpers.SoundHelper;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourRoundDTO;
import com.zalvito.fenrevo.dto.dice.SixDiceComputerRollStateDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class OneFourTwentyFourGameComputerActivity extends BaseSixDiceGameComputerActivity {

	private static final String logTag = OneFourTwentyFourGameComputerActivity.class.getSimpleName();

	// used to hide strike spinner
	final Runnable hideStrikeRunnable = new Runnable() {
		// Posted from the fade-in listener 1600 ms after the strike image has faded in; the
		// fade-out listener then hides the image and posts resetTurnRunnable.
		public void run() {

			strikeImage.startAnimation(fadeOutStrike);
		
		}
	};
	
	// used to show strike spinner
	final Runnable showStrikeRunnable = new Runnable() {
		public void run() {

			// The image is made visible before the fade-in starts; the fade-in listener plays the
			// strike sound and schedules the hide.
			strikeImage.setVisibility(View.VISIBLE);
			strikeImage.startAnimation(fadeInStrike);
		
		}
	};
	
	// used to select dice
	final Runnable holdDie1Runnable = new Runnable() {
		// scheduleHoldAnimations posts these six at staggered delays so the computer's holds
		// appear one at a time. It posts one only for a die not yet held on screen, since
		// toggleDieSelection would otherwise release it.
		public void run() {
			toggleDieSelection(1);
		}
	};

	final Runnable holdDie2Runnable = new Runnable() {
		public void run() {
			toggleDieSelection(2);
		}
	};

	final Runnable holdDie3Runnable = new Runnable() {
		public void run() {
			toggleDieSelection(3);
		}
	};

	final Runnable holdDie4Runnable = new Runnable() {
		public void run() {
			toggleDieSelection(4);
		}
	};

	final Runnable holdDie5Runnable = new Runnable() {
		public void run() {
			toggleDieSelection(5);
		}
	};

	final Runnable holdDie6Runnable = new Runnable() {
		public void run() {
			toggleDieSelection(6);
		}
	};
	
	// used to start the next round after a pause
	final Runnable startNewRoundRunnable = new Runnable() {
		// Posted by animateComputerRoll after the last replayed roll state, 500 ms after the end
		// or strike handling.
		public void run() {
			startNewRound();
		}
	};

	// used to update the scoreboard and round list after the computer turn
	final Runnable finishTurnRunnable2 = new Runnable() {
		// Posted 200 ms after startNewRoundRunnable, once the replay of the computer's turn is
		// over.
		public void run() {
			finishTurn();
		}
	};

	/**
	 * When scoreAllDice gives at least this, the computer holds every die at once.
	 */
	private final static int AI_TARGET_SCORE = 20;
	/**
	 * Rounds of this game; loaded in loadGameState, extended by startTheirTurn and
	 * playComputerTurn, and written back by buildGameDetails.
	 */
	private OneFourTwentyFourGameDTO gameDto;
	private ListView roundList;
	private RoundAdapter roundAdapter;
	private ImageView strikeImage;
	/**
	 * oneCount and fourCount count held ones and fours. The human's selections and the computer
	 * simulation both use them, so playComputerTurn, updateScores and startNewRound set them back
	 * to zero.
	 */
	private int oneCount = 0;
	private int fourCount = 0;
	/**
	 * Dice the human has held this round, raised and lowered by selectDie; beginRoll reads it for
	 * the strike check and only startNewRound clears it.
	 */
	private int heldCount = 0;
	/**
	 * Whether the held dice currently qualify; selectDie switches the hold button colour only when
	 * this flag changes.
	 */
	private boolean bankReady = false;
	/**
	 * Score of the dice held so far while the computer's turn is replayed, set by
	 * toggleDieSelection.
	 */
	private int bankScore = 0;
	/**
	 * Dice newly held since the last roll; beginRoll clears it, and the roll button is enabled
	 * only while it is above zero.
	 */
	private int selectedCount = 0;
	/**
	 * One slot per die, holding as text the value of each die held since the last roll, or null.
	 * appendRollDetail joins the filled slots, and a null array makes beginRoll hide all dice
	 * instead.
	 */
	private String[] rollValues;

	/**
	 * The three players below are created in playIntroSound and released in onDestroy.
	 */
	private MediaPlayer strikeSound;
	private MediaPlayer clickSound;
	private MediaPlayer playBlipSound;
	private Animation fadeInStrike;
	private Animation fadeOutStrike;


	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		roundList = (ListView)findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);

		roundList.setAdapter(roundAdapter);

		// hide help hint bar and make hold button red
		findViewById(R.id.help_hint_layout).setVisibility(View.GONE);
		// The hold button starts red, meaning the held dice do not yet qualify to bank; selectDie
		// turns it green once a one and a four are held.
		holdButton.setBackgroundResource(R.drawable.red_button);
		strikeImage = (ImageView)findViewById(R.id.image_strike);

		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);

		// gameDto must already be set here, which is why onCreate calls loadGameState before
		// setupViews; a game with no saved rounds keeps the list empty.
		if (gameDto.getRounds().size() > 0) {
			refreshRoundList();
		}

	}

	/**
	 * This game needs none of the following base class hooks, so their bodies are empty.
	 */
	@Override
	protected void showOpenSpots() {
	}

	@Override
	protected void showPossibleMoves() {
	}

	@Override
	protected void resetDice() {
	}

	@Override
	protected void startRound() {
	}

	@Override
	protected void showTheirRoll() {
	}

	@Override
	protected void setButtonsVisibility(int dieNumber) {
	}

	/**
	 * Shows the computer's total as updated by playComputerTurn, and rebuilds the round list so
	 * the computer's score for the latest round appears.
	 */
	private void finishTurn() {
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		refreshRoundList();
	}

	// called when the roll animation is complete
	@Override
	protected void onRollFinished() {

		// selectionCount picks the state to replay. rollScore must take previousRoundScore, which still
		// holds the previous state's score, before previousRoundScore is overwritten with the current one.
		computerRollState = rollStateHistory.get(selectionCount);
		if (selectionCount == 0) {
			rollScore = 0;
		} else {
			rollScore = previousRoundScore; // set to the previous dice score
		}

		// we can set these because they are always set in the current roll state
		previousRoundScore = (int) computerRollState.getRoundScore();
		
		// A fresh array so toggleDieSelection can record the holds replayed for this state.
		rollValues = new String[6]; 
		
		animateComputerRoll();

	}

	/**
	 * Rebuilds gameDto and the inherited rollState from JSON saved on the game; a null or empty
	 * string gives a new empty object instead.
	 */
	protected void loadGameState() {
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON fields are ignored rather than failing the whole load.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			if (game.gameDetails != null && !game.gameDetails.isEmpty()) {
				gameDto = mapper.readValue(game.gameDetails, OneFourTwentyFourGameDTO.class);
				// roundCount becomes the number of saved rounds plus one, the round now being
				// played; for example three saved rounds give round 4.
				game.roundCount = gameDto.getRounds().size();
				resumed = true;
				game.roundCount++;
			} else {
				gameDto = new OneFourTwentyFourGameDTO();
			}

			if (game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			} else {
				rollState = new FarkleRollStateDTO();
			}

		} catch (JsonParseException e) {
			// A failed parse is only printed, leaving gameDto or rollState as they were before the
			// call.
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/* 
	 * Determine if the rolled dice show a one and a four
	 */
	private boolean hasOneAndFour() {
		// Looks at all six dice, held or not, as they stand after the reroll in beginRoll; used
		// for the strike check when five dice are held.
		boolean hasone = false;
		boolean hasFour = false;

		if (die1Value == 1 || die2Value == 1 || die3Value == 1 ||
				die4Value == 1 || die5Value == 1 || die6Value == 1) {
			hasone = true;
		}

		if (die1Value == 4 || die2Value == 4 || die3Value == 4 ||
				die4Value == 4 || die5Value == 4 || die6Value == 4) {
			hasFour = true;
		}
		
		return hasone && hasFour;
	}

	@Override
	protected void updateScores() {
		// Ends the human's turn by recording the roll key, clearing the per-roll counters and
		// setting myTurn false, so that startTheirTurn adds a new round when it runs.
		game.myRollDetail = getRollKey();
		// With rollValues null, the next beginRoll hides all dice rather than appending a roll
		// detail.
		rollValues = null;
		fourCount = 0;
		oneCount = 0;
		prepareDiceSelection();

		if (app.soundOn) {
			playBlipSound.start();
		}

		game.myTurn = false;
		holdButton.setBackgroundResource(R.drawable.red_button);
		showHoldButton();
		scoreboardFragment.showWaitingAnimation();
	}

	@Override
	protected void showRollAnimation() {
		// Everything here sits inside the sound check, so with sound off nothing is played or
		// scheduled, the strike overlay included.
		if (app.soundOn) {
			// Before round ten the effect follows the computer's last round score: 21 or more, 17
			// to 20, 1 to 16, or zero for a strike shown after 1600 ms. For example 18 plays the
			// blip.
			if (game.roundCount < 10) {
				if (game.theirLastRoundScore >= 21) {
					playRollSound();
				} else if (game.theirLastRoundScore >= 17) {
					SoundHelper.playSound(playBlipSound);
				} else if (game.theirLastRoundScore > 0) {
					playRandomBadRoll();
				} else {
					handler.postDelayed(showStrikeRunnable, 1600);
				}
			} else {
				if (game.roundCount >= 10) {
					// From round ten on, a tied last round uses the same ladder. Otherwise the
					// farkle effect plays when the computer leads on total, and the bonus effect
					// when it does not, including a tie on totals.
					if (game.myLastRoundScore == game.theirLastRoundScore) {
						if (game.theirLastRoundScore >= 21) {
							playRollSound();
							return;
						}
						if (game.theirLastRoundScore >= 17) {
							SoundHelper.playSound(playBlipSound);
							return;
						}
						if (game.theirLastRoundScore > 0) {
							playRandomBadRoll();
							return;
						}
						handler.postDelayed(showStrikeRunnable, 1600);
						return;
					}
				}

				if (game.theirTotalScore > game.myTotalScore) {
					handler.post(playFarkleRunnable);
				} else {
					handler.post(playBonusRunnable);
				}
			}
		}
	}

	@Override
	protected void prepareBonusRoll() {
		// Marking the bonus roll used also turns on the strike check in beginRoll for bonus games.
		game.usedBonusRoll = true;
		game.myBonusRolls = 1;
	}

	@Override
	protected void selectDie(int dieNumber) {

		// A failure to play the click is ignored, so the selection still goes through.
		if (app.soundOn) {
			try {
				// play sound for a dice selection
				clickSound.start();
			} catch (Exception e) {
			}
		}

		// Each case reads the held flag before the selectDieN or deselectDieN call, so the branch
		// taken follows the die's state before this tap. It fills or clears that die's rollValues
		// slot and moves selectedCount, heldCount and the one and four counts together.
		switch (dieNumber) {
		case 1:

			if (!die1Held) {
				rollValues[0] = String.valueOf(die1Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die1Value);

				selectDie1();
			} else {
				rollValues[0] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die1Value);

				deselectDie1();
			}

			break;

		case 2:

			if (!die2Held) {
				rollValues[1] = String.valueOf(die2Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die2Value);

				selectDie2();
			} else {
				rollValues[1] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die2Value);

				deselectDie2();
			}

			break;

		case 3:

			if (!die3Held) {
				rollValues[2] = String.valueOf(die3Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die3Value);

				selectDie3();
			} else {
				rollValues[2] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die3Value);

				deselectDie3();
			}

			break;

		case 4:

			if (!die4Held) {
				rollValues[3] = String.valueOf(die4Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die4Value);

				selectDie4();
			} else {
				rollValues[3] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die4Value);

				deselectDie4();
			}

			break;

		case 5:

			if (!die5Held) {
				rollValues[4] = String.valueOf(die5Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die5Value);

				selectDie5();
			} else {
				rollValues[4] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die5Value);

				deselectDie5();
			}

			break;

		case 6:

			if (!die6Held) {
				rollValues[5] = String.valueOf(die6Value);
				selectedCount++;

				// for qualifying
				heldCount++;
				addHeldScoringDie(die6Value);

				selectDie6();
			} else {
				rollValues[5] = null;
				selectedCount--;

				// for qualifying
				heldCount--;
				removeHeldScoringDie(die6Value);

				deselectDie6();
			}
			break;
		}

		// speak the selection for Android accessibility compliance
		handler.postDelayed(speakMessageRunnable, 50);


		// work out the enabling of the hold and roll buttons
		if (die1Held && die2Held && die3Held && die4Held && die5Held && die6Held) {
			// With all six dice held there is nothing left to roll, so only the hold button is
			// enabled. Otherwise hold stays disabled, and roll needs at least one die newly held
			// since the last roll.
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			if (selectedCount > 0) {
				rollButton.setEnabled(true);
			} else {
				rollButton.setEnabled(false);
			}
		}

		rollButton.setText(resources.getString(R.string.roll));

		// determine the score
		rollScore = scoreSelectedDice();

		// qualification is at least 1 one and one four
		if (oneCount >= 1 && fourCount >= 1) {

			// bankReady makes the colour change happen only on the step from not qualifying to
			// qualifying.
			if (!bankReady) {
				bankReady = true;
				holdButton.setBackgroundResource(R.drawable.green_button);
			}

			// display the hold score on the button
			showHoldScore(rollScore);

			// show the bank score on the score board too
			scoreboardFragment.showScore(rollScore);

			// speak the bank score is 
			pendingSpeech = resources.getString(R.string.bank_score_is)	+ rollScore;

			handler.postDelayed(speakSecondRunnable, 100);

		} else {
			// Losing qualification, for example by releasing the only held four, turns the button
			// red and clears the scoreboard score.
			if (bankReady) {
				holdButton.setBackgroundResource(R.drawable.red_button);
				showHoldButton();
				scoreboardFragment.showScore(0);
				bankReady = false;
			}

			// speak the bank score is  0
			pendingSpeech = resources.getString(R.string.bank_score_is) + "0";
			handler.postDelayed(speakSecondRunnable, 100);
		}

	}

	// toggles the hold of a die while the computer turn is animated
	protected void toggleDieSelection(int dieNumber) {

		// Unlike selectDie, this sets the held flag, highlight and accessibility text directly,
		// and leaves selectedCount, heldCount and the one and four counts untouched.
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception e) {
			}
		}

		switch (dieNumber) {
		case 1:
			if (!die1Held) {
				rollValues[0] = String.valueOf(die1Value);
				die1Highlight.setVisibility(View.VISIBLE);
				die1Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die1Image.setContentDescription(String.valueOf(die1Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[0] = null;
				die1Highlight.setVisibility(View.INVISIBLE);
				die1Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die1Image.setContentDescription(String.valueOf(die1Value));
			}
			break;

		case 2:
			if (!die2Held) {
				rollValues[1] = String.valueOf(die2Value);
				die2Highlight.setVisibility(View.VISIBLE);
				die2Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die2Image.setContentDescription(String.valueOf(die2Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[1] = null;
				die2Highlight.setVisibility(View.INVISIBLE);
				die2Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die2Image.setContentDescription(String.valueOf(die2Value));
			}
			break;

		case 3:
			if (!die3Held) {
				rollValues[2] = String.valueOf(die3Value);
				die3Highlight.setVisibility(View.VISIBLE);
				die3Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die3Image.setContentDescription(String.valueOf(die3Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[2] = null;
				die3Highlight.setVisibility(View.INVISIBLE);
				die3Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die3Image.setContentDescription(String.valueOf(die3Value));
			}
			break;

		case 4:
			if (!die4Held) {
				rollValues[3] = String.valueOf(die4Value);
				die4Highlight.setVisibility(View.VISIBLE);
				die4Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die4Image.setContentDescription(String.valueOf(die4Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[3] = null;
				die4Highlight.setVisibility(View.INVISIBLE);
				die4Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die4Image.setContentDescription(String.valueOf(die4Value));
			}
			break;

		case 5:
			if (!die5Held) {
				rollValues[4] = String.valueOf(die5Value);
				die5Highlight.setVisibility(View.VISIBLE);
				die5Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die5Image.setContentDescription(String.valueOf(die5Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[4] = null;
				die5Highlight.setVisibility(View.INVISIBLE);
				die5Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die5Image.setContentDescription(String.valueOf(die5Value));
			}
			break;

		case 6:
			if (!die6Held) {
				rollValues[5] = String.valueOf(die6Value);
				die6Highlight.setVisibility(View.VISIBLE);
				die6Held = true;
				speechText = resources.getString(R.string.vo_selected);
				die6Image.setContentDescription(String.valueOf(die6Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				rollValues[5] = null;
				die6Highlight.setVisibility(View.INVISIBLE);
				die6Held = false;
				speechText = resources.getString(R.string.vo_not_selected);
				die6Image.setContentDescription(String.valueOf(die6Value));
			}
			break;
		}

		// speak the selection for Android accessibility compliance
		handler.postDelayed(speakMessageRunnable, 50);

		// scoreSelectedDice reads the die values that animateComputerRoll copied from the replayed
		// state, so this is the score of the computer's held dice; it stays 0 until a one and a
		// four are both held.
		bankScore = scoreSelectedDice();
		scoreboardFragment.showScore(bankScore);

		// The button only turns green here; other methods, such as startNewRound, set it back to
		// red.
		if (bankScore > 0) {
			holdButton.setBackgroundResource(R.drawable.green_button);
			showHoldScore(bankScore);
		}

		pendingSpeech = resources.getString(R.string.bank_score_is) + bankScore;
		handler.postDelayed(speakSecondRunnable, 100);
	}

	@Override
	protected void showRollDelayed() {
		// Resets the hold button and scoreboard, then runs the delayed roll after 1600 ms. The
		// finishTurnRunnable posted here is not the finishTurnRunnable2 field declared in this
		// class.
		showHoldButton();
		holdButton.setBackgroundResource(R.drawable.red_button);
		scoreboardFragment.showScore(0);

		handler.postDelayed(delayedRollRunnable, 1600);
		handler.postDelayed(finishTurnRunnable, 100);
	}

	@Override
	protected void showScoreDialog(View cell) {
	}

	@Override
	protected void animateTheirTurn() {
		// Unlike showRollAnimation, this shows the strike overlay whatever the sound setting; the
		// strike sound itself still checks it.
		handler.post(showStrikeRunnable); 
	}

	@Override
	protected void animateOpponentTurn() {
		playRandomBadRoll();		
	}

	@Override
	protected void startTheirTurn() {
		// When the human has just finished (myTurn false), a new round row is added with the
		// human's rollScore as the started score, ready for playComputerTurn to fill in the
		// invited score.
		if (!game.myTurn) {
			OneFourTwentyFourRoundDTO roundDto = new OneFourTwentyFourRoundDTO(game.roundCount);
			roundDto.setUserStartedScore(String.valueOf(rollScore));
			gameDto.getRounds().add(roundDto);
			saveRollState();
		}

		refreshRoundList();

		// The computer's turn is simulated right away; resetComputerRoll then schedules the replay
		// to begin after 3000 ms.
		if (!game.myTurn) {
			theirTurn = true;
			handler.postDelayed(endTurnRunnable, 750);
			playComputerTurn();
			Log.e(logTag, "Computer roll = " + game.theirRollDetail);
			resetComputerRoll();
		}
	}

	@Override
	protected void resumeRound() {
		game.myTurn = false;
		scoreboardFragment.showWaitingAnimation();
	}

	@Override
	protected void nextTurn() {
		// Restores the human's turn from the saved game. The round score and roll count are taken
		// from the game record before restoreRollState, and a fresh rollValues array is ready for
		// selections.
		holdButton.setEnabled(false);
		rollScore = (int) game.myLastRoundScore;
		rollCount = (int)game.numRolls;
		restoreRollState();
		rollValues = new String[6];    	

	}

	@Override
	protected void beginRoll() {

		// The score held before this roll is stored first, so that a strike below can zero both
		// this value and rollScore.
		game.myLastRoundScore = rollScore;

		// clear the number of selected dice
		selectedCount = 0;

		// A non-null array means dice were selected since a previous roll, and their values are
		// appended to the roll detail; null, as left by updateScores, hides all dice instead.
		if (rollValues != null)  {
			appendRollDetail();
		} else {
			hideAllDice();
		}

		rollValues = new String[6]; 

		// The reroll happens before the strike check so that the check sees the new values.
		rerollUnheldDice();
		saveRollState();

		updateDiceEnabled();
		startRollAnimations();

		game.myRollDetail = getRollKey();

		// determine if this was a strike
		// only checked once the bonus roll is used or when this is not a bonus game
		if (game.usedBonusRoll || !game.bonusGame) {
			// With four held, the roll is a strike when none of the six dice, held ones included,
			// shows a one or a four; with five held, it is a strike unless a one and a four both
			// show. Six held is never checked. Example: held 2, 3, 5, 6 and a roll of 6 and 2
			// scores zero.
			if (heldCount >= 4) {

				if (heldCount == 4) { 

					boolean hasoneOrFour = hasOneOrFour();
					if (!hasoneOrFour) {
						// strike!

						rollScore = 0; // set all the scores to zero
						game.myLastRoundScore = 0;

						// The strike overlay appears after 1000 ms, and stopSoundRunnable runs
						// after 2600 ms.
						handler.postDelayed(showStrikeRunnable, 1000);
						handler.postDelayed(stopSoundRunnable, 2600);

					}

				} else if (heldCount == 5) {

					boolean hasoneAndFour = hasOneAndFour(); 
					if (!hasoneAndFour) {
						// strike!

						rollScore = 0; // set all the scores to zero
						game.myLastRoundScore = 0;

						handler.postDelayed(showStrikeRunnable, 1000);
						handler.postDelayed(stopSoundRunnable, 2600);

					}

				}

			}

		}

	}

	// check for 1 or 4
	private boolean hasOneOrFour() {
		// Like hasOneAndFour it checks all six dice, held ones included, so one held one or four
		// is enough to avoid the four-held strike.
		boolean hasOne = false;
		boolean hasFour = false;
		
		if (die1Value == 1 || die2Value == 1 || die3Value == 1 ||
				die4Value == 1 || die5Value == 1 || die6Value == 1) {
			hasOne = true;
		}

		if (die1Value == 4 || die2Value == 4 || die3Value == 4 ||
				die4Value == 4 || die5Value == 4 || die6Value == 4) {
			hasFour = true;
		}
		
		return hasOne || hasFour;

	}

	// A strike is a roll where one of the dice can't be saved (i.e. a 1 or 4 are not available)
	// and the round results in a 0 score immediately after 4 or 5 (but not 6 - board full) dice are held
	// called from onRollFinished
	private void animateComputerRoll() {

		// set the package wide dice values so that the animator can render these
		die1Value = computerRollState.getDice1();
		die2Value = computerRollState.getDice2();
		die3Value = computerRollState.getDice3();
		die4Value = computerRollState.getDice4();
		die5Value = computerRollState.getDice5();
		die6Value = computerRollState.getDice6();

		// roll initial dice and schedule the holds
		if (app.soundOn) {
			try {
				rollingDiceSound.start();
			} catch (Exception e) {

			}
		}

		// The animation renders the values just copied, and scoreSelectedDice later reads the same
		// fields during toggleDieSelection.
		startRollAnimations();

		// allow dice roll
		int delay = 1000 + (rollIndex * 75);

		// Holds start after 1000 ms plus 75 ms per rollIndex. scheduleHoldAnimations leaves
		// rollTurn equal to the number of holds it posted, 400 ms apart, and the delay then moves
		// past them. Example: rollIndex 0 and three new holds give holds at 1000, 1400 and 1800
		// ms, then a delay of 2200 ms.
		scheduleHoldAnimations(delay);

		// increment delay based on the number of times dice were held
		delay = delay + (rollTurn * 400);


		// selectionCount now points at the next state, so comparing it with the history size tells
		// whether this state was the last.
		selectionCount++;

		// check if we're finished
		if (rollStateHistory.size() > selectionCount) {
			// More states remain, so the next one is replayed when onRollFinishedTask runs 500 ms
			// after this state's holds.
			handler.postDelayed(onRollFinishedTask, delay + 500);
		} else {
			// check if a strike 
			if (computerRollState.getRoundScore() != 0) {

				// A final state with a nonzero round score ends normally. A zero score is a
				// strike: clearRunnable handles it, and the new round waits 1000 ms more, so with
				// the 2200 ms example the round starts at 3700 ms.
				handler.postDelayed(endGameRunnable, delay);
			} else {

				// handle the strike
				handler.postDelayed(clearRunnable, delay);
				delay = delay + 1000;
			}

			// The new round starts 500 ms after the end or strike handling, and finishTurn follows
			// 200 ms later; without a strike, in the 2200 ms example, these fall at 2700 and 2900
			// ms.
			handler.postDelayed(startNewRoundRunnable, delay + 500);
			handler.postDelayed(finishTurnRunnable2, delay + 700);


		}


	}


	// do the holds to acknowledge them in the view
	private void scheduleHoldAnimations(int delay) {

		// determine the time for each die to be held
		rollTurn = 0;

		// A hold is posted only if the state holds the die and the screen does not yet. Dice held
		// in earlier states already show as held, and toggling them again would release them. Dice
		// go in order 1 to 6, each 400 ms after the previous post.
		if (!die1Held) { 
			if (computerRollState.isHoldDice1()) {
				handler.postDelayed(holdDie1Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

		if (!die2Held) { 
			if (computerRollState.isHoldDice2()) {
				handler.postDelayed(holdDie2Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

		if (!die3Held) { 
			if (computerRollState.isHoldDice3()) {
				handler.postDelayed(holdDie3Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

		if (!die4Held) { 
			if (computerRollState.isHoldDice4()) {
				handler.postDelayed(holdDie4Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

		if (!die5Held) { 
			if (computerRollState.isHoldDice5()) {
				handler.postDelayed(holdDie5Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

		if (!die6Held) { 
			if (computerRollState.isHoldDice6()) {
				handler.postDelayed(holdDie6Runnable, delay + (rollTurn * 400));
				rollTurn++;
			}
		}

	}

	// keep track of holds on the current roll
	private void addHeldScoringDie(int value) {
		// Only ones and fours are counted, because qualification checks just these two counts.
		if (value == 1) {
			oneCount++;
		} else if (value == 4) {
			fourCount++;
		}
	}

	private void removeHeldScoringDie(int value) {
		// Undoes addHeldScoringDie when a die is released; it must get the same die's value so
		// that the counts stay in step.
		if (value == 1) {
			oneCount--;
		} else if (value == 4) {
			fourCount--;
		}
	}

	// play a simulation rather fast
	private void playComputerTurn() {

		// The counts are shared with the human's selections, so they start at zero for the
		// simulation; computeComputerHold then carries them from one simulated roll to the next.
		oneCount = 0;
		fourCount = 0;
		bankReady = false;

		// The previous total is kept so that the final round score is added once at the end.
		long previousScore = game.theirTotalScore; // save previous total score

		game.theirRollDetail = "";
		rollStateHistory = new ArrayList<SixDiceComputerRollStateDTO>();

		// These locals shadow the rollState and rollScore fields, so the human's saved roll state
		// and rollScore are not touched here.
		SixDiceComputerRollStateDTO rollState;
		long numRolls = 0;
		long rollScore = 0;
		// Starting at six makes the loop run at least once. After that it holds countUnheldDice of
		// the last state, and the turn ends when that is zero.
		int qualifiedHeldCount = 6;

		// playout the remainder of the turn so we can just play out the computers moves
		while (qualifiedHeldCount > 0) {

			// Each new state starts as a copy of the previous one, so earlier holds carry over;
			// numRolls equals the history size, so numRolls - 1 is the last entry.
			if (!rollStateHistory.isEmpty()) {

				// copy the last roll state held
				SixDiceComputerRollStateDTO rollStateFromList =
						rollStateHistory.get((int)numRolls - 1);

				rollState = new SixDiceComputerRollStateDTO(rollStateFromList);

			} else {

				rollState = new SixDiceComputerRollStateDTO();

			}

			randomizeDice(rollState);
			computeComputerHold(rollState, qualifiedHeldCount);			
			qualifiedHeldCount = countUnheldDice(rollState);
			rollStateHistory.add(rollState); 
			numRolls++;
			// The score kept after the loop is that of the last state, which becomes the
			// computer's round score.
			rollScore = rollState.getRoundScore();
		}

		// done
		Log.e(logTag, "Current Round Score = " + rollScore);
		game.theirLastRoundScore = rollScore;
		game.theirTotalScore = previousScore + rollScore;

		// put the last round score on there
		OneFourTwentyFourRoundDTO latestRound = 
				gameDto.getRounds().get(gameDto.getRounds().size() - 1);
		// The round added by startTheirTurn is last in the list and receives the computer's score
		// as the invited score; with no rounds at all, the get above would throw.
		latestRound.setUserInvitedScore(String.valueOf(rollScore));

		// we're set for the next round
		game.myTurn = true;

		try {

			ObjectMapper mapper = new ObjectMapper();
			// The whole history is stored as JSON in theirRollDetail, which startTheirTurn logs;
			// if writing fails, the exception is only printed.
			game.theirRollDetail = mapper.writeValueAsString(rollStateHistory); 


		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// handed this turn back
		handler.post(resetTurnRunnable);


	}

	// qualifiedHoldCount is the number of dice still unheld; returns the score of the held dice
	private int computeComputerHold(SixDiceComputerRollStateDTO rollState, int qualifiedHoldCount) {

		// held records whether this call held a one or a four, and it picks the branch below.
		boolean held = false;

		// first we check for dice 1 or 4 to qualify
		if (oneCount == 0) {
			
			// Only the first unheld one is held, and only while no one has been held this turn;
			// the same is done for fours below. qualifiedHoldCount is lowered locally for each new
			// hold.
			if (rollState.getDice1() == 1 && rollState.isHoldDice1() == false) {
				rollState.setHoldDice1(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice2() == 1 && rollState.isHoldDice2() == false) {
				rollState.setHoldDice2(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice3() == 1 && rollState.isHoldDice3() == false) {
				rollState.setHoldDice3(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice4() == 1 && rollState.isHoldDice4() == false) {
				rollState.setHoldDice4(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice5() == 1 && rollState.isHoldDice5() == false) {
				rollState.setHoldDice5(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice6() == 1 && rollState.isHoldDice6() == false) {
				rollState.setHoldDice6(true);
				oneCount++;
				qualifiedHoldCount--;
				held = true;				
			}
			
		}

		if (fourCount == 0) {
			
			if (rollState.getDice1() == 4 && rollState.isHoldDice1() == false) {
				rollState.setHoldDice1(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice2() == 4 && rollState.isHoldDice2() == false) {
				rollState.setHoldDice2(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice3() == 4 && rollState.isHoldDice3() == false) {
				rollState.setHoldDice3(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice4() == 4 && rollState.isHoldDice4() == false) {
				rollState.setHoldDice4(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice5() == 4 && rollState.isHoldDice5() == false) {
				rollState.setHoldDice5(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			} else if (rollState.getDice6() == 4 && rollState.isHoldDice6() == false) {
				rollState.setHoldDice6(true);
				fourCount++;
				qualifiedHoldCount--;
				held = true;				
			}
		}
		
		if (oneCount > 0 && fourCount > 0) {
			// we qualify or have held scoring dice

			bankReady = true;
			// Qualified, with a one or four just held. If all six dice would score
			// AI_TARGET_SCORE, the computer holds everything. Otherwise it holds every 6, 5 and 4
			// when one or two dice are left unheld, or every 6 and 5 when three or four are, and
			// nothing more in other cases.
			if (held) {
				// we held one or the other already
				
				// first we see if a score of at least AI_TARGET_SCORE is possible, if so we bank	
				Log.e(logTag, "Computer - dice were held and did qualify");
				// scoreAllDice scores all six dice as if held; for example 1, 4, 6, 6, 5, 3 scores
				// 20, enough to hold them all.
				int testScore = scoreAllDice(rollState);
				if (testScore >= AI_TARGET_SCORE) {
					// bank all dice as we have the target score
					Log.e(logTag, "Computer - scored 20 or more hold all dice");
					holdAllDice(rollState);
				} else {

					Log.e(logTag, "Computer - holding some dice based based on num dice left = " + qualifiedHoldCount);
					
					// we hold some dice based on the number of unheld dice
					if (qualifiedHoldCount == 1 || qualifiedHoldCount == 2) {
						// hold 6 5 4 if possible
						Log.e(logTag, "Computer - holding 6 5 and 4");
						holdDiceWithValue(rollState, 6);
						holdDiceWithValue(rollState, 5);
						holdDiceWithValue(rollState, 4);
					} else if (qualifiedHoldCount == 3 || qualifiedHoldCount == 4) {
						// hold 6 5 if possible
						Log.e(logTag, "Computer - holding 6 and 5");
						holdDiceWithValue(rollState, 6);
						holdDiceWithValue(rollState, 5);
					}

				}
			} else {

				// we didn't hold but did qualify
				Log.e(logTag, "Computer - dice weren't held yet but did qualify");

				int testScore = scoreAllDice(rollState);
				if (testScore >= AI_TARGET_SCORE) {
					// bank all dice as we have the target score
					Log.e(logTag, "Computer - scored 20 or more hold all dice");
					holdAllDice(rollState);
				} else {


					boolean done = false;
					int holdValue = 6;
					// Already qualified from earlier rolls, so every 6 and 5 is held. Without any,
					// one 4 is held while more than two dice are unheld, or every 4 when two or
					// fewer are; failing that, the first 3, then 2, then 1. Example: unheld 3, 2,
					// 2 holds the 3.
					while (!done) {

						switch (holdValue) {
						case 6:
						case 5:

							// Both calls run whatever done is, because the call comes before the
							// check, so every 6 and every 5 is held together.
							if (holdDiceWithValue(rollState, 6) && !done) {
								done = true;
							}
							if (holdDiceWithValue(rollState, 5) && !done) {
								done = true;
							}

							// for 6 5 continue with 4
							holdValue = 4;
							// continue skips the decrement at the bottom and goes to the 4 case,
							// but the loop condition is checked first, so a held 6 or 5 ends the
							// loop here.
							continue;

						case 4:

							if (qualifiedHoldCount > 2) {
								done = holdFirstDieWithValue(rollState, 4);
							} else {
								done = holdDiceWithValue(rollState, 4);
							}

							break;
							
						case 3:
						case 2:
						case 1:
							
							done = holdFirstDieWithValue(rollState, holdValue);
							break;

						default:
							continue;
						}

						holdValue--;
					}

				}
			}
		} else {
			// we didn't qualify, need to hold one die
			Log.e(logTag, "Computer - didn't qualify, need to hold 1 dice");
			// Holds only the highest unheld die. If a one or four was just held, held is already
			// true and the loop does not run. Example: nothing held yet and a roll of 2, 6, 3, 6,
			// 5, 2 holds die 2, the first 6.
			for (int i = 6; !held && i >= 1; i--) {

				if (rollState.isHoldDice1() == false && rollState.getDice1() == i) {
					rollState.setHoldDice1(true);
					held = true;
					break;
				}

				if (rollState.isHoldDice2() == false && rollState.getDice2() == i) {
					rollState.setHoldDice2(true);
					held = true;
					break;
				}

				if (rollState.isHoldDice3() == false && rollState.getDice3() == i) {
					rollState.setHoldDice3(true);
					held = true;
					break;
				}

				if (rollState.isHoldDice4() == false && rollState.getDice4() == i) {
					rollState.setHoldDice4(true);
					held = true;
					break;
				}

				if (rollState.isHoldDice5() == false && rollState.getDice5() == i) {
					rollState.setHoldDice5(true);
					held = true;
					break;
				}

				if (rollState.isHoldDice6() == false && rollState.getDice6() == i) {
					rollState.setHoldDice6(true);
					held = true;
					break;
				}

			}
		}


		// The state's score counts only held dice, so it is 0 until a one and a four are held; the
		// final state's score is the computer's round score.
		int currentRollScore = scoreHeldDice(rollState);
		rollState.setRoundScore(currentRollScore);
		return currentRollScore;

	}

	/**
	 * Holds at most one die, the lowest-numbered unheld one with the value, and reports whether
	 * one was found.
	 */
	private boolean holdFirstDieWithValue(SixDiceComputerRollStateDTO rollState, int value) {
		boolean foundDie = false;
		
		if (rollState.isHoldDice1() == false && rollState.getDice1() == value) {
			rollState.setHoldDice1(true);
			foundDie = true;
		} else if (rollState.isHoldDice2() == false && rollState.getDice2() == value) {
			rollState.setHoldDice2(true);
			foundDie = true;
		} else if (rollState.isHoldDice3() == false && rollState.getDice3() == value) {
			rollState.setHoldDice3(true);
			foundDie = true;
		} else if (rollState.isHoldDice4() == false && rollState.getDice4() == value) {
			rollState.setHoldDice4(true);
			foundDie = true;
		} else if (rollState.isHoldDice5() == false && rollState.getDice5() == value) {
			rollState.setHoldDice5(true);
			foundDie = true;
		} else if (rollState.isHoldDice6() == false && rollState.getDice6() == value) {
			rollState.setHoldDice6(true);
			foundDie = true;
		}
		
		return foundDie;
	}

	/**
	 * Holds every unheld die with the value, returning true if at least one was held.
	 */
	private boolean holdDiceWithValue(SixDiceComputerRollStateDTO rollState, int value) {
		boolean foundDie = false;
				
		if (rollState.isHoldDice1() == false && rollState.getDice1() == value) {
			rollState.setHoldDice1(true);
			foundDie = true;
		}
		
		if (rollState.isHoldDice2() == false && rollState.getDice2() == value) {
			rollState.setHoldDice2(true);
			foundDie = true;
		}

		if (rollState.isHoldDice3() == false && rollState.getDice3() == value) {
			rollState.setHoldDice3(true);
			foundDie = true;
		}

		if (rollState.isHoldDice4() == false && rollState.getDice4() == value) {
			rollState.setHoldDice4(true);
			foundDie = true;
		}

		if (rollState.isHoldDice5() == false && rollState.getDice5() == value) {
			rollState.setHoldDice5(true);
			foundDie = true;
		}

		if (rollState.isHoldDice6() == false && rollState.getDice6() == value) {
			rollState.setHoldDice6(true);
			foundDie = true;
		}
		
		return foundDie;
	}

	
	private void refreshRoundList() {
		// Walks the rounds from last to first so the newest is at the top. Each row is a new DTO
		// numbered from its position, so setRound leaves the stored rounds alone; three rounds
		// list as 3, 2, 1.
		int round = gameDto.getRounds().size() - 1;

		// disable notifying 
		roundAdapter.setNotifyOnChange(false);

		// Notifications are off during the rebuild, so the list is redrawn once, by the
		// notifyDataSetChanged call at the end.
		roundAdapter.clear();
		
		while (round >= 0) {
			OneFourTwentyFourRoundDTO roundDto = new 
					OneFourTwentyFourRoundDTO(gameDto.getRounds().get(round));
			
			roundDto.setRound(round + 1);
			roundAdapter.add(roundDto);
			
			round--;
		}

		// refresh the list
		roundAdapter.notifyDataSetChanged();
	}

	/**
	 * This class provides a list of rounds to the round list view
	 */
	class RoundAdapter extends ArrayAdapter<OneFourTwentyFourRoundDTO> {
		public RoundAdapter(Context context) {
			// No layout resource is passed, because getView inflates each row itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuse an existing view if one is available.
			View view = convertView;
			RoundViewHolder rvh = null;

			// New rows get a RoundViewHolder stored in the view's tag, and recycled rows reuse it,
			// which avoids repeating the view lookups.
			if (view == null) {
				// Create a new view if one is not available.
				view = inflater.inflate(R.layout.threes_round_item, null);
				rvh = new RoundViewHolder(view);
				view.setTag(rvh);
			} else {
				// the rvh was previously created, get it from the view
				rvh = (RoundViewHolder)view.getTag();
			}


			// fill the fields or hide them
			rvh.bindRound(getItem(position));

			return view;
		}

	}

	class RoundViewHolder {
		private TextView theirRoundScoreView;
		private TextView myRoundScoreView;
		private ImageView youWonIcon;
		private ImageView theyWonIcon;
		private TextView roundLabel;

		/**
		 * Looks up the row's views once and applies the shared font.
		 */
		public RoundViewHolder(View view) {
			myRoundScoreView = (TextView)view.findViewById(R.id.my_round_score);
			myRoundScoreView.setTypeface(app.fontGrobold);

			theirRoundScoreView = (TextView)view.findViewById(R.id.their_round_score);
			theirRoundScoreView.setTypeface(app.fontGrobold);


			roundLabel = (TextView)view.findViewById(R.id.round_text);
			roundLabel.setTypeface(app.fontGrobold);

			theyWonIcon = (ImageView)view.findViewById(R.id.image_they_won);
			youWonIcon = (ImageView)view.findViewById(R.id.image_you_won);
		}

		/**
		 * A score of "-" means none yet; a row where both scores are "-" is left unchanged.
		 */
		public void bindRound(OneFourTwentyFourRoundDTO roundDto) {

			// only show rounds with scores

			if (!roundDto.getUserInvitedScore().equalsIgnoreCase("-") || 
					!roundDto.getUserStartedScore().equalsIgnoreCase("-")) {
				String roundText = String.format(resources.getString(R.string.round_number), roundDto.getRound());
				roundLabel.setText(roundText);

				roundLabel.setVisibility(View.VISIBLE);
				myRoundScoreView.setVisibility(View.VISIBLE);
				theirRoundScoreView.setVisibility(View.VISIBLE);

				youWonIcon.setVisibility(View.INVISIBLE);
				theyWonIcon.setVisibility(View.INVISIBLE);

				// resumed decides which stored score is the player's own: the started score when
				// true, otherwise the invited score. A "0" shows as a red X, other scores in the
				// normal colour, and for "-" the spoken text says nothing has been scored.
				String myScore;
				String theirScore;
				String veryMyScore;
				String veryTheirScore;

				// show the actual spots or a diff icon with no score
				if (resumed) {

					// I start first, they are invited score
					myRoundScoreView.setText(roundDto.getUserStartedScore());
					theirRoundScoreView.setText(roundDto.getUserInvitedScore());

					myScore = resources.getString(R.string.vo_you) + " " + 
							resources.getString(R.string.vo_scored) + " " + myRoundScoreView.getText();

					theirScore = resources.getString(R.string.vo_player_two) + " " + 
							resources.getString(R.string.vo_scored) + " " + theirRoundScoreView.getText();

					if (roundDto.getUserStartedScore().equalsIgnoreCase("0")) {
						myRoundScoreView.setText("X");
						myRoundScoreView.setTextColor(getResources().getColor(R.color.red));
					} else {
						myRoundScoreView.setTextColor(getResources().getColor(R.color.yatzy));
					}

					if (roundDto.getUserStartedScore().equalsIgnoreCase("-")) {
						myScore = resources.getString(R.string.vo_you) + " " + 
								resources.getString(R.string.vo_have_not_scored);
					}

					if (roundDto.getUserInvitedScore().equalsIgnoreCase("0")) {
						theirRoundScoreView.setText("X");
						theirRoundScoreView.setTextColor(getResources().getColor(R.color.red));
					} else {
						theirRoundScoreView.setTextColor(getResources().getColor(R.color.yatzy));
					}

					if (roundDto.getUserInvitedScore().equalsIgnoreCase("-")) {
						theirScore = resources.getString(R.string.vo_player_two) + " " + 
								resources.getString(R.string.vo_has_not_scored);
					}


				} else {
					// They start first, they are invited score
					myRoundScoreView.setText(roundDto.getUserInvitedScore());
					theirRoundScoreView.setText(roundDto.getUserStartedScore());


					myRoundScoreView.setText(roundDto.getUserInvitedScore());

					myScore = resources.getString(R.string.vo_you) + " " + 
							resources.getString(R.string.vo_scored) + " " + myRoundScoreView.getText();

					theirScore = resources.getString(R.string.vo_player_two) + " " +
							resources.getString(R.string.vo_scored) + " " + theirRoundScoreView.getText();

					if (roundDto.getUserInvitedScore().equalsIgnoreCase("0")) {
						myRoundScoreView.setText("X");
						myRoundScoreView.setTextColor(getResources().getColor(R.color.red));
					} else {
						myRoundScoreView.setTextColor(getResources().getColor(R.color.yatzy));
					}

					if (roundDto.getUserInvitedScore().equalsIgnoreCase("-")) {
						myScore = resources.getString(R.string.vo_you) + " " + 
								resources.getString(R.string.vo_have_not_scored);
					}

					if (roundDto.getUserStartedScore().equalsIgnoreCase("0")) {
						theirRoundScoreView.setText("X");
						theirRoundScoreView.setTextColor(getResources().getColor(R.color.red));
					} else {
						theirRoundScoreView.setTextColor(getResources().getColor(R.color.yatzy));
					}

					if (roundDto.getUserStartedScore().equalsIgnoreCase("-")) {
						theirScore = resources.getString(R.string.vo_player_two) + " " +
								resources.getString(R.string.vo_has_not_scored);
					}


				}

				veryMyScore = myScore;
				veryTheirScore = theirScore;

				// The round label carries the round and both spoken scores as its content
				// description for accessibility.
				roundLabel.setContentDescription(roundText + " " + veryMyScore + " " + veryTheirScore);

				// show the won icons based on the scores

				if (!roundDto.getUserInvitedScore().equalsIgnoreCase("-") && 
						!roundDto.getUserStartedScore().equalsIgnoreCase("-")) {

					// Both scores are numbers here, so they can be compared, and a tie shows
					// neither icon. Which icon the higher score gets depends on resumed, which
					// tells whose score is the started one.
					int firstScore = Integer.parseInt(roundDto.getUserStartedScore()); // you started
					int secondScore = Integer.parseInt(roundDto.getUserInvitedScore()); // they invited

					if (firstScore > secondScore) {
						if (resumed) {
							youWonIcon.setVisibility(View.VISIBLE);
						} else {
							// they won round first
							theyWonIcon.setVisibility(View.VISIBLE);
						}
					} else if (secondScore > firstScore) {
						if (resumed) {
							theyWonIcon.setVisibility(View.VISIBLE);
						} else {
							// they started first
							youWonIcon.setVisibility(View.VISIBLE);
						}
					}
				}

			}

		}

	}


	@Override
	protected String buildGameDetails()
	{
		// Serializes gameDto and its rounds; null is returned if writing fails.
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(gameDto);

		}
		catch (JsonGenerationException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void stopTimers() {

	}

	private void startNewRound() {
		// Resets the human's per-round state for the next round; heldCount is cleared only here.
		rollScore = 0;
		game.myLastRoundScore  = 0;
		game.myTurn = true;
		theirTurn = false;
		showHoldButton();
		holdButton.setBackgroundResource(R.drawable.red_button);

		game.roundCount++;
		scoreboardFragment.setRoundNumber((int)game.roundCount);

		bankReady = false;
		oneCount = 0;
		fourCount = 0;

		// unhold all the dice
		heldCount = 0;
		hideAllDice();

		// check if the game is finished
		if (game.roundCount > 10 && game.myTotalScore != game.theirTotalScore) {
			// The game ends once roundCount passes 10 with the totals different. Example: after
			// round ten roundCount becomes 11, and totals of 90 to 85 show the won dialog.
			if (game.myTotalScore > game.theirTotalScore) {
				showWonDialog();
				
				String vo = resources.getString(R.string.you_won);
				scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, vo);
				reportComputerPlay();
			} else if (game.theirTotalScore > game.myTotalScore) {
				showLostDialog();
				
				String vo = resources.getString(R.string.you_lost);
				scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, vo);
				reportComputerPlay();
			}
		} else {
			// Before round ten is done, or on a tie in totals, play goes on through
			// endTurnRunnable, one round at a time.
			handler.post(endTurnRunnable);
		}
	}

	/**
	 * Determines if the dice selected are qualifying to bank
	 * 
	 * @return - the numerical score or 0 for not qualifying
	 */
	private int scoreSelectedDice() {

		// Scores the dice held on screen. One 1 and one 4 are set aside to qualify; then four more
		// 1s give 40, four 2s give 30, and otherwise the remaining dice count their pips. Example:
		// held 1, 4, 6, 6, 5, 3 give 20, while held 6, 6, 5 alone give 0.
		int oneScoreCount = 0;
		int twoScoreCount = 0;
		int threeScoreCount = 0;
		int fourScoreCount = 0;
		int fiveScoreCount = 0;
		int sixScoreCount = 0;

		// collect all the dice values into a list
		List<Integer> pool = new ArrayList<Integer>();
		if (die1Held) {
			pool.add(die1Value);
		}

		if (die2Held) {
			pool.add(die2Value);
		}

		if (die3Held) {
			pool.add(die3Value);
		}

		if (die4Held) {
			pool.add(die4Value);
		}

		if (die5Held) {
			pool.add(die5Value);
		}

		if (die6Held) {
			pool.add(die6Value);
		}

		// go through the list and count
		for (Integer die : pool) {
			switch(die) {

			case 1:
				oneScoreCount++;
				break;

			case 2:
				twoScoreCount++;
				break;

			case 3:
				threeScoreCount++;
				break;

			case 4:
				fourScoreCount++;
				break;

			case 5:
				fiveScoreCount++;
				break;

			case 6:
				sixScoreCount++;
				break;

			}
		}

		// the ones and the fours can combine
		if (oneScoreCount >= 1 && fourScoreCount >= 1) {
			// Only one 1 and one 4 are removed, so extra 4s still score 4 each; for example 1, 4,
			// 4, 4 scores 8.
			oneScoreCount--;
			fourScoreCount--;
			
			// 4 dice left
			if (oneScoreCount == 4) { 
				return 40;
			} else if (twoScoreCount == 4) {
				return 30;
			} else {
				return (oneScoreCount * 1) + (twoScoreCount * 2) +
						(threeScoreCount * 3) + (fourScoreCount * 4) +
						(fiveScoreCount * 5) + (sixScoreCount * 6);
			}
			
			
			
		} else {
			return 0;
		}

	}
	
	// used for computer
	/**
	 * Score all the dice in the virtual roll state
	 * 
	 * @param rollState
	 * @return - the numerical score or 0 for not qualifying
	 */
	private int scoreAllDice(SixDiceComputerRollStateDTO rollState) {

		// Same scoring as scoreSelectedDice, but over all six dice of a simulated state, held or
		// not, so the computer can see what holding everything would score.
		int oneScoreCount = 0;
		int twoScoreCount = 0;
		int threeScoreCount = 0;
		int fourScoreCount = 0;
		int fiveScoreCount = 0;
		int sixScoreCount = 0;

		// collect all the dice values into a list
		List<Integer> pool = new ArrayList<Integer>();
		
		pool.add(rollState.getDice1());
		pool.add(rollState.getDice2());
		pool.add(rollState.getDice3());
		pool.add(rollState.getDice4());
		pool.add(rollState.getDice5());
		pool.add(rollState.getDice6());

		// go through the list and count
		for (Integer die : pool) {
			switch(die) {

			case 1:
				oneScoreCount++;
				break;

			case 2:
				twoScoreCount++;
				break;

			case 3:
				threeScoreCount++;
				break;

			case 4:
				fourScoreCount++;
				break;

			case 5:
				fiveScoreCount++;
				break;

			case 6:
				sixScoreCount++;
				break;

			}
		}

		// the ones and the fours can combine
		if (oneScoreCount >= 1 && fourScoreCount >= 1) {
			oneScoreCount--;
			fourScoreCount--;
			
			// 4 dice left
			if (oneScoreCount == 4) { 
				return 40;
			} else if (twoScoreCount == 4) {
				return 30;
			} else {
				return (oneScoreCount * 1) + (twoScoreCount * 2) +
						(threeScoreCount * 3) + (fourScoreCount * 4) +
						(fiveScoreCount * 5) + (sixScoreCount * 6);
			}
			
			
			
		} else {
			return 0;
		}

	}

	/**
	 * Used by the computer to determine score of held dice
	 *  
	 * @param rollState
	 * @return - the numerical score or 0 for not qualifying
	 */
	private int scoreHeldDice(SixDiceComputerRollStateDTO rollState) {

		// Same scoring rules, limited to the dice the simulated state marks held; the result
		// becomes that state's round score.
		int oneScoreCount = 0;
		int twoScoreCount = 0;
		int threeScoreCount = 0;
		int fourScoreCount = 0;
		int fiveScoreCount = 0;
		int sixScoreCount = 0;

		// collect all the dice values into a list
		List<Integer> pool = new ArrayList<Integer>();
		if (rollState.isHoldDice1()) {
			pool.add(rollState.getDice1());
		}

		if (rollState.isHoldDice2()) {
			pool.add(rollState.getDice2());
		}

		if (rollState.isHoldDice3()) {
			pool.add(rollState.getDice3());
		}

		if (rollState.isHoldDice4()) {
			pool.add(rollState.getDice4());
		}

		if (rollState.isHoldDice5()) {
			pool.add(rollState.getDice5());
		}

		if (rollState.isHoldDice6()) {
			pool.add(rollState.getDice6());
		}

		// go through the list and count
		for (Integer die : pool) {
			switch(die) {

			case 1:
				oneScoreCount++;
				break;

			case 2:
				twoScoreCount++;
				break;

			case 3:
				threeScoreCount++;
				break;

			case 4:
				fourScoreCount++;
				break;

			case 5:
				fiveScoreCount++;
				break;

			case 6:
				sixScoreCount++;
				break;

			}
		}

		// the ones and the fours can combine
		if (oneScoreCount >= 1 && fourScoreCount >= 1) {
			oneScoreCount--;
			fourScoreCount--;
			
			// 4 dice left
			if (oneScoreCount == 4) { 
				return 40;
			} else if (twoScoreCount == 4) {
				return 30;
			} else {
				return (oneScoreCount * 1) + (twoScoreCount * 2) +
						(threeScoreCount * 3) + (fourScoreCount * 4) +
						(fiveScoreCount * 5) + (sixScoreCount * 6);
			}
			
			
			
		} else {
			return 0;
		}

	}

	/**
	 * Shows the hold text in the hold button
	 */
	@SuppressWarnings("deprecation")
	private void showHoldButton() {

		// Puts the plain hold label back, replacing any score shown by showHoldScore.
		String vo = resources.getString(R.string.hold);
		holdButton.setText(vo);
	}

	/**
	 * Display the hold score in the hold button
	 */
	@SuppressWarnings("deprecation")
	private void showHoldScore(int score) {

		// The hold_score string takes the score as its format argument, for example 20.
		String vo = resources.getString(R.string.hold_score, score);
		holdButton.setText(vo);
	}

	/**
	 * Makes the dice string for roll details in a loggable string 
	 */
	private void appendRollDetail() {

		// Joins the held values of this roll into one group and appends it to myRollDetail, with
		// commas between groups. Example: die one showing 1 and die three showing 4, then two 6s
		// on a later roll, give "14,66".
		String gameRoll = "";

		for (int i=0; i<6; i++) {
			if (rollValues[i] != null) {
				gameRoll = gameRoll + rollValues[i];
			}
		}

		if (game.myRollDetail == null || game.myRollDetail.isEmpty()) { 
			game.myRollDetail = gameRoll;
		} else {
			game.myRollDetail = game.myRollDetail + "," + gameRoll;
		}

	}

	/**
	 * Resets all roll counters and state and schedules runnables to 
	 * setup this roll.
	 * 
	 */
	private void resetComputerRoll() {

		// The replay starts from the first stored state with no previous score. Both tasks run
		// after 3000 ms: the dice are hidden first, then the replay starts.
		previousRoundScore = 0;
		selectionCount = 0;
		computerRollState = null;
		rollScore = 0;

		handler.postDelayed(hideAllDiceTask, 3000);
		handler.postDelayed(onRollFinishedTask, 3000);

	}

	// create the media players for this game
	@Override
	protected void playIntroSound() {
		strikeSound = MediaPlayer.create(this, R.raw.strike);
		clickSound = MediaPlayer.create(this, R.raw.click);
		playBlipSound = MediaPlayer.create(this, R.raw.play_blip);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_onefourtwentyfour_game);

		this.app = (FenreVoApplication)getApplication();
		requestListener = this;
		clickHandler = this;
		handler = new Handler();
		inflater = getLayoutInflater(); // so we can inflate (load) views
		resources = getResources(); // so we can get values from XML

		// get the game(board) we were passed
		extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		// The game and the next game id come from a bundle nested in the intent extras under the
		// game key.
		game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
		nextGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

		navBar.setBackgroundResource(R.drawable.onefourtwentyfour_background);
		// A bonus game gets its own nav bar image; the same flag decides in beginRoll whether the
		// strike check waits for the bonus roll.
		if (game.bonusGame) {
			navbarImage.setImageDrawable(
					getResources().getDrawable(R.drawable.onefourtwentyfourbonus_navbar));
		} else {
			navbarImage.setImageDrawable(
					getResources().getDrawable(R.drawable.onefourtwentyfour_navbar));
		}

		// resume this game by loading the previous rounds into the list view
		resumed = true;

		// for devices that recreate by the OS we need to re-load the game details
		loadGameState();

		// used for hiding popups
		boolean gameOver = isGameFinished();

		// The game state is loaded before this call because setupViews reads gameDto. gameOver is
		// taken beforehand but acted on only after the views and strike animations exist, through
		// endGame.
		setupViews(savedInstanceState);

		// load animations
		setupStrikeAnimations();

		checkLocalSave();

		if (gameOver) {
			endGame();
		}

	}

	// setup the animations
	private void setupStrikeAnimations() {

		// The strike runs as a chain. The fade-in plays the strike sound when sound is on; 1600 ms
		// after it ends, hideStrikeRunnable starts the fade-out; the fade-out's end hides the
		// image and posts resetTurnRunnable.
		fadeOutStrike = 
				AnimationUtils.loadAnimation(this, R.anim.fade_out_strike);

		fadeOutStrike.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				strikeImage.setVisibility(View.GONE);
				strikeImage.clearAnimation();
				handler.post(resetTurnRunnable);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}
		});

		fadeInStrike = 
				AnimationUtils.loadAnimation(this, R.anim.fade_in_strike);

		fadeInStrike.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(hideStrikeRunnable, 1600);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				if (app.soundOn) {
					strikeSound.start();
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent); 

	}


	protected void onPostRollHook(int reasonForCall) { 
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	/**
	 * Called when the activity is destroyed
	 */
	@Override
	protected void onDestroy()
	{

		// Any exception while releasing is ignored, so super.onDestroy is still reached.
		try {
			// release sound resources
			strikeSound.release();
			clickSound.release();
			playBlipSound.release();

		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	protected void showNextGameDelay() {
		onPostRollHook(4);
	}

}
