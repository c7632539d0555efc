/*
 * Keeps five dice for a tournament dice screen. Each die has a value, a held flag, an image, a
 * selected overlay, a highlight and its own roll animation. initViews must run before any method
 * that touches these views, since it is where they are looked up. A turn runs through
 * rollUnheldDice, which draws new values, then scheduleDieReveals, which shows the unheld dice one
 * after another through the shared handler. The hold, release and setDieNHeld methods then mark
 * the dice the player keeps. saveRollState and restoreRollState carry values and holds to and from
 * a JSON string in game.localRollState through a FarkleRollStateDTO.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;

import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

public abstract class BaseFiveDiceTournamentActivity extends BaseTournamentActivity{

    /**
     * Image views for the five dice, bound in initViews. Each one uses this activity as its click
     * listener.
     */
    ImageView die1View;
    ImageView die2View;
    ImageView die3View;
    ImageView die4View;
    ImageView die5View;

    /**
     * Selected overlays. applyDieState, updateDiceEnabled and prepareRoll show them, and
     * clearHolds and resetDice2 hide them.
     */
    View die1SelectedView;
    View die2SelectedView;
    View die3SelectedView;
    View die4SelectedView;
    View die5SelectedView;

    /**
     * Highlight views that mark a held die. The hold methods show them and the release methods
     * hide them.
     */
    View die1HighlightView;
    View die2HighlightView;
    View die3HighlightView;
    View die4HighlightView;
    View die5HighlightView;

    /**
     * One Animation object per die, so each die's roll animation is a separate instance even
     * though all five load the same resource.
     */
    Animation die1RollAnimation;
    Animation die2RollAnimation;
    Animation die3RollAnimation;
    Animation die4RollAnimation;
    Animation die5RollAnimation;

    /**
     * Created lazily by saveRollState. restoreRollState reads it without a null check, so it must
     * be set before a restore.
     */
    FarkleRollStateDTO rollState;

    /**
     * Current face of each die. Each value is used to build the drawable name, the spoken text,
     * the content description and getDiceValuesKey.
     */
    int die1Value = 0;
    int die2Value = 0;
    int die3Value = 0;
    int die4Value = 0;
    int die5Value = 0;

    /**
     * True while the player keeps that die. A held die is skipped by rollUnheldDice and
     * scheduleDieReveals and is shown disabled.
     */
    boolean die1Held = false;
    boolean die2Held = false;
    boolean die3Held = false;
    boolean die4Held = false;
    boolean die5Held = false;

    {
        new Runnable() {
            @Override
            public void run() {
                showDie1();
            }
        };
    }
    /**
     * Posted to the handler by scheduleDieReveals so that die 2 appears after a delay rather than
     * inline; the tasks for dice 3 to 5 work the same way.
     */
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
     * Counts how many unheld dice have been queued so far in scheduleDieReveals, and so sets each
     * next die's delay.
     */
    int revealDelayIndex = 0;


    /**
     * Loads the drawable named app.diceName plus the value, so a value of 4 looks up the prefix
     * followed by "4". It then starts the roll animation and sets the spoken description to the
     * bare value.
     */
    private void showDie1() {
        final String imageDiceValue = app.diceName + die1Value;
        // getIdentifier returns 0 when no drawable has that name, so the diceName prefix and value
        // together must match a real drawable resource.
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die1View);
        die1View.setVisibility(View.VISIBLE);
        die1View.startAnimation(die1RollAnimation);
        // With dice voice-over on, the value is added to the shared speech text, one value per
        // line, in the order the dice appear.
        if (app.voDiceOn)
        {
            speechBuilder.append(die1Value+"\n");
        }
        die1View.setContentDescription(String.valueOf(die1Value));
    }

    /**
     * Same steps as showDie1, applied to die 2's value, view and animation.
     */
    private void showDie2() {
        final String imageDiceValue = app.diceName + die2Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die2View);
        die2View.setVisibility(View.VISIBLE);
        die2View.startAnimation(die2RollAnimation);
        if (app.voDiceOn)
        {
            speechBuilder.append(die2Value+"\n");
        }
        die2View.setContentDescription(String.valueOf(die2Value));
    }

    private void showDie3() {
        final String imageDiceValue = app.diceName + die3Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die3View);
        die3View.setVisibility(View.VISIBLE);
        die3View.startAnimation(die3RollAnimation);
        if (app.voDiceOn)
        {
            speechBuilder.append(die3Value+"\n");
        }
        die3View.setContentDescription(String.valueOf(die3Value));
    }

    private void showDie4() {
        final String imageDiceValue = app.diceName + die4Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die4View);
        die4View.setVisibility(View.VISIBLE);
        die4View.startAnimation(die4RollAnimation);
        if (app.voDiceOn)
        {
            speechBuilder.append(die4Value+"\n");
        }
        die4View.setContentDescription(String.valueOf(die4Value));
    }

    private void showDie5() {
        final String imageDiceValue = app.diceName + die5Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die5View);
        die5View.setVisibility(View.VISIBLE);
        die5View.startAnimation(die5RollAnimation);
        if (app.voDiceOn)
        {
            speechBuilder.append(die5Value+"\n");
        }
        die5View.setContentDescription(String.valueOf(die5Value));
    }

    /**
     * Held dice are disabled and get both overlays shown. Unheld dice are only enabled, and their
     * overlays keep whatever visibility they had before.
     */
    private void applyDieState(final ImageView dieImage, final View dieSelectedView, final View dieHighlightedView, final boolean held) {
        dieImage.setVisibility(View.VISIBLE);
        if (held) {
            dieImage.setEnabled(false);
            dieSelectedView.setVisibility(View.VISIBLE);
            dieHighlightedView.setVisibility(View.VISIBLE);
        } else {
            dieImage.setEnabled(true);
        }
    }

    /**
     * Hides only the highlight and leaves the selected overlay as it is. It also sets
     * tournamentLabel to the not-selected text and resets the description to the bare value.
     */
    protected void releaseDie3() {
        die3HighlightView.setVisibility(View.INVISIBLE);
        die3Held = false;
        tournamentLabel = resources.getString(R.string.vo_not_selected);
        die3View.setContentDescription(String.valueOf(die3Value));
    }

    /**
     * The int value joined to the string gives text such as "3" followed by the selected text.
     * tournamentLabel is also set to the selected text.
     */
    protected void holdDie3() {
        die3HighlightView.setVisibility(View.VISIBLE);
        die3Held = true;
        tournamentLabel = resources.getString(R.string.vo_selected);
        die3View.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
    }

    /**
     * Same as releaseDie3, but for die 4.
     */
    protected void releaseDie4() {
        die4HighlightView.setVisibility(View.INVISIBLE);
        die4Held = false;
        tournamentLabel = resources.getString(R.string.vo_not_selected);
        die4View.setContentDescription(String.valueOf(die4Value));
    }

    /**
     * Builds the per-die animations and views. It must run before any show, hold, reset or state
     * method, since they all touch these views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        die1RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        die2RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        die3RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        die4RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
        die5RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

        // Dice start disabled, so they cannot be tapped until updateDiceEnabled or applyDieState
        // enables them after a roll.
        die1View = (ImageView)findViewById(R.id.dice_1);
        die1View.setOnClickListener(this);
        die1View.setEnabled(false);
        die2View = (ImageView)findViewById(R.id.dice_2);
        die2View.setOnClickListener(this);
        die2View.setEnabled(false);
        die3View = (ImageView)findViewById(R.id.dice_3);
        die3View.setOnClickListener(this);
        die3View.setEnabled(false);
        die4View = (ImageView)findViewById(R.id.dice_4);
        die4View.setOnClickListener(this);
        die4View.setEnabled(false);
        die5View = (ImageView)findViewById(R.id.dice_5);
        die5View.setOnClickListener(this);
        die5View.setEnabled(false);

        die1SelectedView = findViewById(R.id.dice_selected_1);
        die2SelectedView = findViewById(R.id.dice_selected_2);
        die3SelectedView = findViewById(R.id.dice_selected_3);
        die4SelectedView = findViewById(R.id.dice_selected_4);
        die5SelectedView = findViewById(R.id.dice_selected_5);

        die1HighlightView = findViewById(R.id.dice_highlight_1);
        die2HighlightView = findViewById(R.id.dice_highlight_2);
        die3HighlightView = findViewById(R.id.dice_highlight_3);
        die4HighlightView = findViewById(R.id.dice_highlight_4);
        die5HighlightView = findViewById(R.id.dice_highlight_5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Same as holdDie3, but for die 4.
     */
    protected void holdDie4() {
        die4HighlightView.setVisibility(View.VISIBLE);
        die4Held = true;
        tournamentLabel = resources.getString(R.string.vo_selected);
        die4View.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
    }

    /**
     * Same as releaseDie3, but for die 5.
     */
    protected void releaseDie5() {
        die5HighlightView.setVisibility(View.INVISIBLE);
        die5Held = false;
        tournamentLabel = resources.getString(R.string.vo_not_selected);
        die5View.setContentDescription(String.valueOf(die5Value));
    }

    /**
     * Same as holdDie3, but for die 5.
     */
    protected void holdDie5() {
        die5HighlightView.setVisibility(View.VISIBLE);
        die5Held = true;
        tournamentLabel = resources.getString(R.string.vo_selected);
        die5View.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
    }

    protected void saveRollState()
    {
        // Reuses one DTO across saves, creating it only on the first call.
        if(rollState == null)
        {
            rollState = new FarkleRollStateDTO();
        }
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
        // Jackson 1 ObjectMapper writes the DTO as JSON. If writing throws, the stack trace is
        // printed and game.localRollState keeps its earlier value.
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            game.localRollState = objectMapper.writeValueAsString(rollState);
        }catch(org.codehaus.jackson.JsonGenerationException ex)
        {
            ex.printStackTrace();
        }catch(org.codehaus.jackson.map.JsonMappingException ex)
        {
            ex.printStackTrace();
        }catch(java.io.IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Die 1, if unheld, is shown inline at once. Each later unheld die is posted 75 ms after the
     * one before. Example: with die 1 held and dice 2 to 5 unheld, die 2 runs at 0 ms (still
     * posted, not inline), then die 3 at 75, die 4 at 150 and die 5 at 225. With die 1 unheld, die
     * 2 runs at 75 ms.
     */
    protected void scheduleDieReveals()
    {
        // Reset so each call's delays start from zero, not from the previous roll's count.
        revealDelayIndex = 0;
        if(!die1Held) {
            showDie1();
            revealDelayIndex++;
        }
        if(!die2Held) {
            handler.postDelayed(showDie2Task, revealDelayIndex * 75);
            revealDelayIndex++;
        }
        if(!die3Held) {
            handler.postDelayed(showDie3Task, revealDelayIndex * 75);
            revealDelayIndex++;
        }
        if(!die4Held) {
            handler.postDelayed(showDie4Task, revealDelayIndex * 75);
            revealDelayIndex++;
        }
        if(!die5Held) {
            handler.postDelayed(showDie5Task, revealDelayIndex * 75);
            revealDelayIndex++;
        }
    }

    /**
     * Hides every die and its selected overlay and clears all holds. A highlight is hidden only
     * where the die was held, since only holds turn it on.
     */
    protected void resetDice2() {
        die1View.setVisibility(View.INVISIBLE);
        die1SelectedView.setVisibility(View.INVISIBLE);
        // Checked before the flag is cleared on the next line; reversing the order would leave the
        // highlight showing.
        if (die1Held)
        {
            die1HighlightView.setVisibility(View.INVISIBLE);
        }
        die1Held = false;
        die2View.setVisibility(View.INVISIBLE);
        die2SelectedView.setVisibility(View.INVISIBLE);
        if (die2Held)
        {
            die2HighlightView.setVisibility(View.INVISIBLE);
        }
        die2Held = false;
        die3View.setVisibility(View.INVISIBLE);
        die3SelectedView.setVisibility(View.INVISIBLE);
        if (die3Held)
        {
            die3HighlightView.setVisibility(View.INVISIBLE);
        }
        die3Held = false;
        die4View.setVisibility(View.INVISIBLE);
        die4SelectedView.setVisibility(View.INVISIBLE);
        if (die4Held)
        {
            die4HighlightView.setVisibility(View.INVISIBLE);
        }
        die4Held = false;
        die5View.setVisibility(View.INVISIBLE);
        die5SelectedView.setVisibility(View.INVISIBLE);
        if (die5Held)
        {
            die5HighlightView.setVisibility(View.INVISIBLE);
        }
        die5Held = false;
    }

    /**
     * Clears all holds, disables every die, shows every selected overlay and hides every
     * highlight. This is the look of the dice while a roll is under way.
     */
    protected void prepareRoll() {
        die1Held = false; die2Held = false; die3Held = false; die4Held = false; die5Held = false;

        die1View.setEnabled(false);
        die1SelectedView.setVisibility(View.VISIBLE);
        die1HighlightView.setVisibility(View.INVISIBLE);
        die2View.setEnabled(false);
        die2SelectedView.setVisibility(View.VISIBLE);
        die2HighlightView.setVisibility(View.INVISIBLE);
        die3View.setEnabled(false);
        die3SelectedView.setVisibility(View.VISIBLE);
        die3HighlightView.setVisibility(View.INVISIBLE);
        die4View.setEnabled(false);
        die4SelectedView.setVisibility(View.VISIBLE);
        die4HighlightView.setVisibility(View.INVISIBLE);
        die5View.setEnabled(false);
        die5SelectedView.setVisibility(View.VISIBLE);
        die5HighlightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the flag first because applyDieState and the description below depend on it. The image
     * is reloaded from die1Value, so the value must already be set.
     */
    protected void setDie1Held(final boolean die1Held) {
        this.die1Held = die1Held;
        final String imageDiceValue = app.diceName + die1Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die1View);
        applyDieState(die1View, die1SelectedView, die1HighlightView, die1Held);
        if (die1Held) {
            die1View.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
        } else {
            die1View.setContentDescription(String.valueOf(die1Value));
        }
    }

    /**
     * Same steps as setDie1Held, for die 2.
     */
    protected void setDie2Held(final boolean die2Held) {
        this.die2Held = die2Held;
        final String imageDiceValue = app.diceName + die2Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die2View);
        applyDieState(die2View, die2SelectedView, die2HighlightView, die2Held);
        if (die2Held) {
            die2View.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
        } else {
            die2View.setContentDescription(String.valueOf(die2Value));
        }
    }

    /**
     * Same steps as setDie1Held, for die 3.
     */
    protected void setDie3Held(final boolean die3Held) {
        this.die3Held = die3Held;
        final String imageDiceValue = app.diceName + die3Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die3View);
        applyDieState(die3View, die3SelectedView, die3HighlightView, die3Held);
        if (die3Held) {
            die3View.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
        } else {
            die3View.setContentDescription(String.valueOf(die3Value));
        }
    }

    /**
     * Same steps as setDie1Held, for die 4.
     */
    protected void setDie4Held(final boolean die4Held) {
        this.die4Held = die4Held;
        final String imageDiceValue = app.diceName + die4Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die4View);
        applyDieState(die4View, die4SelectedView, die4HighlightView, die4Held);
        if (die4Held) {
            die4View.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
        } else {
            die4View.setContentDescription(String.valueOf(die4Value));
        }
    }

    /**
     * Same steps as setDie1Held, for die 5.
     */
    protected void setDie5Held(final boolean die5Held) {
        this.die5Held = die5Held;
        final String imageDiceValue = app.diceName + die5Value;
        ResourceImageSize imageSize = new ResourceImageSize(getResources().getIdentifier(imageDiceValue, "drawable", getPackageName()), 200, 200);
        store.loadImage(imageSize, die5View);
        applyDieState(die5View, die5SelectedView, die5HighlightView, die5Held);
        if (die5Held) {
            die5View.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
        } else {
            die5View.setContentDescription(String.valueOf(die5Value));
        }
    }

    /**
     * Each value is assigned before its setDieNHeld call because the setter loads the image and
     * description from that value. Swapping the order would show the old face.
     */
    protected void restoreRollState()
    {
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
    }

    /**
     * Unheld dice become tappable. Held dice stay disabled and keep their selected overlay
     * visible.
     */
    protected void updateDiceEnabled() {
        if (!die1Held) {
            die1View.setEnabled(true);
        } else {
            die1View.setEnabled(false);
            die1SelectedView.setVisibility(View.VISIBLE);
        }
        if (!die2Held) {
            die2View.setEnabled(true);
        } else {
            die2View.setEnabled(false);
            die2SelectedView.setVisibility(View.VISIBLE);
        }
        if (!die3Held) {
            die3View.setEnabled(true);
        } else {
            die3View.setEnabled(false);
            die3SelectedView.setVisibility(View.VISIBLE);
        }
        if (!die4Held) {
            die4View.setEnabled(true);
        } else {
            die4View.setEnabled(false);
            die4SelectedView.setVisibility(View.VISIBLE);
        }
        if (!die5Held) {
            die5View.setEnabled(true);
        } else {
            die5View.setEnabled(false);
            die5SelectedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the five values in die order as digits. For example, values 3, 1, 4, 1, 5 give
     * "31415".
     */
    protected String getDiceValuesKey() {
        return String.valueOf(die1Value)+String.valueOf(die2Value)+String.valueOf(die3Value)+String.valueOf(die4Value)+String.valueOf(die5Value);
    }

    /**
     * Resets all hold flags and hides both overlays on every die without changing visibility or
     * enabled state.
     */
    protected void clearHolds() {
        die1Held = false; die2Held = false; die3Held = false; die4Held = false; die5Held = false;
        die1SelectedView.setVisibility(View.INVISIBLE);
        die2SelectedView.setVisibility(View.INVISIBLE);
        die3SelectedView.setVisibility(View.INVISIBLE);
        die4SelectedView.setVisibility(View.INVISIBLE);
        die5SelectedView.setVisibility(View.INVISIBLE);
        die1HighlightView.setVisibility(View.INVISIBLE);
        die2HighlightView.setVisibility(View.INVISIBLE);
        die3HighlightView.setVisibility(View.INVISIBLE);
        die4HighlightView.setVisibility(View.INVISIBLE);
        die5HighlightView.setVisibility(View.INVISIBLE);
    }

    /**
     * If all five dice are held, the holds are cleared first, so every die is rerolled rather than
     * none. After that, each unheld die gets a new value from DiceUtils.randomInt with bounds 1
     * and 6.
     */
    protected void rollUnheldDice() {
        if (die1Held && die2Held && die3Held && die4Held && die5Held) {
            clearHolds();
        }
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
     * Same as releaseDie3, but for die 1.
     */
    protected void releaseDie1() {
        die1HighlightView.setVisibility(View.INVISIBLE);
        die1Held = false;
        tournamentLabel = resources.getString(R.string.vo_not_selected);
        die1View.setContentDescription(String.valueOf(die1Value));
    }

    /**
     * Same as holdDie3, but for die 1.
     */
    protected void holdDie1() {
        die1HighlightView.setVisibility(View.VISIBLE);
        die1Held = true;
        tournamentLabel = resources.getString(R.string.vo_selected);
        die1View.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
    }

    /**
     * Same as releaseDie3, but for die 2.
     */
    protected void releaseDie2() {
        die2HighlightView.setVisibility(View.INVISIBLE);
        die2Held = false;
        tournamentLabel = resources.getString(R.string.vo_not_selected);
        die2View.setContentDescription(String.valueOf(die2Value));
    }

    /**
     * Same as holdDie3, but for die 2.
     */
    protected void holdDie2() {
        die2HighlightView.setVisibility(View.VISIBLE);
        die2Held = true;
        tournamentLabel = resources.getString(R.string.vo_selected);
        die2View.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
    }
}
