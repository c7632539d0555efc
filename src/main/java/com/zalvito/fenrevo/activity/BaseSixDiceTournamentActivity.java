/*
 * Keeps the state of six dice on a tournament dice screen: their face values, their hold flags and
 * the views that draw them. A roll runs as rerollUnheld, which draws new values for the unheld
 * dice, and then animateUnheldDice, which shows each unheld die one after another through the
 * showDiceN methods and tasks. Taps go through selectDiceN and deselectDiceN, which change the
 * hold flag, the highlight, the spoken label and the content description. saveRollState writes the
 * values and holds into a FarkleRollStateDTO and stores them as JSON in game.localRollState, while
 * loadRollState reads rollState back and redraws each die through setDiceNHeld. initViews must run
 * before the other methods, because it binds every view and animation field they use.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;
import app.dice.helpers.DiceUtils;

/**
 * Abstract base that adds six dice to BaseTournamentActivity; the six dice are kept as six
 * separate fields of each kind, so any change to one die's handling has to be repeated for the
 * other five.
 */
public abstract class BaseSixDiceTournamentActivity extends BaseTournamentActivity {

	// -------------------------------------------------------------------------
	/** Dice images **/
	ImageView diceImage1;
	ImageView diceImage2;
	ImageView diceImage3;
	ImageView diceImage4;
	ImageView diceImage5;
	ImageView diceImage6;
	/** Dice face values **/
	int diceValue1 = 0;
	int diceValue2 = 0;
	int diceValue3 = 0;
	int diceValue4 = 0;
	int diceValue5 = 0;
	int diceValue6 = 0;
	/** Selected indicators to show the user which dice are held for the next
	 * roll **/
	View selectedIndicator1;
	View selectedIndicator2;
	View selectedIndicator3;
	View selectedIndicator4;
	View selectedIndicator5;
	View selectedIndicator6;
	/** Highlight over a die while it is selected **/
	View highlight1;
	View highlight2;
	View highlight3;
	View highlight4;
	View highlight5;
	View highlight6;
	/** Roll animations for each die **/
	Animation rollAnimation1;
	Animation rollAnimation2;
	Animation rollAnimation3;
	Animation rollAnimation4;
	Animation rollAnimation5;
	Animation rollAnimation6;
	/** Hold flag for each die **/
	boolean holdDice1 = false;
	boolean holdDice2 = false;
	boolean holdDice3 = false;
	boolean holdDice4 = false;
	boolean holdDice5 = false;
	boolean holdDice6 = false;
	/** roll animation step offset **/
	int delayStep = 0;
	// -------------------------------------------------------------------------

	int spareCounter = 0;
	/** Number of held dice counted while loading the roll state **/
	int heldCount = 0;
	/** Game play state backup for later reference **/
	FarkleRollStateDTO rollState;

	/*
	 * Shows a die image and starts its roll animation
	 */
	private void showDice1() {
		// The drawable is found by name as diceName followed by the face value; a value of 4
		// looks up prefix + "4". Resources.getIdentifier returns 0 when no drawable has that name,
		// as with the default value 0 before any roll.
		String diceImagePrefix = app.diceName + diceValue1;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage1);
		this.diceImage1.setVisibility(View.VISIBLE);
		// rollAnimation1 is set only in initViews, so showDice1 must not run before initViews.
		this.diceImage1.startAnimation(this.rollAnimation1);

