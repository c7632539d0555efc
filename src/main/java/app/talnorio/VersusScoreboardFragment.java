/*
 * Shows the scoreboard of a two-player dice game: both players' names, flags, avatars and totals,
 * the round number, the current roll score, and the opponent's last roll as dice images with a
 * line saying what they scored. onCreateView reads the Game from the fragment arguments and binds
 * and fills every view through populateViews. It then picks one starting display from the game's
 * status, its kind and whose turn it is. After that, the public methods update the same view
 * fields, and the resultShown flag decides whether hideTurnResult has anything to clear. Taps on
 * either avatar open statistics or the opponent's profile unless input is locked.
 */
package app.talnorio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dice.helpers.DiceUtils;
import imagecache.AppState;
import images.ResourceImageSize;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.CompletionListener;
import com.zalvito.fenrevo.activity.DataDroidActivity;
import com.zalvito.fenrevo.activity.PlayerProfileActivity;
import com.zalvito.fenrevo.activity.StatisticsActivity;
import com.zalvito.fenrevo.data.model.Game;

import java.util.List;
import java.util.Objects;

/**
 * The host activity must be a DataDroidActivity, because images load through its store, and a
 * CompletionListener, because it is cast in onCreateView. Its Application must be a
 * FenreVoApplication. If any of these is missing, the matching cast throws ClassCastException.
 */
public class VersusScoreboardFragment extends Fragment implements View.OnClickListener {

    /**
     * First read from the arguments bundle in onCreateView, later replaced by refreshGame and
     * resetForGame. Every kind and status check calls equalsIgnoreCase on its gameKind or status,
     * so a null value throws NullPointerException.
     */
    Game game;
    TextView myUsername, theirUsername, myScore, theirScore, roundNumberText, currentRollScoreText, gameStatusText;
    View waitingImage;
    /**
     * die6Image is bound only for 1-4-24 and stays null for every other kind, which is why
     * hideTurnResult checks it before use.
     */
    ImageView myCountryImage, theirCountryImage, theirAvatarImage, myAvatarImage, die1Image, die2Image, die3Image, die4Image, die5Image, die6Image;
    String gsId;
    TextView theirScoredText;
    Resources resources;
    FenreVoApplication app;
    CompletionListener completionListener;
    int lastRoundScore = 0;
    Animation waitingAnimation;
    /**
     * Face values parsed from the opponent's roll string by showTheirRoll; each showDieN reads its
     * own value to build a drawable name.
     */
    int die1Value;
    int die2Value;
    int die3Value;
    int die4Value;
    int die5Value;
    int die6Value;
    /**
     * Set by showTheirTurnResult once their dice and scored line are shown; hideTurnResult only
     * touches those views while this is true, and clears it.
     */
    boolean resultShown = false;
    /**
     * While true, onClick ignores avatar taps completely, including the completion callback.
     */
    private boolean inputLocked = false;
    DisplayImageOptions avatarOptions;
    private ViewGroup scoreboardLayout;
    /**
     * Set in onCreateView when the opponent's id appears in app.contactIds; it stops a tap on
     * their avatar from opening the profile screen.
     */
    private boolean theirUserBlocked = false;

