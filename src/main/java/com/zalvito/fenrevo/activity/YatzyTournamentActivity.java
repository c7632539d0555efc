/*
 * Runs one player's turns of a five-dice Yatzy game on a tournament screen built on
 * BaseTournamentActivity. Each die has its own set of fields: a value, a held flag, an image and
 * two overlay views. A roll goes through resetRoundDice: it rerolls the unheld dice, counts each
 * face and passes the counts to YatzyScorecardFragment, then shows the dice one by one on handler
 * delays before the scorecard buttons are enabled. A saved turn comes back through resetDice,
 * which reads game.myRollDetail back into the dice. The scorecard reports possible moves through
 * the ItemsListener callbacks, which feed spoken hints and a dialog; onCreate must run initViews
 * before any die method, because those methods use the view fields.
 */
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

import java.util.ArrayList;
import java.util.List;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;
import app.talnorio.YatzyScorecardFragment;

/**
 * Passes itself to setOnClickListener for the dice, the bonus-roll view and the dialog button, so
 * the class must also be a View.OnClickListener through its superclass; onItemClick does nothing
 * here.
 */
public class YatzyTournamentActivity extends BaseTournamentActivity implements AdapterView.OnItemClickListener, ItemsListener {


     /**
      * Overlay for die 1 (the four after it match dice 2 to 5); resetDiceForRoll and setupDie show
      * it, and clearSelections and hideAllDice hide it.
      */
     View selectedDice1;


     View selectedDice2;


     View selectedDice3;


     View selectedDice4;


     View selectedDice5;


     /**
      * Highlight for die 1; it is visible while die 1 is held (see toggleDie) or, through
      * setupDie, whenever it is not this player's turn.
      */
     View highlight1;

     View highlight2;


     View highlight3;


     View highlight4;


     View highlight5;


     ImageView dice1;


     ImageView dice2;


     ImageView dice3;


     ImageView dice4;


     ImageView dice5;


     /**
      * Each die gets its own Animation instance, even though all five are loaded from the same
      * resource, so the five dice can animate at the same time.
      */
     Animation rollAnim1;


     Animation rollAnim2;


     Animation rollAnim3;


     Animation rollAnim4;


     Animation rollAnim5;


     /**
      * Set in initViews; it stays null if the layout has no scorecard container, and most turn
      * methods here call it.
      */
     YatzyScorecardFragment scorecardFragment;


    /**
     * The three players are created in initSpeech and released in onDestroy; sounds play only when
     * app.soundOn is true.
     */
    MediaPlayer blipSound;


    MediaPlayer dingSound;


    MediaPlayer clickSound;


    /**
     * A true flag keeps that die for the next roll: rerollUnheldDice, enableUnheldDice and
     * scheduleDiceReveal all skip held dice.
     */
    boolean held1 = false;
    boolean held2 = false;
    boolean held3 = false;
    boolean held4 = false;
    boolean held5 = false;


    /**
     * Face values; they are 0 until a roll or a restore sets them, and the drawable name for a die
     * is app.diceName followed by its value.
     */
    int die1 = 0;
    int die2 = 0;
    int die3 = 0;
    int die4 = 0;
    int die5 = 0;


    /**
     * Number of dice showing each face; updateCounts rebuilds them from zero, and they add up to 5
     * when every die holds a value from 1 to 6.
     */
    int countOnes = 0;
    int countTwos = 0;
    int countThrees = 0;
    int countFours = 0;
    int countFives = 0;
    int countSixes = 0;


     /**
      * Set by onItemsLoaded and null until the first callback; showPossibleMoves treats null (no
      * roll yet) differently from an empty list (no moves).
      */
     List<String> possibleMoves;


     /**
      * Set by onItemsUpdated and read only by showOpenSpots to build the spoken label.
      */
     List<String> otherPossibleMoves;


     TextView movesMessage;


     String possibleMovesText;


