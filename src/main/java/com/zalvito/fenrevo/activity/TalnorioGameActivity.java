package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.TalnorioGameDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.talnorio.TalnorioScorecardFragment;
import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

/**
 * Talnorio game screen. Each of the five dice has a held flag, a value, an image, a selected marker
 * and a highlight marker, and all five are kept in step.
 */
public class TalnorioGameActivity extends BaseGameActivity implements GameEventListener {
    // -------------------------------------------------------------------------
    // CONSTANTS
    // -------------------------------------------------------------------------
    private static final int ROLL_DIE_DELAY = 75;

    // -------------------------------------------------------------------------
    // ANIMATIONS
    // -------------------------------------------------------------------------
    Animation rollAnimation1, rollAnimation2, rollAnimation3, rollAnimation4, rollAnimation5;

    // -------------------------------------------------------------------------
    // VIEWS
    // -------------------------------------------------------------------------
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
    View highlightMarker1;
    View highlightMarker2;
    View highlightMarker3;
    View highlightMarker4;
    View highlightMarker5;

    // -------------------------------------------------------------------------
    // INSTANCE DATA
    // -------------------------------------------------------------------------
    TalnorioGameDTO gameDto = null;
    boolean held1 = false;
    boolean held2 = false;
    boolean held3 = false;
    boolean held4 = false;
    boolean held5 = false;
    int dieValue1 = 0;
    int dieValue2 = 0;
    int dieValue3 = 0;
    int dieValue4 = 0;
    int dieValue5 = 0;
    int faceCount1 = 0;
    int faceCount2 = 0;
    int faceCount3 = 0;
    int faceCount4 = 0;
    int faceCount5 = 0;
    int faceCount6 = 0;
    String moveMessage;

    // -------------------------------------------------------------------------
    // LISTS
    // -------------------------------------------------------------------------
    private List<String> possibleMoves;
    private List<String> rollHints;

    // -------------------------------------------------------------------------
    // AUDIO
    // -------------------------------------------------------------------------
    MediaPlayer blipSound;
    MediaPlayer dingSound;
    MediaPlayer clickSound;

    // -------------------------------------------------------------------------
    // TEXTS
    // -------------------------------------------------------------------------
    TextView messageView;

