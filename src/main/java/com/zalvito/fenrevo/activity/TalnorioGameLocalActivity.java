/*
 * Runs a local five-die game screen: a roll draws new faces for unheld dice, counts the faces for
 * a scorecard fragment, then reveals the dice one after another on a handler before asking the
 * scorecard for possible moves. The scorecard reports back through listener callbacks (hint list,
 * open-spot prompts, running totals), and those lists feed the dialog and the voice-over speech.
 * Roll state lives in the shared game object: numRolls, roundCount, totals and a five-digit roll
 * string that restoreSavedRoll reads back when a locally saved game is reopened. Committing a
 * choice advances the round; after round 28 the roll button is locked and the final total is
 * shown.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.talnorio.TalnorioScorecardFragment;
import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;

import java.util.ArrayList;
import java.util.List;

import images.ResourceImageSize;

/**
 * This is the local Talnorio screen. Each of the five dice is tracked in its own set of parallel
 * fields (image, overlays, animation, held flag, value), which the per-die methods must keep in
 * step.
 */
public class TalnorioGameLocalActivity extends BaseGameLocalActivity implements AdapterView.OnItemClickListener, GameEventListener {

    /**
     * Die images, where index n lines up with diceSelectedN, diceHighlightN, rollAnimationN,
     * dieNHeld and dieNValue; setupViews starts each one disabled, and only a roll
     * (enableUnheldDice) or a restore (setupDieView) enables it.
     */
    ImageView dice1Image;
    ImageView dice2Image;
    ImageView dice3Image;
    ImageView dice4Image;
    ImageView dice5Image;

    /**
     * Takes the roll button's place once rollCount reaches 3 in a bonus game; updateRollButton
     * decides whether it is shown and enabled.
     */
    View bonusRollButton;

    /**
     * Per-die overlays: resetTurnDice shows all of them, resetHeldState and hideAllDice hide them,
     * and setupDieView shows them on a restored die when it is not the player's turn.
     */
    View diceSelected1;
    View diceSelected2;
    View diceSelected3;
    View diceSelected4;
    View diceSelected5;

    /**
     * Shown while a die is held; toggleDie flips it together with the matching held flag, so the
     * two must always change as a pair.
     */
    View diceHighlight1;
    View diceHighlight2;
    View diceHighlight3;
    View diceHighlight4;
    View diceHighlight5;

    /**
     * Created in initGameViews and released in onDestroy and saveGameState; release and some start
     * calls sit in try blocks whose exceptions are ignored.
     */
    MediaPlayer clickPlayer;
    MediaPlayer dingPlayer;
    MediaPlayer blipPlayer;

    //dice animations
    Animation rollAnimation1;
    /**
     * Each die gets its own instance, all loaded in onCreate from the same animation resource.
     */
    Animation rollAnimation2;
    Animation rollAnimation3;
    Animation rollAnimation4;
    Animation rollAnimation5;

    //boolean values for holding dice
    boolean die1Held = false;
    /**
     * A held die keeps its value in rollUnheldDice, gets no reveal in scheduleDiceReveals and is
     * not re-enabled by enableUnheldDice.
     */
    boolean die2Held = false;
    boolean die3Held = false;
    boolean die4Held = false;
    boolean die5Held = false;

    //holding value for each die
    int die1Value = 0;
    /**
     * Faces 1 to 6 once rolled or restored, 0 before that; countFaces ignores 0, and
     * buildRollDetail joins the five into the saved roll string, which relies on each being a
     * single digit.
     */
    int die2Value = 0;
    int die3Value = 0;
    int die4Value = 0;
    int die5Value = 0;

    /**
     * How many of the five dice show each face, rebuilt from zero on every countFaces call, so the
     * six counts add up to the number of dice holding a value from 1 to 6.
     */
    int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;

    String possibleMovesText;
    TextView possibleMovesMessage;

    /**
     * Hint lines set by the scorecard through onListLoaded; null until that first call, which both
     * appendPossibleMoves and showPossibleMoves treat the same as an empty list.
     */
    private List<String> possibleMoves;
    /**
     * Open-spot prompts from onListUpdated, turned into the spoken announcement by showOpenSpots.
     */
    private List<String> rollPrompts;

