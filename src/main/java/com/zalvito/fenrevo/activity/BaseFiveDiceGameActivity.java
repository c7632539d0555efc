/*
 * Keeps the state and views of five dice for a dice game screen: a value, a held flag, an image, a
 * selected mark and a highlight for each die. initDiceViews must run before any other method here,
 * because every other method touches the view fields it fills. For a roll, prepareRoll clears
 * holds and disables taps, rerollUnheld draws new values for unheld dice, and revealDice shows
 * those dice one after another through handler-posted runnables. holdDieN and unholdDieN toggle a
 * die's held flag and accessibility text, and updateDiceEnabled syncs tap state with the flags.
 * saveRollState copies values and flags into rollState and serializes it as JSON into
 * game.localRollState, and restoreRollState redraws every die from a non-null rollState.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * For five dice games such as Farkle
 */

public abstract class BaseFiveDiceGameActivity extends BaseGameActivity {

	/**
	 * Tappable die faces, with this activity as their click listener; a held die is disabled so it
	 * cannot be tapped while held.
	 */
	ImageView diceImage1;
	ImageView diceImage2;
	ImageView diceImage3;
	ImageView diceImage4;
	ImageView diceImage5;
	
	/**
	 * Selected marks: prepareRoll shows all five, resetSelection and hideDiceViews hide them, and
	 * updateDiceEnabled shows them only for held dice.
	 */
	View diceSelectedMark1;
	View diceSelectedMark2;
	View diceSelectedMark3;
	View diceSelectedMark4;
	View diceSelectedMark5;

	/**
	 * Each die gets its own Animation instance loaded from the same resource, so the staggered
	 * reveals in revealDice do not share one Animation object.
	 */
	Animation rollAnimation1;
	Animation rollAnimation2;
	Animation rollAnimation3;
	Animation rollAnimation4;
	Animation rollAnimation5;
	
	/**
	 * Face values, 0 until rerollUnheld or restoreRollState assigns them; each value is appended
	 * to app.diceName to pick the drawable and is also used as the accessibility text.
	 */
	int dieValue1 = 0;
	int dieValue2 = 0;
	int dieValue3 = 0;
	int dieValue4 = 0;
	int dieValue5 = 0;

	/**
	 * Held dice keep their value in rerollUnheld and are skipped by revealDice.
	 */
	boolean diceHeld1 = false;
	boolean diceHeld2 = false;
	boolean diceHeld3 = false;
	boolean diceHeld4 = false;
	boolean diceHeld5 = false;
	
	/**
	 * Highlights are shown while a die is held and hidden when it is unheld or a roll is prepared.
	 */
	View diceHighlight1;
	View diceHighlight2;
	View diceHighlight3;
	View diceHighlight4;
	View diceHighlight5;

	/**
	 * Number of unheld dice handled so far by revealDice; it also sets the post delay, 75 ms per
	 * die already revealed.
	 */
	int revealCount = 0;
	
	/**
	 * Reused across saves; it stays null until saveRollState creates it, and restoreRollState does
	 * nothing while it is null.
	 */
	FarkleRollStateDTO rollState;
	
	/**
	 * The runnables wrap the reveal methods so they can be posted with a delay to handler;
	 * revealDice calls revealDie1 directly, so revealTask1 is not posted there.
	 */
	final Runnable revealTask1 = new Runnable() {
		public void run() {
			revealDie1();
		}
	};

	final Runnable revealTask2 = new Runnable() {
	    public void run() {
	    	revealDie2();
	    }
	};

	final Runnable revealTask3 = new Runnable() {
	    public void run() {
	    	revealDie3();
	    }
	};

	final Runnable revealTask4 = new Runnable() {
	    public void run() {
	    	revealDie4();
	    }
	};

	final Runnable revealTask5 = new Runnable() {
	    public void run() {
	    	revealDie5();
	    }
	};

