/*
 * Drives the six on-screen dice of a computer-opponent dice game, keeping for each die an image, a
 * selected marker, a highlight, a roll animation, a value and a held flag in parallel fields. A
 * roll first gives new values to unheld dice through rerollUnheldDice, then startRollAnimations
 * reveals those dice one after another through the handler. The select, deselect and setDieNHeld
 * methods toggle held flags, highlights and accessibility text. saveRollState and restoreRollState
 * copy the dice through rollState and JSON in game.localRollState. Separate helpers count, hold
 * and randomize dice inside a SixDiceComputerRollStateDTO without touching any view, and
 * setupViews must run before any method that uses the views.
 */
package com.zalvito.fenrevo.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.SixDiceComputerRollStateDTO;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;

public abstract class BaseSixDiceGameComputerActivity extends BaseGameComputerActivity {

	/**
	 * Die images are looked up in setupViews and start disabled; index N in each group of six
	 * fields always refers to the same physical die.
	 */
	ImageView die1Image, die2Image, die3Image, die4Image, die5Image, die6Image;
	
	/**
	 * Per-die markers that prepareDiceSelection and updateDiceEnabled show and that hideAllDice
	 * and clearDiceHighlights hide.
	 */
	View die1SelectedView, die2SelectedView, die3SelectedView;
	View	 die4SelectedView, die5SelectedView, die6SelectedView;
	
	/**
	 * Per-die highlights; the selectDieN methods show them, and the deselectDieN methods,
	 * prepareDiceSelection and clearDiceHighlights hide them.
	 */
	View die1Highlight, die2Highlight, die3Highlight;
	View die4Highlight, die5Highlight, die6Highlight;
	
	/**
	 * Each die gets its own Animation object, all loaded from the same resource in setupViews.
	 */
	Animation die1Animation, die2Animation, die3Animation;
	Animation die4Animation, die5Animation, die6Animation;

	
	/**
	 * Snapshot used by saveRollState and restoreRollState; it is created lazily on save, so
	 * restoreRollState needs a prior save or an assignment from elsewhere.
	 */
	FarkleRollStateDTO rollState;
	
	protected int selectionCount, previousRoundScore, rollIndex, rollTurn;
	/**
	 * State objects of this type are what countUnheldDice, holdAllDice and randomizeDice work on,
	 * separately from the view-backed fields below.
	 */
	protected SixDiceComputerRollStateDTO computerRollState;
	protected List<SixDiceComputerRollStateDTO> rollStateHistory;
	
	/**
	 * Face values start at 0 until the first roll, so getRollKey gives "000000" before any roll.
	 */
	int	 die1Value=0, die2Value=0, die3Value=0, die4Value=0, die5Value=0, die6Value=0;
	boolean die1Held=false, die2Held=false, die3Held=false, die4Held=false, die5Held=false, die6Held=false;
	/**
	 * Running count of dice scheduled by startRollAnimations; it sets the delay for the next
	 * unheld die.
	 */
	int delayStep=0;
	/**
	 * Each of these Runnables wraps one method so it can be handed to handler.postDelayed; die 1
	 * has no task because startRollAnimations rolls it at once.
	 */
	final Runnable rollDie2Task = new Runnable(){
		
		public void run(){			
			
			rollDie2();
		}
		
	};
	final Runnable rollDie3Task = new Runnable(){

		public void run(){			
			
			rollDie3();
		}
		
	};
	final Runnable rollDie4Task = new Runnable(){

		public void run(){			
			
			rollDie4();
		}
		
	};
	final Runnable rollDie5Task = new Runnable(){

		public void run(){			
			
			rollDie5();
		}
		
	};
	final Runnable rollDie6Task = new Runnable(){

		public void run(){			
			
			rollDie6();
		}
		
	};
	
