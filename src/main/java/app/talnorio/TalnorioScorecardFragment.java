/*
 * Shows one player's dice scorecard as a fragment and lets the player pick where the current roll
 * is scored. onCreateView reads the game's stored JSON into a TalnorioGameDTO and decides which
 * half of it belongs to this user. It then draws that half into the views and wires every
 * clickable view to onClick. The host passes in the dice through setDiceCounts. A tap on an open
 * box computes that row's score, marks the box as a tentative choice and updates the totals in
 * applyScore; the choice can be swapped for another row or undone. saveGame writes the chosen
 * entry into the DTO and serializes it back into the game. The selection fields tie
 * markButtonScored, applyScore, undoSelection and saveGame together, so they must be used in that
 * order.
 */
package app.talnorio;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.GameEventListener;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.TalnorioGameDTO;
import com.zalvito.fenrevo.dto.dice.TalnorioScoreDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Serves as the click listener for all views that bindViews wires and for the dismiss button of
 * the points dialog. Every tap reaches onClick, which routes on the view id.
 */
public class TalnorioScorecardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Keeps the inflated layout so that showPointsInfo can read the current row totals after
	 * onCreateView has returned.
	 */
	View rootView;
	ImageView talnorioHelp;
	/**
	 * Supplies talkBackOn, tts, soundOn, userId, language and the fontGrobold typeface used
	 * throughout. It is nulled in onDestroy, so nothing may read it after that.
	 */
	FenreVoApplication app = null;
	Resources resources;
	FragmentActivity activity;
	/**
	 * Is the hosting activity cast to the listener type. It receives onCountChanged,
	 * onRangeChanged, onListUpdated and onListLoaded, and is nulled in onDestroy.
	 */
	GameEventListener gameActivity;
	/**
	 * Holds both players' halves of the game. loadGameDetails fills it, updateOpponentRoll writes
	 * the opponent's half, and saveGame writes this user's half before serializing it.
	 */
	TalnorioGameDTO scoreCard = null;
	Game game = null;
	/**
	 * True means this user's scorecard is the "started" half of TalnorioGameDTO, and the opponent's
	 * is the "invited" half. See loadGameDetails.
	 */
	boolean userIsInvited = false;

	/**
	 * Per row there are four box score texts, a row total and a row points text, plus the two
	 * grand totals. applyScore and undoSelection parse these texts as integers, so each must hold
	 * a plain number, except the box texts, which may read not_scored.
	 */
	TextView totalScoreView, totalPointsView, 
	fourScore1, fourScore2, fourScore3, fourScore4,
	fourScoreTotal, fourScorePoints,

	fiveScore1, fiveScore2, fiveScore3, fiveScore4,
	fiveScoreTotal, fiveScorePoints,
	
	sixScore1, sixScore2, sixScore3, sixScore4,
	sixScoreTotal, sixScorePoints,
	
	straightScore1, straightScore2, straightScore3, straightScore4,
	straightScoreTotal, straightScorePoints,
	
	fullhouseScore1, fullhouseScore2, fullhouseScore3, fullhouseScore4,
	fullhouseScoreTotal, fullhouseScorePoints,
	
	choiceScore1, choiceScore2, choiceScore3, choiceScore4,
	choiceScoreTotal, choiceScorePoints,
	
	talnorioScore1, talnorioScore2, talnorioScore3, talnorioScore4,
	talnorioScoreTotal, talnorioScorePoints;
	
	/**
	 * Tapping one of these opens showPointsInfo for its row.
	 */
	RelativeLayout fourPointsButton, fivePointsButton, sixPointsButton,
	straightPointsButton, fullhousePointsButton, choicePointsButton, talnorioPointsButton;
	
	LinearLayout totalsHeader;
	
	/**
	 * Holds the four boxes of each row, numbered 1 to 4 to match the id suffixes that
	 * fillRowButtons builds. A box is open while it is enabled, and showPossibleMoves relies on
	 * that.
	 */
	LinearLayout fourButton1, fourButton2, fourButton3, fourButton4;

	LinearLayout fiveButton1, fiveButton2, fiveButton3, fiveButton4;

	LinearLayout sixButton1, sixButton2, sixButton3, sixButton4;
	
	LinearLayout straightButton1, straightButton2, straightButton3, straightButton4;
	
	LinearLayout fullhouseButton1, fullhouseButton2, fullhouseButton3, fullhouseButton4;
	
	LinearLayout choiceButton1, choiceButton2, choiceButton3, choiceButton4;

	LinearLayout talnorioButton1, talnorioButton2, talnorioButton3, talnorioButton4;
	
	/**
	 * Is bound to the show_their_scorecard_button view, which opens showTheirScorecard.
	 */
	LinearLayout straightLayout;

	/**
	 * prevScoreView and prevPointsView point at the row total and row points views that the
	 * tentative selection changed. selectedScoreView is the box text that shows the tentative
	 * score.
	 */
	TextView prevScoreView, prevPointsView, selectedScoreView;
	/**
	 * Holds the box currently marked as the tentative choice; it is null when there is none.
	 */
	View selectedButton;	
	
	/**
	 * movesDialog is kept in a field so that the dismiss button case in onClick can close it.
	 */
	Dialog helpDialog, movesDialog;
	WebView helpWebView;
	Button dismissButton;
	
	Handler handler;
	/**
	 * Speaks speechText only when talkback is on. It reads the field when it runs, not when it is
	 * posted, so the latest text set before the delay is what gets spoken.
	 */
	final Runnable speakRunnable = new Runnable() {
	     public void run() {
	    	 if (app.talkBackOn) {
					// From API 21 speak takes a Bundle and an utterance id; both are passed as
					// null here. QUEUE_FLUSH drops any speech still queued, so quick taps do not
					// pile up announcements.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
					} else {
						app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
					}
				} 
	    }
	};
	/**
	 * Is set by each score method just before speakRunnable is posted with a 150 ms delay.
	 */
	String speechText;
	
	// Tracking changes, between selections or for Undo
	int prevScore, prevPoints, savedTotalPoints,
	selectedCategory = -1, currentScore = 0,
	selectedRow = -1, previousScore = 0,
	lastAwarded;
	// Whether the player has already recorded a talnorio
	private boolean talnorioRecorded = false;
    // Dice counts of the current roll
    int onesCount = 0;
    int twosCount = 0;
    int threesCount = 0;
    int foursCount = 0;
    int fivesCount = 0;
    int sixesCount = 0;
    /**
     * Is computed only in setDiceCounts and read by addPossibleMove. The scoring helpers recompute
     * the sum from the counts instead.
     */
    int diceSum = 0;
    
    /**
     * These players are created in onCreateView and released in onDestroy. playClickSound and
     * scoreTalnorio start them.
     */
    MediaPlayer dingSound, clickSound, hallelujahSound;
    
    /**
     * Turns off all 28 score boxes. The points buttons, the totals header and the help icon stay
     * clickable.
     */
    public void disableAllButtons() {
    	fourButton1.setEnabled(false);
    	fourButton2.setEnabled(false);
    	fourButton3.setEnabled(false);
    	fourButton4.setEnabled(false);
    	
    	fiveButton1.setEnabled(false);
    	fiveButton2.setEnabled(false);
    	fiveButton3.setEnabled(false);
    	fiveButton4.setEnabled(false);
    	
    	sixButton1.setEnabled(false);
    	sixButton2.setEnabled(false);
    	sixButton3.setEnabled(false);
    	sixButton4.setEnabled(false);
    	
    	straightButton1.setEnabled(false);
    	straightButton2.setEnabled(false);
    	straightButton3.setEnabled(false);
    	straightButton4.setEnabled(false);
    	
    	fullhouseButton1.setEnabled(false);
    	fullhouseButton2.setEnabled(false);
    	fullhouseButton3.setEnabled(false);
    	fullhouseButton4.setEnabled(false);

    	choiceButton1.setEnabled(false);
    	choiceButton2.setEnabled(false);
    	choiceButton3.setEnabled(false);
    	choiceButton4.setEnabled(false);
    	
    	talnorioButton1.setEnabled(false);
    	talnorioButton2.setEnabled(false);
    	talnorioButton3.setEnabled(false);
    	talnorioButton4.setEnabled(false);
    }
    /**
     * Re-enables every box whose text still reads not_scored, so this must run after
     * populateScorecard has filled the scored boxes.
     */
    public void restoreSavedStates() {
    	restoreButton(fourButton1, fourScore1);
    	restoreButton(fourButton2, fourScore2);
    	restoreButton(fourButton3, fourScore3);
    	restoreButton(fourButton4, fourScore4);
    	restoreButton(fiveButton1, fiveScore1);
    	restoreButton(fiveButton2, fiveScore2);
    	restoreButton(fiveButton3, fiveScore3);
    	restoreButton(fiveButton4, fiveScore4);
    	restoreButton(sixButton1, sixScore1);
    	restoreButton(sixButton2, sixScore2);
    	restoreButton(sixButton3, sixScore3);
    	restoreButton(sixButton4, sixScore4);
    	restoreButton(straightButton1, straightScore1);
    	restoreButton(straightButton2, straightScore2);
    	restoreButton(straightButton3, straightScore3);
    	restoreButton(straightButton4, straightScore4);
    	restoreButton(fullhouseButton1, fullhouseScore1);
    	restoreButton(fullhouseButton2, fullhouseScore2);
    	restoreButton(fullhouseButton3, fullhouseScore3);
    	restoreButton(fullhouseButton4, fullhouseScore4);
    	restoreButton(choiceButton1, choiceScore1);
    	restoreButton(choiceButton2, choiceScore2);
    	restoreButton(choiceButton3, choiceScore3);
    	restoreButton(choiceButton4, choiceScore4);
    	restoreButton(talnorioButton1, talnorioScore1);
    	restoreButton(talnorioButton2, talnorioScore2);
    	restoreButton(talnorioButton3, talnorioScore3);
    	restoreButton(talnorioButton4, talnorioScore4);
    	
    	// Drops a pending tentative choice. Its box text goes back to not_scored and the
    	// references are cleared, so a later swap will not touch that box again.
    	if (selectedButton != null && selectedScoreView != null) {
            selectedButton.setBackgroundResource(R.drawable.green_button);
           	selectedScoreView.setText(resources.getString(R.string.not_scored));
			selectedButton = null;
			selectedScoreView = null;
    	}
    }
	
	/**
	 * Fills scoreCard and userIsInvited from the game. populateScorecard, applyScore, saveGame and
	 * the opponent views all depend on these two values.
	 */
	private void loadGameDetails() {
        if (game.gameDetails != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Lets stored JSON carry fields that TalnorioGameDTO does not declare.
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                scoreCard = objectMapper.readValue(game.gameDetails, TalnorioGameDTO.class);
                // If the invited id differs from this user's id, this user is on the started half,
                // for example userId 7 against invited id 9. If the two ids are equal,
                // userIsInvited stays false and the invited half is used.
                if (app.userId.longValue() != scoreCard.getUserIDInvited().longValue()) userIsInvited = true;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no stored details, a fresh DTO is built from the game and this user takes the
            // started half.
            scoreCard = new TalnorioGameDTO(game);
            userIsInvited = true;
        }
        // Practice games always use the started-user side of the scorecard.
        if (game.practiceGame) userIsInvited = true;
	}
	
	/**
	 * Each list must hold seven rows in this order: fours, fives, sixes, straight, full house,
	 * choice, talnorio. The index here matches the index passed to applyScore and selectedCategory.
	 */
	private void populateScorecard(View scorecardView) {
		int index = 0;
		List<Long> scores;
		TalnorioScoreDTO scoreRow;
		// Takes the user's own half: the started half when userIsInvited is true and the invited
		// half otherwise. The total rows are drawn first, then the four boxes of each row.
		if (userIsInvited) {
			totalScoreView.setText(String.valueOf(scoreCard.getUserStartedTotalScore()));
			totalPointsView.setText(String.valueOf(scoreCard.getUserStartedTotalScorePoints()));
			for (index = 0; index < 7; index++) {
				scoreRow = scoreCard.getUserStartedTotalScores().get(index);
				fillTotalRow(scoreRow, index);
			}
			for (index = 0; index < 7; index++) {
				scores = scoreCard.getUserStartedScoreSheet().get(index);
				fillRow(scorecardView, scores, index);
			}
		} else {
			totalScoreView.setText(String.valueOf(scoreCard.getUserInvitedTotalScore()));
			totalPointsView.setText(String.valueOf(scoreCard.getUserInvitedTotalScorePoints()));
			for (index = 0; index < 7; index++) {
				scoreRow = scoreCard.getUserInvitedTotalScores().get(index);
				fillTotalRow(scoreRow, index);
			}			for (index = 0; index < 7; index++) {
				scores = scoreCard.getUserInvitedScoreSheet().get(index);
				fillRow(scorecardView, scores, index);
			}
		}
	}
	/**
	 * Maps a row index to the id prefixes of that row's boxes and score texts. An index outside 0
	 * to 6 draws nothing.
	 */
	private void fillRow(View scorecardView, List<Long> scores, int row) {
		switch (row) {
			case 0:
				fillRowButtons(scorecardView, "four_button_", "four_score_", scores);
				break;
			case 1:
				fillRowButtons(scorecardView, "five_button_", "five_score_", scores);
				break;
			case 2:
				fillRowButtons(scorecardView, "six_button_", "six_score_", scores);
				break;
			case 3:
				fillRowButtons(scorecardView, "straight_button_", "straight_score_", scores);
				break;
			case 4:
				fillRowButtons(scorecardView, "fullhouse_button_", "fullhouse_score_", scores);
				break;
			case 5:
				fillRowButtons(scorecardView, "choice_button_", "choice_score_", scores);
				break;
			case 6:
				fillRowButtons(scorecardView, "talnorio_button_", "talnorio_score_", scores);
				break;
		}
	}
	/**
	 * Copies one stored row total and its points into the row's views. It also builds the spoken
	 * descriptions from the text just set, so the two always agree.
	 */
	private void fillTotalRow(TalnorioScoreDTO scoreRow, int row) {
		switch (row) {
			case 0:
				fourScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				fourScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				fourScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fours_score) + " " + fourScoreTotal.getText());
				fourScorePoints.setContentDescription(resources.getString(R.string.vo_your_fours_points) + " " + fourScorePoints.getText());				
				break;
			case 1:
				fiveScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				fiveScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				fiveScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fives_score) + " " + fiveScoreTotal.getText());
				fiveScorePoints.setContentDescription(resources.getString(R.string.vo_your_fives_points) + " " + fiveScorePoints.getText());				
				break;			
			case 2:
				sixScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				sixScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				sixScoreTotal.setContentDescription(resources.getString(R.string.vo_your_sixes_score) + " " + sixScoreTotal.getText());
				sixScorePoints.setContentDescription(resources.getString(R.string.vo_your_sixes_points) + " " + sixScorePoints.getText());				
				break;			
			case 3:
				straightScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				straightScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				straightScoreTotal.setContentDescription(resources.getString(R.string.vo_your_straight_score) + " " + straightScoreTotal.getText());
				straightScorePoints.setContentDescription(resources.getString(R.string.vo_your_straight_points) + " " + straightScorePoints.getText());				
				break;			
			case 4:
				fullhouseScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				fullhouseScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				fullhouseScoreTotal.setContentDescription(resources.getString(R.string.vo_your_full_house_score) + " " + fullhouseScoreTotal.getText());
				fullhouseScorePoints.setContentDescription(resources.getString(R.string.vo_your_full_house_points) + " " + fullhouseScorePoints.getText());				
				break;			
			case 5:
				choiceScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				choiceScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				choiceScoreTotal.setContentDescription(resources.getString(R.string.vo_your_choice_score) + " " + choiceScoreTotal.getText());
				choiceScorePoints.setContentDescription(resources.getString(R.string.vo_your_choice_points) + " " + choiceScorePoints.getText());				
				break;			
			case 6:
				talnorioScoreTotal.setText(String.valueOf(scoreRow.getTotalScore()));
				talnorioScorePoints.setText(String.valueOf(scoreRow.getTotalPoints()));
				talnorioScoreTotal.setContentDescription(resources.getString(R.string.vo_your_talnorio_score) + " " + talnorioScoreTotal.getText());
				talnorioScorePoints.setContentDescription(resources.getString(R.string.vo_your_talnorio_points) + " " + talnorioScorePoints.getText());				
				break;			
			}
	}
	
	
	/**
	 * Shows the other player's half in a new dialog each time it is called. It reads from
	 * scoreCard, so entries added by updateOpponentRoll appear the next time the dialog opens.
	 */
	private void showTheirScorecard() {
		int index = 0;
		List<Long> scores;
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_talnorio_their_scorecard);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);	

		// These locals have the same names as the fields but come from the dialog's layout, so the
		// fragment's own views are left untouched.
		TextView totalScoreView = (TextView) dialog.findViewById(R.id.total_score);
		TextView totalPointsView = (TextView) dialog.findViewById(R.id.total_points);
		TextView fourScoreTotal = (TextView) dialog.findViewById(R.id.four_score_total);
		TextView fourScorePoints = (TextView) dialog.findViewById(R.id.four_score_points);
		TextView fiveScoreTotal = (TextView) dialog.findViewById(R.id.five_score_total);
		TextView fiveScorePoints = (TextView) dialog.findViewById(R.id.five_score_points);
		TextView sixScoreTotal = (TextView) dialog.findViewById(R.id.six_score_total);
		TextView sixScorePoints = (TextView) dialog.findViewById(R.id.six_score_points);
		TextView straightScoreTotal = (TextView) dialog.findViewById(R.id.straight_score_total);
		TextView straightScorePoints = (TextView) dialog.findViewById(R.id.straight_score_points);
		TextView fullhouseScoreTotal = (TextView) dialog.findViewById(R.id.fullhouse_score_total);
		TextView fullhouseScorePoints = (TextView) dialog.findViewById(R.id.fullhouse_score_points);
		TextView choiceScoreTotal = (TextView) dialog.findViewById(R.id.choice_score_total);
		TextView choiceScorePoints = (TextView) dialog.findViewById(R.id.choice_score_points);
		TextView talnorioScoreTotal = (TextView) dialog.findViewById(R.id.talnorio_score_total);
		TextView talnorioScorePoints = (TextView) dialog.findViewById(R.id.talnorio_score_points);
		TalnorioScoreDTO theirTotals;

		// Picks the half opposite to the one populateScorecard draws: the invited half when the
		// user's own card is the started half.
		if (userIsInvited) {
			totalScoreView.setText(String.valueOf(scoreCard.getUserInvitedTotalScore()));
			totalPointsView.setText(String.valueOf(scoreCard.getUserInvitedTotalScorePoints()));
			for (index = 0; index < 7; index++) {
				theirTotals = scoreCard.getUserInvitedTotalScores().get(index);
				switch (index) {
					case 0:
						fourScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fourScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fourScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fours_score) + " " + fourScoreTotal.getText());
						fourScorePoints.setContentDescription(resources.getString(R.string.vo_your_fours_points) + " " + fourScorePoints.getText());				
						break;
					case 1:
						fiveScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fiveScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fiveScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fives_score) + " " + fiveScoreTotal.getText());
						fiveScorePoints.setContentDescription(resources.getString(R.string.vo_your_fives_points) + " " + fiveScorePoints.getText());				
						break;			
					case 2:
						sixScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						sixScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						sixScoreTotal.setContentDescription(resources.getString(R.string.vo_your_sixes_score) + " " + sixScoreTotal.getText());
						sixScorePoints.setContentDescription(resources.getString(R.string.vo_your_sixes_points) + " " + sixScorePoints.getText());				
						break;			
					case 3:
						straightScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						straightScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						straightScoreTotal.setContentDescription(resources.getString(R.string.vo_your_straight_score) + " " + straightScoreTotal.getText());
						straightScorePoints.setContentDescription(resources.getString(R.string.vo_your_straight_points) + " " + straightScorePoints.getText());				
						break;			
					case 4:
						fullhouseScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fullhouseScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fullhouseScoreTotal.setContentDescription(resources.getString(R.string.vo_your_full_house_score) + " " + fullhouseScoreTotal.getText());
						fullhouseScorePoints.setContentDescription(resources.getString(R.string.vo_your_full_house_points) + " " + fullhouseScorePoints.getText());				
						break;			
					case 5:
						choiceScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						choiceScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						choiceScoreTotal.setContentDescription(resources.getString(R.string.vo_your_choice_score) + " " + choiceScoreTotal.getText());
						choiceScorePoints.setContentDescription(resources.getString(R.string.vo_your_choice_points) + " " + choiceScorePoints.getText());				
						break;			
					case 6:
						talnorioScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						talnorioScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						talnorioScoreTotal.setContentDescription(resources.getString(R.string.vo_your_talnorio_score) + " " + talnorioScoreTotal.getText());
						talnorioScorePoints.setContentDescription(resources.getString(R.string.vo_your_talnorio_points) + " " + talnorioScorePoints.getText());				
						break;
					default:
						break;
				}
			}
			// Marks the opponent's scored boxes in red, whereas this user's scored boxes use
			// green.
			for (index = 0; index < 7; index++) {
				scores = scoreCard.getUserInvitedScoreSheet().get(index);
				switch (index) {
					case 0:
						markDialogButtons(dialog, "four_button_", "four_score_", scores);
						break;
					case 1:
						markDialogButtons(dialog, "five_button_", "five_score_", scores);
						break;
					case 2:
						markDialogButtons(dialog, "six_button_", "six_score_", scores);
						break;
					case 3:
						markDialogButtons(dialog, "straight_button_", "straight_score_", scores);
						break;
					case 4:
						markDialogButtons(dialog, "fullhouse_button_", "fullhouse_score_", scores);
						break;
					case 5:
						markDialogButtons(dialog, "choice_button_", "choice_score_", scores);
						break;
					case 6:
						markDialogButtons(dialog, "talnorio_button_", "talnorio_score_", scores);
						break;
				}
			}
		} else {
			totalScoreView.setText(String.valueOf(scoreCard.getUserStartedTotalScore()));
			totalPointsView.setText(String.valueOf(scoreCard.getUserStartedTotalScorePoints()));
			for (index = 0; index < 7; index++) {
				theirTotals = scoreCard.getUserStartedTotalScores().get(index);
				switch (index) {
					case 0:
						fourScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fourScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fourScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fours_score) + " " + fourScoreTotal.getText());
						fourScorePoints.setContentDescription(resources.getString(R.string.vo_your_fours_points) + " " + fourScorePoints.getText());				
						break;
					case 1:
						fiveScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fiveScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fiveScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fives_score) + " " + fiveScoreTotal.getText());
						fiveScorePoints.setContentDescription(resources.getString(R.string.vo_your_fives_points) + " " + fiveScorePoints.getText());				
						break;			
					case 2:
						sixScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						sixScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						sixScoreTotal.setContentDescription(resources.getString(R.string.vo_your_sixes_score) + " " + sixScoreTotal.getText());
						sixScorePoints.setContentDescription(resources.getString(R.string.vo_your_sixes_points) + " " + sixScorePoints.getText());				
						break;			
					case 3:
						straightScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						straightScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						straightScoreTotal.setContentDescription(resources.getString(R.string.vo_your_straight_score) + " " + straightScoreTotal.getText());
						straightScorePoints.setContentDescription(resources.getString(R.string.vo_your_straight_points) + " " + straightScorePoints.getText());				
						break;			
					case 4:
						fullhouseScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						fullhouseScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						fullhouseScoreTotal.setContentDescription(resources.getString(R.string.vo_your_full_house_score) + " " + fullhouseScoreTotal.getText());
						fullhouseScorePoints.setContentDescription(resources.getString(R.string.vo_your_full_house_points) + " " + fullhouseScorePoints.getText());				
						break;			
					case 5:
						choiceScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						choiceScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						choiceScoreTotal.setContentDescription(resources.getString(R.string.vo_your_choice_score) + " " + choiceScoreTotal.getText());
						choiceScorePoints.setContentDescription(resources.getString(R.string.vo_your_choice_points) + " " + choiceScorePoints.getText());				
						break;			
					case 6:
						talnorioScoreTotal.setText(String.valueOf(theirTotals.getTotalScore()));
						talnorioScorePoints.setText(String.valueOf(theirTotals.getTotalPoints()));
						talnorioScoreTotal.setContentDescription(resources.getString(R.string.vo_your_talnorio_score) + " " + talnorioScoreTotal.getText());
						talnorioScorePoints.setContentDescription(resources.getString(R.string.vo_your_talnorio_points) + " " + talnorioScorePoints.getText());				
						break;
					default:
						break;
				}
			}
			for (index = 0; index < 7; index++) {
				scores = scoreCard.getUserStartedScoreSheet().get(index);
				switch (index) {
				case 0:
					markDialogButtons(dialog, "four_button_", "four_score_", scores);
					break;
				case 1:
					markDialogButtons(dialog, "five_button_", "five_score_", scores);
					break;
				case 2:
					markDialogButtons(dialog, "six_button_", "six_score_", scores);
					break;
				case 3:
					markDialogButtons(dialog, "straight_button_", "straight_score_", scores);
					break;
				case 4:
					markDialogButtons(dialog, "fullhouse_button_", "fullhouse_score_", scores);
					break;
				case 5:
					markDialogButtons(dialog, "choice_button_", "choice_score_", scores);
					break;
				case 6:
					markDialogButtons(dialog, "talnorio_button_", "talnorio_score_", scores);
					break;
				}
			}
		}
		// The dialog is not kept in a field; it is closed through its own window controls.
		dialog.show();
	}
	
    
    /**
     * Reads currentScore, so callers must set it first. A positive score plays the ding and zero
     * plays the click, and only when sound is on.
     */
    private void playClickSound() {
        if (app.soundOn){
        	if (currentScore > 0) {
        		dingSound.start();
        	} else {
                // Any exception thrown by the click player is ignored, so a failed sound never
                // stops scoring.
                try {
                	clickSound.start();
                } catch (Exception e) {
                	// silently fail
                }
        	}
         }
    }
    
	/**
	 * Requires at least five dice of one face. It then returns the sum of all faces plus 20, so
	 * five sixes give 30 + 20 = 50; otherwise it returns 0.
	 */
	private int computeTalnorioScore() {
		int returnValue = 0;
		
		// Talnorio needs five of a kind
		if (onesCount >= 5 || twosCount >= 5 || threesCount >= 5 || 
		foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
			returnValue = (onesCount * 1) + (twosCount * 2) + 
			(threesCount * 3) + (foursCount * 4) + 
			(fivesCount * 5) + (sixesCount * 6) + 20;			
		}
		return returnValue;
	}
	
    /**
     * Adds up the face values of all dice; for example, counts of 2 ones, 1 four and 2 sixes give
     * 2 + 4 + 12 = 18.
     */
    private int sumAllDice() {
    	return (onesCount * 1) + (twosCount * 2) + 
    	(threesCount * 3) + (foursCount * 4) + 
    	(fivesCount * 5) + (sixesCount * 6);
    }
    
	/**
	 * Returns 5 per five rolled, for example three fives give 15; with no fives it returns 0.
	 */
	private int fivesScore() {
		int returnValue = 0;
		
		if (fivesCount >= 1) returnValue = (5 * fivesCount);
		
		return returnValue;
	}
	/**
	 * Returns 4 per four rolled, for example two fours give 8.
	 */
	private int foursScore() {
		int returnValue = 0;
		
		if (foursCount >= 1) returnValue = (4 * foursCount);
		
		return returnValue;
	}
	
	/**
	 * Requires one face with exactly three dice and another with exactly two, then returns the sum
	 * of all faces. Three fours and two twos give 12 + 4 = 16, while five of a kind gives 0.
	 */
	private int fullHouseScore() {
		int returnValue = 0;
		
		if (((onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3)) &&
				((onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2))) {
			returnValue = (onesCount * 1) + (twosCount * 2) + 
			(threesCount * 3) + (foursCount * 4) + 
			(fivesCount * 5) + (sixesCount * 6);			
		}
		return returnValue;
	}
	/**
	 * Returns 6 per six rolled, for example four sixes give 24.
	 */
	private int sixesScore() {
		int returnValue = 0;
		
		if (sixesCount >= 1) returnValue = (6 * sixesCount);
		
		return returnValue;
	}
	/**
	 * Returns a fixed 15 or 20 rather than the sum of the dice; any roll that matches neither set
	 * gives 0.
	 */
	private int straightScore() {
		int returnValue = 0;
		// 1-5 scores 15, 2-6 scores 20
		if (onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1) {
			returnValue = 15;
		} else if (twosCount == 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1){
			returnValue = 20;
		}
		return returnValue;
	}
	
	/**
	 * Draws one row of stored scores. Each of the first four entries styles its box as scored,
	 * disables it and writes its value, and entries beyond four are counted but not drawn.
	 */
	private void fillRowButtons(View scorecardView, String buttonPrefix, String scorePrefix, List<Long> scorePoints) {
		
		int rowIndex = 0;
		View aButton;
		int buttonID;
		int scoreID;		
		
		for (Long aScore : scorePoints) {
			rowIndex++;
			// A fourth stored talnorio fills the row, so canRecordTalnorio turns false.
			if (rowIndex == 4 && buttonPrefix.equalsIgnoreCase("talnorio_button_")) talnorioRecorded = true;
			// For example, scores [8, 12] fill boxes 1 and 2; the loop below then disables boxes 3
			// and 4 without restyling them.
			if (rowIndex <= 4) {
				buttonID = resources.getIdentifier(buttonPrefix + rowIndex, "id", getActivity().getPackageName());
				aButton = scorecardView.findViewById(buttonID);
				aButton.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
				aButton.setEnabled(false);
	
				scoreID = resources.getIdentifier(scorePrefix + rowIndex, "id", getActivity().getPackageName());			
				((TextView)scorecardView.findViewById(scoreID)).setText(String.valueOf(aScore));
			}
		}
		// Every box in the row ends up disabled, scored or not. restoreSavedStates is what
		// re-enables the boxes still showing not_scored.
		if (rowIndex < 4) {
			for (rowIndex++; rowIndex <= 4; rowIndex++) {
				buttonID = resources.getIdentifier(buttonPrefix + rowIndex, "id", getActivity().getPackageName());
				aButton = scorecardView.findViewById(buttonID);
				aButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sets currentScore inside the condition. A zero score plays the usual click sound, while a
	 * positive one plays the hallelujah sound if sound is on.
	 */
	private void scoreTalnorio(View button) {
		
		int index = 0;
		
		if((currentScore = computeTalnorioScore()) <= 0) {
			playClickSound();
		} else if (app.soundOn) {
			hallelujahSound.start();
		}
		index = 6;
		markButtonScored(button, "talnorio_score_", currentScore);
		// Talnorio has no target; each positive talnorio pays 2 points.
		applyScore(talnorioScoreTotal,talnorioScorePoints,index,0,2);

		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on_a) 
				+ " " + resources.getString(R.string.vo_moves_talnorio);
        handler.postDelayed(speakRunnable,150);
	}
	/**
	 * Always scores the sum of all dice. It has a target of 100 for 2 points, the same goal that
	 * showPointsInfo reports for this row.
	 */
	private void scoreChoice(View button) {
		
		int index = 0;
		currentScore = sumAllDice();
		playClickSound();
		index = 5;
		markButtonScored(button, "choice_score_", currentScore);
		applyScore(choiceScoreTotal,choiceScorePoints,index,100,2);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on) 
				+ " " + resources.getString(R.string.vo_moves_choice);
        handler.postDelayed(speakRunnable,150);
	}
	/**
	 * Scores row 1 with a target of 65 for 2 points.
	 */
	private void scoreFives(View button) {
		
		int index = 0;
		currentScore = fivesScore();
		playClickSound();
		index = 1;
		markButtonScored(button, "five_score_", currentScore);
		applyScore(fiveScoreTotal,fiveScorePoints,index,65,2);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on) 
				+ " " + resources.getString(R.string.vo_moves_fives);
        handler.postDelayed(speakRunnable,150);
	}
	/**
	 * Scores row 0 with a target of 52 for 2 points. The sound plays before the box is marked, so
	 * it reflects the score just computed.
	 */
	private void scoreFours(View button) {
		
		int index = 0;
		currentScore = foursScore();
		playClickSound();
		index = 0;
		markButtonScored(button, "four_score_", currentScore);
		applyScore(fourScoreTotal,fourScorePoints,index,52,2);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on) 
				+ " " + resources.getString(R.string.vo_moves_fours);
        handler.postDelayed(speakRunnable,150);
	}
	
	/**
	 * Passes target 0 because row 4 ignores targets in applyScore; its 3 points depend on the
	 * stored entries instead.
	 */
	private void scoreFullHouse(View button) {
		
		int index = 0;
		currentScore = fullHouseScore();
		playClickSound();
		index = 4;
		markButtonScored(button, "fullhouse_score_", currentScore);
		applyScore(fullhouseScoreTotal,fullhouseScorePoints,index,0,3);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on_a) 
				+ " " + resources.getString(R.string.vo_moves_house);
        handler.postDelayed(speakRunnable,150);
	}
	
    /**
     * Adds currentScore to a row total, awards row points, updates the grand totals and records
     * what is needed to reverse the change. Selecting the same row again does nothing here, while
     * selecting another row first reverses the previous tentative choice.
     */
    private void applyScore(TextView rowTotalScore, TextView rowTotalPoints, int index, int targetScore, int pointVal) {
            
    	// A second tap within the same row only moves the mark in markButtonScored. The totals
    	// already include that row's score, so adding it again would count it twice.
    	if (selectedRow != index) {
    		int startingScore;
    		int finalScore, newTotal, totalPoints = 0, awarded = 0;
    		
	        // The row total is parsed from its view text, which is why every total view must hold
	        // a plain integer.
	        startingScore = Integer.valueOf(rowTotalScore.getText().toString()) ;
	        finalScore = startingScore + currentScore;
	        rowTotalScore.setText(String.valueOf(finalScore));

	        // Check for and award points for achieved targets
	        int startingPoints;
	        startingPoints = Integer.valueOf(rowTotalPoints.getText().toString());
			switch (index) {
				case 0:
				{
					// Rows 0, 1, 2 and 5 pay their points once, the first time the row total
					// reaches its target while the row has no points yet. For example, fours at 48
					// plus a roll of 12 reach 60, which is at least 52, so the points text becomes
					// 2.
					if (startingPoints == 0 && finalScore >= targetScore) {
						rowTotalPoints.setText(String.valueOf(pointVal));
						awarded = pointVal;
						fourScorePoints.setContentDescription(resources.getString(R.string.vo_your_fours_points) + " " + pointVal);
						DiceUtils.awardMedal("medalfourspoints", 0); 
					}
					fourScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fours_score) + " " + finalScore);
				}	break;
			
				case 1:
				{
					if (startingPoints == 0 && finalScore >= targetScore) {
						rowTotalPoints.setText(String.valueOf(pointVal));
						awarded = pointVal;
						fiveScorePoints.setContentDescription(resources.getString(R.string.vo_your_fives_points) + " " + pointVal);
						DiceUtils.awardMedal("medalfivespoints", 0);
					}
					fiveScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fives_score) + " " + finalScore);
				}	break;
			
				case 2:
				{	if (startingPoints == 0 && finalScore >= targetScore) {
						rowTotalPoints.setText(String.valueOf(pointVal));
						awarded = pointVal;
						sixScorePoints.setContentDescription(resources.getString(R.string.vo_your_sixes_points) + " " + pointVal);
						DiceUtils.awardMedal("medalsixespoints", 0); 
					}
					sixScoreTotal.setContentDescription(resources.getString(R.string.vo_your_sixes_score) + " " + finalScore);
				}	break;
			
				case 3:
				{
					List<Long> scoreSheetResults;
					if (userIsInvited) {
						scoreSheetResults = scoreCard.getUserStartedScoreSheet().get(index);
					} else {
						scoreSheetResults = scoreCard.getUserInvitedScoreSheet().get(index);
					}
					// The bonus needs three saved straight entries that are all positive plus a
					// positive current score, which means it can only be earned on the fourth box.
					// For example, saved [15, 20, 15] and a current 20 add 4 to the row points.
					if (scoreSheetResults.size() == 3 && scoreSheetResults.get(0) > 0 && scoreSheetResults.get(1) > 0 && scoreSheetResults.get(2) > 0 && currentScore > 0) {
						startingPoints = Integer.valueOf(rowTotalPoints.getText().toString());
						totalPoints = startingPoints + pointVal;
						rowTotalPoints.setText(String.valueOf(totalPoints));
						awarded = pointVal;
						straightScorePoints.setContentDescription(resources.getString(R.string.vo_your_straight_points) + " " + totalPoints);
						DiceUtils.awardMedal("medalstraightpoints", 0); 
					}
					straightScoreTotal.setContentDescription(resources.getString(R.string.vo_your_straight_score) + " " + finalScore);
				}	break;
			
				case 4:
				{
					List<Long> scoreSheetResults;
					if (userIsInvited) {
						scoreSheetResults = scoreCard.getUserStartedScoreSheet().get(index);
					} else {
						scoreSheetResults = scoreCard.getUserInvitedScoreSheet().get(index);
					}
					// Uses the same rule as the straight row: three positive saved entries and a
					// positive current score add pointVal to the existing row points.
					if (scoreSheetResults.size() == 3 && scoreSheetResults.get(0) > 0 && scoreSheetResults.get(1) > 0 && scoreSheetResults.get(2) > 0 && currentScore > 0) {
						startingPoints = Integer.valueOf(rowTotalPoints.getText().toString());
						totalPoints = startingPoints + pointVal;
						rowTotalPoints.setText(String.valueOf(totalPoints));
						awarded = pointVal;
						fullhouseScorePoints.setContentDescription(resources.getString(R.string.vo_your_full_house_points) + " " + totalPoints);
						DiceUtils.awardMedal("medalhousepoints", 0); 
					}
					fullhouseScoreTotal.setContentDescription(resources.getString(R.string.vo_your_full_house_score) + " " + finalScore);
				}	break;
					
				case 5:
				{	if (startingPoints == 0 && finalScore >= targetScore) {
						rowTotalPoints.setText(String.valueOf(pointVal));
						awarded = pointVal;
						choiceScorePoints.setContentDescription(resources.getString(R.string.vo_your_choice_points) + " " + pointVal);
						DiceUtils.awardMedal("medalchoicepoints", 0); 
					}
					choiceScoreTotal.setContentDescription(resources.getString(R.string.vo_your_choice_score) + " " + finalScore);
				}	break;
				
				case 6:
				{
					// Each positive talnorio adds pointVal to the row points, with no target needed.
					if (currentScore > 0) {
						startingPoints = Integer.valueOf(rowTotalPoints.getText().toString());
						totalPoints = startingPoints + pointVal;
						rowTotalPoints.setText(String.valueOf(totalPoints));
						awarded = pointVal;
						talnorioScorePoints.setContentDescription(resources.getString(R.string.vo_your_talnorio_points) + " " + totalPoints);
						DiceUtils.awardMedal("medalbalutpoints", 0); 
					} else {
						startingPoints = Integer.valueOf(rowTotalPoints.getText().toString());
					}
					talnorioScoreTotal.setContentDescription(resources.getString(R.string.vo_your_talnorio_score) + " " + finalScore);
				}	break;
			}

	        // A previous tentative choice in another row is still applied. Its row views go back
	        // to prevScore and prevPoints, and the grand total loses previousScore before the new
	        // score is added.
	        if (selectedRow >= 0) {
	        	// Undo the previous selection, then apply this one
	        	prevScoreView.setText(String.valueOf(prevScore));
	        	prevPointsView.setText((String.valueOf(prevPoints)));
	        	// For example, total 314 after a tentative 24 becomes 290. A new score of 8 then
	        	// gives checkScoreTier(298, 290) = 0, so the total points fall back to
	        	// savedTotalPoints.
	        	newTotal = Integer.valueOf(totalScoreView.getText().toString()) - previousScore;
	        	int diff =  checkScoreTier(newTotal + currentScore, newTotal);
				totalPoints = savedTotalPoints + diff;
				awarded += diff;
				finalScore = newTotal + currentScore;
				updateRowDescriptions(prevScore, prevPoints, selectedRow);
	        } else {
	        	// On a first choice the grand total points are saved into savedTotalPoints, so any
	        	// later swap or undo can restore them.
	        	int currentTotal = Integer.valueOf(totalScoreView.getText().toString());
	        	newTotal = currentTotal + currentScore;
	        	savedTotalPoints = Integer.valueOf(totalPointsView.getText().toString());
	        	int diff =  checkScoreTier(newTotal, currentTotal);
				totalPoints = savedTotalPoints + diff;
				awarded += diff;
				finalScore = newTotal;
	        }
			
			// Show new scores
			totalScoreView.setText(String.valueOf(finalScore));
	    	// The grand points shown are savedTotalPoints plus the tier result. Row points reach
	    	// the host only through awarded.
	    	totalPointsView.setText((String.valueOf(totalPoints)));

			// Records what was changed, so that the next swap, undoSelection or saveGame can find
			// the row views and their earlier values.
			selectedRow = index;
			previousScore = currentScore;
	    	prevScoreView = rowTotalScore;
	    	prevPointsView = rowTotalPoints;
	    	prevPoints = startingPoints;
	    	prevScore = startingScore;		    
			// Reports the row award plus any tier point, for example 2 + 1 = 3. It also keeps the
			// same value for getLastAwarded.
			gameActivity.onCountChanged(awarded);
			lastAwarded = awarded;
    	}
    }
	
	/**
	 * Marks a tapped box as the tentative choice and shows its score. Any box that was marked
	 * before goes back to green, enabled and not_scored, so only one box is marked at a time.
	 */
	private void markButtonScored(View button, String scoreTextTemplate, int score) {
		
		String scoreViewName;
		int scoreViewId;
		TextView scoreView;
		View aButton = button;
							
		aButton.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
		aButton.setEnabled(false);
		
		// The box's tag must be its suffix as a String, for example "3", so that the score text id
		// matches the one inside that box.
		scoreViewName = scoreTextTemplate + ((String)aButton.getTag());
		scoreViewId = resources.getIdentifier(scoreViewName, "id", getActivity().getPackageName());			
		scoreView = (TextView)aButton.findViewById(scoreViewId);
		scoreView.setText(String.valueOf(score));
		scoreView.setContentDescription(String.valueOf(score));
		
		// Swap out any last selected button
		if (selectedButton != null && selectedScoreView != null) {
			// The earlier box is reverted after the new one is marked. Since the new box is now
			// disabled, it can never be the same box as the earlier one.
			selectedButton.setBackgroundResource(R.drawable.green_button);
			selectedButton.setEnabled(true);
			selectedScoreView.setText(resources.getString(R.string.not_scored));
			selectedScoreView.setContentDescription(resources.getString(R.string.vo_not_scored));
		}
		
		// Stores the new box and its score text, which markButtonScored, undoSelection and
		// restoreSavedStates use for the next swap or revert.
		selectedButton = button;
		selectedScoreView = scoreView;
	}
	
	/**
	 * Scores row 2 with a target of 78 for 2 points.
	 */
	private void scoreSixes(View button) {

		int index = 0;
		currentScore = sixesScore();
		playClickSound();
		index = 2;
		markButtonScored(button, "six_score_", currentScore);
		applyScore(sixScoreTotal, sixScorePoints,index,78,2);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on) 
				+ " " + resources.getString(R.string.vo_moves_sixes);
        handler.postDelayed(speakRunnable,150);
	}
	/**
	 * Scores row 3 and passes a pointVal of 4. Its target is ignored because applyScore checks the
	 * stored straight entries instead.
	 */
	private void scoreStraight(View button) {

		int index = 0;
		currentScore = straightScore();
		playClickSound();
		index = 3;
		markButtonScored(button, "straight_score_", currentScore);
		applyScore(straightScoreTotal, straightScorePoints, index,0,4);
		speechText = String.valueOf(currentScore) + " " + resources.getString(R.string.vo_moves_on_a) 
				+ " " + resources.getString(R.string.vo_moves_straight);
        handler.postDelayed(speakRunnable,150);
	}

	/**
	 * Draws the opponent's stored entries for one row in the dialog. Each entry is paired with box
	 * 1, 2, 3 and so on in order.
	 */
	private void markDialogButtons(Dialog dialog, String buttonTemplate, String scoreTemplate, List<Long> scores) {
		
		String buttonViewName;
		int buttonViewId;
		String scoreViewName;
		int scoreViewId;
		View aButton;
		int index = 0;
		
		for (Long aScore : scores) {
			index++;			
			buttonViewName = buttonTemplate + index;
			buttonViewId = resources.getIdentifier(buttonViewName, "id", getActivity().getPackageName());			
			aButton = dialog.findViewById(buttonViewId);
			// If an entry has no matching box in the dialog, for example a fifth entry when there
			// is no fifth box, it is skipped rather than drawn.
			if (aButton != null) {
				aButton.setBackgroundResource(R.drawable.red_rounded_rect_thin_orange_border);
				aButton.setEnabled(false);

				scoreViewName = scoreTemplate + index;
				scoreViewId = resources.getIdentifier(scoreViewName, "id", getActivity().getPackageName());			
				((TextView)dialog.findViewById(scoreViewId)).setText(String.valueOf(aScore));
			}
		}
	}
    
	/**
	 * Rows whose value comes out as 0 are left off the list. The straight case announces diceSum,
	 * which is 15 or 20 for those two exact sets. The talnorio value matches computeTalnorioScore.
	 */
	private void addPossibleMove(int index, List<String> possibleMoveList) {
		// The default label never appears in the list, because every case that can produce a
		// positive value also sets its own label.
		String activityName = resources.getString(R.string.vo_moves_ones);
		int moveValue = 0;
		
		switch (index) {
		case 0: activityName = resources.getString(R.string.vo_moves_fours);
			moveValue = foursCount * 4;
			break;
		case 1: activityName = resources.getString(R.string.vo_moves_fives);
			moveValue = fivesCount * 5;
			break;
		case 2: activityName = resources.getString(R.string.vo_moves_sixes);
			moveValue = sixesCount * 6;
			break;
		case 3:
			// For the two exact sets, diceSum is 1+2+3+4+5 = 15 or 2+3+4+5+6 = 20.
			if ((onesCount == 1 && twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1)  ||
					(twosCount == 1 && threesCount == 1 && foursCount == 1 && fivesCount == 1 && sixesCount == 1)) {
				moveValue = diceSum;
				activityName = resources.getString(R.string.vo_moves_straight);
			}			
			break;
		case 4: 
			if (((onesCount == 3 || twosCount == 3 || threesCount == 3 || foursCount == 3 || fivesCount == 3 || sixesCount == 3)) &&
				((onesCount == 2 || twosCount == 2 || threesCount == 2 || foursCount == 2 || fivesCount == 2 || sixesCount == 2))) {
				moveValue = diceSum;
				activityName = resources.getString(R.string.vo_moves_house);
			}	
			break;
		case 5: 
			moveValue = diceSum;
			activityName = resources.getString(R.string.vo_moves_choice);
			break;
		case 6: 
			if(onesCount >= 5 || twosCount >= 5 || threesCount >= 5 || 
			foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
				// Requires that setDiceCounts has already run, because diceSum is read rather than
				// recomputed here.
				moveValue = 20 + diceSum;
				activityName = resources.getString(R.string.vo_moves_talnorio);
			}	
			break;
		}
		if (moveValue > 0) {
			possibleMoveList.add(String.valueOf(moveValue) 
					+ " " + resources.getString(R.string.vo_moves_on) + " " + activityName);
		}
	}	

	/**
	 * Turns a box back on only while its text reads not_scored, compared without regard to case. A
	 * box that shows a score stays disabled.
	 */
	private void restoreButton(LinearLayout button, TextView scoreView) {
		String notScored = resources.getString(R.string.not_scored);
		if(scoreView.getText().toString().equalsIgnoreCase(notScored)) {
			button.setEnabled(true);
			scoreView.setContentDescription(resources.getString(R.string.vo_not_scored));
		}
	}

	/**
	 * Applies the app font to the labels, then looks up each view and wires it to onClick. app
	 * must be set before this runs, and the field views must exist before populateScorecard.
	 */
	private void bindViews(View fragView) {		
		((TextView)fragView.findViewById(R.id.fours_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.fives_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.sixes_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.straight_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.fullhouse_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.choice_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.talnorio_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.total_score_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.total_points_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.points_text)).setTypeface(app.fontGrobold);
		((TextView)fragView.findViewById(R.id.score_text)).setTypeface(app.fontGrobold);		
		

		// The grand totals are read and written as integers by applyScore, undoSelection and
		// saveGame.
		totalScoreView = (TextView) fragView.findViewById(R.id.total_score);
		totalPointsView = (TextView) fragView.findViewById(R.id.total_points);
		totalsHeader = (LinearLayout) fragView.findViewById(R.id.totals_header);
		totalsHeader.setOnClickListener(this);
		
        fourButton1 = (LinearLayout) fragView.findViewById(R.id.four_button_1);
        fourButton1.setOnClickListener(this);
        fourButton2 = (LinearLayout) fragView.findViewById(R.id.four_button_2);
        fourButton2.setOnClickListener(this);
        fourButton3 = (LinearLayout) fragView.findViewById(R.id.four_button_3);
        fourButton3.setOnClickListener(this);
        fourButton4 = (LinearLayout) fragView.findViewById(R.id.four_button_4);
        fourButton4.setOnClickListener(this);
        fourPointsButton = (RelativeLayout) fragView.findViewById(R.id.four_points_button);
        fourPointsButton.setOnClickListener(this);
        fourScore1 = (TextView) fragView.findViewById(R.id.four_score_1);
        fourScore2 = (TextView) fragView.findViewById(R.id.four_score_2);
        fourScore3 = (TextView) fragView.findViewById(R.id.four_score_3);
        fourScore4 = (TextView) fragView.findViewById(R.id.four_score_4);
        fourScoreTotal = (TextView) fragView.findViewById(R.id.four_score_total);
        fourScorePoints = (TextView) fragView.findViewById(R.id.four_score_points);
        
        fiveButton1 = (LinearLayout) fragView.findViewById(R.id.five_button_1);
        fiveButton1.setOnClickListener(this);
        fiveButton2 = (LinearLayout) fragView.findViewById(R.id.five_button_2);
        fiveButton2.setOnClickListener(this);
        fiveButton3 = (LinearLayout) fragView.findViewById(R.id.five_button_3);
        fiveButton3.setOnClickListener(this);
        fiveButton4 = (LinearLayout) fragView.findViewById(R.id.five_button_4);
        fiveButton4.setOnClickListener(this);
        fivePointsButton = (RelativeLayout) fragView.findViewById(R.id.five_points_button);
        fivePointsButton.setOnClickListener(this);
        fiveScore1 = (TextView) fragView.findViewById(R.id.five_score_1);
        fiveScore2 = (TextView) fragView.findViewById(R.id.five_score_2);
        fiveScore3 = (TextView) fragView.findViewById(R.id.five_score_3);
        fiveScore4 = (TextView) fragView.findViewById(R.id.five_score_4);
        fiveScoreTotal = (TextView) fragView.findViewById(R.id.five_score_total);
        fiveScorePoints = (TextView) fragView.findViewById(R.id.five_score_points);
        
        sixButton1 = (LinearLayout) fragView.findViewById(R.id.six_button_1);
        sixButton1.setOnClickListener(this);
        sixButton2 = (LinearLayout) fragView.findViewById(R.id.six_button_2);
        sixButton2.setOnClickListener(this);
        sixButton3 = (LinearLayout) fragView.findViewById(R.id.six_button_3);
        sixButton3.setOnClickListener(this);
        sixButton4 = (LinearLayout) fragView.findViewById(R.id.six_button_4);
        sixButton4.setOnClickListener(this);
        sixPointsButton = (RelativeLayout) fragView.findViewById(R.id.six_points_button);
        sixPointsButton.setOnClickListener(this);
        sixScore1 = (TextView) fragView.findViewById(R.id.six_score_1);
        sixScore2 = (TextView) fragView.findViewById(R.id.six_score_2);
        sixScore3 = (TextView) fragView.findViewById(R.id.six_score_3);
        sixScore4 = (TextView) fragView.findViewById(R.id.six_score_4);
        sixScoreTotal = (TextView) fragView.findViewById(R.id.six_score_total);
        sixScorePoints = (TextView) fragView.findViewById(R.id.six_score_points);

        straightButton1 = (LinearLayout) fragView.findViewById(R.id.straight_button_1);
        straightButton1.setOnClickListener(this);
        straightButton2 = (LinearLayout) fragView.findViewById(R.id.straight_button_2);
        straightButton2.setOnClickListener(this);
        straightButton3 = (LinearLayout) fragView.findViewById(R.id.straight_button_3);
        straightButton3.setOnClickListener(this);
        straightButton4 = (LinearLayout) fragView.findViewById(R.id.straight_button_4);
        straightButton4.setOnClickListener(this);
        straightPointsButton = (RelativeLayout) fragView.findViewById(R.id.straight_points_button);
        straightPointsButton.setOnClickListener(this);
        straightScore1 = (TextView) fragView.findViewById(R.id.straight_score_1);
        straightScore2 = (TextView) fragView.findViewById(R.id.straight_score_2);
        straightScore3 = (TextView) fragView.findViewById(R.id.straight_score_3);
        straightScore4 = (TextView) fragView.findViewById(R.id.straight_score_4);
        straightScoreTotal = (TextView) fragView.findViewById(R.id.straight_score_total);
        straightScorePoints = (TextView) fragView.findViewById(R.id.straight_score_points);

        fullhouseButton1 = (LinearLayout) fragView.findViewById(R.id.fullhouse_button_1);
        fullhouseButton1.setOnClickListener(this);
        fullhouseButton2 = (LinearLayout) fragView.findViewById(R.id.fullhouse_button_2);
        fullhouseButton2.setOnClickListener(this);
        fullhouseButton3 = (LinearLayout) fragView.findViewById(R.id.fullhouse_button_3);
        fullhouseButton3.setOnClickListener(this);
        fullhouseButton4 = (LinearLayout) fragView.findViewById(R.id.fullhouse_button_4);
        fullhouseButton4.setOnClickListener(this);
        fullhousePointsButton = (RelativeLayout) fragView.findViewById(R.id.fullhouse_points_button);
        fullhousePointsButton.setOnClickListener(this);
        fullhouseScore1 = (TextView) fragView.findViewById(R.id.fullhouse_score_1);
        fullhouseScore2 = (TextView) fragView.findViewById(R.id.fullhouse_score_2);
        fullhouseScore3 = (TextView) fragView.findViewById(R.id.fullhouse_score_3);
        fullhouseScore4 = (TextView) fragView.findViewById(R.id.fullhouse_score_4);
        fullhouseScoreTotal = (TextView) fragView.findViewById(R.id.fullhouse_score_total);
        fullhouseScorePoints = (TextView) fragView.findViewById(R.id.fullhouse_score_points);
        
        choiceButton1 = (LinearLayout) fragView.findViewById(R.id.choice_button_1);
        choiceButton1.setOnClickListener(this);
        choiceButton2 = (LinearLayout) fragView.findViewById(R.id.choice_button_2);
        choiceButton2.setOnClickListener(this);
        choiceButton3 = (LinearLayout) fragView.findViewById(R.id.choice_button_3);
        choiceButton3.setOnClickListener(this);
        choiceButton4 = (LinearLayout) fragView.findViewById(R.id.choice_button_4);
        choiceButton4.setOnClickListener(this);
        choicePointsButton = (RelativeLayout) fragView.findViewById(R.id.choice_points_button);
        choicePointsButton.setOnClickListener(this);
        choiceScore1 = (TextView) fragView.findViewById(R.id.choice_score_1);
        choiceScore2 = (TextView) fragView.findViewById(R.id.choice_score_2);
        choiceScore3 = (TextView) fragView.findViewById(R.id.choice_score_3);
        choiceScore4 = (TextView) fragView.findViewById(R.id.choice_score_4);
        choiceScoreTotal = (TextView) fragView.findViewById(R.id.choice_score_total);
        choiceScorePoints = (TextView) fragView.findViewById(R.id.choice_score_points);
        
        talnorioButton1 = (LinearLayout) fragView.findViewById(R.id.talnorio_button_1);
        talnorioButton1.setOnClickListener(this);
        talnorioButton2 = (LinearLayout) fragView.findViewById(R.id.talnorio_button_2);
        talnorioButton2.setOnClickListener(this);
        talnorioButton3 = (LinearLayout) fragView.findViewById(R.id.talnorio_button_3);
        talnorioButton3.setOnClickListener(this);
        talnorioButton4 = (LinearLayout) fragView.findViewById(R.id.talnorio_button_4);
        talnorioButton4.setOnClickListener(this);
        talnorioPointsButton = (RelativeLayout) fragView.findViewById(R.id.talnorio_points_button);
        talnorioPointsButton.setOnClickListener(this);
        talnorioScore1 = (TextView) fragView.findViewById(R.id.talnorio_score_1);
        talnorioScore2 = (TextView) fragView.findViewById(R.id.talnorio_score_2);
        talnorioScore3 = (TextView) fragView.findViewById(R.id.talnorio_score_3);
        talnorioScore4 = (TextView) fragView.findViewById(R.id.talnorio_score_4);
        talnorioScoreTotal = (TextView) fragView.findViewById(R.id.talnorio_score_total);
        talnorioScorePoints = (TextView) fragView.findViewById(R.id.talnorio_score_points);
        
        talnorioHelp = (ImageView) fragView.findViewById(R.id.talnorio_help);
        talnorioHelp.setOnClickListener(this);
        
        // The show_their_scorecard_button view is kept in straightLayout.
        straightLayout = (LinearLayout) fragView.findViewById(R.id.show_their_scorecard_button);
        straightLayout.setOnClickListener(this);
	}

    /**
     * Indicates whether or not the user can record Talnorio this time through the game.
     *
     * @return true If they haven't already recorded talnorio.
     */
    public boolean canRecordTalnorio() {
        // talnorioRecorded becomes true when fillRowButtons draws a fourth stored entry, or when
        // saveGame adds one to a row that already held three or more.
        return !talnorioRecorded;
    }

	/**
	 * Builds two spoken lists from the current dice. A row that has at least one enabled box
	 * counts as open.
	 */
	public void showPossibleMoves() {

		ArrayList<String> positive = new ArrayList<String>(); 
		List<String> negative = new ArrayList<String>(); 
		
		// if these are enabled, the move is available
        if (fourButton1.isEnabled() || fourButton2.isEnabled() || fourButton3.isEnabled() || 
        	fourButton4.isEnabled()) { 
    		// Every open row goes into the first list whatever the dice are. A row also goes into
    		// the second list only if its value for this roll is positive.
    		negative.add(resources.getString(R.string.vo_moves_fours));
        	addPossibleMove(0, positive);
        }
        if (fiveButton1.isEnabled() || fiveButton2.isEnabled() || fiveButton3.isEnabled() || 
        	fiveButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_fives));
        	addPossibleMove(1, positive);
        }
        if (sixButton1.isEnabled() || sixButton2.isEnabled() || sixButton3.isEnabled() ||
        	sixButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_sixes));
        	addPossibleMove(2, positive);
        }
        if (straightButton1.isEnabled() || straightButton2.isEnabled() || straightButton3.isEnabled() || 
        	straightButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_straight));
        	addPossibleMove(3, positive);
        }
        if (fullhouseButton1.isEnabled() || fullhouseButton2.isEnabled() || fullhouseButton3.isEnabled() || 
        	fullhouseButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_house));
        	addPossibleMove(4, positive);
        }
        if (choiceButton1.isEnabled() || choiceButton2.isEnabled() || choiceButton3.isEnabled() || 
        	choiceButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_choice));
        	addPossibleMove(5, positive);
        }
        if (talnorioButton1.isEnabled() || talnorioButton2.isEnabled() || talnorioButton3.isEnabled() || 
        	talnorioButton4.isEnabled()) { 
    		negative.add(resources.getString(R.string.vo_moves_talnorio));
        	addPossibleMove(6, positive);
        }
        // The host receives the open rows through onListUpdated and the scoring options through
        // onListLoaded.
        gameActivity.onListUpdated(negative);
		gameActivity.onListLoaded(positive);
	}
	/**
	 * Loads the help page for app.language into a WebView inside a new dialog with a transparent
	 * background.
	 */
	protected void showHelp() {

		helpDialog = new Dialog(getActivity());
		helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		helpDialog.setContentView(R.layout.dialog_help_webview);
		helpWebView = (WebView) helpDialog.findViewById(R.id.dialogHelpWebview);
		helpWebView.loadUrl("https://help.example/help/droid/" + app.language + "/talnorio.htm");
		helpWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		helpDialog.show();
	}
	/**
	 * Opens a rules dialog for row 0 to 6, or for the grand totals when index is 7. The target
	 * rows show how many points are still needed, read from the row totals in rootView.
	 */
	protected void showPointsInfo(int index) {
		String rule = "";
		TextView nextGoalView;
		int nextGoalLeft, previousTotal;

		movesDialog = new Dialog(getActivity());
		movesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		movesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) movesDialog.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);
		TextView rulesText = (TextView) movesDialog.findViewById(R.id.possible_moves_message);
		rulesText.setTypeface(app.fontGrobold);
		TextView title = (TextView) movesDialog.findViewById(R.id.possible_moves_title);
		title.setTypeface(app.fontGrobold);
		switch (index) {
			case 0: 
				nextGoalView = (TextView) rootView.findViewById(R.id.four_score_total);
				previousTotal = Integer.parseInt(nextGoalView.getText().toString());
				// For example, a fours total of 40 leaves 12 to reach 52. A total of 52 or more
				// shows the message_points_achieved text instead.
				nextGoalLeft = 52 - previousTotal;
				if (nextGoalLeft > 0) {
					// getString fills in the total so far, the row name, the amount still needed
					// and 2, which is the pointVal that applyScore uses for these rows.
					rule = String.format(resources.getString(R.string.message_points_needed, 
							previousTotal, resources.getText(R.string.fours), nextGoalLeft, 2));
				} else {
					rule = resources.getString(R.string.message_points_achieved);
				}
				title.setText(resources.getString(R.string.fours));
				break;
			case 1:
				nextGoalView = (TextView) rootView.findViewById(R.id.five_score_total);
				previousTotal = Integer.parseInt(nextGoalView.getText().toString());
				nextGoalLeft = 65 - previousTotal;
				if (nextGoalLeft > 0) {
					rule = String.format(resources.getString(R.string.message_points_needed, 
							previousTotal, resources.getText(R.string.fives), nextGoalLeft, 2));
				} else {
					rule = resources.getString(R.string.message_points_achieved);
				}
				title.setText(resources.getString(R.string.fives));
				break;
			case 2:
				nextGoalView = (TextView) rootView.findViewById(R.id.six_score_total);
				previousTotal = Integer.parseInt(nextGoalView.getText().toString());
				nextGoalLeft = 78 - previousTotal;
				if (nextGoalLeft > 0) {
					rule = String.format(resources.getString(R.string.message_points_needed, 
							previousTotal, resources.getText(R.string.sixes), nextGoalLeft, 2));
				} else {
					rule = resources.getString(R.string.message_points_achieved);
				}
				title.setText(resources.getString(R.string.sixes));
				break;
			// The straight, full house and talnorio rows have no target here, so they show fixed
			// rule texts.
			case 3:
				rule = resources.getString(R.string.message_points_straight);	
				title.setText(resources.getString(R.string.straight));
				break;
			case 4:
				rule = resources.getString(R.string.message_points_house);	
				title.setText(resources.getString(R.string.fullhouse));
				break;
			case 5:
				nextGoalView = (TextView) rootView.findViewById(R.id.choice_score_total);
				previousTotal = Integer.parseInt(nextGoalView.getText().toString());
				nextGoalLeft = 100 - previousTotal;
				if (nextGoalLeft > 0) {
					rule = String.format(resources.getString(R.string.message_points_needed, 
							previousTotal, resources.getText(R.string.choice), nextGoalLeft, 2));
				} else {
					rule = resources.getString(R.string.message_points_achieved);
				}
				title.setText(resources.getString(R.string.choice));
				break;
			case 6:
				rule = resources.getString(R.string.message_points_talnorio);	
				title.setText(resources.getString(R.string.talnorio));
				break;
			// Index 7 comes from tapping the totals header.
			case 7:
				rule = resources.getString(R.string.message_total_points_info);	
				title.setText(resources.getString(R.string.total_score_points));
				break;
		}
		rulesText.setText(rule);
		rulesText.setTextSize(20);
		movesDialog.show();
	}
	/**
	 * Updates only the spoken descriptions of a row's total and points. The visible texts must be
	 * set separately by the caller.
	 */
	public void updateRowDescriptions(int newScore, int newPoints, int row) {
		switch (row) {
			case 0:
				fourScorePoints.setContentDescription(resources.getString(R.string.vo_your_fours_points) + " " + newPoints);
				fourScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fours_score) + " " + newScore);
				break;
			case 1: 
				fiveScorePoints.setContentDescription(resources.getString(R.string.vo_your_fives_points) + " " + newPoints);
				fiveScoreTotal.setContentDescription(resources.getString(R.string.vo_your_fives_score) + " " + newScore);
				break;
			case 2:
				sixScorePoints.setContentDescription(resources.getString(R.string.vo_your_sixes_points) + " " + newPoints);
				sixScoreTotal.setContentDescription(resources.getString(R.string.vo_your_sixes_score) + " " + newScore);
				break;
			case 3:
				straightScorePoints.setContentDescription(resources.getString(R.string.vo_your_straight_points) + " " + newPoints);
				straightScoreTotal.setContentDescription(resources.getString(R.string.vo_your_straight_score) + " " + newScore);
				break;
			case 4:
				fullhouseScorePoints.setContentDescription(resources.getString(R.string.vo_your_full_house_points) + " " + newPoints);
				fullhouseScoreTotal.setContentDescription(resources.getString(R.string.vo_your_full_house_score) + " " + newScore);
				break;
			case 5:
				choiceScorePoints.setContentDescription(resources.getString(R.string.vo_your_choice_points) + " " + newPoints);
				choiceScoreTotal.setContentDescription(resources.getString(R.string.vo_your_choice_score) + " " + newScore);
				break;
			case 6:
				talnorioScorePoints.setContentDescription(resources.getString(R.string.vo_your_talnorio_points) + " " + newPoints);
				talnorioScoreTotal.setContentDescription(resources.getString(R.string.vo_your_talnorio_score) + " " + newScore);
				break;
		}
	}

	/**
	 * Must run before any scoring or showPossibleMoves, because all of them read these counts. For
	 * example, counts (0,1,1,1,1,1) give diceSum 2+3+4+5+6 = 20.
	 */
	public void setDiceCounts(int one, int two, int three, int four, int five, int six) {
		onesCount = one;
	    twosCount = two;
	    threesCount = three;
	    foursCount = four;
	    fivesCount = five;
	    sixesCount = six;
	    diceSum = (onesCount * 1) + (twosCount * 2) + 
		(threesCount * 3) + (foursCount * 4) + 
		(fivesCount * 5) + (sixesCount * 6);
	}
	
	/**
	 * Writes the opponent's latest roll into the half of scoreCard that this user does not own,
	 * and appends the roll to the sheet row at theirRollIndex. No views are redrawn; the update
	 * shows the next time showTheirScorecard runs.
	 */
	public void updateOpponentRoll(Game updatedGame) {
      	game = updatedGame;		
		if (userIsInvited) {
			scoreCard.setUserInvitedTotalPoints(updatedGame.theirTotalPoints);
			scoreCard.setUserInvitedTotalScore(updatedGame.theirTotalScore);
			scoreCard.getUserInvitedScoreSheet().get((int) updatedGame.theirRollIndex).add(Long.valueOf(updatedGame.theirRoll));
		} else {
			scoreCard.setUserStartedTotalPoints(updatedGame.theirTotalPoints);
			scoreCard.setUserStartedTotalScore(updatedGame.theirTotalScore);
			scoreCard.getUserStartedScoreSheet().get((int) updatedGame.theirRollIndex).add(Long.valueOf(updatedGame.theirRoll));
		}	
	}
	
	/**
	 * Forgets the tentative choice and leaves the box and the totals exactly as they are shown, so
	 * that choice stands. undoSelection is the method that reverses it.
	 */
	public void resetSelection() {
		selectedRow = -1;
		previousScore = 0;
		prevScoreView = null;
    	prevPointsView = null;
    	prevPoints = 0;
    	prevScore = 0;
    	selectedButton = null;
		selectedScoreView = null;
	}
	/**
	 * Reverses the tentative choice. The row views go back to prevScore and prevPoints, the grand
	 * total loses previousScore, and the grand points return to savedTotalPoints.
	 */
	public void undoSelection() {
		int newTotalScore, newTotalPoints;

		if(selectedRow >= 0) {
			newTotalScore = Integer.valueOf(totalScoreView.getText().toString());
			newTotalPoints = Integer.valueOf(totalPointsView.getText().toString());
			prevScoreView.setText(String.valueOf(prevScore));
	    	prevPointsView.setText((String.valueOf(prevPoints)));
	    	int finalTotal = newTotalScore - previousScore;
	    	// For example, 314 total and 4 points after a tentative 24 return to 290 and whatever
	    	// savedTotalPoints held, say 3.
	    	int finalPoints = savedTotalPoints;
	    						
			// show prev scores
			totalScoreView.setText(String.valueOf(finalTotal));
	    	totalPointsView.setText((String.valueOf(finalPoints)));
	    	
			// reset selection
			selectedRow = -1;
			previousScore = 0;
			prevScoreView = null;
	    	prevPointsView = null;
	    	prevPoints = 0;
	    	prevScore = 0;
		}
		// The marked box is made selectable again with the not_scored text.
		if (selectedButton != null && selectedScoreView != null) {
            selectedButton.setBackgroundResource(R.drawable.green_button);
            selectedButton.setEnabled(true);
            selectedScoreView.setText(resources.getString(R.string.not_scored));
		}
    }

	/**
	 * Each box tap sets selectedCategory before scoring, and saveGame later uses that value as the
	 * row index.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.four_button_1:
		case R.id.four_button_2:
		case R.id.four_button_3:
		case R.id.four_button_4:
				selectedCategory = 0;
				scoreFours(view);
				// Runs after the score method, so the host receives the currentScore that was just
				// computed.
				gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.five_button_1:
		case R.id.five_button_2:
		case R.id.five_button_3:
		case R.id.five_button_4:
			selectedCategory = 1;
			scoreFives(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.six_button_1:
		case R.id.six_button_2:
		case R.id.six_button_3:
		case R.id.six_button_4:
			selectedCategory = 2;
			scoreSixes(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.straight_button_1:
		case R.id.straight_button_2:
		case R.id.straight_button_3:
		case R.id.straight_button_4:
			selectedCategory = 3;
			scoreStraight(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.fullhouse_button_1:
		case R.id.fullhouse_button_2:
		case R.id.fullhouse_button_3:
		case R.id.fullhouse_button_4:
			selectedCategory = 4;
			scoreFullHouse(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.choice_button_1:
		case R.id.choice_button_2:
		case R.id.choice_button_3:
		case R.id.choice_button_4:
			selectedCategory = 5;
			scoreChoice(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;
		case R.id.talnorio_button_1:
		case R.id.talnorio_button_2:
		case R.id.talnorio_button_3:
		case R.id.talnorio_button_4:
			selectedCategory = 6;
			scoreTalnorio(view);
			gameActivity.onRangeChanged(selectedCategory, currentScore);
			break;

		// The points and header buttons only open information dialogs and never change the scores.
		case R.id.totals_header:
			showPointsInfo(7);
			break;
		case R.id.straight_points_button:
			showPointsInfo(3);
			break;
		case R.id.fullhouse_points_button:
			showPointsInfo(4);
			break;
		case R.id.choice_points_button:
			showPointsInfo(5);
			break;
		case R.id.talnorio_points_button:
			showPointsInfo(6);
			break;
		case R.id.four_points_button:
			showPointsInfo(0);
			break;
		case R.id.five_points_button:
			showPointsInfo(1);
			break;
		case R.id.six_points_button:
			showPointsInfo(2);
			break;
		case R.id.show_their_scorecard_button:
			showTheirScorecard();
			break;
		case R.id.talnorio_help:
			showHelp();
			break;
		// The dismiss button exists only inside movesDialog, which showPointsInfo creates before
		// this case can run.
		case R.id.possible_moves_dismiss_button:
			movesDialog.dismiss();
			break;
		}
	}
	
	/**
	 * The fields are set up in a fixed order. app and resources come first, then the views are
	 * bound, then the game is loaded and the card drawn, and the saved box states are restored
	 * last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_talnorio_scorecard, container, false);

		rootView = fragView;
		app = (FenreVoApplication) getActivity().getApplication();
		resources = getResources();
		activity = getActivity();
		gameActivity = (GameEventListener) getActivity();
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());	
        handler = new Handler();

		// The Game comes in as a Parcelable under this argument key. Its gameDetails JSON is what
		// loadGameDetails parses.
		game = (Game) getArguments().getParcelable("com.zalvito.fenrevo.data.extra.game");
		bindViews(fragView);
        loadGameDetails();
		populateScorecard(fragView);
		// For a locally saved game the still-open boxes are re-enabled after populateScorecard has
		// disabled the whole card.
		if(game.localSave) {
			restoreSavedStates();
		}
		dingSound = MediaPlayer.create(activity, R.raw.dingding);
		clickSound = MediaPlayer.create(activity, R.raw.click);
		hallelujahSound = MediaPlayer.create(activity, R.raw.hallelujah);
		return fragView;
	}
	
	/**
	 * Releases the sound players and drops the references to the activity and the app.
	 */
	@Override
	public void onDestroy() {
		// Removing the pending speech first stops speakRunnable from reading app after app has
		// been set to null below.
		handler.removeCallbacks(speakRunnable);
		dingSound.release();
		clickSound.release();
		hallelujahSound.release();
		activity = null;
		gameActivity = null;
		app = null;
		super.onDestroy();
	}

	/**
	 * Commits the tentative choice into the user's half of scoreCard and serializes the whole DTO
	 * into game.gameDetails. A choice must have been made first, because prevScoreView,
	 * prevPointsView and selectedCategory are all read here.
	 */
	public String saveGame() {
		long theirTotalPoints = Long.parseLong(totalPointsView.getText().toString());
		// After applyScore, prevScoreView shows the chosen row's new total and prevPointsView
		// shows its new points. These become the stored total for that row.
		long theirTotalScore = Long.parseLong(prevScoreView.getText().toString());
		long theirRollPoints = Long.parseLong(prevPointsView.getText().toString());
		if (userIsInvited) {
			// The half-wide totals are stored from prevPoints, the grand points view and the old
			// total plus currentScore. The chosen row then gets currentScore appended to its
			// sheet.
			scoreCard.setUserStartedTotalPoints(prevPoints);
			scoreCard.setUserStartedTotalScorePoints(theirTotalPoints);
			scoreCard.setUserStartedTotalScore(scoreCard.getUserStartedTotalScore() + currentScore);
			// The fourth talnorio entry fills the row
			if (selectedCategory == 6) {
				// The size is checked before the add, so a sheet that already holds three entries
				// means this save fills the fourth box.
				if (scoreCard.getUserStartedScoreSheet().get(selectedCategory).size() >= 3) {
					talnorioRecorded = true;
				}
			}
			scoreCard.getUserStartedScoreSheet().get(selectedCategory).add((long) currentScore);
			scoreCard.getUserStartedTotalScores().get(selectedCategory).setTotalPoints(theirRollPoints);
	    	scoreCard.getUserStartedTotalScores().get(selectedCategory).setTotalScore(theirTotalScore);
		} else {
			scoreCard.setUserInvitedTotalPoints(prevPoints);
			scoreCard.setUserInvitedTotalScorePoints(theirTotalPoints);
			scoreCard.setUserInvitedTotalScore(scoreCard.getUserInvitedTotalScore() + currentScore);
			// The fourth talnorio entry fills the row
			if (selectedCategory == 6) {
				if (scoreCard.getUserInvitedScoreSheet().get(selectedCategory).size() >= 3) {
					talnorioRecorded = true;
				}
			}
			scoreCard.getUserInvitedScoreSheet().get(selectedCategory).add((long) currentScore);
			scoreCard.getUserInvitedTotalScores().get(selectedCategory).setTotalPoints(theirRollPoints);
			scoreCard.getUserInvitedTotalScores().get(selectedCategory).setTotalScore(theirTotalScore);
		}
		
        String gameSave = null;
		try {
            ObjectMapper objectMapper = new ObjectMapper();
            // On a serialization failure the stack trace is printed, game.gameDetails keeps its
            // old value and null is returned.
            gameSave = objectMapper.writeValueAsString(scoreCard);
			game.gameDetails = gameSave;
		} catch (JsonGenerationException e) {
            e.printStackTrace();
		} catch (JsonMappingException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
		// Returns the same JSON string that was stored in game.gameDetails.
		return gameSave;
	}
	
	/**
	 * Returns the awarded value from the last applyScore call that changed the totals.
	 */
	public int getLastAwarded() { return lastAwarded; }
    
    /*
     * Check for a threshold (bar) value being cleared (upward only)
     */
    private int checkScoreTier(long totalScore, long previousScore) {
        // Awards one point when the total moves from at or below a bar to above it. The bars are
        // 299, 349 and so on up to 649, in steps of 50.
        int pointsAwarded = 0;
        // The else-if chain stops at the first bar crossed, so the result is always 0 or 1. For
        // example, 290 to 360 crosses two bars but still returns 1, and 650 to 700 returns 0.
        if (previousScore <= 299 && totalScore > 299) {
            pointsAwarded = 1;
        } else if (previousScore <= 349 && totalScore > 349) {
            pointsAwarded = 1;
        } else if (previousScore <= 399 && totalScore > 399) {
            pointsAwarded = 1;
        } else if (previousScore <= 449 && totalScore > 449) {
            pointsAwarded = 1;
        } else if (previousScore <= 499 && totalScore > 499) {
            pointsAwarded = 1;
        } else if (previousScore <= 549 && totalScore > 549) {
            pointsAwarded = 1;
        } else if (previousScore <= 599 && totalScore > 599) {
            pointsAwarded = 1;
        } else if (previousScore <= 649 && totalScore > 649) {
            pointsAwarded = 1;
        }
        return pointsAwarded;
    }
}