	/**
	 * Reveal die #1
	 */
	private void revealDie1() {
		// The drawable is looked up by name at runtime, e.g. a value of 4 gives app.diceName
		// followed by "4"; getIdentifier returns 0 when no drawable has that name.
		String imageStr = app.diceName + dieValue1;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        // The face is decoded at 200 by 200 and loaded into the die view through store.
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage1);
        // The view is made visible before the roll animation starts, so the animation plays on a
        // shown view.
        diceImage1.setVisibility(View.VISIBLE);
        diceImage1.startAnimation(rollAnimation1);
        // The revealed value is added to the spoken text only when voDiceOn is on.
        if(app.voDiceOn) {
	        speechBuilder.append(String.valueOf(dieValue1) + "\n");
        }
        // Plain value with no selected suffix, because revealDice reveals only unheld dice.
        diceImage1.setContentDescription(String.valueOf(dieValue1));
	}

	/**
	 * Reveal die #2
	 */
	private void revealDie2() {
		String imageStr = app.diceName + dieValue2;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage2);
        diceImage2.setVisibility(View.VISIBLE);
        diceImage2.startAnimation(rollAnimation2);
        if(app.voDiceOn) {
	        speechBuilder.append(String.valueOf(dieValue2) + "\n");
        }
        diceImage2.setContentDescription(String.valueOf(dieValue2));
	}

	/**
	 * Reveal die #3
	 */
	private void revealDie3() {
		String imageStr = app.diceName + dieValue3;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage3);
        diceImage3.setVisibility(View.VISIBLE);
        diceImage3.startAnimation(rollAnimation3);
        if(app.voDiceOn) {
	        speechBuilder.append(String.valueOf(dieValue3) + "\n");
        }
        diceImage3.setContentDescription(String.valueOf(dieValue3));
	}
	
	/**
	 * Reveal die #4
	 */
	private void revealDie4() {
		String imageStr = app.diceName + dieValue4;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage4);
        diceImage4.setVisibility(View.VISIBLE);
        diceImage4.startAnimation(rollAnimation4);
        if(app.voDiceOn) {
	        speechBuilder.append(String.valueOf(dieValue4) + "\n");
        }
        diceImage4.setContentDescription(String.valueOf(dieValue4));
	}
	
	/**
	 * Reveal die #5
	 */
	private void revealDie5() {
		String imageStr = app.diceName + dieValue5;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage5);
        diceImage5.setVisibility(View.VISIBLE);
        diceImage5.startAnimation(rollAnimation5);
        if(app.voDiceOn) {
	        speechBuilder.append(String.valueOf(dieValue5) + "\n");
        }
        diceImage5.setContentDescription(String.valueOf(dieValue5));
	}
	
	/**
	 * Update die view
	 * @param dice
	 * @param diceMark
	 * @param diceHighlight
	 * @param held
	 */
	private void updateDieView(ImageView dice, View diceMark, View diceHighlight,
			boolean held) {
		// The view is always made visible. A held die is disabled and shows both mark and
		// highlight. For an unheld die only enabled is set, and any mark or highlight is left as
		// it is, not hidden.
		dice.setVisibility(View.VISIBLE);
		if(held) {
        	dice.setEnabled(false);
        	diceMark.setVisibility(View.VISIBLE);
        	diceHighlight.setVisibility(View.VISIBLE);
		} else {
        	dice.setEnabled(true);
		}
	}
	
	
	/**
	 * Reveal the dice
	 */
	protected void revealDice() {
		// Die 1, if unheld, is revealed at once; the rest are queued at revealCount × 75 ms.
		// Example: with dice 1 and 3 held, die 2 posts at 0 ms, die 4 at 75 ms and die 5 at 150
		// ms, and revealCount ends at 3. A delay of 0 still queues the task, so it runs after the
		// current message.
		revealCount = 0;
		if(diceHeld1 == false) {
			revealDie1();
			revealCount++;
		}
		if(diceHeld2 == false) {
			handler.postDelayed(revealTask2, revealCount * 75);
			revealCount++;
		}
		if(diceHeld3 == false) {
			handler.postDelayed(revealTask3, revealCount * 75);
			revealCount++;
		}
		if(diceHeld4 == false) {
			handler.postDelayed(revealTask4, revealCount * 75);
			revealCount++;
		}
		if(diceHeld5 == false) {
			handler.postDelayed(revealTask5, revealCount * 75);
			revealCount++;
		}
	}


	/**
	 * Hide the dice views
	 */
	protected void hideDiceViews() {
		// For each die, the highlight is hidden only when the die is held, since only held dice
		// show it. The held flag is read before it is cleared, so reordering these lines would
		// leave highlights on screen.
		diceImage1.setVisibility(View.INVISIBLE);
		diceSelectedMark1.setVisibility(View.INVISIBLE);
		if(diceHeld1) {
			diceHighlight1.setVisibility(View.INVISIBLE);
		}
		diceHeld1 = false;
		diceImage2.setVisibility(View.INVISIBLE);
		diceSelectedMark2.setVisibility(View.INVISIBLE);
		if(diceHeld2) {
			diceHighlight2.setVisibility(View.INVISIBLE);
		}
		diceHeld2 = false;
		diceImage3.setVisibility(View.INVISIBLE);
		diceSelectedMark3.setVisibility(View.INVISIBLE);
		if(diceHeld3) {
			diceHighlight3.setVisibility(View.INVISIBLE);
		}
		diceHeld3 = false;
		diceImage4.setVisibility(View.INVISIBLE);
		diceSelectedMark4.setVisibility(View.INVISIBLE);
		if(diceHeld4) {
			diceHighlight4.setVisibility(View.INVISIBLE);
		}
		diceHeld4 = false;
		diceImage5.setVisibility(View.INVISIBLE);
		diceSelectedMark5.setVisibility(View.INVISIBLE);
		if(diceHeld5) {
			diceHighlight5.setVisibility(View.INVISIBLE);
		}
		diceHeld5 = false;
	}

	
	/**
	 * Initialize the dice views
	 */
	protected void initDiceViews(Bundle savedInstanceState) {
		// The base class views are set up first, then the five animations and the three view sets
		// for each die are looked up by id.
		super.initViews(savedInstanceState);
		
		rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

		diceImage1 = (ImageView) findViewById(R.id.dice_1);
        diceImage1.setOnClickListener(this);
        // Dice start disabled so they cannot be tapped before a roll; updateDiceEnabled or
        // setDieNHeld turns them on.
        diceImage1.setEnabled(false);

        diceImage2 = (ImageView) findViewById(R.id.dice_2);
        diceImage2.setOnClickListener(this);
        diceImage2.setEnabled(false);

        diceImage3 = (ImageView) findViewById(R.id.dice_3);
        diceImage3.setOnClickListener(this);
        diceImage3.setEnabled(false);

        diceImage4 = (ImageView) findViewById(R.id.dice_4);
        diceImage4.setOnClickListener(this);
        diceImage4.setEnabled(false);
        
        diceImage5 = (ImageView) findViewById(R.id.dice_5);
        diceImage5.setOnClickListener(this);
        diceImage5.setEnabled(false);

        
        diceSelectedMark1 = findViewById(R.id.dice_selected_1);
        diceSelectedMark2 = findViewById(R.id.dice_selected_2);
        diceSelectedMark3 = findViewById(R.id.dice_selected_3);
        diceSelectedMark4 = findViewById(R.id.dice_selected_4);
        diceSelectedMark5 = findViewById(R.id.dice_selected_5);

        diceHighlight1 = findViewById(R.id.dice_highlight_1);
        diceHighlight2 = findViewById(R.id.dice_highlight_2);
        diceHighlight3 = findViewById(R.id.dice_highlight_3);
        diceHighlight4 = findViewById(R.id.dice_highlight_4);
        diceHighlight5 = findViewById(R.id.dice_highlight_5);
	}

	/**
	 * Prepare start a new roll of the dice
	 */
	protected void prepareRoll() {

		// Clears every hold, disables taps, shows the selected marks and hides the highlights.
		// Unlike resetSelection, this leaves the marks visible.
		diceHeld1 = false;
		diceHeld2 = false;
		diceHeld3 = false;
		diceHeld4 = false;
		diceHeld5 = false;

		diceImage1.setEnabled(false);
		diceSelectedMark1.setVisibility(View.VISIBLE);
    	diceHighlight1.setVisibility(View.INVISIBLE);
		diceImage2.setEnabled(false);
		diceSelectedMark2.setVisibility(View.VISIBLE);
    	diceHighlight2.setVisibility(View.INVISIBLE);
		diceImage3.setEnabled(false);
		diceSelectedMark3.setVisibility(View.VISIBLE);
    	diceHighlight3.setVisibility(View.INVISIBLE);
		diceImage4.setEnabled(false);
		diceSelectedMark4.setVisibility(View.VISIBLE);
    	diceHighlight4.setVisibility(View.INVISIBLE);
		diceImage5.setEnabled(false);
		diceSelectedMark5.setVisibility(View.VISIBLE);
    	diceHighlight5.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Sets state for die1
	 * @param held
	 */
	protected void setDie1Held(boolean held) {
		// The image is redrawn from the current dieValue1, so the value must be assigned before
		// this call, as restoreRollState does. updateDieView then sets the enabled state and, for
		// a held die, the mark and highlight.
		diceHeld1 = held;
		String imageStr = app.diceName + dieValue1;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage1);
        updateDieView(diceImage1, diceSelectedMark1, diceHighlight1, held);
        if(held) {
            // Held dice get the value followed by the vo_selected string as content description,
            // e.g. 5 plus that text. Unheld dice get only the number.
            diceImage1.setContentDescription(String.valueOf(
            		dieValue1 + context.getString(R.string.vo_selected)));
        } else {
            diceImage1.setContentDescription(String.valueOf(dieValue1));
        }
	}
	
	
	/**
	 * Sets state for die2
	 * @param held
	 */
	protected void setDie2Held(boolean held) {
		// Same as setDie1Held for die 2: redraw from dieValue2, update the view, set the
		// accessibility text.
		diceHeld2 = held;
		String imageStr = app.diceName + dieValue2;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage2);
        updateDieView(diceImage2, diceSelectedMark2, diceHighlight2, held);
        if(held) {
            diceImage2.setContentDescription(String.valueOf(
            		dieValue2 + context.getString(R.string.vo_selected)));
        } else {
            diceImage2.setContentDescription(String.valueOf(dieValue2));
        }
	}
	
	
	/**
	 * Sets state for die3
	 * @param held
	 */
	protected void setDie3Held(boolean held) {
		// Same as setDie1Held for die 3; dieValue3 must already hold the value to draw.
		diceHeld3 = held;
		String imageStr = app.diceName + dieValue3;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage3);
        updateDieView(diceImage3, diceSelectedMark3, diceHighlight3, held);
        if(held) {
            diceImage3.setContentDescription(String.valueOf(
            		dieValue3 + context.getString(R.string.vo_selected)));
        } else {
            diceImage3.setContentDescription(String.valueOf(dieValue3));
        }
	}
	
	
	/**
	 * Sets state for die4
	 * @param held
	 */
	protected void setDie4Held(boolean held) {
		// Same as setDie1Held for die 4; dieValue4 must already hold the value to draw.
		diceHeld4 = held;
		String imageStr = app.diceName + dieValue4;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage4);
        updateDieView(diceImage4, diceSelectedMark4, diceHighlight4, held);
        if(held) {
            diceImage4.setContentDescription(String.valueOf(
            		dieValue4 + context.getString(R.string.vo_selected)));
        } else {
            diceImage4.setContentDescription(String.valueOf(dieValue4));
        }
	}
	
	
	/**
	 * Sets state for die5
	 * @param held
	 */
	protected void setDie5Held(boolean held) {
		// Same as setDie1Held for die 5; dieValue5 must already hold the value to draw.
		diceHeld5 = held;
		String imageStr = app.diceName + dieValue5;
		int drawableId = getResources().getIdentifier(
				imageStr, "drawable", getPackageName());
        ResourceImageSize resourceImage = new ResourceImageSize(
        		drawableId, 200, 200);
        store.loadImage(resourceImage, diceImage5);
        updateDieView(diceImage5, diceSelectedMark5, diceHighlight5, held);
        if(held) {
            diceImage5.setContentDescription(String.valueOf(
            		dieValue5 + context.getString(R.string.vo_selected)));
        } else {
            diceImage5.setContentDescription(String.valueOf(dieValue5));
        }
	}

	
	/**
	 * Sets the dice state 
	 */
	protected void restoreRollState() {
		
		// For each die the value is set before its setter runs, because each setter draws the face
		// from the value field.
		if(rollState != null) {
			dieValue1 = rollState.getDice1();
			setDie1Held(rollState.isHoldDice1());
			dieValue2 = rollState.getDice2();
			setDie2Held(rollState.isHoldDice2());
			dieValue3 = rollState.getDice3();
			setDie3Held(rollState.isHoldDice3());
			dieValue4 = rollState.getDice4();
			setDie4Held(rollState.isHoldDice4());
			dieValue5 = rollState.getDice5();
			setDie5Held(rollState.isHoldDice5());
		}
	}
	

	/**
	 * Update enabled state of dice images
	 */
	protected void updateDiceEnabled() {
		// Unheld dice are enabled. Held dice are disabled and get their selected mark shown. Marks
		// of unheld dice are not hidden here.
		if(diceHeld1 == false) {
			diceImage1.setEnabled(true);
		} else {
			diceImage1.setEnabled(false);
			diceSelectedMark1.setVisibility(View.VISIBLE);
		}
		if(diceHeld2 == false) {
			diceImage2.setEnabled(true);
		} else {
			diceImage2.setEnabled(false);
			diceSelectedMark2.setVisibility(View.VISIBLE);
		}
		if(diceHeld3 == false) {
			diceImage3.setEnabled(true);
		} else {
			diceImage3.setEnabled(false);
			diceSelectedMark3.setVisibility(View.VISIBLE);
		}
		if(diceHeld4 == false) {
			diceImage4.setEnabled(true);
		} else {
			diceImage4.setEnabled(false);
			diceSelectedMark4.setVisibility(View.VISIBLE);
		}
		if(diceHeld5 == false) {
			diceImage5.setEnabled(true);
		} else {
			diceImage5.setEnabled(false);
			diceSelectedMark5.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Get string representation of all dice values
	 * @return
	 */
	protected String getDiceValues() {
		// Values are joined with no separator, e.g. 3, 1, 6, 6, 2 gives "31662"; with single-digit
		// values the result is always five characters.
		return String.valueOf(dieValue1) + String.valueOf(dieValue2) + 
				String.valueOf(dieValue3) + String.valueOf(dieValue4) +
				String.valueOf(dieValue5);
	}

	
	/**
	 * Reset dice selection
	 */
	protected void resetSelection() {

		// Clears every hold and hides all marks and highlights, but leaves the dice images and
		// their enabled state unchanged.
		diceHeld1 = false;
		diceHeld2 = false;
		diceHeld3 = false;
		diceHeld4 = false;
		diceHeld5 = false;

		diceSelectedMark1.setVisibility(View.INVISIBLE);
		diceSelectedMark2.setVisibility(View.INVISIBLE);
		diceSelectedMark3.setVisibility(View.INVISIBLE);
		diceSelectedMark4.setVisibility(View.INVISIBLE);
		diceSelectedMark5.setVisibility(View.INVISIBLE);

		diceHighlight1.setVisibility(View.INVISIBLE);
		diceHighlight2.setVisibility(View.INVISIBLE);
		diceHighlight3.setVisibility(View.INVISIBLE);
		diceHighlight4.setVisibility(View.INVISIBLE);
		diceHighlight5.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Reroll dice that are not held
	 */
	protected void rerollUnheld() {
		// When all five dice are held, the selection is cleared first, so the checks below reroll
		// all five instead of none.
		if(diceHeld1 && diceHeld2 && diceHeld3 && diceHeld4 
				&& diceHeld5) {
			resetSelection();
		}
		if(diceHeld1 == false) {
	    	// Each unheld die gets DiceUtils.randomInt(1, 6). Only values change here; the views
	    	// update later through revealDice.
	    	dieValue1 = DiceUtils.randomInt(1, 6);
		}
		if(diceHeld2 == false) {
	    	dieValue2 = DiceUtils.randomInt(1, 6);
		}
		if(diceHeld3 == false) {
	    	dieValue3 = DiceUtils.randomInt(1, 6);
		}
		if(diceHeld4 == false) {
	    	dieValue4 = DiceUtils.randomInt(1, 6);
		}
		if(diceHeld5 == false) {
	    	dieValue5 = DiceUtils.randomInt(1, 6);
		}
	}
	

	/**
	 * Unhold die1
	 */
	protected void unholdDie1() {
    	// Hides the highlight and clears the flag, but leaves the selected mark and enabled state
    	// unchanged. speechText is set for the spoken feedback, and the content description drops
    	// the selected suffix.
    	diceHighlight1.setVisibility(View.INVISIBLE);
    	diceHeld1 = false;
		speechText = context.getString(R.string.vo_not_selected);
        diceImage1.setContentDescription(String.valueOf(dieValue1));
	}
	
	
	/**
	 * Hold die1
	 */
	protected void holdDie1() {
    	// Shows the highlight and sets the flag, but does not disable the image or show the mark;
    	// updateDiceEnabled does that. speechText and the content description get the selected
    	// text.
    	diceHighlight1.setVisibility(View.VISIBLE);
    	diceHeld1 = true;
		speechText = context.getString(R.string.vo_selected);
        diceImage1.setContentDescription(String.valueOf(
        		dieValue1 + context.getString(R.string.vo_selected)));
	}


	/**
	 * Unhold die2
	 */
	protected void unholdDie2() {
    	// Same as unholdDie1 for die 2.
    	diceHighlight2.setVisibility(View.INVISIBLE);
    	diceHeld2 = false;
		speechText = context.getString(R.string.vo_not_selected);
        diceImage2.setContentDescription(String.valueOf(dieValue2));
	}
	
	
	/**
	 * Hold die2
	 */
	protected void holdDie2() {
    	// Same as holdDie1 for die 2.
    	diceHighlight2.setVisibility(View.VISIBLE);
    	diceHeld2 = true;
		speechText = context.getString(R.string.vo_selected);
        diceImage2.setContentDescription(String.valueOf(
        		dieValue2 + context.getString(R.string.vo_selected)));
	}


	/**
	 * Unhold die3
	 */
	protected void unholdDie3() {
    	// Same as unholdDie1 for die 3.
    	diceHighlight3.setVisibility(View.INVISIBLE);
    	diceHeld3 = false;
		speechText = context.getString(R.string.vo_not_selected);
        diceImage3.setContentDescription(String.valueOf(dieValue3));
	}
	
	
	/**
	 * Hold die3
	 */
	protected void holdDie3() {
    	// Same as holdDie1 for die 3.
    	diceHighlight3.setVisibility(View.VISIBLE);
    	diceHeld3 = true;
		speechText = context.getString(R.string.vo_selected);
        diceImage3.setContentDescription(String.valueOf(
        		dieValue3 + context.getString(R.string.vo_selected)));
	}


	/**
	 * Unhold die4
	 */
	protected void unholdDie4() {
    	// Same as unholdDie1 for die 4.
    	diceHighlight4.setVisibility(View.INVISIBLE);
    	diceHeld4 = false;
		speechText = context.getString(R.string.vo_not_selected);
        diceImage4.setContentDescription(String.valueOf(dieValue4));
	}
	
	
	/**
	 * Hold die4
	 */
	protected void holdDie4() {
    	// Same as holdDie1 for die 4.
    	diceHighlight4.setVisibility(View.VISIBLE);
    	diceHeld4 = true;
		speechText = context.getString(R.string.vo_selected);
        diceImage4.setContentDescription(String.valueOf(
        		dieValue4 + context.getString(R.string.vo_selected)));
	}


	/**
	 * Unhold die5
	 */
	protected void unholdDie5() {
    	// Same as unholdDie1 for die 5.
    	diceHighlight5.setVisibility(View.INVISIBLE);
    	diceHeld5 = false;
		speechText = context.getString(R.string.vo_not_selected);
        diceImage5.setContentDescription(String.valueOf(dieValue5));
	}
	
	
	/**
	 * Hold die5
	 */
	protected void holdDie5() {
    	// Same as holdDie1 for die 5.
    	diceHighlight5.setVisibility(View.VISIBLE);
    	diceHeld5 = true;
		speechText = context.getString(R.string.vo_selected);
        diceImage5.setContentDescription(String.valueOf(
        		dieValue5 + context.getString(R.string.vo_selected)));
	}


	/**
	 * Save roll state as JSON
	 */
	protected void saveRollState() {
		// The DTO is created lazily on the first save and overwritten in place after that.
		if(rollState == null) {
			rollState = new FarkleRollStateDTO();
		}
		rollState.setDice1(dieValue1);
		rollState.setHoldDice1(diceHeld1);
		rollState.setDice2(dieValue2);
		rollState.setHoldDice2(diceHeld2);
		rollState.setDice3(dieValue3);
		rollState.setHoldDice3(diceHeld3);
		rollState.setDice4(dieValue4);
		rollState.setHoldDice4(diceHeld4);
		rollState.setDice5(dieValue5);
		rollState.setHoldDice5(diceHeld5);
		// The Jackson ObjectMapper serializes all ten fields. If it throws, the stack trace is
		// printed and game.localRollState keeps its earlier value, because the assignment never
		// runs.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			game.localRollState = objectMapper.writeValueAsString(rollState);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only delegates to the base class. The dice view fields stay null until initDiceViews is
		// called.
		super.onCreate(savedInstanceState);
	}

}