	/**
	 * hideAllDiceTask and onRollFinishedTask are not posted in this class.
	 */
	final Runnable hideAllDiceTask = new Runnable(){

		public void run(){			
			
			hideAllDice();
		}
		
	};
	final Runnable onRollFinishedTask = new Runnable(){

		public void run(){			
			
			onRollFinished();
		}
		
	};
	/**
	 * Hook for subclasses, also wrapped by onRollFinishedTask so it can be posted.
	 */
	protected abstract void onRollFinished();
	
	/**
	 * Shows die 1 with its current die1Value, so the value must be set before this runs or before
	 * its task fires. rollDie2 to rollDie6 repeat these steps for their own dice.
	 */
	private void rollDie1(){
		
		
		// The drawable name is a prefix plus the face value, for example prefix + "5". The prefix
		// is app.diceName when theirTurn is false and diceTheme when it is true.
		String theDieId = !theirTurn ? app.diceName + die1Value: diceTheme +die1Value;
		
		Resources r = this.getResources();
	    // Resources.getIdentifier returns 0 when no drawable has that name.
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die1Image);
		
		
		die1Image.setVisibility(View.VISIBLE);
		die1Image.startAnimation(die1Animation);
		
		// With voice output on, each revealed value is appended to speechBuilder on its own line,
		// in the order the dice are revealed.
		if(app.voDiceOn)
			speechBuilder.append(""+die1Value+"\n");
		
		// The accessibility description is just the number; the select methods later add the
		// selected text to it.
		die1Image.setContentDescription(String.valueOf(die1Value) );
	}
	/**
	 * Same steps as rollDie1 for die 2; it runs from rollDie2Task after its delay.
	 */
	private void rollDie2(){
		
		
		String theDieId = !theirTurn ? app.diceName + die2Value: diceTheme +die2Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die2Image);
		
		
		die2Image.setVisibility(View.VISIBLE);
		die2Image.startAnimation(die2Animation);
		
		if(app.voDiceOn)
			speechBuilder.append(""+die2Value+"\n");
		
		die2Image.setContentDescription(String.valueOf(die2Value) );
	}
	private void rollDie3(){
		
		
		String theDieId = !theirTurn ?app.diceName + die3Value: diceTheme +die3Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die3Image);
		
		
		die3Image.setVisibility(View.VISIBLE);
		die3Image.startAnimation(die3Animation);
		
		if(app.voDiceOn)
			speechBuilder.append(""+die3Value+"\n");
		
		die3Image.setContentDescription(String.valueOf(die3Value) );
	}
	private void rollDie4(){
		
		
		String theDieId =  !theirTurn ? app.diceName + die4Value: diceTheme +die4Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die4Image);
		
		
		die4Image.setVisibility(View.VISIBLE);
		die4Image.startAnimation(die4Animation);
		
		if(app.voDiceOn)
			speechBuilder.append(""+die4Value+"\n");
		
		die4Image.setContentDescription(String.valueOf(die4Value) );
	}
	private void rollDie5(){
		
		
		String theDieId =  !theirTurn ? app.diceName + die5Value: diceTheme +die5Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die5Image);
		
		
		die5Image.setVisibility(View.VISIBLE);
		die5Image.startAnimation(die5Animation);
		
		if(app.voDiceOn)
			speechBuilder.append(""+die5Value+"\n");
		
		die5Image.setContentDescription(String.valueOf(die5Value) );
	}
	private void rollDie6(){
		
		
		String theDieId =  !theirTurn ? app.diceName + die6Value: diceTheme + die6Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die6Image);
		
		
		die6Image.setVisibility(View.VISIBLE);
		die6Image.startAnimation(die6Animation);
		
		if(app.voDiceOn)
			speechBuilder.append(""+die6Value+"\n");
		
		die6Image.setContentDescription(String.valueOf(die6Value) );
	}
	
	/**
	 * Shared by the setDieNHeld methods. A held die is disabled and shows both its selected marker
	 * and its highlight.
	 */
	private void updateDieView(ImageView imgView, View selectedView, View highlightView, boolean held){
		
		imgView.setVisibility(View.VISIBLE);
		
		if(held){
			
			imgView.setEnabled(false);
			selectedView.setVisibility(View.VISIBLE);
			highlightView.setVisibility(View.VISIBLE);
		  }
		  else{
			// An unheld die is only re-enabled; its selected marker and highlight keep whatever
			// visibility they already had.
			imgView.setEnabled(true);
		  }
		
	}
	/**
	 * Marks die 3 as held, shows its highlight and sets speechText. Because int + String
	 * concatenates, the description becomes, for example, 4 followed by the selected string.
	 */
	protected void selectDie3(){
		
		die3Highlight.setVisibility(View.VISIBLE);
		die3Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die3Image.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected) ));
	}
	/**
	 * Undoes selectDie4: it hides the highlight, clears the flag, sets the not-selected speech and
	 * puts back a bare-number description.
	 */
	protected void deselectDie4(){
		
		die4Highlight.setVisibility(View.INVISIBLE);
		die4Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die4Image.setContentDescription(String.valueOf(die4Value) );
	}
	protected void selectDie4(){
		
		die4Highlight.setVisibility(View.VISIBLE);
		die4Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die4Image.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected) ));
	}
	protected void deselectDie5(){
		
		die5Highlight.setVisibility(View.INVISIBLE);
		die5Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die5Image.setContentDescription(String.valueOf(die5Value) );
	}
	protected void selectDie5(){
		
		die5Highlight.setVisibility(View.VISIBLE);
		die5Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die5Image.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected) ));
	}
	protected void deselectDie6(){
		
		die6Highlight.setVisibility(View.INVISIBLE);
		die6Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die6Image.setContentDescription(String.valueOf(die6Value) );
	}
	protected void selectDie6(){
		
		die6Highlight.setVisibility(View.VISIBLE);
		die6Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die6Image.setContentDescription(String.valueOf(die6Value + resources.getString(R.string.vo_selected) ));
	}
	
