/*
 * Runs the shared screen logic for a two-player dice game and leaves game-specific dice handling
 * to subclasses through the abstract hooks at the end. initViews builds the screen from the loaded
 * game, its kind, the bonus flag and the gold and ad settings. Roll and hold clicks send requests
 * through the request manager, and every result comes back to onRequestFinished, which dispatches
 * on the request type. A play result goes to handlePlayResponse, and a refresh result goes to
 * startTurn. While it is the opponent's turn, refreshRunnable polls every 20 seconds. The game,
 * gameId, requestPending, pendingRequests and the handler are shared by all these paths, and
 * onPause clears the handler.
 */
package com.zalvito.fenrevo.activity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseError;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.widget.AutoResizeTextView;

import app.talnorio.TalnorioScorecardFragment;
import app.talnorio.VersusScoreboardFragment;
import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import requests.GameRequests;

import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.guru.common.DisposableMap;

/**
 * Each request is sent with either the requestListener field or this, so both can receive results.
 * onPause detaches only this from the request manager. Clicks from the screen and from every
 * dialog built here go to the single onClick switch.
 */
public abstract class BaseGameActivity extends DataDroidActivity implements
		View.OnClickListener, RequestManager.RequestListener, AdapterView.OnItemClickListener, CompletionListener {

	// @formatter:off
	private static final String			TAG = BaseGameActivity.class.getSimpleName();
	/**
	 * Ad unit passed to RewardedAd.load in loadInterstitialAd.
	 */
	private static final String			AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	{
		new DisposableMap();
	}

	/**
	 * Default shared preferences, set in onCreate; shareWin reads the stored username from them.
	 */
	SharedPreferences 					prefs;
	View 								fireworkView;
	TextView 							fireworkGoldText;
	TextView							fireworkScoreText;
	/**
	 * Text spoken by speakRollRunnable. rollDice empties it before calling onRollAction, so only
	 * what is appended during that roll is spoken.
	 */
	StringBuilder 						speechBuilder;

	/**
	 * Stays null for Pig and 1-4-24, because initViews only looks it up for the other kinds.
	 */
	TextView							possibleMovesButton;
	Button 								openSpotsButton;
	MediaPlayer							rollingDiceSound;
	MediaPlayer							coinsSound;
	MediaPlayer							fireworkSound;

	Dialog 								acceptGameDialog;
	Dialog 								possibleMovesDialog;
	Dialog 								serverBusyDialog;
	Dialog 								rejectedGameDialog;
	Dialog 								roundPlayedDialog;
	Dialog 								scorecardDialog;
	Dialog 								youSurrenderedDialog;
	Dialog 								theySurrenderedDialog;
	Dialog 								warningDialog;
	Dialog 								helpDialog;
	Dialog 								watchVideoDialog;

	Dialog 								noNetworkDialog;
	Dialog 								submitLastRollDialog;
	VersusScoreboardFragment 			scoreboardFragment;
	TalnorioScorecardFragment 			helperFragment;
	Bundle 								fragmentArgs;
	Game 								game;
	/**
	 * Points of the current round. holdScore and submitScore add it to myTotalScore. A non-final
	 * 200 play response and declineBonusRoll reset it to 0.
	 */
	int 								roundScore = 0;
	Animation 							fadeInAnimation;
	Animation 							fadeOutAnimation;
	Animation 							celebrationAnimation;
	/**
	 * True while an invite, turn, round, reject or acknowledge request is outstanding;
	 * onBackPressed ignores the back key while it is set. The three error callbacks clear it, and
	 * so do the onRequestFinished branches for types 8, 10, 11, 12 and 13.
	 */
	boolean 							requestPending = false;
	/**
	 * Set in handleGameStatus when the game status is NEW.
	 */
	boolean 							isStarter = false;
	/**
	 * Set by openChat and onComplete and cleared at the end of onResume. While it, ignoreFinish or
	 * shareInProgress is true, onPause does not finish the activity.
	 */
	boolean 							leavingForChat = false;
	boolean 							ignoreFinish = false;
	/**
	 * True from the start of shareWin until the share callback reports success, cancel or error,
	 * so the share screen can cover this activity without ending it.
	 */
	boolean 							shareInProgress = false;
	/**
	 * Reset to 0 when my turn starts in startTurn, and raised by one for each roll result that
	 * onRollResult handles.
	 */
	int 								rollCount = 0;
	/**
	 * Game id taken from play, reject, refresh and other responses; the next-game button and auto
	 * advance pass it to loadGameById. A value of 0 makes updateNextGameButton skip the next-game
	 * path and only consider the video prompt.
	 */
	long 								gameId = 0L;
	/**
	 * Extra points that holdScore adds to myTotalScore together with roundScore. holdScore then
	 * zeroes it, so each amount counts once.
	 */
	int 								pendingBonusPoints = 0;
	Context 							context;
	ImageView 							closeScorecardButton;
	TextView 							dialogTitle;
	Button 								dismissButton;
	LinearLayout 						progressLayout;
	TextView 							sendingText;
	/**
	 * Request saved when a type 8, 10 or 11 request fails with status -1; the try-again button
	 * executes it again.
	 */
	Request 							lastFailedRequest;
	/**
	 * Set in onPause. onResume uses it to run one refresh when it is not my turn, then clears it.
	 */
	boolean 							resumedFromPause = false;
	int 								theirRoundIndex = 0;
	/**
	 * Set by announceBonusRoll, deductGold and restoreLocalState. Cleared when a play response
	 * arrives and when the bonus roll is declined.
	 */
	boolean 							bonusRollPending = false;
	/**
	 * Read by the global layout listener from initViews: on the next layout pass while it is true,
	 * the listener clears it, disables the roll buttons and announces the bonus roll.
	 */
	boolean 							pendingLayoutUpdate = false;
	/**
	 * Set TRUE in initViews when app.musicOn is set or app.lastAdTime is above 0, and set back to
	 * FALSE when the countdown finishes. While it is TRUE, deductGold keeps the gold count and
	 * useBonusRoll leaves myBonusRolls alone. Only a FALSE value lets the banner ad branch run.
	 */
	Boolean 							unlimitedActive = Boolean.FALSE;

	ViewGroup 							facebookButton;

	TextView 							goldTotalText;
	TextView 							unlimitedTimerText;
	View 								goldTotalLayout;
	View 								unlimitedGoldLayout;

	Button 								playGameButton;
	Button 								rejectGameButton;
	RelativeLayout 						useBonusRollButton;
	AutoResizeTextView 					noBonusRollButton;
	Button 								nextGameButton;
	Button 								rejectedOkButton;
	Button 								tryAgainButton;
	Button 								okNoNetworkButton;
	Button 								resubmitButton;
	Button 								submitLaterButton;
	Button 								okSubmitRollButton;
	Button 								youSurrenderedOkButton;
	Button 								theySurrenderedOkButton;
	Button 								rematchButton;
	TextView 							noWatchVideoText;

	Button 								warningDismissButton;
	Button 								okWatchVideoButton;
	Button 								roundPlayedOkButton;

	ImageView 							chatReceivedImage;
	ImageView 							closeResultImage;
	AutoResizeTextView 					rollButton;
	AutoResizeTextView 					holdButton;

	Resources							resources;
	CallbackManager						callbackManager;

	/**
	 * Shared text for speakMessageRunnable, which reads it only when it runs. Any write made
	 * before a posted delay elapses therefore changes what is spoken.
	 */
	String 								speechText;
	String 								voiceText;
	/**
	 * Target of every delayed step in this class. onPause, onBackPressed, notifReceiver and the
	 * final-round play response call removeCallbacksAndMessages(null), which cancels all of them
	 * at once, including a pending 20-second poll.
	 */
	Handler 							handler;
	LayoutInflater 						layoutInflater;
	View.OnClickListener				clickListener;
	FenreVoApplication				app;
	ImageView 							bonusRollImage;
	RelativeLayout 						bonusRollButtonLayout;
	RelativeLayout 						mainContainer;
	RelativeLayout 						useBonusRollLayout;
	RequestManager.RequestListener					requestListener;

	Dialog 								lostDialog;
	Dialog 								tiedDialog;
	Dialog 								wonDialog;

	private WebView 					helpWebView;
	private Dialog 						eventDialog;
	private Button 						eventCloseButton;
	/**
	 * Loaded rewarded ad, despite the field name. It is null until a load succeeds and is set back
	 * to null on a load failure; showVideoPrompt offers the video only when it is non-null.
	 */
	private RewardedAd 						interstitialAd;
	// @formatter:on

	final Runnable 						startRollRunnable=new Runnable() {
		public void run() {
			onFiveOfKindBonus();
		}
	};
	final Runnable 						sendStatusRunnable=new Runnable() {
		public void run() {
			sendGameStatus();
		}
	};
	final Runnable 						enableButtonsRunnable=new Runnable() {
		public void run() {
			enableRollButtons();
		}
	};
	final Runnable						speakStatusRunnable=new Runnable() {
		public void run() {
			onAnimationsDone();
		}
	};

	/**
	 * Polls the server only while it is not my turn. handlePlayResponse and a type 14 result that
	 * is still the opponent's turn post it with a 20000 ms delay, and notifReceiver posts it at
	 * once. Those posts form the polling loop that runs until the server reports my turn.
	 */
	final Runnable    					refreshRunnable=new Runnable() {
		public void run() {
			if (!game.myTurn)
				refreshGame();
		}
	};
	/**
	 * Not posted in this class; when run, it defers to the subclass's onRoundHook.
	 */
	final Runnable 						resetTurnRunnable=new Runnable() {
		public void run() {
			onRoundHook();
		}
	};
	/**
	 * QUEUE_FLUSH drops anything already queued, so the roll description replaces older speech.
	 * The four-argument speak only exists from API 21, which is why older devices take the
	 * three-argument call.
	 */
	final Runnable 						speakRollRunnable=new Runnable() {
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(speechBuilder.toString(),
							TextToSpeech.QUEUE_FLUSH, null, null);
				} else {
					// noinspection deprecation
					app.tts.speak(speechBuilder.toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	};
	/**
	 * Speaks speechText as it is when the runnable runs, and only when talkback is on in the app
	 * settings. Like the roll runnable, it flushes the speech queue first.
	 */
	final Runnable 						speakMessageRunnable=new Runnable() {
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null,
							null);
				} else {
					// noinspection deprecation
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	};

	/**
	 * Posted 500 ms after a play result when auto advance is on, so the next game opens without a
	 * tap.
	 */
	final Runnable 						loadGameRunnable=new Runnable() {
		public void run() {
			loadGameById(gameId);
		}
	};

	/**
	 * Uses QUEUE_ADD, so voiceText is spoken after the current utterance instead of cutting it
	 * off.
	 */
	final Runnable 						speakVoiceRunnable=new Runnable() {
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(voiceText, TextToSpeech.QUEUE_ADD, null, null);
				} else {
					// noinspection deprecation
					app.tts.speak(voiceText, TextToSpeech.QUEUE_ADD, null);
				}
			}
		}
	};

	/**
	 * The panel starts below the container, and animating y to the container height minus the
	 * panel height puts its bottom edge on the container's bottom. For example, with a 1200 px
	 * container and a 300 px panel, the target y is 900. The button is made clickable first so the
	 * panel can be used as soon as it slides in.
	 */
	final Runnable 						showBonusRollRunnable=new Runnable() {
		public void run() {
			// slide the bonus roll panel up from the bottom
			useBonusRollButton.setClickable(true);
			useBonusRollLayout.setVisibility(View.VISIBLE);
			useBonusRollLayout.animate().setDuration(600);
			int endHeight = mainContainer.getHeight()
					- useBonusRollLayout.getHeight();
			useBonusRollLayout.animate().y(endHeight);
		}
	};
	/**
	 * Shows the event dialog with a coin sound if sound is on, then schedules dismissEventRunnable
	 * 3000 ms later. Exceptions from showing are swallowed, so a failure only skips the event.
	 */
	final Runnable 						showEventRunnable = new Runnable() {
		public void run() {
			try {
				eventDialog.show();
				if (app.soundOn) {
					coinsSound.start();
				}
				handler.postDelayed(dismissEventRunnable, 3000);

			} catch (Exception e) {
			}
		}
	};
	final Runnable 						dismissEventRunnable = new Runnable() {
		public void run() {
			try {
				eventDialog.dismiss();
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Runs 3000 ms after fireworkRunnable: it stops and hides the animation, then adds one gold
	 * through awardGold.
	 */
	final Runnable hideFireworkRunnable = new Runnable() {
		@Override
		public void run() {
			fireworkView.clearAnimation();
			fireworkView.setVisibility(View.INVISIBLE);
			awardGold();
		}
	};
	/**
	 * Animation and sound each depend on their own settings, but numBonusRollAwarded is set to 1
	 * and the gold award is scheduled either way.
	 */
	final Runnable fireworkRunnable = new Runnable() {
		@Override
		public void run() {
			if (app.celebrationAnimationOn) {
				fireworkView.setVisibility(View.VISIBLE);
				fireworkView.startAnimation(celebrationAnimation);
			}
			if (app.soundOn) {
				fireworkSound.start();
			}
			game.numBonusRollAwarded = 1;
			handler.postDelayed(hideFireworkRunnable, 3000);
		}
	};
	/**
	 * Registered in onResume and unregistered in onPause and onDestroy, so it only acts while the
	 * screen is in front. On a "notif.received" broadcast it plays the dice sound if sound is on,
	 * cancels every pending handler step and refreshes at once instead of waiting for the next
	 * poll.
	 */
	private BroadcastReceiver notifReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().contentEquals("notif.received")) {
				intent.getStringExtra("title");
				if (app.soundOn) {
					try {
						rollingDiceSound.start();
					} catch (Exception e) {
					}
				}
				handler.removeCallbacksAndMessages(null);
				handler.post(refreshRunnable);
			}
		}
	};

	/**
	 * Adds exactly one gold, shows the new total and switches the text to the positive colour once
	 * the total is above 0.
	 */
	private void awardGold(){
		app.gold = app.gold + 1;
		goldTotalText.setText(app.gold.toString());
		if (app.gold > 0) {
			goldTotalText.setTextColor(getResources().getColor(R.color.yatzy));
		}
	}

	/**
	 * Same as awardGold, but adds a caller-given amount; shareWin uses it to add 2 after a
	 * successful share.
	 */
	private void addGold(int amount){
		app.gold = app.gold + amount;
		goldTotalText.setText(app.gold.toString());
		if (app.gold > 0) {
			goldTotalText.setTextColor(getResources().getColor(R.color.yatzy));
		}
	}

	/**
	 * Only clears requestPending and drops the request from pendingRequests, so a data error
	 * leaves the screen as it was.
	 */
	@Override
	public void onRequestDataError(Request request) {
		requestPending = false;
		if (pendingRequests.contains(request)) {
			pendingRequests.remove(request);
		}
	}

	/**
	 * Maps the HTTP status of a play request. 409 disables the buttons and offers a resubmit. 403
	 * means the round was already played. 406 and 400 only move on to the next game. A 200 on a
	 * FINISHED or FINISHED_REVIEW game ends the game locally. Any other 200 hands the turn to the
	 * opponent, zeroes this round's scores and starts polling after 20 s.
	 */
	protected void handlePlayResponse(int responseCode) {
		switch (responseCode) {
			case HttpURLConnection.HTTP_CONFLICT:
				disableRollButtons();
				showServerBusyDialog();
				break;
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
				updateNextGameButton();
				break;
			case HttpURLConnection.HTTP_OK:
				if ((game.status.equalsIgnoreCase("FINISHED"))
						|| game.status.equalsIgnoreCase("FINISHED_REVIEW")) {// this is the last round
					game.myTurn = true;
					handler.removeCallbacksAndMessages(null);
					rollButton.setVisibility(View.VISIBLE);
					onCountdown(4);
					onGameFinished();

				} else {
					// The waiting animation and the 4-tick countdown start before myTurn is
					// cleared. onRoundReset therefore sees myTurn false and myBonusRolls at 0.
					scoreboardFragment.showWaitingAnimation();
					onCountdown(4);
					game.myTurn = false;
					game.myBonusRolls = 0;
					onRoundReset();
					if (!game.myTurn) {
						handler.postDelayed(refreshRunnable, 20000);
					}
					game.myLastRoundScore = 0;
					roundScore = 0;
					updateNextGameButton();
				}
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				updateNextGameButton();
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				disableRollButtons();
				showRoundPlayedDialog();
				updateNextGameButton();
				break;

		}

	}

	/**
	 * Does nothing unless game.myTurn is true. For ACTIVE, roll is enabled and hold stays disabled
	 * until a roll is made. For the finished statuses, the game-over hook runs and roundCount then
	 * goes up by one. The two surrender statuses fall through without a change.
	 */
	protected void startTurn() {
		if (game.myTurn) {
			hideNextGameButton();
			onDiceCleared();
			rollCount = 0;
			List<String> friendNames = app.friendNames;
			if ((friendNames != null)) {

				// The chat badge is shown and announced 250 ms later when app.friendNames contains
				// the opponent's id written as a decimal string.
				if (friendNames.size()>0&&app.friendNames
						.contains(String.valueOf(game.theirUserID))) {
					chatReceivedImage.setVisibility(View.VISIBLE);
					speechText=resources.getString(R.string.chat_received);
					handler.postDelayed(speakMessageRunnable,250);
				}

			}
			if (game.status.equalsIgnoreCase("ACTIVE")) {
				rollButton.setEnabled(true);
				holdButton.setEnabled(false);
				onRoundStarted();
				if (game.bonusGame)
					bonusRollImage.setVisibility(View.VISIBLE);

			} else if ((game.status.equalsIgnoreCase("FINISHED"))
					|| game.status.equalsIgnoreCase("FINISHED_REVIEW")) {
				onGameOverWithDialog();
				game.roundCount = game.roundCount + 1;

			} else if (game.status.equalsIgnoreCase("SURRENDERED_OLD")) {
			} else if (game.status.equalsIgnoreCase("SURRENDERED_YOU")) {
			}

		}

	}

	/**
	 * Reads the game from the response bundle into a local variable, leaving the field untouched.
	 * A practice game with an opponent name opens the computer variant. Other practice games open
	 * the local variant, a named tournament opens the tournament variant, and everything else
	 * opens the online variant. Talnorio has no computer variant. The whole bundle is passed on
	 * under the game extra key, and this activity finishes. An unknown kind starts nothing and
	 * only hides the next-game button.
	 */
	protected void openGame(Bundle responseData) {
		Game game = responseData
				.getParcelable("com.zalvito.fenrevo.data.extra.game");
		if (game.gameKind.equalsIgnoreCase("Pig")) {
			Intent gameIntent;

			if (game.practiceGame && game.theirUsername != null) {
				gameIntent = new Intent(this, PigGameComputerActivity.class);

			} else if (game.practiceGame) {
				gameIntent = new Intent(this, PigGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this, PigTournamentActivity.class);

			} else {
				gameIntent = new Intent(this, PigGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();

		} else if (game.gameKind.equalsIgnoreCase("Farkle")) {
			Intent gameIntent;

			if (game.practiceGame && game.theirUsername != null) {
				gameIntent = new Intent(this, FarkleGameComputerActivity.class);

			} else if (game.practiceGame) {
				gameIntent = new Intent(this, FarkleGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this, FarkleTournamentActivity.class);

			} else {
				gameIntent = new Intent(this, FarkleGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();

		} else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
			Intent gameIntent;
			if (game.practiceGame && game.theirUsername != null) {
				gameIntent = new Intent(this, YatzyGameComputerActivity.class);

			} else if (game.practiceGame) {
				gameIntent = new Intent(this, YatzyGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this, YatzyTournamentActivity.class);

			} else {
				gameIntent = new Intent(this, YatzyGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();
		} else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			Intent gameIntent;
			if (game.practiceGame) {
				gameIntent = new Intent(this, TalnorioGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this, TalnorioTournamentActivity.class);

			} else {
				gameIntent = new Intent(this, TalnorioGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);

			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();
		} else if (game.gameKind.equalsIgnoreCase("Threes")) {
			Intent gameIntent;
			if (game.practiceGame && game.theirUsername != null) {
				gameIntent = new Intent(this, ThreesGameComputerActivity.class);

			} else if (game.practiceGame) {
				gameIntent = new Intent(this, ThreesGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this, ThreesTournamentActivity.class);

			} else {
				gameIntent = new Intent(this, ThreesGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);

			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();
		} else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
			Intent gameIntent;
			if (game.practiceGame && game.theirUsername != null) {
				gameIntent = new Intent(this,
						OneFourTwentyFourGameComputerActivity.class);

			} else if (game.practiceGame) {
				gameIntent = new Intent(this,
						OneFourTwentyFourGameLocalActivity.class);

			} else if (game.tournamentName != null) {
				gameIntent = new Intent(this,
						OneFourTwentyFourTournamentActivity.class);

			} else {
				gameIntent = new Intent(this,
						OneFourTwentyFourGameActivity.class);

			}

			gameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);

			startActivity(gameIntent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();
		}
		hideNextGameButton();

	}

	/**
	 * Called for each type 7 roll result still in pendingRequests. It counts the roll before the
	 * subclass refresh runs, so onRefreshRequested already sees the new rollCount.
	 */
	protected void onRollResult() {
		rollCount = rollCount + 1;
		onRefreshRequested();
	}

	/**
	 * For a locally saved game, hold is enabled and the subclass restores its state. If a bonus
	 * roll was already used, the bonus image is hidden and the roll is marked pending. Without a
	 * local save, the roll count and roll detail are reset. A game with localPlay set then blocks
	 * the buttons and asks for the last roll to be submitted.
	 */
	protected void restoreLocalState() {

		if (game.localSave) {

			holdButton.setEnabled(true);
			onStateLoaded();
			if (game.bonusGame && game.usedBonusRoll) {
				bonusRollImage.setVisibility(View.INVISIBLE);
				bonusRollPending = true;

			}

		} else {
			game.numRolls = 0;
			game.myRollDetail = "";
		}

		if (game.localPlay) {

			disableRollButtons();
			showSubmitLastRollDialog();
		}

	}

	/**
	 * onResume calls this every time, so the old players are released before new ones are created;
	 * otherwise each resume would keep another set of MediaPlayer instances alive.
	 */
	protected void loadSounds() {
		if (rollingDiceSound != null) rollingDiceSound.release();
		if (coinsSound != null) coinsSound.release();
		if (fireworkSound != null) fireworkSound.release();
		rollingDiceSound = MediaPlayer.create(this, R.raw.rolling_dice);
		coinsSound = MediaPlayer.create(this, R.raw.coinsshort);
		fireworkSound = MediaPlayer.create(this, R.raw.firework);
		loadSoundEffects();
	}

	/**
	 * True when app.contactIds holds the opponent's id as a decimal string. A null list counts as
	 * false. The result decides whether the chat button is shown.
	 */
	private boolean isOpponentBlocked() {
	    List<String> contacts = app.contactIds;
	    return contacts != null
                && contacts.contains(String.valueOf(game.theirUserID));
    }

	/**
	 * Marks a request as pending so back is ignored, sends the started-turn play request to
	 * requestListener and shows the sending overlay until the response hides it.
	 */
	private void sendTurn() {
		requestPending = true;
		Request request = GameRequests.playStartedTurn(game);
		requestManager.execute(request, requestListener);
		pendingRequests.add(request);

		sendingText.setText(getResources().getText(R.string.sending));
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects game, app, handler, resources and fragmentArgs to be set before it runs. The bonus
	 * views are only looked up for bonus games, so bonusRollImage and the bonus buttons stay null
	 * otherwise. When the activity is restored from saved state, it returns right after the
	 * scoreboard step, so the speech setup after it does not run.
	 */
	@SuppressLint("MissingPermission")
	protected void initViews(Bundle savedInstanceState) {
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		String tag = (String) findViewById(R.id.main_container).getTag();
		// Runs on every layout pass but acts only once per set of pendingLayoutUpdate, because it
		// clears the flag first.
		mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (pendingLayoutUpdate) {
							pendingLayoutUpdate = false;
							disableRollButtons();
							announceBonusRoll();
						}
					}
				});
		// The chat button is shown only when the opponent is not in app.contactIds and kid mode is
		// off; onResume repeats this check.
		if (!isOpponentBlocked() && !app.kidModeOn) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			rightButton.setImageResource(R.drawable.chatbubble);
		} else {
			System.out.println("user blocked");
		}
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		leftButton.setImageResource(R.drawable.game_help);

		chatReceivedImage = (ImageView) findViewById(R.id.chat_received_image);
		chatReceivedImage.setVisibility(View.INVISIBLE);

		rollButton = (AutoResizeTextView) findViewById(R.id.button_roll);
		rollButton.setTypeface(app.fontGrobold);
		rollButton.setOnClickListener(this);

		holdButton = (AutoResizeTextView) findViewById(R.id.button_hold);
		holdButton.setTypeface(app.fontGrobold);
		holdButton.setEnabled(false);
		holdButton.setOnClickListener(this);

		nextGameButton = (Button) findViewById(R.id.next_game_button);
		nextGameButton.setTypeface(app.fontGrobold);
		nextGameButton.setOnClickListener(this);

		useBonusRollLayout = (RelativeLayout) findViewById(R.id.use_bonus_roll_layout);
		fireworkView = findViewById(R.id.firework_animation);
		fireworkGoldText = (TextView) findViewById(R.id.firework_plus_gold);
		if (fireworkGoldText != null) {
			fireworkGoldText.setTypeface(app.fontGrobold);
		}
		fireworkScoreText = (TextView) findViewById(R.id.firework_score_text);
		if (fireworkScoreText != null) {
			fireworkScoreText.setTypeface(app.fontGrobold);
		}
		if (!game.gameKind.equalsIgnoreCase("Pig") && !game.gameKind.equalsIgnoreCase("1-4-24")) {
			possibleMovesButton = (AutoResizeTextView) findViewById(R.id.button_possible_moves);
			possibleMovesButton.setOnClickListener(this);
			possibleMovesButton.setTypeface(app.fontGrobold);
		}
		// With talkback on in Yatzy or Talnorio, an open-spots button appears next to the
		// possible-moves button, and both get text size 12.
		if (app.talkBackOn && (game.gameKind.equalsIgnoreCase("Yatzy") || game.gameKind.equalsIgnoreCase("Talnorio"))) {
			openSpotsButton = (Button) findViewById(R.id.button_open_spots);
			openSpotsButton.setVisibility(View.VISIBLE);
			openSpotsButton.setTypeface(app.fontGrobold);
			openSpotsButton.setTextSize(12.0f);
			possibleMovesButton.setTextSize(12.0f);
			openSpotsButton.setOnClickListener(this);
		}
		// The bonus panel is hidden here but keeps its 600 ms animation duration, which
		// showBonusRollRunnable and the decline and use paths rely on to slide it.
		if (game.bonusGame) {
			useBonusRollLayout.animate().setDuration(600);
			useBonusRollLayout.setVisibility(View.INVISIBLE);
			bonusRollImage = (ImageView) findViewById(R.id.bonus_roll_available_image);
			bonusRollImage.setVisibility(View.VISIBLE);
			noBonusRollButton = (AutoResizeTextView) findViewById(R.id.no_bonus_roll_button);
			noBonusRollButton.setOnClickListener(this);
			noBonusRollButton.setTypeface(app.fontGrobold);
			useBonusRollButton = (RelativeLayout) findViewById(R.id.use_bonus_roll_button);
			useBonusRollButton.setOnClickListener(this);
			((TextView) findViewById(R.id.use_bonus_roll_text)).setTypeface(app.fontGrobold);
			((TextView) findViewById(R.id.one_gold_text)).setTypeface(app.fontGrobold);
		} else {
			useBonusRollLayout.setVisibility(View.GONE);
		}

		// The event dialog is built once with fixed text and image and no close button;
		// showEventRunnable shows it and dismissEventRunnable closes it.
		eventDialog = new Dialog(this);
		eventDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		eventDialog.setContentView(R.layout.dialog_event);
		TextView eventText = (TextView) eventDialog.findViewById(R.id.event_text);
		eventText.setTypeface(app.fontGrobold);
		eventText.setText(R.string.did_award);
		eventCloseButton = (Button) eventDialog.findViewById(R.id.event_close);
		eventCloseButton.setVisibility(View.GONE);
		((ImageView) eventDialog.findViewById(R.id.event_image))
				.setImageResource(R.drawable.big_pig);

		// When it is not my turn, both buttons start disabled so nothing can be rolled before
		// startTurn.
		if (!game.myTurn) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
		}

		goldTotalText = (TextView) findViewById(R.id.gold_total);
		goldTotalLayout = findViewById(R.id.gold_total_layout);
		unlimitedTimerText = (TextView) findViewById(R.id.unlimited_timer);
		unlimitedGoldLayout = findViewById(R.id.unlimited_gold_layout);
		// The gold view exists only for bonus games. A total of 0 or less is drawn in red.
		if (!game.bonusGame) {
			findViewById(R.id.gold_view).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.gold_total_text)).setTypeface(app.fontGrobold);
			goldTotalText.setTypeface(app.fontGrobold);
			goldTotalText.setText(app.gold.toString());
			if (app.gold <= 0) {
				goldTotalText.setTextColor(getResources().getColor(R.color.red));
			}
			// With app.musicOn, unlimited gold shows "Active!" with no timer. Otherwise a future
			// lastAdTime shows a countdown instead of the gold total.
			if (app.musicOn) {
				unlimitedActive = Boolean.TRUE;
				goldTotalLayout.setVisibility(View.GONE);
				unlimitedGoldLayout.setVisibility(View.VISIBLE);
				unlimitedTimerText.setText("Active!");
			} else if (app.lastAdTime > 0) {
				unlimitedActive = Boolean.TRUE;
				Date now = new Date();
				// The timer runs for the remaining milliseconds and refreshes each second from
				// app.lastAdTime minus the current time. For example, a lastAdTime 90000 ms ahead
				// gives a 90-second countdown. When it ends, the gold total returns, lastAdTime
				// becomes 0 and unlimitedActive becomes FALSE.
				if (app.lastAdTime > now.getTime()) {
					goldTotalLayout.setVisibility(View.GONE);
					unlimitedGoldLayout.setVisibility(View.VISIBLE);
					long remaining = app.lastAdTime - now.getTime();
					String remainingText = DateParser.formatRemaining(remaining);
					unlimitedTimerText.setText(remainingText);
					new CountDownTimer(remaining, 1000) {
						@Override
						public void onFinish() {
							unlimitedGoldLayout.setVisibility(View.GONE);
							goldTotalLayout.setVisibility(View.VISIBLE);
							app.lastAdTime = 0;
							unlimitedActive = Boolean.FALSE;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							unlimitedTimerText.setText(DateParser.formatRemaining(
									app.lastAdTime - new Date().getTime()));
						}
					}.start();
				}
			} else {
				unlimitedGoldLayout.setVisibility(View.GONE);
			}
		}

		// A rewarded ad is loaded when the user is neither ad-free nor has hints shown, or when
		// the gold video prompt setting is on.
		if (!app.adFree && !app.hintsShown) {
			loadInterstitialAd();
		} else if (app.goldVideoPromptOn) {
			loadInterstitialAd();
		}

		// The banner needs unlimited gold to be inactive, ads to be allowed, the banner to be
		// enabled in the ads config and a kind other than Talnorio. The two nested checks also
		// exclude bonus Farkle and bonus Pig, so a plain Pig game can still get one.
		if (!unlimitedActive && !app.adFree && !app.hintsShown && DiceUtils.isBannerEnabled(app.adsConfig)
				&& !game.gameKind.equalsIgnoreCase("Talnorio")) {
			if (!game.bonusGame || !game.gameKind.equalsIgnoreCase("Farkle")) {
				if (!game.bonusGame || !game.gameKind.equalsIgnoreCase("Pig")) {
					AdView adView = (AdView) findViewById(R.id.adView);
					Log.e("Banner", "game banner ");
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
						adView.loadAd(new AdRequest.Builder().build());
						Log.e("Banner", "added game banner ");
					}
				}
			}
		}

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		sendingText = (TextView) findViewById(R.id.sending_text);
		sendingText.setTypeface(app.fontGrobold);

		// After a restore, the fragment manager may already hold the scoreboard, so it is reused.
		// A new one with fragmentArgs is added only when none is found, which avoids stacking two
		// scoreboards.
		if (findViewById(R.id.scoreboard_fragment_container) != null) {
			if (savedInstanceState != null) {
				scoreboardFragment = (VersusScoreboardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment_container);
				if (scoreboardFragment == null) {
					scoreboardFragment = new VersusScoreboardFragment();
					scoreboardFragment.setArguments(fragmentArgs);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
				}
				return;
			}
			scoreboardFragment = new VersusScoreboardFragment();
			scoreboardFragment.setArguments(fragmentArgs);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
		}

		// Builds the opening announcement from the game kind and the opponent name. For 1-4-24
		// with talkback, the kind reads "1,4,24". Since speakMessageRunnable reads speechText only
		// when it runs 750 ms later, the chat note appended below is included in what is spoken.
		speechBuilder = new StringBuilder();
		String displayGameKind = game.gameKind;
		if (app.talkBackOn && game.gameKind.equalsIgnoreCase("1-4-24")) {
			displayGameKind = "1,4,24";
		}
		if (game.bonusGame) {
			speechText = displayGameKind + " " + resources.getString(R.string.bonus_with) + " "
					+ game.theirUsername;
		} else {
			speechText = displayGameKind + resources.getString(R.string.with) + " " + game.theirUsername;
		}
		handler.postDelayed(speakMessageRunnable, 750);
		List<String> friendNames = app.friendNames;
		if (friendNames != null && friendNames.size() > 0
				&& app.friendNames.contains(String.valueOf(game.theirUserID))) {
			chatReceivedImage.setVisibility(View.VISIBLE);
			speechText = speechText + " " + resources.getString(R.string.chat_received);
		}
		handler.postDelayed(speakMessageRunnable, 750);
		new FrameLayout(this);
	}

	/**
	 * Counterpart of disableRollButtons; enableButtonsRunnable posts it.
	 */
	protected void enableRollButtons() {
		holdButton.setEnabled(true);
		rollButton.setEnabled(true);
	}

	/**
	 * Completion callback that marks the activity as leaving for chat, so the next onPause does
	 * not finish it.
	 */
	@Override
	public void onComplete() {
		leavingForChat = true;
	}

	/**
	 * Asks the server for a gold reward for the current user, with orderID as the second argument;
	 * the request goes to this and is tracked in pendingRequests. app.userId must be non-null.
	 */
	private void sendGoldReward(String orderID) {
		Request request = GameRequests.goldReward(app.userId.toString(),orderID);
		requestManager.execute(request, this);
		pendingRequests.add(request);
	}

	/**
	 * Creates a new game of the same kind against the same opponent, copying both players' user
	 * data, the bonus flag and the friends flag. It starts with status NEW, round 1 and -2 in both
	 * total-points fields, and its create-match response goes to this.
	 */
	private void sendRematch() {
		Game rematchGame = new Game();

		rematchGame.gameKind = game.gameKind;
		rematchGame.myUserID = app.userId;
		rematchGame.myUsername = app.username;
		rematchGame.myFacebookUser = app.facebookUser;
		rematchGame.myCountry = app.country;

		rematchGame.theirUsername = game.theirUsername;
		rematchGame.theirUserID = game.theirUserID;
		rematchGame.theirFacebookUser = game.theirFacebookUser;
		rematchGame.theirCountry = game.theirCountry;
		rematchGame.bonusGame = game.bonusGame;

		rematchGame.status = "NEW";
		rematchGame.friends = game.friends;
		rematchGame.roundCount = 1;
		rematchGame.myTotalPoints = -2;
		rematchGame.theirTotalPoints = -2;

		Request request = GameRequests.createMatch(rematchGame);
		requestManager.execute(request, this);
		pendingRequests.add(request);
	}

	/**
	 * Acts only when the button is visible. The button becomes unclickable before the fade-out
	 * starts, so a tap during the fade does nothing.
	 */
	private void hideNextGameButton() {
		if (nextGameButton.getVisibility() == View.VISIBLE) {
			nextGameButton.setClickable(false);

			nextGameButton.startAnimation(fadeOutAnimation);

		}
	}

	/**
	 * Same pattern as sendTurn, for a game still in status NEW: the invite goes to requestListener
	 * and the sending overlay stays until the response.
	 */
	private void sendInvite() {
		requestPending = true;
		Request request = GameRequests.invite(game);

		requestManager.execute(request, requestListener);
		pendingRequests.add(request);

		sendingText.setText(getResources().getText(R.string.sending));
		progressLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Dispatches on game.status: NEW sends an invite, STARTED the first turn and ACTIVE the next
	 * round. Each sends the matching notification to the opponent, and any other status sends
	 * nothing. The daily play award is claimed on every call while a GameListActivity instance
	 * exists, whatever the status was.
	 */
	private void sendGameStatus() {
		if ((game.status.equalsIgnoreCase("NEW"))) {
			sendInvite();
			sendA11yNotification(NotificationType.A11yNotificationSendInvite);
		} else if (game.status.equalsIgnoreCase("STARTED")) {
			sendTurn();
			sendA11yNotification(NotificationType.A11yNotificationTheirTurn);
		} else if ((game.status.equalsIgnoreCase("ACTIVE"))) {
			sendNextRound();
			sendA11yNotification(NotificationType.A11yNotificationTheirTurn);
		}
		if(GameListActivity.instance!=null){
			GameListActivity.instance.claimDailyAward("pDWDaily_PlayAward");

		}
	}

	/**
	 * Logs the round count, then sends the round with the same pending flag and overlay handling
	 * as sendTurn.
	 */
	private void sendNextRound() {
		Log.e(TAG, "Roll Round Count = " + game.roundCount);
		requestPending = true;
		Request request = GameRequests.playRound(game);
		requestManager.execute(request, requestListener);
		pendingRequests.add(request);

		sendingText.setText(getResources().getText(R.string.sending));
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * interstitialAd must be non-null here; the watch-video dialog is only offered when it is. The
	 * earned amount is sent to the server as the second argument of the gold-reward request. No
	 * gold is added locally in this method.
	 */
	private void showRewardedVideo() {
		interstitialAd.show(this,
				 new OnUserEarnedRewardListener() {
					 @Override
					 public void onUserEarnedReward(RewardItem reward) {
						 Log.d(TAG, "The user earned the reward amount of - " + reward.getAmount());
						 Log.d(TAG, "The user earned the reward type of - " + reward.getType());
						 sendGoldReward(Integer.toString(reward.getAmount()));
					 }
				 });
	}

	/**
	 * Fetches the current turn. Its type 14 result either starts my turn or schedules the next
	 * poll.
	 */
	private void refreshGame() {
		Request request = GameRequests.getTurn(game);
		requestManager.execute(request, requestListener);
		pendingRequests.add(request);
	}

	/**
	 * Loads a game by id with this as the listener; the next-game button and loadGameRunnable use
	 * it with gameId.
	 */
	private void loadGameById(long id) {
		Request request = GameRequests.getGame(id);
		requestManager.execute(request, this);
		pendingRequests.add(request);
	}

	/**
	 * Sends the rejection, shows the rejecting text on the overlay and tells the opponent through
	 * sendA11yNotification.
	 */
	private void rejectGame() {
		requestPending = true;
		Request request = GameRequests.reject(game);
		requestManager.execute(request, requestListener);
		pendingRequests.add(request);

		sendingText.setText(getResources().getText(R.string.rejecting));
		progressLayout.setVisibility(View.VISIBLE);
		sendA11yNotification(NotificationType.A11yNotificationSendReject);
	}

	/**
	 * Only the their-turn and invite types send a notification through ChatFirebaseHelper,
	 * addressed by the opponent's id as a decimal string. The nudge and reject types send nothing.
	 */
	private void sendA11yNotification(NotificationType type) {
		switch (type) {
			case A11yNotificationTheirTurn:
				ChatFirebaseHelper.sendNotification(app.getApplicationContext(),
						ChatFirebaseHelper.NotificationType.THEIR_TURN, String.valueOf(game.theirUserID), null, null);
				break;
			case A11yNotificationSendInvite:
				ChatFirebaseHelper.sendNotification(app.getApplicationContext(),
						ChatFirebaseHelper.NotificationType.SEND_INVITE, String.valueOf(game.theirUserID), null, null);
				break;
			case A11yNotificationSendNudge:
				String.format("%s wants you to take your turn.", app.username);
				break;
			default:
				break;
		}
	}

	/**
	 * Forwards results to the callback manager created in shareWin, so the share callbacks there
	 * receive the outcome. Before any share, the manager is null and is skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult"));
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back is ignored while a request is pending. Otherwise the handler is cleared after leaving,
	 * so no delayed speech or poll runs for a screen that is gone.
	 */
	@Override
	public void onBackPressed() {
		if (requestPending) {
			return;
		}
		super.onBackPressed();
		handler.removeCallbacksAndMessages(null);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.left_button:
			showHelpDialog(game.gameKind);
			break;
		case R.id.right_button:
			openChat();
			break;
		// The bonus roll is spent, rolled and reported to the server in that order, and only while
		// its layout is enabled.
		case R.id.button_roll_bonus:
			if (bonusRollButtonLayout.isEnabled()) {
				spendGold();
				rollDice();
				sendBonusRollUsed();
			}
			break;
		case R.id.no_bonus_roll_button:
			declineBonusRoll();
			break;
		case R.id.button_roll:
			if (rollButton.isEnabled()) {
				rollDice();
			}
			break;
		case R.id.close_scorecard_button:
			scorecardDialog.dismiss();
			break;
		case R.id.score_explanation_button:
		case R.id.your_score_button:
			onClickFeedback((View) view.getParent() );
			break;
		case R.id.ok_round_played_button:
			roundPlayedDialog.dismiss();
			break;
		case R.id.ok_no_network_button:
			noNetworkDialog.dismiss();
			holdButton.setEnabled(true);
			break;
		// The failed request is put back into pendingRequests before being executed again, because
		// onRequestFinished ignores results for requests not in that list.
		case R.id.try_again_button:
			noNetworkDialog.dismiss();
			progressLayout.setVisibility(View.VISIBLE);
			pendingRequests.add(lastFailedRequest);
			requestManager.execute(lastFailedRequest, this);
			break;
		case R.id.facebook_button:
			shareWin();
			wonDialog.dismiss();
			break;
		case R.id.reject_game_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			rejectGame();
			break;
		case R.id.use_bonus_roll_button:
			useBonusRollButton.setClickable(false);
			useBonusRoll();
			break;
		case R.id.button_possible_moves:
			showPossibleMovesDialog();
			break;
		case R.id.possible_moves_dismiss_button:
			possibleMovesDialog.dismiss();
			break;
		case R.id.button_farkle_rules:
			showHelpDialog("farkle");
			break;
		case R.id.button_open_spots:
			showOpenSpots();
			break;
		case R.id.submit_later_button:
			updateNextGameButton();
			break;
		case R.id.resubmit_button:
			serverBusyDialog.dismiss();
			progressLayout.setVisibility(View.VISIBLE);
			sendGameStatus();
			break;
		case R.id.warning_dismiss:
			warningDialog.dismiss();
			break;
		case R.id.select_their_scoreboard_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			showTheirScorecard();
			break;
		case R.id.ok_submit_roll_button:
			submitScore();
			break;
		// Disabled before loading so a second tap cannot start a second load of the same game.
		case R.id.next_game_button:
			nextGameButton.setEnabled(false);
			loadGameById(gameId);
			break;
		case R.id.button_hold:
			if (holdButton.isEnabled()) {
				holdScore();
			}
			break;
		case R.id.ok_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			rejectedGameDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.close_you_lost_dialog_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			lostDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.close_you_won_dialog_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			wonDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.close_you_tied_dialog_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			tiedDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.ok_they_surrender_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			theySurrenderedDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.ok_you_surrender_button:
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			youSurrenderedDialog.dismiss();
			updateNextGameButton();
			break;
		case R.id.rematch_won_button:
			sendRematch();
			wonDialog.dismiss();
			break;
		case R.id.rematch_lost_button:
			sendRematch();
			lostDialog.dismiss();
			break;
		case R.id.rematch_tied_button:
			sendRematch();
			tiedDialog.dismiss();
			break;
		case R.id.no_watch_video:
			watchVideoDialog.dismiss();
			break;
		// Sets app.retryCount to 1 before showing the rewarded video.
		case R.id.ok_watch_video:
			app.retryCount = 1;
			watchVideoDialog.dismiss();
			showRewardedVideo();
			break;
		case R.id.dice_1:
			toggleDieSelection(1);
			break;
		case R.id.play_game_button:
			acceptGameDialog.dismiss();
			break;
		case R.id.dice_2:
			toggleDieSelection(2);
			break;
		case R.id.dice_3:
			toggleDieSelection(3);
			break;
		case R.id.dice_4:
			toggleDieSelection(4);
			break;
		case R.id.dice_5:
			toggleDieSelection(5);
			break;
		case R.id.dice_6:
			toggleDieSelection(6);
			break;
		default:
		}
	}

	/**
	 * Maps the kind to a help page, case-insensitively, and uses the Farkle page for any kind not
	 * listed. A new dialog and WebView are built on each call, and the page path includes
	 * app.language.
	 */
	protected void showHelpDialog(String gameKind) {
		String helpPage = "/farkle.htm";
		if (gameKind.equalsIgnoreCase("farkle")) {
			helpPage = "/farkle.htm";
		} else if (gameKind.equalsIgnoreCase("pig")) {
			helpPage = "/pig.htm";
		} else if (gameKind.equalsIgnoreCase("yatzy")) {
			helpPage = "/yatzy.htm";
		} else if (gameKind.equalsIgnoreCase("talnorio")) {
			helpPage = "/talnorio.htm";
		} else if (gameKind.equalsIgnoreCase("1-4-24")) {
			helpPage = "/onefour.htm";
		} else if (gameKind.equalsIgnoreCase("Threes")) {
			helpPage = "/threes.htm";
		}
		helpDialog = new Dialog(BaseGameActivity.this);
		helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		helpDialog.setContentView(R.layout.dialog_help_webview);
		helpWebView = (WebView) helpDialog
				.findViewById(R.id.dialogHelpWebview);
		helpWebView.loadUrl("https://games.example/help/droid/" + app.language
				+ helpPage);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		helpDialog.show();
	}

	/**
	 * rightButton and leftButton must already exist after super.onCreate, since their descriptions
	 * are set here. Volume keys control the music stream so that game sounds follow them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		rightButton.setContentDescription(getString(R.string.chat_button));
		leftButton.setContentDescription(getString(R.string.game_help));
		context = this;
		celebrationAnimation = AnimationUtils.loadAnimation(this,
				R.anim.celebration_animation);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Releases the three sound players. The catch covers players that were never created when
	 * onResume did not run.
	 */
	@Override
	protected void onDestroy() {
		try {
			rollingDiceSound.release();
			coinsSound.release();
			fireworkSound.release();
		} catch (Exception e) {
		}
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(notifReceiver);
		super.onDestroy();
	}

	/**
	 * Cancels every posted step and stops listening for notifications. If requests are still
	 * pending, this is detached from the request manager; onResume re-attaches to them or replays
	 * their cached results. Unless the user is going to chat, sharing, or ignoreFinish is set, the
	 * activity finishes, so leaving the screen ends it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumedFromPause = true;
		handler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(notifReceiver);
		if (!pendingRequests.isEmpty()) {
			requestManager.removeRequestListener(this);
		}
		if (!leavingForChat && !ignoreFinish && !shareInProgress) {
			finish();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		if (!isOpponentBlocked() && !app.kidModeOn) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			rightButton.setImageResource(R.drawable.chatbubble);
		} else {
			rightButton.setVisibility(View.GONE);
			System.out.println("user blocked");
		}
		// Reads the platform notification manager; this method does nothing further with it.
		NotificationManager nfmngr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		loadSounds();

		// Fade animations are reloaded on every resume, and hideNextGameButton and
		// updateNextGameButton use them.
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		IntentFilter filter = new IntentFilter();
		filter.addAction("notif.received");

		LocalBroadcastManager.getInstance(context).registerReceiver(
				notifReceiver, filter);

		// Requests still running get this listener back. Finished ones have their cached result
		// delivered and are removed. index is stepped back after a removal because the list
		// shifts: with [A, B] and A finished, A is removed, index goes from 0 to -1 and then back
		// to 0, which reads B.
		for (int index = 0; index < pendingRequests.size(); index++) {
			Request request = pendingRequests.get(index);
			if (requestManager.isRequestInProgress(request)) {
				requestManager.addRequestListener(this, request);
			} else {
				requestManager.callListenerWithCachedData(this, request);
				pendingRequests.remove(request);
				index--;
			}
		}
		// After a pause during the opponent's turn, one refresh catches up, since onPause
		// cancelled the polling loop.
		if (resumedFromPause && !game.myTurn) {
			resumedFromPause = false;
			refreshGame();
		}
		leavingForChat = false;
		goldTotalText.setText(app.gold.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only types 8, 10 and 11 get special handling, and only while tracked. 401 finishes the
	 * activity, while -1 saves the request and offers a retry. Every other status just hides the
	 * overlay. The request is dropped from pendingRequests in all cases.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		requestPending = false;
		int requestType=request.getRequestType();
		switch (requestType) {
		case 8:
		case 10:
		case 11:
			if (pendingRequests.contains(request)) {
				progressLayout.setVisibility(View.GONE);
				pendingRequests.remove(request);
				switch (statusCode) {
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					finish();
					break;
				case -1:
					// no connection, keep the request so it can be retried
					lastFailedRequest = request;
					showNoNetworkDialog();
					break;
				default:
				}
			}
			break;
		default:
			break;
		}
		if (pendingRequests.contains(request)) {

			pendingRequests.remove(request);
		}
	}

	/**
	 * Each branch first checks pendingRequests, so results for requests no longer tracked are
	 * ignored. The request type chooses what the response means: a replacement game, a roll, a
	 * gold deduction, a play result, a game to open, a rejection, a turn refresh or a plain gameId
	 * update.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		switch (request.getRequestType()) {
		// Replaces the field game with the response and restarts in the online activity for its
		// kind. An unknown kind starts nothing and does not finish this activity.
		case 6: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				game = responseData.getParcelable("com.zalvito.fenrevo.data.extra.game");
				if (game.gameKind.equalsIgnoreCase("Farkle")) {
					Intent farkle = new Intent(this, FarkleGameActivity.class);
					farkle.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(farkle);
					finish();
				} else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
					Intent yatzy = new Intent(this, YatzyGameActivity.class);
					yatzy.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(yatzy);
					finish();
				} else if (game.gameKind.equalsIgnoreCase("Pig")) {
					Intent pig = new Intent(this, PigGameActivity.class);
					pig.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(pig);
					finish();
				} else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
					Intent talnorio = new Intent(this, TalnorioGameActivity.class);
					talnorio.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(talnorio);
					finish();
				} else if (game.gameKind.equalsIgnoreCase("Threes")) {
					Intent threes = new Intent(this, ThreesGameActivity.class);
					threes.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(threes);
					finish();
				} else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
					Intent onefourtf = new Intent(this, OneFourTwentyFourGameActivity.class);
					onefourtf.putExtra("com.zalvito.fenrevo.data.extra.game", responseData);
					startActivity(onefourtf);
					finish();
				}
			}
			break;
		}
		case 7:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				onRollResult();
			}
			break;
		case 16:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				deductGold();
			}

			break;
		// A game in the response replaces the local one only when present, so a response without
		// one keeps the current state. The HTTP status then decides the next step in
		// handlePlayResponse.
		case 8:
		case 10:
		case 11:
			requestPending = false;
			if (pendingRequests.contains(request)) {
				progressLayout.setVisibility(View.GONE);
				pendingRequests.remove(request);
				gameId = responseData
						.getLong("com.zalvito.fenrevo.data.extra.gameid");
				Game tmpgame = responseData
						.getParcelable("com.zalvito.fenrevo.data.extra.game");
				int httpStatusCode = responseData
						.getInt("com.zalvito.fenrevo.data.extra.httpstatuscode");
				if (tmpgame != null) {
					game = tmpgame;
				}
				bonusRollPending = false;
				handlePlayResponse(httpStatusCode);
			}
			break;
		case 9:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				openGame(responseData);
			}
			break;
		case 13: {
			requestPending = false;
			if (pendingRequests.contains(request)) {
				progressLayout.setVisibility(View.GONE);
				pendingRequests.remove(request);
				scoreboardFragment.showStatus("REJECTED");
				acceptGameDialog.dismiss();
				gameId = responseData
						.getLong("com.zalvito.fenrevo.data.extra.gameid");
			}
			break;
		}
		// If the server says it is my turn and the local game does not, the new game is adopted
		// and the turn starts. If both say my turn, nothing changes. If it is still the opponent's
		// turn, the next poll is posted 20 s later.
		case 14:
			if (pendingRequests.contains(request)) {

				pendingRequests.remove(request);
				Game tmpgame = responseData
						.getParcelable("com.zalvito.fenrevo.data.extra.game");
				gameId = responseData
						.getLong("com.zalvito.fenrevo.data.extra.gameid");

				if (tmpgame.myTurn) {
					if (!game.myTurn) {
						game = tmpgame;
						startTurn();
					}
				} else {
					handler.postDelayed(refreshRunnable, 20000);

				}

			}
			break;
		// A 400 answer exits the switch before gameId is read, so the previous id is kept.
		case 12: {
			requestPending = false;
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				if (responseData.getInt("com.zalvito.fenrevo.data.extra.httpstatuscode") == HttpURLConnection.HTTP_BAD_REQUEST) {
					break;
				}
				gameId = responseData
						.getLong("com.zalvito.fenrevo.data.extra.gameid");
			}
			break;
		}
		case 84:
		case 96:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Like the data error callback: clears requestPending and drops the request without other
	 * changes.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle responseData) {
		requestPending = false;
		if (pendingRequests.contains(request)) {
			pendingRequests.remove(request);
		}
	}

	/**
	 * Takes one gold unless unlimited gold is active, then marks the bonus roll as pending. For
	 * example, a total of 1 becomes 0 and turns red. With unlimited gold, the total stays the same
	 * and turns red only if it is already 0 or less.
	 */
	protected void deductGold() {
		bonusRollImage.setVisibility(View.INVISIBLE);
		if(!unlimitedActive){
			app.gold = app.gold -1;
		}
		if (app.gold <= 0) {
			goldTotalText.setTextColor(getResources().getColor(R.color.red));
		}
		goldTotalText.setText(app.gold.toString());
		bonusRollPending = true;
	}

	/**
	 * onScoreHook runs first, so any change it makes to roundScore or pendingBonusPoints is
	 * included. For example, a total of 120 with roundScore 35 and pendingBonusPoints 10 becomes
	 * 165, and myLastRoundScore becomes 35. The scoreboard is refreshed before sendGameStatus
	 * sends the new totals.
	 */
	protected void holdScore() {
		onScoreHook();
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
		game.myTotalScore = game.myTotalScore + (pendingBonusPoints + roundScore);
		game.myLastRoundScore = roundScore;
		game.myDiceType = diceTypePrefix(app.diceName);
		scoreboardFragment.refreshGame(game);
		pendingBonusPoints = 0;

		sendGameStatus();
	}

	/**
	 * Loads a rewarded ad into interstitialAd. A failure logs the message and sets the field back
	 * to null. A success stores the ad and attaches its callback through showInterstitialAd.
	 */
	public void loadInterstitialAd() {
		RewardedAd.load(this, AD_UNIT_ID,
				new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.d(TAG, loadAdError.getMessage());
						Log.d(TAG, "Couldn't load ad...");
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(RewardedAd rewardedAd) {
						interstitialAd = rewardedAd;
						Log.d(TAG, "Ad was loaded.");
						showInterstitialAd();
					}
				});
	}

	/**
	 * Marks the chat trip first so onPause does not finish this activity, and clears the chat
	 * count and badge. The opponent's chat id is looked up from their user id, a 1-to-1 thread is
	 * created and the chat screen opens for it. A missing id, database error or thread error is
	 * only logged.
	 */
	public void openChat() {
	    leavingForChat = true;
	    game.chatCount = 0;
	    chatReceivedImage.setVisibility(View.GONE);

	    ChatFirebaseHelper firehelper = new ChatFirebaseHelper();
	    firehelper.fetchUidFromXref(String.valueOf(game.theirUserID), new ChatFirebaseHelper.UidCallback() {
	        @Override
			@SuppressLint("CheckResult")
	        public void onSuccess(String userChatId) {
	            if (userChatId != null) {
	                User userToChat = ChatSDK.core().getUserNowForEntityID(userChatId);
					ChatSDK.thread().create1to1Thread(userToChat, null)
								.subscribe(thread -> startChat(thread),
										throwable -> Log.e("ChatSDK", "error creating thread", throwable));
	            } else {
	                Log.e("ChatSDK", "error getting id");
	            }
	        }

	        @Override
	        public void onError(DatabaseError error) {
	            Log.e("ChatSDK", "db error getting id error = " + error.getMessage());
	        }

	        private void startChat(sdk.chat.core.dao.Thread thread) {
	                ChatSDK.ui().startChatActivityForID(context, thread.getEntityID());
	        }
	    });
    }

	/**
	 * A new dialog is built each time a connection fails. Its try-again and OK buttons are handled
	 * in onClick, where OK also re-enables hold.
	 */
	protected void showNoNetworkDialog() {

		noNetworkDialog = new Dialog(BaseGameActivity.this);
		noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		noNetworkDialog.setContentView(R.layout.dialog_no_network_connection);

		tryAgainButton = (Button) noNetworkDialog.findViewById(R.id.try_again_button);
		tryAgainButton.setTypeface(app.fontGrobold);
		tryAgainButton.setOnClickListener(this);

		okNoNetworkButton = (Button) noNetworkDialog.findViewById(R.id.ok_no_network_button);
		okNoNetworkButton.setTypeface(app.fontGrobold);
		okNoNetworkButton.setOnClickListener(this);

		noNetworkDialog.show();
	}

	/**
	 * The challenge text gets the opponent name and the kind, with " Bonus" added for bonus games;
	 * for example, "Farkle Bonus". Play only dismisses the dialog, while reject disables the
	 * buttons and sends the rejection.
	 */
	protected void showAcceptGameDialog() {
		String displayGameKind = game.gameKind;
		if (app.talkBackOn && game.gameKind.equalsIgnoreCase("1-4-24")) {
			displayGameKind = String.format("1,4,24");
		}
		String bonusGameType= displayGameKind;
		if (this.game.bonusGame) {
			bonusGameType = bonusGameType+" Bonus";
		}
		acceptGameDialog = new Dialog(BaseGameActivity.this);
		acceptGameDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		acceptGameDialog.setContentView(R.layout.dialog_accept_game);
		TextView newGameText = (TextView) acceptGameDialog
				.findViewById(R.id.new_game_text);
		newGameText.setTypeface(app.fontGrobold);

		TextView challengeByText = (TextView) acceptGameDialog
				.findViewById(R.id.challenge_by_text);
		challengeByText.setText(String.format(
				resources.getString(R.string.challenged_by), game.theirUsername,
				bonusGameType));
		challengeByText.setTypeface(app.fontGrobold);

		rejectGameButton = (Button) acceptGameDialog
				.findViewById(R.id.reject_game_button);
		rejectGameButton.setTypeface(app.fontGrobold);
		rejectGameButton.setOnClickListener(this);

		playGameButton = (Button) acceptGameDialog
				.findViewById(R.id.play_game_button);
		playGameButton.setTypeface(app.fontGrobold);
		playGameButton.setOnClickListener(this);

		acceptGameDialog.show();
	}

	/**
	 * Names the opponent who rejected the game; its OK button disables the buttons and moves on to
	 * the next game.
	 */
	protected void showRejectedDialog() {
		rejectedGameDialog = new Dialog(BaseGameActivity.this);
		rejectedGameDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		rejectedGameDialog
				.setContentView(R.layout.dialog_rejected_game);

		TextView rejectedTitle = (TextView) rejectedGameDialog
				.findViewById(R.id.rejected_game_title);
		rejectedTitle.setTypeface(app.fontGrobold);

		TextView rejectedGameText = (TextView) rejectedGameDialog
				.findViewById(R.id.rejected_by_text);
		rejectedGameText.setText(String.format(
				resources.getString(R.string.rejected_by), game.theirUsername));
		rejectedGameText.setTypeface(app.fontGrobold);

		rejectedOkButton = (Button) rejectedGameDialog
				.findViewById(R.id.ok_button);
		rejectedOkButton.setTypeface(app.fontGrobold);
		rejectedOkButton.setOnClickListener(this);

		rejectedGameDialog.show();
	}

	/**
	 * Shown for a 403 play response; its OK button only dismisses it.
	 */
	protected void showRoundPlayedDialog() {
		roundPlayedDialog = new Dialog(BaseGameActivity.this);
		roundPlayedDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		roundPlayedDialog.setContentView(R.layout.dialog_round_already_played);

		roundPlayedOkButton = (Button) roundPlayedDialog
				.findViewById(R.id.ok_round_played_button);
		roundPlayedOkButton.setTypeface(app.fontGrobold);
		roundPlayedOkButton.setOnClickListener(this);

		roundPlayedDialog.show();
	}

	/**
	 * Shown for a 409 play response. Resubmit sends the game status again, and submit later only
	 * moves on to the next game.
	 */
	protected void showServerBusyDialog() {
		serverBusyDialog = new Dialog(BaseGameActivity.this);
		serverBusyDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		serverBusyDialog.setContentView(R.layout.dialog_server_busy);

		submitLaterButton = (Button) serverBusyDialog
				.findViewById(R.id.submit_later_button);
		submitLaterButton.setTypeface(app.fontGrobold);
		submitLaterButton.setOnClickListener(this);

		resubmitButton = (Button) serverBusyDialog
				.findViewById(R.id.resubmit_button);
		resubmitButton.setTypeface(app.fontGrobold);
		resubmitButton.setOnClickListener(this);

		serverBusyDialog.show();
	}

	/**
	 * Offered when game.localPlay is set; its button calls submitScore.
	 */
	protected void showSubmitLastRollDialog() {
		submitLastRollDialog = new Dialog(BaseGameActivity.this);
		submitLastRollDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		submitLastRollDialog
				.setContentView(R.layout.dialog_submit_last_roll);

		okSubmitRollButton = (Button) submitLastRollDialog
				.findViewById(R.id.ok_submit_roll_button);
		okSubmitRollButton.setTypeface(app.fontGrobold);
		okSubmitRollButton.setOnClickListener(this);


		submitLastRollDialog.show();
	}

	/**
	 * Shown for SURRENDERED_OLD, after one gold has been awarded.
	 */
	protected void showTheySurrenderedDialog() {
		theySurrenderedDialog = new Dialog(BaseGameActivity.this);
		theySurrenderedDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		theySurrenderedDialog
				.setContentView(R.layout.dialog_they_surrendered_game);

		TextView theySurrenderedTitle = (TextView) theySurrenderedDialog
				.findViewById(R.id.they_surrender_game_title);
		theySurrenderedTitle.setTypeface(app.fontGrobold);

		TextView theySurrenderedGameText = (TextView) theySurrenderedDialog
				.findViewById(R.id.surrender_by_text);
		theySurrenderedGameText
				.setText(String.format(
						resources
								.getString(R.string.they_surrendered_by),
						game.theirUsername));
		theySurrenderedGameText.setTypeface(app.fontGrobold);

		theySurrenderedOkButton = (Button) theySurrenderedDialog
				.findViewById(R.id.ok_they_surrender_button);
		theySurrenderedOkButton.setTypeface(app.fontGrobold);
		theySurrenderedOkButton.setOnClickListener(this);

		theySurrenderedDialog.show();
	}

	/**
	 * Generic warning dialog with the warning text; its button only dismisses it.
	 */
	protected void showWarningDialog() {
		warningDialog = new Dialog(BaseGameActivity.this);
		warningDialog.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		warningDialog
				.setContentView(R.layout.dialog_with_alert_symbol);

		TextView alertText = (TextView) warningDialog
				.findViewById(R.id.alert_text);
		alertText.setText(getResources().getText(R.string.warning_text));
		alertText.setTypeface(app.fontGrobold);

		warningDismissButton = (Button) warningDialog
				.findViewById(R.id.warning_dismiss);
		warningDismissButton
				.setTypeface(app.fontGrobold);
		warningDismissButton.setOnClickListener(this);

		warningDialog.show();
	}

	/**
	 * Both choices dismiss the dialog, and only the OK path plays the rewarded video.
	 */
	protected void showWatchVideoDialog() {
		watchVideoDialog = new Dialog(BaseGameActivity.this);
		watchVideoDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		watchVideoDialog.setContentView(R.layout.dialog_watch_video);

		TextView watchVideoTitle = (TextView) watchVideoDialog
				.findViewById(R.id.watch_video_text);
		watchVideoTitle.setText(getResources().getText(
				R.string.watch_video_text));
		watchVideoTitle.setTypeface(app.fontGrobold);

		okWatchVideoButton = (Button) watchVideoDialog
				.findViewById(R.id.ok_watch_video);
		okWatchVideoButton.setTypeface(app.fontGrobold);
		okWatchVideoButton.setOnClickListener(this);

		noWatchVideoText = (TextView) watchVideoDialog
				.findViewById(R.id.no_watch_video);
		noWatchVideoText.setTypeface(app.fontGrobold);
		noWatchVideoText.setOnClickListener(this);

		watchVideoDialog.show();
	}

	protected void disableRollButtons() {
		holdButton.setEnabled(false);
		rollButton.setEnabled(false);
	}

	/**
	 * The blank content descriptions keep the screen reader from reading the message and scores
	 * one by one. The whole result is spoken once through speechText 500 ms after the dialog
	 * appears.
	 */
	protected void showLostDialog() {

		lostDialog = new Dialog(BaseGameActivity.this);

		lostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		lostDialog.setContentView(R.layout.dialog_you_lost);

		TextView lostTitle = (TextView) lostDialog.findViewById(R.id.you_lost_title);

		lostTitle.setTypeface(app.fontGrobold);

		TextView lostTo = (TextView) lostDialog.findViewById(R.id.you_lost_to);
		lostTo.setContentDescription(" ");

		String lostUserName = DiceUtils.getTheirUsername(game);
		String endGameMessage = String.format(resources.getString(R.string.you_lost_to), lostUserName);
		lostTo.setText(endGameMessage);

		lostTo.setTypeface(app.fontGrobold);

		TextView yourScore = (TextView) lostDialog.findViewById(R.id.your_score);
		yourScore.setText(String.valueOf(getMyScore()));
		yourScore.setContentDescription(" ");

		TextView theirScore = (TextView) lostDialog.findViewById(R.id.their_score);
		theirScore.setText(String.valueOf(getTheirScore()));
		theirScore.setContentDescription(" ");

		rematchButton = (Button) lostDialog.findViewById(R.id.rematch_lost_button);
		rematchButton.setTypeface(app.fontGrobold);
		rematchButton.setOnClickListener(this);

		closeResultImage = (ImageView) lostDialog.findViewById(R.id.close_you_lost_dialog_button);
		closeResultImage.setOnClickListener(this);

		lostDialog.show();
		speechText = endGameMessage + resources.getString(R.string.vo_your_score_was)
				+ yourScore.getText()
				+ resources.getString(R.string.vo_their_score_was)
				+ theirScore.getText();
		handler.postDelayed(speakMessageRunnable, 500);
	}

	/**
	 * Shown for SURRENDERED_YOU; its OK button disables the buttons and moves on to the next game.
	 */
	protected void showYouSurrenderedDialog() {
		youSurrenderedDialog = new Dialog(BaseGameActivity.this);
		youSurrenderedDialog
				.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
		youSurrenderedDialog
				.setContentView(R.layout.dialog_you_surrendered_game);

		TextView youSurrenderedTitle = (TextView) youSurrenderedDialog
				.findViewById(R.id.you_surrender_game_title);
		youSurrenderedTitle.setTypeface(app.fontGrobold);

		TextView youSurrenderedText = (TextView) youSurrenderedDialog
				.findViewById(R.id.you_surrender_text);
		youSurrenderedText.setTypeface(app.fontGrobold);

		youSurrenderedOkButton = (Button) youSurrenderedDialog
				.findViewById(R.id.ok_you_surrender_button);
		youSurrenderedOkButton.setTypeface(app.fontGrobold);
		youSurrenderedOkButton.setOnClickListener(this);

		youSurrenderedDialog.show();
	}

	/**
	 * With a next game id and auto advance off, the button fades in and is announced after 1000
	 * ms. With auto advance on, the next game loads after 500 ms, and whatever speechText holds is
	 * spoken at 1000 ms. Without an id, the video prompt is offered under the same conditions used
	 * for loading the ad.
	 */
	protected  void updateNextGameButton(){
		if (gameId != 0) {
			if (!app.autoAdvanceOn) {
				nextGameButton.setClickable(true);
				nextGameButton.setVisibility(View.VISIBLE);

				nextGameButton.startAnimation(fadeInAnimation);
				speechText = getString(R.string.next_game_button_avalable);
				handler.postDelayed(speakMessageRunnable, 1000);
			} else {
				handler.postDelayed(loadGameRunnable, 500);
				handler.postDelayed(speakMessageRunnable, 1000);
			}
		} else {
			if (!app.adFree && !app.hintsShown) {
				showVideoPrompt();
			} else if(app.goldVideoPromptOn){
				showVideoPrompt();
			}
		}
	}

		/**
		 * Same layout and speech as the lost dialog, using the tied text and the rematch button
		 * for ties.
		 */
		protected void showTiedDialog() {

		tiedDialog = new Dialog(BaseGameActivity.this);

		tiedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tiedDialog.setContentView(R.layout.dialog_you_tied);

		TextView tiedTitle = (TextView) tiedDialog.findViewById(R.id.you_tied_title);

		tiedTitle.setTypeface(app.fontGrobold);

		TextView youTiedWith = (TextView) tiedDialog.findViewById(R.id.you_tied_with);
		String lostUserName = DiceUtils.getTheirUsername(game);
		String endGameMessage = String.format(resources.getString(R.string.you_tied_with), lostUserName);
		youTiedWith.setText(endGameMessage);

		youTiedWith.setTypeface(app.fontGrobold);
		youTiedWith.setContentDescription(" ");

		TextView yourScore = (TextView) tiedDialog.findViewById(R.id.your_score);
		yourScore.setText(String.valueOf(getMyScore()));
		yourScore.setContentDescription(" ");

		TextView theirScore = (TextView) tiedDialog.findViewById(R.id.their_score);
		theirScore.setText(String.valueOf(getTheirScore()));
		theirScore.setContentDescription(" ");

		rematchButton = (Button) tiedDialog.findViewById(R.id.rematch_tied_button);
		rematchButton.setTypeface(app.fontGrobold);
		rematchButton.setOnClickListener(this);

		closeResultImage = (ImageView) tiedDialog.findViewById(R.id.close_you_tied_dialog_button);
		closeResultImage.setOnClickListener(this);

		tiedDialog.show();
		speechText = endGameMessage + resources.getString(R.string.vo_your_score_was)
				+ yourScore.getText()
				+ resources.getString(R.string.vo_their_score_was)
				+ theirScore.getText();
		handler.postDelayed(speakMessageRunnable, 500);
	}

	/**
	 * Besides the dialog, a win adds one gold, awards a win medal and updates the daily leader
	 * record for the kind. Bonus games send the score as the last argument, and other games send
	 * it as the fifth.
	 */
	protected void showWonDialog() {

		wonDialog = new Dialog(BaseGameActivity.this);

		wonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		wonDialog.setContentView(R.layout.dialog_you_won);

		TextView wonTitle = (TextView) wonDialog.findViewById(R.id.you_won_title);

		wonTitle.setTypeface(app.fontGrobold);

		TextView youBeatText = (TextView) wonDialog.findViewById(R.id.you_beat_text);
		String lostUserName = DiceUtils.getTheirUsername(game);
		String endGameMessage = String.format(resources.getString(R.string.you_beat), lostUserName);
		youBeatText.setText(endGameMessage);

		youBeatText.setTypeface(app.fontGrobold);
		youBeatText.setContentDescription(" ");

		TextView yourScore = (TextView) wonDialog.findViewById(R.id.your_score);
		yourScore.setText(String.valueOf(getMyScore()));
		yourScore.setContentDescription(" ");

		TextView theirScore = (TextView) wonDialog.findViewById(R.id.their_score);
		theirScore.setText(String.valueOf(getTheirScore()));
		theirScore.setContentDescription(" ");

		rematchButton = (Button) wonDialog.findViewById(R.id.rematch_won_button);
		rematchButton.setTypeface(app.fontGrobold);
		rematchButton.setOnClickListener(this);

		facebookButton = (ViewGroup) wonDialog.findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(this);

		TextView facebookText = (TextView) wonDialog.findViewById(R.id.facebook_text);
		facebookText.setTypeface(app.fontGrobold);

		closeResultImage = (ImageView) wonDialog.findViewById(R.id.close_you_won_dialog_button);
		closeResultImage.setOnClickListener(this);

		wonDialog.show();
		app.gold++;
		goldTotalText.setText(app.gold.toString());
		goldTotalText.setTextColor(getResources().getColor(R.color.yatzy));

		speechText = endGameMessage + resources.getString(R.string.vo_your_score_was)
				+ yourScore.getText()
				+ resources.getString(R.string.vo_their_score_was)
				+ theirScore.getText();
		handler.postDelayed(speakMessageRunnable, 500);
		String text = String.format(
				resources.getString(R.string.defeated), lostUserName);
		text = text
				+ yourScore.getText()
				+ "-"
				+ theirScore.getText();
		Game g = game;

		String category = g.gameKind;

		DiceUtils.awardWinMedal(g);
		if (game.bonusGame) {
			DiceUtils.updateLeaderRecord(getDailyGameKey(),
					String.valueOf(app.userId), app.username,
					app.country, 0,
					(int) getMyScore());
		} else {

			DiceUtils.updateLeaderRecord(getDailyGameKey(),
					String.valueOf(app.userId), app.username,
					app.country, (int) getMyScore(),
					0);
		}
	}

	/**
	 * Daily leaderboard key for the game kind; any kind not listed uses the Farkle key.
	 */
	private String getDailyGameKey() {
		if (game.gameKind.equalsIgnoreCase("Farkle")) {
			return "DW_DayFarkle";
		} else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
			return "DW_DayYatzy";
		} else if (game.gameKind.equalsIgnoreCase("Pig")) {
			return "DW_DayPig";
		} else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			return "DW_DayTalnorio";
		} else if (game.gameKind.equalsIgnoreCase("Threes")) {
			return "DW_DayThrees";
		} else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
			return "DW_Day24";
		} else {
			return "DW_DayFarkle";
		}
	}

	/**
	 * Returns "" for an empty name or "big_" in any case, and the name followed by "-" otherwise;
	 * for example, "red" becomes "red-".
	 */
	private String diceTypePrefix(String diceName) {
		if ((diceName.length()==0)||(diceName.equalsIgnoreCase("big_"))) {
			return "";
		} else {
			return diceName + "-";
		}
	}

	/**
	 * Offers the video only once an ad has loaded; otherwise nothing is shown.
	 */
	private void showVideoPrompt() {
		if (interstitialAd != null) {
			showWatchVideoDialog();
		}
	}

	/**
	 * The callback manager must exist before the share screen opens, because onActivityResult
	 * forwards the result to it. A successful share asks the server for a "2" gold reward and adds
	 * 2 gold locally. When share dialogs can't show link content, nothing is shown.
	 */
	private void shareWin() {
		shareInProgress = true;
		ShareDialog shareDialog = new ShareDialog(this);
		callbackManager = CallbackManager.Factory.create();
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				sendGoldReward("2");
				addGold(2);
				shareInProgress = false;
			}

			@Override
			public void onCancel() {
				shareInProgress = false;
			}

			@Override
			public void onError(FacebookException exception) {
				shareInProgress = false;
			}
		});
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			String winMessage = resources.getString(R.string.message_ijust_beat_username_new_fb);
			String shareMessage = String.format(winMessage, game.theirUsername, game.gameKind, prefs.getString("username",null));

			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setQuote(shareMessage)
					.setContentUrl(Uri.parse("store.example/game"))
					.build();

			shareDialog.show(linkContent);
		}
	}

	/**
	 * Talnorio games compare total points, and every other kind uses the total score;
	 * getTheirScore follows the same rule.
	 */
	private long getMyScore() {
		if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			return game.myTotalPoints;
		} else if (game.gameKind.equalsIgnoreCase("Threes")) {
			return (game.myTotalScore);
		} else {
			return (game.myTotalScore);
		}
	}

	private long getTheirScore() {
		if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			return (game.theirTotalPoints);
		} else if (game.gameKind.equalsIgnoreCase("Threes")) {
			return (game.theirTotalScore);
		} else {
			return (game.theirTotalScore);
		}
	}

	/**
	 * Despite its name, this only attaches a callback that logs whether the ad showed. The ad
	 * itself is shown by showRewardedVideo, and interstitialAd must be non-null when this is
	 * called.
	 */
	public void showInterstitialAd() {
		interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when fullscreen content failed to show.
				Log.d(TAG, "Ad failed to show.");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when fullscreen content is shown.
				Log.d(TAG, "Ad was shown.");
			}
		});
	}

	/**
	 * Moving y to the full container height slides the panel just below the bottom edge. The round
	 * counts as 0 before endTurn runs.
	 */
	protected void declineBonusRoll() {
		int endHeight = mainContainer.getHeight();
		useBonusRollLayout.animate().y(endHeight);
		roundScore = 0;
		game.myLastRoundScore = 0;
		scoreboardFragment.showScore(0);
		endTurn();
		bonusRollPending = false;
	}

	/**
	 * Both buttons stay disabled until the roll is handled. speechBuilder is recreated if
	 * initViews returned early after a restore, then emptied so only this roll's text is spoken.
	 * Talnorio and balutbonus wait 1500 ms before speaking, and other kinds wait 1000 ms. The roll
	 * request is sent last.
	 */
	protected void rollDice() {
		if (app.soundOn) {
			try {
				rollingDiceSound.start();
			} catch (Exception e) {
			}
		}
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
		if (speechBuilder == null) {
			speechBuilder = new StringBuilder();
		}
		speechBuilder.setLength(0);
		onRollAction();
			if (game.gameKind.equalsIgnoreCase("Talnorio")
					|| game.gameKind.equalsIgnoreCase("balutbonus")) {
				handler.postDelayed(speakRollRunnable, 1500);
			} else {
				handler.postDelayed(speakRollRunnable, 1000);
			}

		sendRollResult();
	}

	 /**
	  * NEW only marks this player as the starter. STARTED, without a local save and on my turn,
	  * asks whether to accept. The review and surrender statuses show their dialog and acknowledge
	  * the result. For FINISHED_REVIEW, Threes wins with the lower score, for example 12 against
	  * 15. Talnorio compares total points, and every other kind compares total scores with the
	  * higher winning.
	  */
	 public void handleGameStatus() {
	 if (game.status.equalsIgnoreCase("NEW")) {
	 isStarter = true;
		 } else if (game.status.equalsIgnoreCase("STARTED")
					&& !game.localSave) {
			 if (game.myTurn) {
				 showAcceptGameDialog();
			 }
		 } else if ((game.status.equalsIgnoreCase("REJECTED_REVIEW"))) {
			 showRejectedDialog();
			 acknowledgeGameResult();
		 } else if (game.status.equalsIgnoreCase("FINISHED_REVIEW")) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			onCountdown(8);
			if (game.gameKind.equalsIgnoreCase("Threes")) {
				// in Threes the lower score wins
				if (game.myTotalScore < game.theirTotalScore) {
					showWonDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalScore < game.myTotalScore) {
					showLostDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalScore == game.myTotalScore) {
					showTiedDialog();
					acknowledgeGameResult();
				}

			}
			else if (!game.gameKind.equalsIgnoreCase("Talnorio")) {

				if (game.myTotalScore > game.theirTotalScore) {
					showWonDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalScore > game.myTotalScore) {
					showLostDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalScore == game.myTotalScore) {
					showTiedDialog();
					acknowledgeGameResult();
				}

			} else {

				if (game.myTotalPoints > game.theirTotalPoints) {
					showWonDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalPoints > game.myTotalPoints) {
					showLostDialog();
					acknowledgeGameResult();
				} else if (game.theirTotalPoints == game.myTotalPoints) {
					showTiedDialog();
					acknowledgeGameResult();
				}
			}

		} else if (game.status.equalsIgnoreCase("SURRENDERED_OLD")) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			awardGold();
			showTheySurrenderedDialog();
			acknowledgeGameResult();

		} else if (game.status.equalsIgnoreCase("SURRENDERED_YOU")) {
			rollButton.setEnabled(false);
			holdButton.setEnabled(false);
			showYouSurrenderedDialog();
			acknowledgeGameResult();
		}
	}

	/**
	 * Marks a request as pending and sends the acknowledgement to requestListener.
	 */
	protected void acknowledgeGameResult() {
		requestPending = true;
		Request request = GameRequests.acknowledge(game);
		requestManager.execute(request, requestListener);
		pendingRequests.add(request);
	}

	/**
	 * Like holdScore, but without pendingBonusPoints or the score hook. It also closes the submit
	 * dialog and shows the overlay before sending.
	 */
	protected void submitScore() {
		game.myTotalScore = game.myTotalScore + roundScore;
		game.myLastRoundScore = roundScore;
		game.myDiceType = diceTypePrefix(app.diceName);
		scoreboardFragment.refreshGame(game);
		submitLastRollDialog.dismiss();
		progressLayout.setVisibility(View.VISIBLE);
		sendGameStatus();
	}

	/**
	 * Reports the bonus roll to the server with this as listener. Its type 16 result runs
	 * deductGold.
	 */
	protected void sendBonusRollUsed() {
		Request request = GameRequests.useBonusRoll(game);
		requestManager.execute(request,  this);
		pendingRequests.add(request);
	}

	 /**
	  * Sends the roll with this as listener. Its type 7 result counts the roll in onRollResult.
	  */
	 protected void sendRollResult() {
		 Request request = GameRequests.roll(game);
		 requestManager.execute(request, this);
		 pendingRequests.add(request);

	 }

	 /**
	  * Spends gold, slides the panel away and marks the bonus roll as used. myBonusRolls is set to
	  * 1 only without unlimited gold.
	  */
	 protected void useBonusRoll() {
	 	spendGold();
		int endHeight = mainContainer.getHeight();
		useBonusRollLayout.animate().y(endHeight);
		if(!unlimitedActive) {
			game.myBonusRolls = 1;
		}
		 game.usedBonusRoll = true;
		 sendBonusRollUsed();
	 }

	/**
	 * The panel slides in after 1000 ms. Farkle and Pig kinds get their own announcement. For any
	 * other kind, speechText is left unchanged and that old text is spoken at 1000 ms.
	 */
	protected void announceBonusRoll() {
		handler.postDelayed(showBonusRollRunnable, 1000);
		bonusRollPending = true;

		if (game.gameKind.equalsIgnoreCase("Farkle") || game.gameKind.equalsIgnoreCase("farklebonus")) {
			speechText = getString(R.string.farkle_bonus_roll_button_avalable);
		} else if (game.gameKind.equalsIgnoreCase("Pig") || game.gameKind.equalsIgnoreCase("pigbonus")) {
			speechText = getString(R.string.pig_bonus_roll_button_avalable);
		}
		handler.postDelayed(speakMessageRunnable, 1000);

	}

	protected abstract void showPossibleMovesDialog();

	/**
	 * Called by startTurn when my turn begins, before rollCount is reset.
	 */
	protected abstract void onDiceCleared();

	protected abstract void showOpenSpots();

	/**
	 * Called by startTurn for ACTIVE, after roll is enabled and hold disabled.
	 */
	protected abstract void onRoundStarted();

	/**
	 * Called by startTurn for finished statuses, before roundCount is raised.
	 */
	protected abstract void onGameOverWithDialog();

	/**
	 * Called in the non-final 200 branch after myTurn and myBonusRolls are cleared, and before the
	 * round scores are zeroed.
	 */
	protected abstract void onRoundReset();

	/**
	 * Run when startRollRunnable fires.
	 */
	protected abstract void onFiveOfKindBonus();

	/**
	 * Called on a final-round 200 after the handler is cleared and the roll button shown.
	 */
	protected abstract void onGameFinished();

	/**
	 * Called by onRollResult after rollCount has been raised.
	 */
	protected abstract void onRefreshRequested();

	/**
	 * Receives the parent of the clicked score or explanation button.
	 */
	protected abstract void onClickFeedback(View view);

	/**
	 * Called by restoreLocalState for a local save, after hold is enabled.
	 */
	protected abstract void onStateLoaded();

	/**
	 * Called at the end of loadSounds, so on every resume.
	 */
	protected abstract void loadSoundEffects();

	/**
	 * Called after roll and hold are disabled.
	 */
	protected abstract void showTheirScorecard();

	/**
	 * Called by declineBonusRoll after the round score is set to 0 and shown.
	 */
	protected abstract void endTurn();

	protected abstract void onRoundHook();

	/**
	 * First step of holdScore, before the buttons are disabled and the scores are added.
	 */
	protected abstract void onScoreHook();

	/**
	 * Receives 4 after a successful play response and 8 when a finished game is reviewed.
	 */
	protected abstract void onCountdown(int i);

	/**
	 * Called by rollDice after speechBuilder is emptied and before the roll request is sent.
	 */
	protected abstract void onRollAction();

	protected abstract void onAnimationsDone();

	/**
	 * Called before rollDice by the bonus roll button, and at the start of useBonusRoll.
	 */
	protected abstract void spendGold();

	/**
	 * Receives 1 to 6 from the dice_1 to dice_6 click cases.
	 */
	protected abstract void toggleDieSelection(int i);

}
