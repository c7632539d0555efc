/*
 * Runs one player's screen for a five-dice game in a tournament, where the base activity calls the
 * overridden hooks below to move through rolls, holds and rounds. Each die's value, held flag,
 * image, marks and animation sit in parallel fields numbered 1 to 5. A roll goes through
 * resetRoundDice: it rerolls the unheld dice, tallies their faces for the scorecard fragment,
 * staggers the die reveals on the handler, then asks the scorecard for possible moves. The
 * scorecard reports back through the listener callbacks, which fill the move and hint lists, the
 * roll score and the live total. The dice are saved as a five-digit string in game.myRollDetail,
 * which onCreate reads back when the game was saved locally.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Intent;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.talnorio.TalnorioTournamentScorecardFragment;
import app.dice.helpers.DiceUtils;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import images.ResourceImageSize;

import java.util.ArrayList;
import java.util.List;

public class TalnorioTournamentActivity extends BaseTournamentActivity implements AdapterView.OnItemClickListener, GameEventListener {

    /**
     * Set by onListLoaded and read by speakPossibleMoves and showPossibleMoves; when it is null or
     * empty, both use the "no possible moves" string instead.
     */
    private List<String> possibleMoves;
    /**
     * Set by onListUpdated and read by showOpenSpots, which speaks these hints or, when there are
     * none, a prompt to roll.
     */
    private List<String> hints;

    /**
     * The number in each field name picks the die, so dieImage3, selectedMark3, highlightMark3,
     * held3, dieValue3 and rollAnim3 all describe the third die.
     */
    ImageView dieImage1;
    ImageView dieImage2;
    ImageView dieImage3;
    ImageView dieImage4;
    ImageView dieImage5;

    View selectedMark1;
    View selectedMark2;
    View selectedMark3;
    View selectedMark4;
    View selectedMark5;

    View highlightMark1;
    View highlightMark2;
    View highlightMark3;
    View highlightMark4;
    View highlightMark5;
    
    /**
     * A true flag means the player has toggled the die to keep it; rollUnheldDice leaves that
     * die's value unchanged and the reveal skips it.
     */
    boolean held1 = false;
    boolean held2 = false;
    boolean held3 = false;
    boolean held4 = false;
    boolean held5 = false;
    
    /**
     * Zero until the first roll or restore, and 1 to 6 afterwards; the value also forms the
     * drawable name and the spoken text for the die.
     */
    int dieValue1 = 0;
    int dieValue2 = 0;
    int dieValue3 = 0;
    int dieValue4 = 0;
    int dieValue5 = 0;
    
    /**
     * How many of the five dice show each face, rebuilt from scratch by countDiceValues. For dice
     * 2,2,5,6,2 this gives countOf2 = 3 and countOf5 = countOf6 = 1; a die still at 0 is not
     * counted.
     */
    int countOf1 = 0;
    int countOf2 = 0;
    int countOf3 = 0;
    int countOf4 = 0;
    int countOf5 = 0;
    int countOf6 = 0;

    /**
     * onCreate loads one Animation object per die from the same resource, so each die plays its
     * own copy during a staggered reveal.
     */
    Animation rollAnim1;
    Animation rollAnim2;
    Animation rollAnim3;
    Animation rollAnim4;
    Animation rollAnim5;

    String possibleMovesText;
    TextView possibleMovesMessage;

    MediaPlayer clickSound;
    MediaPlayer blipSound;
    MediaPlayer dingSound;

    /**
     * Created in initViews and removed in onPause. Scoring, move lists and saved game details all
     * go through it, so most roll steps need it to be non-null.
     */
    TalnorioTournamentScorecardFragment scorecardFragment;

    /**
     * scheduleDieAnimations posts the tasks for dice 2 to 5 with staggered delays, while it shows
     * die 1 directly.
     */
    final Runnable showDie1Task = new Runnable() {
        public void run() {
            showDie1();
        }
    };
    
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
    /**
     * Runs once all the dice have been revealed. It first restores the saved scores on the
     * scorecard, then has it show the possible moves, and then adds those moves to the spoken
     * text.
     */
    final Runnable finishRollTask = new Runnable() {
        @Override
        public void run() {
            scorecardFragment.restoreSavedScores();
            scorecardFragment.showPossibleMoves();
            speakPossibleMoves();
        }
    };

    /**
     * Posted by updateDisplay so that the roll button label and state update one second later.
     */
    final Runnable enableRollTask = new Runnable() {
        @Override public void run() { updateRollButton(); }
    };
    final Runnable postRollDialogTask = new Runnable() {
        @Override
        public void run() {
            speakPossibleMoves();
        }
    };

    /**
     * Reads the counts, so countDiceValues must run first. Dice 4,4,4,4,4 give countOf4 = 5 and a
     * true result; any mix of faces gives false.
     */
    private boolean hasFiveOfKind() {
        return countOf1 == 5 || countOf2 == 5 || countOf3 == 5 ||
                countOf4 == 5 || countOf5 == 5 || countOf6 == 5;
    }
    
    /**
     * Each unheld die gets a new value from DiceUtils.randomInt(1, 6), and held dice keep theirs.
     * With held2 and held5 true, only dice 1, 3 and 4 change.
     */
    private void rollUnheldDice() {
        if (!held1) { dieValue1 = DiceUtils.randomInt(1, 6); }
        if (!held2) { dieValue2 = DiceUtils.randomInt(1, 6); }
        if (!held3) { dieValue3 = DiceUtils.randomInt(1, 6); }
        if (!held4) { dieValue4 = DiceUtils.randomInt(1, 6); }
        if (!held5) { dieValue5 = DiceUtils.randomInt(1, 6); }
    }
    
    /**
     * The counts are cleared first so that repeated calls do not add up across rolls. A value
     * outside 1 to 6 matches no case and is left out, and the six counts go to the scorecard in
     * face order.
     */
    private void countDiceValues() {
        countOf1 = 0; countOf2 = 0; countOf3 = 0;
        countOf4 = 0; countOf5 = 0; countOf6 = 0;
        final List<Integer> values = new ArrayList<Integer>();
        values.add(dieValue1); values.add(dieValue2); values.add(dieValue3);
        values.add(dieValue4); values.add(dieValue5);

        for (Integer value : values) {
            switch (value) {
                case 1: ++countOf1; break;
                case 2: ++countOf2; break;
                case 3: ++countOf3; break;
                case 4: ++countOf4; break;
                case 5: ++countOf5; break;
                case 6: ++countOf6; break;
            }
        }
        
        scorecardFragment.setDice(countOf1, countOf2, countOf3,
                                  countOf4, countOf5, countOf6);
    }
    
    // Adds the possible moves to the spoken text when voice-over for moves is on.
    private void speakPossibleMoves() {
        // Only the voice hints setting decides whether anything is appended; the text waits in
        // speechBuilder until the base class speaks it.
        if (app.voHintsOn) {
            if (possibleMoves != null && !possibleMoves.isEmpty()) {
                speechBuilder.append(resources.getString(R.string.vo_your_possible_moves)
                        + TextUtils.join("\n", possibleMoves));
            } else {
                speechBuilder.append(resources.getString(R.string.vo_no_possible_moves));
            }
        }
    }
    
    /**
     * Each unheld die after the first waits 75 ms for every unheld die before it. With dice 2 and
     * 4 held, die 1 shows at once, die 3 at 75 ms and die 5 at 150 ms, and finishRollTask runs at
     * 1000 + 3 × 75 = 1225 ms.
     */
    private void scheduleDieAnimations() {
        int delays = 0;

        if ( !held1 ) {
            showDie1();
            ++delays;
        }
        if ( !held2 ) {
            // If die 1 is held, delays is still 0 here, so die 2 is posted with no delay rather
            // than shown directly.
            handler.postDelayed(showDie2Task, delays * 75);
            ++delays;
        }
        if ( !held3 ) {
            handler.postDelayed(showDie3Task, delays * 75);
            ++delays;
        }
        if ( !held4 ) {
            handler.postDelayed(showDie4Task, delays * 75);
            ++delays;
        }
        if ( !held5 ) {
            handler.postDelayed(showDie5Task, delays * 75);
            ++delays;
        }

        // The extra second lets the last reveal animation play before the moves are shown. With
        // every die held, delays stays 0 and the task runs after exactly 1000 ms.
        handler.postDelayed(finishRollTask, 1000 + (delays * 75));
    }
    
    /**
     * The drawable is found by name at runtime from app.diceName followed by the value, so a
     * prefix p and a value 3 look up "p3". getIdentifier returns 0 when no such drawable exists.
     * The image loads at 200 by 200 and starts the roll animation; the value is added to the
     * speech when dice voice-over is on and set as the content description.
     */
    private void showDie1() {
        String resName = app.diceName + dieValue1;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage1);
        dieImage1.setVisibility(View.VISIBLE);
        dieImage1.startAnimation(rollAnim1);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(dieValue1) + "\n");
        }
        dieImage1.setContentDescription(String.valueOf(dieValue1));
    }
    
    /**
     * Same steps as showDie1, applied to die 2.
     */
    private void showDie2() {
        String resName = app.diceName + dieValue2;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage2);
        dieImage2.setVisibility(View.VISIBLE);
        dieImage2.startAnimation(rollAnim2);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(dieValue2) + "\n");
        }
        dieImage2.setContentDescription(String.valueOf(dieValue2));

    }
    
    /**
     * Same steps as showDie1, applied to die 3.
     */
    private void showDie3() {
        String resName = app.diceName + dieValue3;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage3);
        dieImage3.setVisibility(View.VISIBLE);
        dieImage3.startAnimation(rollAnim3);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(dieValue3) + "\n");
        }
        dieImage3.setContentDescription(String.valueOf(dieValue3));
    }
    
    /**
     * Same steps as showDie1, applied to die 4.
     */
    private void showDie4() {
        String resName = app.diceName + dieValue4;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage4);
        dieImage4.setVisibility(View.VISIBLE);
        dieImage4.startAnimation(rollAnim4);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(dieValue4) + "\n");
        }
        dieImage4.setContentDescription(String.valueOf(dieValue4));
    }
    
    /**
     * Same steps as showDie1, applied to die 5.
     */
    private void showDie5() {
        String resName = app.diceName + dieValue5;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage5);
        dieImage5.setVisibility(View.VISIBLE);
        dieImage5.startAnimation(rollAnim5);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(dieValue5) + "\n");
        }
        dieImage5.setContentDescription(String.valueOf(dieValue5));
    }
    
    /**
     * Hides each die's image and selected mark but leaves the highlight marks as they are;
     * resetTurn calls resetDiceSelection just before this, and that hides them.
     */
    private void hideAllDice() {
        dieImage1.setVisibility(View.INVISIBLE);
        selectedMark1.setVisibility(View.INVISIBLE);
        dieImage2.setVisibility(View.INVISIBLE);
        selectedMark2.setVisibility(View.INVISIBLE);
        dieImage3.setVisibility(View.INVISIBLE);
        selectedMark3.setVisibility(View.INVISIBLE);
        dieImage4.setVisibility(View.INVISIBLE);
        selectedMark4.setVisibility(View.INVISIBLE);
        dieImage5.setVisibility(View.INVISIBLE);
        selectedMark5.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Runs after a score is taken. All held flags are cleared and every die is disabled until the
     * next roll calls enableUnheldDice. The selected marks are shown and the highlights hidden.
     */
    private void resetTurnState() {
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;

        dieImage1.setEnabled(false);
        selectedMark1.setVisibility(View.VISIBLE);
        highlightMark1.setVisibility(View.INVISIBLE);
        
        dieImage2.setEnabled(false);
        selectedMark2.setVisibility(View.VISIBLE);
        highlightMark2.setVisibility(View.INVISIBLE);
        
        dieImage3.setEnabled(false);
        selectedMark3.setVisibility(View.VISIBLE);
        highlightMark3.setVisibility(View.INVISIBLE);
        
        dieImage4.setEnabled(false);
        selectedMark4.setVisibility(View.VISIBLE);
        highlightMark4.setVisibility(View.INVISIBLE);
        
        dieImage5.setEnabled(false);
        selectedMark5.setVisibility(View.VISIBLE);
        highlightMark5.setVisibility(View.INVISIBLE);
    }

    /**
     * When it is not the player's turn, the die is disabled and both marks are shown. On the
     * player's turn, the die is only enabled, and its marks stay as they were.
     */
    private void updateDie(ImageView dieImage, View selectedMark, View highlightMark) {

        dieImage.setVisibility(View.VISIBLE);

        if ( ! game.myTurn ) {

            dieImage.setEnabled(false);
            selectedMark.setVisibility(View.VISIBLE);
            highlightMark.setVisibility(View.VISIBLE);

        } else {

            dieImage.setEnabled(true);
        }
    }

    /**
     * Like showDie1 without the animation, speech or content description; applyLocalRollDetail
     * uses it to redraw a restored die in place.
     */
    private void refreshDie1() {
        String resName = app.diceName + dieValue1;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage1);
        updateDie(dieImage1, selectedMark1, highlightMark1);
    }
    /**
     * Redraws die 2 in the same way as refreshDie1.
     */
    private void refreshDie2() {
        String resName = app.diceName + dieValue2;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage2);
        updateDie(dieImage2, selectedMark2, highlightMark2);
    }
    /**
     * Redraws die 3 in the same way as refreshDie1.
     */
    private void refreshDie3() {
        String resName = app.diceName + dieValue3;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage3);
        updateDie(dieImage3, selectedMark3, highlightMark3);
    }
    /**
     * Redraws die 4 in the same way as refreshDie1.
     */
    private void refreshDie4() {
        String resName = app.diceName + dieValue4;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage4);
        updateDie(dieImage4, selectedMark4, highlightMark4);
    }
    /**
     * Redraws die 5 in the same way as refreshDie1.
     */
    private void refreshDie5() {
        String resName = app.diceName + dieValue5;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        ResourceImageSize imgSize = new ResourceImageSize(resId, 200, 200);

        this.store.loadImage(imgSize, dieImage5);
        updateDie(dieImage5, selectedMark5, highlightMark5);
    }

    // Restores the five dice from the saved roll detail digits.
    private void applyLocalRollDetail() {
        String roll = game.myRollDetail;

        // With no saved roll, the dice keep their current values and nothing is redrawn.
        if ( roll == null || roll.isEmpty() ) {
            return;
        }

        int dieValue;
        // Expects at least five digit characters, in the form encodeDiceValues writes; only the
        // first five are read.
        for (int i=0; i<5; ++i) {
            // Turns a digit character into its number, so "31564" gives 3, 1, 5, 6 and 4 to dice 1
            // to 5 in order.
            dieValue = Character.getNumericValue(roll.charAt(i));

            switch (i) {
                case 0: dieValue1 = dieValue; refreshDie1(); break;
                case 1: dieValue2 = dieValue; refreshDie2(); break;
                case 2: dieValue3 = dieValue; refreshDie3(); break;
                case 3: dieValue4 = dieValue; refreshDie4(); break;
                case 4: dieValue5 = dieValue; refreshDie5(); break;
            }
        }

    }
    
    /**
     * Builds a new dialog on each call and stores it in the shared possibleMovesDialog field. The
     * dismiss button's clicks go to this activity's click listener.
     */
    private void showPossibleMovesDialog(final String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

        dialogButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        dialogButton.setOnClickListener(this);
        dialogButton.setTypeface(app.fontGrobold);

        possibleMovesMessage = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        possibleMovesMessage.setTypeface(app.fontGrobold);
        possibleMovesMessage.setText(message);

        scoreTextView = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        scoreTextView.setTypeface(app.fontGrobold);

        possibleMovesDialog.show();
    }
    
    /**
     * Only unheld dice are enabled; a held die keeps whatever enabled state it already had.
     */
    private void enableUnheldDice() {
        if ( ! held1 ) { dieImage1.setEnabled(true); }
        if ( ! held2 ) { dieImage2.setEnabled(true); }
        if ( ! held3 ) { dieImage3.setEnabled(true); }
        if ( ! held4 ) { dieImage4.setEnabled(true); }
        if ( ! held5 ) { dieImage5.setEnabled(true); }
    }
    
    /**
     * The label formats rollCount into the roll_num string. Below 3 the button stays usable. At
     * exactly 3, in a bonus game with gold above 0 and not in local play, the button is swapped
     * for the bonus-roll view. Past 3, in a bonus game with gold at or above 0, the bonus view is
     * shown but disabled. In every other case the button is disabled, so rollCount 3 in a
     * non-bonus game ends rolling.
     */
    private void updateRollButton() {
        String numRoll = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
        rollButton.setText(numRoll);

        if ( rollCount < 3 ) {
            rollButton.setEnabled(true);

        } else if ( rollCount == 3 && game.bonusGame && app.gold > 0 && ! game.localPlay) {
            rollButton.setVisibility(View.GONE);
            bonusRollView.setVisibility(View.VISIBLE);
            bonusRollView.setEnabled(true);
            bonusRollImage.setVisibility(View.INVISIBLE);

        } else if ( rollCount > 3 && (game.bonusGame && app.gold >= 0) ) {

            if ( ! hasUnlimitedGold ) {
                // Without unlimited gold, the bonus rolls recorded for this player are set to one.
                game.myBonusRolls = 1;
            }

            rollButton.setVisibility(View.GONE);
            bonusRollImage.setVisibility(View.INVISIBLE);
            bonusRollView.setVisibility(View.VISIBLE);
            bonusRollView.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }
    }
    
    /**
     * Writes dice 1 to 5 as one digit each, so values 3,1,5,6,4 become "31564";
     * applyLocalRollDetail reads the same layout back.
     */
    private String encodeDiceValues() {
        
        String value = String.valueOf(dieValue1) + String.valueOf(dieValue2) +
                       String.valueOf(dieValue3) + String.valueOf(dieValue4) +
                       String.valueOf(dieValue5);

        return value;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View entryView,
                            int position, long id) {

    }

    /**
     * Unlike resetTurnState, this hides both kinds of mark and does not change whether the dice
     * are enabled.
     */
    private void resetDiceSelection() {
        held1 = false; held2 = false; held3 = false; held4 = false; held5 = false;
        selectedMark1.setVisibility(View.INVISIBLE); selectedMark2.setVisibility(View.INVISIBLE);
        selectedMark3.setVisibility(View.INVISIBLE); selectedMark4.setVisibility(View.INVISIBLE);
        selectedMark5.setVisibility(View.INVISIBLE); highlightMark1.setVisibility(View.INVISIBLE);
        highlightMark2.setVisibility(View.INVISIBLE); highlightMark3.setVisibility(View.INVISIBLE);
        highlightMark4.setVisibility(View.INVISIBLE); highlightMark5.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
    }

    @Override
    protected void finishRoll() {
    }

    /**
     * The steps run in a fixed order. The pending score is reverted and the buttons disabled
     * before the new values exist. The counts are rebuilt, and sent to the scorecard, before
     * hasFiveOfKind reads them. The reveal comes last.
     */
    @Override
    protected void resetRoundDice() {
        bonusRollView.setEnabled(false);
        scorecardFragment.revertPendingScore();
        scorecardFragment.disableAllButtons();

        // game.numRolls counts the rolls in this turn; resetTurn sets it back to 0, and resetDice
        // copies it into rollCount.
        ++game.numRolls;
        rollUnheldDice();
        countDiceValues();

        // Fireworks are scheduled only when the scorecard still has its talnorio entry open. A five
        // of a kind otherwise plays nothing extra.
        if ( hasFiveOfKind() ) {
            if ( scorecardFragment.isTalnorioOpen() ) {
                // The fireworks start 750 ms after the roll, partway through the staggered reveal.
                handler.postDelayed(fireworkRunnable, 750);
            }
        }

        enableUnheldDice();
        scheduleDieAnimations();

        if ( rollCount >= 2 ) {
            if ( game.bonusGame ) {
            }
        }

        // Keeping the latest dice on the game object lets applyLocalRollDetail show this roll
        // again when the game is reopened from a local save.
        String rollDetail = encodeDiceValues();
        game.myRollDetail = rollDetail;
    }

    /**
     * Sets the roll counters back to zero, restores the plain roll button, hides the bonus view
     * and clears all the dice for the next round.
     */
    @Override
    protected void resetTurn() {

        scorecardFragment.resetSelection();

        game.numRolls = 0;
        rollCount = 0;
        rollScore = 0;
        rollButton.setText(R.string.roll);
        rollButton.setVisibility(View.VISIBLE);
        bonusRollView.setEnabled(false);
        bonusRollView.setVisibility(View.GONE);
        scorecardFragment.setGame(game);

        scoreboardFragment.setRoundNumber((int) game.roundCount);
        resetDiceSelection();
        hideAllDice();

        rollButton.setEnabled(true);

        // Only a round count above 28 ends the game here: at 29 rolling is disabled and the
        // scoreboard shows the final total with "FINISHED".
        if ( game.roundCount > 28 ) {
            rollButton.setEnabled(false);
            scoreboardFragment.showFinalScore(game.myTotalPoints, "FINISHED");
        }
    }

    /**
     * Locks the roll button, resets it to its plain label and shows the dialog that marks this
     * entry as finished.
     */
    @Override
    protected void clearRound() {
        rollButton.setEnabled(false);
        rollButton.setText(R.string.roll);
        rollButton.setVisibility(View.VISIBLE);
        bonusRollView.setEnabled(false);
        bonusRollView.setVisibility(View.GONE);
        scorecardFragment.setGame(game);

        setFinishedState(View.GONE);
        showEntryFinishedDialog();
    }

    /**
     * Banks the scorecard's last score change into the player's total before disabling the
     * scorecard buttons, so that change is added once for each call.
     */
    @Override
    protected void clearHoldState() {
        game.myTotalPoints += scorecardFragment.getLastScoreDelta();
        scorecardFragment.disableAllButtons();

        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;

        resetTurnState();

        // The bonus-roll view is disabled only when the score is taken after the third roll of a
        // bonus game.
        if ( game.bonusGame && rollCount == 3 ) {
            bonusRollView.setEnabled(false);
        }
        if (app.soundOn) { blipSound.start(); }
    }

    @Override
    protected void hideDiceDetails() {
        setFinishedState(View.INVISIBLE);
        onRollAnimationEnd(0);
    }
    
    /**
     * The scorecard passes two totals: the first becomes game.myRoll and the second rollScore,
     * which showScoreExplanation later uses to choose its sound.
     */
    @Override
    public void onRangeChanged(int total, int total2) {
        holdButton.setEnabled(true);
        rollScore = total2;
        game.myRoll = total;
    }
    
    @Override
    protected void resetBonusState() {
    }

    @Override
    protected void refreshBoard() {
    }

    @Override
    protected void showRoundIntro() {
    }

    /**
     * The three runnables come from the base activity; the first two run after one second and the
     * third one second after them.
     */
    @Override
    protected void resetRoundState() {
        handler.postDelayed(createPracticeGameRunnable, 1000);
        handler.postDelayed(showMovesRunnable, 1000);
        handler.postDelayed(newGameRunnable, 2000);
    }

    /**
     * The order matters: the application, handler and resources are set before initViews, and the
     * views must exist before applyLocalRollDetail redraws any dice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talnorio_game);

        app = (FenreVoApplication) this.getApplication();
        requestListener = this;
        handler = new Handler();
        this.layoutInflater = getLayoutInflater();
        this.resources = getResources();

        // The game is unpacked from a bundle stored under the same key as the parcel inside it.
        extras = this.getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");

        // Any status other than "NEW" is compared without regard to case and counts as a game
        // already in progress.
        if ( ! game.status.equalsIgnoreCase("NEW") ) {

            // So the scoreboard shows the next round number.
            game.roundCount = game.roundCount + 1;
        }

        deletedGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

        rollAnim1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        AnimationUtils.loadAnimation(this, R.anim.fade_in);
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        
        initViews(savedInstanceState);
        
        // The saved roll is restored only for locally saved games; other games start with the dice
        // hidden at 0.
        if ( game.localSave ) {
            applyLocalRollDetail();
        }

        restoreLocalGame();

        // A timed-out game opens with rolling disabled and a dialog explaining the timeout.
        if ( game.status.equalsIgnoreCase("TIMEOUT") ) {
            disableRollButtons();
            showTimeoutDialog();
        }

    }

    /**
     * super.initViews runs first so the base activity's views are set up. Every die starts
     * disabled and is enabled only by a roll or updateDie.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        super.initViews(savedInstanceState);

        dieImage1 = (ImageView) findViewById(R.id.dice_1);
        dieImage1.setOnClickListener(this);
        dieImage1.setEnabled(false);
        
        dieImage2 = (ImageView) findViewById(R.id.dice_2);
        dieImage2.setOnClickListener(this);
        dieImage2.setEnabled(false);
        
        dieImage3 = (ImageView) findViewById(R.id.dice_3);
        dieImage3.setOnClickListener(this);
        dieImage3.setEnabled(false);
        
        dieImage4 = (ImageView) findViewById(R.id.dice_4);
        dieImage4.setOnClickListener(this);
        dieImage4.setEnabled(false);

        dieImage5 = (ImageView) findViewById(R.id.dice_5);
        dieImage5.setOnClickListener(this);
        dieImage5.setEnabled(false);

        selectedMark1 = findViewById(R.id.dice_selected_1);
        selectedMark2 = findViewById(R.id.dice_selected_2);
        selectedMark3 = findViewById(R.id.dice_selected_3);
        selectedMark4 = findViewById(R.id.dice_selected_4);
        selectedMark5 = findViewById(R.id.dice_selected_5);

        highlightMark1 = findViewById(R.id.dice_highlight_1);
        highlightMark2 = findViewById(R.id.dice_highlight_2);
        highlightMark3 = findViewById(R.id.dice_highlight_3);
        highlightMark4 = findViewById(R.id.dice_highlight_4);
        highlightMark5 = findViewById(R.id.dice_highlight_5);

        bonusRollView = (RelativeLayout) findViewById(R.id.button_roll_bonus);
        TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
        bonusRollText.setTypeface(app.fontGrobold);
        TextView oneGoldText = (TextView) findViewById(R.id.one_gold_bonus_text);
        oneGoldText.setTypeface(app.fontGrobold);
        bonusRollView.setOnClickListener(this);

        // The scorecard is added only when the layout has a container for it.
        if (findViewById(R.id.scorecard_fragment_container) != null) {

            // When re-created from a previous state, only add the fragment if it is missing.
            if (savedInstanceState != null) {
                // When restoring from saved state, a scorecard is added only if this field is
                // still null, and the method then returns without running the normal path below.
                if ( scorecardFragment == null ) {
                    scorecardFragment = new TalnorioTournamentScorecardFragment();
                    scorecardFragment.setArguments(extras);

                    getSupportFragmentManager().beginTransaction().add(R.id.scorecard_fragment_container,
                            scorecardFragment).commit();
                }
                return;
            }

            scorecardFragment = new TalnorioTournamentScorecardFragment();

            // Pass the game bundle to the fragment as arguments.
            scorecardFragment.setArguments(extras);

            getSupportFragmentManager().beginTransaction().add(R.id.scorecard_fragment_container,
                    scorecardFragment).commit();
        }
    }

    @Override
    public void onListUpdated(List<String> moves) {
        hints = moves;
    }

    @Override
    public void onListLoaded(List<String> moves) {
        possibleMoves = moves;
    }

    /**
     * The score shown is the banked total plus the scorecard's running amount, so 120 banked and
     * 25 pending show as 145.
     */
    @Override
    public void onCountChanged(int total) {
        scoreboardFragment.setMyScore((int) game.myTotalPoints + total);
    }
    
    /**
     * Joins the moves one per line, or uses the "no possible moves" string, and shows the text in
     * a new dialog.
     */
    @Override
    protected void showPossibleMoves() {
        
        possibleMovesText = "";

        if ( possibleMoves != null && !possibleMoves.isEmpty() ) {
            possibleMovesText = TextUtils.join("\n", possibleMoves);

        } else {
            possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
        }

        showPossibleMovesDialog(possibleMovesText);

    }
    
    @Override
    protected void onDestroy() {

        // Each player is released in turn; the first exception stops the remaining releases but is
        // caught, so super.onDestroy still runs.
        try {
            rollingSound.release();
            blipSound.release();
            dingSound.release();
            clickSound.release();

        } catch (Exception e) { /* */ }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Remove the scorecard fragment and return to the games screen.
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.remove(scorecardFragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();

        // Running the pending transaction now removes the fragment before finish is called.
        getSupportFragmentManager().executePendingTransactions();

        this.finish();
    }

    /**
     * The saved game details are whatever the scorecard fragment returns.
     */
    @Override
    protected String buildGameDetails() {
        return scorecardFragment.saveGameDetails();
    }

    protected void onRollAnimationEnd(int currentDie) {
    }

    @Override
    protected void setFinishedState(int visibility) { }

    /**
     * The roll button updates one second later, through enableRollTask, rather than right away.
     */
    @Override
    protected void updateDisplay() {
        handler.postDelayed(enableRollTask, 1000);
    }

    /**
     * Enables the hold button, then, with sound on, plays the ding when the roll scores above zero
     * and the click otherwise.
     */
    @Override
    protected void showScoreExplanation(View rollView) {
        holdButton.setEnabled(true);
        if (app.soundOn) {
            if (rollScore > 0) {
                dingSound.start();
            } else {
                try { clickSound.start(); } catch (Exception e) { /* */ }
            }
        }
    }

    @Override
    protected void saveState() {

        // These three players are created again only by initSpeech; a later start on a released
        // player fails, and the try blocks around the click sound absorb that.
        try {
            blipSound.release();
            dingSound.release();
            clickSound.release();

        } catch (Exception e) { /* */ }
    }

    /**
     * Rebuilds the roll state from the game object: the last round score, the number of rolls so
     * far and fresh face counts, then updates the roll button to match.
     */
    @Override
    protected void resetDice() {

        holdButton.setEnabled(false);
        rollScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;
        countDiceValues();
        updateRollButton();
    }

    /**
     * Creates the three short sound players used for holding, scoring and clicks.
     */
    @Override
    protected void initSpeech() {

        blipSound = MediaPlayer.create(this, R.raw.play_blip);
        dingSound = MediaPlayer.create(this, R.raw.dingding);
        clickSound = MediaPlayer.create(this, R.raw.click);
    }

    /**
     * Ids 1 to 5 flip the held flag of that die and show or hide its highlight. A held die's
     * content description gets the "selected" string added, and the spoken label reports the new
     * state. Any other id only plays the click and repeats the previous label.
     */
    @Override
    protected void toggleDie(int id) {

        if ( app.soundOn ) {
            try { clickSound.start(); } catch (Exception e) { /* */ }
        }

        switch (id) {
            case 1:
                if ( ! held1 ) {
                    highlightMark1.setVisibility(View.VISIBLE);
                    held1 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dieImage1.setContentDescription(String.valueOf(
                            dieValue1 + resources.getString(R.string.vo_selected)));
                } else {
                    highlightMark1.setVisibility(View.INVISIBLE);
                    held1 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dieImage1.setContentDescription(String.valueOf(dieValue1));
                }
                break;
            case 2:
                if ( ! held2 ) {
                    highlightMark2.setVisibility(View.VISIBLE);
                    held2 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dieImage2.setContentDescription(String.valueOf(
                            dieValue2 + resources.getString(R.string.vo_selected)));
                } else {
                    highlightMark2.setVisibility(View.INVISIBLE);
                    held2 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dieImage2.setContentDescription(String.valueOf(dieValue2));
                }
                break;
            case 3:
                if ( ! held3 ) {
                    highlightMark3.setVisibility(View.VISIBLE);
                    held3 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dieImage3.setContentDescription(String.valueOf(
                            dieValue3 + resources.getString(R.string.vo_selected)));
                } else {
                    highlightMark3.setVisibility(View.INVISIBLE);
                    held3 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dieImage3.setContentDescription(String.valueOf(dieValue3));
                }
                break;
            case 4:
                if ( ! held4 ) {
                    highlightMark4.setVisibility(View.VISIBLE);
                    held4 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dieImage4.setContentDescription(String.valueOf(
                            dieValue4 + resources.getString(R.string.vo_selected)));
                } else {
                    highlightMark4.setVisibility(View.INVISIBLE);
                    held4 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dieImage4.setContentDescription(String.valueOf(dieValue4));
                }
                break;
            case 5:
                if ( ! held5 ) {
                    highlightMark5.setVisibility(View.VISIBLE);
                    held5 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dieImage5.setContentDescription(String.valueOf(
                            dieValue5 + resources.getString(R.string.vo_selected)));
                } else {
                    highlightMark5.setVisibility(View.INVISIBLE);
                    held5 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dieImage5.setContentDescription(String.valueOf(dieValue5));
                }
                break;
        }

        // The label is spoken 50 ms later by a runnable from the base activity, which reads
        // tournamentLabel.
        handler.postDelayed(speakLabelRunnable, 50);
    }

    /**
     * Speaks the open hints one per line, or a prompt to roll when there are none.
     */
    @Override
    protected void showOpenSpots() {

        tournamentLabel = "";

        if ( hints != null && ! hints.isEmpty() ) {
            tournamentLabel = TextUtils.join("\n", hints);
        } else {
            tournamentLabel = resources.getString(R.string.vo_roll_dice);
        }

        // When it is not the player's turn, the wait message replaces the hint text.
        if ( ! game.myTurn ) {
            tournamentLabel = resources.getString(R.string.vo_please_wait_for_your_turn);
        }

        handler.postDelayed(speakLabelRunnable, 100);
    }

}
