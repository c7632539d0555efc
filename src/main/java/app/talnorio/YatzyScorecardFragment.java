/*
 * Presents an interactive Yatzy score sheet for one tournament game. The host activity feeds in
 * the current roll through setDice; the player taps a category; the fragment computes that
 * category's score, shows it, speaks it and adjusts the displayed upper and lower totals. A tap
 * only makes a tentative choice held in the pending fields: tapping another category reverts the
 * earlier one, cancelPendingMove drops it, and saveScoreSheet writes it into the score DTO and
 * serializes that to JSON in the game's details. Saved scores are loaded from that JSON in
 * onCreateView and shown as locked boxes. A five-of-a-kind roll can earn an extra 50 in other
 * categories, as decided by isDoubleYatzy.
 */
package app.talnorio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.ItemsListener;
import com.zalvito.fenrevo.activity.YatzyTournamentActivity;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.dto.dice.YatzyTournamentDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles clicks for every category button and its explanation twin, the bonus explanation button
 * and the dialog dismiss button. Each category's two buttons share one switch case in onClick, so
 * tapping either one scores that category.
 */
public class YatzyScorecardFragment extends Fragment implements View.OnClickListener {

	private Game game;
	/**
	 * Number of dice in the current roll showing each face, set by setDice; these are counts of
	 * dice, not points, and the yatzy checks compare them against 5.
	 */
	private int onesCount = 0;
	private int twosCount = 0;
	private int threesCount = 0;
	private int foursCount = 0;
	private int fivesCount = 0;
	private int sixesCount = 0;
	/**
	 * Face total of the current roll, recomputed in setDice; three of a kind, four of a kind and
	 * chance score this value.
	 */
	private int diceSum = 0;
	/**
	 * Whether each upper box and the yatzy box has been filled. These are set from the saved sheet
	 * or by markCategoryScored. isDoubleYatzy reads all of them, and isYatzyResolved also reads
	 * the yatzy flag.
	 */
	boolean onesScored = false;
	boolean twosScored = false;
	boolean threesScored = false;
	boolean foursScored = false;
	boolean fivesScored = false;
	boolean sixesScored = false;
	boolean yatzyScored = false;
	/**
	 * Saved score of the yatzy box; 0 means it was filled with zero, which makes isDoubleYatzy
	 * refuse every later bonus.
	 */
	private int yatzyPoints = 0;
	/**
	 * True when the current tentative upper choice moved the displayed upper total from below 63
	 * to 63 or more; revertPendingScore uses it to reset the bonus label.
	 */
	private boolean bonusGiven = false;

	/**
	 * The tentative choice that is not yet saved: its category index and score, plus the three
	 * views it changed so they can be reverted. Both numbers are null when nothing is pending.
	 */
	private Integer pendingValue;
	private Integer pendingCategory;
	private RelativeLayout pendingExplanationButton;
	private LinearLayout pendingButton;
	private TextView pendingScoreView;
	/**
	 * Saved state of the sheet, read from and written back to game.gameDetails as JSON.
	 */
	private YatzyTournamentDTO scoreData;
	private LinearLayout onesButton;
	private RelativeLayout onesExplanationButton;
	private TextView onesScore;
	private LinearLayout twosButton;
	private RelativeLayout twosExplanationButton;
	private TextView twosScore;
	private LinearLayout threesButton;
	private RelativeLayout threesExplanationButton;
	private TextView threesScore;
	private LinearLayout foursButton;
	private RelativeLayout foursExplanationButton;
	private TextView foursScore;
	private LinearLayout fivesButton;
	private RelativeLayout fivesExplanationButton;
	private TextView fivesScore;
	private LinearLayout sixesButton;
	private RelativeLayout sixesExplanationButton;
	private TextView sixesScore;
	private LinearLayout threeKindButton;
	private RelativeLayout threeKindExplanationButton;
	private TextView threeKindScore;
	private LinearLayout fourKindButton;
	private RelativeLayout fourKindExplanationButton;
	private TextView fourKindScore;
	private LinearLayout fullHouseButton;
	private RelativeLayout fullHouseExplanationButton;
	private TextView fullHouseScore;
	private LinearLayout smallStraightButton;
	private RelativeLayout smallStraightExplanationButton;
	private TextView smallStraightScore;
	private LinearLayout largeStraightButton;
	private RelativeLayout largeStraightExplanationButton;
	private TextView largeStraightScore;
	private LinearLayout yatzyButton;
	private RelativeLayout yatzyExplanationButton;
	private TextView yatzyScore;
	private LinearLayout chanceButton;
	private RelativeLayout chanceExplanationButton;
	private TextView chanceScore;
	private RelativeLayout bonusExplanationButton;
	private TextView bonusScore;
	private TextView upperTotalScore;
	private TextView lowerTotalScore;

	/**
	 * Cached host and application; onDestroy sets both to null, so code that uses them must not
	 * run after destruction.
	 */
	private YatzyTournamentActivity activity;
	private FenreVoApplication app;

	private Resources resources;
	/**
	 * Most recently opened dialog; the dismiss case in onClick closes this one.
	 */
	private Dialog dialog;
	private Button dismissButton;
	/**
	 * Score of the most recent tap, exposed through getLastScore.
	 */
	private int lastScore;