    // -------------------------------------------------------------------------
    // OVERRIDES / IMPLEMENTED INTERFACE METHODS
    // -------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talnorio_game);
        // get the resources
        app = (FenreVoApplication)getApplication();
        requestListener = this;
        clickListener = this;
        handler = new Handler();
        layoutInflater = getLayoutInflater();
        resources = getResources();
        // get whole bundle
        Intent i = getIntent();
        // All game extras live in a nested bundle under this key. A launch intent without extras
        // throws NullPointerException here.
        fragmentArgs = i.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        // get the game parcelable
        game = (Game)fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
        gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
        // set the background
        navBar.setBackgroundResource(R.drawable.talnorio_background);
        // set the nav bar image for bonus or normal games
        if(game.bonusGame)
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_bonus_nav_bar));
        else
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_nav_bar));
        // load the roll animations
        rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        // Each die loads its own Animation instance from the same resource, so each die runs its
        // own copy of the roll animation.
        rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        // load the fade in and fade out animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // retrieve the serialized game information
        loadGameDetails();
        // initialize the views
        initViews(savedInstanceState);
        // handle the game status
        handleGameStatus();
        // restore the local state
        restoreLocalState();
        // set the dice
        if(!game.myTurn){
            // When it is not my turn, the opponent's saved roll is drawn and a refresh is posted
            // at once. On my turn the dice are drawn only when a local save exists; otherwise they
            // stay hidden until the first roll.
            configureAllDice();
            // refresh the game for updates immediately after creation
            handler.post(refreshRunnable);
        } else {
            if(game.localSave)
                configureAllDice();
        }
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // All three releases share one try. An exception from one, such as a null player when
        // loadSoundEffects did not run, skips the remaining releases.
        try{
            blipSound.release();
            dingSound.release();
            clickSound.release();
        }catch(Exception e){

        }
        super.onDestroy();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
    /**
     * Any positive roundScore plays the ding. Zero or less plays the click, the only one of the
     * two wrapped in a try.
     */
    @Override
    protected void onClickFeedback(View view) {
        // enable the hold button
        holdButton.setEnabled(true);
        // for all buttons:
        if(app.soundOn){
            // check to see if they are earning points
            if(roundScore > 0){
                dingSound.start();
            } else {
                try{
                    clickSound.start();
                }catch(Exception e){
                    // eat it
                }
            }
        }
    }
    /**
     * Only the displayed score includes countChange; game.myTotalPoints itself is not changed
     * here.
     */
    @Override
    public void onCountChanged(int countChange) {
        // add the awarded points
        scoreboardFragment.setMyScore((int)game.myTotalPoints + countChange);
    }
    @Override
    protected void onAnimationsDone() {
        // immediately initialize the countdown/progress
        onCountdown(4);
        onProgressUpdate(0);
    }
    @Override
    protected void showTheirScorecard() {

    }
    @Override
    protected void onDiceCleared() {
        // immediately hide all the dice
        hideDiceViews();
    }
    @Override
    protected void onCountdown(int millisUntilFinished) {

    }
    @Override
    protected void onFiveOfKindBonus() {

    }
    /**
     * A tie shows only the tied dialog; the scoreboard result is set in the win and loss branches.
     */
    @Override
    protected void onGameFinished() {
        // reset the roll buttons for bonus games
        if(game.bonusGame){
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }
        rollButton.setText(R.string.roll);
        // compare scores
        if(game.myTotalPoints > game.theirTotalPoints){
            showWonDialog();
            String myMessage = resources.getString(R.string.you_won);
            scoreboardFragment.showMyScoreAndStatus(game.myTotalPoints, myMessage);
        }else if(game.theirTotalPoints > game.myTotalPoints){
            showLostDialog();
            String theirMessage = resources.getString(R.string.you_lost);
            scoreboardFragment.showMyScoreAndStatus(game.myTotalPoints, theirMessage);
        }else if(game.theirTotalPoints == game.myTotalPoints){
            showTiedDialog();
        }
    }
    /**
     * Each outcome shows its dialog, posts the result to the scoreboard and then calls
     * acknowledgeGameResult.
     */
    @Override
    protected void onGameOverWithDialog() {
        // reset the roll buttons for bonus games
        if(game.bonusGame){
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }
        rollButton.setText(R.string.roll);
        // compare scores
        if(game.myTotalPoints > game.theirTotalPoints){
            showWonDialog();
            String myMessage = resources.getString(R.string.you_won);
            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalPoints, myMessage);
            acknowledgeGameResult();
        }else if(game.theirTotalPoints > game.myTotalPoints){
            showLostDialog();
            String theirMessage = resources.getString(R.string.you_lost);
            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalPoints, theirMessage);
            acknowledgeGameResult();
        }else if(game.theirTotalPoints == game.myTotalPoints){
            showTiedDialog();
            String tiedMessage = resources.getString(R.string.you_tied);
            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalPoints, tiedMessage);
            acknowledgeGameResult();
        }
    }
    @Override
    protected void loadSoundEffects() {
        blipSound = MediaPlayer.create(this, R.raw.play_blip);
        dingSound = MediaPlayer.create(this, R.raw.dingding);
        clickSound = MediaPlayer.create(this, R.raw.click);
    }
    protected void onProgressUpdate(int progress) {
        // not currently used

    }
    @Override
    protected void showPossibleMovesDialog() {
        moveMessage = "";
        // get the message
        if(possibleMoves != null && !possibleMoves.isEmpty()){
            moveMessage = TextUtils.join("\n", possibleMoves);
        }else{
            moveMessage = resources.getString(R.string.vo_no_possible_moves);
        }
        // When it is not my turn, the wait message replaces any move list.
        if(!game.myTurn)
            moveMessage = resources.getString(R.string.vo_please_wait_for_your_turn);
        // display it
        showMessageDialog(moveMessage);
    }
    /**
     * Order matters here. numRolls is counted before the dice change, and the faces are counted
     * only after rollUnheldDice so hasFiveOfAKind sees the new values. The fireworks and medal
     * need all five dice on one face and helperFragment.canRecordTalnorio() to be true. The roll
     * string is stored last, once all five values are final.
     */
    @Override
    protected void onRollAction() {
        // disable the bonus roll button in any case
        bonusRollButtonLayout.setEnabled(false);
        // if we are selecting possible moves, make sure they are turned off
        helperFragment.undoSelection();
        // count the roll
        game.numRolls++;
        // disable all buttons
        helperFragment.disableAllButtons();
        // start the roll
        rollUnheldDice();
        countFaces();
        // check for talnorio and award the medal
        if(hasFiveOfAKind() && helperFragment.canRecordTalnorio()){
            handler.postDelayed(fireworkRunnable, 750);
            // award the medal
            DiceUtils.awardMedal("medalbalut", 0);
        }
        // enable all unselected buttons
        enableUnheldDice();
        // reveal the dice
        scheduleDiceReveals();
        // set the roll details
        game.myRollDetail = buildRollDetail();
    }
    /**
     * Adds the points awarded by the scorecard to the total and saves its state into gameDetails.
     * It then clears all holds so the next round starts with every die free.
     */
    @Override
    protected void onScoreHook() {
        // award the points from the helper fragment
        game.myTotalPoints += helperFragment.getLastAwarded();
        // disable the buttons
        helperFragment.disableAllButtons();
        // save the local details
        game.gameDetails = helperFragment.saveGame();
        // unselect all dice
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        // disable all dice and show the selection markers
        resetDiceForRoll();
        // disable button if bonus and no roll left
        if(game.bonusGame && rollCount == 3)
            bonusRollButtonLayout.setEnabled(false);
        if(app.soundOn){
            blipSound.start();
        }
    }
    /**
     * Sets numRolls back to 0, which updateRollControls reads through rollCount.
     */
    @Override
    protected void onRoundReset() {
        // tell the fragment to clear any selection
        helperFragment.resetSelection();
        // set the number of rolls to 0
        game.numRolls = 0;
    }
    @Override
    protected void onRoundStarted() {
        // update the scoreboard
        scoreboardFragment.resetForGame(game);
        scoreboardFragment.setTheirScore(game.theirTotalPoints);
        // reset the main and bonus buttons
        if(game.bonusGame){
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }
        rollButton.setText(R.string.roll);
        // roundCount advances here only while isStarter is set. Otherwise the scoreboard just
        // shows the current count.
        if(isStarter){
            game.roundCount++;
            // update the scoreboard
            scoreboardFragment.setRoundNumber((int)game.roundCount);
        }else
            scoreboardFragment.setRoundNumber((int)game.roundCount);
        // set the opponent's roll details if any
        helperFragment.updateOpponentRoll(game);
    }
    @Override
    protected void showOpenSpots() {
        // Hints are joined one per line. When it is not my turn, the wait message replaces them,
        // and it is spoken after 100 ms.
        speechText = "";
        // get the message of the moves
        if(rollHints != null && !rollHints.isEmpty())
            speechText = TextUtils.join("\n", rollHints);
        else
            speechText = resources.getString(R.string.vo_roll_dice);
        // if not myturn, set the toast
        if(!game.myTurn)
            speechText = resources.getString(R.string.vo_please_wait_for_your_turn);
        // display the relevant info
        handler.postDelayed(speakMessageRunnable, 100);
    }
    @Override
    protected void spendGold() {

    }
    @Override
    protected void onRoundHook() {

    }
    /**
     * discretePoints becomes roundScore, which decides in onClickFeedback whether the ding or the
     * click plays.
     */
    @Override
    public void onRangeChanged(int progress, int discretePoints) {
        holdButton.setEnabled(true);
        roundScore = discretePoints;
        game.myRoll = progress;
    }
    /**
     * The roll controls are updated after a 1 s delay, not at once.
     */
    @Override
    protected void onRefreshRequested() {
        handler.postDelayed(refreshRollTask, 1000L);
    }
    /**
     * Rebuilds the roll state from the saved game. rollCount mirrors numRolls, and the hold button
     * stays off until a scoring choice re-enables it.
     */
    @Override
    protected void onStateLoaded() {
        // disable the hold button
        holdButton.setEnabled(false);
        roundScore = (int)game.myLastRoundScore;
        rollCount = (int)game.numRolls;
        // Parse first: countFaces reads the die values that parseRollDetail fills in.
        parseRollDetail();
        countFaces();
        // update the roll controls
        updateRollControls();
    }
    /**
     * The stored list feeds the move dialog and the spoken moves.
     */
    @Override
    public void onListLoaded(List<String> list) {
        // save the list of selections
        possibleMoves = list;
    }
    /**
     * The stored list feeds the roll prompt.
     */
    @Override
    public void onListUpdated(List<String> list) {
        // save the updated list of hints
        rollHints = list;
    }

    // -------------------------------------------------------------------------
    // CUSTOM METHODS
    // -------------------------------------------------------------------------
    protected void loadGameDetails(){
        // deserialize the game information
        if(game.gameDetails != null){
            // A missing gameDetails gives an empty DTO. A Jackson failure is only printed and
            // leaves gameDto as it was, null on first load. Unknown JSON fields are ignored rather
            // than failing the read.
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // configure the object mapper for failing on unknown properties
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                gameDto = objectMapper.readValue(game.gameDetails, TalnorioGameDTO.class);
                // check if a new game is ready
                if (app.userId.longValue() != gameDto.getUserIDInvited().longValue()) {
                    // This runs when the current user is not the invited user. If the invited id
                    // is null, longValue throws NullPointerException, which none of these catches
                    // handles. On my turn the round count also advances here, before
                    // onRoundStarted.
                    isStarter = true;
                    // increase the number of rounds if it's my turn to roll/play
                    if(game.myTurn)
                        game.roundCount++;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            gameDto = new TalnorioGameDTO();
        }
    }
    /**
     * The turn reset and the intro speech both run at 1 s. The next-move status follows at 2 s,
     * after both.
     */
    @Override
    protected void endTurn(){
        // start the runnable to set the status of player's turn to match server state
        handler.postDelayed(resetTurnRunnable, 1000L);
        // speak the intro message
        handler.postDelayed(speakStatusRunnable, 1000L);
        // show the next move
        handler.postDelayed(sendStatusRunnable, 2000L);
    }
    /**
     * A held die keeps its last value; only free dice get a new one.
     */
    private void rollUnheldDice(){
        // get a random number between 1 and 6
        if(!held1)
            dieValue1 = DiceUtils.randomInt(1, 6);
        if(!held2)
            dieValue2 = DiceUtils.randomInt(1, 6);
        if(!held3)
            dieValue3 = DiceUtils.randomInt(1, 6);
        if(!held4)
            dieValue4 = DiceUtils.randomInt(1, 6);
        if(!held5)
            dieValue5 = DiceUtils.randomInt(1, 6);
    }
    /**
     * The counts are rebuilt from zero on every call, so they always describe the current five
     * values. A value outside 1 to 6, such as the initial 0, counts nowhere, so the counts can add
     * up to less than 5. For example, 3, 3, 5, 1, 3 gives faceCount3 = 3, faceCount5 = 1 and
     * faceCount1 = 1. The result is pushed to helperFragment every time.
     */
    private void countFaces(){
        // initialize the values
        faceCount1 = faceCount2 = faceCount3 = faceCount4 = faceCount5 = faceCount6 = 0;
        // build the list
        ArrayList<Integer> roll = new ArrayList<Integer>();
        roll.add(dieValue1);
        roll.add(dieValue2);
        roll.add(dieValue3);
        roll.add(dieValue4);
        roll.add(dieValue5);
        // count the faces
        for(int value: roll){
            switch(value){
                case 1:
                    faceCount1++;
                    break;
                case 2:
                    faceCount2++;
                    break;
                case 3:
                    faceCount3++;
                    break;
                case 4:
                    faceCount4++;
                    break;
                case 5:
                    faceCount5++;
                    break;
                case 6:
                    faceCount6++;
                    break;
                default:
                    break;
            }
        }
        helperFragment.setDiceCounts(faceCount1, faceCount2, faceCount3, faceCount4, faceCount5, faceCount6);
    }
    /**
     * Every value from a roll is a single digit, so the result is always 5 characters in die
     * order. For example, the dice 3, 3, 5, 1, 3 give "33513", which parseRollDetail splits back
     * one character per die.
     */
    private String buildRollDetail(){
        // build a string from the values
        String detail = String.valueOf(dieValue1) +
                String.valueOf(dieValue2) +
                String.valueOf(dieValue3) +
                String.valueOf(dieValue4) +
                String.valueOf(dieValue5);
        return detail;
    }
    /**
     * Valid only after countFaces has run for the current values.
     */
    private boolean hasFiveOfAKind(){
        // return true if any of the faces have a total count of 5
        return faceCount1 == 5 || faceCount2 == 5 || faceCount3 == 5 ||
                faceCount4 == 5 || faceCount5 == 5 || faceCount6 == 5;
    }
    /**
     * Held dice stay disabled so their hold cannot change after the roll.
     */
    private void enableUnheldDice(){
        // enable all the buttons that are not held
        if(!held1)
            diceImage1.setEnabled(true);
        if(!held2)
            diceImage2.setEnabled(true);
        if(!held3)
            diceImage3.setEnabled(true);
        if(!held4)
            diceImage4.setEnabled(true);
        if(!held5)
            diceImage5.setEnabled(true);
    }
    /**
     * All dice stay disabled until enableUnheldDice runs after the next roll. Every selected
     * marker is shown and every highlight is cleared to match the cleared holds.
     */
    private void resetDiceForRoll(){
        // deselect all the dice
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        // disable all dice buttons for the roll interval
        diceImage1.setEnabled(false);
        selectedMarker1.setVisibility(View.VISIBLE);
        highlightMarker1.setVisibility(View.INVISIBLE);
        diceImage2.setEnabled(false);
        selectedMarker2.setVisibility(View.VISIBLE);
        highlightMarker2.setVisibility(View.INVISIBLE);
        diceImage3.setEnabled(false);
        selectedMarker3.setVisibility(View.VISIBLE);
        highlightMarker3.setVisibility(View.INVISIBLE);
        diceImage4.setEnabled(false);
        selectedMarker4.setVisibility(View.VISIBLE);
        highlightMarker4.setVisibility(View.INVISIBLE);
        diceImage5.setEnabled(false);
        selectedMarker5.setVisibility(View.VISIBLE);
        highlightMarker5.setVisibility(View.INVISIBLE);
    }
    private void configureDie1(){
        // The drawable name is app.diceName followed by the face digit. getIdentifier returns 0
        // when no drawable has that name.
        String key = app.diceName + dieValue1;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage1);
        configureDie(diceImage1, selectedMarker1, highlightMarker1);
    }
    private void configureDie2(){
        String key = app.diceName + dieValue2;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage2);
        configureDie(diceImage2, selectedMarker2, highlightMarker2);
    }
    private void configureDie3(){
        String key = app.diceName + dieValue3;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage3);
        configureDie(diceImage3, selectedMarker3, highlightMarker3);
    }
    private void configureDie4(){
        String key = app.diceName + dieValue4;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage4);
        configureDie(diceImage4, selectedMarker4, highlightMarker4);
    }
    private void configureDie5(){
        String key = app.diceName + dieValue5;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage5);
        configureDie(diceImage5, selectedMarker5, highlightMarker5);
    }
    /**
     * Always makes the die visible. When it is not my turn, the die is disabled and both markers
     * are shown. On my turn the die is enabled and the markers keep their current visibility.
     */
    private void configureDie(ImageView die, View selectedMarker, View highlightMarker){
        die.setVisibility(View.VISIBLE);
        // if it not my turn, disable all the fields
        if(!game.myTurn){
            die.setEnabled(false);
            selectedMarker.setVisibility(View.VISIBLE);
            highlightMarker.setVisibility(View.VISIBLE);
        }else{
            die.setEnabled(true);
        }
    }
    /**
     * Draws from the dieValue fields, so they must already hold the parsed roll. Nothing is drawn
     * when the saved roll is null or empty.
     */
    private void configureAllDice(){
        // update the state of the buttons
        String rollDetail = game.myRollDetail;
        if(rollDetail != null && !rollDetail.isEmpty()){
            configureDie1();
            configureDie2();
            configureDie3();
            configureDie4();
            configureDie5();
        }
    }
    /**
     * The button text shows rollCount, for example 2 after two rolls. Fewer than 3 rolls keeps the
     * normal button enabled. At exactly 3, only a bonus game with gold above 0 swaps in an enabled
     * bonus button. Past 3 in a bonus game, the bonus button is shown disabled. Every other case,
     * including 3 rolls in a normal game, disables the roll button.
     */
    private void updateRollControls(){
        // update the button text to show how many rolls left/used
        String buttonText = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
        rollButton.setText(buttonText);
        // In the branch for more than 3 rolls, myBonusRolls is set to 1 unless unlimitedActive is
        // set.
        if(rollCount < 3){
            rollButton.setEnabled(true);
        } else if(rollCount == 3 && game.bonusGame && app.gold > 0){
            // swap the roll button for the bonus roll button
            rollButton.setVisibility(View.GONE);
            bonusRollButtonLayout.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setEnabled(true);
            bonusRollImage.setVisibility(View.INVISIBLE);
        } else if(rollCount > 3 && game.bonusGame){
            // if unlimited rolls aren't active, turn off bonus
            if(!unlimitedActive)
                game.myBonusRolls = 1;
            // turn off the normal roll button
            rollButton.setVisibility(View.GONE);
            // show the bonus button disabled to indicate no more rolls
            bonusRollImage.setVisibility(View.INVISIBLE);
            bonusRollButtonLayout.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setEnabled(false);
        } else {
            // no rolls left
            rollButton.setEnabled(false);
        }
    }

    /**
     * Reads game.myRollDetail back into the five die values, one character per die, in the order
     * buildRollDetail wrote them. A non-empty string shorter than 5 characters throws
     * StringIndexOutOfBoundsException. A null or empty string leaves the current values untouched.
     */
    private void parseRollDetail(){
        // get the roll details from the game object
        String rollDetail = game.myRollDetail;
        if(rollDetail != null && !rollDetail.isEmpty()){
            // iterate the roll detail parsing each into the relevant value
            for(int i = 0; i < 5; i++){
                // Character.getNumericValue gives -1 for a character with no numeric value and 10
                // or more for letters. countFaces then counts such a value on no face.
                int value = Character.getNumericValue(rollDetail.charAt(i));
                switch (i){
                    case 0:
                        dieValue1 = value;
                        break;
                    case 1:
                        dieValue2 = value;
                        break;
                    case 2:
                        dieValue3 = value;
                        break;
                    case 3:
                        dieValue4 = value;
                        break;
                    case 4:
                        dieValue5 = value;
                        break;
                    default:
                        break;
                }
            }
        }
    }
    // tasks that reveal each die
    final Runnable showDie1Task = new Runnable() {
        @Override
        public void run() {
            showDie1();
        }
    };
    final Runnable showDie2Task = new Runnable() {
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

    /**
     * Die 1 is drawn at once and every later unheld die waits one more ROLL_DIE_DELAY step, so
     * held dice leave no gap. With dice 1 and 3 held, die 2 shows at 0 ms, die 4 at 75 ms and die
     * 5 at 150 ms; count ends at 3, so finishRevealTask runs at 3 * 75 + 1000 = 1225 ms. With all
     * five held, count stays 0 and only finishRevealTask runs, at 1000 ms.
     */
    private void scheduleDiceReveals(){
        // show all the dice sequentially with a delay between
        int count = 0;
        if(!held1){
            showDie1();
            count++;
        }
        if(!held2){
            handler.postDelayed(showDie2Task, count * ROLL_DIE_DELAY);
            count++;
        }
        if(!held3){
            handler.postDelayed(showDie3Task, count * ROLL_DIE_DELAY);
            count++;
        }
        if(!held4){
            handler.postDelayed(showDie4Task, count * ROLL_DIE_DELAY);
            count++;
        }
        if(!held5){
            handler.postDelayed(showDie5Task, count * ROLL_DIE_DELAY);
            count++;
        }
        // schedule a task to run one second after the last die is revealed
        handler.postDelayed(finishRevealTask, (count * ROLL_DIE_DELAY) + 1000);
    }
    /**
     * The content description is always set. The spoken value is appended to speechBuilder only
     * when voDiceOn is set.
     */
    private void showDie1(){
        String key = app.diceName + dieValue1;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage1);
        diceImage1.setVisibility(View.VISIBLE);
        diceImage1.startAnimation(rollAnimation1);
        // store values for accessibility
        if(app.voDiceOn)
            speechBuilder.append(String.valueOf(dieValue1) + "\n");
        // This holds only the plain value; toggleDieSelection appends the selected text when the
        // die is held.
        diceImage1.setContentDescription(String.valueOf(dieValue1));
    }
    private void showDie2(){
        String key = app.diceName + dieValue2;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage2);
        diceImage2.setVisibility(View.VISIBLE);
        diceImage2.startAnimation(rollAnimation2);
        // store values for accessibility
        if(app.voDiceOn)
            speechBuilder.append(String.valueOf(dieValue2) + "\n");
        diceImage2.setContentDescription(String.valueOf(dieValue2));
    }
    private void showDie3(){
        String key = app.diceName + dieValue3;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage3);
        diceImage3.setVisibility(View.VISIBLE);
        diceImage3.startAnimation(rollAnimation3);
        // store values for accessibility
        if(app.voDiceOn)
            speechBuilder.append(String.valueOf(dieValue3) + "\n");
        diceImage3.setContentDescription(String.valueOf(dieValue3));
    }
    private void showDie4(){
        String key = app.diceName + dieValue4;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage4);
        diceImage4.setVisibility(View.VISIBLE);
        diceImage4.startAnimation(rollAnimation4);
        // store values for accessibility
        if(app.voDiceOn)
            speechBuilder.append(String.valueOf(dieValue4) + "\n");
        diceImage4.setContentDescription(String.valueOf(dieValue4));
    }
    private void showDie5(){
        String key = app.diceName + dieValue5;
        // get the id for resource
        int resourceId = getResources().getIdentifier(key, "drawable", getPackageName());
        // get the bitmap
        ResourceImageSize sizedId = new ResourceImageSize(resourceId, 200, 200);
        // place it in the image
        store.loadImage(sizedId, diceImage5);
        diceImage5.setVisibility(View.VISIBLE);
        diceImage5.startAnimation(rollAnimation5);
        // store values for accessibility
        if(app.voDiceOn)
            speechBuilder.append(String.valueOf(dieValue5) + "\n");
        diceImage5.setContentDescription(String.valueOf(dieValue5));
    }
    /**
     * Runs once the last die has been revealed. It restores the scorecard, shows the moves and
     * then adds them to the spoken text, in that order.
     */
    final Runnable finishRevealTask = new Runnable() {
        @Override
        public void run() {
            // restore the states of the fields from the saved local information
            helperFragment.restoreSavedStates();
            helperFragment.showPossibleMoves();
            // add the possible moves to the floating message
            appendPossibleMoves();
        }
    };
    final Runnable refreshRollTask = new Runnable() {
        @Override
        public void run() {
            // update the game roll controls
            updateRollControls();
        }
    };
    /**
     * Adds to speechBuilder only when voHintsOn is set. An empty or missing list speaks
     * the no-moves message instead of the list.
     */
    private void appendPossibleMoves(){
        if(app.voHintsOn){
            if(possibleMoves == null || possibleMoves.isEmpty()){
                speechBuilder.append(resources.getString(R.string.vo_no_possible_moves));
            } else {
                speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
            }
        }
    }
    final Runnable speakMovesTask = new Runnable() {
        @Override
        public void run() {
            appendPossibleMoves();
        }
    };

    /**
     * whichDie must be 1 to 5. Any other value changes no die, but the click still plays and the
     * previous speechText is spoken again.
     */
    @Override
    protected void toggleDieSelection(int whichDie){
        if(app.soundOn){
            try{
                clickSound.start();
            }catch(Exception e){
                // eat it
            }
        }
        switch(whichDie){
            case 1:
                if(!held1){
                    highlightMarker1.setVisibility(View.VISIBLE);
                    held1 = true;
                    // set control state
                    speechText = resources.getString(R.string.vo_selected);
                    // dieValue1 + the string is int-to-String concatenation, so a 4 reads as "4"
                    // followed by the selected text.
                    diceImage1.setContentDescription(String.valueOf(dieValue1 + resources.getString(R.string.vo_selected)));
                }else{
                    highlightMarker1.setVisibility(View.INVISIBLE);
                    held1 = false;
                    // set control state
                    speechText = resources.getString(R.string.vo_not_selected);
                    diceImage1.setContentDescription(String.valueOf(dieValue1));
                }
                break;
            case 2:
                if(!held2){
                    highlightMarker2.setVisibility(View.VISIBLE);
                    held2 = true;
                    // set control state
                    speechText = resources.getString(R.string.vo_selected);
                    diceImage2.setContentDescription(String.valueOf(dieValue2 + resources.getString(R.string.vo_selected)));
                }else{
                    highlightMarker2.setVisibility(View.INVISIBLE);
                    held2 = false;
                    // set control state
                    speechText = resources.getString(R.string.vo_not_selected);
                    diceImage2.setContentDescription(String.valueOf(dieValue2));
                }
                break;
            case 3:
                if(!held3){
                    highlightMarker3.setVisibility(View.VISIBLE);
                    held3 = true;
                    // set control state
                    speechText = resources.getString(R.string.vo_selected);
                    diceImage3.setContentDescription(String.valueOf(dieValue3 + resources.getString(R.string.vo_selected)));
                }else{
                    highlightMarker3.setVisibility(View.INVISIBLE);
                    held3 = false;
                    // set control state
                    speechText = resources.getString(R.string.vo_not_selected);
                    diceImage3.setContentDescription(String.valueOf(dieValue3));
                }
                break;
            case 4:
                if(!held4){
                    highlightMarker4.setVisibility(View.VISIBLE);
                    held4 = true;
                    // set control state
                    speechText = resources.getString(R.string.vo_selected);
                    diceImage4.setContentDescription(String.valueOf(dieValue4 + resources.getString(R.string.vo_selected)));
                }else{
                    highlightMarker4.setVisibility(View.INVISIBLE);
                    held4 = false;
                    // set control state
                    speechText = resources.getString(R.string.vo_not_selected);
                    diceImage4.setContentDescription(String.valueOf(dieValue4));
                }
                break;
            case 5:
                if(!held5){
                    highlightMarker5.setVisibility(View.VISIBLE);
                    held5 = true;
                    // set control state
                    speechText = resources.getString(R.string.vo_selected);
                    diceImage5.setContentDescription(String.valueOf(dieValue5 + resources.getString(R.string.vo_selected)));
                }else{
                    highlightMarker5.setVisibility(View.INVISIBLE);
                    held5 = false;
                    // set control state
                    speechText = resources.getString(R.string.vo_not_selected);
                    diceImage5.setContentDescription(String.valueOf(dieValue5));
                }
                break;
        }
        // The short delay lets the new speechText be in place before speakMessageRunnable runs.
        handler.postDelayed(speakMessageRunnable, 50);
    }

    /**
     * Hides every die with both markers, not just the faces.
     */
    private void hideDiceViews(){
        // hide the dice
        diceImage1.setVisibility(View.INVISIBLE);
        selectedMarker1.setVisibility(View.INVISIBLE);
        highlightMarker1.setVisibility(View.INVISIBLE);
        diceImage2.setVisibility(View.INVISIBLE);
        selectedMarker2.setVisibility(View.INVISIBLE);
        highlightMarker2.setVisibility(View.INVISIBLE);
        diceImage3.setVisibility(View.INVISIBLE);
        selectedMarker3.setVisibility(View.INVISIBLE);
        highlightMarker3.setVisibility(View.INVISIBLE);
        diceImage4.setVisibility(View.INVISIBLE);
        selectedMarker4.setVisibility(View.INVISIBLE);
        highlightMarker4.setVisibility(View.INVISIBLE);
        diceImage5.setVisibility(View.INVISIBLE);
        selectedMarker5.setVisibility(View.INVISIBLE);
        highlightMarker5.setVisibility(View.INVISIBLE);
    }
    /**
     * Each call builds a new dialog. The dismiss button uses this activity's click listener.
     */
    private void showMessageDialog(String message){
        // show the dialog and set the message text
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
        dismissButton = (Button)possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        dismissButton.setOnClickListener(this);
        dismissButton.setTypeface(app.fontGrobold);
        messageView = (TextView)possibleMovesDialog.findViewById(R.id.possible_moves_message);
        messageView.setTypeface(app.fontGrobold);
        messageView.setText(message);
        dialogTitle = (TextView)possibleMovesDialog.findViewById(R.id.possible_moves_title);
        dialogTitle.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // init the base class views
        super.initViews(savedInstanceState);
        // initialize the button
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
        highlightMarker1 = (View)findViewById(R.id.dice_highlight_1);
        highlightMarker2 = (View)findViewById(R.id.dice_highlight_2);
        highlightMarker3 = (View)findViewById(R.id.dice_highlight_3);
        highlightMarker4 = (View)findViewById(R.id.dice_highlight_4);
        highlightMarker5 = (View)findViewById(R.id.dice_highlight_5);
        // initialize the bonus roll buttons
        bonusRollButtonLayout = (RelativeLayout)findViewById(R.id.button_roll_bonus);
        // set typefaces
        TextView rollText = (TextView)findViewById(R.id.bonus_roll_text);
        rollText.setTypeface(app.fontGrobold);
        rollText = (TextView)findViewById(R.id.one_gold_bonus_text);
        rollText.setTypeface(app.fontGrobold);
        // set listeners for clicks
        bonusRollButtonLayout.setOnClickListener(this);
        // Check that the activity is using the layout version
        // with the fragment-container FrameLayout
        if (findViewById(R.id.scorecard_fragment_container) != null) {
            // If we're being restored from a previous state, only add
            // the fragment when there is none yet
            if (savedInstanceState != null) {
                helperFragment = (TalnorioScorecardFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.scorecard_fragment_container);
                if (helperFragment == null){
                    // Create a new Fragment to be placed in the activity layout
                    // and set the arguments
                    (helperFragment = new TalnorioScorecardFragment()).setArguments(fragmentArgs);
                    // Add the fragment to the 'fragment_container' FrameLayout
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.scorecard_fragment_container, helperFragment).commit();
                }
                // A restored activity that already has the scorecard returns here, so a second one
                // is never added.
                return;
            }
            // Create a new Fragment to be placed in the activity layout
            // and set the arguments
            (helperFragment = new TalnorioScorecardFragment()).setArguments(fragmentArgs);
            // Add the fragment to the 'fragment_container' FrameLayout
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.scorecard_fragment_container, helperFragment).commit();
        }
    }
}
