/*
 * Base activity for a local game with six dice: it keeps each die's face value and held flag, and
 * keeps the matching image, selected overlay and highlight views in step with them. A roll is two
 * steps. rollDice2 draws new values for the unheld dice. rollUnheldDice then reveals those dice
 * one after another, each with its own animation, and appends the values to the spoken output when
 * dice voice-over is on. The select, unselect and setDieNHeld methods change the held flags, the
 * overlays and the accessibility descriptions. saveRollState and restoreRollState move all twelve
 * values through a FarkleRollStateDTO that is stored on the game as a JSON string.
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

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;

public abstract class BaseSixDiceGameLocalActivity extends BaseGameLocalActivity{

	/**
	 * Views are looked up in setupViews, so every method that touches them must run after it.
	 */
	ImageView diceImage1;
	ImageView diceImage2;
	ImageView diceImage3;
	ImageView diceImage4;
	ImageView diceImage5;
	ImageView diceImage6;
	View diceSelected1;
	View diceSelected2;
	View diceSelected3;
	View diceSelected4;
	View diceSelected5;
	View diceSelected6;
	
	View diceHighlight1;
	View diceHighlight2;
	View diceHighlight3;
	View diceHighlight4;
	View diceHighlight5;
	View diceHighlight6;
	
	/**
	 * Face values stay 0 until the first roll or restore; each is appended to the drawable prefix
	 * to pick the die's image.
	 */
	int dice1 = 0;
	int dice2 =0;
	int dice3 = 0;
	int dice4 = 0;
	int dice5 = 0;
	int dice6 = 0;
	
	/**
	 * True while the player keeps that die; a held die is skipped by rollDice2 and rollUnheldDice,
	 * so its value carries into the next roll.
	 */
	boolean isDie1Held = false;
	boolean isDie2Held = false;
	boolean isDie3Held = false;
	boolean isDie4Held = false;
	boolean isDie5Held = false;
	boolean isDie6Held = false;
	
	/**
	 * Each die gets its own instance of the same roll animation, so the dice animate independently
	 * when their reveals are staggered.
	 */
	Animation dieAnimation1;
	Animation dieAnimation2;
	Animation dieAnimation3;
	Animation dieAnimation4;
	Animation dieAnimation5;
	Animation dieAnimation6;
	
	/**
	 * Created on the first saveRollState and reused after that; restoreRollState reads it without
	 * a null check.
	 */
	FarkleRollStateDTO stateDTO;
	
	// number of dice started so far in the current roll; each one is delayed by 75 ms more
	int currentRollDuration = 0;

	public BaseSixDiceGameLocalActivity() {
		new Runnable() {

			public void run() {
				showDie1();
			}
		};
	}
	
	@Override

	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		
		// Each die loads the same animation resource as a separate object, so no two dice share
		// one Animation instance.
		dieAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		dieAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		dieAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		dieAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		dieAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		dieAnimation6 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		
		diceImage1 = (ImageView)findViewById(R.id.dice_1);
		// The activity itself handles die clicks, but every die starts disabled, so taps are
		// ignored until updateDiceEnabled or setDieNHeld enables them.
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
    	
    	diceImage6 = (ImageView)findViewById(R.id.dice_6);
    	diceImage6.setOnClickListener(this);
    	diceImage6.setEnabled(false);
    
    	diceSelected1 = findViewById(R.id.dice_selected_1);
    	diceSelected2 = findViewById(R.id.dice_selected_2);
    	diceSelected3 = findViewById(R.id.dice_selected_3);
    	diceSelected4 = findViewById(R.id.dice_selected_4);
    	diceSelected5 = findViewById(R.id.dice_selected_5);
    	diceSelected6 = findViewById(R.id.dice_selected_6);
    	
    	diceHighlight1 = findViewById(R.id.dice_highlight_1);
    	diceHighlight2 = findViewById(R.id.dice_highlight_2);
    	diceHighlight3 = findViewById(R.id.dice_highlight_3);
    	diceHighlight4 = findViewById(R.id.dice_highlight_4);
    	diceHighlight5 = findViewById(R.id.dice_highlight_5);
    	diceHighlight6 = findViewById(R.id.dice_highlight_6);
    

	}
	
	/**
	 * Die 1 is the only die revealed directly rather than through a posted Runnable, so it appears
	 * at once when rollUnheldDice runs.
	 */
	private void showDie1(){
		// The drawable name is the theme prefix followed by the face value, so a value of 4 picks
		// the prefix's resource ending in "4", at 200 by 200.
		String drawableName = app.diceName + dice1;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage1);

		diceImage1.setVisibility(View.VISIBLE);
		diceImage1.startAnimation(dieAnimation1);
		
		// Each revealed value goes on its own line of the speech text, in reveal order, only when
		// dice voice-over is on.
		if(app.voDiceOn){
			speechBuilder.append(dice1 + "\n");
		}
		
		// The content description is just the digit here; the held variants add the selected
		// string to it.
		diceImage1.setContentDescription(String.valueOf(dice1));
		
	}
	
	private void showDie2(){
		String drawableName = app.diceName + dice2;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage2);
		
		diceImage2.setVisibility(View.VISIBLE);
		diceImage2.startAnimation(dieAnimation2);
		
		if(app.voDiceOn){
			speechBuilder.append(dice2 + "\n");
		}
		
		diceImage2.setContentDescription(String.valueOf(dice2));
	}
	
	/**
	 * Stored in a field so rollUnheldDice can post the same instance with a delay through the
	 * handler.
	 */
	final Runnable showDie2Runnable = new Runnable() {   

		public void run() {
			showDie2();
		}
	};
	
	
	private void showDie3(){
		String drawableName = app.diceName + dice3;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage3);
		
		
		diceImage3.setVisibility(View.VISIBLE);
		diceImage3.startAnimation(dieAnimation3);
		
		if(app.voDiceOn){
			speechBuilder.append(dice3 + "\n");
		}
		
		diceImage3.setContentDescription(String.valueOf(dice3));
	}
	
	/**
	 * Posted by rollUnheldDice after the dice before it have been started.
	 */
	final Runnable showDie3Runnable = new Runnable() {   

		public void run() {
			showDie3();
		}
	};
	
	
	private void showDie4(){
		String drawableName = app.diceName + dice4;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage4);
		
		diceImage4.setVisibility(View.VISIBLE);
		diceImage4.startAnimation(dieAnimation4);
		
		if(app.voDiceOn){
			speechBuilder.append(dice4 + "\n");
		}
		
		diceImage4.setContentDescription(String.valueOf(dice4));
	}
	
	/**
	 * Posted by rollUnheldDice, delayed by 75 ms for each unheld die started before it.
	 */
	final Runnable showDie4Runnable = new Runnable() {   

		public void run() {
			showDie4();
		}
	};
	
	private void showDie5(){
		String drawableName = app.diceName + dice5;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage5);
		
		
		diceImage5.setVisibility(View.VISIBLE);
		diceImage5.startAnimation(dieAnimation5);
		
		if(app.voDiceOn){
			speechBuilder.append(dice5 + "\n");
		}
		
		diceImage5.setContentDescription(String.valueOf(dice5));
	}
	
	/**
	 * Posted by rollUnheldDice, delayed by 75 ms for each unheld die started before it.
	 */
	final Runnable showDie5Runnable = new Runnable() {   

		public void run() {
			showDie5();
		}
	};
	
	private void showDie6(){
		String drawableName = app.diceName + dice6;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage6);

		diceImage6.setVisibility(View.VISIBLE);
		diceImage6.startAnimation(dieAnimation6);
		
		if(app.voDiceOn){
			speechBuilder.append(dice6 + "\n");
		}
		
		diceImage6.setContentDescription(String.valueOf(dice6));
		
	}
	
	/**
	 * Last in the stagger; when all six dice are unheld it is posted at 5 * 75 = 375 ms.
	 */
	final Runnable showDie6Runnable = new Runnable() {   

		public void run() {
			showDie6();
		}
	};
	
	/**
	 * Makes the die visible either way. A held die is disabled and shows both overlays. An unheld
	 * die is only re-enabled, and its overlays keep whatever visibility they already had.
	 */
	private void showDieHeldState(ImageView die, View selected, View highlight, boolean held){
		die.setVisibility(View.VISIBLE);
		if(held){
			die.setEnabled(false);
			selected.setVisibility(View.VISIBLE);
			highlight.setVisibility(View.VISIBLE);
		}else{
			die.setEnabled(true);
		}
	}
	
	/**
	 * Clears every hold as it hides each die and its selected overlay.
	 */
	protected void hideAllDice(){
		//D1
		diceImage1.setVisibility(View.INVISIBLE);
		diceSelected1.setVisibility(View.INVISIBLE);
		
		// The held flag is read before it is cleared, so only highlights of dice that were held
		// get hidden; other highlights keep their current visibility.
		if(isDie1Held){
			diceHighlight1.setVisibility(View.INVISIBLE);
		}
		isDie1Held = false;
		
		//D2
		diceImage2.setVisibility(View.INVISIBLE);
		diceSelected2.setVisibility(View.INVISIBLE);
		
		if(isDie2Held){
			diceHighlight2.setVisibility(View.INVISIBLE);
		}
		isDie2Held = false;
		
		//D3
		diceImage3.setVisibility(View.INVISIBLE);
		diceSelected3.setVisibility(View.INVISIBLE);
		
		if(isDie3Held){
			diceHighlight3.setVisibility(View.INVISIBLE);
		}
		isDie3Held = false;
		
		//D4
		diceImage4.setVisibility(View.INVISIBLE);
		diceSelected4.setVisibility(View.INVISIBLE);
		
		if(isDie4Held){
			diceHighlight4.setVisibility(View.INVISIBLE);
		}
		isDie4Held = false;
		
		//D5
		diceImage5.setVisibility(View.INVISIBLE);
		diceSelected5.setVisibility(View.INVISIBLE);
		
		if(isDie5Held){
			diceHighlight5.setVisibility(View.INVISIBLE);
		}
		isDie5Held = false;
		
		//D6
		diceImage6.setVisibility(View.INVISIBLE);
		diceSelected6.setVisibility(View.INVISIBLE);
		
		if(isDie6Held){
			diceHighlight6.setVisibility(View.INVISIBLE);
		}
		isDie6Held = false;
		
	}
	
	/**
	 * Clears every hold, disables all six dice, shows each selected overlay and hides each
	 * highlight. The dice stay untappable until something enables them again.
	 */
	protected void resetDiceSelection(){
		isDie1Held = false;
		isDie2Held = false;
		isDie3Held = false;
		isDie4Held = false;
		isDie5Held = false;
		isDie6Held = false;
		
		diceImage1.setEnabled(false);
		diceSelected1.setVisibility(View.VISIBLE);
		diceHighlight1.setVisibility(View.INVISIBLE);
		
		diceImage2.setEnabled(false);
		diceSelected2.setVisibility(View.VISIBLE);
		diceHighlight2.setVisibility(View.INVISIBLE);
		
		diceImage3.setEnabled(false);
		diceSelected3.setVisibility(View.VISIBLE);
		diceHighlight3.setVisibility(View.INVISIBLE);
		
		diceImage4.setEnabled(false);
		diceSelected4.setVisibility(View.VISIBLE);
		diceHighlight4.setVisibility(View.INVISIBLE);
		
		diceImage5.setEnabled(false);
		diceSelected5.setVisibility(View.VISIBLE);
		diceHighlight5.setVisibility(View.INVISIBLE);
		
		diceImage6.setEnabled(false);
		diceSelected6.setVisibility(View.VISIBLE);
		diceHighlight6.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both branches just store the argument in isDie1Held. The method then reloads the face image
	 * for the current dice1 value, so dice1 must be set before this call, as restoreRollState
	 * does.
	 */
	protected void setDie1Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie1Held = isHeldDice1;
		}else{
			isDie1Held = false;
		}
		
		String drawableName = app.diceName + dice1;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage1);
		showDieHeldState(diceImage1, diceSelected1, diceHighlight1, isHeldDice1);
	
		if(isHeldDice1 == true){
			// The selected string is appended to the digit, so a held die showing 5 reads as "5"
			// followed by that string.
			diceImage1.setContentDescription(String.valueOf(dice1 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage1.setContentDescription(String.valueOf(dice1));
		}
		
	}
	
	/**
	 * Same steps as setDie1Held, for die 2: store the flag, reload the image, apply the held state
	 * and set the description.
	 */
	protected void setDie2Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie2Held = isHeldDice1;
		}else{
			isDie2Held = false;
		}
		
		String drawableName = app.diceName + dice2;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage2);
		showDieHeldState(diceImage2, diceSelected2, diceHighlight2, isHeldDice1);
	
		if(isHeldDice1 == true){
			diceImage2.setContentDescription(String.valueOf(dice2 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage2.setContentDescription(String.valueOf(dice2));
		}
		
	}

	
	/**
	 * Same steps as setDie1Held, for die 3.
	 */
	protected void setDie3Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie3Held = isHeldDice1;
		}else{
			isDie3Held = false;
		}
		
		String drawableName = app.diceName + dice3;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage3);
		showDieHeldState(diceImage3, diceSelected3, diceHighlight3, isHeldDice1);
	
		if(isHeldDice1 == true){
			diceImage3.setContentDescription(String.valueOf(dice3 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage3.setContentDescription(String.valueOf(dice3));
		}
		
	}
	
	/**
	 * Same steps as setDie1Held, for die 4.
	 */
	protected void setDie4Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie4Held = isHeldDice1;
		}else{
			isDie4Held = false;
		}
		
		String drawableName = app.diceName + dice4;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage4);
		showDieHeldState(diceImage4, diceSelected4, diceHighlight4, isHeldDice1);
	
		if(isHeldDice1 == true){
			diceImage4.setContentDescription(String.valueOf(dice4 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage4.setContentDescription(String.valueOf(dice4));
		}
		
	}
	
	/**
	 * Same steps as setDie1Held, for die 5.
	 */
	protected void setDie5Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie5Held = isHeldDice1;
		}else{
			isDie5Held = false;
		}
		
		String drawableName = app.diceName + dice5;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage5);
		showDieHeldState(diceImage5, diceSelected5, diceHighlight5, isHeldDice1);
	
		if(isHeldDice1 == true){
			diceImage5.setContentDescription(String.valueOf(dice5 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage5.setContentDescription(String.valueOf(dice5));
		}
		
	}
	
	/**
	 * Same steps as setDie1Held, for die 6.
	 */
	protected void setDie6Held(boolean isHeldDice1) {
		if(isHeldDice1 == true){
			isDie6Held = isHeldDice1;
		}else{
			isDie6Held = false;
		}
		
		String drawableName = app.diceName + dice6;
		ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 200, 200);
		store.loadImage(image, diceImage6);
		showDieHeldState(diceImage6, diceSelected6, diceHighlight6, isHeldDice1);
	
		if(isHeldDice1 == true){
			diceImage6.setContentDescription(String.valueOf(dice6 + resources.getString(R.string.vo_selected)));
		}else{
			diceImage6.setContentDescription(String.valueOf(dice6));
		}
		
	}
	
	/**
	 * Unheld dice become tappable. Held dice are disabled and show their selected overlay. The
	 * highlight views are not changed here.
	 */
	protected void updateDiceEnabled(){
		if(!isDie1Held){
			diceImage1.setEnabled(true);
		}else{
			diceImage1.setEnabled(false);
			diceSelected1.setVisibility(View.VISIBLE);
		}
		
		if(!isDie2Held){
			diceImage2.setEnabled(true);
		}else{
			diceImage2.setEnabled(false);
			diceSelected2.setVisibility(View.VISIBLE);
		}
		
		if(!isDie3Held){
			diceImage3.setEnabled(true);
		}else{
			diceImage3.setEnabled(false);
			diceSelected3.setVisibility(View.VISIBLE);
		}
		
		if(!isDie4Held){
			diceImage4.setEnabled(true);
		}else{
			diceImage4.setEnabled(false);
			diceSelected4.setVisibility(View.VISIBLE);
		}
		
		if(!isDie5Held){
			diceImage5.setEnabled(true);
		}else{
			diceImage5.setEnabled(false);
			diceSelected5.setVisibility(View.VISIBLE);
		}
		
		if(!isDie6Held){
			diceImage6.setEnabled(true);
		}else{
			diceImage6.setEnabled(false);
			diceSelected6.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Changes the flag, the highlight and the description only. The enabled state and the selected
	 * overlay stay as they are, so the die remains tappable and can be selected again.
	 */
	protected void unselectDie1(){
		isDie1Held = false;
		
		diceHighlight1.setVisibility(View.INVISIBLE);
		// The announcement text is replaced on every select or unselect, so only the most recent
		// toggle is announced.
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage1.setContentDescription(String.valueOf(dice1));
		
	}
	
	/**
	 * Mirrors unselectDie1: sets the hold and shows the highlight, and the description gains the
	 * selected string.
	 */
	protected void selectDie1(){
		isDie1Held = true;
		
		diceHighlight1.setVisibility(View.VISIBLE);
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage1.setContentDescription(String.valueOf(dice1 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as unselectDie1, for die 2.
	 */
	protected void unselectDie2(){
		isDie2Held = false;
		
		diceHighlight2.setVisibility(View.INVISIBLE);
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage2.setContentDescription(String.valueOf(dice2));
	}
	
	/**
	 * Same as selectDie1, for die 2.
	 */
	protected void selectDie2(){
		isDie2Held = true;
		
		diceHighlight2.setVisibility(View.VISIBLE);
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage2.setContentDescription(String.valueOf(dice2 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as unselectDie1, for die 3.
	 */
	protected void unselectDie3(){
		isDie3Held = false;
		
		diceHighlight3.setVisibility(View.INVISIBLE);
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage3.setContentDescription(String.valueOf(dice3));
	}
	
	/**
	 * Same as selectDie1, for die 3.
	 */
	protected void selectDie3(){
		isDie3Held = true;
		
		diceHighlight3.setVisibility(View.VISIBLE);
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage3.setContentDescription(String.valueOf(dice3 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as unselectDie1, for die 4.
	 */
	protected void unselectDie4(){
		isDie4Held = false;
		
		diceHighlight4.setVisibility(View.INVISIBLE);
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage4.setContentDescription(String.valueOf(dice4));
	}
	
	/**
	 * Same as selectDie1, for die 4.
	 */
	protected void selectDie4(){
		isDie4Held = true;
		
		diceHighlight4.setVisibility(View.VISIBLE);
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage4.setContentDescription(String.valueOf(dice4 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as unselectDie1, for die 5.
	 */
	protected void unselectDie5(){
		isDie5Held = false;
		
		diceHighlight5.setVisibility(View.INVISIBLE);
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage5.setContentDescription(String.valueOf(dice5));
	}
	
	/**
	 * Same as selectDie1, for die 5.
	 */
	protected void selectDie5(){
		isDie5Held = true;
		
		diceHighlight5.setVisibility(View.VISIBLE);
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage5.setContentDescription(String.valueOf(dice5 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as unselectDie1, for die 6.
	 */
	protected void unselectDie6(){
		isDie6Held = false;
		
		diceHighlight6.setVisibility(View.INVISIBLE);
		announcementText = resources.getString(R.string.vo_not_selected);
		
		diceImage6.setContentDescription(String.valueOf(dice6));
	}
	
	/**
	 * Same as selectDie1, for die 6, with the highlight shown before the flag is set; the result
	 * is the same.
	 */
	protected void selectDie6(){
		diceHighlight6.setVisibility(View.VISIBLE);
		isDie6Held = true;
		
		announcementText = resources.getString(R.string.vo_selected);
		
		diceImage6.setContentDescription(String.valueOf(dice6 + resources.getString(R.string.vo_selected)));
	}
	
	/**
	 * Copies all six values and holds into the DTO, then serializes it to JSON with Jackson and
	 * stores the string on the game.
	 */
	protected void saveRollState(){
		if(stateDTO == null){
			stateDTO = new FarkleRollStateDTO();
		}
		
		stateDTO.setDice1(dice1);
		stateDTO.setHoldDice1(isDie1Held);
		
		stateDTO.setDice2(dice2);
		stateDTO.setHoldDice2(isDie2Held);
		
		stateDTO.setDice3(dice3);
		stateDTO.setHoldDice3(isDie3Held);
		
		stateDTO.setDice4(dice4);
		stateDTO.setHoldDice4(isDie4Held);
		
		stateDTO.setDice5(dice5);
		stateDTO.setHoldDice5(isDie5Held);
		
		stateDTO.setDice6(dice6);
		stateDTO.setHoldDice6(isDie6Held);
		
		// On any serialization exception the stack trace is printed and game.localRollState keeps
		// its previous value, while stateDTO already holds the new values.
		try {
			
			ObjectMapper mapper = new ObjectMapper();
			String output = mapper.writeValueAsString(stateDTO);
			game.localRollState = output;
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Works from the in-memory stateDTO and does not parse game.localRollState, so stateDTO must
	 * be non-null when this is called.
	 */
	protected void restoreRollState(){
		
		// Each value is assigned before its setDieNHeld call, because that call builds the image
		// and description from the current value.
		dice1 = stateDTO.getDice1();
		setDie1Held(stateDTO.isHoldDice1());
		
		dice2 = stateDTO.getDice2();
		setDie2Held(stateDTO.isHoldDice2());
		
		dice3 = stateDTO.getDice3();
		setDie3Held(stateDTO.isHoldDice3());
		
		dice4 = stateDTO.getDice4();
		setDie4Held(stateDTO.isHoldDice4());
		
		dice5 = stateDTO.getDice5();
		setDie5Held(stateDTO.isHoldDice5());
		
		dice6 = stateDTO.getDice6();
		setDie6Held(stateDTO.isHoldDice6());
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Only generates values and leaves display to rollUnheldDice, which should follow it so the
	 * new values are shown.
	 */
	protected void rollDice2(){
		// When all six dice are held, the holds and indicators are cleared first, so the checks
		// below reroll all six dice instead of none.
		if(isDie1Held && isDie2Held && isDie3Held && isDie4Held && isDie5Held && isDie6Held){
			hideAllIndicators();
		}
		
		if(!isDie1Held){
			// Held dice keep their value. With dice 2 and 5 held, only dice 1, 3, 4 and 6 get new
			// numbers from DiceUtils.randomInt(1, 6).
			dice1 = DiceUtils.randomInt(1, 6);
		}
		
		if(!isDie2Held){
			dice2 = DiceUtils.randomInt(1, 6);
		}
		
		if(!isDie3Held){
			dice3 = DiceUtils.randomInt(1, 6);
		}
		
		if(!isDie4Held){
			dice4 = DiceUtils.randomInt(1, 6);
		}
		
		if(!isDie5Held){
			dice5 = DiceUtils.randomInt(1, 6);
		}
		
		if(!isDie6Held){
			dice6 = DiceUtils.randomInt(1, 6);
		}
	}
	
	/**
	 * Reveals only the unheld dice, spaced 75 ms apart in die order. Held dice take no slot in the
	 * spacing.
	 */
	protected void rollUnheldDice(){
		// Reset for each roll so the stagger always starts at zero delay.
		currentRollDuration = 0;
		
		if(!isDie1Held){
			showDie1();
			currentRollDuration++;
		}
		
		if(!isDie2Held){
			// With dice 1 and 3 held, die 2 is posted at 0 ms, die 4 at 75 ms, die 5 at 150 ms and
			// die 6 at 225 ms. A 0 ms post still runs after the current message, not at once.
			handler.postDelayed(showDie2Runnable, currentRollDuration * 75);
			currentRollDuration++;
		}
		
		if(!isDie3Held){
			handler.postDelayed(showDie3Runnable, currentRollDuration * 75);
			currentRollDuration++;
		}
		
		if(!isDie4Held){
			handler.postDelayed(showDie4Runnable, currentRollDuration * 75);
			currentRollDuration++;
		}
		
		if(!isDie5Held){
			handler.postDelayed(showDie5Runnable, currentRollDuration * 75);
			currentRollDuration++;
		}
		
		if(!isDie6Held){
			handler.postDelayed(showDie6Runnable, currentRollDuration * 75);
			currentRollDuration++;
		}
		
	}
	
	/**
	 * Concatenates the six values in die order, so 3, 1, 5, 5, 2, 6 becomes "315526". Before any
	 * roll it is "000000".
	 */
	protected String getDiceString(){
		return String.valueOf(dice1) + String.valueOf(dice2) + String.valueOf(dice3) + String.valueOf(dice4) + String.valueOf(dice5) + String.valueOf(dice6);
	}
	
	/**
	 * Clears every hold and hides both overlay sets. Die images and their enabled state are not
	 * changed.
	 */
	protected void hideAllIndicators(){
		isDie1Held = false;
		isDie2Held = false;
		isDie3Held = false;
		isDie4Held = false;
		isDie5Held = false;
		isDie6Held = false;
		
		diceSelected1.setVisibility(View.INVISIBLE);
		diceSelected2.setVisibility(View.INVISIBLE);
		diceSelected3.setVisibility(View.INVISIBLE);
		diceSelected4.setVisibility(View.INVISIBLE);
		diceSelected5.setVisibility(View.INVISIBLE);
		diceSelected6.setVisibility(View.INVISIBLE);
		
		diceHighlight1.setVisibility(View.INVISIBLE);
		diceHighlight2.setVisibility(View.INVISIBLE);
		diceHighlight3.setVisibility(View.INVISIBLE);
		diceHighlight4.setVisibility(View.INVISIBLE);
		diceHighlight5.setVisibility(View.INVISIBLE);
		diceHighlight6.setVisibility(View.INVISIBLE);
		
	}
	
	

}