	/**
	 * Text for the delayed speech task. The task reads this field when it runs, not when it was
	 * posted, so a second tap within the delay changes what is spoken.
	 */
	private String speechText;
	final Runnable speakRunnable = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			// Speaks only when the application's talkback flag is on; QUEUE_FLUSH drops any speech
			// still queued so the newest score is heard at once.
			if (app.talkBackOn) {
				@SuppressWarnings("deprecation")
				final int sdk = android.os.Build.VERSION.SDK_INT;
				// Lollipop added the speak overload that takes a Bundle and an utterance id; older
				// releases only have the HashMap form.
				if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP)
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null,
							null);
				else
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	};
	/**
	 * Created in onCreateView, which runs on the main thread, so the delayed speech task posted
	 * through it also runs there.
	 */
	private Handler handler;
	/**
	 * Feedback clips chosen by playScoreSound from the size of the score; all three are released
	 * in onDestroy.
	 */
	private MediaPlayer dingSound;
	private MediaPlayer hallelujahSound;
	private MediaPlayer clickSound;
	/**
	 * The host activity cast to ItemsListener; showPossibleMoves reports both of its lists through
	 * it.
	 */
	ItemsListener scorecardCallback;

	View rootView;

	/**
	 * Four of a kind scores the dice total if any face shows four or more times, otherwise 0, and
	 * adds 50 when isDoubleYatzy allows the bonus. For example, five 4s with the bonus allowed
	 * give 20 + 50 = 70.
	 */
	private int fourKindPoints() {
		int score = 0;
		if (onesCount >= 4 || twosCount >= 4 || threesCount >= 4
				|| foursCount >= 4 || fivesCount >= 4 || sixesCount >= 4) {
			score += diceSum;
		}

		if (isDoubleYatzy(7, true))
			score += 50;

		return score;
	}

	/**
	 * Large straight scores 40 only for exactly one each of 1 to 5 or of 2 to 6. An allowed double
	 * yatzy replaces the score with a flat 90 instead of adding to it, because five equal dice can
	 * never form the straight.
	 */
	private int largeStraightPoints() {
		int score = 0;
		if (onesCount == 1 && twosCount == 1 && threesCount == 1
				&& foursCount == 1 && fivesCount == 1) {
			score += 40;
		} else if (twosCount == 1 && threesCount == 1 && foursCount == 1
				&& fivesCount == 1 && sixesCount == 1) {
			score += 40;
		}
		if (isDoubleYatzy(7, true))
			score = 90;

		return score;
	}

	/**
	 * Full house needs one face exactly three times and another exactly twice, so five of a kind
	 * fails this test. An allowed double yatzy sets the score to 75, which is 25 + 50.
	 */
	private int fullHousePoints() {
		int score = 0;
		if ((onesCount == 3 || twosCount == 3 || threesCount == 3
				|| foursCount == 3 || fivesCount == 3 || sixesCount == 3)
				&& (onesCount == 2 || twosCount == 2 || threesCount == 2
						|| foursCount == 2 || fivesCount == 2 || sixesCount == 2)) {
			score += 25;
		}
		if (isDoubleYatzy(7, true))
			score = 75;

		return score;
	}

	// Category indices: 0-5 ones..sixes, 6 three of a kind, 7 four of a kind,
	// 8 full house, 9 small straight, 10 large straight, 11 yatzy, 12 chance.
	private int categoryScore(int category) {
		// Computes the score for the tapped category and prepares its spoken announcement. Upper
		// boxes pass 1 to 6 to isDoubleYatzy and every other box that checks the bonus passes 7;
		// that call may open an alert. Example: the roll 6,6,6,2,2 on sixes gives 3 * 6 = 18.
		int score = 0;
		String voText = "";

		switch (category) {
		case 0:
			score += onesCount;
			// The five-of-a-kind bonus is added on top of the face count, so five 1s with the
			// bonus allowed score 5 + 50 = 55.
			if (isDoubleYatzy(1, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_ones);
			break;
		case 1:
			score += twosCount * 2;
			if (isDoubleYatzy(2, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_twos);
			break;
		case 2:
			score += threesCount * 3;
			if (isDoubleYatzy(3, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_threes);
			break;
		case 3:
			score += foursCount * 4;
			if (isDoubleYatzy(4, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_fours);
			break;
		case 4:
			score += fivesCount * 5;
			if (isDoubleYatzy(5, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_fives);
			break;
		case 5:
			score += sixesCount * 6;
			if (isDoubleYatzy(6, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_sixes);
			break;
		case 6:
			score += threeKindPoints();
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_three_of_a_kind);
			break;
		case 7:
			score += fourKindPoints();
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_four_of_a_kind);
			break;
		case 8:
			score += fullHousePoints();
			voText = resources.getString(R.string.vo_moves_on_a) + " ";
			voText += resources.getString(R.string.vo_moves_house);
			break;
		case 9:
			score += smallStraightPoints();
			voText = resources.getString(R.string.vo_moves_on_a) + " ";
			voText += resources.getString(R.string.vo_moves_sm_straight);
			break;
		case 10:
			score += largeStraightPoints();
			voText = resources.getString(R.string.vo_moves_on_a) + " ";
			voText += resources.getString(R.string.vo_moves_lg_straight);
			break;
		case 11:
			score += yatzyPoints();
			voText = resources.getString(R.string.vo_moves_on_a) + " ";
			voText += resources.getString(R.string.vo_moves_yatzy);
			break;
		case 12:
			score += diceSum;
			if (isDoubleYatzy(7, true))
				score += 50;
			voText = resources.getString(R.string.vo_moves_on) + " ";
			voText += resources.getString(R.string.vo_moves_chance);
			break;
		}

		// The spoken text always starts with the number, followed by the localized connector and
		// category name built above.
		speechText = String.valueOf(score) + " " + voText;

		// Speech starts 150 ms later through the handler instead of inside the click.
		handler.postDelayed(speakRunnable, 150);
		return score;
	}

	/**
	 * Small straight needs at least one each of 1-2-3-4, 2-3-4-5 or 3-4-5-6. Using >= lets a pair
	 * sit alongside the run, so 1,2,3,4,4 scores 30. An allowed double yatzy sets the score to 80.
	 */
	private int smallStraightPoints() {
		int score = 0;
		if ((onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1)
				|| (twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1)
				|| (threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1)) {
			score += 30;
		}

		if (isDoubleYatzy(7, true))
			score = 80;

		return score;
	}

	/**
	 * Three of a kind scores the dice total when any face appears three or more times, so it also
	 * accepts four or five of a kind; 4,4,4,1,2 gives 15. The double yatzy bonus adds 50.
	 */
	private int threeKindPoints() {
		int score = 0;

		if (onesCount >= 3 || twosCount >= 3 || threesCount >= 3
				|| foursCount >= 3 || fivesCount >= 3 || sixesCount >= 3) {
			score += diceSum;
		}

		if (isDoubleYatzy(7, true))
			score += 50;
		return score;
	}

	/**
	 * The yatzy box scores 50 for five of a kind and 0 otherwise. It never calls isDoubleYatzy, so
	 * it never adds a bonus or opens an alert.
	 */
	private int yatzyPoints() {
		int score = 0;
		if (onesCount >= 5 || twosCount >= 5 || threesCount >= 5
				|| foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
			score += 50;
		}

		return score;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Order matters here. app and resources must be set before bindViews applies the font. The
		// game must come from the arguments before loadScoreData parses it, and loadScoreData must
		// fill scoreData before showSavedScores reads it.
		View view = inflater.inflate(R.layout.fragment_yatzy_scorecard,
				container, false);
		rootView = view;
		// The host must be a YatzyTournamentActivity that also implements ItemsListener, and its
		// application must be a FenreVoApplication; otherwise these casts throw
		// ClassCastException.
		app = (FenreVoApplication) getActivity().getApplication();
		resources = getResources();
		activity = (YatzyTournamentActivity) getActivity();

		scorecardCallback = (ItemsListener) getActivity();
		PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		handler = new Handler();

		// The game arrives as a Parcelable fragment argument under this key; loadScoreData reads
		// its details next.
		game = getArguments().getParcelable("com.zalvito.fenrevo.data.extra.game");
		bindViews(view);
		loadScoreData();
		showSavedScores();
		initSounds();
		return view;
	}

	/**
	 * MediaPlayer.create returns players that are already prepared, so playScoreSound can call
	 * start() on them directly.
	 */
	private void initSounds() {
		dingSound = MediaPlayer.create(activity, R.raw.dingding);
		clickSound = MediaPlayer.create(activity, R.raw.click);
		hallelujahSound = MediaPlayer.create(activity, R.raw.hallelujah);
	}

	@Override
	public void onDestroy() {
		// The pending speech task is removed first so it cannot run after app is set to null
		// below, because the task reads app.
		handler.removeCallbacks(speakRunnable);
		dingSound.release();
		clickSound.release();
		hallelujahSound.release();
		activity = null;
		app = null;

		super.onDestroy();
	}

	/**
	 * Looks up each category's row, explanation button and score label, makes this fragment their
	 * click listener and applies the application's font. The description and total captions are
	 * only styled, not kept in fields.
	 */
	private void bindViews(View view) {

		onesExplanationButton = (RelativeLayout) view
				.findViewById(R.id.ones_score_explanation_button);
		onesExplanationButton.setOnClickListener(this);
		onesButton = (LinearLayout) view.findViewById(R.id.ones_button);
		onesButton.setOnClickListener(this);
		onesScore = (TextView) view.findViewById(R.id.ones_score);
		onesScore.setTypeface(app.fontGrobold);
		TextView textView = (TextView) view
				.findViewById(R.id.ones_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		twosExplanationButton = (RelativeLayout) view
				.findViewById(R.id.twos_score_explanation_button);
		twosExplanationButton.setOnClickListener(this);
		twosButton = (LinearLayout) view.findViewById(R.id.twos_button);
		twosButton.setOnClickListener(this);
		twosScore = (TextView) view.findViewById(R.id.twos_score);
		twosScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.twos_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		threesExplanationButton = (RelativeLayout) view
				.findViewById(R.id.threes_score_explanation_button);
		threesExplanationButton.setOnClickListener(this);
		threesButton = (LinearLayout) view.findViewById(R.id.threes_button);
		threesButton.setOnClickListener(this);
		threesScore = (TextView) view.findViewById(R.id.threes_score);
		threesScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.threes_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		foursExplanationButton = (RelativeLayout) view
				.findViewById(R.id.fours_score_explanation_button);
		foursExplanationButton.setOnClickListener(this);
		foursButton = (LinearLayout) view.findViewById(R.id.fours_button);
		foursButton.setOnClickListener(this);
		foursScore = (TextView) view.findViewById(R.id.fours_score);
		foursScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.fours_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		fivesExplanationButton = (RelativeLayout) view
				.findViewById(R.id.fives_score_explanation_button);
		fivesExplanationButton.setOnClickListener(this);
		fivesButton = (LinearLayout) view.findViewById(R.id.fives_button);
		fivesButton.setOnClickListener(this);
		fivesScore = (TextView) view.findViewById(R.id.fives_score);
		fivesScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.fives_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		sixesExplanationButton = (RelativeLayout) view
				.findViewById(R.id.sixes_score_explanation_button);
		sixesExplanationButton.setOnClickListener(this);
		sixesButton = (LinearLayout) view.findViewById(R.id.sixes_button);
		sixesButton.setOnClickListener(this);
		sixesScore = (TextView) view.findViewById(R.id.sixes_score);
		sixesScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.sixes_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		threeKindExplanationButton = (RelativeLayout) view
				.findViewById(R.id.threekind_score_explanation_button);
		threeKindExplanationButton.setOnClickListener(this);
		threeKindButton = (LinearLayout) view
				.findViewById(R.id.threekind_button);
		threeKindButton.setOnClickListener(this);
		threeKindScore = (TextView) view.findViewById(R.id.threekind_score);
		threeKindScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.threekind_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		fourKindExplanationButton = (RelativeLayout) view
				.findViewById(R.id.fourkind_score_explanation_button);
		fourKindExplanationButton.setOnClickListener(this);
		fourKindButton = (LinearLayout) view.findViewById(R.id.fourkind_button);
		fourKindButton.setOnClickListener(this);
		fourKindScore = (TextView) view.findViewById(R.id.fourkind_score);
		fourKindScore.setTypeface(app.fontGrobold);
		textView = (TextView) view
				.findViewById(R.id.fourkind_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		fullHouseExplanationButton = (RelativeLayout) view
				.findViewById(R.id.fullhouse_score_explanation_button);
		fullHouseExplanationButton.setOnClickListener(this);
		fullHouseButton = (LinearLayout) view.findViewById(R.id.fullhouse_button);
		fullHouseButton.setOnClickListener(this);
		fullHouseScore = (TextView) view.findViewById(R.id.fullhouse_score);
		fullHouseScore.setTypeface(app.fontGrobold);
		textView = (TextView) view
				.findViewById(R.id.fullhouse_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		smallStraightExplanationButton = (RelativeLayout) view
				.findViewById(R.id.smallstraight_score_explanation_button);
		smallStraightExplanationButton.setOnClickListener(this);
		smallStraightButton = (LinearLayout) view
				.findViewById(R.id.smallstraight_button);
		smallStraightButton.setOnClickListener(this);
		smallStraightScore = (TextView) view
				.findViewById(R.id.smallstraight_score);
		smallStraightScore.setTypeface(app.fontGrobold);
		textView = (TextView) view
				.findViewById(R.id.smallstraight_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		largeStraightExplanationButton = (RelativeLayout) view
				.findViewById(R.id.largestraight_score_explanation_button);
		largeStraightExplanationButton.setOnClickListener(this);
		largeStraightButton = (LinearLayout) view
				.findViewById(R.id.largestraight_button);
		largeStraightButton.setOnClickListener(this);
		largeStraightScore = (TextView) view
				.findViewById(R.id.largestraight_score);
		largeStraightScore.setTypeface(app.fontGrobold);
		textView = (TextView) view
				.findViewById(R.id.largestraight_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		yatzyExplanationButton = (RelativeLayout) view
				.findViewById(R.id.yatzy_score_explanation_button);
		yatzyExplanationButton.setOnClickListener(this);
		yatzyButton = (LinearLayout) view.findViewById(R.id.yatzy_button);
		yatzyButton.setOnClickListener(this);
		yatzyScore = (TextView) view.findViewById(R.id.yatzy_score);
		yatzyScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.yatzy_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		chanceExplanationButton = (RelativeLayout) view
				.findViewById(R.id.chance_score_explanation_button);
		chanceExplanationButton.setOnClickListener(this);
		chanceButton = (LinearLayout) view.findViewById(R.id.chance_button);
		chanceButton.setOnClickListener(this);
		chanceScore = (TextView) view.findViewById(R.id.chance_score);
		chanceScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.chance_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		bonusExplanationButton = (RelativeLayout) view
				.findViewById(R.id.bonus_score_explanation_button);
		bonusExplanationButton.setOnClickListener(this);
		bonusScore = (TextView) view.findViewById(R.id.bonus_score);
		bonusScore.setTypeface(app.fontGrobold);
		textView = (TextView) view.findViewById(R.id.bonus_score_desc_text);
		textView.setTypeface(app.fontGrobold);

		textView = (TextView) view.findViewById(R.id.upper_total_text);
		textView.setTypeface(app.fontGrobold);

		upperTotalScore = (TextView) view.findViewById(R.id.upper_total_score);
		upperTotalScore.setTypeface(app.fontGrobold);

		textView = (TextView) view.findViewById(R.id.lower_total_text);
		textView.setTypeface(app.fontGrobold);

		lowerTotalScore = (TextView) view.findViewById(R.id.lower_total_score);
		lowerTotalScore.setTypeface(app.fontGrobold);
	}

	/**
	 * Builds a fresh dialog each time, with a transparent window background so the layout's own
	 * shape shows. Its dismiss button routes back to onClick, which closes the dialog held in the
	 * field.
	 */
	private void showBonusDialog() {
		dialog = new Dialog(getActivity());

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) dialog
				.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);
		TextView textView = (TextView) dialog.findViewById(R.id.possible_moves_message);
		textView.setTypeface(app.fontGrobold);
		
		textView = (TextView) dialog.findViewById(R.id.possible_moves_title);
		textView.setTypeface(app.fontGrobold);
		textView.setText(getResources().getString(R.string.bonus));

		textView = (TextView) dialog.findViewById(R.id.possible_moves_message);
		textView.setText(getResources().getString(R.string.yatzy_upper_bonus));
		
		dialog.show();
	}

	/**
	 * Restores the saved sheet. The three totals come straight from the DTO, and each non-null
	 * entry among indices 0 to 12 is shown locked. Only the upper boxes and yatzy also set their
	 * flags, because those are the flags isDoubleYatzy reads.
	 */
	private void showSavedScores() {
		upperTotalScore.setText(String.valueOf(scoreData.getUpperScoreTotal()));
		bonusScore.setText(String.valueOf(scoreData.getUpperBonus()));
		lowerTotalScore.setText(String.valueOf(scoreData.getLowerScoreTotal()));

		Integer values[] = scoreData.getScoreSheet();
		if (values[0] != null) {
			showLockedScore(values[0], onesScore, onesButton,
					onesExplanationButton);
			onesScored = true;
		}
		if (values[1] != null) {
			showLockedScore(values[1], twosScore, twosButton,
					twosExplanationButton);
			twosScored = true;
		}
		if (values[2] != null) {
			showLockedScore(values[2], threesScore, threesButton,
					threesExplanationButton);
			threesScored = true;
		}
		if (values[3] != null) {
			showLockedScore(values[3], foursScore, foursButton,
					foursExplanationButton);
			foursScored = true;
		}
		if (values[4] != null) {
			showLockedScore(values[4], fivesScore, fivesButton,
					fivesExplanationButton);
			fivesScored = true;
		}
		if (values[5] != null) {
			showLockedScore(values[5], sixesScore, sixesButton,
					sixesExplanationButton);
			sixesScored = true;
		}
		if (values[6] != null) {
			showLockedScore(values[6], threeKindScore,
					threeKindButton, threeKindExplanationButton);
		}
		if (values[7] != null) {
			showLockedScore(values[7], fourKindScore,
					fourKindButton, fourKindExplanationButton);
		}
		if (values[8] != null) {
			showLockedScore(values[8], fullHouseScore,
					fullHouseButton, fullHouseExplanationButton);
		}
		if (values[9] != null) {
			showLockedScore(values[9], smallStraightScore,
					smallStraightButton, smallStraightExplanationButton);
		}
		if (values[10] != null) {
			showLockedScore(values[10], largeStraightScore,
					largeStraightButton, largeStraightExplanationButton);
		}
		if (values[11] != null) {
			showLockedScore(values[11], yatzyScore, yatzyButton,
					yatzyExplanationButton);
			// Restoring the yatzy score lets isDoubleYatzy tell a box scratched with 0 from one
			// scored with 50.
			yatzyPoints = values[11];
			yatzyScored = true;
		}
		if (values[12] != null) {
			showLockedScore(values[12], chanceScore, chanceButton,
					chanceExplanationButton);
		}
	}

	/**
	 * Parses the game's JSON details into the DTO, or starts with an empty DTO when the game has
	 * no details yet.
	 */
	private void loadScoreData() {
		if (game.gameDetails != null) {
			ObjectMapper mapper;
			try {
				mapper = new ObjectMapper();
				// Unknown JSON properties are ignored instead of failing the parse, so extra
				// fields in the stored details do not stop loading.
				mapper.configure(
						DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				scoreData = mapper.readValue(game.gameDetails,
						YatzyTournamentDTO.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			scoreData = new YatzyTournamentDTO();
		}
	}

	/**
	 * Picks the sound from the score: 1 to 49 rings the ding, 50 or more plays the hallelujah and
	 * 0 plays the click. Nothing plays when the application's sound flag is off.
	 */
	private void playScoreSound(int score) {
		if (app.soundOn) {
			if (score > 0 && score < 50) {
				dingSound.start();
			} else if (score >= 50) {
				hallelujahSound.start();
			} else {
					try {
						// Any exception from the click player is swallowed, so a sound failure
						// never stops the tap from scoring.
						clickSound.start();
					} catch (Exception e) {}
			}
		}

	}

	/**
	 * Each category tap runs three steps in order. categoryScore computes the score, commitScore
	 * updates the views and swaps the pending views, and updateTotals adjusts the totals.
	 * updateTotals must come last because it still sees the previous pendingCategory and
	 * pendingValue, subtracts them and then records the new choice.
	 */
	public void onClick(View v) {
		int score = 0;

		switch (v.getId()) {
		case R.id.chance_button:
		case R.id.chance_score_explanation_button:
			score = categoryScore(12);
			commitScore(score, chanceScore, chanceButton, chanceExplanationButton);
			updateTotals(score, 12);
			break;
		case R.id.fives_button:
		case R.id.fives_score_explanation_button:
			score = categoryScore(4);
			commitScore(score, fivesScore, fivesButton, fivesExplanationButton);
			updateTotals(score, 4);
			break;
		case R.id.fourkind_button:
		case R.id.fourkind_score_explanation_button:
			score = categoryScore(7);
			commitScore(score, fourKindScore, fourKindButton,
					fourKindExplanationButton);
			updateTotals(score, 7);
			break;
		case R.id.fours_button:
		case R.id.fours_score_explanation_button:
			score = categoryScore(3);
			commitScore(score, foursScore, foursButton, foursExplanationButton);
			updateTotals(score, 3);
			break;
		case R.id.fullhouse_button:
		case R.id.fullhouse_score_explanation_button:
			score = categoryScore(8);
			commitScore(score, fullHouseScore, fullHouseButton,
					fullHouseExplanationButton);
			updateTotals(score, 8);
			break;
		case R.id.largestraight_button:
		case R.id.largestraight_score_explanation_button:
			score = categoryScore(10);
			commitScore(score, largeStraightScore, largeStraightButton,
					largeStraightExplanationButton);
			updateTotals(score, 10);
			break;
		case R.id.ones_button:
		case R.id.ones_score_explanation_button:
			score = categoryScore(0);
			commitScore(score, onesScore, onesButton, onesExplanationButton);
			updateTotals(score, 0);
			break;
		// Closes whichever dialog was opened last, whether by showBonusDialog or by showAlert.
		case R.id.possible_moves_dismiss_button:
			dialog.dismiss();
			break;
		case R.id.sixes_button:
		case R.id.sixes_score_explanation_button:
			score = categoryScore(5);
			commitScore(score, sixesScore, sixesButton, sixesExplanationButton);
			updateTotals(score, 5);
			break;
		case R.id.smallstraight_button:
		case R.id.smallstraight_score_explanation_button:
			score = categoryScore(9);
			commitScore(score, smallStraightScore, smallStraightButton,
					smallStraightExplanationButton);
			updateTotals(score, 9);
			break;
		case R.id.threekind_button:
		case R.id.threekind_score_explanation_button:
			score = categoryScore(6);
			commitScore(score, threeKindScore, threeKindButton,
					threeKindExplanationButton);
			updateTotals(score, 6);
			break;
		case R.id.threes_button:
		case R.id.threes_score_explanation_button:
			score = categoryScore(2);
			commitScore(score, threesScore, threesButton, threesExplanationButton);
			updateTotals(score, 2);
			break;
		case R.id.twos_button:
		case R.id.twos_score_explanation_button:
			score = categoryScore(1);
			commitScore(score, twosScore, twosButton, twosExplanationButton);
			updateTotals(score, 1);
			break;
		case R.id.yatzy_button:
		case R.id.yatzy_score_explanation_button:
			score = categoryScore(11);
			commitScore(score, yatzyScore, yatzyButton, yatzyExplanationButton);
			updateTotals(score, 11);
			break;

		case R.id.bonus_score_explanation_button:
			showBonusDialog();
			break;
		}
	}

	/**
	 * Shows the score in the tapped box, locks the box and enables the roll button.
	 * revertPendingScore runs before the pending view fields are overwritten, so the box that was
	 * tentative before is unlocked and reset; swapping those steps would leave the old box locked.
	 * The pending numbers are left for updateTotals.
	 */
	private void commitScore(int score, TextView valueView, LinearLayout button,
			RelativeLayout explanationButton) {
		playScoreSound(score);
		valueView.setText(String.valueOf(score));
		button.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
		button.setEnabled(false);
		explanationButton.setEnabled(false);
		lastScore = score;
		revertPendingScore();
		pendingScoreView = valueView;
		pendingExplanationButton = explanationButton;
		pendingButton = button;
		activity.enableRollButton();
	}

	/**
	 * Gives a box the same look as a committed one but without sound, pending bookkeeping or the
	 * roll button; used for scores that were already saved.
	 */
	private void showLockedScore(int score, TextView valueView,
			LinearLayout button, RelativeLayout explanationButton) {
		valueView.setText(String.valueOf(score));
		button.setBackgroundResource(R.drawable.green_rounded_rect_thin_orange_border);
		button.setEnabled(false);
		explanationButton.setEnabled(false);
	}

	/**
	 * Records a saved choice in the flags that isDoubleYatzy reads; categories 6 to 10 and 12 have
	 * no flag and fall through. For yatzy the saved score is also kept, so a 0 marks a scratched
	 * box.
	 */
	private void markCategoryScored(int category, int score) {
		switch (category) {
		case 0:
			onesScored = true;
			break;
		case 1:
			twosScored = true;
			break;
		case 2:
			threesScored = true;
			break;
		case 3:
			foursScored = true;
			break;
		case 4:
			fivesScored = true;
			break;
		case 5:
			sixesScored = true;
			break;
		case 11:
			yatzyScored = true;
			yatzyPoints = score;
			break;
		}

	}

	/**
	 * Adjusts the displayed totals for a new tentative score and takes the previous tentative
	 * score back out of whichever total it went into. The two labels act as the running state, so
	 * they must always hold plain integers for parseInt.
	 */
	private void updateTotals(int value, int category) {
		int upper = Integer.parseInt(upperTotalScore.getText().toString());
		int lower = Integer.parseInt(lowerTotalScore.getText().toString());
		int newUpper = 0;
		int newLower = 0;

		if (category <= 5) {
			newUpper = upper + value;

			// Moving from one upper box to another only changes the upper total; moving from a
			// lower box removes that box's value from the lower total here.
			if (pendingCategory != null
					&& pendingCategory <= 5)
				newUpper -= pendingValue;
			else if (pendingCategory != null) {
				newLower = lower - pendingValue;

				lowerTotalScore.setText(String.valueOf(newLower));
			}

			upperTotalScore.setText(String.valueOf(newUpper));

			// The upper bonus shows 35 at 63 or more, but bonusGiven is set only when this tap
			// crossed the line. With upper at 50 and fives scoring 15, 65 - 15 = 50 < 63, so it is
			// set. A following sixes tap of 12 gives 65 + 12 - 15 = 62, and the bonus returns to
			// 0.
			if (newUpper >= 63) {
				bonusScore.setText(String.valueOf(35));
				if (newUpper - value < 63) {
					bonusGiven = true;
				}
			} else {
				bonusGiven = false;
				bonusScore.setText("0");
			}
		} else {
			// A lower choice never raises the bonus itself; the bonus only changes here when the
			// replaced choice was an upper one and removing it lowers the upper total.
			newLower = lower + value;
			if (pendingCategory != null
					&& pendingCategory <= 5) {
				newUpper = upper - pendingValue;

				upperTotalScore.setText(String.valueOf(newUpper));
				if (newUpper >= 63) {
					bonusScore.setText(String.valueOf(35));
				} else {
					bonusGiven = false;
					bonusScore.setText("0");
				}
			} else if (pendingCategory != null)
				newLower -= pendingValue;

			lowerTotalScore.setText(String.valueOf(newLower));
		}

		// The new choice becomes the one that the next tap, undoTotals or saveScoreSheet will see.
		pendingCategory = category;
		pendingValue = value;
	}

	/**
	 * Decides whether a five-of-a-kind roll earns the extra 50 in the category being scored. It
	 * needs five equal dice, a yatzy box already saved with a nonzero score, and the matching
	 * upper box already filled unless that box is the one being scored. When a rule fails and show
	 * is true, an alert names the box to use first. Success also awards the double yatzy medal
	 * through DiceUtils.
	 */
	@SuppressWarnings("deprecation")
	private boolean isDoubleYatzy(int category, boolean show) {
		if (onesCount != 5 && twosCount != 5 && threesCount != 5
				&& foursCount != 5 && fivesCount != 5 && sixesCount != 5)
			return false;

		// An unfilled yatzy box is checked first: the player is told to score there before any
		// bonus is possible.
		if (!yatzyScored) {
			if (show)
				showAlert(resources.getString(R.string.score_on_yatzy));
			return false;
		}
		// A yatzy box filled with 0 refuses the bonus without showing an alert.
		if (yatzyPoints == 0)
			return false;

		// Example: with five 3s, yatzy saved at 50 and threes still open, scoring on chance (7)
		// returns false with the threes alert; scoring on threes (3) passes this check.
		if (onesCount == 5 && !onesScored && category != 1) {
			if (show)
				showAlert(resources.getString(R.string.score_on_ones));
			return false;
		}
		if (twosCount == 5 && !twosScored && category != 2) {
			if (show)
				showAlert(resources.getString(R.string.score_on_twos));
			return false;
		}
		if (threesCount == 5 && !threesScored && category != 3) {
			if (show)
				showAlert(resources.getString(R.string.score_on_threes));
			return false;
		}
		if (foursCount == 5 && !foursScored && category != 4) {
			if (show)
				showAlert(resources.getString(R.string.score_on_fours));
			return false;
		}
		if (fivesCount == 5 && !fivesScored && category != 5) {
			if (show)
				showAlert(resources.getString(R.string.score_on_fives));
			return false;
		}
		if (sixesCount == 5 && !sixesScored && category != 6) {
			if (show)
				showAlert(resources.getString(R.string.score_on_sixes));
			return false;
		}
		// Reached only when every check has passed; the medal call runs each time a bonus is
		// granted.
		DiceUtils.awardMedal("medaldoubleyatzy", 0);
		return true;
	}

	/**
	 * Formats one entry for the possible-moves list: the score, the connector string and the
	 * category name, added only when the score is positive. Unlike categoryScore it ignores the
	 * double yatzy bonus and speaks nothing, so a listed value can differ from what a tap awards.
	 * Example: the roll 2,2,3,3,3 lists 25 for full house and 13 for three of a kind.
	 */
	private void addPossibleMove(int category, List<String> items) {
		int score = 0;
		// This default name is never shown on its own, because every case that yields a positive
		// score first sets its own name.
		String scoreString = resources.getString(R.string.vo_moves_ones);

		switch (category) {
		case 0:
			scoreString = resources.getString(R.string.vo_moves_ones);
			score += onesCount;
			break;
		case 1:
			scoreString = resources.getString(R.string.vo_moves_twos);
			score += twosCount * 2;
			break;
		case 2:
			scoreString = resources.getString(R.string.vo_moves_threes);
			score += threesCount * 3;
			break;
		case 3:
			scoreString = resources.getString(R.string.vo_moves_fours);
			score += foursCount * 4;
			break;
		case 4:
			scoreString = resources.getString(R.string.vo_moves_fives);
			score += fivesCount * 5;
			break;
		case 5:
			scoreString = resources.getString(R.string.vo_moves_sixes);
			score += sixesCount * 6;
			break;
		case 6:
			if (onesCount >= 3 || twosCount >= 3 || threesCount >= 3
					|| foursCount >= 3 || fivesCount >= 3 || sixesCount >= 3) {
				scoreString = resources.getString(R.string.vo_moves_three_of_a_kind);
				score += diceSum;
			}
			break;
		case 7:
			if (onesCount >= 4 || twosCount >= 4 || threesCount >= 4
					|| foursCount >= 4 || fivesCount >= 4 || sixesCount >= 4) {
				scoreString = resources.getString(R.string.vo_moves_four_of_a_kind);
				score += diceSum;
			}
			break;
		case 8:
			if ((onesCount == 3 || twosCount == 3 || threesCount == 3
					|| foursCount == 3 || fivesCount == 3 || sixesCount == 3)
					&& (onesCount == 2 || twosCount == 2 || threesCount == 2
							|| foursCount == 2 || fivesCount == 2 || sixesCount == 2)) {
				scoreString = resources.getString(R.string.vo_moves_house);
				score += 25;
			}
			break;
		case 9:
			if ((onesCount >= 1 && twosCount >= 1 && threesCount >= 1 && foursCount >= 1)
					|| (twosCount >= 1 && threesCount >= 1 && foursCount >= 1 && fivesCount >= 1)
					|| (threesCount >= 1 && foursCount >= 1 && fivesCount >= 1 && sixesCount >= 1)) {
				scoreString = resources.getString(R.string.vo_moves_sm_straight);
				score += 30;
			}
			break;
		case 10:
			if ((onesCount == 1 && twosCount == 1 && threesCount == 1
					&& foursCount == 1 && fivesCount == 1)
					|| (twosCount == 1 && threesCount == 1 && foursCount == 1
							&& fivesCount == 1 && sixesCount == 1)) {
				scoreString = resources.getString(R.string.vo_moves_lg_straight);
				score += 40;
			}
			break;
		case 11:
			if (onesCount >= 5 || twosCount >= 5 || threesCount >= 5
					|| foursCount >= 5 || fivesCount >= 5 || sixesCount >= 5) {
				scoreString = resources.getString(R.string.vo_moves_yatzy);
				score += 50;
			}
			break;
		case 12:
			scoreString = resources.getString(R.string.vo_moves_chance);
			score += diceSum;
			break;
		}

		if (score > 0) {
			String possibleMove = String.valueOf(score) + " ";
			possibleMove = possibleMove
					+ resources.getString(R.string.vo_moves_on) + " ";
			possibleMove = possibleMove + scoreString;
			items.add(possibleMove);
		}
	}

	/**
	 * Forgets the tentative choice without touching any view or total, so callers must revert or
	 * save it before calling this.
	 */
	private void clearPendingState() {
		pendingValue = null;
		pendingCategory = null;
		pendingExplanationButton = null;
		pendingScoreView = null;
		pendingButton = null;
		bonusGiven = false;
	}

	/**
	 * Unlocks the box of the tentative choice, restores its not-scored label and button
	 * background, and resets the bonus label if that choice had earned the bonus. It does nothing
	 * when no view is pending, and it leaves the pending numbers for undoTotals or updateTotals.
	 */
	private void revertPendingScore() {
		if (pendingExplanationButton != null) {
			pendingExplanationButton.setEnabled(true);
			pendingScoreView.setText(resources.getString(R.string.not_scored));
			pendingButton.setBackgroundResource(R.drawable.green_button);
			pendingButton.setEnabled(true);
			pendingExplanationButton = null;
			pendingScoreView = null;
			pendingButton = null;
			if (bonusGiven) {
				bonusGiven = false;
				bonusScore.setText("0");
			}
		}
	}

	/**
	 * Removes the tentative score from the total it was added to; the bonus label is left to
	 * revertPendingScore.
	 */
	private void undoTotals() {
		if (pendingCategory != null && pendingCategory <= 5) {
			int totalValue = Integer.parseInt(upperTotalScore.getText().toString());
			totalValue = totalValue - pendingValue;
			upperTotalScore.setText(String.valueOf(totalValue));
		} else if (pendingCategory != null) {
			int totalValue = Integer.parseInt(lowerTotalScore.getText().toString());
			totalValue = totalValue - pendingValue;
			lowerTotalScore.setText(String.valueOf(totalValue));
		}
	}

	/**
	 * Opens the double yatzy alert with the given message. As with the bonus dialog, a fresh
	 * dialog replaces the field, and its dismiss button is handled in onClick.
	 */
	private void showAlert(String message) {
		dialog = new Dialog(activity);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) dialog
				.findViewById(R.id.possible_moves_dismiss_button);
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);

		TextView textView = (TextView) dialog
				.findViewById(R.id.possible_moves_message);
		textView.setTypeface(app.fontGrobold);
		textView.setText(message);
		textView = (TextView) dialog.findViewById(R.id.possible_moves_title);
		textView.setTypeface(app.fontGrobold);
		textView.setText(resources.getString(R.string.yatzy_alert));

		dialog.show();
	}

	/**
	 * Makes the tentative choice permanent and returns the updated JSON; with nothing pending, the
	 * stored details are returned unchanged. The choice goes into its category's sheet slot and
	 * the matching saved total grows. The upper bonus is set to 35 only on the save that carries
	 * the saved upper total from below 63 to 63 or more, for example 60 plus 3.
	 */
	public String saveScoreSheet() {
		if (pendingCategory == null)
			return game.gameDetails;

		Integer[] scoreSheet = scoreData.getScoreSheet();
		scoreSheet[pendingCategory] = pendingValue;
		scoreData.getTotalScore();
		// The flags are updated at save time, not at tap time, so isDoubleYatzy only counts boxes
		// that have been saved.
		markCategoryScored(pendingCategory, pendingValue);
		if (pendingCategory <= 5) {
			int oldUpper = scoreData.getUpperScoreTotal();
			int newUpper = oldUpper + pendingValue;
			scoreData.setUpperScoreTotal(newUpper);
			if (oldUpper < 63 && newUpper >= 63)
				scoreData.setUpperBonus(35);
		} else {
			int newLower = scoreData.getLowerScoreTotal() + pendingValue;
			scoreData.setLowerScoreTotal(newLower);
		}
		scoreData.setScoreSheet(scoreSheet);
		clearPendingState();

		String json = null;
		ObjectMapper mapper;
		// Serializes the whole DTO with a fresh mapper and stores the text in the game. On an
		// exception the stack trace is printed, json stays null and game.gameDetails keeps its
		// previous text, while the pending state above is already cleared.
		try {
			mapper = new ObjectMapper();

			json = mapper.writeValueAsString(scoreData);
			game.gameDetails = json;

		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return json;
	}

	/**
	 * This unboxes pendingCategory, so it must only be called while a choice is pending.
	 */
	public int getPendingCategory() {
		return pendingCategory;
	}

	public int getLastScore() {
		return lastScore;
	}

	/**
	 * Returns true unless the yatzy box has been saved with a score other than 50. That box only
	 * ever scores 0 or 50, so false means it was scratched with 0.
	 */
	public boolean isYatzyResolved() {
		if (yatzyScored && yatzyPoints == 50) {
			return true;
		} else if (!yatzyScored)
			return true;
		else
			return false;
	}

	/**
	 * Builds two lists over the categories whose buttons are enabled, in sheet order. options
	 * names every open category, and possibleMoves holds only the ones that would score above
	 * zero, through addPossibleMove. A box chosen tentatively is disabled, so it is left out of
	 * both lists.
	 */
	public void showPossibleMoves() {
		List<String> possibleMoves = new ArrayList<String>();
		List<String> options = new ArrayList<String>();
		if (onesButton.isEnabled()) {
			options.add(resources.getString(R.string.vo_moves_ones));
			addPossibleMove(0, possibleMoves);
		}
		if (twosButton.isEnabled()) {
			options.add(resources.getString(R.string.vo_moves_twos));
			addPossibleMove(1, possibleMoves);
		}
		if (threesButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_threes));
			addPossibleMove(2, possibleMoves);
		}
		if (foursButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_fours));
			addPossibleMove(3, possibleMoves);
		}
		if (fivesButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_fives));
			addPossibleMove(4, possibleMoves);
		}
		if (sixesButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_sixes));
			addPossibleMove(5, possibleMoves);
		}
		if (threeKindButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_three_of_a_kind));
			addPossibleMove(6, possibleMoves);
		}
		if (fourKindButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_four_of_a_kind));
			addPossibleMove(7, possibleMoves);
		}
		if (fullHouseButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_house));
			addPossibleMove(8, possibleMoves);
		}
		if (smallStraightButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_sm_straight));
			addPossibleMove(9, possibleMoves);
		}
		if (largeStraightButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_lg_straight));
			addPossibleMove(10, possibleMoves);
		}
		if (yatzyButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_yatzy));
			addPossibleMove(11, possibleMoves);
		}
		if (chanceButton.isEnabled()){
			options.add(resources.getString(R.string.vo_moves_chance));
			addPossibleMove(12, possibleMoves);
		}
		
		scorecardCallback.onItemsUpdated(options);
		scorecardCallback.onItemsLoaded(possibleMoves);
	}

	/**
	 * Drops the tentative choice completely. The order is required: revertPendingScore needs the
	 * pending views, undoTotals needs pendingCategory and pendingValue, and clearPendingState
	 * wipes them, so it must run last.
	 */
	public void cancelPendingMove() {
		revertPendingScore();
		undoTotals();
		clearPendingState();
	}

	/**
	 * Stores the face counts of the new roll and derives the dice total; for example, counts
	 * (0,1,0,0,2,2) give 2 + 10 + 12 = 24. All scoring reads these fields, so this must be called
	 * before a category is tapped.
	 */
	public void setDice(int ones, int twos, int threes, int fours, int fives,
			int sixes) {
		onesCount = ones;
		twosCount = twos;
		threesCount = threes;
		foursCount = fours;
		fivesCount = fives;
		sixesCount = sixes;
		diceSum = onesCount * 1 + twosCount * 2 + threesCount * 3
				+ foursCount * 4 + fivesCount * 5 + sixesCount * 6;
	}

	/**
	 * Replaces the game whose details saveScoreSheet writes; the scoreData already loaded is not
	 * parsed again.
	 */
	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * Reports whether the current tentative upper choice crossed 63 in the displayed upper total.
	 */
	public boolean isBonusGiven() {
		return bonusGiven;
	}

	/**
	 * Disables every category button and its explanation twin; the bonus explanation button stays
	 * clickable.
	 */
	public void disableAllButtons() {
		onesExplanationButton.setEnabled(false);
		onesButton.setEnabled(false);
		twosExplanationButton.setEnabled(false);
		twosButton.setEnabled(false);
		threesExplanationButton.setEnabled(false);
		threesButton.setEnabled(false);
		foursExplanationButton.setEnabled(false);
		foursButton.setEnabled(false);
		fivesExplanationButton.setEnabled(false);
		fivesButton.setEnabled(false);
		sixesExplanationButton.setEnabled(false);
		sixesButton.setEnabled(false);
		threeKindExplanationButton.setEnabled(false);
		threeKindButton.setEnabled(false);
		fourKindExplanationButton.setEnabled(false);
		fourKindButton.setEnabled(false);
		fullHouseExplanationButton.setEnabled(false);
		fullHouseButton.setEnabled(false);
		smallStraightExplanationButton.setEnabled(false);
		smallStraightButton.setEnabled(false);
		largeStraightExplanationButton.setEnabled(false);
		largeStraightButton.setEnabled(false);
		yatzyExplanationButton.setEnabled(false);
		yatzyButton.setEnabled(false);
		chanceExplanationButton.setEnabled(false);
		chanceButton.setEnabled(false);
	}

	/**
	 * Re-enables each category whose saved sheet slot is null. A tentative choice is not in the
	 * sheet until saveScoreSheet runs, so its box is re-enabled here as well.
	 */
	public void enableUnscoredButtons() {
		Integer[] scoreSheet = scoreData.getScoreSheet();
		if (scoreSheet[0] == null) {
			onesExplanationButton.setEnabled(true);
			onesButton.setEnabled(true);
		}
		if (scoreSheet[1] == null) {
			twosExplanationButton.setEnabled(true);
			twosButton.setEnabled(true);
		}
		if (scoreSheet[2] == null) {
			threesExplanationButton.setEnabled(true);
			threesButton.setEnabled(true);
		}
		if (scoreSheet[3] == null) {
			foursExplanationButton.setEnabled(true);
			foursButton.setEnabled(true);
		}
		if (scoreSheet[4] == null) {
			fivesExplanationButton.setEnabled(true);
			fivesButton.setEnabled(true);
		}
		if (scoreSheet[5] == null) {
			sixesExplanationButton.setEnabled(true);
			sixesButton.setEnabled(true);
		}
		if (scoreSheet[6] == null) {
			threeKindExplanationButton.setEnabled(true);
			threeKindButton.setEnabled(true);
		}
		if (scoreSheet[7] == null) {
			fourKindExplanationButton.setEnabled(true);
			fourKindButton.setEnabled(true);
		}
		if (scoreSheet[8] == null) {
			fullHouseExplanationButton.setEnabled(true);
			fullHouseButton.setEnabled(true);
		}
		if (scoreSheet[9] == null) {
			smallStraightExplanationButton.setEnabled(true);
			smallStraightButton.setEnabled(true);
		}
		if (scoreSheet[10] == null) {
			largeStraightExplanationButton.setEnabled(true);
			largeStraightButton.setEnabled(true);
		}
		if (scoreSheet[11] == null) {
			yatzyExplanationButton.setEnabled(true);
			yatzyButton.setEnabled(true);
		}
		if (scoreSheet[12] == null) {
			chanceExplanationButton.setEnabled(true);
			chanceButton.setEnabled(true);
		}
	}
}
