/*
 * Base screen for a five-dice game that keeps, for each die, a face value and a held flag
 * alongside its image, selected-marker and highlight views. setupViews binds the views and loads
 * the animations, and it must run before anything else here, because every view field is null
 * until then. Once a turn starts, rerollUnheldDice draws new values for dice that are not held,
 * and startRollAnimations then shows them one after another through the inherited handler. Select,
 * deselect and setDiceNHeld keep the flags, highlights and accessibility descriptions in step with
 * each other. saveRollState writes the values and flags as JSON into game.localRollState through a
 * FarkleRollStateDTO, and loadRollState reads them back from that same rollState object.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;

/**
 * Subclasses supply a layout that contains the dice_N, dice_selected_N and dice_highlight_N ids,
 * because setupViews looks up each of them. The dice register this activity as their click
 * listener, so the inherited type must implement View.OnClickListener.
 */
public abstract class BaseFiveDiceGameLocalActivity extends BaseGameLocalActivity {

    /**
     * dice image view 1
     */
    ImageView diceImage1;

    /**
     * Marker for a held die: prepareRoll2, updateDiceEnabled and applyHoldState show it, while
     * hideAllDice and clearSelections hide it. The same pattern holds for dice 2 to 5.
     */
    View diceSelected1;

    /**
     * Shown by selectDice1 and by applyHoldState when the die is held, and hidden by
     * deselectDice1, prepareRoll2, clearSelections and hideAllDice.
     */
    View diceHighlight1;

    /**
     * dice image view 2
     */
    ImageView diceImage2;

    View diceSelected2;

    View diceHighlight2;

    /**
     * dice image view 3
     */
    ImageView diceImage3;

    View diceSelected3;

    View diceHighlight3;

    /**
     * dice image view 4
     */
    ImageView diceImage4;

    View diceSelected4;

    View diceHighlight4;

    /**
     * dice image view 5
     */
    ImageView diceImage5;

    View diceSelected5;

    View diceHighlight5;

    /**
     * Each of the five instances is loaded from the same animation resource, so every die runs its
     * own animation object and can start at its own staggered time.
     */
    Animation rollAnimation1;
    Animation rollAnimation2;
    Animation rollAnimation3;
    Animation rollAnimation4;
    Animation rollAnimation5;

    /**
     * The value stays 0 until rerollUnheldDice or loadRollState sets it. Image lookups append it
     * to app.diceName, so a value of 3 looks up the drawable named diceName followed by "3".
     */
    int dice1Value = 0;
    int dice2Value = 0;
    int dice3Value = 0;
    int dice4Value = 0;
    int dice5Value = 0;

    /**
     * A held die is skipped by both rerollUnheldDice and startRollAnimations, so its value and
     * image stay the same across a roll.
     */
    boolean dice1Held = false;
    boolean dice2Held = false;
    boolean dice3Held = false;
    boolean dice4Held = false;
    boolean dice5Held = false;


    /**
     * Stays null until saveRollState creates it. loadRollState dereferences it without a check, so
     * it must be set before that call.
     */
    FarkleRollStateDTO rollState;

    /**
     * Counts the dice already scheduled in the current startRollAnimations call, and each step
     * adds 75 ms to the next delay.
     */
    int rollIndex = 0;

    /**
     * These runnables are posted to the handler by startRollAnimations so that each die animates
     * after its delay, on the handler's thread.
     */
    final Runnable dice2Runnable = new Runnable() {
        @Override
        public void run() {
            animateDice2();
        }
    };

    final Runnable dice3Runnable = new Runnable() {
        @Override
        public void run() {
            animateDice3();
        }
    };

    final Runnable dice4Runnable = new Runnable() {
        @Override
        public void run() {
            animateDice4();
        }
    };

    final Runnable dice5Runnable = new Runnable() {
        @Override
        public void run() {
            animateDice5();
        }
    };

    final Runnable dice1Runnable = new Runnable() {
        @Override
        public void run(){
            animateDice1();
        }
    };

    /**
     * Resolves the drawable id for the current face with getIdentifier, which returns 0 when no
     * drawable has that name. It then loads the image at 200 by 200 through store, makes the view
     * visible and starts the die's own animation. animateDice2 to animateDice5 do the same with
     * their own fields.
     */
    private void animateDice1(){

        String diceResName = app.diceName + dice1Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage1);
        diceImage1.setVisibility(View.VISIBLE);
        diceImage1.startAnimation(rollAnimation1);

