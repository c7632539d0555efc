package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FiveDiceComputerRollStateDTO;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;
import imaging.ResourceImageSize;

/**
 * Shared screen logic for five-die games against the computer. Each die keeps its own numbered
 * fields (value, hold flag, image, marker, highlight, animation), and subclasses decide what
 * happens once a roll's animations finish.
 */
public abstract class BaseFiveDiceGameComputerActivity extends BaseGameComputerActivity {

	/* The value shown on each die. */
	int diceValue1 = 0;
	/**
	 * Values stay 0 until the first roll or restore, so a key or image name built before then
	 * holds 0 instead of a face value.
	 */
	int diceValue2 = 0;
	int diceValue3 = 0;
	int diceValue4 = 0;
	int diceValue5 = 0;

	protected int diceCount;
	
	protected int rollCount2;
	
	protected FiveDiceComputerRollStateDTO currentRollState;

	protected List<FiveDiceComputerRollStateDTO> rollHistory;
	
	protected int selectedIndex;
	
	protected int selectedCount;
	
	/* Die images we update. */
	ImageView diceImage1;
	ImageView diceImage2;
	ImageView diceImage3;
	ImageView diceImage4;
	ImageView diceImage5;

	View selectedMarker1;
	View selectedMarker2;
	View selectedMarker3;
	View selectedMarker4;
	View selectedMarker5;

	View highlight1;
	View highlight2;
	View highlight3;
	View highlight4;
	View highlight5;

	/* Animations for die roll. */
	Animation rollAnimation1;
	Animation rollAnimation2;
	Animation rollAnimation3;
	Animation rollAnimation4;
	Animation rollAnimation5;
	
	/**
	 * A held die keeps its value when the dice are rolled and is skipped by the roll animation.
	 */
	boolean holdDice1 = false;
	boolean holdDice2 = false;
	boolean holdDice3 = false;
	boolean holdDice4 = false;
	boolean holdDice5 = false;

	FarkleRollStateDTO rollState;

	/**
	 * Counts the unheld dice already scheduled in the current roll animation, which sets the delay
	 * for the next one.
	 */
	int animationIndex = 0;

	/* Runnables for animations. */
	final Runnable rollRunnable1 = new Runnable() {
		public void run() {
			showDice1();
		}
	};

	final Runnable rollRunnable2 = new Runnable() {
		public void run() {
			showDice2();
		}
	};

	final Runnable rollRunnable3 = new Runnable() {
		public void run() {
			showDice3();
		}
	};

	final Runnable rollRunnable4 = new Runnable() {
		public void run() {
			showDice4();
		}
	};

	final Runnable rollRunnable5 = new Runnable() {
		public void run() {
			showDice5();
		}
	};

	/* Animations are done. */
	final Runnable onRollDoneRunnable = new Runnable() {
		public void run() {
			onRollAnimationsFinished();
		}
	};

	/* Stop showing the dice. */
	final Runnable hideDiceRunnable = new Runnable() {
		public void run() {
			hideAllDice();
		}
	};

	/**
	 * Show die face for first die in current roll.
	 */
	private void showDice1() {
		// On the player's turn the image comes from app.diceImagePrefix, and on the opponent's
		// turn from diceTheme. The drawable name is the prefix followed by the face value.
		String name;

		if (theirTurn == false) {
			name = app.diceImagePrefix + diceValue1; // 1 - 6
		} else {
			name = diceTheme + diceValue1;
		}

		// getIdentifier returns 0 when no drawable has that name.
		ResourceImageSize diceImageSize = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize, diceImage1);
		
		diceImage1.setVisibility(View.VISIBLE);
		diceImage1.startAnimation(rollAnimation1);

		// With voice-over on, each shown value goes into speechBuffer on its own line, in the
		// order the dice appear.
		if (app.voDiceOn == true) {
			speechBuffer.append(String.valueOf(diceValue1) + "\n");
		}

