/*
 * Runs a one-player Farkle turn on Android. Six dice are rolled, the player toggles dice to hold,
 * the held set is scored, and a roll with nothing scorable ends the turn as a farkle. Each die's
 * state lives in parallel fields: value, held flag, image, and selection and highlight overlays.
 * The enabled flag of each die image doubles as "still in play", and the scoring and farkle checks
 * read it. prepareRoll drives each roll: it banks the pending selection, rerolls unheld dice,
 * freezes held ones, tests for a farkle and staggers the reveal through the handler. Rounds and
 * the current roll persist as Jackson JSON strings on the Game object, and FarkleRoundAdapter
 * renders the round history newest first.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Fields such as handler, store, app, game, resources, roundScore and speechBuilder are not
 * declared here, so they are inherited and shared with the base activity's turn flow.
 */
public class FarkleGameLocalActivity extends BaseGameLocalActivity implements AdapterView.OnItemClickListener {

	// main components
	FarkleGameDTO gameDto = null;
	/**
	 * Snapshot of the six face values and hold flags. saveRollState rewrites it after every roll
	 * and serializes it into game.localRollState; restoreRollState and isFarkleAfterRoll read it
	 * back.
	 */
	FarkleRollStateDTO rollState;
	ListView roundList;
	FarkleRoundAdapter roundAdapter;
	AutoResizeTextView rulesButton;

	// framework
	ImageView die1Image, die2Image, die3Image, die4Image, die5Image, die6Image;
	/**
	 * A die is held both while the player has it toggled this roll and after it has been frozen by
	 * an earlier roll. farkled is set by prepareRoll and read by animateRoll and onGameAdvance.
	 */
	boolean die1Held = false, die2Held = false, die3Held = false, die4Held = false, die5Held = false, die6Held = false, farkled = false;
	/**
	 * Face values start at 0 before the first roll. After that they come from
	 * DiceUtils.randomInt(1, 6) or from the restored roll state.
	 */
	int die1Value = 0, die2Value = 0, die3Value = 0, die4Value = 0, die5Value = 0, die6Value = 0;
	/**
	 * Index i holds die i+1's face as a string while that die is toggled on, and null otherwise. A
	 * null array means no roll has happened yet this turn, which prepareRoll checks.
	 */
	String[] selectedDiceValues;
	List<String> possibleMoves;
	TextView possibleMovesMessage;
	String possibleMovesText;
	/**
	 * Score of the dice toggled this roll. toggleDie recomputes it, prepareRoll and commitHeldDice
	 * add it into roundScore, and updateDiceEnabledState zeroes it once it has been banked.
	 */
	int selectedScore = 0;
	ImageView splatImage;
	/**
	 * One Animation instance per die, plus one for the splat; onCreate loads them all from the
	 * same animation resource.
	 */
	Animation die1RollAnimation, die2RollAnimation, die3RollAnimation, die4RollAnimation, die5RollAnimation, die6RollAnimation, splatAnimation;

	// sounds
	MediaPlayer splatSound, cashRegisterSound, clickSound;

	// visual clues
	View die1Selected, die2Selected, die3Selected, die4Selected, die5Selected, die6Selected;
	/**
	 * The highlight shows while a die is toggled on this roll. The selected overlay shows once the
	 * die is frozen by updateDiceEnabledState. clearDiceSelection hides both.
	 */
	View die1Highlight, die2Highlight, die3Highlight, die4Highlight, die5Highlight, die6Highlight;


	/**
	 * Reveals rerolled dice one after another, 75 ms apart. Die 1 is shown at once, and each later
	 * unheld die waits 75 ms times the number of unheld dice before it. Example with dice 2 and 5
	 * held: die 1 at 0, die 3 at 75, die 4 at 150, die 6 at 225 ms. On a farkle every die is
	 * disabled right away, before the delayed reveals run.
	 */
	private void scheduleDiceReveal(boolean isFarkle) {
		int unheldDiceCount = 0;

		if (!die1Held) {
			showDie1();
			unheldDiceCount++;
		}

		if (!die2Held) {
			handler.postDelayed(showDie2Task, 75 * unheldDiceCount);
			unheldDiceCount++;
		}

		if (!die3Held) {
			handler.postDelayed(showDie3Task, 75 * unheldDiceCount);
			unheldDiceCount++;
		}

		if (!die4Held) {
			handler.postDelayed(showDie4Task, 75 * unheldDiceCount);
			unheldDiceCount++;
		}

		if (!die5Held) {
			handler.postDelayed(showDie5Task, 75 * unheldDiceCount);
			unheldDiceCount++;
		}

		if (!die6Held) {
			handler.postDelayed(showDie6Task, 75 * unheldDiceCount);
		}

		if (isFarkle) {
			disableAllDice();
		}
	}

	private void resetBankLabel() {
		String text = resources.getString(R.string.bank);
		holdButton.setText(text);
	}

	/**
	 * A positive total shows the formatted bank amount; zero or a negative total falls back to the
	 * plain label.
	 */
	private void showBankScore(int score) {
		if (score > 0) {
			String text = resources.getString(R.string.bank_score, score);
			holdButton.setText(text);
		} else {
			resetBankLabel();
		}
	}

