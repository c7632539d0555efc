/*
 * Runs a dice tournament round by round: each round rolls five dice, the player holds dice after
 * each roll, and the banked total becomes that round's score, shown in a three-column grid of
 * rounds. Saved game JSON is parsed into a fixed-length array of rounds, with played scores first
 * and "-" for unplayed ones. After each hold, the array is joined back into a comma-separated
 * string and written into the game's JSON details. Scoring counts each face at its value except
 * threes, which count zero, while five of a kind other than threes gives a negative total.
 * Bonus-roll visibility is driven by fade animations and posted runnables that share the
 * bonusVisible flag.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.ThreesTournamentDTO;
import com.zalvito.fenrevo.dto.dice.ThreesTournamentRoundDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;

/**
 * Fills the round-flow hooks of the five-dice tournament base class; many of the hooks are empty
 * because this game does not use them.
 */
public class ThreesTournamentActivity extends BaseFiveDiceTournamentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parsed tournament JSON; its rounds string is rewritten from the rounds array each time a
	 * round is recorded.
	 */
	private ThreesTournamentDTO tournamentDetails = null;
	/**
	 * One entry per tournament round, sized from game.tournamentRoundCount; each score is a number
	 * string or "-" if the round is not played yet.
	 */
	private ThreesTournamentRoundDTO[] rounds;
	private RoundAdapter roundAdapter;
	
	private ListView roundList;
	
	
	private MediaPlayer clickSound, blipSound;
	
	private Animation fadeInAnimation, fadeOutAnimation;
	
	/**
	 * Value strings of the currently held dice, indexed die number minus one; toggleDie writes
	 * into it, so it must be allocated first, which happens in resetRoundDice or in onCreate for a
	 * local save.
	 */
	private String[] heldDice;
	/**
	 * pendingScore is the score of the currently held dice not yet added to rollScore; heldCount
	 * is how many dice are held right now.
	 */
	private int pendingScore = 0, heldCount = 0;
	/**
	 * Set when the fade-in starts and cleared when the fade-out starts, so toggleDie can tell
	 * whether the bonus button is showing.
	 */
	private boolean bonusVisible = false;
	
	public ThreesTournamentActivity(){
		// Builds a bonus-hiding runnable that is never posted
		new Runnable(){
			@Override
			public void run(){
				bonusRollView.setVisibility(View.GONE);
				bonusRollView.setEnabled(false);
			}
		};
	}
	
	/**
	 * Scores all five dice at once: faces add their value, threes add nothing, and five of a kind
	 * of any non-three face replaces the sum with a negative total. Example: 3,3,5,1,6 gives
	 * 0+0+5+1+6 = 12, while five fours give -20 instead of 20.
	 */
	private int calculateScore(){
		List<Integer> scoringDice = new ArrayList<Integer>();
		int total = 0;
		int numberOfOnes = 0;
		int numberOfTwos = 0;
		int numberOfThrees = 0;
		int numberOfFours = 0;
		int numberOfFives = 0;
		int numberOfSixes = 0;
		
		
		scoringDice.add(die1Value);
		scoringDice.add(die2Value);
		scoringDice.add(die3Value);
		scoringDice.add(die4Value);
		scoringDice.add(die5Value);
		for(Integer dieValue : scoringDice){
			switch(dieValue){
				case 1:{
					++numberOfOnes;
					break;
				}
				case 2:{
					++numberOfTwos;
					break;
				}
				case 3:{
					++numberOfThrees;
					break;
				}
				case 4:{
					++numberOfFours;
					break;
				}
				case 5:{
					++numberOfFives;
					break;
				}
				case 6:{
					++numberOfSixes;
					break;
				}
			}
		}
		total = numberOfOnes * 1;
		total += numberOfTwos * 2;
		total += numberOfThrees * 0;
		total += numberOfFours * 4;
		total += numberOfFives * 5;
		total += numberOfSixes * 6;
		
		// The dice are counted a second time, leaving threes uncounted, only to test for five of a
		// kind; an all-threes roll keeps its sum of 0.
		scoringDice.clear();
		scoringDice.add(die1Value);
		scoringDice.add(die2Value);
		scoringDice.add(die3Value);
		scoringDice.add(die4Value);
		scoringDice.add(die5Value);
		
		numberOfOnes = 0;
		numberOfTwos = 0;
		numberOfThrees = 0;
		numberOfFours = 0;
		numberOfFives = 0;
		numberOfSixes = 0;
		
		for(Integer dieValue : scoringDice){
			switch(dieValue){
				case 1:{
					++numberOfOnes;
					break;
				}
				case 2:{
					++numberOfTwos;
					break;
				}
				case 4:{
					++numberOfFours;
					break;
				}
				case 5:{
					++numberOfFives;
					break;
				}
				case 6:{
					++numberOfSixes;
					break;
				}
			}
		}
		
		//All Ones
		if(numberOfOnes == 5){
			total = -5;
		} else if(numberOfTwos == 5){
			//All Twos
			total = -10;
		} else if(numberOfFours == 5){
			//All Fours
			total = -20;
		} else if(numberOfFives == 5){
			//All Fives
			total = -25;
		} else if(numberOfSixes == 5){
			//All Sixes
			total = -30;
		}
		return total;
	}
	
	/**
	 * Loads the two bonus-button fades; after this runs, startAnimation on either fade also keeps
	 * bonusVisible and the button's enabled state in step.
	 */
	private void setupAnimations(){
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				bonusVisible = true;
			}
			
			@Override 
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation){
				bonusRollView.setEnabled(true);
			}
		});
		
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				bonusVisible = false;
				bonusRollView.setEnabled(false);
			}
			
			@Override 
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation){
				// The animation is cleared before hiding, so the finished fade does not keep
				// drawing on the view after it is set to GONE.
				bonusRollView.clearAnimation();
				bonusRollView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Rebuilds the grid rows from the rounds array, three rounds per row, and renumbers each round
	 * 1..n in array order. A final partial row keeps null slots, which bindRounds hides. Example:
	 * 7 rounds give rows [1,2,3], [4,5,6], [7,null,null].
	 */
	private void refreshRounds(){
		int positionStop = 0;
		long roundsToDisplay = game.roundCount, rowNumber = 0, elementPosition = 0;
		ThreesTournamentRoundDTO[] rowRounds;
		
		// Notifications are turned off while the rows are re-added, then the list is refreshed
		// once by notifyDataSetChanged below.
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();
		rowRounds = new ThreesTournamentRoundDTO[3];
		
		
		for(ThreesTournamentRoundDTO round : rounds){
			round.setRound(++elementPosition);
			rowRounds[positionStop++] = round;
			if(positionStop >= 3){
				roundAdapter.add(rowRounds);
				positionStop = 0;
				rowRounds = new ThreesTournamentRoundDTO[3];
			}
		}
		if(positionStop < 3 && positionStop > 0){
			roundAdapter.add(rowRounds);
		}
		roundAdapter.notifyDataSetChanged();
		
		// Scrolls only when the round count is a multiple of three. Example: roundCount 6 scrolls
		// to row index 2, the first row past rounds 4 to 6.
		rowNumber = roundsToDisplay / 3;
		if(roundsToDisplay % 3 == 0){
			roundList.smoothScrollToPosition((int) rowNumber);
		}
	}
	
	/**
	 * Scores only dice that are both held and enabled, using the same face values as
	 * calculateScore. The five-of-a-kind penalty applies only when all five dice are held, and
	 * then it checks all five values whether or not their views are enabled.
	 */
	private int calculateHeldScore(){
		List<Integer> scoringDice = new ArrayList<Integer>();
		int total = 0;
		int numberOfOnes = 0;
		int numberOfTwos = 0;
		int numberOfThrees = 0;
		int numberOfFours = 0;
		int numberOfFives = 0;
		int numberOfSixes = 0;
		
		if(die1View.isEnabled() && die1Held){
			scoringDice.add(die1Value);
		}
		if(die2View.isEnabled() && die2Held){
			scoringDice.add(die2Value);
		}
		if(die3View.isEnabled() && die3Held){
			scoringDice.add(die3Value);
		}
		if(die4View.isEnabled() && die4Held){
			scoringDice.add(die4Value);
		}
		if(die5View.isEnabled() && die5Held){
			scoringDice.add(die5Value);
		}
		for(Integer dieValue : scoringDice){
			switch(dieValue){
				case 1:{
					++numberOfOnes;
					break;
				}
				case 2:{
					++numberOfTwos;
					break;
				}
				case 3:{
					++numberOfThrees;
					break;
				}
				case 4:{
					++numberOfFours;
					break;
				}
				case 5:{
					++numberOfFives;
					break;
				}
				case 6:{
					++numberOfSixes;
					break;
				}
			}
		}
		total = numberOfOnes * 1;
		total += numberOfTwos * 2;
		total += numberOfThrees * 0;
		total += numberOfFours * 4;
		total += numberOfFives * 5;
		total += numberOfSixes * 6;
		
		if(die1Held && die2Held && die3Held && die4Held && die5Held){
			scoringDice.clear();
			scoringDice.add(die1Value);
			scoringDice.add(die2Value);
			scoringDice.add(die3Value);
			scoringDice.add(die4Value);
			scoringDice.add(die5Value);
			
			numberOfOnes = 0;
			numberOfTwos = 0;
			numberOfThrees = 0;
			numberOfFours = 0;
			numberOfFives = 0;
			numberOfSixes = 0;
			
			for(Integer dieValue : scoringDice){
				switch(dieValue){
					case 1:{
						++numberOfOnes;
						break;
					}
					case 2:{
						++numberOfTwos;
						break;
					}
					case 4:{
						++numberOfFours;
						break;
					}
					case 5:{
						++numberOfFives;
						break;
					}
					case 6:{
						++numberOfSixes;
						break;
					}
				}
			}
			
			//All Ones
			if(numberOfOnes == 5){
				total = -5;
			} else if(numberOfTwos == 5){
				//All Twos
				total = -10;
			} else if(numberOfFours == 5){
				//All Fours
				total = -20;
			} else if(numberOfFives == 5){
				//All Fives
				total = -25;
			} else if(numberOfSixes == 5){
				//All Sixes
				total = -30;
			}
		}
		return total;
	}
	
	private void showHoldLabel(){
		String labelText = resources.getString(R.string.hold);
		holdButton.setText(labelText);
	}
	
	private void showHoldScore(int totalScore){
		String labelText = resources.getString(R.string.hold_score, totalScore);
		holdButton.setText(labelText);
	}
	
	/**
	 * game.roundCount is the 1-based number of the round in play, so round 3 writes its score into
	 * rounds[2].
	 */
	private void recordRoundScore(){
		long lastRoundId = game.roundCount;
		rounds[(int) lastRoundId - 1].setScore(String.valueOf(rollScore));
	}
	
	@Override
	protected void resetRoundState(){}
	
	@Override
	protected void resetDice(){
		holdButton.setEnabled(false);
		showHoldScore((int) game.myLastRoundScore);
		rollScore = (int) game.myLastRoundScore;
		rollCount = (int) game.numRolls;
		restoreRollState();

		// The bonus button is shown at once, without a fade, for a bonus game whose re-roll is
		// unused and which is not local play.
		if(game.bonusGame && !game.usedBonusRoll && !game.localPlay){
			bonusRollView.setEnabled(true);
			bonusRollView.setVisibility(View.VISIBLE);
			bonusVisible = true;
		}
	}
	
	@Override
	protected void initSpeech(){
		// Players from an earlier call are released before new ones are created, so repeated calls
		// do not leave old players open.
		if(clickSound != null) clickSound.release();
		if(blipSound != null) blipSound.release();
		clickSound = MediaPlayer.create(this, R.raw.click);
		blipSound = MediaPlayer.create(this, R.raw.play_blip);
	}
	
	@Override
	protected void refreshBoard(){}
	
	@Override
	protected void initViews(Bundle savedInstanceState){
		super.initViews(savedInstanceState);
		possibleMovesButton.setVisibility(View.GONE);
		roundList = (ListView) findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);
		roundList.setAdapter(roundAdapter);
		roundList.setOnItemClickListener(this);
		roundList.setDivider(null);
		roundList.setDividerHeight(0);
		roundList.setSelector(android.R.color.transparent);
		roundList.setBackgroundColor(getResources().getColor(R.color.dw_dark_blue));
		
		
		bonusRollView = findViewById(R.id.button_roll_bonus);
		bonusRollView.setBackgroundResource(R.drawable.re_roll_button);
		TextView bonusRollText = (TextView)findViewById(R.id.bonus_roll_text);
		bonusRollText.setTypeface(app.fontGrobold);
		bonusRollText.setText(com.zalvito.fenrevo.R.string.re_roll);
		int lColor = getResources().getColor(R.color.yatzy);
		bonusRollText.setTextColor(lColor);
		TextView oneGoldBonusText = (TextView)findViewById(R.id.one_gold_bonus_text);
		oneGoldBonusText.setTypeface(app.fontGrobold);
		oneGoldBonusText.setTextColor(lColor);
		bonusRollView.setOnClickListener(this);
		
		TextView watermarkView = (TextView) findViewById(R.id.watermark_text);
		watermarkView.setVisibility(View.GONE);
		
		// Depends on loadGameDetails having filled rounds before this runs, which onCreate ensures
		// by calling it first.
		if(rounds.length > 0){
			refreshRounds();
		}
	}
	
	/**
	 * Parses game.gameDetails into tournamentDetails and builds the rounds array from its
	 * comma-separated scores. Example: rounds "12,7" with a tournament of 5 gives scores 12, 7, -,
	 * -, - and roundCount 3, the next round to play. It also loads the saved roll state, or starts
	 * a fresh one when none is stored. Parse errors are only printed, so the fields keep whatever
	 * was assigned before the failure.
	 */
	protected void loadGameDetails(){
		ObjectMapper objectMapper = new ObjectMapper();

        // Unknown JSON fields are skipped instead of making readValue throw.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try{
        	if(game.gameDetails != null){
        		tournamentDetails = objectMapper.readValue(game.gameDetails, ThreesTournamentDTO.class);
    			// A null rounds string means nothing has been played: an empty array, so
    			// roundCount becomes 1.
    			String[] roundScores = tournamentDetails.getRounds() != null
    					? tournamentDetails.getRounds().split(",") : new String[0];
    			game.roundCount = roundScores.length + 1;
    			rounds = new ThreesTournamentRoundDTO[(int) game.tournamentRoundCount];
    			for(int s = 0; s < game.tournamentRoundCount; ++s){
    				ThreesTournamentRoundDTO thisRound = new ThreesTournamentRoundDTO();
    				thisRound.setRound(s + 1);
    				if(s < roundScores.length){
    					thisRound.setScore(roundScores[s]);
    				} else {
    					thisRound.setScore("-");
    				}
    				rounds[s] = thisRound;
    			}
    		} else {
    			// Without saved details every round starts as "-", and roundCount is left as the
    			// game record holds it.
    			tournamentDetails = new ThreesTournamentDTO();
    			rounds = new ThreesTournamentRoundDTO[(int) game.tournamentRoundCount];
    			for(int s = 0; s < game.tournamentRoundCount; ++s){
    				ThreesTournamentRoundDTO thisRound = new ThreesTournamentRoundDTO();
    				thisRound.setRound(s + 1);
    				thisRound.setScore("-");
    				rounds[s] = thisRound;
    			}
    		}
        	if(game.localRollState != null && !game.localRollState.isEmpty()){
        		rollState = objectMapper.readValue(game.localRollState, FarkleRollStateDTO.class);
        	} else {
        		rollState = new FarkleRollStateDTO();
        	}
		} catch (JsonParseException jpe){
			jpe.printStackTrace();
		}catch (JsonMappingException jme) {
			jme.printStackTrace();
		} catch(NumberFormatException nfe){
			nfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	@Override
	protected String buildGameDetails(){
		String jsonDetails = null;
		int roundx = 0;
		String roundScores = null;
		for(ThreesTournamentRoundDTO thisRound : rounds){
			thisRound.getScore();
			// Scores are filled in order, so the first "-" marks the end of the played rounds.
			if(thisRound.getScore().equalsIgnoreCase("-")){
				break;
			} else {
				if(roundx == 0){
					roundScores = thisRound.getScore();
				} else {
					roundScores += "," + thisRound.getScore();
				}
				++roundx;
			}
		}
		tournamentDetails.setRounds(roundScores);
		try {
			final ObjectMapper objectMapper = new ObjectMapper();
			jsonDetails = objectMapper.writeValueAsString(tournamentDetails);
		} catch (JsonGenerationException jge) {
			jge.printStackTrace();
		} catch (JsonMappingException jme) {
			jme.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return jsonDetails;
	}
		
	@Override
	protected void saveState(){
		
	}
	
	@Override
	protected void hideDiceDetails(){}
	
	@Override
	protected void clearHoldState(){
		saveRollState();
		game.myRollDetail = getDiceValuesKey();
		rollScore += pendingScore;
		recordRoundScore();
		game.gameDetails = buildGameDetails();
		
		heldDice = null;
		prepareRoll();
		if(app.soundOn){
			blipSound.start();
		}
	}
	
	@Override
	protected void resetRoundDice(){
		rollScore += pendingScore;
		game.myLastRoundScore = rollScore;
		pendingScore = 0;
		heldCount = 0;
		
		// A fresh array for each roll, so toggleDie never sees held values from the previous roll.
		heldDice = new String[5];
		rollUnheldDice();
		
		saveRollState();
		updateDiceEnabled();
		scheduleDieReveals();
		
		int scoreThisRoll = calculateScore();
		
		// A score can only be 0 or below when all dice are threes or they are five of a kind, so
		// the firework fires only for those rolls.
		if(scoreThisRoll <= 0){
			fireworkScoreText.setText(String.valueOf(scoreThisRoll));
			handler.postDelayed(fireworkRunnable, 750l);
		} 
		
		if(scoreThisRoll == 0){
			DiceUtils.awardMedal("medalthreesallthrees", 0);
		} else if(scoreThisRoll == -20){
			DiceUtils.awardMedal("medalthreesallfours", 0);
		} else if(scoreThisRoll == -25){
			DiceUtils.awardMedal("medalthreesallfives", 0);
		} else if(scoreThisRoll == -30){
			DiceUtils.awardMedal("medalthreesallsixes", 0);
		}
		
		game.myRollDetail = getDiceValuesKey();
		
		// The bonus button fades in after 600 ms, only if the re-roll is unused and the player has
		// gold.
		if(game.bonusGame && !game.usedBonusRoll && app.gold > 0){
			handler.postDelayed(showBonusRunnable, 600l);
		}
	}
	
	/**
	 * Made visible before the fade starts, because an animation on a GONE view is not drawn.
	 */
	final Runnable showBonusRunnable = new Runnable(){
		@Override
		public void run(){
			bonusRollView.setVisibility(View.VISIBLE);
			bonusRollView.startAnimation(fadeInAnimation);
		}
	};
	
		
	@Override
	protected void resetBonusState(){
		game.usedBonusRoll = true;
		if(!hasUnlimitedGold){
			game.myBonusRolls = 1;
		}
		
		bonusRollView.setEnabled(false);
		bonusRollView.startAnimation(fadeOutAnimation);	
	}
	
	@Override
	protected void showScoreExplanation(View anchor){}
	
	@Override
	protected void finishRoll(){
		String[] roundScores = tournamentDetails.getRounds().split(",");
		game.roundCount = roundScores.length;
	}
	
	@Override
	protected void showPossibleMoves(){}
	
	@Override
	protected void clearRound(){
		refreshRounds();
		rollButton.setEnabled(false);
		setFinishedState(8);
		
		showEntryFinishedDialog();
	}
	
	@Override
	protected void setFinishedState(int buttonId){}
	
	@Override
	protected void updateDisplay(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threes_game);
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();

		extras = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
		deletedGameId = extras.getLong("com.zalvito.fenrevo.data.extra.gameid");
		loadGameDetails();
		initViews(savedInstanceState);

		if(game.bonusGame){
			setupAnimations();
		} 
		
		restoreLocalGame();
		if(game.status.equalsIgnoreCase("TIMEOUT")){
			disableRollButtons();
			showTimeoutDialog();
		} else {
			if(game.localSave){
				rollButton.setEnabled(false);
				restoreRollState();
				heldDice = new String[5];
			} else {
				game.myRollDetail = null;
			}
		}
		
	}
	
	@Override
	protected void toggleDie(int die){
		if(app.soundOn){
			try {
				clickSound.start();
			} catch (Exception ex){}
		}
		switch(die){
			case 1:{
				if(!die1Held){
					heldDice[0] = String.valueOf(die1Value);
					++heldCount;
					holdDie1();
				} else {
					heldDice[0] = null;
					--heldCount;
					releaseDie1();
				}
				break;
			}
			case 2:{
				if(!die2Held){
					heldDice[1] = String.valueOf(die2Value);
					++heldCount;
					holdDie2();
				} else {
					heldDice[1] = null;
					--heldCount;
					releaseDie2();
				}
				break;
			}
			case 3:{
				if(!die3Held){
					heldDice[2] = String.valueOf(die3Value);
					++heldCount;
					holdDie3();
				} else {
					heldDice[2] = null;
					--heldCount;
					releaseDie3();
				}
				break;
			}
			case 4:{
				if(!die4Held){
					heldDice[3] = String.valueOf(die4Value);
					++heldCount;
					holdDie4();
				} else {
					heldDice[3] = null;
					--heldCount;
					releaseDie4();
				}
				break;
			}
			case 5:{
				if(!die5Held){
					heldDice[4] = String.valueOf(die5Value);
					++heldCount;
					holdDie5();
				} else {
					heldDice[4] = null;
					--heldCount;
					releaseDie5();
				}
				break;
			}
		}
		
		handler.postDelayed(speakLabelRunnable, 50);
		
		if(die1Held && die2Held && die3Held && die4Held && die5Held){
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			if(heldCount > 0){
				rollButton.setEnabled(true);
			} else {
				rollButton.setEnabled(false);
			}
		}
		
		
		rollButton.setText(resources.getString(R.string.roll));
		pendingScore = calculateHeldScore();
		// A negative held score also takes away the banked score, so the total shown equals the
		// penalty. Example: rollScore 8 and held -20 give pendingScore -28, showing -20.
		if(pendingScore < 0){
			pendingScore += (rollScore * -1);
		}
		int currentScoreShow = rollScore + pendingScore;
		showHoldScore(currentScoreShow);
		bonusLabel = resources.getString(R.string.bank_score_is) + (rollScore + pendingScore);
		handler.postDelayed(speakBonusLabelRunnable, 100l);
		
		if(game.bonusGame && !game.usedBonusRoll){
			// Holding the first die hides the bonus button at once with no fade; releasing every
			// die fades it back in.
			if(heldCount == 1 && bonusVisible){
				bonusRollView.setVisibility(View.GONE);
				bonusRollView.setEnabled(false);
			} else if(heldCount == 0){
				bonusRollView.setVisibility(View.VISIBLE);
				bonusRollView.startAnimation(fadeInAnimation);
			}
		}
	}
	
	@Override
	protected void showOpenSpots(){
		
	}
	
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position, final long id) {
	}
	
	@Override
	protected void resetTurn(){
		refreshRounds();
		showHoldLabel();
		resetDice2();
		pendingScore = 0;
		rollScore = 0;
		game.usedBonusRoll = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void showRoundIntro(){	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
    protected void onDestroy(){
		// Exceptions are swallowed, so a player that was never created does not stop
		// super.onDestroy.
		try{
			clickSound.release();
			blipSound.release();
		} catch (Exception ex){}
        super.onDestroy();
	}
	
	/**
	 * Each item is a row of three rounds; the layout id passed to super is 0 because getView
	 * inflates its own row layout.
	 */
	class RoundAdapter extends ArrayAdapter<ThreesTournamentRoundDTO[]>{
		
		
		public RoundAdapter(Context context){
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			RoundViewHolder vh;
			// Rows are reused: a new view gets a holder in its tag, and a recycled one reads its
			// holder back.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.pig_tournament_item, null);
				vh = new RoundViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (RoundViewHolder) convertView.getTag();
			}
			ThreesTournamentRoundDTO[] items = getItem(position);
			vh.bindRounds(items);
			return convertView;
		}
	}
	
	class RoundViewHolder{
		private TextView firstRound;
		private TextView firstScore;
		private View firstCell;
		private TextView secondRound;
		private TextView secondScore;
		private View secondCell;
		private TextView thirdRound;
		private TextView thirdScore;
		private View thirdCell;

		/**
		 * Looks up each of the three cells' round label, score and container once, and sets their
		 * font.
		 */
		public RoundViewHolder(View cell){
			firstScore = (TextView) cell.findViewById(R.id.round_score_1);
			firstScore.setTypeface(app.fontGrobold);
			firstRound = (TextView) cell.findViewById(R.id.round_text_1);
			firstRound.setTypeface(app.fontGrobold);
			firstCell = cell.findViewById(R.id.cell_1);
			secondScore = (TextView) cell.findViewById(R.id.round_score_2);
			secondScore.setTypeface(app.fontGrobold);
			secondRound = (TextView) cell.findViewById(R.id.round_text_2);
			secondRound.setTypeface(app.fontGrobold);
			secondCell = cell.findViewById(R.id.cell_2);
			thirdScore = (TextView) cell.findViewById(R.id.round_score_3);
			thirdScore.setTypeface(app.fontGrobold);
			thirdRound = (TextView) cell.findViewById(R.id.round_text_3);
			thirdRound.setTypeface(app.fontGrobold);
			thirdCell = cell.findViewById(R.id.cell_3);
		}
		
		/**
		 * Expects an array of exactly three entries, as refreshRounds builds them. A null entry is
		 * set INVISIBLE, not GONE, so the cell still takes its place in the row. For "-" the
		 * spoken description is replaced with a not-played text.
		 */
		public void bindRounds(ThreesTournamentRoundDTO[] rounds){
			ThreesTournamentRoundDTO firstRoundDTO = rounds[0], secondRoundDTO = rounds[1], thirdRoundDTO = rounds[2];
			if(firstRoundDTO != null){
				firstCell.setVisibility(View.VISIBLE);
				firstRound.setText(String.format(resources.getString(R.string.round_number), (firstRoundDTO.getRound())));
				firstScore.setContentDescription(String.format(resources.getString(R.string.round_number), (firstRoundDTO.getRound()))+ ", " + firstRoundDTO.getScore());
				if(firstRoundDTO.getScore().equalsIgnoreCase("-")){
					firstScore.setText(firstRoundDTO.getScore());
					firstScore.setContentDescription(String.format(resources.getString(R.string.round_number), (firstRoundDTO.getRound())) + "," + resources.getString(R.string.vo_not_played_yet));
				} else {
					firstScore.setText(firstRoundDTO.getScore());
					firstScore.setVisibility(View.VISIBLE);
				}
			} else {
				firstCell.setVisibility(View.INVISIBLE);
			}
			
			if(secondRoundDTO != null){
				secondCell.setVisibility(View.VISIBLE);
				secondRound.setText(String.format(resources.getString(R.string.round_number), (secondRoundDTO.getRound())));
				secondScore.setContentDescription(String.format(resources.getString(R.string.round_number), (secondRoundDTO.getRound()))+ ", " + secondRoundDTO.getScore());
				if(secondRoundDTO.getScore().equalsIgnoreCase("-")){
					secondScore.setText(secondRoundDTO.getScore());
					secondScore.setContentDescription(String.format(resources.getString(R.string.round_number), (secondRoundDTO.getRound())) + "," + resources.getString(R.string.vo_not_played_yet));
				} else {
					secondScore.setText(secondRoundDTO.getScore());
					secondScore.setVisibility(View.VISIBLE);
				}
			}else {
				secondCell.setVisibility(View.INVISIBLE);
			}
			
			if(thirdRoundDTO != null){
				thirdCell.setVisibility(View.VISIBLE);
				thirdRound.setText(String.format(resources.getString(R.string.round_number), (thirdRoundDTO.getRound())));
				thirdScore.setContentDescription(String.format(resources.getString(R.string.round_number), (thirdRoundDTO.getRound())) + ", " + thirdRoundDTO.getScore());
				if(thirdRoundDTO.getScore().equalsIgnoreCase("-")){
					thirdScore.setText(thirdRoundDTO.getScore());
					thirdScore.setContentDescription(String.format(resources.getString(R.string.round_number), (thirdRoundDTO.getRound())) + "," + resources.getString(R.string.vo_not_played_yet));
				} else {
					thirdScore.setText(thirdRoundDTO.getScore());
					thirdScore.setVisibility(View.VISIBLE);
				}
			}else {
				thirdCell.setVisibility(View.INVISIBLE);
			}
		}
	}
}
