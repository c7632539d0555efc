/*
 * Runs a local game of a six-dice variant in which a player must hold a 1 and a 4 to qualify, and
 * the other held dice are scored. The overridden hooks prepareRoll, toggleDie and commitHeldDice
 * keep per-roll and per-turn selection counters. They recompute the bankable score and show a
 * strike animation when a roll can no longer qualify. Progress is kept as JSON through Jackson:
 * loadGameState parses the stored rounds before setupViews lists them, and buildGameDetails either
 * appends a round or completes the last one, depending on isRolling. RoundAdapter and
 * RoundViewHolder show the rounds newest first, with both players' scores.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourGameDTO;
import com.zalvito.fenrevo.dto.dice.OneFourTwentyFourRoundDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class OneFourTwentyFourGameLocalActivity extends BaseSixDiceGameLocalActivity {

	/**
	 * Rounds of the current game as parsed by loadGameState; buildGameDetails appends to it or
	 * updates its last round, then serializes it back.
	 */
	private OneFourTwentyFourGameDTO gameDto;		
	
	/**
	 * Sound players are created in initGameViews and released in onDestroy; strikeSound plays when
	 * the strike fade-in starts.
	 */
	private MediaPlayer strikeSound;
	private MediaPlayer clickSound;
	private MediaPlayer playBlipSound;
	
	private ListView roundList;
	private RoundAdapter roundAdapter;
	
    /**
     * Per-roll record of the face values the player selected, indexed by die position 0 to 5; null
     * slots are unselected dice. prepareRoll replaces it, commitHeldDice sets it to null, and
     * toggleDie writes into it, so toggleDie relies on prepareRoll or loadLocalState having
     * allocated it.
     */
    private String[] dieScores;
    
    /**
     * Dice selected since the last roll; prepareRoll resets it, and toggleDie enables the roll
     * button only while it is above zero.
     */
    private int selectedDiceCount = 0;
    /**
     * Dice selected since the last commit; unlike selectedDiceCount it survives prepareRoll, so
     * prepareRoll can tell whether four or five dice are already set aside when deciding on a
     * strike.
     */
    private int selectionCount = 0;
    
    /**
     * Whether the hold button currently shows the green, bankable state, so the background and
     * label are switched only when this changes.
     */
    private boolean bankReady = false;
    /**
     * Counts of 4s and 1s among dice selected since the last commit, kept by addScoringDie and
     * removeScoringDie; both being at least one makes the score bankable.
     */
    private int fourCount = 0;
    private int oneCount = 0;
    
	/**
	 * Strike overlay and its two animations, built in setupStrikeAnimations.
	 */
	private ImageView strikeImage;	
	private Animation fadeInAnimation2;
	private Animation fadeOutAnimation2;	
	
	/**
	 * Posted by prepareRoll one second after a failed roll; the fade-in listener then chains to
	 * hideStrikeRunnable.
	 */
	final Runnable showStrikeRunnable = new Runnable() {
		public void run() {
			strikeImage.setVisibility(ImageView.VISIBLE);
			strikeImage.startAnimation(fadeInAnimation2);
		}
	};
	
	/**
	 * Posted 1600 ms after the fade-in ends; the fade-out listener then hides the image and posts
	 * saveGameTask.
	 */
	final Runnable hideStrikeRunnable = new Runnable() {
		public void run() {
			strikeImage.startAnimation(fadeOutAnimation2);
		}
	};		
	

    /**
     * Scans all six dice, held or not, so a 1 or 4 set aside earlier still counts. Used for the
     * strike check when five dice are set aside.
     */
    private boolean hasOneAndFour() {   	
		boolean hasOne = false;
		boolean hasFour = false;
		
		if (dice1 == 1 || dice2 == 1 || dice3 == 1 
				|| dice4 == 1 || dice5 == 1 || dice6 == 1) hasOne = true;
		if (dice1 == 4 || dice2 == 4 || dice3 == 4 
				|| dice4 == 4 || dice5 == 4 || dice6 == 4) hasFour = true;
		
		return hasOne && hasFour;
	}
    
    
    /**
     * Same scan as hasOneAndFour, but one of the two values is enough; used when four dice are set
     * aside.
     */
    private boolean hasOneOrFour() {   	
		boolean hasOne = false;
		boolean hasFour = false;
		
		if (dice1 == 1 || dice2 == 1 || dice3 == 1 
				|| dice4 == 1 || dice5 == 1 || dice6 == 1) hasOne = true;
		if (dice1 == 4 || dice2 == 4 || dice3 == 4 
				|| dice4 == 4 || dice5 == 4 || dice6 == 4) hasFour = true;
		
		return hasOne || hasFour;
	}	
    

	/**
	 * Only 1s and 4s are counted; other values leave both counters unchanged. removeScoringDie
	 * undoes this on deselection, so the counts stay matched to the current selection.
	 */
	private void addScoringDie(int value) {
		if (value == 1) {
			oneCount++;
		} else if (value == 4) {
			fourCount++;
		}		
	}
    
	
	private void removeScoringDie(int value) {
		if (value == 1) {
			oneCount--;
		} else if (value == 4) {
			fourCount--;
		}
	}	
	
	
    /**
     * Rebuilds the list newest round first, writing each DTO's round number as its index plus one;
     * with three rounds the rows read 3, 2, 1. Change notifications are off while clearing and
     * re-adding, so the list redraws once at the end.
     */
    private void refreshRounds() {    	
        int gameListSize = gameDto.getRounds().size();
        int i = gameListSize-1;
        roundAdapter.setNotifyOnChange(false);
        roundAdapter.clear();
        while (i >= 0) {
            OneFourTwentyFourRoundDTO game = gameDto.getRounds().get(i);
            game.setRound(i+1);
            roundAdapter.add(game);
            i--;
        }
        roundAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * Saving after a strike waits for the whole sequence: fade-in, the 1600 ms pause, then
     * fade-out, whose end hides the image and posts saveGameTask.
     */
    private void setupStrikeAnimations() {
    	fadeOutAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out_strike);		
		
		fadeOutAnimation2.setAnimationListener(new AnimationListener() {
			
		    @Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				strikeImage.setVisibility(ImageView.GONE);
				strikeImage.clearAnimation();
				
	    		handler.post(saveGameTask);    		
			}
		});
		    	    	
    	fadeInAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_in_strike);
    	
    	fadeInAnimation2.setAnimationListener(new AnimationListener() {
			
		    @Override
			public void onAnimationStart(Animation arg0) {
		    	if (app.soundOn) {
		    		strikeSound.start();
		    	}
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				handler.postDelayed(hideStrikeRunnable, 1600L);
			}
		});    	
    }    
    
    /**
     * Scores every die currently held, not just this roll's selection. Without both a 1 and a 4
     * held the score is 0. Otherwise one 1 and one 4 are set aside and the rest are scored: four
     * further 1s give 40, four 2s give 30, and any other mix gives the sum of faces. Example: held
     * 1,4,6,6,5,3 gives 6+6+5+3 = 20; held 1,1,1,1,1,4 leaves four 1s and gives 40.
     */
    private int computeScore() {
		
		List<Integer> dice = new ArrayList<Integer>();
		if (isDie1Held) dice.add(dice1);
		if (isDie2Held) dice.add(dice2);
		if (isDie3Held) dice.add(dice3);
		if (isDie4Held) dice.add(dice4);
		if (isDie5Held) dice.add(dice5);
		if (isDie6Held) dice.add(dice6);
		
		int one = 0, two = 0, three = 0, four = 0, five = 0, six = 0;
		for (int i : dice) {
			switch (i) {
				case 1:
					one++;
					break;
				case 2:
					two++;
					break;
				case 3:
					three++;
					break;
				case 4:
					four++;
					break;
				case 5:
					five++;
					break;
				case 6:		
					six++;
					break;
			}
		}
		
		int score = 0;
		if (one >= 1 && four >= 1) {
			// the qualifying 1 and 4 do not count toward the score
			one--;
			four--;
			
			// Checked before summing, so four extra 1s score 40 rather than 4, and four 2s score
			// 30 rather than 8.
			if (one == 4) {
				score = 40;
			} else if (two == 4) {
				score = 30;
			} else {
				score += one * 1;
				score += two * 2;
				score += three * 3;
				score += four * 4;
				score += five * 5;
				score += six * 6;
			}
		}
		
		return score;		
	}
	
    private void showHoldLabel() {
    	String text = resources.getString(R.string.hold);    	
    	holdButton.setText(text);
    }
    
    private void showHoldScore(int score) {
    	String text = resources.getString(R.string.hold_score, score);
    	holdButton.setText(text);
    }	    
	
	/**
	 * Jackson is set to skip unknown JSON properties. When saved details exist, roundCount becomes
	 * the number of stored rounds plus one, which is the round now being played, and isRolling is
	 * set; otherwise an empty DTO is used. Roll state is read the same way into stateDTO. A parse
	 * failure is only printed and leaves the field it was filling unchanged.
	 */
	protected void loadGameState() {
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
        	if (game.gameDetails != null && !game.gameDetails.isEmpty()) {
                gameDto = mapper.readValue(game.gameDetails, OneFourTwentyFourGameDTO.class);
                game.roundCount = gameDto.getRounds().size();                
                isRolling = true;
                game.roundCount++;        	
        	} else {
        		gameDto = new OneFourTwentyFourGameDTO();
        	}
            if (game.localRollState != null && !game.localRollState.isEmpty()) {
            	stateDTO = mapper.readValue(game.localRollState, FarkleRollStateDTO.class);
            } else {
            	stateDTO = new FarkleRollStateDTO();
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
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		
		// Rows come from gameDto, so refreshRounds runs here only when rounds were loaded.
		roundList = (ListView)findViewById(android.R.id.list);
		roundAdapter = new RoundAdapter(this);    
		roundList.setAdapter(roundAdapter);
		
		findViewById(R.id.help_hint_layout).setVisibility(View.GONE);
		
		// Hold starts red; toggleDie turns it green once a 1 and a 4 are selected.
		holdButton.setBackgroundResource(R.drawable.red_button);
		
		strikeImage = (ImageView)this.findViewById(R.id.image_strike);
		
		TextView wm = (TextView)findViewById(R.id.watermark_text);
		wm.setTypeface(app.fontGrobold);
		
		if (gameDto.getRounds().size() > 0) {
			refreshRounds();
		}
	}
	

	@Override
	protected void startNewRound() {		
	}	
	
	
	/**
	 * When isRolling, a new round numbered game.roundCount is appended with roundScore as the
	 * starting player's score. Otherwise roundScore fills the invited player's score on the last
	 * round, which must already exist. On a Jackson failure the stack trace is printed and null is
	 * returned.
	 */
	@Override
	protected String buildGameDetails() {
					
		if (isRolling) {
			OneFourTwentyFourRoundDTO round = new OneFourTwentyFourRoundDTO(game.roundCount);
    		round.setUserStartedScore(String.valueOf(roundScore));
    		gameDto.getRounds().add(round);    		
		} else {
			OneFourTwentyFourRoundDTO round = gameDto.getRounds().get(gameDto.getRounds().size()-1);
	    	round.setUserInvitedScore(String.valueOf(roundScore));
		}
		
		String gameData = null;
        try {
    		ObjectMapper mapper = new ObjectMapper();
    		gameData = mapper.writeValueAsString(gameDto);
		} catch (JsonGenerationException e) {
              e.printStackTrace();
        } catch (JsonMappingException e) {
              e.printStackTrace();
        } catch (IOException e) {
              e.printStackTrace();
        }
        
        return gameData;
	}	
	
	
    @Override
	protected void resetTurn() {		
		
	}
	    
    
    @Override
    protected void finishRollAnimation() {    	
	
    }	
    
    
    /**
     * Marks the single bonus roll as used; until then, prepareRoll in a bonus game returns before
     * the strike check.
     */
    @Override
    protected void prepareBonusRoll() {
		game.usedBonusRoll = true;
		game.myBonusRolls = 1;
	}	
	
	
    @Override
    protected void animateRoll() {
    	
    }    
	
	
	/**
	 * Order matters here. The previous roll's selection is appended to the roll detail before
	 * dieScores is replaced, and the dice are rolled before the strike check reads them. On the
	 * first roll dieScores is null, so the dice are hidden instead.
	 */
	@Override
	protected void prepareRoll() {
		game.myLastRoundScore = roundScore;
		
		selectedDiceCount = 0;
		
		if (dieScores != null) {
			appendRollDetail();
		} else {
			hideAllDice();
		}
		
		dieScores = new String[6];
		
		rollDice2();
		saveRollState();
		updateDiceEnabled();
		rollUnheldDice();
		game.myRollDetail = getDiceString();
		
		// In a bonus game whose bonus roll is still unused, no strike can be called.
		if (!game.usedBonusRoll && game.bonusGame) return;
		
        // A strike zeroes the round and schedules the overlay. With four dice set aside, the roll
        // fails when no die shows a 1 or a 4; with five set aside, it fails unless a 1 and a 4
        // both show. Example: five set aside showing 2,2,3,6,6 with a 5 rolled is a strike.
        if (selectionCount >= 4) {
			if (selectionCount == 4) {
				if (!hasOneOrFour()) {
					roundScore = 0;
	    			game.myLastRoundScore = 0;
	    			handler.postDelayed(showStrikeRunnable, 1000L);
				} 
			} else if (selectionCount == 5) {
				if (!hasOneAndFour()) {
					roundScore = 0;
	    			game.myLastRoundScore = 0;
	    			handler.postDelayed(showStrikeRunnable, 1000L);
				}					
			}
		}			
	}
	
	
	/**
	 * Ends a turn's selection. It records the dice and clears the per-turn counters and selection,
	 * so the next turn counts from zero. It then plays the blip if sound is on and restores the
	 * plain hold label.
	 */
	@Override
	protected void commitHeldDice() {
		game.myRollDetail = getDiceString();
		
		dieScores = null;
		fourCount = 0;
        oneCount = 0;
        selectionCount = 0;
		
		resetDiceSelection();
		
		if (app.soundOn) {
	    	playBlipSound.start();
	    }			
		
		showHoldLabel();
	}	
	
	
	/**
	 * Joins the selected faces in die order without separators; for example, a 3 on die 2 and a 5
	 * on die 4 give "35". The result becomes game.myRollDetail when none is stored, otherwise it
	 * is added after a comma.
	 */
	private void appendRollDetail() {
		String s = "";
		
		for (int i = 0; i < 6; i++) {
			if (dieScores[i] != null) {
				s += dieScores[i];
			}
		}
		
		if (game.myRollDetail == null || game.myRollDetail.isEmpty()) {
			game.myRollDetail = s;
		} else {
			game.myRollDetail += ("," + s);
		}
	}
	    
	
    /**
     * Each branch flips one die's held state and keeps dieScores, both selection counts and the
     * 1/4 counts in step, so deselecting exactly undoes selecting. A dieId outside 1 to 6 changes
     * no die but still runs the button and score updates below.
     */
    @Override
	protected void toggleDie(int dieId) {
		if (app.soundOn) {
			// A failure to play the click is ignored, so the toggle still goes ahead.
			try {
				clickSound.start();
			} catch (Exception e) {			
			}
		}		
		
		switch (dieId) {
			case 1:
				if (!isDie1Held) {
					dieScores[0] = String.valueOf(dice1);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice1);
					
					selectDie1();
				} else {
					dieScores[0] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice1);
					
					unselectDie1();
				}
				break;
				
			case 2:
				if (!isDie2Held) {
					dieScores[1] = String.valueOf(dice2);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice2);
					
					selectDie2();
				} else {
					dieScores[1] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice2);
					
					unselectDie2();
				}
				break;
				
			case 3:
				if (!isDie3Held) {
					dieScores[2] = String.valueOf(dice3);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice3);
					
					selectDie3();
				} else {
					dieScores[2] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice3);
					
					unselectDie3();
				}
				break;
				
			case 4:
				if (!isDie4Held) {
					dieScores[3] = String.valueOf(dice4);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice4);
					
					selectDie4();
				} else {
					dieScores[3] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice4);
					
					unselectDie4();
				}
				break;
				
			case 5:
				if (!isDie5Held) {
					dieScores[4] = String.valueOf(dice5);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice5);
					
					selectDie5();
				} else {
					dieScores[4] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice5);
					
					unselectDie5();
				}
				break;
				
			case 6:
				if (!isDie6Held) {
					dieScores[5] = String.valueOf(dice6);
					
					selectedDiceCount++;
					selectionCount++;
					
					addScoringDie(dice6);
					
					selectDie6();
				} else {
					dieScores[5] = null;
					
					selectedDiceCount--;
					selectionCount--;
					
					removeScoringDie(dice6);					
					
					unselectDie6();
				}
				break;
		}
		
		handler.postDelayed(speakTitleTask, 50L);
		
		// Hold is enabled only with all six dice held; otherwise roll is enabled when at least one
		// die was picked since the last roll.
		if (isDie1Held && isDie2Held && isDie3Held && isDie4Held && isDie5Held && isDie6Held) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(true);
		} else {
			holdButton.setEnabled(false);
			if (selectedDiceCount > 0) {
				rollButton.setEnabled(true);
			} else {
				rollButton.setEnabled(false);
			}
		}
		
		rollButton.setText(resources.getString(R.string.roll));
		// roundScore comes from all held dice, while the bankable check below uses only the 1s and
		// 4s chosen since the last commit.
		roundScore = computeScore();					
		
		// The bank score is announced either way; the button background and label change only when
		// bankReady flips.
		if (oneCount >= 1 && fourCount >= 1 ) {
			if (!bankReady) {
				bankReady = true;
				holdButton.setBackgroundResource(R.drawable.green_button);
			}
			
			showHoldScore(roundScore);
			scoreboardFragment.setCurrentRollScore(roundScore);
			
			nextAnnouncementText = resources.getString(R.string.bank_score_is) + roundScore;
        	handler.postDelayed(speakNextTask, 100L);
		} else {				
			if (bankReady) {
				holdButton.setBackgroundResource(R.drawable.red_button);
				showHoldLabel();
				scoreboardFragment.setCurrentRollScore(0);
				bankReady = false;
			}	
			nextAnnouncementText = resources.getString(R.string.bank_score_is) + "0";
        	handler.postDelayed(speakNextTask, 100L);
		}
	}
	
	
	@Override	
	protected void showScoreExplanation(View v) {
		
	}	
	
	
	@Override
	protected void showPossibleMoves() {
		
	}
	
	
	@Override
	protected void showOpenSpots() {
		
	}	
	
	
	@Override
    protected void saveGameState() { 	
    }
	
	
	@Override
	protected void showRollResult() {
		
	}

	
    /**
     * Resource id 0 is passed because getView inflates its own row layout; recycled rows reuse
     * their holder from the view tag.
     */
    class RoundAdapter extends ArrayAdapter<OneFourTwentyFourRoundDTO> {

            public RoundAdapter(Context context) {
              super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
              RoundViewHolder holder;
              if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.threes_round_item, null);
                    holder = new RoundViewHolder(convertView);
                    convertView.setTag(holder);
              } else {
                    holder = (RoundViewHolder)convertView.getTag();
              }

              holder.bind(getItem(position));
              return convertView;
            }
    }

    /**
     * Keeps a row's views so bind does not look them up again; fonts are set once, when the row is
     * created.
     */
    class RoundViewHolder {
        private TextView myScoreView;
        private TextView theirScoreView;
        private TextView roundText;
        private ImageView theyWonImage;
        private ImageView youWonImage;
        
        public RoundViewHolder(View v) {
            myScoreView = (TextView)v.findViewById(R.id.my_round_score);
            myScoreView.setTypeface(app.fontGrobold);
            
            theirScoreView = (TextView)v.findViewById(R.id.their_round_score);
            theirScoreView.setTypeface(app.fontGrobold);
            
            roundText = (TextView)v.findViewById(R.id.round_text);
            roundText.setTypeface(app.fontGrobold);
            
            theyWonImage = (ImageView)v.findViewById(R.id.image_they_won);
            youWonImage = (ImageView)v.findViewById(R.id.image_you_won);
        }
        
        
        /**
         * Scores are strings: "-" means not scored yet, and "0" is shown as a red X. When
         * isRolling the user's score is the started score, otherwise the invited one, so the two
         * columns swap sides. A row where both scores are "-" returns before any view is touched.
         */
        public void bind(OneFourTwentyFourRoundDTO detail) {
        	
        	if (detail.getUserInvitedScore().equalsIgnoreCase("-") && 
        			detail.getUserStartedScore().equalsIgnoreCase("-")) {
        		return;
        	}
        	
        	String s = String.format(resources.getString(R.string.round_number), detail.getRound());        	
            roundText.setText(s);
            roundText.setVisibility(View.VISIBLE);
            myScoreView.setVisibility(View.VISIBLE);
            theirScoreView.setVisibility(View.VISIBLE);
            youWonImage.setVisibility(View.INVISIBLE);
            theyWonImage.setVisibility(View.INVISIBLE);
            
            String vslot = "";
            String oslot = "";
            
            if (isRolling) {            	
            	myScoreView.setText(detail.getUserStartedScore());
            	theirScoreView.setText(detail.getUserInvitedScore());
            	
            	// The spoken text is built from the number before any X replacement, so a zero
            	// score is read as "scored 0".
            	vslot = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
            	oslot = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();            	
            	
            	// if user scored zero set score label to 'X'
            	if (detail.getUserStartedScore().equalsIgnoreCase("0")) {
	            	myScoreView.setText("X");
	            	myScoreView.setTextColor(getResources().getColor(R.color.red));
            	} else {
            		myScoreView.setTextColor(getResources().getColor(R.color.yatzy));
            	}
            	
            	if (detail.getUserStartedScore().equalsIgnoreCase("-")) {
            		vslot = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
            	}
            	
            	// if opponent scored zero set score label to 'X'
            	if (detail.getUserInvitedScore().equalsIgnoreCase("0")) {
	            	theirScoreView.setText("X");
	            	theirScoreView.setTextColor(getResources().getColor(R.color.red));
            	} else {
            		theirScoreView.setTextColor(getResources().getColor(R.color.yatzy));
            	}
            	
            	if (detail.getUserInvitedScore().equalsIgnoreCase("-")) {
            		oslot = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
            	}
            } else {
            	
            	myScoreView.setText(detail.getUserInvitedScore());
            	theirScoreView.setText(detail.getUserStartedScore());
            	
            	myScoreView.setText(detail.getUserInvitedScore());
            	
            	vslot = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_scored) + " " + myScoreView.getText();
            	oslot = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_scored) + " " + theirScoreView.getText();            	
	            
            	// if user scored zero set score label to 'X'
	            if (detail.getUserInvitedScore().equalsIgnoreCase("0")) {
	            	myScoreView.setText("X");
	            	myScoreView.setTextColor(getResources().getColor(R.color.red));
            	} else {
            		myScoreView.setTextColor(getResources().getColor(R.color.yatzy));
            	}
	            
	            if (detail.getUserInvitedScore().equalsIgnoreCase("-")) {
            		vslot = resources.getString(R.string.vo_you) + " " + resources.getString(R.string.vo_have_not_scored);
            	}	            
	            
	            // if opponent scored zero set score label to 'X'
            	if (detail.getUserStartedScore().equalsIgnoreCase("0")) {
	            	theirScoreView.setText("X");
	            	theirScoreView.setTextColor(getResources().getColor(R.color.red));
            	} else {
            		theirScoreView.setTextColor(getResources().getColor(R.color.yatzy));
            	}
            	
            	if (detail.getUserStartedScore().equalsIgnoreCase("-")) {
            		oslot = resources.getString(R.string.vo_player_two) + " " + resources.getString(R.string.vo_has_not_scored);
            	}	            
            }
            
            String vo = s + " " + vslot + " " + oslot;
            roundText.setContentDescription(vo);
            
            // Winner icons need both scores, which must then parse as integers, as
            // buildGameDetails writes them. A higher started score is a win for the user when
            // isRolling and for the opponent otherwise; equal scores show no icon. Example:
            // started 20 and invited 12 shows youWonImage when isRolling.
            if (!detail.getUserInvitedScore().equalsIgnoreCase("-") &&
            		!detail.getUserStartedScore().equalsIgnoreCase("-")) {
	            int userScore = Integer.parseInt(detail.getUserStartedScore());
	            int opponentScore = Integer.parseInt(detail.getUserInvitedScore());
				
				if (userScore > opponentScore) {
	            	if (isRolling) {
	            		youWonImage.setVisibility(View.VISIBLE);
	            	} else {
	            		theyWonImage.setVisibility(View.VISIBLE);
	            	}
	            } else if (opponentScore > userScore) {
	            	if (isRolling) {
	            		theyWonImage.setVisibility(View.VISIBLE);
	            	} else {
	            		youWonImage.setVisibility(View.VISIBLE);
	            	}
	            }
			}            
        }
    }	
	
	
    /**
     * Base-class fields are filled before any setup. The game arrives as a parcelable inside a
     * nested extras bundle, together with the next game id. The navbar uses the bonus artwork when
     * the game is a bonus game.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onefourtwentyfour_game);
        
        app = (FenreVoApplication)getApplication();
        requestListener = this;
        clickListener = this;
        handler = new Handler();
        layoutInflater = getLayoutInflater();
        resources = getResources();
        // If the extras or the nested bundle are missing, these lookups throw a
        // NullPointerException.
        fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
        nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
        	        
        navBar.setBackgroundResource(R.drawable.onefourtwentyfour_background);
        
        if (game.bonusGame) {
        	navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.onefourtwentyfourbonus_navbar));
        } else {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.onefourtwentyfour_navbar));
        }        
        
        // isRolling is set before loadGameState, which may set it again. loadGameState must also
        // run before setupViews, which reads gameDto's rounds.
        isRolling = true;
        loadGameState();
        
        setupViews(savedInstanceState);
        // Strike animations are built after setupViews, so strikeImage is already set when a
        // strike runnable uses it.
        setupStrikeAnimations();
        restoreLocalGame();	
    }
    
    
    /**
     * Any exception from releasing a player, including a null one, is swallowed so super.onDestroy
     * still runs.
     */
    @Override
	protected void onDestroy() {
		try {
			strikeSound.release();
			clickSound.release();
			playBlipSound.release();			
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
	}
	
	
    /**
     * Ten rounds are played. Below ten, the roll state is cleared and the round counter is
     * advanced and shown; for example, roundCount 9 becomes 10. At ten, the roll button is
     * disabled, the game is synced and the total is shown as finished.
     */
    @Override
    protected void onGameAdvance() {    	
		refreshRounds();
		
        if (game.roundCount < 10) {
        	roundScore = 0;
        	rollCount = 0;
    		rollButton.setEnabled(true);
    		scoreboardFragment.setRoundNumber((int)++game.roundCount);
    		scoreboardFragment.setCurrentRollScore(roundScore);    		
    	} else {
    		rollButton.setEnabled(false);
    		syncGame();
    		scoreboardFragment.showResult(game.myTotalScore, "FINISHED");
    	}
    }	

	
	/**
	 * Restores the in-progress roll from the game record and allocates a fresh dieScores, so
	 * toggleDie can record selections after a resume.
	 */
	@Override
	protected void loadLocalState() {
		holdButton.setEnabled(false);
		roundScore = (int)game.myLastRoundScore;
        
        rollCount = (int)game.numRolls;
        
        restoreRollState(); 
        
        dieScores = new String[6];        
	}
	
	
	/**
	 * Creates the three sound players used by the strike fade-in, toggleDie and commitHeldDice.
	 */
	@Override
	protected void initGameViews() {
		strikeSound = MediaPlayer.create(this, R.raw.strike);
		clickSound = MediaPlayer.create(this, R.raw.click);
		playBlipSound = MediaPlayer.create(this, R.raw.play_blip);		
	}


}