/**
 * Copies all six values and held flags into rollState and stores them as a JSON string in
 * game.localRollState.
 */
protected void saveRollState(){
		
		// The snapshot object is created once and reused on later saves.
		if( rollState == null)
			rollState = new FarkleRollStateDTO();
		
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
		
		// Jackson serializes the DTO; on any exception the stack trace is printed and
		// game.localRollState keeps its previous value, since the assignment never completes. The
		// two narrower Jackson exceptions are caught before IOException because they are its
		// subclasses.
		ObjectMapper mapper = new ObjectMapper();
		try {
			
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
	 * Looks up every die view and loads the animations. The other view methods dereference these
	 * fields, so this must run first.
	 */
	@Override
	protected void setupViews(Bundle savedInstanceState){
		// The superclass setup runs first, before any die view is looked up.
		super.setupViews(savedInstanceState);
		
		die1Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die2Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die3Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die4Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die5Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		die6Animation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		
		
		// Each image is registered with this activity as its click listener but starts disabled,
		// so taps do nothing until updateDiceEnabled or updateDieView enables it.
		die1Image = (ImageView)findViewById(R.id.dice_1);
		die1Image.setOnClickListener(this);
		die1Image.setEnabled(false);
		
		die2Image = (ImageView)findViewById(R.id.dice_2);
		die2Image.setOnClickListener(this);
		die2Image.setEnabled(false);
			
		die3Image = (ImageView)findViewById(R.id.dice_3);
		die3Image.setOnClickListener(this);
		die3Image.setEnabled(false);
		
		die4Image = (ImageView)findViewById(R.id.dice_4);
		die4Image.setOnClickListener(this);
		die4Image.setEnabled(false);
		
		die5Image = (ImageView)findViewById(R.id.dice_5);
		die5Image.setOnClickListener(this);
		die5Image.setEnabled(false);
		
		die6Image = (ImageView)findViewById(R.id.dice_6);
		die6Image.setOnClickListener(this);
		die6Image.setEnabled(false);
		
		
		die1SelectedView = findViewById(R.id.dice_selected_1);
		die2SelectedView = findViewById(R.id.dice_selected_2);
		die3SelectedView = findViewById(R.id.dice_selected_3);
		
		die4SelectedView = findViewById(R.id.dice_selected_4);
		die5SelectedView = findViewById(R.id.dice_selected_5);
		die6SelectedView = findViewById(R.id.dice_selected_6);
		
		
		die1Highlight = findViewById(R.id.dice_highlight_1);
		die2Highlight = findViewById(R.id.dice_highlight_2);
		die3Highlight = findViewById(R.id.dice_highlight_3);	
		
		die4Highlight = findViewById(R.id.dice_highlight_4);
		die5Highlight = findViewById(R.id.dice_highlight_5);
		die6Highlight = findViewById(R.id.dice_highlight_6);	

	
	}
	
	/**
	 * Reveals unheld dice in order 1 to 6 with staggered starts, skipping held dice without
	 * leaving gaps. Example: if only die 1 and die 3 are held, die 2 starts at 0 ms, die 4 at 75,
	 * die 5 at 150 and die 6 at 225.
	 */
	protected void startRollAnimations(){

		// Reset so each roll's timing starts from zero.
		delayStep =0;
		
		// Die 1 needs no delay when unheld, so it is shown directly; it still advances delayStep
		// so die 2 follows 75 ms later.
		if( ! die1Held){
			rollDie1();
			delayStep++;
		}
		// The delay is delayStep times DieRollDelay in milliseconds, counting only dice already
		// scheduled in this call.
		if( ! die2Held){
			handler.postDelayed(rollDie2Task, (delayStep * BaseSixDiceGameComputerActivity.DieRollDelay));
			
			delayStep++;
		}
		if( ! die3Held){
			handler.postDelayed(rollDie3Task, (delayStep * BaseSixDiceGameComputerActivity.DieRollDelay));
			delayStep++;
			
		}
		
		if( ! die4Held){
			handler.postDelayed(rollDie4Task, (delayStep * BaseSixDiceGameComputerActivity.DieRollDelay));
			delayStep++;
			
		}
		if( ! die5Held){
			handler.postDelayed(rollDie5Task, (delayStep * BaseSixDiceGameComputerActivity.DieRollDelay));
			delayStep++;
		}
		if( ! die6Held){
			handler.postDelayed(rollDie6Task, (delayStep * BaseSixDiceGameComputerActivity.DieRollDelay));
			delayStep++;
		}
	
	}
	/**
	 * Hides every die image and selected marker and clears all held flags.
	 */
	protected void hideAllDice(){
		
		die1Image.setVisibility(View.INVISIBLE);
		die1SelectedView.setVisibility(View.INVISIBLE);
		// The highlight is hidden only for dice that were held, so an unheld die's highlight keeps
		// its current visibility.
		if(die1Held)
			die1Highlight.setVisibility(View.INVISIBLE);
		die1Held = false;
		
		die2Image.setVisibility(View.INVISIBLE);
		die2SelectedView.setVisibility(View.INVISIBLE);
		if(die2Held)
			die2Highlight.setVisibility(View.INVISIBLE);
		die2Held = false;
		
		die3Image.setVisibility(View.INVISIBLE);
		die3SelectedView.setVisibility(View.INVISIBLE);
		if(die3Held)
			die3Highlight.setVisibility(View.INVISIBLE);
		die3Held = false;
		
		
		die4Image.setVisibility(View.INVISIBLE);
		die4SelectedView.setVisibility(View.INVISIBLE);
		if(die4Held)
			die4Highlight.setVisibility(View.INVISIBLE);
		die4Held = false;
		
		die5Image.setVisibility(View.INVISIBLE);
		die5SelectedView.setVisibility(View.INVISIBLE);
		if(die5Held)
			die5Highlight.setVisibility(View.INVISIBLE);
		die5Held = false;
		
		die6Image.setVisibility(View.INVISIBLE);
		die6SelectedView.setVisibility(View.INVISIBLE);
		if(die6Held)
			die6Highlight.setVisibility(View.INVISIBLE);
		die6Held = false;
		
		
	}
	/**
	 * Clears all held flags, disables every image, shows every selected marker and hides every
	 * highlight, leaving the dice shown as not clickable.
	 */
	protected void prepareDiceSelection(){
		
		die1Held=false; die2Held=false; die3Held=false;
		die4Held=false; die5Held=false; die6Held=false;
		
		// disable image clicking.
		die1Image.setEnabled(false);
		die1SelectedView.setVisibility(View.VISIBLE);
		die1Highlight.setVisibility(View.INVISIBLE);
		
		die2Image.setEnabled(false);
		die2SelectedView.setVisibility(View.VISIBLE);
		die2Highlight.setVisibility(View.INVISIBLE);
		
		die3Image.setEnabled(false);
		die3SelectedView.setVisibility(View.VISIBLE);
		die3Highlight.setVisibility(View.INVISIBLE);
		
		die4Image.setEnabled(false);
		die4SelectedView.setVisibility(View.VISIBLE);
		die4Highlight.setVisibility(View.INVISIBLE);
		
		die5Image.setEnabled(false);
		die5SelectedView.setVisibility(View.VISIBLE);
		die5Highlight.setVisibility(View.INVISIBLE);
		
		die6Image.setEnabled(false);
		die6SelectedView.setVisibility(View.VISIBLE);
		die6Highlight.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Sets die 1's held flag and redraws its image and markers. restoreRollState uses it after
	 * setting die1Value.
	 */
	protected void setDie1Held(boolean selected){
		
		die1Held = selected;
		
		// Unlike rollDie1, the drawable prefix here is always app.diceName, whatever theirTurn is.
		String theDieId =  app.diceName + die1Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die1Image);
		
		// The flag is stored first and then applied to the views, so the field and the display
		// agree.
		updateDieView(die1Image, die1SelectedView, die1Highlight, selected);
		
		// The description matches selectDie1 and deselectDie1: the value followed by the selected
		// text when held, otherwise the bare value.
		if(selected)
			die1Image.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected) ));
		else
			die1Image.setContentDescription(String.valueOf(die1Value) );		
	}

	protected void setDie2Held(boolean selected){
		
		die2Held = selected;
		
		String theDieId = app.diceName + die2Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die2Image);
		updateDieView(die2Image, die2SelectedView, die2Highlight, selected);
		
		if(selected)
			die2Image.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected) ));
		else
			die2Image.setContentDescription(String.valueOf(die2Value) );	
	}
	
	protected void setDie3Held(boolean selected){
		
		die3Held = selected;
		
		String theDieId = app.diceName + die3Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die3Image);
		updateDieView(die3Image, die3SelectedView, die3Highlight, selected);
		
		if(selected)
			die3Image.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected) ));
		else
			die3Image.setContentDescription(String.valueOf(die3Value) );	
	}	
	
	protected void setDie4Held(boolean selected){
		
		die4Held = selected;
		
		String theDieId = app.diceName + die4Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die4Image);
		updateDieView(die4Image, die4SelectedView, die4Highlight, selected);
		
		if(selected)
			die4Image.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected) ));
		else
			die4Image.setContentDescription(String.valueOf(die4Value) );	
	}
	
	protected void setDie5Held(boolean selected){
		
		die5Held = selected;
		
		String theDieId = app.diceName + die5Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die5Image);
		updateDieView(die5Image, die5SelectedView, die5Highlight, selected);
		
		if(selected)
			die5Image.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected) ));
		else
			die5Image.setContentDescription(String.valueOf(die5Value) );	
	}
	
	protected void setDie6Held(boolean selected){
		
		die6Held = selected;
		
		String theDieId = app.diceName + die6Value;
		
		Resources r = this.getResources();
	    int id = r.getIdentifier(theDieId, "drawable", this.getPackageName());
		ResourceImageSize rimsize = new ResourceImageSize(id, 200, 200);
		
		store.loadImage(rimsize, die6Image);
		updateDieView(die6Image, die6SelectedView, die6Highlight, selected);
		
		if(selected)
			die6Image.setContentDescription(String.valueOf(die6Value + resources.getString(R.string.vo_selected) ));
		else
			die6Image.setContentDescription(String.valueOf(die6Value) );	
	}
	
	
	
	/**
	 * Rebuilds the dice from rollState, which must be non-null here or the first getter throws.
	 */
	protected void restoreRollState(){
		
		// Each value is assigned before its setDieNHeld call because that call builds the drawable
		// name from the current value.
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
	 * Enables unheld dice for tapping; held dice are disabled with their selected marker shown.
	 * Selected markers of unheld dice are left as they are.
	 */
	protected void updateDiceEnabled(){
		
		if(! die1Held){
			die1Image.setEnabled(true);
		}else{			
			die1Image.setEnabled(false);
			die1SelectedView.setVisibility(View.VISIBLE);
		}
		
		if(! die2Held){
			die2Image.setEnabled(true);
		}else{			
			die2Image.setEnabled(false);
			die2SelectedView.setVisibility(View.VISIBLE);
		}
		
		if(! die3Held){
			die3Image.setEnabled(true);
		}else{			
			die3Image.setEnabled(false);
			die3SelectedView.setVisibility(View.VISIBLE);
		}	
		
		
		if(! die4Held){
			die4Image.setEnabled(true);
		}else{			
			die4Image.setEnabled(false);
			die4SelectedView.setVisibility(View.VISIBLE);
		}
		
		if(! die5Held){
			die5Image.setEnabled(true);
		}else{			
			die5Image.setEnabled(false);
			die5SelectedView.setVisibility(View.VISIBLE);
		}
		
		if(! die6Held){
			die6Image.setEnabled(true);
		}else{			
			die6Image.setEnabled(false);
			die6SelectedView.setVisibility(View.VISIBLE);
		}	

	}
	/**
	 * Delay in milliseconds between the starts of successive die reveals in startRollAnimations.
	 */
	public static final int DieRollDelay = 75; // delay between successive dice rolls.
	/**
	 * Clears all six held flags and hides every selected marker and highlight, whatever their
	 * previous state.
	 */
	protected void clearDiceHighlights(){

		die1Held=false;
		die2Held=false;
		die3Held=false;
		die4Held=false;
		die5Held=false;
		die6Held=false;
	
		die1SelectedView.setVisibility(View.INVISIBLE);
		die2SelectedView.setVisibility(View.INVISIBLE);
		die3SelectedView.setVisibility(View.INVISIBLE);
		die4SelectedView.setVisibility(View.INVISIBLE);
		die5SelectedView.setVisibility(View.INVISIBLE);
		die6SelectedView.setVisibility(View.INVISIBLE);
		
		
		die1Highlight.setVisibility(View.INVISIBLE);
		die2Highlight.setVisibility(View.INVISIBLE);
		die3Highlight.setVisibility(View.INVISIBLE);
		die4Highlight.setVisibility(View.INVISIBLE);
		die5Highlight.setVisibility(View.INVISIBLE);
		die6Highlight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		
	}
	/**
	 * setDiceTheme runs on every resume, before later rolls build drawable names from diceTheme.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setDiceTheme();
	}
	
	
	
	/**
	 * Counts the dice not held in the given state object, from 0 to 6; it reads only the DTO, not
	 * the activity's fields.
	 */
	protected int countUnheldDice( SixDiceComputerRollStateDTO rlSt){
		
		int k = 0;
		// how many are unheld?		
		if( ! rlSt.isHoldDice1() )
			k++;
		if( ! rlSt.isHoldDice2() )
			k++;
		if( ! rlSt.isHoldDice3() )
			k++;
		if( ! rlSt.isHoldDice4() )
			k++;
		if( ! rlSt.isHoldDice5() )
			k++;
		if( ! rlSt.isHoldDice6() )
			k++;
		return k;
	 }
	
	/**
	 * Joins the six values into one string in die order; for values 1, 5, 5, 2, 6, 3 the key is
	 * "155263".
	 */
	protected String getRollKey(){
		return 	String.valueOf(die1Value)+	String.valueOf(die2Value)+
				String.valueOf(die3Value)+	String.valueOf(die4Value)+
				String.valueOf(die5Value)+	String.valueOf(die6Value);
	
	}
	
	/**
	 * Marks all six dice of the given state object as held; it changes only the DTO.
	 */
	protected void holdAllDice( SixDiceComputerRollStateDTO rlSt){
		
		rlSt.setHoldDice1(true);
		rlSt.setHoldDice2(true);
		rlSt.setHoldDice3(true);
		rlSt.setHoldDice4(true);
		rlSt.setHoldDice5(true);
		rlSt.setHoldDice6(true);
		
	}
	
	/**
	 * Gives a new value from DiceUtils.randomInt(1, 6) to each die not held in the DTO; held dice
	 * keep their values.
	 */
	protected void randomizeDice( SixDiceComputerRollStateDTO rlSt){
		
		if( ! rlSt.isHoldDice1() )
			rlSt.setDice1( DiceUtils.randomInt(1, 6) );
		if( ! rlSt.isHoldDice2() )
			rlSt.setDice2( DiceUtils.randomInt(1, 6) );
		if( ! rlSt.isHoldDice3() )
			rlSt.setDice3( DiceUtils.randomInt(1, 6) );
		if( ! rlSt.isHoldDice4() )
			rlSt.setDice4( DiceUtils.randomInt(1, 6) );
		if( ! rlSt.isHoldDice5() )
			rlSt.setDice5( DiceUtils.randomInt(1, 6) );
		if( ! rlSt.isHoldDice6() )
			rlSt.setDice6( DiceUtils.randomInt(1, 6) );
	
	 }
	
	/**
	 * Draws new values for unheld dice in the activity's fields; the views change only when the
	 * roll is later shown.
	 */
	protected void rerollUnheldDice(){
			
			// When all six are held, clearDiceHighlights resets every held flag, so every check
			// below passes and all six dice get new values.
			if(die1Held &&
			   die2Held &&
			   die3Held &&
			   die4Held &&
			   die5Held &&
			   die6Held){
				clearDiceHighlights();			
			}
			
			// Each die is checked on its own; a held die keeps its value.
			if(  !die1Held )
				die1Value = DiceUtils.randomInt(1, 6);
			if(  !die2Held )
				die2Value = DiceUtils.randomInt(1, 6);
			if(  !die3Held )
				die3Value = DiceUtils.randomInt(1, 6);	
			if(  !die4Held )
				die4Value = DiceUtils.randomInt(1, 6);
			if(  !die5Held )
				die5Value = DiceUtils.randomInt(1, 6);
			if(  !die6Held )
				die6Value = DiceUtils.randomInt(1, 6);
		}
	
	
	/**
	 * Reverse of selectDie1: it hides the highlight, clears the flag, sets the not-selected speech
	 * text and puts back a description of just the value.
	 */
	protected void deselectDie1(){
		
		die1Highlight.setVisibility(View.INVISIBLE);
		die1Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die1Image.setContentDescription(String.valueOf(die1Value) );
	}
	protected void selectDie1(){
		
		die1Highlight.setVisibility(View.VISIBLE);
		die1Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die1Image.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected) ));
	}
	protected void deselectDie2(){
		
		die2Highlight.setVisibility(View.INVISIBLE);
		die2Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die2Image.setContentDescription(String.valueOf(die2Value) );
	}
	protected void selectDie2(){
		
		die2Highlight.setVisibility(View.VISIBLE);
		die2Held = true;
		speechText = resources.getString(R.string.vo_selected);
		die2Image.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected) ));
	}
	protected void deselectDie3(){
		
		die3Highlight.setVisibility(View.INVISIBLE);
		die3Held = false;
		speechText = resources.getString(R.string.vo_not_selected);
		die3Image.setContentDescription(String.valueOf(die3Value) );
	}
}