    /**
     * Releases every hold and hides both overlays; die images and their enabled state stay as they
     * are.
     */
    private void clearSelections() {
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        selectedDice1.setVisibility(View.INVISIBLE);
        selectedDice2.setVisibility(View.INVISIBLE);
        selectedDice3.setVisibility(View.INVISIBLE);
        selectedDice4.setVisibility(View.INVISIBLE);
        selectedDice5.setVisibility(View.INVISIBLE);
        highlight1.setVisibility(View.INVISIBLE);
        highlight2.setVisibility(View.INVISIBLE);
        highlight3.setVisibility(View.INVISIBLE);
        highlight4.setVisibility(View.INVISIBLE);
        highlight5.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void refreshBoard() {

    }


    // Shows the unheld dice one after another, then finishes the roll a second later.
    private void scheduleDiceReveal() {
        // slot counts the reveals scheduled so far. With no die held, die 1 appears at once and
        // dice 2 to 5 at 75, 150, 225 and 300 ms, so slot ends at 5. With dice 1 and 3 held, dice
        // 2, 4 and 5 are posted at 0, 75 and 150 ms and slot ends at 3.
        int slot = 0;
        if (!held1) {
            showDie1();
            slot = 1;
        }
        if (!held2) {
            handler.postDelayed(showDie2Task, slot++ * 75);
        }
        if (!held3) {
            handler.postDelayed(showDie3Task, slot++ * 75);
        }
        if (!held4) {
            handler.postDelayed(showDie4Task, slot++ * 75);
        }
        if (!held5) {
            handler.postDelayed(showDie5Task, slot++ * 75);
        }

        // The finish runs one second after the last reveal slot: 5×75+1000 = 1375 ms when nothing
        // is held, 1225 ms in the two-held example, and 1000 ms when all five are held.
        int finalDiceTime = slot * 75 + 1000;
        handler.postDelayed(finishRevealTask, finalDiceTime);
    }


    /**
     * Adds to the speech buffer only when hints are on; a null list and an empty list both produce
     * the no-moves phrase.
     */
    private void appendPossibleMoves() {
        if (app.voHintsOn) {
            if (possibleMoves != null && !possibleMoves.isEmpty()) {
                speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
            } else {
                speechBuilder.append(resources.getString(R.string.vo_no_possible_moves));
            }
        }
    }


    /**
     * Looks up the drawable by name with getIdentifier (0 when no such drawable exists) and loads
     * it at 200×200 through store. It then shows and animates die 1, adds the value to the speech
     * buffer when dice voice-over is on, and sets the plain value as the content description.
     * showDie2 to showDie5 do the same for their own dice.
     */
    private void showDie1() {
        String dieImage = app.diceName + die1;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice1);
        dice1.setVisibility(View.VISIBLE);
        dice1.startAnimation(rollAnim1);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die1) + "\n");
        }
        dice1.setContentDescription(String.valueOf(die1));
    }


    private void showDie2() {
        String dieImage = app.diceName + die2;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice2);
        dice2.setVisibility(View.VISIBLE);
        dice2.startAnimation(rollAnim2);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die2) + "\n");
        }
        dice2.setContentDescription(String.valueOf(die2));
    }


    private void showDie3() {
        String dieImage = app.diceName + die3;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice3);
        dice3.setVisibility(View.VISIBLE);
        dice3.startAnimation(rollAnim3);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die3) + "\n");
        }
        dice3.setContentDescription(String.valueOf(die3));
    }


    private void showDie4() {
        String dieImage = app.diceName + die4;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice4);
        dice4.setVisibility(View.VISIBLE);
        dice4.startAnimation(rollAnim4);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die4) + "\n");
        }
        dice4.setContentDescription(String.valueOf(die4));
    }


    private void showDie5() {
        String dieImage = app.diceName + die5;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice5);
        dice5.setVisibility(View.VISIBLE);
        dice5.startAnimation(rollAnim5);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die5) + "\n");
        }
        dice5.setContentDescription(String.valueOf(die5));
    }


    /**
     * Hides all five dice and every overlay, but the held flags are left as they are; resetTurn
     * calls clearSelections before this to reset them.
     */
    private void hideAllDice() {
        dice1.setVisibility(View.INVISIBLE);
        selectedDice1.setVisibility(View.INVISIBLE);
        dice2.setVisibility(View.INVISIBLE);
        selectedDice2.setVisibility(View.INVISIBLE);
        dice3.setVisibility(View.INVISIBLE);
        selectedDice3.setVisibility(View.INVISIBLE);
        dice4.setVisibility(View.INVISIBLE);
        selectedDice4.setVisibility(View.INVISIBLE);
        dice5.setVisibility(View.INVISIBLE);
        selectedDice5.setVisibility(View.INVISIBLE);
        highlight1.setVisibility(View.INVISIBLE);
        highlight2.setVisibility(View.INVISIBLE);
        highlight3.setVisibility(View.INVISIBLE);
        highlight4.setVisibility(View.INVISIBLE);
        highlight5.setVisibility(View.INVISIBLE);
    }


    /**
     * Only turns dice on: held dice keep whatever enabled state they had, which after
     * resetDiceForRoll is disabled.
     */
    private void enableUnheldDice() {
        if (!held1) {
            dice1.setEnabled(true);
        }
        if (!held2) {
            dice2.setEnabled(true);
        }
        if (!held3) {
            dice3.setEnabled(true);
        }
        if (!held4) {
            dice4.setEnabled(true);
        }
        if (!held5) {
            dice5.setEnabled(true);
        }

    }


    /**
     * Gives each unheld die a new value from DiceUtils.randomInt(1, 6); held dice keep their
     * values, so a hold carries across the rolls of a turn.
     */
    private void rerollUnheldDice() {
        if (!held1) {
            die1 = DiceUtils.randomInt(1, 6);
        }
        if (!held2) {
            die2 = DiceUtils.randomInt(1, 6);
        }
        if (!held3) {
            die3 = DiceUtils.randomInt(1, 6);
        }
        if (!held4) {
            die4 = DiceUtils.randomInt(1, 6);
        }
        if (!held5) {
            die5 = DiceUtils.randomInt(1, 6);
        }
    }


    /**
     * Counts the five current values by face. For example, dice 3,3,5,1,3 give countThrees 3,
     * countFives 1 and countOnes 1. A value outside 1 to 6, such as the 0 before any roll, matches
     * no case and is not counted. The fresh counts are then pushed to the scorecard.
     */
    private void updateCounts() {
        countOnes = 0;
        countTwos = 0;
        countThrees = 0;
        countFours = 0;
        countFives = 0;
        countSixes = 0;
        List<Integer> diceList = new ArrayList<>();
        diceList.add(die1);
        diceList.add(die2);
        diceList.add(die3);
        diceList.add(die4);
        diceList.add(die5);

        for (Integer die : diceList) {
            switch (die) {
                case 1:
                    countOnes++;
                    break;
                case 2:
                    countTwos++;
                    break;
                case 3:
                    countThrees++;
                    break;
                case 4:
                    countFours++;
                    break;
                case 5:
                    countFives++;
                    break;
                case 6:
                    countSixes++;
                    break;
            }
        }

        scorecardFragment.setDice(countOnes, countTwos, countThrees, countFours, countFives, countSixes);
    }


    /**
     * Reads the counts, so updateCounts must run first; resetRoundDice keeps that order.
     */
    private boolean hasFiveOfAKind() {
        return countOnes == 5 || countTwos == 5 || countThrees == 5 || countFours == 5 || countFives == 5 || countSixes == 5;
    }


    /**
     * Joins the five single-digit values into a five-character string, for example 3,3,5,1,3 gives
     * "33513"; loadRollDetail reads it back one character per die.
     */
    private String buildRollDetail() {
        return String.valueOf(die1) + String.valueOf(die2) + String.valueOf(die3) + String.valueOf(die4) + String.valueOf(die5);
    }


    /**
     * Used after a category is scored: it clears the holds, disables every die, shows the selected
     * overlays and hides the highlights until the next roll.
     */
    private void resetDiceForRoll() {
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        dice1.setEnabled(false);
        selectedDice1.setVisibility(View.VISIBLE);
        highlight1.setVisibility(View.INVISIBLE);
        dice2.setEnabled(false);
        selectedDice2.setVisibility(View.VISIBLE);
        highlight2.setVisibility(View.INVISIBLE);
        dice3.setEnabled(false);
        selectedDice3.setVisibility(View.VISIBLE);
        highlight3.setVisibility(View.INVISIBLE);
        dice4.setEnabled(false);
        selectedDice4.setVisibility(View.VISIBLE);
        highlight4.setVisibility(View.INVISIBLE);
        dice5.setEnabled(false);
        selectedDice5.setVisibility(View.VISIBLE);
        highlight5.setVisibility(View.INVISIBLE);
    }


    /**
     * Always shows the die. When it is not this player's turn, the die is disabled and both
     * overlays are shown; on this player's turn it is only enabled, and the overlays keep their
     * current state.
     */
    private void setupDie(ImageView die, View selectedView, View highlightView) {
        die.setVisibility(View.VISIBLE);
        if (!game.myTurn) {
            die.setEnabled(false);
            selectedView.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);
        } else {
            die.setEnabled(true);
        }
    }


    /**
     * Works like showDie1 but without animation or speech: it loads the face for the restored
     * value and applies the turn-dependent state through setupDie. The next four methods do the
     * same for dice 2 to 5.
     */
    private void applyDie1Face() {
        String dieImage = app.diceName + die1;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice1);
        setupDie(dice1, selectedDice1, highlight1);
    }


    private void applyDie2Face() {
        String dieImage = app.diceName + die2;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice2);
        setupDie(dice2, selectedDice2, highlight2);
    }


    private void applyDie3Face() {
        String dieImage = app.diceName + die3;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice3);
        setupDie(dice3, selectedDice3, highlight3);
    }


    private void applyDie4Face() {
        String dieImage = app.diceName + die4;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice4);
        setupDie(dice4, selectedDice4, highlight4);
    }


    private void applyDie5Face() {
        String dieImage = app.diceName + die5;
        ResourceImageSize rImage = new ResourceImageSize(getResources().getIdentifier(dieImage, "drawable", getPackageName()), 200, 200);
        store.loadImage(rImage, dice5);
        setupDie(dice5, selectedDice5, highlight5);
    }


    /**
     * Reads the first five characters of the saved string, for example '3' gives 3 through
     * Character.getNumericValue. A null or empty string leaves the dice untouched, and a non-empty
     * string shorter than five characters makes charAt throw.
     */
    private void loadRollDetail() {
        final String rollDetail = game.myRollDetail;
        if (rollDetail != null && !rollDetail.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                char dieValue = rollDetail.charAt(i);
                int die = Character.getNumericValue(dieValue);
                switch (i) {
                    case 0:
                        die1 = die;
                        applyDie1Face();
                        break;
                    case 1:
                        die2 = die;
                        applyDie2Face();
                        break;
                    case 2:
                        die3 = die;
                        applyDie3Face();
                        break;
                    case 3:
                        die4 = die;
                        applyDie4Face();
                        break;
                    case 4:
                        die5 = die;
                        applyDie5Face();
                        break;
                }
            }
        }
    }


    /**
     * Builds a new Dialog on every call and stores it in the shared possibleMovesDialog field; the
     * dismiss button uses this activity's click handler, and the title view is also stored in the
     * shared scoreTextView field.
     */
    private void showPossibleMovesDialog(String possibleMoves) {

        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
        dialogButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        dialogButton.setOnClickListener(this);
        dialogButton.setTypeface(app.fontGrobold);
        movesMessage = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        movesMessage.setTypeface(app.fontGrobold);
        movesMessage.setText(possibleMoves);
        scoreTextView = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        scoreTextView.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }


    /**
     * Picks the roll control from rollCount. Below 3 the roll button is enabled. At exactly 3, in
     * a bonus game with gold above 0 and not local play, the button is swapped for an enabled
     * bonus-roll view. Above 3 in a bonus game, the bonus view is shown but disabled and
     * myBonusRolls is set to 1 unless gold is unlimited. Every other case, such as a third roll in
     * a normal game or with no gold, disables the roll button.
     */
    private void updateRollButton() {
        String rollStr = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
        rollButton.setText(rollStr);

        if (rollCount < 3) {
            rollButton.setEnabled(true);
        } else if (rollCount == 3 && game.bonusGame && app.gold > 0 && !game.localPlay) {
            rollButton.setVisibility(View.GONE);
            bonusRollView.setVisibility(View.VISIBLE);
            bonusRollView.setEnabled(true);
            bonusRollImage.setVisibility(View.INVISIBLE);
        } else if (rollCount > 3 && game.bonusGame && app.gold >= 0) {

            if (!hasUnlimitedGold) game.myBonusRolls = 1;
            rollButton.setVisibility(View.GONE);
            bonusRollImage.setVisibility(View.INVISIBLE);
            bonusRollView.setVisibility(View.VISIBLE);
            bonusRollView.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }
    }


    {
        new Runnable() {
            public void run() {
                showDie1();
            }
        };
    }


     /**
      * This and the next three tasks are posted by scheduleDiceReveal at staggered delays; die 1
      * is shown directly, without a task.
      */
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
     * Runs after the last die is shown. It enables the scorecard's unscored buttons and lists the
     * moves, then speaks the possibleMoves list as last delivered through onItemsLoaded.
     */
    final Runnable finishRevealTask = new Runnable() {
        public void run() {
            scorecardFragment.enableUnscoredButtons();
            scorecardFragment.showPossibleMoves();
            appendPossibleMoves();


        }
    };


    /**
     * Posted by updateDisplay with a one-second delay, so the roll control updates after the
     * reveal.
     */
    final Runnable updatePromptTask = new Runnable() {
        public void run() {
            updateRollButton();
        }
    };


    {
        new Runnable() {
            public void run() {
                appendPossibleMoves();
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Releases any earlier players before creating new ones, so calling this more than once keeps
     * no old MediaPlayer instances.
     */
    @Override
    protected void initSpeech() {
        if (blipSound != null) {
            blipSound.release();
        }
        if (dingSound != null) {
            dingSound.release();
        }
        if (clickSound != null) {
            clickSound.release();
        }
        blipSound = MediaPlayer.create(this, R.raw.play_blip);
        dingSound = MediaPlayer.create(this, R.raw.dingding);
        clickSound = MediaPlayer.create(this, R.raw.click);
    }


    /**
     * Uses the roll-dice prompt both before any list has arrived and when the list is empty;
     * otherwise it joins the moves one per line, then speaks the label 100 ms later.
     */
    @Override
    protected void showOpenSpots() {
        tournamentLabel = "";
        if (otherPossibleMoves != null) {
            if (otherPossibleMoves.isEmpty()) {
                tournamentLabel = resources.getString(R.string.vo_roll_dice);
            } else {
                tournamentLabel = TextUtils.join("\n", otherPossibleMoves);
            }
        } else {
            tournamentLabel = resources.getString(R.string.vo_roll_dice);
        }
        handler.postDelayed(speakLabelRunnable, 100);
    }


    @Override
    protected void showRoundIntro() {
    }


    /**
     * Starts a fresh turn: zeroes the roll counters, brings back the plain roll button, rebinds
     * the scorecard, clears holds and hides the dice. A roundCount above 13 instead disables
     * rolling and shows the final score.
     */
    @Override
    protected void resetTurn() {
        game.numRolls = 0;
        rollCount = 0;
        rollScore = 0;

        rollButton.setText(R.string.roll);
        rollButton.setVisibility(View.VISIBLE);
        bonusRollView.setEnabled(false);
        bonusRollView.setVisibility(View.GONE);

        scorecardFragment.setGame(game);
        scoreboardFragment.setRoundNumber((int) game.roundCount);
        clearSelections();
        hideAllDice();

        if (game.roundCount > 13) {
            rollButton.setEnabled(false);
            scoreboardFragment.showFinalScore(game.myTotalScore, "FINISHED");
        }
    }


    @Override
    protected void setFinishedState(int icon) {
    }


    /**
     * Locks the roll controls and refreshes the scorecard before showing the finished dialog;
     * setFinishedState is empty in this class.
     */
    @Override
    protected void clearRound() {
        rollButton.setEnabled(false);
        rollButton.setText(R.string.roll);
        rollButton.setVisibility(View.VISIBLE);
        bonusRollView.setEnabled(false);
        scorecardFragment.setGame(game);

        bonusRollView.setVisibility(View.GONE);
        setFinishedState(8);
        showEntryFinishedDialog();
    }


    /**
     * Takes the score and category the scorecard just recorded. A positive score in category 8,
     * 11, 6, 7 or 10 awards the medal named beside it, and other categories award none. When the
     * scorecard reports the bonus, holdScore becomes 35. The dice are then reset for the next roll
     * and every scorecard button is disabled.
     */
    @Override
    protected void clearHoldState() {
        rollScore = scorecardFragment.getLastScore();
        game.myRoll = scorecardFragment.getPendingCategory();

        if (rollScore > 0) {
            if (game.myRoll == 8) {
                DiceUtils.awardMedal("medalhouse", 0);
            } else if (game.myRoll == 11) {
                DiceUtils.awardMedal("medalyatzy", 0);
            } else if (game.myRoll == 6) {
                DiceUtils.awardMedal("medal3kind", 0);
            } else if (game.myRoll == 7) {
                DiceUtils.awardMedal("medal4kind", 0);
            } else if (game.myRoll == 10) {
                DiceUtils.awardMedal("medalstraight", 0);
            }
        }
        if (scorecardFragment.isBonusGiven()) {
            holdScore = 35;
            holdScore = 35;
        }
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        resetDiceForRoll();
        scorecardFragment.disableAllButtons();
        if (game.bonusGame && rollCount == 3) {
            bonusRollView.setEnabled(false);
        }
        if (app.soundOn) blipSound.start();
    }


    /**
     * Restores a saved turn: the score and roll count come from game, then the dice come from the
     * saved roll string. The counts must follow the dice so the scorecard sees the restored
     * values, and the roll button must follow rollCount.
     */
    @Override
    protected void resetDice() {
        holdButton.setEnabled(false);
        rollScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;
        loadRollDetail();
        updateCounts();
        updateRollButton();
    }


    /**
     * Posts three base-class runnables: two after one second and the new-game one after two
     * seconds.
     */
    @Override
    protected void resetRoundState() {

        handler.postDelayed(createPracticeGameRunnable, 1000);
        handler.postDelayed(showMovesRunnable, 1000);
        handler.postDelayed(newGameRunnable, 2000);
    }


    @Override
    protected void resetBonusState() {

    }


    /**
     * Despite its name, it enables holdButton, not the roll button.
     */
    public void enableRollButton() {
        holdButton.setEnabled(true);
    }


    /**
     * Performs one roll. It drops any move the scorecard had pending, locks the bonus view and
     * counts the roll in game.numRolls. Rerolling happens before counting so the five-of-a-kind
     * check sees the new dice; fireworks start only when the scorecard also reports the Yatzy as
     * resolved.
     */
    @Override
    protected void resetRoundDice() {
        scorecardFragment.cancelPendingMove();
        bonusRollView.setEnabled(false);
        game.numRolls++;

        rerollUnheldDice();
        updateCounts();

        if (hasFiveOfAKind()) {
            if (scorecardFragment.isYatzyResolved()) {
                handler.postDelayed(fireworkRunnable, 500);
            }
        }

        enableUnheldDice();
        // Enabling comes before the reveal so unheld dice can be tapped while they animate in;
        // held dice stay disabled.
        scheduleDiceReveal();

        boolean roll3 = rollCount >= 2;

        if (roll3 && game.bonusGame) {
        }

        // Saves the values as a string so that resetDice can rebuild this roll later through
        // loadRollDetail.
        game.myRollDetail = buildRollDetail();
    }


    @Override
    protected void finishRoll() {
    }


    protected void onStatusChanged(int screen) {
    }


    @Override
    protected void saveState() {
    }


    /**
     * Positions 1 to 5 flip the hold on that die. Holding shows the highlight and sets a content
     * description of the value followed by the selected phrase, for example die 4 showing 4
     * becomes "4" plus vo_selected. Releasing restores the plain value. Any other position only
     * plays the click and speaks the previous label. An error from the click sound is swallowed so
     * the toggle still happens.
     */
    @Override
    protected void toggleDie(int position) {

        if (app.soundOn) {
            try {
                clickSound.start();
            } catch (Exception ignored) {
            }
        }
        switch (position) {
            case 1:
                if (!held1) {
                    highlight1.setVisibility(View.VISIBLE);
                    held1 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                        dice1.setContentDescription(String.valueOf(die1 + resources.getString(R.string.vo_selected)));
                } else {
                    highlight1.setVisibility(View.INVISIBLE);
                    held1 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dice1.setContentDescription(String.valueOf(die1));
                }
                break;
            case 2:
                if (!held2) {

                    highlight2.setVisibility(View.VISIBLE);
                    held2 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                        dice2.setContentDescription(String.valueOf(die2 + resources.getString(R.string.vo_selected)));
                } else {

                    highlight2.setVisibility(View.INVISIBLE);
                    held2 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dice2.setContentDescription(String.valueOf(die2));
                }
                break;
            case 3:
                if (!held3) {
                    highlight3.setVisibility(View.VISIBLE);
                    held3 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dice3.setContentDescription(String.valueOf(die3 + resources.getString(R.string.vo_selected)));
                } else {
                    highlight3.setVisibility(View.INVISIBLE);
                    held3 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dice3.setContentDescription(String.valueOf(die3));
                }
                break;
            case 4:
                if (!held4) {
                    highlight4.setVisibility(View.VISIBLE);
                    held4 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dice4.setContentDescription(String.valueOf(die4 + resources.getString(R.string.vo_selected)));
                } else {
                    highlight4.setVisibility(View.INVISIBLE);
                    held4 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dice4.setContentDescription(String.valueOf(die4));
                }
                break;
            case 5:
                if (!held5) {
                    highlight5.setVisibility(View.VISIBLE);
                    held5 = true;
                    tournamentLabel = resources.getString(R.string.vo_selected);
                    dice5.setContentDescription(String.valueOf(die5 + resources.getString(R.string.vo_selected)));
                } else {
                    highlight5.setVisibility(View.INVISIBLE);
                    held5 = false;
                    tournamentLabel = resources.getString(R.string.vo_not_selected);
                    dice5.setContentDescription(String.valueOf(die5));
                }
                break;
        }
        // Speaks the selected or not-selected label 50 ms after the toggle.
        handler.postDelayed(speakLabelRunnable, 50);
    }


    @Override
    protected void showScoreExplanation(View view) {
    }


    /**
     * Unlike appendPossibleMoves, null here means no roll yet and shows the roll-dice prompt,
     * while an empty list shows the no-moves text; the result opens a new dialog.
     */
    @Override
    protected void showPossibleMoves() {
        possibleMovesText = "";
        if (possibleMoves != null) {
            if (possibleMoves.isEmpty()) {
                possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
            } else {
                possibleMovesText = TextUtils.join("\n", possibleMoves);
            }
        } else {
            possibleMovesText = resources.getString(R.string.vo_roll_dice);
        }
        showPossibleMovesDialog(possibleMovesText);
    }


    /**
     * The saved game details are the scorecard's own serialized sheet.
     */
    @Override
    protected String buildGameDetails() {
        return scorecardFragment.saveScoreSheet();
    }


    @Override
    protected void updateDisplay() {
        handler.postDelayed(updatePromptTask, 1000);
    }


    /**
     * Both calls go to hooks that are empty in this class.
     */
    @Override
    protected void hideDiceDetails() {
        setFinishedState(4);
        onStatusChanged(0);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Keeps the list reference the scorecard passes in; both possible-moves paths read it later.
     */
    @Override
    public void onItemsLoaded(List<String> items) {
        this.possibleMoves = items;
    }


    @Override
    public void onItemsUpdated(List<String> items) {
        this.otherPossibleMoves = items;
    }


    /**
     * The game comes from a bundle nested inside the intent extras under the game key. Any status
     * other than NEW, ignoring case, adds one to roundCount each time the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yatzy_tournament);

        app = (FenreVoApplication) getApplication();
        requestListener = this;
        handler = new Handler();
        layoutInflater = getLayoutInflater();
        resources = getResources();
        extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
        if (!game.status.equalsIgnoreCase("NEW")) game.roundCount++;
        deletedGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

        // Animations
        rollAnim1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnim5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        AnimationUtils.loadAnimation(this, R.anim.fade_in);

        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // extras must be set before this call, because initViews passes it to a new scorecard
        // fragment as its arguments; the view fields must also exist before restoreLocalGame and
        // the content descriptions below.
        initViews(savedInstanceState);
        restoreLocalGame();

        // Unless restoreLocalGame changed the die fields, these descriptions are still the
        // starting value 0.
        dice1.setContentDescription(String.valueOf(die1));
        dice2.setContentDescription(String.valueOf(die2));
        dice3.setContentDescription(String.valueOf(die3));
        dice4.setContentDescription(String.valueOf(die4));
        dice5.setContentDescription(String.valueOf(die5));

        // A timed-out game is shown locked: rolling is disabled and the timeout dialog explains
        // it.
        if (game.status.equalsIgnoreCase("TIMEOUT")) {
            disableRollButtons();
            showTimeoutDialog();
        }
    }


    /**
     * Calls the base views first. All five dice start disabled until a roll or a restore enables
     * them.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        dice1 = (ImageView) findViewById(R.id.dice_1);
        dice1.setOnClickListener(this);
        dice1.setEnabled(false);

        dice2 = (ImageView) findViewById(R.id.dice_2);
        dice2.setOnClickListener(this);
        dice2.setEnabled(false);

        dice3 = (ImageView) findViewById(R.id.dice_3);
        dice3.setOnClickListener(this);
        dice3.setEnabled(false);

        dice4 = (ImageView) findViewById(R.id.dice_4);
        dice4.setOnClickListener(this);
        dice4.setEnabled(false);

        dice5 = (ImageView) findViewById(R.id.dice_5);
        dice5.setOnClickListener(this);
        dice5.setEnabled(false);

        selectedDice1 = findViewById(R.id.dice_selected_1);
        selectedDice2 = findViewById(R.id.dice_selected_2);
        selectedDice3 = findViewById(R.id.dice_selected_3);
        selectedDice4 = findViewById(R.id.dice_selected_4);
        selectedDice5 = findViewById(R.id.dice_selected_5);
        highlight1 = findViewById(R.id.dice_highlight_1);
        highlight2 = findViewById(R.id.dice_highlight_2);
        highlight3 = findViewById(R.id.dice_highlight_3);
        highlight4 = findViewById(R.id.dice_highlight_4);
        highlight5 = findViewById(R.id.dice_highlight_5);

        bonusRollView = (RelativeLayout) findViewById(R.id.button_roll_bonus);
        TextView bonusRollTextView = (TextView) findViewById(R.id.bonus_roll_text);
        bonusRollTextView.setTypeface(app.fontGrobold);
        TextView oneGoldBonusTextView = (TextView) findViewById(R.id.one_gold_bonus_text);
        oneGoldBonusTextView.setTypeface(app.fontGrobold);
        bonusRollView.setOnClickListener(this);

        // When the activity is recreated, it reuses the fragment that the FragmentManager restored
        // and adds a new one only if none is found; on a first start it always adds a new one.
        if (findViewById(R.id.scorecard_fragment_container) != null) {
            if (savedInstanceState != null) {
                scorecardFragment = (YatzyScorecardFragment) getSupportFragmentManager().findFragmentById(R.id.scorecard_fragment_container);
                if (scorecardFragment == null) {
                    scorecardFragment = new YatzyScorecardFragment();
                    scorecardFragment.setArguments(extras);
                    getSupportFragmentManager().beginTransaction().add(R.id.scorecard_fragment_container, scorecardFragment).commit();
                }
                return;
            }
            scorecardFragment = new YatzyScorecardFragment();
            scorecardFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.scorecard_fragment_container, scorecardFragment).commit();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Releases the three players inside a try block, so any exception is swallowed and
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            blipSound.release();
            dingSound.release();
            clickSound.release();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


}
