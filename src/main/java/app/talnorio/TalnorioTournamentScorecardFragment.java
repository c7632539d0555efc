/*
 * Keeps one player's tournament scorecard for seven dice categories. Each category has four roll
 * boxes, a category total, a category points value, and it feeds a grand score and grand points.
 * setDice supplies the face counts of the current roll. A tap on an enabled box scores that
 * category from those counts, marks the box, and updates the shown totals through applyScore,
 * keeping enough state to take the tap back. revertPendingScore backs that tap out and
 * resetSelection forgets it. saveGameDetails writes it into the tournament object and serializes
 * that to JSON on the game, which onCreateView reads back to rebuild the card. Sounds, spoken text
 * and listener callbacks report each tap.
 */
package app.talnorio;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.GameEventListener;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.TalnorioScoreDTO;
import com.zalvito.fenrevo.dto.dice.TalnorioTournamentDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class TalnorioTournamentScorecardFragment extends Fragment implements View.OnClickListener {
	FenreVoApplication application;
	Resources resources;
	/**
	 * Deserialized tournament whose score sheet and per-category totals seed the views;
	 * saveGameDetails appends to it and serializes it back.
	 */
	TalnorioTournamentDTO tournament = null;
	Game game = null;
	/**
	 * Set by loadTournament after either path; populateScorecard and the straight and full house
	 * cases of applyScore check it before reading the tournament.
	 */
	boolean loaded = false;
	FragmentActivity activity;
	GameEventListener gameActivity;
	Handler handler;
	/**
	 * Category of the latest tap, 0 fours to 6 talnorio, or -1 before any tap; saveGameDetails
	 * appends the score to this category's list.
	 */
	int currentCategory = -1;
	/**
	 * Score the latest tap computed from the current dice; applyScore adds it to the totals and
	 * saveGameDetails commits it.
	 */
	int currentScore = 0;
	/**
	 * Category of the pending selection, or -1 when none is pending; applyScore compares against
	 * it to choose between a fresh tap, a re-tap in the same row, or backing out another row
	 * first.
	 */
	int lastCategory = -1;
	/**
	 * Category points plus grand points bonus earned by the latest applied tap, as reported to the
	 * listener.
	 */
	int lastScoreDelta;
	/**
	 * Score the pending selection added to the grand total, subtracted again when that selection
	 * is backed out.
	 */
	int prevMoveScore = 0;
	/**
	 * Becomes true once the talnorio row holds four rolls, set while loading the sheet or when
	 * saveGameDetails commits the fourth.
	 */
	private boolean talnorioFilled = false;

	/**
	 * Text views of the four roll boxes per category, numbered by roll; each sits inside the
	 * matching roll box layout below.
	 */
	TextView fourScore1;
	TextView fourScore2;
	TextView fourScore3;
	TextView fourScore4;
	TextView fiveScore1;
	TextView fiveScore2;
	TextView fiveScore3;
	TextView fiveScore4;
	TextView sixScore1;
	TextView sixScore2;
	TextView sixScore3;
	TextView sixScore4;
	TextView straightScore1;
	TextView straightScore2;
	TextView straightScore3;
	TextView straightScore4;
	TextView fullhouseScore1;
	TextView fullhouseScore2;
	TextView fullhouseScore3;
	TextView fullhouseScore4;
	TextView choiceScore1;
	TextView choiceScore2;
	TextView choiceScore3;
	TextView choiceScore4;
	TextView talnorioScore1;
	TextView talnorioScore2;
	TextView talnorioScore3;
	TextView talnorioScore4;

	/**
	 * Running score total of each category, read back by applyScore and showPointsDialog as an
	 * integer, so the text must stay numeric.
	 */
	TextView fourScoreTotal;
	TextView fiveScoreTotal;
	TextView sixScoreTotal;
	TextView straightScoreTotal;
	TextView fullhouseScoreTotal;
	TextView choiceScoreTotal;
	TextView talnorioScoreTotal;

	/**
	 * Category points shown beside each total; applyScore reads the current value before deciding
	 * whether to award points.
	 */
	TextView fourPointsView;
	TextView fivePointsView;
	TextView sixPointsView;
	TextView straightPointsView;
	TextView fullhousePointsView;
	TextView choicePointsView;
	TextView talnorioPointsView;

	/**
	 * Tappable roll boxes, four per category, plus one points button per category that opens the
	 * explanation dialog.
	 */
	LinearLayout fourButton1;
	LinearLayout fourButton2;
	LinearLayout fourButton3;
	LinearLayout fourButton4;
	RelativeLayout fourPointsButton;
	LinearLayout fiveButton1;
	LinearLayout fiveButton2;
	LinearLayout fiveButton3;
	LinearLayout fiveButton4;
	RelativeLayout fivePointsButton;
	LinearLayout sixButton1;
	LinearLayout sixButton2;
	LinearLayout sixButton3;
	LinearLayout sixButton4;
	RelativeLayout sixPointsButton;
	LinearLayout straightButton1;
	LinearLayout straightButton2;
	LinearLayout straightButton3;
	LinearLayout straightButton4;
	RelativeLayout straightPointsButton;
	LinearLayout fullhouseButton1;
	LinearLayout fullhouseButton2;
	LinearLayout fullhouseButton3;
	LinearLayout fullhouseButton4;
	RelativeLayout fullhousePointsButton;
	LinearLayout choiceButton1;
	LinearLayout choiceButton2;
	LinearLayout choiceButton3;
	LinearLayout choiceButton4;
	RelativeLayout choicePointsButton;
	LinearLayout talnorioButton1;
	LinearLayout talnorioButton2;
	LinearLayout talnorioButton3;
	LinearLayout talnorioButton4;
	RelativeLayout talnorioPointsButton;

	LinearLayout totalsHeader;
	/**
	 * Found only to be hidden in bindViews.
	 */
	LinearLayout showTheirScorecardButton;

	/**
	 * Grand score and grand points views, read as integers when scores are applied, undone or
	 * saved.
	 */
	TextView totalScoreView;
	TextView totalPointsView;

	ImageView talnorioHelpButton;

	View rootView;
	/**
	 * Dialog built anew by each showPointsDialog call; its dismiss button routes back through
	 * onClick.
	 */
	Dialog possibleMovesDialog;
	Button possibleMovesDismissButton;
	Dialog helpDialog;
	WebView helpWebView;

	/**
	 * Box and score text marked by the latest tap, kept so a later tap or an undo can turn it back
	 * into an unscored box.
	 */
	View lastScoredButton;
	TextView lastScoredView;

	// last score values
	int totalPointsBase;
	/**
	 * Category total and points views of the pending selection; prevScoreView being null means
	 * nothing is pending, which saveGameDetails checks.
	 */
	TextView prevScoreView;
	TextView prevPointsView;
	/**
	 * Category total and category points as they were before the pending tap, written back when it
	 * is undone.
	 */
	int prevScore;
	int prevPoints;

	/**
	 * Players created in onCreateView and released in onDestroy; the ding is for a positive score,
	 * the click for zero and the hallelujah for a positive talnorio.
	 */
	MediaPlayer dingSound;
	MediaPlayer clickSound;
	MediaPlayer hallelujahSound;

	/**
	 * Text to speak, overwritten by every tap; speakRunnable reads it only when it runs, so the
	 * latest tap's text is the one spoken.
	 */
	String pendingSpeech;

	// current roll values
	int onesCount = 0;
	/**
	 * Face counts of the current roll set by setDice; all scoring and hints are computed from
	 * them.
	 */
	int twosCount = 0;
	int threesCount = 0;
	int foursCount = 0;
	int fivesCount = 0;
	int sixesCount = 0;
	/**
	 * Pip sum of the current roll, used for the choice, straight, full house and talnorio hints.
	 */
	int diceTotal = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching, as a fragment view must be; every later step
		// looks up views inside it.
		View view = inflater.inflate(R.layout.fragment_talnorio_scorecard,
				container, false);
		this.rootView = view;

		// The application object must be set before bindViews, which reads its font, and before
		// the sound and speech code, which read its flags.
		this.application = ((FenreVoApplication) getActivity()
				.getApplication());
		this.resources = getResources();
		this.activity = getActivity();
		this.gameActivity = ((GameEventListener) getActivity());
		PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		this.handler = new Handler();

		// The game comes from the fragment arguments, so the fragment must be created with that
		// parcelable; loadTournament and populateScorecard both dereference it.
		this.game = ((Game) getArguments().getParcelable(
				"com.zalvito.fenrevo.data.extra.game"));

		// Views must be bound before populateScorecard writes saved values into them.
		bindViews(view);

		// load the game details
		loadTournament();

		// populate the scorecard
		populateScorecard(view);

		// other tasks
		if (this.game.localSave) {
			// For a locally saved game this re-enables every box still showing the unscored text,
			// undoing the blanket disabling that fillRollButtons applied.
			restoreSavedScores();
		}

		// setup the sound files
		this.dingSound = MediaPlayer.create(this.activity, R.raw.dingding);
		this.clickSound = MediaPlayer.create(this.activity, R.raw.click);
		this.hallelujahSound = MediaPlayer.create(this.activity,
				R.raw.hallelujah);

		return view;
	}

	@Override
	public void onDestroy() {
		// A speech post may still be queued from the last tap; removing it first keeps it from
		// running after the application reference is cleared below.
		this.handler.removeCallbacks(this.speakRunnable);
		this.dingSound.release();
		this.clickSound.release();
		this.hallelujahSound.release();

		// Clearing the host references lets the activity be collected while the fragment object
		// may still be held.
		this.activity = null;
		this.gameActivity = null;
		this.application = null;
		super.onDestroy();
	}

	/**
	 * Disables the 28 roll boxes, four in each of the seven rows; the points buttons and help stay
	 * tappable.
	 */
	public void disableAllButtons() {
		this.fourButton1.setEnabled(false);
		this.fourButton2.setEnabled(false);
		this.fourButton3.setEnabled(false);
		this.fourButton4.setEnabled(false);

		this.fiveButton1.setEnabled(false);
		this.fiveButton2.setEnabled(false);
		this.fiveButton3.setEnabled(false);
		this.fiveButton4.setEnabled(false);

		this.sixButton1.setEnabled(false);
		this.sixButton2.setEnabled(false);
		this.sixButton3.setEnabled(false);
		this.sixButton4.setEnabled(false);

		this.straightButton1.setEnabled(false);
		this.straightButton2.setEnabled(false);
		this.straightButton3.setEnabled(false);
		this.straightButton4.setEnabled(false);

		this.fullhouseButton1.setEnabled(false);
		this.fullhouseButton2.setEnabled(false);
		this.fullhouseButton3.setEnabled(false);
		this.fullhouseButton4.setEnabled(false);

		this.choiceButton1.setEnabled(false);
		this.choiceButton2.setEnabled(false);
		this.choiceButton3.setEnabled(false);
		this.choiceButton4.setEnabled(false);

		this.talnorioButton1.setEnabled(false);
		this.talnorioButton2.setEnabled(false);
		this.talnorioButton3.setEnabled(false);
		this.talnorioButton4.setEnabled(false);

	}

	/**
	 * Enables each box whose text still matches the unscored string, then clears the box marked by
	 * the latest tap.
	 */
	public void restoreSavedScores() {
		enableIfUnscored(this.fourButton1, this.fourScore1);
		enableIfUnscored(this.fourButton2, this.fourScore2);
		enableIfUnscored(this.fourButton3, this.fourScore3);
		enableIfUnscored(this.fourButton4, this.fourScore4);

		enableIfUnscored(this.fiveButton1, this.fiveScore1);
		enableIfUnscored(this.fiveButton2, this.fiveScore2);
		enableIfUnscored(this.fiveButton3, this.fiveScore3);
		enableIfUnscored(this.fiveButton4, this.fiveScore4);

		enableIfUnscored(this.sixButton1, this.sixScore1);
		enableIfUnscored(this.sixButton2, this.sixScore2);
		enableIfUnscored(this.sixButton3, this.sixScore3);
		enableIfUnscored(this.sixButton4, this.sixScore4);

		enableIfUnscored(this.straightButton1, this.straightScore1);
		enableIfUnscored(this.straightButton2, this.straightScore2);
		enableIfUnscored(this.straightButton3, this.straightScore3);
		enableIfUnscored(this.straightButton4, this.straightScore4);

		enableIfUnscored(this.fullhouseButton1, this.fullhouseScore1);
		enableIfUnscored(this.fullhouseButton2, this.fullhouseScore2);
		enableIfUnscored(this.fullhouseButton3, this.fullhouseScore3);
		enableIfUnscored(this.fullhouseButton4, this.fullhouseScore4);

		enableIfUnscored(this.choiceButton1, this.choiceScore1);
		enableIfUnscored(this.choiceButton2, this.choiceScore2);
		enableIfUnscored(this.choiceButton3, this.choiceScore3);
		enableIfUnscored(this.choiceButton4, this.choiceScore4);

		enableIfUnscored(this.talnorioButton1, this.talnorioScore1);
		enableIfUnscored(this.talnorioButton2, this.talnorioScore2);
		enableIfUnscored(this.talnorioButton3, this.talnorioScore3);
		enableIfUnscored(this.talnorioButton4, this.talnorioScore4);

		// Runs after the enable pass, so the cleared box keeps the disabled state markButtonScored
		// gave it; no totals are changed here.
		if ((this.lastScoredButton != null) && (this.lastScoredView != null)) {
			this.lastScoredButton.setBackgroundResource(R.drawable.green_button);
			this.lastScoredView.setText(this.resources
					.getString(R.string.not_scored));
			this.lastScoredButton = null;
			this.lastScoredView = null;
		}
	}

	/**
	 * Commits the pending selection into the tournament and returns the JSON, or returns the
	 * stored game details unchanged when nothing is pending.
	 */
	public String saveGameDetails() {
		// No pending selection: nothing to commit, and the tournament is left as loaded.
		if (this.prevScoreView == null) {
			return this.game.gameDetails;
		}
		// The grand points, plus the pending category's total and points, are read from their
		// views, so these must hold plain integers.
		long totalPointsNow = Long.parseLong(this.totalPointsView.getText()
				.toString());

		long prevScoreNow = Long.parseLong(this.prevScoreView.getText()
				.toString());
		long prevPointsNow = Long.parseLong(this.prevPointsView.getText()
				.toString());

		this.tournament.setTotalPoints(this.prevPoints);
		this.tournament.setTotalScorePoints(totalPointsNow);
		// The grand score total grows by the committed move's score, which applyScore already
		// added to the grand score view.
		this.tournament.setTotalScore(this.tournament.getTotalScore()
				+ this.currentScore);
		// The talnorio row already has three entries before this append, so this append is the
		// fourth. After it, isTalnorioOpen returns false.
		if ((this.currentCategory == 6)
				&& (this.tournament.getScoreSheet().get(
						this.currentCategory).size() >= 3)) {
			this.talnorioFilled = true;
		}
		// The move score is appended as the next roll of the current category; populateScorecard
		// later shows up to four entries per row.
		this.tournament.getScoreSheet().get(this.currentCategory).add(
				Long.valueOf(this.currentScore));
		// The category's stored total and points take the values currently shown for the pending
		// category.
		this.tournament.getTotalScores().get(
				this.currentCategory).setTotalPoints(prevPointsNow);
		this.tournament.getTotalScores().get(
				this.currentCategory).setTotalScore(prevScoreNow);
		String json = null;
		try{
			// Jackson writes the tournament; on failure the exception is printed, the game details
			// keep their earlier value and null is returned.
			ObjectMapper mapper = new ObjectMapper();
			json = mapper.writeValueAsString(this.tournament);
			this.game.gameDetails = json;
		} catch (JsonGenerationException localJsonGenerationException) {
			localJsonGenerationException.printStackTrace();
		} catch (JsonMappingException localJsonMappingException) {
			localJsonMappingException.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		// The pending fields are left set; resetSelection clears them.
		return json;
	}

	/**
	 * Enables the box and resets its spoken description only when its text equals the unscored
	 * string, ignoring case; boxes that show a number stay as they are.
	 */
	private void enableIfUnscored(LinearLayout button, TextView score) {
		String notScored = this.resources.getString(R.string.not_scored);
		if (score.getText().toString().equalsIgnoreCase(notScored)) {
			button.setEnabled(true);
			score.setContentDescription(this.resources
					.getString(R.string.vo_not_scored));
		}
	}

	/**
	 * Looks up every scorecard view once, applies the bold font to the headings and wires each
	 * tappable view to this fragment's onClick.
	 */
	private void bindViews(View view) {
		((TextView) view.findViewById(R.id.fours_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.fives_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.sixes_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.straight_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.fullhouse_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.choice_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.talnorio_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.total_score_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.total_points_text))
				.setTypeface(this.application.fontGrobold);

		((TextView) view.findViewById(R.id.points_text))
				.setTypeface(this.application.fontGrobold);
		((TextView) view.findViewById(R.id.score_text))
				.setTypeface(this.application.fontGrobold);

		// These two views are the grand totals; applyScore reads them through the fields, which
		// its parameters of the same names shadow.
		this.totalScoreView = ((TextView) view
				.findViewById(R.id.total_score));
		this.totalPointsView = ((TextView) view
				.findViewById(R.id.total_points));

		this.totalsHeader = ((LinearLayout) view
				.findViewById(R.id.totals_header));
		// Tapping the totals header opens the points dialog with code 7.
		totalsHeader.setOnClickListener(this);

		// Each roll box needs a String tag, because markButtonScored appends the tag to a prefix
		// to find the box's score view.
		this.fourButton1 = ((LinearLayout) view
				.findViewById(R.id.four_button_1));
		this.fourButton1.setOnClickListener(this);
		this.fourButton2 = ((LinearLayout) view
				.findViewById(R.id.four_button_2));
		this.fourButton2.setOnClickListener(this);
		this.fourButton3 = ((LinearLayout) view
				.findViewById(R.id.four_button_3));
		this.fourButton3.setOnClickListener(this);
		this.fourButton4 = ((LinearLayout) view
				.findViewById(R.id.four_button_4));
		this.fourButton4.setOnClickListener(this);
		// Points buttons open showPointsDialog for their row and score nothing.
		this.fourPointsButton = ((RelativeLayout) view
				.findViewById(R.id.four_points_button));
		this.fourPointsButton.setOnClickListener(this);
		this.fourScore1 = ((TextView) view
				.findViewById(R.id.four_score_1));
		this.fourScore2 = ((TextView) view
				.findViewById(R.id.four_score_2));
		this.fourScore3 = ((TextView) view
				.findViewById(R.id.four_score_3));
		this.fourScore4 = ((TextView) view
				.findViewById(R.id.four_score_4));
		this.fourScoreTotal = ((TextView) view
				.findViewById(R.id.four_score_total));

		this.fourPointsView = ((TextView) view
				.findViewById(R.id.four_score_points));

		this.fiveButton1 = ((LinearLayout) view
				.findViewById(R.id.five_button_1));
		this.fiveButton1.setOnClickListener(this);
		this.fiveButton2 = ((LinearLayout) view
				.findViewById(R.id.five_button_2));
		this.fiveButton2.setOnClickListener(this);
		this.fiveButton3 = ((LinearLayout) view
				.findViewById(R.id.five_button_3));
		this.fiveButton3.setOnClickListener(this);
		this.fiveButton4 = ((LinearLayout) view
				.findViewById(R.id.five_button_4));
		this.fiveButton4.setOnClickListener(this);
		this.fivePointsButton = ((RelativeLayout) view
				.findViewById(R.id.five_points_button));
		this.fivePointsButton.setOnClickListener(this);
		this.fiveScore1 = ((TextView) view
				.findViewById(R.id.five_score_1));
		this.fiveScore2 = ((TextView) view
				.findViewById(R.id.five_score_2));
		this.fiveScore3 = ((TextView) view
				.findViewById(R.id.five_score_3));
		this.fiveScore4 = ((TextView) view
				.findViewById(R.id.five_score_4));
		this.fiveScoreTotal = ((TextView) view
				.findViewById(R.id.five_score_total));
		this.fivePointsView = ((TextView) view
				.findViewById(R.id.five_score_points));

		this.sixButton1 = ((LinearLayout) view
				.findViewById(R.id.six_button_1));
		this.sixButton1.setOnClickListener(this);
		this.sixButton2 = ((LinearLayout) view
				.findViewById(R.id.six_button_2));
		this.sixButton2.setOnClickListener(this);
		this.sixButton3 = ((LinearLayout) view
				.findViewById(R.id.six_button_3));
		this.sixButton3.setOnClickListener(this);
		this.sixButton4 = ((LinearLayout) view
				.findViewById(R.id.six_button_4));
		this.sixButton4.setOnClickListener(this);
		this.sixPointsButton = ((RelativeLayout) view
				.findViewById(R.id.six_points_button));
		this.sixPointsButton.setOnClickListener(this);

		this.sixScore1 = ((TextView) view.findViewById(R.id.six_score_1));
		this.sixScore2 = ((TextView) view.findViewById(R.id.six_score_2));
		this.sixScore3 = ((TextView) view.findViewById(R.id.six_score_3));
		this.sixScore4 = ((TextView) view.findViewById(R.id.six_score_4));
		this.sixScoreTotal = ((TextView) view
				.findViewById(R.id.six_score_total));
		this.sixPointsView = ((TextView) view
				.findViewById(R.id.six_score_points));

		this.straightButton1 = ((LinearLayout) view
				.findViewById(R.id.straight_button_1));
		this.straightButton1.setOnClickListener(this);
		this.straightButton2 = ((LinearLayout) view
				.findViewById(R.id.straight_button_2));
		this.straightButton2.setOnClickListener(this);
		this.straightButton3 = ((LinearLayout) view
				.findViewById(R.id.straight_button_3));
		this.straightButton3.setOnClickListener(this);
		this.straightButton4 = ((LinearLayout) view
				.findViewById(R.id.straight_button_4));
		this.straightButton4.setOnClickListener(this);
		this.straightPointsButton = ((RelativeLayout) view
				.findViewById(R.id.straight_points_button));
		this.straightPointsButton.setOnClickListener(this);

		this.straightScore1 = ((TextView) view
				.findViewById(R.id.straight_score_1));
		this.straightScore2 = ((TextView) view
				.findViewById(R.id.straight_score_2));
		this.straightScore3 = ((TextView) view
				.findViewById(R.id.straight_score_3));
		this.straightScore4 = ((TextView) view
				.findViewById(R.id.straight_score_4));
		this.straightScoreTotal = ((TextView) view
				.findViewById(R.id.straight_score_total));
		this.straightPointsView = ((TextView) view
				.findViewById(R.id.straight_score_points));

		this.fullhouseButton1 = ((LinearLayout) view
				.findViewById(R.id.fullhouse_button_1));
		this.fullhouseButton1.setOnClickListener(this);
		this.fullhouseButton2 = ((LinearLayout) view
				.findViewById(R.id.fullhouse_button_2));
		this.fullhouseButton2.setOnClickListener(this);
		this.fullhouseButton3 = ((LinearLayout) view
				.findViewById(R.id.fullhouse_button_3));
		this.fullhouseButton3.setOnClickListener(this);
		this.fullhouseButton4 = ((LinearLayout) view
				.findViewById(R.id.fullhouse_button_4));
		this.fullhouseButton4.setOnClickListener(this);
		this.fullhousePointsButton = ((RelativeLayout) view
				.findViewById(R.id.fullhouse_points_button));
		this.fullhousePointsButton.setOnClickListener(this);
		this.fullhouseScore1 = ((TextView) view
				.findViewById(R.id.fullhouse_score_1));
		this.fullhouseScore2 = ((TextView) view
				.findViewById(R.id.fullhouse_score_2));
		this.fullhouseScore3 = ((TextView) view
				.findViewById(R.id.fullhouse_score_3));
		this.fullhouseScore4 = ((TextView) view
				.findViewById(R.id.fullhouse_score_4));
		this.fullhouseScoreTotal = ((TextView) view
				.findViewById(R.id.fullhouse_score_total));
		this.fullhousePointsView = ((TextView) view
				.findViewById(R.id.fullhouse_score_points));

		this.choiceButton1 = ((LinearLayout) view
				.findViewById(R.id.choice_button_1));
		this.choiceButton1.setOnClickListener(this);
		this.choiceButton2 = ((LinearLayout) view
				.findViewById(R.id.choice_button_2));
		this.choiceButton2.setOnClickListener(this);
		this.choiceButton3 = ((LinearLayout) view
				.findViewById(R.id.choice_button_3));
		this.choiceButton3.setOnClickListener(this);
		this.choiceButton4 = ((LinearLayout) view
				.findViewById(R.id.choice_button_4));
		this.choiceButton4.setOnClickListener(this);
		this.choicePointsButton = ((RelativeLayout) view
				.findViewById(R.id.choice_points_button));
		this.choicePointsButton.setOnClickListener(this);

		this.choiceScore1 = ((TextView) view
				.findViewById(R.id.choice_score_1));
		this.choiceScore2 = ((TextView) view
				.findViewById(R.id.choice_score_2));
		this.choiceScore3 = ((TextView) view
				.findViewById(R.id.choice_score_3));
		this.choiceScore4 = ((TextView) view
				.findViewById(R.id.choice_score_4));
		this.choiceScoreTotal = ((TextView) view
				.findViewById(R.id.choice_score_total));
		this.choicePointsView = ((TextView) view
				.findViewById(R.id.choice_score_points));

		this.talnorioButton1 = ((LinearLayout) view
				.findViewById(R.id.talnorio_button_1));
		this.talnorioButton1.setOnClickListener(this);
		this.talnorioButton2 = ((LinearLayout) view
				.findViewById(R.id.talnorio_button_2));
		this.talnorioButton2.setOnClickListener(this);
		this.talnorioButton3 = ((LinearLayout) view
				.findViewById(R.id.talnorio_button_3));
		this.talnorioButton3.setOnClickListener(this);
		this.talnorioButton4 = ((LinearLayout) view
				.findViewById(R.id.talnorio_button_4));
		this.talnorioButton4.setOnClickListener(this);
		this.talnorioPointsButton = ((RelativeLayout) view
				.findViewById(R.id.talnorio_points_button));
		this.talnorioPointsButton.setOnClickListener(this);

		this.talnorioScore1 = ((TextView) view
				.findViewById(R.id.talnorio_score_1));
		this.talnorioScore2 = ((TextView) view
				.findViewById(R.id.talnorio_score_2));
		this.talnorioScore3 = ((TextView) view
				.findViewById(R.id.talnorio_score_3));
		this.talnorioScore4 = ((TextView) view
				.findViewById(R.id.talnorio_score_4));
		this.talnorioScoreTotal = ((TextView) view
				.findViewById(R.id.talnorio_score_total));
		this.talnorioPointsView = ((TextView) view
				.findViewById(R.id.talnorio_score_points));

		// The help icon opens the help page dialog.
		this.talnorioHelpButton = ((ImageView) view
				.findViewById(R.id.talnorio_help));

		this.talnorioHelpButton.setOnClickListener(this);

		// This button is hidden and given no click listener here.
		this.showTheirScorecardButton = ((LinearLayout) view
				.findViewById(R.id.show_their_scorecard_button));
		this.showTheirScorecardButton.setVisibility(View.GONE);

	}

	/**
	 * Marks a tapped box as scored, shows the score, and turns the previously marked box back into
	 * an unscored, enabled box, so only one box per turn looks taken.
	 */
	private void markButtonScored(View button, String totalViewId, int score) {
		button.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
		button.setEnabled(false);
		// The score view id is rebuilt by name, for example prefix four_score_ with tag 2 gives
		// four_score_2, resolved at run time and searched within the tapped box.
		final String scoreId = totalViewId + (String) button.getTag();
		TextView scoreView = (TextView) button.findViewById(this.resources
				.getIdentifier(scoreId, "id", this.getActivity().getPackageName()));
		scoreView.setText(String.valueOf(score));
		scoreView.setContentDescription(String.valueOf(score));

		// The earlier box is reverted before the new one is remembered; at the first tap of a turn
		// nothing is remembered, so nothing changes.
		if ((this.lastScoredButton != null) && (this.lastScoredView != null)) {
			this.lastScoredButton.setBackgroundResource(R.drawable.green_button);
			this.lastScoredButton.setEnabled(true);
			this.lastScoredView.setText(this.resources
					.getString(R.string.not_scored));
			this.lastScoredView.setContentDescription(this.resources
					.getString(R.string.vo_not_scored));
		}

		// Remembered so revertPendingScore and the next tap can undo this mark.
		this.lastScoredButton = button;
		this.lastScoredView = scoreView;
	}

	/**
	 * Applies the tapped box to its category and grand totals, and records enough state for the
	 * pending selection to be undone. The arguments are the category total view, the category
	 * points view, the category index (0 fours to 6 talnorio), a score threshold, and the points
	 * awarded. Only one selection per turn is pending at a time. A tap in another category first
	 * backs out the earlier one. A tap in the same category as the pending one skips all of this,
	 * so totals stay as they are and only the marked box moves.
	 */
	private void applyScore(TextView totalScoreView, TextView totalPointsView,
			int index2, int points25Score, int points25points) {
		// A tap in the same row as the pending one skips all arithmetic, because the score,
		// computed from the same dice, is already counted.
		if (this.lastCategory != index2) {

			// totalScoreView here is the tapped category's total view, not the grand total field
			// of the same name.
			int prevScoreNum = Integer
					.valueOf(totalScoreView.getText().toString()).intValue();
			int totalScoreNum = prevScoreNum + this.currentScore;
			totalScoreView.setText(String.valueOf(totalScoreNum));
			// The category points are read first so each case can tell whether points were already
			// earned.
			int totalPointsNum = Integer.valueOf(
					totalPointsView.getText().toString()).intValue();
			// Kept so an undo can restore the category points to their value before this tap.
			int previousTotalPointsNum = totalPointsNum;
			int pointsPointsNum = 0;
			switch (index2) {
			case 0: // four
				// Fours, fives, sixes and choice award their points once, when the category total
				// first reaches the threshold; for example a fours total of 44 plus a score of 8
				// reaches 52 and sets the points to 2.
				if ((totalPointsNum == 0) && (totalScoreNum >= points25Score)) {
					totalPointsNum = points25points;
					this.fourPointsView.setText(String.valueOf(totalPointsNum));
					this.fourPointsView.setContentDescription(this.resources
									.getString(R.string.vo_your_fours_points)
							+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.fourScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_fours_score) + " " + totalScoreNum);
				break;
			case 1: // five
				if ((totalPointsNum == 0) && (totalScoreNum >= points25Score)) {
					totalPointsNum = points25points;
					this.fivePointsView.setText(String.valueOf(totalPointsNum));
					this.fivePointsView.setContentDescription(this.resources
									.getString(R.string.vo_your_fives_points)
							+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.fiveScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_fives_score) + " " + totalScoreNum);
				break;
			case 2: // six
				if ((totalPointsNum == 0) && (totalScoreNum >= points25Score)) {
					totalPointsNum = points25points;
					this.sixPointsView.setText(String.valueOf(totalPointsNum));
					this.sixPointsView.setContentDescription(this.resources
									.getString(R.string.vo_your_sixes_points)
							+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.sixScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_sixes_score) + " " + totalScoreNum);
				break;
			case 3: // straight
			{
				// The score sheet holds only committed rolls, so the condition means three earlier
				// straights all scored and this fourth one scores too; the threshold argument is
				// not used here.
				List<Long> straights = loaded ? this.tournament.getScoreSheet().get(index2) : null;
				if ((straights.size() == 3) && (straights.get(0) > 0)
						&& (straights.get(1) > 0) && (straights.get(2) > 0)
						&& (this.currentScore > 0)) {
					// Added to the existing category points rather than replacing them, so the
					// award builds on whatever the row already holds.
					totalPointsNum += points25points;
					this.straightPointsView.setText(String
							.valueOf(totalPointsNum));
					this.straightPointsView
							.setContentDescription(this.resources
											.getString(R.string.vo_your_straight_points)
									+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.straightScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_straight_score) + " " + totalScoreNum);
				break;
			}
			case 4: // full house
			{
				// Same rule as the straight case, applied to the full house row with the points
				// passed in by scoreFullHouse.
				List<Long> straights = loaded ? this.tournament.getScoreSheet().get(index2) : null;
				if ((straights.size() == 3) && (straights.get(0) > 0)
						&& (straights.get(1) > 0) && (straights.get(2) > 0)
						&& (this.currentScore > 0)) {
					totalPointsNum += points25points;
					this.fullhousePointsView.setText(String
							.valueOf(totalPointsNum));
					this.fullhousePointsView
							.setContentDescription(this.resources
											.getString(R.string.vo_your_full_house_points)
									+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.fullhouseScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_full_house_score) + " " + totalScoreNum);
				break;
			}
			case 5: // choice
				if ((totalPointsNum == 0) && (totalScoreNum >= points25Score)) {
					totalPointsNum = points25points;
					this.choicePointsView
							.setText(String.valueOf(totalPointsNum));
					this.choicePointsView
							.setContentDescription(this.resources
											.getString(R.string.vo_your_choice_points)
									+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				}
				this.choiceScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_choice_score) + " " + totalScoreNum);
				break;
			case 6: // talnorio
				// Every non-zero talnorio adds points to the talnorio points, not just the first.
				if (this.currentScore > 0) {
					totalPointsNum += points25points;
					this.talnorioPointsView
							.setText(String.valueOf(totalPointsNum));
					this.talnorioPointsView
							.setContentDescription(this.resources
											.getString(R.string.vo_your_talnorio_points)
									+ " " + totalPointsNum);
					pointsPointsNum = points25points;
				} else {
					// A zero talnorio records the current points as the previous points, so an undo
					// leaves the talnorio points view as it was.
					previousTotalPointsNum = totalPointsNum;
				}
				this.talnorioScoreTotal.setContentDescription(this.resources
						.getString(R.string.vo_your_talnorio_score) + " " + totalScoreNum);
			}
			// From here totalPointsNum is reused for the grand points, so the category points
			// above reach only the category view and pointsPointsNum.
			int previousTotalScoreNum;
			if (this.lastCategory < 0) { // no pending selection
				// First tap of the turn: the grand values shown now become the base, and
				// totalPointsBase stores the grand points for later undos.
				previousTotalScoreNum = Integer.valueOf(
						this.totalScoreView.getText().toString()).intValue();
				totalScoreNum = previousTotalScoreNum + this.currentScore;
				// The base is captured only on this path, so later taps in the same turn keep
				// measuring from the grand points before the first tap.
				totalPointsNum = this.totalPointsBase = Integer.valueOf(
						this.totalPointsView.getText().toString()).intValue();
				// At most one bonus point is added when the new grand score crosses a band edge;
				// for example 290 plus 20 gives 310 and one point.
				int pointsBonus2 = computePointsBonus(totalScoreNum, previousTotalScoreNum);
				totalPointsNum += pointsBonus2;
			} else { // undo the pending selection first
				// Another row was pending, so its category total and points views go back to their
				// values from before that tap.
				this.prevScoreView.setText(String.valueOf(this.prevScore));
				this.prevPointsView.setText(String.valueOf(this.prevPoints));
				// The earlier move's score is taken off the grand total shown before the new score
				// is added; with 310 shown and 20 pending, a new score of 8 gives 290 then 298.
				previousTotalScoreNum = Integer.valueOf(
						this.totalScoreView.getText().toString()).intValue()
						- this.prevMoveScore;
				int pointsBonus2 = computePointsBonus(previousTotalScoreNum + this.currentScore,
						previousTotalScoreNum);
				// Grand points restart from the turn's base so a bonus from the backed-out tap is
				// not kept.
				totalPointsNum = this.totalPointsBase + pointsBonus2;
				totalScoreNum = previousTotalScoreNum + this.currentScore;
				// The restored row's spoken descriptions are set back to match its restored
				// values.
				this.restoreDescriptions(prevScore, prevPoints, lastCategory);
			}

			// get the points bonus
			int pointsBonus = computePointsBonus(totalScoreNum, previousTotalScoreNum);
			// The same band check as above, now feeding the delta reported to the listener rather
			// than the grand points.
			if (pointsBonus > 0) {
				pointsPointsNum += pointsBonus;
			}
			// Grand views are written only here, after both branches, so the category and grand
			// values shown stay in step.
			this.totalScoreView.setText(String.valueOf(totalScoreNum));
			this.totalPointsView.setText(String.valueOf(totalPointsNum));

			// These fields describe the new pending selection and are what revertPendingScore and
			// the next tap will undo.
			this.lastCategory = index2;
			this.prevMoveScore = this.currentScore;
			this.prevScoreView = totalScoreView;
			this.prevPointsView = totalPointsView;
			// prevPoints and prevScore are the category's values before this tap, not after it.
			this.prevPoints = previousTotalPointsNum;
			this.prevScore = prevScoreNum;
			// The listener receives this tap's category points plus any grand bonus, 0 when
			// nothing was earned.
			this.gameActivity.onCountChanged(pointsPointsNum);
			this.lastScoreDelta = pointsPointsNum;
		}
	}

	/**
	 * Plays nothing when sound is off; otherwise a ding for a positive score and a click for zero.
	 */
	private void playScoreSound() {
		if (this.application.soundOn) {
			if (this.currentScore > 0) {
				this.dingSound.start();
			} else {
				// Any exception from the click player is swallowed, so a player failure never
				// stops the scoring that follows.
				try {
					this.clickSound.start();
				} catch (Exception localException) {
				}
			}
		}
	}

	/**
	 * Any face showing at least five times scores the pip sum plus 20; five threes give 15 + 20 =
	 * 35, and anything else scores 0.
	 */
	private int computeTalnorioScore() {
		int result = 0;
		if ((this.onesCount >= 5) || (this.twosCount >= 5)
				|| (this.threesCount >= 5) || (this.foursCount >= 5)
				|| (this.fivesCount >= 5) || (this.sixesCount >= 5)) {
			result = 1 * this.onesCount + 2 * this.twosCount + 3
					* this.threesCount + 4 * this.foursCount + 5
					* this.fivesCount + 6 * this.sixesCount + 20;
		}
		return result;
	}

	/**
	 * Pip sum of all dice with no condition; three sixes and two ones give 18 + 2 = 20.
	 */
	private int computeChoiceScore() {
		return 1 * this.onesCount + 2 * this.twosCount + 3 * this.threesCount
				+ 4 * this.foursCount + 5 * this.fivesCount + 6
				* this.sixesCount;
	}

	/**
	 * Count of fives times five, 0 when there are none; three fives give 15.
	 */
	private int computeFivesScore() {
		int result = 0;
		if (this.fivesCount >= 1) {
			result = this.fivesCount * 5;
		}
		return result;
	}

	/**
	 * Count of fours times four; two fours give 8.
	 */
	private int computeFoursScore() {
		int result = 0;
		if (this.foursCount >= 1) {
			result = this.foursCount * 4;
		}
		return result;
	}

	/**
	 * Needs one face counted exactly three times and one face counted exactly two times, then
	 * scores the pip sum; three fours and two sixes give 12 + 12 = 24.
	 */
	private int computeFullHouseScore() {
		int result = 0;
		if ((((this.onesCount == 3) || (this.twosCount == 3)
				|| (this.threesCount == 3) || (this.foursCount == 3)
				|| (this.fivesCount == 3) || (this.sixesCount == 3))) && ((
				(this.onesCount == 2) || (this.twosCount == 2)
						|| (this.threesCount == 2) || (this.foursCount == 2)
						|| (this.fivesCount == 2) || (this.sixesCount == 2)))) {
			result = 1 * this.onesCount + 2 * this.twosCount + 3
					* this.threesCount + 4 * this.foursCount + 5
					* this.fivesCount + 6 * this.sixesCount;
		}
		return result;
	}

	/**
	 * Count of sixes times six; four sixes give 24.
	 */
	private int computeSixesScore() {
		int result = 0;
		if (this.sixesCount >= 1) {
			result = this.sixesCount * 6;
		}
		return result;
	}

	/**
	 * Exactly one each of one to five scores 15; exactly one two with at least one each of three
	 * to six scores 20; anything else scores 0.
	 */
	private int computeStraightScore() {
		int result = 0;
		if ((this.onesCount == 1) && (this.twosCount == 1)
				&& (this.threesCount == 1) && (this.foursCount == 1)
				&& (this.fivesCount == 1)) {
			result = 15;
		} else if ((this.twosCount == 1) && (this.threesCount >= 1)
				&& (this.foursCount >= 1) && (this.fivesCount >= 1)
				&& (this.sixesCount >= 1)) {
			result = 20;
		}
		return result;
	}

	/**
	 * Adds a spoken hint such as a score followed by a category name when the current dice would
	 * score above zero in that category; rows that would score zero add nothing.
	 */
	private void addMoveHint(int category, List<String> hints) {
		// This default only survives when the score stays 0, and then no hint is added, so it is
		// never spoken.
		String category_description = this.resources.getString(R.string.vo_moves_ones);
		int score = 0;
		switch (category) {
		case 0: // four
			category_description = this.resources
					.getString(R.string.vo_moves_fours);
			score = 4 * this.foursCount;
			break;
		case 1: // five
			category_description = this.resources
					.getString(R.string.vo_moves_fives);
			score = 5 * this.fivesCount;
			break;
		case 2: // six
			category_description = this.resources
					.getString(R.string.vo_moves_sixes);
			score = 6 * this.sixesCount;
			break;
		case 3: // straight
			if (((this.onesCount == 1) && (this.twosCount == 1)
					&& (this.threesCount == 1) && (this.foursCount == 1) && (this.fivesCount == 1))
					|| ((this.twosCount == 1) && (this.threesCount == 1)
							&& (this.foursCount == 1) && (this.fivesCount == 1) && (this.sixesCount == 1))) {
				category_description = this.resources
						.getString(R.string.vo_moves_straight);
				// Only the two exact straights pass the check, so the pip sum is 15 or 20,
				// matching computeStraightScore for those rolls.
				score = this.diceTotal;
			}
			break;
		case 4: // full house
			if ((((this.onesCount == 3) || (this.twosCount == 3)
					|| (this.threesCount == 3) || (this.foursCount == 3)
					|| (this.fivesCount == 3) || (this.sixesCount == 3))) && ((
					(this.onesCount == 2) || (this.twosCount == 2)
							|| (this.threesCount == 2) || (this.foursCount == 2)
							|| (this.fivesCount == 2) || (this.sixesCount == 2)))) {
				category_description = this.resources
						.getString(R.string.vo_moves_house);
				score = this.diceTotal;
			}
			break;
		case 5: // choice
			category_description = this.resources
					.getString(R.string.vo_moves_choice);
			score = this.diceTotal;
			break;
		case 6: // talnorio
			if ((this.onesCount >= 5) || (this.twosCount >= 5)
					|| (this.threesCount >= 5) || (this.foursCount >= 5)
					|| (this.fivesCount >= 5) || (this.sixesCount >= 5)) {
				category_description = this.resources
						.getString(R.string.vo_moves_talnorio);
				// Same value as computeTalnorioScore: pip sum plus 20.
				score = this.diceTotal + 20;
			}
			break;
		}
		// Zero scores are left out so the hint list names only categories that would pay.
		if (score > 0) {
			hints.add(String.valueOf(score) + " "
					+ this.resources
					.getString(R.string.vo_moves_on) + " "
					+ category_description);
		}
	}

	/**
	 * Each score method follows the same order: compute the score, play a sound, mark the box,
	 * apply the totals, then queue the spoken result.
	 */
	private void scoreStraight(View button) {
		this.currentScore = computeStraightScore();
		playScoreSound();
		markButtonScored(button, "straight_score_", this.currentScore);
		// Straight passes index 3, an unused threshold of 0 and 4 points awarded under the
		// fourth-roll rule in applyScore.
		applyScore(this.straightScoreTotal, this.straightPointsView, 3, 0, 4);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on_a)
				+ " " + this.resources.getString(R.string.vo_moves_straight));
		// Speech is posted 150 ms later rather than spoken here, and speakRunnable reads
		// pendingSpeech when it runs.
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * Scores the sixes row from the current sixes count.
	 */
	private void scoreSixes(View button) {
		this.currentScore = computeSixesScore();
		playScoreSound();
		markButtonScored(button, "six_score_", this.currentScore);
		// Sixes earn 2 points once their total reaches 78; showPointsDialog uses the same 78.
		applyScore(this.sixScoreTotal, this.sixPointsView, 2, 78, 2);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on)
				+ " " + this.resources.getString(R.string.vo_moves_sixes));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * Scores the fours row from the current fours count.
	 */
	private void scoreFours(View button) {
		this.currentScore = computeFoursScore();
		playScoreSound();
		markButtonScored(button, "four_score_", this.currentScore);
		// Fours earn 2 points once their total reaches 52, the figure showPointsDialog uses too.
		applyScore(this.fourScoreTotal, this.fourPointsView, 0, 52, 2);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on)
				+ " " + this.resources.getString(R.string.vo_moves_fours));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * Scores the full house row; a roll without a full house scores 0 but still takes the box.
	 */
	private void scoreFullHouse(View button) {
		this.currentScore = computeFullHouseScore();
		playScoreSound();
		markButtonScored(button, "fullhouse_score_", this.currentScore);
		// Full house passes an unused threshold of 0 and 3 points under the fourth-roll rule in
		// applyScore.
		applyScore(this.fullhouseScoreTotal, this.fullhousePointsView, 4, 0, 3);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on_a)
				+ " " + this.resources.getString(R.string.vo_moves_house));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * Scores the fives row from the current fives count.
	 */
	private void scoreFives(View button) {
		this.currentScore = computeFivesScore();
		playScoreSound();
		markButtonScored(button, "five_score_", this.currentScore);
		// Fives earn 2 points once their total reaches 65.
		applyScore(this.fiveScoreTotal, this.fivePointsView, 1, 65, 2);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on)
				+ " " + this.resources.getString(R.string.vo_moves_fives));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * Scores the choice row with the plain pip sum.
	 */
	private void scoreChoice(View button) {
		this.currentScore = computeChoiceScore();
		playScoreSound();
		markButtonScored(button, "choice_score_", this.currentScore);
		// Choice earns 2 points once its total reaches 100.
		applyScore(this.choiceScoreTotal, this.choicePointsView, 5, 100, 2);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on)
				+ " " + this.resources.getString(R.string.vo_moves_choice));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * A positive talnorio plays its own sound instead of the usual ding or click.
	 */
	private void scoreTalnorio(View button) {
		// A zero talnorio goes through playScoreSound and so gets the click when sound is on.
		this.currentScore = computeTalnorioScore();
		if (this.currentScore <= 0) {
			playScoreSound();
		} else if (this.application.soundOn) {
			this.hallelujahSound.start();
		}
		markButtonScored(button, "talnorio_score_", this.currentScore);
		// Every positive talnorio adds 2 to the talnorio points; the 0 threshold is not used.
		applyScore(this.talnorioScoreTotal, this.talnorioPointsView, 6, 0, 2);
		this.pendingSpeech = (String.valueOf(this.currentScore) + " "
				+ this.resources.getString(R.string.vo_moves_on_a)
				+ " " + this.resources.getString(R.string.vo_moves_talnorio));
		this.handler.postDelayed(this.speakRunnable, 150L);
	}

	/**
	 * False once the talnorio row holds four rolls, whether they were loaded or committed in
	 * saveGameDetails.
	 */
	public boolean isTalnorioOpen() {
		return !this.talnorioFilled;
	}

	/**
	 * A row counts as open when any of its four boxes is enabled; open row names go to
	 * onListUpdated and paying hints for them to onListLoaded.
	 */
	public void showPossibleMoves() {
		ArrayList<String> hints = new ArrayList<>();
		List<String> list = new ArrayList<>();
		if ((this.fourButton1.isEnabled()) || (this.fourButton2.isEnabled())
				|| (this.fourButton3.isEnabled())
				|| (this.fourButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_fours));
			addMoveHint(0, hints);
		}
		if ((this.fiveButton1.isEnabled()) || (this.fiveButton2.isEnabled())
				|| (this.fiveButton3.isEnabled())
				|| (this.fiveButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_fives));
			addMoveHint(1, hints);
		}
		if ((this.sixButton1.isEnabled()) || (this.sixButton2.isEnabled())
				|| (this.sixButton3.isEnabled())
				|| (this.sixButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_sixes));
			addMoveHint(2, hints);
		}
		if ((this.straightButton1.isEnabled())
				|| (this.straightButton2.isEnabled())
				|| (this.straightButton3.isEnabled())
				|| (this.straightButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_straight));
			addMoveHint(3, hints);
		}
		if ((this.fullhouseButton1.isEnabled())
				|| (this.fullhouseButton2.isEnabled())
				|| (this.fullhouseButton3.isEnabled())
				|| (this.fullhouseButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_house));
			addMoveHint(4, hints);
		}
		if ((this.choiceButton1.isEnabled())
				|| (this.choiceButton2.isEnabled())
				|| (this.choiceButton3.isEnabled())
				|| (this.choiceButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_choice));
			addMoveHint(5, hints);
		}
		if ((this.talnorioButton1.isEnabled())
				|| (this.talnorioButton2.isEnabled())
				|| (this.talnorioButton3.isEnabled())
				|| (this.talnorioButton4.isEnabled())) {
			list.add(this.resources.getString(R.string.vo_moves_talnorio));
			addMoveHint(6, hints);
		}
		// Both callbacks run on every call, with empty lists when every box is disabled.
		this.gameActivity.onListUpdated(list);
		this.gameActivity.onListLoaded(hints);
	}

	/**
	 * Opens a dialog with a web view showing the help page for the application's current language.
	 */
	protected void showHelp() {
		this.helpDialog = new Dialog(getActivity());
		this.helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.helpDialog.setContentView(R.layout.dialog_help_webview);
		this.helpWebView = ((WebView) this.helpDialog
				.findViewById(R.id.dialogHelpWebview));
		// The page path is built from the application language, so the language value must match a
		// page name on the help site.
		this.helpWebView.loadUrl("https://help.example/help/droid/" + this.application.language + "/talnorio.htm");
		this.helpWebView.setBackgroundColor(0);
		this.helpDialog.show();
	}

	/**
	 * Explains a row's points in a new dialog: 7 for the grand totals, 0 to 6 for the categories,
	 * with any other value leaving the message empty.
	 */
	protected void showPointsDialog(int category) {
		this.possibleMovesDialog = new Dialog(getActivity());
		this.possibleMovesDialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.possibleMovesDialog
				.setContentView(R.layout.dialog_with_dismiss_btn);
		this.possibleMovesDismissButton = ((Button) this.possibleMovesDialog
				.findViewById(R.id.possible_moves_dismiss_button));
		// The dismiss button reports to onClick, which dismisses the dialog stored in the field.
		this.possibleMovesDismissButton.setOnClickListener(this);
		this.possibleMovesDismissButton.setTypeface(this.application.fontGrobold);
		TextView message = (TextView) this.possibleMovesDialog
				.findViewById(R.id.possible_moves_message);
		message.setTypeface(this.application.fontGrobold);
		String messageText = "";
		TextView title = (TextView) this.possibleMovesDialog
				.findViewById(R.id.possible_moves_title);
		title.setTypeface(this.application.fontGrobold);
		switch (category) {
		// Code 7 is the grand totals explanation, opened from the totals header.
		case 7:
			messageText = this.resources
					.getString(R.string.message_total_points_info);
			title.setText(this.resources.getString(R.string.total_score_points));
			break;
		case 0:
			int four = Integer.parseInt(this.fourScoreTotal.getText().toString());
			// Distance left to the 52 threshold used by scoreFours; with a total of 40 the message
			// reports 12 more needed for 2 points.
			int fours_diff = 52 - four;
			if (fours_diff > 0) {
				// The format string receives the current total, the row name, the remainder and
				// the 2 points, in that order.
				messageText = String
						.format(this.resources
										.getString(R.string.message_points_needed,
								Integer.valueOf(four), this.resources
										.getText(R.string.fours),
										Integer.valueOf(fours_diff),
										Integer.valueOf(2)));
			} else {
				messageText = this.resources
						.getString(R.string.message_points_achieved);
			}
			title.setText(this.resources.getString(R.string.fours));
			break;
		case 1:
			int five = Integer.parseInt(this.fiveScoreTotal.getText().toString());
			int fives_diff = 65 - five;
			if (fives_diff > 0) {
				messageText = String
						.format(this.resources
										.getString(R.string.message_points_needed,
								Integer.valueOf(five), this.resources
										.getText(R.string.fives),
										Integer.valueOf(fives_diff),
										Integer.valueOf(2)));
			} else {
				messageText = this.resources
						.getString(R.string.message_points_achieved);
			}
			title.setText(this.resources.getString(R.string.fives));
			break;
		case 2:
			int six = Integer.parseInt(this.sixScoreTotal.getText().toString());
			int sixes_diff = 78 - six;
			if (sixes_diff > 0) {
				messageText = String
						.format(this.resources
										.getString(R.string.message_points_needed,
								Integer.valueOf(six), this.resources
										.getText(R.string.sixes),
										Integer.valueOf(sixes_diff),
										Integer.valueOf(2)));
			} else {
				messageText = this.resources
						.getString(R.string.message_points_achieved);
			}
			title.setText(this.resources.getString(R.string.sixes));
			break;
		// Straight, full house and talnorio show fixed text because their points do not depend on
		// a running total.
		case 3:
			messageText = this.resources
					.getString(R.string.message_points_straight);
			title.setText(this.resources.getString(R.string.straight));
			break;
		case 4:
			messageText = this.resources
					.getString(R.string.message_points_house);
			title.setText(this.resources.getString(R.string.fullhouse));
			break;
		case 5:
			int choice = Integer.parseInt(this.choiceScoreTotal.getText().toString());
			int choice_diff = 100 - choice;
			if (choice_diff > 0) {
				messageText = String
						.format(this.resources
										.getString(R.string.message_points_needed,
								Integer.valueOf(choice), this.resources
										.getText(R.string.choice),
										Integer.valueOf(choice_diff),
										Integer.valueOf(2)));
			} else {
				messageText = this.resources
						.getString(R.string.message_points_achieved);
			}
			title.setText(this.resources.getString(R.string.choice));
			break;
		case 6:
			messageText = this.resources
					.getString(R.string.message_points_talnorio);
			title.setText(this.resources.getString(R.string.talnorio));
			break;
		}
		// The message is set after the switch so each case only has to choose its text.
		message.setText(messageText);
		message.setTextSize(20.0F);
		this.possibleMovesDialog.show();
	}

	/**
	 * Speaks the latest score text through the application's text-to-speech engine, and only when
	 * the talk-back flag is on.
	 */
	final Runnable speakRunnable = new Runnable() {
		@Override
		public void run() {
			if (TalnorioTournamentScorecardFragment.this.application.talkBackOn) {
				// Lollipop and later take the four-argument speak with a bundle and utterance id;
				// older systems use the three-argument form, and both flush earlier queued speech.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// speak away!
					TalnorioTournamentScorecardFragment.this.application.tts.speak(
							TalnorioTournamentScorecardFragment.this.pendingSpeech,
							TextToSpeech.QUEUE_FLUSH, null, null);
				} else {
					TalnorioTournamentScorecardFragment.this.application.tts.speak(
							TalnorioTournamentScorecardFragment.this.pendingSpeech,
							TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	};

	/**
	 * Rewrites a row's spoken descriptions with earlier values; applyScore calls it after putting
	 * back a backed-out row's total and points views.
	 */
	public void restoreDescriptions(int prevScoreNum, int prevPointsNum, int category) {
		switch (category) {
		case 0:
			this.fourPointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_fours_points)
					+ " " + prevPointsNum);
			this.fourScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_fours_score) + " " + prevScoreNum);
			break;
		case 1:
			this.fivePointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_fives_points)
					+ " " + prevPointsNum);
			this.fiveScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_fives_score) + " " + prevScoreNum);
			break;
		case 2:
			this.sixPointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_sixes_points)
					+ " " + prevPointsNum);
			this.sixScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_sixes_score) + " " + prevScoreNum);
			break;
		case 3:
			this.straightPointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_straight_points)
					+ " " + prevPointsNum);
			this.straightScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_straight_score) + " "
					+ prevScoreNum);
			break;
		case 4:
			this.fullhousePointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_full_house_points)
					+ " " + prevPointsNum);
			this.fullhouseScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_full_house_score) + " "
					+ prevScoreNum);
			break;
		case 5:
			this.choicePointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_choice_points)
					+ " " + prevPointsNum);
			this.choiceScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_choice_score) + " "
					+ prevScoreNum);
			break;
		case 6:
			this.talnorioPointsView.setContentDescription(this.resources
							.getString(R.string.vo_your_talnorio_points)
					+ " " + prevPointsNum);
			this.talnorioScoreTotal.setContentDescription(this.resources
					.getString(R.string.vo_your_talnorio_score) + " " + prevScoreNum);
		}
	}

	/**
	 * Stores the face counts of the current roll and their pip sum; it must run before a box is
	 * tapped, or the tap scores the previous roll.
	 */
	public void setDice(int ones, int twos, int threes, int fours, int fives,
			int sixes) {
		this.onesCount = ones;
		this.twosCount = twos;
		this.threesCount = threes;
		this.foursCount = fours;
		this.fivesCount = fives;
		this.sixesCount = sixes;
		// Three fours and two sixes give a pip total of 24.
		this.diceTotal = (1 * this.onesCount + 2 * this.twosCount + 3
				* this.threesCount + 4 * this.foursCount + 5 * this.fivesCount + 6 * this.sixesCount);
	}

	/**
	 * Replaces the game reference only; nothing is reloaded or redrawn.
	 */
	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * Builds the tournament from the game's JSON, or starts an empty one when there is no JSON.
	 */
	private void loadTournament() {
		if (this.game.gameDetails != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				// Unknown JSON fields are ignored so extra stored properties do not stop the load.
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				this.tournament = (TalnorioTournamentDTO) mapper.readValue(this.game.gameDetails, TalnorioTournamentDTO.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A new game begins with a fresh tournament object instead of parsed data.
			this.tournament = new TalnorioTournamentDTO();
		}
		// Set after both paths, including after a parse error.
		this.loaded = true;
	}

	/**
	 * Writes the stored grand totals, the seven category totals and the saved roll boxes into the
	 * views.
	 */
	private void populateScorecard(View view) {
		List<Long> list;
		if (this.loaded) {
			this.totalScoreView.setText(String.valueOf(this.tournament
					.getTotalScore()));
			this.totalPointsView.setText(String.valueOf(this.tournament
					.getTotalScorePoints()));
			// Both loops expect the tournament to hold seven entries, one per category index 0 to
			// 6.
			for (int category_index = 0; category_index < 7; category_index++) {
				setTotalsRow(this.tournament
						.getTotalScores().get(category_index), category_index);
			}

			for (int category_index = 0; category_index < 7; category_index++) {
				list = this.tournament.getScoreSheet()
						.get(category_index);
				fillCategoryRow(view, list, category_index);
			}

			// For a local game the last category and round score are taken from the game, so
			// saveGameDetails and a later undo see them.
			if (this.game.localPlay) {
				this.currentCategory = (int) this.game.myRoll;
				this.prevMoveScore = this.currentScore = (int) this.game.myLastRoundScore;
			}
		}
	}
	/**
	 * Shows a category's stored total and points and builds its spoken descriptions from the text
	 * just set.
	 */
	private void setTotalsRow(TalnorioScoreDTO score, int category) {
		switch (category) {

		case 0:
			this.fourScoreTotal
					.setText(String.valueOf(score.getTotalScore()));
			this.fourPointsView.setText(String.valueOf(score.getTotalPoints()));
			// The descriptions read the view text back, so they always match what is shown.
			this.fourScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_fours_score)
							+ " " + this.fourScoreTotal.getText());
			this.fourPointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_fours_points)
							+ " " + this.fourPointsView.getText());
			break;

		case 1:
			this.fiveScoreTotal
					.setText(String.valueOf(score.getTotalScore()));
			this.fivePointsView.setText(String.valueOf(score.getTotalPoints()));
			this.fiveScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_fives_score)
							+ " " + this.fiveScoreTotal.getText());
			this.fivePointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_fives_points)
							+ " " + this.fivePointsView.getText());
			break;

		case 2:
			this.sixScoreTotal.setText(String.valueOf(score.getTotalScore()));
			this.sixPointsView.setText(String.valueOf(score.getTotalPoints()));
			this.sixScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_sixes_score)
							+ " " + this.sixScoreTotal.getText());
			this.sixPointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_sixes_points)
							+ " " + this.sixPointsView.getText());
			break;

		case 3:
			this.straightScoreTotal.setText(String.valueOf(score
					.getTotalScore()));
			this.straightPointsView.setText(String.valueOf(score
					.getTotalPoints()));
			this.straightScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_straight_score)
							+ " " + this.straightScoreTotal.getText());
			this.straightPointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_straight_points)
							+ " " + this.straightPointsView.getText());
			break;

		case 4:
			this.fullhouseScoreTotal.setText(String.valueOf(score
					.getTotalScore()));
			this.fullhousePointsView.setText(String.valueOf(score
					.getTotalPoints()));
			this.fullhouseScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_full_house_score)
							+ " " + this.fullhouseScoreTotal.getText());
			this.fullhousePointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_full_house_points)
							+ " " + this.fullhousePointsView.getText());
			break;

		case 5:
			this.choiceScoreTotal.setText(String.valueOf(score.getTotalScore()));
			this.choicePointsView.setText(String.valueOf(score.getTotalPoints()));
			this.choiceScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_choice_score)
							+ " " + this.choiceScoreTotal.getText());
			this.choicePointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_choice_points)
							+ " " + this.choicePointsView.getText());
			break;

		case 6:
			this.talnorioScoreTotal.setText(String.valueOf(score.getTotalScore()));
			this.talnorioPointsView.setText(String.valueOf(score.getTotalPoints()));
			this.talnorioScoreTotal
					.setContentDescription(this.resources
									.getString(R.string.vo_your_talnorio_score)
							+ " " + this.talnorioScoreTotal.getText());
			this.talnorioPointsView
					.setContentDescription(this.resources
									.getString(R.string.vo_your_talnorio_points)
							+ " " + this.talnorioPointsView.getText());
		}
	}
	/**
	 * Maps a category index to the id prefixes of its roll boxes and score texts.
	 */
	private void fillCategoryRow(View view, List<Long> list, int category) {

		switch (category) {

		case 0:
			fillRollButtons(view, "four_button_", "four_score_", list);
			break;

		case 1:
			fillRollButtons(view, "five_button_", "five_score_", list);
			break;

		case 2:
			fillRollButtons(view, "six_button_", "six_score_", list);
			break;

		case 3:
			fillRollButtons(view, "straight_button_", "straight_score_", list);
			break;

		case 4:
			fillRollButtons(view, "fullhouse_button_", "fullhouse_score_", list);
			break;

		case 5:
			fillRollButtons(view, "choice_button_", "choice_score_", list);
			break;

		case 6:
			fillRollButtons(view, "talnorio_button_", "talnorio_score_", list);
		}

	}

	/**
	 * Fills a row's boxes from its saved scores by building ids such as prefix plus 1 to 4, then
	 * disables every box that has no saved score.
	 */
	private void fillRollButtons(View view, String buttonBase, String scoreBase,
			List<Long> scoreSheet) {

		int roll_index = 0;
		for (Long score : scoreSheet) {
			roll_index++;
			// Four saved talnorio rolls mean the talnorio row is full.
			if ((roll_index == 4) && (buttonBase.equalsIgnoreCase("talnorio_button_"))) {
				this.talnorioFilled = true;
			}
			// Entries beyond the fourth are skipped; only four boxes exist per row.
			if (roll_index <= 4) {
				final String buttonId = buttonBase + roll_index;
				// Ids are resolved by name at run time, so the layout must contain every prefix
				// and number from 1 to 4.
				int fullroll_resId = resources.getIdentifier(buttonId, "id", getActivity().getPackageName());
				final View button = view.findViewById(fullroll_resId);
				button.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
				button.setEnabled(false);

				final String scoreId = scoreBase + roll_index;
				int score_resId = resources.getIdentifier(scoreId, "id",
						getActivity().getPackageName());
				final TextView score_view = (TextView) view
						.findViewById(score_resId);
				score_view.setText(String.valueOf(score));
			}
		}

		// A row with two saved rolls leaves boxes 3 and 4 disabled, and an empty row disables all
		// four; restoreSavedScores may enable them again.
		if (roll_index < 4) {
			for (int v = roll_index + 1; v <= 4; v++) {
				final String button_id = buttonBase + v;
				final View button = view.findViewById(resources.getIdentifier(
						button_id, "id", getActivity().getPackageName()));
				button.setEnabled(false);
			}
		}

	}

	/**
	 * Returns 1 when the grand score moves into a higher band, with edges at 300, 350 and on in
	 * steps of 50 up to 650, and 0 otherwise.
	 */
	private int computePointsBonus(long totalScoreNow, long totalScorePrevious) {
		boolean bonus = true;
		// Each branch keeps the bonus only if the new score passes the band edge above the
		// previous score; 310 to 340 stays in one band and earns 0.
		if (totalScorePrevious <= 299L) {
			if (totalScoreNow <= 299L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 349L) {
			if (totalScoreNow <= 349L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 399L) {
			if (totalScoreNow <= 399L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 449L) {
			if (totalScoreNow <= 449L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 499L) {
			if (totalScoreNow <= 499L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 549L) {
			if (totalScoreNow <= 549L) {
				bonus = false;
			}
		} else if (totalScorePrevious <= 599L) {
			if (totalScoreNow <= 599L) {
				bonus = false;
			}
		} else if ((totalScorePrevious > 649L) || (totalScoreNow <= 649L)) {
			bonus = false;
		}
		// Crossing several edges at once still yields 1; 290 to 420 gives a single point.
		return bonus ? 1 : 0;
	}

	/**
	 * Returns the delta stored by the latest applyScore, 0 before any tap.
	 */
	public int getLastScoreDelta() {
		return this.lastScoreDelta;
	}

	/**
	 * Backs out the pending selection. The category totals go back to their earlier values, the
	 * move score comes off the grand total, and the grand points return to the turn's base value.
	 * The pending box is then shown as "not scored" and enabled again. Without a pending
	 * selection, only the box is reverted.
	 */
	public void revertPendingScore() {
		if (this.lastCategory >= 0) {
			int newScoreTotalInt = Integer.valueOf(
					this.totalScoreView.getText().toString()).intValue();
			int newPointsTotalInt = Integer.valueOf(
					this.totalPointsView.getText().toString()).intValue();

			// The pending row's category total and points views go back to their values from
			// before the tap.
			this.prevScoreView.setText(String.valueOf(this.prevScore));
			this.prevPointsView.setText(String.valueOf(this.prevPoints));

			// subtract the move score
			newScoreTotalInt -= this.prevMoveScore;

			// The grand points return to totalPointsBase; with a base of 3 and 4 shown after a
			// bonus, the view goes back to 3.
			newPointsTotalInt = this.totalPointsBase;

			// save to views
			this.totalScoreView.setText(String.valueOf(newScoreTotalInt));
			this.totalPointsView.setText(String.valueOf(newPointsTotalInt));

			// The pending state is cleared so the next tap starts a new turn and records a fresh
			// base.
			this.lastCategory = (-1);
			this.prevMoveScore = 0;
			this.prevScoreView = null;
			this.prevPointsView = null;
			this.prevPoints = 0;
			this.prevScore = 0;
		}
		// The box references are kept after this, so a later tap reverts this box once more, which
		// leaves it unchanged.
		if ((this.lastScoredButton != null) && (this.lastScoredView != null)) {
			this.lastScoredButton.setBackgroundResource(R.drawable.green_button);
			this.lastScoredButton.setEnabled(true);
			this.lastScoredView.setText(this.resources
					.getString(R.string.not_scored));
		}
	}

	/**
	 * Forgets the pending selection without touching any view, so the values shown stay and the
	 * next tap records a new base as a fresh turn.
	 */
	public void resetSelection() {
		this.lastCategory = -1;
		this.prevMoveScore = 0;
		this.prevScoreView = null;
		this.prevPointsView = null;
		this.prevPoints = 0;
		this.prevScore = 0;
		this.lastScoredButton = null;
		this.lastScoredView = null;
	}

	/**
	 * Routes taps by view id; disabled roll boxes get no clicks, so only open boxes can be scored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The dismiss button belongs to the points dialog, which must have been built by
		// showPointsDialog first.
		case R.id.possible_moves_dismiss_button:
			this.possibleMovesDialog.dismiss();
			break;

		case R.id.totals_header:
			showPointsDialog(7);
			break;

		// Any of a row's four boxes sets the current category before scoring, because
		// saveGameDetails and the listener read it.
		case R.id.four_button_1:
		case R.id.four_button_2:
		case R.id.four_button_3:
		case R.id.four_button_4:
			this.currentCategory = 0;
			scoreFours(view);
			// The listener is told the category and score after the totals and the marked box have
			// been updated.
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.four_points_button:
			showPointsDialog(0);
			break;

		case R.id.five_button_1:
		case R.id.five_button_2:
		case R.id.five_button_3:
		case R.id.five_button_4:
			this.currentCategory = 1;
			scoreFives(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.five_points_button:
			showPointsDialog(1);
			break;

		case R.id.six_button_1:
		case R.id.six_button_2:
		case R.id.six_button_3:
		case R.id.six_button_4:
			this.currentCategory = 2;
			scoreSixes(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.six_points_button:
			showPointsDialog(2);
			break;

		case R.id.straight_button_1:
		case R.id.straight_button_2:
		case R.id.straight_button_3:
		case R.id.straight_button_4:
			this.currentCategory = 3;
			scoreStraight(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.straight_points_button:
			showPointsDialog(3);
			break;

		case R.id.fullhouse_button_1:
		case R.id.fullhouse_button_2:
		case R.id.fullhouse_button_3:
		case R.id.fullhouse_button_4:
			this.currentCategory = 4;
			scoreFullHouse(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.fullhouse_points_button:
			showPointsDialog(4);
			break;

		case R.id.choice_button_1:
		case R.id.choice_button_2:
		case R.id.choice_button_3:
		case R.id.choice_button_4:
			this.currentCategory = 5;
			scoreChoice(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.choice_points_button:
			showPointsDialog(5);
			break;

		case R.id.talnorio_button_1:
		case R.id.talnorio_button_2:
		case R.id.talnorio_button_3:
		case R.id.talnorio_button_4:
			this.currentCategory = 6;
			scoreTalnorio(view);
			this.gameActivity.onRangeChanged(this.currentCategory,
					this.currentScore);
			break;

		case R.id.talnorio_points_button:
			showPointsDialog(6);
			break;

		case R.id.talnorio_help:
			showHelp();
			break;
		}
	}

}
