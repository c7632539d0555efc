/*
 * A local game of Pig, played on one device. Each roll either adds the die face to the running
 * round score or, on a one, wipes it, unless a bonus game still has its bonus roll. Holding or
 * pigging records a round in a PigGameDTO. That DTO is saved as JSON through Jackson and shown
 * newest first by RoundAdapter. Die animations are tween timelines, driven by a background thread
 * that posts elapsed time to the UI thread. onCreate must load the game details before setupViews,
 * because setupViews reads the round list at once.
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

import images.ResourceImageSize;
import tween.TweenSequence;
import tween.Tween;
import tween.TweenEngine;
import easing.Ease;
import tween.ViewTargetAccessor;
import tween.ViewTarget;
import app.dice.helpers.DiceUtils;

public class PigGameLocalActivity extends BaseGameLocalActivity {

	/**
	 * Created in initGameViews and released in saveGameState and onDestroy.
	 */
	MediaPlayer snortPlayer, squealPlayer;
	ListView roundList;
	/**
	 * Stays null until loadGameDetails either parses the saved JSON or builds an empty game;
	 * setupViews and addRoundDTO both dereference it.
	 */
	PigGameDTO pigGame = null;
	/**
	 * Face of the latest roll, set in prepareRoll and then read by the animation, result and
	 * turn-end methods to pick images and branches.
	 */
	int rollValue = 0;
	protected TweenEngine ticker;
	Animation pigAnimation;
	ImageView rollImage;
	ImageView pigImage;
	RoundAdapter roundAdapter;
	/**
	 * The timer thread's loop keeps running only while this is true; pauseTimer clears it.
	 */
	private boolean timerRunning = true;

	@Override
	protected void onDestroy() {

		// Exceptions from either release are swallowed, so super.onDestroy still runs; if the
		// first release throws, the second one is skipped.
		try {
			squealPlayer.release();
			snortPlayer.release();
		} catch (Exception e) {
			;
		}

		super.onDestroy();
	}

	/**
	 * Starts empty and is refilled only by refreshRoundList; row views are recycled, with their
	 * RoundRowHolder kept in the view tag.
	 */
	class RoundAdapter extends ArrayAdapter<PigRoundDTO> {

		public RoundAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View roundRow, ViewGroup parent) {
			RoundRowHolder holder;
			// A row is inflated only when no recycled view is offered; storing the holder as the
			// tag lets later calls skip the findViewById lookups.
			if (roundRow == null) {
				roundRow = layoutInflater.inflate(
						R.layout.pig_round_item, null);
				holder = new RoundRowHolder(roundRow);
				roundRow.setTag(holder);
			}
			else {
				holder = (RoundRowHolder) roundRow.getTag();
			}

			PigRoundDTO round = this.getItem(position);
			holder.bind(round);

			return roundRow;
		}
	}
	
	/**
	 * Rebuilds the roll strip from myRollDetail, which holds one digit per roll. For example,
	 * "453" gives rollCount 3 and slots 1 to 3 showing faces 4, 5 and 3. With an empty string the
	 * loop does nothing and roll stays 0.
	 */
	@Override protected void loadLocalState() {
		
		roundScore = (int) game.myLastRoundScore;
		String rollDetail = game.myRollDetail;
		rollCount = rollDetail.length();
		int roll = 0;
		int d = 0;
		while(d < rollCount) {
			// charAt yields a character code, and getNumericValue turns '4' into 4. Because d is
			// incremented first, slot positions start at 1.
			roll = rollDetail.charAt(d);
			d++;
			roll = Character.getNumericValue(roll);
			setRollDieImage(d, roll);
		}
		
		// roll holds the last face in the detail. A trailing one in a bonus game whose bonus roll
		// is unused leaves the bonus roll pending.
		if(roll == 1) {
			if(game.bonusGame) {
				if(!game.usedBonusRoll) {
					bonusRollPending = true;
				}
			}
		}
	}

	/**
	 * Looks up a row's views once per inflated row and applies the Grobold typeface to its text
	 * views.
	 */
	class RoundRowHolder {
		private TextView myScoreView, theirScoreView, roundTextView;
		private ImageView youPiggedImage, youWonImage, theyPiggedImage, theyWonImage;
		private TextView scoreboardButton;

		public RoundRowHolder(View row) {
			        myScoreView = (TextView) row.findViewById(R.id.my_round_score);
			        myScoreView.setTypeface(app.fontGrobold);
			    	theirScoreView = (TextView) row.findViewById(R.id.their_round_score);
			    	theirScoreView.setTypeface(app.fontGrobold);
			    	roundTextView = (TextView) row.findViewById(R.id.round_text);
			    	roundTextView.setTypeface(app.fontGrobold);
			    	theyWonImage = (ImageView) row.findViewById(R.id.image_they_won);
			    	youWonImage = (ImageView) row.findViewById(R.id.image_you_won);
			    	theyPiggedImage= (ImageView) row.findViewById(R.id.image_they_pigged);
			    	youPiggedImage = (ImageView) row.findViewById(R.id.image_you_pigged);
			        scoreboardButton = (TextView)row.findViewById(R.id.select_their_scoreboard_button);
			        scoreboardButton.setTypeface(app.fontGrobold);
		}

		/**
		 * @param round
		 */
		public void bind(PigRoundDTO round) {
			// Scores arrive as strings: "-" means the player has not scored and "0" means they
			// pigged. When both are "-", nothing is changed, so a recycled row keeps its old
			// content.
			if ((round.getUserInvitedScore().equalsIgnoreCase("-")
					& (round.getUserStartedScore().equalsIgnoreCase("-")))) {
			}
			else {
			    String roundFormat = resources.getString(R.string.round_number);
			    String roundDescription = String.format(roundFormat, round.getRound());
				roundTextView.setText(roundDescription);
				roundTextView.setVisibility(View.VISIBLE);
				myScoreView.setVisibility(View.VISIBLE);
				theirScoreView.setVisibility(View.VISIBLE);
				youPiggedImage.setVisibility(View.INVISIBLE);
				theyPiggedImage.setVisibility(View.INVISIBLE);
				youWonImage.setVisibility(View.INVISIBLE);
				theyWonImage.setVisibility(View.INVISIBLE);
				scoreboardButton.setVisibility(View.INVISIBLE);
				String myScoreDescription = "";
				String theirScoreDescription = "";
				
				// isRolling decides whose score is "mine": when true, the started score is mine
				// and the invited score is theirs; otherwise the two are swapped.
				if (isRolling) {

					myScoreView.setText(round.getUserStartedScore());
					theirScoreView.setText(round.getUserInvitedScore());
					myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
					theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();

					if (round.getUserStartedScore().equalsIgnoreCase("0")) {
						youPiggedImage.setVisibility(View.VISIBLE);
						// GONE takes the score view out of the layout, while the other branch uses
						// INVISIBLE, which keeps its space.
						myScoreView.setVisibility(View.GONE);
						myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_pigged);
					}

					if (round.getUserStartedScore().equalsIgnoreCase("-")) {
						myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
					}
					if (round.getUserInvitedScore().equalsIgnoreCase("0")) {

						theyPiggedImage.setVisibility(View.VISIBLE);
						theirScoreView.setVisibility(View.GONE);
						theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_pigged);
					}

					if (round.getUserInvitedScore().equalsIgnoreCase("-")) {

						theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
					}
					// The scoreboard button appears only when the round carries the opponent's
					// roll detail.
					if (round.getTheirRollDetail() != null) {
						scoreboardButton.setVisibility(View.VISIBLE);
					}

				}
				else {

					myScoreView.setText(round.getUserInvitedScore());
					theirScoreView.setText(round.getUserStartedScore());
					myScoreView.setText(round.getUserInvitedScore());
					myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
					theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();
					if (round.getUserInvitedScore().equalsIgnoreCase("0")) {
						myScoreView.setVisibility(View.INVISIBLE);
						youPiggedImage.setVisibility(View.VISIBLE);
						myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_pigged);
					}

					if (round.getUserInvitedScore().equalsIgnoreCase("-")) {
						myScoreDescription = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
					}
					if (round.getUserStartedScore().equalsIgnoreCase("0")) {
						theirScoreView.setVisibility(View.INVISIBLE);
						theyPiggedImage.setVisibility(View.VISIBLE);
						theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_pigged);
					}
					else if (round.getUserStartedScore().equalsIgnoreCase("-")) {

						theirScoreDescription = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
					}
					if (round.getTheirRollDetail() != null) {
						scoreboardButton.setVisibility(View.VISIBLE);
					}
				}
				
				// The round number and both spoken score descriptions are joined into one content
				// description for screen readers.
				String roundDescriptionText =  roundDescription + " " + myScoreDescription + " " + theirScoreDescription;
				roundTextView.setContentDescription(roundDescriptionText);
				
				
				
				// A winner is marked only once both sides have scored; parseInt expects numeric
				// strings here. With started "12", invited "7" and isRolling true, "you won"
				// shows; with isRolling false, "they won" shows. Equal scores mark neither side.
				if (!(round.getUserInvitedScore().equalsIgnoreCase("-") || round.getUserStartedScore().equalsIgnoreCase("-"))) {

					int myScore = Integer.parseInt(round.getUserStartedScore());

					int theirScore = Integer.parseInt(round.getUserInvitedScore());

					if (myScore > theirScore) {
						if (isRolling) {
							youWonImage.setVisibility(View.VISIBLE);
						} else {
							theyWonImage.setVisibility(View.VISIBLE);
						}

					} else if (theirScore > myScore) {
						if (isRolling) {
							theyWonImage.setVisibility(View.VISIBLE);
						} else {
							youWonImage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * The new round is numbered with game.roundCount, records the current roundScore as the
	 * started score, and is appended to the end of the list.
	 */
	private void addRoundDTO() {
		PigRoundDTO newRound = new PigRoundDTO(game.roundCount);
		newRound.setUserStartedScore(String.valueOf(roundScore));
		pigGame.getRounds().add(newRound);
	}

	/**
	 * Rebuilds the adapter newest first and renumbers each round from its list index. With three
	 * rounds it adds index 2 as round 3, then round 2, then round 1. Disabling notify-on-change
	 * means clear and add do not each trigger a redraw; a single notify happens at the end.
	 */
	private void refreshRoundList() {
		int listSize = pigGame.getRounds().size();
		int r = listSize - 1;
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();

		while (r >= 0) {
			PigRoundDTO round = pigGame.getRounds().get(r);
			round.setRound(r + 1);
			roundAdapter.add(round);
			r--;
		}
		roundAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initGameViews() {

		squealPlayer = MediaPlayer.create(this, R.raw.squeal);
		snortPlayer = MediaPlayer.create(this, R.raw.snort);
	}

	private void pauseTimer() {
		timerRunning = false;
	}
	
	// Feeds the elapsed seconds to the tween manager about every 16 ms while the timer runs
	private void startTimerThread() {
		new Thread(new Runnable() {
			private long mLastTickTime = -1;

			@Override
			public void run() {
				while(timerRunning) {
					if(mLastTickTime > 0) {
						final long nowTickTime = System.currentTimeMillis();
						final float dt = (nowTickTime - mLastTickTime) / 1000.0f;
						
						// advance runs on the UI thread because the tweens change views.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ticker.advance(dt);
							}
						});
						
						// The timestamp is updated after each post, so dt always spans one loop
						// pass, however long the UI post takes.
						mLastTickTime = nowTickTime;
					} else {
						mLastTickTime = System.currentTimeMillis();
					}
					
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	private void resumeTimer() {
		timerRunning = true;
	}

	@Override
	protected void showScoreExplanation(View view) {

	}

	private void initAnimations() {
		// The engine is created before the thread starts because the thread's runnable calls
		// ticker.advance.
		ticker = new TweenEngine();
		startTimerThread();

		Tween.registerAccessor(ViewTarget.class, new ViewTargetAccessor());
	}

	/**
	 * Positions 1 to 20 map by name to the views roll_1 to roll_20, and the drawable name is
	 * diceName plus the face. Positions above 20 are ignored.
	 */
	private void setRollDieImage(int position, int number) {
		String dieName = "roll_" + position;
		ImageView rollDie;
		if (position <= 20) {
			int resId = getResources().getIdentifier(dieName, "id", getPackageName());
			rollDie = (ImageView) findViewById(resId);
			String drawableName = app.diceName + number;
			resId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
			rollDie.setImageResource(resId);
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		roundList = (ListView) findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);
		roundList.setAdapter(roundAdapter);
		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);

		// This is why onCreate calls loadGameDetails before setupViews.
		if (pigGame.getRounds().size() > 0) {
			refreshRoundList();
		}

		rollImage = (ImageView) findViewById(R.id.image_dice_roll);
		pigImage = (ImageView) findViewById(R.id.image_big_pig);
		
		// -- preload big pig images --// 

		ResourceImageSize pig1 = new ResourceImageSize(R.drawable.big_1, 400, 400);
		// The six big images are preloaded at 400 by 400, the same size animateDiceRoll asks for
		// when loading a rolled face.
		store.preload(pig1);

		ResourceImageSize pig2 = new ResourceImageSize(R.drawable.big_2, 400, 400);
		store.preload(pig2);

		ResourceImageSize pig3 = new ResourceImageSize(R.drawable.big_3, 400, 400);
		store.preload(pig3);

		ResourceImageSize pig4 = new ResourceImageSize(R.drawable.big_4, 400, 400);
		store.preload(pig4);

		ResourceImageSize pig5 = new ResourceImageSize(R.drawable.big_5, 400, 400);
		store.preload(pig5);

		ResourceImageSize pig6 = new ResourceImageSize(R.drawable.big_6, 400, 400);
		store.preload(pig6);
	}

	private void showHoldScore(int score) {
		// A positive score goes into the hold_score text; for example, rolls of 4 then 5 show the
		// hold label with 9. A score of zero falls back to the plain label.
		if (score > 0) {
			String text = resources.getString(R.string.hold_score, score);
			holdButton.setText(text);
		}
		else {
			showHoldLabel();
		}
	}

	private void showHoldLabel() {
		String text = resources.getString(R.string.hold);
		holdButton.setText(text);
	}

	// Roll animation functions
	private void animateDiceRoll() {
		// Loads the rolled face into rollImage, then builds a timeline: shrink and hide, pause,
		// fade in, then scale up, down and back to normal.
		String drawableName = app.diceName + rollValue;
		ResourceImageSize rollImageSize = new ResourceImageSize(getResources().getIdentifier(drawableName, "drawable", getPackageName()), 400, 400);
		store.loadImage(rollImageSize, rollImage);

		ViewTarget rolly = new ViewTarget();
		rolly.view = rollImage;
		TweenSequence timeline = TweenSequence.create().begin();

		Tween shrink = Tween.of(rolly, 4, 0.0f).scale(0.0f, 0.0f);
		Tween hide = Tween.of(rolly, 5, 0.0f).alpha(0.0f);
		Tween fadeIn = Tween.of(rolly, 5, 0.1f).alpha(1.0f);
		Tween bounce1 = Tween.of(rolly, 4, 0.5f).scale(1.2f, 1.2f);
		Tween bounce2 = Tween.of(rolly, 4, 0.3f).scale(0.8f,0.8f);
		Tween bounce3 = Tween.of(rolly, 4, 0.2f).scale(1.0f, 1.0f);

		Ease rise = Ease.DEFAULT;

		timeline.then(shrink.ease(rise)).then(hide.ease(rise)).pause().then(fadeIn.ease(rise)).then(bounce1.ease(rise)).then(bounce2.ease(rise)).then(bounce3.ease(rise));
		
		

		// The timeline advances only while the timer thread keeps feeding the ticker.
		timeline.start(ticker);

		
	}

	@Override
	protected void startNewRound() {
		// The squeal plays only when both the general sound flag and the squeal flag are on.
		if (app.soundOn && app.pigSquealOn) {
			squealPlayer.start();
		}
	}
	
	@Override
	protected void saveGameState() {
		try {
			squealPlayer.release();
			snortPlayer.release();
		} catch (Exception e) {
			
		}
		
	}
	
	@Override
	protected void resetTurn() {
		// The title is spoken and the roll finished after one second; the save comes one second
		// later, after both.
		handler.postDelayed(speakTitleTask, 1000);
		handler.postDelayed(finishRollTask, 1000);
		handler.postDelayed(saveGameTask, 2000);
	}
	
	@Override
	protected void finishRollAnimation() {
		
		// After a pig the die image is hidden and the pig animation takes its place.
		hideRollImage(ImageView.INVISIBLE);
		updatePigAnimation(ImageView.VISIBLE);
	}

	@Override
	protected void onGameAdvance() {
		
		// After a one the pig image is the one on screen, so that is hidden; otherwise the die
		// image is hidden.
		if(rollValue == 1) {
			updatePigAnimation(ImageView.INVISIBLE);
		} else {
			hideRollImage(ImageView.INVISIBLE);
		}
		
		int i = 0;
		ImageView diceIcon;
		// Every used roll slot, 1 to rollCount, is reset to the pig die image; slots whose id is
		// not found are skipped.
		while (i < rollCount) {
			i++;
			String elementName = "roll_" + i;
			int diceResId = getResources().getIdentifier(elementName, "id", getPackageName());
			diceIcon = (ImageView) findViewById(diceResId);
			if(diceIcon != null) {
				diceIcon.setImageResource(R.drawable.green_dice_pig);
			}
		}
		
		refreshRoundList();
		
		// Below 100 total, the round counters reset for another turn; at 100 or more, rolling is
		// disabled, the game is synced and the result is shown.
		if(game.myTotalScore < 100) {
			roundScore = 0;			
			rollCount = 0;
			rollButton.setEnabled(true);
			game.roundCount++;
			scoreboardFragment.setRoundNumber((int) game.roundCount);
			scoreboardFragment.setCurrentRollScore(roundScore);
		} else { 
			rollButton.setEnabled(false);
			syncGame();
			scoreboardFragment.showResult(game.myTotalScore, "FINISHED");
		}
	}

	
	@Override
	protected String buildGameDetails() {
		// Serializes the whole pigGame to JSON. On any Jackson or IO exception the stack trace is
		// printed and null is returned.
		String details = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			details = mapper.writeValueAsString(pigGame);
		}
		catch (JsonGenerationException ge) {
			ge.printStackTrace();
		}
		catch (JsonMappingException jme) {
			jme.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return details;
	}
	
	protected void updatePigAnimation(int state) {
		
		// Any state other than INVISIBLE counts as show; clearAnimation stops the running pig
		// animation before the image is hidden.
		if(state == ImageView.INVISIBLE) {
			pigImage.clearAnimation();
			pigImage.setVisibility(View.INVISIBLE);
		} else {
			pigImage.setVisibility(View.VISIBLE);
			pigImage.startAnimation(pigAnimation);
		}	
	}

	@Override
	protected void showRollResult() {
		// rollCount serves as the 1-based slot for the new face, and only the first 20 slots are
		// drawn.
		if (rollCount <= 20) {
			String dieName = "roll_" + rollCount;
			int resId = getResources().getIdentifier(dieName, "id", getPackageName());
			ImageView rolledDiceView = (ImageView) findViewById(resId);
			String drawableName = app.diceName + rollValue;
			resId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
			rolledDiceView.setImageResource(resId);
		}
	}

	@Override
	protected void animateRoll() {

		
		// The rolled face appears in its slot after half a second.
		handler.postDelayed(showRollResultTask, 500);
		
		// Roll one? Turn over or bonus roll
		if (rollValue == 1) { 
			// A bonus game with the bonus roll unused shows the bonus layout and the turn goes on.
			// Otherwise the round is recorded with the score of 0 that prepareRoll set, and the
			// turn ends.
			if (game.bonusGame && !bonusRollUsed) {
				showBonusRollLayout();
			} else {
				this.addRoundDTO();
				game.myLastRoundScore = 0;
				resetTurn();
			}
		}
		else {
			// On any face but one, rolling is enabled again after one second.
			handler.postDelayed(this.enableRollTask, 1000);
		}
	}

	@Override
	protected void commitHeldDice() {

		// Records the round with the current roundScore, plays the snort if sound is on, and
		// resets the hold button text.
		addRoundDTO();
		
		if (app.soundOn) {
			snortPlayer.start();
		}
		
		showHoldLabel();
	}
	
	protected void hideRollImage(int state) {

		rollImage.setAlpha(0.0f);
	}
	
	@Override
	protected void prepareBonusRoll() {
		
		// Hold is disabled, so the bonus roll has to be taken.
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		hideRollImage(ImageView.INVISIBLE);
	}
	
	@Override
	protected void toggleDie(int position) {}
	
	@Override
	protected void showPossibleMoves() {}
	
	@Override
	protected void showOpenSpots() {}

	@Override
	protected void prepareRoll() {

		// Random number for the die roll
		int randomRoll = DiceUtils.randomInt(1, 6);
		rollValue = randomRoll;

		// Example: with roundScore 7, a one in a normal game gives 0. In a bonus game with the
		// bonus unused, the score stays 7. A five gives 12.
		if (rollValue == 1) {
			if (game.bonusGame) {
				if(bonusRollUsed) {
					roundScore = 0;
				}
			} else {
				roundScore = 0;
			}
			
		}
		else {
			roundScore = roundScore + rollValue;
		}
		// Mirrored into the game so that loadLocalState can restore the running score.
		game.myLastRoundScore = roundScore;
		animateDiceRoll();
		
		scoreboardFragment.setCurrentRollScore(roundScore);
		showHoldScore(roundScore);
		
		// The face is spoken after 150 ms, and the round score after 1.5 s unless the roll was a
		// one.
		announcementText = String.valueOf(rollValue);
		handler.postDelayed(this.speakOutcomeTask, 150);
		
		if(rollValue != 1) {
			nextAnnouncementText = getString(R.string.round_score_is) + String.valueOf(roundScore);
			handler.postDelayed(this.speakNextTask, 1500);
		}
		
		String newRollDetail = game.myRollDetail;
		
		// Each roll appends its digit, so "45" plus a 3 becomes "453". The first roll of a turn
		// starts a new string and, in bonus games, slides bonusRollLayout down to the container's
		// height within a 1 ms animation.
		if(newRollDetail != null && !newRollDetail.isEmpty()) {
			newRollDetail = newRollDetail + String.valueOf(rollValue);
		} else {
			if(game.bonusGame) {
				bonusRollLayout.animate().setDuration(1);
				int offset = mainContainer.getHeight();
				bonusRollLayout.animate().y(offset);
			}
			newRollDetail = String.valueOf(rollValue);
		} 
		game.myRollDetail = newRollDetail;
	}

	protected void loadGameDetails() {

		// If there's game data in the game object, create the pigGame
		// object from it
		if (game.gameDetails != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				pigGame = mapper.readValue(game.gameDetails, PigGameDTO.class);
				game.roundCount = pigGame.getRounds().size();
				isRolling = true;
				game.roundCount++;
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			catch (JsonMappingException e1) {
				e1.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			pigGame = new PigGameDTO();
		}
	}

	@Override
	protected void onPause() {
		// Pausing stops the timer loop and finishes the activity, so leaving the screen ends this
		// activity.
		super.onPause();
		pauseTimer();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pig_game);

		app = (FenreVoApplication) getApplication();
		requestListener = this;
		clickListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();
		Intent intent = getIntent();
		// The Game parcel and the next game id are read from a bundle nested inside the intent
		// extras.
		fragmentArgs = intent.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
		nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
		navBar.setBackgroundResource(R.drawable.pig_background);
		if(game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_bonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_nav_bar));
		}

		// The tween engine and its timer must exist before any roll animation runs.
		initAnimations();

		pigAnimation = AnimationUtils.loadAnimation(this, R.anim.pig_animation);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// Order matters: the details are loaded, then setupViews reads the rounds, then
		// restoreLocalGame runs.
		loadGameDetails();
		setupViews(savedInstanceState);
		restoreLocalGame();

		// isRolling is true after creation whether or not saved details were found.
		isRolling = true;

	}

}
