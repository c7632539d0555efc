/*
 * Runs a Yatzy match on Android between the device user and a simulated computer opponent. The
 * user's rolls are drawn locally, previewed on a tappable scorecard list and then committed. The
 * computer's whole turn is then simulated at once and replayed roll by roll with timed animations.
 * Score state lives in a YatzyGameDTO indexed by row 0–12 (0–5 the upper faces, 6 three of a kind,
 * 7 four of a kind, 8 full house, 9 small straight, 10 large straight, 11 Yatzy, 12 chance) and is
 * mirrored into a list adapter with a header and two total rows. The user's scores are read from
 * the UserStarted fields when resumed is true, while the computer code reads and writes the
 * UserInvited fields directly. Most sequencing runs through Runnables posted on one Handler, so
 * the delays given to those posts decide the order in which dice appear, holds toggle, scores are
 * written and the next turn begins.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.zalvito.fenrevo.dto.dice.FiveDiceComputerRollStateDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameItemDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameStateDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

/**
 * Uses fields it inherits from BaseGameComputerActivity (game, handler, rollCount, rollScore,
 * resumed, scoreboardFragment, resources and several shared Runnables), and receives scorecard
 * item clicks as the list's OnItemClickListener.
 */
public class YatzyGameComputerActivity extends BaseGameComputerActivity implements AdapterView.OnItemClickListener {

    /**
     * Sound players created in playIntroSound and released in onDestroy. The blip plays when the
     * user commits a score in updateScores. The ding plays on a preview scoring above 0, and the
     * click plays on die taps and on zero-point previews.
     */
    MediaPlayer clickPlayer;
    MediaPlayer blipPlayer;
    MediaPlayer dingPlayer;

    /**
     * Index n of the image, Selected and Highlight views always goes with held n and diceValue n.
     * The Selected overlay is shown while a die is locked: after the user commits, or during the
     * computer's turn. The Highlight marks a die held by the user or by the replay.
     */
    ImageView dice1Image;
    ImageView dice2Image;
    ImageView dice3Image;
    ImageView dice4Image;
    ImageView dice5Image;
    View dice1Selected;
    View dice2Selected;
    View dice3Selected;
    View dice4Selected;
    View dice5Selected;
    View dice1Highlight;
    View dice2Highlight;
    View dice3Highlight;
    View dice4Highlight;
    View dice5Highlight;

    /**
     * Replay cursor for the computer's turn. previousRoundScore is the round score of the stored
     * state shown last, rollIndex is the next entry of rollStates to show, and currentRoll is the
     * entry being shown now.
     */
    protected int previousRoundScore;
    protected int rollIndex;
    protected FiveDiceComputerRollStateDTO currentRoll;
    /**
     * Every state the simulated computer turn produced, in roll order. playComputerTurn fills it
     * before anything is shown; advanceRoll and animateRoll then consume it one entry per stored
     * roll.
     */
    protected List<FiveDiceComputerRollStateDTO> rollStates;
    /**
     * The state most recently stored by playComputerTurn. pickBestCandidate compares against it so
     * that a small straight chosen on one roll can be kept unchanged on the next.
     */
    private FiveDiceComputerRollStateDTO lastRoll;
    /**
     * rollDelayStep sets how long animateRoll waits before the first hold toggle: 75 ms per step
     * plus 1000. animatedDiceCount is the number of toggles scheduleHeldDiceAnims posted for the
     * current roll; each takes a 400 ms slot, so it also sets when the next roll starts.
     */
    protected int rollDelayStep;
    protected int animatedDiceCount;
    /**
     * Shown on the scoreboard and spoken whenever toggleDieHold flips a die. beginMyTurn sets it
     * back to 0 at the start of the user's turn.
     */
    private int bankScore = 0;
    /**
     * Row whose computer cell ScoreRowHolder.bind should flash. commitRollScore sets it, and
     * clearHighlight puts it back to -1 so later redraws do not flash again. highlightedView is
     * the cell bind picked for the flash.
     */
    private int highlightedScoreType;
    private View highlightedView;

    /**
     * The scorecard list. Adapter positions are 0 for the header, 1–6 for rows 0–5, 7 for the
     * upper total, 8–14 for rows 6–12 and 15 for the lower total, the order buildItemList
     * produces.
     */
    ListView scoreList;
    ScoreAdapter scoreAdapter;
    View bonusRollButton;

    /**
     * One animation instance per die, so all five can run on their own views at the same time
     * without sharing timing state.
     */
    Animation dice1RollAnim;
    Animation dice2RollAnim;
    Animation dice3RollAnim;
    Animation dice4RollAnim;
    Animation dice5RollAnim;

    /**
     * messageText is the body view of the most recent dialog. possibleMoves holds the spoken score
     * hints and moveNames the names of rows still open to the user; buildPossibleMoves rebuilds
     * both. candidateScore is scratch space shared by the hint builders and buildCandidateRolls,
     * and each overwrites it.
     */
    TextView messageText;
    List<String> possibleMoves;
    List<String> moveNames;
    String possibleMovesSummary;
    int candidateScore;

    /**
     * selectedItem is the row the user has tentatively scored with showScoreDialog but not yet
     * committed. yatzyGame is the persisted game state. itemList holds the rows buildItemList made
     * for the adapter.
     */
    YatzyGameItemDTO selectedItem = null;
    YatzyGameDTO yatzyGame = null;
    List<YatzyGameItemDTO> itemList = null;

    /**
     * On-screen hold flags for the five dice. A held die keeps its value in rerollUnheldDice and
     * is skipped by the roll and reveal animations. During the replay, the toggle tasks keep these
     * flags in step with each stored state.
     */
    boolean held1 = false;
    boolean held2 = false;
    boolean held3 = false;
    boolean held4 = false;
    boolean held5 = false;

    /**
     * Current face of each die, 1 to 6, or 0 before the first roll. Image resource names, content
     * descriptions and the stored dice string are all built from these values.
     */
    int diceValue1 = 0;
    int diceValue2 = 0;
    int diceValue3 = 0;
    int diceValue4 = 0;
    int diceValue5 = 0;

    /**
     * Per-face counts and the dice sum for the user's current dice, recomputed by countDiceFaces.
     * The user's scoring helpers and isDoubleYatzyAllowed read these fields, not the die values.
     * selectedScoreType is the row index the user last previewed, and updateScores commits it.
     */
    int count1 = 0;
    int count2 = 0;
    int count3 = 0;
    int count4 = 0;
    int count5 = 0;
    int count6 = 0;
    int diceSum = 0;
    int selectedScoreType = 0;

    /**
     * True when the user's own row already holds a score. markScored sets a flag from the adapter
     * item; it is cleared again when a preview is undone or when buildPossibleMoves finds the row
     * open. isDoubleYatzyAllowed checks these flags before a second Yatzy may add 50.
     */
    boolean onesScored = false;
    boolean twosScored = false;
    boolean threesScored = false;
    boolean foursScored = false;
    boolean fivesScored = false;
    boolean sixesScored = false;
    boolean yatzyScored = false;

    // Computer row flags: set to false while the row is still unscored for the computer.
    boolean onesOpen = true;
    /**
     * pickBestCandidate sets all of these back to true before buildCandidateRolls clears the ones
     * for available rows, so they describe only the turn being simulated. isDieOpen reads the six
     * upper flags.
     */
    boolean twosOpen = true;
    boolean threesOpen = true;
    boolean foursOpen = true;
    boolean fivesOpen = true;
    boolean sixesOpen = true;
    boolean fourKindOpen = true;
    boolean smallStraightOpen = true;
    boolean largeStraightOpen = true;
    boolean fullHouseOpen = true;
    boolean yatzyOpen = true;
    boolean chanceOpen = true;

    /**
     * Score in the Yatzy row, copied from whichever column was scanned last: the computer's in
     * buildCandidateRolls, the user's in markScored and buildPossibleMoves. isDoubleYatzyAllowed
     * and isYatzyBonusOk treat 0 as a scratched Yatzy.
     */
    int yatzyScore = 0;

    /**
     * Reusable Runnables posted on the handler. Each one only calls the method it names, so
     * scheduling code can post the same instance several times with different delays.
     */
    final Runnable animateDice2Task;
    final Runnable animateDice3Task;
    final Runnable animateDice4Task;
    final Runnable animateDice5Task;
    final Runnable enableScoringTask;
    final Runnable updateRollButtonTask;
    final Runnable updateRollTextTask;
    final Runnable announceMovesTask;
    final Runnable advanceRollTask;
    final Runnable commitRollScoreTask;
    final Runnable hideAllDiceTask;
    final Runnable toggleDie1Task;
    final Runnable toggleDie2Task;
    final Runnable toggleDie3Task;
    final Runnable toggleDie4Task;
    final Runnable toggleDie5Task;
    final Runnable beginTurnTask;
    final Runnable refreshTotalsTask;
    final Runnable clearHighlightTask;
    final Runnable flashHighlightTask;

    /**
     * Builds every task Runnable. They are final fields, so they must be assigned here, before any
     * handler post can refer to them.
     */
    public YatzyGameComputerActivity() {
        new Runnable() {
            @Override
            public void run() {
                animateDice1();
            }
        };
        animateDice2Task = new Runnable() {
            @Override
            public void run() {
                animateDice2();
            }
        };
        animateDice3Task = new Runnable() {
            @Override
            public void run() {
                animateDice3();
            }
        };
        animateDice4Task = new Runnable() {
            @Override
            public void run() {
                animateDice4();
            }
        };
        animateDice5Task = new Runnable() {
            @Override
            public void run() {
                animateDice5();
            }
        };
        // Runs after the first roll's animations finish. It unlocks the scorecard, rebuilds the
        // hints from the final dice and queues them for speech.
        enableScoringTask = new Runnable() {
            @Override
            public void run() {
                enableScoreItems();
                buildPossibleMoves();
                announcePossibleMoves();
            }
        };
        updateRollButtonTask = new Runnable() {
            @Override
            public void run() {
                updateRollButton();
            }
        };
        updateRollTextTask = new Runnable() {
            @Override
            public void run() {
                updateRollText();
            }
        };
        announceMovesTask = new Runnable() {
            @Override
            public void run() {
                announcePossibleMoves();
            }
        };
        advanceRollTask = new Runnable() {
            @Override
            public void run() {
                advanceRoll();
            }
        };
        commitRollScoreTask = new Runnable() {
            @Override
            public void run() {
                commitRollScore();
            }
        };
        hideAllDiceTask = new Runnable() {
            @Override
            public void run() {
                hideAllDice();
            }
        };
        toggleDie1Task = new Runnable() {
            @Override
            public void run() {
                toggleDieHold(1);
            }
        };
        toggleDie2Task = new Runnable() {
            @Override
            public void run() {
                toggleDieHold(2);
            }
        };
        toggleDie3Task = new Runnable() {
            @Override
            public void run() {
                toggleDieHold(3);
            }
        };
        toggleDie4Task = new Runnable() {
            @Override
            public void run() {
                toggleDieHold(4);
            }
        };
        toggleDie5Task = new Runnable() {
            @Override
            public void run() {
                toggleDieHold(5);
            }
        };
        beginTurnTask = new Runnable() {
            @Override
            public void run() {
                beginMyTurn();
            }
        };
        refreshTotalsTask = new Runnable() {
            @Override
            public void run() {
                refreshTotals();
            }
        };
        clearHighlightTask = new Runnable() {
            @Override
            public void run() {
                clearHighlight();
            }
        };
        flashHighlightTask = new Runnable() {
            @Override
            public void run() {
                flashHighlight();
            }
        };
    }

    /**
     * Reads the count fields, so countDiceFaces must already have run for the current dice.
     */
    private boolean hasFiveOfAKindDice() {
        return count1 == 5 || count2 == 5 || count3 == 5 || count4 == 5 || count5 == 5 || count6 == 5;
    }

