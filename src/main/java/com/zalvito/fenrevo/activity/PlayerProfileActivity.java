/*
 * Shows another player's profile. The player's id comes from the launching intent's "theirUserID"
 * extra, and their avatar shows at once. Their statistics are fetched through the DataDroid
 * request manager, and the per-game level, win and loss views are filled when the result arrives.
 * Friend and block state is read from default shared preferences and the application's contactIds
 * list, and it decides which action icons appear. Removing a friend, blocking and chat first map
 * the game id to a chat user id through ChatFirebaseHelper, then call ChatSDK. Starting a game
 * sends a create-game request whose result opens the matching game activity and closes this
 * screen. Every request is kept in pendingRequests so a result that lands while paused is replayed
 * on resume.
 */
package com.zalvito.fenrevo.activity;
import com.google.android.gms.ads.AdRequest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Statistics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;
import requests.GameRequests;
import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

public class PlayerProfileActivity extends DataDroidNoTitleActivity implements RequestManager.RequestListener,
        View.OnClickListener {
    FenreVoApplication app;
    /**
     * Filled by loadStats from the intent extra. startGame parses it as a long, and deleteFriend,
     * openChat and the friend-request notification pass it on, so it holds "" until onCreate has
     * run loadStats.
     */
    String theirUserId = "";
    /**
     * Copied from the loaded stats by bindStats and placed into each created Game; it stays ""
     * when the stats carry no country.
     */
    String theirCountry = "";
    String inviteMessage = "";
    Resources appResources;
    private Resources resources;
    private ProgressDialog progressDialog;
    Context context;
    private TextView usernameText;
    private TextView rankValue;
    private TextView levelValue;
    private TextView dicenDateText;
    private TextView winsValue, losesValue;
    private TextView farkleLevel, farkleWins, farkleLosses,
            yatzyLevel, yatzyWins, yatzyLosses,
            talnorioLevel, talnorioWins, talnorioLosses,
            pigLevel, pigWins, pigLosses,
            threesLevel, threesWins, threesLosses,
            onefourLevel, onefourWins, onefourLosses;
    private ImageView theirAvatar, theirCountryImage, addFriendImage, blockImage;
    private Dialog gameDialog;
    private Button farkleButton, pigButton, yatzyButton, talnorioButton, onefourButton, threesButton;
    private Button dismissButton;
    private CheckBox bonusCheckBox;
    private Statistics stats;
    private TextView medalsBadge;
    private ImageView playGameImage, chatImage;
    private LinearLayout hideDetails;
    /**
     * Both are set only by updateRelationshipButtons; onClick reads them to decide which
     * confirmation dialog, if any, to show.
     */
    private boolean isBlocked, isFriend;
    private ImageView medalImage;
	Dialog inviteDialog;
	Button noThanksButton, yesButton;
    TextView inviteTitle, inviteText;
    DisplayImageOptions senderAvatarOptions;
    /**
     * Null until initViews derives it from the player id; reused by updateRelationshipButtons and
     * the game chooser dialog.
     */
    private String theirAvatarUrl = null;

    /**
     * Blocking is asynchronous: the Firebase cross-reference lookup turns the game id into a chat
     * entity id, and only then is the user added as a Blocked contact. The outcome is only logged,
     * so the caller must refresh the icons itself.
     */
    private void blockUser(String entityID) {
        new ChatFirebaseHelper().fetchUidFromXref(entityID, new ChatFirebaseHelper.UidCallback() {
            @Override
            public void onError(DatabaseError databaseError) {
                Log.e("Profile", "Block db error getting id error = " + databaseError.getMessage());
            }

            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(String uid) {
                // A null uid means no mapping exists; nothing is blocked and only a log line is
                // written.
                if (uid != null) {
                    Log.e("Profile", "Block retrieved id: " + uid);
                    User user = ChatSDK.core().getUserNowForEntityID(uid);
                    // The completion and error callbacks print to standard output or error; the
                    // screen state is not touched from here.
                    ChatSDK.contact().addContact(user, ConnectionType.Blocked).subscribe(
                            () -> onBlockAdded(),
                            throwable -> onBlockFailed(throwable));
                } else {
                    Log.e("Profile", "Block error getting id");
                }
            }
        });
    }

    private static void onBlockAdded() {
        System.out.println("Profile Block added successfully");
    }

    private static void onBlockFailed(Throwable throwable) {
        System.err.println("Profile Block Error adding Block: " + throwable.getMessage());
    }

    /**
     * Re-reads the player id from the intent rather than the field, so it works before loadStats
     * has run. It must run after initViews, because it uses the icon views and senderAvatarOptions
     * created there.
     */
    private void updateRelationshipButtons() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String theirUserId = extras.getString("theirUserID");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The empty default set means a missing "FriendArray" preference counts as "not a
            // friend".
            if (preferences.getStringSet("FriendArray", new HashSet<String>()).contains(theirUserId)) {
                isFriend = true;
                Drawable changeDrawable = getResources().getDrawable(R.drawable.removefriends);
                addFriendImage.setImageDrawable(changeDrawable);

                addFriendImage.setContentDescription("Remove friend");
            } else {
                isFriend = false;
                Drawable changeDrawable = getResources().getDrawable(R.drawable.addfriend);
                addFriendImage.setImageDrawable(changeDrawable);

                addFriendImage.setContentDescription("Add friend");
            }

            List<String> blockedIDs = this.app.contactIds;
            // A null contact list is treated as "not blocked".
            if (blockedIDs != null && blockedIDs.contains(theirUserId)) {
                // The unavailable dialog finishes the activity when OK is pressed, so a blocked
                // player's profile closes from that button.
                showUnavailableDialog();
                isBlocked = true;
                blockImage.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://" + R.drawable.generic_user, theirAvatar, senderAvatarOptions);

            } else {
                isBlocked = false;
                Drawable blockDrawable = getResources().getDrawable(R.drawable.btnblocked);
                blockImage.setImageDrawable(blockDrawable);

                blockImage.setContentDescription("Block Player");

                // Play and chat start hidden in initViews and become visible only on this
                // not-blocked path.
                playGameImage.setVisibility(View.VISIBLE);

                chatImage.setVisibility(View.VISIBLE);


                if (theirAvatarUrl != null) {
                    imageLoader.displayImage(theirAvatarUrl, theirAvatar, senderAvatarOptions);
                }
                // Friends cannot be blocked from this screen, so the block icon is hidden for
                // them.
                if(isFriend){
                    blockImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only reached from the chooser buttons in onClick, so bonusCheckBox already exists; the bonus
     * flag is whatever that checkbox shows, which is checked by default.
     */
    private void startGame(final String gameKind) {
        Game game = new Game();

        game.gameKind = gameKind;
        game.myUserID = app.userId;
        game.myUsername = app.username;
        game.myFacebookUser = app.facebookUser;
        game.myCountry = app.country;
        game.theirUsername = (String) usernameText.getText();
        // theirUserId must be a numeric string here, or Long.parseLong throws
        // NumberFormatException.
        game.theirUserID = Long.parseLong(theirUserId);
        game.theirCountry = theirCountry;
        game.bonusGame = bonusCheckBox.isChecked();
        game.status = "NEW";
        game.roundCount = 1L;
        game.friends = true;

        // The request goes into pendingRequests so onRequestFinished acts on the created game only
        // for requests this screen started, and onResume can replay a result that arrived while
        // paused.
        Request request = GameRequests.createGameRequest(game);
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }

    /**
     * The spinner shown here is dismissed by onRequestFinished, onRequestConnectionError or
     * onRequestDataError.
     */
    private void loadStats() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            theirUserId = extras.getString("theirUserID");
            progressDialog.setMessage(resources.getString(R.string.message_getting_stats));
            progressDialog.show();
            Request request = GameRequests.playerStatsRequest(theirUserId);
            requestManager.execute(request, this);
            pendingRequests.add(request);
        }
    }

    private static final String AVATAR_URL = "https://players.example/services/user/nosec/%1$d/avatar";

    /**
     * Ids up to and including 20 resolve through DiceUtils.getAvatarUri. Larger ids fill the %1$d
     * placeholder with the decimal id, so 12345 produces a path ending in /12345/avatar.
     */
    private String avatarUrl(long userId) {
        if (userId <= 20L) {
            return DiceUtils.getAvatarUri(userId);
        } else {
            return String.format(AVATAR_URL, userId);
        }
    }

    /**
     * Builds every view reference and the image options. Later methods depend on this having run
     * first: progressDialog and resources for loadStats, the icons for updateRelationshipButtons,
     * and the stat labels for bindStats.
     */
    private void initViews(Bundle savedInstanceState) {
        hideDetails = (LinearLayout) findViewById(R.id.hide_details);

        theirAvatar = (ImageView) findViewById(R.id.image_their_avatar);

        // Avatars are cached in memory and on disk and drawn with corner radius 10; an empty URI
        // or a failed load shows generic_user instead.
        senderAvatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.generic_user)
                .showImageOnFail(R.drawable.generic_user)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String userId = extras.getString("theirUserID");
            // Long.valueOf throws NumberFormatException if the extra is absent or not numeric, so
            // the launcher must always pass a numeric "theirUserID".
            long senderId = Long.valueOf(userId);
            theirAvatarUrl = avatarUrl(senderId);
            // In kid mode, players above id 20 get the generic drawable, while ids 20 and below
            // keep their DiceUtils avatar. For example, id 7 still shows its DiceUtils image and
            // id 500 shows generic_user.
            if(this.app.kidModeOn && (senderId > 20L)){
                theirAvatarUrl = "drawable://" + R.drawable.generic_user;
            }

            if (theirAvatarUrl != null) {
                imageLoader.displayImage(theirAvatarUrl, theirAvatar, senderAvatarOptions);
            }
        }

        theirCountryImage = (ImageView) findViewById(R.id.profile_image_their_country);

        addFriendImage = (ImageView) findViewById(R.id.profile_image_add_friend);
        addFriendImage.setClickable(true);
        addFriendImage.setOnClickListener(this);

        blockImage = (ImageView) findViewById(R.id.p2_block_user);
        blockImage.setClickable(true);
        blockImage.setOnClickListener(this);

        // Created here because loadStats shows it straight after initViews returns.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resources = getResources();
        usernameText = (TextView) findViewById(R.id.username);
        usernameText.setTypeface(app.fontGrobold);
        TextView level = (TextView) findViewById(R.id.level);
        level.setTypeface(app.fontGrobold);
        rankValue = (TextView) findViewById(R.id.rank_value);
        rankValue.setTypeface(app.fontGrobold);
        TextView ranking = (TextView) findViewById(R.id.rank);
        ranking.setTypeface(app.fontGrobold);
        levelValue = (TextView) findViewById(R.id.level_value);
        levelValue.setTypeface(app.fontGrobold);
        TextView wins = (TextView) findViewById(R.id.wins);
        wins.setTypeface(app.fontGrobold);
        TextView losses = (TextView) findViewById(R.id.loses);
        losses.setTypeface(app.fontGrobold);
        dicenDateText = (TextView) findViewById(R.id.profile_dicen_date);
        dicenDateText.setTypeface(app.fontGrobold);
        winsValue = (TextView) findViewById(R.id.wins_value);
        winsValue.setTypeface(app.fontGrobold);
        losesValue = (TextView) findViewById(R.id.loses_value);
        losesValue.setTypeface(app.fontGrobold);

        medalsBadge = (TextView) findViewById(R.id.p2_medals_badge);
        // The badge and medal icon stay hidden until bindStats shows the medal icon for players
        // above id 20.
        medalsBadge.setVisibility(View.GONE);

        medalImage = (ImageView) findViewById(R.id.p2_image_medal);
    	medalImage.setOnClickListener(this);
    	medalImage.setVisibility(View.GONE);

        playGameImage = (ImageView) findViewById(R.id.p2_play_game);
        playGameImage.setOnClickListener(this);
        playGameImage.setVisibility(View.GONE);

        chatImage = (ImageView) findViewById(R.id.p2_chat);
        chatImage.setOnClickListener(this);
        chatImage.setVisibility(View.GONE);

        farkleLevel = (TextView) findViewById(R.id.label_farkle_level);
        farkleLevel.setTypeface(app.fontGrobold);
        farkleWins = (TextView) findViewById(R.id.farkle_wins);
        farkleLosses = (TextView) findViewById(R.id.profile_farkle_losses);

        yatzyLevel = (TextView) findViewById(R.id.label_yatzy_level);
        yatzyLevel.setTypeface(app.fontGrobold);
        yatzyWins = (TextView) findViewById(R.id.yatzy_wins);
        yatzyLosses = (TextView) findViewById(R.id.yatzy_losses);

        talnorioLevel = (TextView) findViewById(R.id.label_talnorio_level);
        talnorioLevel.setTypeface(app.fontGrobold);
        talnorioWins = (TextView) findViewById(R.id.talnorio_wins);
        talnorioLosses = (TextView) findViewById(R.id.talnorio_losses);

        pigLevel = (TextView) findViewById(R.id.label_pig_level);
        pigLevel.setTypeface(app.fontGrobold);
        pigWins = (TextView) findViewById(R.id.pig_wins);
        pigLosses = (TextView) findViewById(R.id.pig_losses);

        threesLevel = (TextView) findViewById(R.id.label_threes_level);
        threesLevel.setTypeface(app.fontGrobold);
        threesWins = (TextView) findViewById(R.id.threes_wins);
        threesLosses = (TextView) findViewById(R.id.threes_losses);

        onefourLevel = (TextView) findViewById(R.id.label_onefour_level);
        onefourLevel.setTypeface(app.fontGrobold);
        onefourWins = (TextView) findViewById(R.id.onefour_wins);
        onefourLosses = (TextView) findViewById(R.id.onefour_losses);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        // The banner is removed when the app is ad-free or hintsShown is set; otherwise an ad is
        // requested each time the screen is built.
        if ((this.app.adFree || this.app.hintsShown)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * A new dialog is built on every call. All six game buttons, the checkbox and the dismiss
     * button route their clicks to this activity's onClick.
     */
    private void showGameChooser() {
        gameDialog = new Dialog(this);
        // The transparent window background lets the layout's own shape show, and MATCH_PARENT
        // width stretches the dialog across the screen.
        gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gameDialog.setContentView(R.layout.dialog_choose_game);
        gameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dismissButton = (Button) gameDialog.findViewById(R.id.dw_choose_game_dismiss);
        dismissButton.setTypeface(app.fontGrobold);
        dismissButton.setOnClickListener(this);

        ImageView userAvatar = (ImageView) gameDialog.findViewById(R.id.imageUserAvatar);
        // Reuses the avatar URL and options, so kid-mode and fallback rules carry over to the
        // dialog.
        imageLoader.displayImage(theirAvatarUrl, userAvatar, senderAvatarOptions);

        TextView messageChoose = (TextView) gameDialog.findViewById(R.id.message_choose_a_game);
        messageChoose.setTypeface(app.fontGrobold);

        bonusCheckBox = (CheckBox) gameDialog.findViewById(R.id.choose_bonus);
        bonusCheckBox.setChecked(true);
        bonusCheckBox.setTypeface(app.fontGrobold);
        bonusCheckBox.setOnClickListener(this);

        //then one for each game
        farkleButton = (Button) gameDialog.findViewById(R.id.choose_farkle_button);
        pigButton = (Button) gameDialog.findViewById(R.id.choose_pig_button);
        yatzyButton = (Button) gameDialog.findViewById(R.id.choose_yatzy_button);
        talnorioButton = (Button) gameDialog.findViewById(R.id.choose_talnorio_button);
        onefourButton = (Button) gameDialog.findViewById(R.id.choose_onefourtwentyfour_button);
        threesButton = (Button) gameDialog.findViewById(R.id.choose_threes_button);

        farkleButton.setTypeface(app.fontGrobold);
        pigButton.setTypeface(app.fontGrobold);
        yatzyButton.setTypeface(app.fontGrobold);
        talnorioButton.setTypeface(app.fontGrobold);
        onefourButton.setTypeface(app.fontGrobold);
        threesButton.setTypeface(app.fontGrobold);

        farkleButton.setOnClickListener(this);
        pigButton.setOnClickListener(this);
        yatzyButton.setOnClickListener(this);
        talnorioButton.setOnClickListener(this);
        threesButton.setOnClickListener(this);
        onefourButton.setOnClickListener(this);
        gameDialog.show();
    }

    /**
     * Fills the screen from the loaded stats; it runs only from onRequestFinished after the stats
     * parcel has been read.
     */
    private void bindStats() {
        // The global rankingNumber is turned into a level; that level is shown as the number and
        // also picks the rank name.
        int ranking = DiceUtils.computeLevel(this.stats.statsDTO.GLOBAL.rankingNumber);
        String rankText = DiceUtils.getRankName(ranking);
        usernameText.setText(String.valueOf(this.stats.username));
        rankValue.setText(rankText);
        levelValue.setText(Integer.toString(ranking));
        Date date;
        try {
            date = DateParser.parse(this.stats.createDate);
        } catch (ParseException e) {
            date = new Date();
        }
        DateFormat.getDateFormat(this);
        // getDateInstance uses the default locale and medium style to format the joined date, and
        // the result fills the label_profile_dicen_date format string.
        java.text.DateFormat shortDF = java.text.DateFormat.getDateInstance();
        String dateString = shortDF.format(date);
        String dicenText = String.format(this.resources.getString(R.string.label_profile_dicen_date), dateString);
        dicenDateText.setText(dicenText);
        winsValue.setText(String.valueOf(this.stats.statsDTO.GLOBAL.wins));
        losesValue.setText(String.valueOf(this.stats.statsDTO.GLOBAL.loses));

        medalsBadge.setVisibility(View.GONE);
        // Medals are loaded and the medal icon shown only for ids above 20, which also ensures
        // stats is set before openMedals can be tapped.
        if (this.stats.userID > 20L) {
                DiceUtils.loadOpponentMedals(this, (int) this.stats.statsDTO.GLOBAL.wins,ranking,String.valueOf(this.stats.userID));
            medalImage.setVisibility(View.VISIBLE);
        }

        // Each per-game label resource is a format string taking that game's computed level; wins
        // and losses are shown as plain numbers.
        String farkleText = String.format(this.resources.getString(R.string.label_farkle_level), DiceUtils.computeLevel(this.stats.statsDTO.Farkle.rankingNumber));
        farkleLevel.setText(farkleText);
        farkleWins.setText(String.valueOf(this.stats.statsDTO.Farkle.wins));
        farkleLosses.setText(String.valueOf(this.stats.statsDTO.Farkle.loses));
        String yatzyText = String.format(this.resources.getString(R.string.label_yatzy_level), DiceUtils.computeLevel(this.stats.statsDTO.Yatzy.rankingNumber));
        yatzyLevel.setText(yatzyText);
        yatzyWins.setText(String.valueOf(this.stats.statsDTO.Yatzy.wins));
        yatzyLosses.setText(String.valueOf(this.stats.statsDTO.Yatzy.loses));
        String talnorioText = String.format(this.resources.getString(R.string.label_talnorio_level), DiceUtils.computeLevel(this.stats.statsDTO.Talnorio.rankingNumber));
        talnorioLevel.setText(talnorioText);
        talnorioWins.setText(String.valueOf(this.stats.statsDTO.Talnorio.wins));
        talnorioLosses.setText(String.valueOf(this.stats.statsDTO.Talnorio.loses));
        String pigText = String.format(this.resources.getString(R.string.label_pig_level), DiceUtils.computeLevel(this.stats.statsDTO.Pig.rankingNumber));
        pigLevel.setText(pigText);
        pigWins.setText(String.valueOf(this.stats.statsDTO.Pig.wins));
        pigLosses.setText(String.valueOf(this.stats.statsDTO.Pig.loses));
        String threesText = String.format(this.resources.getString(R.string.label_threes_level), DiceUtils.computeLevel(this.stats.statsDTO.Threes.rankingNumber));
        threesLevel.setText(threesText);
        threesWins.setText(String.valueOf(this.stats.statsDTO.Threes.wins));
        threesLosses.setText(String.valueOf(this.stats.statsDTO.Threes.loses));

        // With TalkBack on, the 1-4-24 level uses the label_onefour_levelVO string instead of the
        // standard label.
        if (app.talkBackOn) {
            String onefourText = String.format(this.resources.getString(R.string.label_onefour_levelVO), DiceUtils.computeLevel(this.stats.statsDTO.OneFourTwentyFour.rankingNumber));
            onefourLevel.setText(onefourText);
        } else {
            String onefourText = String.format(this.resources.getString(R.string.label_onefour_level), DiceUtils.computeLevel(this.stats.statsDTO.OneFourTwentyFour.rankingNumber));
            onefourLevel.setText(onefourText);
        }
        onefourWins.setText(String.valueOf(this.stats.statsDTO.OneFourTwentyFour.wins));
        onefourLosses.setText(String.valueOf(this.stats.statsDTO.OneFourTwentyFour.loses));
        if (this.stats.country != null) {
            theirCountry = this.stats.country;
            // The country code is lower-cased with Locale.US to form the drawable name, so "SE"
            // looks up "@drawable/small_se".
            String countryFlag = "@drawable/small_" + this.stats.country.toLowerCase(Locale.US);
            int imageResource = resources.getIdentifier(countryFlag, null, this.getPackageName());
            // getIdentifier returns 0 for an unknown name, so an unmatched country falls back to
            // the united_nations flag.
            if (imageResource == 0)
                imageResource = this.resources.getIdentifier("@drawable/united_nations", null, this.getPackageName());
            Drawable image = getResources().getDrawable(imageResource);
            theirCountryImage.setImageDrawable(image);
        } else {
            // INVISIBLE rather than GONE keeps the flag's space in the layout.
            theirCountryImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same lookup-then-ChatSDK pattern as blockUser, here removing the Friend connection.
     * The result is only logged; isFriend and the friend icon are not changed.
     */
    private void deleteFriend() {
        new ChatFirebaseHelper().fetchUidFromXref(theirUserId, new ChatFirebaseHelper.UidCallback() {
            @Override
            public void onError(DatabaseError databaseError) {
                Log.e("Profile", "friend db error getting id error = " + databaseError.getMessage());
            }

            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(String uid) {
                if (uid != null) {
                    Log.e("Profile", "friend retrieved id: " + uid);
                    User user = ChatSDK.core().getUserNowForEntityID(uid);
                    ChatSDK.contact().deleteContact(user, ConnectionType.Friend).subscribe(
                            () -> onFriendDeleted(),
                            throwable -> onFriendDeleteFailed(throwable));
                } else {
                    Log.e("Profile", "friend error getting id");
                }
            }
        });
    }

    private static void onFriendDeleted() {
        System.out.println("Profile friend deleted successfully");
    }

    private static void onFriendDeleteFailed(Throwable throwable) {
        System.err.println("Profile friend Error deleting Friend: " + throwable.getMessage());
    }

    /**
     * Looks up the chat entity id, then creates or gets a one-to-one thread and opens it through
     * openChatThread. Each failure step only logs.
     */
    private void openChat() {
        new ChatFirebaseHelper().fetchUidFromXref(String.valueOf(theirUserId), new ChatFirebaseHelper.UidCallback() {
            @Override
            public void onError(DatabaseError databaseError) {
                Log.e("Profile", "chat db error getting id error = " + databaseError.getMessage());
            }

            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(String uid) {
                if (uid != null) {
                    Log.e("Profile", "chat retrieved id: " + uid);
                    User user = ChatSDK.core().getUserNowForEntityID(uid);
                    ChatSDK.thread().create1to1Thread(user, null).subscribe(thread -> openChatThread(thread),
                            throwable -> Log.e("Profile", "chat error creating thread", throwable));
                } else {
                    Log.e("Profile", "chat error getting id");
                }
            }
        });
    }

    /**
     * Uses the stored activity context and the thread's entity id to open the chat screen provided
     * by ChatSDK.
     */
    private void openChatThread(sdk.chat.core.dao.Thread thread) {
        ChatSDK.ui().startChatActivityForID(context, thread.getEntityID());
    }

    /**
     * Passes app.incomingIds as "medalArray" and the loaded player's id. stats must already be
     * set, which holds because the medal icon becomes visible only in bindStats.
     */
    private void openMedals(){
    	Intent medalsIntent = new Intent(this, MedalActivity.class);
        medalsIntent.putStringArrayListExtra("medalArray", this.app.incomingIds);
        medalsIntent.putExtra("userId", this.stats.userID);
        this.startActivity(medalsIntent);
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

	/**
	 * Confirmation shown from the play icon. Its yes button leads to showGameChooser and its no
	 * button only dismisses; both are handled in onClick.
	 */
	protected void showInviteDialog() {
		inviteDialog = new Dialog(this);
		inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		inviteDialog.setContentView(R.layout.dialog_fb_invite);
		noThanksButton = (Button) inviteDialog.findViewById(R.id.fb_no_thanks_button);
		noThanksButton.setTypeface(this.app.fontGrobold);
		noThanksButton.setOnClickListener(this);
		yesButton = (Button) inviteDialog.findViewById(R.id.fb_yes_button);
		yesButton.setTypeface(this.app.fontGrobold);
		yesButton.setOnClickListener(this);
		inviteTitle = (TextView) inviteDialog.findViewById(R.id.fb_invite_title);
		inviteTitle.setTypeface(this.app.fontGrobold);
		inviteText = (TextView) inviteDialog.findViewById(R.id.fb_invite_text);
		inviteText.setTypeface(this.app.fontGrobold);

		inviteTitle.setText(inviteMessage);
		// The body text fills the string resource with the player's name as already shown in
		// usernameText.
		inviteText.setText(this.appResources.getString(R.string.fb_would_you_like_start_a_game_with, usernameText.getText()));

		inviteDialog.show();
	}

	/**
	 * Its OK button finishes the activity, closing the profile of a blocked player.
	 */
	public void showUnavailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("This user is not available")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						finish();
					}
				});
		AlertDialog d = builder.create();
		d.show();

	}


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * A single dispatcher for the profile icons and for buttons in all three dialogs, keyed by
     * view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each game button closes the chooser before sending the request. The game-kind string
            // must match one tested in onRequestFinished, such as "1-4-24", or no game screen
            // opens.
            case R.id.choose_farkle_button:
                gameDialog.dismiss();
                startGame("Farkle");
                break;
            case R.id.choose_pig_button:
                gameDialog.dismiss();
                startGame("Pig");
                break;
            case R.id.choose_yatzy_button:
                gameDialog.dismiss();
                startGame("Yatzy");
                break;
            case R.id.choose_talnorio_button:
                gameDialog.dismiss();
                startGame("Talnorio");
                break;
            case R.id.choose_onefourtwentyfour_button:
                gameDialog.dismiss();
                startGame("1-4-24");
                break;
            case R.id.choose_threes_button:
                gameDialog.dismiss();
                startGame("Threes");
                break;
            case R.id.dw_choose_game_dismiss:
                gameDialog.dismiss();
                break;
            case R.id.fb_no_thanks_button:
                inviteDialog.dismiss();
                break;
            case R.id.fb_yes_button:
                inviteDialog.dismiss();
                showGameChooser();
                break;
            case R.id.profile_image_add_friend:

                //send pop up message asking if you would like to add or delete friend.
                AlertDialog alert = new AlertDialog.Builder(PlayerProfileActivity.this).create();

                // A friend gets a removal confirmation; anyone else gets a friend-request
                // confirmation.
                if (isFriend == true) {

                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteFriend();
                                }
                            });


                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.setTitle("Remove Friend?");
                    alert.setMessage("Remove " +  usernameText.getText() + " from friend list?");
                    alert.show();

                } else {
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a FRIEND_REQUEST notification is sent; the friend list
                                    // and icon do not change here.
                                    ChatFirebaseHelper.sendNotification(context, ChatFirebaseHelper.NotificationType.FRIEND_REQUEST, String.valueOf(theirUserId), null, null);                                }
                            });

                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.setTitle("Add Friend?");
                    alert.setMessage("Send " + usernameText.getText() +  " a friend request?");
                    alert.show();
                }
                break;
            case R.id.p2_block_user:

            final AlertDialog block = new AlertDialog.Builder(PlayerProfileActivity.this).create();
                Intent intentBlock = getIntent();
                Bundle extras = intentBlock.getExtras();
                if (extras != null) {
                    final String theirUserId = extras.getString("theirUserID");
                    // The block dialog is offered only when the player is not already blocked;
                    // otherwise the tap does nothing.
                    if (isBlocked == false) {
                        block.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        blockUser(theirUserId);
                                        // blockUser returns before its lookup finishes, so the
                                        // icons are re-read 500 ms later on the main thread
                                        // through updateRelationshipButtons.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            public void run() {
                                                updateRelationshipButtons();
                                            }
                                        }, 500);
                                    }
                                });

                        block.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        block.setTitle("Block this player?");
                        block.setMessage("Block player " + usernameText.getText() + "?");
                        block.show();
                    }
                }
                break;
            case R.id.p2_image_medal:
            	this.openMedals();
            	break;
            case R.id.p2_play_game:
                this.showInviteDialog();
                break;
            case R.id.p2_chat:
                this.openChat();
                break;
        }
    }

    /**
     * The order matters: the title feature must be requested before content is set, and initViews
     * must run before updateRelationshipButtons and loadStats, which use its views and dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so callbacks that use context, such as opening a chat or
        // reading preferences, have it.
        this.context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile);
        this.app = (FenreVoApplication) getApplication();
        this.appResources = this.getResources();
        this.initViews(savedInstanceState);
        updateRelationshipButtons();
        loadStats();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the listener while requests are outstanding, so results do not reach a paused
        // screen; onResume reattaches it or replays the result.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!pendingRequests.isEmpty()) {
            // Iterates over a copy because finished requests are removed from pendingRequests
            // inside the loop.
            for (Request request : new ArrayList<Request>(pendingRequests)) {
                if (requestManager.isRequestInProgress(request)) {
                    requestManager.addRequestListener(this, request);
                } else {
                    // A request that completed while paused is delivered from the manager's cache,
                    // then forgotten.
                    requestManager.callListenerWithCachedData(this, request);
                    pendingRequests.remove(request);
                }
            }
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int mResultCode) {
        progressDialog.dismiss();
        request.getRequestType();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Any finished request closes the spinner and hides the hide_details layout.
        progressDialog.dismiss();
        hideDetails.setVisibility(View.GONE);
        switch (request.getRequestType()) {
            // This branch reads the stats parcel stored under the player1Stats key and binds it to
            // the views.
            case 91:
                this.stats = resultData.getParcelable("com.zalvito.fenrevo.data.extra.player1Stats");
                bindStats();
                break;
            case 6:
                // The create-game branch acts only while the request is still pending, so a
                // replayed or duplicate result starts at most one game screen.
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    Game game = resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
                    if (game.gameKind.equalsIgnoreCase("Farkle")) {
                        Intent farkleGameIntent = new Intent(PlayerProfileActivity.this, FarkleGameActivity.class);
                        // The whole result bundle, not just the Game, is passed under the game
                        // extra key to the game activity.
                        farkleGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(farkleGameIntent);
                    } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
                        Intent yatzyGameIntent = new Intent(PlayerProfileActivity.this, YatzyGameActivity.class);
                        yatzyGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(yatzyGameIntent);
                    } else if (game.gameKind.equalsIgnoreCase("Pig")) {
                        Intent pigGameIntent = new Intent(PlayerProfileActivity.this, PigGameActivity.class);
                        pigGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(pigGameIntent);
                    } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
                        Intent toyGameIntent = new Intent(PlayerProfileActivity.this, TalnorioGameActivity.class);
                        toyGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(toyGameIntent);
                    } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
                        Intent yahtzyGameIntent = new Intent(PlayerProfileActivity.this, OneFourTwentyFourGameActivity.class);
                        yahtzyGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(yahtzyGameIntent);
                    }else if (game.gameKind.equalsIgnoreCase("Threes")) {
                        Intent threesGameIntent = new Intent(PlayerProfileActivity.this, ThreesGameActivity.class);
                        threesGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(threesGameIntent);
                    }
                    // The profile closes after a created game is handled, even if the game kind
                    // matched none of the six activities.
                    finish();
                }
                break;
        }
        // Clears any remaining record of the request so onResume will not replay it.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        progressDialog.dismiss();
    }

}
