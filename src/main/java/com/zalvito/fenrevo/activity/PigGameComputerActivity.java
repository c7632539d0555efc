/*
 * Plays a game of Pig against a computer opponent. The player's rolls come from beginRoll and add
 * their face value to the round score; a 1 normally wipes that score. The computer's whole turn is
 * decided at once by computerRoll, then replayed roll by roll through a chain of runnables posted
 * to the Handler. Game state is shared between the Game object and a PigGameDTO of rounds, which
 * loadGame parses from JSON and buildGameDetails writes back. A background thread advances a tween
 * engine on the UI thread to animate the big die; onPause stops it and onResume restarts it.
 * RoundAdapter and RoundViewHolder show the rounds newest first.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.PigGameDTO;
import com.zalvito.fenrevo.dto.dice.PigRoundDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;
import app.dice.helpers.SoundHelper;
import images.ResourceImageSize;
import tween.ViewTarget;
import tween.ViewTargetAccessor;

public class PigGameComputerActivity extends BaseGameComputerActivity {
	
	private static final String TAG = "PigGameComputerActivity";
	/**
	 * Filled only by refreshRoundList, which rebuilds the whole list each time.
	 */
	RoundAdapter adapter;
	/**
	 * Roll-again factors, set on every onResume by loadRollAgainFactors and read by the
	 * shouldRollAt methods. For a factor other than 1, the computer rolls again only when
	 * DiceUtils.randomInt(1, factor) returns 1.
	 */
	private int factorAt40 = 0;
	private int factorAt30 = 0;
	private int factorAt20 = 0;
	private int factorAt15 = 0;
	private int factorAt10 = 0;
	ListView roundList;
	
    Animation pigAnimation;
	ImageView diceImage;
	
	/**
	 * Stays null until loadGame runs, so onCreate must call loadGame before setupViews, which
	 * reads its rounds.
	 */
	PigGameDTO pigGame = null;
	/**
	 * The player's most recent die value; advanceRoll also sets it to 1 when the computer rolls a
	 * 1.
	 */
	int lastRoll = 0;
	/**
	 * Advanced from the frame timer thread through runOnUiThread, so every tween update runs on
	 * the main thread.
	 */
	protected tween.TweenEngine frameClock;
	/**
	 * Loop flag for the frame timer thread; the thread checks it once per pass and exits after it
	 * is cleared.
	 */
	private boolean running = true;		
	
	MediaPlayer squealPlayer;
	MediaPlayer snortPlayer;
	ImageView pigImage;
	
	/**
	 * Computer roll playback state: rollParts holds the split roll detail, rollIndex is the next
	 * entry and, once incremented, also the 1-based small-die slot, and turnTotal is the running
	 * total shown on screen.
	 */
	private String[] rollParts;
	private int rollIndex;
	private int currentRoll;
	/**
	 * Copy of rollCount taken in startTheirTurn before rollCount is reset to 0, so
	 * clearDiceRunnable can still blank the player's slots 400 ms later.
	 */
	private int savedRollCount;
	private int turnTotal;

	final Runnable clearDiceRunnable = new Runnable() {
	     public void run() {
	    	clearDiceImages(savedRollCount);
	    	diceImage.setAlpha(0f);
	     }
	};
			
	/**
	 * The order of steps matters here: initAnimations starts the tween engine before any
	 * animation, and loadGame fills pigGame before setupViews reads it. When a loaded game returns
	 * on my turn, the result is shown at once if one side has reached 100 and is strictly ahead.
	 * For example, theirs 104 and mine 98 shows the lost dialog, reports the play and disables the
	 * buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_pig_game);
	    app = (FenreVoApplication) getApplication();
	    requestListener = this;
	    clickHandler = this;
	    handler = new Handler();
		inflater = getLayoutInflater();
		resources = getResources();
		
	    // The Game parcel and the next game id are read from a nested bundle stored under the same
	    // key as the parcel.
	    extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
	    game = (Game) extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
	    nextGameId =  extras.getLong("com.zalvito.fenrevo.data.extra.gameid");
		navBar.setBackgroundResource(R.drawable.pig_background);  
		
		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_bonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_nav_bar));
		}
		
		initAnimations();
		pigAnimation = AnimationUtils.loadAnimation(this, R.anim.pig_animation);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
					
		loadGame();	
		isGameFinished();	
		setupViews(savedInstanceState);	
		checkLocalSave();
		
		if (game.myTurn) {
			if (game.theirTotalScore >= 100 && game.theirTotalScore > game.myTotalScore) {
				showLostDialog();
				reportComputerPlay();
				disableButtons();
			}
			else if (game.myTotalScore >= 100 && game.myTotalScore > game.theirTotalScore) {
				showWonDialog();
				reportComputerPlay();
				disableButtons();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The media players are released before super.onDestroy runs.
		SoundHelper.releasePlayer(squealPlayer);
		SoundHelper.releasePlayer(snortPlayer);
	    super.onDestroy();
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		
		super.setupViews(savedInstanceState);

		roundList = (ListView) findViewById(android.R.id.list);	
		adapter = new RoundAdapter(this);
		roundList.setAdapter(adapter);
		
		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);
		
		// The list is built only when rounds exist, so a new local game starts with an empty list.
		if (pigGame.getRounds().size() > 0) {
			refreshRoundList();
		}
		
		diceImage = (ImageView) findViewById(R.id.image_dice_roll);
		pigImage = (ImageView) findViewById(R.id.image_big_pig);
	
    	// Warms the image store with the six 400x400 big die faces used by both roll animations.
    	ResourceImageSize load1 = new ResourceImageSize(R.drawable.big_1, 400, 400);
    	store.preload(load1);
    	ResourceImageSize load2 = new ResourceImageSize(R.drawable.big_2, 400, 400);
    	store.preload(load2);
    	ResourceImageSize load3 = new ResourceImageSize(R.drawable.big_3, 400, 400);
    	store.preload(load3);
    	ResourceImageSize load4 = new ResourceImageSize(R.drawable.big_4, 400, 400);
    	store.preload(load4);	    	
    	ResourceImageSize load5 = new ResourceImageSize(R.drawable.big_5, 400, 400);
    	store.preload(load5);
    	ResourceImageSize load6 = new ResourceImageSize(R.drawable.big_6, 400, 400);
    	store.preload(load6);	    	
	}
	
	/**
	 * Ends my turn. It clears myTurn, disables the buttons, puts back the plain Hold label and
	 * starts the scoreboard's waiting animation. The snort plays only when sound is on.
	 */
	@Override
	protected void updateScores() {
		if (app.soundOn)
			snortPlayer.start();
		game.myTurn = false;
		disableButtons();
		showHoldLabel();
   		scoreboardFragment.showWaitingAnimation();
	}
	
	/**
	 * Update their total score and add the next 
	 * round to the list with their score filled in.
	 */
	private void updateTheirScore() {
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		refreshRoundList();
	}
	
	/**
	 * Show their roll displayed on the die image
	 */
	private void showRollDieImage() {
   		// Only slots roll_1 to roll_20 exist, so rolls past the twentieth are not drawn.
   		// playTheirRoll increments rollIndex before this runs, which makes rollIndex the 1-based
   		// slot: the first roll (index 0) is drawn in roll_1.
   		if (rollIndex <= 20) {
	   		String rollId = "roll_" + rollIndex;
	    	ImageView item = (ImageView) findViewById(getResources().getIdentifier(rollId, "id", getPackageName()));
	    	// The computer's dice use diceTheme, while the player's small dice use app.diceName.
	    	String imageName = diceTheme + currentRoll + "_60";
	    	ResourceImageSize load1 = new ResourceImageSize(getResources().getIdentifier(imageName, "drawable", getPackageName()),200,200);
	    	store.loadImage(load1, item);
   		}
	}
	
	/**
	 * Program their next roll.
	 */
	final Runnable nextRollRunnable = new Runnable() {
		public void run() {
			advanceRoll();
		}
	};
	
	/**
	 * Show their running turn total and the rolled die.
	 */
	final Runnable holdRunnable = new Runnable() {
	     public void run() {
	    	showHoldScore(turnTotal);
	 		scoreboardFragment.showScore(turnTotal);
	    	showRollDieImage();
	     }
	};

	/**
	 * Update their total score and the round list
	 */
	final Runnable updateScoreRunnable = new Runnable() {
		public void run() {
			updateTheirScore();
		}
	};
	
	/**
	 * Finish up their turn and start the next round
	 */
	final Runnable endTurnRunnable2 = new Runnable() {
		public void run() {
			startNextRound();
		}
	};
	
	/**
	 * Animate their roll on the main die
	 */
	private void playTheirRoll() {

		// First loads the face for currentRoll into the big die. The tween then zeroes scale and
		// alpha, pauses, fades the die in and bounces its scale through 1.2 and 0.8 before
		// settling at 1.0.
		final String imageName = diceTheme + currentRoll;
    	ResourceImageSize load1 = new ResourceImageSize(getResources().getIdentifier(imageName, "drawable", getPackageName()),400,400);
    	store.loadImage(load1, diceImage);
    	   
		final ViewTarget target = new ViewTarget(); 
	      target.view = diceImage;

	      tween.TweenSequence.create()
	              .begin()
	              .then(tween.Tween.of(target, 4, 0f).scale(0f, 0f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 5, 0f).alpha(0f).ease(easing.Ease.DEFAULT))
	              .pause()
	              .then(tween.Tween.of(target, 5, 0.1f).alpha(1f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.5f).scale(1.2f, 1.2f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.3f).scale(0.8f, 0.8f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.2f).scale(1.0f, 1.0f).ease(easing.Ease.DEFAULT))
	              .start(frameClock);
    	if (app.soundOn) {
        	// A failure of the rolling sound is swallowed, so the playback chain below is still
        	// scheduled.
        	try {
        		rollingDiceSound.start();
        	}
        	catch (Exception e) {			        		
        	}
        }
		// Reads turnTotal when it runs, 1000 ms later. After a 1, advanceRoll has already zeroed
		// turnTotal, so the display falls back to the plain Hold label and a score of 0.
		handler.postDelayed(holdRunnable, 1000);
		rollIndex++;
		// While rolls remain, the next one is played 1500 ms later. After the last roll, the score
		// update runs at 1000 ms. When the last roll is not 1, endGameRunnable and startNextRound
		// both run at 1500 ms. After a 1, endGameRunnable is skipped and startNextRound waits
		// until 2700 ms. A 1 can only be the final entry, because computerRoll stops at the first
		// 1.
		if (rollParts.length > rollIndex) {
			handler.postDelayed(nextRollRunnable, 1500);
		}
		else  {
			int delay = 1500;
			if (currentRoll == 1) {
				delay = 2700;
			} else {
				handler.postDelayed(endGameRunnable, 1500);
			}
			handler.postDelayed(endTurnRunnable2, delay);
			handler.postDelayed(updateScoreRunnable, 1000);
		}
	}
	
	/**
	 * Read their next roll from the roll detail and animate it
	 */
	private void advanceRoll() {

		// Entries are digit strings made by computerRoll, so parseInt always sees a value from the
		// die. game.theirTotalScore was already settled in computerRoll, so turnTotal only drives
		// the display.
		currentRoll = Integer.parseInt(rollParts[rollIndex]);
		turnTotal += currentRoll;
		playTheirRoll();
        // On a 1, the turn returns to me and checkRoundRunnable is queued at 1500 ms. This is in
        // addition to the timers playTheirRoll has just posted.
        if (currentRoll == 1) {
        	lastRoll = 1;
        	game.myTurn = true;
        	turnTotal = 0;
            handler.postDelayed(checkRoundRunnable, 1500);
        }
	}
	
	/**
	 * Animate my roll on the main die
	 */
	private void showMyRollAnimation() {
		
		// Same tween as playTheirRoll, but it uses the player's dice set and lastRoll.
		final String imageName = app.diceName + lastRoll;
    	ResourceImageSize load1 = new ResourceImageSize(getResources().getIdentifier(imageName, "drawable", getPackageName()),400,400);
    	store.loadImage(load1, diceImage);
    	   
		final ViewTarget target = new ViewTarget(); 
	      target.view = diceImage;

	      tween.TweenSequence.create()
	              .begin()
	              .then(tween.Tween.of(target, 4, 0f).scale(0f, 0f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 5, 0f).alpha(0f).ease(easing.Ease.DEFAULT))
	              .pause()
	              .then(tween.Tween.of(target, 5, 0.1f).alpha(1f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.5f).scale(1.2f, 1.2f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.3f).scale(0.8f, 0.8f).ease(easing.Ease.DEFAULT))
	              .then(tween.Tween.of(target, 4, 0.2f).scale(1.0f, 1.0f).ease(easing.Ease.DEFAULT))
	              .start(frameClock);
	}
	
	/**
	 * Choose how likely the computer opponent keeps rolling;
	 * a higher factor makes another roll less likely.
	 */
	private void loadRollAgainFactors() {
		// Several opponent ids share each factor set. An id outside every group gets the same
		// factors as the first group, and a log line records the miss.
		if (game.theirUserID == 1 || game.theirUserID == 8 ||
				game.theirUserID == 5 ||
				game.theirUserID == 15) {
			factorAt10 = 1;
			factorAt15 = 2;
			factorAt20 = 3; 
			factorAt30 = 5; 
			factorAt40 = 7;
		}  else if (game.theirUserID == 2 || game.theirUserID == 6 ||
				game.theirUserID == 11) {
			factorAt10 = 1;
			factorAt15 = 2;
			factorAt20 = 3; 
			factorAt30 = 7; 
			factorAt40 = 9;
		}  else if (game.theirUserID == 3 || game.theirUserID == 7) {
			factorAt10 = 2;
			factorAt15 = 3;
			factorAt20 = 5; 
			factorAt30 = 9; 
			factorAt40 = 12;
		}  else if (game.theirUserID == 4 || game.theirUserID == 9) {
			factorAt10 = 3;
			factorAt15 = 5;
			factorAt20 = 7; 
			factorAt30 = 10; 
			factorAt40 = 15;
Log.d(TAG, "Got roll again factors for "+game.theirUserID);
		} else {
			factorAt10 = 1;
			factorAt15 = 2;
			factorAt20 = 3; 
			factorAt30 = 5; 
			factorAt40 = 7;
Log.d(TAG, "Didn't get roll again factors for "+game.theirUserID);
		}
	}
	
	/**
	 * Show the list of rounds played in the game
	 */
	private void refreshRoundList() {	
		// Walks the rounds from last to first, so the newest round is at the top. Each item gets a
		// 1-based round number: index 0 becomes round 1. Only the newest round whose relevant
		// score is not "-" is given game.theirRollDetail, and every older round after it is set to
		// null. The relevant score is the invited score when resumed and the started score
		// otherwise.
		int i = pigGame.getRounds().size() - 1;
		boolean invitedRolled = false;
		// Automatic change notification is turned off during the rebuild, and one
		// notifyDataSetChanged at the end redraws the list once.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		while (i >= 0) {		
			PigRoundDTO rd = new PigRoundDTO(pigGame.getRounds().get(i));
			rd.setRound(i+1);
			if (!invitedRolled) {
				if (resumed) {
					if (!rd.getUserInvitedScore().equalsIgnoreCase("-")) {		
						rd.setTheirRollDetail(game.theirRollDetail);
						invitedRolled = true;
					}	
				} else {
					if (!rd.getUserStartedScore().equalsIgnoreCase("-")) {		
						rd.setTheirRollDetail(game.theirRollDetail);
						invitedRolled = true;
					}	
				}
			} else {
				rd.setTheirRollDetail(null);
			}
			adapter.add(rd);
			i--;
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Update view for next round
	 */
	private void startNextRound() {
				
		// Blanks the slots the computer's playback used. rollIndex equals the number of rolls
		// played back.
		clearDiceImages(rollIndex);
		rollScore = 0;
		game.myLastRoundScore = 0;
		game.myTurn = true;
		theirTurn = false;
		
		diceImage.setAlpha(0f);
		showHoldLabel();
		game.roundCount++;
		scoreboardFragment.setRoundNumber((int) game.roundCount);
		
		// The game ends only if someone has reached 100 and the totals differ. The method then
		// returns without posting endTurnRunnable. For example, mine 102 and theirs 95 shows the
		// won dialog. At 100 all, play continues to the next turn.
		if (game.myTotalScore >= 100 || game.theirTotalScore >= 100) {				
			if (game.myTotalScore != game.theirTotalScore) {
				if (game.myTotalScore > game.theirTotalScore) {
					showWonDialog();	
					String message = resources.getString(R.string.you_won);
					scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
					reportComputerPlay();
				} else if (game.theirTotalScore > game.myTotalScore) {
					showLostDialog();
					String message = resources.getString(R.string.you_lost);
					scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
					reportComputerPlay();
				} 
				return ;
			}
		} 
		handler.post(endTurnRunnable);
	}
	
	/**
	 * Reset the small die images for the turn to the blank pig die
	 * @param clearCount
	 */
	private void clearDiceImages(int clearCount) {
		// i is incremented before use, so slots 1 to clearCount are reset, capped at 20. For
		// example, clearCount 3 resets roll_1, roll_2 and roll_3 to the green pig die.
		int i = 0;
   		while (i < clearCount) {
			i++;
   			if (i < 21) {
		   		String rollId = "roll_" + i;
		    	ImageView item = (ImageView) findViewById(getResources().getIdentifier(rollId, "id", getPackageName()));
		    	ResourceImageSize load1 = new ResourceImageSize(R.drawable.green_dice_pig,60,60);
		    	store.loadImage(load1, item);
   			}
   		}
	}
	
	@Override
	protected void resumeRound() {
		// After my roll, afterRollRunnable always runs at 500 ms. A 1 loses the turn unless this
		// is a bonus game, the round has not ended and gold remains. In that case the bonus roll
		// layout is offered instead. Any other roll queues checkRoundRunnable at 1000 ms.
		handler.postDelayed(afterRollRunnable, 500);
		if (lastRoll == 1) { 
			if (!game.bonusGame || roundEnded || app.gold <= 0) {
				game.myLastRoundScore = 0;
				game.myTurn = false;
				disableButtons();
				resetDice();
			} else {
				showBonusRollLayout();
			}
		} else {
            handler.postDelayed(checkRoundRunnable, 1000);
        }
		scoreboardFragment.showWaitingAnimation();
	}
	
	@Override
	protected void beginRoll() {
		
		lastRoll = DiceUtils.randomInt(1, 6);
	
        // A 1 resets the round score to 0 only outside the bonus case. In a bonus game with gold
        // left and the round not ended, rollScore is left as it was so the bonus roll can still
        // use it.
        if (lastRoll != 1) {
        	rollScore += lastRoll;
        } else if (!game.bonusGame) {
            rollScore = 0;
            game.localPlay = true;
        }	else if (roundEnded || app.gold <= 0) {
			rollScore = 0;
	        game.localPlay = true;
		}
        scoreboardFragment.showScore(rollScore);
        showHoldScore(rollScore);
        game.myLastRoundScore = rollScore;

        showMyRollAnimation();
   		// The die value is spoken at 150 ms. For rolls other than 1, the round score follows at
   		// 1500 ms.
   		speechText = String.valueOf(lastRoll);
        handler.postDelayed(speakMessageRunnable, 150);

        if (lastRoll != 1) {
    		pendingSpeech = this.getString(R.string.round_score_is) + String.valueOf(rollScore);
            handler.postDelayed(speakSecondRunnable, 1500);
        }
       	// myRollDetail stores one digit per roll with no separator, and nextTurn reads it back one
       	// character at a time. On the first roll of a bonus game, the bonus layout is moved to the
       	// container's height.
       	if (game.myRollDetail == null || game.myRollDetail.isEmpty()) {
			if (game.bonusGame) {
				bonusRollLayout.animate().setDuration(1);
				int layoutTop = mainContainer.getHeight();
				bonusRollLayout.animate().y(layoutTop);
			}
        	game.myRollDetail = String.valueOf(lastRoll);
		} else {			
			game.myRollDetail = game.myRollDetail +  String.valueOf(lastRoll);
		}
	}
		
	@Override
	protected void animateTheirTurn() {
		// The argument is ignored; this only hides the big die before the pig animation starts.
		setButtonsVisibility(View.INVISIBLE);
		setPigState(View.VISIBLE);
	}
	
	@Override
	protected void startTheirTurn() {
		// The player's slot count is saved before rollCount is reset, so clearDiceRunnable can
		// blank those slots after the delay.
		savedRollCount = rollCount;
		rollCount = 0;
		handler.postDelayed(clearDiceRunnable, 400);
		game.myRollDetail = "";
				
		if (!game.myTurn) {
			PigRoundDTO rd = new PigRoundDTO(game.roundCount);
			rd.setUserStartedScore(String.valueOf(rollScore));
			pigGame.getRounds().add(rd);
			refreshRoundList();
		} else {  
			pigGame.getRounds().get(pigGame.getRounds().size() - 1).setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
			refreshRoundList();
		}
		
		// computerRoll needs the round record added above, because it writes the invited score of
		// the last round. It also sets myTurn back to true. Playback of the rolls only starts
		// later, from startComputerRolls.
		if (!game.myTurn) {
			theirTurn = true;
			handler.postDelayed(endTurnRunnable, 750);					
			computerRoll();
			Log.e(TAG,"Computer roll = "+game.theirRollDetail);
			startComputerRolls();
		} 
	}
	
	/**
	 * Start playing back the computer's rolls one by one
	 */
	private void startComputerRolls() {
		turnTotal = 0;
		// The first roll is played 3000 ms after the turn starts, leaving time for the pig
		// animation.
		rollParts = game.theirRollDetail.split(",");
		rollIndex = 0;
		currentRoll = 0;
		handler.postDelayed(nextRollRunnable, 3000);
	}
	
	private void computerRoll() {
		// myTurnScore holds the computer's turn score, and the local rollCount shadows the
		// inherited field, so the player's count is untouched. The pre-increment makes the first
		// shouldRollAgain call see 1, so the computer always rolls at least once. For example,
		// starting at 40 and rolling 5, 4, then 1 gives the detail "5,4,1", a turn score of 0 and
		// a total back at 40.
		long myTurnScore = 0;
		long rollCount = 0;
		long theirTotalScore = game.theirTotalScore;
		game.theirRollDetail = "";

		while (shouldRollAgain(++rollCount, myTurnScore, theirTotalScore)) {
			int roll = DiceUtils.randomInt(1, 6);
			String sep = "";
			if (!game.theirRollDetail.isEmpty()) {
				sep = ",";
			}
			game.theirRollDetail = game.theirRollDetail+sep+String.valueOf(roll);
			if (roll == 1) {
				theirTotalScore -= myTurnScore;
				myTurnScore = 0;
				break;
			} else {
				myTurnScore += roll;
				theirTotalScore += roll;
			}
		}
		// Writes the outcome to both the Game object and pigGame before the animated playback
		// shows it.
		game.theirLastRoundScore = myTurnScore;
		game.theirTotalScore = theirTotalScore;
		pigGame.getRounds().get(pigGame.getRounds().size() - 1).setUserInvitedScore(String.valueOf(myTurnScore));
		pigGame.setUserInvitedTotalScore(theirTotalScore);

		game.myTurn = true;
		handler.post(resetTurnRunnable);
	}
	
	/**
	 * The rules are checked in order. The first roll always happens. The computer stops once its
	 * total is at least 100 and not below mine. From the third roll on, and only while my total is
	 * under 100 or the turn score has reached my total, the highest threshold reached picks the
	 * factor. For example, a turn score of 22 on roll 3 against my 50 uses shouldRollAt20. Below
	 * 10 points the computer always rolls again.
	 */
	private boolean shouldRollAgain(long rollCount, long turnScore, long theirTotalScore) {

		if (rollCount == 1)
			return true;
		if (theirTotalScore >= 100 && theirTotalScore >= game.myTotalScore)
			return false;
		if ((game.myTotalScore < 100 || turnScore >= game.myTotalScore) && rollCount >= 3) {
			if (turnScore >= 40)
				return shouldRollAt40();
			else if (turnScore >= 30)
				return shouldRollAt30();
			else if (turnScore >= 20)
				return shouldRollAt20();
			else if (turnScore >= 15)
				return shouldRollAt15();
			else if (turnScore >= 10)
				return shouldRollAt10();
				
		}
		return true;
	}
	
	private boolean shouldRollAt10() {
		// A factor of 1 returns true without drawing a random number. The same holds at 15 and 20,
		// but not at 30 or 40, which always draw.
		return (factorAt10 == 1 || DiceUtils.randomInt(1, factorAt10) == 1);
	}
	
	private boolean shouldRollAt15() {
		return (factorAt15 == 1 || DiceUtils.randomInt(1, factorAt15) == 1);
	}
	
	private boolean shouldRollAt20() {
		return (factorAt20 == 1 || DiceUtils.randomInt(1, factorAt20) == 1);
	}
	private boolean shouldRollAt30() {
		return DiceUtils.randomInt(1, factorAt30) == 1;
	}	
	
	private boolean shouldRollAt40() {
		return DiceUtils.randomInt(1, factorAt40) == 1;
	}

	@Override
	protected void nextTurn() {
		rollScore = (int) game.myLastRoundScore;
		String detail =  game.myRollDetail;
		rollCount = detail.length();
		int lastRoll = 0;
		for (int i = 0; i < rollCount; i++) {
			lastRoll = Character.getNumericValue(detail.charAt(i));
			showRollDie(i+1, lastRoll);
		}
		if (lastRoll == 1 && game.bonusGame && !game.usedBonusRoll) {
			pendingLayout = true;
		}
	}
	
	/**
	 * Show the die with a roll by roll detail history of the round
	 * 
	 * @param roll 
	 * @param dieValue
	 */
	private void showRollDie(int roll, int dieValue) {
   		// Like the computer's playback, this is capped at 20 slots, and it uses the player's dice
   		// set.
   		if (roll <= 20) {
	   		String rollId = "roll_" + roll;
	    	ImageView item = (ImageView) findViewById(getResources().getIdentifier(rollId, "id", getPackageName()));
	    	String imageName = app.diceName + dieValue + "_60";
	    	ResourceImageSize load1 = new ResourceImageSize(getResources().getIdentifier(imageName, "drawable", getPackageName()),200,200);
	    	store.loadImage(load1, item);
   		}
	}
	
	private void showHoldLabel() {
		String label = resources.getString(R.string.hold);
		holdButton.setText(label);
	}
	
	private void showHoldScore(int score) {
		// A score of 0 or less shows the plain Hold label instead of the formatted "hold_score"
		// text.
		if (score > 0) {
			String label = resources.getString(R.string.hold_score, Integer.valueOf(score));
			holdButton.setText(label);
		} else {
			showHoldLabel();
		}
	}
	
	private void initAnimations() {
		// The ViewTargetAccessor is registered for ViewTarget, which both roll animations use as
		// their tween target.
		frameClock = new tween.TweenEngine();
		startFrameTimer();
		tween.Tween.registerAccessor(ViewTarget.class, new ViewTargetAccessor());
	}
	
	/**
	 * Drive the tween manager about every 16 ms while running
	 */
	private void startFrameTimer() {
		new Thread(new Runnable() {
			private long lastMillis = -1L;

			@Override
			public void run() {
				// The first pass only records the time. Each later pass sends the seconds since
				// the previous pass to the UI thread, about 0.016 plus the loop's own time. An
				// interrupted sleep is ignored, and the loop ends on the first pass after running
				// becomes false.
				while (running) {
					if (lastMillis > 0L) {
						long currentTimeMillis = System.currentTimeMillis();
						final float delta = (currentTimeMillis - lastMillis) / 1000.0F;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								frameClock.advance(delta);
							}
						});
						lastMillis = currentTimeMillis;
					} else {
						lastMillis = System.currentTimeMillis();
					}
					try {
						Thread.sleep(16L);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}
	
	private void stopFrameTimer() {
		running = false;
	}
	
	private void resumeFrameTimer() {
		// running starts true, and initAnimations has already started a thread. So the first
		// onResume starts nothing new, and only a resume after onPause starts a fresh thread.
		if (!running) {
			running = true;
			startFrameTimer();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeFrameTimer();
		setDiceTheme();
		// The dice theme and the opponent's factors are reloaded on every resume, before any
		// computer turn can use them.
		loadRollAgainFactors();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    stopFrameTimer();
	}
	
	@Override
	protected void stopTimers() {
		// The same players are released again in onDestroy.
		SoundHelper.releasePlayer(squealPlayer);
		SoundHelper.releasePlayer(snortPlayer);
	}

	@Override
	protected void showTheirRoll() {
		// The squeal needs both the general sound setting and the pig squeal setting to be on.
		if (app.soundOn && app.pigSquealOn) {
			SoundHelper.playSound(squealPlayer);
		}
	}
	
	@Override
	protected void playIntroSound() {		
	    // The players must exist before updateScores or showTheirRoll use them. For opponent ids 5
	    // and 6, the end of a squeal queues stopSoundRunnable2 after 100 ms, but only when my last
	    // round scored 0.
	    squealPlayer = MediaPlayer.create(this, R.raw.squeal);	  
		snortPlayer = MediaPlayer.create(this, R.raw.snort);	  		
		if (game.theirUserID == 5 || game.theirUserID == 6) {
			squealPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
			    	if (game.myLastRoundScore == 0) {
			    		handler.postDelayed(stopSoundRunnable2, 100);
			    	}
			    }
			});
		}
	}
	
	@Override
	protected void prepareBonusRoll() {
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);		
		setButtonsVisibility(View.INVISIBLE);
	}

	@Override
	protected void animateOpponentTurn() {
		if (app.pigSquealOn) {	
			if (game.myTotalScore < 100) {
	 			playRandomBadRoll();
			} else {
				SoundHelper.playSound(specialSound2);
			}
		}
	}

	@Override
	protected void showRollAnimation() {
		if (app.pigSquealOn) {	
			// The special sound plays only when their total is at least 100 and differs from mine;
			// otherwise the normal roll sound plays.
			if (game.theirTotalScore < 100) {
				playRollSound();
			} else if (game.theirTotalScore == game.myTotalScore) {
				playRollSound();
			} else {
				SoundHelper.playSound(specialSound1);
			}
		}
	}
	
	@Override
	protected void showNextGameDelay() {
		setPigState(View.INVISIBLE);
	}

	@Override
	protected void selectDie(int dieValue) {

	}

	@Override
	protected void showRollDelayed() {
		showHoldLabel();
		// afterRollRunnable is posted first, and finishTurnRunnable follows 100 ms later.
		handler.post(afterRollRunnable);
		handler.postDelayed(finishTurnRunnable, 100);
	}

	@Override
	protected void showPossibleMoves() {

	}

	@Override
	protected void showOpenSpots() {

	}

	@Override
	protected void showScoreDialog(View view) {
	
	}

	@Override
	protected void startRound() {
    	// Draws my latest roll into slot rollCount, up to slot 20, before resumeRound decides what
    	// the roll means.
    	if (rollCount <= 20) {
	   		String rollId = "roll_" + rollCount;
	    	ImageView item = (ImageView) findViewById(getResources().getIdentifier(rollId, "id", getPackageName()));
	    	String imageName = app.diceName + lastRoll + "_60";
	    	ResourceImageSize load1 = new ResourceImageSize(getResources().getIdentifier(imageName, "drawable", getPackageName()),200,200);
	    	store.loadImage(load1, item);
    	}
    	resumeRound();
	}
	
	@Override
	protected void resetDice() {
		showHoldLabel();
		// When a bonus roll is still available, the three steps run sooner (100, 100 and 1600 ms)
		// than the usual 1000, 1000 and 2500 ms. In both cases resetTurnRunnable comes last.
		if (game.bonusGame && !game.usedBonusRoll && app.gold > 0) {
			handler.postDelayed(delayedNextRunnable, 100);
			handler.postDelayed(finishTurnRunnable, 100);
			handler.postDelayed(resetTurnRunnable, 1600);
		} else {	
			handler.postDelayed(delayedNextRunnable, 1000);
			handler.postDelayed(finishTurnRunnable, 1000);
			handler.postDelayed(resetTurnRunnable, 2500);
		}

	}
	
	@Override
	protected void setButtonsVisibility(int visible) {
		// Whatever visibility is passed, this only hides the big die by zeroing its alpha.
		diceImage.setAlpha(0f);	
	}

	protected void setPigState(int state) {
		// INVISIBLE stops and hides the pig; any other value shows it and restarts its animation.
		if (state == View.INVISIBLE) {
			pigImage.clearAnimation();
			pigImage.setVisibility(View.INVISIBLE);
		} else {
			pigImage.setVisibility(View.VISIBLE);
			pigImage.startAnimation(pigAnimation);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class RoundAdapter extends ArrayAdapter<PigRoundDTO> {

		public RoundAdapter(Context context) {
			// Passes 0 as the layout resource because getView inflates pig_round_item itself.
			super(context, 0);
		}   	

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view;
	        final RoundViewHolder holder;
	        // Recycled rows reuse the holder stored in their tag, so findViewById runs only once
	        // per inflated row.
	        if (convertView == null) {
	        	view = inflater.inflate(R.layout.pig_round_item, null);
	            holder = new RoundViewHolder(view);
	            view.setTag(holder);
	        } else {
	        	view = convertView;
	            holder = (RoundViewHolder) view.getTag();
	        }
	        
	        final PigRoundDTO item = getItem(position);	    
            holder.bind(item);	        
	        return view;
	    }
	}
	
	class RoundViewHolder {
		
		private TextView roundText;
		private TextView theirScoreboardButton;
		private TextView myRoundScore;
		private TextView theirRoundScore;

		private ImageView youWonImage;
		private ImageView theyWonImage;
		private ImageView youPiggedImage;
		private ImageView theyPiggedImage;

		public RoundViewHolder(View view) {
			
			myRoundScore = (TextView) view.findViewById(R.id.my_round_score);
			myRoundScore.setTypeface(app.fontGrobold);
			theirRoundScore = (TextView) view.findViewById(R.id.their_round_score);
			theirRoundScore.setTypeface(app.fontGrobold);
			roundText = (TextView) view.findViewById(R.id.round_text);
			roundText.setTypeface(app.fontGrobold);

			theyWonImage = (ImageView) view.findViewById(R.id.image_they_won);
			youWonImage = (ImageView) view.findViewById(R.id.image_you_won);
			theyPiggedImage = (ImageView) view.findViewById(R.id.image_they_pigged);
			youPiggedImage = (ImageView) view.findViewById(R.id.image_you_pigged);
			
			theirScoreboardButton = (TextView) view.findViewById(R.id.select_their_scoreboard_button);
			theirScoreboardButton.setTypeface(app.fontGrobold);
		}

		public void bind(final PigRoundDTO item) {
			
			// A round with neither score set returns before touching any view.
			if (item.getUserInvitedScore().equalsIgnoreCase("-") && item.getUserStartedScore().equalsIgnoreCase("-")) {
					return ;
			}
            String roundTextIs = String.format(resources.getString(R.string.round_number), item.getRound());
	        roundText.setText(roundTextIs);
	        roundText.setVisibility(View.VISIBLE);
	        
	        myRoundScore.setVisibility(View.VISIBLE);
	        theirRoundScore.setVisibility(View.VISIBLE);
	        
	        youPiggedImage.setVisibility(View.INVISIBLE);
	        theyPiggedImage.setVisibility(View.INVISIBLE);
	        youWonImage.setVisibility(View.INVISIBLE);
	        theyWonImage.setVisibility(View.INVISIBLE);
	        theirScoreboardButton.setVisibility(View.INVISIBLE);

	        String myText = "";
	        String theirText = "";
	        
	        // When the game was loaded (resumed), the started score is mine and the invited score
	        // is theirs; in a local game the two are swapped. A score of "0" shows the pigged
	        // image in place of the number. A score of "-" changes the spoken text to say that
	        // side has not scored yet.
	        if (resumed) {
		        myRoundScore.setText(item.getUserStartedScore());
		        theirRoundScore.setText(item.getUserInvitedScore());
		        myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_scored)+" "+ myRoundScore.getText();
		        theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_scored)+" "+ theirRoundScore.getText();
		        if (item.getUserStartedScore().equalsIgnoreCase("0")) {
			        youPiggedImage.setVisibility(View.VISIBLE);
			        myRoundScore.setVisibility(View.GONE);		        
			        myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_pigged);		        	
		        }
		        if (item.getUserStartedScore().equalsIgnoreCase("-")) {
					myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_have_not_scored);
		        }
		        if (item.getUserInvitedScore().equalsIgnoreCase("0")) {
			        theyPiggedImage.setVisibility(View.VISIBLE);
			        theirRoundScore.setVisibility(View.GONE);
			        theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_pigged);
		        }
		        if (item.getUserInvitedScore().equalsIgnoreCase("-")) {
					theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_has_not_scored);
		        }
	        } else {
		        myRoundScore.setText(item.getUserInvitedScore());
		        theirRoundScore.setText(item.getUserStartedScore());
		        myRoundScore.setText(item.getUserInvitedScore());
		        myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_scored)+" "+ myRoundScore.getText();
		        theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_scored)+" "+ theirRoundScore.getText();
		        if (item.getUserInvitedScore().equalsIgnoreCase("0")) {
			        youPiggedImage.setVisibility(View.VISIBLE);
			        myRoundScore.setVisibility(View.INVISIBLE);		        
			        myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_pigged);		        	
		        }
		        if (item.getUserInvitedScore().equalsIgnoreCase("-")) {
					myText = resources.getString(R.string.vo_you)+ " "+resources.getString(R.string.vo_have_not_scored);
		        }
		        if (item.getUserStartedScore().equalsIgnoreCase("0")) {
			        theyPiggedImage.setVisibility(View.VISIBLE);
			        theirRoundScore.setVisibility(View.INVISIBLE);
			        theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_pigged);
		        }
		        if (item.getUserStartedScore().equalsIgnoreCase("-")) {
					theirText = resources.getString(R.string.vo_player_two)+ " "+resources.getString(R.string.vo_has_not_scored);
		        }
		        // The button to view their roll detail appears only in the local path, on the one
		        // round refreshRoundList gave the detail to.
		        if (item.getTheirRollDetail() != null) {
		        	theirScoreboardButton.setVisibility(View.VISIBLE);
		        }
	        }
	        // The spoken description joins the round number with both players' results.
	        roundText.setContentDescription(roundTextIs+" "+myText+" "+theirText);
	        
			// A winner is marked only when both scores are numbers. For example, when resumed,
			// started 12 against invited 7 shows youWonImage. Equal scores show neither image.
			if (!item.getUserInvitedScore().equalsIgnoreCase("-") && 
				!item.getUserStartedScore().equalsIgnoreCase("-")) { 
				int startedScore = Integer.parseInt(item.getUserStartedScore());
				int invitedScore = Integer.parseInt(item.getUserInvitedScore());
				if (startedScore > invitedScore) {
					if (resumed)
						youWonImage.setVisibility(View.VISIBLE);
					else
						theyWonImage.setVisibility(View.VISIBLE);
				}
				else if (invitedScore > startedScore) {
					if (resumed)
						theyWonImage.setVisibility(View.VISIBLE);
					else
						youWonImage.setVisibility(View.VISIBLE);
				}
	        }
		}
	}
	
	protected void loadGame() {
		if (game.gameDetails != null) {
			localGame = false;
			try {		
				ObjectMapper mapper = new ObjectMapper();
				// Unknown JSON properties are ignored, so extra fields in the stored details do
				// not fail parsing.
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				pigGame = mapper.readValue(game.gameDetails, PigGameDTO.class);
				game.roundCount = pigGame.getRounds().size();
				Log.e(TAG,game.gameDetails);	
				resumed = true;
				if (game.myTurn) {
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
			localGame = true;
			// A new local game starts an empty PigGameDTO that records only the opponent's
			// username.
			pigGame = new PigGameDTO();
			pigGame.setUserInvited(game.theirUsername);
		}
	}
	
    @Override
	protected String buildGameDetails() {
		// Returns null if serialization throws; the exception is only printed.
		String gameDetails = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			gameDetails = mapper.writeValueAsString(pigGame);			
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	return gameDetails;
	}
}