		// With spoken dice on, each shown value is added to speechBuilder, one per line.
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue1) + "\n");
		}
		// The description is the bare value, such as "4", so it replaces any selected suffix that
		// selectDice1 added.
		diceImage1.setContentDescription(String.valueOf(diceValue1));
	}

	/**
	 * Same steps as showDice1 for die 2; animateUnheldDice runs it later through showDice2Task
	 * rather than calling it directly.
	 */
	private void showDice2() {
		String diceImagePrefix = app.diceName + diceValue2;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage2);
		this.diceImage2.setVisibility(View.VISIBLE);
		this.diceImage2.startAnimation(this.rollAnimation2);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue2) + "\n");
		}
		diceImage2.setContentDescription(String.valueOf(diceValue2));
	}

	/**
	 * Die 3 version of showDice1, run through showDice3Task.
	 */
	private void showDice3() {
		String diceImagePrefix = app.diceName + diceValue3;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage3);
		this.diceImage3.setVisibility(View.VISIBLE);
		this.diceImage3.startAnimation(this.rollAnimation3);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue3) + "\n");
		}
		diceImage3.setContentDescription(String.valueOf(diceValue3));
	}

	/**
	 * Die 4 version of showDice1, run through showDice4Task.
	 */
	private void showDice4() {
		String diceImagePrefix = app.diceName + diceValue4;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage4);
		this.diceImage4.setVisibility(View.VISIBLE);
		this.diceImage4.startAnimation(this.rollAnimation4);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue4) + "\n");
		}
		diceImage4.setContentDescription(String.valueOf(diceValue4));
	}

	/**
	 * Die 5 version of showDice1, run through showDice5Task.
	 */
	private void showDice5() {
		String diceImagePrefix = app.diceName + diceValue5;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage5);
		this.diceImage5.setVisibility(View.VISIBLE);
		this.diceImage5.startAnimation(this.rollAnimation5);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue5) + "\n");
		}
		diceImage5.setContentDescription(String.valueOf(diceValue5));
	}

	/**
	 * Die 6 version of showDice1, run through showDice6Task.
	 */
	private void showDice6() {
		String diceImagePrefix = app.diceName + diceValue6;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage6);
		this.diceImage6.setVisibility(View.VISIBLE);
		this.diceImage6.startAnimation(this.rollAnimation6);

		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(this.diceValue6) + "\n");
		}
		diceImage6.setContentDescription(String.valueOf(diceValue6));
	}

	/**
	 * Shows a die and marks it as held or makes it selectable
	 */
	private void updateDieView(ImageView die, View selectedIndicator,
			View highlight, boolean held) {
		// A held die is disabled so it cannot be tapped, and its indicator and highlight are
		// shown; the unheld branch leaves both views as they were, so a die that was held before
		// must have them hidden elsewhere, as clearAllHolds and hideAllDice do.
		die.setVisibility(View.VISIBLE);
		if (held) {
			die.setEnabled(false);
			selectedIndicator.setVisibility(View.VISIBLE);
			highlight.setVisibility(View.VISIBLE);
		} else {
			die.setEnabled(true);
		}
	}

	/**
	 * Hides only the highlight and leaves selectedIndicator1 as it is; tournamentLabel gets the
	 * not-selected text, and the content description goes back to the bare value.
	 */
	protected void deselectDice1() {
		this.highlight1.setVisibility(View.INVISIBLE);
		this.holdDice1 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage1.setContentDescription(String.valueOf(diceValue1));
	}

	/**
	 * diceValue1 plus the string is int-plus-String concatenation, so a 4 gives "4" followed
	 * directly by the vo_selected text, with no separator added.
	 */
	protected void selectDice1() {
		this.highlight1.setVisibility(View.VISIBLE);
		this.holdDice1 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage1.setContentDescription(String.valueOf(diceValue1
				+ resources.getString(R.string.vo_selected)));
	}

	/**
	 * Die 2 version of deselectDice1.
	 */
	protected void deselectDice2() {
		this.highlight2.setVisibility(View.INVISIBLE);
		this.holdDice2 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage2.setContentDescription(String.valueOf(diceValue2));
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The super call comes first, so that any setup in the base class is done before the dice
		// views are bound.
		super.initViews(savedInstanceState);

		// loadAnimation returns a new Animation on each call, so although all six dice use the
		// same resource, each die has its own instance and its animation can be started without
		// touching the others.
		this.rollAnimation1 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
		this.rollAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
		this.rollAnimation3 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
		this.rollAnimation4 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
		this.rollAnimation5 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
		this.rollAnimation6 = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);

		this.diceImage1 = (ImageView) this.findViewById(R.id.dice_1);
		// The activity itself is the click listener for every die, and each die starts disabled
		// until enableUnheldDice or setDiceNHeld enables it.
		this.diceImage1.setOnClickListener(this);
		this.diceImage1.setEnabled(false);
		this.diceImage2 = (ImageView) this.findViewById(R.id.dice_2);
		this.diceImage2.setOnClickListener(this);
		this.diceImage2.setEnabled(false);
		this.diceImage3 = (ImageView) this.findViewById(R.id.dice_3);
		this.diceImage3.setOnClickListener(this);
		this.diceImage3.setEnabled(false);
		this.diceImage4 = (ImageView) this.findViewById(R.id.dice_4);
		this.diceImage4.setOnClickListener(this);
		this.diceImage4.setEnabled(false);
		this.diceImage5 = (ImageView) this.findViewById(R.id.dice_5);
		this.diceImage5.setOnClickListener(this);
		this.diceImage5.setEnabled(false);
		this.diceImage6 = (ImageView) this.findViewById(R.id.dice_6);
		this.diceImage6.setOnClickListener(this);
		this.diceImage6.setEnabled(false);

		// Indicators and highlights are display only and get no click listener.
		this.selectedIndicator1 = this
				.findViewById(R.id.dice_selected_1);
		this.selectedIndicator2 = this
				.findViewById(R.id.dice_selected_2);
		this.selectedIndicator3 = this
				.findViewById(R.id.dice_selected_3);
		this.selectedIndicator4 = this
				.findViewById(R.id.dice_selected_4);
		this.selectedIndicator5 = this
				.findViewById(R.id.dice_selected_5);
		this.selectedIndicator6 = this
				.findViewById(R.id.dice_selected_6);

		this.highlight1 = this.findViewById(R.id.dice_highlight_1);
		this.highlight2 = this.findViewById(R.id.dice_highlight_2);
		this.highlight3 = this.findViewById(R.id.dice_highlight_3);
		this.highlight4 = this.findViewById(R.id.dice_highlight_4);
		this.highlight5 = this.findViewById(R.id.dice_highlight_5);
		this.highlight6 = this.findViewById(R.id.dice_highlight_6);
	}

	/**
	 * Die 2 version of selectDice1.
	 */
	protected void selectDice2() {
		this.highlight2.setVisibility(View.VISIBLE);
		this.holdDice2 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage2.setContentDescription(String.valueOf(diceValue2
				+ resources.getString(R.string.vo_selected)));
	}

	/**
	 * Die 3 version of deselectDice1.
	 */
	protected void deselectDice3() {
		this.highlight3.setVisibility(View.INVISIBLE);
		this.holdDice3 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage3.setContentDescription(String.valueOf(diceValue3));
	}

	/**
	 * Die 3 version of selectDice1.
	 */
	protected void selectDice3() {
		this.highlight3.setVisibility(View.VISIBLE);
		this.holdDice3 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage3.setContentDescription(String.valueOf(diceValue3
				+ resources.getString(R.string.vo_selected)));
	}

	/**
	 * Die 4 version of deselectDice1.
	 */
	protected void deselectDice4() {
		this.highlight4.setVisibility(View.INVISIBLE);
		this.holdDice4 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage4.setContentDescription(String.valueOf(diceValue4));
	}

	/**
	 * Die 4 version of selectDice1.
	 */
	protected void selectDice4() {
		this.highlight4.setVisibility(View.VISIBLE);
		this.holdDice4 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage4.setContentDescription(String.valueOf(diceValue4
				+ resources.getString(R.string.vo_selected)));
	}

	/**
	 * Die 5 version of deselectDice1.
	 */
	protected void deselectDice5() {
		this.highlight5.setVisibility(View.INVISIBLE);
		this.holdDice5 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage5.setContentDescription(String.valueOf(diceValue5));
	}

	/**
	 * Die 5 version of selectDice1.
	 */
	protected void selectDice5() {
		this.highlight5.setVisibility(View.VISIBLE);
		this.holdDice5 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage5.setContentDescription(String.valueOf(diceValue5
				+ resources.getString(R.string.vo_selected)));
	}

	/**
	 * Die 6 version of deselectDice1.
	 */
	protected void deselectDice6() {
		this.highlight6.setVisibility(View.INVISIBLE);
		this.holdDice6 = false;
		this.tournamentLabel = resources
				.getString(R.string.vo_not_selected);
		this.diceImage6.setContentDescription(String.valueOf(diceValue6));
	}

	/**
	 * Die 6 version of selectDice1.
	 */
	protected void selectDice6() {
		this.highlight6.setVisibility(View.VISIBLE);
		this.holdDice6 = true;
		this.tournamentLabel = resources.getString(R.string.vo_selected);
		this.diceImage6.setContentDescription(String.valueOf(diceValue6
				+ resources.getString(R.string.vo_selected)));
	}

	protected void saveRollState() {
		// The DTO is created on the first save and reused afterwards, so this field is also what
		// loadRollState reads.
		if (this.rollState == null) {
			this.rollState = new FarkleRollStateDTO();
		}
		this.rollState.setDice1(this.diceValue1);
		this.rollState.setHoldDice1(this.holdDice1);
		this.rollState.setDice2(this.diceValue2);
		this.rollState.setHoldDice2(this.holdDice2);
		this.rollState.setDice3(this.diceValue3);
		this.rollState.setHoldDice3(this.holdDice3);
		this.rollState.setDice4(this.diceValue4);
		this.rollState.setHoldDice4(this.holdDice4);
		this.rollState.setDice5(this.diceValue5);
		this.rollState.setHoldDice5(this.holdDice5);
		this.rollState.setDice6(this.diceValue6);
		this.rollState.setHoldDice6(this.holdDice6);

		// game.localRollState is assigned only if serialising succeeds; after any of the caught
		// exceptions the stack trace is printed and the earlier JSON string is left in place.
		try {
			ObjectMapper om = new ObjectMapper();
			game.localRollState = om.writeValueAsString(this.rollState);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void animateUnheldDice() {
		// delayStep counts the unheld dice handled so far, so held dice leave no gap in the
		// sequence. With dice 2 and 4 held: die 1 is shown at once and delayStep becomes 1, die 3
		// is posted at 75, die 5 at 150 and die 6 at 225.
		this.delayStep = 0;
		if (!holdDice1) {
			// Only die 1 is shown synchronously; if it is held, die 2 is posted with a delay of 0,
			// which still runs later through the handler rather than during this call.
			showDice1();
			this.delayStep++;
		}
		if (!holdDice2) {
			handler.postDelayed(showDice2Task, (delayStep * 75));
			this.delayStep++;
		}
		if (!holdDice3) {
			handler.postDelayed(showDice3Task, (delayStep * 75));
			this.delayStep++;
		}
		if (!holdDice4) {
			handler.postDelayed(showDice4Task, (delayStep * 75));
			this.delayStep++;
		}
		if (!holdDice5) {
			handler.postDelayed(showDice5Task, (delayStep * 75));
			this.delayStep++;
		}
		if (!holdDice6) {
			handler.postDelayed(showDice6Task, (delayStep * 75));
			this.delayStep++;
		}
	}

	/**
	 * Hides every die and selected indicator and clears every hold flag.
	 */
	protected void hideAllDice() {

		this.diceImage1.setVisibility(View.INVISIBLE);
		this.selectedIndicator1.setVisibility(View.INVISIBLE);
		// The highlight check reads the hold flag before the next line clears it; swapping the two
		// steps would leave a held die's highlight showing.
		if (holdDice1) {
			this.highlight1.setVisibility(View.INVISIBLE);
		}
		this.holdDice1 = false;

		this.diceImage2.setVisibility(View.INVISIBLE);
		this.selectedIndicator2.setVisibility(View.INVISIBLE);
		if (holdDice2) {
			this.highlight2.setVisibility(View.INVISIBLE);
		}
		this.holdDice2 = false;

		this.diceImage3.setVisibility(View.INVISIBLE);
		this.selectedIndicator3.setVisibility(View.INVISIBLE);
		if (holdDice3) {
			this.highlight3.setVisibility(View.INVISIBLE);
		}
		this.holdDice3 = false;

		this.diceImage4.setVisibility(View.INVISIBLE);
		this.selectedIndicator4.setVisibility(View.INVISIBLE);
		if (holdDice4) {
			this.highlight4.setVisibility(View.INVISIBLE);
		}
		this.holdDice4 = false;

		this.diceImage5.setVisibility(View.INVISIBLE);
		this.selectedIndicator5.setVisibility(View.INVISIBLE);
		if (holdDice5) {
			this.highlight5.setVisibility(View.INVISIBLE);
		}
		this.holdDice5 = false;

		this.diceImage6.setVisibility(View.INVISIBLE);
		this.selectedIndicator6.setVisibility(View.INVISIBLE);
		if (holdDice6) {
			this.highlight6.setVisibility(View.INVISIBLE);
		}
		this.holdDice6 = false;
	}

	// -------------------------------------------------------------------------
	/**
	 * Return game state to the start of a roll
	 */
	protected void resetDice3() {
		// Clears all six holds, then for each die disables the image, shows the selected indicator
		// and hides the highlight.
		this.holdDice1 = false;
		this.holdDice2 = false;
		this.holdDice3 = false;
		this.holdDice4 = false;
		this.holdDice5 = false;
		this.holdDice6 = false;

		this.diceImage1.setEnabled(false);
		this.selectedIndicator1.setVisibility(View.VISIBLE);
		this.highlight1.setVisibility(View.INVISIBLE);
		this.diceImage2.setEnabled(false);
		this.selectedIndicator2.setVisibility(View.VISIBLE);
		this.highlight2.setVisibility(View.INVISIBLE);
		this.diceImage3.setEnabled(false);
		this.selectedIndicator3.setVisibility(View.VISIBLE);
		this.highlight3.setVisibility(View.INVISIBLE);
		this.diceImage4.setEnabled(false);
		this.selectedIndicator4.setVisibility(View.VISIBLE);
		this.highlight4.setVisibility(View.INVISIBLE);
		this.diceImage5.setEnabled(false);
		this.selectedIndicator5.setVisibility(View.VISIBLE);
		this.highlight5.setVisibility(View.INVISIBLE);
		this.diceImage6.setEnabled(false);
		this.selectedIndicator6.setVisibility(View.VISIBLE);
		this.highlight6.setVisibility(View.INVISIBLE);
	}

	// -------------------------------------------------------------------------

	/**
	 * Set the image enabled state for all dice that are not being held
	 */
	protected void disableUnheldDice() {
		// Held dice keep their current enabled state; only the unheld dice are disabled.
		if (!holdDice1) {
			this.diceImage1.setEnabled(false);
		}
		if (!holdDice2) {
			this.diceImage2.setEnabled(false);
		}
		if (!holdDice3) {
			this.diceImage3.setEnabled(false);
		}
		if (!holdDice4) {
			this.diceImage4.setEnabled(false);
		}
		if (!holdDice5) {
			this.diceImage5.setEnabled(false);
		}
		if (!holdDice6) {
			this.diceImage6.setEnabled(false);
		}
	}

	// -------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only delegates; the dice are set up in initViews.
		super.onCreate(savedInstanceState);
	}

	protected void setDice1Held(boolean held) {
		// The flag is set before the image is loaded, and the image comes from the current
		// diceValue1, so the value must be assigned before this call, as loadRollState does.
		// Unlike showDice1, no roll animation is started and nothing is added to speechBuilder.
		this.holdDice1 = held;
		String diceImagePrefix = app.diceName + diceValue1;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage1);
		updateDieView(diceImage1, selectedIndicator1, highlight1, held);
		if (held) {
			diceImage1.setContentDescription(String.valueOf(diceValue1
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage1.setContentDescription(String.valueOf(diceValue1));
		}
	}

	/**
	 * Die 2 version of setDice1Held.
	 */
	protected void setDice2Held(boolean held) {
		this.holdDice2 = held;
		String diceImagePrefix = app.diceName + diceValue2;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage2);
		updateDieView(diceImage2, selectedIndicator2, highlight2, held);
		if (held) {
			diceImage2.setContentDescription(String.valueOf(diceValue2
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage2.setContentDescription(String.valueOf(diceValue2));
		}
	}

	/**
	 * Die 3 version of setDice1Held.
	 */
	protected void setDice3Held(boolean held) {
		this.holdDice3 = held;
		String diceImagePrefix = app.diceName + diceValue3;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage3);
		updateDieView(diceImage3, selectedIndicator3, highlight3, held);
		if (held) {
			diceImage3.setContentDescription(String.valueOf(diceValue3
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage3.setContentDescription(String.valueOf(diceValue3));
		}
	}

	/**
	 * Die 4 version of setDice1Held.
	 */
	protected void setDice4Held(boolean held) {
		this.holdDice4 = held;
		String diceImagePrefix = app.diceName + diceValue4;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage4);
		updateDieView(diceImage4, selectedIndicator4, highlight4, held);
		if (held) {
			diceImage4.setContentDescription(String.valueOf(diceValue4
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage4.setContentDescription(String.valueOf(diceValue4));
		}
	}

	/**
	 * Die 5 version of setDice1Held.
	 */
	protected void setDice5Held(boolean held) {
		this.holdDice5 = held;
		String diceImagePrefix = app.diceName + diceValue5;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage5);
		updateDieView(diceImage5, selectedIndicator5, highlight5, held);
		if (held) {
			diceImage5.setContentDescription(String.valueOf(diceValue5
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage5.setContentDescription(String.valueOf(diceValue5));
		}
	}

	/**
	 * Die 6 version of setDice1Held.
	 */
	protected void setDice6Held(boolean held) {
		this.holdDice6 = held;
		String diceImagePrefix = app.diceName + diceValue6;
		ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(
				diceImagePrefix, "drawable", this.getPackageName()), 200, 200);
		this.store.loadImage(size, this.diceImage6);
		updateDieView(diceImage6, selectedIndicator6, highlight6, held);
		if (held) {
			diceImage6.setContentDescription(String.valueOf(diceValue6
					+ resources.getString(R.string.vo_selected)));
		} else {
			diceImage6.setContentDescription(String.valueOf(diceValue6));
		}
	}

	protected void loadRollState() {
		// rollState must be non-null here. Each value is assigned before its setDiceNHeld call
		// because that call chooses the image from the value. heldCount is added to and never
		// reset in this method, so if dice 1 and 3 are held it rises by 2 on each call.
		this.diceValue1 = this.rollState.getDice1();
		setDice1Held(this.rollState.isHoldDice1());
		if (this.rollState.isHoldDice1()) {
			this.heldCount++;
		}
		this.diceValue2 = this.rollState.getDice2();
		setDice2Held(this.rollState.isHoldDice2());
		if (this.rollState.isHoldDice2()) {
			this.heldCount++;
		}
		this.diceValue3 = this.rollState.getDice3();
		setDice3Held(this.rollState.isHoldDice3());
		if (this.rollState.isHoldDice3()) {
			this.heldCount++;
		}
		this.diceValue4 = this.rollState.getDice4();
		setDice4Held(this.rollState.isHoldDice4());
		if (this.rollState.isHoldDice4()) {
			this.heldCount++;
		}
		this.diceValue5 = this.rollState.getDice5();
		setDice5Held(this.rollState.isHoldDice5());
		if (this.rollState.isHoldDice5()) {
			this.heldCount++;
		}
		this.diceValue6 = this.rollState.getDice6();
		setDice6Held(this.rollState.isHoldDice6());
		if (this.rollState.isHoldDice6()) {
			this.heldCount++;
		}
	}

	/**
	 * Unheld dice become tappable; held dice stay disabled and have their selected indicator shown
	 * again.
	 */
	protected void enableUnheldDice() {
		if (!holdDice1) {
			this.diceImage1.setEnabled(true);
		} else {
			this.diceImage1.setEnabled(false);
			this.selectedIndicator1.setVisibility(View.VISIBLE);
		}
		if (!holdDice2) {
			this.diceImage2.setEnabled(true);
		} else {
			this.diceImage2.setEnabled(false);
			this.selectedIndicator2.setVisibility(View.VISIBLE);
		}
		if (!holdDice3) {
			this.diceImage3.setEnabled(true);
		} else {
			this.diceImage3.setEnabled(false);
			this.selectedIndicator3.setVisibility(View.VISIBLE);
		}
		if (!holdDice4) {
			this.diceImage4.setEnabled(true);
		} else {
			this.diceImage4.setEnabled(false);
			this.selectedIndicator4.setVisibility(View.VISIBLE);
		}
		if (!holdDice5) {
			this.diceImage5.setEnabled(true);
		} else {
			this.diceImage5.setEnabled(false);
			this.selectedIndicator5.setVisibility(View.VISIBLE);
		}
		if (!holdDice6) {
			this.diceImage6.setEnabled(true);
		} else {
			this.diceImage6.setEnabled(false);
			this.selectedIndicator6.setVisibility(View.VISIBLE);
		}
	}

	protected String diceValuesString() {
		// Joins the six values as digits, so values 3,1,6,6,2,5 give "316625", and the initial
		// zeros give "000000".
		return String.valueOf(this.diceValue1) + String.valueOf(this.diceValue2)
				+ String.valueOf(this.diceValue3) + String.valueOf(this.diceValue4)
				+ String.valueOf(this.diceValue5) + String.valueOf(this.diceValue6);
	}

	protected void clearAllHolds() {
		// clear holds
		this.holdDice1 = false;
		this.holdDice2 = false;
		this.holdDice3 = false;
		this.holdDice4 = false;
		this.holdDice5 = false;
		this.holdDice6 = false;

		// Only the flags and overlays are reset; enabled states and content descriptions stay as
		// they were.
		selectedIndicator1.setVisibility(View.INVISIBLE);
		selectedIndicator2.setVisibility(View.INVISIBLE);
		selectedIndicator3.setVisibility(View.INVISIBLE);
		selectedIndicator4.setVisibility(View.INVISIBLE);
		selectedIndicator5.setVisibility(View.INVISIBLE);
		selectedIndicator6.setVisibility(View.INVISIBLE);
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		highlight3.setVisibility(View.INVISIBLE);
		highlight4.setVisibility(View.INVISIBLE);
		highlight5.setVisibility(View.INVISIBLE);
		highlight6.setVisibility(View.INVISIBLE);
	}

	protected void rerollUnheld() {
		// if all dice are held, clear holds before re-roll
		if (holdDice1 && holdDice2 && holdDice3 && holdDice4 && holdDice5
				&& holdDice6) {

			clearAllHolds();
		}

		if (!holdDice1) {
			// Only the stored values change here; the dice are shown afterwards by
			// animateUnheldDice, which reads the same hold flags.
			this.diceValue1 = DiceUtils.randomInt(1, 6);
		}

		if (!holdDice2) {
			this.diceValue2 = DiceUtils.randomInt(1, 6);
		}

		if (!holdDice3) {
			this.diceValue3 = DiceUtils.randomInt(1, 6);
		}

		if (!holdDice4) {
			this.diceValue4 = DiceUtils.randomInt(1, 6);
		}

		if (!holdDice5) {
			this.diceValue5 = DiceUtils.randomInt(1, 6);
		}

		if (!holdDice6) {
			this.diceValue6 = DiceUtils.randomInt(1, 6);
		}

	}

	// -------------------------------------------------------------------------

	Runnable showDice1Task = new Runnable() {
		@Override
		public void run() {
			showDice1();
		}
	};
	/**
	 * Each task wraps a showDiceN call so that it can be posted to handler with a delay; the same
	 * instance is posted on every roll.
	 */
	Runnable showDice2Task = new Runnable() {
		@Override
		public void run() {
			showDice2();
		}
	};
	Runnable showDice3Task = new Runnable() {
		@Override
		public void run() {
			showDice3();
		}
	};
	Runnable showDice4Task = new Runnable() {
		@Override
		public void run() {
			showDice4();
		}
	};
	Runnable showDice5Task = new Runnable() {
		@Override
		public void run() {
			showDice5();
		}
	};
	Runnable showDice6Task = new Runnable() {
		@Override
		public void run() {
			showDice6();
		}
	};

}