    final Runnable revealDie1Task = new Runnable() {
        public void run() {
            revealDie1();

        }
    };

    /**
     * The die 2 to 5 reveal tasks are posted by scheduleDiceReveals, each at a delay that grows in
     * 75 ms steps.
     */
    final Runnable revealDie2Task = new Runnable() {
        public void run() {
            revealDie2();

        }
    };

    final Runnable revealDie3Task = new Runnable() {
        public void run() {
            revealDie3();
        }
    };

    final Runnable revealDie4Task = new Runnable() {
        public void run() {
            revealDie4();

        }
    };

    final Runnable revealDie5Task = new Runnable() {
        public void run() {
            revealDie5();

        }
    };

    /**
     * Posted 1000 ms after the last scheduled reveal, so it runs once the revealed dice have
     * appeared; the scorecard is updated first and the hint list is appended to speech after it.
     */
    final Runnable endRollTask = new Runnable() {
        public void run() {
            scoreboardCallback.restoreSavedStates();
            scoreboardCallback.showPossibleMoves();
            appendPossibleMoves();
        }
    };

    /**
     * Posted by animateRoll one second later, so the button label and state change after the roll
     * has started showing.
     */
    final Runnable updateRollButtonTask = new Runnable() {
        public void run() {
            updateRollButton();
        }
    };

    final Runnable speakSelectionTask = new Runnable() {
        public void run() {
            appendPossibleMoves();
        }
    };

