/*
 * Runs a two-player Yatzy game on one device. Five dice are rolled, held and scored into thirteen
 * categories, and both players' scores appear in a list built from a JSON game state. onCreate
 * parses the saved state, builds the list rows, binds the views and restores any saved roll.
 * prepareRoll then draws the unheld dice, recounts faces, reveals the dice and lists the possible
 * moves. showScoreExplanation scores a chosen row provisionally, clearSelectedItem reverts it, and
 * commitHeldDice writes it into the state and serializes it. The face-count fields and open flags
 * are shared by every scoring method, and isRolling picks whether the "started" or "invited"
 * player's fields are read and written.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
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

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.YatzyGameDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameItemDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Adds Yatzy rules and rendering to the base local-game activity. It also registers as the list's
 * item click listener, but onItemClick is empty, so row taps arrive through the click listener
 * that ItemViewHolder attaches to each row's buttons.
 */
public class YatzyGameLocalActivity extends BaseGameLocalActivity implements AdapterView.OnItemClickListener {
	
    /**
     * One Animation per die, each loaded on its own in onCreate from the same resource, so each
     * die view runs its own instance when showDie1 to showDie5 start them at staggered times.
     */
    Animation 				die1RollAnimation;
    Animation 				die2RollAnimation;
    Animation 				die3RollAnimation;
    Animation 				die4RollAnimation;
    Animation 				die5RollAnimation;
	/**
	 * Dice images. Each is enabled and disabled on its own, and setupViews routes their clicks to
	 * this activity's click handler.
	 */
	ImageView               die1View;
	ImageView               die2View;
	ImageView               die3View;
	ImageView               die4View;
	ImageView               die5View;
	/**
	 * Shown in place of the roll button by updateRollText once a bonus game has used three rolls.
	 * prepareRoll disables it at the start of every roll.
	 */
	View                    bonusRollView;
	/**
	 * Overlay views, one per die. resetDiceViews and setDieView make them visible, and
	 * clearHeldDice and hideDiceViews hide them. Holding a die in toggleDie changes the die's
	 * background instead and leaves these untouched.
	 */
	View               		die1Selected;
 	View               		die2Selected;
	View               		die3Selected;
	View               		die4Selected;
	View               		die5Selected;
	/**
	 * Message view of the most recently built dialog. showAlertDialog and showMessageDialog
	 * reassign it each time they build one.
	 */
	TextView 				dialogMessageView;
	/**
	 * Sound players created in initGameViews and released in onDestroy. The click plays for die
	 * toggles and zero scores, the ding for positive scores, and the blip for a committed score.
	 */
	MediaPlayer     		clickPlayer;
	MediaPlayer     		blipPlayer;
	MediaPlayer     		dingPlayer;
	
    /**
     * List of score rows and its adapter. The adapter holds the rows from items, and other methods
     * address the two totals rows at the fixed positions 7 and 15.
     */
    ListView                listView;
    YatzyItemAdapter        itemAdapter;
	
    /**
     * Row that showScoreExplanation has scored provisionally. clearSelectedItem reverts and nulls
     * it, and commitHeldDice nulls it once the score is written into gameState.
     */
    YatzyGameItemDTO 		selectedItem 			= null;
    /**
     * Parsed game state. Its getGameState list holds one entry per category, indexed by category
     * number 0–12, which both buildItems and buildGameDetails rely on.
     */
    YatzyGameDTO			gameState				= null;
    /**
     * Rows built by buildItems for the adapter, in display order, with the header and totals rows
     * placed between the category rows.
     */
    List<YatzyGameItemDTO> 	items 					= null;
    /**
     * Names of the categories the current player could still fill with the current dice. Rebuilt
     * by each computePossibleMoves and spoken by showOpenSpots.
     */
    List<String>            categoryNames;
    /**
     * One line per category with a positive possible score: the score, the "on" string and the
     * category label. Rebuilt by computePossibleMoves and read by showPossibleMoves and
     * showPossibleMoves4.
     */
    List<String>            scoreDescriptions;
	
	/**
	 * True while a die is held. rollUnheldDice keeps a held die's value, and animateRollReveal and
	 * enableUnheldDice skip it.
	 */
	boolean 				die1Held 				= false;
	boolean 				die2Held 				= false;
	boolean 				die3Held 				= false;
	boolean 				die4Held 				= false;
	boolean 				die5Held 				= false;
    
	/**
	 * Face of each die. It stays 0 until the first roll or restore; countDiceValues counts 0 as no
	 * face and diceRollString writes it as a 0 digit.
	 */
	int 					die1Value 				= 0;
	int 					die2Value 				= 0;
	int 					die3Value 				= 0;
	int 					die4Value 				= 0;
	int 					die5Value 				= 0;
	
	/**
	 * How many dice show each face, refilled by countDiceValues. The scoring methods, the pair and
	 * straight checks in addSpecialMoves, and isBonusEligible all read these, so they must be
	 * recounted after the dice change and before any scoring.
	 */
	int 					onesCount 				= 0;
	int 					twosCount 				= 0;
	int 					threesCount 			= 0;
	int 					foursCount 				= 0;
	int 					fivesCount 				= 0;
	int 					sixesCount 				= 0;
	int                     diceSum                 = 0;
    /**
     * Category number 0–12 of the row last scored in showScoreExplanation. buildGameDetails uses
     * it to index gameState, and commitHeldDice uses it to choose the upper total (below 6) or the
     * lower total.
     */
    int                     selectedCategory        = 0;
	/**
	 * Scratch value shared with addUpperMoves and addSpecialMoves. computePossibleMoves resets it
	 * to the dice sum for each row, and the helper overwrites it with that row's possible score.
	 */
	int                     possibleMovesScore;
    String                  possibleMovesText;
	
	/**
	 * Reset to true at the start of computePossibleMoves. Each is set false when the current
	 * player's matching row is unscored and enabled and the dice sum is positive. isBonusEligible
	 * treats a false flag on a five-of-a-kind's face as a row that must be filled first.
	 */
	boolean onesOpen 	= true;
	boolean twosOpen 	= true;
	boolean threesOpen 	= true;
	boolean foursOpen 	= true;
	boolean fivesOpen 	= true;
	boolean sixesOpen 	= true;
	boolean yatzyOpen	= true;
    
    /**
     * Score the current player already holds in the Yatzy row. computePossibleMoves copies it in
     * when it finds that row scored and does not reset it otherwise. A value of 0 makes
     * isBonusEligible return false.
     */
    int						yatzyPoints				= 0;

	/**
	 * Runnables posted on handler so that die reveals, roll text and spoken hints run after a
	 * delay on the main thread.
	 */
	final Runnable 			showDie1Task = new Runnable() { public void run() { showDie1(); } };
	final Runnable 			showDie2Task = new Runnable() { public void run() { showDie2(); } };
	final Runnable 			showDie3Task = new Runnable() { public void run() { showDie3(); } };
	final Runnable 			showDie4Task = new Runnable() { public void run() { showDie4(); } };
	final Runnable 			showDie5Task = new Runnable() { public void run() { showDie5(); } };
	/**
	 * Posted by animateRollReveal only when rollCount is 0. It makes all rows clickable,
	 * recomputes the possible moves and queues their spoken hint once the dice are shown.
	 */
	final Runnable finishRollTask2 		 = new Runnable() { public void run() { enableAllItems(); computePossibleMoves(); showPossibleMoves4(); } };
	final Runnable updateRollTextTask 	 = new Runnable() { public void run() { updateRollText(); } };
	final Runnable updatePossibleMovesTask = new Runnable() { public void run() { showPossibleMoves4(); } };
	
	/**
	 * Concatenates the five faces into a digit string, so dice 3,1,6,6,2 give "31662". prepareRoll
	 * stores it in game.myRollDetail, and readRollDetail reads it back one digit per die.
	 */
	private String diceRollString() {
		return String.valueOf(die1Value) +
		 	String.valueOf(die2Value) +
			String.valueOf(die3Value) +
			String.valueOf(die4Value) +
			String.valueOf(die5Value);
	}
	
