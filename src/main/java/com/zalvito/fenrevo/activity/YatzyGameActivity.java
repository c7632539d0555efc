/*
 * Runs the user's side of a two-player Yatzy game. It rolls and holds five dice, scores a roll
 * into one of the categories numbered 0 to 12, and shows both players' scorecards in a ListView.
 * Saved state comes in as JSON in game.gameDetails: loadGameState parses it into gameDto,
 * buildScoreItems turns it into rows, and initViews feeds those rows to YatzyGameListAdapter, so
 * loadGameState must run first. A roll runs through onRollAction, rollUnheldDice, countDice,
 * animateRoll and computePossibleMoves. Tapping a score cell previews that score as pendingItem in
 * onClickFeedback, and onScoreHook later writes it into gameDto and serializes it. isStarter
 * decides whether the user's column is the "started" or the "invited" field everywhere.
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

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.YatzyGameDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameItemDTO;
import com.zalvito.fenrevo.dto.dice.YatzyGameStateDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import app.dice.helpers.DiceUtils;
import images.ResourceImageSize;

public class YatzyGameActivity extends BaseGameActivity
{
	/**
	 * Score row chosen by onClickFeedback but not yet saved. Its score and the section subtotals
	 * are previewed on adapter items only; commitPendingItem rolls the preview back, and
	 * onScoreHook clears this after saving.
	 */
	YatzyGameItemDTO pendingItem = null;
	/**
	 * Committed state for both players. Subtotals shown in the list may hold previewed values, but
	 * commitPendingItem and onDiceCleared always rebuild from these totals.
	 */
	YatzyGameDTO gameDto = null;
	/**
	 * Rows built by buildScoreItems. With thirteen game-state entries the layout is: header at
	 * index 0, categories 0-5 at 1-6, upper subtotal at 7, categories 6-12 at 8-14, lower subtotal
	 * at 15. Indices 7 and 15 are hard-coded elsewhere.
	 */
	List<YatzyGameItemDTO> listItems = null;
	ListView scoreList;
	YatzyGameListAdapter scoreAdapter;
	/**
	 * Held dice keep their value on the next roll. toggleDieSelection flips these flags;
	 * resetDiceState and onScoreHook clear them.
	 */
	boolean held1 = false;
	boolean held2 = false;
	boolean held3 = false;
	boolean held4 = false;
	boolean held5 = false;
	/**
	 * Face values 1 to 6 after a roll or a restore, and 0 before either. countDice ignores 0, so
	 * unrolled dice add nothing to counts or sums.
	 */
	int die1Value = 0;
	int die2Value = 0;
	int die3Value = 0;
	int die4Value = 0;
	int die5Value = 0;
	/**
	 * Per-face counts filled by countDice. isDoubleYatzyBonus and the xxxScore helpers read these
	 * fields, not the local counts declared in computePossibleMoves.
	 */
	int countOnes = 0;
	int countTwos = 0;
	int countThrees = 0;
	int countFours = 0;
	int countFives = 0;
	int countSixes = 0;
	/**
	 * Sum of the five faces, also set by countDice. For example, dice 2,2,3,5,6 give 18. Chance,
	 * three and four of a kind score this value.
	 */
	int sumOfDice = 0;
	/**
	 * Category 0-12 of the last tapped row. saveScoreAndSerialize uses it as the gameState index,
	 * and onScoreHook reports it in game.myRoll.
	 */
	int selectedRow = 0;

	/**
	 * True once the user's own column has a score in that number category. markScoredFlag sets
	 * these and clearScoredFlag resets them on undo. isDoubleYatzyBonus uses them to force a
	 * second five of a kind into its open number row.
	 */
	boolean onesScored = false;
	boolean twosScored = false;
	boolean threesScored = false;
	boolean foursScored = false;
	boolean fivesScored = false;
	boolean sixesScored = false;
	boolean yatzyScored = false;
	/**
	 * The user's score in the Yatzy row. 0 means the row was scratched, which disables the
	 * double-Yatzy bonus and makes isYatzyOpen false; 50 keeps both active.
	 */
	int yatzyScore = 0;

	/**
	 * Created by loadSoundEffects and released in onDestroy.
	 */
	MediaPlayer clickSound;
	MediaPlayer blipSound;
	MediaPlayer dingSound;
	MediaPlayer hallelujahSound;

	/**
	 * One Animation per die, each loaded from the same resource in onCreate, so the dice can start
	 * at different times.
	 */
	Animation diceRollAnim1;
	Animation diceRollAnim2;
	Animation diceRollAnim3;
	Animation diceRollAnim4;
	Animation diceRollAnim5;

	ImageView dieImage1;
	ImageView dieImage2;
	ImageView dieImage3;
	ImageView dieImage4;
	ImageView dieImage5;

	/**
	 * Overlay shown on every die when the turn ends (resetDiceState) and when it is not the user's
	 * turn (updateDieView).
	 */
	View dieSelected1;
	View dieSelected2;
	View dieSelected3;
	View dieSelected4;
	View dieSelected5;

	/**
	 * Overlay marking a held die. toggleDieSelection shows it when held and hides it when
	 * released.
	 */
	View dieHighlight1;
	View dieHighlight2;
	View dieHighlight3;
	View dieHighlight4;
	View dieHighlight5;

	/**
	 * Rebuilt from scratch on every computePossibleMoves call. Entries read "<score> <on>
	 * <category>" and only positive scores are added.
	 */
	List<String> possibleMoveTexts; // shows moves and scores
	/**
	 * Also rebuilt per call. It lists every open, enabled category whether or not it would score,
	 * and showOpenSpots speaks it.
	 */
	List<String> moveLabels; // shows move names only
	String possibleMovesText;

	/**
	 * Scratch value shared by computePossibleMoves, scoreNumberCategory and scoreSpecialCategory.
	 * It only holds a meaningful value within one scoring call.
	 */
	int candidateScore;

	TextView messageText;

	/**
	 * Posted 450 ms after a roll, so the move list is appended to speech after the spoken die
	 * values.
	 */
	final Runnable refreshMovesTask = new Runnable()
	{
		public void run()
		{
			showPossibleMoves();
		}
	};

	/**
	 * The five animateDieNTask runnables let animateRoll start each die's animation on its own
	 * delay.
	 */
	final Runnable animateDie1Task = new Runnable()
	{
		public void run()
		{
			animateDie1();
		}
	};

	final Runnable animateDie2Task = new Runnable()
	{
		public void run()
		{
			animateDie2();
		}
	};

	final Runnable animateDie3Task = new Runnable()
	{
		public void run()
		{
			animateDie3();
		}
	};

	final Runnable animateDie4Task = new Runnable()
	{
		public void run()
		{
			animateDie4();
		}
	};

	final Runnable animateDie5Task = new Runnable()
	{
		public void run()
		{
			animateDie5();
		}
	};

	/**
	 * Posted by animateRoll only when rollCount is 0. Once the dice have animated it re-enables
	 * all rows, recomputes moves and speaks them.
	 */
	final Runnable resetTurnTask = new Runnable()
	{
		public void run()
		{
			enableAllItems();
			computePossibleMoves();
			showPossibleMoves();
		}
	};

	/**
	 * Posted one second after a refresh request so the roll button shows the restored rollCount.
	 */
	final Runnable updateRollTask = new Runnable()
	{
		public void run()
		{
			updateRollButton();
		}
	};

	/**
	 * Fill adapter with list items.
	 */
	private void fillScoreAdapter()
	{
		// Suppresses a redraw per add. ArrayAdapter.notifyDataSetChanged turns automatic
		// notification back on, so later adds notify as usual.
		scoreAdapter.setNotifyOnChange(false);
		for (YatzyGameItemDTO item : listItems)
		{
			scoreAdapter.add(item);
		}
		scoreAdapter.notifyDataSetChanged();
	}

	/**
	 * Used only in computePossibleMoves().
	 * 
	 * @param scoreCategory
	 * @param numberCount
	 */
	private void scoreNumberCategory(Long scoreCategory, int numberCount)
	{
		// Default label is the ones text, so case 0 needs no assignment of its own.
		String message = resources.getString(R.string.vo_moves_ones);
		// With no dice showing this face, candidateScore becomes 0 and nothing is listed for the
		// row.
		if (numberCount >= 1)
		{
			// Category n (0-5) scores face n+1 times the count, and isDoubleYatzyBonus is called
			// with the face number. For example, category 3 with three 4s gives 12. With five 4s
			// and a Yatzy of 50 already scored, it gives 20 + 50 = 70.
			switch (scoreCategory.intValue())
			{
				case 0:
					candidateScore = numberCount * 1;
					// A true result also calls DiceUtils.awardMedal, even though this path only
					// lists possible moves.
					if (isDoubleYatzyBonus(1, false))
					{
						candidateScore += 50;
					}
					break;

				case 1:
					message = resources.getString(R.string.vo_moves_twos);
					candidateScore = numberCount * 2;
					if (isDoubleYatzyBonus(2, false))
					{
						candidateScore += 50;
					}
					break;

				case 2:
					message = resources.getString(R.string.vo_moves_threes);
					candidateScore = numberCount * 3;
					if (isDoubleYatzyBonus(3, false))
					{
						candidateScore += 50;
					}
					break;

				case 3:
					message = resources.getString(R.string.vo_moves_fours);
					candidateScore = numberCount * 4;
					if (isDoubleYatzyBonus(4, false))
					{
						candidateScore += 50;
					}
					break;

				case 4:
					message = resources.getString(R.string.vo_moves_fives);
					candidateScore = numberCount * 5;
					if (isDoubleYatzyBonus(5, false))
					{
						candidateScore += 50;
					}
					break;

				case 5:
					message = resources.getString(R.string.vo_moves_sixes);
					candidateScore = numberCount * 6;
					if (isDoubleYatzyBonus(6, false))
					{
						candidateScore += 50;
					}
					break;

				default:
					break;
			}
		}
		else
		{
			candidateScore = 0;
		}

		// A zero-point category is left out of the spoken list.
		if (candidateScore > 0)
		{
			possibleMoveTexts.add(String.valueOf(candidateScore) + " " + resources.getString(R.string.vo_moves_on) + " " + message);
		}
	}

	/**
	 * Computes the possible scoring moves based on current dice.
	 */
	private void computePossibleMoves()
	{
		// Both lists are replaced rather than cleared, so speech and dialogs only ever see moves
		// for the current dice.
		possibleMoveTexts = new ArrayList<String>();
		moveLabels = new ArrayList<String>();
		// Builds the counts from the die fields directly; it does not call countDice.
		List<Integer> values = new ArrayList<Integer>();
		values.add(die1Value);
		values.add(die2Value);
		values.add(die3Value);
		values.add(die4Value);
		values.add(die5Value);

		// These locals shadow the count fields and are only passed as arguments to the scoring
		// helpers. Helpers that read fields see the counts from the last countDice.
		int countOnes = 0;
		int countTwos = 0;
		int countThrees = 0;
		int countFours = 0;
		int countFives = 0;
		int countSixes = 0;

		for (int value : values)
		{
			switch (value)
			{
				case 1:
					countOnes++;
					break;

				case 2:
					countTwos++;
					break;

				case 3:
					countThrees++;
					break;

				case 4:
					countFours++;
					break;

				case 5:
					countFives++;
					break;

				case 6:
					countSixes++;
					break;

				default:
					break;
			}
		}

		// Walks every adapter row, header and subtotals included, because row positions don't map
		// one-to-one to categories.
		for (int i = 0; i < scoreAdapter.getCount(); i++)
		{
			// The dice sum is only used as a gate. Before the first roll all values are 0, so the
			// sum is 0 and no move is listed.
			candidateScore = countOnes * 1 + countTwos * 2 + countThrees * 3 + countFours * 4 + countFives * 5 + countSixes * 6;

			YatzyGameItemDTO myItem = scoreAdapter.getItem(i);

			// true if the current player has not scored this row yet
			boolean enabled = false;

			// Reads the user's own column: started score for the starter, invited score otherwise.
			// Null means the row is still open for the user.
			Long startedScore = null;
			int udsa = 0;
			if (isStarter)
			{
				startedScore = myItem.getUserStartedScore();
				if (startedScore != null)
					udsa = startedScore.intValue();
				else
					enabled = true;
			}
			else
			{
				startedScore = myItem.getUserInvitedScore();
				if (startedScore != null)
				{
					udsa = startedScore.intValue();
				}
				else
				{
					enabled = true;
				}
			}

			// Caches the user's committed Yatzy score while walking the rows. This lets
			// isDoubleYatzyBonus and isYatzyOpen see a scratched (0) Yatzy without relying on
			// markScoredFlag.
			if (!enabled && (myItem.getScoreItemType().intValue() == 11))
			{
				yatzyScore = udsa;
			}

			// A row qualifies only when its item is enabled (onClickFeedback disables the pending
			// one), it is open in the user's column, and dice have been rolled.
			if (myItem.isEnabled() && enabled && candidateScore > 0)
			{
				// The label is added for every qualifying row, even when the helper adds no score.
				// So moveLabels can hold categories that possibleMoveTexts lacks.
				switch (myItem.getScoreItemType().intValue())
				{
					case 0:
						scoreNumberCategory(myItem.getScoreItemType(), countOnes);
						moveLabels.add(resources.getString(R.string.vo_moves_ones));
						break;

					case 1:
						scoreNumberCategory(myItem.getScoreItemType(), countTwos);
						moveLabels.add(resources.getString(R.string.vo_moves_twos));
						break;

					case 2:
						scoreNumberCategory(myItem.getScoreItemType(), countThrees);
						moveLabels.add(resources.getString(R.string.vo_moves_threes));
						break;

					case 3:
						scoreNumberCategory(myItem.getScoreItemType(), countFours);
						moveLabels.add(resources.getString(R.string.vo_moves_fours));
						break;

					case 4:
						scoreNumberCategory(myItem.getScoreItemType(), countFives);
						moveLabels.add(resources.getString(R.string.vo_moves_fives));
						break;

					case 5:
						scoreNumberCategory(myItem.getScoreItemType(), countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_sixes));
						break;

					case 6:
						// Categories 6 to 12 all go through scoreSpecialCategory, which chooses
						// its rule by the category argument.
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_three_of_a_kind));
						break;

					case 7:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_four_of_a_kind));
						break;

					case 8:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_house));
						break;

					case 9:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_sm_straight));
						break;

					case 10:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_lg_straight));
						break;

					case 11:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_yatzy));
						break;

					case 12:
						scoreSpecialCategory(myItem.getScoreItemType(), countOnes, countTwos, countThrees, countFours, countFives, countSixes);
						moveLabels.add(resources.getString(R.string.vo_moves_chance));
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds the list items: header, score rows and the upper and lower section subtotals.
	 */
	private void buildScoreItems()
	{
		// A new list on each call. onDiceCleared relies on this to drop any previewed values and
		// rebuild from gameDto.
		listItems = new ArrayList<YatzyGameItemDTO>();

		for (int i = 0; i < gameDto.getGameState().size(); i++)
		{
			// The header goes just before the first category, so categories 0-5 land at adapter
			// indices 1-6.
			if (i == 0) // add your and their names to list
			{
				YatzyGameItemDTO headerItem = new YatzyGameItemDTO(0);
				listItems.add(headerItem);
			}

			// add user score item
			YatzyGameStateDTO state = gameDto.getGameState().get(i);
			// List item type 1 is a score row; the adapter's getView uses case 1 for it.
			YatzyGameItemDTO scoreItem = new YatzyGameItemDTO(state, 1, i);
			// Restores the per-category scored flags from saved scores. Flags are only set to true
			// here, never cleared.
			markScoredFlag(i, scoreItem);
			// enabled is true but enableAll is false, so the bind logic keeps the score button
			// disabled until enableAllItems runs after a roll.
			scoreItem.setEnabled(true);
			scoreItem.setEnableAll(false);
			listItems.add(scoreItem);

			// The upper subtotal follows the sixth category (index 7) and the lower subtotal
			// follows the thirteenth (index 15). commitPendingItem and onClickFeedback read these
			// fixed positions.
			if (i == 5)
			{
				// add upper section subtotal
				YatzyGameItemDTO upperSectionItem = new YatzyGameItemDTO(gameDto, 2);
				listItems.add(upperSectionItem);
			}
			else if (i == 12)
			{
				// add lower section subtotal
				YatzyGameItemDTO lowerSectionItem = new YatzyGameItemDTO(gameDto, 3);
				listItems.add(lowerSectionItem);
			}
		}
	}

	/**
	 * Undo the pending score selection, if any, and restore the section subtotals.
	 */
	private void commitPendingItem()
	{
		// Does nothing when no score is being previewed, so onRollAction and onClickFeedback can
		// call it every time.
		if (pendingItem != null)
		{
			// Must run before pendingItem is cleared below, because it reads the pending item's
			// category.
			clearScoredFlag();

			// Clears the previewed round score shown on the scoreboard.
			scoreboardFragment.showScore(0);
			pendingItem.setEnabled(true);

			if (isStarter)
			{
				// A null score marks the row as unscored, so bind shows it as open again.
				pendingItem.setUserStartedScore(null);
				// Restores the subtotal from the committed gameDto value, discarding the previewed
				// total that onClickFeedback wrote to the adapter item.
				YatzyGameItemDTO upperSection = scoreAdapter.getItem(7);
				upperSection.setUserStartedUpperScoreTotal(gameDto.getUserStartedUpperScoreTotal());
				// Drops a previewed bonus when the committed total is still below 63. For example,
				// committed 58 plus a previewed 15 on fives showed 73 and 35 bonus; undo shows 58
				// and 0. This also writes 0 to gameDto.
				if (gameDto.getUserStartedUpperScoreTotal() < 63)
				{
					gameDto.setUserStartedUpperBonus(0);
					upperSection.setUserStartedUpperBonus(0);
				}
				YatzyGameItemDTO lowerSection = scoreAdapter.getItem(15);
				lowerSection.setUserStartedLowerScoreTotal(gameDto.getUserStartedLowerScoreTotal());
			}
			else
			{
				pendingItem.setUserInvitedScore(null);
				YatzyGameItemDTO upperSection = scoreAdapter.getItem(7);
				upperSection.setUserInvitedUpperScoreTotal(gameDto.getUserInvitedUpperScoreTotal());
				if (gameDto.getUserInvitedUpperScoreTotal() < 63)
				{
					gameDto.setUserInvitedUpperBonus(0);
					upperSection.setUserInvitedUpperBonus(0);
				}
				YatzyGameItemDTO lowerSection = scoreAdapter.getItem(15);
				lowerSection.setUserInvitedLowerScoreTotal(gameDto.getUserInvitedLowerScoreTotal());
			}

			// Redraws the list once after all row and subtotal changes.
			scoreAdapter.notifyDataSetChanged();
			pendingItem = null;
		}
	}

	/**
	 * Clear the scored flag of the pending item's category.
	 */
	private void clearScoredFlag()
	{
		// Only the number categories and Yatzy carry scored flags; other categories fall to
		// default. Requires pendingItem to be non-null.
		switch (pendingItem.getScoreItemType().intValue())
		{
			case 0:
				onesScored = false;
				break;

			case 1:
				twosScored = false;
				break;

			case 2:
				threesScored = false;
				break;

			case 3:
				foursScored = false;
				break;

			case 4:
				fivesScored = false;
				break;

			case 5:
				sixesScored = false;
				break;

			case 11:
				yatzyScored = false;
				break;

			default:
				break;
		}
	}

	/**
	 * Roll the dice which are not in held state; randomize their values. This method only updates int values. Call enableUnheldDice() to enable the image
	 * views.
	 */
	private void rollUnheldDice()
	{
		// Held dice keep their value. Each unheld die gets a new value from DiceUtils.randomInt
		// with bounds 1 and 6. Images are not touched here.
		if (!held1)
			die1Value = DiceUtils.randomInt(1, 6);
		if (!held2)
			die2Value = DiceUtils.randomInt(1, 6);
		if (!held3)
			die3Value = DiceUtils.randomInt(1, 6);
		if (!held4)
			die4Value = DiceUtils.randomInt(1, 6);
		if (!held5)
			die5Value = DiceUtils.randomInt(1, 6);
	}

	/**
	 * Count same-numbered dice.
	 */
	private void countDice()
	{
		// Counts are reset first so repeated calls never accumulate.
		countOnes = 0;
		countTwos = 0;
		countThrees = 0;
		countFours = 0;
		countFives = 0;
		countSixes = 0;

		List<Integer> nums = new ArrayList<Integer>();
		nums.add(die1Value);
		nums.add(die2Value);
		nums.add(die3Value);
		nums.add(die4Value);
		nums.add(die5Value);

		for (int num : nums)
		{
			switch (num)
			{
				// A value of 0 (no roll yet) or any value outside 1-6 is not counted.
				case 1:
					countOnes++;
					break;

				case 2:
					countTwos++;
					break;

				case 3:
					countThrees++;
					break;

				case 4:
					countFours++;
					break;

				case 5:
					countFives++;
					break;

				case 6:
					countSixes++;
					break;

				default:
					break;
			}
		}

		// Worked example: 1,3,3,3,6 gives counts 1,0,3,0,0,1 and sum 1 + 9 + 6 = 16.
		sumOfDice = countOnes * 1 + countTwos * 2 + countThrees * 3 + countFours * 4 + countFives * 5 + countSixes * 6;
	}

	/**
	 * Create description of score item.
	 * 
	 * @param persona
	 * @param yatzyItem
	 * @param scoreText
	 * @return description
	 */
	private String describeScoreItem(int persona, YatzyGameItemDTO yatzyItem, CharSequence scoreText)
	{
		// Builds the spoken content description for one score cell. persona 1 is the user and 2 is
		// the opponent; scoreText is null for an unscored cell.
		String description = "";
		// The category is turned into text and parsed back to int for the switch. An unknown
		// category leaves the category phrase empty.
		String n = yatzyItem.getScoreItemType().toString();
		String you = resources.getString(R.string.vo_you);
		String theyhavenotscored = resources.getString(R.string.vo_has_not_scored);
		String youhavenotscored = resources.getString(R.string.vo_have_not_scored);
		String youscored = resources.getString(R.string.vo_scored);
		String theirscore = resources.getString(R.string.vo_player_two);
		String category = "";

		// For the opponent, the subject becomes the player-two string instead of "you".
		if (persona == 2)
		{
			you = theirscore;
		}

		switch (Integer.parseInt(n))
		{
			case 0:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
				break;

			case 1:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
				break;

			case 2:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
				break;

			case 3:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
				break;

			case 4:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
				break;

			case 5:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
				break;

			case 6:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
				break;

			case 7:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
				break;

			case 8:
				// Full house, both straights and Yatzy use the "on a" preposition string; the
				// other categories use plain "on".
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
				break;

			case 9:
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
				break;

			case 10:
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
				break;

			case 11:
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
				break;

			case 12:
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
				break;

			default:
				break;
		}

		// Three shapes: "<who> <scored> <score> <category>" when a score exists, and otherwise the
		// has-not-scored or have-not-scored wording chosen by persona.
		if (scoreText != null)
		{
			description = you + " " + youscored + " " + scoreText + " " + category;
		}
		else if (persona == 2)
		{
			description = you + " " + theyhavenotscored + " " + category;
		}
		else
		{
			description = you + " " + youhavenotscored + " " + category;
		}

		return description;
	}

	/**
	 * Display the possible moves based on current dice and unscored items.
	 */
	private void showPossibleMoves()
	{
		// Move hints are appended to the shared speech buffer only when voice hints are on.
		// Entries are joined by newlines after the intro string.
		if (app.voHintsOn)
		{
			speechBuilder.append(resources.getString(R.string.vo_your_possible_moves) + TextUtils.join("\n", possibleMoveTexts));
		}
	}

	/**
	 * Animate the rolling dice.
	 */
	private void animateRoll()
	{
		// triggerx counts unheld dice already started, so each next unheld die starts 75 ms after
		// the previous one. Holding dice 1 and 3 starts die 2 at 0 ms, die 4 at 75 ms and die 5 at
		// 150 ms.
		int triggerx = 0;
		if (!held1)
		{
			// The first die runs immediately instead of being posted, since its delay would be 0
			// anyway.
			animateDie1();
			triggerx++;
		}
		if (!held2)
		{
			handler.postDelayed(animateDie2Task, (triggerx * 75));
			triggerx++;
		}
		if (!held3)
		{
			handler.postDelayed(animateDie3Task, (triggerx * 75));
			triggerx++;
		}
		if (!held4)
		{
			handler.postDelayed(animateDie4Task, (triggerx * 75));
			triggerx++;
		}
		if (!held5)
		{
			handler.postDelayed(animateDie5Task, (triggerx * 75));
			triggerx++;
		}
		if (rollCount == 0)
		{
			// With three unheld dice, the reset runs at 3 × 75 + 1000 = 1225 ms, after the last
			// animation has started.
			handler.postDelayed(resetTurnTask, (triggerx * 75) + 1000);
		}
	}

	/**
	 * Animate the roll of the first die.
	 */
	private void animateDie1()
	{
		// The drawable is found by name: app.diceName followed by the face digit, looked up in
		// this package and loaded at 200 × 200.
		String logicalName = app.diceName + die1Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage1);
		dieImage1.setVisibility(View.VISIBLE);
		dieImage1.startAnimation(diceRollAnim1);

		if (app.voDiceOn)
		{
			// Each die value is queued for speech on its own line when dice voice-over is on.
			speechBuilder.append(String.valueOf(die1Value) + "\n");
		}

		// The content description is the bare value; toggleDieSelection appends the selected text
		// when the die is held.
		dieImage1.setContentDescription(String.valueOf(die1Value));
	}

	/**
	 * Animate the roll of the second die.
	 */
	private void animateDie2()
	{
		// Same lookup, animation and speech as die one, using die two's value and views.
		String logicalName = app.diceName + die2Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage2);
		dieImage2.setVisibility(View.VISIBLE);
		dieImage2.startAnimation(diceRollAnim2);

		if (app.voDiceOn)
		{
			speechBuilder.append(String.valueOf(die2Value) + "\n");
		}

		dieImage2.setContentDescription(String.valueOf(die2Value));
	}

	/**
	 * Animate the roll of the third die.
	 */
	private void animateDie3()
	{
		String logicalName = app.diceName + die3Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage3);
		dieImage3.setVisibility(View.VISIBLE);
		dieImage3.startAnimation(diceRollAnim3);

		if (app.voDiceOn)
		{
			speechBuilder.append(String.valueOf(die3Value) + "\n");
		}

		dieImage3.setContentDescription(String.valueOf(die3Value));
	}

	/**
	 * Animate the roll of the fourth die.
	 */
	private void animateDie4()
	{
		String logicalName = app.diceName + die4Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage4);
		dieImage4.setVisibility(View.VISIBLE);
		dieImage4.startAnimation(diceRollAnim4);

		if (app.voDiceOn)
		{
			speechBuilder.append(String.valueOf(die4Value) + "\n");
		}

		dieImage4.setContentDescription(String.valueOf(die4Value));
	}

	/**
	 * Animate the roll of the fifth die.
	 */
	private void animateDie5()
	{
		String logicalName = app.diceName + die5Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage5);
		dieImage5.setVisibility(View.VISIBLE);
		dieImage5.startAnimation(diceRollAnim5);

		if (app.voDiceOn)
		{
			speechBuilder.append(String.valueOf(die5Value) + "\n");
		}

		dieImage5.setContentDescription(String.valueOf(die5Value));
	}

	/**
	 * Determine whether the current dice earn a double-Yatzy bonus.
	 * 
	 * @param scoreCategory
	 * @param showAlert
	 * @return boolean
	 */
	private boolean isDoubleYatzyBonus(int scoreCategory, boolean showAlert)
	{
		// No five of a kind in the field counts means no bonus.
		if (countOnes != 5 && countTwos != 5 && countThrees != 5 && countFours != 5 && countFives != 5 && countSixes != 5)
		{
			return false;
		}
		else
		{
			// A first five of a kind must go in the Yatzy row. With showAlert the player is told
			// to score it there.
			if (!yatzyScored)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_yatzy));
				}
				return false;
			}

			// Yatzy score was zero
			if (yatzyScore == 0)
			{
				return false;
			}

			// Joker rule: a five of a kind whose number row is still open counts for the bonus
			// only in that row. Callers pass 1-6 for the number rows and 7 for the others. With
			// five 3s, Yatzy at 50 and threes open, category 7 returns false, while 3 returns
			// true.
			if (countOnes == 5 && !onesScored && scoreCategory != 1)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_ones));
				}
				return false;
			}

			if (countTwos == 5 && !twosScored && scoreCategory != 2)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_twos));
				}
				return false;
			}

			if (countThrees == 5 && !threesScored && scoreCategory != 3)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_threes));
				}
				return false;
			}

			if (countFours == 5 && !foursScored && scoreCategory != 4)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_fours));
				}
				return false;
			}

			if (countFives == 5 && !fivesScored && scoreCategory != 5)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_fives));
				}
				return false;
			}

			if (countSixes == 5 && !sixesScored && scoreCategory != 6)
			{
				if (showAlert)
				{
					showAlertDialog(resources.getString(R.string.score_on_sixes));
				}
				return false;
			}
		}

		// Reaching here always awards the double-Yatzy medal before returning true, even when
		// called only to list moves.
		DiceUtils.awardMedal("medaldoubleyatzy", 0);
		return true;
	}

	/**
	 * Used <b>only</b> in computePossibleMoves() for the categories from three of a kind to chance.
	 * 
	 * @param scoreCategory
	 * @param onesCount
	 * @param twosCount
	 * @param threesCount
	 * @param foursCount
	 * @param fivesCount
	 * @param sixesCount
	 */
	private void scoreSpecialCategory(Long scoreCategory, int onesCount, int twosCount, int threesCount, int foursCount, int fivesCount, int sixesCount)
	{
		// Starts from the dice sum, which is what three of a kind, four of a kind and chance score
		// when they qualify.
		candidateScore = onesCount * 1 + twosCount * 2 + threesCount * 3 + foursCount * 4 + fivesCount * 5 + sixesCount * 6;
		// Label used if no case replaces it; it is only printed when the score stays positive.
		String category = resources.getString(R.string.vo_no_possible_moves);
		switch (scoreCategory.intValue())
		{
			case 6:
				// three of a kind
				if (onesCount < 3 && twosCount < 3 && threesCount < 3 && foursCount < 3 && fivesCount < 3 && sixesCount < 3)
				{
					candidateScore = 0;
				}
				else
				{
					category = resources.getString(R.string.vo_moves_three_of_a_kind);
				}
				// Five of a kind always passes the three-of-a-kind test, so a bonus here gives the
				// sum plus 50.
				if (isDoubleYatzyBonus(7, false))
				{
					candidateScore += 50;
				}
				break;

			case 7:
				// four of a kind
				if (onesCount < 4 && twosCount < 4 && threesCount < 4 && foursCount < 4 && fivesCount < 4 && sixesCount < 4)
				{
					candidateScore = 0;
				}
				else
				{
					category = resources.getString(R.string.vo_moves_four_of_a_kind);
				}
				if (isDoubleYatzyBonus(7, false))
				{
					candidateScore += 50;
				}
				break;

			case 8:
				// full house
				if ((countOnes == 3 || countTwos == 3 || countThrees == 3 || countFours == 3 || countFives == 3 || countSixes == 3)
						&& (countOnes == 2 || countTwos == 2 || countThrees == 2 || countFours == 2 || countFives == 2 || countSixes == 2))
				{
					category = resources.getString(R.string.vo_moves_house);
					candidateScore = 25;
				}
				else
				{
					candidateScore = 0;
				}
				// Under the joker rule the house scores a fixed 75 (25 + 50). Five of a kind never
				// matches the 3 + 2 pattern, so the bonus branch overrides.
				if (isDoubleYatzyBonus(7, false))
				{
					category = resources.getString(R.string.vo_moves_house);
					candidateScore = 75;
				}
				break;

			case 9:
				// small straight
				if ((countOnes >= 1 && countTwos >= 1 && countThrees >= 1 && countFours >= 1)
						|| (countTwos >= 1 && countThrees >= 1 && countFours >= 1 && countFives >= 1)
						|| (countThrees >= 1 && countFours >= 1 && countFives >= 1 && countSixes >= 1))
				{
					category = resources.getString(R.string.vo_moves_sm_straight);
					candidateScore = 30;
				}
				else
				{
					candidateScore = 0;
				}
				if (isDoubleYatzyBonus(7, false))
				{
					category = resources.getString(R.string.vo_moves_sm_straight);
					candidateScore = 80;
				}
				break;

			case 10:
				// large straight
				if ((countOnes == 1 && countTwos == 1 && countThrees == 1 && countFours == 1 && countFives == 1)
						|| (countTwos == 1 && countThrees == 1 && countFours == 1 && countFives == 1 && countSixes == 1))
				{
					category = resources.getString(R.string.vo_moves_lg_straight);
					candidateScore = 40;
				}
				else
				{
					candidateScore = 0;
				}
				if (isDoubleYatzyBonus(7, false))
				{
					category = resources.getString(R.string.vo_moves_lg_straight);
					candidateScore = 90;
				}
				break;

			case 11:
				// yatzy
				if (countOnes < 5 && countTwos < 5 && countThrees < 5 && countFours < 5 && countFives < 5 && countSixes < 5)
				{
					candidateScore = 0;
				}
				else
				{
					category = resources.getString(R.string.vo_moves_yatzy);
					candidateScore = 50;
				}
				break;

			case 12:
				// chance
				category = resources.getString(R.string.vo_moves_chance);
				// Chance always keeps the dice sum, plus 50 with the bonus.
				if (isDoubleYatzyBonus(7, false))
				{
					candidateScore += 50;
				}
				break;

			default:
				break;
		}

		// Zero-scoring categories are left out of the spoken list.
		if (candidateScore > 0)
		{
			possibleMoveTexts.add(String.valueOf(candidateScore) + " " + resources.getString(R.string.vo_moves_on) + " " + category);
		}
	}

	/**
	 * Hide all dice.
	 */
	private void hideAllDice()
	{
		// Hides the dice images, the end-of-turn overlays and the held highlights for all five
		// dice.
		dieImage1.setVisibility(View.INVISIBLE);
		dieSelected1.setVisibility(View.INVISIBLE);
		dieImage2.setVisibility(View.INVISIBLE);
		dieSelected2.setVisibility(View.INVISIBLE);
		dieImage3.setVisibility(View.INVISIBLE);
		dieSelected3.setVisibility(View.INVISIBLE);
		dieImage4.setVisibility(View.INVISIBLE);
		dieSelected4.setVisibility(View.INVISIBLE);
		dieImage5.setVisibility(View.INVISIBLE);
		dieSelected5.setVisibility(View.INVISIBLE);
		dieHighlight1.setVisibility(View.INVISIBLE);
		dieHighlight2.setVisibility(View.INVISIBLE);
		dieHighlight3.setVisibility(View.INVISIBLE);
		dieHighlight4.setVisibility(View.INVISIBLE);
		dieHighlight5.setVisibility(View.INVISIBLE);
	}

	/**
	 * Disable all items in the score area.
	 */
	private void disableAllItems()
	{
		// Clearing enableAll makes bind disable the score and explanation buttons of every row
		// after scoring.
		YatzyGameItemDTO item = null;
		for (int i = 0; i < scoreAdapter.getCount(); i++)
		{
			item = scoreAdapter.getItem(i);
			item.setEnableAll(false);
		}
		scoreAdapter.notifyDataSetChanged();
	}

	/**
	 * Reset all dice to unheld state and disable them. This is done at the end of your turn.
	 */
	private void resetDiceState()
	{
		// End-of-turn reset: holds are dropped and the dice are disabled with their overlay shown
		// until a new roll runs enableUnheldDice.
		held1 = false;
		held2 = false;
		held3 = false;
		held4 = false;
		held5 = false;
		dieImage1.setEnabled(false);
		dieSelected1.setVisibility(View.VISIBLE);
		dieHighlight1.setVisibility(View.INVISIBLE);
		dieImage2.setEnabled(false);
		dieSelected2.setVisibility(View.VISIBLE);
		dieHighlight2.setVisibility(View.INVISIBLE);
		dieImage3.setEnabled(false);
		dieSelected3.setVisibility(View.VISIBLE);
		dieHighlight3.setVisibility(View.INVISIBLE);
		dieImage4.setEnabled(false);
		dieSelected4.setVisibility(View.VISIBLE);
		dieHighlight4.setVisibility(View.INVISIBLE);
		dieImage5.setEnabled(false);
		dieSelected5.setVisibility(View.VISIBLE);
		dieHighlight5.setVisibility(View.INVISIBLE);
	}

	/**
	 * This method gets called from one of the loadDieXImage methods to make the corresponding image visible. If it's not your turn, then the image is
	 * disabled.
	 * 
	 * @param dieImage
	 * @param dieSelected
	 * @param dieHighlight
	 */
	private void updateDieView(ImageView dieImage, View dieSelected, View dieHighlight)
	{
		// While waiting for the opponent, the dice stay visible but disabled with both overlays
		// shown. On the user's turn only the image is enabled.
		dieImage.setVisibility(View.VISIBLE);
		if (!game.myTurn)
		{
			dieImage.setEnabled(false);
			dieSelected.setVisibility(View.VISIBLE);
			dieHighlight.setVisibility(View.VISIBLE);
		}
		else
		{
			dieImage.setEnabled(true);
		}
	}

	/**
	 * Load the die image for die one onto its ImageView, and make it visible.
	 */
	private void loadDie1Image()
	{
		// Same image lookup as animateDie1, but with no animation or speech, because it redraws a
		// saved roll.
		String logicalName = app.diceName + die1Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage1);
		updateDieView(dieImage1, dieSelected1, dieHighlight1);
	}

	/**
	 * Load the die image for die two onto its ImageView, and make it visible.
	 */
	private void loadDie2Image()
	{
		String logicalName = app.diceName + die2Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage2);
		updateDieView(dieImage2, dieSelected2, dieHighlight2);

	}

	/**
	 * Load the die image for die three onto its ImageView, and make it visible.
	 */
	private void loadDie3Image()
	{
		String logicalName = app.diceName + die3Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage3);
		updateDieView(dieImage3, dieSelected3, dieHighlight3);

	}

	/**
	 * Load the die image for die four onto its ImageView, and make it visible.
	 */
	private void loadDie4Image()
	{
		String logicalName = app.diceName + die4Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage4);
		updateDieView(dieImage4, dieSelected4, dieHighlight4);

	}

	/**
	 * Load the die image for die five onto its ImageView, and make it visible.
	 */
	private void loadDie5Image()
	{
		String logicalName = app.diceName + die5Value;
		ResourceImageSize rize = new ResourceImageSize(resources.getIdentifier(logicalName, "drawable", getPackageName()), 200, 200);
		store.loadImage(rize, dieImage5);
		updateDieView(dieImage5, dieSelected5, dieHighlight5);
	}

	/**
	 * Restore dice values from the saved roll detail and show their images.
	 */
	private void restoreDiceFromDetail()
	{
		// myRollDetail holds one digit per die in order, as written by diceValuesString. For
		// example, "23356" gives dice 2,3,3,5,6. Null or empty leaves the dice unchanged.
		String rollDetail = game.myRollDetail;
		if (rollDetail != null && !rollDetail.isEmpty())
		{
			int value = 0;
			for (int i = 0; i < 5; i++)
			{
				// Expects at least five characters; charAt throws on a shorter string.
				value = Character.getNumericValue(rollDetail.charAt(i));
				switch (i)
				{
					case 0:
						die1Value = value;
						loadDie1Image();

						break;

					case 1:
						die2Value = value;
						loadDie2Image();
						break;

					case 2:
						die3Value = value;
						loadDie3Image();
						break;

					case 3:
						die4Value = value;
						loadDie4Image();
						break;

					case 4:
						die5Value = value;
						loadDie5Image();
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Show an alert dialog.
	 * 
	 * @param msg
	 */
	private void showAlertDialog(String msg)
	{
		// Builds a new dialog on each call and replaces the previous reference. The dismiss button
		// is routed to this activity's click handling.
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);
		messageText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
		messageText.setTypeface(app.fontGrobold);
		messageText.setText(msg);
		dialogTitle = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
		dialogTitle.setTypeface(app.fontGrobold);
		// The alert dialog gets the Yatzy-alert title; showMovesDialog below leaves the title text
		// as the layout defines it.
		dialogTitle.setText(resources.getString(R.string.yatzy_alert));
		possibleMovesDialog.show();
	}

	/**
	 * Show possible moves dialog.
	 * 
	 * @param msg
	 */
	private void showMovesDialog(String msg)
	{
		// Same dialog layout and styling as showAlertDialog, but without setting a title.
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) possibleMovesDialog.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);
		messageText = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
		messageText.setTypeface(app.fontGrobold);
		messageText.setText(msg);
		dialogTitle = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
		dialogTitle.setTypeface(app.fontGrobold);
		possibleMovesDialog.show();
	}

	/**
	 * Enable all score items and respond to touch.
	 */
	private void enableAllItems()
	{
		// Sets enableAll on every row. Bind still keeps scored rows disabled because they also
		// need isEnabled.
		YatzyGameItemDTO item = null;
		for (int i = 0; i < scoreAdapter.getCount(); i++)
		{
			item = scoreAdapter.getItem(i);
			item.setEnableAll(true);
		}
		scoreAdapter.notifyDataSetChanged();
	}

	/**
	 * Enable only those dice that are not "held." This makes them responsive to touch.
	 */
	private void enableUnheldDice()
	{
		// Held dice stay disabled, so they can only be released through toggleDieSelection.
		if (!held1)
			dieImage1.setEnabled(true);
		if (!held2)
			dieImage2.setEnabled(true);
		if (!held3)
			dieImage3.setEnabled(true);
		if (!held4)
			dieImage4.setEnabled(true);
		if (!held5)
			dieImage5.setEnabled(true);
	}

	/**
	 * Update the roll button to show the next roll number. Also implements bonus round mechanic.
	 */
	private void updateRollButton()
	{
		// The button label is the roll_num format applied to rollCount.
		String rollText = String.format(resources.getText(R.string.roll_num).toString(), rollCount);
		rollButton.setText(rollText);
		// Below three rolls the normal roll button stays usable.
		if (rollCount < 3)
		{
			rollButton.setEnabled(true);
		}
		else if (rollCount == 3 && game.bonusGame && app.gold > 0)
		{
			rollButton.setVisibility(View.GONE);
			bonusRollButtonLayout.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.setEnabled(true);
			bonusRollImage.setVisibility(View.INVISIBLE);
		}
		else if (rollCount > 3 && game.bonusGame)
		{
			// Past three rolls in a bonus game, myBonusRolls is set to 1 unless unlimited rolls
			// are active. The bonus layout is shown but disabled.
			if (!unlimitedActive)
			{
				game.myBonusRolls = 1;
			}
			rollButton.setVisibility(View.GONE);
			bonusRollImage.setVisibility(View.INVISIBLE);
			bonusRollButtonLayout.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.setEnabled(false);
		}
		else
		{
			// Any other case, such as three rolls in a normal game, disables the roll button.
			rollButton.setEnabled(false);
		}
	}

	/**
	 * Custom ListView adapter.
	 * 
	 */
	class YatzyGameListAdapter extends ArrayAdapter<YatzyGameItemDTO>
	{
		@Override
		public int getViewTypeCount()
		{
			// Four view types match list item types 0-3: header, score row, upper subtotal and
			// lower subtotal. This keeps recycled views within their own type.
			return 4;
		}

		@Override
		public int getItemViewType(int position)
		{
			YatzyGameItemDTO item = getItem(position);
			// The item's own list type is the view type, which makes the holder cast in getView
			// valid for recycled views.
			int viewType = item.getListItemType();
			return viewType;
		}

		/**
		 * ArrayAdapter constructor.
		 * 
		 * @param context
		 */
		public YatzyGameListAdapter(Context context)
		{
			// Resource id 0 because getView inflates every layout itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates and tags a holder only when no recycled view is given; otherwise it reuses
			// the holder stored in the view's tag.
			View v = convertView;
			YatzyGameItemDTO item = getItem(position);
			int type = item.getListItemType();
			ScoreRowHolder scoreRowHolder = null;
			UpperSectionHolder upperSectionHolder = null;
			LowerSectionHolder lowerSectionHolder = null;
			HeaderHolder headerHolder = null;

			switch (type)
			{
				case 0:
					if (v == null)
					{
						v = layoutInflater.inflate(R.layout.yatzy_list_header, null);
						headerHolder = new HeaderHolder(v);
						v.setTag(headerHolder);
					}
					else
					{
						headerHolder = (HeaderHolder) v.getTag();
					}
					headerHolder.bind(getItem(position));
					break;

				case 2:
					if (v == null)
					{
						v = layoutInflater.inflate(R.layout.yatzy_list_upper_section, null);
						upperSectionHolder = new UpperSectionHolder(v);
						v.setTag(upperSectionHolder);
					}
					else
					{
						upperSectionHolder = (UpperSectionHolder) v.getTag();
					}
					upperSectionHolder.bind(getItem(position));
					break;

				case 3:
					if (v == null)
					{
						v = layoutInflater.inflate(R.layout.yatzy_list_lower_section, null);
						lowerSectionHolder = new LowerSectionHolder(v);
						v.setTag(lowerSectionHolder);
					}
					else
					{
						lowerSectionHolder = (LowerSectionHolder) v.getTag();
					}
					lowerSectionHolder.bind(getItem(position));
					break;

				case 1:
					if (v == null)
					{
						v = layoutInflater.inflate(R.layout.yatzy_list_item, null);
						scoreRowHolder = new ScoreRowHolder(v);
						v.setTag(scoreRowHolder);
					}
					else
					{
						scoreRowHolder = (ScoreRowHolder) v.getTag();
					}
					scoreRowHolder.bind(getItem(position));
					break;

				// An unknown type returns convertView as given, which may be null.
				default:
					break;
			}
			return v;
		}
	}

	/**
	 * ViewHolder for header row.
	 * 
	 */
	class HeaderHolder
	{
		private TextView yourUsernameText;
		private TextView theirUsernameText;

		/**
		 * Constructor.
		 * 
		 * @param rowView
		 */
		public HeaderHolder(View rowView)
		{
			// Both names are set once when the holder is built, so bind has nothing to refresh.
			yourUsernameText = (TextView) rowView.findViewById(R.id.your_username_text);
			yourUsernameText.setTypeface(app.fontGrobold);
			yourUsernameText.setText(app.username);
			theirUsernameText = (TextView) rowView.findViewById(R.id.their_username_text);
			theirUsernameText.setTypeface(app.fontGrobold);
			theirUsernameText.setText(game.theirUsername);
		}

		public void bind(YatzyGameItemDTO sgi)
		{
		}
	}

	/**
	 * ViewHolder for score area rows.
	 * 
	 */
	class ScoreRowHolder
	{
		private RelativeLayout yourScoreButton;
		private RelativeLayout theirScoreButton;
		private RelativeLayout explanationButton;
		private TextView scoreDetailsText;
		private TextView scoreDescText;
		private TextView yourAreaScoreText;
		private TextView theirAreaScoreText;
		private TextView scoreIdText;

		/**
		 * ViewHolder constructor.
		 * 
		 * @param v
		 */
		public ScoreRowHolder(View v)
		{
			// Only the user's score cell and the explanation button get the click listener; the
			// opponent's cell is display-only.
			yourScoreButton = (RelativeLayout) v.findViewById(R.id.your_score_button);
			theirScoreButton = (RelativeLayout) v.findViewById(R.id.their_score_button);
			yourScoreButton.setOnClickListener(clickListener);
			explanationButton = (RelativeLayout) v.findViewById(R.id.score_explanation_button);
			explanationButton.setOnClickListener(clickListener);
			scoreDescText = (TextView) v.findViewById(R.id.score_desc_text);
			scoreDescText.setTypeface(app.fontGrobold);
			scoreDetailsText = (TextView) v.findViewById(R.id.score_details_text);
			yourAreaScoreText = (TextView) v.findViewById(R.id.your_area_score_text);
			theirAreaScoreText = (TextView) v.findViewById(R.id.their_area_score_text);
			// This hidden view carries the category as its tag. onClickFeedback reads it back to
			// find which row was tapped.
			scoreIdText = (TextView) v.findViewById(R.id.yatzy_score_id);
		}

		public void bind(YatzyGameItemDTO item)
		{
			// The tag is reset on each bind because a recycled view may still hold another row's
			// category.
			scoreIdText.setTag(item.getScoreItemType());
			// Column mapping: the starter's own cell shows the started score and the opponent cell
			// shows the invited score; otherwise the two swap.
			if (isStarter)
			{
				if (item.getUserStartedScore() != null)
				{
					yourAreaScoreText.setText(item.getUserStartedScore().toString());
					yourScoreButton.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
					// Binding a scored row disables its item, so rendering also keeps the enabled
					// flag in line with saved scores.
					item.setEnabled(false);
					yourAreaScoreText.setContentDescription(describeScoreItem(1, item, yourAreaScoreText.getText()));
				}
				else
				{
					yourScoreButton.setBackgroundResource(R.drawable.yatzy_green_button);
					yourAreaScoreText.setText(R.string.not_scored);
					yourAreaScoreText.setContentDescription(describeScoreItem(1, item, null));
				}

				if (item.getUserInvitedScore() != null)
				{
					theirAreaScoreText.setText(item.getUserInvitedScore().toString());
					theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
					theirAreaScoreText.setContentDescription(describeScoreItem(2, item, theirAreaScoreText.getText()));
				}
				else
				{
					theirAreaScoreText.setText(R.string.not_scored);
					theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect);
					theirAreaScoreText.setContentDescription(describeScoreItem(2, item, null));
				}
			}
			else
			{
				if (item.getUserInvitedScore() != null)
				{
					yourAreaScoreText.setText(item.getUserInvitedScore().toString());
					yourScoreButton.setBackgroundResource(R.drawable.green_rounded_rect_orange_border);
					item.setEnabled(false);
					yourAreaScoreText.setContentDescription(describeScoreItem(1, item, yourAreaScoreText.getText()));
				}
				else
				{
					yourScoreButton.setBackgroundResource(R.drawable.yatzy_green_button);
					yourAreaScoreText.setText(R.string.not_scored);
					yourAreaScoreText.setContentDescription(describeScoreItem(1, item, null));
				}
				if (item.getUserStartedScore() != null)
				{
					theirAreaScoreText.setText(item.getUserStartedScore().toString());
					theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect_orange_border);
					theirAreaScoreText.setContentDescription(describeScoreItem(2, item, theirAreaScoreText.getText()));
				}
				else
				{
					theirAreaScoreText.setText(R.string.not_scored);
					theirScoreButton.setBackgroundResource(R.drawable.red_rounded_rect);
					theirAreaScoreText.setContentDescription(describeScoreItem(2, item, null));
				}
			}

			// refresh the invited player's score text
			if (isStarter)
			{
				if (item.getUserInvitedScore() != null)
				{
					theirAreaScoreText.setText(item.getUserInvitedScore().toString());
				}
				else
				{
					theirAreaScoreText.setText(R.string.not_scored);
				}
			}

			// The explanation button keeps one fixed child at index 0; the category picture sits
			// at index 1. The old picture is removed before adding a new one so recycled rows
			// don't stack images.
			if (explanationButton.getChildCount() > 1)
			{
				explanationButton.removeViewAt(1);
			}

			// The score button works only when the turn allows scoring (enableAll) and the row is
			// still open (enabled).
			if (item.isEnableAll() && item.isEnabled())
			{
				yourScoreButton.setEnabled(true);
				explanationButton.setEnabled(true);
			}
			else
			{
				yourScoreButton.setEnabled(false);
				explanationButton.setEnabled(false);
			}

			switch (item.getScoreItemType().intValue())
			{
				case 0:
					scoreDescText.setText(R.string.ones);
					scoreDetailsText.setText(R.string.total_ones);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_ones));
					// Inflated without attaching (false), then added at index 1, where the removal
					// above finds it next time.
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_ones, explanationButton, false), 1);
					break;

				case 1:
					scoreDescText.setText(R.string.twos);
					scoreDetailsText.setText(R.string.total_twos);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_twos));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_twos, explanationButton, false), 1);
					break;

				case 2:
					scoreDescText.setText(R.string.threes);
					scoreDetailsText.setText(R.string.total_threes);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_threes));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threes, explanationButton, false), 1);
					break;

				case 3:
					scoreDescText.setText(R.string.fours);
					scoreDetailsText.setText(R.string.total_fours);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_fours));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fours, explanationButton, false), 1);
					break;

				case 4:
					scoreDescText.setText(R.string.fives);
					scoreDetailsText.setText(R.string.total_fives);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_fives));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fives, explanationButton, false), 1);
					break;

				case 5:
					scoreDescText.setText(R.string.sixes);
					scoreDetailsText.setText(R.string.total_sixes);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_sixes));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_sixes, explanationButton, false), 1);
					break;

				case 6:
					scoreDescText.setText(R.string.threekind);
					scoreDetailsText.setText(R.string.total_threekind);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_threekind, explanationButton, false), 1);
					break;

				case 7:
					scoreDescText.setText(R.string.fourkind);
					scoreDetailsText.setText(R.string.total_fourkind);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fourkind, explanationButton, false), 1);
					break;

				case 8:
					scoreDescText.setText(R.string.fullhouse);
					scoreDetailsText.setText(R.string.total_fullhouse);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_25));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_fullhouse, explanationButton, false), 1);
					break;

				case 9:
					scoreDescText.setText(R.string.small_straight);
					scoreDetailsText.setText(R.string.total_small_straight);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_30));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_small_straight, explanationButton, false), 1);
					break;

				case 10:
					scoreDescText.setText(R.string.large_straight);
					scoreDetailsText.setText(R.string.total_large_straight);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_40));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_large_straight, explanationButton, false), 1);
					break;

				case 11:
					scoreDescText.setText(R.string.yatzy);
					scoreDetailsText.setText(R.string.total_yatzy);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_50));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_yatzy, explanationButton, false), 1);
					break;

				case 12:
					scoreDescText.setText(R.string.chance);
					scoreDetailsText.setText(R.string.total_chance);
					scoreDetailsText.setContentDescription(resources.getString(R.string.vo_total_dice));
					explanationButton.addView(layoutInflater.inflate(R.layout.yatzy_dice_chance, explanationButton, false), 1);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * ViewHolder for upper section sub total item.
	 * 
	 */
	class UpperSectionHolder
	{
		private TextView yourBonusText;
		private TextView yourUpperTotalText;
		private TextView theirBonusText;
		private TextView theirUpperTotalText;
		private TextView upperSectionTotalText;
		private TextView bonusText;

		/**
		 * ViewHolder constructor.
		 * 
		 * @param v
		 */
		public UpperSectionHolder(View v)
		{
			yourUpperTotalText = (TextView) v.findViewById(R.id.your_upper_total_text);
			theirUpperTotalText = (TextView) v.findViewById(R.id.their_upper_total_text);
			yourBonusText = (TextView) v.findViewById(R.id.your_upper_bonus_text);
			theirBonusText = (TextView) v.findViewById(R.id.their_upper_bonus_text);
			upperSectionTotalText = (TextView) v.findViewById(R.id.upper_section_total_text);
			upperSectionTotalText.setTypeface(app.fontGrobold);
			bonusText = (TextView) v.findViewById(R.id.bonus_text);
			bonusText.setTypeface(app.fontGrobold);
		}

		public void bind(YatzyGameItemDTO item)
		{
			// Shows the adapter item's values, which may include a previewed score from
			// onClickFeedback, not only the committed gameDto totals.
			if (isStarter)
			{
				yourUpperTotalText.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
				theirUpperTotalText.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
				yourBonusText.setText(String.valueOf(item.getUserStartedUpperBonus()));
				theirBonusText.setText(String.valueOf(item.getUserInvitedUpperBonus()));
			}
			else
			{
				yourUpperTotalText.setText(String.valueOf(item.getUserInvitedUpperScoreTotal()));
				theirUpperTotalText.setText(String.valueOf(item.getUserStartedUpperScoreTotal()));
				yourBonusText.setText(String.valueOf(item.getUserInvitedUpperBonus()));
				theirBonusText.setText(String.valueOf(item.getUserStartedUpperBonus()));
			}

			// Spoken descriptions prefix each number with its label string, for example the
			// upper-total string plus "58".
			yourUpperTotalText.setContentDescription(resources.getString(R.string.vo_your_upper_total) + " " + yourUpperTotalText.getText());
			yourBonusText.setContentDescription(resources.getString(R.string.vo_your_bonus) + " " + yourBonusText.getText());
			theirUpperTotalText.setContentDescription(resources.getString(R.string.vo_their_upper_total) + " " + theirUpperTotalText.getText());
			theirBonusText.setContentDescription(resources.getString(R.string.vo_their_bonus) + " " + theirBonusText.getText());
		}
	}

	/**
	 * ViewHolder for lower section sub total item.
	 * 
	 */
	class LowerSectionHolder
	{
		private TextView yourLowerTotalText;
		private TextView theirLowerTotalText;
		private TextView upperSectionTotalText;

		/**
		 * ViewHolder constructor.
		 * 
		 * @param v
		 */
		public LowerSectionHolder(View v)
		{
			yourLowerTotalText = (TextView) v.findViewById(R.id.your_lower_total_text);
			theirLowerTotalText = (TextView) v.findViewById(R.id.their_lower_total_text);
			// The lower subtotal layout reuses the upper_section_total_text id for its heading.
			upperSectionTotalText = (TextView) v.findViewById(R.id.upper_section_total_text);
			upperSectionTotalText.setTypeface(app.fontGrobold);
		}

		public void bind(YatzyGameItemDTO item)
		{
			// Same started/invited swap as the upper subtotal.
			if (isStarter)
			{
				yourLowerTotalText.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
				theirLowerTotalText.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
			}
			else
			{
				yourLowerTotalText.setText(String.valueOf(item.getUserInvitedLowerScoreTotal()));
				theirLowerTotalText.setText(String.valueOf(item.getUserStartedLowerScoreTotal()));
			}

			yourLowerTotalText.setContentDescription(resources.getString(R.string.vo_your_lower_total) + " " + yourLowerTotalText.getText());
			theirLowerTotalText.setContentDescription(resources.getString(R.string.vo_their_lower_total) + " " + theirLowerTotalText.getText());
		}
	}

	@Override
	protected void onFiveOfKindBonus()
	{
	}

	@Override
	protected void showTheirScorecard()
	{
	}

	@Override
	protected void onCountdown(int score)
	{
	}

	@Override
	protected void onRoundHook()
	{
	}

	@Override
	protected void showPossibleMovesDialog()
	{
		// Shows the no-moves string when the list is empty, and the wait string when it is not the
		// user's turn, whatever moves exist.
		possibleMovesText = "";

		if (possibleMoveTexts.isEmpty())
		{
			possibleMovesText = resources.getString(R.string.vo_no_possible_moves);
		}
		else
		{
			possibleMovesText = TextUtils.join("\n", possibleMoveTexts);
		}

		if (!game.myTurn)
		{
			possibleMovesText = resources.getString(R.string.vo_please_wait_for_your_turn);
		}

		showMovesDialog(possibleMovesText);
	}

	protected void onDiceSelectionChanged(int numberHeld)
	{

	}

	@Override
	protected void onDiceCleared()
	{
		// Applies the opponent's last score to gameDto. If the user is the invited player, the
		// opponent's column is the started one. game.theirRoll holds the category index.
		if (!isStarter)
		{
			YatzyGameStateDTO state = gameDto.getGameState().get((int) game.theirRoll);
			state.setUserStartedScore(game.theirLastRoundScore);
			// Categories 0-5 feed the upper total, which earns the 35 bonus once on crossing 63.
			// For example, 60 + 6 = 66 sets it.
			if (game.theirRoll <= 5)
			{
				int ustsa = gameDto.getUserStartedUpperScoreTotal();
				int newTotal = (int) (ustsa + game.theirLastRoundScore);
				gameDto.setUserStartedUpperScoreTotal(newTotal);

				if (ustsa < 63 && newTotal >= 63)
				{
					gameDto.setUserStartedUpperBonus(35);
				}
			}
			else
			{
				// Categories 6-12 add straight to the lower total.
				int ustsl = gameDto.getUserStartedLowerScoreTotal();
				ustsl += game.theirLastRoundScore;
				gameDto.setUserStartedLowerScoreTotal(ustsl);
			}
		}
		else
		{
			YatzyGameStateDTO state = gameDto.getGameState().get((int) game.theirRoll);
			state.setUserInvitedScore(game.theirLastRoundScore);
			if (game.theirRoll <= 5)
			{
				int uisa = gameDto.getUserInvitedUpperScoreTotal();
				int newTotal = (int) (uisa + game.theirLastRoundScore);
				gameDto.setUserInvitedUpperScoreTotal(newTotal);

				if (uisa < 63 && newTotal >= 63)
				{
					gameDto.setUserInvitedUpperBonus(35);
				}
			}
			else
			{
				int uisl = gameDto.getUserInvitedLowerScoreTotal();
				uisl += game.theirLastRoundScore;
				gameDto.setUserInvitedLowerScoreTotal(uisl);
			}
		}

		// The list is rebuilt from gameDto, which drops any preview and re-marks the scored flags.
		// clear must run before fillScoreAdapter so rows are not duplicated.
		hideAllDice();
		buildScoreItems();
		scoreAdapter.clear();
		fillScoreAdapter();
	}

	@Override
	protected void showOpenSpots()
	{
		// Speaks the open categories, or a prompt to roll when none are listed, or the wait string
		// when it is not the user's turn.
		speechText = "";

		if (moveLabels.isEmpty())
		{
			speechText = resources.getString(R.string.vo_roll_dice);
		}
		else
		{
			speechText = TextUtils.join("\n", moveLabels);
		}

		if (!game.myTurn)
		{
			speechText = resources.getString(R.string.vo_please_wait_for_your_turn);
		}

		handler.postDelayed(speakMessageRunnable, 100);
	}

	@Override
	protected void onRefreshRequested()
	{
		// Waits one second before refreshing the roll button.
		handler.postDelayed(updateRollTask, 1000);
	}

	@Override
	protected void onRoundReset()
	{
		// A new round starts with no rolls made.
		game.numRolls = 0;
	}

	@Override
	protected void endTurn()
	{
		// Reset and status speech both run after one second; sending the status waits two seconds,
		// after both.
		handler.postDelayed(resetTurnRunnable, 1000);
		handler.postDelayed(speakStatusRunnable, 1000);
		handler.postDelayed(sendStatusRunnable, 2000);
	}

	@Override
	protected void onRoundStarted()
	{
		// The scoreboard is reset for this game and then shows the opponent's total.
		scoreboardFragment.resetForGame(game);
		scoreboardFragment.setTheirScore(game.theirTotalScore);

		// In a bonus game the normal roll button replaces the bonus-roll layout at round start.
		if (game.bonusGame)
		{
			rollButton.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.setVisibility(View.GONE);
		}

		rollButton.setText(R.string.roll);
		// Only the starter advances the round counter here; the invited player shows the count as
		// received.
		if (!isStarter)
		{
			scoreboardFragment.setRoundNumber((int) game.roundCount);
		}
		else
		{
			game.roundCount++;
			scoreboardFragment.setRoundNumber((int) game.roundCount);
		}
	}

	@Override
	protected void onGameOverWithDialog()
	{
		// Shows the result dialog and the opponent's score with a won, lost or tied status, then
		// acknowledges the result in each case.
		String message = null;

		if (game.bonusGame)
		{
			rollButton.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.setVisibility(View.GONE);
		}

		rollButton.setText(R.string.roll);

		if (game.myTotalScore > game.theirTotalScore)
		{
			showWonDialog();
			message = resources.getString(R.string.you_won);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		}
		else if (game.theirTotalScore > game.myTotalScore)
		{
			showLostDialog();
			message = resources.getString(R.string.you_lost);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		}
		else if (game.theirTotalScore == game.myTotalScore)
		{
			showTiedDialog();
			message = resources.getString(R.string.you_tied);
			scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
			acknowledgeGameResult();
		}
	}

	@Override
	protected void onGameFinished()
	{
		// Like onGameOverWithDialog but shows the user's own score. A tie shows only the dialog
		// and does not acknowledge the result.
		String message = null;

		if (game.bonusGame)
		{
			rollButton.setVisibility(View.VISIBLE);
			bonusRollButtonLayout.setVisibility(View.GONE);
		}

		rollButton.setText(R.string.roll);

		if (game.myTotalScore > game.theirTotalScore)
		{
			showWonDialog();
			message = resources.getString(R.string.you_won);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);
		}
		else if (game.theirTotalScore > game.myTotalScore)
		{
			showLostDialog();
			message = resources.getString(R.string.you_lost);
			scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);
		}
		else if (game.theirTotalScore == game.myTotalScore)
		{
			showTiedDialog();
		}
	}

	@Override
	protected void onClickFeedback(View scoreItem)
	{
		// selectedRow is reset first and then set to the tapped category below.
		selectedRow = 0;

		// undo the previous pending selection, if any
		commitPendingItem();

		TextView scoreType = (TextView) scoreItem.findViewById(R.id.yatzy_score_id);
		// The category is stored as a Long tag by ScoreRowHolder.bind.
		Long scoreCategory = (Long) scoreType.getTag();

		int itemIndex = 0;

		// Header item adds 1 to index
		if (scoreCategory < 6)
		{
			itemIndex = scoreCategory.intValue() + 1;
		}
		else
		{
			// S/Total Upper Section adds 2 to index
			itemIndex = scoreCategory.intValue() + 2;
		}

		// Also speaks the score and may show a joker alert through isDoubleYatzyBonus.
		roundScore = computeCategoryScore(scoreCategory.intValue());
		selectedRow = scoreCategory.intValue();

		YatzyGameItemDTO myItem = scoreAdapter.getItem(itemIndex);
		// The previewed row is disabled so computePossibleMoves skips it and bind disables its
		// button.
		myItem.setEnabled(false);

		if (isStarter)
		{
			myItem.setUserStartedScore((long) roundScore);
		}
		else
		{
			myItem.setUserInvitedScore((long) roundScore);
		}

		// Sets the scored flag, since the preview score was just written into the item.
		markScoredFlag(scoreCategory.intValue(), myItem);

		// Positions 1-6 are the upper categories, whose subtotal sits at index 7.
		if (itemIndex < 7)
		{
			YatzyGameItemDTO sItem = scoreAdapter.getItem(7);
			if (isStarter)
			{
				// Preview total = committed total + this score. The bonus is previewed only if
				// none is committed yet. For example, 55 + 12 = 67 shows 35 bonus, and the
				// scoreboard then shows 47.
				int newTotal = gameDto.getUserStartedUpperScoreTotal() + roundScore;
				sItem.setUserStartedUpperScoreTotal(newTotal);
				if (gameDto.getUserStartedUpperBonus() == 0 && newTotal >= 63)
				{
					sItem.setUserStartedUpperBonus(35);
					pendingBonusPoints = 35;
				}
			}
			else
			{
				int newTotal = gameDto.getUserInvitedUpperScoreTotal() + roundScore;
				sItem.setUserInvitedUpperScoreTotal(newTotal);
				if (gameDto.getUserInvitedUpperBonus() == 0 && newTotal >= 63)
				{
					sItem.setUserInvitedUpperBonus(35);
					pendingBonusPoints = 35;
				}
			}
		}
		else
		{
			// Lower categories preview against the committed lower total at index 15.
			YatzyGameItemDTO sItem = scoreAdapter.getItem(15);

			if (isStarter)
			{
				sItem.setUserStartedLowerScoreTotal(gameDto.getUserStartedLowerScoreTotal() + roundScore);
			}
			else
			{
				sItem.setUserInvitedLowerScoreTotal(gameDto.getUserInvitedLowerScoreTotal() + roundScore);
			}
		}

		scoreboardFragment.showScore(roundScore + pendingBonusPoints);
		// Stored so the next tap or roll can undo this preview through commitPendingItem.
		pendingItem = myItem;
		scoreAdapter.notifyDataSetChanged();
		// Enables the hold button for committing the previewed score.
		holdButton.setEnabled(true);

		if (app.soundOn)
		{
			// Scores of 50 or more play the big sound, other positive scores the ding, and zero
			// the click. Any exception from starting the click is caught and ignored.
			if (roundScore >= 50)
			{
				hallelujahSound.start();
			}
			else if (roundScore > 0)
			{
				dingSound.start();
			}
			else
			{
				try
				{
					clickSound.start();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Superclass setup runs before the views here are looked up.
		super.initViews(savedInstanceState);
		dieImage1 = (ImageView) findViewById(R.id.dice_1);
		dieImage1.setOnClickListener(this);
		// Dice start disabled; enableUnheldDice or updateDieView enable them later.
		dieImage1.setEnabled(false);
		dieImage2 = (ImageView) findViewById(R.id.dice_2);
		dieImage2.setOnClickListener(this);
		dieImage2.setEnabled(false);
		dieImage3 = (ImageView) findViewById(R.id.dice_3);
		dieImage3.setOnClickListener(this);
		dieImage3.setEnabled(false);
		dieImage4 = (ImageView) findViewById(R.id.dice_4);
		dieImage4.setOnClickListener(this);
		dieImage4.setEnabled(false);
		dieImage5 = (ImageView) findViewById(R.id.dice_5);
		dieImage5.setOnClickListener(this);
		dieImage5.setEnabled(false);

		dieSelected1 = findViewById(R.id.dice_selected_1);
		dieSelected2 = findViewById(R.id.dice_selected_2);
		dieSelected3 = findViewById(R.id.dice_selected_3);
		dieSelected4 = findViewById(R.id.dice_selected_4);
		dieSelected5 = findViewById(R.id.dice_selected_5);

		dieHighlight1 = findViewById(R.id.dice_highlight_1);
		dieHighlight2 = findViewById(R.id.dice_highlight_2);
		dieHighlight3 = findViewById(R.id.dice_highlight_3);
		dieHighlight4 = findViewById(R.id.dice_highlight_4);
		dieHighlight5 = findViewById(R.id.dice_highlight_5);

		// The list uses the platform's standard list id.
		scoreList = (ListView) findViewById(android.R.id.list);
		scoreAdapter = new YatzyGameListAdapter(YatzyGameActivity.this);
		scoreList.setAdapter(scoreAdapter);
		scoreList.setOnItemClickListener(this);
		scoreList.setBackgroundColor(this.resources.getColor(R.color.yatzy));
		bonusRollButtonLayout = (RelativeLayout) findViewById(R.id.button_roll_bonus);
		TextView txt = (TextView) findViewById(R.id.bonus_roll_text);
		txt.setTypeface(app.fontGrobold);
		txt = (TextView) findViewById(R.id.one_gold_bonus_text);
		txt.setTypeface(app.fontGrobold);
		bonusRollButtonLayout.setOnClickListener(this);
		// Needs listItems from loadGameState, which is why onCreate runs loadGameState first.
		fillScoreAdapter();
	}

	@Override
	protected void loadSoundEffects()
	{
		// Earlier players are released before new ones are created, so calling this again frees
		// the previous instances.
		if (blipSound != null) blipSound.release();
		if (dingSound != null) dingSound.release();
		if (clickSound != null) clickSound.release();
		if (hallelujahSound != null) hallelujahSound.release();
		blipSound = MediaPlayer.create(this, R.raw.play_blip);
		dingSound = MediaPlayer.create(this, R.raw.dingding);
		clickSound = MediaPlayer.create(this, R.raw.click);
		hallelujahSound = MediaPlayer.create(this, R.raw.hallelujah);
	}

	@Override
	protected void onRollAction()
	{
		// The bonus-roll layout is disabled while the roll is processed.
		bonusRollButtonLayout.setEnabled(false);

		sumOfDice = 0;
		// The roll counter is increased before the dice change.
		game.numRolls++;
		rollUnheldDice();
		// Must follow rollUnheldDice, because the checks and scoring below read the new counts.
		countDice();

		// Fireworks run when the roll is five of a kind and the Yatzy row is unscored or holds 50.
		if (isYatzyPossible() && isYatzyOpen())
		{
			handler.postDelayed(fireworkRunnable, 750);
		}

		enableUnheldDice();
		animateRoll();
		// New dice invalidate any previewed score, so the preview is rolled back.
		commitPendingItem();

		// Saves the dice as a digit string for restoreDiceFromDetail.
		game.myRollDetail = diceValuesString();
		computePossibleMoves();
		// Moves are computed now and spoken after the die values have been queued.
		handler.postDelayed(refreshMovesTask, 450);
	}

	@Override
	protected void onScoreHook()
	{
		// Medals are awarded only for positive scores in full house, Yatzy, three or four of a
		// kind, and large straight.
		if (roundScore > 0)
		{
			if (selectedRow == 8)
				DiceUtils.awardMedal("medalhouse", 0);
			if (selectedRow == 11)
				DiceUtils.awardMedal("medalyatzy", 0);
			if (selectedRow == 6)
				DiceUtils.awardMedal("medal3kind", 0);
			if (selectedRow == 7)
				DiceUtils.awardMedal("medal4kind", 0);
			if (selectedRow == 10)
				DiceUtils.awardMedal("medalstraight", 0);
		}

		game.myRoll = selectedRow;
		// Writes the score into gameDto first, then serializes it; the result is null if
		// serialization failed.
		game.gameDetails = saveScoreAndSerialize();
		// Cleared so a later commitPendingItem won't roll back the saved row.
		pendingItem = null;
		held1 = false;
		held2 = false;
		held3 = false;
		held4 = false;
		held5 = false;
		resetDiceState();
		disableAllItems();

		// After three rolls in a bonus game, the bonus button stays off once the turn is scored.
		if (game.bonusGame && rollCount == 3)
		{
			bonusRollButtonLayout.setEnabled(false);
		}

		if (app.soundOn)
		{
			blipSound.start();
		}
	}

	@Override
	protected void onAnimationsDone()
	{
		// Runs the countdown and selection hooks, which are empty in this class.
		onCountdown(4);
		onDiceSelectionChanged(0);
	}

	@Override
	protected void toggleDieSelection(int change)
	{
		// Any exception from the click sound is caught and ignored, so toggling still works.
		if (app.soundOn)
		{
			try
			{
				clickSound.start();
			}
			catch (Exception ex)
			{
			}
		}
		// change is the die number 1-5. Each press flips that die's held flag, highlight, spoken
		// text and description. Other values only replay the previous speechText.
		switch (change)
		{
			case 1:
				if (!held1)
				{
					dieHighlight1.setVisibility(View.VISIBLE);
					held1 = true;
					speechText = resources.getString(R.string.vo_selected);
					dieImage1.setContentDescription(String.valueOf(die1Value) + resources.getString(R.string.vo_selected));
				}
				else
				{
					dieHighlight1.setVisibility(View.INVISIBLE);
					held1 = false;
					speechText = resources.getString(R.string.vo_not_selected);
					dieImage1.setContentDescription(String.valueOf(die1Value));
				}
				break;

			case 2:
				if (!held2)
				{
					dieHighlight2.setVisibility(View.VISIBLE);
					held2 = true;
					speechText = resources.getString(R.string.vo_selected);
					dieImage2.setContentDescription(String.valueOf(die2Value) + resources.getString(R.string.vo_selected));
				}
				else
				{
					dieHighlight2.setVisibility(View.INVISIBLE);
					held2 = false;
					speechText = resources.getString(R.string.vo_not_selected);
					dieImage2.setContentDescription(String.valueOf(die2Value));
				}
				break;

			case 3:
				if (!held3)
				{
					dieHighlight3.setVisibility(View.VISIBLE);
					held3 = true;
					speechText = resources.getString(R.string.vo_selected);
					dieImage3.setContentDescription(String.valueOf(die3Value) + resources.getString(R.string.vo_selected));
				}
				else
				{
					dieHighlight3.setVisibility(View.INVISIBLE);
					held3 = false;
					speechText = resources.getString(R.string.vo_not_selected);
					dieImage3.setContentDescription(String.valueOf(die3Value));
				}
				break;

			case 4:
				if (!held4)
				{
					dieHighlight4.setVisibility(View.VISIBLE);
					held4 = true;
					speechText = resources.getString(R.string.vo_selected);
					dieImage4.setContentDescription(String.valueOf(die4Value) + resources.getString(R.string.vo_selected));
				}
				else
				{
					dieHighlight4.setVisibility(View.INVISIBLE);
					held4 = false;
					speechText = resources.getString(R.string.vo_not_selected);
					dieImage4.setContentDescription(String.valueOf(die4Value));
				}
				break;

			case 5:
				if (!held5)
				{
					dieHighlight5.setVisibility(View.VISIBLE);
					held5 = true;
					speechText = resources.getString(R.string.vo_selected);
					dieImage5.setContentDescription(String.valueOf(die5Value) + resources.getString(R.string.vo_selected));
				}
				else
				{
					dieHighlight5.setVisibility(View.INVISIBLE);
					held5 = false;
					speechText = resources.getString(R.string.vo_not_selected);
					dieImage5.setContentDescription(String.valueOf(die5Value));
				}
				break;

			default:
				break;
		}

		// Speaks the selected or not-selected text after 50 ms.
		handler.postDelayed(speakMessageRunnable, 50);
	}

	@Override
	protected void onStateLoaded()
	{
		// The hold button waits for a score tap. Round score and roll count are restored from the
		// saved game.
		holdButton.setEnabled(false);
		roundScore = (int) game.myLastRoundScore;
		rollCount = (int) game.numRolls;
		restoreDiceFromDetail();
		// Counts must be rebuilt from the restored dice before any scoring helper runs.
		countDice();
		updateRollButton();
		enableAllItems();
	}

	/**
	 * Row taps are handled by each row's own buttons through clickListener, so this is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// app, handler, inflater and resources are set before any method that uses them is called.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yatzy_game);
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		clickListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();
		// Game data is read from a nested bundle. getExtras must be non-null, or this line throws.
		fragmentArgs = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
		gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");
		
		// The bonus game gets its own nav bar image.
		if(game.bonusGame)
		{
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_bonus_nav_bar));
		}
		else{
			navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_nav_bar));
		}

		// Each die gets its own Animation instance, all loaded from the same resource.
		diceRollAnim1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		diceRollAnim2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		diceRollAnim3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		diceRollAnim4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		diceRollAnim5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		loadGameState();
		// loadGameState must run before initViews, because initViews fills the adapter from the
		// listItems that buildScoreItems creates.
		initViews(savedInstanceState);
		handleGameStatus();
		restoreLocalState();
		// While waiting for the opponent, the last saved dice are shown and a refresh is posted.
		if (!game.myTurn)
		{
			restoreDiceFromDetail();
			handler.post(refreshRunnable);
		}
		// Descriptions are set even before a roll, when they read "0".
		dieImage1.setContentDescription(String.valueOf(die1Value));
		dieImage2.setContentDescription(String.valueOf(die2Value));
		dieImage3.setContentDescription(String.valueOf(die3Value));
		dieImage4.setContentDescription(String.valueOf(die4Value));
		dieImage5.setContentDescription(String.valueOf(die5Value));
		// Fills the move lists once so showOpenSpots and showPossibleMovesDialog work before the
		// first roll.
		computePossibleMoves();
	}

	@Override
	protected void onDestroy()
	{
		// Any exception from release is caught so super.onDestroy still runs; players after the
		// failing one are then not released.
		try
		{
			blipSound.release();
			dingSound.release();
			clickSound.release();
			hallelujahSound.release();
		}
		catch (Exception ex)
		{
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	protected void loadGameState()
	{
		// Unknown JSON properties are ignored, so extra fields don't fail the parse.
		if (game.gameDetails != null)
		{
			try
			{
				// get game state DTO
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				gameDto = mapper.readValue(game.gameDetails, YatzyGameDTO.class);

				// The user is the starter when their id differs from the invited player's id. The
				// starter's round counter advances here when it is their turn.
				if (app.userId != gameDto.getUserIDInvited().longValue())
				{
					isStarter = true;
					if (game.myTurn)
					{
						game.roundCount++;
					}
				}
			}
			catch (JsonParseException e)
			{
				e.printStackTrace();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// No saved details: a new state is created with the opponent recorded as the invited
			// user.
			gameDto = new YatzyGameDTO();
			gameDto.setUserIDInvited(game.theirUserID);
		}

		// Rows are built in both branches from whatever gameDto holds.
		buildScoreItems();
	}

	@Override
	protected void spendGold()
	{
	}

	public boolean isYatzyOpen()
	{
		// True when the Yatzy row is unscored or holds 50; false when it was scratched (0) or
		// holds any other value.
		if (!yatzyScored)
		{
			return true;
		}
		else if (yatzyScored && yatzyScore == 50)
		{
			return true;
		}
		else if (yatzyScored && yatzyScore == 0)
		{
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Apply the round score to the game state object and serialize it to JSON.
	 * 
	 * @return String
	 */
	private String saveScoreAndSerialize()
	{
		// Saves roundScore into the user's column at selectedRow.
		if (isStarter)
		{
			YatzyGameStateDTO state = gameDto.getGameState().get(selectedRow);
			state.setUserStartedScore((long) roundScore);
			// Upper categories 0-5 update the upper total and set the 35 bonus on crossing 63. For
			// example, 58 + 10 = 68 earns it; 70 + 6 does not set it again.
			if (selectedRow <= 5)
			{
				int ustsa = gameDto.getUserStartedUpperScoreTotal();
				int newTotal = roundScore + ustsa;
				gameDto.setUserStartedUpperScoreTotal(newTotal);
				if (ustsa < 63 && newTotal >= 63)
				{
					gameDto.setUserStartedUpperBonus(35);
				}
			}
			else
			{
				// Categories 6-12 go to the lower total.
				int ustsl = gameDto.getUserStartedLowerScoreTotal();
				ustsl += roundScore;
				gameDto.setUserStartedLowerScoreTotal(ustsl);
			}
		}
		else
		{
			YatzyGameStateDTO state = gameDto.getGameState().get(selectedRow);
			state.setUserInvitedScore((long) roundScore);
			if (selectedRow <= 5)
			{
				int uisa = gameDto.getUserInvitedUpperScoreTotal();
				int newTotal = roundScore + uisa;
				gameDto.setUserInvitedUpperScoreTotal(newTotal);
				if (uisa < 63 && newTotal >= 63)
				{
					gameDto.setUserInvitedUpperBonus(35);
				}
			}
			else
			{
				int uisl = gameDto.getUserInvitedLowerScoreTotal();
				uisl += roundScore;
				gameDto.setUserInvitedLowerScoreTotal(uisl);
			}
		}

		// Returns null if serialization throws; the error is printed.
		String gs = null;
		try
		{
			gs = new ObjectMapper().writeValueAsString(gameDto);
		}
		catch (JsonGenerationException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return gs;
	}

	/**
	 * Large straight scoring method.
	 * 
	 * @return int
	 */
	private int largeStraightScore()
	{
		// Needs exactly one each of 1-5 or of 2-6.
		int lg_straightSum = 0;
		if ((countOnes == 1 && countTwos == 1 && countThrees == 1 && countFours == 1 && countFives == 1)
				|| (countTwos == 1 && countThrees == 1 && countFours == 1 && countFives == 1 && countSixes == 1))
		{
			lg_straightSum = 40;
		}
		// A joker bonus replaces the result with 90. showAlert true means the player may see a
		// prompt to score elsewhere.
		return isDoubleYatzyBonus(7, true) ? 90 : lg_straightSum;
	}

	private String diceValuesString()
	{
		// Five digits in die order. For example, dice 1,4,4,6,2 give "14462".
		return String.valueOf(die1Value) + String.valueOf(die2Value) + String.valueOf(die3Value) + String.valueOf(die4Value) + String.valueOf(die5Value);
	}

	/**
	 * Computes score based on category chosen and current dice. Also calls message handler before returning value.
	 * 
	 * @param rowType
	 * @return int
	 */
	private int computeCategoryScore(int rowType)
	{
		// Returns the score for rowType (0-12) using the current count fields. With showAlert
		// true, joker checks may open a dialog. Unknown rowType gives 0.
		int itemCost = 0;
		String category = "";

		switch (rowType)
		{
			case 0:
				// Number categories score count × face, plus 50 under the joker rule. For example,
				// three 6s give 18.
				itemCost = countOnes;
				if (isDoubleYatzyBonus(1, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_ones);
				break;

			case 1:
				itemCost = countTwos * 2;
				if (isDoubleYatzyBonus(2, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_twos);
				break;

			case 2:
				itemCost = countThrees * 3;
				if (isDoubleYatzyBonus(3, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_threes);
				break;

			case 3:
				itemCost = countFours * 4;
				if (isDoubleYatzyBonus(4, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fours);
				break;

			case 4:
				itemCost = countFives * 5;
				if (isDoubleYatzyBonus(5, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_fives);
				break;

			case 5:
				itemCost = countSixes * 6;
				if (isDoubleYatzyBonus(6, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_sixes);
				break;

			case 6:
				itemCost = threeOfAKindScore();
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_three_of_a_kind);
				break;

			case 7:
				itemCost = fourOfAKindScore();
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_four_of_a_kind);
				break;

			case 8:
				itemCost = fullHouseScore();
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_house);
				break;

			case 9:
				itemCost = smallStraightScore();
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_sm_straight);
				break;

			case 10:
				itemCost = largeStraightScore();
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_lg_straight);
				break;

			case 11:
				itemCost = yatzyScore();
				category = resources.getString(R.string.vo_moves_on_a) + " " + resources.getString(R.string.vo_moves_yatzy);
				break;

			case 12:
				// Chance is the dice sum, plus 50 with the bonus.
				itemCost = sumOfDice;
				if (isDoubleYatzyBonus(7, true))
					itemCost += 50;
				category = resources.getString(R.string.vo_moves_on) + " " + resources.getString(R.string.vo_moves_chance);
				break;

			default:
				break;
		}

		// Speaks the score and category 150 ms later.
		speechText = String.valueOf(itemCost) + " " + category;
		handler.postDelayed(speakMessageRunnable, 150);
		return itemCost;
	}

	/**
	 * Small straight scoring method.
	 * 
	 * @return int
	 */
	private int smallStraightScore()
	{
		// Any four consecutive faces score 30.
		int sm_straightSum = 0;
		if ((countOnes >= 1 && countTwos >= 1 && countThrees >= 1 && countFours >= 1)
				|| (countTwos >= 1 && countThrees >= 1 && countFours >= 1 && countFives >= 1)
				|| (countThrees >= 1 && countFours >= 1 && countFives >= 1 && countSixes >= 1))
		{
			sm_straightSum = 30;
		}

		// A joker bonus replaces the result with 80.
		return isDoubleYatzyBonus(7, true) ? 80 : sm_straightSum;
	}

	/**
	 * Three of a kind scoring method.
	 * 
	 * @return int
	 */
	private int threeOfAKindScore()
	{
		// Three or more of one face scores the dice sum.
		int threekindSum = 0;
		if (countOnes >= 3 || countTwos >= 3 || countThrees >= 3 || countFours >= 3 || countFives >= 3 || countSixes >= 3)
		{
			threekindSum = sumOfDice;
		}
		// With the bonus, 50 is added to the sum.
		if (isDoubleYatzyBonus(7, true))
		{
			threekindSum += 50;
		}
		return threekindSum;
	}

	/**
	 * Four of a kind scoring method.
	 * 
	 * @return int
	 */
	private int fourOfAKindScore()
	{
		// Four or more of one face scores the dice sum.
		int fourkindSum = 0;
		if (countOnes >= 4 || countTwos >= 4 || countThrees >= 4 || countFours >= 4 || countFives >= 4 || countSixes >= 4)
		{
			fourkindSum = sumOfDice;
		}
		// With the bonus, 50 is added.
		if (isDoubleYatzyBonus(7, true))
		{
			fourkindSum += 50;
		}
		return fourkindSum;
	}

	/**
	 * Full house scoring method.
	 * 
	 * @return int
	 */
	private int fullHouseScore()
	{
		// Needs exactly three of one face and exactly two of another; 25 points.
		int houseSum = 0;
		if (countOnes == 3 || countTwos == 3 || countThrees == 3 || countFours == 3 || countFives == 3 || countSixes == 3)
		{
			if (countOnes == 2 || countTwos == 2 || countThrees == 2 || countFours == 2 || countFives == 2 || countSixes == 2)
			{
				houseSum = 25;
			}
		}

		// A joker bonus replaces the result with 75.
		return isDoubleYatzyBonus(7, true) ? 75 : houseSum;
	}

	/**
	 * Yatzy scoring method.
	 * 
	 * @return int
	 */
	private int yatzyScore()
	{
		// Five of one face scores 50, otherwise 0, with no joker check.
		return countOnes >= 5 || countTwos >= 5 || countThrees >= 5 || countFours >= 5 || countFives >= 5 || countSixes >= 5 ? 50 : 0;
	}

	/**
	 * Mark the scored flag used for double yatzy for the number categories 0-5 and the Yatzy category.
	 * 
	 * @param n
	 * @param pendingItem2
	 */
	private void markScoredFlag(int n, YatzyGameItemDTO pendingItem2)
	{
		// Checks the user's own column (started or invited by isStarter). Flags are only ever set
		// to true here.
		Long s = null;
		if (isStarter)
		{
			s = pendingItem2.getUserStartedScore();
		}
		else
		{
			s = pendingItem2.getUserInvitedScore();
		}

		switch (n)
		{
			case 0:
				if (s != null)
					onesScored = true;
				break;

			case 1:
				if (s != null)
					twosScored = true;
				break;

			case 2:
				if (s != null)
					threesScored = true;
				break;

			case 3:
				if (s != null)
					foursScored = true;
				break;

			case 4:
				if (s != null)
					fivesScored = true;
				break;

			case 5:
				if (s != null)
					sixesScored = true;
				break;

			case 11:
				if (s != null)
				{
					yatzyScored = true;
					// Also caches the Yatzy value, so a 0 marks the row as scratched.
					yatzyScore = s.intValue();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Check current dice array for eligibility of scoring a Yatzy.
	 * 
	 * @return boolean
	 */
	private boolean isYatzyPossible()
	{
		// True only for exactly five of one face in the count fields.
		return countOnes == 5 || countTwos == 5 || countThrees == 5 || countFours == 5 || countFives == 5 || countSixes == 5 ? true : false;
	}

}