        // With voice-over on, each animated die appends its value plus a newline to speechBuilder.
        // For example, unheld dice showing 3, 5 and 1 add "3\n5\n1\n" in the order their runnables
        // fire.
        if(app.voDiceOn){
            speechBuilder.append(String.valueOf(dice1Value) + "\n");

        }

        // Sets the content description to the bare number, so it replaces any "selected" suffix
        // left over from an earlier hold.
        diceImage1.setContentDescription(String.valueOf(dice1Value));
    }

    private void animateDice2(){

        String diceResName = app.diceName + dice2Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage2);
        diceImage2.setVisibility(View.VISIBLE);
        diceImage2.startAnimation(rollAnimation2);

        if(app.voDiceOn){
            speechBuilder.append(String.valueOf(dice2Value) + "\n");

        }

        diceImage2.setContentDescription(String.valueOf(dice2Value));
    }

    private void animateDice3(){

        String diceResName = app.diceName + dice3Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage3);
        diceImage3.setVisibility(View.VISIBLE);
        diceImage3.startAnimation(rollAnimation3);

        if(app.voDiceOn){
            speechBuilder.append(String.valueOf(dice3Value) + "\n");

        }

        diceImage3.setContentDescription(String.valueOf(dice3Value));
    }

    private void animateDice4(){

        String diceResName = app.diceName + dice4Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage4);
        diceImage4.setVisibility(View.VISIBLE);
        diceImage4.startAnimation(rollAnimation4);

        if(app.voDiceOn){
            speechBuilder.append(String.valueOf(dice4Value) + "\n");

        }

        diceImage4.setContentDescription(String.valueOf(dice4Value));
    }

    private void animateDice5(){

        String diceResName = app.diceName + dice5Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage5);
        diceImage5.setVisibility(View.VISIBLE);
        diceImage5.startAnimation(rollAnimation5);

        if(app.voDiceOn){
            speechBuilder.append(String.valueOf(dice5Value) + "\n");

        }

        diceImage5.setContentDescription(String.valueOf(dice5Value));
    }

    /**
     * Always makes the die visible. A held die becomes untappable and gets its marker and
     * highlight shown, while an unheld die is only re-enabled and its marker and highlight keep
     * whatever visibility they already had.
     */
    private void applyHoldState(ImageView diceImageView, View selectedView, View highlightView, boolean heldStatus){
        diceImageView.setVisibility(View.VISIBLE);

        if(heldStatus){
            diceImageView.setEnabled(false);
            selectedView.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);
        }else{
            diceImageView.setEnabled(true);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState){
        // Runs the superclass setup first, since this class relies on fields it uses later, such
        // as handler, store and resources.
        super.setupViews(savedInstanceState);

        rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);


        diceImage1 = (ImageView) findViewById(R.id.dice_1);
        diceImage1.setOnClickListener(this);
        // Every die starts disabled, so it can't be tapped before a roll; updateDiceEnabled later
        // enables the unheld ones.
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

        diceSelected1 = findViewById(R.id.dice_selected_1);
        diceSelected2 = findViewById(R.id.dice_selected_2);
        diceSelected3 = findViewById(R.id.dice_selected_3);
        diceSelected4 = findViewById(R.id.dice_selected_4);
        diceSelected5 = findViewById(R.id.dice_selected_5);

        diceHighlight1 = findViewById(R.id.dice_highlight_1);
        diceHighlight2 = findViewById(R.id.dice_highlight_2);
        diceHighlight3 = findViewById(R.id.dice_highlight_3);
        diceHighlight4 = findViewById(R.id.dice_highlight_4);
        diceHighlight5 = findViewById(R.id.dice_highlight_5);
    }

    /**
     * Call this after rerollUnheldDice so the new values are the ones drawn. Worked example: with
     * dice 2 and 4 held, die 1 animates at once and the index goes from 0 to 1. Die 3 is then
     * posted at 75 ms and die 5 at 150 ms.
     */
    protected void startRollAnimations(){
        //loop through each dice and animate with stagger
        rollIndex = 0;
        if(!dice1Held){
            animateDice1();
            rollIndex++;
        }

        if(!dice2Held){
            // If die 1 is held, the first unheld die here is posted with a delay of 0 instead of
            // running inline, so it runs after this method returns.
            handler.postDelayed(dice2Runnable, rollIndex * 75);
            rollIndex++;
        }

        if(!dice3Held){
            handler.postDelayed(dice3Runnable, rollIndex * 75);
            rollIndex++;
        }

        if(!dice4Held){
            handler.postDelayed(dice4Runnable, rollIndex * 75);
            rollIndex++;
        }

        if(!dice5Held){
            handler.postDelayed(dice5Runnable, rollIndex * 75);
            rollIndex++;
        }
    }

    /**
     * Hides every die and its marker, and hides the highlight only for dice that were held. It
     * then clears all held flags, which must happen after the checks, because clearing first would
     * make every highlight check false.
     */
    protected void hideAllDice(){
        diceImage1.setVisibility(View.INVISIBLE);
        diceSelected1.setVisibility(View.INVISIBLE);

        if(dice1Held){
            diceHighlight1.setVisibility(View.INVISIBLE);
        }
        dice1Held = false;

        diceImage2.setVisibility(View.INVISIBLE);
        diceSelected2.setVisibility(View.INVISIBLE);
        if(dice2Held){
            diceHighlight2.setVisibility(View.INVISIBLE);
        }
        dice2Held = false;

        diceImage3.setVisibility(View.INVISIBLE);
        diceSelected3.setVisibility(View.INVISIBLE);
        if(dice3Held){
            diceHighlight3.setVisibility(View.INVISIBLE);
        }
        dice3Held = false;

        diceImage4.setVisibility(View.INVISIBLE);
        diceSelected4.setVisibility(View.INVISIBLE);
        if(dice4Held){
            diceHighlight4.setVisibility(View.INVISIBLE);
        }
        dice4Held = false;

        diceImage5.setVisibility(View.INVISIBLE);
        diceSelected5.setVisibility(View.INVISIBLE);
        if(dice5Held){
            diceHighlight5.setVisibility(View.INVISIBLE);
        }
        dice5Held = false;
    }

    /**
     * Clears all held flags and disables all five dice, showing every selected marker while hiding
     * every highlight. The images and values are left as they are.
     */
    protected void prepareRoll2(){
        dice1Held = false;
        dice2Held = false;
        dice3Held = false;
        dice4Held = false;
        dice5Held = false;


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

    }

    /**
     * Sets the flag and reloads the current face without animating it, then applies the held or
     * unheld look. setDice2Held to setDice5Held follow the same steps.
     */
    protected void setDice1Held(boolean held){
        dice1Held = held;
        String diceResName = app.diceName + dice1Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);
        store.loadImage(size, diceImage1);
        applyHoldState(diceImage1, diceSelected1, diceHighlight1, held);

        if(held){
            // Adding the int to the vo_selected string joins them into text, so the description is
            // the value followed directly by that string, and String.valueOf then returns that
            // text.
            diceImage1.setContentDescription(String.valueOf(dice1Value + resources.getString(R.string.vo_selected)));
        }else{
            diceImage1.setContentDescription(String.valueOf(dice1Value));
        }
    }

    protected void setDice2Held(boolean held){
        dice2Held = held;
        String diceResName = app.diceName + dice2Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage2);
        applyHoldState(diceImage2, diceSelected2, diceHighlight2, held);

        if(held){
            diceImage2.setContentDescription(String.valueOf(dice2Value + resources.getString(R.string.vo_selected)));
        }else{
            diceImage2.setContentDescription(String.valueOf(dice2Value));
        }
    }

    protected void setDice3Held(boolean held){
        dice3Held = held;
        String diceResName = app.diceName + dice3Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);


        store.loadImage(size, diceImage3);
        applyHoldState(diceImage3, diceSelected3, diceHighlight3, held);

        if(held){
            diceImage3.setContentDescription(String.valueOf(dice3Value + resources.getString(R.string.vo_selected)));
        }else{
            diceImage3.setContentDescription(String.valueOf(dice3Value));
        }
    }

    protected void setDice4Held(boolean held){
        dice4Held = held;
        String diceResName = app.diceName + dice4Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);


        store.loadImage(size, diceImage4);
        applyHoldState(diceImage4, diceSelected4, diceHighlight4, held);

        if(held){
            diceImage4.setContentDescription(String.valueOf(dice4Value + resources.getString(R.string.vo_selected)));
        }else{
            diceImage4.setContentDescription(String.valueOf(dice4Value));
        }
    }

    protected void setDice5Held(boolean held){
        dice5Held = held;
        String diceResName = app.diceName + dice5Value;
        ResourceImageSize size = new ResourceImageSize(getResources().getIdentifier(diceResName, "drawable", getPackageName()), 200, 200);

        store.loadImage(size, diceImage5);
        applyHoldState(diceImage5, diceSelected5, diceHighlight5, held);

        if(held){
            diceImage5.setContentDescription(String.valueOf(dice5Value + resources.getString(R.string.vo_selected)));
        }else{
            diceImage5.setContentDescription(String.valueOf(dice5Value));
        }
    }

    /**
     * Each value is assigned before its setter runs, because the setter builds the image name from
     * the value field. Reversing the order would show the previous face.
     */
    protected void loadRollState(){
        dice1Value = rollState.getDice1();
        setDice1Held(rollState.isHoldDice1());

        dice2Value = rollState.getDice2();
        setDice2Held(rollState.isHoldDice2());

        dice3Value = rollState.getDice3();
        setDice3Held(rollState.isHoldDice3());

        dice4Value = rollState.getDice4();
        setDice4Held(rollState.isHoldDice4());

        dice5Value = rollState.getDice5();
        setDice5Held(rollState.isHoldDice5());
    }

    /**
     * Unheld dice become tappable, while held dice are disabled and get their selected marker
     * shown. Highlights are left unchanged.
     */
    protected void updateDiceEnabled(){
        if(!dice1Held){
            diceImage1.setEnabled(true);
        }else{
            diceImage1.setEnabled(false);
            diceSelected1.setVisibility(View.VISIBLE);
        }

        if(!dice2Held){
            diceImage2.setEnabled(true);
        }else{
            diceImage2.setEnabled(false);
            diceSelected2.setVisibility(View.VISIBLE);
        }

        if(!dice3Held){
            diceImage3.setEnabled(true);
        }else{
            diceImage3.setEnabled(false);
            diceSelected3.setVisibility(View.VISIBLE);
        }

        if(!dice4Held){
            diceImage4.setEnabled(true);
        }else{
            diceImage4.setEnabled(false);
            diceSelected4.setVisibility(View.VISIBLE);
        }

        if(!dice5Held){
            diceImage5.setEnabled(true);
        }else{
            diceImage5.setEnabled(false);
            diceSelected5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the five values with no separator, so faces 3, 1, 6, 6 and 2 give "31662". Values from
     * 0 to 6 are single digits, so the result is five characters long.
     */
    protected String getDiceValues(){
        return String.valueOf(dice1Value) + String.valueOf(dice2Value) + String.valueOf(dice3Value) + String.valueOf(dice4Value) + String.valueOf(dice5Value);
    }

    /**
     * Resets every held flag and hides all markers and highlights. The enabled state, images and
     * values are not changed.
     */
    protected void clearSelections(){
        dice1Held = false;
        dice2Held = false;
        dice3Held = false;
        dice4Held = false;
        dice5Held = false;

        diceSelected1.setVisibility(View.INVISIBLE);
        diceSelected2.setVisibility(View.INVISIBLE);
        diceSelected3.setVisibility(View.INVISIBLE);
        diceSelected4.setVisibility(View.INVISIBLE);
        diceSelected5.setVisibility(View.INVISIBLE);

        diceHighlight1.setVisibility(View.INVISIBLE);
        diceHighlight2.setVisibility(View.INVISIBLE);
        diceHighlight3.setVisibility(View.INVISIBLE);
        diceHighlight4.setVisibility(View.INVISIBLE);
        diceHighlight5.setVisibility(View.INVISIBLE);
    }

    /**
     * When all five dice are held, the selections are cleared first so that all five get new
     * values. Otherwise only the unheld dice change. Only the values are updated here, so the
     * caller animates them afterwards.
     */
    protected void rerollUnheldDice(){
        if(dice1Held && dice2Held && dice3Held && dice4Held && dice5Held){
            clearSelections();
        }

        if(!dice1Held){
            // Each unheld die gets its own call to DiceUtils.randomInt with bounds 1 and 6.
            dice1Value = DiceUtils.randomInt(1, 6);
        }

        if(!dice2Held){
            dice2Value = DiceUtils.randomInt(1, 6);

        }

        if(!dice3Held){
            dice3Value = DiceUtils.randomInt(1, 6);
        }

        if(!dice4Held){
            dice4Value = DiceUtils.randomInt(1, 6);
        }

        if(!dice5Held){
            dice5Value = DiceUtils.randomInt(1, 6);
        }
    }

    /**
     * Hides the highlight, clears the flag and sets announcementText to the not-selected string
     * for the accessibility announcement. It leaves the selected marker and the enabled state
     * alone. The other select and deselect methods mirror this for their die.
     */
    protected void deselectDice1(){
        diceHighlight1.setVisibility(View.INVISIBLE);
        dice1Held = false;

        announcementText = resources.getString(R.string.vo_not_selected);
        diceImage1.setContentDescription(String.valueOf(dice1Value));
    }

    /**
     * Shows the highlight, marks the die held and announces it as selected. The description gets
     * the same suffix that setDice1Held uses.
     */
    protected void selectDice1(){
        diceHighlight1.setVisibility(View.VISIBLE);
        dice1Held = true;
        announcementText = resources.getString(R.string.vo_selected);
        diceImage1.setContentDescription(String.valueOf(dice1Value + resources.getString(R.string.vo_selected)));
    }

    protected void deselectDice2(){
        diceHighlight2.setVisibility(View.INVISIBLE);
        dice2Held = false;
        announcementText = resources.getString(R.string.vo_not_selected);
        diceImage2.setContentDescription(String.valueOf(dice2Value));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only delegates; the view binding happens in setupViews.
        super.onCreate(savedInstanceState);
    }

    protected void selectDice2(){
        diceHighlight2.setVisibility(View.VISIBLE);
        dice2Held =true;
        announcementText = resources.getString(R.string.vo_selected);
        diceImage2.setContentDescription(String.valueOf(dice2Value + resources.getString(R.string.vo_selected)));
    }

    protected void deselectDice3(){
        diceHighlight3.setVisibility(View.INVISIBLE);
        dice3Held = false;
        announcementText = resources.getString(R.string.vo_not_selected);
        diceImage3.setContentDescription(String.valueOf(dice3Value));
    }

    protected void selectDice3(){
        diceHighlight3.setVisibility(View.VISIBLE);
        dice3Held = true;
        announcementText = resources.getString(R.string.vo_selected);
        diceImage3.setContentDescription(String.valueOf(dice3Value + resources.getString(R.string.vo_selected)));
    }

    protected void deselectDice4(){
        diceHighlight4.setVisibility(View.INVISIBLE);
        dice4Held = false;
        announcementText = resources.getString(R.string.vo_not_selected);
        diceImage4.setContentDescription(String.valueOf(dice4Value));
    }

    protected void selectDice4(){
        diceHighlight4.setVisibility(View.VISIBLE);
        dice4Held = true;
        announcementText = resources.getString(R.string.vo_selected);
        diceImage4.setContentDescription(String.valueOf(dice4Value + resources.getString(R.string.vo_selected)));
    }

    protected void deselectDice5(){
        diceHighlight5.setVisibility(View.INVISIBLE);
        dice5Held = false;
        announcementText = resources.getString(R.string.vo_not_selected);
        diceImage5.setContentDescription(String.valueOf(dice5Value));
    }

    protected void selectDice5(){
        diceHighlight5.setVisibility(View.VISIBLE);
        dice5Held = true;
        announcementText = resources.getString(R.string.vo_selected);
        diceImage5.setContentDescription(String.valueOf(dice5Value + resources.getString(R.string.vo_selected)));
    }

    /**
     * Creates the DTO on first use and reuses it afterwards, so loadRollState reads the object
     * written here. Every call overwrites all ten of its fields with the current values and flags.
     */
    protected void saveRollState(){
        if(rollState == null){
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

        try{
            // A new Jackson ObjectMapper is created on every save, and it writes the DTO as a JSON
            // string.
            ObjectMapper mapper = new ObjectMapper();
            // If serialization throws, the catches below only print the stack trace, and
            // game.localRollState keeps whatever it held before.
            game.localRollState = mapper.writeValueAsString(rollState);
        }catch(JsonGenerationException e){
            e.printStackTrace();
        }catch(JsonMappingException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }


}
