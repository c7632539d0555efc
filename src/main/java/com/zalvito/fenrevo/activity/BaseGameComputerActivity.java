/*
 * Runs a dice match against a computer opponent: the concrete subclass supplies the rules through
 * the abstract hooks, and this class wires buttons, sounds, speech, dialogs and server requests
 * around them. Taps arrive in onClick, which calls rollDice, holdTurn, submitRoll or a hook. Score
 * changes are written into the shared game object and sent through GameRequests, and each request
 * built here is kept in pendingRequests until onRequestFinished handles it by its type. Timed
 * steps are Runnables posted on handler, and all of them are cleared on pause and on back. Sound
 * players are built per opponent id in loadSounds on each resume and released on pause and
 * destroy, while replies of some types open a new game screen and finish this one.
 */
package com.zalvito.fenrevo.activity;
import com.google.android.gms.ads.AdRequest;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.ComputerPlay;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.widget.AutoResizeTextView;

import app.talnorio.VersusScoreboardFragment;
import app.dice.helpers.DiceUtils;
import app.dice.helpers.SoundHelper;
import requests.GameRequests;

import java.util.Date;
import java.util.Objects;

/**
 * Base screen for a game against a computer opponent. Subclasses supply the rules through the
 * abstract hooks, and this class handles sounds, speech, dialogs and the requests it tracks in
 * pendingRequests. The screen finishes on every pause unless stayOpen or sharing is set.
 */