		diceImage1.setContentDescription(String.valueOf(diceValue1));
	}

	/**
	 * Show die face for 2nd die in current roll.
	 */
	private void showDice2() {
		String name;

		if (theirTurn == false) {
			name = app.diceImagePrefix + diceValue2; // 1 - 6
		} else {
			name = diceTheme + diceValue2;
		}

		ResourceImageSize diceImageSize = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize, diceImage2);

		diceImage2.setVisibility(View.VISIBLE);
		diceImage2.startAnimation(rollAnimation2);
		
		if (app.voDiceOn == true) {
			speechBuffer.append(String.valueOf(diceValue2) + "\n");
		}

		diceImage2.setContentDescription(String.valueOf(diceValue2));
	}


	/**
	 * Show die face for 3rd die in current roll.
	 */
	private void showDice3() {
		String name;

		if (theirTurn == false) {
			name = app.diceImagePrefix + diceValue3; // 1 - 6
		} else {
			name = diceTheme + diceValue3;
		}
	
		ResourceImageSize diceImageSize = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize, diceImage3);
		
		diceImage3.setVisibility(View.VISIBLE);
		diceImage3.startAnimation(rollAnimation3);

		if (app.voDiceOn == true) {
			speechBuffer.append(String.valueOf(diceValue3) + "\n");
		}

		diceImage3.setContentDescription(String.valueOf(diceValue3));
	}

	/**
	 * Show die face for 4th die in current roll.
	 */
	private void showDice4() {
		String name;

		if (theirTurn == false) {
			name = app.diceImagePrefix + diceValue4; // 1 - 6
		} else {
			name = diceTheme + diceValue4;
		}

		ResourceImageSize diceImageSize = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize, diceImage4);
		
		diceImage4.setVisibility(View.VISIBLE);
		diceImage4.startAnimation(rollAnimation4);
		
		if (app.voDiceOn == true) {
			speechBuffer.append(String.valueOf(diceValue4) + "\n");
		}
		
		diceImage4.setContentDescription(String.valueOf(diceValue4));
	}

	/**
	 * Show die face for 5th die in current roll.
	 */
	private void showDice5() {
		String name;

		if (theirTurn == false) {
			name = app.diceImagePrefix + diceValue5; // 1 - 6
		} else {
			name = diceTheme + diceValue5;
		}

		ResourceImageSize diceImageSize = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize, diceImage5);
		
		diceImage5.setVisibility(View.VISIBLE);
		diceImage5.startAnimation(rollAnimation5);

		if (app.voDiceOn == true) {
			speechBuffer.append(String.valueOf(diceValue5) + "\n");
		}

		diceImage5.setContentDescription(String.valueOf(diceValue5));
	}

	/**
	 * Set the specified dice selection state info.
	 * 
	 * @param die
	 *            the imageview of the dice to select
	 * @param marker
	 *            the selected state marker
	 * @param highlight
	 *            the highlight image
	 * @param selectIt
	 *            select it or not select it
	 */
	private void updateDieSelection(ImageView die, View marker, View highlight, boolean selectIt) {
		// Selecting shows the marker and highlight and disables the die so it can't be tapped
		// again. Deselecting only re-enables the die, so the caller must hide the marker and
		// highlight.
		int status = View.INVISIBLE;

		die.setVisibility(View.VISIBLE);

		if (selectIt == true) {
			status = View.VISIBLE;
			die.setEnabled(false);
			marker.setVisibility(status);
			highlight.setVisibility(status);
		} else {
			status = View.INVISIBLE;
			die.setEnabled(true);
		}
	}

	/**
	 * Clears only the highlight and the hold flag. The marker and enabled state are left as they
	 * are, and speechText is set for voice-over to announce.
	 */
	protected void deselectDice5() {
		highlight5.setVisibility(View.INVISIBLE);
		holdDice5 = false;
		
		speechText = resources.getString(R.string.vo_not_selected);
		diceImage5.setContentDescription(String.valueOf(diceValue5));
	}
	
	/**
	 * Sets the hold flag and shows the highlight without disabling the die, so it can still be
	 * tapped to deselect.
	 */
	protected void selectDice5() {
		highlight5.setVisibility(View.VISIBLE);
		holdDice5 = true;
		
		speechText = resources.getString(R.string.vo_selected);
		diceImage5.setContentDescription(String.valueOf(diceValue5 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Copies the five values and hold flags into rollState, created on first use, and stores them
	 * as JSON in game.localRollState. If serialization throws, the stack trace is printed and
	 * localRollState keeps its previous contents.
	 */
	protected void saveRollState() {

		if (rollState == null) {
			rollState = new FarkleRollStateDTO();
		}
		
		rollState.setDice1(diceValue1);
		rollState.setHoldDice1(holdDice1);

		rollState.setDice2(diceValue2);
		rollState.setHoldDice2(holdDice2);

		rollState.setDice3(diceValue3);
		rollState.setHoldDice3(holdDice3);

		rollState.setDice4(diceValue4);
		rollState.setHoldDice4(holdDice4);

		rollState.setDice5(diceValue5);
		rollState.setHoldDice5(holdDice5);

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

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		// Each die gets its own Animation loaded from the same resource, so the staggered dice can
		// run at the same time.
		rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		
		// Dice start disabled and only become clickable once enabled, for example by
		// updateDiceEnabled.
		diceImage1 = (ImageView)findViewById(R.id.dice_1);
		diceImage1.setOnClickListener(this);
		diceImage1.setEnabled(false);

		diceImage2 = (ImageView)findViewById(R.id.dice_2);
		diceImage2.setOnClickListener(this);
		diceImage2.setEnabled(false);

		diceImage3 = (ImageView)findViewById(R.id.dice_3);
		diceImage3.setOnClickListener(this);
		diceImage3.setEnabled(false);

		diceImage4 = (ImageView)findViewById(R.id.dice_4);
		diceImage4.setOnClickListener(this);
		diceImage4.setEnabled(false);

		diceImage5 = (ImageView)findViewById(R.id.dice_5);
		diceImage5.setOnClickListener(this);
		diceImage5.setEnabled(false);

		selectedMarker1 = (View)findViewById(R.id.dice_selected_1);
		selectedMarker2 = (View)findViewById(R.id.dice_selected_2);
		selectedMarker3 = (View)findViewById(R.id.dice_selected_3);
		selectedMarker4 = (View)findViewById(R.id.dice_selected_4);
		selectedMarker5 = (View)findViewById(R.id.dice_selected_5);
		
		highlight1 = (View)findViewById(R.id.dice_highlight_1);
		highlight2 = (View)findViewById(R.id.dice_highlight_2);
		highlight3 = (View)findViewById(R.id.dice_highlight_3);
		highlight4 = (View)findViewById(R.id.dice_highlight_4);
		highlight5 = (View)findViewById(R.id.dice_highlight_5);

	}

	/**
	 * Starts the animations for the roll.
	 */
	protected void startRollAnimation() {
		// Only unheld dice animate, each 75 ms after the previous one, and die 1 shows at once.
		// Held dice take no slot. With die 1 held and dice 2-5 unheld, dice 2, 3, 4 and 5 show at
		// 0, 75, 150 and 225 ms.
		animationIndex = 0;

		if (holdDice1 == false) {
			showDice1();
			animationIndex++;
		}

		if (holdDice2 == false) {
			handler.postDelayed(rollRunnable2, animationIndex * 75);
			animationIndex++;
		}

		if (holdDice3 == false) {
			handler.postDelayed(rollRunnable3, animationIndex * 75);
			animationIndex++;
		}

		if (holdDice4 == false) {
			handler.postDelayed(rollRunnable4, animationIndex * 75);
			animationIndex++;
		}

		if (holdDice5 == false) {
			handler.postDelayed(rollRunnable5, animationIndex * 75);
			animationIndex++;
		}
	}

	/**
	 * Stops showing the dice.
	 */
	protected void hideAllDice() {

		// Highlights are hidden only for held dice, and every hold flag is cleared. The next roll
		// therefore starts with all dice unheld.
		diceImage1.setVisibility(View.INVISIBLE);
		selectedMarker1.setVisibility(View.INVISIBLE);
		if (holdDice1 == true) {
			highlight1.setVisibility(View.INVISIBLE);
		}
		holdDice1 = false;
		
		diceImage2.setVisibility(View.INVISIBLE);
		selectedMarker2.setVisibility(View.INVISIBLE);
		if (holdDice2 == true) {
			highlight2.setVisibility(View.INVISIBLE);
		}
		holdDice2 = false;
		
		diceImage3.setVisibility(View.INVISIBLE);
		selectedMarker3.setVisibility(View.INVISIBLE);
		if (holdDice3 == true) {
			highlight3.setVisibility(View.INVISIBLE);
		}
		holdDice3 = false;
	
		diceImage4.setVisibility(View.INVISIBLE);
		selectedMarker4.setVisibility(View.INVISIBLE);
		if (holdDice4 == true) {
			highlight4.setVisibility(View.INVISIBLE);
		}
		holdDice4 = false;
		
		diceImage5.setVisibility(View.INVISIBLE);
		selectedMarker5.setVisibility(View.INVISIBLE);
		if (holdDice5 == true) {
			highlight5.setVisibility(View.INVISIBLE);
		}
		holdDice5 = false;
		
	}

	/**
	 * Reset the selected state for all dice.
	 */
	protected void resetDiceState() {
		// Unlike resetDiceSelection, this shows every marker and disables every die while clearing
		// holds and highlights.
		holdDice1 = false;
		holdDice2 = false;
		holdDice3 = false;
		holdDice4 = false;
		holdDice5 = false;

		diceImage1.setEnabled(false);
		selectedMarker1.setVisibility(View.VISIBLE);
		highlight1.setVisibility(View.INVISIBLE);

		diceImage2.setEnabled(false);
		selectedMarker2.setVisibility(View.VISIBLE);
		highlight2.setVisibility(View.INVISIBLE);

		diceImage3.setEnabled(false);
		selectedMarker3.setVisibility(View.VISIBLE);
		highlight3.setVisibility(View.INVISIBLE);

		diceImage4.setEnabled(false);
		selectedMarker4.setVisibility(View.VISIBLE);
		highlight4.setVisibility(View.INVISIBLE);
		
		diceImage5.setEnabled(false);
		selectedMarker5.setVisibility(View.VISIBLE);
		highlight5.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Set the held state for die 1. Updates the image.
	 * 
	 * @param hold
	 */
	protected void setDice1Held(boolean hold) {
		// Unlike showDice1, this always uses app.diceImagePrefix and never diceTheme, whichever
		// side's turn it is.
		String name = "";

		holdDice1 = hold;

		name = app.diceImagePrefix + diceValue1;

		ResourceImageSize diceImageSize1 = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize1, diceImage1);

		updateDieSelection(diceImage1, selectedMarker1, highlight1, hold);
		
		// A held die's content description is its value followed by the selected text, so
		// voice-over reads the hold state along with the value.
		if (hold == true) {
			diceImage1.setContentDescription(String.valueOf(diceValue1 + resources.getString(R.string.vo_selected)));
		}
		else {
			diceImage1.setContentDescription(String.valueOf(diceValue1));
		}
	}

	/**
	 * Set the held state for die 2. Updates the image.
	 * 
	 * @param hold
	 */
	protected void setDice2Held(boolean hold) {
		String name = "";

		holdDice2 = hold;

		name = app.diceImagePrefix + diceValue2;

		ResourceImageSize diceImageSize2 = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize2, diceImage2);

		updateDieSelection(diceImage2, selectedMarker2, highlight2, hold);
	
		if (hold == true) {
			diceImage2.setContentDescription(String.valueOf(diceValue2 + resources.getString(R.string.vo_selected)));
		}
		else {
			diceImage2.setContentDescription(String.valueOf(diceValue2));
		}

	}

	/**
	 * Set the held state for die 3. Updates the image.
	 * 
	 * @param hold
	 */
	protected void setDice3Held(boolean hold) {
		String name = "";

		holdDice3 = hold;

		name = app.diceImagePrefix + diceValue3;

		ResourceImageSize diceImageSize3 = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize3, diceImage3);

		updateDieSelection(diceImage3, selectedMarker3, highlight3, hold);
	
		if (hold == true) {
			diceImage3.setContentDescription(String.valueOf(diceValue3 + resources.getString(R.string.vo_selected)));
		}
		else {
			diceImage3.setContentDescription(String.valueOf(diceValue3));
		}

	}

	/**
	 * Set the held state for die 4. Updates the image.
	 * 
	 * @param hold
	 */
	protected void setDice4Held(boolean hold) {
		String name = "";

		holdDice4 = hold;

		name = app.diceImagePrefix + diceValue4;

		ResourceImageSize diceImageSize4 = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize4, diceImage4);

		updateDieSelection(diceImage4, selectedMarker4, highlight4, hold);
		
		if (hold == true) {
			diceImage4.setContentDescription(String.valueOf(diceValue4 + resources.getString(R.string.vo_selected)));
		}
		else {
			diceImage4.setContentDescription(String.valueOf(diceValue4));
		}
	}

	/**
	 * Set the held state for die 5. Updates the image.
	 * 
	 * @param hold
	 */
	protected void setDice5Held(boolean hold) {
		String name = "";

		holdDice5 = hold;

		name = app.diceImagePrefix + diceValue5;

		ResourceImageSize diceImageSize5 = new ResourceImageSize(
				getResources().getIdentifier(name, "drawable", getPackageName()), 200, 200);

		ImageUtil.loadImage(diceImageSize5, diceImage5);

		updateDieSelection(diceImage5, selectedMarker5, highlight5, hold);
		
		if (hold == true) {
			diceImage5.setContentDescription(String.valueOf(diceValue5 + resources.getString(R.string.vo_selected)));
		}
		else {
			diceImage5.setContentDescription(String.valueOf(diceValue5));
		}
	}

	/**
	 * rollState must be set before this runs. Each value is assigned before its setDiceNHeld call
	 * because that call loads the image for the current value.
	 */
	protected void restoreRollState() {
		diceValue1 = rollState.getDice1();
		setDice1Held(rollState.isHoldDice1());

		diceValue2 = rollState.getDice2();
		setDice2Held(rollState.isHoldDice2());

		diceValue3 = rollState.getDice3();
		setDice3Held(rollState.isHoldDice3());

		diceValue4 = rollState.getDice4();
		setDice4Held(rollState.isHoldDice4());
		
		diceValue5 = rollState.getDice5();
		setDice5Held(rollState.isHoldDice5());
	}
	/**
	 * Unheld dice become clickable. Held dice stay disabled and keep their marker visible.
	 */
	protected void updateDiceEnabled() {
		if (holdDice1 == false) {
			diceImage1.setEnabled(true);
		} else {
			diceImage1.setEnabled(false);
			selectedMarker1.setVisibility(View.VISIBLE);
		}

		if (holdDice2 == false) {
			diceImage2.setEnabled(true);
		} else {
			diceImage2.setEnabled(false);
			selectedMarker2.setVisibility(View.VISIBLE);
		}

		if (holdDice3 == false) {
			diceImage3.setEnabled(true);
		} else {
			diceImage3.setEnabled(false);
			selectedMarker3.setVisibility(View.VISIBLE);
		}

		if (holdDice4 == false) {
			diceImage4.setEnabled(true);
		} else {
			diceImage4.setEnabled(false);
			selectedMarker4.setVisibility(View.VISIBLE);
		}

		if (holdDice5 == false) {
			diceImage5.setEnabled(true);
		} else {
			diceImage5.setEnabled(false);
			selectedMarker5.setVisibility(View.VISIBLE);
		}
	}
	 
	/**
	 * Counts the dice not held in the given state, from 0 to 5. It reads only the DTO and ignores
	 * this activity's hold fields.
	 */
	protected int countUnheldDice(FiveDiceComputerRollStateDTO rollState) {
		int unheldCount = 0;


		if(rollState.isHoldDice1() == false) {
			unheldCount++;
		}

		if(rollState.isHoldDice2() == false) {
			unheldCount++;
		}

		if(rollState.isHoldDice3() == false) {
			unheldCount++;
		}

		if(rollState.isHoldDice4() == false) {
			unheldCount++;
		}

		if(rollState.isHoldDice5() == false) {
			unheldCount++;
		}

		return unheldCount;

	}
	
	/**
	 * Joins the five values in die order, one digit each for values 1-6. Dice 3, 1, 6, 6, 2 give
	 * "31662".
	 */
	protected String getDiceValuesKey() {
		String diceKey = String.valueOf(diceValue1) + String.valueOf(diceValue2) + String.valueOf(diceValue3) + String.valueOf(diceValue4) + String.valueOf(diceValue5);
				
		return diceKey;
	}



	/**
	 * Sets all dice to held state.
	 *
	 *@param rollState
	 */
	protected void holdAllDice(FiveDiceComputerRollStateDTO rollState) {
		// Updates only the DTO's hold flags. The screen's hold fields and views are left
		// unchanged.
		rollState.setHoldDice1(true);
		rollState.setHoldDice2(true);
		rollState.setHoldDice3(true);
		rollState.setHoldDice4(true);
		rollState.setHoldDice5(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// setDiceTheme runs on every resume, so it runs before any dice are shown after the
		// activity returns.
		setDiceTheme();
	}
	
	/**
	 * Clears holds and hides all markers and highlights. The dice's enabled state is left
	 * unchanged.
	 */
	protected void resetDiceSelection() {
		holdDice1 = false;
		holdDice2 = false;
		holdDice3 = false;
		holdDice4 = false;
		holdDice5 = false;
		selectedMarker1.setVisibility(View.INVISIBLE);
		selectedMarker2.setVisibility(View.INVISIBLE);
		selectedMarker3.setVisibility(View.INVISIBLE);
		selectedMarker4.setVisibility(View.INVISIBLE);
		selectedMarker5.setVisibility(View.INVISIBLE);
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		highlight3.setVisibility(View.INVISIBLE);
		highlight4.setVisibility(View.INVISIBLE);
		highlight5.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Changes only the given DTO. Held dice keep their values, and the screen fields are left as
	 * they are.
	 */
	protected void rollUnheldDice(FiveDiceComputerRollStateDTO rollState1) {
		if (rollState1.isHoldDice1() == false) {
			rollState1.setDice1(DiceUtils.randomInt(1, 6));		
		}

		if (rollState1.isHoldDice2() == false) {
			rollState1.setDice2(DiceUtils.randomInt(1, 6));		
		}

		if (rollState1.isHoldDice3() == false) {
			rollState1.setDice3(DiceUtils.randomInt(1, 6));		
		}

		if (rollState1.isHoldDice4() == false) {
			rollState1.setDice4(DiceUtils.randomInt(1, 6));		
		}

		if (rollState1.isHoldDice5() == false) {
			rollState1.setDice5(DiceUtils.randomInt(1, 6));		
		}
	}
	
	/**
	 * Holding all five dice releases every hold first, so such a roll rerolls all five instead of
	 * changing nothing.
	 */
	protected void rollDiceValues() {

		// if all dice are selected deselect them.
		if ((holdDice1 == true) && (holdDice2 == true) && (holdDice3 == true) && (holdDice4 == true) && (holdDice5 == true)) {
			resetDiceSelection();
		}

		if (holdDice1 == false) {
			diceValue1 = DiceUtils.randomInt(1, 6);
		}

		if (holdDice2 == false) {
			diceValue2 = DiceUtils.randomInt(1, 6);
		}

		if (holdDice3 == false) {
			diceValue3 = DiceUtils.randomInt(1, 6);
		}

		if (holdDice4 == false) {
			diceValue4 = DiceUtils.randomInt(1, 6);
		}

		if (holdDice5 == false) {
			diceValue5 = DiceUtils.randomInt(1, 6);
		}

	}
	
	protected void deselectDice1() {
		highlight1.setVisibility(View.INVISIBLE);
		holdDice1 = false;
		
		speechText = resources.getString(R.string.vo_not_selected);
		diceImage1.setContentDescription(String.valueOf(diceValue1));
	}
	
	protected void selectDice1() {
		highlight1.setVisibility(View.VISIBLE);
		holdDice1 = true;

		speechText = resources.getString(R.string.vo_selected);
		diceImage1.setContentDescription(String.valueOf(diceValue1 + resources.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice2() {
		highlight2.setVisibility(View.INVISIBLE);
		holdDice2 = false;
		
		speechText = resources.getString(R.string.vo_not_selected);
		diceImage2.setContentDescription(String.valueOf(diceValue2));
	}
	
	protected void selectDice2() {
		highlight2.setVisibility(View.VISIBLE);
		holdDice2 = true;

		speechText = resources.getString(R.string.vo_selected);
		diceImage2.setContentDescription(String.valueOf(diceValue2 + resources.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice3() {
		highlight3.setVisibility(View.INVISIBLE);
		holdDice3 = false;
		
		speechText = resources.getString(R.string.vo_not_selected);
		diceImage3.setContentDescription(String.valueOf(diceValue3));
	}
	
	protected void selectDice3() {
		highlight3.setVisibility(View.VISIBLE);
		holdDice3 = true;

		speechText = resources.getString(R.string.vo_selected);
		diceImage3.setContentDescription(String.valueOf(diceValue3 + resources.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice4() {
		highlight4.setVisibility(View.INVISIBLE);
		holdDice4 = false;
		
		speechText = resources.getString(R.string.vo_not_selected);
		diceImage4.setContentDescription(String.valueOf(diceValue4));
	}
	
	protected void selectDice4() {
		highlight4.setVisibility(View.VISIBLE);
		holdDice4 = true;

		speechText = resources.getString(R.string.vo_selected);
		diceImage4.setContentDescription(String.valueOf(diceValue4 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Called after a roll's animations finish. Subclasses decide what follows the roll.
	 */
	protected abstract void onRollAnimationsFinished();
}