    /**
     * Adds to the pending speech only when voice-over hints are on: the hint lines joined with
     * newlines after a heading string, or the no-moves string when the list is null or empty.
     */
    private void appendPossibleMoves() {
        if (app.voHintsOn) {
            if (possibleMoves != null && !possibleMoves.isEmpty()) {
                String moveList = TextUtils.join("\n", possibleMoves);
                speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) + moveList);
            } else {
                speechBuilder.append(resources.getString(R.string.vo_no_possible_moves));
            }
        }
    }

    /**
     * Gives each unheld die a delay of 75 ms times the number of unheld dice before it. Example:
     * with only die 2 held, die 1 appears at once, dice 3, 4 and 5 at 75, 150 and 225 ms, and
     * endRollTask runs at 4 × 75 + 1000 = 1300 ms. Die 1's delay is always 0, so it is revealed
     * directly instead of posted.
     */
    private void scheduleDiceReveals() {
        int delay = 0;

        if (!die1Held) {
            revealDie1();
            delay++;
        }
        if (!die2Held) {
            handler.postDelayed(revealDie2Task, delay * 75);
            delay++;
        }
        if (!die3Held) {
            handler.postDelayed(revealDie3Task, delay * 75);
            delay++;
        }
        if (!die4Held) {
            handler.postDelayed(revealDie4Task, delay * 75);
            delay++;
        }
        if (!die5Held) {
            handler.postDelayed(revealDie5Task, delay * 75);
            delay++;
        }
        // With all five held, delay stays 0 and only endRollTask is posted, after 1000 ms.
        handler.postDelayed(endRollTask, (delay * 75) + 1000);
    }

    /**
     * Resolves the drawable by name at runtime, app.diceName followed by the face value, at 200 by
     * 200; a name with no matching drawable yields identifier 0. The value is appended to speech
     * on its own line when dice voice-over is on and set as the content description.
     */
    private void revealDie1() {
        String diceImageName = app.diceName + die1Value;
        ResourceImageSize r = new ResourceImageSize(
                getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice1Image);

        dice1Image.setVisibility(View.VISIBLE);
        dice1Image.startAnimation(rollAnimation1);
        if (app.voDiceOn) speechBuilder.append(String.valueOf(die1Value) + "\n");
        dice1Image.setContentDescription(String.valueOf(die1Value));
    }

    /**
     * Same steps as revealDie1 for die 2, with the speech append done before the image is shown.
     */
    private void revealDie2() {
        String diceImageName = app.diceName + die2Value;
        ResourceImageSize r = new ResourceImageSize(
                getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice2Image);

        if (app.voDiceOn) speechBuilder.append(String.valueOf(die2Value) + "\n");

        dice2Image.setVisibility(View.VISIBLE);
        dice2Image.startAnimation(rollAnimation2);
        dice2Image.setContentDescription(String.valueOf(die2Value));
    }

    private void revealDie3() {
        String diceImageName = app.diceName + die3Value;
        ResourceImageSize r = new ResourceImageSize(
                getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice3Image);
        if (app.voDiceOn) speechBuilder.append(String.valueOf(die3Value) + "\n");

        dice3Image.setVisibility(View.VISIBLE);
        dice3Image.startAnimation(rollAnimation3);
        dice3Image.setContentDescription(String.valueOf(die3Value));
    }

    private void revealDie4() {
        String diceImageName = app.diceName + die4Value;
        ResourceImageSize r = new ResourceImageSize(
                getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice4Image);
        if (app.voDiceOn) speechBuilder.append(String.valueOf(die4Value) + "\n");

        dice4Image.setVisibility(View.VISIBLE);
        dice4Image.startAnimation(rollAnimation4);
        dice4Image.setContentDescription(String.valueOf(die4Value));
    }

    private void revealDie5() {
        String diceImageName = app.diceName + die5Value;
        ResourceImageSize r = new ResourceImageSize(
                getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice5Image);
        if (app.voDiceOn) speechBuilder.append(String.valueOf(die5Value) + "\n");

        dice5Image.setVisibility(View.VISIBLE);
        dice5Image.startAnimation(rollAnimation5);
        dice5Image.setContentDescription(String.valueOf(die5Value));
    }

    /**
     * Hides the image and both overlays of every die, so after onGameAdvance no dice are visible
     * until the next roll reveals them.
     */
    private void hideAllDice() {
        dice1Image.setVisibility(View.INVISIBLE);
        diceSelected1.setVisibility(View.INVISIBLE);
        diceHighlight1.setVisibility(View.INVISIBLE);

        dice2Image.setVisibility(View.INVISIBLE);
        diceSelected2.setVisibility(View.INVISIBLE);
        diceHighlight2.setVisibility(View.INVISIBLE);

        dice3Image.setVisibility(View.INVISIBLE);
        diceSelected3.setVisibility(View.INVISIBLE);
        diceHighlight3.setVisibility(View.INVISIBLE);

        dice4Image.setVisibility(View.INVISIBLE);
        diceSelected4.setVisibility(View.INVISIBLE);
        diceHighlight4.setVisibility(View.INVISIBLE);

        dice5Image.setVisibility(View.INVISIBLE);
        diceSelected5.setVisibility(View.INVISIBLE);
        diceHighlight5.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears every held flag, disables every die and shows the selected overlay on each with the
     * highlight hidden, so the dice cannot be tapped until a roll calls enableUnheldDice.
     */
    private void resetTurnDice() {
        die1Held = false;
        die2Held = false;
        die3Held = false;
        die4Held = false;
        die5Held = false;

        dice1Image.setEnabled(false);
        diceSelected1.setVisibility(View.VISIBLE);
        diceHighlight1.setVisibility(View.INVISIBLE);

        dice2Image.setEnabled(false);
        diceSelected2.setVisibility(View.VISIBLE);
        diceHighlight2.setVisibility(View.INVISIBLE);

        dice3Image.setEnabled(false);
        diceSelected3.setVisibility(View.VISIBLE);
        diceHighlight3.setVisibility(View.INVISIBLE);

        dice4Image.setEnabled(false);
        diceSelected4.setVisibility(View.VISIBLE);
        diceHighlight4.setVisibility(View.INVISIBLE);

        dice5Image.setEnabled(false);
        diceSelected5.setVisibility(View.VISIBLE);
        diceHighlight5.setVisibility(View.INVISIBLE);
    }

    /**
     * On the opponent's turn the die is disabled with both overlays shown; on the player's turn it
     * is enabled and the overlays are left as they were.
     */
    private void setupDieView(ImageView dieImage, View selectedView, View highlightView) {
        dieImage.setVisibility(View.VISIBLE);

        if (!game.myTurn) {
            dieImage.setEnabled(false);
            selectedView.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);
        } else {
            dieImage.setEnabled(true);
        }
    }

    /**
     * Redraws die 1 from die1Value with no animation or speech; the restore path uses this in
     * place of revealDie1.
     */
    private void updateDie1() {
        String diceImageName = app.diceName + die1Value;
        ResourceImageSize r = new ResourceImageSize(getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice1Image);
        setupDieView(dice1Image, diceSelected1, diceHighlight1);
    }

    private void updateDie2() {
        String diceImageName = app.diceName + die2Value;
        ResourceImageSize r = new ResourceImageSize(getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice2Image);

        setupDieView(dice2Image, diceSelected2, diceHighlight2);
    }

    private void updateDie3() {
        String diceImageName = app.diceName + die3Value;
        ResourceImageSize r = new ResourceImageSize(getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice3Image);
        setupDieView(dice3Image, diceSelected3, diceHighlight3);
    }

    private void updateDie4() {
        String diceImageName = app.diceName + die4Value;
        ResourceImageSize r = new ResourceImageSize(getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice4Image);
        setupDieView(dice4Image, diceSelected4, diceHighlight4);
    }

    private void updateDie5() {
        String diceImageName = app.diceName + die5Value;
        ResourceImageSize r = new ResourceImageSize(getResources().getIdentifier(diceImageName, "drawable", getPackageName()), 200, 200);
        store.loadImage(r, dice5Image);

        setupDieView(dice5Image, diceSelected5, diceHighlight5);
    }

    /**
     * Reads one digit per die from game.myRollDetail in order 1 to 5; for example "35126" sets
     * die1Value to 3 through die5Value to 6 and redraws each. Returns early on null or empty;
     * otherwise it needs at least five characters and reads only the first five.
     */
    private void restoreSavedRoll() {
        String rollDetail = game.myRollDetail;
        if (rollDetail == null || rollDetail.isEmpty()) return;

        for (int i = 0; i < 5; i++) {

            int intValue = Character.getNumericValue(rollDetail.charAt(i));

            switch (i) {
                case 0:
                    die1Value = intValue;
                    updateDie1();
                    break;
                case 1:
                    die2Value = intValue;
                    updateDie2();
                    break;
                case 2:
                    die3Value = intValue;
                    updateDie3();
                    break;
                case 3:
                    die4Value = intValue;
                    updateDie4();
                    break;
                case 4:
                    die5Value = intValue;
                    updateDie5();
                    break;
            }

        }
    }

    /**
     * Builds a new dialog on every call with a transparent window background, points the shared
     * secondaryButton and statusText fields at views inside it, and sends the dismiss button's
     * clicks to this activity's click listener.
     */
    private void showPossibleMovesDialog(String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
        secondaryButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        secondaryButton.setOnClickListener(this);
        secondaryButton.setTypeface(app.fontGrobold);

        possibleMovesMessage = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        possibleMovesMessage.setTypeface(app.fontGrobold);
        possibleMovesMessage.setText(message);

        statusText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        statusText.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }

    /**
     * Enables only dice that were just rolled; held dice keep whatever enabled state they had.
     */
    private void enableUnheldDice() {
        if (!die1Held) dice1Image.setEnabled(true);
        if (!die2Held) dice2Image.setEnabled(true);
        if (!die3Held) dice3Image.setEnabled(true);
        if (!die4Held) dice4Image.setEnabled(true);
        if (!die5Held) dice5Image.setEnabled(true);
    }

    /**
     * The label comes from the roll_num format string with rollCount. Under 3 rolls the roll
     * button is enabled; at exactly 3 in a bonus game it is swapped for an enabled bonus button;
     * above 3 in a bonus game the bonus button shows disabled and game.myBonusRolls is set to 1;
     * any other case (3 or more without bonus) disables the roll button. Example: rollCount 4 in a
     * bonus game gives a disabled bonus button.
     */
    private void updateRollButton() {
        String buttonText;
        String rollNumber = resources.getText(R.string.roll_num).toString();
        buttonText = String.format(rollNumber, rollCount);
        rollButton.setText(buttonText);

        if (rollCount < 3) {
            rollButton.setEnabled(true);
        } else if (rollCount == 3 && game.bonusGame) {
            rollButton.setVisibility(View.GONE);
            bonusRollButton.setVisibility(View.VISIBLE);
            bonusRollButton.setEnabled(true);
            bonusRollAvailableImage.setVisibility(View.INVISIBLE);
        } else if (rollCount > 3 && game.bonusGame) {
            game.myBonusRolls = 1;
            rollButton.setVisibility(View.GONE);
            bonusRollAvailableImage.setVisibility(View.INVISIBLE);
            bonusRollButton.setVisibility(View.VISIBLE);
            bonusRollButton.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }
    }

    /**
     * Joins the five values in die order, for example 3, 5, 1, 2, 6 gives "35126", the layout
     * restoreSavedRoll expects.
     */
    private String buildRollDetail() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(die1Value));
        sb.append(String.valueOf(die2Value));
        sb.append(String.valueOf(die3Value));
        sb.append(String.valueOf(die4Value));
        sb.append(String.valueOf(die5Value));
        return sb.toString();
    }

    /**
     * Releases every held die and hides both overlays; unlike resetTurnDice it leaves the dice's
     * enabled state alone and shows no selected overlay.
     */
    private void resetHeldState() {
        die1Held = false;
        die2Held = false;
        die3Held = false;
        die4Held = false;
        die5Held = false;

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
     * Draws a new face through DiceUtils.randomInt(1, 6) for each unheld die only; held dice keep
     * their values.
     */
    private void rollUnheldDice() {
        if (!die1Held) die1Value = DiceUtils.randomInt(1, 6);
        if (!die2Held) die2Value = DiceUtils.randomInt(1, 6);
        if (!die3Held) die3Value = DiceUtils.randomInt(1, 6);
        if (!die4Held) die4Value = DiceUtils.randomInt(1, 6);
        if (!die5Held) die5Value = DiceUtils.randomInt(1, 6);
    }

    /**
     * Counts faces over the five current values and passes them to the scorecard. Values outside 1
     * to 6, such as the initial 0, fall through the switch and are not counted: 2, 2, 5, 6, 0
     * gives twos 2, fives 1 and sixes 1, with the rest 0.
     */
    private void countFaces() {
        ones = 0;
        twos = 0;
        threes = 0;
        fours = 0;
        fives = 0;
        sixes = 0;

        List<Integer> dieValues = new ArrayList<>();
        dieValues.add(die1Value);
        dieValues.add(die2Value);
        dieValues.add(die3Value);
        dieValues.add(die4Value);
        dieValues.add(die5Value);

        for (Integer value : dieValues) {
            switch (value) {
                case 1:
                    ones++;
                    break;
                case 2:
                    twos++;
                    break;
                case 3:
                    threes++;
                    break;
                case 4:
                    fours++;
                    break;
                case 5:
                    fives++;
                    break;
                case 6:
                    sixes++;
                    break;
            }
        }

        scoreboardCallback.setDiceCounts(ones, twos, threes, fours, fives, sixes);
    }

    /**
     * Looks up the dice and overlay views, starts every die disabled and sends die and
     * bonus-button clicks to this activity. When the layout has the scorecard container, a new
     * scorecard fragment is added on a fresh start, and on recreation only when scoreboardCallback
     * is still null; without the container nothing is attached.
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

        bonusRollButton = findViewById(R.id.button_roll_bonus);

        TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
        bonusRollText.setTypeface(app.fontGrobold);

        TextView g1TopRow = (TextView) findViewById(R.id.one_gold_bonus_text);
        g1TopRow.setTypeface(app.fontGrobold);

        bonusRollButton.setOnClickListener(this);

        if (findViewById(R.id.scorecard_fragment_container) != null) {
            if (savedInstanceState != null) {
                if (scoreboardCallback == null) {
                    scoreboardCallback = new TalnorioScorecardFragment();
                    scoreboardCallback.setArguments(fragmentArgs);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.scorecard_fragment_container, scoreboardCallback);
                    fragmentTransaction.commit();
                }

                return;
            } else {
                scoreboardCallback = new TalnorioScorecardFragment();
                scoreboardCallback.setArguments(fragmentArgs);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.scorecard_fragment_container, scoreboardCallback);
                fragmentTransaction.commit();
            }

        }
    }

    /**
     * Releases rollingDicePlayer and the three local players in that order; any exception is
     * ignored, and one thrown by an earlier release skips the later ones.
     */
    @Override
    protected void saveGameState() {
        try {
            rollingDicePlayer.release();
            blipPlayer.release();
            dingPlayer.release();
            clickPlayer.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the stored total plus the count passed in, without changing game.myTotalPoints itself.
     */
    @Override
    public void onCountChanged(int count) {
        scoreboardFragment.setMyTotalScore((int) game.myTotalPoints + count);
    }

    @Override
    protected void finishRollAnimation() {
        onRollProgress(View.INVISIBLE);
        onTurnProgress(View.VISIBLE);
    }

    /**
     * Round start and roll finish are queued after 1 s and the save after 2 s, so saving runs
     * after both.
     */
    @Override
    protected void resetTurn() {
        handler.postDelayed(startRoundTask, 1000);
        handler.postDelayed(finishRollTask, 1000);
        handler.postDelayed(saveGameTask, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onListLoaded(List<String> hintList) {
        possibleMoves = hintList;
    }

    @Override
    protected String buildGameDetails() {
        return scoreboardCallback.saveGame();
    }

    /**
     * Ends a turn: advances roundCount, adds the scorecard's last awarded points to
     * game.myTotalPoints and locks the scorecard buttons before resetTurnDice clears and disables
     * the dice. In a bonus game at exactly three rolls the bonus button is disabled as well.
     */
    @Override
    protected void commitHeldDice() {
        game.roundCount += 1;
        game.myTotalPoints += scoreboardCallback.getLastAwarded();
        scoreboardCallback.disableAllButtons();
        die1Held = false;
        die2Held = false;
        die3Held = false;
        die4Held = false;
        die5Held = false;

        resetTurnDice();

        if (game.bonusGame && rollCount == 3) {
            bonusRollButton.setEnabled(false);
        }

        if(app.soundOn) blipPlayer.start();
    }

    @Override
    public void onListUpdated(List<String> rollPrompts) {
        this.rollPrompts = rollPrompts;
    }

    @Override
    protected void showRollResult() {

    }

    /**
     * Order matters here: values are drawn before countFaces reads them, the counts reach the
     * scorecard before the reveal timers end in endRollTask asking for possible moves, and the
     * roll string is rebuilt last from the new values. game.numRolls is advanced here, while
     * rollCount is not touched in this method.
     */
    @Override
    protected void prepareRoll() {
        bonusRollButton.setEnabled(false);
        scoreboardCallback.undoSelection();
        scoreboardCallback.disableAllButtons();
        game.numRolls += 1;

        rollUnheldDice();
        countFaces();
        enableUnheldDice();
        scheduleDiceReveals();
        if (rollCount >= 2 && game.bonusGame) {
        }

        game.myRollDetail = buildRollDetail();
    }

    /**
     * Clears every held flag, so a roll that follows draws new faces for all five dice.
     */
    @Override
    protected void prepareBonusRoll() {
        resetHeldState();
    }

    /**
     * Flips the held state of die 1 to 5, showing or hiding its highlight and setting
     * announcementText and the content description to the selected or not-selected string; for a
     * held die the description is the value followed by that string. Any other number changes no
     * die but still plays the click and queues speakTitleTask after 50 ms.
     */
    @Override
    protected void toggleDie(int die) {
        if(app.soundOn) {
            try{
                clickPlayer.start();
            } catch (Exception ignored) {}
        }

        switch (die) {
            case 1:
                if (!die1Held) {
                    diceHighlight1.setVisibility(View.VISIBLE);
                    die1Held = true;
                    announcementText = resources.getString(R.string.vo_selected);
                    dice1Image.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
                } else {
                    diceHighlight1.setVisibility(View.INVISIBLE);
                    die1Held = false;
                    announcementText = resources.getString(R.string.vo_not_selected);
                    dice1Image.setContentDescription(String.valueOf(die1Value));
                }
                break;
            case 2:
                if (!die2Held) {
                    diceHighlight2.setVisibility(View.VISIBLE);
                    die2Held = true;
                    announcementText = resources.getString(R.string.vo_selected);
                    dice2Image.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
                } else {
                    diceHighlight2.setVisibility(View.INVISIBLE);
                    die2Held = false;
                    announcementText = resources.getString(R.string.vo_not_selected);
                    dice2Image.setContentDescription(String.valueOf(die2Value));
                }
                break;
            case 3:
                if (!die3Held) {
                    diceHighlight3.setVisibility(View.VISIBLE);
                    die3Held = true;
                    announcementText = resources.getString(R.string.vo_selected);
                    dice3Image.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
                } else {
                    diceHighlight3.setVisibility(View.INVISIBLE);
                    die3Held = false;
                    announcementText = resources.getString(R.string.vo_not_selected);
                    dice3Image.setContentDescription(String.valueOf(die3Value));
                }
                break;
            case 4:
                if (!die4Held) {
                    diceHighlight4.setVisibility(View.VISIBLE);
                    die4Held = true;
                    announcementText = resources.getString(R.string.vo_selected);
                    dice4Image.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
                } else {
                    diceHighlight4.setVisibility(View.INVISIBLE);
                    die4Held = false;
                    announcementText = resources.getString(R.string.vo_not_selected);
                    dice4Image.setContentDescription(String.valueOf(die4Value));
                }
                break;
            case 5:
                if (!die5Held) {
                    diceHighlight5.setVisibility(View.VISIBLE);
                    die5Held = true;
                    announcementText = resources.getString(R.string.vo_selected);
                    dice5Image.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
                } else {
                    diceHighlight5.setVisibility(View.INVISIBLE);
                    die5Held = false;
                    announcementText = resources.getString(R.string.vo_not_selected);
                    dice5Image.setContentDescription(String.valueOf(die5Value));
                }
                break;
        }

        handler.postDelayed(speakTitleTask, 50);
    }

    protected void onTurnProgress(int progress) {

    }

    @Override
    protected void startNewRound() {

    }

    protected void onRollProgress(int progress) {

    }

    /**
     * Joins the hint list into lines, or uses the no-moves string when it is null or empty; on the
     * opponent's turn a wait message replaces either one. The result goes into a new dialog.
     */
    @Override
    protected void showPossibleMoves() {

        possibleMovesText = "";
        if (possibleMoves != null && !possibleMoves.isEmpty()) {
            possibleMovesText = TextUtils.join("\n", possibleMoves);
        } else {
            possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
        }

        if (!game.myTurn) possibleMovesText = resources.getString(R.string.vo_please_wait_for_your_turn);

        showPossibleMovesDialog(possibleMovesText);
    }

    /**
     * Reads the game from a bundle nested inside the intent extras, so both must be present. Views
     * are set up before restoreLocalGame and restoreSavedRoll draw into them, and countFaces runs
     * only after the saved values are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talnorio_game);
        app = (FenreVoApplication) getApplication();
        requestListener = this;
        clickListener = this;
        handler = new Handler();
        layoutInflater = getLayoutInflater();
        resources = getResources();

        fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
        nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");

        //set navbar image
        navBar.setBackgroundResource(R.drawable.talnorio_background);
        if (game.bonusGame) {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_bonus_nav_bar));
        } else {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_nav_bar));
        }

        rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        isRolling = true;

        setupViews(savedInstanceState);
        restoreLocalGame();

        // Only a local save brings back the previous roll string; its faces are then counted so
        // the scorecard gets them at once.
        if (game.localSave) {
            restoreSavedRoll();
            countFaces();
        }

        // Counts stay zero until countFaces sees a face from 1 to 6. So possible moves are shown
        // on open only when a rolled hand is already known, once the scorecard has its views.
        if(ones > 0 || twos > 0 || threes > 0 || fours > 0 || fives > 0 || sixes > 0) {
            // Posted instead of called, so it runs on the handler after onCreate has returned.
            handler.post(new Runnable() {
                public void run() {
                    scoreboardCallback.showPossibleMoves();
                }
            });
        }

    }

    /**
     * Releases the three sound players before the base teardown; an exception in one release skips
     * the remaining ones.
     */
    @Override
    protected void onDestroy() {
        try {
            blipPlayer.release();
            dingPlayer.release();
            clickPlayer.release();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Removes the scorecard fragment, runs the pending transaction at once and finishes the
     * activity, so leaving the screen ends it. commitAllowingStateLoss lets the removal go ahead
     * even after instance state has been saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FragmentTransaction removeFragment = getSupportFragmentManager().beginTransaction();
        removeFragment.remove(scoreboardCallback);
        removeFragment.addToBackStack(null);
        removeFragment.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the spoken announcement from the open-spot prompts, or a roll-dice prompt when there
     * are none; on the opponent's turn a wait message replaces it. It is spoken through
     * speakTitleTask after 100 ms.
     */
    @Override
    protected void showOpenSpots() {
        announcementText = "";

        if (rollPrompts != null && !rollPrompts.isEmpty()) {
            String openSpots = TextUtils.join("\n", rollPrompts);
            announcementText = openSpots;
        } else {
            announcementText = resources.getString(R.string.vo_roll_dice);
        }

        if (!game.myTurn) announcementText = resources.getString(R.string.vo_please_wait_for_your_turn);

        handler.postDelayed(speakTitleTask, 100);
    }

    /**
     * Starts a fresh round by clearing the scorecard selection, zeroing numRolls, rollCount and
     * roundScore, showing the round number and hiding all dice. roundCount is not advanced here
     * but in commitHeldDice, so after the 29th commit it is 29 > 28: rolling is locked, the game
     * synced and the final total shown.
     */
    @Override
    protected void onGameAdvance() {
        scoreboardCallback.resetSelection();

        game.numRolls = 0;
        rollCount = 0;
        roundScore = 0;
        rollButton.setText(R.string.roll);

        scoreboardFragment.setRoundNumber((int) game.roundCount);

        resetHeldState();
        hideAllDice();

        if (game.roundCount > 28) {
            rollButton.setEnabled(false);
            syncGame();
            scoreboardFragment.showResult(game.myTotalPoints, "FINISHED");
        }
    }

    /**
     * Only queues the roll-button refresh for one second later; the dice themselves animate in
     * scheduleDiceReveals.
     */
    @Override
    protected void animateRoll() {
        handler.postDelayed(updateRollButtonTask, 1000);
    }

    /**
     * Enables the hold button; with sound on, a positive roundScore plays the ding, otherwise the
     * click, and only the click is guarded against exceptions.
     */
    @Override
    protected void showScoreExplanation(View scoreText) {
        holdButton.setEnabled(true);
        if(app.soundOn) {
            if (roundScore > 0) dingPlayer.start();
            else try{
                clickPlayer.start();
            } catch (Exception ignored) {}
        }
    }

    /**
     * The subtotal becomes roundScore, which picks the ding in showScoreExplanation, and the
     * running total is stored in game.myRoll.
     */
    @Override
    public void onRangeChanged(int runningTotal, int subTotal) {
        holdButton.setEnabled(true);
        roundScore = subTotal;
        game.myRoll = runningTotal;
    }

    /**
     * Rebuilds turn state from the saved game: roundScore and rollCount come from stored values,
     * then faces are recounted and the button state is set. For example, numRolls 2 reopens with
     * the roll button enabled, while 3 in a non-bonus game reopens with it disabled.
     */
    @Override
    protected  void loadLocalState() {
        holdButton.setEnabled(false);
        roundScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;
        countFaces();
        updateRollButton();
    }

    /**
     * Creates the three sound players that the release calls in onDestroy and saveGameState later
     * free.
     */
    @Override
    protected void initGameViews() {
        blipPlayer = MediaPlayer.create(this, R.raw.play_blip);
        dingPlayer = MediaPlayer.create(this, R.raw.dingding);
        clickPlayer = MediaPlayer.create(this, R.raw.click);
    }
}