public abstract class BaseGameComputerActivity extends DataDroidActivity implements View.OnClickListener,
		RequestManager.RequestListener, CompletionListener {

	private static final String TAG = BaseGameComputerActivity.class.getSimpleName();

    AutoResizeTextView rollButton;
    FenreVoApplication app;
    AutoResizeTextView holdButton;
    Resources resources;
    Button nextGameButton;
    Handler handler;
    RelativeLayout mainContainer;
    CallbackManager callbackManager;
    Bundle extras;
    Game game;
    DisplayImageOptions imageOptions;
    View fireworkView;
    AutoResizeTextView possibleMovesButton;
    TextView fireworkPlusGold;
    Button openSpotsButton;
    TextView fireworkScoreText;
    Animation celebrationAnimation;
    Dialog playasDialog;
    Dialog possibleMovesDialog;
    Dialog youWonDialog;
    Button spotsCloseButton;
    Button rematchButton;
    TextView scoreText;
    ImageView closeYouWonButton;
    /**
     * Text that speakBufferRunnable reads aloud. rollDice empties it before each roll, and it is
     * read when the runnable fires rather than when it is posted.
     */
    StringBuilder speechBuilder;
    ViewGroup facebookButton;
    Dialog gameOverDialog;
    Dialog deleteDialog;
    Button yesDeleteButton;
    Button noDeleteButton;
    Dialog surrenderDialog;
    Button yesSurrenderButton;
    Button noSurrenderButton;
    VersusScoreboardFragment scoreboardFragment;
    RelativeLayout bonusRollLayout;
    ImageView goldIcon;
    TextView goldText;
    Animation fadeIn;
    Animation fadeOut;
    MediaPlayer rollingDiceSound;
    MediaPlayer goodRollSound;
    MediaPlayer goodRollSound2;
    MediaPlayer badRollSound;
    MediaPlayer badRollSound2;
    MediaPlayer badRollSound3;
    MediaPlayer turnSound;
    MediaPlayer specialSound1;
    MediaPlayer specialSound2;
    MediaPlayer fireworkSound;
    protected String diceTheme;
    RequestManager.RequestListener requestListener;
	/**
	 * Shared by every post of speakMessageRunnable, which reads the field only when it fires, so
	 * an assignment made before an earlier post runs also replaces the speech of that earlier
	 * post.
	 */
	String speechText;
	View.OnClickListener clickHandler;
	/**
	 * Read by speakSecondRunnable, which queues it behind any speech already playing instead of
	 * cutting it off.
	 */
	String pendingSpeech;
	LayoutInflater inflater;
	SharedPreferences preferences;
    /**
     * Set by onComplete and cleared again at the end of onResume, so each onComplete keeps the
     * screen alive through one pause only; onPause finishes the screen unless this or sharing is
     * set.
     */
    private boolean stayOpen = false;
    /**
     * Chooses what the right button does in onClick: true opens the delete dialog and false the
     * surrender dialog. sendGameDetails sets it to false.
     */
    boolean localGame = false;
	/**
	 * Set by sendSurrender and read when a type-28 result arrives, which then shows the
	 * surrendered status on the scoreboard.
	 */
	boolean surrendered = false;
	/**
	 * Raised by one in nextRound before startRound runs.
	 */
	int rollCount = 0;
    /**
     * Id of the game the next-game button opens; 0 means none, and showNextButton then does
     * nothing. Set from the results of request types 20 and 28.
     */
    long nextGameId = 0;
    /**
     * Extra points added to the total on hold. holdTurn sets it back to 0 after adding it, so it
     * is counted only once.
     */
    int pendingScore = 0;
    boolean resumed = false;
    boolean theirTurn = false;
    /**
     * Set to true when the bonus-roll panel shows or gold is spent, and cleared by skipBonusRoll.
     */
    boolean roundEnded = false;
    /**
     * Checked on every global layout pass of mainContainer. When true, the next pass clears it,
     * disables the buttons and shows the bonus-roll panel, so the panel appears once per setting.
     */
    boolean pendingLayout = false;
    /**
     * Points of the current roll or round. holdTurn and submitRoll add it to myTotalScore and
     * store it as myLastRoundScore, and skipBonusRoll throws it away.
     */
    int rollScore = 0;
    WebView helpWebView;
    Dialog helpDialog;
    /**
     * Set while the share dialog is up so onPause does not finish the screen behind it. Each share
     * callback clears it again.
     */
    boolean sharing = false;

    /**
     * Each Runnable below wraps one hook or sound so it can be posted on handler with a delay. All
     * of them are dropped by removeCallbacksAndMessages in onPause and onBackPressed.
     */
    final Runnable afterRollRunnable = new Runnable() {
        @Override
        public void run() {
            showTheirRoll();
        }
    };

    final Runnable resetTurnRunnable = new Runnable() {
        @Override
        public void run() {
            resendGameDetails();
        }
    };

    final Runnable checkRoundRunnable = new Runnable() {
        @Override
        public void run() {
            enableButtons();
        }
    };

    /**
     * Clears the shown roll score, relabels and re-enables the roll button and hides the
     * current-score line. endTurnRunnable posts it 2000 ms after the player's turn toast.
     */
    final Runnable resetRollRunnable = new Runnable() {

        @Override
        public void run() {
            scoreboardFragment.showScore(0);

            rollButton.setText(resources.getString(R.string.roll));
            rollButton.setEnabled(true);

            scoreboardFragment.setCurrentScoreVisible(false);
        }
    };

    final Runnable finishTurnRunnable = new Runnable() {

        @Override
        public void run() {
            showNextGameDelay();

        }
    };

    final Runnable showNextRunnable = new Runnable() {

        @Override
        public void run() {
            showRollDelayed();
        }
    };
	
	/**
	 * Animates the opponent's turn and then posts showNextRunnable 1600 ms later, so
	 * showRollDelayed starts only after the animation has had that much time.
	 */
	final Runnable delayedNextRunnable = new Runnable() {
		
		@Override
		public void run() {
            animateOpponentTurn();
            handler.postDelayed(showNextRunnable, 1600);
		}
	};

	/**
	 * Same 1600 ms chain as delayedNextRunnable, but it starts with animateTheirTurn.
	 */
	final Runnable delayedRollRunnable = new Runnable() {
		
		@Override
		public void run() {
            animateTheirTurn();
            handler.postDelayed(showNextRunnable, 1600);
		}
	};
	
	final Runnable endGameRunnable = new Runnable() {
		
		@Override
		public void run() {
            showRollAnimation();
		}
	};

	final Runnable clearRunnable = new Runnable() {

        @Override
		public void run() {
            resumeRound();
		}
	};
	
	final Runnable turnEndRunnable = new Runnable() {
		
		@Override
		public void run() {
            playRandomBadRoll();
		}
	};
	
	/**
	 * Plays the turn sound once; stopSoundRunnable2 below does exactly the same.
	 */
	final Runnable stopSoundRunnable = new Runnable() {

        @Override
		public void run() {
            SoundHelper.playSound(turnSound);
		}
	};
	
	/**
	 * Speaks only when talk-back is on. QUEUE_FLUSH drops anything still queued, so each roll's
	 * speech replaces the previous one.
	 */
	final Runnable speakBufferRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (app.talkBackOn) {
				// From Lollipop on the four-argument speak is used, with no params and no
				// utterance id; older versions take the three-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak((speechBuilder.toString()), TextToSpeech.QUEUE_FLUSH, null, null);
				}
				else {
					app.tts.speak((speechBuilder.toString()), TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	};
	
	/**
	 * Speaks speechText with QUEUE_FLUSH, so it interrupts speech already playing. Setup, the end
	 * dialogs and showNextButton post it with delays of 500 to 1000 ms.
	 */
	final Runnable speakMessageRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
				}
				else {
					app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	};
	
	
	/**
	 * QUEUE_ADD places pendingSpeech after whatever is being spoken, unlike the two runnables
	 * above.
	 */
	final Runnable speakSecondRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(pendingSpeech, TextToSpeech.QUEUE_ADD, null, null);
				}
				else {
					app.tts.speak(pendingSpeech, TextToSpeech.QUEUE_ADD, null);
				}
			}
		}
	};
	
	/**
	 * Shows whose turn it is. Only on the player's own turn is the roll button reset 2000 ms later
	 * by resetRollRunnable.
	 */
	final Runnable endTurnRunnable = new Runnable() {
		
		@Override
		public void run() {
            showTurnToast();
            if (!theirTurn) {
                handler.postDelayed(resetRollRunnable, 2000);
            }
		}
	};
	
	final Runnable stopSoundRunnable2 = new Runnable() {
		
		@Override
		public void run() {
			SoundHelper.playSound(turnSound);
		}
	};
	
	/**
	 * Opponents 5, 6, 11 and 15 are the ones whose sound sets in loadSounds create specialSound1
	 * and specialSound2, so they play the special sound; every other opponent gets a good-roll
	 * sound instead.
	 */
	final Runnable playFarkleRunnable = new Runnable() {
		@Override
		public void run() {
			if (game.theirUserID == 5 || game.theirUserID == 6 || game.theirUserID == 11 || game.theirUserID == 15) {
				SoundHelper.playSound(specialSound1);
			}
			else {
                playRollSound();
			}
		}
	};

	/**
	 * Same opponent split as playFarkleRunnable, but it uses the second special sound and falls
	 * back to a random bad-roll sound.
	 */
	final Runnable playBonusRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (game.theirUserID == 5 || game.theirUserID == 6 || game.theirUserID == 11 || game.theirUserID == 15) {
				SoundHelper.playSound(specialSound2);
			}
			else {
                playRandomBadRoll();
			}
		}
	};
	
	/**
	 * Stops the celebration animation and hides the view. showFireworkRunnable posts it 3000 ms
	 * after starting.
	 */
	final Runnable hideFireworkRunnable = new Runnable() {
		public void run() {
			fireworkView.clearAnimation();
			fireworkView.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * The animation and the sound are gated by separate settings, and the hide step is scheduled
	 * even when both are off.
	 */
	final Runnable showFireworkRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (app.celebrationAnimationOn) {
				fireworkView.setVisibility(View.VISIBLE);
				fireworkView.startAnimation(celebrationAnimation);
			}
			if (app.soundOn) {
				fireworkSound.start();
			}
			handler.postDelayed(hideFireworkRunnable, 3000);
		}
	};
	
	/**
	 * Data errors drop the request from pendingRequests, so onResume neither re-attaches to it nor
	 * replays it.
	 */
	@Override
	public void onRequestDataError(Request request) {
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }
	
	/**
	 * Hooks the concrete game implements. rollDice calls beginRoll, holdTurn calls updateScores,
	 * sendGameDetails calls buildGameDetails, and the Runnables above call the animation and turn
	 * hooks.
	 */
	protected abstract void beginRoll();
	
	protected abstract void stopTimers();
	
	protected abstract void setButtonsVisibility(final int visibility);
	
	protected abstract void showPossibleMoves();
	
	protected abstract void showOpenSpots();
	
	protected abstract void selectDie(final int buttonNumber);
	
	protected abstract void prepareBonusRoll();
	
	protected abstract void startTheirTurn();
	
	protected abstract void startRound();
	
	protected abstract void animateTheirTurn();
	
	protected abstract void animateOpponentTurn();
	
	protected abstract void showTheirRoll();
	
	protected abstract void showRollAnimation();
	
	protected abstract void updateScores();
	
	protected abstract void nextTurn();
	
	protected abstract void playIntroSound();
	
	protected abstract void showNextGameDelay();
	
	protected abstract void showRollDelayed();
	
	protected abstract void resetDice();
	
	protected abstract void resumeRound();
	
	protected abstract void showScoreDialog(final View v);
	
	protected abstract String buildGameDetails();
	
	/**
	 * Serializes the subclass state into game.gameDetails before building the request, so the
	 * request carries the current details. The reply goes to requestListener rather than to this
	 * activity.
	 */
	private void sendGameDetails() {
		// After this, the right button offers surrender instead of delete.
		localGame = false;
		game.gameDetails = buildGameDetails();
		Request r = GameRequests.gameDetailsRequest(game);
		requestManager.execute(r, requestListener);
		pendingRequests.add(r);
	}
	
	/**
	 * Ends the player's turn: buttons are locked, the round is added to the total, the scoreboard
	 * is refreshed and the updated game is sent.
	 */
	protected void holdTurn() {
		updateScores();
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
		// Both the roll score and any pending extra are added. Example: total 40, rollScore 15 and
		// pendingScore 5 give 60, while myLastRoundScore records only the 15.
		game.myTotalScore = game.myTotalScore + rollScore;
		game.myTotalScore = game.myTotalScore+pendingScore;
		game.myLastRoundScore = rollScore;
		// Stores the chosen dice look in the form diceTypeName builds, such as "big_" for the
		// default.
		game.myDiceType = diceTypeName(app.diceName);
		scoreboardFragment.refreshGame(game);
		pendingScore = 0;
		resendGameDetails();
	}

	/**
	 * Opens the share dialog for a win. callbackManager is created here so onActivityResult can
	 * forward the dialog's result to the callbacks below.
	 */
	private void shareOnFacebook() {
        sharing = true;
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager = CallbackManager.Factory.create(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result)
                    {
                        // A successful share is reported to the server with type "2".
                        sendFacebookResult("2");
                        sharing = false;
                    }

                    @Override
                    public void onCancel() {
                        sharing = false;
                    }

                    @Override
                    public void onError(FacebookException e) {
                        sharing = false;
                    }
                });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The message template gets the opponent's name, the game kind and the stored
            // username, which is null when no username preference exists.
            String messageString = String.format(resources.getString(R.string.message_ijust_beat_username_new_fb), game.theirUsername, game.gameKind, preferences.getString("username", null));
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setQuote(messageString)
                    .setContentUrl(Uri.parse("tosto.re/fenrevo"))
                    .build();
            shareDialog.show(shareContent);
        }
	}

    /**
     * Reports the share for the current user; the reply comes back to this activity and the
     * request stays tracked until handled.
     */
    private void sendFacebookResult(final String type) {
        Request r = GameRequests.sendFacebookResultRequest(app.userId.toString(), type);
        requestManager.execute(r, this);
        pendingRequests.add(r);
    }
	
	/**
	 * Fetches the game behind the next-game button; its reply is dispatched by type in
	 * onRequestFinished.
	 */
	private void requestNextGame(final long gameID) {
		Request r = GameRequests.gameByIdRequest(gameID);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}
	
	/**
	 * Calls stopTimers first, then releases the players. Those that only some opponents load are
	 * null-checked, while the rolling, first bad and first good players are released directly.
	 */
	private void releaseSounds() {
        stopTimers();
        try {
            if (fireworkSound != null) {
                fireworkSound.release();
            }
            if (turnSound != null) {
                turnSound.release();
            }
            if (specialSound1 != null) {
                specialSound1.release();
            }
            if (specialSound2 != null) {
                specialSound2.release();
            }
            rollingDiceSound.release();
            badRollSound.release();
            if (badRollSound2 != null) {
                badRollSound2.release();
            }
            if (badRollSound3 != null) {
                badRollSound3.release();
            }
            goodRollSound.release();
            if (goodRollSound2 != null) {
                goodRollSound2.release();
            }

        }
        catch (Exception e) {

        }
	}

	/**
	 * An empty name means the default dice and maps to "big_"; any other name gets a trailing
	 * dash. Example: "red" becomes "red-".
	 */
	private String diceTypeName(String diceName) {
		if (diceName.length() == 0) {
			return "big_";
		}
		else {
			return diceName+"-";
		}
	}

	/**
	 * Asks the server for a bonus roll based on the game's current flags.
	 */
	private void requestBonusRoll() {
		Request r = GameRequests.bonusRollRequest(game);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}

	/**
	 * Starts the opponent's turn only when the game says it is not the player's turn; otherwise
	 * nothing happens.
	 */
	private void checkMyTurn() {
        if (!game.myTurn) {
            startTheirTurn();
        }
	}

    /**
     * Single entry point for re-sending the game, also posted by resetTurnRunnable.
     */
    private void resendGameDetails() {
        sendGameDetails();
    }
	
	/**
	 * Unlike holdTurn, this adds only rollScore, does not call updateScores, ignores pendingScore
	 * and leaves the buttons as they are.
	 */
	protected void submitRoll() {
		game.myTotalScore = game.myTotalScore + rollScore;
		game.myLastRoundScore = rollScore;
		game.myDiceType = diceTypeName(app.diceName);
		scoreboardFragment.refreshGame(game);
		resendGameDetails();
	}
	
	/**
	 * Sends the game state right after a roll so the server sees it.
	 */
	private void syncRoll() {
		Request r = GameRequests.syncRollRequest(game);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}
	
	/**
	 * Starts a roll: the rolling sound, locked buttons, the subclass's beginRoll, delayed speech
	 * of the roll and a sync request, in that order.
	 */
	protected void rollDice() {
        if (app.soundOn){
            // Any exception from starting the sound is swallowed, so the roll still goes on.
            try {
                rollingDiceSound.start();
            }
            catch (Exception e) {

            }
        }
		// Both buttons are locked before the roll begins; onClick checks isEnabled on the roll and
		// hold buttons, so repeat taps are ignored until the subclass enables them again.
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
		if (speechBuilder == null) {
			speechBuilder = new StringBuilder();
		}
		// The buffer is emptied before beginRoll, so the delayed speech reads only what is
		// appended after this point.
		speechBuilder.setLength(0);
		beginRoll();
		// Talnorio variants wait 1500 ms before speaking, other kinds 1000 ms. The speech uses
		// QUEUE_FLUSH, which cuts off anything still being read.
		if (game.gameKind.equalsIgnoreCase("Talnorio") || game.gameKind.equalsIgnoreCase("balutbonus")) {
			handler.postDelayed(speakBufferRunnable, 1500);
		}
		else {
			handler.postDelayed(speakBufferRunnable, 1000);
		}
		// The sync request is sent after the speech is scheduled and after beginRoll has changed
		// the game state.
		syncRoll();
	}

	/**
	 * Called when a type-7 result arrives; rollCount counts the rounds started this way.
	 */
	protected void nextRound() {
		rollCount++;
		startRound();
	}

	/**
	 * Routes by game kind. Practice games with an opponent name go to the computer screen and
	 * practice games without one to the local screen. Other games go to the tournament screen when
	 * tournamentName is set and to the regular screen otherwise. Talnorio practice always goes local.
	 * The whole result bundle, not the Game, is put under the extra key. An unknown kind starts
	 * nothing and leaves this screen open.
	 */
	private void openGameScreen(final Bundle bundle) {
		// Only the Game is read from the bundle to pick the screen, but each new screen receives
		// the whole bundle.
		Game game = bundle.getParcelable("com.zalvito.fenrevo.data.extra.game");
		if (game.gameKind.equalsIgnoreCase("Pig")) {
			Intent intent;
			if (game.practiceGame) {
				if (game.theirUsername != null) {
					intent = new Intent(this, PigGameComputerActivity.class);
				}
				else {
					intent = new Intent(this, PigGameLocalActivity.class);
				}
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, PigTournamentActivity.class);
				}
				else {
					intent = new Intent(this, PigGameActivity.class);
				}
			}
			// A matched kind starts its screen with the move transition and finishes this one.
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		else if (game.gameKind.equalsIgnoreCase("Farkle")) {
			Intent intent;
			if (game.practiceGame) {
				if (game.theirUsername != null) {
					intent = new Intent(this, FarkleGameComputerActivity.class);
				}
				else {
					intent = new Intent(this, FarkleGameLocalActivity.class);
				}
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, FarkleTournamentActivity.class);
				}
				else {
					intent = new Intent(this, FarkleGameActivity.class);
				}
			}
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
			Intent intent;
			if (game.practiceGame) {
				if (game.theirUsername != null) {
					intent = new Intent(this, YatzyGameComputerActivity.class);
				}
				else {
					intent = new Intent(this, YatzyGameLocalActivity.class);
				}
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, YatzyTournamentActivity.class);
				}
				else {
					intent = new Intent(this, YatzyGameActivity.class);
				}
			}
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			Intent intent;
			if (game.practiceGame) {
				intent = new Intent(this, TalnorioGameLocalActivity.class);
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, TalnorioTournamentActivity.class);
				}
				else {
					intent = new Intent(this, TalnorioGameActivity.class);
				}
			}
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		else if (game.gameKind.equalsIgnoreCase("Threes")) {
			Intent intent;
			if (game.practiceGame) {
				if (game.theirUsername != null) {
					intent = new Intent(this, ThreesGameComputerActivity.class);
				}
				else {
					intent = new Intent(this, ThreesGameLocalActivity.class);
				}
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, ThreesTournamentActivity.class);
				}
				else {
					intent = new Intent(this, ThreesGameActivity.class);
				}
			}
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
			Intent intent;
			if (game.practiceGame) {
				if (game.theirUsername != null) {
					intent = new Intent(this, OneFourTwentyFourGameComputerActivity.class);
				}
				else {
					intent = new Intent(this, OneFourTwentyFourGameLocalActivity.class);
				}
			}
			else {
				if (game.tournamentName != null) {
					intent = new Intent(this, OneFourTwentyFourTournamentActivity.class);
				}
				else {
					intent = new Intent(this, OneFourTwentyFourGameActivity.class);
				}
			}
			intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in,R.anim.move_out);
			finish();
		}
		// Runs after every branch, including the ones that just started a new screen, and fades
		// out the next-game button if it is showing.
		hideNextButton();
	}
	
	/**
	 * Replaces both bad-roll players with fresh ones for the current game kind. Each completion
	 * listener calls this method again, so after either player finishes, both are released and
	 * rebuilt, which keeps them ready for the next play.
	 */
	private void loopBadRollSounds() {
		if (badRollSound2 != null) {
			SoundHelper.releasePlayer(badRollSound2);
		}
		if (badRollSound != null) {
			SoundHelper.releasePlayer(badRollSound);
		}
		String sound = SoundHelper.badRollSoundName(game.gameKind);
		// The sound file is looked up by name among the package's raw resources.
		badRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		badRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopBadRollSounds();
			}
		});
		String sound2 = SoundHelper.badRollSoundName(game.gameKind);
		badRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		badRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopBadRollSounds();
			}
		});
	}
	
	/**
	 * Same rebuild-on-completion scheme as loopBadRollSounds, for the two good-roll players.
	 */
	private void loopGoodRollSounds() {
		if (goodRollSound2 != null) {
			SoundHelper.releasePlayer(goodRollSound2);
		}
		if (goodRollSound != null) {
			SoundHelper.releasePlayer(goodRollSound);
		}
		String sound = SoundHelper.goodRollSoundName(game.gameKind);
		goodRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		goodRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopGoodRollSounds();
			}
		});
		String sound2 = SoundHelper.goodRollSoundName(game.gameKind);
		goodRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		goodRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopGoodRollSounds();
			}
		});
	}
	
	/**
	 * Sound set used for opponent 15: good and bad pairs, the turn sound, then the two special
	 * sounds.
	 */
	private void loadRollSounds() {
		loopGoodRollSounds();
		loopBadRollSounds();
		loopTurnSound();
		loadFireworkSounds();
	}
	
	/**
	 * Rebuilds turnSound from the kind's turn-sound name whenever it finishes playing.
	 */
	private void loopTurnSound() {
		if (turnSound != null) {
			SoundHelper.releasePlayer(turnSound);
		}
		String sound = SoundHelper.turnSoundName(game.gameKind);
		turnSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		turnSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopTurnSound();
			}
		});
	}
	
	/**
	 * Unlike the looping players, the special players are released after one play and not rebuilt
	 * here, so each plays at most once until loadSounds runs again on the next resume.
	 */
	private void loadFireworkSounds() {
		String sound = SoundHelper.fireworkSound1Name(game.gameKind);
		specialSound1 = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		specialSound1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound1);
			}
		});
		String sound2 = SoundHelper.fireworkSound2Name(game.gameKind);
		specialSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		specialSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound2);
			}
		});
	}
	
	/**
	 * Same scheme as loopBadRollSounds but with another name list; loopSoundSetSix and
	 * loopSoundSetNine fill the bad-roll pair the same way.
	 */
	private void loopSoundSetThree() {
		if (badRollSound2 != null) {
			SoundHelper.releasePlayer(badRollSound2);
		}
		if (badRollSound != null) {
			SoundHelper.releasePlayer(badRollSound);
		}
		String sound = SoundHelper.setThreeSoundName(game.gameKind);
		badRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		badRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetThree();
			}
		});
		String sound2 = SoundHelper.setThreeSoundName(game.gameKind);
		badRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		badRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetThree();
			}
		});
	}
	
	/**
	 * Fills the good-roll pair like loopGoodRollSounds; loopSoundSetSeven and loopSoundSetTen
	 * follow the same pattern.
	 */
	private void loopSoundSetFour() {
		if (goodRollSound2 != null) {
			SoundHelper.releasePlayer(goodRollSound2);
		}
		if (goodRollSound != null) {
			SoundHelper.releasePlayer(goodRollSound);
		}
		String sound = SoundHelper.setFourSoundName(game.gameKind);
		goodRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		goodRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetFour();
			}
		});
		String sound2 = SoundHelper.setFourSoundName(game.gameKind);
		goodRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		goodRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetFour();
			}
		});
	}
	
	/**
	 * Sound set for opponent 6: good pair, bad pair, turn sound, then the two one-shot special
	 * sounds.
	 */
	private void loadSetFour() {
		loopSoundSetFour();
		loopSoundSetThree();
		loopSoundSetFive();
		loadSetFive();
	}
	
	/**
	 * Turn-sound variant of loopTurnSound, rebuilt on completion.
	 */
	private void loopSoundSetFive() {
		if (turnSound != null) {
			SoundHelper.releasePlayer(turnSound);
		}
		String sound = SoundHelper.setFiveRollName(game.gameKind);
		turnSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		turnSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetFive();
			}
		});
	}
	
	/**
	 * One-shot special players for set four, released after playing like those in
	 * loadFireworkSounds.
	 */
	private void loadSetFive() {
		String sound = SoundHelper.setFiveFirstName(game.gameKind);
		specialSound1 = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		specialSound1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound1);
			}
		});
		String sound2 = SoundHelper.setFiveSecondName(game.gameKind);
		specialSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		specialSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound2);
			}
		});
	}
	
	private void loopSoundSetSix() {
		if (badRollSound2 != null) {
			SoundHelper.releasePlayer(badRollSound2);
		}
		if (badRollSound != null) {
			SoundHelper.releasePlayer(badRollSound);
		}
		String sound = SoundHelper.setSixSoundName(game.gameKind);
		badRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		badRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetSix();
			}
		});
		String sound2 = SoundHelper.setSixSoundName(game.gameKind);
		badRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		badRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetSix();
			}
		});
	}
	
	private void loopSoundSetSeven() {
		if (goodRollSound2 != null) {
			SoundHelper.releasePlayer(goodRollSound2);
		}
		if (goodRollSound != null) {
			SoundHelper.releasePlayer(goodRollSound);
		}
		String sound = SoundHelper.setSevenSoundName(game.gameKind);
		goodRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		goodRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetSeven();
			}
		});
		String sound2 = SoundHelper.setSevenSoundName(game.gameKind);
		goodRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		goodRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetSeven();
			}
		});
	}
	
	/**
	 * Sound set for opponent 11, built in the same order as loadSetFour.
	 */
	private void loadSetSeven() {
		loopSoundSetSeven();
		loopSoundSetSix();
		loopSoundSetEight();
		loadSetEight();
	}
	
	/**
	 * Rebuilds turnSound on completion for set seven.
	 */
	private void loopSoundSetEight() {
		if (turnSound != null) {
			SoundHelper.releasePlayer(turnSound);
		}
		String sound = SoundHelper.setEightRollName(game.gameKind);
		turnSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		turnSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetEight();
			}
		});
	}
	
	/**
	 * One-shot special players for set seven, released after one play.
	 */
	private void loadSetEight() {
		String sound = SoundHelper.setNineFirstName(game.gameKind);
		specialSound1 = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		specialSound1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound1);
			}
		});
		String sound2 = SoundHelper.setNineSecondName(game.gameKind);
		specialSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		specialSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound2);
			}
		});
	}
	
	private void loopSoundSetNine() {
		if (badRollSound2 != null) {
			SoundHelper.releasePlayer(badRollSound2);
		}
		if (badRollSound != null) {
			SoundHelper.releasePlayer(badRollSound);
		}
		String sound = SoundHelper.setNineSoundName(game.gameKind);
		badRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		badRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetNine();
			}
		});
		String sound2 = SoundHelper.setNineSoundName(game.gameKind);
		badRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		badRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetNine();
			}
		});
	}
	
	private void loopSoundSetTen() {
		if (goodRollSound2 != null) {
			SoundHelper.releasePlayer(goodRollSound2);
		}
		if (goodRollSound != null) {
			SoundHelper.releasePlayer(goodRollSound);
		}
		String sound = SoundHelper.setTenSoundName(game.gameKind);
		goodRollSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		goodRollSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetTen();
			}
		});
		String sound2 = SoundHelper.setTenSoundName(game.gameKind);
		goodRollSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		goodRollSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetTen();
			}
		});
	}
	
	/**
	 * Sound set for opponent 5, built in the same order as loadSetFour.
	 */
	private void loadSetNine() {
		loopSoundSetTen();
		loopSoundSetNine();
		loopSoundSetEleven();
		loadSetTen();
	}
	
	private void loopSoundSetEleven() {
		if (turnSound != null) {
			SoundHelper.releasePlayer(turnSound);
		}
		String sound = SoundHelper.setElevenRollName(game.gameKind);
		turnSound = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		turnSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				loopSoundSetEleven();
			}
		});
	}
	
	/**
	 * One-shot special players for set nine, released after one play.
	 */
	private void loadSetTen() {
		String sound = SoundHelper.setTenFirstName(game.gameKind);
		specialSound1 = MediaPlayer.create(this, getResources().getIdentifier(sound, "raw",
                getPackageName()));
		specialSound1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound1);
			}
		});
		String sound2 = SoundHelper.setTenSecondName(game.gameKind);
		specialSound2 = MediaPlayer.create(this, getResources().getIdentifier(sound2, "raw",
                getPackageName()));
		specialSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				SoundHelper.releasePlayer(specialSound2);
			}
		});
	}
	
	/**
	 * With one good-roll player, that one plays; with two, a random value picks one. Values 1 and
	 * 2 each play a player, and any other value plays nothing.
	 */
	protected void playRollSound() {
		if (app.soundOn) {
		    if (goodRollSound2 == null) {
		    	SoundHelper.playSound(goodRollSound);
		    }
		    else {
				int rand = DiceUtils.randomUpTo(2);
				MediaPlayer roll;
				switch (rand) {
				case 1:
					roll = goodRollSound;
					SoundHelper.playSound(roll);
					break;
				case 2:
					roll = goodRollSound2;
					SoundHelper.playSound(roll);
					break;
				default:
					break;
				}
		    }
		}
	}
	
	/**
	 * The pool size follows which players exist: only the first, the first two, or all three. A
	 * random value picks from that pool, and a value outside its cases plays nothing.
	 */
	protected void playRandomBadRoll() {
		if (app.soundOn) {
		    if (badRollSound2 == null) {
		    	SoundHelper.playSound(badRollSound);
		    }
		    else {
		    	if (badRollSound3 == null) {
		    		int rand = DiceUtils.randomUpTo(2);
		    		MediaPlayer roll;
		    		switch (rand) {
		    		case 1:
		    			roll = badRollSound;
		    			SoundHelper.playSound(roll);
		    			break;
		    		case 2:
		    			roll = badRollSound2;
		    			SoundHelper.playSound(roll);
		    			break;
		    		default:
		    			break;
		    		}
		    	}
		    	else {
		    		int rand = DiceUtils.randomUpTo(3);
		    		MediaPlayer roll;
		    		switch (rand) {
		    		case 1:
		    			roll = badRollSound;
		    			SoundHelper.playSound(roll);
		    			break;
		    		case 2:
		    			roll = badRollSound2;
		    			SoundHelper.playSound(roll);
		    			break;
		    		case 3:
		    			roll = badRollSound3;
		    			SoundHelper.playSound(roll);
		    			break;
		    		default:
		    			break;
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * The bonus-roll flags are set on game before the request is built, so the request
	 * carries them.
	 */
	protected void useBonusRoll() {
		prepareBonusRoll();
        mainContainer.getHeight();
		game.myBonusRolls = 1;
		game.usedBonusRoll = true;
		requestBonusRoll();
	}
	
	/**
	 * Declines the bonus roll: the round's points are discarded, the dice reset and the round is
	 * no longer marked as ended.
	 */
	protected void skipBonusRoll() {
        mainContainer.getHeight();
		rollScore = 0;
		resetDice();
		roundEnded = false;
	}
	
	/**
	 * With a local save the hold button is enabled again and play moves on through nextTurn;
	 * otherwise the roll count of the game starts over at 0.
	 */
	protected void checkLocalSave() {
		if (game.localSave) {
			holdButton.setEnabled(true);
			nextTurn();
		}
		else {
			game.numRolls = 0;
		}
	}
	
	/**
	 * Normally reached from the layout listener in setupViews once pendingLayout is set.
	 */
	protected void showBonusRollLayout() {
		bonusRollLayout.setVisibility(View.VISIBLE);
        mainContainer.getHeight();
        bonusRollLayout.getHeight();
		roundEnded = true;
	}

	/**
	 * Runs on every resume, after onPause has released the previous players. The opponent id picks
	 * either two or four fixed raw sounds or a whole sound set; ids without a branch load only the
	 * rolling and firework sounds.
	 */
	protected void loadSounds() {
		rollingDiceSound = MediaPlayer.create(this, R.raw.rolling_dice);
		long userId = game.theirUserID;
		if (userId == 1) {
			goodRollSound = MediaPlayer.create(this, R.raw.bones);
			badRollSound = MediaPlayer.create(this, R.raw.bonescomeon);
		} else if (userId == 2) {
			goodRollSound = MediaPlayer.create(this, R.raw.diva);
			badRollSound = MediaPlayer.create(this, R.raw.divapig);
		} else if (userId == 3) {
			goodRollSound = MediaPlayer.create(this, R.raw.playa);
			badRollSound = MediaPlayer.create(this, R.raw.playapig);
		} else if (userId == 4) {
			goodRollSound = MediaPlayer.create(this, R.raw.jill);
			badRollSound = MediaPlayer.create(this, R.raw.chillpig);
		} else if (userId == 5) {
			loadSetNine();
		} else if (userId == 6) {
			loadSetFour();
		} else if (userId == 7) {
			goodRollSound = MediaPlayer.create(this, R.raw.beergoodroll1);
			goodRollSound2 = MediaPlayer.create(this, R.raw.beergoodroll2);
			badRollSound = MediaPlayer.create(this, R.raw.beerbadroll1);
			badRollSound2 = MediaPlayer.create(this, R.raw.beerbadroll2);
		} else if (userId == 8) {
			goodRollSound = MediaPlayer.create(this, R.raw.widowgoodroll2);
			goodRollSound2 = MediaPlayer.create(this, R.raw.widowlaugh);
			badRollSound = MediaPlayer.create(this, R.raw.widowscream);
		} else if (userId == 9) {
			goodRollSound = MediaPlayer.create(this, R.raw.clown_laugh);
			goodRollSound2 = MediaPlayer.create(this, R.raw.clownwin3);
			badRollSound = MediaPlayer.create(this, R.raw.clownlose1);
		} else if (userId == 11) {
			loadSetSeven();
		} else if (userId == 15) {
			loadRollSounds();
		}
		// Created for every opponent, after the per-opponent players.
		fireworkSound = MediaPlayer.create(this, R.raw.firework);
		// The subclass plays its intro once the players exist.
		playIntroSound();
	}

	/**
	 * Reads game, resources, app and handler, so all of them must be set before this runs.
	 */
	protected void setupViews(Bundle savedInstanceState) {
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		String tag = (String) findViewById(R.id.main_container).getTag();
		// The listener stays registered for the life of the view tree but acts only when
		// pendingLayout is true.
		mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (pendingLayout) {
					pendingLayout = false;
					disableButtons();
					showBonusRollLayout();
				}
			}
		});
		// The right button shows surrender; onClick still opens the delete dialog instead while
		// localGame is true.
		rightButton.setImageResource(R.drawable.surrender);
		rightButton.setEnabled(true);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setContentDescription(resources.getString(R.string.surrender_game));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		leftButton.setImageResource(R.drawable.game_help);
		rollButton = (AutoResizeTextView) findViewById(R.id.button_roll);
		rollButton.setTypeface(app.fontGrobold);
		rollButton.setOnClickListener(this);
		holdButton = (AutoResizeTextView) findViewById(R.id.button_hold);
		holdButton.setTypeface(app.fontGrobold);
		// Hold starts disabled, so nothing can be banked before a roll.
		holdButton.setEnabled(false);
		holdButton.setOnClickListener(this);
		nextGameButton = (Button) findViewById(R.id.next_game_button);
		nextGameButton.setTypeface(app.fontGrobold);
		nextGameButton.setOnClickListener(this);
		bonusRollLayout = (RelativeLayout) findViewById(R.id.use_bonus_roll_layout);
		// The bonus-roll panel's two buttons reach onClick (use_bonus_roll_button, no_bonus_roll_button).
		findViewById(R.id.use_bonus_roll_button).setOnClickListener(this);
		findViewById(R.id.no_bonus_roll_button).setOnClickListener(this);
		fireworkView = findViewById(R.id.firework_animation);
		fireworkPlusGold = (TextView) findViewById(R.id.firework_plus_gold);
		if (fireworkPlusGold != null) {
			fireworkPlusGold.setVisibility(View.GONE);
		}
		fireworkScoreText = (TextView) findViewById(R.id.firework_score_text);
		if (fireworkScoreText != null) {
			fireworkScoreText.setTypeface(app.fontGrobold);
		}
		// Pig and 1-4-24 have no possible-moves button, and for them possibleMovesButton stays
		// null.
		if (!game.gameKind.equalsIgnoreCase("Pig") && !game.gameKind.equalsIgnoreCase("1-4-24")) {
			possibleMovesButton = (AutoResizeTextView) findViewById(R.id.button_possible_moves);
			possibleMovesButton.setOnClickListener(this);
			possibleMovesButton.setTypeface(app.fontGrobold);
		}
		// Only Yatzy and Talnorio reach here, and both pass the check above, so possibleMovesButton
		// is set when its text size is changed.
		if (app.talkBackOn && (game.gameKind.equalsIgnoreCase("Yatzy") || game.gameKind.equalsIgnoreCase("Talnorio"))) {
			openSpotsButton = (Button) findViewById(R.id.button_open_spots);
			openSpotsButton.setVisibility(View.VISIBLE);
			openSpotsButton.setTypeface(app.fontGrobold);
			openSpotsButton.setTextSize(12.0f);
			possibleMovesButton.setTextSize(12.0f);
			openSpotsButton.setOnClickListener(this);
		}
		// The bonus-roll panel and the gold view start hidden.
		bonusRollLayout.setVisibility(View.GONE);
		findViewById(R.id.gold_view).setVisibility(View.GONE);
		// spendGold hides the bonus-roll image and shows the new balance in the gold total.
		goldIcon = (ImageView) findViewById(R.id.bonus_roll_available_image);
		goldText = (TextView) findViewById(R.id.gold_total);
		if (findViewById(R.id.scoreboard_fragment_container) != null) {
			// On restore, the restored scoreboard is reused and a new one is built only if none
			// was restored; the method returns early. The intro speech and the banner below
			// therefore run only on a fresh start.
			if (savedInstanceState != null) {
				scoreboardFragment = (VersusScoreboardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment_container);
				if (scoreboardFragment == null) {
					scoreboardFragment = new VersusScoreboardFragment();
					scoreboardFragment.setArguments(extras);
					getSupportFragmentManager().beginTransaction().add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
				}
				return;
			}
			scoreboardFragment = new VersusScoreboardFragment();
			scoreboardFragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction().add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
		}
		// Builds the opening line from the game kind and the opponent's name and speaks it 750 ms
		// after setup.
		speechBuilder = new StringBuilder();
		speechText = game.gameKind + resources.getString(R.string.with) + " " + game.theirUsername;
		handler.postDelayed(speakMessageRunnable, 750);
		Date date = new Date();
		// The banner shows only when every ad flag allows it, the start time has passed, and the
		// game is not Talnorio.
		if (!app.noAds && app.adsStartTime <= date.getTime() && !app.proVersion && !app.adFree
				&& DiceUtils.isBannerEnabled(app.adsConfig) && !game.gameKind.equalsIgnoreCase("Talnorio")) {
			Log.e("Banner", "comp banner ");
			AdView adView = (AdView) findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(new AdRequest.Builder().build());
				Log.e("Banner", "added comp banner ");
			}
		}
	}
	
	/**
	 * Locks play, then picks the outcome dialog. Threes is scored low, so there the lower total
	 * wins. reportComputerPlay runs after the dialog in every case.
	 */
	protected void endGame() {
		rollButton.setEnabled(false);
		holdButton.setEnabled(false);
		setButtonsVisibility(View.GONE);
		if (!game.gameKind.equalsIgnoreCase("Threes")) {
			if (game.myTotalScore > game.theirTotalScore) {
				showWonDialog();
			}
			else if (game.theirTotalScore > game.myTotalScore) {
				showLostDialog();
                resources.getString(R.string.you_lost);
			}
			else if (game.theirTotalScore == game.myTotalScore) {
				showTiedDialog();
			}
		}
		else {
			if (game.myTotalScore < game.theirTotalScore) {
				showWonDialog();
			}
			else if (game.theirTotalScore < game.myTotalScore) {
				showLostDialog();
			}
		}

        reportComputerPlay();
	}
	
	protected void disableButtons() {
		holdButton.setEnabled(false);
		rollButton.setEnabled(false);
	}
	
	protected void enableButtons() {
		holdButton.setEnabled(true);
		rollButton.setEnabled(true);
	}
	
	/**
	 * Spends one gold from the shared app balance and shows the new figure. Example: a balance of
	 * 5 becomes 4. Called when a type-16 result arrives.
	 */
	protected void spendGold() {
		goldIcon.setVisibility(View.INVISIBLE);
		app.gold = app.gold-1;
		goldText.setText(app.gold.toString());
		roundEnded = true;
	}

	/**
	 * Only a visible button is faded out, and it stops taking taps before the fade starts.
	 */
	private void hideNextButton() {
		if (nextGameButton.getVisibility() == View.VISIBLE) {
			nextGameButton.setClickable(false);
			nextGameButton.startAnimation(fadeOut);
		}
	}
	
	/**
	 * Does nothing while nextGameId is 0. Otherwise the button fades in and its availability is
	 * spoken 1000 ms later.
	 */
	private void showNextButton() {
		if (nextGameId != 0) {
			nextGameButton.setClickable(true);
			nextGameButton.setVisibility(View.VISIBLE);
   			nextGameButton.startAnimation(fadeIn);
   			speechText = getString(R.string.next_game_button_avalable);
   			handler.postDelayed(speakMessageRunnable, 1000);
		}
	}
	
	/**
	 * Builds a new game against the same opponent and kind, with the player's current profile from
	 * app and round count 1. Opponent, friends and bonus settings come from the finished game.
	 */
	private void createRematch() {
		Game game = new Game();
		game.gameKind = this.game.gameKind;
		game.practiceGame = this.game.practiceGame;
		game.myUserID = app.userId;
		game.myUsername = app.username;
		game.myFacebookUser = app.facebookUser;
		game.myCountry = app.country;
		game.theirUsername = this.game.theirUsername;
		game.theirUserID = this.game.theirUserID;
		game.theirCountry = this.game.theirCountry;
		game.bonusGame = this.game.bonusGame;
		game.status = "NEW";
		game.friends = this.game.friends;
		game.roundCount = 1;
		game.myTotalPoints = -2;
		game.theirTotalPoints = -2;
		
		// The new game request goes to this activity, and its reply is dispatched by type in
		// onRequestFinished.
		Request r = GameRequests.newGameRequest(game);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}
	
	/**
	 * Unlike createRematch, no opponent fields are copied, practiceGame is forced to true and
	 * myTotalScore starts at 0.
	 */
	private void startPracticeRematch() {
		Game game = new Game();
		game.gameKind = this.game.gameKind;
		game.practiceGame = true;
		game.myUserID = app.userId;
		game.myUsername = app.username;
		game.myFacebookUser = app.facebookUser;
		game.myCountry = app.country;
		game.bonusGame = this.game.bonusGame;
		game.status = "NEW";
		game.roundCount = 1;
		game.myTotalScore = 0;
		game.myTotalPoints = -2;
		game.theirTotalPoints = -2;
		
		Request r = GameRequests.newGameRequest(game);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}

    /**
     * Maps the opponent id to a dice theme name; ids without a branch leave diceTheme unchanged.
     */
    protected void setDiceTheme() {

        long userId = game.theirUserID;

        if (userId == 1) {
            diceTheme = "skull";
        } else if (userId == 2) {
            diceTheme = "heart";
        } else if (userId == 3) {
            diceTheme = "reddragon";
        } else if (userId == 4) {
            diceTheme = "peace";
        } else if (userId == 5) {
            diceTheme = "gold";
        } else if (userId == 6) {
            diceTheme = "diamond";
        } else if (userId == 7) {
            diceTheme = "beer";
        } else if (userId == 8) {
            diceTheme = "blackwidow";
        } else if (userId == 9) {
            diceTheme = "clown";
        } else if (userId == 11) {
            diceTheme = "hoff";
        } else if (userId == 15) {
            diceTheme = "white";
        }
    }
	
	/**
	 * Asks before deleting a local game. The yes and no buttons are handled in onClick, where yes
	 * locks the buttons and sends the delete request.
	 */
	protected void showDeleteDialog() {
		deleteDialog = new Dialog(this);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		deleteDialog.setContentView(R.layout.dialog_delete_local_game);
		TextView title = (TextView) deleteDialog.findViewById(R.id.delete_game_text);
		title.setTypeface(app.fontGrobold);
		TextView opponent = (TextView) deleteDialog.findViewById(R.id.ask_delete_game_text);
		opponent.setTypeface(app.fontGrobold);
		yesDeleteButton = (Button) deleteDialog.findViewById(R.id.yes_delete_button);
		yesDeleteButton.setTypeface(app.fontGrobold);
		yesDeleteButton.setOnClickListener(this);
		noDeleteButton = (Button) deleteDialog.findViewById(R.id.no_delete_button);
		noDeleteButton.setTypeface(app.fontGrobold);
		noDeleteButton.setOnClickListener(this);
		deleteDialog.show();
	}

    /**
     * Hides the surrender button and sends the final scores, with the opponent's username as its
     * id. Outside Threes the higher total wins and equal totals set tie.
     */
    protected void reportComputerPlay() {

        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);

        ComputerPlay play = new ComputerPlay();
        play.gameID = game.gameID;
        play.computerUserID = game.theirUsername;
        play.gameKind = game.gameKind;
        play.computerScore = game.theirTotalScore;
        play.userScore = game.myTotalScore;
        play.tie = false;
        // Threes is scored low: the computer wins unless its total is higher, so equal totals also
        // count as its win here.
        if (!game.gameKind.equalsIgnoreCase("Threes")) {
            if (game.theirTotalScore > game.myTotalScore) {
                play.computerWinner = true;
            }
            else if (game.myTotalScore > game.theirTotalScore) {
                play.computerWinner = false;
            }
            else {
                play.tie = true;
            }
        }
        else {
            if (game.theirTotalScore > game.myTotalScore) {
                play.computerWinner = false;
            }
            else {
                play.computerWinner = true;
            }
        }

        Request r = GameRequests.computerPlayRequest(play);
        requestManager.execute(r, requestListener);
        pendingRequests.add(r);
    }

    /**
     * Reports a loss no matter what the scores are, and hides the surrender button so it cannot be
     * sent twice.
     */
    protected void sendSurrender() {

        surrendered = true;

        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);

        ComputerPlay play = new ComputerPlay();
        play.gameID = game.gameID;
        play.computerUserID = game.theirUsername;
        play.gameKind = game.gameKind;
        play.computerScore = game.theirTotalScore;
        play.userScore = game.myTotalScore;
        play.tie = false;
        play.computerWinner = true;

        Request r = GameRequests.computerPlayRequest(play);
        requestManager.execute(r, requestListener);
        pendingRequests.add(r);
    }

	/**
	 * Built fresh on each call; its buttons route to onClick, where yes locks the buttons and
	 * sends the surrender.
	 */
	protected void showSurrenderDialog() {

        surrenderDialog = new Dialog(this);
		surrenderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		surrenderDialog.setContentView(R.layout.dialog_surrender_local_game);
		TextView title = (TextView) surrenderDialog.findViewById(R.id.surrender_game_text);
		title.setTypeface(app.fontGrobold);
		TextView opponent = (TextView) surrenderDialog.findViewById(R.id.ask_surrender_game_text);
		opponent.setTypeface(app.fontGrobold);
		yesSurrenderButton = (Button) surrenderDialog.findViewById(R.id.yes_surrender_button);
		yesSurrenderButton.setTypeface(app.fontGrobold);
		yesSurrenderButton.setOnClickListener(this);
		noSurrenderButton = (Button) surrenderDialog.findViewById(R.id.no_surrender_button);
		noSurrenderButton.setTypeface(app.fontGrobold);
		noSurrenderButton.setOnClickListener(this);
		surrenderDialog.show();
	}
	
	/**
	 * Shows the opponent's image with a red "you lost" title. The spoken text names the opponent
	 * and both totals, and is read 500 ms later.
	 */
	protected void showLostDialog() {
		
		scoreboardFragment.setCurrentScoreVisible(false);
		
		playasDialog = new Dialog(this);
		playasDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		playasDialog.setContentView(R.layout.dialog_playas_you_win_lose);
		rematchButton = (Button) playasDialog.findViewById(R.id.rematch_playas_button);
		rematchButton.setTypeface(app.fontGrobold);
		rematchButton.setOnClickListener(this);
		
		ImageView playa = (ImageView) playasDialog.findViewById(R.id.playa_image);
		playa.setImageResource(DiceUtils.getWinnerDrawable(game.theirUserID));
		TextView winLose = (TextView) playasDialog.findViewById(R.id.you_win_lose);
		winLose.setTypeface(app.fontGrobold);
		winLose.setText(R.string.you_lost);
		winLose.setTextColor(getResources().getColor(R.color.red));
		speechText = String.format(resources.getString(R.string.you_lost_to), game.theirUsername);
		speechText = speechText+resources.getString(R.string.vo_your_score_was) + game.myTotalScore + resources.getString(R.string.vo_their_score_was) + game.theirTotalScore;
		handler.postDelayed(speakMessageRunnable, 500);
		
		playasDialog.show();
	}
	
	/**
	 * Same dialog as showLostDialog with a purple "tied" title and the matching spoken text.
	 */
	protected void showTiedDialog() {
		
		scoreboardFragment.setCurrentScoreVisible(false);
		
		playasDialog = new Dialog(this);
		playasDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		playasDialog.setContentView(R.layout.dialog_playas_you_win_lose);
		rematchButton = (Button) playasDialog.findViewById(R.id.rematch_playas_button);
		rematchButton.setTypeface(app.fontGrobold);
		rematchButton.setOnClickListener(this);
		
		ImageView playa = (ImageView) playasDialog.findViewById(R.id.playa_image);
		playa.setImageResource(DiceUtils.getWinnerDrawable(game.theirUserID));
		TextView winLose = (TextView) playasDialog.findViewById(R.id.you_win_lose);
		winLose.setTypeface(app.fontGrobold);
		winLose.setText(R.string.you_tied);
		winLose.setTextColor(getResources().getColor(R.color.purple));
		speechText = String.format(resources.getString(R.string.you_tied_with), game.theirUsername);
		speechText = speechText+resources.getString(R.string.vo_your_score_was) + game.myTotalScore + resources.getString(R.string.vo_their_score_was) + game.theirTotalScore;
		handler.postDelayed(speakMessageRunnable, 500);
		
		playasDialog.show();
	}

    /**
     * The score and opponent views get a blank content description, and the combined sentence is
     * spoken through speakMessageRunnable instead. Talnorio shows points rather than scores.
     */
    protected void showWonDialog() {
        youWonDialog = new Dialog(this);
        youWonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        youWonDialog.setContentView(R.layout.dialog_you_won);
        TextView youWon = (TextView) youWonDialog.findViewById(R.id.you_won_title);
        youWon.setTypeface(app.fontGrobold);
        TextView youBeat = (TextView) youWonDialog.findViewById(R.id.you_beat_text);
        String opponent = DiceUtils.getTheirUsername(game);
        speechText = String.format(resources.getString(R.string.you_beat), opponent);
        youBeat.setText(speechText);
        youBeat.setTypeface(app.fontGrobold);
        youBeat.setContentDescription(" ");
        TextView myScore = (TextView) youWonDialog.findViewById(R.id.your_score);
        myScore.setText(String.valueOf(myScore()));
        myScore.setContentDescription(" ");
        TextView theirScore = (TextView) youWonDialog.findViewById(R.id.their_score);
        theirScore.setText(String.valueOf(theirScore()));
        theirScore.setContentDescription(" ");
        rematchButton = (Button) youWonDialog.findViewById(R.id.rematch_won_button);
        rematchButton.setTypeface(app.fontGrobold);
        rematchButton.setOnClickListener(this);
        facebookButton = (ViewGroup) youWonDialog.findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);
        TextView facebookText = (TextView) youWonDialog.findViewById(R.id.facebook_text);
        facebookText.setTypeface(app.fontGrobold);
        closeYouWonButton = (ImageView) youWonDialog.findViewById(R.id.close_you_won_dialog_button);
        closeYouWonButton.setOnClickListener(this);
        youWonDialog.show();

        // The speech appends the text of the two score views, so for Talnorio it reads points, as
        // myScore and theirScore return them.
        speechText = speechText+resources.getString(R.string.vo_your_score_was) + myScore.getText() + resources.getString(R.string.vo_their_score_was) + theirScore.getText();
        handler.postDelayed(speakMessageRunnable, 500);

        String.format(resources.getString(R.string.defeated), opponent);
        Objects.toString(myScore.getText());
        Objects.toString(theirScore.getText());
        String gameKind = game.gameKind;
    }

	/**
	 * Keeps the screen open through the next pause.
	 */
	@Override
	public void onComplete() {
		stayOpen = true;
	}
	
	/**
	 * Routes every view click set up in this class and its dialogs; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_farkle_rules:
			showHelp("farkle");
			break;
		case R.id.close_you_won_dialog_button:
			youWonDialog.dismiss();
			showNextButton();
			break;
		case R.id.next_game_button:
			// The button is disabled so only one next-game request is sent.
			nextGameButton.setEnabled(false);
			requestNextGame(nextGameId);
			break;
		case R.id.close_game_over_dialog_button:
			gameOverDialog.dismiss();
			showNextButton();
			break;
		case R.id.facebook_button:
			// The won dialog is closed after the share dialog is opened.
			shareOnFacebook();
			youWonDialog.dismiss();
			break;
		case R.id.play_again_button:
			gameOverDialog.dismiss();
			startPracticeRematch();
			break;
		case R.id.rematch_playas_button:
			createRematch();
			break;
		case R.id.button_hold:
			// The isEnabled checks guard against taps while a roll or hold is in progress, since
			// both buttons are locked during those steps.
			if (holdButton.isEnabled()) {
				holdTurn();
			}
			break;
		case R.id.rematch_won_button:
			createRematch();
			break;
		case R.id.button_roll:
			if (rollButton.isEnabled()) {
				rollDice();
			}
			break;
		case R.id.dice_1:
			selectDie(1);
			break;
		case R.id.dice_2:
			selectDie(2);
			break;
		case R.id.dice_3:
			selectDie(3);
			break;
		case R.id.dice_4:
			selectDie(4);
			break;
		case R.id.dice_5:
			selectDie(5);
			break;
		case R.id.dice_6:
			selectDie(6);
			break;
		case R.id.ok_submit_roll_button:
			submitRoll();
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
		case R.id.no_bonus_roll_button:
			skipBonusRoll();
			break;
		case R.id.use_bonus_roll_button:
			useBonusRoll();
			break;
		case R.id.no_delete_button:
			deleteDialog.dismiss();
			break;
		case R.id.yes_delete_button:
			disableButtons();
			requestDeleteGame(game.gameID);
			deleteDialog.dismiss();
			break;
		// Unlike button_roll, this path has no enabled check and also sends the bonus-roll
		// request.
		case R.id.button_roll_bonus:
			rollDice();
			requestBonusRoll();
			break;
		case R.id.score_explanation_button:
		case R.id.your_score_button:
			// The parent of the tapped button is handed to the score dialog.
			showScoreDialog((View) v.getParent());
			break;
		case R.id.right_button:
			if (localGame) {
				showDeleteDialog();
			}
			else {
				showSurrenderDialog();
			}
			break;
		case R.id.left_button:
			showHelp(game.gameKind);
			break;
		case R.id.yes_surrender_button:
			disableButtons();
			sendSurrender();
			surrenderDialog.dismiss();
			break;
		case R.id.no_surrender_button:
			surrenderDialog.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Picks the help page by game name, case-insensitively; an unmatched name falls back to the
	 * Farkle page. The page path is built from the app language and the topic.
	 */
	protected void showHelp(String gameName) {
		String topic = "/farkle.htm";
		if (gameName.equalsIgnoreCase("farkle")) {
			topic = "/farkle.htm";
		}
		else if (gameName.equalsIgnoreCase("pig")) {
			topic = "/pig.htm";
		}
		else if (gameName.equalsIgnoreCase("yatzy")) {
			topic = "/yatzy.htm";
		}
		else if (gameName.equalsIgnoreCase("talnorio")) {
			topic = "/talnorio.htm";
		}
		else if (gameName.equalsIgnoreCase("1-4-24")) {
			topic = "/onefour.htm";
		}
		else if (gameName.equalsIgnoreCase("Threes")) {
			topic = "/threes.htm";
		}
		helpDialog = new Dialog(this);
		helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		helpDialog.setContentView(R.layout.dialog_help_webview);
		helpWebView = (WebView) helpDialog.findViewById(R.id.dialogHelpWebview);
		helpWebView.loadUrl("https://help.example/help/droid/"+app.language+topic);
		helpWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		helpDialog.show();
	}
	
	private void requestDeleteGame(long gameID) {
		
		Request r = GameRequests.deleteGameRequest(gameID);
		requestManager.execute(r, this);
		pendingRequests.add(r);
	}
	
	/**
	 * Decides from game alone whether the match is over, and if so sets its status to
	 * FINISHED as a side effect.
	 */
	protected boolean isGameFinished() {
		
		boolean isGameFinished = false;
		
		// Threes and 1-4-24 end after round 10, but only when the totals differ. Farkle ends at
		// 10000 and Pig at 100 by either player, again only when not tied. Yatzy ends after 13
		// rounds even when tied. Talnorio and any other kind always return false. Example: Pig at 104
		// to 99 finishes, 100 to 100 does not.
		if (game.gameKind.equalsIgnoreCase("Threes") || game.gameKind.equalsIgnoreCase("1-4-24")) {
			if (game.roundCount > 10L && game.theirTotalScore != game.myTotalScore) {
				isGameFinished = true;
			}
		}
		else if (game.gameKind.equalsIgnoreCase("Farkle")) {
			if ((game.theirTotalScore >= 10000L || game.myTotalScore >= 10000L) && (game.theirTotalScore != game.myTotalScore)) {
				isGameFinished = true;
			}
		}
		else if (game.gameKind.equalsIgnoreCase("Pig")) {
			if ((game.theirTotalScore >= 100L || game.myTotalScore >= 100L) && (game.theirTotalScore != game.myTotalScore)) {
				isGameFinished = true;
			}
		}
		else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
			if (game.roundCount >= 13L) {
				isGameFinished = true;
			}
		}

        // The status is changed only when the match is over; otherwise it is left as it was.
        if (isGameFinished) {
            game.status = "FINISHED";
        }
		return isGameFinished;
	}

    /**
     * Only requests of type 11 are dropped on a connection error. Others stay in pendingRequests,
     * and onResume re-attaches to them or replays their cached data.
     */
    @Override
    public void onRequestConnectionError(Request request, int i) {
        if (request.getRequestType() == 11) {
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
            }
        }
    }

    /**
     * Custom errors leave the request in pendingRequests.
     */
    @Override
    public void onRequestCustomError(Request request, Bundle bundle) {


    }

	/**
	 * Result dispatch keyed on request.getRequestType(). Each branch acts only while the request is still in
	 * pendingRequests. Results for requests already removed, for example in onResume, are ignored.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		// Restarts the same game kind in a new computer-game screen, handing over the result
		// bundle as the game extra. Talnorio has no branch, so for Talnorio such a result only removes
		// the request.
		case 6:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				if (game.gameKind.equalsIgnoreCase("Farkle")) {
					Intent intent = new Intent(this, FarkleGameComputerActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					startActivity(intent);
					finish();
				}
				else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
					Intent intent = new Intent(this, YatzyGameComputerActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					startActivity(intent);
					finish();
				}
				else if (game.gameKind.equalsIgnoreCase("Pig")) {
					Intent intent = new Intent(this, PigGameComputerActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					startActivity(intent);
					finish();
				}
				else if (game.gameKind.equalsIgnoreCase("Threes")) {
					Intent intent = new Intent(this, ThreesGameComputerActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					startActivity(intent);
					finish();
				}
				else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
					Intent intent = new Intent(this, OneFourTwentyFourGameComputerActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					startActivity(intent);
					finish();
				}
			}
			break;
		// Type 7 starts the next round through nextRound.
		case 7:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				nextRound();
			}
			break;
		// Type 9 carries a game whose screen is opened by openGameScreen.
		case 9:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				openGameScreen(resultData);
			}
			break;
		// Type 16 deducts one gold through spendGold.
		case 16:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				spendGold();
			}
			break;
		// Type 20 shows the deleted status, stores the next game id and offers the next-game
		// button.
		case 20:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				scoreboardFragment.showStatusMessage(getResources().getString(R.string.deleted_status));
				nextGameId = resultData.getLong("com.zalvito.fenrevo.data.extra.gameid");
                showNextButton();
			}
			break;
		// Type 28 stores the next game id but does not show the button; that happens when a dialog
		// is closed through onClick.
		case 28:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				if (surrendered) {
					scoreboardFragment.showStatusMessage(getResources().getString(R.string.surrendered_status));
				}
				nextGameId = resultData.getLong("com.zalvito.fenrevo.data.extra.gameid");
			}
			break;
		// When this result arrives, checkMyTurn starts the opponent's turn if game.myTurn
		// is false.
		case 29:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				Game game = resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
				checkMyTurn();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a custom toast for the current turn. On the player's turn it uses the player's own
	 * avatar and text; otherwise the opponent's avatar and a display name chosen by opponent id.
	 */
	protected void showTurnToast() {
		View view = getLayoutInflater().inflate(R.layout.toast_turn, (ViewGroup) findViewById(R.id.turn_layout));
        TextView toastText = (TextView)(view.findViewById(R.id.turn_text));
		ImageView image = (ImageView)(view.findViewById(R.id.user_avatar_image));
		String text = null;
		String uri = null;
		if (!theirTurn) {
			text = getResources().getString(R.string.yourTurn);
			uri = String.format("https://game-services.example/services/user/nosec/%1$d/avatar", app.userId);
		}
		else {
			uri = DiceUtils.getAvatarUri(game.theirUserID);
			String playa = null;
			if (game.theirUserID == 1) {
				playa = "Bones Jones";
			}
			else if (game.theirUserID == 2) {
				playa = "Dice Diva";
			}
			else if (game.theirUserID == 3) {
				playa = "Dice Playa";
			}
			else if (game.theirUserID == 4) {
				playa = "Chill Jill";
			}
			else if (game.theirUserID == 5) {
				playa = "Trump";
			}
			else if (game.theirUserID == 6) {
				playa = "Hillary";
			}
			else if (game.theirUserID == 7) {
				playa = "Gretchen";
			}
			else if (game.theirUserID == 8) {
				playa = "Black Widow";
			}
			else if (game.theirUserID == 9) {
				playa = "Pennywise";
			}
			else if (game.theirUserID == 11) {
				playa = "Hoff";
			}
			else if (game.theirUserID == 15) {
				playa = "Arnold";
			}
			text = String.format(getResources().getString(R.string.user_turn), playa);
		}
		// The avatar loads through the image loader with the rounded options built in onResume.
		imageLoader.displayImage(uri, image, imageOptions);
		toastText.setText(text);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Talnorio is ranked by points, other kinds by total score.
	 */
	private long myScore() {
		if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			return game.myTotalPoints;
		}
		else {
			return game.myTotalScore;
		}
	}
	/**
	 * Mirrors myScore for the opponent: points for Talnorio, total score otherwise.
	 */
	private long theirScore() {
		if (game.gameKind.equalsIgnoreCase("Talnorio")) {
			return game.theirTotalPoints;
		}
		else {
			return game.theirTotalScore;
		}
	}

    /**
     * Forwards results to callbackManager, which exists only after shareOnFacebook has run, so the
     * share callbacks receive the outcome.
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
     * Queued steps are cleared after the back handling so none of them runs against a closing
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * leftButton is used right after super.onCreate, so it must already exist by then. Celebration
     * animation and music volume control are set once here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        leftButton.setContentDescription(getString(R.string.game_help));

        celebrationAnimation = AnimationUtils.loadAnimation(this, R.anim.celebration_animation);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	/**
	 * Players are released before the parent tears down.
	 */
	@Override
	protected void onDestroy() {
		releaseSounds();
		super.onDestroy();
	}

    /**
     * Back finishes the screen, and the key is still passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears every queued step first so none of them touches players released below. Without
     * stayOpen or sharing set, the screen finishes on every pause.
     */
    @Override
    protected void onPause() {
	    super.onPause();
	    handler.removeCallbacksAndMessages(null);
        // The listener is detached only when requests are still pending; onResume attaches it
        // again or replays their results.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
        releaseSounds();
        stopTimers();

        if (!stayOpen && !sharing) {
            finish();
        }
    }

    /**
     * Rebuilds what onPause released: image options, sound players and fade animations, then
     * reconnects to pending requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.genericuser)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        loadSounds();
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Requests still in progress get this listener again. For finished ones, the cached result
        // is handed to the listener first and the request is removed afterwards; the decrement
        // keeps the index on the element that moves into the freed slot.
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

        // Reset at the end so a later onComplete is needed to keep the screen through the next
        // pause.
        stayOpen = false;
    }
}