    /**
     * The image loader's shared instance, used with avatarOptions to show both avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Yatzy and Talnorio name the scoring category, each through its own DiceUtils lookup. Threes and
     * 1-4-24 show only the points. Any other kind returns null.
     */
    private String buildTheyScoredText(Game game) {
        // Example: a Yatzy game with theirLastRoundScore 25 fills the theyScoredOn format with 25
        // and the name DiceUtils.categoryName gives for theirRoll. For Farkle or Pig the null
        // result reaches setText in showTheirTurnResult, which then shows an empty line.
        String scoreText = null;
        if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            scoreText = String.format(resources.getString(R.string.theyScoredOn), game.theirLastRoundScore, DiceUtils.categoryName(game.theirRoll));
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            scoreText = String.format(resources.getString(R.string.theyScoredOn), game.theirLastRoundScore, DiceUtils.boardCategoryName(game.theirRoll));
        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            scoreText = String.format(resources.getString(R.string.they_scored), game.theirLastRoundScore);
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            scoreText = String.format(resources.getString(R.string.they_scored), game.theirLastRoundScore);
        }
        return scoreText;
    }

    private void bindDiceViews(View rootView) {
        // 1-4-24 uses the six-die row with the dice6_* ids, and every other kind uses the five-die
        // row. This must run before any hideTurnResult or showDieN call, because both read these
        // fields.
        if (!game.gameKind.equalsIgnoreCase("1-4-24")) {
            die1Image = (ImageView) rootView.findViewById(R.id.dice_1);
            die2Image = (ImageView) rootView.findViewById(R.id.dice_2);
            die3Image = (ImageView) rootView.findViewById(R.id.dice_3);
            die4Image = (ImageView) rootView.findViewById(R.id.dice_4);
            die5Image = (ImageView) rootView.findViewById(R.id.dice_5);
        } else {
            die1Image = (ImageView) rootView.findViewById(R.id.dice6_1);
            die2Image = (ImageView) rootView.findViewById(R.id.dice6_2);
            die3Image = (ImageView) rootView.findViewById(R.id.dice6_3);
            die4Image = (ImageView) rootView.findViewById(R.id.dice6_4);
            die5Image = (ImageView) rootView.findViewById(R.id.dice6_5);
            die6Image = (ImageView) rootView.findViewById(R.id.dice6_6);
        }
    }

    private void populateViews(View rootView) {

        // Needs game, app, resources and avatarOptions assigned first, as onCreateView does. Each
        // view is looked up once and kept in a field so the public methods can reach it later.
        myUsername = (TextView) rootView.findViewById(R.id.my_username);
        myUsername.setText(app.username);
        theirUsername = (TextView) rootView.findViewById(R.id.their_username);
        String theirUsernameText = DiceUtils.getTheirUsername(game);
        theirUsername.setText(theirUsernameText);
        myScore = (TextView) rootView.findViewById(R.id.my_score);
        myScore.setTypeface(app.fontScoreboard);
        theirScore = (TextView) rootView.findViewById(R.id.their_score);
        theirScore.setTypeface(app.fontScoreboard);
        currentRollScoreText = (TextView) rootView.findViewById(R.id.current_roll_score_text);
        currentRollScoreText.setTypeface(app.fontScoreboard);
        gameStatusText = (TextView) rootView.findViewById(R.id.game_status_text);
        gameStatusText.setTypeface(app.fontScoreboard);
        roundNumberText = (TextView) rootView.findViewById(R.id.round_number);
        waitingImage = rootView.findViewById(R.id.image_waiting);
        TextView waiting = (TextView) rootView.findViewById(R.id.waiting_text);
        waiting.setTypeface(app.fontGrobold);
        myCountryImage = (ImageView) rootView.findViewById(R.id.image_my_country);
        // Flags load at 100 by 100 through the activity's image store; requireNonNull throws if
        // the fragment is not attached to an activity.
        int countryId = getCountryDrawableId(app.country);
        ResourceImageSize resourceImageSize = new ResourceImageSize(countryId, 100, 100);
        ((DataDroidActivity) Objects.requireNonNull(getActivity())).getStore().loadImage(resourceImageSize, myCountryImage);
        theirCountryImage = (ImageView) rootView.findViewById(R.id.image_their_country);
        countryId = getCountryDrawableId(game.theirCountry);
        resourceImageSize = new ResourceImageSize(countryId, 100, 100);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, theirCountryImage);
        myAvatarImage = (ImageView) rootView.findViewById(R.id.image_my_avatar);
        // The address is made by putting app.userId into the pattern with %1$d, so the id must be
        // an integer type; otherwise String.format throws IllegalFormatConversionException.
        String myAvatarUrl = String.format("https://avatars.example/services/user/nosec/%1$d/avatar", app.userId);
        imageLoader.displayImage(myAvatarUrl, myAvatarImage, avatarOptions);
        // Both avatars share this fragment as click listener, and onClick tells them apart by view
        // id.
        myAvatarImage.setOnClickListener(this);
        theirAvatarImage = (ImageView) rootView.findViewById(R.id.image_their_avatar);
        String theirAvatarImageUrl = getTheirAvatarUrl();
        imageLoader.displayImage(theirAvatarImageUrl, theirAvatarImage, avatarOptions);
        theirAvatarImage.setOnClickListener(this);
        DiceUtils.setOnlineColor(String.valueOf(game.theirUserID), theirAvatarImage, null);
        theirScoredText = (TextView) rootView.findViewById(R.id.they_scored_text);
        scoreboardLayout = (ViewGroup) rootView.findViewById(R.id.versus_scoreboard_layout);
        // Needs scoreboardLayout, which is assigned on the line before.
        applyScoreboardColor();
        // Binds the dice row now so later calls such as showTheirTurnResult and hideTurnResult
        // find their views.
        bindDiceViews(rootView);
        // A NEW Talnorio game starts both totals at -2 and hides the current-roll score. Every other
        // kind starts at 0. All NEW games show round 1.
        if (game.status.equalsIgnoreCase("NEW")) {
            waitingImage.setVisibility(View.INVISIBLE);
            if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
                theirScore.setText("0");
                myScore.setText("0");
                currentRollScoreText.setText("0");
            } else {
                theirScore.setText("-2");
                myScore.setText("-2");
                currentRollScoreText.setVisibility(View.GONE);
            }
            String roundNumberString = String.format(resources.getString(R.string.round_number), 1);
            roundNumberText.setText(roundNumberString);
        } else if (game.myTurn) {
            waitingImage.setVisibility(View.INVISIBLE);
            refreshTotals();
            currentRollScoreText.setText("0");
            String roundNumberString = String.format(resources.getString(R.string.round_number), game.roundCount);
            roundNumberText.setText(roundNumberString);
        } else if (!game.myTurn) {
            // their turn
            waitingImage.setVisibility(View.VISIBLE);
            refreshTotals();
            currentRollScoreText.setVisibility(View.INVISIBLE);
            String roundNumberString = String.format(resources.getString(R.string.round_number), game.roundCount);
            roundNumberText.setText(roundNumberString);
        }
    }

    /**
     * An unlisted kind leaves the layout's own background. 1-4-24 takes R.color.farkle, while
     * Farkle takes orange.
     */
    private void applyScoreboardColor() {
        if (game.gameKind.equalsIgnoreCase("Farkle")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.orange));
        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.yatzy));
        } else if (game.gameKind.equalsIgnoreCase("Pig")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.pig));
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.talnorio));
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.farkle));
        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            scoreboardLayout.setBackgroundColor(resources.getColor(R.color.purple));
        }
    }

    /**
     * Used for Talnorio on my turn. Any status other than NEW shows the opponent's last turn.
     */
    private void showInitialTurnState() {
        if (game.status.equalsIgnoreCase("NEW")) {
            // For Talnorio this writes -2 into the current-roll text. That view was made GONE for a
            // NEW Talnorio game in populateViews, so the value is not visible.
            int currentRollScore = -2;
            showScore(currentRollScore);
        } else {
            showTheirTurnResult(game);
        }
    }

    /**
     * Threes is won with the lower total. Farkle, Pig and 1-4-24 are won with the higher total
     * score, and Talnorio with the higher total points. Any other kind leaves resultMessage null.
     */
    private void showFinalResult() {
        // Example for Threes: myTotalScore 12 against theirTotalScore 15 passes 12 < 15 and gives
        // you_won. A finished Yatzy game matches no branch, so showStatusMessage gets null and
        // shows an empty status line.
        String resultMessage = null;
        if ((game.gameKind.equalsIgnoreCase("Farkle") || game.gameKind.equalsIgnoreCase("Pig") || game.gameKind.equalsIgnoreCase("1-4-24"))) {
            if (game.myTotalScore > game.theirTotalScore) {
                resultMessage = resources.getString(R.string.you_won);
            } else if (game.theirTotalScore > game.myTotalScore) {
                resultMessage = resources.getString(R.string.you_lost);
            } else {
                resultMessage = resources.getString(R.string.you_tied);
            }
        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            if (game.myTotalScore < game.theirTotalScore) {
                resultMessage = resources.getString(R.string.you_won);
            } else if (game.theirTotalScore < game.myTotalScore) {
                resultMessage = resources.getString(R.string.you_lost);
            } else {
                resultMessage = resources.getString(R.string.you_tied);
            }
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            if (game.myTotalPoints > game.theirTotalPoints) {
                resultMessage = resources.getString(R.string.you_won);
            } else if (game.theirTotalPoints > game.myTotalPoints) {
                resultMessage = resources.getString(R.string.you_lost);
            } else {
                resultMessage = resources.getString(R.string.you_tied);
            }
        }
        showStatusMessage(resultMessage);
    }

    private void showLocalScore() {
        // Used by onCreateView as its last resort for a game with localSave set that no earlier
        // branch took, such as Farkle or Pig. The cast narrows myLastRoundScore to int.
        lastRoundScore = (int) game.myLastRoundScore;
        showScore(lastRoundScore);
    }

    /**
     * Used for 1-4-24 on my turn. A NEW game shows 0, a local save shows my last round score, and
     * anything else shows the opponent's last turn.
     */
    private void showLocalOrRemoteScore() {
        if (game.status.equalsIgnoreCase("NEW")) {
            int score = 0;
            showScore(score);
        } else if (game.localSave) {
            int score = (int) (game.myLastRoundScore);
            showScore(score);
        } else {
            showTheirTurnResult(game);
        }
    }

    /**
     * Takes over the status line and hides the round, the waiting image and the turn result.
     */
    private void showRejected() {
        showStatusMessage(resources.getString(R.string.rejected));
    }

    private void showWon() {
        showStatusMessage(resources.getString(R.string.you_won));
    }

    /**
     * Used for Threes on my turn, with the same three cases as showLocalOrRemoteScore.
     */
    private void showTurnScoreState() {
        if (game.status.equalsIgnoreCase("NEW")) {
            int score = 0;
            showScore(score);
        } else if (game.localSave) {
            int score = (int) (game.myLastRoundScore);
            showScore(score);
        } else {
            showTheirTurnResult(game);
        }
    }

    /**
     * Talnorio shows totals in points. Every other kind shows them in score.
     */
    private void refreshTotals() {
        // Called by populateViews for games past NEW, whether it is my turn or theirs.
        if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
            theirScore.setText(String.valueOf(game.theirTotalScore));
            myScore.setText(String.valueOf(game.myTotalScore));
        } else {
            theirScore.setText(String.valueOf(game.theirTotalPoints));
            myScore.setText(String.valueOf(game.myTotalPoints));
        }
    }

    /**
     * Used for Yatzy on my turn. Unlike the Threes and 1-4-24 paths, it does not check localSave,
     * so a non-NEW game always shows their last turn.
     */
    private void showNewOrTheirTurn() {
        if (game.status.equalsIgnoreCase("NEW")) {
            int currentRollScore = 0;
            showScore(currentRollScore);
        } else {
            showTheirTurnResult(game);
        }
    }

    private void hideTurnResult() {
        // Restores the current-roll view and hides their dice and scored line; without the flag
        // check it would also undo a GONE or INVISIBLE state set on purpose.
        if (resultShown) {
            resultShown = false;
            currentRollScoreText.setVisibility(View.VISIBLE);
            theirScoredText.setVisibility(View.GONE);
            die1Image.setVisibility(View.GONE);
            die2Image.setVisibility(View.GONE);
            die3Image.setVisibility(View.GONE);
            die4Image.setVisibility(View.GONE);
            die5Image.setVisibility(View.GONE);
            if (die6Image != null) {
                die6Image.setVisibility(View.GONE);
            }
        }
    }

    private void showDie1() {
        // The drawable name is theirDiceType, then the face, then "_60": a type X with face 4
        // gives X4_60. getIdentifier returns 0 when no drawable has that name.
        String suffixDie1Code = game.theirDiceType + die1Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie1Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die1Image);
        die1Image.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as showDie1 for the second die.
     */
    private void showDie2() {
        String suffixDie2Code = game.theirDiceType + die2Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie2Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die2Image);
        die2Image.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as showDie1 for the third die.
     */
    private void showDie3() {
        String suffixDie3Code = game.theirDiceType + die3Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie3Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die3Image);
        die3Image.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as showDie1 for the fourth die.
     */
    private void showDie4() {
        String suffixDie4Code = game.theirDiceType + die4Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie4Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die4Image);
        die4Image.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as showDie1 for the fifth die.
     */
    private void showDie5() {
        String suffixDie5Code = game.theirDiceType + die5Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie5Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die5Image);
        die5Image.setVisibility(View.VISIBLE);
    }

    /**
     * Only reached for 1-4-24, the one kind where showTheirRoll reads a sixth character and
     * die6Image is bound.
     */
    private void showDie6() {
        String suffixDie6Code = game.theirDiceType + die6Value + "_60";
        int drawableId = getResources().getIdentifier(suffixDie6Code, "drawable", Objects.requireNonNull(getActivity()).getPackageName());
        ResourceImageSize resourceImageSize = new ResourceImageSize(drawableId, 60, 60);
        ((DataDroidActivity) getActivity()).getStore().loadImage(resourceImageSize, die6Image);
        die6Image.setVisibility(View.VISIBLE);
    }

    // Each character of the roll string is the face value of one die.
    private void showTheirRoll(String rollAsString) {
        // Example: "35126" in a five-die game shows faces 3, 5, 1, 2 and 6 in that order. A null
        // or empty string shows no dice. The string must hold at least maxDice characters; a
        // shorter one throws StringIndexOutOfBoundsException after the earlier dice are already
        // shown. Characters beyond maxDice are ignored. A non-digit gives -1, or 10 and up for
        // letters, and that value goes into the drawable name.
        char ch;
        int maxDice = 5;
        if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            maxDice = 6;
        }
        if (rollAsString != null && !rollAsString.isEmpty()) {
            for (int i = 0; i < maxDice; i++) {
                ch = rollAsString.charAt(i);
                int dieValue = Character.getNumericValue(ch);
                switch (i) {
                    case 0:
                        die1Value = dieValue;
                        showDie1();
                        break;
                    case 1:
                        die2Value = dieValue;
                        showDie2();
                        break;
                    case 2:
                        die3Value = dieValue;
                        showDie3();
                        break;
                    case 3:
                        die4Value = dieValue;
                        showDie4();
                        break;
                    case 4:
                        die5Value = dieValue;
                        showDie5();
                        break;
                    case 5:
                        die6Value = dieValue;
                        showDie6();
                        break;
                }
            }
        }
    }

    private int getCountryDrawableId(String country) {
        int drawableId;
        if ((country != null) && (!country.isEmpty())) {
            String countrySpec = "@drawable/" + country.toLowerCase(java.util.Locale.US);
            drawableId = resources.getIdentifier(countrySpec, null, getActivity().getPackageName());
            if (drawableId == 0) {
                drawableId = resources.getIdentifier("@drawable/united_nations", null, getActivity().getPackageName());
            }
        } else {
            drawableId = resources.getIdentifier("@drawable/united_nations", null, getActivity().getPackageName());
        }
        return drawableId;
    }

    private String getTheirAvatarUrl() {
        String avatarUrl = null;
        if (game.practiceGame) {
            avatarUrl = DiceUtils.getAvatarUri(game.theirUserID);
        } else {
            if (!app.kidModeOn) {
                if (app.blocked != null && app.blocked.size() > 0 && app.blocked.contains(String.valueOf(game.theirUserID))) {
                    avatarUrl = "drawable://" + R.drawable.generic_user;
                } else {
                    avatarUrl = String.format("https://avatars.example/services/user/nosec/%1$d/avatar", game.theirUserID);
                }
            } else {
                avatarUrl = "drawable://" + R.drawable.generic_user;
            }
        }
        return avatarUrl;
    }

    public void showStatusMessage(String message) {
        // Shows a final or fixed message in place of the round, waiting image, dice and current
        // roll.
        roundNumberText.setVisibility(View.INVISIBLE);
        waitingImage.setVisibility(View.GONE);
        gameStatusText.setText(message);
        gameStatusText.setVisibility(View.VISIBLE);
        hideTurnResult();
        // hideTurnResult makes the current-roll text visible again, so hiding it must come after
        // that call.
        currentRollScoreText.setVisibility(View.INVISIBLE);
    }

    public void setCurrentScoreVisible(boolean visible) {
        // A finished game reopened shows its result from the activity's onCreate, before this view exists.
        if (currentRollScoreText != null)
            currentRollScoreText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showScore(int score) {
        // hideTurnResult runs first so their dice and scored line give way to the current-roll
        // text before the new score is written.
        hideTurnResult();
        currentRollScoreText.setText(String.valueOf(score));
    }

    public void showStatus(String status) {
        // Unlike showStatusMessage, this leaves their dice, scored line and waiting image as they
        // are.
        gameStatusText.setText(status);
        gameStatusText.setVisibility(View.VISIBLE);
        currentRollScoreText.setVisibility(View.GONE);
        roundNumberText.setVisibility(View.INVISIBLE);
    }

    public void refreshGame(Game game) {
        // Only my total is rewritten; their total keeps its text until showTheirTurnResult or
        // setTheirScore runs. The stored game is swapped after, so later calls read the new one.
        if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalPoints));
        } else {
            myScore.setText(String.valueOf(game.myTotalScore));
        }
        this.game = game;
    }

    public void showMyScoreAndStatus(Long myRoundScore, String status) {
        // myRoundScore is a boxed Long, so a null throws NullPointerException on toString.
        myScore.setText(myRoundScore.toString());
        waitingImage.setVisibility(View.INVISIBLE);
        gameStatusText.setText(status);
        gameStatusText.setVisibility(View.VISIBLE);
        // Clearing the animation stops the waiting image from running while it is hidden.
        waitingImage.clearAnimation();
        waitingImage.setVisibility(View.INVISIBLE);
        currentRollScoreText.setVisibility(View.INVISIBLE);
        roundNumberText.setVisibility(View.INVISIBLE);
    }

    public void resetForGame(Game game) {
        // Like refreshGame, and it also sets the current roll back to "0" for a fresh turn.
        if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalPoints));
        } else {
            myScore.setText(String.valueOf(game.myTotalScore));
        }
        currentRollScoreText.setText("0");
        this.game = game;
    }

    public void setMyScore(int myScore) {
        // The parameter hides the field of the same name, hence this.myScore.
        this.myScore.setText(String.valueOf(myScore));
    }

    public void setRoundNumber(int roundNumber) {
        // Example: 3 fills the round_number format string with 3.
        String roundNumberString = String.format(resources.getString(R.string.round_number), roundNumber);
        roundNumberText.setText(roundNumberString);
    }

    public void setTheirScore(long theirScore) {
        // Their total is set and the current-roll text is shown again, while the waiting image
        // stops and hides.
        this.theirScore.setText(String.valueOf(theirScore));
        currentRollScoreText.setVisibility(View.VISIBLE);
        waitingImage.clearAnimation();
        waitingImage.setVisibility(View.INVISIBLE);
    }

    public void showTheirTurnResult(Game game) {
        // Reads the game passed in, not the field, so callers can show a newer game without
        // replacing the stored one.
        if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            theirScore.setText(String.valueOf(game.theirTotalPoints));
        } else {
            theirScore.setText(String.valueOf(game.theirTotalScore));
        }
        currentRollScoreText.setVisibility(View.INVISIBLE);
        waitingImage.clearAnimation();
        waitingImage.setVisibility(View.INVISIBLE);
        // The showDieN methods call getResources and getActivity, which fail when the fragment is
        // detached, so dice are drawn only while it is added. The scored line and the flag are set
        // either way.
        if (isAdded()) {
            showTheirRoll(game.theirRollDetail);
        }
        theirScoredText.setVisibility(View.VISIBLE);
        String theyScoredText = buildTheyScoredText(game);
        theirScoredText.setText(theyScoredText);
        // Lets the next hideTurnResult call clear these dice and this line.
        resultShown = true;
    }

    public void showTheirScoreAndStatus(Long theirRoundScore, String status) {
        // theirRoundScore is a boxed Long, so a null throws NullPointerException on toString.
        theirScore.setText(theirRoundScore.toString());
        waitingImage.setVisibility(View.INVISIBLE);
        gameStatusText.setText(status);
        gameStatusText.setVisibility(View.VISIBLE);
        waitingImage.clearAnimation();
        waitingImage.setVisibility(View.INVISIBLE);
        currentRollScoreText.setVisibility(View.INVISIBLE);
        roundNumberText.setVisibility(View.INVISIBLE);
    }

    public void showTheirScoreOnly(long theirRoundScore) {
        // Updates their total and stops the waiting image, leaving the current roll and status as
        // they are.
        theirScore.setText(String.valueOf(theirRoundScore));
        waitingImage.clearAnimation();
        waitingImage.setVisibility(View.INVISIBLE);
    }

    public void setInputLocked(boolean lockInput) {
        // Read only by onClick.
        inputLocked = lockInput;
    }

    public void showWaitingAnimation() {
        // Clears any shown turn result first, then starts the animation loaded in onCreateView.
        // The current roll is reset to "0" but kept hidden until a later call shows it.
        hideTurnResult();
        waitingImage.setVisibility(View.VISIBLE);
        waitingImage.startAnimation(waitingAnimation);
        currentRollScoreText.setText("0");
        currentRollScoreText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // completionListener.onComplete runs on every tap while unlocked, before the switch, even
        // when theirUserBlocked stops the profile from opening.
        if (!inputLocked) {
            completionListener.onComplete();
            switch (v.getId()) {
                case R.id.image_my_avatar:
                    startActivity(new Intent(getActivity(), StatisticsActivity.class));
                    break;
                case R.id.image_their_avatar:
                    if (!theirUserBlocked) {
                        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
                        // The profile screen gets the opponent's id as a string under theirUserID,
                        // and gsId under gsID.
                        intent.putExtra("theirUserID", String.valueOf(game.theirUserID));
                        intent.putExtra("gsID", gsId);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_versus_scoreboard, container, false);
        // Built before populateViews, which passes these options for both avatars: memory and disk
        // caching, corners rounded with radius 10, and generic_user for an empty address.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.generic_user)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        // The fragment must be created with arguments holding a Game parcelable under this key;
        // without arguments getArguments returns null and this throws.
        game = (Game) getArguments().getParcelable("com.zalvito.fenrevo.data.extra.game");
        // container must be non-null, so the fragment has to be placed in a parent view.
        waitingAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.waiting_start_animation);
        app = (FenreVoApplication) getActivity().getApplication();
        resources = getResources();
        Handler handler = new Handler();
        completionListener = (CompletionListener) getActivity();
        AppState imageCache = app.imageCache;
        // Must come after game, app, resources and avatarOptions are set, since it reads all of
        // them.
        populateViews(rootView);
        // The first match wins: rejected review, then finished, then surrendered, then
        // kind-specific handling on my turn, then a local save. Example: a Pig game on my turn
        // with no local save matches nothing and keeps the display populateViews set up.
        if (game.status.equalsIgnoreCase("REJECTED_REVIEW")) {
            showRejected();
        } else if (game.status.equalsIgnoreCase("FINISHED") || game.status.equalsIgnoreCase("FINISHED_REVIEW")) {
            showFinalResult();
        } else if (game.status.equalsIgnoreCase("SURRENDERED_OLD")) {
            showWon();
        } else if (game.gameKind.equalsIgnoreCase("Yatzy") && game.myTurn) {
            showNewOrTheirTurn();
        } else if (game.gameKind.equalsIgnoreCase("Talnorio") && game.myTurn) {
            showInitialTurnState();
        } else if (game.gameKind.equalsIgnoreCase("Threes") && game.myTurn) {
            showTurnScoreState();
        } else if (game.gameKind.equalsIgnoreCase("1-4-24") && game.myTurn) {
            showLocalOrRemoteScore();
        } else if (game.localSave) {
            showLocalScore();
        }
        List<String> blocked = app.contactIds;
        // The opponent's id is compared as a string, matching how ids are stored in the list.
        if (blocked != null && blocked.contains(String.valueOf(game.theirUserID))) {
            theirUserBlocked = true;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the host activity when the fragment is destroyed.
        completionListener = null;
        super.onDestroy();
    }
}