	/**
	 * Scores category code 0–12 from the current counts and queues a spoken announcement of the
	 * score and category 150 ms later through speakTitleTask. Upper codes 0–5 give count times
	 * face, so three fours on code 3 give 12; chance (code 12) gives diceSum. Joker checks pass
	 * the face 1–6 for upper codes and 7 for all others, with showAlert true, so an ineligible
	 * five-of-a-kind can open an alert while scoring. The codes must match the row types used in
	 * ItemViewHolder.bind and buildItemDescription.
	 */
	private int scoreCategory(int code) {
		int score = 0;
		String text = "";

		switch (code) {
		case 0: {
			score = onesCount;
			if (isBonusEligible(1, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
			break;
		} 
		case 1: {
			score = twosCount * 2;
			if (isBonusEligible(2, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
			break;
		}
		case 2: {
			score = threesCount * 3;
			if (isBonusEligible(3, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
			break;
		}
		case 3: {
			score = foursCount * 4;
			if (isBonusEligible(4, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
			break;
		} 
		case 4: {
			score = fivesCount * 5;	
			if (isBonusEligible(5, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
			break;
		}
		case 5: {
			score = sixesCount * 6;
			if (isBonusEligible(6, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
			break;
		}
		case 6: {
			score = threeOfAKindScore();
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
			break;
		}
		case 7: {
			score = fourOfAKindScore();
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
			break;
		}
		case 8:	{
			score = fullHouseScore();
			text = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
			break;
		} 
		case 9: {
			score = smallStraightScore();
			text = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
			break;
		} 
		case 10: {
			score = largeStraightScore();
			text = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
			break;
		} 
		case 11: {
			score = yatzyScore();
			text = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
			break;
		} 
		case 12: {
			score = diceSum;
			if (isBonusEligible(7, true)) {
				score += 50;
			}
			text = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
			break;
		}
		}
		
		// announcementText is also set by toggleDie and showOpenSpots. Setting it here and then
		// posting speakTitleTask is how the score gets read aloud.
		announcementText = String.valueOf(score) + " " + text;
		handler.postDelayed(speakTitleTask, 150);
		
		return score;
	}
	
	/**
	 * Gives 30 when any of the runs 1–4, 2–5 or 3–6 is present, e.g. 1,2,3,4,6. A repeated face
	 * does not matter, because each count is only checked for at least one. A joker replaces the
	 * value with 80 rather than adding to it.
	 */
	private int smallStraightScore() {
		int score = 0;
	
		if ((onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1) ||
			(twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1) ||
			(threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1)) {
			score = 30;
		}
		// joker: full straight value plus the 50 point bonus
		if (isBonusEligible(7, true)) {
			score = 80;
		} 
		return score;
	}
	
	/**
	 * Gives diceSum when any face appears three or more times, so 2,2,2,5,6 scores 17. Five of a
	 * kind also qualifies, so when the joker applies it adds 50 on top of the sum.
	 */
	private int threeOfAKindScore() {
		int score = 0;
		
		if (onesCount >= 3 || twosCount >= 3 || threesCount >= 3 || foursCount >= 3 || fivesCount >= 3 || sixesCount >= 3) {
			score = diceSum;
		}
		if (isBonusEligible(7, true)) {
			score += 50;
		} 
		return score;
	}

	
	/**
	 * Gives 50 for five equal faces and 0 otherwise. Unlike the other categories, it never calls
	 * isBonusEligible.
	 */
	private int yatzyScore() {
		int score = 0;
		if (onesCount >= 5 || twosCount >= 5 || threesCount >= 5 || foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
			score = 50;
		}
		return score;
	}
	
	/**
	 * Releases all holds and clears each die's highlight and overlay. onGameAdvance and
	 * prepareBonusRoll call it so that every die is rolled again.
	 */
	private void clearHeldDice() {
		die1Held = false;
		die2Held = false;
		die3Held = false;
		die4Held = false;
		die5Held = false;	

		die1Selected.setVisibility(View.INVISIBLE);
		die2Selected.setVisibility(View.INVISIBLE);
		die3Selected.setVisibility(View.INVISIBLE);
		die4Selected.setVisibility(View.INVISIBLE);
		die5Selected.setVisibility(View.INVISIBLE);	
		
		die1View.setBackgroundColor(Color.TRANSPARENT);
		die2View.setBackgroundColor(Color.TRANSPARENT);
		die3View.setBackgroundColor(Color.TRANSPARENT);
		die4View.setBackgroundColor(Color.TRANSPARENT);
		die5View.setBackgroundColor(Color.TRANSPARENT);	
	}
	

	
	/**
	 * Adds every row from items to the adapter with change notifications paused, then notifies
	 * once so the list redraws a single time. It appends without clearing, so it runs once after
	 * buildItems, from setupViews.
	 */
	private void refreshItems() {
        itemAdapter.setNotifyOnChange(false);
        for (YatzyGameItemDTO itemDTO : items) {
            itemAdapter.add(itemDTO);
        }
        itemAdapter.notifyDataSetChanged();	
	}
	
    /**
     * Holds the views of the upper totals row. The header text views get the bold typeface once,
     * at construction.
     */
    class UpperSectionViewHolder {
        private TextView yourUpperTotalText;
        private TextView theirUpperTotalText;
        private TextView yourBonusText;
        private TextView theirBonusText;
        private TextView upperSectionTotalText;
        private TextView bonusText;


        public UpperSectionViewHolder(View view) {
        	yourUpperTotalText = (TextView) view.findViewById(R.id.your_upper_total_text);
        	theirUpperTotalText = (TextView) view.findViewById(R.id.their_upper_total_text);
        	yourBonusText = (TextView) view.findViewById(R.id.your_upper_bonus_text);
        	theirBonusText = (TextView) view.findViewById(R.id.their_upper_bonus_text);
        	upperSectionTotalText = (TextView) view.findViewById(R.id.upper_section_total_text);
        	upperSectionTotalText.setTypeface(app.fontGrobold);
        	bonusText = (TextView) view.findViewById(R.id.bonus_text);
        	bonusText.setTypeface(app.fontGrobold);
        }

        /**
         * When isRolling is true, shows the "started" player's upper total and bonus as "your"
         * values; otherwise the sides swap. The spoken descriptions are built from the text just
         * set, so they always match what is displayed.
         */
        public void bind(YatzyGameItemDTO item) {
          	if (isRolling) {
           	 	yourUpperTotalText.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
         	 	theirUpperTotalText.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
         	 	yourBonusText.setText(String.valueOf(item.getUserStartedUpperBonus()));
         	 	theirBonusText.setText(String.valueOf(item.getUserInvitedUpperBonus()));
            } else {
        		yourUpperTotalText.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
        	 	theirUpperTotalText.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
        	 	yourBonusText.setText(String.valueOf(item.getUserInvitedUpperBonus()));
        	 	theirBonusText.setText(String.valueOf(item.getUserStartedUpperBonus()));
            }
           	yourUpperTotalText.setContentDescription(resources.getString(R.string.vo_your_upper_total) + " " + yourUpperTotalText.getText());
        	yourBonusText.setContentDescription(resources.getString(R.string.vo_your_bonus) + " " + yourBonusText.getText());
           	theirUpperTotalText.setContentDescription(resources.getString(R.string.vo_their_upper_total) + " " + theirUpperTotalText.getText());
        	theirBonusText.setContentDescription(resources.getString(R.string.vo_their_bonus) + " " + theirBonusText.getText());
        }
    }
    
    /**
     * Holds the views of the lower totals row. bind uses the same isRolling side swap as the upper
     * row, without a bonus.
     */
    class LowerSectionViewHolder {
        private TextView yourLowerTotalText;
        private TextView theirLowerTotalText;
        private TextView theLowerSectionTotalText;
                
        public LowerSectionViewHolder(View view) {
        	yourLowerTotalText = (TextView) view.findViewById(R.id.your_lower_total_text);
        	theirLowerTotalText = (TextView) view.findViewById(R.id.their_lower_total_text);
        	theLowerSectionTotalText = (TextView) view.findViewById(R.id.upper_section_total_text);
        	theLowerSectionTotalText.setTypeface(app.fontGrobold);
        	
        }
   
        public void bind(YatzyGameItemDTO item) {      
        	if (isRolling) { 	
        		yourLowerTotalText.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
        		theirLowerTotalText.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
        	} else {
        		yourLowerTotalText.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
        		theirLowerTotalText.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
        	}
        	yourLowerTotalText.setContentDescription(resources.getString(R.string.vo_your_lower_total) + " " + yourLowerTotalText.getText());
           	theirLowerTotalText.setContentDescription(resources.getString(R.string.vo_their_lower_total) + " " + theirLowerTotalText.getText());
        }
    }

    /**
     * Header row with both player names, set once when the view is created. bind does nothing, so
     * a recycled header keeps the names it was given.
     */
    class HeaderViewHolder {
        private TextView 		yourusernameText;
        private TextView 		theirusernameText;

        public HeaderViewHolder(View view) {
        	yourusernameText = (TextView) view.findViewById(R.id.your_username_text);
        	yourusernameText.setTypeface(app.fontGrobold);
        	yourusernameText.setText(app.username);
        	
        	theirusernameText = (TextView) view.findViewById(R.id.their_username_text);
        	theirusernameText.setTypeface(app.fontGrobold);
        	theirusernameText.setText(game.theirUsername);
        }

        public void bind(YatzyGameItemDTO item) {
        }
    }

    /**
     * Holds one category row: both players' score cells, the category label and detail, an
     * explanation button with a dice illustration, and a view that carries the category number as
     * its tag.
     */
    class ItemViewHolder {
        private RelativeLayout 		yourScoreUnderlay;
        private RelativeLayout 		theirScoreUnderlay;
        private RelativeLayout 		scoreCategoryButton;
        private TextView 			descriptionText;
        private TextView 			detailText;
        private TextView 			yourScoreText;
        private TextView 			theirScoreText;
        private TextView			yatzyScoreId;
        
        public ItemViewHolder(View view) {
        	yourScoreUnderlay = (RelativeLayout) view.findViewById(R.id.your_score_button);
        	theirScoreUnderlay = (RelativeLayout) view.findViewById(R.id.their_score_button);
        	// Only the current player's cell and the explanation button get the click listener;
        	// the other player's cell is never clickable.
        	yourScoreUnderlay.setOnClickListener(clickListener);
        	
            scoreCategoryButton = (RelativeLayout) view.findViewById(R.id.score_explanation_button);
            scoreCategoryButton.setOnClickListener(clickListener);
            
            descriptionText = (TextView) view.findViewById(R.id.score_desc_text);
            descriptionText.setTypeface(app.fontGrobold);
            detailText = (TextView) view.findViewById(R.id.score_details_text);
            yourScoreText = (TextView) view.findViewById(R.id.your_area_score_text);
            theirScoreText = (TextView) view.findViewById(R.id.their_area_score_text);
            yatzyScoreId = (TextView) view.findViewById(R.id.yatzy_score_id);
         }

         public void bind(YatzyGameItemDTO item) {
            // The tag is the Long category number. showScoreExplanation reads it back from the
            // clicked view to learn which category was chosen.
            yatzyScoreId.setTag(item.getScoreItemType());
        	// When the current player's side already has a score, the cell is shaded and
        	// item.setEnabled(false) is called. Binding a scored row therefore also marks its item
        	// as used, and computePossibleMoves and the enable check below rely on that. Empty
        	// cells show the not-scored text and get a description saying no score yet.
        	if (isRolling) {
                if (item.getUserStartedScore() != null) {
               		 yourScoreText.setText(item.getUserStartedScore().toString());
               		 yourScoreUnderlay.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
               		 item.setEnabled(false);
               		 yourScoreText.setContentDescription(buildItemDescription(1, item, yourScoreText.getText()));
                } else {
               		 yourScoreUnderlay.setBackgroundResource(R.drawable.yatzy_green_button);
               		 yourScoreText.setText(R.string.not_scored);
               		 yourScoreText.setContentDescription(buildItemDescription(1, item, null));
                }
                if (item.getUserInvitedScore() != null) {
               		 theirScoreText.setText(item.getUserInvitedScore().toString());
               		 theirScoreUnderlay.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
               		 theirScoreText.setContentDescription(buildItemDescription(2, item, theirScoreText.getText()));
                } else { 
               		 theirScoreText.setText(R.string.not_scored);
               		 theirScoreUnderlay.setBackgroundResource(R.drawable.red_rounded_rect);
               		 theirScoreText.setContentDescription(buildItemDescription(2, item, null));
                }
         	} else {
                if (item.getUserInvitedScore() != null) {
               		 yourScoreText.setText(item.getUserInvitedScore().toString());
               		 yourScoreUnderlay.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
               		 item.setEnabled(false);
               		 yourScoreText.setContentDescription(buildItemDescription(1, item, yourScoreText.getText()));
                } else {
               		 yourScoreUnderlay.setBackgroundResource(R.drawable.yatzy_green_button);
               		 yourScoreText.setText(R.string.not_scored);
               		 yourScoreText.setContentDescription(buildItemDescription(1, item, null));
                }
                if (item.getUserStartedScore() != null) {
               		 theirScoreText.setText(item.getUserStartedScore().toString());
               		 theirScoreUnderlay.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
               		 theirScoreText.setContentDescription(buildItemDescription(2, item, theirScoreText.getText()));
                } else {
               		 theirScoreText.setText(R.string.not_scored);
               		 theirScoreUnderlay.setBackgroundResource(R.drawable.red_rounded_rect);
               		 theirScoreText.setContentDescription(buildItemDescription(2, item, null));
                }
         	}
         	if (isRolling) {
                if (item.getUserInvitedScore() != null) {
               		 theirScoreText.setText(item.getUserInvitedScore().toString());
                } else {
               		 theirScoreText.setText(R.string.not_scored);
                }
         	}
         	// Child 1 of the explanation button is the dice illustration. Removing the old one
         	// before adding the new one keeps a recycled view from gaining a second picture when
         	// it is rebound to another category.
         	if (scoreCategoryButton.getChildCount() > 1) {
         		scoreCategoryButton.removeViewAt(1);
         	}
  
            // A row is clickable only when both flags hold. enableAll is the turn-wide switch set
            // by enableAllItems and cleared by disableAllItems. enabled turns false once the row
            // is scored or provisionally chosen.
            if (item.isEnableAll() && item.isEnabled()) {
                yourScoreUnderlay.setEnabled(true);
                scoreCategoryButton.setEnabled(true);
            } else {
                yourScoreUnderlay.setEnabled(false);
                scoreCategoryButton.setEnabled(false);
            }
                        
    		// Sets the label, detail text and spoken detail for each category. Each category's
    		// illustration is inflated without attaching, so addView can place it at index 1.
    		switch (item.getScoreItemType().intValue()) {
    		case 0: { 
            	descriptionText.setText(R.string.ones);
           	 	detailText.setText(R.string.total_ones);
            	detailText.setContentDescription(resources.getString(R.string.vo_total_ones));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_ones, scoreCategoryButton, false), 1);  		
           	 	break;
    		}
    		case 1: { 
            	descriptionText.setText(R.string.twos);
           	 	detailText.setText(R.string.total_twos);
            	detailText.setContentDescription(resources.getString(R.string.vo_total_twos));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_twos, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 2: { 
            	descriptionText.setText(R.string.threes);
        	 	detailText.setText(R.string.total_threes);
                detailText.setContentDescription(resources.getString(R.string.vo_total_threes));
        	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threes, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 3: { 
            	descriptionText.setText(R.string.fours);
            	detailText.setText(R.string.total_fours);
                detailText.setContentDescription(resources.getString(R.string.vo_total_fours));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fours, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 4: { 
            	descriptionText.setText(R.string.fives);
           	 	detailText.setText(R.string.total_fives);
                detailText.setContentDescription(resources.getString(R.string.vo_total_fives));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fives, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 5: { 
            	descriptionText.setText(R.string.sixes);
           	 	detailText.setText(R.string.total_sixes);
                detailText.setContentDescription(resources.getString(R.string.vo_total_sixes));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_sixes, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 6: { 
            	descriptionText.setText(R.string.threekind);
           	 	detailText.setText(R.string.total_threekind);
                detailText.setContentDescription(resources.getString(R.string.vo_total_dice));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threekind, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 7: { 
            	descriptionText.setText(R.string.fourkind);
           	 	detailText.setText(R.string.total_fourkind);
                detailText.setContentDescription(resources.getString(R.string.vo_total_dice));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fourkind, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 8: { 
            	descriptionText.setText(R.string.fullhouse);
           	 	detailText.setText(R.string.total_fullhouse);
                detailText.setContentDescription(resources.getString(R.string.vo_total_25));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fullhouse, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 9: { 
            	descriptionText.setText(R.string.small_straight);
           	 	detailText.setText(R.string.total_small_straight);
                detailText.setContentDescription(resources.getString(R.string.vo_total_30));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_small_straight, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 10: { 
            	descriptionText.setText(R.string.large_straight);
           	 	detailText.setText(R.string.total_large_straight);
                detailText.setContentDescription(resources.getString(R.string.vo_total_40));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_large_straight, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 11: { 
            	descriptionText.setText(R.string.yatzy);
           	 	detailText.setText(R.string.total_yatzy);
                detailText.setContentDescription(resources.getString(R.string.vo_total_50));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_yatzy, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
    		case 12: { 
            	descriptionText.setText(R.string.chance);
           	 	detailText.setText(R.string.total_chance);
                detailText.setContentDescription(resources.getString(R.string.vo_total_dice));
           	 	scoreCategoryButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_chance, scoreCategoryButton, false), 1);  		
        	 	break;
    		}
            }
    		
    	}
    }
    
    /**
     * Adapter with four row layouts, chosen by each item's list type: 0 header, 1 category, 2
     * upper totals, 3 lower totals.
     */
    class YatzyItemAdapter extends ArrayAdapter<YatzyGameItemDTO> {

        public YatzyItemAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Must cover every value getItemViewType returns, so that the list recycles a view only
         * into a row of the same type. List types must therefore stay within 0–3.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
        	int type = getItem(position).getListItemType();
            return type;
        }

        /**
         * Reuses convertView when one is given and reads its holder from the tag; this cast holds
         * because recycled views only come back for the same view type. Otherwise it inflates a
         * new view and creates a new holder. Each holder then binds the item, so all per-item
         * display state must be set in bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	int type = getItem(position).getListItemType();

        	// 0 header, 1 score item, 2 upper section totals, 3 lower section totals
        	switch (type) {
        	case 0 : {

        		HeaderViewHolder holder = null;
    	        if (convertView == null) {
    	            convertView = layoutInflater.inflate(R.layout.yatzy_list_header, null);
    	            holder = new HeaderViewHolder(convertView);
    	            convertView.setTag(holder);
    	        } else {
    	            holder = (HeaderViewHolder) convertView.getTag();
    	        }
    	        holder.bind(getItem(position));	         
        		break;
	        }

        	case 2 : {
        		UpperSectionViewHolder holder = null;
    	        if (convertView == null) {
    	            convertView = layoutInflater.inflate(R.layout.yatzy_list_upper_section, null);
    	            holder = new UpperSectionViewHolder(convertView);
    	            convertView.setTag(holder);
    	        } else {
    	            holder = (UpperSectionViewHolder) convertView.getTag();
    	        }
    	        holder.bind(getItem(position));
        		break;
        	}

         	case 1 : {
            	ItemViewHolder holder = null;
        		 
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.yatzy_list_item, null);
                    holder = new ItemViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                holder.bind(getItem(position));               
         		break;
         	}

        	case 3 : {
    			LowerSectionViewHolder holder = null;
		        if (convertView == null) {
		            convertView = layoutInflater.inflate(R.layout.yatzy_list_lower_section, null);
		            holder = new LowerSectionViewHolder(convertView);
		            convertView.setTag(holder);
		        } else {
		            holder = (LowerSectionViewHolder) convertView.getTag();
		        }
		        holder.bind(getItem(position));
        		break;
        	}

         }   
    	 return convertView;		
	
        }
    }

    /**
     * Builds the display rows from the game state: a header before category 0, one row per
     * category, an upper totals row after category 5 and a lower totals row after category 12.
     * With thirteen categories the positions are: header 0, categories 0–5 at 1–6, upper totals at
     * 7, categories 6–12 at 8–14, lower totals at 15. Each category row starts enabled but with
     * enableAll false, so nothing is clickable until a roll enables all rows.
     */
    private void buildItems() {
    	items = new ArrayList<YatzyGameItemDTO>();
    	
		for (int j = 0; j < gameState.getGameState().size(); j++) {
			if (j == 0) {
				YatzyGameItemDTO header = new YatzyGameItemDTO(0);
				items.add(header);
			}
			YatzyGameItemDTO itemDto = new YatzyGameItemDTO(gameState.getGameState().get(j), 1, j);
			itemDto.setEnabled(true);
			itemDto.setEnableAll(false);
			items.add(itemDto);
			if (j == 5) {
				YatzyGameItemDTO upperDto = new YatzyGameItemDTO(gameState, 2);
				items.add(upperDto);
			} else if (j == 12) {
				YatzyGameItemDTO lowerDto = new YatzyGameItemDTO(gameState, 3);
				items.add(lowerDto);
			}		
		}
    }
    
    /**
     * Reverts a provisional score from showScoreExplanation. It clears the current player's score
     * on the chosen row, re-enables that row, and resets the totals rows to the committed values
     * in gameState, which do not yet include the provisional score. When the committed upper total
     * is below 63, the bonus is zeroed in both the state and the row, removing a bonus that was
     * only shown provisionally. Does nothing when no row is selected.
     */
    private void clearSelectedItem() {
    	
		if (selectedItem != null) {
            scoreboardFragment.setCurrentRollScore(0);
			selectedItem.setEnabled(true);
            if (isRolling) {
				selectedItem.setUserStartedScore(null);
                YatzyGameItemDTO upperItem = itemAdapter.getItem(7);
                upperItem.setUserStartedUpperScoreTotal(gameState.getUserStartedUpperScoreTotal());
				if (gameState.getUserStartedUpperScoreTotal() < 63) {
					gameState.setUserStartedUpperBonus(0);
                    upperItem.setUserStartedUpperBonus(0);
				}
                YatzyGameItemDTO lowerItem = itemAdapter.getItem(15);
                lowerItem.setUserStartedLowerScoreTotal(gameState.getUserStartedLowerScoreTotal());
            } else {
				selectedItem.setUserInvitedScore(null);
                YatzyGameItemDTO upperItem = itemAdapter.getItem(7);
                upperItem.setUserInvitedUpperScoreTotal(gameState.getUserInvitedUpperScoreTotal());
				if (gameState.getUserInvitedUpperScoreTotal() < 63) {
					gameState.setUserInvitedUpperBonus(0);
                    upperItem.setUserInvitedUpperBonus(0);
				}
                YatzyGameItemDTO lowerItem = itemAdapter.getItem(15);
                lowerItem.setUserInvitedLowerScoreTotal(gameState.getUserInvitedLowerScoreTotal());
            }
            itemAdapter.notifyDataSetChanged();
			selectedItem = null;
		}
    }
    
	/**
	 * Draws a new face for each unheld die from DiceUtils.randomInt(1, 6); held dice keep their
	 * values. Counts are not updated here, so countDiceValues must run afterwards.
	 */
	private void rollUnheldDice() {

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
	 * Recounts faces and their sum from the five dice. Dice 3,1,6,6,2 give one one, one two, one
	 * three, two sixes and a sum of 18. A face of 0, as before the first roll, matches no case, so
	 * all counts and the sum stay 0.
	 */
	private void countDiceValues() {
		onesCount = 0;
	 	twosCount = 0;
	 	threesCount = 0;
	 	foursCount = 0;
	 	fivesCount = 0;
	 	sixesCount = 0;
		
		List<Integer> dice = new ArrayList<Integer>();
		dice.add(die1Value);
		dice.add(die2Value);
		dice.add(die3Value);
		dice.add(die4Value);
		dice.add(die5Value);

		for (int j : dice) {
			switch (j) {
			case 1:
				onesCount++;
				break;
			case 2:
				twosCount++;
				break;
			case 3:
				threesCount++;
				break;
			case 4:
				foursCount++;
				break;
			case 5:
				fivesCount++;
				break;
			case 6:
				sixesCount++;
				break;
			}
		}
		diceSum = (onesCount * 1) + (twosCount * 2) + (threesCount * 3) + (foursCount * 4) + (fivesCount * 5) + (sixesCount * 6);
	}
	
	/**
	 * Builds the spoken description of a score cell. userId 1 names the local player and 2 the
	 * other player. With a score text, it says who scored what on which category. Without one, it
	 * uses the not-scored wording: one form for player 2 and the other form for player 1.
	 */
	private String buildItemDescription(int userId, YatzyGameItemDTO item, CharSequence scoreText) {
		String userName = resources.getString(R.string.vo_you);
		String theirName = resources.getString(R.string.vo_player_two);
		String message;
		String id = resources.getString(R.string.vo_has_not_scored);
		String idA = resources.getString(R.string.vo_have_not_scored);
		String idB = resources.getString(R.string.vo_scored);
		
		int id2 = item.getScoreItemType().intValue();
		String category = "";
		
		if (userId == 2) {
			userName = theirName;
		}
	
		switch (id2) {

		case 0: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
			break;
		}
		case 1: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
			break;
		}
		case 2: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
			break;
		}
		case 3: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
			break;
		}
		case 4: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
			break;
		}
		case 5: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
			break;
		}
		case 6: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
			break;
		}
		case 7: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
			break;
		}
		case 8:	{
			category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
			break;
		} 
		case 9: {
			category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
			break;
		} 
		case 10: {
			category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
			break;
		} 
		case 11: {
			category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
			break;
		} 
		case 12: {
			category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
			break;
		}
		}		
		if (scoreText != null) {
			message = userName + " " + idB + " " + scoreText + " " + category;
		} else if (userId == 2) {
			message = userName + " "  + id + " " + category;
		} else {
			message = userName + " "  + idA + " " + category;
		}	
		return message;
	}
	
	/**
	 * Appends the possible-moves hint to speechBuilder when hints are on. Nothing is spoken here;
	 * the builder is read elsewhere.
	 */
	private void showPossibleMoves4() {
        if (app.voHintsOn) {
            speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) +
                    TextUtils.join("\n", scoreDescriptions));
        }
    }
	
	/**
	 * Reveals the unheld dice, the first one at once and each later one 75 ms after the previous.
	 * With dice 1 and 3 held, die 2 shows at 0 ms, die 4 at 75 ms and die 5 at 150 ms. delay then
	 * ends at 3, so on the first roll finishRollTask2 runs at 3 × 75 + 1000 = 1225 ms. An unheld
	 * die 1 is shown synchronously rather than posted.
	 */
	private void animateRollReveal() {
		int delay = 0;
		
		if (!die1Held) {
 			showDie1();
 			delay++;
		}
		if (!die2Held) {
  			handler.postDelayed(showDie2Task, delay * 75);
 			delay++;
		}
		if (!die3Held) {
  			handler.postDelayed(showDie3Task, delay * 75);
			delay++;
		}
		if (!die4Held) {
  			handler.postDelayed(showDie4Task, delay * 75);
 			delay++;
		}
		if (!die5Held) {
  			handler.postDelayed(showDie5Task, delay * 75);
 			delay++;
		}
 		if (rollCount == 0) {
 			handler.postDelayed(finishRollTask2, (delay * 75) + 1000);
		}
 	}
	
	/**
	 * Looks up the drawable named by app.diceName followed by the face digit and loads it at 200 ×
	 * 200 through store. getIdentifier returns 0 when no drawable has that name, for example with
	 * a face of 0. It then makes the view visible and starts the die's roll animation. When dice
	 * speech is on, the face is appended to speechBuilder, and the content description is set to
	 * the face.
	 */
	private void showDie1() {
		int resId = 0;

		String dieName = app.diceName + die1Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
        ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die1View);
		die1View.setVisibility(View.VISIBLE);
		die1View.startAnimation(die1RollAnimation);
	        if (app.voDiceOn) {
	            speechBuilder.append(String.valueOf(die1Value) + "\n");
	        }
	    die1View.setContentDescription(String.valueOf(die1Value));
	}
	
	/**
	 * Repeats the steps of showDie1 for die 2. showDie3, showDie4 and showDie5 do the same for the
	 * other dice, each with its own animation instance.
	 */
	private void showDie2() {
		int resId = 0;
		
		String dieName = app.diceName + die2Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
      	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die2View);
		die2View.setVisibility(View.VISIBLE);
		die2View.startAnimation(die2RollAnimation);
		if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die2Value) + "\n");
        }
		die2View.setContentDescription(String.valueOf(die2Value));
	}
	
	private void showDie3() {
		int resId = 0;
		
		String dieName = app.diceName + die3Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
      	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die3View);
		die3View.setVisibility(View.VISIBLE);
		die3View.startAnimation(die3RollAnimation);
		if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die3Value) + "\n");
        }
		die3View.setContentDescription(String.valueOf(die3Value));
	}
	
	private void showDie4() {
		int resId = 0;
		
		String dieName = app.diceName + die4Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
      	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die4View);
		die4View.setVisibility(View.VISIBLE);
		die4View.startAnimation(die4RollAnimation);
		if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die4Value) + "\n");
        }
		die4View.setContentDescription(String.valueOf(die4Value));
	}
	
	private void showDie5() {
		int resId = 0;
		
		String dieName = app.diceName + die5Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
     	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die5View);
		die5View.setVisibility(View.VISIBLE);
		die5View.startAnimation(die5RollAnimation);
		if (app.voDiceOn) {
            speechBuilder.append(String.valueOf(die5Value) + "\n");
        }
		die5View.setContentDescription(String.valueOf(die5Value));
	}
	
    /**
     * Decides whether the current dice earn the 50-point joker; category is the face 1–6 for upper
     * rows and 7 for all others. It returns false unless all five dice match. If the Yatzy row is
     * still unscored (yatzyOpen false), it returns false and may alert to score Yatzy first; if
     * the Yatzy row holds 0, it returns false. Otherwise it returns false, with an alert, when the
     * matching upper row is unscored and is not the row being asked about. With showAlert false no
     * dialog opens, which is how the possible-moves pass calls it.
     */
    private boolean isBonusEligible(int category, boolean showAlert) {
	    boolean		rslt = true;

        if (onesCount == 5 || twosCount == 5 || threesCount == 5 || foursCount == 5 || fivesCount == 5 || sixesCount == 5) {
        	if (!yatzyOpen) {
        		if (showAlert) {
                	showAlertDialog(resources.getString(R.string.score_on_yatzy));
        		}
           		rslt = false;
        	} else {
        		if (yatzyPoints == 0) {
        			rslt = false;
        		} else {
		        	// Example with five fives, Yatzy already scored 50 and the fives row unscored:
		        	// asking for chance (7) fails and shows the score_on_fives alert. Asking for
		        	// fives (5) passes, so fives scores 25 + 50 = 75.
		        	if (onesCount == 5 && !onesOpen && category != 1) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_ones));
		        		}
		           		rslt = false;
		        	} else if (twosCount == 5 && !twosOpen && category != 2) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_twos));
		        		}
		           		rslt = false;
		          	} else if (threesCount == 5 && !threesOpen && category != 3) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_threes));
		        		}
		           		rslt = false;
		          	} else if (foursCount == 5 && !foursOpen && category != 4) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_fours));
		        		}
		           		rslt = false;
		          	} else if (fivesCount == 5 && !fivesOpen && category != 5) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_fives));
		        		}
		           		rslt = false;
		          	} else if (sixesCount == 5 && !sixesOpen && category != 6) {
		        		if (showAlert) {
		                	showAlertDialog(resources.getString(R.string.score_on_sixes));
		        		}
		           		rslt = false;
		           	}
        		}
        	}
        } else { 
        	rslt = false;
        }
        return rslt;
    }
    
    /**
     * Computes the possible score of one lower category for the spoken hints and adds a line to
     * scoreDescriptions when the score is positive. It starts from the dice sum. Three and four of
     * a kind keep the sum when the counts allow; full house, straights and Yatzy replace it with
     * 25, 30, 40 or 50; chance keeps it. These values mirror the scoring methods, with
     * isBonusEligible called without alerts. The three- and four-of-a-kind checks read the
     * parameters while the other checks read the count fields, so both must describe the same
     * dice.
     */
    private void addSpecialMoves(Long category, int ones, int twos, int threes, int fours, int fives, int sixes) {
         possibleMovesScore = ones + (twos * 2) + (threes * 3)  + (fours * 4) + (fives * 5) + (sixes * 6);
	 	 String label = resources.getString(R.string.vo_no_possible_moves);

    	 switch (category.intValue()) 
         {
          case 6: {
        		if (ones >= 3 || twos >= 3 || threes >= 3 || fours >= 3 || fives >= 3 || sixes >= 3) {
        			label = resources.getString(R.string.vo_moves_three_of_a_kind);
        		} else {
        			possibleMovesScore = 0;
        		}
        		if (isBonusEligible(7, false)) {
					possibleMovesScore += 50;
				} 
        		break;
        	}
         case 7: { 
       			if (ones >= 4 || twos >= 4 || threes >= 4 || fours >= 4 || fives >= 4 || sixes >= 4) {
       				label = resources.getString(R.string.vo_moves_four_of_a_kind);
       			} else {
       				possibleMovesScore = 0;
       			}
               	if (isBonusEligible(7, false)) {
    				possibleMovesScore += 50;
    			} 
           	 break;
            }
         case 8: { 
        		// Needs exactly three of one face and exactly two of another, so 3,3,3,5,5 gives
        		// 25. Five of a kind gives 0 here unless the joker sets 75.
        		if ((onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3) &&
        			(onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2)) {
        			label = resources.getString(R.string.vo_moves_house);
        			possibleMovesScore = 25;
        		} else {
        			possibleMovesScore = 0;
         		}
               	if (isBonusEligible(7, false)) {
        			label = resources.getString(R.string.vo_moves_house);
    				possibleMovesScore = 75;
    			} 
        	 break;
            }           
         case 9: { 
        		if ((onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1) ||
        			(twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1) ||
        			(threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1)) {
        			label = resources.getString(R.string.vo_moves_sm_straight);
        			possibleMovesScore = 30;
        		} else {
        			possibleMovesScore = 0;
         		}
               	if (isBonusEligible(7, false)) {
        			label = resources.getString(R.string.vo_moves_sm_straight);
    				possibleMovesScore = 80;
    			} 
        	 break;
            }
         // Needs exactly one of each face in 1–5 or in 2–6, so 1,2,3,4,5 gives 40.
         case 10: { 
        		if ((onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1) ||
        			(twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1 && sixesCount == 1)) {
        			label = resources.getString(R.string.vo_moves_lg_straight);
        			possibleMovesScore = 40;
        		} else {
        			possibleMovesScore = 0;
         		}
               	if (isBonusEligible(7, false)) {
        			label = resources.getString(R.string.vo_moves_lg_straight);
    				possibleMovesScore = 90;
    			} 
        	 break;
            }
          case 11: { 
	       		if (onesCount >= 5 || twosCount >= 5 || threesCount >= 5 || foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
	       			label = resources.getString(R.string.vo_moves_yatzy);
	       			possibleMovesScore = 50;
	       		} else {
	       			possibleMovesScore = 0;
	        	}
	       		break;
            }
          case 12: {
       			label = resources.getString(R.string.vo_moves_chance);
               	if (isBonusEligible(7, false)) {
    				possibleMovesScore += 50;
    			} 
        	 break;
             }
          } 	
         // A zero score adds no line, so a category the dice cannot fill is left out of the spoken
         // moves.
         if (possibleMovesScore > 0) {
 	 		 scoreDescriptions.add(String.valueOf(possibleMovesScore) + " " + resources.getString(R.string.vo_moves_on) + " " + label);
         }            	
    }
    
    /**
     * Adds the possible score for an upper category: count times face, plus 50 when the joker
     * applies. Two sixes on category 5 give 12 with the sixes label. With no dice of that face,
     * the score is set to 0 and nothing is added. The label starts as the ones text, which
     * category 0 keeps.
     */
    private void addUpperMoves(Long category, int diceCount) {
        String label = resources.getString(R.string.vo_moves_ones);

 		if (diceCount >= 1) {
            switch (category.intValue())
            {
            case 0: {
            	possibleMovesScore = diceCount * 1;
            	if (isBonusEligible(1, false)) {
					possibleMovesScore += 50;
				}            	
            	break;
            } 
            case 1: {
            	label = resources.getString(R.string.vo_moves_twos);
            	possibleMovesScore = diceCount * 2;
            	if (isBonusEligible(2, false)) {
					possibleMovesScore += 50;
				}      
            	break;
            }
            case 2: {
            	label = resources.getString(R.string.vo_moves_threes);
            	possibleMovesScore = diceCount * 3;
            	if (isBonusEligible(3, false)) {
					possibleMovesScore += 50;
				}      
            	break;
            }
            case 3: {
            	label = resources.getString(R.string.vo_moves_fours);
            	possibleMovesScore = diceCount * 4;
            	if (isBonusEligible(4, false)) {
					possibleMovesScore += 50;
				}            	
            	break;
            }
            case 4: {
            	label = resources.getString(R.string.vo_moves_fives);
            	possibleMovesScore = diceCount * 5;
				if (isBonusEligible(5, false)) {
					possibleMovesScore += 50;
				}
            	break;
            }
            case 5: {
            	label = resources.getString(R.string.vo_moves_sixes);
            	possibleMovesScore = diceCount * 6;
				if (isBonusEligible(6, false)) {
					possibleMovesScore += 50;
				}
            	break;
            }
            } 
        } else {
            possibleMovesScore = 0;
        }
        if (possibleMovesScore > 0) {
            scoreDescriptions.add(String.valueOf(possibleMovesScore) + " " + resources.getString(R.string.vo_moves_on) + " " + label);
        }
    }
    
	/**
	 * Hides every die and its overlay, so that after onGameAdvance the next round starts with no
	 * dice shown.
	 */
	private void hideDiceViews() {
		die1View.setVisibility(View.INVISIBLE);
		die1Selected.setVisibility(View.INVISIBLE);		
		die2View.setVisibility(View.INVISIBLE);
		die2Selected.setVisibility(View.INVISIBLE);	
		die3View.setVisibility(View.INVISIBLE);
		die3Selected.setVisibility(View.INVISIBLE);	
		die4View.setVisibility(View.INVISIBLE);
		die4Selected.setVisibility(View.INVISIBLE);	
		die5View.setVisibility(View.INVISIBLE);
		die5Selected.setVisibility(View.INVISIBLE);	
	}
	
    /**
     * Clears enableAll on every row and redraws, so no category can be tapped until the next roll
     * re-enables them. commitHeldDice calls it after a score is committed.
     */
    private void disableAllItems() {
        for (int j = 0; j < itemAdapter.getCount(); j++) {
            YatzyGameItemDTO item = itemAdapter.getItem(j);
 			item.setEnableAll(false);
       }
       itemAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Clears all holds, disables every die and shows every overlay. This leaves the dice
	 * unselectable after a commit until enableUnheldDice runs on the next roll. Backgrounds go
	 * transparent to drop any hold highlight.
	 */
	private void resetDiceViews() {
		die1Held = false;
		die2Held = false;
		die3Held = false;
		die4Held = false;
		die5Held = false;
			
		die1View.setEnabled(false);
		die1Selected.setVisibility(View.VISIBLE);
		die1View.setBackgroundColor(Color.TRANSPARENT);

 		die2View.setEnabled(false);
		die2Selected.setVisibility(View.VISIBLE);
		die2View.setBackgroundColor(Color.TRANSPARENT);
		
		die3View.setEnabled(false);
		die3Selected.setVisibility(View.VISIBLE);
		die3View.setBackgroundColor(Color.TRANSPARENT);
		
		die4View.setEnabled(false);
		die4Selected.setVisibility(View.VISIBLE);
		die4View.setBackgroundColor(Color.TRANSPARENT);
		
		die5View.setEnabled(false);
		die5Selected.setVisibility(View.VISIBLE);
		die5View.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Makes a restored die visible. On the other player's turn, the die is disabled and its
	 * overlay shown. On the player's own turn, the die is enabled and the overlay left as it is.
	 */
	private void setDieView(ImageView view, View selectedView) {
		view.setVisibility(View.VISIBLE);
		if (!game.myTurn) {
			view.setEnabled(false);
			selectedView.setVisibility(View.VISIBLE);
		} else {
			view.setEnabled(true);
		}
		
	}
	
	/**
	 * Restores die 1 from its face without animation or speech, as readRollDetail needs.
	 * updateDie2 to updateDie5 do the same for the other dice.
	 */
	private void updateDie1() {
		int resId = 0;
		
		String dieName = app.diceName + die1Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
     	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die1View);
		setDieView(die1View, die1Selected);
	}
	
	private void updateDie2() {
		int resId = 0;
		
		String dieName = app.diceName + die2Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
    	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die2View);
		setDieView(die2View, die2Selected);

	}
	
	private void updateDie3() {
		int resId = 0;
		
		String dieName = app.diceName + die3Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
    	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die3View);
		setDieView(die3View, die3Selected);

	}
	
	private void updateDie4() {
		int resId = 0;
		
		String dieName = app.diceName + die4Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
    	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die4View);
		setDieView(die4View, die4Selected);

	}
	
	private void updateDie5() {
		int resId = 0;
		
		String dieName = app.diceName + die5Value;
        resId = getResources().getIdentifier(dieName, "drawable", getPackageName());
    	ResourceImageSize imageDesc = new ResourceImageSize(resId, 200, 200);
        store.loadImage(imageDesc, die5View);
		setDieView(die5View, die5Selected);

	}
	
	/**
	 * Restores the five faces from game.myRollDetail, one digit per die via
	 * Character.getNumericValue, so "31662" sets 3,1,6,6,2. A null or empty string leaves the dice
	 * untouched. A non-empty string needs at least five characters, otherwise charAt throws.
	 * Counts are not updated here; loadLocalState calls countDiceValues afterwards.
	 */
	private void readRollDetail() {
		String string = game.myRollDetail;
		
		if (string != null && !string.isEmpty()) {
			for (int j = 0; j < 5; j++) {
				char ch = string.charAt(j);
				int value = Character.getNumericValue(ch);
				switch (j) {
				case 0:
					die1Value = value;
					updateDie1();
					break;
				case 1:
					die2Value = value;
					updateDie2();
					break;
				case 2:
					die3Value = value;
					updateDie3();
					break;
				case 3:
					die4Value = value;
					updateDie4();
					break;
				case 4:
					die5Value = value;
					updateDie5();
					break;
				}	
			}
		}
	}
	
    /**
     * Builds and shows a dialog with the given message and the alert title. Each call replaces
     * possibleMovesDialog, secondaryButton and statusText, and the dismiss button sends its click
     * to this activity.
     */
    private void showAlertDialog(String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

        secondaryButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        secondaryButton.setOnClickListener(this);
        secondaryButton.setTypeface(app.fontGrobold);

        dialogMessageView = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        dialogMessageView.setTypeface(app.fontGrobold);
        dialogMessageView.setText(message);

        statusText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        statusText.setTypeface(app.fontGrobold);
        statusText.setText(resources.getString(R.string.yatzy_alert));
        possibleMovesDialog.show();
    }

    /**
     * Builds the same dialog as showAlertDialog but leaves the title text as the layout provides
     * it. showPossibleMoves uses it to list the moves.
     */
    private void showMessageDialog(String message) {
        possibleMovesDialog = new Dialog(this);
        possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);

        secondaryButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
        secondaryButton.setOnClickListener(this);
        secondaryButton.setTypeface(app.fontGrobold);

        dialogMessageView = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
        dialogMessageView.setTypeface(app.fontGrobold);
        dialogMessageView.setText(message);

        statusText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
        statusText.setTypeface(app.fontGrobold);
        possibleMovesDialog.show();
    }

    /**
     * Sets enableAll on every row and redraws, which makes each unscored row clickable. Scored
     * rows stay disabled through their own enabled flag.
     */
    private void enableAllItems() {
        for (int j = 0; j < itemAdapter.getCount(); j++) {
            YatzyGameItemDTO item = itemAdapter.getItem(j);
            item.setEnableAll(true);
        }
       itemAdapter.notifyDataSetChanged();
    }
    
    /**
     * Re-enables only the unheld dice; held dice keep whatever enabled state they already had.
     */
    private void enableUnheldDice() {
		if (!die1Held) {
			die1View.setEnabled(true);
		}
		if (!die2Held) {
			die2View.setEnabled(true);
		}
		if (!die3Held) {
			die3View.setEnabled(true);
		}
		if (!die4Held) {
			die4View.setEnabled(true);
		}
		if (!die5Held) {
			die5View.setEnabled(true);
		}
    }
    
    /**
     * Shows the roll count on the roll button and decides what can be rolled next. Below 3 the
     * button is enabled. At exactly 3 in a bonus game, the button is replaced by the enabled bonus
     * roll view. Above 3 in a bonus game, the bonus view stays shown but disabled and myBonusRolls
     * is set to 1. Otherwise, for example after 3 rolls in a normal game, the button is disabled.
     */
    private void updateRollText() {
        String text = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
        rollButton.setText(text);

        if (rollCount < 3) {
            rollButton.setEnabled(true);
        } else if (rollCount == 3 && game.bonusGame) {
        	rollButton.setVisibility(View.GONE);  
            bonusRollView.setVisibility(View.VISIBLE);
            bonusRollView.setEnabled(true);   
            bonusRollAvailableImage.setVisibility(View.INVISIBLE);
       } else if (rollCount > 3 && game.bonusGame) {
        	game.myBonusRolls = 1; 
        	rollButton.setVisibility(View.GONE);
        	bonusRollAvailableImage.setVisibility(View.INVISIBLE);
        	bonusRollView.setVisibility(View.VISIBLE);
        	bonusRollView.setEnabled(false);
        } else {
            rollButton.setEnabled(false);
        }  
    }
	
	/**
	 * Gives diceSum when any face appears four or more times, so 6,6,6,6,1 scores 25. A joker adds
	 * 50.
	 */
	private int fourOfAKindScore() {
		int score = 0;
		
		if (onesCount >= 4 || twosCount >= 4 || threesCount >= 4 || foursCount >= 4 || fivesCount >= 4 || sixesCount >= 4) {
			score = diceSum;
		}
		if (isBonusEligible(7, true)) {
			score += 50;
		} 
		return score;	
	}
	
	/**
	 * Needs exactly three of one face and exactly two of another, so 2,2,2,4,4 gives 25. Five of a
	 * kind scores here only through the joker, which sets 75.
	 */
	private int fullHouseScore() {
		int hsScore = 0;
		
		if ((onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3) &&
			(onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2)) {
			hsScore = 25;
		}
		// joker: full house value plus the 50 point bonus
		if (isBonusEligible(7, true)) {
			hsScore = 75;
		}		
		return hsScore;	
	}
	
	/**
	 * Needs one each of the faces 1–5 or 2–6 for 40. The joker sets the score to 90.
	 */
	private int largeStraightScore() {
		int score = 0;
		
		if ((onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1) ||
			(twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1 && sixesCount == 1)) {
			score = 40;
		}
		// joker: full straight value plus the 50 point bonus
		if (isBonusEligible(7, true)) {
			score = 90;
		} 
		return score;
	}
	
	/**
	 * Binds the dice, overlays, list and bonus roll views after the base class's setup. Dice start
	 * disabled so they cannot be held before a roll. refreshItems at the end needs items, so
	 * loadGameDetails must run first, as onCreate ensures.
	 */
	@Override
    protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		
		die1View = (ImageView) findViewById(R.id.dice_1);
		die1View.setOnClickListener(this);
		die1View.setEnabled(false);
		
		die2View = (ImageView) findViewById(R.id.dice_2);
		die2View.setOnClickListener(this);
		die2View.setEnabled(false);
		
		die3View = (ImageView) findViewById(R.id.dice_3);
		die3View.setOnClickListener(this);
		die3View.setEnabled(false);
		
		die4View = (ImageView) findViewById(R.id.dice_4);
		die4View.setOnClickListener(this);
		die4View.setEnabled(false);
		
		die5View = (ImageView) findViewById(R.id.dice_5);
		die5View.setOnClickListener(this);
		die5View.setEnabled(false);

		die1Selected = (View) findViewById(R.id.dice_selected_1);
		die2Selected = (View) findViewById(R.id.dice_selected_2);
		die3Selected = (View) findViewById(R.id.dice_selected_3);
		die4Selected = (View) findViewById(R.id.dice_selected_4);
		die5Selected = (View) findViewById(R.id.dice_selected_5);
       
        listView = (ListView) findViewById(android.R.id.list);
        itemAdapter = new YatzyItemAdapter(this);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);

        bonusRollView = (View) findViewById(R.id.button_roll_bonus);

        TextView bonusRollText = (TextView) findViewById(R.id.bonus_roll_text);
        bonusRollText.setTypeface(app.fontGrobold);

        TextView oneGoldBonusText = (TextView) findViewById(R.id.one_gold_bonus_text);
        oneGoldBonusText.setTypeface(app.fontGrobold);

        bonusRollView.setOnClickListener(this);
        
        refreshItems();
  
	}

	/**
	 * Parses game.gameDetails into gameState with unknown JSON properties ignored, and counts one
	 * more round when parsing succeeds. On a parse or read error, the stack trace is printed and
	 * neither gameState nor roundCount is changed here. Without details, a fresh game state is
	 * used. buildItems then rebuilds the rows from whatever gameState holds.
	 */
	protected void loadGameDetails() {
		if (game.gameDetails != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				gameState = mapper.readValue(game.gameDetails, YatzyGameDTO.class);
                game.roundCount++;
            } catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			gameState = new YatzyGameDTO();
		}
		buildItems();
	}

    @Override
    protected void startNewRound() {

    }

    @Override
    protected void showRollResult() {
    	
    }
    
    /**
     * Moves to turn phase 4, then round phase 0, through the onTurnPhase and onRoundPhase hooks.
     */
    @Override
    protected void finishRollAnimation(){
    	onTurnPhase(4);
    	onRoundPhase(0);
    }
    
    protected void onRoundPhase(int code){
    };
    
    protected void onTurnPhase(int code){
    };
    
    /**
     * Queues the base-class tasks that start the round and finish the roll after one second, then
     * the save after two seconds, so the save runs after both. The two one-second tasks run in the
     * order posted.
     */
    @Override
    protected void resetTurn(){
    	handler.postDelayed(startRoundTask, 1000);
    	handler.postDelayed(finishRollTask, 1000);
    	handler.postDelayed(saveGameTask, 2000);
    }  
    
    /**
     * Writes roundScore into the selectedCategory entry of gameState on the current player's side
     * (started when isRolling, invited otherwise). It then serializes the whole state with Jackson
     * and returns null if serialization throws. selectedCategory is a category number 0–12, not a
     * list position.
     */
    @Override
    protected String buildGameDetails() {
    	
   		if (isRolling) {
   			gameState.getGameState().get(selectedCategory).setUserStartedScore((long) roundScore);
        } else {
      		gameState.getGameState().get(selectedCategory).setUserInvitedScore((long) roundScore);
        }

   	 	
  		String 	gameDetails = null;
  		
  		ObjectMapper 	mapper = new ObjectMapper();
  		try {
  			gameDetails = mapper.writeValueAsString(gameState);
  		} catch (JsonGenerationException e) {
  			e.printStackTrace();
  		} catch (JsonMappingException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
   	  return gameDetails;
    }
    
    /**
     * Commits the provisional score. It records the category as game.myRoll, stores the serialized
     * state and drops the selection. It then adds roundScore to the current player's upper total
     * (categories below 6) or lower total. The 35 bonus is set once, the first time the upper
     * total reaches 63: 58 plus 15 gives 73 and sets it. game.gameDetails is built before these
     * totals change, so the stored string has the new category score but the earlier totals.
     * Finally the dice are released and made unselectable, and all rows are disabled until the
     * next roll.
     */
    @Override
    protected void commitHeldDice() {
    	game.myRoll = selectedCategory;
    	game.gameDetails = buildGameDetails();
    	selectedItem = null;
    	
    	if (isRolling) {
    		if (selectedCategory < 6) {
    			int total = gameState.getUserStartedUpperScoreTotal() + roundScore;
    			gameState.setUserStartedUpperScoreTotal(total);
    			if (total >= 63) {
    				if (gameState.getUserStartedUpperBonus() == 0) {
    					gameState.setUserStartedUpperBonus(35);
    				}
    			}
    		} else {
    			int total = gameState.getUserStartedLowerScoreTotal() + roundScore;	
    			gameState.setUserStartedLowerScoreTotal(total);				
    		}	
    	} else {
    		if (selectedCategory < 6) {
    			int total = gameState.getUserInvitedUpperScoreTotal() + roundScore;
    			gameState.setUserInvitedUpperScoreTotal(total);
    			if (total >= 63) { 			
    				if (gameState.getUserInvitedUpperBonus() == 0) {
    					gameState.setUserInvitedUpperBonus(35);
    				}
    			}
    		} else {
    			int total = gameState.getUserInvitedLowerScoreTotal() + roundScore;	
    			gameState.setUserInvitedLowerScoreTotal(total);				
    		}	
    	}
       	die1Held = false;
       	die2Held = false;
       	die3Held = false;
       	die4Held = false;
       	die5Held = false;   	
 	 
    	resetDiceViews();
    	disableAllItems();
    	
    	// In a bonus game that has used its three rolls, the bonus roll is disabled as well.
    	if (game.bonusGame && rollCount == 3) {
            bonusRollView.setEnabled(false);
    	} 	
        if (app.soundOn) {
            blipPlayer.start();
        }
    }

    /**
     * Prepares one roll: draws the unheld dice, then recounts faces, which must happen before any
     * scoring or joker check reads the counts. It enables the unheld dice and starts the reveal.
     * Any provisional score is reverted, since the dice it was based on have changed. The new
     * faces go into game.myRollDetail for restoring, the possible moves are recomputed, and their
     * spoken hint is queued 450 ms later.
     */
    @Override
    protected void prepareRoll() {
        bonusRollView.setEnabled(false);
        diceSum = 0;
        game.numRolls++;

 		rollUnheldDice();
		countDiceValues();
		enableUnheldDice();
		animateRollReveal();
		if (rollCount >= 2 && game.bonusGame) {
		}
		clearSelectedItem();
		game.myRollDetail = diceRollString();
        computePossibleMoves();
        handler.postDelayed(updatePossibleMovesTask, 450);
    }
    
    /**
     * Only releases every hold, so the bonus roll redraws all five dice.
     */
    @Override
    protected void prepareBonusRoll() {
    	clearHeldDice();
    }
    
    /**
     * Rebuilds the possible moves for the current player. It counts faces locally, then walks
     * every list row. A row scored on the current player's side is skipped, and a scored Yatzy row
     * copies its value into yatzyPoints. Each unscored, enabled row adds its possible score and
     * name, and upper and Yatzy rows also clear their open flag. Because flags are cleared as the
     * rows are walked, a joker check for one row sees only the flags of the rows before it. Before
     * any roll all faces are 0, so no row is listed.
     */
    private void computePossibleMoves() {
        scoreDescriptions = new ArrayList<String>();
    	categoryNames = new ArrayList<String>();
    	onesOpen = twosOpen = threesOpen = foursOpen = fivesOpen = sixesOpen = yatzyOpen = true;
    	
		int 	ones = 0;
	 	int 	twos = 0;
	 	int 	threes = 0;
	 	int 	fours = 0;
	 	int 	fives = 0;
	 	int 	sixes = 0;
		
		List<Integer> dice = new ArrayList<Integer>();
		dice.add(die1Value);
		dice.add(die2Value);
		dice.add(die3Value);
		dice.add(die4Value);
		dice.add(die5Value);

		for (int j : dice) {
			switch (j) {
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
 
        for (int j = 0; j < itemAdapter.getCount(); j++) {
        	// Reset for each row because the helpers overwrite possibleMovesScore. With a roll of
        	// 3,1,6,6,2, every row starts at 18.
        	possibleMovesScore = ones * 1 + twos * 2 + threes * 3  + fours * 4 + fives * 5 + sixes * 6;
            int    amount = 0; 
            YatzyGameItemDTO item = itemAdapter.getItem(j);
            boolean enabled = true;
            
            if (isRolling) {
                if (item.getUserStartedScore() != null) {
                	amount = item.getUserStartedScore().intValue();
                	enabled = false;
                }  
        	} else if (item.getUserInvitedScore() != null){
        		amount = item.getUserInvitedScore().intValue();
        		enabled = false;		
        	} 
        	// The Long category number is unboxed for the comparison with 11.
        	if (enabled == false && item.getScoreItemType() == 11) {
        		yatzyPoints = amount;
        	}
            
            // item.isEnabled is false for a row that is already scored or provisionally chosen, so
            // the chosen row is not offered again.
            if (item.isEnabled() && enabled && possibleMovesScore > 0) {	
            	switch (item.getScoreItemType().intValue()){
            	case 0: {
            		addUpperMoves(item.getScoreItemType(), ones);
            		categoryNames.add(resources.getString(R.string.vo_moves_ones));
            		onesOpen = false;
            		break;
            	}
            	case 1: {
             		addUpperMoves(item.getScoreItemType(), twos);
             		categoryNames.add(resources.getString(R.string.vo_moves_twos));
            		twosOpen = false;
            		break;
            	}   
            	case 2: {
             		addUpperMoves(item.getScoreItemType(), threes);
             		categoryNames.add(resources.getString(R.string.vo_moves_threes));
            		threesOpen = false;
            		break;
            	}
            	case 3: {
             		addUpperMoves(item.getScoreItemType(), fours);
             		categoryNames.add(resources.getString(R.string.vo_moves_fours));
            		foursOpen = false;
            		break;
            	}
            	case 4: {
            		addUpperMoves(item.getScoreItemType(), fives);
            		categoryNames.add(resources.getString(R.string.vo_moves_fives));
            		fivesOpen = false;
            		break;
            	}
            	case 5: {
             		addUpperMoves(item.getScoreItemType(), sixes);  
             		categoryNames.add(resources.getString(R.string.vo_moves_sixes));
            		sixesOpen = false;
            		break;
            	}
            	case 6: { 
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_three_of_a_kind));
            		break;
            	}
            	case 7: { 
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_four_of_a_kind));
            		break;
            	}
            	case 8:	{
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_house));
            		break;
            	} 
            	case 9: { 
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_sm_straight));
            		break;
            	} 
            	case 10: { 
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_lg_straight));
            		break;
            	} 
            	case 11: { 
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_yatzy));
                	yatzyOpen = false;
            		break;
            	} 
            	case 12: { 	 	
                	addSpecialMoves(item.getScoreItemType(), ones, twos, threes, fours, fives, sixes);
                	categoryNames.add(resources.getString(R.string.vo_moves_chance));
            		break;
            	} 
            	}        
            } 
        }
    } 
    
    
	/**
	 * Releases the three sound players before the base teardown. Any exception, such as from a
	 * player that MediaPlayer.create could not build, is swallowed so that super.onDestroy still
	 * runs.
	 */
	@Override
	protected void onDestroy() {

		try {
			blipPlayer.release();
			dingPlayer.release();
			clickPlayer.release();
        } catch (Exception e) { }     
        super.onDestroy();	
    } 
    
	/**
	 * Provisionally scores the tapped row's category. It first reverts any earlier choice, reads
	 * the category number from the row's tag, scores it with scoreCategory and stores the score on
	 * the row. For an upper category, the totals row is updated only while no bonus is held, and
	 * crossing 63 adds 35 to turnScore: a committed total of 55 plus 12 gives 67, so the
	 * scoreboard shows 12 + 35 = 47. For a lower category, the lower totals row shows the
	 * committed total plus the score. The hold button is then enabled so the choice can be
	 * committed.
	 */
	@Override
	protected void showScoreExplanation(View view) {
        turnScore = 0;
		clearSelectedItem();
	 	
		TextView scoreText = (TextView) view.findViewById(R.id.yatzy_score_id);
		Long id = (Long) scoreText.getTag();
        
        int code = 0;
        
        // list positions are shifted by the header row and, below the upper section, by its totals row
        if (id < 6) {
        	// For example, category 3 maps to list position 4 and category 8 to position 10.
        	code = id.intValue() + 1;
        } else {
        	code = id.intValue() + 2;
        }
  	 	
	 	roundScore = scoreCategory(id.intValue());
	 	selectedCategory = id.intValue();
    	YatzyGameItemDTO item = itemAdapter.getItem(code);
    	item.setEnabled(false);
        if (isRolling) {
        	item.setUserStartedScore((long) roundScore);
        } else {
        	item.setUserInvitedScore((long) roundScore);
        }
        
    	// Positions below 7 are the upper category rows at 1–6.
    	if (code < 7) {
    		YatzyGameItemDTO upperItem = itemAdapter.getItem(7);
	    	if (isRolling) {
                if ((gameState.getUserStartedUpperBonus() == 0)) {
					int total = gameState.getUserStartedUpperScoreTotal() + roundScore;
                    upperItem.setUserStartedUpperScoreTotal(total);
    				if (total >= 63) {
                        upperItem.setUserStartedUpperBonus(35);
    					turnScore = 35;
    				} 
        		}
        	} else {
                if ((gameState.getUserInvitedUpperBonus() == 0)) {
    				int total = gameState.getUserInvitedUpperScoreTotal() + roundScore;
                    upperItem.setUserInvitedUpperScoreTotal(total);
    				if (total >= 63) {
                        upperItem.setUserInvitedUpperBonus(35);
    					turnScore = 35;
    				}
        		}   		
    		}
    	} else {
    		YatzyGameItemDTO lowerItem = itemAdapter.getItem(15);
	     	if (isRolling) {
				lowerItem.setUserStartedLowerScoreTotal(gameState.getUserStartedLowerScoreTotal() + roundScore);
        	} else {
				lowerItem.setUserInvitedLowerScoreTotal(gameState.getUserInvitedLowerScoreTotal() + roundScore);
        	}
    	}
    	
        scoreboardFragment.setCurrentRollScore(roundScore + turnScore);
        selectedItem = item;
        itemAdapter.notifyDataSetChanged();
     	holdButton.setEnabled(true);
        // With sound on, a positive score plays the ding and a zero score plays the click.
        if (app.soundOn) {
            if (roundScore > 0) {
                dingPlayer.start();
            } else {
                try {
                    clickPlayer.start();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Toggles the hold on die 1–5. Holding gives the die the highlight background and adds the
     * selected wording to its description; releasing clears both. The matching announcement is
     * spoken 50 ms later. Any other number changes no die but still plays the click and posts the
     * previous announcement.
     */
    @Override
    protected void toggleDie(int die) {
        if (app.soundOn) {
            try {
                clickPlayer.start();
            } catch (Exception e) { }
        }
        switch (die) {
        case 1:
            if (!die1Held) {
                die1View.setBackgroundResource(R.drawable.avatar_boarder_farkle);
                die1Held = true;
                announcementText = resources.getString(R.string.vo_selected);
                // The int face is concatenated with the selected text before String.valueOf is
                // applied, so the description reads as the face followed by that text.
                die1View.setContentDescription(String.valueOf(die1Value + resources.getString(R.string.vo_selected)));
            } else {
                die1View.setBackgroundColor(Color.TRANSPARENT);
                die1Held = false;
                announcementText = resources.getString(R.string.vo_not_selected);
                die1View.setContentDescription(String.valueOf(die1Value));
            }
            break;
        case 2:
            if (!die2Held) {
                die2View.setBackgroundResource(R.drawable.avatar_boarder_farkle);
                die2Held = true;
                announcementText = resources.getString(R.string.vo_selected);
                die2View.setContentDescription(String.valueOf(die2Value + resources.getString(R.string.vo_selected)));
            } else {
                die2View.setBackgroundColor(Color.TRANSPARENT);
                die2Held = false;
                announcementText = resources.getString(R.string.vo_not_selected);
                die2View.setContentDescription(String.valueOf(die2Value));
            }
            break;
        case 3:
            if (!die3Held) {
                die3View.setBackgroundResource(R.drawable.avatar_boarder_farkle);
                die3Held = true;
                announcementText = resources.getString(R.string.vo_selected);
                die3View.setContentDescription(String.valueOf(die3Value + resources.getString(R.string.vo_selected)));
            } else {
                die3View.setBackgroundColor(Color.TRANSPARENT);
                die3Held = false;
                announcementText = resources.getString(R.string.vo_not_selected);
                die3View.setContentDescription(String.valueOf(die3Value));
            }
            break;
        case 4:
            if (!die4Held) {
                die4View.setBackgroundResource(R.drawable.avatar_boarder_farkle);
                die4Held = true;
                announcementText = resources.getString(R.string.vo_selected);
                die4View.setContentDescription(String.valueOf(die4Value + resources.getString(R.string.vo_selected)));
            } else {
                die4View.setBackgroundColor(Color.TRANSPARENT);
                die4Held = false;
                announcementText = resources.getString(R.string.vo_not_selected);
                die4View.setContentDescription(String.valueOf(die4Value));
            }
            break;
        case 5:
            if (!die5Held) {
                die5View.setBackgroundResource(R.drawable.avatar_boarder_farkle);
                die5Held = true;
                announcementText = resources.getString(R.string.vo_selected);
                die5View.setContentDescription(String.valueOf(die5Value + resources.getString(R.string.vo_selected)));
            } else {
                die5View.setBackgroundColor(Color.TRANSPARENT);
                die5Held = false;
                announcementText = resources.getString(R.string.vo_not_selected);
                die5View.setContentDescription(String.valueOf(die5Value));
            }
            break;
        }
        handler.postDelayed(speakTitleTask, 50);
    }

    /**
     * Opens a dialog listing the possible moves from the last computePossibleMoves, or the
     * no-moves text when there are none. When it is not this player's turn, the wait message is
     * shown instead.
     */
    @Override
    protected void showPossibleMoves() {
        possibleMovesText = "";

        if (scoreDescriptions.isEmpty()) {
            possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
        } else {
            possibleMovesText = TextUtils.join("\n", scoreDescriptions);
        }
        if(game.myTurn == false) {
            possibleMovesText = resources.getString(R.string.vo_please_wait_for_your_turn);
        }
        showMessageDialog(possibleMovesText);
    }

    /**
     * Speaks, 100 ms later, the names of the categories open with the current dice, or the roll
     * prompt when none are known. When it is not this player's turn, the wait message is spoken
     * instead.
     */
    @Override
    protected void showOpenSpots() {
        announcementText = "";

        if (categoryNames.isEmpty()) {
            announcementText = resources.getString(R.string.vo_roll_dice);
        } else {
            announcementText = TextUtils.join("\n", categoryNames);
        }
        if(game.myTurn == false) {
            announcementText = resources.getString(R.string.vo_please_wait_for_your_turn);
        }
        handler.postDelayed(speakTitleTask, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id){
    }

    /**
     * Starts the next round. It clears the roll count, roll score and sum, resets the roll button,
     * counts the round up and shows it on the scoreboard, then releases and hides all dice. After
     * round 13, one per category, rolling is disabled, the game is synced and the final result is
     * shown with the total score.
     */
    @Override
    protected void onGameAdvance(){
    	game.numRolls = 0;
        diceSum = 0;
 		rollCount = 0;
 		roundScore = 0;
        rollButton.setText(R.string.roll);
        game.roundCount++;        	
        scoreboardFragment.setRoundNumber((int) game.roundCount);
 	    scoreboardFragment.setCurrentRollScore(roundScore);
		clearHeldDice();
 	   	hideDiceViews();

       	if (game.roundCount > 13) {
       		rollButton.setEnabled(false);
    	    syncGame();	
		    scoreboardFragment.showResult(game.myTotalScore, "FINISHED");
       	}    
    }
    
    /**
     * Only queues the roll text update one second later.
     */
    @Override
    protected void animateRoll(){
    	handler.postDelayed(updateRollTextTask, 1000);
	}

	@Override
    protected void saveGameState(){
	}

	/**
	 * Restores a roll in progress from the game record: the last round score, the roll count and
	 * the dice faces. It then recounts faces, refreshes the roll button and enables every row. The
	 * hold button starts disabled, since no category has been chosen yet.
	 */
	@Override
    protected void loadLocalState(){
		holdButton.setEnabled(false);
		roundScore = (int) game.myLastRoundScore;
        rollCount = (int) game.numRolls;
		readRollDetail();
		countDiceValues();
		updateRollText();
	    enableAllItems();
	}
	
	/**
	 * Creates the three sound players. MediaPlayer.create can return null, and the catch blocks in
	 * onDestroy and toggleDie absorb the resulting exceptions.
	 */
	@Override
    protected void initGameViews() {
    	blipPlayer = MediaPlayer.create(this, R.raw.play_blip);	  
    	dingPlayer = MediaPlayer.create(this, R.raw.dingding);	
    	clickPlayer = MediaPlayer.create(this, R.raw.click);
	}

    /**
     * Fills the base-class fields (application, listeners, handler, inflater, resources), reads
     * the game and the next game id from the nested extras Bundle, picks the nav bar image for
     * bonus or normal games, and loads the per-die animations. isRolling is set true, so this side
     * reads and writes the "started" player's scores. loadGameDetails builds items before
     * setupViews hands them to the adapter. computePossibleMoves runs last, so categoryNames and
     * scoreDescriptions exist before showOpenSpots or showPossibleMoves read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yatzy_game);

        app = (FenreVoApplication) getApplication();
        requestListener = this;
        clickListener = this;
        
        handler = new Handler();
        layoutInflater = getLayoutInflater();
        resources = getResources();
        fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
   	    game = (Game) fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
 	    nextGameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
		if (game.bonusGame) {
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_bonus_nav_bar));
		} else {  
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_nav_bar));
		}
		
    	die1RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	die2RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	die3RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	die4RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	die5RollAnimation = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);

    	
    	fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    	fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

    	
        isRolling = true;
        
    	loadGameDetails();

        setupViews(savedInstanceState);	
		restoreLocalGame();
		
         // The content descriptions carry the restored faces, or 0 when no roll was restored.
         die1View.setContentDescription(String.valueOf(die1Value));
     	 die2View.setContentDescription(String.valueOf(die2Value));
     	 die3View.setContentDescription(String.valueOf(die3Value));
     	 die4View.setContentDescription(String.valueOf(die4Value));
     	 die5View.setContentDescription(String.valueOf(die5Value));
     	 computePossibleMoves();    	
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    
    @Override
    protected void onPause() {
            super.onPause();
    
   }

}
