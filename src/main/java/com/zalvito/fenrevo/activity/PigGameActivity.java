/*
 * Runs a two-player Pig dice screen on top of BaseGameActivity's turn flow, answering its hooks
 * for rolls, holds, round starts and game end. Round history lives in pigGame, a PigGameDTO parsed
 * from and written back as JSON in game.gameDetails. Each round keeps the starter's and the
 * invited player's scores as strings, where "-" means not yet scored and "0" means the player
 * rolled a 1, and isStarter picks which field belongs to this user. A background thread advances
 * the TweenEngine about every 16 ms on the UI thread to drive the dice animation; it stops on
 * pause and restarts on resume. RoundAdapter and RoundViewHolder draw the history newest first,
 * and tapping the row that holds the opponent's latest roll detail opens their scorecard.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.PigGameDTO;
import com.zalvito.fenrevo.dto.dice.PigRoundDTO;

import app.dice.helpers.DiceUtils;
import tween.ViewTargetAccessor;
import tween.ViewTarget;
import tween.Tween;
import tween.TweenEngine;
import tween.TweenSequence;
import images.ResourceImageSize;
import easing.Ease;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PigGameActivity extends BaseGameActivity {

    /**
     * Created in initState and advanced only by the timer thread, so tween sequences started on it
     * sit still while the timer is stopped.
     */
    protected TweenEngine animator = null;
    /**
     * Loop flag read by the timer thread; setting it false ends that thread after its current
     * sleep.
     */
    private boolean timerRunning = true;

    /**
     * Round history; stays null until loadGameDetails runs, and initViews and refreshRoundList
     * read it, so loadGameDetails must come first.
     */
    PigGameDTO pigGame = null;

    ImageView diceRollView;
    ImageView bigPigView;
    ListView roundList;
    Animation pigAnimation;

    /**
     * Face of the latest roll, 1 to 6, or 0 before any roll; a value of 1 is what makes
     * onRoundReset and onGameFinished hide the pig and onRefreshRequested end the turn.
     */
    int lastRoll = 0;

    MediaPlayer squealPlayer;
    MediaPlayer snortPlayer;

    RoundAdapter roundAdapter;

    /**
     * Loads the 400x400 image named app.diceName plus the face, for example app.diceName + "4",
     * into diceRollView, then plays a bounce on it through animator.
     */
    private void animateDiceRoll() {

        String resource = app.diceName + lastRoll;
        int drawable = getResources().getIdentifier(resource, "drawable", getPackageName());
        ResourceImageSize size = new ResourceImageSize(drawable, 400, 400);
        store.loadImage(size, diceRollView);

        final ViewTarget target = new ViewTarget();
        target.view = diceRollView;


        // The first two steps set scale and alpha to zero, then the view fades back to full alpha
        // and its scale overshoots to 1.2, dips to 0.8 and settles at 1.0.
        TweenSequence.create().begin()
                .then(Tween.of(target, 4, 0.0f).scale(0.0f, 0.0f).ease(Ease.DEFAULT))
                .then(Tween.of(target, 5, 0.0f).alpha(0.0f).ease(Ease.DEFAULT))
                .pause()
                .then(Tween.of(target, 5, 0.1f).alpha(1.0f).ease(Ease.DEFAULT))
                .then(Tween.of(target, 4, 0.5f).scale(1.2f, 1.2f).ease(Ease.DEFAULT))
                .then(Tween.of(target, 4, 0.3f).scale(0.8f, 0.8f).ease(Ease.DEFAULT))
                .then(Tween.of(target, 4, 0.2f).scale(1.0f, 1.0f).ease(Ease.DEFAULT))
                .start(animator);

    }

    /**
     * Writes this user's roundScore into the history and returns the whole game as JSON, or null
     * if Jackson throws, after printing the stack trace. Callers store the result in
     * game.gameDetails.
     */
    private String serializeGame() {

        // The starter opens each round, so a new round numbered game.roundCount is appended with
        // the starter's score.
        if (isStarter) {

            PigRoundDTO round = new PigRoundDTO(game.roundCount);
            round.setUserStartedScore(String.valueOf(roundScore));

            pigGame.getRounds().add(round);

        } else {

            // The invited player fills in the newest round, which the starter already opened; with
            // an empty history get(-1) throws.
            PigRoundDTO round = pigGame.getRounds().get(pigGame.getRounds().size() - 1);

            round.setUserInvitedScore(String.valueOf(roundScore));

        }

        ObjectMapper mapper = new ObjectMapper();

        String serialized = null;
        try {
            serialized = mapper.writeValueAsString(pigGame);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serialized;

    }


    /**
     * Rebuilds the adapter from pigGame, renumbers rounds 1..n by list position, and sets
     * theirRoundIndex to the row of the newest round the opponent has scored. Example: three
     * rounds as starter, round 3 invited score "-", round 2 invited score "12": i=2 is skipped,
     * i=1 matches, theirRoundIndex = 2 - 1 = 1, the second row in the newest-first list, which is
     * the position onItemClick compares. If no round matches, theirRoundIndex keeps its previous
     * value.
     */
    private void refreshRoundList() {

        boolean found = false;

        int index = pigGame.getRounds().size() - 1;

        // Stops clear and each add from redrawing the list; the single notifyDataSetChanged at the
        // end redraws it once.
        roundAdapter.setNotifyOnChange(false);

        roundAdapter.clear();


        // Newest round first; only the latest round the opponent scored keeps their roll detail
        for (int i = index; i >= 0; i--) {

            PigRoundDTO round = pigGame.getRounds().get(i);
            // Round numbers come from the list position, so the stored number is overwritten every
            // refresh.
            round.setRound(i + 1);

            // Newer rows that the opponent has not scored keep whatever roll detail they already
            // had; only rows older than the match are cleared.
            if (!found) {
                if (isStarter) {
                    if (!round.getUserInvitedScore().equalsIgnoreCase("-")) {
                        round.setTheirRollDetail(game.theirRollDetail);
                        found = true;
                        theirRoundIndex = index - i;
                    }

                } else {
                    if (!round.getUserStartedScore().equalsIgnoreCase("-")) {
                        round.setTheirRollDetail(game.theirRollDetail);
                        found = true;
                        theirRoundIndex = index - i;
                    }
                }
            } else {
                round.setTheirRollDetail(null);
            }

            roundAdapter.add(round);

        }


        roundAdapter.notifyDataSetChanged();

    }

    private void pauseTimer() {
        timerRunning = false;
    }

    /**
     * Starts a thread that records a start time on its first pass, then on each later pass posts
     * the seconds since the previous pass to animator.advance on the UI thread. An interrupted
     * sleep is ignored and the loop simply continues.
     */
    private void startTimer() {

        Runnable task = new Runnable() {
            private long lastTick = -1;

            @Override
            public void run() {
                while (timerRunning) {
                    if (lastTick > 0) {
                        final long tick = System.currentTimeMillis();
                        // Example: lastTick 1000 ms and tick 1016 ms give a delta of 0.016 s; it
                        // is final so the posted Runnable can capture it.
                        final float delta = (tick - lastTick) / 1000.0f;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animator.advance(delta);
                            }
                        });
                        // Updated after each post so every delta covers exactly one pass of the
                        // loop.
                        lastTick = tick;
                    } else {
                        lastTick = System.currentTimeMillis();
                    }

                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        new Thread(task).start();

    }

    /**
     * Because initState already started a thread and timerRunning is still true, the first
     * onResume after onCreate starts no second thread.
     */
    private void resumeTimer() {
        // The timer thread ends once paused, so a new one is needed
        if (!timerRunning) {
            timerRunning = true;
            startTimer();
        }
    }

    private void showHoldLabel() {
        String string = resources.getString(R.string.hold);
        holdButton.setText(string);
    }

    /**
     * Positive scores show the hold_score text with the number, for example 14; zero or a negative
     * score falls back to the plain hold label.
     */
    private void showHoldScore(int score) {

        if (score > 0) {

            String string = resources.getString(R.string.hold_score, score);
            holdButton.setText(string);

        } else {

            showHoldLabel();

        }

    }

    /**
     * Starts the timer before any tween exists, and registers ViewTargetAccessor for ViewTarget,
     * the target type animateDiceRoll tweens.
     */
    private void initState() {

        animator = new TweenEngine();
        startTimer();
        Tween.registerAccessor(ViewTarget.class, new ViewTargetAccessor());

    }

    /**
     * Puts the small die image for face num into layout slot roll_<index>, for example index 3 and
     * face 5 give slot roll_3 and drawable app.diceName + "5_60". Indexes above 20 are skipped
     * because the rows stop there.
     */
    private void showRollDie(int index, int num) {

        if (index <= 20) {
            String id = "roll_" + index;

            ImageView rollImage = (ImageView) findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            String resource = app.diceName + num + "_60";

            int drawable = getResources().getIdentifier(resource, "drawable", getPackageName());
            ResourceImageSize size = new ResourceImageSize(drawable, 200, 200);
            store.loadImage(size, rollImage);
        }

    }


    @Override
    protected void onDiceCleared() {

        // Clamps rollCount so the loop never looks up a slot beyond roll_20; the clamped value is
        // also left in rollCount.
        if (rollCount > 20) rollCount = 20;

        // Resets each used slot, 1 through rollCount, to the pig image at 60x60.
        for (int i = 0; i < rollCount; i++) {

            int index = 1 + i;

            String id = "roll_" + index;
            ImageView rollImage = (ImageView) findViewById(getResources().getIdentifier(id, "id", getPackageName()));
            ResourceImageSize size = new ResourceImageSize(R.drawable.green_dice_pig, 60, 60);
            store.loadImage(size, rollImage);
        }

    }

    /**
     * The opponent has just finished a turn, so their last round score is written into the
     * history. As starter the opponent is the invited player and completes the current round; as
     * invited the opponent is the starter and opens a new one.
     */
    @Override
    protected void onRoundStarted() {

        game.myRollDetail = "";

        scoreboardFragment.setTheirScore(game.theirTotalScore);

        if (isStarter) {
            // Example: starter with roundCount 2 fills the invited score of rounds[1], shows round
            // 3, and roundCount then becomes 3.
            PigRoundDTO round = pigGame.getRounds().get((int) (game.roundCount - 1));
            scoreboardFragment.setRoundNumber((int) (game.roundCount + 1));
            round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));
            game.roundCount++;
        } else {

            // Invited: the opponent's new round is appended and the round number shown stays at
            // roundCount.
            PigRoundDTO round = new PigRoundDTO(game.roundCount);
            round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));
            pigGame.getRounds().add(round);
            scoreboardFragment.setRoundNumber((int) game.roundCount);
        }

        refreshRoundList();
    }

    /**
     * Records the opponent's final round score in round roundCount - 1 under their role's field,
     * refreshes the list, then shows the result using their total. Equal totals show no dialog and
     * no status.
     */
    @Override
    protected void onGameOverWithDialog() {

        PigRoundDTO round = pigGame.getRounds().get((int) (game.roundCount - 1));

        if (isStarter) {

            round.setUserInvitedScore(String.valueOf(game.theirLastRoundScore));

        } else {

            round.setUserStartedScore(String.valueOf(game.theirLastRoundScore));

        }

        refreshRoundList();


        if (game.myTotalScore > game.theirTotalScore) {

            showWonDialog();

            String message = resources.getString(R.string.you_won);
            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);

            acknowledgeGameResult();

        } else if (game.theirTotalScore > game.myTotalScore) {

            showLostDialog();

            String message = resources.getString(R.string.you_lost);
            scoreboardFragment.showTheirScoreAndStatus(game.theirTotalScore, message);
            acknowledgeGameResult();
        }


    }

    /**
     * Hides the pig only when the turn ended on a 1, and clears the roll string so the next turn's
     * digits start from empty.
     */
    @Override
    protected void onRoundReset() {

        if (lastRoll == 1) {

            setPigVisible(View.INVISIBLE);
        }

        game.myRollDetail = "";

        refreshRoundList();

    }

    /**
     * Redraws the newest slot, roll_<rollCount>, with the small image of lastRoll; counts above 20
     * have no slot and are skipped.
     */
    @Override
    protected void onFiveOfKindBonus() {

        if (rollCount <= 20) {

            String id = "roll_" + (rollCount);

            ImageView rollImage = (ImageView) findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            String resource = app.diceName + lastRoll + "_60";

            int drawable = getResources().getIdentifier(resource, "drawable", getPackageName());
            ResourceImageSize size = new ResourceImageSize(drawable, 200, 200);
            store.loadImage(size, rollImage);

        }
    }

    /**
     * This user's turn ended the game: the score is recorded under the same starter/invited rule
     * as serializeGame, the dice view is hidden, and the result is shown with this user's total;
     * equal totals show nothing.
     */
    @Override
    protected void onGameFinished() {

        if (lastRoll == 1) {

            setPigVisible(View.INVISIBLE);
        }

        if (isStarter) {

            PigRoundDTO round = new PigRoundDTO(game.roundCount);
            round.setUserStartedScore(String.valueOf(roundScore));
            pigGame.getRounds().add(round);

            refreshRoundList();

        } else {
            PigRoundDTO round = pigGame.getRounds().get(pigGame.getRounds().size() - 1);

            round.setUserInvitedScore(String.valueOf(roundScore));

            refreshRoundList();

        }


        // onCountdown ignores its argument and only sets the dice view's alpha to 0.
        onCountdown(View.GONE);

        if (game.myTotalScore > game.theirTotalScore) {


            showWonDialog();

            String message = resources.getString(R.string.you_won);
            scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);


        } else if (game.theirTotalScore > game.myTotalScore) {

            showLostDialog();

            String message = resources.getString(R.string.you_lost);
            scoreboardFragment.showMyScoreAndStatus(game.myTotalScore, message);


        }


    }

    /**
     * startRollRunnable fires after 500 ms in every case. A 1 ends the round with a score of 0
     * through endTurn(). The exception is a bonus game whose bonus is unused while gold is above 0;
     * there a bonus roll starts instead. Any other roll queues the next turn after 1 s.
     */
    @Override
    protected void onRefreshRequested() {

        handler.postDelayed(startRollRunnable, 500);

        if (lastRoll == 1) {

            if (game.bonusGame) {
                if (!bonusRollPending) {
                    if (app.gold > 0) {
                        announceBonusRoll();
                    } else {
                        // The zero is stored before endTurn so the turn that ended on a 1 reports
                        // a round score of 0.
                        game.myLastRoundScore = 0L;
                        endTurn();
                    }

                } else {
                    game.myLastRoundScore = 0L;
                    endTurn();
                }
            } else {
                game.myLastRoundScore = 0L;
                endTurn();
            }

        } else {

            // Roll and hold come back only when the turn goes on; every branch that ends the turn
            // leaves them to endTurn.
            handler.postDelayed(enableButtonsRunnable, 1000);
        }

    }

    /**
     * Rebuilds the in-progress turn from saved state: roundScore comes from myLastRoundScore, the
     * hold label shows it only for a local save, and each digit of myRollDetail is drawn into its
     * slot. Example: "352" gives rollCount 3, slots roll_1 to roll_3 show 3, 5 and 2, and num ends
     * at 2.
     */
    @Override
    protected void onStateLoaded() {

        roundScore = (int) game.myLastRoundScore;

        if (game.localSave) {
            showHoldScore(roundScore);


        }

        String rollDetail = game.myRollDetail;
        rollCount = rollDetail.length();


        int num = 0;

        for (int i = 0; i < rollCount; i++) {
            char c = rollDetail.charAt(i);
            // Each character is one face digit, 1 to 6, as onRollAction appends them.
            num = Character.getNumericValue(c);
            int index = i + 1;
            showRollDie(index, num);
        }

        // num holds the last digit, or 0 for an empty string, so only a saved turn that ended on a
        // 1 in a bonus game with the bonus unused sets pendingLayoutUpdate.
        if (num == 1) {

            if (game.bonusGame) {
                if (!game.usedBonusRoll) {
                    pendingLayoutUpdate = true;
                }
            }

        }


    }

    /**
     * Both players are used later without null checks; onRoundHook swallows an exception from
     * start, onScoreHook does not.
     */
    @Override
    protected void loadSoundEffects() {

        squealPlayer = MediaPlayer.create(this, R.raw.squeal);
        snortPlayer = MediaPlayer.create(this, R.raw.snort);

    }

    /**
     * Wires the round list to a new RoundAdapter with this activity as click listener, fills it
     * only when history exists, and preloads big_1 to big_6 at the 400x400 size animateDiceRoll
     * requests.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        roundList = (ListView) findViewById(android.R.id.list);


        roundAdapter = new RoundAdapter(this);

        roundList.setAdapter(roundAdapter);

        roundList.setOnItemClickListener(this);

        TextView watermarkText = (TextView) findViewById(R.id.watermark_text);

        watermarkText.setTypeface(app.fontGrobold);


        // Dereferences pigGame, so loadGameDetails has to run before this method.
        if (pigGame.getRounds().size() > 0) {
            refreshRoundList();
        }


        diceRollView = (ImageView) findViewById(R.id.image_dice_roll);
        bigPigView = (ImageView) findViewById(R.id.image_big_pig);



        ResourceImageSize size;

        size = new ResourceImageSize(R.drawable.big_1, 400, 400);
        store.preload(size);

        size = new ResourceImageSize(R.drawable.big_2, 400, 400);
        store.preload(size);

        size = new ResourceImageSize(R.drawable.big_3, 400, 400);
        store.preload(size);

        size = new ResourceImageSize(R.drawable.big_4, 400, 400);
        store.preload(size);

        size = new ResourceImageSize(R.drawable.big_5, 400, 400);
        store.preload(size);

        size = new ResourceImageSize(R.drawable.big_6, 400, 400);
        store.preload(size);

    }

    /**
     * Builds a full-width dialog with a transparent background showing the opponent's rolls for
     * the round at theirRoundIndex. The round number is game.roundCount - theirRoundIndex, for
     * example 5 - 1 gives round 4. The close button reports its click to this activity.
     */
    @Override
    protected void showTheirScorecard() {

        scorecardDialog = new Dialog(this);

        scorecardDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        scorecardDialog.setContentView(R.layout.dialog_their_pig_roll_detail);

        String scorecardFor = resources.getString(R.string.scorecard_for);
        String scorecardTitle = String.format(scorecardFor, game.theirUsername);
        TextView title = (TextView) scorecardDialog.findViewById(R.id.their_scorecard_title);
        title.setText(scorecardTitle);
        title.setTypeface(app.fontGrobold);

        String roundX = resources.getString(R.string.roundX);
        String roundNumber = String.format(roundX, game.roundCount - theirRoundIndex);
        TextView roundText = (TextView) scorecardDialog.findViewById(R.id.round_num_text);
        roundText.setText(roundNumber);
        roundText.setTypeface(app.fontGrobold);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = scorecardDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Null detail leaves every slot as the layout drew it.
        String rollDetail = game.theirRollDetail;

        int rollCount = 0;

        if (rollDetail != null) {

            rollCount = rollDetail.length();


            int num = 0;

            for (int i = 0; i < rollCount; i++) {
                char c = rollDetail.charAt(i);
                num = Character.getNumericValue(c);
                int rollIndex = i + 1;
                // The dialog has slots roll_1 to roll_32, so digits past the 32nd are not shown;
                // the image name is game.theirDiceType plus the digit, at 200x200.
                if (rollIndex < 33) {
                    String id = "roll_" + rollIndex;

                    ImageView rollImage = (ImageView) scorecardDialog.findViewById(getResources().getIdentifier(id, "id", getPackageName()));
                    String resource = game.theirDiceType + num;
                    int drawable = getResources().getIdentifier(resource, "drawable", getPackageName());
                    ResourceImageSize size = new ResourceImageSize(drawable, 200, 200);
                    store.loadImage(size, rollImage);
                }
            }

        }

        closeScorecardButton = (ImageView) scorecardDialog.findViewById(R.id.close_scorecard_button);

        closeScorecardButton.setOnClickListener(this);

        scorecardDialog.show();


    }

    @Override
    protected void onClickFeedback(View v) {

    }

    /**
     * Shows the plain hold label, sets requestPending, and schedules the reset, the spoken status
     * and the send. Reset and speech share one delay and the send always runs after them.
     */
    @Override
    protected void endTurn() {

        showHoldLabel();

        requestPending = true;

        // A bonus game with the bonus unused and gold left uses a faster schedule (100 ms, then
        // 1200 ms) and stores a fresh serializeGame result in game.gameDetails before the send
        // runs.
        if (game.bonusGame && !game.usedBonusRoll && app.gold > 0) {

            int delay = 100;


            handler.postDelayed(resetTurnRunnable, delay);
            handler.postDelayed(speakStatusRunnable, delay);
            handler.postDelayed(sendStatusRunnable, 1200);

            game.gameDetails = serializeGame();

        } else {
            // Every other turn end waits 1000 ms for reset and speech and 2000 ms for the send.
            int delay = 1000;

            handler.postDelayed(resetTurnRunnable, delay);
            handler.postDelayed(speakStatusRunnable, delay);
            handler.postDelayed(sendStatusRunnable, 2000);
        }


    }

    /**
     * Plays the squeal only when both sound and pig squeal are on; any exception from start is
     * swallowed.
     */
    @Override
    protected void onRoundHook() {

        if (app.soundOn && app.pigSquealOn) {
            if (app.soundOn) {
                try {
                    squealPlayer.start();
                } catch (Exception e) {
                }
            }
        }

    }


    /**
     * Restores pigGame from the JSON in game.gameDetails, ignoring unknown properties, and derives
     * roundCount and the player's role from it. A parse or number failure is printed and leaves
     * pigGame unassigned.
     */
    protected void loadGameDetails() {
        if (game.gameDetails != null) {
            try {

                ObjectMapper mapper = new ObjectMapper();

                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                pigGame = mapper.readValue(game.gameDetails, PigGameDTO.class);

                // roundCount starts as the number of stored rounds, for example 3.
                game.roundCount = pigGame.getRounds().size();

                // The user is the starter when their id differs from the stored invited id; on the
                // starter's own turn roundCount goes up by one, for example from 3 to 4, because
                // they will open the next round. A non-numeric or null invited id makes parseLong
                // throw NumberFormatException, caught below.
                if (app.userId.longValue() != Long.parseLong(pigGame.getUserInvited())) {
                    isStarter = true;
                    if (game.myTurn) game.roundCount++;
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
        } else {
            // No saved details: a fresh history records the opponent as the invited player.
            pigGame = new PigGameDTO();
            pigGame.setUserInvited(String.valueOf(game.theirUserID));
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Sets the fields the base class reads, reads the game from the intent, then runs setup in a
     * fixed order: initState starts the tween timer, loadGameDetails builds pigGame, initViews
     * uses it, and only then are game status and local state applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pig_game);

        app = (FenreVoApplication) getApplication();

        requestListener = this;
        clickListener = this;

        handler = new Handler();

        layoutInflater = getLayoutInflater();
        resources = getResources();

        Intent intent = getIntent();
        // The outer bundle and the game Parcelable inside it share the same key; the game id uses
        // its own key.
        fragmentArgs = intent.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
        game = fragmentArgs.getParcelable("com.zalvito.fenrevo.data.extra.game");
        gameId = fragmentArgs.getLong("com.zalvito.fenrevo.data.extra.gameid");


        navBar.setBackgroundResource(R.drawable.pig_background);
        if (game.bonusGame) {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_bonus_navbar));
        } else {
            navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_nav_bar));
        }



        initState();

        pigAnimation = AnimationUtils.loadAnimation(this, R.anim.pig_animation);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        loadGameDetails();


        initViews(savedInstanceState);

        handleGameStatus();

        restoreLocalState();


        // When it is not this user's turn, a refresh is posted at once; otherwise a warning is
        // shown if the opponent already has 100 or more points in an active game.
        if (!game.myTurn) {

            handler.post(refreshRunnable);

        } else if (game.theirTotalScore >= 100 && game.status.equalsIgnoreCase("ACTIVE")) {
            showWarningDialog();
        }



    }

    /**
     * Releases both players; any exception is swallowed, including a NullPointerException from a
     * player that MediaPlayer.create could not build.
     */
    @Override
    protected void onDestroy() {
        try {
            squealPlayer.release();
            snortPlayer.release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Stops the timer thread so no advance calls are posted while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimer();
    }

    /**
     * position counts rows newest first, the same order theirRoundIndex is computed in, so only
     * the row with the opponent's latest roll detail opens the scorecard.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        if (position == theirRoundIndex) {
            showTheirScorecard();
        }

    }

    /**
     * This user held: the history is saved into game.gameDetails, a snort plays if sound is on,
     * and medals are checked. The thresholds add up, so a round of 80 sets numBonusRollAwarded to
     * 1, posts the fireworks, and awards both the 50 and 75 point medals.
     */
    @Override
    protected void onScoreHook() {

        game.gameDetails = serializeGame();

        if(app.soundOn)snortPlayer.start();


        if (roundScore >= 50) {
            game.numBonusRollAwarded = 1L;
            handler.postDelayed(fireworkRunnable, 500);
            DiceUtils.awardMedal("medalpig50points", 0);
        }
        if (roundScore >= 75) {
            DiceUtils.awardMedal("medalpig75points", 0);
        }
        if (roundScore >= 100) {
            DiceUtils.awardMedal("medalpig100points", 0);
        }



        showHoldLabel();
    }

    /**
     * The visibility argument is unused; the dice view is hidden through its alpha, which the fade
     * in animateDiceRoll brings back.
     */
    @Override
    protected void onCountdown(int visibility) {

        diceRollView.setAlpha(0.0f);

    }

    /**
     * Rolls a face from 1 to 6 and updates the round score, the scoreboard, the hold label, the
     * saved score, the animation and the speech. A 1 zeroes the round and saves the game unless it
     * is a bonus game with no bonus roll pending and gold above 0, where the score is kept for a
     * possible bonus roll. Example: rolls 4 then 3 leave roundScore 7 and myRollDetail "43".
     */
    @Override
    protected void onRollAction() {

        lastRoll = DiceUtils.randomInt(1,6);

        if (lastRoll != 1) {
            roundScore += lastRoll;
        } else {


            if (!game.bonusGame) {

                roundScore = 0;

                game.localPlay = true;
                game.gameDetails = serializeGame();

            } else {

                if (bonusRollPending || app.gold<=0) {
                    roundScore = 0;
                    game.localPlay = true;
                    game.gameDetails = serializeGame();
                }

            }

        }

        scoreboardFragment.showScore(roundScore);

        showHoldScore(roundScore);

        game.myLastRoundScore = roundScore;

        animateDiceRoll();

        speechText=String.valueOf(lastRoll);

        // The face is spoken after 150 ms; the running total follows after 1500 ms, and only when
        // the roll was not a 1.
        handler.postDelayed(speakMessageRunnable, 150);


        if (lastRoll != 1) {

            voiceText = getString(R.string.round_score_is) +
                    String.valueOf(roundScore);

            handler.postDelayed(speakVoiceRunnable, 1500);

        }


        String rollDetail = game.myRollDetail;


        // First roll of a turn: in a bonus game the bonus layout is moved to a y equal to
        // mainContainer's height with a 1 ms animation before the string starts.
        if (rollDetail == null || rollDetail.isEmpty()) {

            if (game.bonusGame) {
                useBonusRollLayout.animate().setDuration(1);
                int heightBanner = mainContainer.getHeight();
                useBonusRollLayout.animate().y(heightBanner);
            }
            game.myRollDetail = String.valueOf(lastRoll);
        } else {

            // Each later roll appends one digit, which onStateLoaded reads back one character per
            // roll.
            game.myRollDetail = game.myRollDetail + String.valueOf(lastRoll);
        }


    }

    /**
     * Hides the dice view and shows the pig with its animation.
     */
    @Override
    protected void onAnimationsDone() {

        onCountdown(View.INVISIBLE);

        setPigVisible(View.VISIBLE);

    }

    /**
     * After gold is spent on a bonus roll only rolling is allowed: roll is enabled, hold disabled,
     * and the dice view hidden.
     */
    @Override
    protected void spendGold() {

        rollButton.setEnabled(true);
        holdButton.setEnabled(false);

        onCountdown(View.INVISIBLE);

    }

    /**
     * INVISIBLE stops the pig's animation and hides it; any other value, GONE included, shows it
     * and restarts pigAnimation.
     */
    protected void setPigVisible(final int visibility) {

        if (visibility == View.INVISIBLE) {

            bigPigView.clearAnimation();
            bigPigView.setVisibility(View.INVISIBLE);

        } else {
            bigPigView.setVisibility(View.VISIBLE);
            bigPigView.startAnimation(pigAnimation);
        }

    }

    /**
     * Left empty; this screen has no moves, open spots or die selection to show.
     */
    @Override
    protected void showPossibleMovesDialog() {

    }

    @Override
    protected void showOpenSpots() {

    }

    @Override
    protected void toggleDieSelection(int visibility) {


    }

    /**
     * Caches the views of one pig_round_item row and sets the Grobold font once, when the row is
     * first inflated.
     */
    class RoundViewHolder {

        private ImageView youWonImage;
        private ImageView theyWonImage;
        private ImageView youPiggedImage;
        private ImageView theyPiggedImage;
        private TextView myScoreView;
        private TextView theirScoreView;
        private TextView roundText;
        private TextView selectScoreboardButton;

        public RoundViewHolder(View root) {


            myScoreView = (TextView) root.findViewById(R.id.my_round_score);
            myScoreView.setTypeface(app.fontGrobold);

            theirScoreView = (TextView) root.findViewById(R.id.their_round_score);
            theirScoreView.setTypeface(app.fontGrobold);

            roundText = (TextView) root.findViewById(R.id.round_text);
            roundText.setTypeface(app.fontGrobold);


            theyWonImage = (ImageView) root.findViewById(R.id.image_they_won);
            youWonImage = (ImageView) root.findViewById(R.id.image_you_won);
            theyPiggedImage = (ImageView) root.findViewById(R.id.image_they_pigged);
            youPiggedImage = (ImageView) root.findViewById(R.id.image_you_pigged);

            selectScoreboardButton = (TextView) root.findViewById(R.id.select_their_scoreboard_button);
            selectScoreboardButton.setTypeface(app.fontGrobold);

        }

        /**
         * Rows where both scores are "-" are not touched at all. Otherwise this user's and the
         * opponent's score are picked by isStarter, "0" swaps the number for the pigged image, and
         * a spoken summary is built for roundText's content description.
         */
        public void bind(PigRoundDTO item) {

            if (!item.getUserInvitedScore().equalsIgnoreCase("-") ||
                    !item.getUserStartedScore().equalsIgnoreCase("-")) {

                String roundNum = String.format(resources.getString(R.string.round_number), item.getRound());

                roundText.setText(roundNum);
                roundText.setVisibility(View.VISIBLE);

                myScoreView.setVisibility(View.VISIBLE);
                theirScoreView.setVisibility(View.VISIBLE);

                youPiggedImage.setVisibility(View.INVISIBLE);
                theyPiggedImage.setVisibility(View.INVISIBLE);

                youWonImage.setVisibility(View.INVISIBLE);
                theyWonImage.setVisibility(View.INVISIBLE);
                selectScoreboardButton.setVisibility(View.INVISIBLE);

                String myRoundScore;
                String theirRoundScore;

                if (isStarter) {

                    myScoreView.setText(item.getUserStartedScore());
                    theirScoreView.setText(item.getUserInvitedScore());

                    myRoundScore = resources.getString(R.string.vo_you) +
                            " " + resources.getString(R.string.vo_scored) +
                            " " + myScoreView.getText();
                    theirRoundScore = resources.getString(R.string.vo_player_two) +
                            " " + resources.getString(R.string.vo_scored) +
                            " " + theirScoreView.getText();

                    // As starter a "0" hides the score text with GONE; the non-starter branch
                    // below uses INVISIBLE, which keeps the text's space in the row.
                    if (item.getUserStartedScore().equalsIgnoreCase("0")) {
                        youPiggedImage.setVisibility(View.VISIBLE);
                        myScoreView.setVisibility(View.GONE);
                        myRoundScore = resources.getString(R.string.vo_you) +
                                " " + resources.getString(R.string.vo_pigged);
                    }
                    // A "-" still shows as text, but the spoken summary says the player has not
                    // scored.
                    if (item.getUserStartedScore().equalsIgnoreCase("-")) {
                        myRoundScore = resources.getString(R.string.vo_you) +
                                " " + resources.getString(R.string.vo_have_not_scored);
                    }
                    if (item.getUserInvitedScore().equalsIgnoreCase("0")) {
                        theyPiggedImage.setVisibility(View.VISIBLE);
                        theirScoreView.setVisibility(View.GONE);
                        theirRoundScore = resources.getString(R.string.vo_player_two) +
                                " " + resources.getString(R.string.vo_pigged);
                    }
                    if (item.getUserInvitedScore().equalsIgnoreCase("-")) {
                        theirRoundScore = resources.getString(R.string.vo_player_two) +
                                " " + resources.getString(R.string.vo_has_not_scored);
                    }

                    // The scorecard button appears only on the row refreshRoundList gave roll
                    // detail to.
                    if (item.getTheirRollDetail() != null) {

                        selectScoreboardButton.setVisibility(View.VISIBLE);

                    }

                } else {

                    myScoreView.setText(item.getUserInvitedScore());
                    theirScoreView.setText(item.getUserStartedScore());

                    myScoreView.setText(item.getUserInvitedScore());

                    myRoundScore = resources.getString(R.string.vo_you) +
                            " " + resources.getString(R.string.vo_scored) +
                            " " + myScoreView.getText();
                    theirRoundScore = resources.getString(R.string.vo_player_two) +
                            " " + resources.getString(R.string.vo_scored) +
                            " " + theirScoreView.getText();

                    if (item.getUserInvitedScore().equalsIgnoreCase("0")) {

                        youPiggedImage.setVisibility(View.VISIBLE);
                        myScoreView.setVisibility(View.INVISIBLE);

                        myRoundScore = resources.getString(R.string.vo_you) +
                                " " + resources.getString(R.string.vo_pigged);

                    }
                    if (item.getUserInvitedScore().equalsIgnoreCase("-")) {
                        myRoundScore = resources.getString(R.string.vo_you) +
                                " " + resources.getString(R.string.vo_have_not_scored);
                    }
                    if (item.getUserStartedScore().equalsIgnoreCase("0")) {

                        theyPiggedImage.setVisibility(View.VISIBLE);
                        theirScoreView.setVisibility(View.INVISIBLE);

                        theirRoundScore = resources.getString(R.string.vo_player_two) +
                                " " + resources.getString(R.string.vo_pigged);

                    }
                    if (item.getUserStartedScore().equalsIgnoreCase("-")) {

                        theirRoundScore = resources.getString(R.string.vo_player_two) +
                                " " + resources.getString(R.string.vo_has_not_scored);

                    }

                    if (item.getTheirRollDetail() != null) {
                        selectScoreboardButton.setVisibility(View.VISIBLE);
                    }

                }


                // Example: "Round 2 you scored 12 player two pigged", built from the round_number
                // and vo_ strings.
                roundText.setContentDescription(roundNum + " " + myRoundScore + " " + theirRoundScore);

                // Winner marks need both scores to be numbers; despite its name, myRoundResult is
                // always the starter's score, and isStarter maps the higher score to the right
                // image. Example: started 15, invited 8, not starter: the opponent won. Equal
                // scores mark no one.
                if (!item.getUserInvitedScore().equalsIgnoreCase("-")
                        && !item.getUserStartedScore().equalsIgnoreCase("-")) {
                    int myRoundResult = Integer.parseInt(item.getUserStartedScore());
                    int theirRoundResult = Integer.parseInt(item.getUserInvitedScore());

                    if (myRoundResult > theirRoundResult) {
                        if (isStarter) {
                            youWonImage.setVisibility(View.VISIBLE);
                        } else {
                            theyWonImage.setVisibility(View.VISIBLE);
                        }
                    } else if (theirRoundResult > myRoundResult) {
                        if (isStarter) {
                            theyWonImage.setVisibility(View.VISIBLE);
                        } else {
                            youWonImage.setVisibility(View.VISIBLE);
                        }

                    }
                }


            }

        }

    }

    /**
     * Passes 0 as the row resource because getView inflates pig_round_item itself; recycled rows
     * reuse the RoundViewHolder kept in their tag.
     */
    class RoundAdapter extends ArrayAdapter<PigRoundDTO> {

        public RoundAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoundViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.pig_round_item, null);
                viewHolder = new RoundViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RoundViewHolder) convertView.getTag();
            }


            PigRoundDTO item = getItem(position);

            viewHolder.bind(item);


            return convertView;
        }


    }

}