	/**
	 * Looks up the drawable named by app.diceName plus the face value through getIdentifier and
	 * loads it at 200x200. It then shows the die, plays its roll animation, queues the face for
	 * speech when dice voice-over is on, and sets the face as the accessibility text. showDie2 to
	 * showDie6 do the same for their dice.
	 */
	private void showDie1() {
		final String resName = app.diceName + die1Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die1Image);
		die1Image.setVisibility(View.VISIBLE);
		die1Image.startAnimation(die1RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(die1Value + "\n");
		}
		die1Image.setContentDescription(String.valueOf(die1Value));
	}

	private void showDie2() {
		final String resName = app.diceName + die2Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die2Image);
		die2Image.setVisibility(View.VISIBLE);
		die2Image.startAnimation(die2RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(die2Value + "\n");
		}
		die2Image.setContentDescription(String.valueOf(die2Value));
	}

	private void showDie3() {
		final String resName = app.diceName + die3Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die3Image);
		die3Image.setVisibility(View.VISIBLE);
		die3Image.startAnimation(die3RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(die3Value + "\n");
		}
		die3Image.setContentDescription(String.valueOf(die3Value));
	}

	private void showDie4() {
		final String resName = app.diceName + die4Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die4Image);
		die4Image.setVisibility(View.VISIBLE);
		die4Image.startAnimation(die4RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(die4Value + "\n");
		}
		die4Image.setContentDescription(String.valueOf(die4Value));
	}

	private void showDie5() {
		final String resName = app.diceName + die5Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die5Image);
		die5Image.setVisibility(View.VISIBLE);
		die5Image.startAnimation(die5RollAnimation);
		if (app.voDiceOn) {
			speechBuilder.append(die5Value + "\n");
		}
		die5Image.setContentDescription(String.valueOf(die5Value));
	}

	private void showDie6() {
		final String resName = app.diceName + die6Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die6Image);
		die6Image.setVisibility(View.VISIBLE);
		die6Image.startAnimation(die6RollAnimation);
		if (app.voDiceOn) {
			// Unlike dice 1 to 5, no newline is appended after the sixth die's value.
			speechBuilder.append(String.valueOf(die6Value));
		}
		die6Image.setContentDescription(String.valueOf(die6Value));
	}

	private void disableAllDice() {
		die1Image.setEnabled(false);
		die2Image.setEnabled(false);
		die3Image.setEnabled(false);
		die4Image.setEnabled(false);
		die5Image.setEnabled(false);
		die6Image.setEnabled(false);
	}

	/**
	 * Held dice are disabled, which drops them out of every enabled-based check, and show both
	 * overlays. Unheld dice are only re-enabled; their overlays are left as they are, because
	 * clearDiceSelection is what hides them.
	 */
	private void updateDieState(ImageView dieImage, View dieSelectedView, View dieHighlightView, boolean isHeld) {
		dieImage.setVisibility(View.VISIBLE);
		if (isHeld) {
			dieImage.setEnabled(false);
			dieSelectedView.setVisibility(View.VISIBLE);
			dieHighlightView.setVisibility(View.VISIBLE);
		} else {
			dieImage.setEnabled(true);
		}
	}

	/**
	 * Used when restoring a saved roll. It reloads the face image and makes the die visible
	 * directly, since no reveal animation runs on restore. The die*Value field must already hold
	 * the restored face, because the image name is built from it. setDie2Held to setDie6Held
	 * mirror this.
	 */
	private void setDie1Held(boolean isSelected) {
		die1Held = isSelected;
		final String resName = app.diceName + die1Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die1Image);
		updateDieState(die1Image, die1Selected, die1Highlight, isSelected);
		if (isSelected) {
			// The int is concatenated with the string before valueOf, giving the face followed by
			// the selected phrase.
			die1Image.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
		} else {
			die1Image.setContentDescription(String.valueOf(die1Value));
		}
	}

	private void setDie2Held(boolean isSelected) {
		die2Held = isSelected;
		final String resName = app.diceName + die2Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die2Image);
		updateDieState(die2Image, die2Selected, die2Highlight, isSelected);
		if (isSelected) {
			die2Image.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
		} else {
			die2Image.setContentDescription(String.valueOf(die2Value));
		}
	}

	private void setDie3Held(boolean isSelected) {
		die3Held = isSelected;
		final String resName = app.diceName + die3Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die3Image);
		updateDieState(die3Image, die3Selected, die3Highlight, isSelected);
		if (isSelected) {
			die3Image.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
		} else {
			die3Image.setContentDescription(String.valueOf(die3Value));
		}
	}

	private void setDie4Held(boolean isSelected) {
		die4Held = isSelected;
		final String resName = app.diceName + die4Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die4Image);
		updateDieState(die4Image, die4Selected, die4Highlight, isSelected);
		if (isSelected) {
			die4Image.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
		} else {
			die4Image.setContentDescription(String.valueOf(die4Value));
		}
	}

	private void setDie5Held(boolean isSelected) {
		die5Held = isSelected;
		final String resName = app.diceName + die5Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die5Image);
		updateDieState(die5Image, die5Selected, die5Highlight, isSelected);
		if (isSelected) {
			die5Image.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
		} else {
			die5Image.setContentDescription(String.valueOf(die5Value));
		}
	}

	private void setDie6Held(boolean isSelected) {
		die6Held = isSelected;
		final String resName = app.diceName + die6Value;
		final ResourceImageSize imageDesc = new ResourceImageSize(getResources()
				.getIdentifier(resName, "drawable", getPackageName()), 200, 200);
		store.loadImage(imageDesc, die6Image);
		updateDieState(die6Image, die6Selected, die6Highlight, isSelected);
		if (isSelected) {
			die6Image.setContentDescription(String.valueOf(die6Value + resources.getString(R.string.vo_selected)));
		} else {
			die6Image.setContentDescription(String.valueOf(die6Value));
		}
	}

	/**
	 * Each value is assigned before its setter runs, because the setter builds the image name and
	 * accessibility text from the current value.
	 */
	private void restoreRollState() {
		die1Value = rollState.getDice1();
		setDie1Held(rollState.isHoldDice1());

		die2Value = rollState.getDice2();
		setDie2Held(rollState.isHoldDice2());

		die3Value = rollState.getDice3();
		setDie3Held(rollState.isHoldDice3());

		die4Value = rollState.getDice4();
		setDie4Held(rollState.isHoldDice4());

		die5Value = rollState.getDice5();
		setDie5Held(rollState.isHoldDice5());

		die6Value = rollState.getDice6();
		setDie6Held(rollState.isHoldDice6());
	}

	/**
	 * Builds a fresh dialog on every call. The dismiss button and title are stored in the
	 * inherited secondaryButton and statusText fields, and the button's clicks are routed to this
	 * activity's click listener.
	 */
	private void showPossibleMovesDialog(String possibleMovesString) {
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		secondaryButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
		secondaryButton.setOnClickListener(this);
		secondaryButton.setTypeface(app.fontGrobold);
		possibleMovesMessage = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
		possibleMovesMessage.setTypeface(app.fontGrobold);
		possibleMovesMessage.setText(possibleMovesString);
		statusText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
		statusText.setTypeface(app.fontGrobold);
		possibleMovesDialog.show();
	}

	/**
	 * Runs right after rolling. Dice still held, whether frozen earlier or banked just now, become
	 * disabled and show the selected overlay, which keeps them out of later scoring and farkle
	 * checks. Unheld dice become clickable. selectedScore is zeroed because prepareRoll has
	 * already added it to roundScore.
	 */
	private void updateDiceEnabledState() {
		selectedScore = 0;

		if (!die1Held) {
			die1Image.setEnabled(true);
		} else {
			die1Image.setEnabled(false);
			die1Selected.setVisibility(View.VISIBLE);
		}

		if (!die2Held) {
			die2Image.setEnabled(true);
		} else {
			die2Image.setEnabled(false);
			die2Selected.setVisibility(View.VISIBLE);
		}

		if (!die3Held) {
			die3Image.setEnabled(true);
		} else {
			die3Image.setEnabled(false);
			die3Selected.setVisibility(View.VISIBLE);
		}

		if (!die4Held) {
			die4Image.setEnabled(true);
		} else {
			die4Image.setEnabled(false);
			die4Selected.setVisibility(View.VISIBLE);
		}

		if (!die5Held) {
			die5Image.setEnabled(true);
		} else {
			die5Image.setEnabled(false);
			die5Selected.setVisibility(View.VISIBLE);
		}

		if (!die6Held) {
			die6Image.setEnabled(true);
		} else {
			die6Image.setEnabled(false);
			die6Selected.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Clears the hold flags and both overlays only; enabled state, visibility and face values are
	 * left unchanged.
	 */
	private void clearDiceSelection() {
		die1Held = false;
		die2Held = false;
		die3Held = false;
		die4Held = false;
		die5Held = false;
		die6Held = false;
		die1Selected.setVisibility(View.INVISIBLE);
		die2Selected.setVisibility(View.INVISIBLE);
		die3Selected.setVisibility(View.INVISIBLE);
		die4Selected.setVisibility(View.INVISIBLE);
		die5Selected.setVisibility(View.INVISIBLE);
		die6Selected.setVisibility(View.INVISIBLE);
		die1Highlight.setVisibility(View.INVISIBLE);
		die2Highlight.setVisibility(View.INVISIBLE);
		die3Highlight.setVisibility(View.INVISIBLE);
		die4Highlight.setVisibility(View.INVISIBLE);
		die5Highlight.setVisibility(View.INVISIBLE);
		die6Highlight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Used when a new round starts and before a bonus roll, so that no faces or overlays carry
	 * over.
	 */
	private void hideAllDice() {
		clearDiceSelection();
		die1Image.setVisibility(View.INVISIBLE);
		die2Image.setVisibility(View.INVISIBLE);
		die3Image.setVisibility(View.INVISIBLE);
		die4Image.setVisibility(View.INVISIBLE);
		die5Image.setVisibility(View.INVISIBLE);
		die6Image.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds one spoken hint per scoring group among dice still in play, meaning enabled images.
	 * Ones and fives are hinted from a single die; other faces only from three of a kind up.
	 * Example: in-play dice 1,1,5,3,3,3 give three hints: two ones, one five and three threes.
	 */
	private void buildPossibleMoves() {
		int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;
		possibleMoves = new ArrayList<String>();
		List<Integer> unheldDiceValues = new ArrayList<Integer>();

		if (die1Image.isEnabled()) {
			unheldDiceValues.add(die1Value);
		}
		if (die2Image.isEnabled()) {
			unheldDiceValues.add(die2Value);
		}
		if (die3Image.isEnabled()) {
			unheldDiceValues.add(die3Value);
		}
		if (die4Image.isEnabled()) {
			unheldDiceValues.add(die4Value);
		}
		if (die5Image.isEnabled()) {
			unheldDiceValues.add(die5Value);
		}
		if (die6Image.isEnabled()) {
			unheldDiceValues.add(die6Value);
		}

		// Values outside 1 to 6, such as the initial 0, fall through every case and are not
		// counted.
		for (Integer value : unheldDiceValues) {
			switch (value.intValue()) {
				case 1: {
					ones += 1;
					break;
				}
				case 2: {
					twos += 1;
					break;
				}
				case 3: {
					threes += 1;
					break;
				}
				case 4: {
					fours += 1;
					break;
				}
				case 5: {
					fives += 1;
					break;
				}
				case 6: {
					sixes += 1;
					break;
				}
			}
		}

		switch (ones) {
			case 1: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_one_one));
				break;
			}
			case 2: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_two_one));
				break;
			}
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_one));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_one));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_one));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_one));
				break;
			}
		}

		switch (twos) {
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_two));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_two));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_two));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_two));
				break;
			}
		}

		switch (threes) {
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_three));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_three));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_three));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_three));
				break;
			}
		}

		switch (fours) {
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_four));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_four));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_four));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_four));
				break;
			}
		}

		switch (fives) {
			case 1: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_one_five));
				break;
			}
			case 2: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_two_five));
				break;
			}
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_five));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_five));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_five));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_five));
				break;
			}
		}

		switch (sixes) {
			case 3: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_six));
				break;
			}
			case 4: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_four_six));
				break;
			}
			case 5: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_five_six));
				break;
			}
			case 6: {
				possibleMoves.add(resources.getString(R.string.vo_farkle_six_six));
				break;
			}
		}

		// With all six dice in play, the three-pair and straight hints are added on top of any
		// per-face hints. Example: 2,2,4,4,6,6 yields only the three-pair hint, while 1,2,3,4,5,6
		// yields one one, one five and straight.
		if (unheldDiceValues.size() == 6) {
			//three pair rule
			int pairCount = 0;
			if (ones == 2) {
				pairCount += 1;
			}
			if (twos == 2) {
				pairCount += 1;
			}
			if (threes == 2) {
				pairCount += 1;
			}
			if (fours == 2) {
				pairCount += 1;
			}
			if (fives == 2) {
				pairCount += 1;
			}
			if (sixes == 2) {
				pairCount += 1;
			}

			if (pairCount == 3) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_pair));
			}

			//straight rule
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_straight));
			}
		}
	}

	/**
	 * Rebuilds the list newest round first, renumbering each round from its position (index i
	 * becomes round i+1) and clearing its opponent roll detail. Change notifications are off
	 * during the clear and adds so the list redraws once; notifyDataSetChanged turns them back on.
	 */
	private void refreshRoundList() {
		int roundIndex = gameDto.getRounds().size() - 1;

		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();

		for (int i = roundIndex; i >= 0; i--) {
			final FarkleRoundDTO frDto = gameDto.getRounds().get(i);
			frDto.setRound(i + 1);
			frDto.setTheirRollDetail(null);
			roundAdapter.add(frDto);
		}

		roundAdapter.notifyDataSetChanged();
	}

	/**
	 * If the player has held all six dice, the selection is cleared so that all six roll again.
	 * Otherwise held faces keep their values. The new state is saved before updateDiceEnabledState
	 * and the reveal run.
	 */
	private void rollUnheldDice() {
		rollButton.setText(resources.getString(R.string.roll));

		if (die1Held && die2Held && die3Held && die4Held && die5Held && die6Held) {
			clearDiceSelection();
		}

		if (!die1Held) {
			die1Value = DiceUtils.randomInt(1, 6);
		}
		if (!die2Held) {
			die2Value = DiceUtils.randomInt(1, 6);
		}
		if (!die3Held) {
			die3Value = DiceUtils.randomInt(1, 6);
		}
		if (!die4Held) {
			die4Value = DiceUtils.randomInt(1, 6);
		}
		if (!die5Held) {
			die5Value = DiceUtils.randomInt(1, 6);
		}
		if (!die6Held) {
			die6Value = DiceUtils.randomInt(1, 6);
		}


		saveRollState();
	}

	/**
	 * Scores only dice toggled this roll (enabled and held); frozen dice are disabled and
	 * excluded. Example: selecting 1,1,5,3,3,3 gives 200 for the ones, 50 for the five and 300 for
	 * the threes, 550 in total. Singles and pairs of 2, 3, 4 and 6 add nothing here;
	 * isSelectionScoring is what rejects them.
	 */
	private int scoreSelectedDice() {
		int score = 0;
		int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;

		List<Integer> heldDieValues = new ArrayList<Integer>();

		if (die1Image.isEnabled() && die1Held) {
			heldDieValues.add(die1Value);
		}

		if (die2Image.isEnabled() && die2Held) {
			heldDieValues.add(die2Value);
		}

		if (die3Image.isEnabled() && die3Held) {
			heldDieValues.add(die3Value);
		}

		if (die4Image.isEnabled() && die4Held) {
			heldDieValues.add(die4Value);
		}

		if (die5Image.isEnabled() && die5Held) {
			heldDieValues.add(die5Value);
		}

		if (die6Image.isEnabled() && die6Held) {
			heldDieValues.add(die6Value);
		}

		for (int i : heldDieValues) {
			switch (i) {
				case 1: {
					ones += 1;
					break;
				}
				case 2: {
					twos += 1;
					break;
				}
				case 3: {
					threes += 1;
					break;
				}
				case 4: {
					fours += 1;
					break;
				}
				case 5: {
					fives += 1;
					break;
				}
				case 6: {
					sixes += 1;
					break;
				}
			}
		}

		// One or two ones score 100 each. Three score 1000, and each extra one doubles the value:
		// 2000, 4000, 8000.
		switch (ones) {
			case 1:
			case 2: {
				score += 100 * ones;
				break;
			}
			case 3: {
				score += 1000;
				break;
			}
			case 4: {
				score += 2000;
				break;
			}
			case 5: {
				score += 4000;
				break;
			}
			case 6: {
				score += 8000;
				break;
			}
		}

		// Triples of twos, threes, fours and sixes score 100 times the face, doubling for each
		// extra die. Example: four fours give 800, five sixes give 2400.
		switch (twos) {
			case 3: {
				score += 200;
				break;
			}
			case 4: {
				score += 400;
				break;
			}
			case 5: {
				score += 800;
				break;
			}
			case 6: {
				score += 1600;
				break;
			}
		}

		switch (threes) {
			case 3: {
				score += 300;
				break;
			}
			case 4: {
				score += 600;
				break;
			}
			case 5: {
				score += 1200;
				break;
			}
			case 6: {
				score += 2400;
				break;
			}
		}

		switch (fours) {
			case 3: {
				score += 400;
				break;
			}
			case 4: {
				score += 800;
				break;
			}
			case 5: {
				score += 1600;
				break;
			}
			case 6: {
				score += 3200;
				break;
			}
		}

		// Fives follow the same pattern as ones at half the value: 50 each for one or two, then
		// 500, 1000, 2000, 4000.
		switch (fives) {
			case 1:
			case 2: {
				score += 50 * fives;
				break;
			}
			case 3: {
				score += 500;
				break;
			}
			case 4: {
				score += 1000;
				break;
			}
			case 5: {
				score += 2000;
				break;
			}
			case 6: {
				score += 4000;
				break;
			}
		}

		switch (sixes) {
			case 3: {
				score += 600;
				break;
			}
			case 4: {
				score += 1200;
				break;
			}
			case 5: {
				score += 2400;
				break;
			}
			case 6: {
				score += 4800;
				break;
			}
		}

		// With six dice selected, three pairs or a straight replace the running total rather than
		// add to it. Example: 1,1,5,5,3,3 first sums to 300, then three pairs overwrites it with
		// 750.
		if (heldDieValues.size() == 6) {
			//three pair rule
			int pairCount = 0;
			if (ones == 2) {
				pairCount += 1;
			}
			if (twos == 2) {
				pairCount += 1;
			}
			if (threes == 2) {
				pairCount += 1;
			}
			if (fours == 2) {
				pairCount += 1;
			}
			if (fives == 2) {
				pairCount += 1;
			}
			if (sixes == 2) {
				pairCount += 1;
			}

			if (pairCount == 3) {
				score = 750;
			}

			//straight rule
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				score = 1500;
			}
		}

		return score;
	}

	/**
	 * Creates the snapshot on first use, copies all six values and flags into it, and serializes
	 * it into game.localRollState. If serialization throws, the exception is printed and the
	 * previous string stays in place.
	 */
	private void saveRollState() {
		if (rollState == null) {
			rollState = new FarkleRollStateDTO();
		}

		rollState.setDice1(die1Value);
		rollState.setHoldDice1(die1Held);
		rollState.setDice2(die2Value);
		rollState.setHoldDice2(die2Held);
		rollState.setDice3(die3Value);
		rollState.setHoldDice3(die3Held);
		rollState.setDice4(die4Value);
		rollState.setHoldDice4(die4Held);
		rollState.setDice5(die5Value);
		rollState.setHoldDice5(die5Held);
		rollState.setDice6(die6Value);
		rollState.setHoldDice6(die6Held);

		try {
			ObjectMapper mapper = new ObjectMapper();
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
	 * Joins the faces of the dice toggled this roll in die order, with no separator, and appends
	 * the result as one comma-separated entry of game.myRollDetail. Example: dice 2 and 4 toggled
	 * with faces 5 and 1 give "51", and an existing "111" becomes "111,51". selectedDiceValues
	 * must be non-null here.
	 */
	private void appendRollDetail() {
		String rollDetailText = "";

		for (int i = 0; i < 6; ++i) {
			if (selectedDiceValues[i] != null) {
				rollDetailText += selectedDiceValues[i];
			}
		}

		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			game.myRollDetail += "," + rollDetailText;
		} else {
			game.myRollDetail = rollDetailText;
		}
	}

	/**
	 * Records a round numbered by game.roundCount, with the current roundScore as the starting
	 * player's score. The list itself is only rebuilt by refreshRoundList.
	 */
	private void addRound() {
		FarkleRoundDTO roundDto = new FarkleRoundDTO(game.roundCount);
		roundDto.setUserStartedScore(String.valueOf(roundScore));
		gameDto.getRounds().add(roundDto);
	}

	/**
	 * Adds the hints to the pending speech only when voice hints are on, one hint per line after
	 * the lead-in string.
	 */
	private void appendPossibleMoves() {
		if (app.voHintsOn) {
			speechBuilder.append("..." + resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
		}
	}

	/**
	 * Dice start disabled so they cannot be toggled and do not count as in play before the first
	 * roll. gameDto must already be loaded, which is why onCreate calls loadSavedState first.
	 */
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		((TextView) findViewById(R.id.watermark_text)).setTypeface(app.fontGrobold);

		die1Image = (ImageView) findViewById(R.id.dice_1);
		die1Image.setOnClickListener(this);
		die1Image.setEnabled(false);

		die2Image = (ImageView) findViewById(R.id.dice_2);
		die2Image.setOnClickListener(this);
		die2Image.setEnabled(false);

		die3Image = (ImageView) findViewById(R.id.dice_3);
		die3Image.setOnClickListener(this);
		die3Image.setEnabled(false);

		die4Image = (ImageView) findViewById(R.id.dice_4);
		die4Image.setOnClickListener(this);
		die4Image.setEnabled(false);

		die5Image = (ImageView) findViewById(R.id.dice_5);
		die5Image.setOnClickListener(this);
		die5Image.setEnabled(false);

		die6Image = (ImageView) findViewById(R.id.dice_6);
		die6Image.setOnClickListener(this);
		die6Image.setEnabled(false);

		die1Selected = findViewById(R.id.dice_selected_1);
		die2Selected = findViewById(R.id.dice_selected_2);
		die3Selected = findViewById(R.id.dice_selected_3);
		die4Selected = findViewById(R.id.dice_selected_4);
		die5Selected = findViewById(R.id.dice_selected_5);
		die6Selected = findViewById(R.id.dice_selected_6);

		die1Highlight = findViewById(R.id.dice_highlight_1);
		die2Highlight = findViewById(R.id.dice_highlight_2);
		die3Highlight = findViewById(R.id.dice_highlight_3);
		die4Highlight = findViewById(R.id.dice_highlight_4);
		die5Highlight = findViewById(R.id.dice_highlight_5);
		die6Highlight = findViewById(R.id.dice_highlight_6);

		roundList = (ListView) findViewById(android.R.id.list);
		roundAdapter = new FarkleRoundAdapter(this);
		roundList.setAdapter(roundAdapter);
		roundList.setOnItemClickListener(this);

		if (gameDto.getRounds().size() > 0) {
			refreshRoundList();
		}

		ImageView diceRollImage = (ImageView) findViewById(R.id.image_dice_roll);

		splatImage = (ImageView) findViewById(R.id.image_farkle_splat);
		// The splat image is loaded once at 1000x1000 and only shown or hidden afterwards.
		ResourceImageSize splatResImageDesc = new ResourceImageSize(R.drawable.splat, 1000, 1000);
		store.loadImage(splatResImageDesc, splatImage);

		rulesButton = (AutoResizeTextView) findViewById(R.id.button_farkle_rules);
		rulesButton.setOnClickListener(this);
		rulesButton.setTypeface(app.fontGrobold);
	}

	/**
	 * The splat sound needs both the general sound switch and the splat switch on; the splat
	 * animation plays regardless.
	 */
	@Override
	protected void startNewRound() {
		if (app.soundOn && app.farkleSplatOn) {
			splatSound.start();
		}
		splatImage.startAnimation(splatAnimation);
	}

	/**
	 * Frees the three MediaPlayers. Any exception, for example from players that were never
	 * created, is swallowed.
	 */
	@Override
	protected void saveGameState() {
		try {
			splatSound.release();
			cashRegisterSound.release();
			clickSound.release();
		} catch (Exception e) {
		}
	}

	@Override
	protected void finishRollAnimation() {
		onSplatChanged(View.INVISIBLE);
		setSplatVisibility(View.VISIBLE);
	}

	/**
	 * startRoundTask and finishRollTask are posted with the same one-second delay in this order,
	 * so they run in posting order. saveGameTask follows a second later.
	 */
	@Override
	protected void resetTurn() {
		handler.postDelayed(startRoundTask, 1000);

		handler.postDelayed(finishRollTask, 1000);
		handler.postDelayed(saveGameTask, 2000);
	}

	/**
	 * Serializes the whole game, rounds included, to JSON. It returns null if serialization
	 * throws.
	 */
	@Override
	protected String buildGameDetails() {
		String gameDetails = null;

		try {
			ObjectMapper mapper = new ObjectMapper();
			//serialize gameDto into string
			gameDetails = mapper.writeValueAsString(gameDto);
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
	 * Tests the dice still in play (enabled images). It is a farkle when there is no 1, no 5 and
	 * no face appearing three or more times. With six dice in play, three pairs still count as
	 * scoring. Example: 2,2,3,3,4,6 is a farkle, while 2,2,3,3,6,6 is not.
	 */
	public boolean isFarkle() {
		int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;
		boolean isFarkle = false;
		List<Integer> unheldDiceValues = new ArrayList<Integer>();

		if (die1Image.isEnabled()) {
			unheldDiceValues.add(die1Value);
		}
		if (die2Image.isEnabled()) {
			unheldDiceValues.add(die2Value);
		}
		if (die3Image.isEnabled()) {
			unheldDiceValues.add(die3Value);
		}
		if (die4Image.isEnabled()) {
			unheldDiceValues.add(die4Value);
		}
		if (die5Image.isEnabled()) {
			unheldDiceValues.add(die5Value);
		}
		if (die6Image.isEnabled()) {
			unheldDiceValues.add(die6Value);
		}

		for (Integer value : unheldDiceValues) {
			switch (value.intValue()) {
				case 1: {
					ones += 1;
					break;
				}
				case 2: {
					twos += 1;
					break;
				}
				case 3: {
					threes += 1;
					break;
				}
				case 4: {
					fours += 1;
					break;
				}
				case 5: {
					fives += 1;
					break;
				}
				case 6: {
					sixes += 1;
					break;
				}
			}
		}

		if (ones < 1 && fives < 1 && twos < 3 && threes < 3 && fours < 3 && sixes < 3) {
			isFarkle = true;

			if (unheldDiceValues.size() == 6) {
				//three pair rule
				int pairCount = 0;
				if (ones == 2) {
					pairCount += 1;
				}
				if (twos == 2) {
					pairCount += 1;
				}
				if (threes == 2) {
					pairCount += 1;
				}
				if (fours == 2) {
					pairCount += 1;
				}
				if (fives == 2) {
					pairCount += 1;
				}
				if (sixes == 2) {
					pairCount += 1;
				}

				if (pairCount == 3) {
					isFarkle = false;
				}

				//straight rule
				if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
					isFarkle = false;
				}
			}
		}

		return isFarkle;
	}

	/**
	 * Same test as isFarkle, but it reads the hold flags from the saved roll state instead of the
	 * dice images. That lets loadLocalState use it before any die view reflects the restored roll.
	 * rollState must be non-null.
	 */
	public boolean isFarkleAfterRoll() {
		int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;
		boolean isFarkle = false;
		List<Integer> unheldDiceValues = new ArrayList<Integer>();

		if (!rollState.isHoldDice1()) {
			unheldDiceValues.add(rollState.getDice1());
		}
		if (!rollState.isHoldDice2()) {
			unheldDiceValues.add(rollState.getDice2());
		}
		if (!rollState.isHoldDice3()) {
			unheldDiceValues.add(rollState.getDice3());
		}
		if (!rollState.isHoldDice4()) {
			unheldDiceValues.add(rollState.getDice4());
		}
		if (!rollState.isHoldDice5()) {
			unheldDiceValues.add(rollState.getDice5());
		}
		if (!rollState.isHoldDice6()) {
			unheldDiceValues.add(rollState.getDice6());
		}

		for (Integer value : unheldDiceValues) {
			switch (value.intValue()) {
				case 1: {
					ones += 1;
					break;
				}
				case 2: {
					twos += 1;
					break;
				}
				case 3: {
					threes += 1;
					break;
				}
				case 4: {
					fours += 1;
					break;
				}
				case 5: {
					fives += 1;
					break;
				}
				case 6: {
					sixes += 1;
					break;
				}
			}
		}

		if (ones < 1 && fives < 1 && twos < 3 && threes < 3 && fours < 3 && sixes < 3) {
			isFarkle = true;

			if (unheldDiceValues.size() == 6) {
				//three pair rule
				int pairCount = 0;
				if (ones == 2) {
					pairCount += 1;
				}
				if (twos == 2) {
					pairCount += 1;
				}
				if (threes == 2) {
					pairCount += 1;
				}
				if (fours == 2) {
					pairCount += 1;
				}
				if (fives == 2) {
					pairCount += 1;
				}
				if (sixes == 2) {
					pairCount += 1;
				}

				if (pairCount == 3) {
					isFarkle = false;
				}

				//straight rule
				if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
					isFarkle = false;
				}
			}
		}

		return isFarkle;
	}

	/**
	 * Banks the current selection and ends the roll. appendRollDetail has to run before
	 * selectedDiceValues is cleared, and roundScore must include selectedScore before addRound
	 * records it. Disabling every die blocks further toggles until the next roll.
	 */
	@Override
	protected void commitHeldDice() {
		appendRollDetail();
		selectedDiceValues = null;
		roundScore += selectedScore;
		addRound();
		disableAllDice();

		if (app.soundOn) {
			cashRegisterSound.start();
		}

		announcementText = resources.getString(R.string.holding) + roundScore;
		handler.postDelayed(speakTitleTask, 50);
		resetBankLabel();
	}

	/**
	 * Decides whether the dice toggled this roll form a legal selection. Six dice making three
	 * pairs or a straight pass immediately. Otherwise any 2, 3, 4 or 6 appearing once or twice
	 * rejects the whole selection, since every selected die must score. Example: 1,5,2 is rejected
	 * because of the lone 2, while 2,2,2,5 passes.
	 */
	public boolean isSelectionScoring() {
		int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;
		List<Integer> heldDiceValues = new ArrayList<Integer>();

		if (die1Image.isEnabled() && die1Held) {
			heldDiceValues.add(die1Value);
		}
		if (die2Image.isEnabled() && die2Held) {
			heldDiceValues.add(die2Value);
		}
		if (die3Image.isEnabled() && die3Held) {
			heldDiceValues.add(die3Value);
		}
		if (die4Image.isEnabled() && die4Held) {
			heldDiceValues.add(die4Value);
		}
		if (die5Image.isEnabled() && die5Held) {
			heldDiceValues.add(die5Value);
		}
		if (die6Image.isEnabled() && die6Held) {
			heldDiceValues.add(die6Value);
		}

		for (Integer value : heldDiceValues) {
			switch (value.intValue()) {
				case 1: {
					ones += 1;
					break;
				}
				case 2: {
					twos += 1;
					break;
				}
				case 3: {
					threes += 1;
					break;
				}
				case 4: {
					fours += 1;
					break;
				}
				case 5: {
					fives += 1;
					break;
				}
				case 6: {
					sixes += 1;
					break;
				}
			}
		}

		if (heldDiceValues.size() == 6) {
			//three pair rule
			int pairCount = 0;
			if (ones == 2) {
				pairCount += 1;
			}
			if (twos == 2) {
				pairCount += 1;
			}
			if (threes == 2) {
				pairCount += 1;
			}
			if (fours == 2) {
				pairCount += 1;
			}
			if (fives == 2) {
				pairCount += 1;
			}
			if (sixes == 2) {
				pairCount += 1;
			}

			if (pairCount == 3) {
				return true;
			}

			//straight rule
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1 && fives == 1 && sixes == 1) {
				return true;
			}
		}

		boolean invalid2s = twos == 1 || twos == 2;
		boolean invalid3s = threes == 1 || threes == 2;
		boolean invalid4s = fours == 1 || fours == 2;
		boolean invalid6s = sixes == 1 || sixes == 2;

		if (invalid2s || invalid3s || invalid4s || invalid6s) {
			return false;
		}

		// An empty selection is never valid.
		if (ones == 0 && twos == 0 && threes == 0 && fours == 0 && fives == 0 && sixes == 0) {
			return false;
		}

		if (ones < 1 && fives < 1 && twos < 3 && threes < 3 && fours < 3 && sixes < 3) {
			return false;
		}

		return true;
	}

	/**
	 * The first roll of a turn arrives with selectedDiceValues null. In a bonus game it moves the
	 * bonus layout down to the main container's height in 1 ms; on later rolls it records the
	 * previous selection instead. Each roll then banks the selection, rerolls, freezes held dice
	 * and tests for a farkle.
	 */
	@Override
	protected void prepareRoll() {
		if (selectedDiceValues == null) {
			if (game.bonusGame) {
				bonusRollLayout.animate().setDuration(1);
				int scoreboardHeight = mainContainer.getHeight();
				bonusRollLayout.animate().y(scoreboardHeight);
			}
		} else {
			appendRollDetail();
		}

		selectedDiceValues = new String[6];

		roundScore += selectedScore;

		rollUnheldDice();

		updateDiceEnabledState();

		farkled = isFarkle();
		// In a normal game a farkle wipes the turn's score and schedules the turn reset. In a
		// bonus game the score is zeroed only when a bonus roll is already pending.
		if (farkled) {
			if (!game.bonusGame) {
				roundScore = 0;
				resetTurn();
			} else {
				if (bonusRollPending) {
					roundScore = 0;
				}
			}
		}

		game.myLastRoundScore = roundScore;
		scheduleDiceReveal(farkled);
		scoreboardFragment.setCurrentRollScore(roundScore);

		buildPossibleMoves();

		// The 675 ms delay falls after the last staggered reveal, which comes at most 5 x 75 = 375
		// ms in, so the spoken hints follow the spoken faces.
		if (possibleMoves.size() > 0) {
			handler.postDelayed(showPossibleMovesTask, 675);
		}
	}

	/**
	 * Before a bonus roll only rolling is allowed, and the board is cleared.
	 */
	@Override
	protected void prepareBonusRoll() {
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		hideAllDice();
	}

	/**
	 * die is 1-based. A value outside 1 to 6 changes no die, but the selection is still rescored.
	 * selectedDiceValues must be non-null, which prepareRoll or the restore path in onCreate
	 * ensures.
	 */
	@Override
	protected void toggleDie(final int die) {
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception e) {

			}
		}

		switch (die) {
			case 1: {
				if (!die1Held) {
					selectedDiceValues[0] = String.valueOf(die1Value);
					die1Highlight.setVisibility(View.VISIBLE);
					die1Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die1Image.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[0] = null;
					die1Highlight.setVisibility(View.INVISIBLE);
					die1Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die1Image.setContentDescription(String.valueOf(die1Value));
				}
				break;
			}
			case 2: {
				if (!die2Held) {
					selectedDiceValues[1] = String.valueOf(die2Value);
					die2Highlight.setVisibility(View.VISIBLE);
					die2Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die2Image.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[1] = null;
					die2Highlight.setVisibility(View.INVISIBLE);
					die2Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die2Image.setContentDescription(String.valueOf(die2Value));
				}
				break;
			}
			case 3: {
				if (!die3Held) {
					selectedDiceValues[2] = String.valueOf(die3Value);
					die3Highlight.setVisibility(View.VISIBLE);
					die3Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die3Image.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[2] = null;
					die3Highlight.setVisibility(View.INVISIBLE);
					die3Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die3Image.setContentDescription(String.valueOf(die3Value));
				}
				break;
			}
			case 4: {
				if (!die4Held) {
					selectedDiceValues[3] = String.valueOf(die4Value);
					die4Highlight.setVisibility(View.VISIBLE);
					die4Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die4Image.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[3] = null;
					die4Highlight.setVisibility(View.INVISIBLE);
					die4Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die4Image.setContentDescription(String.valueOf(die4Value));
				}
				break;
			}
			case 5: {
				if (!die5Held) {
					selectedDiceValues[4] = String.valueOf(die5Value);
					die5Highlight.setVisibility(View.VISIBLE);
					die5Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die5Image.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[4] = null;
					die5Highlight.setVisibility(View.INVISIBLE);
					die5Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die5Image.setContentDescription(String.valueOf(die5Value));
				}
				break;
			}
			case 6: {
				if (!die6Held) {
					selectedDiceValues[5] = String.valueOf(die6Value);
					die6Highlight.setVisibility(View.VISIBLE);
					die6Held = true;
					announcementText = resources.getString(R.string.vo_selected);
					die6Image.setContentDescription(String.valueOf(die6Value + resources.getString(R.string.vo_selected)));
				} else {
					selectedDiceValues[5] = null;
					die6Highlight.setVisibility(View.INVISIBLE);
					die6Held = false;
					announcementText = resources.getString(R.string.vo_not_selected);
					die6Image.setContentDescription(String.valueOf(die6Value));
				}
				break;
			}
		}

		handler.postDelayed(speakTitleTask, 50);
		selectedScore = scoreSelectedDice();

		// An invalid selection disables rolling and banking, showing "invalid hand" when anything
		// is held or the plain roll label when nothing is. A valid one that leaves all six dice
		// held shows roll-again, and rollUnheldDice then rerolls all six.
		if (!isSelectionScoring()) {
			if (die1Held || die2Held || die3Held || die4Held || die5Held || die6Held) {
				rollButton.setText(resources.getString(R.string.invalid_hand));
			} else {
				rollButton.setText(resources.getString(R.string.roll));
			}

			disableRollButtons();
		} else {
			if (die1Held && die2Held && die3Held && die4Held && die5Held && die6Held) {
				rollButton.setText(resources.getString(R.string.roll_again));
			} else {
				rollButton.setText(resources.getString(R.string.roll));
			}
			enableRollButtons();
		}

		// The displayed total is the banked round score plus the live selection. Example:
		// roundScore 300 plus a toggled 1 and 5 shows 450.
		scoreboardFragment.setCurrentRollScore(selectedScore + roundScore);
		showBankScore(selectedScore + roundScore);

		nextAnnouncementText = resources.getString(R.string.bank_score_is) + (selectedScore + roundScore);
		handler.postDelayed(speakNextTask, 100);
	}

	@Override
	protected void showPossibleMoves() {
		// Unlike prepareRoll, which speaks the hints, this shows them in a dialog, with a no-moves
		// message when the list is empty.
		buildPossibleMoves();

		possibleMovesText = TextUtils.join("\n", possibleMoves);

		if (possibleMoves.isEmpty()) {
			possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
		}

		showPossibleMovesDialog(possibleMovesText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farkle_game);

		app = (FenreVoApplication) getApplication();
		requestListener = this;
		clickListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();
		// The intent extras must contain the game bundle, and the game parcel must be inside it.
		fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
		nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");

		navBar.setBackgroundResource(R.drawable.farkle_background);

		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_bonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_navbar));
		}

		die1RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die2RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die3RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die4RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die5RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die6RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		splatAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// Order matters: loadSavedState fills gameDto and rollState, setupViews reads gameDto's
		// rounds, and restoreLocalGame runs only after the views exist.
		loadSavedState();
		setupViews(savedInstanceState);
		restoreLocalGame();

		isRolling = true;

		// When resuming a saved roll, the dice are restored, rolling and banking stay disabled
		// until a toggle forms a valid selection, and a fresh selection array lets toggles be
		// recorded.
		if (game.localSave) {
			restoreRollState();
			disableRollButtons();
			selectedDiceValues = new String[6];
		} else {
			game.myRollDetail = null;
		}
	}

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

	/**
	 * The activity is finished whenever it is paused, so the in-progress state must already be
	 * persisted by then.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onGameAdvance() {
		if (farkled) {
			setSplatVisibility(View.INVISIBLE);
		}

		refreshRoundList();

		// Below a total of 10000 the next round starts with the per-round counters zeroed and the
		// board cleared. At 10000 or more rolling stops, the game is synced and the result is
		// shown.
		if (game.myTotalScore < 10000) {
			roundScore = 0;
			selectedScore = 0;
			rollCount = 0;
			rollButton.setEnabled(true);
			game.roundCount++;
			scoreboardFragment.setRoundNumber((int) game.roundCount);
			scoreboardFragment.setCurrentRollScore(roundScore);
			hideAllDice();
		} else {
			rollButton.setEnabled(false);
			syncGame();
			scoreboardFragment.showResult(game.myTotalScore, "FINISHED");
		}
	}

	/**
	 * The roll result is shown 500 ms after the animation starts. On a farkle, a bonus game
	 * without a pending bonus roll offers the bonus layout. Otherwise a zero-score round is
	 * recorded and the turn resets.
	 */
	@Override
	protected void animateRoll() {
		handler.postDelayed(showRollResultTask, 500);

		if (farkled) {
			disableRollButtons();
			if (game.bonusGame && !bonusRollPending) {
				showBonusRollLayout();
			} else {
				roundScore = 0;
				addRound();
				game.myLastRoundScore = 0;
				resetTurn();
			}
		}
	}


	@Override
	protected void showRollResult() {

	}

	@Override
	public void onItemClick(AdapterView<?> lstView, View view, int index, long id) {

	}

	@Override
	protected void showOpenSpots() {

	}

	@Override
	protected void showScoreExplanation(View view) {

	}

	/**
	 * Must run before setupViews, which reads gameDto's rounds. Unknown JSON fields are ignored so
	 * the stored game data can carry extra properties.
	 */
	protected void loadSavedState() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		try {
			if (game.gameDetails != null) {
				gameDto = mapper.readValue(game.gameDetails, FarkleGameDTO.class);
				// The round counter continues after the stored rounds. Example: three saved rounds
				// make the next round 4.
				game.roundCount = gameDto.getRounds().size();
				isRolling = true;
				game.roundCount += 1;
			} else {
				gameDto = new FarkleGameDTO();
			}

			// A null or empty saved roll state yields a fresh snapshot. Any parse failure is
			// printed, and the fields keep whatever values they held before.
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

	@Override
	protected void loadLocalState() {
		// rollCount is the number of comma-separated roll entries. Example: "111,51" gives 2; with
		// no detail it defaults to 1.
		roundScore = (int) game.myLastRoundScore;

		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			rollCount = game.myRollDetail.split(",").length;
		} else {
			rollCount = 1;
		}

		// A restored bonus game whose saved roll was a farkle flags that the layout needs
		// changing.
		if (isFarkleAfterRoll() && game.bonusGame) {
			pendingLayoutChange = true;
		}
	}

	@Override
	protected void initGameViews() {
		// These players are released in saveGameState and onDestroy, so they must be created again
		// before they can be reused.
		splatSound = MediaPlayer.create(this, R.raw.splat);
		cashRegisterSound = MediaPlayer.create(this, R.raw.cash_register);
		clickSound = MediaPlayer.create(this, R.raw.click);
	}

	/**
	 * Hiding clears any running animation first; showing replays the splat animation from the
	 * start.
	 */
	protected void setSplatVisibility(int visibility) {
		if (visibility == View.INVISIBLE) {
			splatImage.clearAnimation();
			splatImage.setVisibility(View.INVISIBLE);
		} else {
			splatImage.setVisibility(View.VISIBLE);
			splatImage.startAnimation(splatAnimation);
		}

	}

	/**
	 * Empty hook that finishRollAnimation calls before the splat is shown.
	 */
	protected void onSplatChanged(int visibility) {

	}

	/**
	 * Runnable Tasks Below
	 */
	final Runnable showDie2Task = new Runnable() {
		// Posted by scheduleDiceReveal with per-die delays. Die 1 has no task because it is
		// revealed synchronously.
		@Override
		public void run() {
			showDie2();
		}
	};

	final Runnable showDie3Task = new Runnable() {
		@Override
		public void run() {
			showDie3();
		}
	};

	final Runnable showDie4Task = new Runnable() {
		@Override
		public void run() {
			showDie4();
		}
	};

	final Runnable showDie5Task = new Runnable() {
		@Override
		public void run() {
			showDie5();
		}
	};

	final Runnable showDie6Task = new Runnable() {
		@Override
		public void run() {
			showDie6();
		}
	};

	/**
	 * Runs 675 ms after a roll to queue the spoken hints built by prepareRoll.
	 */
	final Runnable showPossibleMovesTask = new Runnable() {
		@Override
		public void run() {
			appendPossibleMoves();
		}
	};

	/*
	Inner Classes
	 */
	class FarkleRoundAdapter extends ArrayAdapter<FarkleRoundDTO> {

		public FarkleRoundAdapter(Context context) {
			// The resource id is 0 because getView inflates the row layout itself.
			super(context, 0);
		}

		/**
		 * Reuses recycled rows and their holder through the view tag, so the view lookups in
		 * RoundRowHolder happen once per row view.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			View view = convertView;
			RoundRowHolder holder;

			if (view == null) {
				view = layoutInflater.inflate(R.layout.farkle_round_item, null);
				holder = new RoundRowHolder(view);
				view.setTag(holder);
			} else {
				holder = (RoundRowHolder) view.getTag();
			}

			FarkleRoundDTO frDto = getItem(position);

			holder.bind(frDto);

			return view;
		}
	}

	class RoundRowHolder {
		private TextView roundText;
		private TextView mySscore;
		private TextView theirScore;
		private TextView theirScoreboardButton;
		private ImageView youWonImage;
		private ImageView theyWonImage;
		private TextView youFarkledText;
		private TextView theyFarkledText;

		public RoundRowHolder(View view) {
			mySscore = (TextView) view.findViewById(R.id.my_round_score);
			mySscore.setTypeface(app.fontGrobold);

			theirScore = (TextView) view.findViewById(R.id.their_round_score);
			theirScore.setTypeface(app.fontGrobold);

			roundText = (TextView) view.findViewById(R.id.round_text);
			roundText.setTypeface(app.fontGrobold);

			theyWonImage = (ImageView) view.findViewById(R.id.image_they_won);
			youWonImage = (ImageView) view.findViewById(R.id.image_you_won);

			theyFarkledText = (TextView) view.findViewById(R.id.they_farkled_text);
			theyFarkledText.setTypeface(app.fontGrobold);

			youFarkledText = (TextView) view.findViewById(R.id.you_farkled_text);
			youFarkledText.setTypeface(app.fontGrobold);

			theirScoreboardButton = (TextView) view.findViewById(R.id.select_their_scoreboard_button);
			theirScoreboardButton.setTypeface(app.fontGrobold);
		}

		/**
		 * Only rows where at least one side has a score are filled in. "-" means not yet scored
		 * and "0" means farkled, which shows the farkle text in place of the score. When isRolling
		 * is true the started score belongs to the local player; otherwise the two columns swap.
		 * The accessibility text is assembled from the round label and both outcomes.
		 */
		public void bind(final FarkleRoundDTO frDto) {
			if (!frDto.getUserInvitedScore().equalsIgnoreCase("-") ||
					!frDto.getUserStartedScore().equalsIgnoreCase("-")) {

				String roundText = String.format(resources.getString(R.string.round_number), frDto.getRound());
				String youLabel = resources.getString(R.string.vo_you);
				String theyLabel = resources.getString(R.string.vo_player_two);
				String scoredLabel = resources.getString(R.string.vo_scored);
				String farkledLabel = resources.getString(R.string.vo_farkled);
				String itemDescription;
				String itemDescriptionEnd;

				this.roundText.setText(roundText);
				this.roundText.setVisibility(View.VISIBLE);

				mySscore.setVisibility(View.VISIBLE);
				theirScore.setVisibility(View.VISIBLE);

				youFarkledText.setVisibility(View.INVISIBLE);
				theyFarkledText.setVisibility(View.INVISIBLE);

				youWonImage.setVisibility(View.INVISIBLE);
				theyWonImage.setVisibility(View.INVISIBLE);

				theirScoreboardButton.setVisibility(View.INVISIBLE);

				if (isRolling) {
					mySscore.setText(frDto.getUserStartedScore());
					theirScore.setText(frDto.getUserInvitedScore());

					itemDescription = youLabel + " " + scoredLabel + " " + mySscore.getText();
					itemDescriptionEnd = theyLabel + " " + scoredLabel + " " + theirScore.getText();

					if (frDto.getUserStartedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						mySscore.setVisibility(View.GONE);
						itemDescription = youLabel + " " + farkledLabel;
					}
					if (frDto.getUserStartedScore().equalsIgnoreCase("-")) {
						itemDescription = youLabel + " " + resources.getString(R.string.vo_have_not_scored);
					}
					if (frDto.getUserInvitedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScore.setVisibility(View.GONE);
						itemDescriptionEnd = theyLabel + " " + farkledLabel;
					}
					if (frDto.getUserInvitedScore().equalsIgnoreCase("-")) {
						itemDescriptionEnd = theyLabel + " " + resources.getString(R.string.vo_has_not_scored);
					}
					if (frDto.getTheirRollDetail() != null) {
						theirScoreboardButton.setVisibility(View.VISIBLE);
					}
				} else {
					theirScore.setText(frDto.getUserStartedScore());
					mySscore.setText(frDto.getUserInvitedScore());

					itemDescription = youLabel + " " + scoredLabel + " " + mySscore.getText();
					itemDescriptionEnd = theyLabel + " " + scoredLabel + " " + theirScore.getText();

					if (frDto.getUserInvitedScore().equalsIgnoreCase("0")) {
						youFarkledText.setVisibility(View.VISIBLE);
						mySscore.setVisibility(View.INVISIBLE);
						itemDescription = youLabel + " " + farkledLabel;
					}
					if (frDto.getUserInvitedScore().equalsIgnoreCase("-")) {
						itemDescription = youLabel + " " + resources.getString(R.string.vo_have_not_scored);
					}
					if (frDto.getUserStartedScore().equalsIgnoreCase("0")) {
						theyFarkledText.setVisibility(View.VISIBLE);
						theirScore.setVisibility(View.INVISIBLE);
						itemDescriptionEnd = theyLabel + " " + farkledLabel;
					}
					if (frDto.getUserStartedScore().equalsIgnoreCase("-")) {
						itemDescriptionEnd = theyLabel + " " + resources.getString(R.string.vo_has_not_scored);
					}
					if (frDto.getTheirRollDetail() != null) {
						theirScoreboardButton.setVisibility(View.VISIBLE);
					}
				}

				this.roundText.setContentDescription(roundText + " " + itemDescription + " " + itemDescriptionEnd);

				// The winner icon appears only when both scores are numeric, and a tie shows
				// neither icon. Example: started "450" and invited "300" with isRolling true shows
				// the you-won icon.
				if (!frDto.getUserInvitedScore().equalsIgnoreCase("-") &&
						!frDto.getUserStartedScore().equalsIgnoreCase("-")) {
					int me = Integer.parseInt(frDto.getUserStartedScore());
					int them = Integer.parseInt(frDto.getUserInvitedScore());
					if (me > them) {
						if (isRolling) {
							youWonImage.setVisibility(View.VISIBLE);
						} else {
							theyWonImage.setVisibility(View.VISIBLE);
						}
					} else if (them > me) {
						if (isRolling) {
							theyWonImage.setVisibility(View.VISIBLE);
						} else {
							youWonImage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
