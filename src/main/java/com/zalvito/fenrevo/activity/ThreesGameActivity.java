/*
 * Runs a two-player, turn-based Threes dice game screen on top of BaseFiveDiceGameActivity. The
 * lower score wins, and each die counts its face value except threes, which count zero. On
 * creation it restores the shared game record and the local roll state before building the views,
 * because the round list is filled from that record; the record is a JSON ThreesGameDTO of
 * per-round scores. During a turn, toggleDieSelection holds dice and previews the held score,
 * onRollAction banks the selection and rerolls the rest, and onScoreHook banks the final score and
 * serializes the rounds back into game.gameDetails. refreshRounds rebuilds the round list newest
 * first, and RoundAdapter with RoundViewHolder draws each row. Bonus games add a re-roll button
 * whose state is driven by fade animations and spendGold.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import app.dice.helpers.DiceUtils;

public class ThreesGameActivity extends BaseFiveDiceGameActivity {
	private ListView roundList;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private MediaPlayer clickSound, blipSound;
	/**
	 * Points from the dice held in the current roll that are not yet added to roundScore;
	 * onRollAction and onRoundStarted reset it to 0, and toggleDieSelection can make it negative
	 * when five of a kind is held.
	 */
	private int selectionScore = 0;
	/**
	 * How many dice toggleDieSelection has held since the last roll; onRollAction resets it, and
	 * it decides whether the roll button is enabled and whether the bonus button hides or comes
	 * back.
	 */
	private int selectedCount = 0;
	/**
	 * Face value of each held die as text, indexed by die number minus one, with null for an
	 * unheld die; it is recreated on each roll and set to null once a score is banked.
	 */
	private String[] rollValues;
	private RoundAdapter roundAdapter;
	private ThreesGameDTO gameDto;
	/**
	 * True from the start of the fade-in until the start of the fade-out; onStateLoaded also sets
	 * it directly when the button is shown without animation.
	 */
	private boolean bonusButtonShown = false;
	
	/**
	 * Posted from onRollAction 600 ms after a roll; the layout becomes visible at once but only
	 * clickable when fadeInAnim ends, through its listener.
	 */
	final Runnable showBonusButton = new Runnable() {
		@Override
		public void run() {
			bonusRollButtonLayout.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.startAnimation(fadeInAnim);
		}
	};
	
	/**
	 * Hides and disables the bonus layout at once, with no fade.
	 */
	final Runnable hideBonusButton = new Runnable() {
		@Override
		public void run() {
			bonusRollButtonLayout.setVisibility(View.GONE);
			bonusRollButtonLayout.setEnabled(false);
		}
	};
	
	/**
	 * Loads the round record from game.gameDetails, ignoring unknown JSON fields, and the
	 * in-progress roll from game.localRollState. Each falls back to an empty object when its
	 * string is null or empty. When the stored invited user is not this user, this user is treated
	 * as the starter, and on their turn roundCount is one more than the stored rounds (3 stored
	 * rounds give 4). Any parse or number error is only printed, and the rest of the try block is
	 * skipped.
	 */
	protected void initGameState() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			if(game.gameDetails != null && !game.gameDetails.isEmpty()) {
				gameDto = (ThreesGameDTO) mapper.readValue(game.gameDetails, ThreesGameDTO.class);
				game.roundCount = gameDto.getRounds().size();
				if(app.userId != Long.parseLong(gameDto.getUserInvited())) {
					isStarter = true;
					if(game.myTurn) game.roundCount++;
				}
			} else {
				gameDto = new ThreesGameDTO();
				// A new record names the opponent as the invited user, so after it is saved and
				// reloaded this user's id differs from it and isStarter is set.
				gameDto.setUserInvited(String.valueOf(game.theirUserID));
			}
			
			if(game.localRollState != null && !game.localRollState.isEmpty()) {
				rollState = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
			} else {
				rollState = new FarkleRollStateDTO();
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	protected void loadSoundEffects() {
		// Releasing the old players first means repeated calls do not leave earlier MediaPlayer
		// instances holding resources.
		if (clickSound != null) clickSound.release();
		if (blipSound != null) blipSound.release();
		clickSound = MediaPlayer.create(this, R.raw.click);
		blipSound = MediaPlayer.create(this, R.raw.play_blip);
	}
	
	/**
	 * Only called for bonus games (see onCreate), so both animations stay null otherwise. The
	 * listeners keep bonusButtonShown and the enabled state of the bonus layout in step with the
	 * fades: the layout becomes clickable only after a fade-in ends, and stops being clickable as
	 * a fade-out starts.
	 */
	private void initAnimations() {
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(final Animation aAnim) {
				bonusRollButtonLayout.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(final Animation aArg0) {	}

			@Override
			public void onAnimationStart(final Animation aArg0) {
				bonusButtonShown = true;
			}
		});

		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(final Animation aAnim) {
				// The layout stays in place until the fade-out has finished, then it is removed
				// from the layout.
				bonusRollButtonLayout.clearAnimation();
				bonusRollButtonLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(final Animation aArg0) {}

			@Override
			public void onAnimationStart(final Animation aArg0) {
				bonusButtonShown = false;
				bonusRollButtonLayout.setEnabled(false);
			}
		});
	}
	
	/**
	 * Rebuilds the round list from gameDto with the newest round at the top, numbering rounds from
	 * 1 by their position in gameDto. theirRoundIndex is the distance from the top to the newest
	 * round whose invited score (for a starter) or started score (otherwise) is not "-". With four
	 * rounds and that round at index 2, it is 3 - 2 = 1. If no round qualifies, it keeps its
	 * previous value; an empty list just clears the adapter.
	 */
	private void refreshRounds() {
		int roundCount = gameDto.getRounds().size() - 1;
		boolean offsetSet = false;

		// With per-add notification off, the list redraws only once, at the notifyDataSetChanged
		// call below.
		roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();

		// newest round first; the offset points at the latest round this user has scored
		for(int i = roundCount; i >= 0; i--) {
			ThreesRoundDTO round = gameDto.getRounds().get(i);
			round.setRound(i + 1);
			if(!offsetSet) {
				if(isStarter) {
					if(!round.getUserInvitedScore().equalsIgnoreCase("-")) {
						theirRoundIndex = (int) (roundCount - i);
						offsetSet = true;
					}
				} else {
					if(!round.getUserStartedScore().equalsIgnoreCase("-")) {
						theirRoundIndex = (int) (roundCount - i);
						offsetSet = true;
					}
				}
			}

			roundAdapter.add(round);
		} 

		roundAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Scores all five dice values regardless of held state: each die counts its face, except 3,
	 * which counts 0, so 2,3,3,5,6 gives 2+0+0+5+6 = 13. Five of the same face other than 3
	 * replaces the sum with minus five times that face, so five fours give -20 instead of 20; five
	 * threes already sum to 0. Values outside 1 to 6 add nothing.
	 */
	private int calculateRollScore() {
		List<Integer> dice = new ArrayList<Integer>();
		dice.add(dieValue1);
		dice.add(dieValue2);
		dice.add(dieValue3);
		dice.add(dieValue4);
		dice.add(dieValue5);
		
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		int thisScore = 0;

		for(Integer die : dice) {
			switch(die) {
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
		
		// threes count as zero
		thisScore = (ones * 1) + (twos * 2) + (threes * 0) + (fours * 4) + (fives * 5) + (sixes * 6);
		
		// The same five values are counted again for the five-of-a-kind check; threes are not
		// counted here because five threes already score 0.
		dice.clear();
		dice.add(dieValue1);
		dice.add(dieValue2);
		dice.add(dieValue3);
		dice.add(dieValue4);
		dice.add(dieValue5);
		
		//check for all of same number
		int allTwos = 0;
		int allFours = 0;
		int allFives = 0;
		int allSixes = 0;
		int allOnes = 0;

		for(Integer die : dice) {
			switch(die) {
				case 1:
					allOnes++;
					break;
				case 2:
					allTwos++;
					break;
				case 4:
					allFours++;
					break;
				case 5:
					allFives++;
					break;
				case 6:
					allSixes++;
					break;
			}
		}
		
		if(allOnes == 5) {
			thisScore = -5;
		} else if(allTwos == 5) {
			thisScore = -10;
		} else if(allFours == 5) {
			thisScore = -20;
		} else if(allFives == 5) {
			thisScore = -25;
		} else if(allSixes == 5) {
			thisScore = -30;
		}
		
		return thisScore;
	}
	
	/**
	 * Does nothing here; onGameFinished still calls it with View.GONE.
	 */
	@Override
	protected void onCountdown(int visibility) {
	}
	
	/**
	 * Passes resource id 0 because getView inflates threes_round_item itself; a recycled row keeps
	 * its RoundViewHolder in the view tag, so the view lookups run once per row view.
	 */
	class RoundAdapter extends ArrayAdapter<ThreesRoundDTO> {
		public RoundAdapter(final Context aContext) {
			super(aContext, 0);
		}

		@Override
		public View getView(final int aPosition, final View aConvertView,
				final ViewGroup aParent) {
			View view = aConvertView;
			RoundViewHolder holder = null;
			if(view == null) {
				view = layoutInflater.inflate(R.layout.threes_round_item, null);
				holder = new RoundViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (RoundViewHolder) view.getTag();
			}

			holder.bind(getItem(aPosition));

			return view;
		}
	}
	
	class RoundViewHolder {
		private TextView myScoreView;
		private TextView theirScoreView;
		private TextView roundTextView;
		private ImageView youWonImage;
		private ImageView theyWonImage;

		/**
		 * Looks up the row's views once and applies app.fontGrobold to the three text views.
		 */
		public RoundViewHolder(View aView) {
			myScoreView = (TextView) aView.findViewById(R.id.my_round_score);
			myScoreView.setTypeface(app.fontGrobold);
			theirScoreView = (TextView) aView.findViewById(R.id.their_round_score);
			theirScoreView.setTypeface(app.fontGrobold);
			roundTextView = (TextView) aView.findViewById(R.id.round_text);
			roundTextView.setTypeface(app.fontGrobold);

			theyWonImage = (ImageView) aView.findViewById(R.id.image_they_won);
			youWonImage = (ImageView) aView.findViewById(R.id.image_you_won);
		}

		/**
		 * Fills a row for one round from this user's side: a starter's own score is the started
		 * score, anyone else's is the invited score. A side showing "-" has not scored, and the
		 * content description says so for that side. The win images show only when both sides have
		 * scored, and the lower score wins. Started 12 against invited 7 marks the invited side:
		 * "they won" for a starter, "you won" otherwise. Equal scores show neither image.
		 */
		public void bind(ThreesRoundDTO aRoundInfo) {
			// A round where neither side has scored returns before any view in the row is changed.
			if(aRoundInfo.getUserInvitedScore().equalsIgnoreCase("-") && aRoundInfo.getUserStartedScore().equalsIgnoreCase("-")) return; //null round

			String roundFull = String.format(resources.getString(R.string.round_number), 
					aRoundInfo.getRound());

			roundTextView.setText(roundFull);
			roundTextView.setVisibility(View.VISIBLE);
			
			myScoreView.setVisibility(View.VISIBLE);
			theirScoreView.setVisibility(View.VISIBLE);
			youWonImage.setVisibility(View.INVISIBLE);
			theyWonImage.setVisibility(View.INVISIBLE);
			
			String myScoreVO = "";
			String theirScoreVO = "";
			
			if(isStarter) {
				myScoreView.setText(aRoundInfo.getUserStartedScore());
				theirScoreView.setText(aRoundInfo.getUserInvitedScore());

				myScoreVO = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
				theirScoreVO = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();
				
				if(aRoundInfo.getUserStartedScore().equalsIgnoreCase("-")) myScoreVO = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
				if(aRoundInfo.getUserInvitedScore().equalsIgnoreCase("-")) theirScoreVO = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
			} else {
				myScoreView.setText(aRoundInfo.getUserInvitedScore());
				theirScoreView.setText(aRoundInfo.getUserStartedScore());
				
				myScoreView.setText(aRoundInfo.getUserInvitedScore());
				
				myScoreVO = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
				theirScoreVO = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();
				
				if(aRoundInfo.getUserInvitedScore().equalsIgnoreCase("-")) myScoreVO = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
				if(aRoundInfo.getUserStartedScore().equalsIgnoreCase("-")) theirScoreVO = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
			}

			// Screen readers get the round number and both spoken scores through the round label's
			// content description.
			String desc = roundFull + " " + myScoreVO  + " " + theirScoreVO;
			roundTextView.setContentDescription(desc);

			// Parsing needs numbers on both sides, so a half-scored round ends here with both
			// images left invisible.
			if(aRoundInfo.getUserInvitedScore().equalsIgnoreCase("-") || aRoundInfo.getUserStartedScore().equalsIgnoreCase("-")) return;

			// These names are by role, not by viewer: myToInt is the starter's score and
			// theirToInt the invited player's.
			int myToInt = Integer.parseInt(aRoundInfo.getUserStartedScore());
			int theirToInt = Integer.parseInt(aRoundInfo.getUserInvitedScore());

			if(myToInt < theirToInt) {
				if(isStarter) {
					youWonImage.setVisibility(View.VISIBLE);
				} else {
					theyWonImage.setVisibility(View.VISIBLE);
				}

			} else if(theirToInt < myToInt) {
				if(isStarter) {
					theyWonImage.setVisibility(View.VISIBLE);
				} else {
					youWonImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Left empty; initDiceViews hides the possible-moves button.
	 */
	@Override
	protected void showPossibleMovesDialog() {
		
	}
	
	/**
	 * Order matters here: initGameState must run before initDiceViews, which reads gameDto's
	 * rounds to fill the list, and the fade animations are created only for bonus games.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threes_game);
		
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		clickListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();
		
		// The launching intent must carry this nested bundle, which holds both the game and its id
		// under the keys read below.
		fragmentArgs = this.getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
		gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
		
		navBar.setBackgroundResource(R.drawable.threes_background);
		if(game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threesbonus_navbar));
		} else {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threes_navbar));
		}
		
		initGameState();
		initDiceViews(savedInstanceState);
		if(game.bonusGame) initAnimations();
		handleGameStatus();
		restoreLocalState();
		
		// There are three cases. Waiting on the opponent restores the last roll and posts a
		// refresh. A saved in-progress turn restores the dice with the roll button disabled.
		// Otherwise a new turn starts with no roll detail and, in an active game, shows a warning
		// once the opponent's total reaches 10000.
		if(!game.myTurn) {
			restoreRollState();
			handler.post(refreshRunnable);
		} else if(game.localSave) {	
			rollButton.setEnabled(false);
			restoreRollState();
			rollValues = new String[5];
		} else { //new turn
			game.myRollDetail = null;
			if(game.theirTotalScore >= 10000 && game.status.equalsIgnoreCase("ACTIVE")) {
				showWarningDialog();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A null player throws here; the exception is ignored so super.onDestroy still runs.
		try {
			clickSound.release();
			blipSound.release();
		} catch(Exception e) {
			
		}
		
		super.onDestroy();
	}
	
	/**
	 * This and the two lifecycle overrides below only forward to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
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
	protected void initDiceViews(Bundle savedInstanceState) {
		super.initDiceViews(savedInstanceState);
		
		possibleMovesButton.setVisibility(View.GONE);
		
		roundList = (ListView) findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);
		roundList.setAdapter(roundAdapter);
		roundList.setOnItemClickListener(this);
		
		bonusRollButtonLayout = (RelativeLayout) findViewById(R.id.button_roll_bonus);
		bonusRollButtonLayout.setBackgroundResource(R.drawable.re_roll_button);
		TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
		bonusRollText.setTypeface(app.fontGrobold);
		bonusRollText.setText(R.string.re_roll);
		// The same colour is applied to both bonus button labels.
		int c = getResources().getColor(R.color.yatzy);
		bonusRollText.setTextColor(c);
		
		TextView bonusGoldRollText = (TextView) findViewById(R.id.one_gold_bonus_text);
		bonusGoldRollText.setTypeface(app.fontGrobold);
		bonusGoldRollText.setTextColor(c);
		
		bonusRollButtonLayout.setOnClickListener(this);
		
		TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
		watermarkText.setTypeface(app.fontGrobold);
		
		if(gameDto.getRounds().size() > 0) refreshRounds();
	}
	
	@Override
	protected void onRoundStarted() {
		// Resets the turn's running scores and writes the opponent's last round score into the
		// round record before redrawing the list. A starter completes the round at index
		// roundCount - 1 with the invited score and then advances roundCount, so the round number
		// shown just before equals the new count. A non-starter instead appends a new round
		// carrying the opponent's started score.
		scoreboardFragment.resetForGame(game);
		scoreboardFragment.setTheirScore(game.theirTotalScore);
		roundScore = 0;
		selectionScore = 0;
		game.myRollDetail = null;
		
		if(isStarter) {
			ThreesRoundDTO round = gameDto.getRounds().get((int) (game.roundCount - 1));
			scoreboardFragment.setRoundNumber((int) (game.roundCount + 1));
			round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
			game.roundCount++;
		} else {
			ThreesRoundDTO round = new ThreesRoundDTO(game.roundCount);
			round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
			gameDto.getRounds().add(round);
			scoreboardFragment.setRoundNumber((int) game.roundCount);
		}
		
		refreshRounds();
	}
	
	@Override
	protected void onGameOverWithDialog() {
		// Records the opponent's final score in the round at index roundCount - 1, then shows the
		// result from this user's side. The lower total wins, so 40 against the opponent's 55
		// shows the won dialog. Each branch reports the opponent's total on the scoreboard and
		// acknowledges the result.
		ThreesRoundDTO round = gameDto.getRounds().get((int) (game.roundCount - 1));
		if(isStarter) {
			round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
		} else {
			round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
		}
		
		refreshRounds();
		
		if(game.myTotalScore < game.theirTotalScore) {
			showWonDialog();
			String message = resources.getString(R.string.you_won);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		} else if(game.theirTotalScore < game.myTotalScore) {
			showLostDialog();
			String message = resources.getString(R.string.you_lost);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		} else if(game.theirTotalScore == game.myTotalScore) {
			showTiedDialog();
			String message = resources.getString(R.string.you_tied);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		}
	}
	
	@Override
	protected void onGameFinished() {
		// Shows the final result without writing any score into the round record; the lower total
		// wins, and the win and loss branches show this user's own total.
		refreshRounds();
		onCountdown(View.GONE);
		
		if(game.myTotalScore < game.theirTotalScore) {
			showWonDialog();
			String message = resources.getString(R.string.you_won);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);
		} else if(game.theirTotalScore < game.myTotalScore) {
			showLostDialog();
			String message = resources.getString(R.string.you_lost);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);
		} else if(game.theirTotalScore == game.myTotalScore) {
			showTiedDialog();
			String message = resources.getString(R.string.you_tied);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		}
	}

	@Override
	protected void showOpenSpots() {
	
	}
	
	@Override
	protected void onFiveOfKindBonus() {
	
	}
	
	@Override
	protected void onRoundReset() {
		// A reset only needs the round list redrawn from gameDto.
		refreshRounds();
	}
	
	@Override
	protected void onDiceCleared() {
		hideDiceViews();
	}
	
	@Override
	protected void toggleDieSelection(int whichDie) {
		// Toggles the hold on die 1 to 5, keeping rollValues and selectedCount in step with the
		// held flags. It then updates the buttons, the previewed score, the spoken text and the
		// bonus button; any other whichDie changes no die but still runs these updates.
		if(app.soundOn) {
			try { clickSound.start(); } catch(Exception ex) { }
		}

		// rollValues is null after a score is banked, so it is created on first use.
		if(rollValues == null) rollValues = new String[5];

		switch(whichDie) {
			case 1:
				if(!diceHeld1) {
					rollValues[0] = String.valueOf(dieValue1);
					selectedCount++;
					holdDie1();
				} else {
					rollValues[0] = null;
					selectedCount--;
					unholdDie1();
				}
				break;
			case 2:
				if(!diceHeld2) {
					rollValues[1] = String.valueOf(dieValue2);
					selectedCount++;
					holdDie2();
				} else {
					rollValues[1] = null;
					selectedCount--;
					unholdDie2();
				}
				break;
			case 3:
				if(!diceHeld3) {
					rollValues[2] = String.valueOf(dieValue3);
					selectedCount++;
					holdDie3();
				} else {
					rollValues[2] = null;
					selectedCount--;
					unholdDie3();
				}
				break;
			case 4:
				if(!diceHeld4) {
					rollValues[3] = String.valueOf(dieValue4);
					selectedCount++;
					holdDie4();
				} else {
					rollValues[3] = null;
					selectedCount--;
					unholdDie4();
				}
				break;
			case 5:
				if(!diceHeld5) {
					rollValues[4] = String.valueOf(dieValue5);
					selectedCount++;
					holdDie5();
				} else {
					rollValues[4] = null;
					selectedCount--;
					unholdDie5();
				}
				break;
		}

		// The spoken message and the spoken score are posted 50 and 100 ms later, after the hold
		// state has changed.
		handler.postDelayed(speakMessageRunnable, 50);

		//allows held score to be banked
		if(diceHeld1 && diceHeld2 && diceHeld3 && diceHeld4 && diceHeld5) {
			// With all five held, nothing is left to reroll, so only holding is allowed; otherwise
			// rolling needs at least one die picked in this roll.
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			if(selectedCount > 0) {
				rollButton.setEnabled(true);
			}else {
				rollButton.setEnabled(false);
			}
		}

		rollButton.setText(resources.getString(R.string.roll));

		// A negative selection means all five dice show one face; adding -roundScore makes the
		// shown total equal the penalty alone. For example, roundScore 8 and a selection of -20
		// give -28, shown as 8 + -28 = -20.
		selectionScore = calculateSelectedScore();
		if(selectionScore < 0) selectionScore = (selectionScore + (roundScore * -1)); //subtract bank score if negative

		scoreboardFragment.showScore(roundScore + selectionScore);
		showHoldScore(roundScore + selectionScore);
		voiceText = resources.getString(R.string.bank_score_is) + (roundScore + selectionScore);
		handler.postDelayed(speakVoiceRunnable, 100);

		// In a bonus game with the re-roll unused, picking the first die hides the bonus button
		// without animation, and unpicking the last die fades it back in.
		if(game.bonusGame && !game.usedBonusRoll) {
			if(selectedCount == 1 && bonusButtonShown) {
				bonusRollButtonLayout.setVisibility(View.GONE);
				bonusRollButtonLayout.setEnabled(false);
			} else if(selectedCount == 0) {
				bonusRollButtonLayout.setVisibility(View.VISIBLE);
				bonusRollButtonLayout.startAnimation(fadeInAnim);
			}
		}
	}
	
	// scores the held dice that are still enabled; with all five held the same-number penalties apply
	private int calculateSelectedScore(){
		// Only dice that are held and whose image is still enabled add to the sum, so a held,
		// enabled 4 and 3 give 4 + 0 = 4. The five-of-a-kind override below reads all five values
		// whenever all five are held.
		List<Integer> dice = new ArrayList<Integer>();

		if(diceImage1.isEnabled() && diceHeld1) {
			dice.add(dieValue1);
		}
		if(diceImage2.isEnabled() && diceHeld2) {
			dice.add(dieValue2);
		}
		if(diceImage3.isEnabled() && diceHeld3) {
			dice.add(dieValue3);
		}
		if(diceImage4.isEnabled() && diceHeld4) {
			dice.add(dieValue4);
		}
		if(diceImage5.isEnabled() && diceHeld5) {
			dice.add(dieValue5);
		}

		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		int thisScore = 0;

		for(Integer die : dice) {
			switch(die) {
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
		
		thisScore = (ones * 1) + (twos * 2) + (threes * 0) + (fours * 4) + (fives * 5) + (sixes * 6);
		
		if(diceHeld1 && diceHeld2 && diceHeld3 && diceHeld4 && diceHeld5) {
			dice.clear();
			dice.add(dieValue1);
			dice.add(dieValue2);
			dice.add(dieValue3);
			dice.add(dieValue4);
			dice.add(dieValue5);
			
			//check for all of same number
			int allTwos = 0;
			int allFours = 0;
			int allFives = 0;
			int allSixes = 0;
			int allOnes = 0;

			for(Integer die : dice) {
				switch(die) {
					case 1:
						allOnes++;
						break;
					case 2:
						allTwos++;
						break;
					case 4:
						allFours++;
						break;
					case 5:
						allFives++;
						break;
					case 6:
						allSixes++;
						break;
				}
			}
			if(allOnes == 5) {
				thisScore = -5;
			} else if(allTwos == 5) {
				thisScore = -10;
			} else if(allFours == 5) {
				thisScore = -20;
			} else if(allFives == 5) {
				thisScore = -25;
			} else if(allSixes == 5) {
				thisScore = -30;
			}
		}
		
		return thisScore;
	}
	
	@Override
	protected void spendGold() {
		// Marks the bonus re-roll as used; without the unlimited option, myBonusRolls is set to 1.
		// The fade-out listener hides the layout when the animation ends.
		game.usedBonusRoll = true;
		if(!unlimitedActive) game.myBonusRolls = 1L;
		
		bonusRollButtonLayout.setEnabled(false);
		bonusRollButtonLayout.startAnimation(fadeOutAnim);
	}
	
	@Override
	protected void onRollAction() {
		// Banks the current selection into the round score and stores it in the game before the
		// dice change; rerollUnheld, saveRollState, updateDiceEnabled and revealDice then run in
		// that order.
		roundScore = roundScore + selectionScore;
		game.myLastRoundScore = roundScore;
		
		selectionScore = 0;
		selectedCount = 0;
		
		rollValues = new String[5];
		
		rerollUnheld();
		saveRollState();
		updateDiceEnabled();
		revealDice();
		
		// This local roundScore hides the field of the same name, so the field keeps the banked
		// value while this roll's five-dice score is checked.
		int roundScore = calculateRollScore();
		// A score of 0 or less comes only from five threes or a five-of-a-kind penalty (five fives
		// give -25), and is shown as a firework after 750 ms.
		if(roundScore <= 0) {
			fireworkScoreText.setText(String.valueOf(roundScore));
			handler.postDelayed(fireworkRunnable, 750);
		}
		
		// Five threes, fours, fives or sixes each earn a medal; -5 and -10 show only the firework.
		if(roundScore == 0) {
			DiceUtils.awardMedal("medalthreesallthrees", 0);
		}
		else if(roundScore == -20) {
			DiceUtils.awardMedal("medalthreesallfours", 0);
		}
		else if(roundScore == -25) {
			DiceUtils.awardMedal("medalthreesallfives", 0);
		}
		else if(roundScore == -30) {
			DiceUtils.awardMedal("medalthreesallsixes", 0);
		} 
		
		game.myRollDetail = getDiceValues();
		
		// The bonus button appears 600 ms after the roll, but only in a bonus game with the
		// re-roll unused and at least one gold.
		if(game.bonusGame && !game.usedBonusRoll && app.gold > 0) handler.postDelayed(showBonusButton, 600);
	}
	
	@Override
	protected void onScoreHook() {
		// Banks the turn: roundScore must include selectionScore before serializeGame, which
		// writes roundScore into the round record stored in game.gameDetails.
		game.myRollDetail = getDiceValues();

		roundScore += selectionScore;
		game.gameDetails = serializeGame();

		rollValues = null;
		prepareRoll();

		if(app.soundOn) blipSound.start();

		showHoldLabel();
	}
	
	private void showHoldLabel() {
		String bankTxt = resources.getString(R.string.hold);
		holdButton.setText(bankTxt);
	}
	
	private void showHoldScore(int aBankScore) {
		// Shows the running score on the hold button through the hold_score format string.
		String bankTxt = resources.getString(R.string.hold_score, aBankScore);
		holdButton.setText(bankTxt);
	}
	
	private String serializeGame() {
		// Writes this user's roundScore into gameDto and returns the whole record as JSON, or null
		// if Jackson fails. A starter appends a new round with the started score, while a
		// non-starter fills in the invited score of the last round. Each call changes the record,
		// so it belongs once per banked turn.
		if(isStarter) {
			ThreesRoundDTO round = new ThreesRoundDTO(game.roundCount);
			round.setUserStartedScore(String.valueOf(roundScore));
			gameDto.getRounds().add(round);
		} else {
			ThreesRoundDTO round = gameDto.getRounds().get(gameDto.getRounds().size() - 1);
			round.setUserInvitedScore(String.valueOf(roundScore));
		}
		
		ObjectMapper mapper = new ObjectMapper();
		try {
			String game = mapper.writeValueAsString(gameDto);
			return game;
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
	protected void onStateLoaded() {
		// Restores a saved turn's round score and roll count from the game before the roll state.
		// The bonus button is shown at once without the fade, so bonusButtonShown and the enabled
		// state are set here rather than by the animation listener.
		holdButton.setEnabled(false);
		roundScore = (int) game.myLastRoundScore;
		rollCount = (int) game.numRolls;
		restoreRollState();
		
		if(game.bonusGame && !game.usedBonusRoll) {
			bonusRollButtonLayout.setEnabled(true);
			bonusRollButtonLayout.setVisibility(View.VISIBLE);
			bonusButtonShown = true;
		}
	}
	
	@Override
	protected void onClickFeedback(View clickedView) {
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	@Override
	protected void onRefreshRequested() {
		
	}
	
	@Override
	protected void showTheirScorecard() {
		
	}
	
	@Override
	protected void endTurn() {
	
	}
	
	@Override
	protected void onRoundHook() {
		
	}
	
	@Override
	protected void onAnimationsDone() {
		
	}
}
