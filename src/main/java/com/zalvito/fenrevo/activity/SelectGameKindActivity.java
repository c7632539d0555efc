/*
 * Lets the user pick a dice game, has the server create it against a given opponent, a
 * smart-matched one or none, and then opens the screen that plays it. onCreate reads the opponent
 * and gameType from the intent, builds the views in setupViews, and then either asks for a smart
 * match or fills in both players' details. A game button calls startGame, which builds a Game,
 * executes the request and records it in pendingRequests. onRequestFinished handles only tracked
 * requests: it fills in a matched opponent, or passes the created game to launchGame and finishes.
 * A connection or data error dismisses the progress dialog and finishes the activity.
 */
package com.zalvito.fenrevo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.User;

import java.io.File;
import java.util.Locale;

import app.dice.helpers.DiceUtils;
import app.dice.helpers.SoundHelper;
import images.ResourceImageSize;
import requests.GameRequests;

public class SelectGameKindActivity extends DataDroidNoTitleActivity
        implements View.OnClickListener, RequestManager.RequestListener {
    /**
     * Read from getApplication() in onCreate; startGame reads it again if it is still null.
     */
    private FenreVoApplication app;
    private User opponent;
    /**
     * Read from the "gameType" intent extra; 2 and 3 make every game a practice game, and 3 plays
     * without an opponent user.
     */
    private int gameType;
    private Handler handler;
    /**
     * Toggled by the bonus check box and copied into the Game only when opponent details are
     * filled in; setupViews sets it to true for types other than 2 and 3.
     */
    private boolean bonusGame = false;
    private Dialog progressDialog;
    private DisplayImageOptions avatarOptions;
    /**
     * Made visible while a smart match is pending and hidden again once the matched opponent is
     * shown.
     */
    private View hideDetailsView;
    private View farkleButton;
    private View yatzyButton;
    private View threesButton;
    private View pigButton;
    private View baluteButton;
    private View moreGamesButton;
    private View oneFourTwentyFourButton;
    private CheckBox bonusCheckBox;

    /**
     * Created only for type 2 against one of four specific opponent IDs; otherwise it stays null,
     * so onResume schedules no sound.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Posted with a delay from onResume, so the sound plays after the screen has come back.
     */
    final Runnable soundRunnable = new Runnable() {
        @Override
        public void run() {
            SoundHelper.playSound(mediaPlayer);
        }
    };

    /**
     * Builds a new Game from our details and, when present, the opponent's, then sends it as a
     * new-game request; the result arrives in onRequestFinished, which launches the game.
     */
    private void startGame(String gameKind, boolean practiceGame) {
        Game game = new Game();
        game.gameKind = gameKind;
        // Fill in our own details for the new game
        if(app == null)
            app = (FenreVoApplication) getApplication();
        game.myUserID = app.userId;
        game.myUsername = app.username;
        game.myFacebookUser = app.facebookUser;
        game.myCountry = app.country;
        // Add the opponent's details unless it is a practice game without an opponent
        if(!practiceGame || opponent != null) {
            game.theirUsername = opponent.username;
            game.theirUserID = opponent.userID;
            game.theirFacebookUser = opponent.facebookUser;
            game.theirCountry = opponent.country;
            game.friends = opponent.friend;
            // bonusGame is copied only inside this block, so a practice game without an opponent
            // never gets the flag set here.
            game.bonusGame = bonusGame;
        }
        // Set the status to 'NEW'
        game.status = "NEW";
        game.roundCount = 1L;
        game.practiceGame = practiceGame;
        // Total points start at -2
        game.myTotalPoints = -2L;
        game.theirTotalPoints = -2L;
        // Initial scores are set to zero
        game.myTotalScore = 0L;
        game.theirTotalScore = 0L;

        // Make the request.
        Request request = GameRequests.newGame(game);
        // The request is recorded right after it is executed; onRequestFinished ignores any result
        // whose request is not in pendingRequests.
        requestManager.execute(request, this);
        pendingRequests.add(request);
        // For an online game, drop the opponent's cached avatar
        if(!practiceGame)
            clearAvatarCache(game.theirUserID);
    }

    /**
     * Request a smart-matched opponent from the server.
     */
    private void requestSmartMatch() {
        // The overlay and the non-cancelable dialog stay up until onRequestFinished or an error
        // callback dismisses them.
        hideDetailsView.setVisibility(View.VISIBLE);
        progressDialog.show();

        Request request = GameRequests.smartMatch();
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }

    /**
     * Populate the views
     */
    private void populateViews() {
        // Expects a non-null opponent unless gameType is 3; for a smart match it runs only after
        // onRequestFinished has stored the matched user.
        TextView usernameText = (TextView) findViewById(R.id.my_username);
        usernameText.setText(app.username);

        if(gameType != 3) {
            usernameText = (TextView) findViewById(R.id.their_username);
            usernameText.setText(opponent.username);
        } else {
            usernameText = (TextView) findViewById(R.id.their_username);
            usernameText.setText(getResources().getString(R.string.practice));
            // For status
            usernameText = (TextView) findViewById(R.id.game_status_text);
            usernameText.setText(getResources().getString(R.string.practice));
        }

        // Flag
        ImageView countryFlag = (ImageView) findViewById(R.id.image_my_country);
        // Falls back to the united_nations drawable when the country is missing or unknown (see
        // getFlagResourceId).
        int flagResourceId = getFlagResourceId(app.country);
        ResourceImageSize flagResource = new ResourceImageSize(flagResourceId, 100, 100);
        store.loadImage(flagResource, countryFlag);

        countryFlag = (ImageView) findViewById(R.id.image_their_country);
        if(gameType != 3) {
            flagResourceId = getFlagResourceId(opponent.country);
            flagResource = new ResourceImageSize(flagResourceId, 100, 100);
            store.loadImage(flagResource, countryFlag);
        } else
            countryFlag.setVisibility(View.GONE);
        /*
         * Avatars
         */
        ImageView avatar = (ImageView) findViewById(R.id.image_my_avatar);
        // Image loader
        String avatarUri = String.format("https://game-host.example/services/user/nosec/%1$d/avatar",
                app.userId);
        // Our own avatar always comes from the server URL for app.userId, using the shared
        // rounded-corner options.
        imageLoader.displayImage(avatarUri, avatar, avatarOptions);

        avatar = (ImageView) findViewById(R.id.image_their_avatar);
        // Image loader
        avatarUri = getOpponentAvatarUrl();
        // A null URI from getOpponentAvatarUrl makes the loader show generic_user, through
        // showImageForEmptyUri.
        imageLoader.displayImage(avatarUri, avatar, avatarOptions);
    }

    /**
     * Must run before requestSmartMatch or populateViews, because it creates progressDialog and
     * looks up hideDetailsView, and it sets bonusGame's starting value for the chosen gameType.
     */
    private void setupViews() {
        // Progress dialog
        progressDialog = new Dialog(this);
        // A transparent window background leaves only the progress layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_vert_progressbar);
        // Neither back nor an outside touch closes it; only the request callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        TextView sendingText = (TextView) progressDialog.findViewById(R.id.sending_text);
        sendingText.setText(getResources().getString(R.string.smart_match));

        hideDetailsView = findViewById(R.id.hide_details);

        bonusCheckBox = (CheckBox) findViewById(R.id.choose_bonus);

        // Example: gameType 1 shows the box checked, with bonusGame true and this activity
        // listening for clicks; types 2 and 3 hide it and leave bonusGame false.
        if(gameType != 3 && gameType != 2) {
            bonusGame = true;
            bonusCheckBox.setChecked(true);
            bonusCheckBox.setOnClickListener(this);
        } else {
            bonusCheckBox.setChecked(false);
            bonusCheckBox.setVisibility(View.GONE);
        }

        TextView pickGame = (TextView) findViewById(R.id.pick_a_game);
        pickGame.setTypeface(app.fontGrobold);
        // Farkle
        TextView farkleText = (TextView) findViewById(R.id.farkle_text);
        farkleText.setTypeface(app.fontGrobold);
        farkleButton = findViewById(R.id.farkle_button);
        farkleButton.setOnClickListener(this);
        // Yatzy
        TextView yatzyText = (TextView) findViewById(R.id.yatzy_text);
        yatzyText.setTypeface(app.fontGrobold);
        yatzyButton = findViewById(R.id.yatzy_button);
        yatzyButton.setOnClickListener(this);
        // Threes
        TextView threesText = (TextView) findViewById(R.id.threes_text);
        threesText.setTypeface(app.fontGrobold);
        threesButton = findViewById(R.id.threes_button);
        threesButton.setOnClickListener(this);
        // 1-4-24
        TextView oneFourTwentyFourText = (TextView) findViewById(R.id.onefourtwentyfour_text);
        oneFourTwentyFourText.setTypeface(app.fontGrobold);
        oneFourTwentyFourButton = findViewById(R.id.onefourtwentyfour_button);
        oneFourTwentyFourButton.setOnClickListener(this);
        // Talnorio
        TextView baluteText = (TextView) findViewById(R.id.talnorio_text);
        baluteText.setTypeface(app.fontGrobold);
        baluteButton = findViewById(R.id.talnorio_button);
        baluteButton.setOnClickListener(this);
        // Pig
        TextView pigText = (TextView) findViewById(R.id.pig_text);
        pigText.setTypeface(app.fontGrobold);
        pigButton = findViewById(R.id.pig_button);
        pigButton.setOnClickListener(this);
        // More games
        TextView moreGamesText = (TextView) findViewById(R.id.more_games_text);
        moreGamesText.setTypeface(app.fontGrobold);
        moreGamesButton = findViewById(R.id.more_games_button);
        // Type 2 swaps the Talnorio button for the more-games button, so launchGame never needs a
        // Talnorio computer game.
        if(gameType == 2) {
            // Hide the Talnorio button and show more games instead
            baluteButton.setVisibility(View.GONE);
            moreGamesButton.setVisibility(View.VISIBLE);
            // Specially for users 5, 6, 11 and 15, initialize the media player
            if(opponent.userID == 5) {
                String resId = SoundHelper.userFiveSound();
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(resId,
                        "raw", getPackageName()));

            } else if(opponent.userID == 6) {
                String resId = SoundHelper.userSixSound();
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(resId,
                        "raw", getPackageName()));

            } else if(opponent.userID == 11) {
                String resId = SoundHelper.userElevenSound();
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(resId,
                        "raw", getPackageName()));

            } else if(opponent.userID == 15) {
                String resId = SoundHelper.userFifteenSound();
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(resId,
                        "raw", getPackageName()));
            }
        }
    }

    private int getFlagResourceId(String country) {
        if(country == null || country.isEmpty())
            return getResources().getIdentifier("@drawable/united_nations", null,
                    getPackageName());

        // Locale.US keeps the lowercasing the same whatever the device locale is.
        String flagId = "@drawable/" + country.toLowerCase(Locale.US);
        int resId = getResources().getIdentifier(flagId, null, this.getPackageName());
        if(resId == 0)
            resId = getResources().getIdentifier("@drawable/united_nations", null,
                    getPackageName());
        return resId;
    }

    /**
     * Return the URI for the current opponents avatar
     * @return String avatarUri, or null for an unknown game type
     */
    private String getOpponentAvatarUrl() {
        // Type 2 takes its URI from DiceUtils, type 3 uses a bundled drawable, and type 1 uses the
        // server avatar unless kid mode is on; any other type yields null.
        String avatarUri;
        if(this.gameType == 2)
            avatarUri = DiceUtils.getAvatarUri(opponent.userID);
        else if(this.gameType == 3)
            avatarUri = "drawable://" + R.drawable.genericuser;
        else if(this.gameType == 1)
            if(!app.kidModeOn)
                avatarUri = String.format("https://game-host.example/services/user/nosec/%1$d/avatar",
                        opponent.userID);
            else
                avatarUri = "drawable://" + R.drawable.generic_user;
        else
            avatarUri = null;
        return avatarUri;
    }

    /**
     * Chooses the activity from the mode and the kind: online games, practice games with no
     * opponent name (local), and practice games with one (computer). The server's result bundle is
     * passed under the game extra key.
     */
    private void launchGame(Bundle bundle, Game game) {
        // Create the appropriate dice game
        if (!game.practiceGame) {
            if(game.gameKind.equalsIgnoreCase("Farkle")) {
                Intent intent = new Intent(this, FarkleGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            } else if(game.gameKind.equalsIgnoreCase("Yatzy")) {
                Intent intent = new Intent(this, YatzyGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            } else if(game.gameKind.equalsIgnoreCase("Pig")) {
                Intent intent = new Intent(this, PigGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            } else if(game.gameKind.equalsIgnoreCase("Talnorio")) {
                Intent intent = new Intent(this, TalnorioGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            } else if(game.gameKind.equalsIgnoreCase("Threes")) {
                Intent intent = new Intent(this, ThreesGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            } else if(game.gameKind.equalsIgnoreCase("1-4-24")) {
                Intent intent = new Intent(this, OneFourTwentyFourGameActivity.class);
                intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                startActivity(intent);
            }
            // The transition is applied even when no gameKind matched and no activity was started.
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
        } else {
            // theirUsername is null only when startGame copied no opponent details, that is a
            // practice game with no opponent.
            if (game.practiceGame && game.theirUsername == null) {
                if(game.gameKind.equalsIgnoreCase("Farkle")) {
                    Intent intent = new Intent(this, FarkleGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Yatzy")) {
                    Intent intent = new Intent(this, YatzyGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Pig")) {
                    Intent intent = new Intent(this, PigGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Talnorio")) {
                    Intent intent = new Intent(this, TalnorioGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Threes")) {
                    Intent intent = new Intent(this, ThreesGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("1-4-24")) {
                    Intent intent = new Intent(this, OneFourTwentyFourGameLocalActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.move_in, R.anim.move_out);
            } else {
                // There is no Talnorio branch here, so a practice game with an opponent starts no
                // activity for Talnorio. Type 2 hides the Talnorio button.
                if(game.gameKind.equalsIgnoreCase("Pig")) {
                    Intent intent = new Intent(this, PigGameComputerActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Farkle")) {
                    Intent intent = new Intent(this, FarkleGameComputerActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("1-4-24")) {
                    Intent intent = new Intent(this, OneFourTwentyFourGameComputerActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Threes")) {
                    Intent intent = new Intent(this, ThreesGameComputerActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                } else if(game.gameKind.equalsIgnoreCase("Yatzy")) {
                    Intent intent = new Intent(this, YatzyGameComputerActivity.class);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.move_in, R.anim.move_out);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Example: gameType 2 or 3 gives practiceGame true for every game button; gameType 1 gives
        // an online game.
        boolean practiceGame = false;
        if(gameType == 2 || gameType == 3)
            practiceGame = true;
        switch(view.getId()) {
            // Which game?
            case R.id.farkle_button:
                startGame("Farkle", practiceGame);
                break;
            case R.id.yatzy_button:
                startGame("Yatzy", practiceGame);
                break;
            case R.id.threes_button:
                startGame("Threes", practiceGame);
                break;
            case R.id.onefourtwentyfour_button:
                startGame("1-4-24", practiceGame);
                break;
            case R.id.pig_button:
                startGame("Pig", practiceGame);
                break;
            case R.id.talnorio_button:
                startGame("Talnorio", practiceGame);
                break;
            // Only flips the flag; the value is read later, when startGame builds the Game.
            case R.id.choose_bonus:
                if(!bonusGame)
                    bonusGame = true;
                else
                    bonusGame = false;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Initialize
        setContentView(R.layout.activity_select_gamekind);
        this.app = (FenreVoApplication) getApplication();
        this.handler = new Handler();

        // Details about the opponent who was selected
        opponent = getIntent().getExtras().getParcelable("user");

        // Type of game: 2 and 3 are practice games, 3 has no opponent user
        gameType = getIntent().getExtras().getInt("gameType");

        // Image options
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.generic_user)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        // Setup views
        setupViews();

        // With no opponent and a type other than 3, the views are filled in later, after the smart
        // match returns.
        if(opponent == null && gameType != 3)
            requestSmartMatch();
        else
            populateViews();
    }

    /**
     * Clear avatar cache entry
     * @param userID user whose cached avatar is deleted
     */
    private void clearAvatarCache(long userID) {
        // Create the URL again
        String avatarUri = String.format("https://game-host.example/services/user/nosec/%1$d/avatar",
                userID);
        // Delete the image from the disc cache
        File bitmapFile = imageLoader.getDiscCache().get((avatarUri));
        // The loader may return a file that was never cached, so it is deleted only when it
        // exists.
        if(bitmapFile.exists())
            bitmapFile.delete();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, once the player is no longer needed.
        SoundHelper.releasePlayer(mediaPlayer);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay lets the screen resume before the sound starts.
        if(mediaPlayer != null)
            this.handler.postDelayed(soundRunnable, 500);
    }

    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        // Any connection failure closes the screen, whether it came from the smart match or from
        // game creation.
        progressDialog.dismiss();
        finish();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch(request.getRequestType()) {
            // Smart match
            case 100 :
                // Untracked results are dropped, which guards against a duplicate or stale
                // callback.
                if(pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    // Get the matching opponent
                    opponent = resultData.getParcelable("com.zalvito.fenrevo.data.extra.user");
                    populateViews();
                    progressDialog.dismiss();
                    hideDetailsView.setVisibility(View.GONE);
                }
                break;
            // New game
            case 6 :
                if(pendingRequests.contains(request)) {
                    pendingRequests.remove((request));
                    // The whole result bundle is forwarded unchanged to the game activity as its
                    // extra.
                    Bundle bundle = resultData;
                    Game game = bundle.getParcelable("com.zalvito.fenrevo.data.extra.game");
                    // Launch the matching game activity
                    launchGame(bundle, game);
                    // RESULT_OK tells the caller that a game was created before this screen
                    // closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Custom errors are ignored, so the progress dialog stays up.
     */
    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestDataError(Request request) {
        // Data errors are handled like connection errors.
        progressDialog.dismiss();
        finish();
    }
}
