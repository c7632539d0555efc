/*
 * An Android activity that runs a five-dice game against a computer opponent. Each roll the player
 * must hold at least one die; held threes score zero, other dice score their face value, and five
 * held dice of one value other than three score minus five times that value. Once the round count
 * passes ten, the lower total wins, and equal totals play on. The computer's whole turn is first
 * simulated by playComputerTurn into rollHistory and then replayed through handler-delayed
 * runnables (onRollAnimationsFinished, playComputerRollAnimation, scheduleHeldDiceAnimations).
 * Rounds live in threesGame, which Jackson turns into JSON in buildGameDetails and reads back in
 * loadGameState.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FiveDiceComputerRollStateDTO;
import com.zalvito.fenrevo.dto.dice.ThreesGameDTO;
import com.zalvito.fenrevo.dto.dice.ThreesRoundDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Fields such as game, handler, rollScore, rollHistory, the diceValueN values and the holdDiceN
 * flags are not declared here and so come from the base class; this class shares them with its
 * base and updates them throughout the turn cycle.
 */
public class ThreesGameComputerActivity extends BaseFiveDiceGameComputerActivity {
  private static final String LOG_TAG = ThreesGameComputerActivity.class.getSimpleName();

  /**
   * clickSound plays on each die toggle and blipSound when the player banks; both are created in
   * playIntroSound and released in onDestroy.
   */
  private MediaPlayer blipSound, clickSound;
  private RoundAdapter roundAdapter;
  private ListView roundList;
  /**
   * Each round stores the starting player's and the invited player's scores as strings, where "-"
   * means that player has not scored in that round yet.
   */
  private ThreesGameDTO threesGame;
  /**
   * One slot per die (index 0 for die 1) holding the held value as text, or null when that die is
   * not held; a null array means no roll has been made yet this turn, which beginRoll checks.
   */
  private String[] heldDiceValues;

  /**
   * Score of the dice held in the current roll that is not yet part of rollScore; beginRoll and
   * updateScores add it in and beginRoll resets it.
   */
  private int pendingBankScore = 0;
  /**
   * Number of dice the player has held since the last roll; selectDie enables the Roll button only
   * while this is above zero.
   */
  private int heldDiceCount = 0;

  /**
   * showNextGameDelay calls this with 4, and it has no effect.
   */
  protected void onStageChanged(int stage) {
    // do nothing
  }

  @Override
  protected void showPossibleMoves() {
    // do nothing
  }

  @Override
  protected void showScoreDialog(View currentView) {
    // do nothing
  }

  /**
   * The five dieNTask runnables let scheduleHeldDiceAnimations post each die's toggle at its own
   * delay during the computer replay.
   */
  final Runnable dice1Task = new Runnable() {
    @Override
    public void run() {
      toggleDie(1);
    }
  };

  final Runnable dice2Task = new Runnable() {
    @Override
    public void run() {
      toggleDie(2);
    }
  };

  final Runnable dice3Task = new Runnable() {
    @Override
    public void run() {
      toggleDie(3);
    }
  };

  final Runnable dice4Task = new Runnable() {
    @Override
    public void run() {
      toggleDie(4);
    }
  };

  final Runnable dice5Task = new Runnable() {
    @Override
    public void run() {
      toggleDie(5);
    }
  };

