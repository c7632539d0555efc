/*
 * Runs one player's side of a two-player Yatzy game on Android. Each turn the player rolls five
 * dice, holds some between rolls, previews a score on a scorecard row and commits it into a JSON
 * game record. loadGameState parses game.gameDetails into gameDto. buildGameItems then flattens
 * gameDto's category states into itemList, adding a header row and two section-total rows, and
 * initViews hands that list to ScoreListAdapter, so the load must come first. A roll flows through
 * rollUnheldDice, countDice, staggered die reveals and computePossibleMoves. A row click flows
 * through onClickFeedback and scoreCategory, and revertPendingScore undoes that preview before any
 * new roll or click. onScoreHook saves the preview through saveGameDetails. isStarter decides
 * which player's column every read and write uses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.YatzyGameDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameItemDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameStateDTO;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Activity for the dice game. It keeps the five dice as parallel per-die fields (value, held flag,
 * image, marker, highlight) rather than arrays, so every per-die change has to be made in each of
 * the five copies. Scores are previewed on adapter rows and only reach gameDto when onScoreHook
 * runs.
 */
public class MaxiYatzyGameActivity extends BaseGameActivity {

    // animations
    Animation dieRollAnimation1;
    Animation dieRollAnimation2;
    Animation dieRollAnimation3;
    Animation dieRollAnimation4;
    Animation diceRollAnimation5;

    // dice images
    ImageView die1Image;
    ImageView die2Image;
    ImageView die3Image;
    ImageView die4Image;
    ImageView die5Image;

    // selected markers
    View die1SelectedMarker;
    View die2SelectedMarker;
    View die3SelectedMarker;
    View die4SelectedMarker;
    View die5SelectedMarker;

    // highlight views
    View die1HighlightView;
    View die2HighlightView;
    View die3HighlightView;
    View die4HighlightView;
    View die5HighlightView;

    // sounds
    MediaPlayer clickSound;
    MediaPlayer blipSound;
    MediaPlayer dingSound;
    MediaPlayer hallelujahSound;

    /**
     * The row whose score onClickFeedback has filled in but not yet committed. revertPendingScore
     * clears that row's score and sets this back to null, and onScoreHook sets it to null after
     * saving. While it is set, the adapter rows and section totals show a preview that gameDto
     * does not yet hold.
     */
    YatzyGameItemDTO pendingItem = null;
    /**
     * Parsed game record with each category's saved score for both players plus the section totals
     * and upper bonuses. Previews add to its totals without changing them. onScoreHook is where
     * the totals grow, and revertPendingScore can reset an upper bonus to 0.
     */
    YatzyGameDTO gameDto = null;
    /**
     * Flat list of adapter rows built from gameDto. With 13 category states the positions are:
     * header at 0, upper categories at 1 to 6, upper total at 7, lower categories at 8 to 14 and
     * lower total at 15. onClickFeedback and revertPendingScore hard-code these positions.
     */
    List<YatzyGameItemDTO> itemList = null;
    ListView scoreList;
    ScoreListAdapter scoreAdapter;

    /**
     * A held die keeps its value on the next roll and is left out of the reveal animation.
     * toggleDieSelection flips these flags, while onScoreHook and resetDiceForNewTurn clear all
     * five.
     */
    boolean die1Held = false;
    boolean die2Held = false;
    boolean die3Held = false;
    boolean die4Held = false;
    boolean die5Held = false;

    /**
     * Current face of each die, 1 to 6 once rolled and 0 before any roll. diceValuesAsString
     * writes them as a five-digit string and loadRollFromDetail reads them back from it.
     */
    int die1Value = 0;
    int die2Value = 0;
    int die3Value = 0;
    int die4Value = 0;
    int die5Value = 0;

    /**
     * Face tallies and their weighted sum are written only by countDice. Every scorer,
     * canScoreCategory and the full house and straight previews read these fields, so countDice
     * must run after any change to the die values and before scoring.
     */
    int onesCount = 0;
    int twosCount = 0;
    int threesCount = 0;
    int foursCount = 0;
    int fivesCount = 0;
    int sixesCount = 0;
    int diceSum = 0;
    /**
     * Scratch value shared by computePossibleMoves and the two preview helpers. Each helper
     * overwrites it before reading it, so its value between calls means nothing.
     */
    int currentScore;

    /**
     * Category index 0 to 12 of the last clicked row. onScoreHook stores it in game.myRoll,
     * saveGameDetails uses it as the gameState index, and values below 6 count toward the upper
     * section.
     */
    int selectedRowIndex = 0;
    TextView dialogMessageText;
    /**
     * possibleMoves holds preview lines of the form score, "on" text, category name, for rows that
     * would score above 0. possibleMoveLabels holds the category name of every open row, whatever
     * its score. Both are rebuilt from scratch by computePossibleMoves.
     */
    List<String> possibleMoves;
    List<String> possibleMoveLabels;
    String possibleMovesText;

    /**
     * Upper-row and yatzy-row filled flags for this player. markCategoryScored sets them from
     * saved or previewed scores and clearScoredFlag unsets the previewed one. canScoreCategory
     * uses them to send an extra five of a kind to its matching upper row first.
     */
    boolean onesScored = false;
    boolean twosScored = false;
    boolean threesScored = false;
    boolean foursScored = false;
    boolean fivesScored = false;
    boolean sixesScored = false;
    boolean yatzyScored = false;
    /**
     * Score held in this player's yatzy row. 50 means a yatzy was made and 0 means the row was
     * filled with nothing. With 0 in the row, canScoreCategory grants no further 50-point bonuses
     * and canRollAgain returns false.
     */
    int yatzyScoreValue = 0;

    /**
     * The runnables are fields so that one instance of each can be posted to handler with delays,
     * including by the dice reveal sequence.
     */
    final Runnable updateRollButtonTask = new Runnable() {
        @Override
        public void run() {
            updateRollButton();
        }
    };

    /**
     * Posted by animateDiceReveal on the first roll so that rows become clickable only after every
     * die has appeared.
     */
    final Runnable enableItemsTask = new Runnable() {
        @Override
        public void run() {
            enableAllItems();
        }
    };

    /**
     * One reveal task per die. animateDiceReveal posts them 75 ms apart so the unheld dice appear
     * one after another.
     */
    final Runnable revealDie1Task = new Runnable() {
        @Override
        public void run() {
            showDie1();
        }
    };

    final Runnable revealDie2Task = new Runnable() {
        @Override
        public void run() {
            showDie2();
        }
    };

    final Runnable revealDie3Task = new Runnable() {
        @Override
        public void run() {
            showDie3();
        }
    };

    final Runnable revealDie4Task = new Runnable() {
        @Override
        public void run() {
            showDie4();
        }
    };

    final Runnable revealDie5Task = new Runnable() {
        @Override
        public void run() {
            showDie5();
        }
    };

    /**
     * Posted 450 ms after a roll, after the last staggered reveal at no more than 300 ms. The move
     * list is therefore appended to speech after the die values that showDieN appends.
     */
    final Runnable appendMovesTask = new Runnable() {
        @Override
        public void run() {
            appendPossibleMovesToLog();
        }
    };