    /**
     * Builds one candidate for each row still unscored in the computer's column (a null
     * UserInvited score). Each candidate is a copy of the dice with holds and a round score, set
     * by setSingleNumberRoll or applyScoreRow. The list comes back sorted by round score, highest
     * first. While building, it clears the matching Open flag for each available row and copies a
     * filled Yatzy score into yatzyScore.
     */
    private List<FiveDiceComputerRollStateDTO> buildCandidateRolls(FiveDiceComputerRollStateDTO state) {
        List<FiveDiceComputerRollStateDTO> candidateRolls = new ArrayList<FiveDiceComputerRollStateDTO>();
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(state.getDice1());
        diceValues.add(state.getDice2());
        diceValues.add(state.getDice3());
        diceValues.add(state.getDice4());
        diceValues.add(state.getDice5());
        int countOfOne = 0;
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        int countOfSix = 0;
        // Faces outside 1 to 6 are not counted, so such a die adds nothing to any count or sum.
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    countOfOne++;
                    break;
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
                case 6:
                    countOfSix++;
                    break;
            }
        }
        boolean hasFiveOfAKind = hasFiveOfAKindCounts(countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
        // The computer's own Yatzy score decides whether a five-of-a-kind earns the extra 50; an
        // unscored row counts as 0 and blocks it.
        Long yatzyRowScore = yatzyGame.getGameState().get(11).getUserInvitedScore();
        Long isYatzyAllowed = yatzyRowScore == null ? Long.valueOf(0L) : yatzyRowScore;
        // Rows are visited in index order. By the time rows 6–12 are built, the upper flags
        // already show which face rows are available, and the isDieOpen checks in applyScoreRow
        // depend on that.
        for (int row = 0; row < 13; row++) {
            candidateScore = countOfOne * 1 + countOfTwo * 2 + countOfThree * 3 + countOfFour * 4 + countOfFive * 5 + countOfSix * 6;
            YatzyGameStateDTO gs = yatzyGame.getGameState().get(row);
            boolean rowOpen;
            int rowScore;
            if (gs.getUserInvitedScore() == null) {
                rowOpen = true;
                rowScore = 0;
            } else {
                rowScore = gs.getUserInvitedScore().intValue();
                rowOpen = false;
            }
            if (!rowOpen && row == 11) {
                yatzyScore = rowScore;
            }
            if (rowOpen) {
                FiveDiceComputerRollStateDTO newState = new FiveDiceComputerRollStateDTO();
                newState.setDice1(state.getDice1());
                newState.setDice2(state.getDice2());
                newState.setDice3(state.getDice3());
                newState.setDice4(state.getDice4());
                newState.setDice5(state.getDice5());
                // Row 6 has no Open flag of its own; while unscored, it is always offered as a
                // candidate.
                switch (row) {
                    case 0:
                        onesOpen = false;
                        setSingleNumberRoll(1, countOfOne, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 1:
                        twosOpen = false;
                        setSingleNumberRoll(2, countOfTwo, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 2:
                        threesOpen = false;
                        setSingleNumberRoll(3, countOfThree, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 3:
                        foursOpen = false;
                        setSingleNumberRoll(4, countOfFour, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 4:
                        fivesOpen = false;
                        setSingleNumberRoll(5, countOfFive, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 5:
                        sixesOpen = false;
                        setSingleNumberRoll(6, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 6:
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 7:
                        fourKindOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 8:
                        fullHouseOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 9:
                        smallStraightOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 10:
                        largeStraightOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 11:
                        yatzyOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                    case 12:
                        chanceOpen = false;
                        applyScoreRow(row, countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix, hasFiveOfAKind, isYatzyAllowed.intValue(), newState);
                        break;
                }
                candidateRolls.add(newState);
            }
        }
        // Collections.sort is stable, so candidates with equal scores keep ascending row order.
        // pickBestCandidate walks this order and returns the first candidate one of its rules
        // accepts.
        if (!candidateRolls.isEmpty()) {
            Collections.sort(candidateRolls, new RollComparator());
        }
        return candidateRolls;
    }

    /**
     * Starts the player's turn and resets the per-turn counters. roundCount is advanced first.
     * Past 13 the game ends with a won, lost or tied dialog based on total scores; otherwise the
     * turn toast is posted.
     */
    private void beginMyTurn() {
        rollScore = 0;
        bankScore = 0;
        rollCount = 0;
        game.myLastRoundScore = 0L;
        game.myTurn = true;
        game.numRolls = 0L;
        theirTurn = false;
        game.roundCount += 1L;
        scoreboardFragment.setRoundNumber((int) game.roundCount);
        // Hides the dice and drops every hold left over from the replay, so the user's first roll
        // rerolls all five.
        hideAllDice();
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        // roundCount was advanced just above, so this branch is taken once thirteen rounds are
        // done. Each of the three outcomes reports the finished game through reportComputerPlay;
        // equal totals fall to the last branch.
        if (game.roundCount > 13L) {
            if (game.myTotalScore > game.theirTotalScore) {
                showWonDialog();
                String title = resources.getString(R.string.you_won);
                scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, title);
                reportComputerPlay();
            } else if (game.theirTotalScore > game.myTotalScore) {
                showLostDialog();
                String title = resources.getString(R.string.you_lost);
                scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, title);
                reportComputerPlay();
            } else {
                showTiedDialog();
                String title = resources.getString(R.string.you_tied);
                scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, title);
                reportComputerPlay();
            }
        } else {
            handler.post(endTurnRunnable);
        }
    }

    /**
     * Appends a spoken hint for one lower row (6–12) to possibleMoves when the current dice would
     * score above 0 there. candidateScore starts as the dice sum, and each case replaces or
     * adjusts it. For example, 3,3,3,5,6 on row 6 keeps the sum 20, while 1,2,3,4,6 on row 9 sets
     * 30. The three- and four-of-a-kind checks use the counts passed in; the full house and
     * straight checks read the count fields filled by countDiceFaces.
     */
    private void addSpecialMoveHint(Long row, int fiveCount, int sixCount, int sevenCount, int eightCount, int nineCount, int tenCount) {
        candidateScore = fiveCount * 1 + sixCount * 2 + sevenCount * 3 + eightCount * 4 + nineCount * 5 + tenCount * 6;
        String what = resources.getString(R.string.vo_no_possible_moves);
        switch (row.intValue()) {
            case 6:
                if ((fiveCount >= 3) || (sixCount >= 3) || (sevenCount >= 3) || (eightCount >= 3) || (nineCount >= 3) || (tenCount >= 3)) {
                    what = resources.getString(R.string.vo_moves_three_of_a_kind);
                } else {
                    candidateScore = 0;
                }
                // Lower rows pass 7 to isDoubleYatzyAllowed. With showAlert false no dialog opens,
                // so hints can be built without interrupting the user.
                if (isDoubleYatzyAllowed(7, false)) {
                    candidateScore += 50;
                }
                break;
            case 7:
                if ((fiveCount >= 4) || (sixCount >= 4) || (sevenCount >= 4) || (eightCount >= 4) || (nineCount >= 4) || (tenCount >= 4)) {
                    what = resources.getString(R.string.vo_moves_four_of_a_kind);
                } else {
                    candidateScore = 0;
                }
                if (isDoubleYatzyAllowed(7, false)) {
                    candidateScore += 50;
                }
                break;
            case 8:
                if (((count1 == 3) || (count2 == 3) || (count3 == 3) || (count4 == 3) || (count5 == 3) || (count6 == 3)) && ((count1 == 2) || (count2 == 2) || (count3 == 2) || (count4 == 2) || (count5 == 2) || (count6 == 2))) {
                    what = resources.getString(R.string.vo_moves_house);
                    candidateScore = 25;
                } else {
                    candidateScore = 0;
                }
                // A permitted second Yatzy replaces any full house result with the fixed 75.
                if (isDoubleYatzyAllowed(7, false)) {
                    what = resources.getString(R.string.vo_moves_house);
                    candidateScore = 75;
                }
                break;
            case 9:
                if ((count1 >= 1 && count2 >= 1 && count3 >= 1 && count4 >= 1) || (count2 >= 1 && count3 >= 1 && count4 >= 1 && count5 >= 1) || (count3 >= 1 && count4 >= 1 && count5 >= 1 && count6 >= 1)) {
                    what = resources.getString(R.string.vo_moves_sm_straight);
                    candidateScore = 30;
                } else {
                    candidateScore = 0;
                }
                if (isDoubleYatzyAllowed(7, false)) {
                    what = resources.getString(R.string.vo_moves_sm_straight);
                    candidateScore = 80;
                }
                break;
            case 10:
                if ((count1 == 1 && count2 == 1 && count3 == 1 && count4 == 1 && count5 == 1) || (count2 == 1 && count3 == 1 && count4 == 1 && count5 == 1 && count6 == 1)) {
                    what = resources.getString(R.string.vo_moves_lg_straight);
                    candidateScore = 40;
                } else {
                    candidateScore = 0;
                }
                if (isDoubleYatzyAllowed(7, false)) {
                    what = resources.getString(R.string.vo_moves_lg_straight);
                    candidateScore = 90;
                }
                break;
            case 11:
                // Anything short of five of a kind scores 0 here and adds no hint; this row has no
                // second-Yatzy term.
                if ((count1 < 5) && (count2 < 5) && (count3 < 5) && (count4 < 5) && (count5 < 5) && (count6 < 5)) {
                    candidateScore = 0;
                    break;
                }
                what = resources.getString(R.string.vo_moves_yatzy);
                candidateScore = 50;
                break;
            // Chance keeps the dice sum, so any rolled dice yield a hint; for example, 2,3,3,5,6
            // gives 19, or 69 with a permitted second Yatzy.
            case 12:
                what = resources.getString(R.string.vo_moves_chance);
                if (isDoubleYatzyAllowed(7, false)) {
                    candidateScore += 50;
                }
                break;
        }
        // Rows that would score 0 are left out, so a row the dice cannot use drops out of the
        // spoken list.
        if (candidateScore > 0) {
            possibleMoves.add(String.valueOf(candidateScore) + " " + resources.getString(R.string.vo_moves_on) + " " + what);
        }
    }

    /**
     * Undoes a score preview made by showScoreDialog. It clears that row's scored flag, returns
     * the item to unscored and enabled, and resets the total rows to the committed totals in
     * yatzyGame, which the preview never changed. Does nothing when no preview is pending.
     */
    private void clearSelectedItem() {
        if (selectedItem != null) {
            markScoreTypeUsed();
            scoreboardFragment.showScore(0);
            selectedItem.setEnabled(true);
            // resumed picks the user's column: UserStarted when true, UserInvited otherwise.
            if (resumed) {
                selectedItem.setUserStartedScore(null);
                YatzyGameItemDTO totalItem = scoreAdapter.getItem(7);
                totalItem.setUserStartedUpperScoreTotal(yatzyGame.getUserStartedUpperScoreTotal());
                // The preview may have set the 35 bonus on the total row. Falling back below 63
                // clears it again. Example: committed total 60, a preview of 3 set the bonus, and
                // undoing restores 60 with no bonus.
                if (yatzyGame.getUserStartedUpperScoreTotal() < 63) {
                    yatzyGame.setUserStartedUpperBonus(0);
                    totalItem.setUserStartedUpperBonus(0);
                }
                scoreAdapter.getItem(15).setUserStartedLowerScoreTotal(yatzyGame.getUserStartedLowerScoreTotal());
            } else {
                selectedItem.setUserInvitedScore(null);
                YatzyGameItemDTO totalItem = scoreAdapter.getItem(7);
                totalItem.setUserInvitedUpperScoreTotal(yatzyGame.getUserInvitedUpperScoreTotal());
                if (yatzyGame.getUserInvitedUpperScoreTotal() < 63) {
                    yatzyGame.setUserInvitedUpperBonus(0);
                    totalItem.setUserInvitedUpperBonus(0);
                }
                scoreAdapter.getItem(15).setUserInvitedLowerScoreTotal(yatzyGame.getUserInvitedLowerScoreTotal());
            }
            scoreAdapter.notifyDataSetChanged();
            selectedItem = null;
        }
    }

    /**
     * Appends an upper-row hint: count times the face, plus 50 when a second Yatzy is allowed for
     * that face. The check passes the face number, row + 1, so row 4 checks face 5. Example: three
     * fives on row 4 give 15. A count of 0 sets candidateScore to 0, so no hint is added.
     */
    private void addNumberMoveHint(Long row, int count) {
        String what = resources.getString(R.string.vo_moves_ones);
        if (count >= 1) {
            switch (row.intValue()) {
                case 0:
                    candidateScore = count * 1;
                    if (isDoubleYatzyAllowed(1, false)) {
                        candidateScore += 50;
                    }
                    break;
                case 1:
                    what = resources.getString(R.string.vo_moves_twos);
                    candidateScore = count * 2;
                    if (isDoubleYatzyAllowed(2, false)) {
                        candidateScore += 50;
                    }
                    break;
                case 2:
                    what = resources.getString(R.string.vo_moves_threes);
                    candidateScore = count * 3;
                    if (isDoubleYatzyAllowed(3, false)) {
                        candidateScore += 50;
                    }
                    break;
                case 3:
                    what = resources.getString(R.string.vo_moves_fours);
                    candidateScore = count * 4;
                    if (isDoubleYatzyAllowed(4, false)) {
                        candidateScore += 50;
                    }
                    break;
                case 4:
                    what = resources.getString(R.string.vo_moves_fives);
                    candidateScore = count * 5;
                    if (isDoubleYatzyAllowed(5, false)) {
                        candidateScore += 50;
                    }
                    break;
                case 5:
                    what = resources.getString(R.string.vo_moves_sixes);
                    candidateScore = count * 6;
                    if (isDoubleYatzyAllowed(6, false)) {
                        candidateScore += 50;
                    }
                    break;
            }
        } else {
            candidateScore = 0;
        }
        if (candidateScore > 0) {
            possibleMoves.add(String.valueOf(candidateScore) + " " + resources.getString(R.string.vo_moves_on) + " " + what);
        }
    }

    /**
     * Hides every die image and both overlays. The replay and the start of the user's turn use it
     * so that no stale faces stay on screen.
     */
    private void hideAllDice() {
        dice1Image.setVisibility(View.INVISIBLE);
        dice1Selected.setVisibility(View.INVISIBLE);
        dice2Image.setVisibility(View.INVISIBLE);
        dice2Selected.setVisibility(View.INVISIBLE);
        dice3Image.setVisibility(View.INVISIBLE);
        dice3Selected.setVisibility(View.INVISIBLE);
        dice4Image.setVisibility(View.INVISIBLE);
        dice4Selected.setVisibility(View.INVISIBLE);
        dice5Image.setVisibility(View.INVISIBLE);
        dice5Selected.setVisibility(View.INVISIBLE);
        dice1Highlight.setVisibility(View.INVISIBLE);
        dice2Highlight.setVisibility(View.INVISIBLE);
        dice3Highlight.setVisibility(View.INVISIBLE);
        dice4Highlight.setVisibility(View.INVISIBLE);
        dice5Highlight.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the user's scored flag for the previewed row. Only rows 0–5 and 11 have such flags;
     * other rows are ignored. Requires selectedItem to be non-null, which clearSelectedItem checks
     * first.
     */
    private void markScoreTypeUsed() {
        switch (selectedItem.getScoreItemType().intValue()) {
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
     * Sets enableAll to false on every adapter item, header and totals included, so bind disables
     * every score button until enableScoreItems runs.
     */
    private void disableScoreItems() {
        for (int i = 0; i < scoreAdapter.getCount(); i++) {
            scoreAdapter.getItem(i).setEnableAll(false);
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after the user commits. It drops all holds and disables the five dice, showing each
     * die's Selected overlay so the dice read as locked during the computer's turn.
     */
    private void resetDiceViews() {
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        dice1Image.setEnabled(false);
        dice1Selected.setVisibility(View.VISIBLE);
        dice1Image.setBackgroundColor(Color.TRANSPARENT);
        dice2Image.setEnabled(false);
        dice2Selected.setVisibility(View.VISIBLE);
        dice2Image.setBackgroundColor(Color.TRANSPARENT);
        dice3Image.setEnabled(false);
        dice3Selected.setVisibility(View.VISIBLE);
        dice3Image.setBackgroundColor(Color.TRANSPARENT);
        dice4Image.setEnabled(false);
        dice4Selected.setVisibility(View.VISIBLE);
        dice4Image.setBackgroundColor(Color.TRANSPARENT);
        dice5Image.setEnabled(false);
        dice5Selected.setVisibility(View.VISIBLE);
        dice5Image.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Draws a new face with DiceUtils.randomInt(1, 6) for each die the user has not held; held
     * dice keep their values across rolls.
     */
    private void rerollUnheldDice() {
        if (!held1) {
            diceValue1 = DiceUtils.randomInt(1, 6);
        }
        if (!held2) {
            diceValue2 = DiceUtils.randomInt(1, 6);
        }
        if (!held3) {
            diceValue3 = DiceUtils.randomInt(1, 6);
        }
        if (!held4) {
            diceValue4 = DiceUtils.randomInt(1, 6);
        }
        if (!held5) {
            diceValue5 = DiceUtils.randomInt(1, 6);
        }
    }

    /**
     * Shows a restored die. During the computer's turn the die is disabled and covered by its
     * overlay; otherwise it becomes tappable.
     */
    private void setDieEnabled(ImageView die, View selectionIndicator) {
        die.setVisibility(View.VISIBLE);
        if (!game.myTurn) {
            die.setEnabled(false);
            selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            die.setEnabled(true);
        }
    }

    /**
     * Simulates the computer's whole turn before any of it is shown: up to three rolls, each
     * keeping the holds and row that pickBestCandidate chooses. chooseBestRoll then re-routes the
     * final state. Its score is written into the computer's column of yatzyGame, the section
     * totals and game scores are updated, and the list of states is serialized into
     * theirRollDetail for the timed replay started by advanceRoll.
     */
    private void playComputerTurn() {
        int rollNumber = 0;
        rollCount = 0;
        long otherScore = game.theirTotalScore;
        game.theirRollDetail = "";
        rollStates = new ArrayList<FiveDiceComputerRollStateDTO>();
        FiveDiceComputerRollStateDTO state = null;
        while (rollNumber < 3) {
            FiveDiceComputerRollStateDTO nextState;
            // Each roll after the first starts from a copy of the previous state, made with the
            // copy constructor, so that state's holds carry over; rerollDice then changes only the
            // unheld dice.
            if (!rollStates.isEmpty()) {
                nextState = new FiveDiceComputerRollStateDTO(rollStates.get(rollNumber - 1));
            } else {
                nextState = new FiveDiceComputerRollStateDTO();
            }
            rerollDice(nextState);
            state = pickBestCandidate(nextState, rollNumber);
            int unheldCount = countUnheldDice(state);
            lastRoll = state;
            rollStates.add(state);
            // rollNumber is incremented before both tests. The loop stops early when every die is
            // held, or when a 30-point small straight was chosen while largeStraightOpen is true,
            // which after pickBestCandidate means the large straight row is already filled.
            // Example: all five dice held after the first roll gives rollNumber 1 and a one-roll
            // turn.
            if (++rollNumber < 3 && unheldCount == 0 || rollNumber < 3 && state.getRoundScore() == 30L && state.getRow() == 9 && largeStraightOpen) {
                break;
            }
        }
        // state is the last state stored. chooseBestRoll may move it to another available row or
        // turn it into a zero-point scratch.
        FiveDiceComputerRollStateDTO finalState = chooseBestRoll(state);
        long finalScore = finalState.getRoundScore();
        yatzyGame.getGameState().get(finalState.getRow()).setUserInvitedScore(finalState.getRoundScore());
        // The 35 bonus is added once, the first time the upper total reaches 63. Example: an upper
        // total of 55 plus a final score of 12 gives 67, so the bonus is set and finalScore
        // becomes 47.
        if (finalState.getRow() < 6) {
            int totalScore = (int) (yatzyGame.getUserInvitedUpperScoreTotal() + finalState.getRoundScore());
            yatzyGame.setUserInvitedUpperScoreTotal(totalScore);
            if (totalScore >= 63 && yatzyGame.getUserInvitedUpperBonus() == 0) {
                yatzyGame.setUserInvitedUpperBonus(35);
                finalScore += 35L;
            }
        } else {
            int totalScore = (int) (yatzyGame.getUserInvitedLowerScoreTotal() + finalState.getRoundScore());
            yatzyGame.setUserInvitedLowerScoreTotal(totalScore);
        }
        otherScore += finalScore;
        game.theirLastRoundScore = finalScore;
        game.theirTotalScore = otherScore;
        game.theirRoll = finalState.getRow();
        // The Jackson ObjectMapper writes the stored states as JSON. On a failure the stack trace
        // is printed and theirRollDetail stays empty.
        try {
            ObjectMapper mapper = new ObjectMapper();
            game.theirRollDetail = mapper.writeValueAsString(rollStates);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image for the restored value from the drawable named app.diceName plus the face
     * digit; getIdentifier returns 0 when no such drawable exists. It then sets whether the die
     * can be tapped.
     */
    private void updateDice1Image() {
        String tex = app.diceName + String.valueOf(diceValue1);
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice1Image);
        setDieEnabled(dice1Image, dice1Selected);
    }

    /**
     * Recounts the user's dice into count1–count6 and diceSum. It must run after the values change
     * and before any scoring or hint helper reads the count fields. Example: 2,2,5,5,6 gives
     * count2 = 2, count5 = 2, count6 = 1 and diceSum 20.
     */
    private void countDiceFaces() {
        count1 = 0;
        count2 = 0;
        count3 = 0;
        count4 = 0;
        count5 = 0;
        count6 = 0;
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(diceValue1);
        diceValues.add(diceValue2);
        diceValues.add(diceValue3);
        diceValues.add(diceValue4);
        diceValues.add(diceValue5);
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    count1++;
                    break;
                case 2:
                    count2++;
                    break;
                case 3:
                    count3++;
                    break;
                case 4:
                    count4++;
                    break;
                case 5:
                    count5++;
                    break;
                case 6:
                    count6++;
                    break;
            }
        }
        diceSum = count1 * 1 + count2 * 2 + count3 * 3 + count4 * 4 + count5 * 5 + count6 * 6;
    }

    /**
     * Same as updateDice1Image, for die 2.
     */
    private void updateDice2Image() {
        String tex = app.diceName + String.valueOf(diceValue2);
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice2Image);
        setDieEnabled(dice2Image, dice2Selected);
    }

    private void updateDice3Image() {
        String tex = app.diceName + String.valueOf(diceValue3);
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice3Image);
        setDieEnabled(dice3Image, dice3Selected);
    }

    /**
     * Shows the replayed computer score on the scorecard. It marks the row for a highlight flash,
     * scrolls to it, writes the score into the computer's cell and adds it to the matching total
     * row. The adapter position is row + 1 for rows 0–5 and row + 2 for rows 6–12 because of the
     * header and the upper total row; row 8, for example, is position 10.
     */
    private void commitRollScore() {
        highlightedScoreType = currentRoll.getRow();
        int itemIndex;
        boolean basic = true;
        if (currentRoll.getRow() < 6) {
            itemIndex = currentRoll.getRow() + 1;
        } else {
            itemIndex = currentRoll.getRow() + 2;
            basic = false;
        }
        scoreList.smoothScrollToPosition(itemIndex);
        // Notification is switched off while the item fields change, and the notifyDataSetChanged
        // call at the end redraws the list once.
        scoreAdapter.setNotifyOnChange(false);
        scoreAdapter.getItem(itemIndex).setUserInvitedScore(currentRoll.getRoundScore());
        if (basic) {
            YatzyGameItemDTO totalItem = scoreAdapter.getItem(7);
            long score = totalItem.getUserInvitedUpperScoreTotal();
            long newScore = currentRoll.getRoundScore() + score;
            // The bonus is shown only when this score carries the displayed total across 63, as in
            // 58 + 9 = 67. A total already at 63 or above keeps whatever bonus it shows.
            if (score < 63L && newScore >= 63L) {
                totalItem.setUserInvitedUpperBonus(35);
            }
            totalItem.setUserInvitedUpperScoreTotal((int) newScore);
        } else {
            YatzyGameItemDTO lowerTotal = scoreAdapter.getItem(15);
            lowerTotal.setUserInvitedLowerScoreTotal((int) (lowerTotal.getUserInvitedLowerScoreTotal() + currentRoll.getRoundScore()));
        }
        scoreAdapter.notifyDataSetChanged();
    }

    private void updateDice4Image() {
        String tex = app.diceName + String.valueOf(diceValue4);
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice4Image);
        setDieEnabled(dice4Image, dice4Selected);
    }

    /**
     * For one lower row, sets the round score this state earns now and the dice to hold toward
     * that row. When the dice do not yet score, it holds the best partial pattern and leaves the
     * score at 0, so later code can tell a draw from a made combination. The extra 50 for a second
     * Yatzy needs five of a kind, a computer Yatzy score above 0, and isDieOpen true for the first
     * die's face, meaning that face's upper row is already filled.
     */
    private void applyScoreRow(int row, int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount, boolean hasFiveOfAKind, int yatzyAllowed, FiveDiceComputerRollStateDTO state) {
        int baseScore = oneCount * 1 + twoCount * 2 + threeCount * 3 + fourCount * 4 + fiveCount * 5 + sixCount * 6;
        state.setRow(row);
        int roundScore = 0;
        int yatzyRowScore = 50;
        switch (row) {
            // Three of a kind scores the full dice sum, with the highest qualifying face held.
            // Example: 5,5,5,2,6 gives 23, with the three fives held.
            case 6: {
                int threeFace = findThreeOfAKindFace(oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount);
                if (threeFace > 0) {
                    int score = hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1()) ? baseScore + 50 : baseScore;
                    state.setMajorScoringDice(threeFace);
                    holdDiceWithValue(state, threeFace);
                    state.setRoundScore(score);
                    break;
                }
                // Without a triple, the highest pair is held as a draw worth 0 for now.
                int pairFace = findPairFace(oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount);
                if (pairFace > 0) {
                    state.setMajorScoringDice(pairFace);
                    holdDiceWithValue(state, pairFace);
                    state.setRoundScore(0L);
                }
                break;
            }
            // Four of a kind is handled the same way: sum and hold on four or more, otherwise the
            // best triple or pair is held for 0.
            case 7: {
                int fourFace = findFourOfAKindFace(oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount);
                if (fourFace > 0) {
                    int score = hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1()) ? baseScore + 50 : baseScore;
                    state.setMajorScoringDice(fourFace);
                    holdDiceWithValue(state, fourFace);
                    state.setRoundScore(score);
                    break;
                }
                int threeFace = findThreeOfAKindFace(oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount);
                if (threeFace > 0) {
                    state.setMajorScoringDice(threeFace);
                    holdDiceWithValue(state, threeFace);
                    state.setRoundScore(0L);
                    break;
                }
                int pairFace = findPairFace(oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount);
                if (pairFace > 0) {
                    state.setMajorScoringDice(pairFace);
                    holdDiceWithValue(state, pairFace);
                    state.setRoundScore(0L);
                }
                break;
            }
            case 8:
                // The dice are not a full house when they lack an exact triple or an exact pair;
                // five of a kind fails this test too, since its count is 5. Every exact pair is
                // held, so 2,2,5,5,6 holds both pairs.
                if (oneCount != 3 && twoCount != 3 && threeCount != 3 && fourCount != 3 && fiveCount != 3 && sixCount != 3
                        || oneCount != 2 && twoCount != 2 && threeCount != 2 && fourCount != 2 && fiveCount != 2 && sixCount != 2) {
                    if (oneCount == 2) {
                        holdDiceWithValue(state, 1);
                    }
                    if (twoCount == 2) {
                        holdDiceWithValue(state, 2);
                    }
                    if (threeCount == 2) {
                        holdDiceWithValue(state, 3);
                    }
                    if (fourCount == 2) {
                        holdDiceWithValue(state, 4);
                    }
                    if (fiveCount == 2) {
                        holdDiceWithValue(state, 5);
                    }
                    if (sixCount == 2) {
                        holdDiceWithValue(state, 6);
                    }
                } else {
                    roundScore = 25;
                    holdAllDice(state);
                }
                if (hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1())) {
                    roundScore = 75;
                    holdAllDice(state);
                }
                state.setRoundScore(roundScore);
                break;
            case 9:
                // Small straights 1–4 and 2–5 are held one die per face with holdOneDie, so a
                // duplicate face stays free to reroll.
                if (oneCount >= 1 && twoCount >= 1 && threeCount >= 1 && fourCount >= 1) {
                    holdOneDie(state, 1);
                    holdOneDie(state, 2);
                    holdOneDie(state, 3);
                    holdOneDie(state, 4);
                    roundScore = 30;
                } else if (twoCount >= 1 && threeCount >= 1 && fourCount >= 1 && fiveCount >= 1) {
                    holdOneDie(state, 2);
                    holdOneDie(state, 3);
                    holdOneDie(state, 4);
                    holdOneDie(state, 5);
                    roundScore = 30;
                } else if (threeCount < 1 || fourCount < 1 || fiveCount < 1 || sixCount < 1) {
                    holdSmallStraightDraw(state);
                } else {
                    holdOneDie(state, 3);
                    holdOneDie(state, 4);
                    holdOneDie(state, 5);
                    holdOneDie(state, 6);
                    roundScore = 30;
                }
                if (hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1())) {
                    roundScore = 80;
                    holdAllDice(state);
                }
                state.setRoundScore(roundScore);
                break;
            case 10:
                if (oneCount >= 1 && twoCount >= 1 && threeCount >= 1 && fourCount >= 1 && fiveCount >= 1) {
                    holdOneDie(state, 1);
                    holdOneDie(state, 2);
                    holdOneDie(state, 3);
                    holdOneDie(state, 4);
                    holdOneDie(state, 5);
                    roundScore = 40;
                } else if (twoCount < 1 || threeCount < 1 || fourCount < 1 || fiveCount < 1 || sixCount < 1) {
                    if (smallStraightOpen) {
                        holdStraightDraw(state);
                    }
                } else {
                    holdOneDie(state, 2);
                    holdOneDie(state, 3);
                    holdOneDie(state, 4);
                    holdOneDie(state, 5);
                    holdOneDie(state, 6);
                    roundScore = 40;
                }
                if (hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1())) {
                    roundScore = 90;
                    holdAllDice(state);
                }
                state.setRoundScore(roundScore);
                break;
            case 11:
                // Short of five of a kind, Yatzy scores 0 and the largest group of equal faces is
                // held. holdDieMatchingCount returns true for the first group size it finds, which
                // ends the empty loop. For 1,2,3,4,6 nothing matches until size 1, which holds the
                // 6. A real Yatzy holds every die for 50.
                if (oneCount < 5 && twoCount < 5 && threeCount < 5 && fourCount < 5 && fiveCount < 5 && sixCount < 5) {
                    // hold the largest group, trying group sizes from four down to one
                    for (int matchCount = 4; matchCount > 0 && !holdDieMatchingCount(state, matchCount, oneCount, twoCount, threeCount, fourCount, fiveCount, sixCount); matchCount--) {
                    }
                    yatzyRowScore = 0;
                } else {
                    holdAllDice(state);
                }
                state.setRoundScore(yatzyRowScore);
                break;
            case 12:
                // Chance earns nothing here unless a second Yatzy applies (sum plus 50).
                // chooseBestRoll assigns chance with the plain sum later.
                if (hasFiveOfAKind && yatzyAllowed > 0 && isDieOpen(state.getDice1())) {
                    roundScore = baseScore + 50;
                    holdAllDice(state);
                }
                state.setRoundScore(roundScore);
                break;
        }
    }

    private void updateDice5Image() {
        String tex = app.diceName + String.valueOf(diceValue5);
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice5Image);
        setDieEnabled(dice5Image, dice5Selected);
    }

    /**
     * Scores an upper row as count times face, adding 50 for five of a kind once the computer's
     * Yatzy row holds a nonzero score; the row index is face - 1. Example: three 4s give 12 on row
     * 3, with those three dice held. With five of a kind, all dice are held.
     */
    private void setSingleNumberRoll(int diceType, int diceCount, boolean hasFiveOfAKind, int yatzyAllowed, FiveDiceComputerRollStateDTO state) {
        int roundScore = diceCount * diceType;
        state.setRoundScore(hasFiveOfAKind && yatzyAllowed > 0 ? roundScore + 50 : roundScore);
        state.setRow(diceType - 1);
        if (!hasFiveOfAKind) {
            holdDiceWithValue(state, diceType);
        } else {
            holdAllDice(state);
        }
    }

    /**
     * Restores the five dice from the digit string written by diceValuesString, one character per
     * die, and redraws each one. A null or empty string leaves the dice as they are. A non-empty
     * string shorter than five characters makes charAt throw StringIndexOutOfBoundsException.
     */
    private void restoreDiceFromDetail() {
        String rolls = game.myRollDetail;
        if (rolls != null && !rolls.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                int value = Character.getNumericValue(rolls.charAt(i));
                switch (i) {
                    case 0:
                        diceValue1 = value;
                        updateDice1Image();
                        break;
                    case 1:
                        diceValue2 = value;
                        updateDice2Image();
                        break;
                    case 2:
                        diceValue3 = value;
                        updateDice3Image();
                        break;
                    case 3:
                        diceValue4 = value;
                        updateDice4Image();
                        break;
                    case 4:
                        diceValue5 = value;
                        updateDice5Image();
                        break;
                }
            }
        }
    }

    /**
     * Puts the roll number on the roll button, formatting the roll_num string with rollCount.
     */
    private void updateRollText() {
        String text = String.format(resources.getText(R.string.roll_num).toString(), Integer.valueOf(rollCount));
        rollButton.setText(text);
    }

    /**
     * Opens a dismissable dialog titled with the yatzy_alert string; isDoubleYatzyAllowed uses it
     * to say which row must be filled first. Each call builds a fresh Dialog and replaces the
     * shared dialog, button and text fields, and this activity handles the dismiss click.
     */
    private void showAlertDialog(String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
        spotsCloseButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        spotsCloseButton.setOnClickListener(this);
        spotsCloseButton.setTypeface(app.fontGrobold);
        messageText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        messageText.setTypeface(app.fontGrobold);
        messageText.setText(message);
        scoreText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        scoreText.setTypeface(app.fontGrobold);
        scoreText.setText(resources.getString(R.string.yatzy_alert));
        possibleMovesDialog.show();
    }

    /**
     * Builds the spoken description of a score cell: player 1 is the device user and player 2 the
     * opponent. A non-null score yields who, vo_scored, the score and the row phrase. A null score
     * yields the not-scored form, whose verb differs between vo_you and vo_player_two. Upper rows
     * and chance use vo_moves_on, while full house, the straights and Yatzy use vo_moves_on_a.
     */
    private String describeScoreItem(int player, YatzyGameItemDTO item, CharSequence score) {
        int type = item.getScoreItemType().intValue();
        String who = resources.getString(R.string.vo_you);
        String playerTwo = resources.getString(R.string.vo_player_two);
        String hasNotScored = resources.getString(R.string.vo_has_not_scored);
        String haveNotScored = resources.getString(R.string.vo_have_not_scored);
        String scored = resources.getString(R.string.vo_scored);
        if (player == 2) {
            who = playerTwo;
        }
        String row;
        switch (type) {
            case 0:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
                break;
            case 1:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
                break;
            case 2:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
                break;
            case 3:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
                break;
            case 4:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
                break;
            case 5:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
                break;
            case 6:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
                break;
            case 7:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
                break;
            case 8:
                row = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
                break;
            case 9:
                row = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
                break;
            case 10:
                row = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
                break;
            case 11:
                row = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
                break;
            case 12:
                row = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
                break;
            default:
                row = "";
                break;
        }
        if (score != null) {
            return who + " " + scored + " " + score + " " + row;
        }
        return player == 2 ? who + " " + hasNotScored + " " + row : who + " " + haveNotScored + " " + row;
    }

    /**
     * Builds the same dialog as showAlertDialog but sets no title text; showPossibleMoves uses it
     * for the hint summary.
     */
    private void showMessageDialog(String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
        spotsCloseButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        spotsCloseButton.setOnClickListener(this);
        spotsCloseButton.setTypeface(app.fontGrobold);
        messageText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        messageText.setTypeface(app.fontGrobold);
        messageText.setText(message);
        scoreText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        scoreText.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }

    /**
     * Starts the replay of the stored computer rolls: it zeroes the replay cursor, then after 3000
     * ms hides the dice and shows the first stored roll. Both posts use the same delay and are
     * queued in this order, so the dice are hidden before advanceRoll draws them.
     */
    private void resetRollState() {
        previousRoundScore = 0;
        rollIndex = 0;
        currentRoll = null;
        rollScore = 0;
        rollButton.setText(R.string.roll);
        handler.postDelayed(hideAllDiceTask, 3000L);
        handler.postDelayed(advanceRollTask, 3000L);
    }

    /**
     * Sets enableAll on every adapter item so bind lets the user tap rows that are still enabled.
     */
    private void enableScoreItems() {
        for (int i = 0; i < scoreAdapter.getCount(); i++) {
            scoreAdapter.getItem(i).setEnableAll(true);
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the flash started by flashHighlight by restoring the computer cell's scored background.
     * Setting highlightedScoreType to -1 stops bind from starting another flash on the next
     * redraw.
     */
    private void clearHighlight() {
        highlightedView.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
        highlightedScoreType = -1;
    }

    /**
     * Enables only the dice the user has not held; held dice keep their current enabled state.
     */
    private void enableUnheldDice() {
        if (!held1) {
            dice1Image.setEnabled(true);
        }
        if (!held2) {
            dice2Image.setEnabled(true);
        }
        if (!held3) {
            dice3Image.setEnabled(true);
        }
        if (!held4) {
            dice4Image.setEnabled(true);
        }
        if (!held5) {
            dice5Image.setEnabled(true);
        }
    }

    /**
     * Releases all five dice of a simulated state so a new hold plan can be applied from scratch.
     */
    private void clearHolds(FiveDiceComputerRollStateDTO state) {
        state.setHoldDice1(false);
        state.setHoldDice2(false);
        state.setHoldDice3(false);
        state.setHoldDice4(false);
        state.setHoldDice5(false);
    }

    /**
     * Refreshes the roll button after a roll. Below three rolls the button stays usable. At
     * exactly three in a bonus game it is swapped for the enabled bonus-roll button; past three,
     * the bonus button shows but is disabled and myBonusRolls becomes 1. A normal game at three
     * rolls just disables the button.
     */
    private void updateRollButton() {
        String text = String.format(resources.getText(R.string.roll_num).toString(), Integer.valueOf(rollCount));
        rollButton.setText(text);
        if (rollCount < 3) {
            rollButton.setEnabled(true);
        } else if (rollCount == 3 && game.bonusGame) {
            rollButton.setVisibility(View.GONE);
            bonusRollButton.setVisibility(View.VISIBLE);
            bonusRollButton.setEnabled(true);
            goldIcon.setVisibility(View.INVISIBLE);
        } else if (rollCount > 3 && game.bonusGame) {
            game.myBonusRolls = 1L;
            rollButton.setVisibility(View.GONE);
            goldIcon.setVisibility(View.INVISIBLE);
            bonusRollButton.setVisibility(View.VISIBLE);
            bonusRollButton.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }
    }

    /**
     * Judges the computer's final stored roll during replay. A true result makes animateRoll post
     * clearRunnable, and false posts endGameRunnable. In round 13 it returns true unless the
     * computer is ahead on total score.
     */
    private boolean shouldStopRolling() {
        long rs = currentRoll.getRoundScore();
        if (game.roundCount == 13L) {
            return game.theirTotalScore <= game.myTotalScore;
        }
        // A roll that lifted the computer's upper total across 63 returns false. Example: a total
        // of 66 after a score of 9 means 57 before, so the bonus was just earned.
        if (yatzyGame.getUserInvitedUpperScoreTotal() >= 63 && yatzyGame.getUserInvitedUpperScoreTotal() - (int) rs < 63) {
            return false;
        }
        // Otherwise a weak score returns true and a good one returns false. The upper thresholds
        // equal three of that face (3 for ones up to 18 for sixes). The lower rows use 16, 15, 25,
        // 30, 40 and 50, and chance always returns false. Example: two fives on row 4 give 10,
        // below 15, so the result is true.
        switch (currentRoll.getRow()) {
            case 0:
                if (rs < 3L) {
                    break;
                }
                return false;
            case 1:
                if (rs < 6L) {
                    break;
                }
                return false;
            case 2:
                if (rs < 9L) {
                    break;
                }
                return false;
            case 3:
                if (rs < 12L) {
                    break;
                }
                return false;
            case 4:
                if (rs < 15L) {
                    break;
                }
                return false;
            case 5:
                if (rs < 18L) {
                    break;
                }
                return false;
            case 6:
                if (rs < 16L) {
                    break;
                }
                return false;
            case 7:
                if (rs < 15L) {
                    break;
                }
                return false;
            case 8:
                if (rs < 25L) {
                    break;
                }
                return false;
            case 9:
                if (rs < 30L) {
                    break;
                }
                return false;
            case 10:
                if (rs < 40L) {
                    break;
                }
                return false;
            case 11:
                if (rs < 50L) {
                    break;
                }
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Makes the final row choice for the computer's last roll. A zero score first goes to the ones
     * row when that row is available and the dice sum is under 16, otherwise to chance when chance
     * is available. Otherwise a weak result falls through a per-row chain of cheaper rows still
     * available, ending in a zero-point scratch of Yatzy, large straight, four of a kind or full
     * house. The passed state itself is changed and returned.
     */
    private FiveDiceComputerRollStateDTO chooseBestRoll(FiveDiceComputerRollStateDTO state) {
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(state.getDice1());
        diceValues.add(state.getDice2());
        diceValues.add(state.getDice3());
        diceValues.add(state.getDice4());
        diceValues.add(state.getDice5());
        int countOfOne = 0;
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        int countOfSix = 0;
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    countOfOne++;
                    break;
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
                case 6:
                    countOfSix++;
                    break;
            }
        }
        int onesScore = countOfOne * 1;
        int baseScore = countOfTwo * 2 + onesScore + countOfThree * 3 + countOfFour * 4 + countOfFive * 5 + countOfSix * 6;
        // Example: a zero-scoring final state with dice 1,1,2,3,4 and the ones row available sums
        // to 11, so it becomes row 0 scoring 2 with the two ones held.
        if (state.getRoundScore() == 0L && !onesOpen && baseScore < 16) {
            clearHolds(state);
            holdDiceWithValue(state, 1);
            state.setRow(0);
            state.setRoundScore(onesScore);
            return state;
        }
        if (state.getRoundScore() == 0L && !chanceOpen) {
            holdAllDice(state);
            state.setRow(12);
            state.setRoundScore(baseScore);
            return state;
        }
        // Rows 1–5 keep their score when at least three of that face were rolled. Fewer send the
        // roll, in order, to chance at 15 or more, to a lower upper row, to chance at 12 or more,
        // or to a Yatzy scratch; rows 3–5 then try further scratches.
        switch (state.getRow()) {
            case 1:
                if (countOfTwo < 3) {
                    if (!chanceOpen && baseScore >= 15) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 1) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    }
                }
                break;
            case 2:
                if (countOfThree < 3) {
                    if (!chanceOpen && baseScore >= 15) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 1) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 2) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    }
                }
                break;
            case 3:
                if (countOfFour < 3) {
                    if (!chanceOpen && baseScore >= 15) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 1) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 2) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!threesOpen && countOfThree >= 2) {
                        holdAndSetRow(state, 3, countOfThree, 2);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    } else if (!fourKindOpen) {
                        scratchRow(state, 7);
                    } else if (!fullHouseOpen) {
                        scratchRow(state, 8);
                    }
                }
                break;
            case 4:
                if (countOfFive < 3) {
                    if (!chanceOpen && baseScore >= 15) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 0) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 1) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!threesOpen && countOfThree > 1) {
                        holdAndSetRow(state, 3, countOfThree, 2);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    } else if (!fourKindOpen) {
                        scratchRow(state, 7);
                    } else if (!fullHouseOpen) {
                        scratchRow(state, 8);
                    }
                }
                break;
            case 5:
                if (countOfSix < 3) {
                    if (!chanceOpen && baseScore >= 15) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 0) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 1) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!threesOpen && countOfThree > 1) {
                        holdAndSetRow(state, 3, countOfThree, 2);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    } else if (!fourKindOpen) {
                        scratchRow(state, 7);
                    } else if (!fullHouseOpen) {
                        scratchRow(state, 8);
                    }
                }
                break;
            // A three of a kind that scored 0 goes to chance when chance is available, and
            // otherwise down the same fallback chain as the upper rows.
            case 6:
                if (state.getRoundScore() == 0L) {
                    if (!chanceOpen) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 0) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 1) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!threesOpen && countOfThree > 1) {
                        holdAndSetRow(state, 3, countOfThree, 2);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    } else if (!fourKindOpen) {
                        scratchRow(state, 7);
                    } else if (!fullHouseOpen) {
                        scratchRow(state, 8);
                    }
                    break;
                }
                // A made three of a kind under 20 moves to the upper row of its major face when
                // that row is available, scoring face times the held dice. Example: 4,4,4,1,2 sums
                // 15 with three fours held, so it becomes row 3 scoring 12.
                if (state.getRoundScore() < 20L && !isDieOpen(state.getMajorScoringDice())) {
                    int diceCount = countHeldDice(state);
                    state.setRoundScore(state.getMajorScoringDice() * diceCount);
                    state.setRow(state.getMajorScoringDice() - 1);
                }
                break;
            case 7:
                if (state.getRoundScore() == 0L) {
                    if (!chanceOpen) {
                        setChanceRow(state, baseScore);
                    } else if (!onesOpen && countOfOne >= 0) {
                        holdAndSetRow(state, 1, countOfOne, 0);
                    } else if (!twosOpen && countOfTwo >= 1) {
                        holdAndSetRow(state, 2, countOfTwo, 1);
                    } else if (!chanceOpen && baseScore >= 12) {
                        setChanceRow(state, baseScore);
                    } else if (!threesOpen && countOfThree > 1) {
                        holdAndSetRow(state, 3, countOfThree, 2);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    }
                    break;
                }
                if (state.getRoundScore() < 20L && !isDieOpen(state.getMajorScoringDice())) {
                    int diceCount = countHeldDice(state);
                    state.setRoundScore(state.getMajorScoringDice() * diceCount);
                    state.setRow(state.getMajorScoringDice() - 1);
                }
                break;
            // A full house or small straight that scored 0 goes to chance, otherwise scratches
            // Yatzy, otherwise scratches the large straight.
            case 8:
            case 9:
                if (state.getRoundScore() == 0L) {
                    if (!chanceOpen) {
                        setChanceRow(state, baseScore);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    } else if (!largeStraightOpen) {
                        scratchRow(state, 10);
                    }
                }
                break;
            // A large straight that scored 0 goes to chance or, failing that, scratches the Yatzy
            // row.
            case 10:
                if (state.getRoundScore() == 0L) {
                    if (!chanceOpen) {
                        setChanceRow(state, baseScore);
                    } else if (!yatzyOpen) {
                        scratchYatzyRow(state);
                    }
                }
                break;
        }
        return state;
    }

    /**
     * Paints the highlighted computer cell dark blue and queues clearHighlight 200 ms later; bind
     * posts this task 200 ms after drawing the cell, so the flash runs from 200 to 400 ms.
     */
    private void flashHighlight() {
        highlightedView.setBackgroundColor(getResources().getColor(R.color.dw_dark_blue));
        handler.postDelayed(clearHighlightTask, 200L);
    }

    /**
     * Four or more of a face scores the dice sum, so 4,4,4,4,2 gives 18. A permitted second Yatzy
     * adds 50; because showAlert is true, a blocked one opens the explaining dialog.
     */
    private int fourOfAKindScore() {
        int x;
        if (count1 < 4 && count2 < 4 && count3 < 4 && count4 < 4 && count5 < 4 && count6 < 4) {
            x = 0;
        } else {
            x = diceSum;
        }
        return isDoubleYatzyAllowed(7, true) ? x + 50 : x;
    }

    /**
     * 25 for an exact triple plus an exact pair; a permitted second Yatzy gives a flat 75 instead.
     */
    private int fullHouseScore() {
        int x = count1 != 3 && count2 != 3 && count3 != 3 && count4 != 3 && count5 != 3 && count6 != 3
                || count1 != 2 && count2 != 2 && count3 != 2 && count4 != 2 && count5 != 2 && count6 != 2 ? 0 : 25;
        return isDoubleYatzyAllowed(7, true) ? 75 : x;
    }

    /**
     * 40 for exactly one each of 1–5 or of 2–6, such as 2,3,4,5,6; a permitted second Yatzy gives
     * 90.
     */
    private int largeStraightScore() {
        int x = count1 == 1 && count2 == 1 && count3 == 1 && count4 == 1 && count5 == 1
                || count2 == 1 && count3 == 1 && count4 == 1 && count5 == 1 && count6 == 1 ? 40 : 0;
        return isDoubleYatzyAllowed(7, true) ? 90 : x;
    }

    /**
     * Five digits, one per die in order, so 3,1,6,6,2 becomes "31662"; restoreDiceFromDetail reads
     * it back.
     */
    private String diceValuesString() {
        return String.valueOf(diceValue1) + String.valueOf(diceValue2) + String.valueOf(diceValue3) + String.valueOf(diceValue4) + String.valueOf(diceValue5);
    }

    /**
     * Returns what the user's current dice score on the given row, reading the count fields, and
     * queues that score with the row name for speech 150 ms later. Upper rows are count times
     * face, plus 50 for a permitted second Yatzy checked with the face number; lower rows delegate
     * to the matching helper. Those checks run with showAlert true, so a blocked second Yatzy
     * opens a dialog while the preview is built.
     */
    private int computeScoreForRow(int row) {
        int x;
        String hint;
        switch (row) {
            case 0:
                x = count1;
                if (isDoubleYatzyAllowed(1, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
                break;
            case 1:
                x = count2 * 2;
                if (isDoubleYatzyAllowed(2, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
                break;
            case 2:
                x = count3 * 3;
                if (isDoubleYatzyAllowed(3, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
                break;
            case 3:
                x = count4 * 4;
                if (isDoubleYatzyAllowed(4, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
                break;
            case 4:
                x = count5 * 5;
                if (isDoubleYatzyAllowed(5, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
                break;
            case 5:
                x = count6 * 6;
                if (isDoubleYatzyAllowed(6, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
                break;
            case 6:
                x = threeOfAKindScore();
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
                break;
            case 7:
                x = fourOfAKindScore();
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
                break;
            case 8:
                x = fullHouseScore();
                hint = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
                break;
            case 9:
                x = smallStraightScore();
                hint = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
                break;
            case 10:
                x = largeStraightScore();
                hint = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
                break;
            case 11:
                x = yatzyRowScore();
                hint = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
                break;
            case 12:
                x = diceSum;
                if (isDoubleYatzyAllowed(7, true)) {
                    x += 50;
                }
                hint = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
                break;
            default:
                x = 0;
                hint = "";
                break;
        }
        speechText = String.valueOf(x) + " " + hint;
        handler.postDelayed(speakMessageRunnable, 150L);
        return x;
    }

    /**
     * 30 when any four-long run 1–4, 2–5 or 3–6 is present, duplicates allowed, as in 1,2,3,4,4;
     * 80 on a permitted second Yatzy.
     */
    private int smallStraightScore() {
        int x = count1 >= 1 && count2 >= 1 && count3 >= 1 && count4 >= 1 || count2 >= 1 && count3 >= 1 && count4 >= 1 && count5 >= 1
                || count3 >= 1 && count4 >= 1 && count5 >= 1 && count6 >= 1 ? 30 : 0;
        return isDoubleYatzyAllowed(7, true) ? 80 : x;
    }

    /**
     * Three or more of a face scores the dice sum, so 6,6,6,1,2 gives 21; a permitted second Yatzy
     * adds 50.
     */
    private int threeOfAKindScore() {
        int x;
        if (count1 < 3 && count2 < 3 && count3 < 3 && count4 < 3 && count5 < 3 && count6 < 3) {
            x = 0;
        } else {
            x = diceSum;
        }
        return isDoubleYatzyAllowed(7, true) ? x + 50 : x;
    }

    /**
     * 50 for five of a kind, otherwise 0; this row has no second-Yatzy check.
     */
    private int yatzyRowScore() {
        return count1 < 5 && count2 < 5 && count3 < 5 && count4 < 5 && count5 < 5 && count6 < 5 ? 0 : 50;
    }

    /**
     * Holds every die, used whenever the whole roll counts toward the chosen row.
     */
    private void holdAllDice(FiveDiceComputerRollStateDTO state) {
        state.setHoldDice1(true);
        state.setHoldDice2(true);
        state.setHoldDice3(true);
        state.setHoldDice4(true);
        state.setHoldDice5(true);
    }

    /**
     * Holds every die showing matchValue that is not already held, and reports whether any new die
     * was held; dice already held stay held. Example: 5,2,5,5,1 with 5 holds dice 1, 3 and 4.
     */
    private boolean holdDiceWithValue(FiveDiceComputerRollStateDTO state, int matchValue) {
        boolean heldMatches = false;
        if (!state.isHoldDice1() && state.getDice1() == matchValue) {
            state.setHoldDice1(true);
            heldMatches = true;
        }
        if (!state.isHoldDice2() && state.getDice2() == matchValue) {
            state.setHoldDice2(true);
            heldMatches = true;
        }
        if (!state.isHoldDice3() && state.getDice3() == matchValue) {
            state.setHoldDice3(true);
            heldMatches = true;
        }
        if (!state.isHoldDice4() && state.getDice4() == matchValue) {
            state.setHoldDice4(true);
            heldMatches = true;
        }
        if (!state.isHoldDice5() && state.getDice5() == matchValue) {
            state.setHoldDice5(true);
            heldMatches = true;
        }
        return heldMatches;
    }

    /**
     * Holds all dice of the highest face that appears exactly matchCount times and reports whether
     * one was found. Example: 2,2,5,5,6 with matchCount 2 holds the fives, because faces are
     * checked from six down.
     */
    private boolean holdDieMatchingCount(FiveDiceComputerRollStateDTO state, int matchCount, int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount) {
        boolean heldMatches = true;
        if (sixCount == matchCount) {
            holdDiceWithValue(state, 6);
        } else if (fiveCount == matchCount) {
            holdDiceWithValue(state, 5);
        } else if (fourCount == matchCount) {
            holdDiceWithValue(state, 4);
        } else if (threeCount == matchCount) {
            holdDiceWithValue(state, 3);
        } else if (twoCount == matchCount) {
            holdDiceWithValue(state, 2);
        } else if (oneCount == matchCount) {
            holdDiceWithValue(state, 1);
        } else {
            heldMatches = false;
        }
        return heldMatches;
    }

    /**
     * Shows the computer's new total and rebuilds itemList from yatzyGame; it runs at the end of
     * the replay.
     */
    private void refreshTotals() {
        scoreboardFragment.setTheirScore(game.theirTotalScore);
        buildItemList();
    }

    /**
     * Holds only the first unheld die showing matchValue, so a straight keeps one die per face.
     * Example: 2,3,3,4,5 holding 2, 3, 4 and 5 in turn leaves the second 3 free to reroll. Returns
     * false when no unheld die shows the face.
     */
    private boolean holdOneDie(FiveDiceComputerRollStateDTO state, int matchValue) {
        boolean heldMatches = true;
        if (!state.isHoldDice1() && state.getDice1() == matchValue) {
            state.setHoldDice1(true);
        } else if (!state.isHoldDice2() && state.getDice2() == matchValue) {
            state.setHoldDice2(true);
        } else if (!state.isHoldDice3() && state.getDice3() == matchValue) {
            state.setHoldDice3(true);
        } else if (!state.isHoldDice4() && state.getDice4() == matchValue) {
            state.setHoldDice4(true);
        } else if (!state.isHoldDice5() && state.getDice5() == matchValue) {
            state.setHoldDice5(true);
        } else {
            heldMatches = false;
        }
        return heldMatches;
    }

    /**
     * With spoken hints on, appends the hint list to speechBuilder to be spoken later; nothing is
     * spoken here.
     */
    private void announcePossibleMoves() {
        if (app.voHintsOn) {
            speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoves));
        }
    }

    /**
     * Holds the longest useful run toward a straight, tried in a fixed order: 3–6, 1–4, the
     * three-long runs 2–4 and 3–5, the pairs 2–3, 3–4, 4–5, 1–2 and 5–6, then a single 4, 3 or 5.
     * If none of these exist, it holds one 2 only when two or more 2s show, and otherwise returns
     * false with nothing held. Example: 1,1,6,6,6 holds nothing.
     */
    private boolean holdStraightDraw(FiveDiceComputerRollStateDTO state) {
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(state.getDice1());
        diceValues.add(state.getDice2());
        diceValues.add(state.getDice3());
        diceValues.add(state.getDice4());
        diceValues.add(state.getDice5());
        int countOfOne = 0;
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        int countOfSix = 0;
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    countOfOne++;
                    break;
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
                case 6:
                    countOfSix++;
                    break;
            }
        }
        if (countOfThree >= 1 && countOfFour >= 1 && countOfFive >= 1 && countOfSix >= 1) {
            holdOneDie(state, 3);
            holdOneDie(state, 4);
            holdOneDie(state, 5);
            holdOneDie(state, 6);
        } else if (countOfOne >= 1 && countOfTwo >= 1 && countOfThree >= 1 && countOfFour >= 1) {
            holdOneDie(state, 1);
            holdOneDie(state, 2);
            holdOneDie(state, 3);
            holdOneDie(state, 4);
        } else if (countOfTwo >= 1 && countOfThree >= 1 && countOfFour >= 1) {
            holdOneDie(state, 2);
            holdOneDie(state, 3);
            holdOneDie(state, 4);
        } else if (countOfThree >= 1 && countOfFour >= 1 && countOfFive >= 1) {
            holdOneDie(state, 3);
            holdOneDie(state, 4);
            holdOneDie(state, 5);
        } else if (countOfTwo >= 1 && countOfThree >= 1) {
            holdOneDie(state, 2);
            holdOneDie(state, 3);
        } else if (countOfThree >= 1 && countOfFour >= 1) {
            holdOneDie(state, 3);
            holdOneDie(state, 4);
        } else if (countOfFour >= 1 && countOfFive >= 1) {
            holdOneDie(state, 4);
            holdOneDie(state, 5);
        } else if (countOfOne >= 1 && countOfTwo >= 1) {
            holdOneDie(state, 1);
            holdOneDie(state, 2);
        } else if (countOfFive >= 1 && countOfSix >= 1) {
            holdOneDie(state, 5);
            holdOneDie(state, 6);
        } else if (countOfFour >= 1) {
            holdOneDie(state, 4);
        } else if (countOfThree >= 1) {
            holdOneDie(state, 3);
        } else if (countOfFive >= 1) {
            holdOneDie(state, 5);
        } else {
            if (countOfTwo < 2) {
                return false;
            }
            holdOneDie(state, 2);
        }
        return true;
    }

    /**
     * Shows the current stored computer roll: it sets the on-screen dice, reveals the rerolled
     * dice, then toggles holds to match the state. The next stored roll is posted 500 ms after the
     * last toggle slot. The last roll instead commits the score and hands control back. Example:
     * rollDelayStep 0 and two toggles give holdDelay 1000 and x = 1800, so the next roll starts at
     * 2300 ms.
     */
    private void animateRoll() {
        diceValue1 = currentRoll.getDice1();
        diceValue2 = currentRoll.getDice2();
        diceValue3 = currentRoll.getDice3();
        diceValue4 = currentRoll.getDice4();
        diceValue5 = currentRoll.getDice5();
        // Sound failures are swallowed so the replay carries on.
        if (app.soundOn) {
            try {
                rollingDiceSound.start();
            } catch (Exception e) {
            }
        }
        scheduleDiceReveal();
        int holdDelay = rollDelayStep * 75 + 1000;
        scheduleHeldDiceAnims(holdDelay);
        int x = holdDelay + animatedDiceCount * 400;
        // rollIndex advances here, after advanceRoll has read it, so the size check asks whether
        // another stored roll remains.
        rollIndex++;
        if (rollStates.size() > rollIndex) {
            x += 500;
            handler.postDelayed(advanceRollTask, x);
        } else {
            // After the last stored roll, the score is committed at x, followed by either
            // endGameRunnable or clearRunnable. The clear path pushes the later steps back 1000
            // ms. From x = 1800, that path starts the player's turn at 3300 ms and refreshes
            // totals at 3500 ms; the other path uses 2300 and 2500 ms.
            handler.postDelayed(commitRollScoreTask, x);
            if (!shouldStopRolling()) {
                handler.postDelayed(endGameRunnable, x);
            } else {
                handler.postDelayed(clearRunnable, x);
                x += 1000;
            }
            handler.postDelayed(beginTurnTask, x + 500);
            x += 700;
            handler.postDelayed(refreshTotalsTask, x);
        }
    }

    /**
     * Uses the same preference order as holdStraightDraw minus the four-long runs, starting at
     * 2–4. applyScoreRow only calls it once the four-long small straights are ruled out.
     */
    private boolean holdSmallStraightDraw(FiveDiceComputerRollStateDTO state) {
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(state.getDice1());
        diceValues.add(state.getDice2());
        diceValues.add(state.getDice3());
        diceValues.add(state.getDice4());
        diceValues.add(state.getDice5());
        int countOfOne = 0;
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        int countOfSix = 0;
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    countOfOne++;
                    break;
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
                case 6:
                    countOfSix++;
                    break;
            }
        }
        if (countOfTwo >= 1 && countOfThree >= 1 && countOfFour >= 1) {
            holdOneDie(state, 2);
            holdOneDie(state, 3);
            holdOneDie(state, 4);
        } else if (countOfThree >= 1 && countOfFour >= 1 && countOfFive >= 1) {
            holdOneDie(state, 3);
            holdOneDie(state, 4);
            holdOneDie(state, 5);
        } else if (countOfTwo >= 1 && countOfThree >= 1) {
            holdOneDie(state, 2);
            holdOneDie(state, 3);
        } else if (countOfThree >= 1 && countOfFour >= 1) {
            holdOneDie(state, 3);
            holdOneDie(state, 4);
        } else if (countOfFour >= 1 && countOfFive >= 1) {
            holdOneDie(state, 4);
            holdOneDie(state, 5);
        } else if (countOfOne >= 1 && countOfTwo >= 1) {
            holdOneDie(state, 1);
            holdOneDie(state, 2);
        } else if (countOfFive >= 1 && countOfSix >= 1) {
            holdOneDie(state, 5);
            holdOneDie(state, 6);
        } else if (countOfFour >= 1) {
            holdOneDie(state, 4);
        } else if (countOfThree >= 1) {
            holdOneDie(state, 3);
        } else if (countOfFive >= 1) {
            holdOneDie(state, 5);
        } else {
            if (countOfTwo < 2) {
                return false;
            }
            holdOneDie(state, 2);
        }
        return true;
    }

    /**
     * Marks every computer row flag true so buildCandidateRolls can clear exactly the rows
     * available on this turn.
     */
    private void resetOpenFlags() {
        onesOpen = true;
        twosOpen = true;
        threesOpen = true;
        foursOpen = true;
        fivesOpen = true;
        sixesOpen = true;
        fourKindOpen = true;
        smallStraightOpen = true;
        largeStraightOpen = true;
        fullHouseOpen = true;
        yatzyOpen = true;
        chanceOpen = true;
    }

    /**
     * Animates the user's unheld dice in a 75 ms stagger: the first unheld die at once, each later
     * one 75 ms after the one before. On the turn's first roll (rollCount 0), scoring is enabled
     * 1000 ms after the last slot; with all five unheld that is 5 × 75 + 1000 = 1375 ms.
     */
    private void scheduleRollAnimations() {
        int x;
        if (!held1) {
            animateDice1();
            x = 1;
        } else {
            x = 0;
        }
        if (!held2) {
            handler.postDelayed(animateDice2Task, x * 75);
            x++;
        }
        if (!held3) {
            handler.postDelayed(animateDice3Task, x * 75);
            x++;
        }
        if (!held4) {
            handler.postDelayed(animateDice4Task, x * 75);
            x++;
        }
        if (!held5) {
            handler.postDelayed(animateDice5Task, x * 75);
            x++;
        }
        if (rollCount == 0) {
            handler.postDelayed(enableScoringTask, x * 75 + 1000);
        }
    }

    /**
     * Draws the die from the user's set (app.diceName) outside the computer's turn and from
     * diceTheme during it, then starts its roll animation. It queues the value for speech when
     * dice voice-over is on and sets the content description to the face.
     */
    private void animateDice1() {
        String tex = !theirTurn ? app.diceName + diceValue1 : diceTheme + diceValue1;
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice1Image);
        dice1Image.setVisibility(View.VISIBLE);
        dice1Image.startAnimation(dice1RollAnim);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(diceValue1) + "\n");
        }
        dice1Image.setContentDescription(String.valueOf(diceValue1));
    }

    /**
     * Drops all holds and hides the Selected overlays before a bonus roll, and looks the highlight
     * views up again.
     */
    private void initDiceViews() {
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        dice1Selected.setVisibility(View.INVISIBLE);
        dice2Selected.setVisibility(View.INVISIBLE);
        dice3Selected.setVisibility(View.INVISIBLE);
        dice4Selected.setVisibility(View.INVISIBLE);
        dice5Selected.setVisibility(View.INVISIBLE);
        dice1Highlight = findViewById(R.id.dice_highlight_1);
        dice2Highlight = findViewById(R.id.dice_highlight_2);
        dice3Highlight = findViewById(R.id.dice_highlight_3);
        dice4Highlight = findViewById(R.id.dice_highlight_4);
        dice5Highlight = findViewById(R.id.dice_highlight_5);
    }

    private void animateDice2() {
        String tex = !theirTurn ? app.diceName + diceValue2 : diceTheme + diceValue2;
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice2Image);
        dice2Image.setVisibility(View.VISIBLE);
        dice2Image.startAnimation(dice2RollAnim);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(diceValue2) + "\n");
        }
        dice2Image.setContentDescription(String.valueOf(diceValue2));
    }

    /**
     * Marks the user's upper or Yatzy row as scored when the item holds a score in the user's
     * column; rows without a flag are ignored. A filled Yatzy row also copies its score into
     * yatzyScore, while a null score leaves the flag as it was.
     */
    private void markScored(int scoreRow, YatzyGameItemDTO item) {
        Long score;
        if (resumed) {
            score = item.getUserStartedScore();
        } else {
            score = item.getUserInvitedScore();
        }
        switch (scoreRow) {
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
                    yatzyScore = score.intValue();
                }
                break;
        }
    }

    private void animateDice3() {
        String tex = !theirTurn ? app.diceName + diceValue3 : diceTheme + diceValue3;
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice3Image);
        dice3Image.setVisibility(View.VISIBLE);
        dice3Image.startAnimation(dice3RollAnim);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(diceValue3) + "\n");
        }
        dice3Image.setContentDescription(String.valueOf(diceValue3));
    }

    private void animateDice4() {
        String tex = !theirTurn ? app.diceName + diceValue4 : diceTheme + diceValue4;
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice4Image);
        dice4Image.setVisibility(View.VISIBLE);
        dice4Image.startAnimation(dice4RollAnim);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(diceValue4) + "\n");
        }
        dice4Image.setContentDescription(String.valueOf(diceValue4));
    }

    /**
     * True when at least one each of 2, 3, 4 and 5 shows; pickBestCandidate uses it to go for a
     * large straight from the middle run.
     */
    private boolean hasRunFrom2To5(FiveDiceComputerRollStateDTO state) {
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(state.getDice1());
        diceValues.add(state.getDice2());
        diceValues.add(state.getDice3());
        diceValues.add(state.getDice4());
        diceValues.add(state.getDice5());
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
            }
        }
        return countOfTwo >= 1 && countOfThree >= 1 && countOfFour >= 1 && countOfFive >= 1;
    }

    private void animateDice5() {
        String tex = !theirTurn ? app.diceName + diceValue5 : diceTheme + diceValue5;
        ResourceImageSize image = new ResourceImageSize(getResources().getIdentifier(tex, "drawable", getPackageName()), 200, 200);
        store.loadImage(image, dice5Image);
        dice5Image.setVisibility(View.VISIBLE);
        dice5Image.startAnimation(dice5RollAnim);
        if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(diceValue5) + "\n");
        }
        dice5Image.setContentDescription(String.valueOf(diceValue5));
    }

    /**
     * Posts a toggle for each die whose on-screen hold differs from currentRoll's, 400 ms apart
     * starting at delay, and records how many it posted. toggleDieHold flips the flag, so the
     * screen matches the state once they all run. Example: die 2 newly held and die 4 released,
     * with delay 1000, toggle at 1000 and 1400 ms.
     */
    private void scheduleHeldDiceAnims(int delay) {
        animatedDiceCount = 0;
        if (!held1 && currentRoll.isHoldDice1()) {
            handler.postDelayed(toggleDie1Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        } else if (held1 && !currentRoll.isHoldDice1()) {
            handler.postDelayed(toggleDie1Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        }
        if (!held2 && currentRoll.isHoldDice2()) {
            handler.postDelayed(toggleDie2Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        } else if (held2 && !currentRoll.isHoldDice2()) {
            handler.postDelayed(toggleDie2Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        }
        if (!held3 && currentRoll.isHoldDice3()) {
            handler.postDelayed(toggleDie3Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        } else if (held3 && !currentRoll.isHoldDice3()) {
            handler.postDelayed(toggleDie3Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        }
        if (!held4 && currentRoll.isHoldDice4()) {
            handler.postDelayed(toggleDie4Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        } else if (held4 && !currentRoll.isHoldDice4()) {
            handler.postDelayed(toggleDie4Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        }
        if (!held5 && currentRoll.isHoldDice5()) {
            handler.postDelayed(toggleDie5Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        } else if (held5 && !currentRoll.isHoldDice5()) {
            handler.postDelayed(toggleDie5Task, animatedDiceCount * 400 + delay);
            animatedDiceCount++;
        }
    }

    /**
     * Replay counterpart of scheduleRollAnimations. At this point the on-screen holds still match
     * the previous stored state, whose held dice were kept for this roll, so only the rerolled
     * dice animate. The roll number text updates after the last slot.
     */
    private void scheduleDiceReveal() {
        int x;
        if (!held1) {
            animateDice1();
            x = 1;
        } else {
            x = 0;
        }
        if (!held2) {
            handler.postDelayed(animateDice2Task, x * 75);
            x++;
        }
        if (!held3) {
            handler.postDelayed(animateDice3Task, x * 75);
            x++;
        }
        if (!held4) {
            handler.postDelayed(animateDice4Task, x * 75);
            x++;
        }
        if (!held5) {
            handler.postDelayed(animateDice5Task, x * 75);
            x++;
        }
        handler.postDelayed(updateRollTextTask, x * 75);
    }

    /**
     * Reassigns a state to an upper row: only the dice of that face are held, and the score is
     * count times face. Example: two 2s on row 1 score 4.
     */
    private void holdAndSetRow(FiveDiceComputerRollStateDTO state, int dieValue, int dieCount, int row) {
        clearHolds(state);
        holdDiceWithValue(state, dieValue);
        state.setRoundScore(dieCount * dieValue);
        state.setRow(row);
    }

    /**
     * Adds itemList to the adapter with notification off; the notifyDataSetChanged call then
     * redraws once and turns notification back on, as ArrayAdapter does.
     */
    private void populateScoreAdapter() {
        scoreAdapter.setNotifyOnChange(false);
        for (YatzyGameItemDTO item : itemList) {
            scoreAdapter.add(item);
        }
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the state on the given row for 0 points with no dice held.
     */
    private void scratchRow(FiveDiceComputerRollStateDTO state, int row) {
        clearHolds(state);
        state.setRow(row);
        state.setRoundScore(0L);
    }

    /**
     * Rebuilds the user's hint lists from the current dice. For each enabled adapter row without a
     * score in the user's column, it adds a hint when the score would be above 0, adds the row's
     * name and clears that row's scored flag. A filled Yatzy row refreshes yatzyScore along the
     * way.
     */
    private void buildPossibleMoves() {
        possibleMoves = new ArrayList<String>();
        moveNames = new ArrayList<String>();
        List<Integer> diceValues = new ArrayList<Integer>();
        diceValues.add(diceValue1);
        diceValues.add(diceValue2);
        diceValues.add(diceValue3);
        diceValues.add(diceValue4);
        diceValues.add(diceValue5);
        int countOfOne = 0;
        int countOfTwo = 0;
        int countOfThree = 0;
        int countOfFour = 0;
        int countOfFive = 0;
        int countOfSix = 0;
        for (Integer diceValue : diceValues) {
            switch (diceValue) {
                case 1:
                    countOfOne++;
                    break;
                case 2:
                    countOfTwo++;
                    break;
                case 3:
                    countOfThree++;
                    break;
                case 4:
                    countOfFour++;
                    break;
                case 5:
                    countOfFive++;
                    break;
                case 6:
                    countOfSix++;
                    break;
            }
        }
        for (int i = 0; i < scoreAdapter.getCount(); i++) {
            // This sum is above 0 whenever any die shows a face from 1 to 6. It is 0 before the
            // first roll, when all values are 0, so no row qualifies then.
            candidateScore = countOfOne * 1 + countOfTwo * 2 + countOfThree * 3 + countOfFour * 4 + countOfFive * 5 + countOfSix * 6;
            YatzyGameItemDTO item = scoreAdapter.getItem(i);
            boolean rowOpen = true;
            int rowScore;
            if (resumed) {
                if (item.getUserStartedScore() != null) {
                    rowScore = item.getUserStartedScore().intValue();
                    rowOpen = false;
                } else {
                    rowScore = 0;
                }
            } else if (item.getUserInvitedScore() != null) {
                rowScore = item.getUserInvitedScore().intValue();
                rowOpen = false;
            } else {
                rowScore = 0;
            }
            if (!rowOpen && item.getScoreItemType().intValue() == 11) {
                yatzyScore = rowScore;
            }
            if (item.isEnabled() && rowOpen && candidateScore > 0) {
                switch (item.getScoreItemType().intValue()) {
                    case 0:
                        addNumberMoveHint(item.getScoreItemType(), countOfOne);
                        moveNames.add(resources.getString(R.string.vo_moves_ones));
                        onesScored = false;
                        break;
                    case 1:
                        addNumberMoveHint(item.getScoreItemType(), countOfTwo);
                        moveNames.add(resources.getString(R.string.vo_moves_twos));
                        twosScored = false;
                        break;
                    case 2:
                        addNumberMoveHint(item.getScoreItemType(), countOfThree);
                        moveNames.add(resources.getString(R.string.vo_moves_threes));
                        threesScored = false;
                        break;
                    case 3:
                        addNumberMoveHint(item.getScoreItemType(), countOfFour);
                        moveNames.add(resources.getString(R.string.vo_moves_fours));
                        foursScored = false;
                        break;
                    case 4:
                        addNumberMoveHint(item.getScoreItemType(), countOfFive);
                        moveNames.add(resources.getString(R.string.vo_moves_fives));
                        fivesScored = false;
                        break;
                    case 5:
                        addNumberMoveHint(item.getScoreItemType(), countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_sixes));
                        sixesScored = false;
                        break;
                    case 6:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_three_of_a_kind));
                        break;
                    case 7:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_four_of_a_kind));
                        break;
                    case 8:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_house));
                        break;
                    case 9:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_sm_straight));
                        break;
                    case 10:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_lg_straight));
                        break;
                    case 11:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_yatzy));
                        yatzyScored = false;
                        break;
                    case 12:
                        addSpecialMoveHint(item.getScoreItemType(), countOfOne, countOfTwo, countOfThree, countOfFour, countOfFive, countOfSix);
                        moveNames.add(resources.getString(R.string.vo_moves_chance));
                        break;
                }
            }
        }
    }

    /**
     * Puts the state on chance with every die held and the given sum as its score.
     */
    private void setChanceRow(FiveDiceComputerRollStateDTO state, int roundScore) {
        holdAllDice(state);
        state.setRow(12);
        state.setRoundScore(roundScore);
    }

    /**
     * Builds the adapter rows from yatzyGame. A header goes before row 0. Each row gets one score
     * item, marked scored for the user and left unclickable until enableScoreItems. An upper total
     * follows row 5 and a lower total follows row 12. With 13 rows that makes 16 items, at the
     * positions commitRollScore and showScoreDialog compute.
     */
    private void buildItemList() {
        itemList = new ArrayList<YatzyGameItemDTO>();
        for (int i = 0; i < yatzyGame.getGameState().size(); i++) {
            if (i == 0) {
                YatzyGameItemDTO header = new YatzyGameItemDTO(0);
                itemList.add(header);
            }
            YatzyGameItemDTO item = new YatzyGameItemDTO(yatzyGame.getGameState().get(i), 1, i);
            markScored(i, item);
            item.setEnabled(true);
            item.setEnableAll(false);
            itemList.add(item);
            if (i == 5) {
                YatzyGameItemDTO upperTotal = new YatzyGameItemDTO(yatzyGame, 2);
                itemList.add(upperTotal);
            } else if (i == 12) {
                YatzyGameItemDTO lowerTotal = new YatzyGameItemDTO(yatzyGame, 3);
                itemList.add(lowerTotal);
            }
        }
    }

    /**
     * Scratches the Yatzy row: no holds, 0 points.
     */
    private void scratchYatzyRow(FiveDiceComputerRollStateDTO state) {
        clearHolds(state);
        state.setRow(11);
        state.setRoundScore(0L);
    }

    /**
     * Chooses the holds and target row for one computer roll by walking the score-sorted
     * candidates from buildCandidateRolls. Clearing holds and resetting the Open flags first means
     * each roll is judged on its own dice, and the flags show only rows open in the computer's
     * column. Returns the first candidate a rule accepts, or the fallback kept from the first
     * unmatched one, which is null if none was kept.
     */
    private FiveDiceComputerRollStateDTO pickBestCandidate(FiveDiceComputerRollStateDTO state, int rollNumber) {
        clearHolds(state);
        resetOpenFlags();
        FiveDiceComputerRollStateDTO fallback = null;
        for (FiveDiceComputerRollStateDTO candidate : buildCandidateRolls(state)) {
            int heldCount = countHeldDice(candidate);
            // A score of 50 or more means a Yatzy or a second-Yatzy bonus, and it is taken at
            // once.
            if (candidate.getRoundScore() >= 50L) {
                return candidate;
            }
            // A candidate scoring 25 to 49 is kept. If both this roll and the previous stored roll
            // chose the small straight, a copy of the previous state replaces it, dice and holds
            // included. A three of a kind with four or more dice held moves to row 7 when four of
            // a kind is available, keeping the same sum.
            if (candidate.getRoundScore() >= 25L) {
                if (lastRoll != null && candidate.getRow() == 9 && lastRoll.getRow() == 9) {
                    candidate = new FiveDiceComputerRollStateDTO();
                    candidate.setDice1(lastRoll.getDice1());
                    candidate.setDice2(lastRoll.getDice2());
                    candidate.setDice3(lastRoll.getDice3());
                    candidate.setDice4(lastRoll.getDice4());
                    candidate.setDice5(lastRoll.getDice5());
                    candidate.setHoldDice1(lastRoll.isHoldDice1());
                    candidate.setHoldDice2(lastRoll.isHoldDice2());
                    candidate.setHoldDice3(lastRoll.isHoldDice3());
                    candidate.setHoldDice4(lastRoll.isHoldDice4());
                    candidate.setHoldDice5(lastRoll.isHoldDice5());
                    candidate.setRoundScore(lastRoll.getRoundScore());
                    candidate.setRow(lastRoll.getRow());
                    candidate.setMajorScoringDice(lastRoll.getMajorScoringDice());
                } else if (candidate.getRow() == 6 && heldCount > 3 && !fourKindOpen) {
                    candidate.setRow(7);
                }
                return candidate;
            }
            // A four of a kind under 25 with four dice held moves to the threes, twos or ones row
            // when that row is available. Example: 2,2,2,2,5 sums 13; with twos available it
            // becomes row 1 scoring 8.
            if (heldCount == 4 && candidate.getRow() == 7) {
                if (candidate.getMajorScoringDice() == 3) {
                    if (!threesOpen) {
                        candidate.setRow(2);
                        candidate.setRoundScore(heldCount * 3);
                    }
                    return candidate;
                }
                if (candidate.getMajorScoringDice() == 2) {
                    if (!twosOpen) {
                        candidate.setRow(1);
                        candidate.setRoundScore(heldCount * 2);
                    }
                    return candidate;
                }
                if (candidate.getMajorScoringDice() == 1 && !onesOpen) {
                    candidate.setRow(0);
                    candidate.setRoundScore(heldCount * 1);
                }
                return candidate;
            }
            // A three of a kind with more than three dice held is skipped while four of a kind is
            // available, so the row 7 candidate later in the list handles it. Otherwise low faces
            // are moved to their upper row as above.
            if (heldCount >= 3 && candidate.getRow() == 6) {
                if (heldCount > 3 && !fourKindOpen) {
                    continue;
                }
                if (candidate.getMajorScoringDice() == 3) {
                    if (!threesOpen) {
                        candidate.setRow(2);
                        candidate.setRoundScore(heldCount * 3);
                    }
                    return candidate;
                }
                if (candidate.getMajorScoringDice() == 2) {
                    if (!twosOpen) {
                        candidate.setRow(1);
                        candidate.setRoundScore(heldCount * 2);
                    }
                    return candidate;
                }
                if (candidate.getMajorScoringDice() == 1 && !onesOpen) {
                    candidate.setRow(0);
                    candidate.setRoundScore(heldCount * 1);
                }
                return candidate;
            }
            // With the large straight available, the small straight filled and a roll still to
            // come, a 2–5 run is held one die per face to draw for the large straight.
            if (!largeStraightOpen && smallStraightOpen && hasRunFrom2To5(candidate) && rollNumber < 2) {
                clearHolds(candidate);
                holdOneDie(candidate, 2);
                holdOneDie(candidate, 3);
                holdOneDie(candidate, 4);
                holdOneDie(candidate, 5);
                return candidate;
            }
            // Any other candidate with two or more held dice, on a row other than ones, is taken.
            if (heldCount >= 2 && candidate.getRow() > 0) {
                return candidate;
            }
            // The first candidate no rule matched becomes the fallback. The second either returns
            // itself, given the 2–5 holds under the same flag test when they apply, or returns the
            // fallback.
            if (fallback != null) {
                if (!largeStraightOpen && smallStraightOpen) {
                    if (hasRunFrom2To5(candidate)) {
                        clearHolds(candidate);
                        holdOneDie(candidate, 2);
                        holdOneDie(candidate, 3);
                        holdOneDie(candidate, 4);
                        holdOneDie(candidate, 5);
                    }
                    return candidate;
                }
                return fallback;
            }
            fallback = candidate;
        }
        return fallback;
    }

    /**
     * Decides whether a five-of-a-kind user roll earns the extra 50. The row argument is the face
     * number 1–6 for upper rows and 7 for any lower row. It needs a Yatzy already scored above 0
     * and, unless the dice are scored on their own face's row, that face's upper row filled. With
     * showAlert true each refusal opens a dialog naming the row to fill. Example: five 3s with the
     * threes row empty pass only for row 3.
     */
    private boolean isDoubleYatzyAllowed(int row, boolean showAlert) {
        if (count1 != 5 && count2 != 5 && count3 != 5 && count4 != 5 && count5 != 5 && count6 != 5) {
            return false;
        }
        if (!yatzyScored) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_yatzy));
            }
            return false;
        }
        if (yatzyScore == 0) {
            return false;
        }
        if (count1 == 5 && !onesScored && row != 1) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_ones));
            }
            return false;
        }
        if (count2 == 5 && !twosScored && row != 2) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_twos));
            }
            return false;
        }
        if (count3 == 5 && !threesScored && row != 3) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_threes));
            }
            return false;
        }
        if (count4 == 5 && !foursScored && row != 4) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_fours));
            }
            return false;
        }
        if (count5 == 5 && !fivesScored && row != 5) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_fives));
            }
            return false;
        }
        if (count6 == 5 && !sixesScored && row != 6) {
            if (showAlert) {
                showAlertDialog(resources.getString(R.string.score_on_sixes));
            }
            return false;
        }
        // Every accepted check awards the double Yatzy medal, including the silent checks made
        // while building hints.
        DiceUtils.awardMedal("medaldoubleyatzy", 0);
        return true;
    }

    /**
     * Returns the computer's upper flag for a face; while candidates are built, true means that
     * face's row is not available. Faces outside 1–6 give false.
     */
    private boolean isDieOpen(int face) {
        switch (face) {
            case 1:
                if (onesOpen) {
                    return true;
                }
                break;
            case 2:
                if (twosOpen) {
                    return true;
                }
                break;
            case 3:
                if (threesOpen) {
                    return true;
                }
                break;
            case 4:
                if (foursOpen) {
                    return true;
                }
                break;
            case 5:
                if (fivesOpen) {
                    return true;
                }
                break;
            case 6:
                if (sixesOpen) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void startRound() {
        updateRollButton();
    }

    /**
     * Commits the user's previewed score and starts the computer's turn. A score above 0 earns a
     * medal for some rows. buildGameDetails writes the score into yatzyGame, and the committed
     * totals gain the score, with the 35 bonus set the first time the upper total reaches 63. Dice
     * and scorecard are then locked and the computer turn is simulated. myTurn becomes false, and
     * startTheirTurn only replays when it is.
     */
    @Override
    protected void updateScores() {
        if (rollScore > 0) {
            if (selectedScoreType == 8) {
                DiceUtils.awardMedal("medalhouse", 0);
            } else if (selectedScoreType == 11) {
                DiceUtils.awardMedal("medalyatzy", 0);
            } else if (selectedScoreType == 6) {
                DiceUtils.awardMedal("medal3kind", 0);
            } else if (selectedScoreType == 7) {
                DiceUtils.awardMedal("medal4kind", 0);
            } else if (selectedScoreType == 10) {
                DiceUtils.awardMedal("medalstraight", 0);
            }
        }
        game.myRoll = selectedScoreType;
        // buildGameDetails serializes yatzyGame here, before the totals below are added.
        game.gameDetails = buildGameDetails();
        selectedItem = null;
        if (resumed) {
            if (selectedScoreType < 6) {
                int totalScore = yatzyGame.getUserStartedUpperScoreTotal() + rollScore;
                yatzyGame.setUserStartedUpperScoreTotal(totalScore);
                if (totalScore >= 63 && yatzyGame.getUserStartedUpperBonus() == 0) {
                    yatzyGame.setUserStartedUpperBonus(35);
                }
            } else {
                int totalScore = yatzyGame.getUserStartedLowerScoreTotal() + rollScore;
                yatzyGame.setUserStartedLowerScoreTotal(totalScore);
            }
        } else if (selectedScoreType < 6) {
            int totalScore = yatzyGame.getUserInvitedUpperScoreTotal() + rollScore;
            yatzyGame.setUserInvitedUpperScoreTotal(totalScore);
            if (totalScore >= 63 && yatzyGame.getUserInvitedUpperBonus() == 0) {
                yatzyGame.setUserInvitedUpperBonus(35);
            }
        } else {
            int totalScore = yatzyGame.getUserInvitedLowerScoreTotal() + rollScore;
            yatzyGame.setUserInvitedLowerScoreTotal(totalScore);
        }
        held1 = false;
        held2 = false;
        held3 = false;
        held4 = false;
        held5 = false;
        resetDiceViews();
        disableScoreItems();
        if (game.bonusGame && rollCount == 3) {
            bonusRollButton.setEnabled(false);
        }
        if (app.soundOn) {
            blipPlayer.start();
        }
        scoreboardFragment.showWaitingAnimation();
        playComputerTurn();
        game.myTurn = false;
    }

    @Override
    protected void showTheirRoll() {
        enableScoreItems();
    }

    /**
     * Performs a user roll. It rerolls the unheld dice, recounts them, and shows fireworks for
     * five of a kind when isYatzyBonusOk allows. It then unlocks and animates the unheld dice,
     * undoes any pending preview, stores the dice string and rebuilds the hints, which are queued
     * for speech 450 ms later.
     */
    @Override
    protected void beginRoll() {
        bonusRollButton.setEnabled(false);
        diceSum = 0;
        game.numRolls += 1L;
        rerollUnheldDice();
        countDiceFaces();
        if (hasFiveOfAKindDice() && isYatzyBonusOk()) {
            handler.postDelayed(showFireworkRunnable, 750L);
        }
        enableUnheldDice();
        scheduleRollAnimations();
        clearSelectedItem();
        game.myRollDetail = diceValuesString();
        buildPossibleMoves();
        handler.postDelayed(announceMovesTask, 450L);
    }

    /**
     * Rolls each die of a simulated state that is not held; held dice keep their values, so a
     * fully held state is unchanged.
     */
    protected void rerollDice(FiveDiceComputerRollStateDTO state) {
        if (!state.isHoldDice1()) {
            state.setDice1(DiceUtils.randomInt(1, 6));
        }
        if (!state.isHoldDice2()) {
            state.setDice2(DiceUtils.randomInt(1, 6));
        }
        if (!state.isHoldDice3()) {
            state.setDice3(DiceUtils.randomInt(1, 6));
        }
        if (!state.isHoldDice4()) {
            state.setDice4(DiceUtils.randomInt(1, 6));
        }
        if (!state.isHoldDice5()) {
            state.setDice5(DiceUtils.randomInt(1, 6));
        }
    }

    @Override
    protected void prepareBonusRoll() {
        initDiceViews();
    }

    /**
     * Handles the user's die tap: plays the click, flips the die's hold along with its highlight
     * and spoken state, and speaks the result after 50 ms.
     */
    @Override
    protected void selectDie(int die) {
        if (app.soundOn) {
            try {
                clickPlayer.start();
            } catch (Exception e) {
            }
        }
        switch (die) {
            case 1:
                if (!held1) {
                    dice1Highlight.setVisibility(View.VISIBLE);
                    held1 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice1Image.setContentDescription(String.valueOf(diceValue1 + resources.getString(R.string.vo_selected)));
                } else {
                    dice1Highlight.setVisibility(View.INVISIBLE);
                    held1 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice1Image.setContentDescription(String.valueOf(diceValue1));
                }
                break;
            case 2:
                if (!held2) {
                    dice2Highlight.setVisibility(View.VISIBLE);
                    held2 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice2Image.setContentDescription(String.valueOf(diceValue2 + resources.getString(R.string.vo_selected)));
                } else {
                    dice2Highlight.setVisibility(View.INVISIBLE);
                    held2 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice2Image.setContentDescription(String.valueOf(diceValue2));
                }
                break;
            case 3:
                if (!held3) {
                    dice3Highlight.setVisibility(View.VISIBLE);
                    held3 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice3Image.setContentDescription(String.valueOf(diceValue3 + resources.getString(R.string.vo_selected)));
                } else {
                    dice3Highlight.setVisibility(View.INVISIBLE);
                    held3 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice3Image.setContentDescription(String.valueOf(diceValue3));
                }
                break;
            case 4:
                if (!held4) {
                    dice4Highlight.setVisibility(View.VISIBLE);
                    held4 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice4Image.setContentDescription(String.valueOf(diceValue4 + resources.getString(R.string.vo_selected)));
                } else {
                    dice4Highlight.setVisibility(View.INVISIBLE);
                    held4 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice4Image.setContentDescription(String.valueOf(diceValue4));
                }
                break;
            case 5:
                if (!held5) {
                    dice5Highlight.setVisibility(View.VISIBLE);
                    held5 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice5Image.setContentDescription(String.valueOf(diceValue5 + resources.getString(R.string.vo_selected)));
                } else {
                    dice5Highlight.setVisibility(View.INVISIBLE);
                    held5 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice5Image.setContentDescription(String.valueOf(diceValue5));
                }
                break;
        }
        handler.postDelayed(speakMessageRunnable, 50L);
    }

    /**
     * Shows the hint list in a dialog, or the no-moves text when the list is empty; outside the
     * user's turn the wait message replaces either.
     */
    @Override
    protected void showPossibleMoves() {
        possibleMovesSummary = "";
        if (possibleMoves.isEmpty()) {
            possibleMovesSummary = resources.getString(R.string.vo_no_possible_moves);
        } else {
            possibleMovesSummary = TextUtils.join("\n", possibleMoves);
        }
        if (!game.myTurn) {
            possibleMovesSummary = resources.getString(R.string.vo_please_wait_for_your_turn);
        }
        showMessageDialog(possibleMovesSummary);
    }

    /**
     * Speaks the open row names, or the roll-the-dice prompt before any hints exist; outside the
     * user's turn the wait message is spoken instead.
     */
    @Override
    protected void showOpenSpots() {
        speechText = "";
        if (moveNames.isEmpty()) {
            speechText = resources.getString(R.string.vo_roll_dice);
        } else {
            speechText = TextUtils.join("\n", moveNames);
        }
        if (!game.myTurn) {
            speechText = resources.getString(R.string.vo_please_wait_for_your_turn);
        }
        handler.postDelayed(speakMessageRunnable, 100L);
    }

    @Override
    protected void animateTheirTurn() {
        setButtonsVisibility(View.INVISIBLE);
        onRemoteSync(0);
    }

    /**
     * Starts the replay only when the user's turn is over: endTurnRunnable runs at 750 ms and the
     * first stored roll at 3000 ms through resetRollState.
     */
    @Override
    protected void startTheirTurn() {
        if (!game.myTurn) {
            theirTurn = true;
            handler.postDelayed(endTurnRunnable, 750L);
            resetRollState();
        }
    }

    /**
     * Leaves control with the opponent and refreshes the roll button one second later.
     */
    @Override
    protected void resumeRound() {
        game.myTurn = false;
        handler.postDelayed(updateRollButtonTask, 1000L);
    }

    /**
     * Previews a user score when a row is tapped. Any earlier preview is undone, and the row index
     * comes from the tag ScoreRowHolder.bind set. The score is computed, written into the item and
     * total row, and shown on the scoreboard with any bonus; yatzyGame stays untouched until
     * updateScores commits. Tapping row 9, for example, uses adapter position 11.
     */
    @Override
    protected void showScoreDialog(View view) {
        pendingScore = 0;
        clearSelectedItem();
        Long row = (Long) ((TextView) view.findViewById(R.id.yatzy_score_id)).getTag();
        int position;
        if (row < 6L) {
            position = row.intValue() + 1;
        } else {
            position = row.intValue() + 2;
        }
        rollScore = computeScoreForRow(row.intValue());
        selectedScoreType = row.intValue();
        YatzyGameItemDTO item = scoreAdapter.getItem(position);
        item.setEnabled(false);
        if (resumed) {
            item.setUserStartedScore((long) rollScore);
        } else {
            item.setUserInvitedScore((long) rollScore);
        }
        markScored(row.intValue(), item);
        // The upper total item is updated only while the bonus is still 0. Reaching 63 sets
        // pendingScore to 35. Example: a total of 60 plus 3.
        if (position < 7) {
            YatzyGameItemDTO totalItem = scoreAdapter.getItem(7);
            if (resumed) {
                if (yatzyGame.getUserStartedUpperBonus() == 0) {
                    int totalScore = yatzyGame.getUserStartedUpperScoreTotal() + rollScore;
                    totalItem.setUserStartedUpperScoreTotal(totalScore);
                    if (totalScore >= 63) {
                        totalItem.setUserStartedUpperBonus(35);
                        pendingScore = 35;
                    }
                }
            } else if (yatzyGame.getUserInvitedUpperBonus() == 0) {
                int totalScore = yatzyGame.getUserInvitedUpperScoreTotal() + rollScore;
                totalItem.setUserInvitedUpperScoreTotal(totalScore);
                if (totalScore >= 63) {
                    totalItem.setUserInvitedUpperBonus(35);
                    pendingScore = 35;
                }
            }
        } else {
            YatzyGameItemDTO totalItem = scoreAdapter.getItem(15);
            if (resumed) {
                totalItem.setUserStartedLowerScoreTotal(yatzyGame.getUserStartedLowerScoreTotal() + rollScore);
            } else {
                totalItem.setUserInvitedLowerScoreTotal(yatzyGame.getUserInvitedLowerScoreTotal() + rollScore);
            }
        }
        scoreboardFragment.showScore(rollScore + pendingScore);
        selectedItem = item;
        scoreAdapter.notifyDataSetChanged();
        // The hold button is enabled only once a preview exists; nextTurn disables it again.
        holdButton.setEnabled(true);
        if (app.soundOn) {
            if (rollScore > 0) {
                dingPlayer.start();
            } else {
                try {
                    clickPlayer.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Restores the user's turn from the saved game: the last round score, roll count and dice come
     * back from game, then the counts, roll button and scorecard are refreshed.
     */
    @Override
    protected void nextTurn() {
        holdButton.setEnabled(false);
        rollScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;
        restoreDiceFromDetail();
        countDiceFaces();
        updateRollButton();
        enableScoreItems();
    }

    /**
     * Creates the three sound players. For the four listed opponent ids, the blip gets a
     * completion listener that posts stopSoundRunnable2 when the user's last round score is 0.
     */
    @Override
    protected void playIntroSound() {
        blipPlayer = MediaPlayer.create(this, R.raw.play_blip);
        dingPlayer = MediaPlayer.create(this, R.raw.dingding);
        clickPlayer = MediaPlayer.create(this, R.raw.click);
        long theirUserID = game.theirUserID;
        if (theirUserID == 5L || theirUserID == 6L || theirUserID == 11L || theirUserID == 15L) {
            blipPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (game.myLastRoundScore == 0L) {
                        handler.postDelayed(stopSoundRunnable2, 100L);
                    }
                }
            });
        }
    }

    /**
     * Finds the dice views, disabled until a roll, and wires their clicks to this activity. It
     * then attaches the score adapter and fills it from itemList, so loadGameDetails must have
     * built itemList first, as onCreate ensures.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);
        dice1Image = (ImageView) findViewById(R.id.dice_1);
        dice1Image.setOnClickListener(this);
        dice1Image.setEnabled(false);
        dice2Image = (ImageView) findViewById(R.id.dice_2);
        dice2Image.setOnClickListener(this);
        dice2Image.setEnabled(false);
        dice3Image = (ImageView) findViewById(R.id.dice_3);
        dice3Image.setOnClickListener(this);
        dice3Image.setEnabled(false);
        dice4Image = (ImageView) findViewById(R.id.dice_4);
        dice4Image.setOnClickListener(this);
        dice4Image.setEnabled(false);
        dice5Image = (ImageView) findViewById(R.id.dice_5);
        dice5Image.setOnClickListener(this);
        dice5Image.setEnabled(false);
        dice1Selected = findViewById(R.id.dice_selected_1);
        dice2Selected = findViewById(R.id.dice_selected_2);
        dice3Selected = findViewById(R.id.dice_selected_3);
        dice4Selected = findViewById(R.id.dice_selected_4);
        dice5Selected = findViewById(R.id.dice_selected_5);
        dice1Highlight = findViewById(R.id.dice_highlight_1);
        dice2Highlight = findViewById(R.id.dice_highlight_2);
        dice3Highlight = findViewById(R.id.dice_highlight_3);
        dice4Highlight = findViewById(R.id.dice_highlight_4);
        dice5Highlight = findViewById(R.id.dice_highlight_5);
        scoreList = (ListView) findViewById(android.R.id.list);
        scoreAdapter = new ScoreAdapter(this);
        scoreList.setAdapter(scoreAdapter);
        scoreList.setOnItemClickListener(this);
        bonusRollButton = findViewById(R.id.button_roll_bonus);
        ((TextView) findViewById(R.id.bonus_roll_text)).setTypeface(app.fontGrobold);
        ((TextView) findViewById(R.id.one_gold_bonus_text)).setTypeface(app.fontGrobold);
        bonusRollButton.setOnClickListener(this);
        populateScoreAdapter();
    }

    /**
     * Counts held dice in a simulated state; for example, holds on dice 1, 3 and 4 give 3.
     */
    protected int countHeldDice(FiveDiceComputerRollStateDTO state) {
        int heldCount = state.isHoldDice1() ? 1 : 0;
        if (state.isHoldDice2()) {
            heldCount++;
        }
        if (state.isHoldDice3()) {
            heldCount++;
        }
        if (state.isHoldDice4()) {
            heldCount++;
        }
        return state.isHoldDice5() ? heldCount + 1 : heldCount;
    }

    /**
     * Counts dice still to be rolled in a simulated state; playComputerTurn ends its loop early
     * when this is 0.
     */
    protected int countUnheldDice(FiveDiceComputerRollStateDTO state) {
        int unheldCount = !state.isHoldDice1() ? 1 : 0;
        if (!state.isHoldDice2()) {
            unheldCount++;
        }
        if (!state.isHoldDice3()) {
            unheldCount++;
        }
        if (!state.isHoldDice4()) {
            unheldCount++;
        }
        return !state.isHoldDice5() ? unheldCount + 1 : unheldCount;
    }

    /**
     * Flips one die's hold the same way selectDie does; the replay's toggle tasks call it. It then
     * shows bankScore on the scoreboard, turns the hold button green when bankScore is above 0 and
     * queues a second spoken line with its value.
     */
    protected void toggleDieHold(int die) {
        if (app.soundOn) {
            try {
                clickPlayer.start();
            } catch (Exception e) {
            }
        }
        switch (die) {
            case 1:
                if (!held1) {
                    dice1Highlight.setVisibility(View.VISIBLE);
                    held1 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice1Image.setContentDescription(String.valueOf(diceValue1 + resources.getString(R.string.vo_selected)));
                } else {
                    dice1Highlight.setVisibility(View.INVISIBLE);
                    held1 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice1Image.setContentDescription(String.valueOf(diceValue1));
                }
                break;
            case 2:
                if (!held2) {
                    dice2Highlight.setVisibility(View.VISIBLE);
                    held2 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice2Image.setContentDescription(String.valueOf(diceValue2 + resources.getString(R.string.vo_selected)));
                } else {
                    dice2Highlight.setVisibility(View.INVISIBLE);
                    held2 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice2Image.setContentDescription(String.valueOf(diceValue2));
                }
                break;
            case 3:
                if (!held3) {
                    dice3Highlight.setVisibility(View.VISIBLE);
                    held3 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice3Image.setContentDescription(String.valueOf(diceValue3 + resources.getString(R.string.vo_selected)));
                } else {
                    dice3Highlight.setVisibility(View.INVISIBLE);
                    held3 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice3Image.setContentDescription(String.valueOf(diceValue3));
                }
                break;
            case 4:
                if (!held4) {
                    dice4Highlight.setVisibility(View.VISIBLE);
                    held4 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice4Image.setContentDescription(String.valueOf(diceValue4 + resources.getString(R.string.vo_selected)));
                } else {
                    dice4Highlight.setVisibility(View.INVISIBLE);
                    held4 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice4Image.setContentDescription(String.valueOf(diceValue4));
                }
                break;
            case 5:
                if (!held5) {
                    dice5Highlight.setVisibility(View.VISIBLE);
                    held5 = true;
                    speechText = resources.getString(R.string.vo_selected);
                    dice5Image.setContentDescription(String.valueOf(diceValue5 + resources.getString(R.string.vo_selected)));
                } else {
                    dice5Highlight.setVisibility(View.INVISIBLE);
                    held5 = false;
                    speechText = resources.getString(R.string.vo_not_selected);
                    dice5Image.setContentDescription(String.valueOf(diceValue5));
                }
                break;
        }
        handler.postDelayed(speakMessageRunnable, 50L);
        scoreboardFragment.showScore(bankScore);
        if (bankScore > 0) {
            holdButton.setBackgroundResource(R.drawable.green_button);
        }
        pendingSpeech = resources.getString(R.string.bank_score_is) + bankScore;
        handler.postDelayed(speakSecondRunnable, 100L);
    }

    /**
     * Shows the next stored computer roll. It counts the roll, takes the state at rollIndex and
     * sets rollScore to the previous stored state's score (0 for the first) before animating it.
     * Requires rollIndex to be within rollStates, which animateRoll checks before posting this
     * again.
     */
    protected void advanceRoll() {
        rollCount++;
        currentRoll = rollStates.get(rollIndex);
        if (rollIndex == 0) {
            rollScore = 0;
        } else {
            FiveDiceComputerRollStateDTO previousRoll = rollStates.get(rollIndex - 1);
            previousRoll.isHoldDice1();
            previousRoll.isHoldDice2();
            previousRoll.isHoldDice3();
            previousRoll.isHoldDice4();
            previousRoll.isHoldDice5();
            rollScore = previousRoundScore;
        }
        previousRoundScore = (int) currentRoll.getRoundScore();
        animateRoll();
    }

    /**
     * Reads the saved game from the JSON in gameDetails, ignoring unknown properties, and advances
     * roundCount only when parsing succeeds. A game without details starts from a new
     * YatzyGameDTO. itemList is rebuilt either way.
     */
    protected void loadGameDetails() {
        if (game.gameDetails != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                yatzyGame = mapper.readValue(game.gameDetails, YatzyGameDTO.class);
                game.roundCount += 1L;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            yatzyGame = new YatzyGameDTO();
        }
        buildItemList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Call order matters here. resumed is set before loadGameDetails and setupViews, so markScored
     * and the list bind read the user's scores from the UserStarted fields, and itemList exists
     * before setupViews fills the adapter. isGameFinished is read before loading, and endGame runs
     * last when it returned true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yatzy_game);
        app = (FenreVoApplication) getApplication();
        requestListener = this;
        clickHandler = this;
        handler = new Handler();
        inflater = getLayoutInflater();
        resources = getResources();
        // getIntent().getExtras() returns null when the intent carries no extras, so this line
        // requires them.
        extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = (Game) extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
        nextGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");
        if (game.bonusGame) {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_bonus_nav_bar));
        } else {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_nav_bar));
        }
        dice1RollAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dice2RollAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dice3RollAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dice4RollAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        dice5RollAnim = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        resumed = true;
        boolean haveSave = isGameFinished();
        loadGameDetails();
        setupViews(savedInstanceState);
        checkLocalSave();
        dice1Image.setContentDescription(String.valueOf(diceValue1));
        dice2Image.setContentDescription(String.valueOf(diceValue2));
        dice3Image.setContentDescription(String.valueOf(diceValue3));
        dice4Image.setContentDescription(String.valueOf(diceValue4));
        dice5Image.setContentDescription(String.valueOf(diceValue5));
        buildPossibleMoves();
        if (haveSave) {
            endGame();
        }
    }

    /**
     * Releases the sound players; any exception is swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            blipPlayer.release();
            dingPlayer.release();
            clickPlayer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDiceTheme();
    }

    @Override
    protected void showRollDelayed() {
        scoreboardFragment.showScore(0);
        handler.post(delayedRollRunnable);
        handler.postDelayed(delayedNextRunnable, 100L);
    }

    /**
     * Posts the end-of-game handling and the next step at 1000 ms and the turn reset at 2000 ms.
     */
    @Override
    protected void resetDice() {
        handler.postDelayed(endGameRunnable, 1000L);
        handler.postDelayed(delayedNextRunnable, 1000L);
        handler.postDelayed(resetTurnRunnable, 2000L);
    }

    /**
     * On a five-of-a-kind roll, beginRoll posts showFireworkRunnable only when the Yatzy row is unscored
     * or holds exactly 50. A Yatzy row scored 0 skips it.
     */
    public boolean isYatzyBonusOk() {
        return (yatzyScored && yatzyScore == 50) || !yatzyScored;
    }

    /**
     * Writes the user's committed score into row selectedScoreType of yatzyGame, in the user's
     * column, and returns the whole game as JSON, or null when Jackson fails.
     */
    @Override
    protected String buildGameDetails() {
        if (resumed) {
            yatzyGame.getGameState().get(selectedScoreType).setUserStartedScore((long) rollScore);
        } else {
            yatzyGame.getGameState().get(selectedScoreType).setUserInvitedScore((long) rollScore);
        }
        try {
            return new ObjectMapper().writeValueAsString(yatzyGame);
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
     * True when any face count is exactly 5, the dice-count form used by buildCandidateRolls.
     */
    private boolean hasFiveOfAKindCounts(int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount) {
        return oneCount == 5 || twoCount == 5 || threeCount == 5 || fourCount == 5 || fiveCount == 5 || sixCount == 5;
    }

    /**
     * Returns the highest face with four or more dice, checked from six down, or 0 when there is
     * none.
     */
    private int findFourOfAKindFace(int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount) {
        int face = 0;
        if (sixCount >= 4) {
            face = 6;
        } else if (fiveCount >= 4) {
            face = 5;
        } else if (fourCount >= 4) {
            face = 4;
        } else if (threeCount >= 4) {
            face = 3;
        } else if (twoCount >= 4) {
            face = 2;
        } else if (oneCount >= 4) {
            face = 1;
        }
        return face;
    }

    /**
     * Returns the highest face with three or more dice, or 0; for example, 2,2,2,6,6 gives 2.
     */
    private int findThreeOfAKindFace(int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount) {
        int face = 0;
        if (sixCount >= 3) {
            face = 6;
        } else if (fiveCount >= 3) {
            face = 5;
        } else if (fourCount >= 3) {
            face = 4;
        } else if (threeCount >= 3) {
            face = 3;
        } else if (twoCount >= 3) {
            face = 2;
        } else if (oneCount >= 3) {
            face = 1;
        }
        return face;
    }

    /**
     * Returns the highest face with two or more dice, or 0; for example, 2,2,5,5,3 gives 5.
     */
    private int findPairFace(int oneCount, int twoCount, int threeCount, int fourCount, int fiveCount, int sixCount) {
        int face = 0;
        if (sixCount >= 2) {
            face = 6;
        } else if (fiveCount >= 2) {
            face = 5;
        } else if (fourCount >= 2) {
            face = 4;
        } else if (threeCount >= 2) {
            face = 3;
        } else if (twoCount >= 2) {
            face = 2;
        } else if (oneCount >= 2) {
            face = 1;
        }
        return face;
    }

    @Override
    protected void stopTimers() {
    }

    @Override
    protected void animateOpponentTurn() {
    }

    protected void onRemoteSync(int turnTime) {
    }

    @Override
    protected void setButtonsVisibility(int buttonVisibility) {
    }

    @Override
    protected void showNextGameDelay() {
    }

    @Override
    protected void showRollAnimation() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Adapter over the scorecard items with four view types, taken from each item's list type: 0
     * header, 1 score row, 2 upper total, 3 lower total. getViewTypeCount must stay 4 so recycled
     * views only come back for the same type and the holder casts in getView hold.
     */
    class ScoreAdapter extends ArrayAdapter<YatzyGameItemDTO> {
        public ScoreAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getItemViewType(int position) {
            return ((YatzyGameItemDTO) getItem(position)).getListItemType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries the holder for its type in its tag, so only bind
            // runs again.
            View view = convertView;
            int type = ((YatzyGameItemDTO) getItem(position)).getListItemType();
            switch (type) {
                case 0: {
                    HeaderHolder headerHolder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.yatzy_list_header, null);
                        headerHolder = new HeaderHolder(view);
                        view.setTag(headerHolder);
                    } else {
                        headerHolder = (HeaderHolder) view.getTag();
                    }
                    headerHolder.bind((YatzyGameItemDTO) getItem(position));
                    break;
                }
                case 1: {
                    ScoreRowHolder itemHolder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.yatzy_list_item, null);
                        itemHolder = new ScoreRowHolder(view);
                        view.setTag(itemHolder);
                    } else {
                        itemHolder = (ScoreRowHolder) view.getTag();
                    }
                    itemHolder.bind((YatzyGameItemDTO) getItem(position));
                    break;
                }
                case 2: {
                    UpperSectionHolder upperSectionHolder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.yatzy_list_upper_section, null);
                        upperSectionHolder = new UpperSectionHolder(view);
                        view.setTag(upperSectionHolder);
                    } else {
                        upperSectionHolder = (UpperSectionHolder) view.getTag();
                    }
                    upperSectionHolder.bind((YatzyGameItemDTO) getItem(position));
                    break;
                }
                case 3: {
                    LowerSectionHolder lowerSectionHolder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.yatzy_list_lower_section, null);
                        lowerSectionHolder = new LowerSectionHolder(view);
                        view.setTag(lowerSectionHolder);
                    } else {
                        lowerSectionHolder = (LowerSectionHolder) view.getTag();
                    }
                    lowerSectionHolder.bind((YatzyGameItemDTO) getItem(position));
                    break;
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    /**
     * Caches one score row's views. The user's cell and the explanation button send clicks to
     * clickHandler, which onCreate sets to this activity; the computer's cell has no listener.
     */
    class ScoreRowHolder {
        private RelativeLayout myScore;
        private RelativeLayout theirScore;
        private RelativeLayout explanationButton;
        private TextView descriptionText;
        private TextView detailsText;
        private TextView minePoints;
        private TextView theirPoints;
        private TextView valueText;

        public ScoreRowHolder(View view) {
            myScore = (RelativeLayout) view.findViewById(R.id.your_score_button);
            theirScore = (RelativeLayout) view.findViewById(R.id.their_score_button);
            myScore.setOnClickListener(clickHandler);
            explanationButton = (RelativeLayout) view.findViewById(R.id.score_explanation_button);
            explanationButton.setOnClickListener(clickHandler);
            descriptionText = (TextView) view.findViewById(R.id.score_desc_text);
            descriptionText.setTypeface(app.fontGrobold);
            detailsText = (TextView) view.findViewById(R.id.score_details_text);
            minePoints = (TextView) view.findViewById(R.id.your_area_score_text);
            theirPoints = (TextView) view.findViewById(R.id.their_area_score_text);
            valueText = (TextView) view.findViewById(R.id.yatzy_score_id);
        }

        /**
         * Fills one score row. The user's column is UserStarted when resumed and UserInvited
         * otherwise. A scored cell shows its value and the bordered background, and its item is
         * disabled so it cannot be scored again. When resumed, the computer's cell flashes if this
         * is the row commitRollScore just set. Tapping works only while the item is both enabled
         * and enableAll.
         */
        public void bind(YatzyGameItemDTO item) {
            // showScoreDialog reads this tag back as the row index.
            valueText.setTag(item.getScoreItemType());
            if (resumed) {
                if (item.getUserStartedScore() != null) {
                    minePoints.setText(item.getUserStartedScore().toString());
                    myScore.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
                    item.setEnabled(false);
                    minePoints.setContentDescription(describeScoreItem(1, item, minePoints.getText()));
                } else {
                    myScore.setBackgroundResource(R.drawable.yatzy_green_button);
                    minePoints.setText(R.string.not_scored);
                    minePoints.setContentDescription(describeScoreItem(1, item, null));
                }
                if (item.getUserInvitedScore() != null) {
                    theirPoints.setText(item.getUserInvitedScore().toString());
                    theirScore.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
                    theirPoints.setContentDescription(describeScoreItem(2, item, theirPoints.getText()));
                    if (highlightedScoreType == item.getScoreItemType().longValue()) {
                        highlightedView = theirScore;
                        handler.postDelayed(flashHighlightTask, 200L);
                    }
                } else {
                    theirPoints.setText(R.string.not_scored);
                    theirScore.setBackgroundResource(R.drawable.red_rounded_rect);
                    theirPoints.setContentDescription(describeScoreItem(2, item, null));
                }
            } else {
                if (item.getUserInvitedScore() != null) {
                    minePoints.setText(item.getUserInvitedScore().toString());
                    myScore.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
                    item.setEnabled(false);
                    minePoints.setContentDescription(describeScoreItem(1, item, minePoints.getText()));
                } else {
                    myScore.setBackgroundResource(R.drawable.yatzy_green_button);
                    minePoints.setText(R.string.not_scored);
                    minePoints.setContentDescription(describeScoreItem(1, item, null));
                }
                if (item.getUserStartedScore() != null) {
                    theirPoints.setText(item.getUserStartedScore().toString());
                    theirScore.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
                    theirPoints.setContentDescription(describeScoreItem(2, item, theirPoints.getText()));
                } else {
                    theirPoints.setText(R.string.not_scored);
                    theirScore.setBackgroundResource(R.drawable.red_rounded_rect);
                    theirPoints.setContentDescription(describeScoreItem(2, item, null));
                }
            }
            if (resumed) {
                if (item.getUserInvitedScore() != null) {
                    theirPoints.setText(item.getUserInvitedScore().toString());
                } else {
                    theirPoints.setText(R.string.not_scored);
                }
            }
            // Child index 1 holds the row's explanation layout; removing the old one first keeps a
            // recycled row from collecting several.
            if (explanationButton.getChildCount() > 1) {
                explanationButton.removeViewAt(1);
            }
            if (item.isEnableAll() && item.isEnabled()) {
                myScore.setEnabled(true);
                explanationButton.setEnabled(true);
            } else {
                myScore.setEnabled(false);
                explanationButton.setEnabled(false);
            }
            switch (item.getScoreItemType().intValue()) {
                case 0:
                    descriptionText.setText(R.string.ones);
                    detailsText.setText(R.string.total_ones);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_ones));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_ones, explanationButton, false), 1);
                    break;
                case 1:
                    descriptionText.setText(R.string.twos);
                    detailsText.setText(R.string.total_twos);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_twos));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_twos, explanationButton, false), 1);
                    break;
                case 2:
                    descriptionText.setText(R.string.threes);
                    detailsText.setText(R.string.total_threes);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_threes));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_threes, explanationButton, false), 1);
                    break;
                case 3:
                    descriptionText.setText(R.string.fours);
                    detailsText.setText(R.string.total_fours);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_fours));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_fours, explanationButton, false), 1);
                    break;
                case 4:
                    descriptionText.setText(R.string.fives);
                    detailsText.setText(R.string.total_fives);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_fives));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_fives, explanationButton, false), 1);
                    break;
                case 5:
                    descriptionText.setText(R.string.sixes);
                    detailsText.setText(R.string.total_sixes);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_sixes));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_sixes, explanationButton, false), 1);
                    break;
                case 6:
                    descriptionText.setText(R.string.threekind);
                    detailsText.setText(R.string.total_threekind);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_threekind, explanationButton, false), 1);
                    break;
                case 7:
                    descriptionText.setText(R.string.fourkind);
                    detailsText.setText(R.string.total_fourkind);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_fourkind, explanationButton, false), 1);
                    break;
                case 8:
                    descriptionText.setText(R.string.fullhouse);
                    detailsText.setText(R.string.total_fullhouse);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_25));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_fullhouse, explanationButton, false), 1);
                    break;
                case 9:
                    descriptionText.setText(R.string.small_straight);
                    detailsText.setText(R.string.total_small_straight);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_30));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_small_straight, explanationButton, false), 1);
                    break;
                case 10:
                    descriptionText.setText(R.string.large_straight);
                    detailsText.setText(R.string.total_large_straight);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_40));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_large_straight, explanationButton, false), 1);
                    break;
                case 11:
                    descriptionText.setText(R.string.yatzy);
                    detailsText.setText(R.string.total_yatzy);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_50));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_yatzy, explanationButton, false), 1);
                    break;
                case 12:
                    descriptionText.setText(R.string.chance);
                    detailsText.setText(R.string.total_chance);
                    detailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
                    explanationButton.addView(inflater.inflate(R.layout.yatzy_dice_chance, explanationButton, false), 1);
                    break;
            }
        }
    }

    /**
     * Shows both players' lower totals, swapping columns by resumed as the score rows do, with
     * spoken labels.
     */
    class LowerSectionHolder {
        private TextView mineTotal;
        private TextView theirTotal;
        private TextView totalText;

        public LowerSectionHolder(View view) {
            mineTotal = (TextView) view.findViewById(R.id.your_lower_total_text);
            theirTotal = (TextView) view.findViewById(R.id.their_lower_total_text);
            totalText = (TextView) view.findViewById(R.id.upper_section_total_text);
            totalText.setTypeface(app.fontGrobold);
        }

        public void bind(YatzyGameItemDTO item) {
            if (resumed) {
                mineTotal.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
                theirTotal.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
            } else {
                mineTotal.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
                theirTotal.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
            }
            mineTotal.setContentDescription(resources.getString(R.string.vo_your_lower_total) + " " + mineTotal.getText());
            theirTotal.setContentDescription(resources.getString(R.string.vo_their_lower_total) + " " + theirTotal.getText());
        }
    }

    /**
     * Shows both players' upper totals and 35-point bonuses, swapping columns by resumed, with
     * spoken labels for each.
     */
    class UpperSectionHolder {
        private TextView mineTotal;
        private TextView theirTotal;
        private TextView mineBonus;
        private TextView theirBonus;
        private TextView totalText;
        private TextView bonusText;

        public UpperSectionHolder(View view) {
            mineTotal = (TextView) view.findViewById(R.id.your_upper_total_text);
            theirTotal = (TextView) view.findViewById(R.id.their_upper_total_text);
            mineBonus = (TextView) view.findViewById(R.id.your_upper_bonus_text);
            theirBonus = (TextView) view.findViewById(R.id.their_upper_bonus_text);
            totalText = (TextView) view.findViewById(R.id.upper_section_total_text);
            totalText.setTypeface(app.fontGrobold);
            bonusText = (TextView) view.findViewById(R.id.bonus_text);
            bonusText.setTypeface(app.fontGrobold);
        }

        public void bind(YatzyGameItemDTO item) {
            if (resumed) {
                mineTotal.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
                theirTotal.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
                mineBonus.setText(String.valueOf(item.getUserStartedUpperBonus()));
                theirBonus.setText(String.valueOf(item.getUserInvitedUpperBonus()));
            } else {
                mineTotal.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
                theirTotal.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
                mineBonus.setText(String.valueOf(item.getUserInvitedUpperBonus()));
                theirBonus.setText(String.valueOf(item.getUserStartedUpperBonus()));
            }
            mineTotal.setContentDescription(resources.getString(R.string.vo_your_upper_total) + " " + mineTotal.getText());
            mineBonus.setContentDescription(resources.getString(R.string.vo_your_bonus) + " " + mineBonus.getText());
            theirTotal.setContentDescription(resources.getString(R.string.vo_their_upper_total) + " " + theirTotal.getText());
            theirBonus.setContentDescription(resources.getString(R.string.vo_their_bonus) + " " + theirBonus.getText());
        }
    }

    /**
     * Sets both player names once, when the header view is created; bind has nothing to update.
     */
    class HeaderHolder {
        private TextView minePlayer;
        private TextView theirPlayer;

        public HeaderHolder(View view) {
            minePlayer = (TextView) view.findViewById(R.id.your_username_text);
            minePlayer.setTypeface(app.fontGrobold);
            minePlayer.setText(app.username);
            theirPlayer = (TextView) view.findViewById(R.id.their_username_text);
            theirPlayer.setTypeface(app.fontGrobold);
            theirPlayer.setText(game.theirUsername);
        }

        public void bind(YatzyGameItemDTO item) {
        }
    }

    /**
     * Orders states by round score, highest first; equal scores compare as 0 and keep their order
     * under the stable sort.
     */
    class RollComparator implements Comparator<FiveDiceComputerRollStateDTO> {
        @Override
        public int compare(FiveDiceComputerRollStateDTO o1, FiveDiceComputerRollStateDTO o2) {
            return o1.getRoundScore() > o2.getRoundScore() ? -1 : (o1.getRoundScore() == o2.getRoundScore() ? 0 : 1);
        }
    }
}