  @Override
  protected void playIntroSound() {
    // Both players are created again on every call; MediaPlayer.create returns null when it fails,
    // so blipSound is checked before a listener is attached.
    clickSound = MediaPlayer.create(this, R.raw.click);
    blipSound = MediaPlayer.create(this, R.raw.play_blip);

    // The completion listener is attached only for these opponent IDs; after the blip ends,
    // stopSoundRunnable2 is posted 100 ms later when myLastRoundScore is 8 or more.
    if ((game.theirUserID == 5 || game.theirUserID == 6 || game.theirUserID == 11 || game.theirUserID == 15)
        && blipSound != null) {
      blipSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          if (game.myLastRoundScore >= 8) {
            handler.postDelayed(stopSoundRunnable2, 100);
          }
        }
      });
    }
  }

  @Override
  protected void prepareBonusRoll() {
    // do nothing
  }

  @Override
  protected void animateTheirTurn() {
    // do nothing
  }

  /**
   * Posted by playComputerRollAnimation once the last computer roll has been replayed, to hand the
   * turn back to the player.
   */
  final Runnable startMyTurnTask = new Runnable() {
    @Override
    public void run() {
      startMyTurn();
    }
  };

  final Runnable updateTheirScoreTask = new Runnable() {
    @Override
    public void run() {
      updateTheirScoreDisplay();
    }
  };

  /**
   * Shows the computer's new total and rebuilds the round list so the round just finished shows
   * its computer score.
   */
  private void updateTheirScoreDisplay() {
    scoreboardFragment.setTheirScore(game.theirTotalScore);
    refreshRoundList();
  }

  /**
   * Clears the per-turn scores, advances the round and checks for the end of the game. Once
   * roundCount passes 10 with unequal totals, the lower total wins; for example my 40 against
   * their 52 shows the won dialog and reports the game. Equal totals fall through and play another
   * round.
   */
  private void startMyTurn() {
    rollScore = 0;
    pendingBankScore = 0;
    game.myLastRoundScore = 0;
    game.myTurn = true;
    theirTurn = false;
    resetHoldButtonText();
    // Incremented before the end check, so after the tenth round the check sees 11.
    game.roundCount += 1;
    scoreboardFragment.setRoundNumber((int) game.roundCount);
    hideAllDice();

    if (game.roundCount > 10) {
      long myTotalScore = game.myTotalScore;
      long theirTotalScore = game.theirTotalScore;
      if (myTotalScore != theirTotalScore) {
        // the lower total score wins
        if (myTotalScore < theirTotalScore) {
          showWonDialog();
          String result = resources.getString(R.string.you_won);
          scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, result);
          reportComputerPlay();
          return;
        }
        if (theirTotalScore < myTotalScore) {
          showLostDialog();
          String result = resources.getString(R.string.you_lost);
          scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, result);
          reportComputerPlay();
        }
        // Either result ends the game here, without posting endTurnRunnable.
        return;
      }
    }
    // No winner yet, so control passes on through endTurnRunnable.
    handler.post(endTurnRunnable);
  }

  private void playComputerRollAnimation() {
    // Copies the replayed state's dice into the displayed values before the roll animation starts.
    diceValue1 = currentRollState.getDice1();
    diceValue2 = currentRollState.getDice2();
    diceValue3 = currentRollState.getDice3();
    diceValue4 = currentRollState.getDice4();
    diceValue5 = currentRollState.getDice5();

    if (app.soundOn) {
      // Errors from the sound are ignored so the replay still goes ahead.
      try {
        rollingDiceSound.start();
      } catch (Exception ex) {
      }
    }

    startRollAnimation();

    // delay execution until rolling dice animation finishes
    int delay = selectedIndex * 75 + 1000;

    // Hold toggles start after the roll animation, e.g. selectedIndex 2 gives 2*75+1000 = 1150 ms,
    // and then follow 400 ms apart.
    scheduleHeldDiceAnimations(delay);
    // Pushes the next step past the last toggle: with three new holds, 1150 + 3*400 = 2350 ms.
    delay += selectedCount * 400;

    // rollCount2 now counts replayed rolls; with a history of 3, after the first replay 1 < 3 so
    // another roll is scheduled 500 ms after the holds.
    rollCount2++;
    if (rollHistory.size() > rollCount2) {
      handler.postDelayed(onRollDoneRunnable, delay + 500);
    } else if (currentRollState.getRoundScore() != 0) {
      handler.postDelayed(endGameRunnable, delay);
      handler.postDelayed(startMyTurnTask, delay + 500);
      handler.postDelayed(updateTheirScoreTask, delay + 700);
    } else {
      // A zero round score goes through clearRunnable and gets a longer pause before the player's
      // turn.
      handler.postDelayed(clearRunnable, delay);
      handler.postDelayed(startMyTurnTask, delay + 1500);
      handler.postDelayed(updateTheirScoreTask, delay + 1700);
    }
  }

  /**
   * For each die held in the replayed state but not yet shown as held, posts that die's toggle 400
   * ms after the one before. Dice already shown as held are skipped because toggleDie would
   * release them. selectedCount ends as the number of toggles scheduled, which the caller uses to
   * extend its delay.
   */
  private void scheduleHeldDiceAnimations(int delay) {
    selectedCount = 0;

    // start at die 1 and cycle through each held die and toggle its held state
    if (!holdDice1 && currentRollState.isHoldDice1()) {
      handler.postDelayed(dice1Task, selectedCount * 400 + delay);
      selectedCount++;
    }

    if (!holdDice2 && currentRollState.isHoldDice2()) {
      handler.postDelayed(dice2Task, selectedCount * 400 + delay);
      selectedCount++;
    }

    if (!holdDice3 && currentRollState.isHoldDice3()) {
      handler.postDelayed(dice3Task, selectedCount * 400 + delay);
      selectedCount++;
    }

    if (!holdDice4 && currentRollState.isHoldDice4()) {
      handler.postDelayed(dice4Task, selectedCount * 400 + delay);
      selectedCount++;
    }

    if (!holdDice5 && currentRollState.isHoldDice5()) {
      handler.postDelayed(dice5Task, selectedCount * 400 + delay);
      selectedCount++;
    }
  }

  /**
   * True only when all five dice are held and show the same value other than three; five threes
   * are not counted here, so they return false. For example five held 4s give -20, so the result
   * is true.
   */
  private boolean hasFiveOfAKindHeld(FiveDiceComputerRollStateDTO rollState) {
    boolean held = false;
    List<Integer> dieValues = new ArrayList<Integer>();
    int currentRollScore = 0;
    if (rollState.isHoldDice1() && rollState.isHoldDice2() && rollState.isHoldDice3() && rollState.isHoldDice4()
        && rollState.isHoldDice5()) {
      dieValues.clear();
      dieValues.add(rollState.getDice1());
      dieValues.add(rollState.getDice2());
      dieValues.add(rollState.getDice3());
      dieValues.add(rollState.getDice4());
      dieValues.add(rollState.getDice5());
      int ones = 0, twos = 0, fours = 0, fives = 0, sixes = 0;
      for (Integer dieValue : dieValues) {
        switch (dieValue) {
          case 1:
            ones++;
            break;
          case 2:
            twos++;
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

      // check for 5 of a kind
      if (ones == 5) {
        currentRollScore = -5;
      } else if (twos == 5) {
        currentRollScore = -10;
      } else if (fours == 5) {
        currentRollScore = -20;
      } else if (fives == 5) {
        currentRollScore = -25;
      } else if (sixes == 5) {
        currentRollScore = -30;
      }

      if (currentRollScore < 0) {
        held = true;
      }
    }
    return held;
  }

  /**
   * Holds every unheld die showing number and returns whether any die changed; dice already held
   * are ignored, so a second call with the same number returns false.
   */
  private boolean holdAllDiceOfValue(FiveDiceComputerRollStateDTO rollState, int number) {
    boolean found = false;
    if (!rollState.isHoldDice1() && rollState.getDice1() == number) {
      rollState.setHoldDice1(true);
      found = true;
    }
    if (!rollState.isHoldDice2() && rollState.getDice2() == number) {
      rollState.setHoldDice2(true);
      found = true;
    }
    if (!rollState.isHoldDice3() && rollState.getDice3() == number) {
      rollState.setHoldDice3(true);
      found = true;
    }

    if (!rollState.isHoldDice4() && rollState.getDice4() == number) {
      rollState.setHoldDice4(true);
      found = true;
    }

    if (!rollState.isHoldDice5() && rollState.getDice5() == number) {
      rollState.setHoldDice5(true);
      found = true;
    }

    return found;
  }

  /**
   * Holds only the first unheld die, in die order, that shows number; for dice 5,2,6,2,4 with none
   * held and number 2, only die 2 is held.
   */
  private boolean holdFirstDieOfValue(FiveDiceComputerRollStateDTO rollState, int number) {
    boolean found = false;
    if (!rollState.isHoldDice1() && rollState.getDice1() == number) {
      rollState.setHoldDice1(true);
      found = true;
    } else if (!rollState.isHoldDice2() && rollState.getDice2() == number) {
      rollState.setHoldDice2(true);
      found = true;
    } else if (!rollState.isHoldDice3() && rollState.getDice3() == number) {
      rollState.setHoldDice3(true);
      found = true;
    } else if (!rollState.isHoldDice4() && rollState.getDice4() == number) {
      rollState.setHoldDice4(true);
      found = true;
    } else if (!rollState.isHoldDice5() && rollState.getDice5() == number) {
      rollState.setHoldDice5(true);
      found = true;
    }

    return found;
  }

  /**
   * Caches one round row's views and applies the app font to its text views once, when the row is
   * created.
   */
  class RoundViewHolder {
    private TextView theirScoreView, myScoreView, roundText;
    private ImageView youWonIcon, theyWonIcon;

    public RoundViewHolder(View itemView) {
      myScoreView = (TextView) itemView.findViewById(R.id.my_round_score);
      myScoreView.setTypeface(app.fontGrobold);
      theirScoreView = (TextView) itemView.findViewById(R.id.their_round_score);
      theirScoreView.setTypeface(app.fontGrobold);
      roundText = (TextView) itemView.findViewById(R.id.round_text);
      roundText.setTypeface(app.fontGrobold);
      theyWonIcon = (ImageView) itemView.findViewById(R.id.image_they_won);
      youWonIcon = (ImageView) itemView.findViewById(R.id.image_you_won);
    }

    /**
     * Fills a round row, doing nothing when both scores are "-". The resumed flag decides which
     * stored score belongs to this player: the started score when resumed, otherwise the invited
     * score. The lower round score gets the won icon, and a tie shows neither icon.
     */
    public void bindRound(ThreesRoundDTO round) {
      // A row is drawn only once at least one player has scored in that round.
      if (!round.getUserInvitedScore().equalsIgnoreCase("-") || !round.getUserStartedScore().equalsIgnoreCase("-")) {
        String roundText = String.format(resources.getString(R.string.round_number), round.getRound());
        this.roundText.setText(roundText);
        this.roundText.setVisibility(View.VISIBLE);

        this.myScoreView.setVisibility(View.VISIBLE);
        this.theirScoreView.setVisibility(View.VISIBLE);
        this.youWonIcon.setVisibility(View.INVISIBLE);
        this.theyWonIcon.setVisibility(View.INVISIBLE);

        String myScoreSpeech = "";
        String theirScoreSpeech = "";
        // In both branches the spoken text replaces a "-" score with a "has not scored" phrase
        // rather than reading out the dash.
        if (resumed) {
          this.myScoreView.setText(round.getUserStartedScore());
          this.theirScoreView.setText(round.getUserInvitedScore());
          myScoreSpeech = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " "
              + myScoreView.getText();
          theirScoreSpeech = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored)
              + " " + theirScoreView.getText();
          if (round.getUserStartedScore().equalsIgnoreCase("-")) {
            myScoreSpeech = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
          }
          if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
            theirScoreSpeech = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
          }
        } else {
          this.myScoreView.setText(round.getUserInvitedScore());
          this.theirScoreView.setText(round.getUserStartedScore());
          this.myScoreView.setText(round.getUserInvitedScore());
          myScoreSpeech = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " "
              + myScoreView.getText();
          theirScoreSpeech = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored)
              + " " + theirScoreView.getText();
          if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
            myScoreSpeech = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
          }
          if (round.getUserStartedScore().equalsIgnoreCase("-")) {
            theirScoreSpeech = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
          }
        }

        // The round label and both spoken scores are joined into one content description, so an
        // accessibility reader announces the whole row at once.
        this.roundText.setContentDescription(roundText + " " + myScoreSpeech + " " + theirScoreSpeech);

        // Scores are parsed only when neither is "-"; for example started 7 and invited 12 with
        // resumed set shows the you-won icon.
        if (!round.getUserInvitedScore().equalsIgnoreCase("-") && !round.getUserStartedScore().equalsIgnoreCase("-")) {
          int myScore = Integer.parseInt(round.getUserStartedScore());
          int theirScore = Integer.parseInt(round.getUserInvitedScore());
          if (myScore < theirScore) {
            if (resumed) {
              this.youWonIcon.setVisibility(View.VISIBLE);
            } else {
              this.theyWonIcon.setVisibility(View.VISIBLE);
            }
          } else if (theirScore < myScore) {
            if (resumed) {
              this.theyWonIcon.setVisibility(View.VISIBLE);
            } else {
              this.youWonIcon.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }
  }

  /**
   * Passes resource id 0 to the base adapter because getView inflates its own row layout.
   */
  class RoundAdapter extends ArrayAdapter<ThreesRoundDTO> {
    public RoundAdapter(final Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Check if an existing view is being reused, otherwise inflate the view
      RoundViewHolder viewHolder;
      // A new row gets its holder stored as the view tag; a recycled row reuses that holder, so
      // findViewById runs once per row.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.threes_round_item, null);
        viewHolder = new RoundViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (RoundViewHolder) convertView.getTag();
      }

      // fill the row from the round using the viewHolder
      ThreesRoundDTO round = getItem(position);
      viewHolder.bindRound(round);

      return convertView;
    }
  }

  /**
   * Banks the player's turn: records the held dice in myRollDetail, adds pendingBankScore to
   * rollScore and clears heldDiceValues so the next beginRoll treats the turn as fresh. It then
   * ends the player's turn and shows the waiting animation.
   */
  @Override
  protected void updateScores() {
    appendRollDetail();
    rollScore = rollScore + pendingBankScore;
    heldDiceValues = null;
    resetDiceState();
    if (app.soundOn) {
      blipSound.start();
    }

    resetHoldButtonText();
    game.myTurn = false;

    scoreboardFragment.showWaitingAnimation();
  }

  @Override
  protected void animateOpponentTurn() {
    playRandomBadRoll();
  }

  /**
   * Computer strategy for one roll. It always holds any threes and ones. If neither appears, it
   * holds all twos when two or fewer dice are unheld, or else holds one die, trying 2, then 4, 5
   * and 6. For example 3,5,1,6,4 with none held holds the 3 and the 1 and scores 0+1 = 1. The
   * single-die loop needs at least one unheld die to end, so callers call this only while dice
   * remain unheld. The returned score is also stored as the state's round score.
   */
  private int chooseComputerHolds(FiveDiceComputerRollStateDTO rollState, int previousDiceCount) {
    int score = 0;

    // check for five-of-a-kind
    if (hasFiveOfAKindHeld(rollState)) {
      // we already have all dice held at this point. So, just finish the turn
      holdAllDice(rollState);
    } else {
      // always set threes selected, if available
      boolean selected = false;
      // Threes are held first since they add nothing to the score.
      if (holdAllDiceOfValue(rollState, 3)) {
        selected = true;
      }

      // set ones selected, if available
      if (holdAllDiceOfValue(rollState, 1)) {
        selected = true;
      }

      // Starts at 2 because ones were already tried above.
      int currentDieValue = 2;
      int diceRemaining = countUnheldDice(rollState);

      // handle no threes or ones
      if (!selected) {
        // try to hold all 2s
        if (diceRemaining <= 2) {
          selected = holdAllDiceOfValue(rollState, 2);
        }

        // otherwise hold a single die, lowest value first, skipping threes
        while (!selected) {
          selected = holdFirstDieOfValue(rollState, currentDieValue);
          currentDieValue++;
          // Threes were already tried above, so 3 is skipped.
          if (currentDieValue == 3) {
            currentDieValue++;
          }
        }
      } else if (diceRemaining <= 2) {
        // After taking threes or ones, any twos are also held when two or fewer dice are left.
        holdAllDiceOfValue(rollState, 2);
      }
    }

    // Scores every held die in the state, not just this roll's, so the last state's score is the
    // whole round total.
    score = scoreHeldDice(rollState);
    rollState.setRoundScore(score);
    return score;
  }

  @Override
  protected void beginRoll() {
    // Banks the previous roll's holds before rolling again, and records the running total as
    // myLastRoundScore.
    rollScore += pendingBankScore;
    game.myLastRoundScore = rollScore;
    pendingBankScore = 0;
    heldDiceCount = 0;
    // A null array means the turn has just started, so there are no holds to record and the dice
    // are hidden instead.
    if (heldDiceValues != null) {
      appendRollDetail();
    } else {
      hideAllDice();
    }

    // A fresh array for this roll's holds; selectDie writes into it and appendRollDetail reads it.
    heldDiceValues = new String[5];
    rollDiceValues();
    saveRollState();
    updateDiceEnabled();
    startRollAnimation();

    game.myRollDetail = getDiceValuesKey();
  }

  /**
   * Handles the player tapping a die: toggles its hold, updates heldDiceCount and the buttons, and
   * then recomputes the pending score. Hold is enabled only when all five dice are held; Roll is
   * enabled only when at least one die was held since the last roll and not all five are held.
   */
  @Override
  protected void selectDie(int die) {
    if (app.soundOn) {
      try {
        clickSound.start();
      } catch (Exception ex) {
      }
    }

    switch (die) {
      case 1:
        // The branch is chosen from the hold flag as it was before the tap.
        if (!holdDice1) {
          heldDiceValues[0] = String.valueOf(diceValue1);
          heldDiceCount++;
          selectDice1();
        } else {
          heldDiceValues[0] = null;
          heldDiceCount--;
          deselectDice1();
        }
        break;
      case 2:
        if (!holdDice2) {
          heldDiceValues[1] = String.valueOf(diceValue2);
          heldDiceCount++;
          selectDice2();
        } else {
          heldDiceValues[1] = null;
          heldDiceCount--;
          deselectDice2();
        }
        break;
      case 3:
        if (!holdDice3) {
          heldDiceValues[2] = String.valueOf(diceValue3);
          heldDiceCount++;
          selectDice3();
        } else {
          heldDiceValues[2] = null;
          heldDiceCount--;
          deselectDice3();
        }
        break;
      case 4:
        if (!holdDice4) {
          heldDiceValues[3] = String.valueOf(diceValue4);
          heldDiceCount++;
          selectDice4();
        } else {
          heldDiceValues[3] = null;
          heldDiceCount--;
          deselectDice4();
        }
        break;
      case 5:
        if (!holdDice5) {
          heldDiceValues[4] = String.valueOf(diceValue5);
          heldDiceCount++;
          selectDice5();
        } else {
          heldDiceValues[4] = null;
          heldDiceCount--;
          deselectDice5();
        }
        break;
    }

    handler.postDelayed(speakMessageRunnable, 50);

    // update button state
    if (holdDice1 && holdDice2 && holdDice3 && holdDice4 && holdDice5) {
      rollButton.setEnabled(false);
      holdButton.setEnabled(true);
    } else {
      holdButton.setEnabled(false);
      if (heldDiceCount > 0) {
        rollButton.setEnabled(true);
      } else {
        rollButton.setEnabled(false);
      }
    }

    rollButton.setText(resources.getString(R.string.roll));

    // calculate score
    pendingBankScore = getSelectedScore();
    // A negative score means five of a kind; subtracting rollScore makes the shown total equal
    // that score alone. For example rollScore 12 and five 4s: -20 - 12 = -32, shown as -32 + 12 =
    // -20.
    if (pendingBankScore < 0) {
      pendingBankScore = pendingBankScore + (-1 * rollScore);
    }

    scoreboardFragment.showScore(pendingBankScore + rollScore);
    setHoldScoreText(pendingBankScore + rollScore);
    pendingSpeech = resources.getString(R.string.bank_score_is) + (pendingBankScore + rollScore);
    handler.postDelayed(speakSecondRunnable, 100);
  }

  /**
   * Toggles a die for the computer replay by setting the hold flag, highlight and content
   * description directly, without changing the player's counters or buttons. The pending score is
   * then recomputed from all held dice and shown without adding rollScore.
   */
  protected void toggleDie(int die) {
    if (app.soundOn) {
      try {
        clickSound.start();
      } catch (Exception ex) {
      }
    }

    switch (die) {
      case 1:
        if (!holdDice1) {
          heldDiceValues[0] = String.valueOf(diceValue1);
          highlight1.setVisibility(View.VISIBLE);
          holdDice1 = true;
          speechText = resources.getString(R.string.vo_selected);
          diceImage1.setContentDescription(diceValue1 + resources.getString(R.string.vo_selected));
        } else {
          heldDiceValues[0] = null;
          highlight1.setVisibility(View.INVISIBLE);
          holdDice1 = false;
          speechText = resources.getString(R.string.vo_not_selected);
          diceImage1.setContentDescription(String.valueOf(diceValue1));
        }
        break;
      case 2:
        if (!holdDice2) {
          heldDiceValues[1] = String.valueOf(diceValue2);
          highlight2.setVisibility(View.VISIBLE);
          holdDice2 = true;
          speechText = resources.getString(R.string.vo_selected);
          diceImage2.setContentDescription(diceValue2 + resources.getString(R.string.vo_selected));
        } else {
          heldDiceValues[1] = null;
          highlight2.setVisibility(View.INVISIBLE);
          holdDice2 = false;
          speechText = resources.getString(R.string.vo_not_selected);
          diceImage2.setContentDescription(String.valueOf(diceValue2));
        }
        break;
      case 3:
        if (!holdDice3) {
          heldDiceValues[2] = String.valueOf(diceValue3);
          highlight3.setVisibility(View.VISIBLE);
          holdDice3 = true;
          speechText = resources.getString(R.string.vo_selected);
          diceImage3.setContentDescription(diceValue3 + resources.getString(R.string.vo_selected));
        } else {
          heldDiceValues[2] = null;
          highlight3.setVisibility(View.INVISIBLE);
          holdDice3 = false;
          speechText = resources.getString(R.string.vo_not_selected);
          diceImage3.setContentDescription(String.valueOf(diceValue3));
        }
        break;
      case 4:
        if (!holdDice4) {
          heldDiceValues[3] = String.valueOf(diceValue4);
          highlight4.setVisibility(View.VISIBLE);
          holdDice4 = true;
          speechText = resources.getString(R.string.vo_selected);
          diceImage4.setContentDescription(diceValue4 + resources.getString(R.string.vo_selected));
        } else {
          heldDiceValues[3] = null;
          highlight4.setVisibility(View.INVISIBLE);
          holdDice4 = false;
          speechText = resources.getString(R.string.vo_not_selected);
          diceImage4.setContentDescription(String.valueOf(diceValue4));
        }
        break;
      case 5:
        if (!holdDice5) {
          heldDiceValues[4] = String.valueOf(diceValue5);
          highlight5.setVisibility(View.VISIBLE);
          holdDice5 = true;
          speechText = resources.getString(R.string.vo_selected);
          diceImage5.setContentDescription(diceValue5 + resources.getString(R.string.vo_selected));
        } else {
          heldDiceValues[4] = null;
          highlight5.setVisibility(View.INVISIBLE);
          holdDice5 = false;
          speechText = resources.getString(R.string.vo_not_selected);
          diceImage5.setContentDescription(String.valueOf(diceValue5));
        }
        break;
    }

    handler.postDelayed(speakMessageRunnable, 50);

    pendingBankScore = getHeldScore();
    Log.e(LOG_TAG, "Computer Roll Score = " + pendingBankScore);
    scoreboardFragment.showScore(pendingBankScore);

    // The Hold button turns green and shows the score only for a positive score, so zero and
    // five-of-a-kind scores leave it unchanged.
    if (pendingBankScore > 0) {
      holdButton.setBackgroundResource(R.drawable.green_button);
      setHoldScoreText(pendingBankScore);
    }

    pendingSpeech = resources.getString(R.string.bank_score_is) + pendingBankScore;
    handler.postDelayed(speakSecondRunnable, 100);
  }

  /**
   * Sums the face values of the held dice, with threes counting zero; for held 1, 4 and 3 that
   * gives 1+4+0 = 5. When all five dice are held and show the same non-three value, the sum is
   * replaced by the negative score, e.g. five 6s give -30 instead of 30.
   */
  private int scoreHeldDice(FiveDiceComputerRollStateDTO rollState) {
    int score = 0;
    List<Integer> dieValues = new ArrayList<Integer>();
    if (rollState.isHoldDice1()) {
      dieValues.add(rollState.getDice1());
    }
    if (rollState.isHoldDice2()) {
      dieValues.add(rollState.getDice2());
    }
    if (rollState.isHoldDice3()) {
      dieValues.add(rollState.getDice3());
    }
    if (rollState.isHoldDice4()) {
      dieValues.add(rollState.getDice4());
    }
    if (rollState.isHoldDice5()) {
      dieValues.add(rollState.getDice5());
    }
    int ones = 0, twos = 0, allThrees = 0, fours = 0, fives = 0, sixes = 0;
    for (Integer dieValue : dieValues) {
      switch (dieValue) {
        case 1:
          ones++;
          break;
        case 2:
          twos++;
          break;
        case 3:
          allThrees++;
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
    score += (ones * 1);
    score += (twos * 2);
    // threes count as zero
    score += (allThrees * 0);
    score += (fours * 4);
    score += (fives * 5);
    score += (sixes * 6);

    if (rollState.isHoldDice1() && rollState.isHoldDice2() && rollState.isHoldDice3() && rollState.isHoldDice4()
        && rollState.isHoldDice5()) {
      // check for five of a kind
      dieValues.clear();
      dieValues.add(rollState.getDice1());
      dieValues.add(rollState.getDice2());
      dieValues.add(rollState.getDice3());
      dieValues.add(rollState.getDice4());
      dieValues.add(rollState.getDice5());
      int ones2 = 0, twos2 = 0, fours2 = 0, fives2 = 0, sixes2 = 0;
      for (Integer dieValue : dieValues) {
        switch (dieValue) {
          case 1:
            ones2++;
            break;
          case 2:
            twos2++;
            break;
          case 4:
            fours2++;
            break;
          case 5:
            fives2++;
            break;
          case 6:
            sixes2++;
            break;
        }
      }

      // check for 5 of a kind
      if (ones2 == 5) {
        score = -5;
      } else if (twos2 == 5) {
        score = -10;
      } else if (fours2 == 5) {
        score = -20;
      } else if (fives2 == 5) {
        score = -25;
      } else if (sixes2 == 5) {
        score = -30;
      }
    }

    return score;
  }

  /**
   * Same scoring as scoreHeldDice but uses the on-screen dice, summing only dice that are both
   * held and enabled. The five-of-a-kind check looks at all five values whatever their enabled
   * state.
   */
  private int getSelectedScore() {
    int score = 0;
    List<Integer> dieValues = new ArrayList<Integer>();
    if (diceImage1.isEnabled() && holdDice1) {
      dieValues.add(diceValue1);
    }
    if (diceImage2.isEnabled() && holdDice2) {
      dieValues.add(diceValue2);
    }
    if (diceImage3.isEnabled() && holdDice3) {
      dieValues.add(diceValue3);
    }
    if (diceImage4.isEnabled() && holdDice4) {
      dieValues.add(diceValue4);
    }
    if (diceImage5.isEnabled() && holdDice5) {
      dieValues.add(diceValue5);
    }
    int ones = 0, twos = 0, allThrees = 0, fours = 0, fives = 0, sixes = 0;
    for (Integer dieValue : dieValues) {
      switch (dieValue) {
        case 1:
          ones++;
          break;
        case 2:
          twos++;
          break;
        case 3:
          allThrees++;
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
    score += (ones * 1);
    score += (twos * 2);
    // threes count as zero
    score += (allThrees * 0);
    score += (fours * 4);
    score += (fives * 5);
    score += (sixes * 6);

    if (holdDice1 && holdDice2 && holdDice3 && holdDice4 && holdDice5) {
      // check for five of a kind
      dieValues.clear();
      dieValues.add(diceValue1);
      dieValues.add(diceValue2);
      dieValues.add(diceValue3);
      dieValues.add(diceValue4);
      dieValues.add(diceValue5);
      int ones2 = 0, twos2 = 0, fours2 = 0, fives2 = 0, sixes2 = 0;
      for (Integer dieValue : dieValues) {
        switch (dieValue) {
          case 1:
            ones2++;
            break;
          case 2:
            twos2++;
            break;
          case 4:
            fours2++;
            break;
          case 5:
            fives2++;
            break;
          case 6:
            sixes2++;
            break;
        }
      }

      // check for 5 of a kind
      if (ones2 == 5) {
        score = -5;
      } else if (twos2 == 5) {
        score = -10;
      } else if (fours2 == 5) {
        score = -20;
      } else if (fives2 == 5) {
        score = -25;
      } else if (sixes2 == 5) {
        score = -30;
      }
    }
    return score;
  }

  /**
   * Same scoring over every held on-screen die whether enabled or not, which suits the computer
   * replay where holds build up across rolls.
   */
  private int getHeldScore() {
    int score = 0;
    List<Integer> dieValues = new ArrayList<Integer>();
    if (holdDice1) {
      dieValues.add(diceValue1);
    }
    if (holdDice2) {
      dieValues.add(diceValue2);
    }
    if (holdDice3) {
      dieValues.add(diceValue3);
    }
    if (holdDice4) {
      dieValues.add(diceValue4);
    }
    if (holdDice5) {
      dieValues.add(diceValue5);
    }
    int ones = 0, twos = 0, allThrees = 0, fours = 0, fives = 0, sixes = 0;
    for (Integer dieValue : dieValues) {
      switch (dieValue) {
        case 1:
          ones++;
          break;
        case 2:
          twos++;
          break;
        case 3:
          allThrees++;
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
    score += (ones * 1);
    score += (twos * 2);
    // threes count as zero
    score += (allThrees * 0);
    score += (fours * 4);
    score += (fives * 5);
    score += (sixes * 6);

    if (holdDice1 && holdDice2 && holdDice3 && holdDice4 && holdDice5) {
      // check for five of a kind
      dieValues.clear();
      dieValues.add(diceValue1);
      dieValues.add(diceValue2);
      dieValues.add(diceValue3);
      dieValues.add(diceValue4);
      dieValues.add(diceValue5);
      int ones2 = 0, twos2 = 0, fours2 = 0, fives2 = 0, sixes2 = 0;
      for (Integer dieValue : dieValues) {
        switch (dieValue) {
          case 1:
            ones2++;
            break;
          case 2:
            twos2++;
            break;
          case 4:
            fours2++;
            break;
          case 5:
            fives2++;
            break;
          case 6:
            sixes2++;
            break;
        }
      }

      // check for 5 of a kind
      if (ones2 == 5) {
        score = -5;
      } else if (twos2 == 5) {
        score = -10;
      } else if (fours2 == 5) {
        score = -20;
      } else if (fives2 == 5) {
        score = -25;
      } else if (sixes2 == 5) {
        score = -30;
      }
    }
    return score;
  }

  private void resetHoldButtonText() {
    String s = resources.getString(R.string.hold);
    holdButton.setText(s);
  }

  private void setHoldScoreText(int score) {
    // The hold_score string resource is formatted with the score as its argument.
    String s = resources.getString(R.string.hold_score, score);
    holdButton.setText(s);
  }

  /**
   * Joins the held values in die order with no separator, then adds them to myRollDetail after a
   * comma. For example held values 5 (die 2) and 1 (die 4) give "51", and an existing "3" becomes
   * "3,51". heldDiceValues must be non-null when this is called.
   */
  private void appendRollDetail() {
    // append selected die values to game detail string
    String les = "";
    for (int i = 0; i < 5; i++) {
      if (heldDiceValues[i] != null) {
        les = les + heldDiceValues[i];
      }
    }

    if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
      game.myRollDetail = game.myRollDetail + "," + les;
    } else {
      game.myRollDetail = les;
    }
  }

  @Override
  protected void showNextGameDelay() {

    onStageChanged(4);
  }

  /**
   * Resets the replay counters so replay starts at the first stored roll, then after 3 s hides the
   * dice and posts onRollDoneRunnable. rollHistory must already be filled by playComputerTurn.
   */
  private void resetComputerRollState() {
    diceCount = 0;
    rollCount2 = 0;
    currentRollState = null;
    rollScore = 0;
    handler.postDelayed(hideDiceRunnable, 3000);
    handler.postDelayed(onRollDoneRunnable, 3000);
  }

  @Override
  protected void stopTimers() {
    // do nothing
  }

  @Override
  protected void startRound() {
    // do nothing
  }

  @Override
  protected void startTheirTurn() {
    if (!game.myTurn) {
      ThreesRoundDTO round = new ThreesRoundDTO(game.roundCount);
      // rollScore here is the player's round total, as banked by updateScores.
      round.setUserStartedScore(String.valueOf(rollScore));
      threesGame.getRounds().add(round);
      disableButtons();
    }

    refreshRoundList();

    if (!game.myTurn) {
      theirTurn = true;
      // endTurnRunnable runs 750 ms later, while playComputerTurn runs now, so the whole computer
      // turn is decided before any of it is animated.
      handler.postDelayed(endTurnRunnable, 750);
      playComputerTurn();
      Log.e(LOG_TAG, "Computer roll = " + game.theirRollDetail);
      resetComputerRollState();
    }
  }

  /**
   * Simulates the computer's whole turn at once, then replays it through onRollAnimationsFinished.
   * Each roll clones the previous state so earlier holds carry forward, and the loop stops once
   * every die is held.
   */
  private void playComputerTurn() {
    long currentScore = game.theirTotalScore;
    game.theirRollDetail = "";
    rollHistory = new ArrayList<FiveDiceComputerRollStateDTO>();
    long prevRoundScore = 0;
    // This local count of unheld dice is separate from the diceCount field used during replay.
    int diceCount = 5;
    long turn = 0;

    while (diceCount > 0) {
      FiveDiceComputerRollStateDTO rollState;
      if (!rollHistory.isEmpty()) {
        // clone previous rollState
        FiveDiceComputerRollStateDTO prevState = rollHistory.get((int) turn - 1);
        rollState = new FiveDiceComputerRollStateDTO(prevState);
      } else {
        // first roll
        rollState = new FiveDiceComputerRollStateDTO();
      }

      rollUnheldDice(rollState);
      // chooseComputerHolds holds at least one further die on every call, so diceCount shrinks and
      // the loop runs at most five times.
      prevRoundScore = chooseComputerHolds(rollState, diceCount);
      diceCount = countUnheldDice(rollState);

      // add rollState to history
      rollHistory.add(rollState);
      turn++;
    }

    // The last state's round score covers every held die, so it is the computer's total for the
    // round.
    Log.e(LOG_TAG, "Current Round Score = " + prevRoundScore);

    game.theirLastRoundScore = prevRoundScore;
    currentScore += prevRoundScore;
    game.theirTotalScore = currentScore;
    // Fills in the computer's score on the round that startTheirTurn just added for the player.
    ThreesRoundDTO currentRound = threesGame.getRounds().get(threesGame.getRounds().size() - 1);
    currentRound.setUserInvitedScore(String.valueOf(prevRoundScore));

    game.myTurn = true;

    try {
      ObjectMapper mapper = new ObjectMapper();
      // The full roll history is stored as JSON; if serialization fails, theirRollDetail stays
      // empty.
      game.theirRollDetail = mapper.writeValueAsString(rollHistory);
    } catch (JsonGenerationException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    handler.post(resetTurnRunnable);
  }

  @Override
  protected void showOpenSpots() {
    // do nothing
  }

  @Override
  protected void showTheirRoll() {
    // do nothing
  }

  @Override
  protected void showRollAnimation() {
    if (app.soundOn) {
      if (game.roundCount < 10) {
        if (game.theirLastRoundScore < 9) {
          playRollSound();
        } else {
          playRandomBadRoll();
        }
      } else if (game.roundCount >= 10 && game.myLastRoundScore == game.theirLastRoundScore) {
        // tied
        if (game.theirLastRoundScore < 9) {
          playRollSound();
        } else {
          playRandomBadRoll();
        }
      } else if (game.theirTotalScore < game.myTotalScore) {
        playRollSound();
      } else {
        playRandomBadRoll();
      }
    }
  }

  @Override
  protected void resetDice() {
    // do nothing
  }

  @Override
  protected void setButtonsVisibility(int visibility) {
    // do nothing
  }

  @Override
  protected void resumeRound() {
    game.myTurn = false;
    scoreboardFragment.showWaitingAnimation();
  }

  @Override
  protected void nextTurn() {
    holdButton.setEnabled(false);
    rollScore = (int) game.myLastRoundScore;
    rollCount = (int) game.numRolls;
    restoreRollState();
    heldDiceValues = new String[5];
  }

  @Override
  protected void onRollAnimationsFinished() {
    currentRollState = rollHistory.get(rollCount2);
    int rollIndex = rollCount2;
    if (rollIndex == 0) {
      rollScore = 0;
    } else {
      rollIndex--;
      FiveDiceComputerRollStateDTO prevState = rollHistory.get(rollIndex);
      prevState.isHoldDice1();
      prevState.isHoldDice2();
      prevState.isHoldDice3();
      prevState.isHoldDice4();
      prevState.isHoldDice5();
      rollScore = diceCount;
    }
    diceCount = (int) currentRollState.getRoundScore();
    // Six slots are allocated, but toggleDie only writes indices 0 to 4.
    heldDiceValues = new String[6];
    playComputerRollAnimation();
  }

  @Override
  protected void showRollDelayed() {
    resetHoldButtonText();
    scoreboardFragment.showScore(0);
    handler.post(delayedRollRunnable);
    handler.postDelayed(finishTurnRunnable, 100);
  }

  @Override
  protected String buildGameDetails() {
    try {
      return new ObjectMapper().writeValueAsString(threesGame);
    } catch (JsonGenerationException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }


  /**
   * Restores rounds from gameDetails, ignoring unknown JSON properties, and sets roundCount to one
   * past the stored rounds, so 3 stored rounds give 4. An empty gameDetails starts a new round
   * list. The local roll state is read the same way. Parse errors are only printed.
   */
  protected void loadGameState() {
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    try {
      if (game.gameDetails != null && !game.gameDetails.isEmpty()) {
        threesGame = mapper.readValue(game.gameDetails, ThreesGameDTO.class);
        game.roundCount = threesGame.getRounds().size();
        resumed = true;
        game.roundCount = game.roundCount + 1;
      } else {
        threesGame = new ThreesGameDTO();
      }
      if (game.localRollState != null && !game.localRollState.isEmpty()) {
        rollState = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
      } else {
        rollState = new FarkleRollStateDTO();
      }
    } catch (JsonParseException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    try {
      clickSound.release();
      blipSound.release();
    } catch (Exception ex) {
    }
    super.onDestroy();
  }

  /**
   * Rebuilds the adapter newest first from copies of the stored rounds, numbering each by index +
   * 1, so 3 rounds show as rows 3, 2, 1. Change notices are turned off while rebuilding so the
   * list redraws once, at the end.
   */
  private void refreshRoundList() {
    int i = threesGame.getRounds().size() - 1;
    roundAdapter.setNotifyOnChange(false);
    roundAdapter.clear();
    while (i >= 0) {
      ThreesRoundDTO round = new ThreesRoundDTO(threesGame.getRounds().get(i));
      round.setRound(i + 1);
      roundAdapter.add(round);
      i--;
    }
    roundAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_threes_game);

    app = (FenreVoApplication) getApplication();
    requestListener = this;
    clickHandler = this;
    handler = new Handler();
    inflater = getLayoutInflater();
    resources = getResources();

    Intent intent = getIntent();
    // The game extras are nested inside a bundle stored under the same key as the game itself.
    extras = intent.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
    game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
    nextGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");

    navBar.setBackgroundResource(R.drawable.threes_background);
    if (this.game.bonusGame) {
      navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threesbonus_navbar));
    } else {
      navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threes_navbar));
    }

    // Set before loading, so it stays true even when there are no saved game details.
    resumed = true;
    loadGameState();
    final boolean gameFinished = isGameFinished();

    setupViews(savedInstanceState);
    checkLocalSave();

    if (gameFinished) {
      endGame();
    }
  }

  @Override
  protected void setupViews(Bundle savedInstanceState) {
    super.setupViews(savedInstanceState);

    possibleMovesButton.setVisibility(View.GONE);

    roundList = (ListView) findViewById(android.R.id.list);
    roundAdapter = new RoundAdapter(this);
    roundList.setAdapter(roundAdapter);

    TextView watermark = (TextView) findViewById(R.id.watermark_text);
    watermark.setTypeface(app.fontGrobold);

    if (threesGame.getRounds().size() > 0) {
      refreshRoundList();
    }
  }
}
