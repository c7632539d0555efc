/*
 * Base activity for tournament dice-game screens. It sets up the shared buttons, the gold and
 * bonus-roll panel, the banner ad, the scoreboard fragment and the dialogs, and subclasses supply
 * the per-game dice logic through abstract hooks. Each game change is sent as a request through
 * requestManager and recorded in pendingRequests; the listener callbacks remove it and react by
 * request type, such as advancing the roll, applying the returned game, opening another screen or
 * spending gold. While a save, start or restart is outstanding, busy is set and the leaderboard is
 * disabled until a callback clears both. Delayed speech, bonus prompts and fireworks run as
 * handler runnables, which onPause and onBackPressed cancel.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;

import java.util.Date;

import app.talnorio.TournamentScoreboardFragment;
import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;
import requests.GameRequests;

public abstract class BaseTournamentActivity extends DataDroidNoTitleActivity implements View.OnClickListener, RequestManager.RequestListener {

    /**
     * Log tag taken from the class name; restoreLocalGame writes the bonus-roll state under it.
     */
    private static final String TAG = BaseTournamentActivity.class.getSimpleName();
    TextView fireworkPlusGoldText;
    TextView fireworkScoreText;
    View fireworkView;
    /**
     * Connection-failed request kept so the no-network dialog's try-again button can add it back
     * to pendingRequests and execute it again.
     */
    Request lastRequest;
    RequestManager.RequestListener requestListener;
    LayoutInflater layoutInflater;
    Resources resources;
    String viewTag;
    FenreVoApplication app;
    SharedPreferences preferences;
    Animation buttonAnimation;
    Animation celebrationAnimation;
    View bonusRollView;


    /**
     * Rolls taken in the current round: nextRoll adds one after each finished roll request, and
     * handleGameResponse sets it back to 0 when a new round starts.
     */
    int rollCount = 0;
    TextView rollButton;
    TextView holdButton;
    TextView possibleMovesButton;
    Button openSpotsButton;
    Button timeoutOkButton;
    Button tryAgainButton;
    Button noNetworkOkButton;
    View goldTotalLayout;
    View unlimitedGoldLayout;
    TextView unlimitedTimerText;
    LinearLayout progressLayout;
    TextView sendingText;
    ImageView bonusRollImage;
    TextView scoreTextView;
    TextView goldTotalText;
    Button warningDismissButton;
    Button submitRollOkButton;
    Button dialogButton;
    Button nextGameButton;
    String bonusLabel;
    String tournamentLabel;


    Dialog timeoutDialog;
    Dialog playAgainDialog;
    Dialog helpDialog;
    Dialog noNetworkDialog;
    Dialog alertDialog;
    Dialog submitRollDialog;
    Dialog entryFinishedDialog;
    Dialog possibleMovesDialog;
    ImageView closeEntryButtonImage;



    TournamentScoreboardFragment scoreboardFragment;
    Game game;

    /**
     * Bundle passed as arguments to each TournamentScoreboardFragment that initViews creates.
     */
    Bundle extras;
    /**
     * Game id taken from the result of request type 20; the next-game button then fetches this
     * game. It stays 0 until such a result arrives.
     */
    long deletedGameId = 0L;
    /**
     * Points added on top of rollScore when the player holds. holdTurn adds both to the total and
     * then clears this back to 0.
     */
    int holdScore = 0;

    /**
     * True from the moment a game save, start or restart is sent until one of the listener
     * callbacks clears it; onBackPressed ignores the back key while it is set.
     */
    boolean busy = false;
    boolean finishing = false;
    /**
     * Set while a bonus roll is offered or being used; declineBonusRoll and the start of a new
     * round clear it.
     */
    boolean bonusRollActive = false;
    /**
     * Read once by the layout listener set in initViews, which clears it and shows the bonus-roll
     * prompt after the next layout pass.
     */
    boolean pendingBonusRoll = false;


    /**
     * Speech for the current roll. rollDice empties it, the subclass fills it in, and
     * speakScoreRunnable reads it after the delay.
     */
    StringBuilder speechBuilder;


    RelativeLayout useBonusRollButton;
    RelativeLayout mainContainer;
    RelativeLayout useBonusRollLayout;

    TextView noBonusRollButton;


    /**
     * True while gold is unlimited, either because app.musicOn is set or because app.lastAdTime is
     * still in the future. While it is true, spendGold takes no gold and useBonusRoll leaves
     * myBonusRolls unchanged.
     */
    Boolean hasUnlimitedGold = false;
    WebView helpWebView;
    Handler handler;
    MediaPlayer rollingSound;
    MediaPlayer fireworkSound;
    MediaPlayer coinsSound;



    /**
     * Subclass hooks for the dice logic of each game. The base calls them at fixed points:
     * resetRoundDice from rollDice, clearHoldState from holdTurn, finishRoll from submitLastRoll,
     * resetRoundState from declineBonusRoll, resetBonusState from useBonusRoll, resetTurn when a
     * new round starts, setFinishedState(4) and clearRound when the game ends, updateDisplay from
     * nextRoll, initSpeech from createSounds, and resetDice from restoreLocalGame.
     */
    protected abstract void resetDice();

    protected abstract void toggleDie(int index);

    protected abstract void showScoreExplanation(View parent);

    protected abstract void showPossibleMoves();

    protected abstract void updateDisplay();

    protected abstract void refreshBoard();

    protected abstract void setFinishedState(int cameFrom);

    protected abstract void initSpeech();

    protected abstract void showRoundIntro();

    protected abstract void saveState();

    protected abstract void resetBonusState();

    protected abstract void resetRoundDice();

    protected abstract void clearHoldState();

    protected abstract void hideDiceDetails();

    protected abstract void clearRound();

    protected abstract void resetTurn();

    protected abstract void showOpenSpots();

    protected abstract void finishRoll();

    protected abstract void resetRoundState();

    /**
     * Score of the current roll. It is added to myTotalScore on hold or submit, stored as
     * myLastRoundScore, and set back to 0 on decline or at a new round.
     */
    int rollScore = 0;
    /**
     * Serialises the board for game.gameDetails before saveGame or startNewGame sends the game.
     */
    protected abstract String buildGameDetails();


    /**
     * Builds a fresh practice game of the same kind and bonus setting, owned by the current user:
     * status NEW, round 1, total score 0, and both point totals -2. It sends the create request
     * with this activity as listener. The play-again button triggers it.
     */
    private void createPracticeGame() {

        Game practiceGame = new Game();
        practiceGame.gameKind = game.gameKind;
        practiceGame.practiceGame = true;
        practiceGame.myUserID = app.userId;
        practiceGame.myUsername = app.username;
        practiceGame.myFacebookUser = app.facebookUser;
        practiceGame.myCountry = app.country;
        practiceGame.bonusGame = game.bonusGame;
        practiceGame.status = "NEW";
        practiceGame.roundCount = 1L;
        practiceGame.myTotalScore = 0L;
        practiceGame.myTotalPoints = -2L;
        practiceGame.theirTotalPoints = -2L;
        Request request = GameRequests.createGame(practiceGame);
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }


    /**
     * Stores the serialised board on the game and sends it as an update. busy and the leaderboard
     * lock stay set until the callback for the request arrives.
     */
    private void saveGame() {
        busy = true;
        scoreboardFragment.setLeaderboardDisabled(true);
        String gameDetails = buildGameDetails();

        game.gameDetails = gameDetails;
        Request request = GameRequests.updateGame(game);
        requestManager.execute(request, requestListener);
        pendingRequests.add(request);

    }


    /**
     * Sends the game by its status: NEW starts it and ACTIVE updates it, both without rebuilding
     * gameDetails. Any other status sends nothing, yet the progress layout still becomes visible.
     */
    private void handleStatus() {
        progressLayout.setVisibility(View.VISIBLE);
        if (game.status.equalsIgnoreCase("NEW")) {
            requestNewGame();
        } else if (game.status.equalsIgnoreCase("ACTIVE")) {
            requestActiveGame();
        }

    }

    /**
     * Fetches one game by id with this activity as listener; the result reaches launchGameActivity
     * through the request-type-9 case in onRequestFinished.
     */
    private void requestGameById(long id_game) {
        Request request = GameRequests.getGameById(id_game);
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    private void requestNewGame() {

        busy = true;
        scoreboardFragment.setLeaderboardDisabled(true);
        Request request = GameRequests.startGame(this.game);
        requestManager.execute(request, requestListener);
        pendingRequests.add(request);

    }

    private void requestActiveGame() {
        busy = true;
        scoreboardFragment.setLeaderboardDisabled(true);
        Request request = GameRequests.updateGame(this.game);
        requestManager.execute(request, requestListener);
        pendingRequests.add(request);

    }

    /**
     * Tells the server a bonus roll is used; the request-type-16 case in onRequestFinished then
     * calls spendGold.
     */
    private void requestBonusRoll() {
        Request request = GameRequests.useBonusRoll(game);
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }


    /**
     * Makes the next-game button unclickable and starts the button animation on it, but only if it
     * is currently visible.
     */
    private void hideBonusButton() {

        if (nextGameButton.getVisibility() == View.VISIBLE) {
            nextGameButton.setClickable(false);
            nextGameButton.startAnimation(buttonAnimation);
        }

    }


    /**
     * Sends the roll that was just made. When the request finishes, the request-type-7 case calls
     * nextRoll, which adds one to rollCount and refreshes the display.
     */
    private void updateGameRoll() {
        Request request = GameRequests.updateRoll(game);
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    /**
     * Like handleStatus, but a NEW game gets its gameDetails rebuilt before it is started, and an
     * ACTIVE game goes through saveGame, which also rebuilds them.
     */
    private void resumeGame() {
        progressLayout.setVisibility(View.VISIBLE);

        if (game.status.equalsIgnoreCase("NEW")) {
            startNewGame();
        } else if (game.status.equalsIgnoreCase("ACTIVE")) {

            saveGame();
        }

    }

    private void startNewGame() {

        busy = true;
        scoreboardFragment.setLeaderboardDisabled(true);

        String gameDetails = buildGameDetails();

        game.gameDetails = gameDetails;
        Request request = GameRequests.startGame(this.game);
        requestManager.execute(request, requestListener);
        pendingRequests.add(request);
    }

    /**
     * Asks the server to restart the game after the timeout dialog's OK button; it shows progress
     * and locks the screen until the callback arrives.
     */
    private void restartGame() {

        busy = true;
        scoreboardFragment.setLeaderboardDisabled(true);
        progressLayout.setVisibility(View.VISIBLE);

        Request request = GameRequests.restartGame(this.game);
        requestManager.execute(request, requestListener);
        pendingRequests.add(request);

    }

    /**
     * Maps the selected dice name to the prefix stored in game.myDiceType: an empty name gives
     * "big_", and a name such as "classic" gives "classic-".
     */
    private String diceTypePrefix(String diceType) {
        return diceType.length() == 0 ? "big_" : diceType + "-";
    }

    /**
     * Applies the server's reply to a game start or update. With 200 and a FINISHED or
     * FINISHED_REVIEW status, it shows the finished state and claims the daily award. With 200 and
     * any other status, it opens the next round: round 3 becomes 4, and the per-round score, roll
     * count and bonus state are cleared. Codes 400, 403, 406 and 500 lock the roll buttons and
     * show the server-error dialog. Any other code changes nothing.
     */
    private void handleGameResponse(int statusCode) {
        switch (statusCode) {
            case 200:
                if (game.status.equalsIgnoreCase("FINISHED") || game.status.equalsIgnoreCase("FINISHED_REVIEW")) {
                    rollButton.setVisibility(View.VISIBLE);
                    setFinishedState(4);
                    clearRound();
                    if (GameListActivity.instance != null) {
                        GameListActivity.instance.claimDailyAward("pDWDaily_TournAward");
                    }
                } else {
                    // Round reset: the player gets the turn back, and the per-round roll detail
                    // and scores start from zero.
                    game.myTurn = true;
                    game.myBonusRolls = 0L;
                    resetTurn();
                    rollCount = 0;
                    game.myLastRoundScore = 0L;
                    game.myRollDetail = null;
                    rollScore = 0;

                    game.roundCount = game.roundCount + 1L;
                    scoreboardFragment.setRoundNumber((int) game.roundCount);

                    rollButton.setEnabled(true);
                    // For bonus games, a new round makes the bonus roll available again and shows
                    // its icon.
                    if (game.bonusGame) {
                        bonusRollActive = false;
                        game.myBonusRolls = 0L;
                        game.usedBonusRoll = false;
                        bonusRollImage.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for every 200 reply, so the scoreboard always shows the game returned by
                // the server.
                scoreboardFragment.setGame(game);
                break;
            case 403:
            case 400:
            case 406:
            case 500:
                // These error codes lock the roll and hold buttons before the dialog appears;
                // dismissing it closes the activity.
                disableRollButtons();
                showServerErrorDialog();
                break;
        }
    }


    /**
     * Opens the screen that matches the fetched game's kind and mode. The whole result bundle is
     * passed on under the same extra key it was read from, and this activity closes. If the kind
     * matches none of the branches, nothing is launched, but hideBonusButton still runs.
     */
    private void launchGameActivity(Bundle gameBundle) {
        Game game = gameBundle.getParcelable("com.zalvito.fenrevo.data.extra.game");

        // A practice game with an opponent username opens the computer screen, and other practice
        // games open the local screen. A game with a tournament name opens the tournament screen,
        // and the rest open the online screen. Talnorio has no computer screen.
        if (game.gameKind.equalsIgnoreCase("Pig")) {
            Intent intent;
            if (game.practiceGame && game.theirUsername != null) {
                intent = new Intent(this, PigGameComputerActivity.class);
            } else if (game.practiceGame) {
                intent = new Intent(this, PigGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, PigTournamentActivity.class);
            } else {
                intent = new Intent(this, PigGameActivity.class);
            }
            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();

        } else if (game.gameKind.equalsIgnoreCase("Farkle")) {
            Intent intent;
            if (game.practiceGame && game.theirUsername != null) {
                intent = new Intent(this, FarkleGameComputerActivity.class);
            } else if (game.practiceGame) {
                intent = new Intent(this, FarkleGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, FarkleTournamentActivity.class);
            } else {
                intent = new Intent(this, FarkleGameActivity.class);
            }

            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();

        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            Intent intent;
            if (game.practiceGame && game.theirUsername != null) {
                intent = new Intent(this, YatzyGameComputerActivity.class);
            } else if (game.practiceGame) {
                intent = new Intent(this, YatzyGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, YatzyTournamentActivity.class);
            } else {
                intent = new Intent(this, YatzyGameActivity.class);
            }

            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();

        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            Intent intent;
            if (game.practiceGame) {
                intent = new Intent(this, TalnorioGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, TalnorioTournamentActivity.class);
            } else {
                intent = new Intent(this, TalnorioGameActivity.class);
            }
            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();

        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            Intent intent;
            if (game.practiceGame && game.theirUsername != null) {
                intent = new Intent(this, ThreesGameComputerActivity.class);
            } else if (game.practiceGame) {
                intent = new Intent(this, ThreesGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, ThreesTournamentActivity.class);
            } else {
                intent = new Intent(this, ThreesGameActivity.class);
            }

            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            Intent intent;
            if (game.practiceGame && game.theirUsername != null) {
                intent = new Intent(this, OneFourTwentyFourGameComputerActivity.class);
            } else if (game.practiceGame) {
                intent = new Intent(this, OneFourTwentyFourGameLocalActivity.class);
            } else if (game.tournamentName != null) {
                intent = new Intent(this, OneFourTwentyFourTournamentActivity.class);
            } else {
                intent = new Intent(this, OneFourTwentyFourGameActivity.class);
            }

            intent.putExtra("com.zalvito.fenrevo.data.extra.game", gameBundle);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();
        }
        hideBonusButton();
    }

    /**
     * Called when the firework ends. It adds one gold, shows the new total, and switches the text
     * colour once the total is above zero, for example from 0 to 1.
     */
    private void updateGoldTotal() {

        app.gold = app.gold + 1L;
        goldTotalText.setText(app.gold.toString());
        if (app.gold > 0L) {
            goldTotalText.setTextColor(getResources().getColor(R.color.yatzy));
        }
    }


    /**
     * Releases any earlier players before creating new ones. onResume calls this on every resume,
     * so without the release each resume would leave the previous three players alive.
     */
    protected void createSounds() {
        if (rollingSound != null) {
            rollingSound.release();
        }
        if (coinsSound != null) {
            coinsSound.release();
        }
        if (fireworkSound != null) {
            fireworkSound.release();
        }
        rollingSound = MediaPlayer.create(this, R.raw.rolling_dice);
        coinsSound = MediaPlayer.create(this, R.raw.coinsshort);
        fireworkSound = MediaPlayer.create(this, R.raw.firework);
        initSpeech();

    }

    /**
     * A data error only unlocks the screen and removes the request from the pending list; the
     * progress layout is left as it is.
     */
    @Override
    public void onRequestDataError(Request request) {
        busy = false;
        scoreboardFragment.setLeaderboardDisabled(false);
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }


    /**
     * Reads app, game, resources, handler and extras, so all of them must be set before this runs.
     * It binds the shared views and sets up the bonus panel, the gold display and countdown, the
     * banner and the scoreboard fragment, then queues the tournament label to be spoken after 750
     * ms.
     */
    protected void initViews(Bundle savedInstanceState) {

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        viewTag = (String) findViewById(R.id.main_container).getTag();
        // Runs on every layout pass. Because pendingBonusRoll is cleared first, the prompt is
        // shown only once for each time the flag is set, and only after the container has been
        // measured, which the slide-in position needs.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (pendingBonusRoll) {
                    pendingBonusRoll = false;
                    disableRollButtons();
                    showBonusRollPrompt();

                }

            }
        });

        rollButton = (TextView) findViewById(R.id.button_roll);
        rollButton.setTypeface(app.fontGrobold);
        rollButton.setOnClickListener(this);
        holdButton = (TextView) findViewById(R.id.button_hold);
        holdButton.setTypeface(app.fontGrobold);
        holdButton.setEnabled(false);
        holdButton.setOnClickListener(this);
        nextGameButton = (Button) findViewById(R.id.next_game_button);
        nextGameButton.setTypeface(app.fontGrobold);
        nextGameButton.setOnClickListener(this);
        useBonusRollLayout = (RelativeLayout) findViewById(R.id.use_bonus_roll_layout);

        // Pig and 1-4-24 never look up possibleMovesButton, so the field stays unset for those
        // kinds.
        if (!game.gameKind.equalsIgnoreCase("Pig") && !game.gameKind.equalsIgnoreCase("1-4-24")) {
            possibleMovesButton = (TextView) findViewById(R.id.button_possible_moves);
            possibleMovesButton.setOnClickListener(this);
            possibleMovesButton.setTypeface(app.fontGrobold);

        }

        if (app.talkBackOn) {

            if (game.gameKind.equalsIgnoreCase("Yatzy") || game.gameKind.equalsIgnoreCase("Talnorio")) {

                openSpotsButton = (Button) findViewById(R.id.button_open_spots);
                openSpotsButton.setVisibility(View.VISIBLE);
                openSpotsButton.setTypeface(app.fontGrobold);
                openSpotsButton.setTextSize(12);
                // Yatzy and Talnorio are among the kinds that look up possibleMovesButton above, so
                // it is set here.
                possibleMovesButton.setTextSize(12);
                openSpotsButton.setOnClickListener(this);


            }
        }

        // The bonus panel starts invisible; showBonusRollRunnable later reveals it and animates it
        // into place.
        if (game.bonusGame) {

            useBonusRollLayout.animate().setDuration(600L);
            useBonusRollLayout.setVisibility(View.INVISIBLE);
            bonusRollImage = (ImageView) findViewById(R.id.bonus_roll_available_image);
            bonusRollImage.setVisibility(View.VISIBLE);
            noBonusRollButton = (TextView) findViewById(R.id.no_bonus_roll_button);
            noBonusRollButton.setOnClickListener(this);
            noBonusRollButton.setTypeface(app.fontGrobold);

            useBonusRollButton = (RelativeLayout) findViewById(R.id.use_bonus_roll_button);
            useBonusRollButton.setOnClickListener(this);

            TextView useBonusRollText = (TextView) findViewById(R.id.use_bonus_roll_text);
            useBonusRollText.setTypeface(app.fontGrobold);
            TextView oneGoldText = (TextView) findViewById(R.id.one_gold_text);
            oneGoldText.setTypeface(app.fontGrobold);

        } else {
            useBonusRollLayout.setVisibility(View.GONE);
        }

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        sendingText = (TextView) findViewById(R.id.sending_text);
        sendingText.setTypeface(app.fontGrobold);
        ((TextView)findViewById(R.id.gold_total_text)).setTypeface(app.fontGrobold);
        goldTotalText = (TextView) findViewById(R.id.gold_total);
        goldTotalText.setTypeface(app.fontGrobold);
        goldTotalLayout = findViewById(R.id.gold_total_layout);
        unlimitedTimerText = (TextView) findViewById(R.id.unlimited_timer);
        unlimitedGoldLayout = findViewById(R.id.unlimited_gold_layout);

        Date now = new Date();

        // Gold is shown only in bonus games. Unlimited gold shows "Active!" when app.musicOn is
        // set; otherwise it shows a countdown while app.lastAdTime is later than now.
        if (!game.bonusGame) {
            findViewById(R.id.gold_view).setVisibility(View.GONE);
        } else {
            goldTotalText.setText(app.gold.toString());
            if (app.musicOn) {
                hasUnlimitedGold = true;
                goldTotalLayout.setVisibility(View.GONE);
                unlimitedGoldLayout.setVisibility(View.VISIBLE);
                unlimitedTimerText.setText("Active!");
            } else {

                if (app.lastAdTime > now.getTime()) {
                    hasUnlimitedGold = true;
                    goldTotalLayout.setVisibility(View.GONE);
                    unlimitedGoldLayout.setVisibility(View.VISIBLE);

                    // Time left until lastAdTime, used as the timer length. For example, 90,000 ms
                    // ticks about once a second for 90 seconds.
                    long millis = app.lastAdTime - now.getTime();
                    String timeString = DateParser.formatRemaining(millis);
                    unlimitedTimerText.setText(timeString);
                    CountDownTimer timer = new CountDownTimer(millis, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // Each tick works out the remaining time again from lastAdTime and the
                            // current clock, not from millisUntilFinished.
                            String timeString = DateParser.formatRemaining(app.lastAdTime - (new Date()).getTime());
                            unlimitedTimerText.setText(timeString);
                        }

                        // When the time runs out, the normal gold total comes back and lastAdTime
                        // is set to 0, so a later check sees no unlimited period.
                        public void onFinish() {
                            unlimitedGoldLayout.setVisibility(View.GONE);
                            goldTotalLayout.setVisibility(View.VISIBLE);
                            app.lastAdTime = 0L;
                            hasUnlimitedGold = false;
                        }

                    };
                    timer.start();

                }
            }

        }

        // The banner loads only without unlimited gold, ad-free status or hints, and on a
        // supported version. It never loads for Talnorio, bonus Farkle or bonus Pig.
        if (!hasUnlimitedGold && !app.adFree && !app.hintsShown && DiceUtils.isVersionSupported(app.pendingText)) {
            if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
                if (!game.bonusGame || !game.gameKind.equalsIgnoreCase("Farkle")) {
                    if (!game.bonusGame || !game.gameKind.equalsIgnoreCase("Pig")) {
                        AdView mAdView = (AdView) findViewById(R.id.adView);
                        Log.e("Banner", "tourn banner ");
                        if (mAdView != null) {
                            mAdView.setVisibility(View.VISIBLE);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            Log.e("Banner", "added tourn banner ");
                        }

                    }
                }
            }
        }

        if (findViewById(R.id.scoreboard_fragment_container) != null) {
            // On recreation the restored fragment is reused, and a fragment is added only if none
            // was restored.
            if (savedInstanceState != null) {
                scoreboardFragment = (TournamentScoreboardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment_container);
                if (scoreboardFragment == null) {
                    scoreboardFragment = new TournamentScoreboardFragment();
                    scoreboardFragment.setArguments(extras);
                    getSupportFragmentManager().beginTransaction().add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
                }
            } else {
                scoreboardFragment = new TournamentScoreboardFragment();
                scoreboardFragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction().add(R.id.scoreboard_fragment_container, scoreboardFragment).commit();
            }
        }
        speechBuilder = new StringBuilder();

        // Spoken label for the screen, built from the game kind with the bonus or regular
        // tournament string.
        if (game.bonusGame) {
            tournamentLabel = String.format(resources.getString(R.string.vo_bonus_tourn_label), game.gameKind);
        } else {
            tournamentLabel = String.format(resources.getString(R.string.vo_tourn_label), game.gameKind);
        }
        handler.postDelayed(speakLabelRunnable, 750L);

        fireworkView = findViewById(R.id.firework_animation);

        fireworkPlusGoldText = (TextView) findViewById(R.id.firework_plus_gold);
        if (fireworkPlusGoldText != null) {
            fireworkPlusGoldText.setTypeface(app.fontGrobold);
        }
        fireworkScoreText = (TextView) findViewById(R.id.firework_score_text);
        if (fireworkScoreText != null) {
            fireworkScoreText.setTypeface(app.fontGrobold);
        }

    }

    /**
     * Picks the rules page for the key: farkle, pig, yatzy or talnorio, matched without regard to
     * case. Any other key falls back to the farkle page. The page is loaded in a dialog with a
     * transparent background, using app.language in the path.
     */
    protected void showHelpDialog(String rulesKey) {
        String helpDocumentName = "/farkle.htm";
        if (rulesKey.equalsIgnoreCase("farkle")) {
            helpDocumentName = "/farkle.htm";
        } else if (rulesKey.equalsIgnoreCase("pig")) {
            helpDocumentName = "/pig.htm";
        } else if (rulesKey.equalsIgnoreCase("yatzy")) {
            helpDocumentName = "/yatzy.htm";
        } else if (rulesKey.equalsIgnoreCase("talnorio")) {
            helpDocumentName = "/talnorio.htm";
        }
        helpDialog = new Dialog(this);
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        helpDialog.setContentView(R.layout.dialog_help_webview);

        helpWebView = (WebView) helpDialog.findViewById(R.id.dialogHelpWebview);

        // The language segment comes before the document name, so each language has its own copy
        // of the page.
        helpWebView.loadUrl("https://boardplay.example/help/droid/" + app.language + helpDocumentName);
        helpWebView.setBackgroundColor(Color.TRANSPARENT);
        helpDialog.show();

    }


    /**
     * Offers try-again, which re-sends lastRequest, or OK, which only turns the hold button back
     * on.
     */
    protected void showNoNetworkDialog() {
        noNetworkDialog = new Dialog(this);
        noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noNetworkDialog.setContentView(R.layout.dialog_no_network_connection);
        tryAgainButton = (Button) noNetworkDialog.findViewById(R.id.try_again_button);
        tryAgainButton.setTypeface(app.fontGrobold);
        tryAgainButton.setOnClickListener(this);
        noNetworkOkButton = (Button) noNetworkDialog.findViewById(R.id.ok_no_network_button);
        noNetworkOkButton.setTypeface(app.fontGrobold);
        noNetworkOkButton.setOnClickListener(this);
        noNetworkDialog.show();
    }

    /**
     * Generic server-issue alert. Its dismiss button finishes the activity.
     */
    protected void showServerErrorDialog() {
        alertDialog = new Dialog(this);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dialog_with_alert_symbol);
        TextView alertText = (TextView) alertDialog.findViewById(R.id.alert_text);
        alertText.setTypeface(app.fontGrobold);
        alertText.setText(resources.getString(R.string.server_issue_message));
        warningDismissButton = (Button) alertDialog.findViewById(R.id.warning_dismiss);
        warningDismissButton.setTypeface(app.fontGrobold);
        warningDismissButton.setOnClickListener(this);
        alertDialog.show();
    }


    /**
     * Shown when a locally played roll must be submitted; its OK button runs submitLastRoll.
     */
    protected void showSubmitLastRollDialog() {
        submitRollDialog = new Dialog(this);
        submitRollDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        submitRollDialog.setContentView(R.layout.dialog_submit_last_roll);
        submitRollOkButton = (Button) submitRollDialog.findViewById(R.id.ok_submit_roll_button);
        submitRollOkButton.setTypeface(app.fontGrobold);
        submitRollOkButton.setOnClickListener(this);
        submitRollDialog.show();
    }


    /**
     * Awards the tournament medal for the game kind and shows the placement. Placement 2, for
     * example, shows the silver image and title and fills the your-place text with the silver
     * string. Any value other than 1, 2 or 3 hides the image, uses the try-again title and shows
     * the not-qualified text.
     */
    protected void showEntryFinishedDialog() {
        entryFinishedDialog = new Dialog(this);
        entryFinishedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        entryFinishedDialog.setContentView(R.layout.dialog_tournament_entry_finished);


        String medalId = null;
        if (game.gameKind.equalsIgnoreCase("Farkle")) {
            medalId = "medalwonfarkletourney";
        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            medalId = "medalwonyatzytourney";
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            medalId = "medalwonbaluttourney";
        } else if (game.gameKind.equalsIgnoreCase("Pig")) {
            medalId = "medalwonpigtourney";
        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            medalId = "medalwonthreestourney";
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            medalId = "medalwononefourtourney";
        }


        DiceUtils.awardMedal(medalId, 0);
        TextView tournamentOverTitle = (TextView) entryFinishedDialog.findViewById(R.id.tournament_entry_over_title);
        tournamentOverTitle.setTypeface(app.fontGrobold);
        ImageView medalPlacementView = (ImageView) entryFinishedDialog.findViewById(R.id.current_medal_placement_image);
        String placeString = null;
        String tryAgainString = null;

        // theirUserID carries the medal placement for a tournament entry
        switch ((int) game.theirUserID) {
            default:
                tryAgainString = placeString = resources.getString(R.string.try_again);
                medalPlacementView.setVisibility(View.GONE);
                break;
            case 3:
                tryAgainString = null;
                medalPlacementView.setImageResource(R.drawable.bronze_medal);
                placeString = resources.getString(R.string.bronze_medal);
                break;
            case 2:
                tryAgainString = null;
                medalPlacementView.setImageResource(R.drawable.silver_medal);
                placeString = resources.getString(R.string.silver_medal);
                break;
            case 1:
                tryAgainString = null;
                medalPlacementView.setImageResource(R.drawable.gold_medal);
                placeString = resources.getString(R.string.gold_medal);
                break;
        }
        tournamentOverTitle.setText(placeString);
        TextView yourPlaceView = (TextView) entryFinishedDialog.findViewById(R.id.your_place_text);
        if (tryAgainString == null) {
            yourPlaceView.setText(String.format(resources.getString(R.string.your_place), placeString));
        } else {
            yourPlaceView.setText(resources.getString(R.string.not_qualified));

        }
        TextView yourScore = (TextView) entryFinishedDialog.findViewById(R.id.your_score);
        // Talnorio shows total points; other kinds show total score.
        if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
            yourScore.setText(String.valueOf(game.myTotalScore));
        } else {
            yourScore.setText(String.valueOf(game.myTotalPoints));
        }

        closeEntryButtonImage = (ImageView) entryFinishedDialog.findViewById(R.id.close_tournament_entry_finished_button);
        closeEntryButtonImage.setOnClickListener(this);
        entryFinishedDialog.show();

    }

    /**
     * Cannot be cancelled by the back key or by touching outside, so the player must press OK,
     * which restarts the game.
     */
    protected void showTimeoutDialog() {
        timeoutDialog = new Dialog(this);
        timeoutDialog.setCancelable(false);
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timeoutDialog.setContentView(R.layout.dialog_tournament_timeout);
        TextView tournamentEntryOverTitle = (TextView) timeoutDialog.findViewById(R.id.tournament_timeout_title);
        tournamentEntryOverTitle.setTypeface(app.fontGrobold);
        TextView tournamentEntryOverText = (TextView) timeoutDialog.findViewById(R.id.tournament_timeout_text);
        tournamentEntryOverText.setTypeface(app.fontGrobold);
        timeoutOkButton = (Button) timeoutDialog.findViewById(R.id.ok_button);
        timeoutOkButton.setTypeface(app.fontGrobold);
        timeoutOkButton.setOnClickListener(this);
        timeoutDialog.show();
    }


    protected void disableRollButtons() {
        holdButton.setEnabled(false);
        rollButton.setEnabled(false);

    }

    /**
     * Slides the bonus panel up so that its bottom edge meets the container's bottom. For example,
     * with a container 1200 px high and a panel 300 px high, the panel moves to y = 900.
     */
    final Runnable showBonusRollRunnable = new Runnable() {
        @Override
        public void run() {
            useBonusRollButton.setClickable(true);
            useBonusRollLayout.setVisibility(View.VISIBLE);
            useBonusRollLayout.animate().setDuration(600L);
            int top = mainContainer.getHeight() - useBonusRollLayout.getHeight();
            useBonusRollLayout.animate().y(top);
        }
    };

    /**
     * Queues the slide-in after 1 s. For Farkle and Pig it also replaces tournamentLabel with the
     * bonus-available text, which is spoken after 1 s.
     */
    protected void showBonusRollPrompt() {

        handler.postDelayed(showBonusRollRunnable, 1000L);
        bonusRollActive = true;
        if (game.gameKind.equalsIgnoreCase("Farkle") || game.gameKind.equalsIgnoreCase("farklebonus")) {
            tournamentLabel = getString(R.string.farkle_bonus_roll_button_avalable);

        } else if (game.gameKind.equalsIgnoreCase("Pig") || game.gameKind.equalsIgnoreCase("pigbonus")) {
            tournamentLabel = getString(R.string.pig_bonus_roll_button_avalable);
        }
        handler.postDelayed(speakLabelRunnable, 1000L);

    }


    protected void enableRollButtons() {
        holdButton.setEnabled(true);
        rollButton.setEnabled(true);
    }


    public String getViewTag() {

        return viewTag;
    }

    /**
     * Runs after the server confirms a bonus roll. It hides the bonus icon and takes one gold
     * unless gold is unlimited. At zero or below the total turns red, so 1 gold becomes 0 and is
     * shown in red.
     */
    protected void spendGold() {
        bonusRollImage.setVisibility(View.INVISIBLE);
        if (!hasUnlimitedGold) {
            app.gold = app.gold - 1L;
        }

        if (app.gold <= 0L) {
            goldTotalText.setTextColor(getResources().getColor(R.color.red));

        }
        goldTotalText.setText(app.gold.toString());
        bonusRollActive = true;
    }

    /**
     * Ends the turn by banking the round. For example, a total of 40 with holdScore 5 and
     * rollScore 12 becomes 57, and myLastRoundScore becomes 12. It then sends the game by its
     * status through resumeGame.
     */
    protected void holdTurn() {
        clearHoldState();
        rollButton.setEnabled(false);
        holdButton.setEnabled(false);
        game.myTotalScore = game.myTotalScore + (holdScore + rollScore);
        game.myLastRoundScore = rollScore;


        game.myDiceType = diceTypePrefix(app.diceName);
        scoreboardFragment.updateGame(game);
        holdScore = 0;
        resumeGame();
    }

    /**
     * Moves the panel to the container's full height, which puts its top at the bottom edge and
     * out of view. It drops the roll's score and lets the subclass reset the round.
     */
    protected void declineBonusRoll() {

        int top = mainContainer.getHeight();
        useBonusRollLayout.animate().y(top);
        rollScore = 0;
        resetRoundState();
        bonusRollActive = false;

    }


    /**
     * Plays the roll sound if sound is on. Any exception from the player is ignored so that the
     * roll still goes ahead.
     */
    protected void rollDice() {

        if (app.soundOn) {
            try {
                rollingSound.start();
            } catch (Exception e) {

            }

        }
        // Both buttons stay disabled until the subclass turns them back on, which stops a second
        // roll while this roll's request is in flight.
        rollButton.setEnabled(false);
        holdButton.setEnabled(false);
        if (speechBuilder == null) {
            speechBuilder = new StringBuilder();
        }

        // Cleared before resetRoundDice so that the speech for this roll does not carry text from
        // the previous one.
        speechBuilder.setLength(0);
        resetRoundDice();
        // Talnorio and Yatzy wait 1.5 s before speaking; other kinds wait 1 s.
        if (game.gameKind.equalsIgnoreCase("Talnorio") || game.gameKind.equalsIgnoreCase("balutbonus") || game.gameKind.equalsIgnoreCase("Yatzy") || game.gameKind.equalsIgnoreCase("yatzybonus")) {
            handler.postDelayed(speakScoreRunnable, 1500L);
        } else {
            handler.postDelayed(speakScoreRunnable, 1000L);

        }
        updateGameRoll();

    }

    /**
     * Banks the locally played roll in the same way as holdTurn, but without holdScore. It
     * dismisses the submit dialog and sends the game by status without rebuilding gameDetails.
     */
    protected void submitLastRoll() {

        game.myTotalScore = game.myTotalScore + rollScore;
        game.myLastRoundScore = rollScore;

        game.myDiceType = diceTypePrefix(app.diceName);

        scoreboardFragment.updateGame(game);
        finishRoll();

        submitRollDialog.dismiss();
        progressLayout.setVisibility(View.VISIBLE);
        handleStatus();

    }

    /**
     * Slides the prompt away and marks the bonus roll as used. A bonus roll is counted only when
     * gold is limited. The server request then leads to spendGold.
     */
    protected void useBonusRoll() {
        resetBonusState();
        int top = mainContainer.getHeight();
        useBonusRollLayout.animate().y(top);
        if (!hasUnlimitedGold) {
            game.myBonusRolls = 1L;
        }
        game.usedBonusRoll = true;
        requestBonusRoll();
    }

    /**
     * The back key does nothing while a save or start is pending. Otherwise all queued runnables
     * are cancelled so that none of them runs after the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (busy) {
            return;
        }
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {

        // Dispatches every click on this screen, including those on the dialog buttons it created,
        // by view id. Die views map to toggleDie with numbers 1 to 6.
        switch (v.getId()) {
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

            // Re-sends the connection-failed request and adds it back to pendingRequests so that
            // its callback is handled again.
            case R.id.try_again_button:
                noNetworkDialog.dismiss();
                progressLayout.setVisibility(View.VISIBLE);
                pendingRequests.add(lastRequest);
                requestManager.execute(lastRequest, this);

                break;
            case R.id.ok_no_network_button:
                noNetworkDialog.dismiss();
                holdButton.setEnabled(true);
                break;
            case R.id.warning_dismiss:
                finish();
                break;
            case R.id.ok_submit_roll_button:
                submitLastRoll();

                break;
            case R.id.play_again_button:
                playAgainDialog.dismiss();
                createPracticeGame();
                break;
            case R.id.button_roll:
                // The enabled check makes a click on a disabled roll or hold button do nothing.
                if (rollButton.isEnabled()) {
                    rollDice();
                }
                break;
            case R.id.button_hold:
                if (holdButton.isEnabled()) {
                    holdTurn();
                }
                break;
            // The button is made unclickable at once, so a second tap cannot send the bonus
            // request twice.
            case R.id.use_bonus_roll_button:
                useBonusRollButton.setClickable(false);
                useBonusRoll();
                break;
            case R.id.no_bonus_roll_button:
                declineBonusRoll();
                break;
            case R.id.button_roll_bonus:
                if (bonusRollView.isEnabled()) {
                    resetBonusState();
                    rollDice();
                    requestBonusRoll();
                }
                break;
            case R.id.next_game_button:

                // Disabled so that repeated taps do not fetch the game more than once; the fetch
                // uses deletedGameId.
                nextGameButton.setEnabled(false);
                requestGameById(deletedGameId);
                break;
            case R.id.ok_button:

                timeoutDialog.dismiss();
                restartGame();

                break;
            case R.id.button_farkle_rules:
                showHelpDialog("farkle");
                break;
            case R.id.left_button:
                finish();
                break;
            case R.id.button_open_spots:
                showOpenSpots();
                break;
            case R.id.close_tournament_entry_finished_button:
                entryFinishedDialog.dismiss();
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, because window features must be
        // set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        celebrationAnimation = AnimationUtils.loadAnimation(this, R.anim.celebration_animation);
        // Hardware volume keys control the music stream, which the game sounds use.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        // Any failure while releasing, for example a player that was never created, is ignored so
        // that super.onDestroy still runs.
        try {
            rollingSound.release();
            fireworkSound.release();
            coinsSound.release();
        } catch (Exception e) {

        }
        super.onDestroy();

    }

    /**
     * Cancels the queued runnables and, if requests are pending, stops listening so that no
     * callbacks reach a paused screen. It saves the subclass state, then finishes the activity
     * unless the leaderboard was opened from here or finishing is set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);

        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
        saveState();
        if (!scoreboardFragment.isLeaderboardLaunched() && !finishing) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        createSounds();
        // Each pending request that is still running gets this listener back. One that finished
        // meanwhile has its cached result delivered and is removed, and i is stepped back. With
        // two entries where the first is done, i becomes -1, the first is removed, and the loop
        // goes on at index 0 with the second entry.
        for (int i = 0; i < pendingRequests.size(); i++) {
            final Request request = pendingRequests.get(i);
            if (requestManager.isRequestInProgress(request)) {
                requestManager.addRequestListener(this, request);
            } else {
                requestManager.callListenerWithCachedData(this, request);
                i--;
                pendingRequests.remove(request);
            }

        }

        // Clears the leaderboard flag, so the next onPause finishes the activity again unless the
        // leaderboard is opened once more.
        if (scoreboardFragment != null) {
            scoreboardFragment.setLeaderboardLaunched(false);
        }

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
     * Request type 25 only unlocks the screen. Types 23 and 24 also hide progress. If the request
     * was still pending, a 401 shows the server-error dialog, and a 409 or -1 keeps the request
     * for retry and shows the no-network dialog. Any other status shows nothing.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {

        switch (request.getRequestType()) {

            case 25:
                busy = false;
                scoreboardFragment.setLeaderboardDisabled(false);

                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                }
                break;

            case 23:
            case 24:
                busy = false;
                scoreboardFragment.setLeaderboardDisabled(false);

                if (pendingRequests.contains(request)) {
                    progressLayout.setVisibility(View.GONE);
                    pendingRequests.remove(request);
                    switch (statusCode) {
                        default:
                            break;

                        case 401:
                            showServerErrorDialog();
                            break;
                        case 409:
                        case -1:
                            lastRequest = request;
                            showNoNetworkDialog();
                            break;

                    }

                }
                break;

        }

    }

    /**
     * Acts by request type. Every case checks pendingRequests first, so a result arriving for a
     * request that was already handled or dropped has no effect beyond the unlock in types 23, 24
     * and 25.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        switch (request.getRequestType()) {
            case 25:
                busy = false;
                scoreboardFragment.setLeaderboardDisabled(false);
                scoreboardFragment.setLeaderboardDisabled(false);
                progressLayout.setVisibility(View.GONE);
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                }
                break;
            case 7:
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    nextRoll();
                }
                break;
            case 9:
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    launchGameActivity(resultData);
                }
                break;
            case 24:
            case 23:
                busy = false;
                scoreboardFragment.setLeaderboardDisabled(false);

                progressLayout.setVisibility(View.GONE);
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    int statusCode = resultData.getInt("com.zalvito.fenrevo.data.extra.httpstatuscode");
                    // The game returned by the server replaces the local copy before
                    // handleGameResponse reads its status.
                    game = resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
                    handleGameResponse(statusCode);
                }
                break;

            // Marks the scoreboard as DELETED and keeps the returned game id for the next-game
            // button.
            case 20:
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    scoreboardFragment.setStatus("DELETED");
                    deletedGameId = resultData.getLong("com.zalvito.fenrevo.data.extra.gameid");

                }
                break;
            case 16:
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                   spendGold();
                }
                break;
            case 96:

                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                }
                break;
        }

    }

    /**
     * A custom error unlocks the screen and removes the request, with no dialog and no change to
     * the progress layout.
     */
    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        busy = false;
        scoreboardFragment.setLeaderboardDisabled(false);

        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }

    }


    protected void nextRoll() {
        rollCount++;
        updateDisplay();

    }



    /**
     * Restores the state of a locally saved game. The hold button is enabled and the dice reset;
     * if the bonus roll was already used, the icon is hidden and hold stays off unless in local
     * play. Without a local save, numRolls starts at 0. In local play the buttons are locked and
     * the submit dialog is shown, so the roll has to be sent before play goes on.
     */
    protected void restoreLocalGame() {
        if (game.localSave) {
            holdButton.setEnabled(true);
            resetDice();
            if (game.bonusGame && game.usedBonusRoll) {
                bonusRollImage.setVisibility(View.INVISIBLE);
                bonusRollActive = true;
                Log.e(TAG, "Used Bonus Roll = " + game.usedBonusRoll);
                if (!game.localPlay) {
                    holdButton.setEnabled(false);
                }
            }

        } else {
            game.numRolls = 0L;
        }
        if (game.localPlay) {
            disableRollButtons();
            showSubmitLastRollDialog();
        }
    }


    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBoard();
        }
    };

    final Runnable newGameRunnable = new Runnable() {
        @Override
        public void run() {
            resumeGame();
        }
    };

    final Runnable enableButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            enableRollButtons();
        }
    };
    final Runnable showMovesRunnable = new Runnable() {
        @Override
        public void run() {
            hideDiceDetails();
        }
    };

    final Runnable createPracticeGameRunnable = new Runnable() {
        @Override
        public void run() {
            showRoundIntro();
        }
    };

    /**
     * Speaks the roll text built for this roll, only when talkback is on. QUEUE_FLUSH drops any
     * speech already queued. On Lollipop and later the four-argument speak is called with a null
     * utterance id.
     */
    final Runnable speakScoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.talkBackOn) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(speechBuilder.toString(), TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(speechBuilder.toString(), TextToSpeech.QUEUE_FLUSH, null);
                }

            }
        }
    };

    final Runnable speakLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.talkBackOn) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(tournamentLabel, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(tournamentLabel, TextToSpeech.QUEUE_FLUSH, null);
                }

            }
        }
    };
    /**
     * Uses QUEUE_ADD, unlike the other speech runnables, so the bonus label is spoken after
     * whatever is already queued instead of replacing it.
     */
    final Runnable speakBonusLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.talkBackOn) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(bonusLabel, TextToSpeech.QUEUE_ADD, null, null);
                } else {
                    app.tts.speak(bonusLabel, TextToSpeech.QUEUE_ADD, null);
                }

            }
        }
    };
    /**
     * Ends the firework started by fireworkRunnable and adds the gold through updateGoldTotal.
     */
    final Runnable hideFireworkRunnable = new Runnable() {
        @Override
        public void run() {
            fireworkView.clearAnimation();
            fireworkView.setVisibility(View.INVISIBLE);
            updateGoldTotal();

        }
    };


    /**
     * Plays the celebration animation and sound when each is switched on, records one awarded
     * bonus roll on the game, and hides the firework after 3 s, which also adds one gold.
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

            game.numBonusRollAwarded = 1L;
            handler.postDelayed(hideFireworkRunnable, 3000L);

        }
    };


}
