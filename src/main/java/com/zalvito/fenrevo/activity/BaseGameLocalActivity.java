package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.widget.AutoResizeTextView;

import app.talnorio.TalnorioScorecardFragment;
import app.talnorio.PracticeScoreboardFragment;
import requests.GameRequests;

/**
 * Base screen for a local (pass-and-play practice) game: no opponent and no server. The subclass
 * sets app, game, fragmentArgs, handler and the listeners in onCreate, then calls setupViews and
 * restoreLocalGame; the rules come in through the abstract hooks. A roll is prepareRoll then
 * animateRoll, and is saved to the provider as it stands; holding the dice commits them
 * (commitHeldDice) and ends the turn, as does saveGameTask after a lost turn (resetTurn): the
 * round score goes into the total, the game is stored through GameRequests and onGameAdvance moves
 * on or ends the game.
 */
public abstract class BaseGameLocalActivity extends DataDroidActivity implements View.OnClickListener,
		RequestManager.RequestListener {

	FenreVoApplication app;
	Game game;
	Resources resources;
	Handler handler;
	LayoutInflater layoutInflater;
	SharedPreferences preferences;
	/** The launching bundle: the game under the game key, the next game's id under gameid. */
	Bundle fragmentArgs;
	long nextGameId = 0;
	RequestManager.RequestListener requestListener;
	View.OnClickListener clickListener;

	AutoResizeTextView rollButton;
	AutoResizeTextView holdButton;
	AutoResizeTextView possibleMovesButton;
	Button openSpotsButton;
	Button secondaryButton;
	TextView statusText;
	Dialog possibleMovesDialog;
	Dialog helpDialog;
	RelativeLayout mainContainer;
	RelativeLayout bonusRollLayout;
	ImageView bonusRollAvailableImage;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	MediaPlayer rollingDicePlayer;

	/** The practice scoreboard: this device's total, round and current round score. */
	PracticeScoreboardFragment scoreboardFragment;
	/** The Talnorio scorecard, set by the Talnorio screen only. */
	TalnorioScorecardFragment scoreboardCallback;

	/** This device plays the user-started side while true. */
	boolean isRolling = false;
	/** Rolls made this turn. */
	int rollCount = 0;
	/** The score of the turn so far, added to the total when the turn ends. */
	int roundScore = 0;
	/** A bonus earned by this turn on top of roundScore (Yatzy's upper bonus). */
	int turnScore = 0;
	boolean bonusRollPending = false;
	boolean bonusRollUsed = false;
	/**
	 * Set when a turn has ended and cleared by the next roll: a lost turn may be reset more than
	 * once (Farkle resets it in prepareRoll and again in animateRoll), and it ends only once.
	 */
	boolean turnOver = false;
	/** Set while restoring; the bonus-roll layout is shown after the next layout pass. */
	boolean pendingLayoutChange = false;

	/** What is read out after a roll (the dice values and hints the subclass appends). */
	StringBuilder speechBuilder;
	String announcementText;
	String nextAnnouncementText;

	final Runnable speakTitleTask = new Runnable() {
		@Override
		public void run() {
			speak(announcementText, TextToSpeech.QUEUE_FLUSH);
		}
	};

	final Runnable speakOutcomeTask = new Runnable() {
		@Override
		public void run() {
			speak(announcementText, TextToSpeech.QUEUE_ADD);
		}
	};

	final Runnable speakNextTask = new Runnable() {
		@Override
		public void run() {
			speak(nextAnnouncementText, TextToSpeech.QUEUE_ADD);
		}
	};

	private final Runnable speakRollTask = new Runnable() {
		@Override
		public void run() {
			speak(speechBuilder.toString(), TextToSpeech.QUEUE_FLUSH);
		}
	};

	final Runnable startRoundTask = new Runnable() {
		@Override
		public void run() {
			startNewRound();
		}
	};

	final Runnable finishRollTask = new Runnable() {
		@Override
		public void run() {
			finishRollAnimation();
		}
	};

	final Runnable showRollResultTask = new Runnable() {
		@Override
		public void run() {
			showRollResult();
		}
	};

	final Runnable enableRollTask = new Runnable() {
		@Override
		public void run() {
			enableRollButtons();
		}
	};

	/** Ends the turn with the round score as it stands (posted by resetTurn after a lost turn). */
	final Runnable saveGameTask = new Runnable() {
		@Override
		public void run() {
			saveGame();
		}
	};

	/** Restores a turn left mid-way (game.localSave); hold is enabled before, the subclass may disable it. */
	protected abstract void loadLocalState();

	/** Creates the screen's sound players. */
	protected abstract void initGameViews();

	protected abstract void showScoreExplanation(View view);

	protected abstract void startNewRound();

	/** Runs when the screen is paused. */
	protected abstract void saveGameState();

	/** A lost turn: schedules startRoundTask, finishRollTask and saveGameTask as the game needs. */
	protected abstract void resetTurn();

	protected abstract void finishRollAnimation();

	/** Runs after each turn has been stored: the next round, or the end of the game. */
	protected abstract void onGameAdvance();

	/** The game's details as stored with the game; called once per turn. */
	protected abstract String buildGameDetails();

	protected abstract void showRollResult();

	protected abstract void animateRoll();

	/** The held dice become the turn's score. */
	protected abstract void commitHeldDice();

	protected abstract void prepareBonusRoll();

	protected abstract void toggleDie(int die);

	protected abstract void showPossibleMoves();

	protected abstract void showOpenSpots();

	/** Rolls the dice and scores them. */
	protected abstract void prepareRoll();

	private void speak(String text, int queueMode) {
		if (app.talkBackOn && text != null && text.length() > 0) {
			app.tts.speak(text, queueMode, null, null);
		}
	}

	/**
	 * Finds the views every local screen has, adds the scoreboard and creates the sounds. app,
	 * game and fragmentArgs must be set first.
	 */
	protected void setupViews(Bundle savedInstanceState) {
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (pendingLayoutChange) {
					pendingLayoutChange = false;
					showBonusRollLayout();
				}
			}
		});
		rollButton = (AutoResizeTextView) findViewById(R.id.button_roll);
		rollButton.setTypeface(app.fontGrobold);
		rollButton.setOnClickListener(this);
		holdButton = (AutoResizeTextView) findViewById(R.id.button_hold);
		holdButton.setTypeface(app.fontGrobold);
		holdButton.setEnabled(false);
		holdButton.setOnClickListener(this);
		// Pig and 1-4-24 have no possible-moves button.
		possibleMovesButton = (AutoResizeTextView) findViewById(R.id.button_possible_moves);
		if (possibleMovesButton != null) {
			possibleMovesButton.setTypeface(app.fontGrobold);
			possibleMovesButton.setOnClickListener(this);
		}
		openSpotsButton = (Button) findViewById(R.id.button_open_spots);
		if (openSpotsButton != null && app.talkBackOn) {
			openSpotsButton.setVisibility(View.VISIBLE);
			openSpotsButton.setOnClickListener(this);
		}
		bonusRollLayout = (RelativeLayout) findViewById(R.id.use_bonus_roll_layout);
		if (bonusRollLayout != null) {
			bonusRollLayout.setVisibility(View.GONE);
			findViewById(R.id.use_bonus_roll_button).setOnClickListener(this);
			findViewById(R.id.no_bonus_roll_button).setOnClickListener(this);
		}
		bonusRollAvailableImage = (ImageView) findViewById(R.id.bonus_roll_available_image);
		if (bonusRollAvailableImage != null && !game.bonusGame) {
			bonusRollAvailableImage.setVisibility(View.INVISIBLE);
		}
		if (scoreboardFragment == null && getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment_container) instanceof PracticeScoreboardFragment) {
			scoreboardFragment = (PracticeScoreboardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment_container);
		}
		if (findViewById(R.id.scoreboard_fragment_container) != null && scoreboardFragment == null) {
			scoreboardFragment = new PracticeScoreboardFragment();
			scoreboardFragment.setArguments(fragmentArgs);
			getSupportFragmentManager().beginTransaction().add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
		}
		speechBuilder = new StringBuilder();
		initGameViews();
	}

	/**
	 * A turn left mid-way (game.localSave, written by each roll) comes back through
	 * loadLocalState; otherwise the turn starts with no rolls.
	 */
	protected void restoreLocalGame() {
		if (game.localSave) {
			holdButton.setEnabled(true);
			loadLocalState();
		}
		else {
			game.numRolls = 0;
		}
	}

	protected void disableRollButtons() {
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
	}

	protected void enableRollButtons() {
		rollButton.setEnabled(true);
		holdButton.setEnabled(true);
	}

	/**
	 * Both buttons stay disabled until the subclass enables them again (enableRollTask, a
	 * selection, the roll label). rollCount goes up after prepareRoll and animateRoll, so they
	 * see the number of earlier rolls.
	 */
	protected void rollDice() {
		if (app.soundOn) {
			try {
				rollingDicePlayer.start();
			}
			catch (Exception e) {
			}
		}
		disableRollButtons();
		turnOver = false;
		speechBuilder.setLength(0);
		prepareRoll();
		animateRoll();
		rollCount++;
		if (game.gameKind.equalsIgnoreCase("Talnorio") || game.gameKind.equalsIgnoreCase("Yatzy")) {
			handler.postDelayed(speakRollTask, 1500);
		}
		else {
			handler.postDelayed(speakRollTask, 1000);
		}
		syncRoll();
	}

	/** Saves the turn as it stands (dice, roll detail, round score) so it survives leaving. */
	private void syncRoll() {
		Request r = GameRequests.syncRollRequest(game);
		requestManager.execute(r, requestListener);
		pendingRequests.add(r);
	}

	protected void holdTurn() {
		disableRollButtons();
		commitHeldDice();
		saveGame();
	}

	/**
	 * Ends the turn, once: the round score (and turnScore) goes into the total, the details are
	 * rebuilt, the game is stored and onGameAdvance moves on.
	 */
	protected void saveGame() {
		if (turnOver) {
			return;
		}
		turnOver = true;
		game.myTotalScore = game.myTotalScore + roundScore + turnScore;
		game.myLastRoundScore = roundScore;
		turnScore = 0;
		bonusRollPending = false;
		bonusRollUsed = false;
		game.gameDetails = buildGameDetails();
		scoreboardFragment.updateTotalScore(game);
		syncGame();
		// The next turn starts with rolling allowed; onGameAdvance disables it when the game ends.
		rollButton.setEnabled(true);
		onGameAdvance();
	}

	/** Stores the game in the provider: totals, round, details; the turn in progress is cleared. */
	protected void syncGame() {
		Request r = GameRequests.gameDetailsRequest(game);
		requestManager.execute(r, requestListener);
		pendingRequests.add(r);
	}

	/** Offers the bonus roll after a lost roll in a bonus game. */
	protected void showBonusRollLayout() {
		disableRollButtons();
		bonusRollLayout.setVisibility(View.VISIBLE);
	}

	private void useBonusRoll() {
		bonusRollLayout.setVisibility(View.GONE);
		bonusRollUsed = true;
		bonusRollPending = true;
		game.usedBonusRoll = true;
		game.myBonusRolls = 1;
		prepareBonusRoll();
		requestBonusRoll();
	}

	/** Declining the bonus roll loses the turn. */
	private void skipBonusRoll() {
		bonusRollLayout.setVisibility(View.GONE);
		roundScore = 0;
		game.myLastRoundScore = 0;
		resetTurn();
	}

	private void requestBonusRoll() {
		Request r = GameRequests.bonusRollRequest(game);
		requestManager.execute(r, requestListener);
		pendingRequests.add(r);
	}

	protected void showHelp(String topic) {
		helpDialog = new Dialog(this);
		helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		helpDialog.setContentView(R.layout.dialog_help_webview);
		WebView helpWebView = (WebView) helpDialog.findViewById(R.id.dialogHelpWebview);
		helpWebView.loadUrl("https://help.example/help/droid/" + app.language + "/" + topic + ".htm");
		helpWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		helpDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_roll:
			if (rollButton.isEnabled()) {
				rollDice();
			}
			break;
		case R.id.button_hold:
			if (holdButton.isEnabled()) {
				holdTurn();
			}
			break;
		case R.id.button_roll_bonus:
			if (v.isEnabled()) {
				game.usedBonusRoll = true;
				prepareBonusRoll();
				rollDice();
				requestBonusRoll();
			}
			break;
		case R.id.dice_1:
			toggleDie(1);
			break;
		case R.id.dice_2:
			toggleDie(2);
			break;
		case R.id.dice_3:
			toggleDie(3);
			break;
		case R.id.dice_4:
			toggleDie(4);
			break;
		case R.id.dice_5:
			toggleDie(5);
			break;
		case R.id.dice_6:
			toggleDie(6);
			break;
		case R.id.score_explanation_button:
		case R.id.your_score_button:
			showScoreExplanation((View) v.getParent());
			break;
		case R.id.button_possible_moves:
			showPossibleMoves();
			break;
		case R.id.possible_moves_dismiss_button:
			possibleMovesDialog.dismiss();
			break;
		case R.id.button_open_spots:
			showOpenSpots();
			break;
		case R.id.use_bonus_roll_button:
			useBonusRoll();
			break;
		case R.id.no_bonus_roll_button:
			skipBonusRoll();
			break;
		case R.id.button_farkle_rules:
			showHelp("farkle");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		pendingRequests.remove(request);
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		pendingRequests.remove(request);
	}

	@Override
	public void onRequestDataError(Request request) {
		pendingRequests.remove(request);
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		pendingRequests.remove(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rollingDicePlayer = MediaPlayer.create(this, R.raw.rolling_dice);
		// Requests that ended while paused are delivered now; running ones get this screen back.
		for (int i = 0; i < pendingRequests.size(); i++) {
			Request r = pendingRequests.get(i);
			if (requestManager.isRequestInProgress(r)) {
				requestManager.addRequestListener(this, r);
			}
			else {
				requestManager.callListenerWithCachedData(this, r);
				--i;
				pendingRequests.remove(r);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		if (!pendingRequests.isEmpty()) {
			requestManager.removeRequestListener(this);
		}
		saveGameState();
		try {
			rollingDicePlayer.release();
		}
		catch (Exception e) {
		}
	}
}