    /**
     * Adds the intro text and the newline-joined possible moves to speechBuilder, only when voice
     * hints are on. It relies on computePossibleMoves having run for the current dice.
     */
    private void appendPossibleMovesToLog() {
        if (app.voHintsOn) {
            speechBuilder.append(resources.getString(
                    R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
        }
    }

    /**
     * Rebuilds both move lists for the current dice. It tallies the faces into local counts, walks
     * every adapter row, and asks a preview helper for a score only on category rows that are
     * still enabled and empty in this player's column. The helpers still read the shared tally
     * fields for full house, straights and yatzy and through canScoreCategory, so countDice must
     * have run first.
     */
    private void computePossibleMoves() {
        possibleMoves = new ArrayList<>();
        possibleMoveLabels = new ArrayList<>();
        ArrayList<Integer> diceList = new ArrayList<>();
        diceList.add(die1Value);
        diceList.add(die2Value);
        diceList.add(die3Value);
        diceList.add(die4Value);
        diceList.add(die5Value);
        int ones = 0;
        int twos = 0;
        int threes = 0;
        int fours = 0;
        int fives = 0;
        int sixes = 0;

        // Values outside 1 to 6 (0 before any roll) fall to the default case and are not counted.
        for (Integer die : diceList) {
            switch (die.intValue()) {
                case 1:
                    ones = ones + 1;
                    break;
                case 2:
                    twos = twos + 1;
                    break;
                case 3:
                    threes = threes + 1;
                    break;
                case 4:
                    fours = fours + 1;
                    break;
                case 5:
                    fives = fives + 1;
                    break;
                case 6:
                    sixes = sixes + 1;
                    break;
                default:
                    break;
            }
        }

        // currentScore is reset to the dice total at the top of each pass because the helpers
        // overwrite it. A total of 0 means nothing has been rolled, so no row gets a preview.
        for (int i=0; i<scoreAdapter.getCount(); i++) {
            currentScore = ones*1 + twos*2 + threes*3 + fours*4 + fives*5 + sixes*6;
            YatzyGameItemDTO item = scoreAdapter.getItem(i);
            boolean enabled = false;
            int scoreValue = 0;
            // A row is open when this player's score column is null. The starter reads the started
            // column and the invited player reads the invited column.
            if (isStarter) {
                if (item.getUserStartedScore() != null) {
                    scoreValue = item.getUserStartedScore().intValue();
                } else {
                    enabled = true;
                }
            } else {
                if (item.getUserInvitedScore() != null) {
                    scoreValue = item.getUserInvitedScore().intValue();
                } else {
                    enabled = true;
                }
            }

            // Filled rows are still visited so that the yatzy row's stored score refreshes
            // yatzyScoreValue, which canScoreCategory and canRollAgain read.
            if (!enabled && item.getScoreItemType().intValue() == 11) {
                yatzyScoreValue = scoreValue;
            }

            // Skips rows that are disabled, either by a pending preview or by bindItem after a
            // score, and rows already filled for this player.
            if (!item.isEnabled() || !enabled) {
                continue;
            }

            if (currentScore > 0) {
                switch (item.getScoreItemType().intValue()) {
                    case 0:
                        // A label is added for every open row even when the helper adds no move.
                        // possibleMoveLabels therefore lists all open rows, while possibleMoves
                        // lists only rows that would score.
                        addUpperPossibleMove(item.getScoreItemType(), ones);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_ones));
                        break;
                    case 1:
                        addUpperPossibleMove(item.getScoreItemType(), twos);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_twos));
                        break;
                    case 2:
                        addUpperPossibleMove(item.getScoreItemType(), threes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_threes));
                        break;
                    case 3:
                        addUpperPossibleMove(item.getScoreItemType(), fours);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_fours));
                        break;
                    case 4:
                        addUpperPossibleMove(item.getScoreItemType(), fives);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_fives));
                        break;
                    case 5:
                        addUpperPossibleMove(item.getScoreItemType(), sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_sixes));
                        break;
                    case 6:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_three_of_a_kind));
                        break;
                    case 7:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_four_of_a_kind));
                        break;
                    case 8:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_house));
                        break;
                    case 9:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_sm_straight));
                        break;
                    case 10:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_lg_straight));
                        break;
                    case 11:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_yatzy));
                        break;
                    case 12:
                        addLowerPossibleMove(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                        possibleMoveLabels.add(resources.getString(R.string.vo_moves_chance));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Previews an upper row. frequency is the number of dice showing that row's face, and the
     * score is frequency times the face plus 50 when canScoreCategory allows a five-of-a-kind
     * bonus, checked without showing its alert. For example, three fours on the fours row give 12.
     * Five threes with yatzy already at 50 and threes open give 15 + 50 = 65 on threes. A
     * frequency of 0 adds nothing.
     */
    private void addUpperPossibleMove(Long scoreItemType, int frequency) {
        // Starts with the ones label because case 0 keeps it while the other cases replace it.
        String action = resources.getString(R.string.vo_moves_ones);
        if (frequency >= 1) {
            switch (scoreItemType.intValue()) {
                case 0:
                    currentScore = frequency * 1;
                    if (canScoreCategory(1, false)) {
                        currentScore += 50;
                    }
                    break;
                case 1:
                    action = resources.getString(R.string.vo_moves_twos);
                    currentScore = frequency * 2;
                    if (canScoreCategory(2, false)) {
                        currentScore += 50;
                    }
                    break;
                case 2:
                    action = resources.getString(R.string.vo_moves_threes);
                    currentScore = frequency * 3;
                    if (canScoreCategory(3, false)) {
                        currentScore += 50;
                    }
                    break;
                case 3:
                    action = resources.getString(R.string.vo_moves_fours);
                    currentScore = frequency * 4;
                    if (canScoreCategory(4, false)) {
                        currentScore += 50;
                    }
                    break;
                case 4:
                    action = resources.getString(R.string.vo_moves_fives);
                    currentScore = frequency * 5;
                    if (canScoreCategory(5, false)) {
                        currentScore += 50;
                    }
                    break;
                case 5:
                    action = resources.getString(R.string.vo_moves_sixes);
                    currentScore = frequency * 6;
                    // extra 50 point bonus
                    if (canScoreCategory(6, false)) {
                        currentScore += 50;
                    }
                    break;
            }
        } else {
            currentScore = 0;
        }
        // Only positive scores become moves. Each line joins the number, the "on" text and the row
        // name with spaces.
        if (currentScore > 0) {
            possibleMoves.add(String.valueOf(currentScore) +
                    " " + resources.getString(R.string.vo_moves_on) +
                    " " + action);
        }
    }

    /**
     * Starts from the dice sum, which three of a kind, four of a kind and chance keep. The other
     * rows replace it with their fixed value or 0. The full house and straight checks read the
     * countDice fields rather than the tallies passed in. Every row but yatzy adds the 50 bonus
     * when canScoreCategory allows it, whether or not the dice fit the row; full house and the
     * straights then give their fixed value plus 50.
     */
    private void addLowerPossibleMove(Long scoreItemType, int ones, int twos, int threes, int fours, int fives, int sixes) {
        // Starts from the sum of the passed tallies. For example, dice 4,4,4,2,6 give 20, and
        // three of a kind keeps that total because one face has at least three dice.
        currentScore = ones*1 + twos*2 + threes*3 + fours*4 + fives*5 + sixes*6;
        String action = resources.getString(R.string.vo_no_possible_moves);
        switch (scoreItemType.intValue()) {
            case 6:
                if (ones < 3 && twos < 3 && threes < 3 && fours < 3 && fives < 3 && sixes < 3) {
                    currentScore = 0;
                } else {
                    action = resources.getString(R.string.vo_moves_three_of_a_kind);
                }
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    currentScore += 50;
                }
                break;
            case 7:
                // Needs at least four of one face. Dice 2,2,2,2,5 keep their total of 13, and
                // 2,2,2,5,5 fall to 0.
                if (ones < 4 && twos < 4 && threes < 4 && fours < 4 && fives < 4 && sixes < 4) {
                    currentScore = 0;
                } else {
                    action = resources.getString(R.string.vo_moves_four_of_a_kind);
                }
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    currentScore += 50;
                }
                break;
            case 8:
                // Needs one face counted exactly three times and another exactly twice. Dice
                // 5,5,5,2,2 set matches to 2 and score 25. Five of a kind has no exact three or
                // two, so it matches 0.
                int matches = 0;
                if (onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3) {
                    matches = 1;
                } else {
                    currentScore = 0;
                }
                if (onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2) {
                    matches++;
                } else {
                    currentScore = 0;
                }
                if (matches > 1) {
                    action = resources.getString(R.string.vo_moves_house);
                    currentScore = 25;
                }
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    action = resources.getString(R.string.vo_moves_house);
                    currentScore = 75;
                }
                break;
            case 9:
                boolean smallStraight = false;
                // Any run of four consecutive faces counts. Dice 1,2,3,4,6 pass the first test and
                // score 30.
                if (onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1) {
                    smallStraight = true;
                } else if (twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1) {
                    smallStraight = true;
                } else if (threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1) {
                    smallStraight = true;
                } else {
                    currentScore = 0;
                }

                if (smallStraight) {
                    action = resources.getString(R.string.vo_moves_sm_straight);
                    currentScore = 30;
                }
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    action = resources.getString(R.string.vo_moves_sm_straight);
                    currentScore = 80;
                }
                break;
            case 10:
                boolean largeStraight = false;
                // Each of five consecutive faces must appear exactly once. Dice 2,3,4,5,6 score 40
                // and 1,2,3,4,4 score nothing.
                if (onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1) {
                    largeStraight = true;
                } else if (twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1 && sixesCount == 1) {
                    largeStraight = true;
                } else {
                    currentScore = 0;
                }

                if (largeStraight) {
                    action = resources.getString(R.string.vo_moves_lg_straight);
                    currentScore = 40;
                }
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    action = resources.getString(R.string.vo_moves_lg_straight);
                    currentScore = 90;
                }
                break;
            case 11:
                // Five of one face scores a flat 50. This row never adds the canScoreCategory
                // bonus.
                if (onesCount < 5 && twosCount < 5 && threesCount < 5 && foursCount < 5 && fivesCount < 5 && sixesCount < 5) {
                    currentScore = 0;
                } else {
                    action = resources.getString(R.string.vo_moves_yatzy);
                    currentScore = 50;
                }
                break;
            case 12:
                // Chance keeps the dice total from above, so 6,6,5,3,1 previews 21.
                action = resources.getString(R.string.vo_moves_chance);
                // extra 50 point bonus
                if (canScoreCategory(7, false)) {
                    currentScore += 50;
                }
                break;
        }

        if (currentScore > 0) {
            possibleMoves.add(String.valueOf(currentScore) +
                    " " + resources.getString(R.string.vo_moves_on) +
                    " " + action);
        }
    }
    /**
     * Rebuilds itemList from gameDto on every call, so the rows show only what gameDto holds. Each
     * category row gets list type 1 and its index i. A header (type 0) goes before index 0, the
     * upper total (type 2) after index 5, and the lower total (type 3) after index 12. Positions
     * used elsewhere depend on this order.
     */
    private void buildGameItems() {
        itemList = new ArrayList<>();
        for (int i = 0; i< gameDto.getGameState().size(); i++) {
            if (i == 0) {
                YatzyGameItemDTO header = new YatzyGameItemDTO(0);
                itemList.add(header);
            }
            YatzyGameStateDTO yatzyGameStateDTO = gameDto.getGameState().get(i);
            YatzyGameItemDTO item = new YatzyGameItemDTO(yatzyGameStateDTO, 1, i);
            // Only ever sets scored flags from saved scores and never clears them, so the flags
            // accumulate across rebuilds.
            markCategoryScored(i, item);
            // Rows start individually enabled but with enableAll off. They stay unclickable until
            // enableAllItems runs after a roll or a state restore.
            item.setEnabled(true);
            item.setEnableAll(false);
            itemList.add(item);
            if (i == 5) {
                YatzyGameItemDTO upperSectionScore = new YatzyGameItemDTO(gameDto, 2);
                itemList.add(upperSectionScore);
            } else if (i == 12) {
                YatzyGameItemDTO lowerSectionScore = new YatzyGameItemDTO(gameDto, 3);
                itemList.add(lowerSectionScore);
            }
        }
    }

    /**
     * Shows the possible-move lines, or the no-moves text when the list is empty. When it is not
     * this player's turn the wait text replaces both.
     */
    @Override
    protected void showPossibleMovesDialog() {
        possibleMovesText = "";
        if (possibleMoves.isEmpty()) {
            possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
        } else {
            possibleMovesText = TextUtils.join("\n", possibleMoves);
        }

        if (!game.myTurn) {
            possibleMovesText = resources.getString(R.string.vo_please_wait_for_your_turn);
        }

        showPossibleMovesDialog(possibleMovesText);
    }

    /**
     * Calls the no-op countdown and row-select hooks with fixed arguments. Neither does anything
     * in this class.
     */
    @Override
    protected void onAnimationsDone() {
        onCountdown(4);
        onRowSelected(0);
    }

    @Override
    protected void onCountdown(int delayInSeconds) {
        // nothing to schedule for this game
    }

    protected void onRowSelected(int rowId) { }

    @Override
    protected void showTheirScorecard() { }

    @Override
    protected void onRoundHook() { }

    @Override
    protected void spendGold() { }

    /**
     * Parses game.gameDetails with unknown JSON fields ignored. A user whose id differs from the
     * invited user's id is marked as the starter, and the starter's round count goes up by one
     * when it is their turn. With no details a new empty record is used. A parse failure only
     * prints the exception, leaving gameDto as it was before, which is null on the first load.
     */
    protected void loadGameState() {
        if (game.gameDetails != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                gameDto = mapper.readValue(game.gameDetails, YatzyGameDTO.class);
                if (app.userId.longValue() != gameDto.getUserIDInvited().longValue()) {
                    isStarter = true;
                    if (game.myTurn) {
                        game.roundCount++;
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            gameDto = new YatzyGameDTO();
        }

        // The list built here is what initViews hands to the adapter.
        buildGameItems();
    }

    /**
     * Returns false only when this player's yatzy row is filled with a value other than 50.
     * Examples: yatzy row empty gives true, yatzy 50 gives true, yatzy 0 gives false. onRollAction
     * uses it to decide whether a rolled five of a kind earns fireworks.
     */
    public boolean canRollAgain() {
        if (yatzyScored) {
            if (yatzyScoreValue == 50) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Staggers the end of turn: the reset and spoken status both run after 1 s, and the status is
     * sent after 2 s.
     */
    @Override
    protected void endTurn() {
        handler.postDelayed(resetTurnRunnable, 1000);
        handler.postDelayed(speakStatusRunnable, 1000);
        handler.postDelayed(sendStatusRunnable, 2000);
    }
    /**
     * Sets up the activity in a fixed order. It wires the shared base fields, reads the game from
     * the intent, loads gameDto and the row list, builds views and the adapter from them, applies
     * game status and local state, and finally computes possible moves so the move lists are never
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yatzy_game);
        this.app = (FenreVoApplication) getApplication();
        this.requestListener = this;
        this.clickListener = this;
        this.handler = new Handler();
        this.layoutInflater = getLayoutInflater();
        this.resources = getResources();

        // game passed in the intent extras
        fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
        gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
        // Bonus games get a different navigation bar image.
        if (game.bonusGame) {
            // bonus game header
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_bonus_nav_bar));
        } else {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_nav_bar));
        }

        // dice animation
        dieRollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dieRollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dieRollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dieRollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        diceRollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // fill in current game status from saved GameDTO
        loadGameState();

        // initViews fills the adapter from itemList, so loadGameState must run before it.
        initViews(savedInstanceState);
        handleGameStatus();

        restoreLocalState();

        // When waiting for the opponent, the last roll is shown from its saved digit string with
        // the dice disabled, and a refresh is posted.
        if (!game.myTurn) {
            loadRollFromDetail();
            handler.post(refreshRunnable);
        }

        // accessibility: announce die values
        die1Image.setContentDescription(String.valueOf(die1Value));
        die2Image.setContentDescription(String.valueOf(die2Value));
        die3Image.setContentDescription(String.valueOf(die3Value));
        die4Image.setContentDescription(String.valueOf(die4Value));
        die5Image.setContentDescription(String.valueOf(die5Value));

        // make some lists with possible moves
        computePossibleMoves();
    }

    /**
     * Builds the dice, markers, score list and bonus roll button. Dice start disabled until a roll
     * enables the unheld ones. It ends by filling the adapter from itemList, so itemList must
     * already exist.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // dice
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

        // selected markers
        die1SelectedMarker = findViewById(R.id.dice_selected_1);
        die2SelectedMarker = findViewById(R.id.dice_selected_2);
        die3SelectedMarker = findViewById(R.id.dice_selected_3);
        die4SelectedMarker = findViewById(R.id.dice_selected_4);
        die5SelectedMarker = findViewById(R.id.dice_selected_5);

        // highlight views
        die1HighlightView = findViewById(R.id.dice_highlight_1);
        die2HighlightView = findViewById(R.id.dice_highlight_2);
        die3HighlightView = findViewById(R.id.dice_highlight_3);
        die4HighlightView = findViewById(R.id.dice_highlight_4);
        die5HighlightView = findViewById(R.id.dice_highlight_5);
        // The score list uses the platform's standard list id and sends row clicks to this
        // activity.
        scoreList = (ListView) findViewById(android.R.id.list);
        scoreAdapter = new ScoreListAdapter(this);
        scoreList.setAdapter(scoreAdapter);
        scoreList.setOnItemClickListener(this);

        // bonus roll button
        bonusRollButtonLayout = (RelativeLayout) findViewById(R.id.button_roll_bonus);
        TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
        bonusRollText.setTypeface(app.fontGrobold);
        TextView oneGoldBonusText = (TextView) findViewById(R.id.one_gold_bonus_text);
        oneGoldBonusText.setTypeface(app.fontGrobold);
        bonusRollButtonLayout.setOnClickListener(this);

        // fill the list with the computed values
        populateItemList();
    }

    /**
     * Turns off per-add notifications so that adding every row triggers only the single
     * notifyDataSetChanged at the end. In ArrayAdapter that call also switches automatic
     * notification back on.
     */
    private void populateItemList() {
        scoreAdapter.setNotifyOnChange(false);
        for (YatzyGameItemDTO item : itemList ) {
            scoreAdapter.add(item);
        }

        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Row clicks do nothing here. Scoring goes through the score button's own click listener set
     * in ScoreItemViewHolder.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // no-op
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the four sound players in order. An exception from any release, such as a player
     * that was never created, skips the remaining releases, is ignored, and destruction continues.
     */
    @Override
    protected void onDestroy() {
        try {
            blipSound.release();
            dingSound.release();
            clickSound.release();
            hallelujahSound.release();
        } catch(Exception ex) {
            // ignore
        }

        super.onDestroy();
    }

    /**
     * Handles one roll: new values for unheld dice, fresh tallies, an optional celebration,
     * enabled dice and their staggered reveal, removal of any stale preview, the saved roll string
     * and a new move list. countDice has to come before isYatzyRolled and computePossibleMoves
     * because both read its tallies.
     */
    @Override
    protected void onRollAction() {
        bonusRollButtonLayout.setEnabled(false);
        // Reset only for clarity, because countDice below recomputes diceSum from scratch.
        diceSum = 0;
        game.numRolls++;
        rollUnheldDice();
        countDice();

        // Fireworks run only for five of a kind while the yatzy row is empty or holds 50, and only
        // when celebration and sound are both on.
        if (isYatzyRolled() && canRollAgain()) {
            if (app.celebrationAnimationOn && app.soundOn) {
                handler.postDelayed(fireworkRunnable, 750);
            }
        }

        enableUnheldDice();
        animateDiceReveal();

        // A preview made on the previous dice is discarded, since its score no longer matches the
        // new roll.
        revertPendingScore();

        // Five digits in die order, for example dice 3,4,4,1,6 are stored as "34416".
        // loadRollFromDetail reads this back.
        game.myRollDetail = diceValuesAsString();
        // possible moves array
        computePossibleMoves();
        handler.postDelayed(appendMovesTask, 450);
    }

    @Override
    protected void onFiveOfKindBonus() {
    }

    /**
     * Commits the previewed row. game.myRoll gets the category index and game.gameDetails gets the
     * serialized record. That serialization happens before the section totals below are added, so
     * the JSON holds the new row score with the totals as they stood before it. Then the dice are
     * released and disabled and the rows locked.
     */
    @Override
    protected void onScoreHook() {
        game.myRoll = selectedRowIndex;
        game.gameDetails = saveGameDetails();

        pendingItem = null;

        if (isStarter) {
            if (selectedRowIndex < 6) {
                // Upper rows add to the upper total. Crossing 63 sets the 35 bonus: for example,
                // 58 + 12 = 70 sets the bonus, and 50 + 12 = 62 does not.
                int newUpperTotal = gameDto.getUserStartedUpperScoreTotal() + roundScore;
                gameDto.setUserStartedUpperScoreTotal(newUpperTotal);
                if (newUpperTotal >= 63) {
                    gameDto.setUserStartedUpperBonus(35);
                }
            } else {
                int newUpperTotal = gameDto.getUserStartedLowerScoreTotal() + roundScore;
                gameDto.setUserStartedLowerScoreTotal(newUpperTotal);
            }
        } else {
            if (selectedRowIndex < 6) {
                int newUpperTotal = gameDto.getUserInvitedUpperScoreTotal() + roundScore;
                gameDto.setUserInvitedUpperScoreTotal(newUpperTotal);
                if (newUpperTotal >= 63) {
                    gameDto.setUserInvitedUpperBonus(35);
                }
            } else {
                int newUpperTotal = gameDto.getUserInvitedLowerScoreTotal() + roundScore;
                gameDto.setUserInvitedLowerScoreTotal(newUpperTotal);
            }
        }

        // release held dice
        die1Held = false;
        die2Held = false;
        die3Held = false;
        die4Held = false;
        die5Held = false;
        resetDiceForNewTurn();
        disableAllItems();

        // In a bonus game the bonus roll button is turned off once three rolls have been used.
        if (game.bonusGame && rollCount == 3) {
            bonusRollButtonLayout.setEnabled(false);
        }

        if (app.soundOn) {
            blipSound.start();
        }
    }

    /**
     * Restores a turn in progress from the game fields. It reloads the last round score and roll
     * count, rebuilds the dice from the saved digit string, recounts them so scoring has tallies,
     * refreshes the roll button and unlocks the rows.
     */
    @Override
    protected void onStateLoaded() {
        holdButton.setEnabled(false);
        roundScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;

        // reload detail into dice
        loadRollFromDetail();

        // recount dice
        countDice();

        updateRollButton();
        enableAllItems();
    }

    /**
     * Previews a score for the clicked row. It first undoes any earlier preview so totals start
     * from the saved gameDto values again. It then maps the row's item type to its adapter
     * position, scores it, fills this player's column, and shows the new section total and any
     * bonus. For example, fours (type 3) sits at position 4 and full house (type 8) at position
     * 10.
     */
    @Override
    protected void onClickFeedback(View view) {
        pendingBonusPoints = 0;
        revertPendingScore();
        TextView scoreIdText = (TextView) view.findViewById(R.id.yatzy_score_id);
        // The tag is the score item type that bindItem stored on this row's hidden id text.
        Long itemType = (Long) scoreIdText.getTag();
        int position;
        if (itemType < 6) {
            position = itemType.intValue() + 1;
        } else {
            position = itemType.intValue() + 2;
        }

        // scoreCategory can show an alert when a bonus five of a kind must go elsewhere, and it
        // also queues the spoken score.
        roundScore = scoreCategory(itemType.intValue());
        selectedRowIndex = itemType.intValue();

        YatzyGameItemDTO item = scoreAdapter.getItem(position);
        item.setEnabled(false);
        if (isStarter) {
            item.setUserStartedScore(Long.valueOf(roundScore));
        } else {
            item.setUserInvitedScore(Long.valueOf(roundScore));
        }

        // set flag on scored categories
        markCategoryScored(itemType.intValue(), item);

        // Positions 1 to 6 are upper rows, so their total row sits at position 7. Lower rows add
        // to the total at position 15.
        if (position < 7) {
            YatzyGameItemDTO upperSectionItem = scoreAdapter.getItem(7);
            if (isStarter) {
                int userStartedUpperTotal = gameDto.getUserStartedUpperScoreTotal() + roundScore;
                upperSectionItem.setUserStartedUpperScoreTotal(userStartedUpperTotal);
                // The 35 bonus is previewed only when it was not already earned. For example, a
                // saved 55 plus a previewed 9 reaches 64 and adds 35 to the shown score.
                if (gameDto.getUserStartedUpperBonus() == 0 && userStartedUpperTotal >= 63) {
                    upperSectionItem.setUserStartedUpperBonus(35);
                    pendingBonusPoints = 35;
                }
            } else {
                int userInvitedUpperTotal = gameDto.getUserInvitedUpperScoreTotal() + roundScore;
                upperSectionItem.setUserInvitedUpperScoreTotal(userInvitedUpperTotal);
                if (gameDto.getUserInvitedUpperBonus() == 0 && userInvitedUpperTotal >= 63) {
                    upperSectionItem.setUserInvitedUpperBonus(35);
                    pendingBonusPoints = 35;
                }
            }
        } else {
            YatzyGameItemDTO upperSectionItem = scoreAdapter.getItem(15);
            if (isStarter) {
                int userStartedLowerTotal = gameDto.getUserStartedLowerScoreTotal() + roundScore;
                upperSectionItem.setUserStartedLowerScoreTotal(userStartedLowerTotal);
            } else {
                int userInvitedLowerTotal = gameDto.getUserInvitedLowerScoreTotal() + roundScore;
                upperSectionItem.setUserInvitedLowerScoreTotal(userInvitedLowerTotal);
            }
        }

        // The scoreboard shows the row score plus any bonus this pick would earn.
        scoreboardFragment.showScore(roundScore + pendingBonusPoints);

        pendingItem = item;
        scoreAdapter.notifyDataSetChanged();
        holdButton.setEnabled(true);

        if (app.soundOn) {
            // A score of 50 or more plays the hallelujah sound, any other positive score the ding,
            // and 0 the click. Only the click is guarded against an exception.
            if (roundScore >= 50) {
                hallelujahSound.start();
            } else if (roundScore > 0) {
                dingSound.start();
            } else {
                try {
                    clickSound.start();
                } catch(Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * True when one face shows on all five dice, read from the tallies countDice last computed.
     */
    private boolean isYatzyRolled() {
        if (onesCount == 5 || twosCount == 5 || threesCount == 5 || foursCount == 5 || fivesCount == 5 || sixesCount == 5) {
            return true;
        }
        return false;
    }

    /**
     * Marks the upper-row or yatzy flag when this player's column on the given row is filled, and
     * records the yatzy value. Rows 6 to 10 and 12 have no flag, and nothing here ever clears a
     * flag.
     */
    private void markCategoryScored(int itemType, YatzyGameItemDTO item) {
        Long score;
        if (isStarter) {
            score = item.getUserStartedScore();
        } else {
            score = item.getUserInvitedScore();
        }
        switch (itemType) {
            case 0:
                if (score != null) onesScored = true;
                break;
            case 1:
                if (score != null) twosScored = true;
                break;
            case 2:
                if (score != null) threesScored = true;
                break;
            case 3:
                if (score != null) foursScored = true;
                break;
            case 4:
                if (score != null) fivesScored = true;
                break;
            case 5:
                if (score != null) sixesScored = true;
                break;
            case 11:
                if (score != null) {
                    yatzyScored = true;
                    yatzyScoreValue = score.intValue();
                }
                break;
        }
    }

    /**
     * Computes the real score for a category from the shared tallies and queues it for speech 150
     * ms later as the number followed by an "on" phrase and the category name. Upper rows and
     * chance ask canScoreCategory with alerts enabled, so an illegal bonus placement of five of a
     * kind also shows a dialog. An unknown category scores 0.
     */
    private int scoreCategory(int category) {
        int score;
        String scoreType = "";

        switch (category) {
            case 0:
                // Ones need no multiplier: three ones score 3.
                score = onesCount;
                if (canScoreCategory(1, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
                break;
            case 1:
                score = twosCount * 2;
                if (canScoreCategory(2, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
                break;
            case 2:
                score = threesCount * 3;
                if (canScoreCategory(3, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
                break;
            case 3:
                score = foursCount * 4;
                if (canScoreCategory(4, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
                break;
            case 4:
                score = fivesCount * 5;
                if (canScoreCategory(5, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
                break;
            case 5:
                score = sixesCount * 6;
                // extra 50 point bonus
                if (canScoreCategory(6, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
                break;
            case 6:
                score = threeOfAKindScore();
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
                break;
            case 7:
                score = fourOfAKindScore();
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
                break;
            case 8:
                score = fullHouseScore();
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
                break;
            case 9:
                score = smallStraightScore();
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
                break;
            case 10:
                score = largeStraightScore();
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
                break;
            case 11:
                score = yatzyScore();
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
                break;
            case 12:
                // Chance is the full dice total. For example, 6,6,5,3,1 score 21, plus 50 when a
                // five-of-a-kind bonus applies.
                score = diceSum;
                if (canScoreCategory(7, true)) {
                    score += 50;
                }
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
                break;
            default:
                score = 0;
                break;
        }

        speechText = String.valueOf(score) + " " + scoreType;
        handler.postDelayed(speakMessageRunnable, 150);

        return score;
    }

    /**
     * Scores 30 when any four consecutive faces are present. canScoreCategory is true only for
     * five of a kind, which cannot form a straight, so the bonus path turns an otherwise empty
     * result into 80.
     */
    private int smallStraightScore() {
        int score = 0;
        boolean smallStraight = false;
        if (onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1) {
            smallStraight = true;
        } else if (twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1) {
            smallStraight = true;
        } else if (threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1) {
            smallStraight = true;
        }

        if (smallStraight) {
            score = 30;
        }

        // extra 50 point bonus
        if (canScoreCategory(7, true)) {
            score = 80;
        }
        return score;
    }

    /**
     * Scores 40 when each of five consecutive faces appears exactly once. As with the small
     * straight, an allowed five-of-a-kind bonus sets 90.
     */
    private int largeStraightScore() {
        int score = 0;
        boolean largeStraight = false;
        if (onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1) {
            largeStraight = true;
        } else if (twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1 && sixesCount == 1){
            largeStraight = true;
        }

        if (largeStraight) {
            score = 40;
        }

        // extra 50 point bonus
        if (canScoreCategory(7, true)) {
            score = 90;
        }
        return score;
    }

    /**
     * Scores 25 for an exact triple plus an exact pair. Five of a kind matches neither test, so it
     * scores 0 here unless canScoreCategory allows the bonus, which sets 75.
     */
    private int fullHouseScore() {
        int score = 0;
        int matches = 0;
        if (onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3) {
            matches = 1;
        }
        if (onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2) {
            matches++;
        }
        if (matches > 1) {
            score = 25;
        }

        // extra 50 point bonus
        if (canScoreCategory(7, true)) {
            score = 75;
        }
        return score;
    }

    /**
     * Keeps the dice total when a face appears four or more times, so five of a kind qualifies
     * too. For example, five sixes give 30, plus 50 when the bonus is allowed, for 80.
     */
    private int fourOfAKindScore() {
        int score = 0;
        if (onesCount >= 4 || twosCount >= 4 || threesCount >= 4 || foursCount >= 4 || fivesCount >= 4 || sixesCount >= 4) {
            score = diceSum;
        }

        // extra 50 point bonus
        if (canScoreCategory(7, true)) {
            score += 50;
        }
        return score;
    }

    /**
     * Keeps the dice total when a face appears three or more times. For example, 2,2,2,5,6 give
     * 17. The bonus adds 50 on top.
     */
    private int threeOfAKindScore() {
        int score = 0;
        if (onesCount >= 3 || twosCount >= 3 || threesCount >= 3 || foursCount >= 3 || fivesCount >= 3 || sixesCount >= 3) {
            score = diceSum;
        }

        // extra 50 point bonus
        if (canScoreCategory(7, true)) {
            score += 50;
        }
        return score;
    }

    /**
     * Five of one face scores 50 and anything else 0. This row never takes the extra bonus.
     */
    private int yatzyScore() {
        int score = 0;
        if (onesCount == 5 || twosCount == 5 || threesCount == 5 || foursCount == 5 || fivesCount == 5 || sixesCount == 5) {
            score = 50;
        }
        return score;
    }

    /**
     * Decides whether the 50 bonus applies, and only for five of a kind. Categories 1 to 6 stand
     * for the upper faces and 7 for any lower row. The bonus needs a non-zero score already in the
     * yatzy row, and then either the matching upper row must be filled or the category must be
     * that face. For example, five threes with yatzy 50 and threes open allow category 3 but
     * refuse 7 with the threes alert. An empty yatzy row refuses with the yatzy alert, and a zero
     * one refuses silently.
     */
    private boolean canScoreCategory(int category, boolean showMessage) {
        if (onesCount == 5 || twosCount == 5 || threesCount == 5 || foursCount == 5 || fivesCount == 5 || sixesCount == 5) {
            if (yatzyScored) {
                if (yatzyScoreValue != 0) {
                    // the matching upper category must be filled first
                    if (onesCount == 5 && !onesScored && category != 1) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_ones));
                        }
                        return false;

                    } else if (twosCount == 5 && !twosScored && category != 2) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_twos));
                        }
                        return false;

                    } else if (threesCount == 5 && !threesScored && category != 3) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_threes));
                        }
                        return false;

                    } else if (foursCount == 5 && !foursScored && category != 4) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_fours));
                        }
                        return false;

                    } else if (fivesCount == 5 && !fivesScored && category != 5) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_fives));
                        }
                        return false;

                    } else if (sixesCount == 5 && !sixesScored && category != 6) {
                        if (showMessage) {
                            showAlertDialog(resources
                                    .getString(R.string.score_on_sixes));
                        }
                        return false;

                    } else {
                        return true;
                    }

                } else {
                    // a yatzy scored as 0 earns no bonus
                    return false;
                }

            } else {
                // can only score in yatzy slot!
                if (showMessage) {
                    showAlertDialog(resources
                            .getString(R.string.score_on_yatzy));
                }
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Only dice that were just rolled become tappable. Held dice keep their current enabled state.
     */
    private void enableUnheldDice() {
        if (!die1Held) die1Image.setEnabled(true);
        if (!die2Held) die2Image.setEnabled(true);
        if (!die3Held) die3Image.setEnabled(true);
        if (!die4Held) die4Image.setEnabled(true);
        if (!die5Held) die5Image.setEnabled(true);
    }

    /**
     * Reveals unheld dice in order: the first one at once, each later one 75 ms after the
     * previous. For example, with only die 2 held, die 1 shows at once and dice 3, 4 and 5 at 75,
     * 150 and 225 ms. If die 1 is held, die 2 is posted with zero delay.
     */
    private void animateDiceReveal() {
        int revealDelay = 0;

        if (!die1Held) {
            showDie1();
            ++revealDelay;
        }

        if (!die2Held) {
            handler.postDelayed(revealDie2Task, revealDelay * 75);
            ++revealDelay;
        }
        if (!die3Held) {
            handler.postDelayed(revealDie3Task, revealDelay * 75);
            ++revealDelay;
        }
        if (!die4Held) {
            handler.postDelayed(revealDie4Task, revealDelay * 75);
            ++revealDelay;
        }
        if (!die5Held) {
            handler.postDelayed(revealDie5Task, revealDelay * 75);
            ++revealDelay;
        }

        // enable the score list once the dice have been revealed
        if (rollCount == 0) {
            handler.postDelayed(enableItemsTask,revealDelay * 75 + 1000);
        }
    }

    /**
     * Loads the drawable named by the dice prefix plus the face digit at 200 by 200. It makes the
     * die visible, plays its roll animation, appends the value to speech when dice voice is on,
     * and updates the content description. showDie2 to showDie5 do the same for their own die.
     */
    private void showDie1() {
        String resourceName = app.diceName + die1Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die1Image);

        die1Image.setVisibility(View.VISIBLE);
        die1Image.startAnimation(dieRollAnimation1);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die1Value) + "\n");
        }
        die1Image.setContentDescription(String.valueOf(die1Value));
    }

    private void showDie2() {
        String resourceName = app.diceName + die2Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die2Image);

        die2Image.setVisibility(View.VISIBLE);
        die2Image.startAnimation(dieRollAnimation2);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die2Value) + "\n");
        }
        die2Image.setContentDescription(String.valueOf(die2Value));
    }

    private void showDie3() {
        String resourceName = app.diceName + die3Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die3Image);

        die3Image.setVisibility(View.VISIBLE);
        die3Image.startAnimation(dieRollAnimation3);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die3Value) + "\n");
        }
        die3Image.setContentDescription(String.valueOf(die3Value));
    }

    private void showDie4() {
        String resourceName = app.diceName + die4Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die4Image);

        die4Image.setVisibility(View.VISIBLE);
        die4Image.startAnimation(dieRollAnimation4);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die4Value) + "\n");
        }
        die4Image.setContentDescription(String.valueOf(die4Value));
    }

    private void showDie5() {
        String resourceName = app.diceName + die5Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die5Image);

        die5Image.setVisibility(View.VISIBLE);
        die5Image.startAnimation(diceRollAnimation5);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die5Value) + "\n");
        }
        die5Image.setContentDescription(String.valueOf(die5Value));
    }

    /**
     * Recounts all five dice into the shared tallies and diceSum. Values outside 1 to 6 are
     * ignored, so before any roll every tally and the sum are 0.
     */
    private void countDice() {
        onesCount = 0;
        twosCount = 0;
        threesCount = 0;
        foursCount = 0;
        fivesCount = 0;
        sixesCount = 0;

        ArrayList<Integer> diceList = new ArrayList<>();
        diceList.add(die1Value);
        diceList.add(die2Value);
        diceList.add(die3Value);
        diceList.add(die4Value);
        diceList.add(die5Value);

        for (Integer die : diceList) {
            switch (die.intValue()) {
                case 1:
                    onesCount = onesCount + 1;
                    break;
                case 2:
                    twosCount = twosCount + 1;
                    break;
                case 3:
                    threesCount = threesCount + 1;
                    break;
                case 4:
                    foursCount = foursCount + 1;
                    break;
                case 5:
                    fivesCount = fivesCount + 1;
                    break;
                case 6:
                    sixesCount = sixesCount + 1;
                    break;
            }
        }
        // Weighted total of the faces. For example, dice 3,3,5,6,1 give 1 + 6 + 5 + 6 = 18.
        diceSum = (onesCount * 1) + (twosCount * 2) + (threesCount * 3) + (foursCount * 4) + (fivesCount * 5) + (sixesCount * 6);
    }

    /**
     * Concatenates the five single-digit values in die order, for example "33561". The format is
     * one character per die, which loadRollFromDetail relies on.
     */
    private String diceValuesAsString() {
        return String.valueOf(die1Value) +
                String.valueOf(die2Value) +
                String.valueOf(die3Value) +
                String.valueOf(die4Value) +
                String.valueOf(die5Value);
    }

    /**
     * Creates the four sound players that the scoring and selection code start and onDestroy
     * releases.
     */
    @Override
    protected void loadSoundEffects() {
        blipSound = MediaPlayer.create(this, R.raw.play_blip);
        dingSound = MediaPlayer.create(this, R.raw.dingding);
        clickSound = MediaPlayer.create(this, R.raw.click);
        hallelujahSound = MediaPlayer.create(this, R.raw.hallelujah);
    }

    /**
     * Toggles one die between held and free. It shows or hides its highlight, updates the held
     * flag, and sets speech text plus a content description that appends the selected text to the
     * value. The die number runs 1 to 5, and other numbers change nothing but still queue speech.
     * The click sound's exceptions are ignored.
     */
    @Override
    protected void toggleDieSelection(int dieNumber) {
        if (app.soundOn) {
            try {
                clickSound.start();
            } catch(Exception ex) {
                // ignore
            }
        }

        switch (dieNumber) {
            case 1:
                if (!die1Held) {
                    die1HighlightView.setVisibility(View.VISIBLE);
                    die1Held = true;
                    speechText = resources.getString(R.string.vo_selected);
                    die1Image.setContentDescription(String.valueOf(die1Value +
                            resources.getString(R.string.vo_selected)));
                } else {
                    die1HighlightView.setVisibility(View.INVISIBLE);
                    die1Held = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    die1Image.setContentDescription(String.valueOf(die1Value));
                }
                break;
            case 2:
                if (!die2Held) {
                    die2HighlightView.setVisibility(View.VISIBLE);
                    die2Held = true;
                    speechText = resources.getString(R.string.vo_selected);
                    die2Image.setContentDescription(String.valueOf(die2Value +
                            resources.getString(R.string.vo_selected)));
                } else {
                    die2HighlightView.setVisibility(View.INVISIBLE);
                    die2Held = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    die2Image.setContentDescription(String.valueOf(die2Value));
                }
                break;
            case 3:
                if (!die3Held) {
                    die3HighlightView.setVisibility(View.VISIBLE);
                    die3Held = true;
                    speechText = resources.getString(R.string.vo_selected);
                    die3Image.setContentDescription(String.valueOf(die3Value +
                            resources.getString(R.string.vo_selected)));
                } else {
                    die3HighlightView.setVisibility(View.INVISIBLE);
                    die3Held = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    die3Image.setContentDescription(String.valueOf(die3Value));
                }
                break;
            case 4:
                if (!die4Held) {
                    die4HighlightView.setVisibility(View.VISIBLE);
                    die4Held = true;
                    speechText = resources.getString(R.string.vo_selected);
                    die4Image.setContentDescription(String.valueOf(die4Value +
                            resources.getString(R.string.vo_selected)));
                } else {
                    die4HighlightView.setVisibility(View.INVISIBLE);
                    die4Held = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    die4Image.setContentDescription(String.valueOf(die4Value));
                }
                break;
            case 5:
                if (!die5Held) {
                    die5HighlightView.setVisibility(View.VISIBLE);
                    die5Held = true;
                    speechText = resources.getString(R.string.vo_selected);
                    die5Image.setContentDescription(String.valueOf(die5Value +
                            resources.getString(R.string.vo_selected)));
                } else {
                    die5HighlightView.setVisibility(View.INVISIBLE);
                    die5Held = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    die5Image.setContentDescription(String.valueOf(die5Value));
                }
                break;
        }
        // Speaks the selected or not-selected text 50 ms later.
        handler.postDelayed(speakMessageRunnable, 50);
    }

    /**
     * Only dice that are not held get new values, so holds carry across rolls within a turn.
     */
    private void rollUnheldDice() {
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
    }

    /**
     * Restores the dice from the saved digit string. A null or empty string leaves the values
     * unchanged. Otherwise the first five characters are read as digits, so the string needs at
     * least five of them, and each die is redrawn through refreshDieN.
     */
    private void loadRollFromDetail() {
        String diceDetail = game.myRollDetail;
        if (diceDetail != null && !diceDetail.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                int dieValue = Character.getNumericValue(diceDetail.charAt(i));
                switch (i) {
                    case 0:
                        die1Value = dieValue;
                        refreshDie1();
                        break;
                    case 1:
                        die2Value = dieValue;
                        refreshDie2();
                        break;
                    case 2:
                        die3Value = dieValue;
                        refreshDie3();
                        break;
                    case 3:
                        die4Value = dieValue;
                        refreshDie4();
                        break;
                    case 4:
                        die5Value = dieValue;
                        refreshDie5();
                }
            }
        }
    }

    /**
     * Clears every hold, disables all dice, shows the selected markers and hides the highlights,
     * ready for the next turn.
     */
    private void resetDiceForNewTurn() {
        die1Held = false;
        die2Held = false;
        die3Held = false;
        die4Held = false;
        die5Held = false;
        die1Image.setEnabled(false);
        die1SelectedMarker.setVisibility(View.VISIBLE);
        die1HighlightView.setVisibility(View.INVISIBLE);
        die2Image.setEnabled(false);
        die2SelectedMarker.setVisibility(View.VISIBLE);
        die2HighlightView.setVisibility(View.INVISIBLE);
        die3Image.setEnabled(false);
        die3SelectedMarker.setVisibility(View.VISIBLE);
        die3HighlightView.setVisibility(View.INVISIBLE);
        die4Image.setEnabled(false);
        die4SelectedMarker.setVisibility(View.VISIBLE);
        die4HighlightView.setVisibility(View.INVISIBLE);
        die5Image.setEnabled(false);
        die5SelectedMarker.setVisibility(View.VISIBLE);
        die5HighlightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the die. When it is not this player's turn, it disables the die and shows both marker
     * and highlight. When it is, it only re-enables the die and leaves the markers as they are.
     */
    private void updateDieView(ImageView image, View selectedMarker, View hilightView) {
        image.setVisibility(View.VISIBLE);
        if (!game.myTurn) {
            image.setEnabled(false);
            selectedMarker.setVisibility(View.VISIBLE);
            hilightView.setVisibility(View.VISIBLE);
        } else {
            image.setEnabled(true);
        }
    }

    /**
     * Redraws a restored die without animation or speech, then applies turn-dependent enabling
     * through updateDieView. refreshDie2 to refreshDie5 repeat this for their own die.
     */
    private void refreshDie1() {
        String resourceName = app.diceName + die1Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die1Image);

        updateDieView(die1Image, die1SelectedMarker, die1HighlightView);
    }

    private void refreshDie2() {
        String resourceName = app.diceName + die2Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die2Image);

        updateDieView(die2Image, die2SelectedMarker, die2HighlightView);
    }

    private void refreshDie3() {
        String resourceName = app.diceName + die3Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die3Image);

        updateDieView(die3Image, die3SelectedMarker, die3HighlightView);
    }

    private void refreshDie4() {
        String resourceName = app.diceName + die4Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die4Image);

        updateDieView(die4Image, die4SelectedMarker, die4HighlightView);
    }

    private void refreshDie5() {
        String resourceName = app.diceName + die5Value;
        ResourceImageSize resourceImageSize = new ResourceImageSize(
                getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()), 200,
                200);
        store.loadImage(resourceImageSize, die5Image);

        updateDieView(die5Image, die5SelectedMarker, die5HighlightView);
    }

    /**
     * Shows the roll count and picks the button state. Below 3 rolls, the roll button is enabled.
     * At exactly 3 in a bonus game with gold, the bonus roll button replaces it. Past 3 in a bonus
     * game, the bonus button shows disabled and myBonusRolls becomes 1 unless unlimited rolls are
     * active. Otherwise the roll button is disabled.
     */
    private void updateRollButton() {
        String rollText = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
        rollButton.setText(rollText);

        // button enabled or not
        if (rollCount < 3) {
            rollButton.setEnabled(true);
        } else if (rollCount == 3 && game.bonusGame && app.gold > 0) {
            rollButton.setVisibility(View.GONE);
            bonusRollButtonLayout.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setEnabled(true);
            bonusRollImage.setVisibility(View.INVISIBLE);
        } else if (rollCount > 3 && game.bonusGame) {
            if (!unlimitedActive) {
                game.myBonusRolls = 1L;
            }
            rollButton.setVisibility(View.GONE);
            bonusRollImage.setVisibility(View.INVISIBLE);
            bonusRollButtonLayout.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }
    }

    /**
     * Undoes a preview. It clears the row's flag and score, re-enables it, and zeroes the shown
     * score. Both section total rows go back to the saved gameDto totals, which exclude any
     * preview. Since the upper total row is reset whichever row was previewed, either section's
     * preview is undone. Nothing happens when no preview is pending.
     */
    private void revertPendingScore() {
        if (pendingItem != null) {
            clearScoredFlag();

            // reset current score to 0
            scoreboardFragment.showScore(0);

            // restore previous clicked state
            pendingItem.setEnabled(true);

            if (isStarter) {
                pendingItem.setUserStartedScore(null);

                // update upper section total
                YatzyGameItemDTO upperSectionItem = scoreAdapter.getItem(7);
                upperSectionItem.setUserStartedUpperScoreTotal(
                        gameDto.getUserStartedUpperScoreTotal());

                // drop the bonus if the saved upper total no longer reaches it
                if (gameDto.getUserStartedUpperScoreTotal() < 63) {
                    gameDto.setUserStartedUpperBonus(0);
                    upperSectionItem.setUserStartedUpperBonus(0);
                }

                YatzyGameItemDTO lowerSectionItem = scoreAdapter.getItem(15);
                // restore the saved lower score total
                lowerSectionItem.setUserStartedLowerScoreTotal(
                        gameDto.getUserStartedLowerScoreTotal());

            } else {
                pendingItem.setUserInvitedScore(null);

                // update upper section total
                YatzyGameItemDTO upperSectionItem = scoreAdapter.getItem(7);
                upperSectionItem.setUserInvitedUpperScoreTotal(
                        gameDto.getUserInvitedUpperScoreTotal());

                // drop the bonus if the saved upper total no longer reaches it
                if (gameDto.getUserInvitedUpperScoreTotal() < 63) {
                    gameDto.setUserInvitedUpperBonus(0);
                    upperSectionItem.setUserInvitedUpperBonus(0);
                }

                YatzyGameItemDTO lowerSectionItem = scoreAdapter.getItem(15);
                // restore the saved lower score total
                lowerSectionItem.setUserInvitedLowerScoreTotal(
                        gameDto.getUserInvitedLowerScoreTotal());
            }
            scoreAdapter.notifyDataSetChanged();
            pendingItem = null;
        }
    }

    /**
     * Clears the scored flag of the pending row's category. It needs pendingItem to be non-null,
     * which revertPendingScore checks before calling it.
     */
    private void clearScoredFlag() {
        int itemType = pendingItem.getScoreItemType().intValue();
        switch (itemType) {
            case 0:
                onesScored = false;
                break;
            case 1:
                twosScored = false;
                break;
            case 2:
                threesScored = false;
                break;
            case 3:
                foursScored = false;
                break;
            case 4:
                fivesScored = false;
                break;
            case 5:
                sixesScored = false;
                break;
            case 11:
                yatzyScored = false;
                break;
        }
    }

    /**
     * Sets the enableAll flag on every row. bindItem makes a row clickable only when enableAll and
     * the row's own enabled flag are both true.
     */
    private void enableAllItems() {
        for (int i = 0; i <scoreAdapter.getCount(); i++) {
            YatzyGameItemDTO item = scoreAdapter.getItem(i);
            item.setEnableAll(true);
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Locks every row after a score is committed, so no second pick is possible until the next
     * unlock.
     */
    private void disableAllItems() {
        for (int i = 0; i <scoreAdapter.getCount(); i++) {
            YatzyGameItemDTO item = scoreAdapter.getItem(i);
            item.setEnableAll(false);
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Hides every die, marker and highlight, as used when the opponent's move clears the board.
     */
    private void hideAllDiceMarkers() {
        die1Image.setVisibility(View.INVISIBLE);
        die1SelectedMarker.setVisibility(View.INVISIBLE);
        die2Image.setVisibility(View.INVISIBLE);
        die2SelectedMarker.setVisibility(View.INVISIBLE);
        die3Image.setVisibility(View.INVISIBLE);
        die3SelectedMarker.setVisibility(View.INVISIBLE);
        die4Image.setVisibility(View.INVISIBLE);
        die4SelectedMarker.setVisibility(View.INVISIBLE);
        die5Image.setVisibility(View.INVISIBLE);
        die5SelectedMarker.setVisibility(View.INVISIBLE);
        die1HighlightView.setVisibility(View.INVISIBLE);
        die2HighlightView.setVisibility(View.INVISIBLE);
        die3HighlightView.setVisibility(View.INVISIBLE);
        die4HighlightView.setVisibility(View.INVISIBLE);
        die5HighlightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the normal roll button and shows the win, loss or tie dialog. The three comparisons
     * cover every case, so exactly one branch runs. Each shows the opponent's score with the
     * result text, then acknowledges the result.
     */
    @Override
    protected void onGameOverWithDialog() {

        if (game.bonusGame) {
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }

        rollButton.setText(R.string.roll);

        if (game.myTotalScore > game.theirTotalScore) {
            showWonDialog();
            String resultMessage = resources
                    .getString(R.string.you_won);

            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resultMessage);
            acknowledgeGameResult();

        } else if (game.theirTotalScore > game.myTotalScore) {
            showLostDialog();
            String resultMessage = resources
                    .getString(R.string.you_lost);

            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resultMessage);
            acknowledgeGameResult();

        } else if (game.theirTotalScore == game.myTotalScore) {
            showTiedDialog();
            String resultMessage = resources
                    .getString(R.string.you_tied);

            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, resultMessage);
            acknowledgeGameResult();
        }
    }

    @Override
    protected void onRoundReset() {
        game.numRolls = 0;
    }

    /**
     * Like onGameOverWithDialog but shows this player's score. A tie only shows the dialog,
     * without updating the scoreboard or acknowledging.
     */
    @Override
    protected void onGameFinished() {
        if (game.bonusGame) {
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }

        rollButton.setText(R.string.roll);

        if (game.myTotalScore > game.theirTotalScore) {
            showWonDialog();
            String resultMessage = resources
                    .getString(R.string.you_won);

            scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, resultMessage);

        } else if (game.theirTotalScore > game.myTotalScore) {
            showLostDialog();
            String resultMessage = resources
                    .getString(R.string.you_lost);

            scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, resultMessage);

        } else if (game.theirTotalScore == game.myTotalScore) {
            showTiedDialog();
        }
    }

    /**
     * Writes the opponent's last round score into their column of gameDto at the category index
     * game.theirRoll. It then hides the dice and rebuilds the rows. The adapter is cleared before
     * refilling so rows are not listed twice.
     */
    @Override
    protected void onDiceCleared() {

        // reveal opponent's score
        if (isStarter) {
            YatzyGameStateDTO userInvitedItem = gameDto.getGameState().get((int) game.theirRoll);
            userInvitedItem.setUserInvitedScore(Long.valueOf(game.theirLastRoundScore));
        } else {
            YatzyGameStateDTO userStartedItem = gameDto.getGameState().get((int) game.theirRoll);
            userStartedItem.setUserStartedScore(Long.valueOf(game.theirLastRoundScore));
        }

        hideAllDiceMarkers();

        buildGameItems();
        scoreAdapter.clear();
        populateItemList();
    }

    /**
     * Resets the scoreboard and roll button for a new round. Only the starter advances roundCount,
     * and the other player shows the current value as is.
     */
    @Override
    protected void onRoundStarted() {
        scoreboardFragment.resetForGame(game);
        if (game.bonusGame) {
            rollButton.setVisibility(View.VISIBLE);
            bonusRollButtonLayout.setVisibility(View.GONE);
        }
        rollButton.setText(R.string.roll);

        // is starter = +1
        if (isStarter) {
            int newRound = (int)++game.roundCount;
            scoreboardFragment.setRoundNumber(newRound);
        } else {
            scoreboardFragment.setRoundNumber((int)game.roundCount);
        }
    }

    @Override
    protected void onRefreshRequested() {
        handler.postDelayed(updateRollButtonTask, 1000);
    }

    /**
     * Speaks the names of the open rows, or the roll prompt when there are none, or the wait text
     * when it is not this player's turn. It is spoken 100 ms later.
     */
    @Override
    protected void showOpenSpots() {
        speechText = "";
        if (possibleMoveLabels.isEmpty()) {
            speechText = resources.getString(R.string.vo_roll_dice);
        } else {
            speechText = TextUtils.join("\n", possibleMoveLabels);
        }

        if (!game.myTurn) {
            speechText = resources.getString(R.string.vo_please_wait_for_your_turn);
        }

        handler.postDelayed(speakMessageRunnable, 100);
    }

    /**
     * Adapter over the row DTOs. It passes layout resource 0 because getView inflates a layout for
     * each list item type itself.
     */
    class ScoreListAdapter extends ArrayAdapter<YatzyGameItemDTO> {

        public ScoreListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getViewTypeCount() {
            return 4;  // header, score item, upper section total, lower section total
        }

        @Override
        public int getItemViewType(int index) {
            // The DTO's list type (0 to 3) is the view type. The ListView uses it to hand back
            // only recycled views of the same kind, so each cast in getView matches its holder.
            YatzyGameItemDTO item = getItem(index);
            return item.getListItemType();
        }

        /**
         * Inflates a layout and attaches a view holder only when no recycled view exists, then
         * binds the row through that holder. The switch covers the four list types. A type outside
         * 0 to 3 would return the recycled view, or null when there is none.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YatzyGameItemDTO item = getItem(position);
            View view = convertView;

            switch (item.getListItemType()) {
                case 0:
                    if (view == null) {
                        view = layoutInflater.inflate(R.layout.yatzy_list_header, null);
                        convertView = view;
                        HeaderViewHolder headerHolder = new HeaderViewHolder(convertView);
                        convertView.setTag(headerHolder);
                    }
                    HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                    holder.bindHeader(getItem(position));
                    break;

                // upper section total row
                case 2:
                    if (view == null) {
                        view = layoutInflater.inflate(R.layout.yatzy_list_upper_section, null);
                        convertView = view;
                        UpperSectionViewHolder upperSectionHolder = new UpperSectionViewHolder(convertView);
                        convertView.setTag(upperSectionHolder);
                    }
                    UpperSectionViewHolder upperSectionHolder = (UpperSectionViewHolder) convertView.getTag();
                    upperSectionHolder.bindUpperTotals(getItem(position));
                    break;

                // lower section total row
                case 3:
                    if (view == null) {
                        view = layoutInflater.inflate(R.layout.yatzy_list_lower_section, null);
                        convertView = view;
                        LowerSectionViewHolder lowerSectionHolder = new LowerSectionViewHolder(convertView);
                        convertView.setTag(lowerSectionHolder);
                    }
                    LowerSectionViewHolder lowerSectionHolder = (LowerSectionViewHolder) convertView.getTag();
                    lowerSectionHolder.bindLowerTotals(getItem(position));
                    break;

                case 1:
                    if (view == null) {
                        view = layoutInflater.inflate(R.layout.yatzy_list_item, null);
                        convertView = view;
                        ScoreItemViewHolder scoreItemHolder = new ScoreItemViewHolder(convertView);
                        convertView.setTag(scoreItemHolder);
                    }
                    ScoreItemViewHolder scoreItemHolder = (ScoreItemViewHolder) convertView.getTag();
                    scoreItemHolder.bindItem(getItem(position));
                    break;
            }

            return convertView;
        }
    }

    /**
     * Holds the two player-name texts. The names are set once when the view is created, and
     * bindHeader leaves them unchanged.
     */
    class HeaderViewHolder {
        private TextView yourUsernameText;
        private TextView theirUsernameText;

        public HeaderViewHolder(View view) {
            yourUsernameText = (TextView) view.findViewById(R.id.your_username_text);
            yourUsernameText.setTypeface(app.fontGrobold);
            yourUsernameText.setText(app.username);

            theirUsernameText = (TextView) view.findViewById(R.id.their_username_text);
            theirUsernameText.setTypeface(app.fontGrobold);
            theirUsernameText.setText(game.theirUsername);
        }

        public void bindHeader(YatzyGameItemDTO headerItem) {

        }
    }

    /**
     * Holds one category row's views. The score and explanation buttons send clicks to the
     * activity's listener, and onClickFeedback reads the category from scoreIdText's tag.
     */
    class ScoreItemViewHolder {
        private RelativeLayout yourScoreButton;
        private TextView yourAreaScoreText;
        private TextView theirAreaScoreText;
        private RelativeLayout theirScoreButton;
        private RelativeLayout explanationButton;
        private TextView descriptionText;
        private TextView detailsText;
        private TextView scoreIdText;

        public ScoreItemViewHolder(View view) {
            yourScoreButton = (RelativeLayout) view.findViewById(R.id.your_score_button);
            theirScoreButton = (RelativeLayout) view.findViewById(R.id.their_score_button);
            yourScoreButton.setOnClickListener(clickListener);
            explanationButton = (RelativeLayout) view.findViewById(R.id.score_explanation_button);
            explanationButton.setOnClickListener(clickListener);
            descriptionText = (TextView) view.findViewById(R.id.score_desc_text);
            descriptionText.setTypeface(app.fontGrobold);
            detailsText = (TextView) view.findViewById(R.id.score_details_text);
            yourAreaScoreText = (TextView) view.findViewById(R.id.your_area_score_text);
            theirAreaScoreText = (TextView) view.findViewById(R.id.their_area_score_text);
            scoreIdText = (TextView) view.findViewById(R.id.yatzy_score_id);
        }

        /**
         * Fills both score columns from this player's point of view, choosing columns by
         * isStarter. A filled score in this player's column also marks the DTO disabled, so the
         * row cannot be picked again after a rebind. Each side's content description comes from
         * buildScoreDescription, with player 1 as this player and 2 as the opponent.
         */
        public void bindItem(YatzyGameItemDTO scoreItem) {
            scoreIdText.setTag(scoreItem.getScoreItemType());
            if (isStarter) {
                if (scoreItem.getUserStartedScore() != null) {
                    yourAreaScoreText.setText(scoreItem.getUserStartedScore().toString());
                    yourScoreButton.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
                    scoreItem.setEnabled(false);
                    yourAreaScoreText.setContentDescription(buildScoreDescription(1, scoreItem, yourAreaScoreText.getText()));
                } else {
                    yourScoreButton.setBackgroundResource(R.drawable.yatzy_green_button);
                    yourAreaScoreText.setText(R.string.not_scored);
                    yourAreaScoreText.setContentDescription(buildScoreDescription(1, scoreItem, null));
                }

                if (scoreItem.getUserInvitedScore() != null) {
                    theirAreaScoreText.setText(scoreItem.getUserInvitedScore().toString());
                    theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
                    theirAreaScoreText.setContentDescription(buildScoreDescription(2, scoreItem, theirAreaScoreText.getText()));
                } else {
                    theirAreaScoreText.setText(R.string.not_scored);
                    theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect);
                    theirAreaScoreText.setContentDescription(buildScoreDescription(2, scoreItem, null));
                }
            } else {
                if (scoreItem.getUserInvitedScore() != null) {
                    yourAreaScoreText.setText(scoreItem.getUserInvitedScore().toString());
                    yourScoreButton.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
                    scoreItem.setEnabled(false);
                    yourAreaScoreText.setContentDescription(buildScoreDescription(1, scoreItem, yourAreaScoreText.getText()));
                } else {
                    yourScoreButton.setBackgroundResource(R.drawable.yatzy_green_button);
                    yourAreaScoreText.setText(R.string.not_scored);
                    yourAreaScoreText.setContentDescription(buildScoreDescription(1, scoreItem, null));
                }

                if (scoreItem.getUserStartedScore() != null) {
                    theirAreaScoreText.setText(scoreItem.getUserStartedScore().toString());
                    theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
                    theirAreaScoreText.setContentDescription(buildScoreDescription(2, scoreItem, theirAreaScoreText.getText()));
                } else {
                    theirAreaScoreText.setText(R.string.not_scored);
                    theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect);
                    theirAreaScoreText.setContentDescription(buildScoreDescription(2, scoreItem, null));
                }
            }

            if (isStarter) {
                if (scoreItem.getUserInvitedScore() != null) {
                    theirAreaScoreText.setText(scoreItem.getUserInvitedScore().toString());
                } else {
                    theirAreaScoreText.setText(R.string.not_scored);
                }
            }

            // A recycled row still carries the dice illustration added on its last bind at child
            // index 1. Removing it first keeps the row from gathering more than one.
            if (explanationButton.getChildCount() > 1) {
                explanationButton.removeViewAt(1);
            }

            // Can we score this?
            if (scoreItem.isEnableAll() && scoreItem.isEnabled()) {
                yourScoreButton.setEnabled(true);
                explanationButton.setEnabled(true);
            } else {
                yourScoreButton.setEnabled(false);
                explanationButton.setEnabled(false);
            }

            // Sets the category name, the rule text and the dice illustration for the row's type.
            // Each illustration is inserted at child index 1, matching the removal above.
            switch (scoreItem.getScoreItemType().intValue()) {
                case 0:
                    descriptionText.setText(R.string.ones);
                    detailsText.setText(R.string.total_ones);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_ones));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_ones, explanationButton, false), 1);
                    break;
                case 1:
                    descriptionText.setText(R.string.twos);
                    detailsText.setText(R.string.total_twos);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_twos));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_twos, explanationButton, false), 1);
                    break;
                case 2:
                    descriptionText.setText(R.string.threes);
                    detailsText.setText(R.string.total_threes);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_threes));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threes, explanationButton, false), 1);
                    break;
                case 3:
                    descriptionText.setText(R.string.fours);
                    detailsText.setText(R.string.total_fours);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_fours));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fours, explanationButton, false), 1);
                    break;
                case 4:
                    descriptionText.setText(R.string.fives);
                    detailsText.setText(R.string.total_fives);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_fives));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fives, explanationButton, false), 1);
                    break;
                case 5:
                    descriptionText.setText(R.string.sixes);
                    detailsText.setText(R.string.total_sixes);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_sixes));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_sixes, explanationButton, false), 1);
                    break;
                case 6:
                    descriptionText.setText(R.string.threekind);
                    detailsText.setText(R.string.total_threekind);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threekind, explanationButton, false), 1);
                    break;
                case 7:
                    descriptionText.setText(R.string.fourkind);
                    detailsText.setText(R.string.total_fourkind);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fourkind, explanationButton, false), 1);
                    break;
                case 8:
                    descriptionText.setText(R.string.fullhouse);
                    detailsText.setText(R.string.total_fullhouse);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_25));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fullhouse, explanationButton, false), 1);
                    break;
                case 9:
                    descriptionText.setText(R.string.small_straight);
                    detailsText.setText(R.string.total_small_straight);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_30));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_small_straight, explanationButton, false), 1);
                    break;
                case 10:
                    descriptionText.setText(R.string.large_straight);
                    detailsText.setText(R.string.total_large_straight);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_40));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_large_straight, explanationButton, false), 1);
                    break;
                case 11:
                    descriptionText.setText(R.string.yatzy);
                    detailsText.setText(R.string.total_yatzy);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_50));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_yatzy, explanationButton, false), 1);
                    break;
                case 12:
                    descriptionText.setText(R.string.chance);
                    detailsText.setText(R.string.total_chance);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_chance, explanationButton, false), 1);
                    break;
            }
        }

    }

    /**
     * Holds the upper total row's views. The bonus and label texts get the bold font when the view
     * is created.
     */
    class UpperSectionViewHolder {
        private TextView yourUpperTotalText;
        private TextView theirUpperTotalText;
        private TextView yourUpperBonusText;
        private TextView theirUpperBonusText;
        private TextView upperSectionTotalLabel;
        private TextView bonusText;

        public UpperSectionViewHolder(View view) {
            yourUpperTotalText= (TextView) view.findViewById(R.id.your_upper_total_text);
            theirUpperTotalText = (TextView) view.findViewById(R.id.their_upper_total_text);
            yourUpperBonusText = (TextView) view.findViewById(R.id.your_upper_bonus_text);
            theirUpperBonusText = (TextView) view.findViewById(R.id.their_upper_bonus_text);
            upperSectionTotalLabel = (TextView) view.findViewById(R.id.upper_section_total_text);
            upperSectionTotalLabel.setTypeface(app.fontGrobold);
            bonusText = (TextView) view.findViewById(R.id.bonus_text);
            bonusText.setTypeface(app.fontGrobold);
        }

        /**
         * Shows the upper totals and bonuses from this player's point of view, then builds spoken
         * descriptions from the same texts. It reads the row DTO, which previews update, rather
         * than gameDto.
         */
        public void bindUpperTotals(YatzyGameItemDTO sectionItem) {
            if (isStarter) {
                yourUpperTotalText.setText(String.valueOf(sectionItem.getUserStartedUpperScoreTotal()));
                theirUpperTotalText.setText(String.valueOf(sectionItem.getUserInvitedUpperScoreTotal()));
                yourUpperBonusText.setText(String.valueOf(sectionItem.getUserStartedUpperBonus()));
                theirUpperBonusText.setText(String.valueOf(sectionItem.getUserInvitedUpperBonus()));
            } else {
                yourUpperTotalText.setText(String.valueOf(sectionItem.getUserInvitedUpperScoreTotal()));
                theirUpperTotalText.setText(String.valueOf(sectionItem.getUserStartedUpperScoreTotal()));
                yourUpperBonusText.setText(String.valueOf(sectionItem.getUserInvitedUpperBonus()));
                theirUpperBonusText.setText(String.valueOf(sectionItem.getUserStartedUpperBonus()));
            }
            yourUpperTotalText.setContentDescription(resources.getString(
                    R.string.vo_your_upper_total) + " " + yourUpperTotalText.getText());
            yourUpperBonusText.setContentDescription(resources.getString(
                    R.string.vo_your_bonus) + " " + yourUpperBonusText.getText());
            theirUpperTotalText.setContentDescription(resources.getString(
                    R.string.vo_their_upper_total) + " " + theirUpperTotalText.getText());
            theirUpperBonusText.setContentDescription(resources.getString(
                    R.string.vo_their_bonus) + " " + theirUpperBonusText.getText());
        }
    }

    /**
     * Holds the lower total row's views.
     */
    class LowerSectionViewHolder {
        private TextView yourLowerTotalText;
        private TextView theirLowerTotalText;
        private TextView upperSectionTotalText;

        public LowerSectionViewHolder(View view) {
            yourLowerTotalText = (TextView) view.findViewById(R.id.your_lower_total_text);
            theirLowerTotalText = (TextView) view.findViewById(R.id.their_lower_total_text);
            upperSectionTotalText = (TextView) view.findViewById(R.id.upper_section_total_text);
            upperSectionTotalText.setTypeface(app.fontGrobold);
        }

        /**
         * Shows the lower totals from this player's point of view and adds spoken descriptions.
         * Like the upper row, it reads the DTO that previews change.
         */
        public void bindLowerTotals(YatzyGameItemDTO sectionItem) {
            if (isStarter) {
                yourLowerTotalText.setText(String.valueOf(sectionItem.getUserStartedLowerScoreTotal()));
                theirLowerTotalText.setText(String.valueOf(sectionItem.getUserInvitedLowerScoreTotal()));
            } else {
                yourLowerTotalText.setText(String.valueOf(sectionItem.getUserInvitedLowerScoreTotal()));
                theirLowerTotalText.setText(String.valueOf(sectionItem.getUserStartedLowerScoreTotal()));
            }
            yourLowerTotalText.setContentDescription(resources.getString(
                    R.string.vo_your_lower_total) + " " + yourLowerTotalText.getText());
            theirLowerTotalText.setContentDescription(resources.getString(
                    R.string.vo_their_lower_total) + " " + theirLowerTotalText.getText());
        }
    }

    /**
     * Builds a spoken sentence for one score cell: the player text, then either the scored text,
     * points and category phrase, or a not-scored text and the category phrase. Player 2 uses the
     * other-player text and the third-person not-scored wording, and player 1 uses the
     * first-person wording. An unknown type leaves the category phrase empty.
     */
    private String buildScoreDescription(int playerIndex, YatzyGameItemDTO item, CharSequence score) {
        int itemType = item.getScoreItemType().intValue();
        String scoreType = "";
        String playerString = resources.getString(R.string.vo_you);
        String scoredText = "";
        String otherPlayerString = resources.getString(R.string.vo_player_two);
        String notScoredText =
                resources.getString(R.string.vo_has_not_scored);
        String wasNotScoredText =
                resources.getString(R.string.vo_have_not_scored);
        String scoredPointsText =
                resources.getString(R.string.vo_scored);

        if (playerIndex == 2) {
            playerString = otherPlayerString;
        }

        switch (itemType) {
            case 0:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
                break;
            case 1:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
                break;
            case 2:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
                break;
            case 3:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
                break;
            case 4:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
                break;
            case 5:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
                break;
            case 6:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
                break;
            case 7:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
                break;
            case 8:
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
                break;
            case 9:
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
                break;
            case 10:
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
                break;
            case 11:
                scoreType = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
                break;
            case 12:
                scoreType = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
                break;
            default:
                break;
        }

        if (score != null) {
            scoredText = playerString + " " + scoredPointsText + " " + score + " " + scoreType;
        } else {
            if (playerIndex == 2) {
                scoredText = playerString + " " + notScoredText + " " + scoreType;
            } else {
                scoredText = playerString + " " + wasNotScoredText + " " + scoreType;
            }

        }
        return scoredText;
    }

    /**
     * Writes roundScore into this player's column of the selected category state, then serializes
     * the whole record. Any serialization failure is printed and null is returned, and onScoreHook
     * stores that null in game.gameDetails.
     */
    private String saveGameDetails() {
        if (isStarter) {
            YatzyGameStateDTO item = (gameDto.getGameState().get(selectedRowIndex));
            item.setUserStartedScore(Long.valueOf(roundScore));
        } else {
            YatzyGameStateDTO item = (gameDto.getGameState().get(selectedRowIndex));
            item.setUserInvitedScore(Long.valueOf(roundScore));
        }

        try {
            return new ObjectMapper().writeValueAsString(gameDto);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows a titled alert in the shared dialog layout. The dismiss button uses the activity's
     * click listener. The possibleMovesDialog field is replaced, so only the newest dialog stays
     * reachable through it.
     */
    private void showAlertDialog(String dialogMessage) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

        dismissButton = (Button) possibleMovesDialog
                .findViewById(R.id.possible_moves_dismiss_button);
        dismissButton.setOnClickListener(this);
        dismissButton.setTypeface(app.fontGrobold);
        dialogMessageText = (TextView) possibleMovesDialog
                .findViewById(R.id.possible_moves_message);
        dialogMessageText.setTypeface(app.fontGrobold);
        dialogMessageText.setText(dialogMessage);
        dialogTitle = (TextView) possibleMovesDialog
                .findViewById(R.id.possible_moves_title);
        dialogTitle.setTypeface(app.fontGrobold);
        dialogTitle
                .setText(resources
                        .getString(R.string.yatzy_alert));
        possibleMovesDialog.show();
    }

    /**
     * Same dialog layout as the alert, but the title text is left as the layout defines it and
     * only the message is set.
     */
    private void showPossibleMovesDialog(String dialogMessage) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

        dismissButton = (Button) possibleMovesDialog
                .findViewById(R.id.possible_moves_dismiss_button);
        dismissButton.setOnClickListener(this);
        dismissButton.setTypeface(app.fontGrobold);
        dialogMessageText = (TextView) possibleMovesDialog
                .findViewById(R.id.possible_moves_message);
        dialogMessageText.setTypeface(app.fontGrobold);
        dialogMessageText.setText(dialogMessage);
        dialogTitle = (TextView) possibleMovesDialog
                .findViewById(R.id.possible_moves_title);
        dialogTitle.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }
}
