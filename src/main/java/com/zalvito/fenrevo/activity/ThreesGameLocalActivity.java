/*
 * Runs a local round-based dice game in which each die the player holds adds its face value to the
 * round score, threes add nothing, and five of a kind other than threes replaces the round score
 * with a negative value. onCreate reads the Game from the intent, loadGameState rebuilds the
 * stored rounds and roll state from JSON, and setupViews fills the newest-first round list.
 * toggleDie tracks held dice in heldDice and heldCount and rescores them into pendingRollScore.
 * prepareRoll and commitHeldDice fold that pending score into roundScore. buildGameDetails appends
 * the finished round and serializes the whole game, and onGameAdvance moves on until round 10.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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

public class ThreesGameLocalActivity extends BaseFiveDiceGameLocalActivity {
  
  /**
   * Deserialized game record whose rounds list feeds both the round list and buildGameDetails; it
   * must be non-null before setupViews runs.
   */
  private ThreesGameDTO threesGame;
  /**
   * Score of the dice currently held since the last roll, not yet added to roundScore; it is added
   * by prepareRoll or commitHeldDice.
   */
  private int pendingRollScore = 0;
  /**
   * Number of dice toggled on since the last roll; toggleDie uses it to decide whether rolling is
   * allowed.
   */
  private int heldCount = 0;
  /**
   * Five slots, one per die, holding the held die's value as text or null; commitHeldDice sets the
   * whole array to null, which makes the next prepareRoll hide the dice instead of recording
   * detail.
   */
  private String[] heldDice;
  
  private MediaPlayer clickSound;
  private MediaPlayer blipSound;
  
  private ListView roundList;
  private RoundAdapter roundAdapter;
  
  /*---------------------------------------------
   * L I F E C Y C L E    M E T H O D S 
   ---------------------------------------------*/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_threes_game);
    app = (FenreVoApplication) getApplication();
    requestListener = this;
    clickListener = this;
    handler = new Handler();
    layoutInflater = getLayoutInflater();
    resources = getResources();
    // The intent must carry a nested bundle under this key; getBundle returns null without one,
    // and the next line would then throw a NullPointerException.
    fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
    game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
    nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
    navBar.setBackgroundResource(R.drawable.threes_background);
    if (game.bonusGame) {
      navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threesbonus_navbar));
    } else {
      navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threes_navbar));
    }
    // isRolling is also read by RoundViewHolder.bind to decide which stored score belongs to this
    // player, so it is set before any rounds are loaded or shown.
    isRolling = true;
    // Order matters: loadGameState creates threesGame and rollState, which setupViews and
    // restoreLocalGame then read.
    loadGameState();
    setupViews(savedInstanceState);
    restoreLocalGame();
  }

  @Override
  protected void onDestroy() {
    try {
      // The catch swallows any failure here, such as a player that was never created because
      // initGameViews did not run.
      clickSound.release();
      blipSound.release();
    } catch (Exception ignore) {}
    super.onDestroy();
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
  protected void onGameAdvance() {
    
    refreshRoundList();
    
    // Rounds run from 1 to 10; for example, round 9 advances to 10, and the next advance at 10
    // ends the game instead.
    if (game.roundCount < 10) {
      // Reset to round score variables
      roundScore = 0;
      pendingRollScore = 0;
      rollCount = 0;
      
      // Enable the roll button
      rollButton.setEnabled(true);
      
      // Advance the round count
      game.roundCount++;
      
      // Update view
      scoreboardFragment.setRoundNumber((int)game.roundCount);
      scoreboardFragment.setCurrentRollScore(roundScore);
    } else {
      // GAME OVER!!!!
      rollButton.setEnabled(false);
      
      // Show who won!
      syncGame();
      scoreboardFragment.showResult(game.myTotalScore, "FINISHED");
    }
  }
  
  /*---------------------------------------------
   * M E T H O D S    F R O M   P A R E N T
   ---------------------------------------------*/
  @Override
  protected void saveGameState() {
    
  }
  
  @Override
  protected String buildGameDetails() {
    // Each call appends a new round holding this player's roundScore as text, so calling it twice
    // records the round twice.
    ThreesRoundDTO round = new ThreesRoundDTO(game.roundCount);
    round.setUserStartedScore(String.valueOf(roundScore));
    threesGame.getRounds().add(round);
    
    ObjectMapper mapper = new ObjectMapper();
    String userGameState = null;
    try {
      userGameState = mapper.writeValueAsString(threesGame);
    } catch (JsonGenerationException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Null if Jackson fails to serialize the game; the error is only printed.
    return userGameState;
  }
  
  @Override
  protected void finishRollAnimation() {
    
  }
  
  @Override
  protected void showRollResult() {
    
  }
  
  @Override
  protected void resetTurn() {
  }
  
  @Override
  protected void loadLocalState() {
    holdButton.setEnabled(false);
    // Restores the in-progress round from the values stored on the Game, so a resumed game keeps
    // its running total and roll count.
    roundScore = (int) game.myLastRoundScore;
    rollCount = (int)game.numRolls;
    loadRollState();
    heldDice = new String[5];
  }
  
  @Override
  protected void startNewRound() {
    
  }
  
  protected void loadGameState() {
    ObjectMapper mapper = new ObjectMapper();
    // Ignores JSON fields that ThreesGameDTO or FarkleRollStateDTO do not declare, so extra stored
    // fields do not fail the load.
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    
    try {
      if (game.gameDetails == null || game.gameDetails.isEmpty()) {
        threesGame = new ThreesGameDTO();
      } else {
        threesGame = mapper.readValue(game.gameDetails, ThreesGameDTO.class);
        // The current round is one past the number of stored rounds; for example, three saved
        // rounds resume at round 4.
        game.roundCount = threesGame.getRounds().size();
        isRolling = true;
        game.roundCount++;
      }
      
      if (game.localRollState == null || game.localRollState.isEmpty()) {
        rollState = new FarkleRollStateDTO();
      } else {
        rollState = mapper.readValue(game.localRollState,
            FarkleRollStateDTO.class);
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
  protected void initGameViews() {
    clickSound = MediaPlayer.create(this, R.raw.click);
    blipSound = MediaPlayer.create(this, R.raw.play_blip);
  }
  
  @Override
  protected void animateRoll() {
    
  }
  
  @Override
  protected void toggleDie(int whichDie) {
    
    // Play the click sound
    if (app.soundOn) {
      try {
        clickSound.start();
      } catch (Exception ignore) {}
    }
    
    // whichDie runs 1 to 5 and maps to heldDice index whichDie - 1; any other value changes no
    // die, but the buttons and score below are still recomputed.
    switch (whichDie) {
      case 1:
        // The branch is chosen from the die's held flag before selectDiceN or deselectDiceN is
        // called, so heldCount rises on select and falls on deselect.
        if (!dice1Held) {
          heldDice[0] = String.valueOf(dice1Value);
          heldCount++;
          selectDice1();
        } else {
          heldDice[0] = null;
          heldCount--;
          deselectDice1();
        }
        break;
      case 2:
        if (!dice2Held) {
          heldDice[1] = String.valueOf(dice2Value);
          heldCount++;
          selectDice2();
        } else {
          heldDice[1] = null;
          heldCount--;
          deselectDice2();
        }
        break;
      case 3:
        if (!dice3Held) {
          heldDice[2] = String.valueOf(dice3Value);
          heldCount++;
          selectDice3();
        } else {
          heldDice[2] = null;
          heldCount--;
          deselectDice3();
        }
        break;
      case 4:
        if (!dice4Held) {
          heldDice[3] = String.valueOf(dice4Value);
          heldCount++;
          selectDice4();
        } else {
          heldDice[3] = null;
          heldCount--;
          deselectDice4();
        }
        break;
      case 5:
        if (!dice5Held) {
          heldDice[4] = String.valueOf(dice5Value);
          heldCount++;
          selectDice5();
        } else {
          heldDice[4] = null;
          heldCount--;
          deselectDice5();
        }
        break;
    }
    
    handler.postDelayed(speakTitleTask, 50L);
    
    // Enable/disable the buttons
    if (dice1Held && dice2Held && dice3Held && dice4Held && dice5Held) {
      rollButton.setEnabled(false);
      holdButton.setEnabled(true);
    } else {
      holdButton.setEnabled(false);
      if (heldCount > 0) {
        rollButton.setEnabled(true);
      } else {
        rollButton.setEnabled(false);
      }
    }
    rollButton.setText(resources.getString(R.string.roll));
    
    // Score the held dice
    pendingRollScore = scoreCurrentDice();
    // A negative score means five of a kind. Offsetting by -roundScore makes roundScore +
    // pendingRollScore equal that value exactly. For example, roundScore 12 and five fours give
    // -20, so pending becomes -12 + -20 = -32 and the shown total is -20.
    if (pendingRollScore < 0) {
      pendingRollScore = (roundScore * -1) + pendingRollScore;
    }
    
    // Update the scoreboard bank score
    scoreboardFragment.setCurrentRollScore(roundScore + pendingRollScore);
    showHoldScore(roundScore + pendingRollScore);
    // The spoken total is queued 100 ms after the title announcement posted above, which keeps the
    // two in order.
    nextAnnouncementText = resources.getString(R.string.bank_score_is) + (roundScore + pendingRollScore);
    handler.postDelayed(speakNextTask, 100L);
  }
  
  @Override
  protected void showPossibleMoves() {
    
  }
  
  @Override
  protected void prepareRoll() {
    // Banks the held dice before the reroll; pendingRollScore and heldCount restart at zero for
    // the new roll.
    roundScore += pendingRollScore;
    game.myLastRoundScore = roundScore;
    pendingRollScore = 0;
    heldCount = 0;
    
    // heldDice is null only right after commitHeldDice, which has already recorded the held
    // values, so there is nothing to append.
    if (heldDice != null) {
      appendRollDetail();
    } else {
      hideAllDice();
    }
    
    // A fresh array is needed because toggleDie writes into heldDice by index.
    heldDice = new String[5];
    rerollUnheldDice();
    saveRollState();
    updateDiceEnabled();
    startRollAnimations();
    game.myRollDetail = getDiceValues(); 
  }
  
  @Override
  protected void showOpenSpots() {
    
  }
  
  @Override
  protected void prepareBonusRoll() {
    
  }
  
  @Override
  protected void commitHeldDice() {
    // Records the held values and adds their score before heldDice is cleared; the null array then
    // tells prepareRoll to hide the dice.
    appendRollDetail();
    roundScore += pendingRollScore;
    heldDice = null;
    prepareRoll2();
    
    if (app.soundOn) {
      // Unlike the click sound in toggleDie, this call is not wrapped in a try block.
      blipSound.start();
    }
    
    showHoldLabel();
  }
  
  @Override
  protected void setupViews(Bundle savedInstanceState) {
    super.setupViews(savedInstanceState);
    
    // Hide the possible moves button
    possibleMovesButton.setVisibility(View.GONE);
    
    // Set up the round list
    roundList = (ListView)findViewById(android.R.id.list);
    roundAdapter = new RoundAdapter(this);
    roundList.setAdapter(roundAdapter);
    
    ((TextView)findViewById(R.id.watermark_text)).setTypeface(app.fontGrobold);
    
    // Skips the refresh for a new game with no stored rounds.
    if (threesGame.getRounds().size() > 0) {
      refreshRoundList();
    }
  }
  
  @Override
  protected void showScoreExplanation(View clicked) {
  }
  
  /*---------------------------------------------
   * P R I V A T E    M E T H O D S
   ---------------------------------------------*/
  private void appendRollDetail() {
    // Held values are joined with no separator in die order, and each roll's group is
    // comma-separated. For example, holding dice 2 and 5 showing 4 and 6 appends "46", so an
    // existing "1" becomes "1,46".
    String pendingDetail = "";
    for (int i = 0; i < 5; i++) {
      if (heldDice[i] != null) {
        pendingDetail += heldDice[i];
      }
    }
    if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
      game.myRollDetail += "," + pendingDetail;
    } else {
      game.myRollDetail = pendingDetail;
    }
  }
  
  private void showHoldLabel() {
    String holdText = resources.getString(R.string.hold);
    holdButton.setText(holdText);
  }
  
  private void showHoldScore(int holdScore) {
    // hold_score is a format string that takes the combined round total as its argument.
    String holdText = resources.getString(R.string.hold_score, holdScore);
    holdButton.setText(holdText);
  }
  
  /**
   * Shows ThreesRoundDTO rows using the holder pattern: a holder is created once per inflated view
   * and stored in the view's tag for reuse.
   */
  class RoundAdapter extends ArrayAdapter<ThreesRoundDTO> {
    
    public RoundAdapter(Context context) {
      super(context, 0);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      RoundViewHolder holder;
      
      if (convertView == null) {
        // Inflated with no parent, so the item layout is not attached to the list here.
        convertView = layoutInflater.inflate(R.layout.threes_round_item, null);
        holder = new RoundViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (RoundViewHolder) convertView.getTag();
      }
      
      ThreesRoundDTO round = getItem(position);
      
      holder.bind(round);
      
      return convertView;
    }
  }
  
  class RoundViewHolder {
    
    private TextView myScoreView;
    private TextView theirScoreView;
    private TextView roundTextView;
    private ImageView youWonIcon;
    private ImageView theyWonIcon;
    
    public RoundViewHolder(View parent) {
      
      myScoreView = (TextView)parent.findViewById(R.id.my_round_score);
      myScoreView.setTypeface(app.fontGrobold);
      
      theirScoreView = (TextView)parent.findViewById(R.id.their_round_score);
      theirScoreView.setTypeface(app.fontGrobold);
      
      roundTextView = (TextView)parent.findViewById(R.id.round_text);
      roundTextView.setTypeface(app.fontGrobold);
      
      theyWonIcon = (ImageView)parent.findViewById(R.id.image_they_won);
      youWonIcon = (ImageView)parent.findViewById(R.id.image_you_won);
    }
    
    /**
     * A row where both scores are "-" is left exactly as it was. Otherwise isRolling decides which
     * side is "mine": when true, the started score is this player's, and when false the two are
     * swapped.
     */
    public void bind(ThreesRoundDTO round) {
      // If we have scores
      if (!(round.getUserInvitedScore().equalsIgnoreCase("-") && 
          round.getUserStartedScore().equalsIgnoreCase("-"))) {
        
        // Set the round
        String roundNumberLabel = String.format(resources.getString(R.string.round_number), 
            round.getRound());
        roundTextView.setText(roundNumberLabel);
        roundTextView.setVisibility(View.VISIBLE);
        myScoreView.setVisibility(View.VISIBLE);
        theirScoreView.setVisibility(View.VISIBLE);
        youWonIcon.setVisibility(View.INVISIBLE);
        theyWonIcon.setVisibility(View.INVISIBLE);
        String myScoreDescription = "";
        String theirScoreDescription = "";
        
        if (isRolling) {
          myScoreView.setText(round.getUserStartedScore());
          theirScoreView.setText(round.getUserInvitedScore());
          myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
          theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();
          if (round.getUserStartedScore().equalsIgnoreCase("-")) {
            myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
          }
          if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
            theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
          }
        } else {
          // Switch my score to the top and their score on the bottom
          myScoreView.setText(round.getUserInvitedScore());
          theirScoreView.setText(round.getUserStartedScore());
          myScoreView.setText(round.getUserInvitedScore());
          myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
          theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();
          if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
            myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
          }
          if (round.getUserStartedScore().equalsIgnoreCase("-")) {
            theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
          }
        }
        
        // The round label carries the whole spoken summary, so screen readers announce the round
        // and both scores together.
        roundTextView.setContentDescription(roundNumberLabel + " " + myScoreDescription + " " + theirScoreDescription);
        
        // A winner is marked only when both scores are present, and the lower score wins; a tie
        // shows no icon. For example, started 12 and invited 18 with isRolling true shows the
        // you-won icon.
        if (!(round.getUserInvitedScore().equalsIgnoreCase("-") || 
            round.getUserStartedScore().equalsIgnoreCase("-"))) {
          // Any score other than "-" must be an integer string, or parseInt throws
          // NumberFormatException.
          int userStartedScore = Integer.parseInt(round.getUserStartedScore());
          int userInvitedScore = Integer.parseInt(round.getUserInvitedScore());
          if (userStartedScore < userInvitedScore) {
            if (isRolling) {
              youWonIcon.setVisibility(View.VISIBLE);
            } else {
              theyWonIcon.setVisibility(View.VISIBLE);
            }
          } else if (userInvitedScore < userStartedScore) {
            if (isRolling) {
              theyWonIcon.setVisibility(View.VISIBLE);
            } else {
              youWonIcon.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }
  }
  
  private void refreshRoundList() {
    // Refresh the round adapter, newest round first
    int index = threesGame.getRounds().size() - 1;
    // Notifications are turned off while the adapter is cleared and refilled, so the list redraws
    // once at notifyDataSetChanged instead of after each change.
    roundAdapter.setNotifyOnChange(false);
    roundAdapter.clear();
    while (index >= 0) {
      ThreesRoundDTO listItem = threesGame.getRounds().get(index);
      // Rounds are renumbered from their position in the list, so the stored round field always
      // matches its 1-based position.
      listItem.setRound(index + 1);
      roundAdapter.add(listItem);
      index--;
    }
    roundAdapter.notifyDataSetChanged();
  }
  
  private int scoreCurrentDice() {
    int score = 0;
    
    List<Integer> currentDice = new ArrayList<Integer>();
    // Only dice that are both enabled and held are scored. For example, held values 1, 3, 4 and 6
    // give 1 + 0 + 4 + 6 = 11.
    if (diceImage1.isEnabled() && dice1Held) {
      currentDice.add(dice1Value);
    }
    if (diceImage2.isEnabled() && dice2Held) {
      currentDice.add(dice2Value);
    }
    if (diceImage3.isEnabled() && dice3Held) {
      currentDice.add(dice3Value);
    }
    if (diceImage4.isEnabled() && dice4Held) {
      currentDice.add(dice4Value);
    }
    if (diceImage5.isEnabled() && dice5Held) {
      currentDice.add(dice5Value);
    }
    
    int ones = 0, twos = 0, threes = 0, fours = 0, fives = 0, sixes = 0;
    for (Integer dieValue : currentDice) {
      // Values outside 1 to 6 match no case and add nothing.
      switch (dieValue) {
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
    // Threes count as zero
    score = (ones * 1) + (twos * 2) + (threes * 0) + (fours * 4) + (fives * 5) + (sixes * 6);
    
    // With all five held, five of a kind (other than threes) scores negative
    if (dice1Held && dice2Held && dice3Held && dice4Held && dice5Held) {
      // The five-of-a-kind check uses all five dice whether or not they are enabled, and it
      // replaces the sum computed above. Five threes match no case, so their score stays 0.
      currentDice.clear();
      currentDice.add(dice1Value);
      currentDice.add(dice2Value);
      currentDice.add(dice3Value);
      currentDice.add(dice4Value);
      currentDice.add(dice5Value);
      
      int fiveOnes = 0, fiveTwos = 0, 
          fiveFours = 0, fiveFives = 0, fiveSixes = 0;
      for (Integer dieValue : currentDice) {
        switch (dieValue) {
          case 1:
            fiveOnes++;
            break;
          case 2:
            fiveTwos++;
            break;
          case 4:
            fiveFours++;
            break;
          case 5:
            fiveFives++;
            break;
          case 6:
            fiveSixes++;
            break;
        }
      }
      if (fiveOnes == 5) {
        score = -5;
      } else if (fiveTwos == 5) {
        score = -10;
      } else if (fiveFours == 5) {
        score = -20;
      } else if (fiveFives == 5) {
        score = -25;
      } else if (fiveSixes == 5) {
        score = -30;
      }
    }
    
    return score;
  }
  
}
