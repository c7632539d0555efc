/*
 * Drives the signed-in home screen of a dice game app. It restores the stored session, asks the
 * game server for the player's game list through DataDroid requests, and shows the result in a
 * pull-to-refresh list whose row layout is chosen per game by a view type. Replies arrive in
 * onRequestFinished and its error siblings, which route each reply by request type, drop it from
 * the shared pendingRequests list, and then update the shared application object, the adapter or a
 * dialog. Alongside this, it signs the user into Firebase for push tokens, chat notifications,
 * daily awards and renewal dates, reads purchase state from RevenueCat to set ownership flags, and
 * loads Google Mobile Ads rewarded videos whose reward is claimed through the server. Lifecycle
 * methods detach and reattach the request listener, the local notification receiver and polling
 * callbacks, and onCreate must run initSession before initViews because the views read the
 * application object and adapter that initSession sets up.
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kedzie.drawer.DragLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.AwardRecord;
import com.zalvito.fenrevo.data.model.Event;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.GameUser;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.UnlRecord;
import com.zalvito.fenrevo.data.model.User;

import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;
import app.dice.helpers.SoundHelper;

import images.ResourceImageSize;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import requests.GameRequests;

import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * One activity serves as the DataDroid request listener, the click listener for every button and
 * row, and the pull-to-refresh callback, so clicks are routed by view id and replies by request
 * type.
 */
public class GameListActivity extends DataDroidActivity implements RequestManager.RequestListener,
		OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, EventListener {

	/**
	 * Facebook callback manager created in onCreate; onActivityResult forwards every result to it
	 * before doing its own handling.
	 */
	CallbackManager callbackManager;
	/**
	 * Main-thread handler used only for the medal-badge poll in UserStatsHolder.bindUser; onPause
	 * removes that poll from it.
	 */
	Handler handler = new Handler();

	/**
	 * The loaded rewarded video, or null while none is ready. loadRewardedAd sets it, and it is
	 * cleared when the ad closes or fails to load, so showRewardedVideo treats null as "not
	 * ready".
	 */
	private RewardedAd rewardedAd;
	/**
	 * Server user record taken from a type 99 reply and passed on to the game-kind picker.
	 */
	User user;

	/**
	 * Handler created in onCreate, after initSession and initViews. It carries the 30 second
	 * loading timeout, the delayed refresh and the award and friend dialog runnables, and the
	 * notification receiver clears all of its queued work before posting a refresh.
	 */
	Handler uiHandler;

	ImageView tipImage;

	FenreVoApplication app;
	private FirebaseAnalytics analytics;

	/**
	 * Set to the running activity in onCreate so other code can reach it statically.
	 */
	public static GameListActivity instance;

	//PullRefreshListView
	PullToRefreshListView pullToRefreshList;
	ListView gameList;
	/**
	 * Latest game list from a list reply. The adapter holds these same Game objects, so
	 * updateNudgeDate edits entries in place and the next bind shows the change.
	 */
	private ArrayList<Game> games;
	/**
	 * Queue of server events shown one dialog at a time; showNextEvent takes index 0 and removes
	 * it, and closing that dialog shows the next one.
	 */
	private ArrayList<Event> events;
	private GameAdapter adapter;
	/**
	 * Player summary from the last list reply; the stats row binds from it.
	 */
	private GameUser gameUser;

	private Dialog loadingDialog;
	private Dialog sendingDialog;
	private Dialog specialAwardDialog;
	private Dialog noAwardDialog;

	/**
	 * The nudge icon that opened the nudge dialog, kept so that a confirmed nudge can hide it.
	 */
	private View nudgeView;

	/**
	 * Shown after a connection error -1 and hidden again by the next successful list reply.
	 */
	TextView noConnectionText;

	/**
	 * Assigned by UserStatsHolder when the stats row is inflated, not in initViews.
	 */
	TextView createGameButton;

	private Dialog nudgeDialog;
	private Dialog forumDialog;
	Dialog watchVideoDialog;
	private Dialog noFriendDialog;
	private Dialog videoMessageDialog;
	private Dialog eventDialog;
	private Dialog friendDialog;
	private Dialog forumMenuDialog;
	private Dialog friendsDialog;
	private Dialog possibleMovesDialog;
	private Dialog newGameDialog;
	private Dialog eventsDialog;

	Button friendCloseButton;
	Button eventCloseButton;
	Button eventsCloseButton;
	Button possibleMovesDismissButton;
	Button okNewGameButton;

	View tipView;
	Button tipButton;

	/**
	 * Its global layout listener, added in initViews, is what triggers the first refresh.
	 */
	DragLayout drawerLayout;

	/**
	 * Join-row mode from DiceUtils.randomTier, rewritten on every JoinTournamentHolder.bind; the
	 * join click reads whatever value the latest bind left.
	 */
	int tournamentMode;

	/**
	 * Set by UserStatsHolder and null until the stats row first inflates, which is why the
	 * list-reply handler checks it.
	 */
	RelativeLayout freeGoldButton;
	TextView freeGoldText;

	/**
	 * Shared Firebase reference reassigned by claimDailyAward, loadAwardPreference and
	 * syncRenewDate; their callbacks build their own references, so the field only holds the most
	 * recent one.
	 */
	private DatabaseReference dbRef;
	private FirebaseAuth firebaseAuth;

	/**
	 * Live listener on this user's notification node, registered at most once by
	 * registerNotifListener and removed in onDestroy.
	 */
	private ValueEventListener notifListener;

	Resources resources;
	LayoutInflater inflater;
	/**
	 * Always this activity; the row holders attach it so that all their clicks reach onClick.
	 */
	View.OnClickListener clickListener;

	Animation tipAnimation;

	MediaPlayer levelUpSound;
	MediaPlayer rollingSound;
	MediaPlayer coinSound;

	/**
	 * Only the value 2 changes behaviour: handleWatchVideo then opens the rate page, and the "no"
	 * button sends a feedback email.
	 */
	int videoPromptState = 0;
	/**
	 * Number of the last tip shown; showTip raises it before use.
	 */
	int tipIndex = 0;
	/**
	 * Passed as "gameType" to the game-kind picker; the type 99 reply sets it to 1.
	 */
	private int gameType;

	/**
	 * True from initSession (stored credentials found) until a type 0 list reply arrives. While it
	 * is true, every global layout pass calls refreshGames. onResume refreshes only when it is
	 * false.
	 */
	boolean sessionReady = false;
	/**
	 * Set on connection error -1 so that the next type 17 reply can hide the no-connection text.
	 */
	boolean offline = false;
	/**
	 * True while a pull gesture waits for its refresh; dismissLoading and the timeout both end the
	 * pull animation and reset it.
	 */
	boolean pullRefreshing = false;

	/**
	 * Game id taken from the tapped nudge icon's tag, kept until the nudge dialog is answered.
	 */
	Long nudgeGameId;
	/**
	 * Text read aloud by speakRunnable.
	 */
	String speechText;

	/**
	 * Set in onCreate; preference and Firebase callbacks read it, so they rely on onCreate having
	 * finished.
	 */
	Context context;

	DisplayImageOptions imageOptions;

	/**
	 * Delay in milliseconds between medal-badge checks.
	 */
	int retryDelayMs = 3000;
	/**
	 * The current medal-badge poll, reassigned by each bindUser so that onPause can cancel the
	 * latest one.
	 */
	Runnable retryRunnable;

	/**
	 * Countdown that drives the unlimited gold label. bindUser cancels the previous one before
	 * starting another, and onDestroy cancels it.
	 */
	CountDownTimer unlimitedGoldTimer;
	/**
	 * Facebook token tracker started in onCreate; it stops itself on the first token change and is
	 * stopped again in onDestroy.
	 */
	AccessTokenTracker accessTokenTracker;

	/**
	 * Warms the image store with the bitmaps the game screens use: the nudge icon at 100 px, the
	 * six faces of the chosen dice set at both 200 and 400 px, and two images at 1000 px.
	 */
	private void preloadImages() {
		//nudge.png
		ResourceImageSize nudgeImageSize = new ResourceImageSize(R.drawable.nudge, 100, 100);
		store.preload(nudgeImageSize);

		// With no dice set chosen, falls back to the "big_" prefix, so the names below become
		// big_1 to big_6.
		if ( app.diceName == null ) {
			app.diceName = "big_";
		}

		//dice
		String dieName1 = app.diceName + "1";
		// getIdentifier returns 0 when no drawable has that name, so the prefix must match an
		// existing set of six resources.
		ResourceImageSize diceImageSize1 = new ResourceImageSize( getResources().getIdentifier( dieName1, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize1);

		String dieName2 = app.diceName + "2";
		ResourceImageSize diceImageSize2 = new ResourceImageSize( getResources().getIdentifier( dieName2, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize2);

		String dieName3 = app.diceName + "3";
		ResourceImageSize diceImageSize3 = new ResourceImageSize( getResources().getIdentifier( dieName3, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize3);

		String dieName4 = app.diceName + "4";
		ResourceImageSize diceImageSize4 = new ResourceImageSize( getResources().getIdentifier( dieName4, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize4);

		String dieName5 = app.diceName + "5";
		ResourceImageSize diceImageSize5 = new ResourceImageSize( getResources().getIdentifier( dieName5, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize5);

		String dieName6 = app.diceName + "6";
		ResourceImageSize diceImageSize6 = new ResourceImageSize( getResources().getIdentifier( dieName6, "drawable", getPackageName()), 200, 200);
		store.preload(diceImageSize6);

		// The same six faces again at 400 px; each size is a separate entry in the store.
		ResourceImageSize diceImageSize1a = new ResourceImageSize( getResources().getIdentifier( dieName1, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize1a);

		ResourceImageSize diceImageSize2a = new ResourceImageSize( getResources().getIdentifier( dieName2, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize2a);

		ResourceImageSize diceImageSize3a = new ResourceImageSize( getResources().getIdentifier( dieName3, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize3a);

		ResourceImageSize diceImageSize4a = new ResourceImageSize( getResources().getIdentifier( dieName4, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize4a);

		ResourceImageSize diceImageSize5a = new ResourceImageSize( getResources().getIdentifier( dieName5, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize5a);

		ResourceImageSize diceImageSize6a = new ResourceImageSize( getResources().getIdentifier( dieName6, "drawable", getPackageName()), 400, 400);
		store.preload(diceImageSize6a);

		//splat
		ResourceImageSize splatImageSize = new ResourceImageSize(R.drawable.splat, 1000, 1000);
		store.preload(splatImageSize);

		ResourceImageSize winImageSize = new ResourceImageSize(R.drawable.big_pig, 1000, 1000);
		store.preload(winImageSize);
	}

	/**
	 * Rebuilds the session from default shared preferences into the shared application object and
	 * picks the start path. With a stored username, password, non-zero user id and session id, it
	 * signs into Firebase and RevenueCat and asks for user info. Otherwise it opens the logon
	 * screen and finishes. Images are preloaded in both cases.
	 */
	private void initSession() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		resources = getResources();
		inflater = getLayoutInflater();
		// The adapter must exist before initViews attaches it to the list.
		adapter = new GameAdapter(this);
		clickListener = this;
		app = (FenreVoApplication) getApplication();
		// A missing id reads as 0, which the check below treats as signed out.
		app.userId = preferences.getLong("userID", 0);
		app.username = preferences.getString("username", null);
		app.password = preferences.getString("password", null);
		app.email = preferences.getString("email", "xx@yyy.com");
		app.country = preferences.getString("country", "XX");
		app.soundOn = preferences.getBoolean("isSoundOn", true);
		app.notificationSoundOn = preferences.getBoolean("isNotificationSoundOn", true);
		app.farkleSplatOn = preferences.getBoolean("isFarkleSplatOn", true);
		app.pigSquealOn = preferences.getBoolean("isPigSquealOn", true);
		app.bonusGamesOn = preferences.getBoolean("isBonusGamesOn", true);
		app.tweetLosersNameOn = preferences.getBoolean("isTweetLosersNameOn", true);
		app.voHintsOn = preferences.getBoolean("isVOHintsOn", true);
		app.voDiceOn = preferences.getBoolean("isVODiceOn", true);
		app.goldVideoPromptOn = preferences
				.getBoolean("isGoldVideoPromptOn", true);
		String sessionID = preferences.getString("sessionID", null);

		// Shared options for avatar loading: memory and disk caching, the generic avatar for an
		// empty URI or a failed load, and 10 px rounded corners.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.generic_user)
				.showImageOnFail(R.drawable.generic_user)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		FrameLayout avatarHolder;
		avatarHolder = new FrameLayout(this);

		// app.displayName holds the avatar URL built from the user id; bindUser and
		// updateUserProfile read it as the picture URL.
		if (app.userId != null && app.userId != 0)
			app.displayName = String
					.format("https://dice-services.example/services/user/nosec/%1$d/avatar",
							app.userId);

		/** Without stored credentials and session, go to the logon screen **/
		if (app.username == null || app.password == null || app.userId == 0
				|| sessionID == null) {
			// finish() does not end onCreate, so initViews and the rest of onCreate still run
			// after this branch.
			app.chatEnabled = true;
			startActivity(new Intent(this, LogonActivity.class));
			finish();
		} else {
			// Starts the asynchronous Firebase sign-in; its success path registers the push token
			// and the notification listener.
			signInFirebase();
			// Lets the layout listener added in initViews start the first game-list refresh.
			sessionReady = true;

			// Links RevenueCat purchases to the game user id; the callbacks only log or do
			// nothing.
			Purchases.getSharedInstance().logIn(app.userId.toString(), new LogInCallback() {
				@Override
				public void onReceived(@NotNull CustomerInfo customerInfo, boolean b) {
					System.out.println("Purchases logged in");

				}

				@Override
				public void onError(@NotNull PurchasesError purchasesError) {

				}
			});

			// Queues a request whose reply is routed by onRequestFinished.
			fetchUserInfo();
		}
	
		preloadImages();
	}

	/**
	 * Binds the list, the pull-to-refresh callback and the reusable dialogs. Several dialogs share
	 * the vertical progress layout and differ only in their text. The event and friend dialogs
	 * hide their close button because timed runnables close them.
	 */
	private void initViews(Bundle savedInstanceState) {
		drawerLayout = (DragLayout) findViewById(R.id.drawer_layout);

		// Fires on every layout pass of the drawer, not just once. The pending-request check in
		// refreshGames stops duplicate requests, and once a list reply sets sessionReady to false,
		// layout passes no longer refresh.
		drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (sessionReady)
							refreshGames();
					}
				});

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pullToRefreshList.setOnRefreshListener(this);
		gameList = pullToRefreshList.getRefreshableView();
		gameList.setAdapter(adapter);

		// The back key and outside touches cannot cancel this dialog; only dismissLoading or
		// timeoutRunnable close it.
		loadingDialog = new Dialog(this);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingDialog.setContentView(R.layout.dialog_vert_progressbar);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		TextView loadingText = (TextView) loadingDialog
				.findViewById(R.id.sending_text);
		loadingText.setTypeface(app.fontGrobold);

		// Shown while a nudge is being sent and closed by the type 21 handlers.
		sendingDialog = new Dialog(this);
		sendingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sendingDialog.setContentView(R.layout.dialog_vert_progressbar);
		TextView sendingText = (TextView) sendingDialog
				.findViewById(R.id.sending_text);
		sendingText.setTypeface(app.fontGrobold);
		sendingText.setText(R.string.sending);

		specialAwardDialog = new Dialog(this);
		specialAwardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		specialAwardDialog.setContentView(R.layout.dialog_vert_progressbar);
		TextView awardText = (TextView) specialAwardDialog
				.findViewById(R.id.sending_text);
		awardText.setTypeface(app.fontGrobold);
		awardText.setText(R.string.special_award);

		eventDialog = new Dialog(this);
		eventDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		eventDialog.setContentView(R.layout.dialog_event);
		TextView eventText = (TextView) eventDialog
				.findViewById(R.id.event_text);
		eventText.setTypeface(app.fontGrobold);
		eventText.setText(R.string.did_award);

		eventCloseButton = (Button) eventDialog.findViewById(R.id.event_close);
		eventCloseButton.setVisibility(View.GONE);

		ImageView eventImage = (ImageView) eventDialog
				.findViewById(R.id.event_image);
		eventImage.setImageResource(R.drawable.big_pig);

		noAwardDialog = new Dialog(this);
		noAwardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		noAwardDialog.setContentView(R.layout.dialog_vert_progressbar);
		TextView noAwardText = (TextView) noAwardDialog
				.findViewById(R.id.sending_text);
		noAwardText.setTypeface(app.fontGrobold);
		noAwardText.setText(R.string.no_award);

		noConnectionText = (TextView) findViewById(R.id.no_connection_text);

		friendDialog = new Dialog(this);
		friendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		friendDialog.setContentView(R.layout.dialog_event);
		TextView friendText = (TextView) friendDialog
				.findViewById(R.id.event_text);
		friendText.setTypeface(app.fontGrobold);
		friendText.setText(R.string.message_now_friends);

		friendCloseButton = (Button) friendDialog.findViewById(R.id.event_close);
		friendCloseButton.setVisibility(View.GONE);

		ImageView friendImage = (ImageView) friendDialog
				.findViewById(R.id.event_image);
		friendImage.setImageResource(R.drawable.big_pig);

		tipButton = (Button) findViewById(R.id.tipButton);
		tipButton.setOnClickListener(this);
		tipButton.setTypeface(app.fontGrobold);
		tipImage = (ImageView) findViewById(R.id.tipImage);
		tipView = findViewById(R.id.tipView);
		// Played on the tip view each time showTip reveals it.
		tipAnimation = AnimationUtils.loadAnimation(this,
				R.anim.farkle_dice_roll_animation1);
	}
	
	/**
	 * Shows the sending dialog, queues the nudge request, and stamps the local game so its nudge
	 * icon stays hidden until eight hours pass.
	 */
	private void sendNudge(long gameId) {
		sendingDialog.show();
		Request nudgeRequest = GameRequests.nudge(gameId);
		// The game id is also stored on the request under "gameID".
		nudgeRequest.put("gameID", gameId);
		requestManager.execute(nudgeRequest, this);
		pendingRequests.add(nudgeRequest);
		// Runs right after queuing, not on success, so the icon hides even if the request later
		// fails.
		updateNudgeDate(gameId);
	}

	/**
	 * Opens the activity for a game, chosen first by mode and then by gameKind, compared
	 * case-insensitively. A game that is not practice and has no tournament name is online; any
	 * tournament name means a tournament screen; a practice game with no opponent name is local
	 * play; any other practice game is against the computer. The whole reply bundle is passed
	 * under the game extra key. For example, practiceGame true, theirUsername "Bot" and kind "pig"
	 * opens PigGameComputerActivity. An unknown kind shows the new-game dialog only in the online
	 * branch; the other branches do nothing.
	 */
	private void openGame(Bundle extras, Game selectedGame) {
		if (!selectedGame.practiceGame && selectedGame.tournamentName == null) {
			// Regular game against another player
			if (selectedGame.gameKind.equalsIgnoreCase("Farkle")) {
				Intent farkleGameIntent = new Intent(this,
						FarkleGameActivity.class);
				farkleGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(farkleGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Yatzy")) {
				Intent yatzyGameIntent = new Intent(this,
						YatzyGameActivity.class);
				yatzyGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(yatzyGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Pig")) {
				Intent pigGameIntent = new Intent(this,
						PigGameActivity.class);
				pigGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(pigGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Talnorio")) {
				Intent talnorioGameIntent = new Intent(this,
						TalnorioGameActivity.class);
				talnorioGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(talnorioGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Threes")) {
				Intent threesGameIntent = new Intent(this,
						ThreesGameActivity.class);
				threesGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(threesGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("1-4-24")) {
				Intent oneFourTwentyFourGameIntent = new Intent(this,
						OneFourTwentyFourGameActivity.class);
				oneFourTwentyFourGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(oneFourTwentyFourGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else {
				showNewGameDialog();
			}
		} else if (selectedGame.tournamentName != null) {
			if (selectedGame.gameKind.equalsIgnoreCase("Farkle")) {
				Intent farkleTournIntent = new Intent(this,
						FarkleTournamentActivity.class);
				farkleTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(farkleTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Yatzy")) {
				Intent yatzyTournIntent = new Intent(this,
						YatzyTournamentActivity.class);
				yatzyTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(yatzyTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Pig")) {
				Intent pigTournIntent = new Intent(this,
						PigTournamentActivity.class);
				pigTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(pigTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Talnorio")) {
				Intent talnorioTournIntent = new Intent(this,
						TalnorioTournamentActivity.class);
				talnorioTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(talnorioTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Threes")) {
				Intent threesTournIntent = new Intent(this,
						ThreesTournamentActivity.class);
				threesTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(threesTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("1-4-24")) {
				Intent oneFourTwentyFourTournIntent = new Intent(this,
						OneFourTwentyFourTournamentActivity.class);
				oneFourTwentyFourTournIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(oneFourTwentyFourTournIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);

			}
		}
		// Practice game without an opponent name: local play
		else if (selectedGame.practiceGame && selectedGame.theirUsername == null) {
			if (selectedGame.gameKind.equalsIgnoreCase("Farkle")) {
				Intent farkleGameIntent = new Intent(this,
						FarkleGameLocalActivity.class);
				farkleGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(farkleGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Yatzy")) {
				Intent yatzyGameIntent = new Intent(this,
						YatzyGameLocalActivity.class);
				yatzyGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(yatzyGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Pig")) {
				// pig
				Intent pigGameIntent = new Intent(this,
						PigGameLocalActivity.class);
				pigGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(pigGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Talnorio")) {
				// talnorio
				Intent talnorioGameIntent = new Intent(this,
						TalnorioGameLocalActivity.class);
				talnorioGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(talnorioGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Threes")) {
				Intent threesGameIntent = new Intent(this,
						ThreesGameLocalActivity.class);
				threesGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(threesGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("1-4-24")) {
				Intent oneFourTwentyFourGameIntent = new Intent(this,
						OneFourTwentyFourGameLocalActivity.class);
				oneFourTwentyFourGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(oneFourTwentyFourGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);

			}
		} else {
			// Practice game against the computer
			if (selectedGame.gameKind.equalsIgnoreCase("Pig")) {
				Intent pigGameIntent = new Intent(this,
						PigGameComputerActivity.class);
				pigGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(pigGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Farkle")) {
				Intent farkleGameIntent = new Intent(this,
						FarkleGameComputerActivity.class);
				farkleGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(farkleGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("1-4-24")) {
				Intent oneFourTwentyFourGameComputerIntent = new Intent(
						this, OneFourTwentyFourGameComputerActivity.class);
				oneFourTwentyFourGameComputerIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(oneFourTwentyFourGameComputerIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Threes")) {
				Intent threesGameComputerIntent = new Intent(this,
						ThreesGameComputerActivity.class);
				threesGameComputerIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(threesGameComputerIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else if (selectedGame.gameKind.equalsIgnoreCase("Yatzy")) {
				Intent yatzyGameIntent = new Intent(this,
						YatzyGameComputerActivity.class);
				yatzyGameIntent.putExtra(
						"com.zalvito.fenrevo.data.extra.game", extras);
				startActivity(yatzyGameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			}
		}
	}

	/**
	 * The first call only explains the video offer: it shows the message dialog and records
	 * "vidMsg" as YES, so the video plays from the second tap on.
	 */
	private void claimFreeGold() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String vidMesgPreference = preferences.getString("vidMsg", "NO");
		if (vidMesgPreference.equalsIgnoreCase("YES"))
			showRewardedVideo();
		else {
			videoMessageDialog = new Dialog(this);
			videoMessageDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			videoMessageDialog.setContentView(R.layout.dialog_video_message);
			videoMessageDialog.getWindow().setLayout(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			TextView videoMessage = (TextView) videoMessageDialog
					.findViewById(R.id.video_message_text);
			videoMessage.setTypeface(app.fontGrobold);
			Button videoMessageButton = (Button) videoMessageDialog
					.findViewById(R.id.yes_video_button);
			videoMessageButton.setTypeface(app.fontGrobold);
			videoMessageButton.setOnClickListener(this);
			videoMessageDialog.show();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("vidMsg", "YES");
			// commit writes synchronously, so the flag is stored before the dialog can be
			// answered.
			editor.commit();
		}
	}

	/**
	 * Runs on every resume and does nothing unless Chat SDK reports a login in this session. When
	 * logged in, it rebuilds the social lists, and it writes the cross-reference and name-search
	 * records once per install, guarded by the "user_checked" preference.
	 */
	private void syncChatUser() {
		if (ChatSDK.auth().isAuthenticatedThisSession()) {
			System.out.println("ChatSDK: isAuthenticatedThisSession Yes");
			syncSocialRelationships();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPreferences != null && !sharedPreferences.getBoolean("user_checked", false)) {
				ChatFirebaseHelper chatFirebaseHelper = new ChatFirebaseHelper();
				chatFirebaseHelper.ensureUserXref(app.userId.toString());
				chatFirebaseHelper.saveNameSearch(app.userId.toString(), app.username);
				//Set Shared Preferences key so code isn't run again
				sharedPreferences.edit().putBoolean("user_checked", true).apply();
			}
		} else {
			System.out.println("ChatSDK: isAuthenticatedThisSession No");
		}
	}

	/**
	 * Called after a Firebase sign-in or account creation succeeds. It attaches the notification
	 * listener, refreshes the two award amounts, and stores the device's FCM token as a
	 * true-valued key under FCMTokens/userId, writing only when that key is absent. A failed token
	 * fetch is only logged.
	 */
	private void registerFcmToken() {
		registerNotifListener();
		loadAwardPreference("pDWTournAward");
		loadAwardPreference("pDWPlayAward");
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w("ChatSDK", "Fetching FCM token failed", task.getException());
					return;
				}
				String token = task.getResult();
				String userId = app.userId.toString();
				DatabaseReference tokenRef = FirebaseDatabase.getInstance().getReference("FCMTokens").child(userId);
				tokenRef.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {
						// The token itself is the child key, so one user can have several device
						// tokens side by side.
						if (!snapshot.hasChild(token)) {
							tokenRef.child(token).setValue(true);
							System.out.println("ChatSDK Notifications: token added");
						} else {
							System.out.println("ChatSDK Notifications: token exists");
						}
					}

					@Override
					public void onCancelled(DatabaseError error) {
					}
				});
			}
		});
	}

	/**
	 * Reports the rating to the server with the stored user id and version code, then opens one of
	 * two store pages picked by a build flag. The request goes out before the page opens, whether
	 * or not the user rates.
	 */
	private void openRatePage() {
		Request RateGameRequest = GameRequests
				.rateGame(String.valueOf(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getLong("userID", 0)),
						String.valueOf(getAppVersionCode()));
		requestManager.execute(RateGameRequest, this);
		pendingRequests.add(RateGameRequest);
		if (app.amazonBuild)
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse("http://www.amazon.com/gp/mas/dl/android?p=com.zalvito.fenrevo")));
		else
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse("https://l.facebook.com/l.php?u=https%3A%2F%2Ffb.me%2FAPP_LINK_ID&h=LINK_HASH")));
	}

	/**
	 * Asks the server for one game. The isRematch flag rides on the request so that the type 9
	 * reply can either open the game or start a rematch.
	 */
	private void requestGame(long gameId, boolean isRematch) {
		Request requestMoreRollsRequest = GameRequests.getGame(gameId);
		requestMoreRollsRequest.put("isRematch", isRematch);
		requestManager.execute(requestMoreRollsRequest, this);
		pendingRequests.add(requestMoreRollsRequest);
	}

	/**
	 * Opens the share chooser with a plain-text feedback mail whose body lists account and device
	 * details, one "key = value" line each. The "user id2" line carries app.notificationFlags, the
	 * level computed from the ranking.
	 */
	private void sendFeedbackEmail() {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String sendTo = "support@dice-support.example";
		String emailSubject = "Dice World Feedback - Droid";
		String URL = "username = " + preferences.getString("username", "n/a")
				+ "\n";
		URL += "user id = " + app.userId + "\n";
		URL += "country = " + app.country + "\n";
		URL += "build = " + getAppVersionCode() + "\n";
		URL += "user id2 = " + app.notificationFlags + "\n";
		URL += "OS Version = " + android.os.Build.VERSION.RELEASE + "\n";
		URL += "Brand = " + Build.BRAND+ "\n";
		URL += "Model = " + Build.MODEL+ "\n";
		URL += "TalkBack = " + app.talkBackOn+ "\n\n";
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { sendTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, URL);
		startActivity(Intent.createChooser(emailIntent, ""));

	}

	/**
	 * Opens the game-kind picker for a result with request code 3.
	 */
	private void openGameKindPicker() {
		Intent selectGameKindIntent = new Intent(this,
				SelectGameKindActivity.class);
		selectGameKindIntent.putExtra("gameType", gameType);
		selectGameKindIntent.putExtra("user", user);
		startActivityForResult(selectGameKindIntent, 3);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Picks the avatar border drawable by game kind, case-insensitively; unknown kinds get the
	 * green border.
	 */
	private void setAvatarBorder(ImageView avatarImageView, String gameKind) {
		if (gameKind.equalsIgnoreCase("Farkle")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_farkle);
		} else if (gameKind.equalsIgnoreCase("Pig")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_pig);
		} else if (gameKind.equalsIgnoreCase("Yatzy")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_yatzy);
		} else if (gameKind.equalsIgnoreCase("Talnorio")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_talnorio);
		} else if (gameKind.equalsIgnoreCase("Threes")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_threes);
		} else if (gameKind.equalsIgnoreCase("1-4-24")) {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_onefourtwentyfour);
		} else {
			avatarImageView
					.setBackgroundResource(R.drawable.avatar_boarder_green);
		}
	}
	
	/**
	 * Plays the loaded rewarded video and claims its reward amount as gold through the server.
	 * With no ad loaded, it shows the "no videos" message and starts a load; when that load
	 * finishes, the ad is kept for the next tap.
	 */
	private void showRewardedVideo() {
		if (rewardedAd != null) {
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem reward) {
					Log.d("GameListActivity", "The user earned the reward amount of - " +
							reward.getAmount());
					Log.d("GameListActivity", "The user earned the reward type of - " +
							reward.getType());
					claimVideoReward(Integer.toString(reward.getAmount()));
				}
			});
		} else {
			Log.d("GameListActivity", "The rewarded ad wasn't ready yet.");
			showMessageDialog("video");
			loadRewardedAd();
		}
	}
	
	/**
	 * Builds a new dismissible message dialog on each call. The known keys "tourn", "video",
	 * "rate", "forum", "forum_10", "error", "awardplay", "awardreferral" and "awardtourn" select
	 * string resources. Any other text is shown as the message itself, with a congratulations
	 * title and the level-up sound, which is how level-up titles appear. Nothing is shown once the
	 * activity is finishing.
	 */
	private void showMessageDialog(String message) {
    	if(!GameListActivity.this.isFinishing()) {
	    	possibleMovesDialog = new Dialog(this);
			possibleMovesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
	    	possibleMovesDismissButton = (Button) possibleMovesDialog
					.findViewById(R.id.possible_moves_dismiss_button);
	    	possibleMovesDismissButton.setOnClickListener(this);
	    	possibleMovesDismissButton.setTypeface(app.fontGrobold);
	    	TextView messageContent = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_message);
			messageContent.setTypeface(app.fontGrobold);
			TextView messageTitle = (TextView) possibleMovesDialog.findViewById(R.id.possible_moves_title);
			messageTitle.setTypeface(app.fontGrobold);

		 	if (message.equalsIgnoreCase("tourn"))
		 	{
				messageContent.setText(resources.getString(R.string.message_tourn_coming_soon));
				messageTitle.setText(resources.getString(R.string.title_coming_soon));
		 	}
			else if (message.equalsIgnoreCase("video"))
			{
				messageContent.setText(resources.getString(R.string.message_no_videos));
				messageTitle.setText(resources.getString(R.string.title_no_videos));
			}
			else if (message.equalsIgnoreCase("rate"))
			{
				messageContent.setText(resources.getString(R.string.message_rate_game_already));
				messageTitle.setText(resources.getString(R.string.title_already_rated));
			}
			else if (message.equalsIgnoreCase("forum"))
			{
				messageContent.setText(resources.getString(R.string.message_forum_level));
				messageTitle.setText("");
			}
			else if (message.equalsIgnoreCase("forum_10"))
			{
				messageContent.setText(resources.getString(R.string.message_forum_level_10));
				messageTitle.setText("");
			}
			else if (message.equalsIgnoreCase("error"))
			{
				messageContent.setText(resources.getString(R.string.alert_error_desc));
				messageTitle.setText(resources.getString(R.string.alert_error_title));
			}
			else if (message.equalsIgnoreCase("awardplay"))
			{
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The play award amount comes from the "pDWPlayAward" preference that
				// loadAwardPreference fills; until it is loaded, the text uses 5.
				messageContent.setText(String.format(getResources().getString(R.string.award_play), sharedPreferences.getString("pDWPlayAward", "5")));
				messageTitle.setText(resources.getString(R.string.award_title));
			}
			else if (message.equalsIgnoreCase("awardreferral"))
			{
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				messageContent.setText(String.format(getResources().getString(R.string.award_referral)));
				messageTitle.setText(resources.getString(R.string.award_title));
			}
			else if (message.equalsIgnoreCase("awardtourn"))
			{
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The tournament award amount works the same way, from "pDWTournAward", with a
				// default of 10.
				messageContent.setText(String.format(getResources().getString(R.string.award_tourn), sharedPreferences.getString("pDWTournAward","10")));
				messageTitle.setText(resources.getString(R.string.award_title));
			}
			else {
				messageContent.setText(message);
				messageContent.setTextSize(18);
				messageTitle.setText(resources.getString(R.string.congrats));
				if (app.soundOn)
					levelUpSound.start();
			}
			possibleMovesDialog.show();
    	}
    	
    }
	
	/**
	 * New-game dialog shown when an online game has an unrecognised kind; its OK button only
	 * closes it.
	 */
	protected void showNewGameDialog() {
		newGameDialog = new Dialog(this);
		newGameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		newGameDialog.setContentView(R.layout.dialog_new_game);
		newGameDialog.getWindow().setLayout(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView titleText = (TextView) newGameDialog
				.findViewById(R.id.new_game_title_text);
		titleText.setTypeface(app.fontGrobold);
		TextView newGameText = (TextView) newGameDialog
				.findViewById(R.id.new_game_text);
		newGameText.setTypeface(app.fontGrobold);
		okNewGameButton = (Button) newGameDialog
				.findViewById(R.id.ok_new_game_button);
		okNewGameButton.setTypeface(app.fontGrobold);
		okNewGameButton.setOnClickListener(this);
		newGameDialog.show();
	}
	
	/**
	 * Shows the first queued event and removes it. Its close button calls this again, so events
	 * appear one after another until the list is empty.
	 */
	private void showNextEvent() {
    	
    	if(events != null && !events.isEmpty()) {
	    	eventsDialog = new Dialog(this);
			eventsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			eventsDialog.setContentView(R.layout.dialog_event);
			eventsCloseButton = (Button) eventsDialog
					.findViewById(R.id.event_close);
			eventsCloseButton.setOnClickListener(this);
			eventsCloseButton.setTypeface(app.fontGrobold);
			TextView eventsMessageText = (TextView) eventsDialog.findViewById(R.id.event_text);
			eventsMessageText.setTypeface(app.fontGrobold);
			ImageView eventImage = (ImageView) eventsDialog.findViewById(R.id.event_image);
			Event nextEvent = (Event) events.get(0);
			
			if(nextEvent.type.equalsIgnoreCase("bday")){
				String eventString = String.format(getResources().getString(R.string.event_birthday),nextEvent.value);
				String eventPost = String.format(getResources().getString(R.string.event_birthday_post),nextEvent.value);
				eventsMessageText.setText(eventString);
				eventImage.setImageResource(R.drawable.bday_cake);
				shareEvent("cake",eventPost);
				
			}else if(nextEvent.type.equalsIgnoreCase("tournwin")){
				// A tournament win value has four comma-separated fields: score, round count, game
				// kind and medal. For "1200,5,Farkle,gold" the text is formatted with gold, Farkle
				// and 1200, and the gold medal image is shown. A value with fewer than four fields
				// throws here.
				String[] tournMessage =  nextEvent.value.split(",");
				String score = tournMessage[0];
				String roundCount = tournMessage[1];
				String gameKind = tournMessage[2];
				String medalType = tournMessage[3];
				
				String eventString = String.format(getResources().getString(R.string.event_tournament),medalType,gameKind,score);
				String eventPost = String.format(getResources().getString(R.string.event_tournament_post),medalType,gameKind,score);
				eventsMessageText.setText(eventString);
				if(medalType.equalsIgnoreCase("gold")){
					eventImage.setImageResource(R.drawable.gold_medal);
				}else if(medalType.equalsIgnoreCase("silver")){
					eventImage.setImageResource(R.drawable.silver_medal);
				}else if(medalType.equalsIgnoreCase("bronze")){
					eventImage.setImageResource(R.drawable.bronze_medal);
				}
				shareEvent(medalType,eventPost);
				
			}else if(nextEvent.type.equalsIgnoreCase("wback")){
				String eventString = String.format(getResources().getString(R.string.event_welcomeback),nextEvent.value);
				eventsMessageText.setText(eventString);						
				eventImage.setImageResource(R.drawable.balloons);			
			}
			eventsDialog.show();
			events.remove(nextEvent);
		}	
	}

	private void shareEvent(String medalType, final String eventPost) {
	}

	/**
	 * Advances to the next tip and shows it with the roll animation. Seven calls take tipIndex
	 * from 1 to 7 and load drawables "tip1" to "tip7"; from the eighth call on, the tip only
	 * hides.
	 */
	private void showTip() {
		hideTip();
		tipIndex++;
		if (tipIndex < 8) {
			String TIP = "tip";
			int tipNumber = tipIndex;
			TIP = TIP + String.valueOf(tipNumber);
			tipImage.setImageResource(getResources().getIdentifier(TIP,
					"drawable", getPackageName()));
			tipView.setVisibility(View.VISIBLE);
			tipView.startAnimation(tipAnimation);
		}
	}

	/**
	 * Builds a new game against the same opponent. Kind, opponent identity, bonus and friends
	 * flags are copied, the local player's identity comes from the application object, status
	 * starts as "NEW" with round 1, and the create request is queued.
	 */
	private void createRematch(Game rematchGame) {
		Game theirRematch = new Game();
		theirRematch.gameKind = rematchGame.gameKind;
		theirRematch.myUserID = app.userId;
		theirRematch.myUsername = app.username;
		theirRematch.myFacebookUser = app.facebookUser;
		theirRematch.myCountry = app.country;
		theirRematch.theirUsername = rematchGame.theirUsername;
		theirRematch.theirUserID = rematchGame.theirUserID;
		theirRematch.theirFacebookUser = rematchGame.theirFacebookUser;
		theirRematch.theirCountry = rematchGame.theirCountry;
		theirRematch.bonusGame = rematchGame.bonusGame;
		theirRematch.status = "NEW";
		theirRematch.roundCount = 1L;
		theirRematch.friends = rematchGame.friends;
		Request createGameRequest = GameRequests.createGame(theirRematch);
		requestManager.execute(createGameRequest, this);
		pendingRequests.add(createGameRequest);
	}

	/**
	 * Sets the matching game's lastNudgeDate to now. bindGame shows the nudge icon only when that
	 * date is more than eight hours old, so the icon stays hidden for the next eight hours. An id
	 * not in the list changes nothing.
	 */
	private void updateNudgeDate(long gameId) {
		// Get current time in milliseconds
		long systemTime = new Date().getTime();
		for (Game game : games) {
			// find game and update the last nudge time
			if (gameId == game.gameID) {
				game.lastNudgeDate = systemTime;
				break;
			}
		}
	}
	
	/**
	 * Sends the earned gold amount to the server for the stored user id. The type 96 reply adds
	 * the returned gold locally and schedules a refresh. Both rewarded videos and daily awards use
	 * this.
	 */
	private void claimVideoReward(String goldEarned) {
		// Send the earned gold to the server
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		long userID = preferences.getLong("userID", 0);
		Request claimVideoRewardRequest = GameRequests.claimReward(String.valueOf(userID), goldEarned);
		requestManager.execute(claimVideoRewardRequest, this);
		pendingRequests.add(claimVideoRewardRequest);
	}

	private void hideTip() {
		// INVISIBLE keeps the tip's layout space, so the list does not shift.
		tipView.setVisibility(View.INVISIBLE);
		tipView.clearAnimation();
	}

	/**
	 * Ends any loading state: it cancels the pending 30 second timeout, closes the loading dialog
	 * if it is showing, and finishes a pull-to-refresh gesture.
	 */
	private void dismissLoading() {
		uiHandler.removeCallbacks(timeoutRunnable);
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		if (pullRefreshing) {
			pullRefreshing = false;
			pullToRefreshList.onRefreshComplete();
		}
	}

	private void handleWatchVideo() {
		if (videoPromptState == 2)
			openRatePage();
	}

	/**
	 * Closes a dialog and swallows any exception, such as a null dialog or a window that is
	 * already gone.
	 */
	private void dismissQuietly(Dialog targetDialog) {
		try {
			targetDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a fresh logon with the stored username and password; it is issued when a type 0
	 * request comes back with 401.
	 */
	private void logon() {
		Logon logon = new Logon();
		logon.username = app.username;
		logon.password = app.password;
		logon.appID = "200";
		logon.deviceType = "Android";
		logon.deviceVersion = android.os.Build.VERSION.RELEASE;
		logon.notificationToken = "(null)";
		final Request requestLogon = GameRequests.logon(logon);
		requestManager.execute(requestLogon, this);
		pendingRequests.add(requestLogon);
	}

	/**
	 * Creates the Firebase account that signInFirebase could not sign into, using the same email
	 * and password derived from the user id. On success it continues with registerFcmToken; on
	 * failure nothing more happens.
	 */
	private void createFirebaseUser() {
		String a11yUsername = "DW" + app.userId + "@accounts.example";
		String a11yPassword = app.userId.toString();
		firebaseAuth.createUserWithEmailAndPassword(a11yUsername, a11yPassword).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (task.isSuccessful()) {
					System.out.println("ChatSDK: firebase user created");
					registerFcmToken();
				}
			}
		});
	}

	/**
	 * Signs into Firebase with an email and password derived from the user id: for user 42 the
	 * email is "DW42" plus the fixed domain and the password is "42". Any failure falls back to
	 * creating that account.
	 */
	private void signInFirebase() {
		firebaseAuth = FirebaseAuth.getInstance();
		String a11yUsername = "DW" + app.userId + "@accounts.example";
		String a11yPassword = app.userId.toString();
		firebaseAuth.signInWithEmailAndPassword(a11yUsername, a11yPassword).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (task.isSuccessful()) {
					System.out.println("ChatSDK: firebase logged in");
					registerFcmToken();
				} else {
					createFirebaseUser();
				}
			}
		});
	}

	/**
	 * refreshGames wrapped as a Runnable so it can be posted to and removed from uiHandler.
	 */
	private final Runnable refreshRunnable = () -> refreshGames();

	/**
	 * Starts a game-list request unless an equal one is already in pendingRequests, and shows the
	 * loading dialog with a 30 second timeout. It then refreshes purchase state from RevenueCat.
	 * The two replies arrive asynchronously and independently.
	 */
	private void refreshGames() {
		Request _gameListRequest = GameRequests.gameList();
		if (!pendingRequests.contains(_gameListRequest)) {
			// Show Loading Screen!
			try {
				// show() can throw when the window is gone; the try lets the request still go out.
				loadingDialog.show();
				uiHandler.postDelayed(timeoutRunnable, 30000);
			} catch (Exception e) {
			}
			requestManager.execute(_gameListRequest, this);
			pendingRequests.add(_gameListRequest);

			// The entitlement result sets all fifteen ownership flags together: true when
			// "unlimitedRolls" is active, false otherwise. The product loop below then turns
			// single flags back on, so an individual purchase survives a lapsed entitlement.
			Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
				@Override
				public void onReceived(CustomerInfo customerInfo) {
					// access latest customerInfo
					Boolean flag = true;
					if (customerInfo.getEntitlements().get("unlimitedRolls") != null && customerInfo.getEntitlements().get("unlimitedRolls").isActive()) {
                        app.musicOn = flag;
                        app.adFree = flag;
                        app.hintsShown = flag;
                        app.onlineMode = flag;
                        app.offlineMode = flag;
                        app.vibrationOn = flag;
                        app.facebookLogin = flag;
                        app.debugMode = flag;
                        app.premiumUser = flag;
                        app.tutorialDone = flag;
                        app.rated = flag;
                        app.lastUserSeen = flag;
                        app.resumeAfterAd = flag;
                        app.blackWidowOwned = flag;
                        app.adsLoaded = flag;

					} else
					{
						flag = false;
                        app.musicOn = flag;
                        app.adFree = flag;
                        app.hintsShown = flag;
                        app.onlineMode = flag;
                        app.offlineMode = flag;
                        app.vibrationOn = flag;
                        app.facebookLogin = flag;
                        app.debugMode = flag;
                        app.premiumUser = flag;
                        app.tutorialDone = flag;
                        app.rated = flag;
                        app.lastUserSeen = flag;
                        app.resumeAfterAd = flag;
                        app.blackWidowOwned = flag;
                        app.adsLoaded = flag;
					}
					// When the entitlement has an expiration date, syncRenewDate mirrors it to
					// Firebase and preferences.
					Date expirationDate = customerInfo.getExpirationDateForEntitlement("unlimitedRolls");
					if (expirationDate != null)
					{
						GameListActivity.this.syncRenewDate(expirationDate);
					}

					// Each product id below maps to one flag and only ever sets it to true; ids
					// not listed are ignored.
					for(String sku : customerInfo.getAllPurchasedSkus()) {
						// Sync the in-app purchases on each load
						if (sku.toString().equals("zalvito.fenrevo.adfree"))
							app.adFree = true;
						if (sku.toString().equals("zalvito.fenrevo.powerpack"))
							app.hintsShown = true;
						if (sku.toString().equals("zalvito.fenrevo.hearts"))
							app.onlineMode = true;
						if (sku.toString().equals("zalvito.fenrevo.skull"))
							app.offlineMode = true;
						if (sku.toString().equals("zalvito.fenrevo.peace"))
							app.vibrationOn = true;
						if (sku.toString().equals("zalvito.fenrevo.bunny"))
							app.facebookLogin = true;
						if (sku.toString().equals("zalvito.fenrevo.cat"))
							app.debugMode = true;
						if (sku.toString().equals("zalvito.fenrevo.dog"))
							app.premiumUser = true;
						if (sku.toString().equals("zalvito.fenrevo.beer"))
							app.tutorialDone = true;
						if (sku.toString().equals("zalvito.fenrevo.wine"))
							app.rated = true;
						if (sku.toString().equals("zalvito.fenrevo.clown"))
							app.lastUserSeen = true;
						if (sku.toString().equals("zalvito.fenrevo.blackdragon"))
							app.resumeAfterAd = true;
						if (sku.toString().equals("zalvito.fenrevo.blackwidow"))
							app.blackWidowOwned = true;
						if (sku.toString().equals("zalvito.fenrevo.stats"))
							app.adsLoaded = true;
					}
				}

				@Override
				public void onError(PurchasesError purchasesError) {
				}
			});
		}
	}

	/**
	 * Queues the user-info request; onRequestFinished handles the reply.
	 */
	private void fetchUserInfo() {
		Request userInfoRequest = GameRequests.userInfo();
		requestManager.execute(userInfoRequest, this);
		pendingRequests.add(userInfoRequest);
	}

	/**
	 * Marks the refresh as started by a pull, so dismissLoading or the timeout closes the pull
	 * indicator.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pullRefreshing = true;
		refreshGames();
	}

	/**
	 * Handles a parse or data failure. Type 21 only closes the sending dialog; every other type
	 * ends the loading state and shows the generic error dialog. The request is dropped from
	 * pendingRequests in both cases.
	 */
	@Override
	public void onRequestDataError(Request request) {
		switch (request.getRequestType()) {
		case 21:
			dismissQuietly(sendingDialog);
			if (pendingRequests.contains(request))
				pendingRequests.remove(request);
			break;
		default:
			dismissLoading();
			showMessageDialog("error");
			if (pendingRequests.contains(request))
				pendingRequests.remove(request);
			break;
		}
	}

	/**
	 * Teardown: ends loading, unregisters the local receiver, pushes the profile to Chat SDK,
	 * RevenueCat and Analytics, removes the Firebase notification listener, stops the token
	 * tracker and countdown, and releases the three sound players.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
		// Sends the last values held in the application object.
		updateUserProfile();

		if (notifListener != null){
			DatabaseReference notifRef = FirebaseDatabase.getInstance().getReference("/FCMUserNotification/" + app.userId.toString());
			notifRef.removeEventListener(notifListener);
		}
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
		if (unlimitedGoldTimer != null)
			unlimitedGoldTimer.cancel();
		SoundHelper.releasePlayer(rollingSound);
		SoundHelper.releasePlayer(levelUpSound);
		SoundHelper.releasePlayer(coinSound);
	}

	/**
	 * While paused, the activity stops the medal poll and the receiver, and detaches from the
	 * request manager if requests are still running, so their callbacks do not reach a paused
	 * screen; onResume reattaches.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(retryRunnable);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notifReceiver);
		if (!pendingRequests.isEmpty())
			requestManager.removeRequestListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Reconciles pendingRequests with the request manager after a pause. Type 0 requests still
	 * running get the listener back, and finished ones are dropped. Type 1 requests either
	 * reattach or have their cached result replayed. Type 17 stays untouched. All others are
	 * dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!pendingRequests.isEmpty()) {
			for (int i = 0; i < pendingRequests.size(); i++) {
				Request request = pendingRequests.get(i);
				if (request.getRequestType() == 0) {
					if (requestManager.isRequestInProgress(request))
						requestManager.addRequestListener(this, request);
					else {
						pendingRequests.remove(request);
						// The decrement keeps the loop on the element that shifted into the freed
						// index. For [finished type 0, type 9], both are removed and the loop ends
						// with i at 0 and size 0.
						i--;
					}
				} else if (request.getRequestType() == 1) {
					if (requestManager.isRequestInProgress(request))
						requestManager.addRequestListener(this, request);
					else
						requestManager.callListenerWithCachedData(this, request);
				} else if (request.getRequestType() == 17) {
					// this request type stays in the list untouched
				} else {
					pendingRequests.remove(request);
					i--;
				}

			}
		}

		// sessionReady is false after a list reply, so resuming with a loaded list asks for a
		// fresh one; during the first start, the layout listener does this instead.
		if (!sessionReady)
			refreshGames();
			
		// Notification broadcasts are only received between onResume and onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("notif.received");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				notifReceiver, filter);
		syncChatUser();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.d("FBDroid", "onStop!");
		super.onStop();

	}

	/**
	 * Handles a connection failure. A type 0 failure ends loading and, if the request was still
	 * pending, acts on the code: 401 triggers logon, while -1 shows the no-connection text, asks
	 * for user info when the session was not marked ready, and sets offline so a later type 17
	 * reply can clear the banner. Other codes only drop the request.
	 */
	@Override
	public void onRequestConnectionError(Request request, int errorCode) {
		switch (request.getRequestType()) {
			case 0:
				dismissLoading();
				if (pendingRequests.contains(request)) {
					pendingRequests.remove(request);
					if (errorCode == 401) {
						logon();
					} else if (errorCode == -1) {
						noConnectionText.setVisibility(View.VISIBLE);
						if (!sessionReady)
							fetchUserInfo();

						sessionReady = false;
						offline = true;
					}
				}
				break;
			case 21:
				dismissQuietly(sendingDialog);
				if (pendingRequests.contains(request))
					pendingRequests.remove(request);
				break;
			default:
				dismissLoading();
				if (pendingRequests.contains(request))
					pendingRequests.remove(request);
				break;
		}
	}

	/**
	 * Routes each successful reply by request type. Most branches act only while the request is
	 * still in pendingRequests, so a reply whose request was dropped by onResume or an error
	 * handler is ignored.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		String gold;

		switch (request.getRequestType()) {
		// A type 1 success starts a new game-list refresh.
		case 1:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				refreshGames();
			}
			break;
		// Type 17 carries the player and the game list. It clears the offline banner, updates
		// gold, ad-free state and level, and refills the adapter when a list came back.
		case 17:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				if (offline) {
					noConnectionText.setVisibility(View.GONE);
					offline = false;
				}
				gameUser = resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.gameuser");
				games = resultData
						.getParcelableArrayList("com.zalvito.fenrevo.data.extra.gamelist");

				// chatEnabled becomes false when a list is present or the ranking is non-zero, and
				// true only when both are absent. When the list is null, gameUser must be non-null
				// or the ranking read throws.
				if( games != null || gameUser.rankingNumber != 0) {
					app.chatEnabled = false;
				} else {
					app.chatEnabled = true;
				}
				app.gold = gameUser.bonusRolls;
				app.adFree = gameUser.adFree;
				// notificationFlags stores the level computed from the ranking number; other code
				// compares it with thresholds such as the forum level check.
				app.notificationFlags = DiceUtils
						.computeLevel(gameUser.rankingNumber);
				// if there are games, update the screen
				if (games != null) {
					// Change notifications are off while the adapter is cleared and refilled, so
					// the list redraws once, at notifyDataSetChanged.
					adapter.setNotifyOnChange(false);
					adapter.clear();
					for (Game game : games) {
						adapter.add(game);
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// Type 0 carries the full state: player, games and events. Every ownership flag and the
		// unlimited gold expiry are copied from the player record, the level is recomputed, and
		// sessionReady is cleared so layout passes stop triggering refreshes.
		case 0:
			dismissLoading();
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				noConnectionText.setVisibility(View.GONE);

				gameUser = resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.gameuser");
				games = resultData
						.getParcelableArrayList("com.zalvito.fenrevo.data.extra.gamelist");
				events = resultData
						.getParcelableArrayList("com.zalvito.fenrevo.data.extra.events");

				app.country = gameUser.country;
				app.notificationFlags = DiceUtils
						.computeLevel(gameUser.rankingNumber);
				app.gold = gameUser.bonusRolls;
				app.adFree = gameUser.adFree;
				app.hintsShown = gameUser.premium;
				app.adsLoaded = gameUser.stats;
				app.onlineMode = gameUser.heartsDice;
				app.offlineMode = gameUser.skullDice;
				app.facebookLogin = gameUser.bunnyDice;
				app.vibrationOn = gameUser.peaceDice;
				app.resumeAfterAd = gameUser.blackDragonDice;
				app.blackWidowOwned = gameUser.blackWidowDice;
				app.premiumUser = gameUser.dogDice;
				app.debugMode = gameUser.catDice;
				app.rated = gameUser.wineDice;
				app.tutorialDone = gameUser.beerDice;
				app.lastUserSeen = gameUser.clownDice;
				app.pendingText = gameUser.version;
				// lastAdTime holds the unlimited gold expiry in milliseconds; bindUser counts down
				// to it.
				app.lastAdTime = gameUser.unlimitedGold;

				Log.e("VIDEO: ", "Gold = " + app.gold);
				app.notificationId = (int) gameUser.gamesWon;
				// Medals reload after a fresh logon or while the level is 1 or lower; loginPending
				// is then cleared so later refreshes skip this.
				if (app.loginPending || app.notificationFlags <= 1) {
					DiceUtils.loadMedals(this,
							app.notificationId,
							app.notificationFlags);
					app.loginPending = false;
				}

				// A null version sets adsLoaded to true, whatever stats value was copied above.
				if (gameUser.version == null)
					app.adsLoaded = true;

				long newLevel = gameUser.newLevel;
				// if there is a new level
				if (newLevel > 0) {
					// The level-up reward from DiceUtils.getLevelXp is added to local gold, logged
					// to Analytics as Level_up, and announced through showMessageDialog with the
					// level title as literal text.
					String levelTitle = DiceUtils.getLevelUpText(
							newLevel,
							resources, getPackageName());
					Long goldEarned = DiceUtils.getLevelXp(gameUser.newLevel);
					app.gold += goldEarned;
					Bundle params = new Bundle();
					params.putString("level", String.valueOf(gameUser.newLevel));
					analytics.logEvent("Level_up", params);
					showMessageDialog(levelTitle);
				}

				if (events != null) {
					showNextEvent();
				}
				
				// The free gold button exists only once the stats row has inflated; each list
				// reply resets it to the green "free gold" state.
				if (freeGoldButton != null) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					freeGoldButton
							.setBackgroundResource(R.drawable.green_button);
					freeGoldText.setText(R.string.free_gold);
				}

				if (games != null) {
					adapter.setNotifyOnChange(false);
					adapter.clear();
					for (Game game : games) {
						adapter.add(game);
					}
					adapter.notifyDataSetChanged();
				}
				sessionReady = false;
			}
			break;
		// Type 84 success sets app.pendingFlag.
		case 84: {
			if (pendingRequests.contains(request)) {
				app.pendingFlag = true;
				pendingRequests.remove(request);
			}
			break;
		}
		// Reply to requestGame. Without isRematch, the game opens with the whole reply bundle;
		// with isRematch, a new game against the same opponent is created. A missing game does
		// nothing.
		case 9: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				boolean isRematch = request.getBoolean("isRematch");
				Game game = resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.game");
				if (game != null) {
					if (!isRematch) {
						openGame(resultData, game);
						break;
					} else {
						createRematch(game);
						break;
					}
				}
			}
			break;
		}
		// Type 6 replies carry a game and open it directly.
		case 6:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				openGame(resultData,
						(Game) resultData
								.getParcelable("com.zalvito.fenrevo.data.extra.game"));
			}
			break;
		// Reply to a reward claim. The returned gold string is parsed and added locally, the stats
		// row redraws, and a full refresh follows 1.5 seconds later. A non-numeric string throws
		// from parseLong.
		case 96:
			if (pendingRequests.contains(request)) {
                gold = resultData.getString("gold");
                if (gold != null) {
					long newGold = Long.parseLong(gold);
					app.gold += newGold;
					adapter.notifyDataSetChanged();
					System.out.println("VIDEO: gold - sent refresh.");
					uiHandler.postDelayed(refreshRunnable, 1500);
				}
				pendingRequests.remove(request);
			}
			break;
		case 15: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				resultData
						.getString("com.zalvito.fenrevo.data.extra.gcmregid");

			}
			break;
		}
		// Type 99 carries a User. It closes the forum menu if it is open and opens the game-kind
		// picker with gameType 1.
		case 99: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				user = (User) resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.user");
				if (forumMenuDialog != null && forumMenuDialog.isShowing()) {
					forumMenuDialog.dismiss();
				}
				gameType = 1;
				openGameKindPicker();
			}
			break;
		}
		case 83:
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
			}
			break;

		// Type 21 closes the sending dialog whether or not the request was still pending.
		case 21: {
			dismissQuietly(sendingDialog);
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Subscribes once to this user's notification node. On every change, it rebuilds three
	 * application lists and keeps only the first friend_request and the first chat_message from
	 * each sender. Later duplicates, and all other types, are deleted on the server by writing
	 * null to their keys in one updateChildren call.
	 */
	public void registerNotifListener() {
		if (notifListener != null) {
			System.out.println("ChatSDK: firebaseNotifListener exists");
		} else {
			if (app.userId != null) {
				DatabaseReference notifRef = FirebaseDatabase.getInstance().getReference("/FCMUserNotification/" + app.userId.toString());
				notifListener = notifRef.addValueEventListener(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {
						app.contactMaps = new ArrayList<>();
						app.friendNames = new ArrayList<>();
						app.blockedNames = new ArrayList<>();
						// Keys mapped to null here are deleted when passed to updateChildren.
						Map<String, Object> emptyValues = new HashMap<>();

						if (snapshot.exists()) {
							for (DataSnapshot childSnapshot : snapshot.getChildren()) {
								Map<String, Object> datasnapshot = (Map<String, Object>) childSnapshot.getValue();
								String id = childSnapshot.getKey();
								// The node key is added to the stored map as "id".
								datasnapshot.put("id", id);
								String name = (String) datasnapshot.get("senderId");
								String type = (String) datasnapshot.get("type");

								// keep one notification per sender and type, delete the rest
								if ("friend_request".equals(type)) {
									// For example, with two friend_request children from sender
									// "42", the first adds "42" to blockedNames and its map to
									// contactMaps, and the second finds "42" there and is queued
									// for deletion.
									if (app.blockedNames.contains(name)) {
										emptyValues.put(id, null);
									} else {
										app.blockedNames.add(name);
										app.contactMaps.add(datasnapshot);
									}
								} else if ("chat_message".equals(type)) {
									// chat_message senders go into friendNames; GameItemHolder
									// shows the chat icon for games whose opponent id is in that
									// list.
									if (app.friendNames.contains(name)) {
										emptyValues.put(id, null);
									} else {
										app.friendNames.add(name);
										app.contactMaps.add(datasnapshot);
									}
								} else {
									emptyValues.put(id, null);
								}
							}
							if (!emptyValues.isEmpty()) {
								notifRef.updateChildren(emptyValues);
							}
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
					}
				});
				System.out.println("ChatSDK: firebaseNotifListener set");
			}
		}
	}

	/**
	 * Handles a server-reported error with the same split as onRequestDataError, but without an
	 * error dialog.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 21:
			dismissQuietly(sendingDialog);
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
			}
			break;
		default:
			dismissLoading();
			if (pendingRequests.contains(request))
				pendingRequests.remove(request);
			break;
		}
	}

	/*** END Data Droid ***/
	class GameAdapter extends ArrayAdapter<Game> {

		/**
		 * Adapter for mixed rows: each Game carries a viewType that picks both the layout and the
		 * holder class. The layout resource is 0 because getView inflates every row itself.
		 */
		public GameAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getItemViewType(int position) {
			Game game = getItem(position);
			return game.viewType;
		}

		/**
		 * There are 12 types, so every viewType must be from 0 to 11. The list recycles a
		 * convertView only into rows of the same type, which the tag casts in getView rely on.
		 */
		@Override
		public int getViewTypeCount() {
			return 12;
		}

		/**
		 * Inflates a row on first use and stores its holder as the view tag; recycled rows reuse
		 * the tagged holder and are rebound. Type 3 is never rebound, since its buttons hold no
		 * game data. A type outside the switch returns convertView as given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserStatsHolder userStatsHolder;
			GameItemHolder gameItemHolder;
			FinishedGameHolder finishedGameHolder;
			PracticeGameHolder practiceGameHolder;
			FinishedHeaderHolder finishedHeaderHolder;
			FinishedFooterHolder finishedFooterHolder;
			NavButtonsHolder navButtonsHolder;
			TheirTurnHeaderHolder theirTurnHeaderHolder;
			RemoveAdsHolder removeAdsHolder;
			FeedbackFooterHolder feedbackFooterHolder;
			JoinTournamentHolder roundRobinHolder;
			View row;

			Game game = getItem(position);
			switch (game.viewType) {
			case 0:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_row_top,
							null);
					userStatsHolder = new UserStatsHolder(row);
					row.setTag(userStatsHolder);
				} else {
					userStatsHolder = (UserStatsHolder) convertView.getTag();
					row = convertView;
				}
				// The stats row binds from the activity's gameUser, not from this row's Game.
				userStatsHolder.bindUser(gameUser);
				return row;
			// Types 1 and 2 share the same layout and holder.
			case 1:
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.game_list_item, null);
					gameItemHolder = new GameItemHolder(
							convertView);
					convertView.setTag(gameItemHolder);
				} else {
					gameItemHolder = (GameItemHolder) convertView.getTag();
				}
				gameItemHolder.bindGame(game);
				return convertView;
			case 2:
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.game_list_item, null);
					gameItemHolder = new GameItemHolder(
							convertView);
					convertView.setTag(gameItemHolder);
				} else {
					gameItemHolder = (GameItemHolder) convertView.getTag();
				}
				gameItemHolder.bindGame(game);
				return convertView;
			case 4:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_row_their_turn_header,
							null);
					theirTurnHeaderHolder = new TheirTurnHeaderHolder(row);
					row.setTag(theirTurnHeaderHolder);
				} else {
					theirTurnHeaderHolder = (TheirTurnHeaderHolder) convertView
							.getTag();
					row = convertView;
				}
				theirTurnHeaderHolder.bind();
				return row;

			case 5:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_row_their_turn_footer,
							null);
					removeAdsHolder = new RemoveAdsHolder(row);
					row.setTag(removeAdsHolder);
				} else {
					removeAdsHolder = (RemoveAdsHolder) convertView.getTag();
					row = convertView;
				}
				removeAdsHolder.bind();
				return row;
			case 6:
				if (convertView == null) {
					row = inflater
							.inflate(R.layout.game_list_row_bottom, null);
					feedbackFooterHolder = new FeedbackFooterHolder(row);
					row.setTag(feedbackFooterHolder);
				} else {
					feedbackFooterHolder = (FeedbackFooterHolder) convertView
							.getTag();
					row = convertView;
				}
				feedbackFooterHolder.bind();
				return row;
			case 7:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_waiting_for_rolls,
							null);
					roundRobinHolder = new JoinTournamentHolder(row);
					row.setTag(roundRobinHolder);
				} else {
					roundRobinHolder = (JoinTournamentHolder) convertView
							.getTag();
					row = convertView;
				}
				roundRobinHolder.bind();
				return row;
			case 3:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_row_your_turn_footer,
							null);
					navButtonsHolder = new NavButtonsHolder(row);
					row.setTag(navButtonsHolder);
				} else {
					navButtonsHolder = (NavButtonsHolder) convertView.getTag();
					row = convertView;
				}
				return row;
			case 8:
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.game_list_finished_item,
							null);
					finishedGameHolder = new FinishedGameHolder(
							convertView);
					convertView.setTag(finishedGameHolder);
				} else {
					finishedGameHolder = (FinishedGameHolder) convertView
							.getTag();
				}
				finishedGameHolder.bindGame(game);
				return convertView;

			case 9:
				if (convertView == null) {
					row = inflater
							.inflate(
									R.layout.game_list_row_finished_games_header,
									null);
					finishedHeaderHolder = new FinishedHeaderHolder(row);
					row.setTag(finishedHeaderHolder);
				} else {
					finishedHeaderHolder = (FinishedHeaderHolder) convertView
							.getTag();
					row = convertView;
				}
				finishedHeaderHolder.bind();
				return row;

			case 10:
				if (convertView == null) {
					row = inflater.inflate(
							R.layout.game_list_row_finished_games_footer,
							null);
					finishedFooterHolder = new FinishedFooterHolder(row);
					row.setTag(finishedFooterHolder);
				} else {
					finishedFooterHolder = (FinishedFooterHolder) convertView
							.getTag();
					row = convertView;
				}
				finishedFooterHolder.bind();
				return row;
			case 11:
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.game_list_item_local,
							null);
					practiceGameHolder = new PracticeGameHolder(
							convertView);
					convertView.setTag(practiceGameHolder);
				} else {
					practiceGameHolder = (PracticeGameHolder) convertView
							.getTag();
				}
				practiceGameHolder.bindGame(game);
				return convertView;
			}
			return convertView;
		}

	}

	/**
	 * Bottom navigation row; each button forwards to onClick, which opens forums, settings, help
	 * or leaderboards.
	 */
	class NavButtonsHolder {

		Button forumsButton, settingsButton, helpButton,
				leaderboardsButton;

		public NavButtonsHolder(View row) {

			forumsButton = (Button) row.findViewById(R.id.forums_button);
			forumsButton.setOnClickListener(clickListener);

			settingsButton = (Button) row
					.findViewById(R.id.settings_button);
			settingsButton.setOnClickListener(clickListener);
			helpButton = (Button) row.findViewById(R.id.help_button);
			helpButton.setOnClickListener(clickListener);
			leaderboardsButton = (Button) row
					.findViewById(R.id.leaderboards_button);
			leaderboardsButton.setOnClickListener(clickListener);

		}
	}

	/**
	 * Remove-ads row. The button is hidden, keeping its space, when adFree or hintsShown is set,
	 * and in that case the row is dropped from accessibility when it is built.
	 */
	class RemoveAdsHolder {
		private LinearLayout removeAdsButton;
		private TextView removeAdsText;

		public RemoveAdsHolder(View row) {
			removeAdsButton = (LinearLayout) row
					.findViewById(R.id.remove_ads_button);
			removeAdsButton.setOnClickListener(clickListener);
			removeAdsButton.setContentDescription("Remove Ads");

			removeAdsText = (TextView) row
					.findViewById(R.id.remove_ads_text);
			removeAdsText.setTypeface(app.fontGrobold);

			// Checked only when the row is built; a later bind does not change the row's
			// accessibility setting.
			if (app.adFree || app.hintsShown)
				row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		public void bind() {
			if (app.adFree || app.hintsShown)
				removeAdsButton.setVisibility(View.INVISIBLE);
			else {

				removeAdsButton.setVisibility(View.VISIBLE);

			}

		}
	}

	class TheirTurnHeaderHolder {
		private TextView theirTurnText;
		private TextView newGameText;

		public TheirTurnHeaderHolder(View row) {
			theirTurnText = (TextView) row
					.findViewById(R.id.theirTurn);
			theirTurnText.setTypeface(app.fontGrobold);
			newGameText = (TextView) row
					.findViewById(R.id.newGameText);
			newGameText.setTypeface(app.fontGrobold);
		}

		public void bind() {

		}
	}

	/**
	 * Top row with the player's stats and the main buttons. Its constructor also assigns
	 * createGameButton, freeGoldButton and freeGoldText to activity fields, so other code can
	 * change them.
	 */
	class UserStatsHolder {
		private TextView usernameText;
		private TextView levelValue;
		private TextView rankValue;
		private TextView winsLabel;
		private TextView winsValue;
		private TextView losesLabel;
		private TextView losesValue;
		private TextView goldLabel;
		private TextView goldValue;
		private ProgressBar levelProgress;
		private TextView levelLabel;
		private TextView rankLabel;
		private TextView yourTurnText;
		private TextView goodLuckText;
		RelativeLayout storeButton;
		TextView storeText;
		TextView tournamentsButton;
		private ImageView avatarImage, medalImage;
		private TextView medalsBadge;
		private LinearLayout unlimitedGoldLayout;
		private TextView unlimitedGoldValue;

		public UserStatsHolder(View row) {
			avatarImage = (ImageView) row
					.findViewById(R.id.imageUserAvatar);
			avatarImage.setOnClickListener(clickListener);
			avatarImage.setContentDescription(getString(R.string.my_stats_button));

			usernameText = (TextView) row
					.findViewById(R.id.username_db);
			usernameText.setTypeface(app.fontGrobold);

			levelLabel = (TextView) row.findViewById(R.id.level);
			levelLabel.setTypeface(app.fontGrobold);
			levelLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			levelValue = (TextView) row
					.findViewById(R.id.level_value);
			levelValue.setTypeface(app.fontGrobold);

			rankLabel = (TextView) row.findViewById(R.id.rank);
			rankLabel.setTypeface(app.fontGrobold);
			rankLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			rankValue = (TextView) row.findViewById(R.id.rank_value);
			rankValue.setTypeface(app.fontGrobold);

			winsLabel = (TextView) row.findViewById(R.id.wins);
			winsLabel.setTypeface(app.fontGrobold);
			winsLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			winsValue = (TextView) row.findViewById(R.id.wins_value);
			winsValue.setTypeface(app.fontGrobold);

			losesLabel = (TextView) row.findViewById(R.id.loses);
			losesLabel.setTypeface(app.fontGrobold);
			losesLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			losesValue = (TextView) row.findViewById(R.id.loses_value);
			losesValue.setTypeface(app.fontGrobold);

			goldLabel = (TextView) row.findViewById(R.id.gold);
			goldLabel.setTypeface(app.fontGrobold);
			goldLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			goldValue = (TextView) row.findViewById(R.id.gold_value);
			goldValue.setTypeface(app.fontGrobold);

			levelProgress = (ProgressBar) row
					.findViewById(R.id.progressBarRanking);

			yourTurnText = (TextView) row.findViewById(R.id.yourTurn);
			yourTurnText.setTypeface(app.fontGrobold);

			goodLuckText = (TextView) row.findViewById(R.id.goodluck);
			goodLuckText.setTypeface(app.fontGrobold);

			medalsBadge = (TextView) row.findViewById(R.id.list_medals_badge);
			medalImage = (ImageView) row.findViewById(R.id.medal_image);
			medalImage.setOnClickListener(clickListener);

			createGameButton = (TextView) row
					.findViewById(R.id.ButtonCreateGame);
			createGameButton.setTypeface(app.fontGrobold);
			createGameButton.setOnClickListener(clickListener);

			unlimitedGoldLayout = (LinearLayout) row.findViewById(R.id.unlimited_gold_layout);
			unlimitedGoldValue = (TextView) row
					.findViewById(R.id.unlimited_gold_value);

			storeButton = (RelativeLayout) row
					.findViewById(R.id.store_button);
			storeButton.setOnClickListener(clickListener);
			storeText = (TextView) row.findViewById(R.id.store_text);
			storeText.setTypeface(app.fontGrobold);
			
			tournamentsButton = (TextView) row
					.findViewById(R.id.tournaments_button);
			tournamentsButton.setOnClickListener(clickListener);
			tournamentsButton.setTypeface(app.fontGrobold);

			freeGoldButton = (RelativeLayout) row
					.findViewById(R.id.free_gold_button);
			freeGoldButton.setOnClickListener(clickListener);
			freeGoldText = (TextView) row
					.findViewById(R.id.free_gold_text);
			freeGoldText.setTypeface(app.fontGrobold);
		}

		/**
		 * Fills the stats row. Level and rank come from the ranking number through DiceUtils, and
		 * gold comes from app.gold, not from gameUser. It then updates the unlimited gold area and
		 * the medal badge.
		 */
		public void bindUser(GameUser gameUser) {
			String pictureURL = app.displayName;
			if (pictureURL != null)
				imageLoader.displayImage(pictureURL, avatarImage, imageOptions);
			usernameText.setText(app.username);

			// get the level from the ranking int
			int level = DiceUtils.computeLevel(gameUser.rankingNumber);
			// get percent of level attained as a double 0.0 - 1.0
			double progress = DiceUtils.levelProgress(gameUser.rankingNumber);
			// set max progress level to 1000
			levelProgress.setMax((int) 1000);

			// A progress of 0.425 gives a bar value of 425 out of 1000 and the description "Level
			// Progress:42%."; zero or negative progress leaves both at 0.
			Double scaledProgress = 0.0;
			Double percent = 0.0;
			if (progress > 0.0) {
				scaledProgress = 1000.0 * progress;
				percent = progress * 100.0;
			}

			// set progress bar to indicate progress
			levelProgress.setProgress(scaledProgress.intValue());
			levelProgress.setContentDescription("Level Progress:"+percent.intValue() +"%.");

			String rankValueString = DiceUtils.getRankName(level);
			rankValue.setText(rankValueString);
			rankValue.setContentDescription(String.format(getResources().getString(R.string.rank))+" "+rankValueString);
			levelValue.setText(Integer.toString(level));
			levelValue.setContentDescription(String.format(getResources().getString(R.string.level))+" "+Integer.toString(level));
			winsValue.setText(Long.toString(gameUser.gamesWon));
			winsValue.setContentDescription(String.format(getResources().getString(R.string.wins))+" "+Long.toString(gameUser.gamesWon));
			losesValue.setText(Long.toString(gameUser.gamesLost));
			losesValue.setContentDescription(String.format(getResources().getString(R.string.loses))+" "+Long.toString(gameUser.gamesLost));
			goldValue.setText(Long.toString(app.gold.longValue()));
			goldValue.setContentDescription(String.format(getResources().getString(R.string.gold))+" "+(Long.toString(app.gold.longValue())));
			
			// refreshGames sets app.musicOn from the "unlimitedRolls" entitlement; when it is set,
			// the area shows "Active!" with no countdown.
			if(app.musicOn)
			{
				unlimitedGoldLayout.setVisibility(View.VISIBLE);
				unlimitedGoldValue.setText("Active!");
			}
			else if(app.lastAdTime > 0){

				Date currentTime = new Date();
				if(app.lastAdTime > currentTime.getTime()){
					unlimitedGoldLayout.setVisibility(View.VISIBLE);
					long delta = app.lastAdTime - currentTime.getTime();
					String unlimitedGoldString = DateParser.formatDuration(delta);
					unlimitedGoldValue.setText(unlimitedGoldString);
					if (unlimitedGoldTimer != null)
						unlimitedGoldTimer.cancel();
					unlimitedGoldTimer = new CountDownTimer(delta, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Each tick recomputes the remaining time from the clock rather than
							// from millisUntilFinished, so the label follows lastAdTime.
							long currentTime = new Date().getTime();
							long delta = app.lastAdTime - currentTime;
							String unlimitedGoldString = DateParser.formatDuration(delta);
							unlimitedGoldValue.setText(unlimitedGoldString);

						}

						@Override
						public void onFinish() {
							unlimitedGoldLayout.setVisibility(View.GONE);
						}
					}.start();
				}

			}
			else{
				unlimitedGoldLayout.setVisibility(View.GONE);
			}


			// app.lastError supplies the medal count text. Until it is set, the badge shows "-"
			// and the check repeats every retryDelayMs (3000 ms) until a value appears.
			String lastError = app.lastError;
			if (lastError != null) {
				medalsBadge.setText(lastError);
			} else {
				medalsBadge.setText("-");
				// poll until the medal count is available
				handler.postDelayed(retryRunnable = new Runnable() {
					@Override
					public void run() {
						System.out.println("doin it");
						if (app.lastError != null) {
							medalsBadge.setText(app.lastError);
							handler.removeCallbacks(retryRunnable);
						} else {
							// The poll reschedules itself through the field, so onPause's
							// removeCallbacks on retryRunnable stops the chain.
							handler.postDelayed(retryRunnable, retryDelayMs);
						}

					}
				}, retryDelayMs);
			}
		}
	}

	/**
	 * Footer row whose button starts the feedback email.
	 */
	class FeedbackFooterHolder {
		private Button feedbackButton;

		public FeedbackFooterHolder(View row) {
			feedbackButton = (Button) row
					.findViewById(R.id.feedback_button);
			feedbackButton.setTypeface(app.fontGrobold);
			feedbackButton.setOnClickListener(clickListener);
		}

		public void bind() {

		}
	}

	/**
	 * Join row whose purpose is redrawn at random on every bind: 1 smart match, 2 tournaments, 3
	 * game queue, 4 computer players with a random avatar. The drawn mode goes into the activity's
	 * tournamentMode for the click handler.
	 */
	class JoinTournamentHolder {
		RelativeLayout joinButton;
		TextView joinText;
		TextView joinDesc;
		ImageView joinImage;

		public JoinTournamentHolder(View row) {
			joinButton = (RelativeLayout) row
					.findViewById(R.id.join_tournament_button);
			joinButton.setOnClickListener(clickListener);

			joinText = (TextView) row
					.findViewById(R.id.join_tournament_text);
			joinText.setTypeface(app.fontGrobold);
			joinDesc = (TextView) row
					.findViewById(R.id.join_tournament_desc);

			joinImage = (ImageView) row
					.findViewById(R.id.join_tournament_image);
		}

		public void bind() {
			tournamentMode = DiceUtils.randomTier();
			switch (tournamentMode) {
			case 1:
				joinText.setText(getResources()
						.getString(R.string.smart_match));
				joinDesc.setText(getResources().getString(
						R.string.smart_match_desc));
				joinImage.setImageResource(R.drawable.random_user);
				break;
			case 2:
				joinText.setText(getResources().getString(
						R.string.join_tournament));
				joinDesc.setText(getResources().getString(
						R.string.join_tournament_desc));
				joinImage.setImageResource(R.drawable.trophy);

				break;
			case 3:
				joinText.setText(getResources()
						.getString(R.string.gameQueue));
				joinDesc.setText(getResources().getString(
						R.string.game_queue_desc));
				joinImage.setImageResource(R.drawable.queue_user);
				break;
			case 4:
				joinText.setText(getResources().getString(
						R.string.play_the_players));
				joinDesc.setText(getResources().getString(
						R.string.play_computer));

				int url = DiceUtils.randomAvatarResource();
				joinImage.setImageResource(url);
				break;
			}

		}
	}

	class FinishedFooterHolder {

		public FinishedFooterHolder(View row) {
		}

		public void bind() {
		}
	}

	class FinishedHeaderHolder {
		private TextView finishedText;

		public FinishedHeaderHolder(View row) {
			finishedText = (TextView) row
					.findViewById(R.id.finishedGames);
			finishedText.setTypeface(app.fontGrobold);

		}

		public void bind() {
		}
	}

	/**
	 * Holder for an active game row. The game id is stored as a tag on the id text and on the
	 * clickable layout, so onClick can request that game.
	 */
	class GameItemHolder {

		private ImageView avatarImage;
		private ImageView countryImage;
		private ImageView bonusImage;
		private ImageView nudgeImage;
		private TextView playingWithText;
		private TextView lastPlayedText;
		private TextView scoreText;
		private TextView gameIdText;
		private RelativeLayout gameItemLayout;
		private ImageView chatImage;

		/**
		 * Both the row and the inner game_item layout forward clicks, but only the layout carries
		 * the game id tag that the game_item click reads.
		 */
		public GameItemHolder(View row) {

			row.setId(-99);
			row.setOnClickListener(clickListener);

			gameItemLayout = (RelativeLayout) row
					.findViewById(R.id.game_item);
			gameItemLayout.setOnClickListener(clickListener);
			playingWithText = (TextView) row
					.findViewById(R.id.playing_with_text);
			scoreText = (TextView) row
					.findViewById(R.id.player_scored_text);
			lastPlayedText = (TextView) row
					.findViewById(R.id.last_played_text);
			gameIdText = (TextView) row.findViewById(R.id.game_id);
			avatarImage = (ImageView) row
					.findViewById(R.id.avatar_image);

			countryImage = (ImageView) row
					.findViewById(R.id.country_image);
			bonusImage = (ImageView) row
					.findViewById(R.id.bonus_game_image);
			chatImage = (ImageView) row
					.findViewById(R.id.chat_image);
			nudgeImage = (ImageView) row
					.findViewById(R.id.nudge_image);
		}

		/**
		 * Fills an active game row. Non-tournament rows show the opponent avatar, a "kind with
		 * name" line, the last round score of whoever did not just move, and the last move time,
		 * tinted by online state. Tournament rows show a trophy, the tournament name and the
		 * running total. Each view that can change is reset on every bind because rows are
		 * recycled.
		 */
		public void bindGame(Game game) {
			gameIdText.setTag(Long.valueOf(game.gameID));
			gameItemLayout.setTag(Long.valueOf(game.gameID));
			setAvatarBorder(avatarImage, game.gameKind);
			String pictureURL;
			boolean isTourn;
			if (game.tournamentName == null) {
				if (!game.practiceGame) {
					pictureURL = String.format(
							"https://dice-services.example/services/user/nosec/%1$d/avatar",
							Long.valueOf(game.theirUserID));
					// Hidden avatars, and opponents whose id is in app.blocked, both fall back to
					// the generic avatar drawable.
					if (app.hideAvatars)
						pictureURL = "drawable://" + R.drawable.generic_user;
					if ( app.blocked != null && app.blocked.size() > 0 ) {
						if (app.blocked.contains(String.valueOf(game.theirUserID))) {
							pictureURL = "drawable://" + R.drawable.generic_user;
						}
					}

				} else
					pictureURL = DiceUtils.getAvatarUri(game.theirUserID);
				imageLoader.displayImage(pictureURL, avatarImage, imageOptions);

				String playingWith = DiceUtils.getTheirUsername(game);
				playingWithText.setText(String.format(
						resources.getString(R.string.diceWith),
						game.gameKind,
						playingWith));

				// Screen-reader users hear "1,4,24" instead of "1-4-24", with the plain
				// theirUsername in place of the helper's name.
				if( app.talkBackOn && game.gameKind.equalsIgnoreCase("1-4-24")) {
					playingWithText.setText(String.format(
							resources.getString(R.string.diceWith),
							"1,4,24",
							game.theirUsername));
				}

				// If your turn - display their score and their last roll if
				// their turn - display my score and my last roll
				if (game.gameKind.equalsIgnoreCase("Farkle")
						|| game.gameKind.equalsIgnoreCase("Pig")
						|| game.gameKind.equalsIgnoreCase("Threes")
						|| game.gameKind.equalsIgnoreCase("1-4-24")) {
					// On my turn the row shows the opponent's last score; otherwise it shows mine.
					if (game.myTurn) {
						scoreText.setText(String.format(
								resources.getString(R.string.theyScored),
								game.theirLastRoundScore));
					} else {
						scoreText.setText(String.format(
								resources.getString(R.string.youScored),
								game.myLastRoundScore));
					}
				} else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
					// Yatzy and Talnorio also name the scored category, using different DiceUtils
					// lookups.
					if (game.myTurn) {
						scoreText.setText(String.format(
								resources.getString(R.string.theyScoredOn),
								game.theirLastRoundScore, DiceUtils.categoryName(game.theirRoll)));
					} else {
						scoreText.setText(String.format(resources
								.getString(R.string.youScoredOn),
								game.myLastRoundScore,
								DiceUtils.categoryName(game.myRoll)));
					}
				} else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
					if (game.myTurn) {
						scoreText.setText(String.format(
								resources.getString(R.string.theyScoredOn),
								game.theirLastRoundScore, DiceUtils.boardCategoryName(game.theirRoll)));
					} else {
						scoreText.setText(String.format(resources
								.getString(R.string.youScoredOn),
								game.myLastRoundScore,
								DiceUtils.boardCategoryName(game.myRoll)));
					}
				} else {
					// new Game still needs a label "New Game"
					scoreText.setText(R.string.new_game);
				}
				this.lastPlayedText.setText(DiceUtils.getLastMoveText(
						new Date(game.lastPlayDate), resources));
				this.lastPlayedText.setTextColor(resources
						.getColor(R.color.orange));

				DiceUtils.setOnlineColor(String.valueOf(game.theirUserID), avatarImage, lastPlayedText);
				isTourn = false;

			} else { // tournament
				Drawable trophyDraw = resources
						.getDrawable(R.drawable.trophy);
				avatarImage.setImageDrawable(trophyDraw);

				playingWithText.setText(game.tournamentName);
				if (game.gameKind.equalsIgnoreCase("Talnorio")) {
					scoreText.setText(String.format(
							resources.getString(R.string.current_score_equals),
							game.myTotalPoints));
				} else {
					scoreText.setText(String.format(
							resources.getString(R.string.current_score_equals),
							game.myTotalScore));
				}

				lastPlayedText.setText(DiceUtils.getLastMoveText(
						new Date(game.lastPlayDate), resources));

				isTourn = true;
			}

			Date lastPlayDate = new Date();
			// The nudge icon is cleared first so a recycled row never keeps another game's nudge
			// tag.
			nudgeImage.setTag(null);
			nudgeImage.setVisibility(View.GONE);

			// If there is a last nudge date & you nudged this game over 8 hours ago - show the nudge image
			if (game.lastNudgeDate > 0
					&& ((lastPlayDate.getTime() - game.lastNudgeDate) > 28800000L)
					&& !game.myTurn) {
				// 28,800,000 ms is eight hours. A nudge sent nine hours ago on the opponent's turn
				// shows the icon; one sent two hours ago does not.
				ResourceImageSize nudgeImageSize = new ResourceImageSize(R.drawable.nudge, 100, 100);
				store.loadImage(nudgeImageSize, nudgeImage);
				nudgeImage.setVisibility(View.VISIBLE);
				nudgeImage.setOnClickListener(clickListener);
				nudgeImage.setTag(Long.valueOf(game.gameID));
				nudgeImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				nudgeImage.setContentDescription("Nudge user");
			}
			else if (game.theirCountry != null) {
				countryImage.setVisibility(View.VISIBLE);
				countryImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				// The flag drawable is named after the lowercase country code, so "US" looks up
				// "@drawable/us". getIdentifier returns 0 when no such drawable exists, and the
				// row then falls back to the united_nations flag.
				String flagID = "@drawable/" + game.theirCountry.toLowerCase(Locale.US);
				int imageResource = resources.getIdentifier(flagID, null,
						getPackageName());
				if (imageResource == 0) // if no country image by that name exists
					imageResource = resources.getIdentifier(
							"@drawable/united_nations", null, getPackageName());

				ResourceImageSize flagImageSize = new ResourceImageSize(imageResource, 100, 100);
				store.loadImage(flagImageSize, countryImage);
				countryImage.setOnClickListener(null);

			} else if (isTourn) {
				// Tournament rows with no country hide the flag; other rows with no country show
				// the united_nations flag.
				countryImage.setVisibility(View.GONE);
			} else {
				countryImage.setVisibility(View.VISIBLE);
				int flagID = resources.getIdentifier("@drawable/united_nations",
						null, getPackageName());
				countryImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				ResourceImageSize flagImageSize = new ResourceImageSize(flagID, 100, 100);
				store.loadImage(flagImageSize, countryImage);
				countryImage.setOnClickListener(null);
			}

			if (game.bonusGame)
				bonusImage.setVisibility(View.VISIBLE);
			else
				bonusImage.setVisibility(View.GONE);

			// The chat icon and chatCount (1 or 0) follow friendNames. Before that list first
			// loads, both keep their previous state.
			if(app.friendNames != null) {
				if (app.friendNames.contains(String.valueOf(game.theirUserID))) {
					chatImage.setVisibility(View.VISIBLE);
					game.chatCount = 1L;
				} else {
					chatImage.setVisibility(View.GONE);
					game.chatCount = 0L;
				}
			}
		}
	}

	/**
	 * Holder for a finished game row. The rematch button carries the game id tag, and its click
	 * requests that game as a rematch.
	 */
	class FinishedGameHolder {

		private ImageView avatarImage;
		private ImageView rematchImage;
		private ImageView bonusImage;
		private TextView playingWithText;
		private TextView resultText;
		private TextView gameIdText;
		private ImageView chatImage;
		private RelativeLayout gameItemLayout;

		public FinishedGameHolder(View row) {

			row.setId(-99);
			row.setOnClickListener(clickListener);

			gameItemLayout = (RelativeLayout) row
					.findViewById(R.id.game_item);
			gameItemLayout.setOnClickListener(clickListener);
			playingWithText = (TextView) row
					.findViewById(R.id.playing_with_text);
			resultText = (TextView) row.findViewById(R.id.you_won_lost);
			gameIdText = (TextView) row.findViewById(R.id.game_id);
			avatarImage = (ImageView) row
					.findViewById(R.id.avatar_image);
			rematchImage = (ImageView) row
					.findViewById(R.id.rematch_image);
			rematchImage.setOnClickListener(clickListener);

			rematchImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			rematchImage.setContentDescription("rematch opponent");

			ResourceImageSize rematchImageSize = new ResourceImageSize(R.drawable.rematch_button, 100, 100);
			store.loadImage(rematchImageSize, rematchImage);

			bonusImage = (ImageView) row
					.findViewById(R.id.bonus_game_image);
			
			chatImage = (ImageView) row
					.findViewById(R.id.chat_image);
		}

		/**
		 * Fills a finished game row with avatar, opponent line and result. The winning rule
		 * depends on the kind: Talnorio compares total points and higher wins, Threes compares
		 * total scores and lower wins, and all others compare total scores and higher wins. Equal
		 * totals are a tie. For Threes, 12 against 15 shows "you won" in green.
		 */
		public void bindGame(Game game) {
			gameIdText.setTag(Long.valueOf(game.gameID));
			gameItemLayout.setTag(Long.valueOf(game.gameID));

			rematchImage.setTag(Long.valueOf(game.gameID));

			setAvatarBorder(avatarImage, game.gameKind);
			String pictureURL = String.format(
					"https://dice-services.example/services/user/nosec/%1$d/avatar",
					Long.valueOf(game.theirUserID));

			if (app.hideAvatars)
				pictureURL = "drawable://" + R.drawable.generic_user;
			if ( app.blocked != null ) {
				if (app.blocked.contains(String.valueOf(game.theirUserID))) {
					pictureURL = "drawable://" + R.drawable.generic_user;
				}
			}
			imageLoader.displayImage(pictureURL, avatarImage, imageOptions);

			String playingWith = DiceUtils.getTheirUsername(game);

			playingWithText.setText(String.format(
					resources.getString(R.string.diceWith),
					game.gameKind,
					playingWith));

			// was there a draw?
			boolean youTied = false;
			// if there was no draw - did you win?
			boolean youWon = false;

			if (game.gameKind.equalsIgnoreCase("Talnorio")) {
				if (game.myTotalPoints > game.theirTotalPoints)
					youWon = true;
				else if (game.myTotalPoints == game.theirTotalPoints)
					youTied = true;
			} else if (game.gameKind.equalsIgnoreCase("Threes")) {
				if (game.myTotalScore < game.theirTotalScore)
					youWon = true;
				else if (game.myTotalScore == game.theirTotalScore)
					youTied = true;
			} else {
				if (game.myTotalScore > game.theirTotalScore)
					youWon = true;
				else if (game.myTotalScore == game.theirTotalScore)
					youTied = true;
			}

			// "You tied" or "You won" or "You lost"
			if (youTied) {
				resultText.setText(String.format(resources
						.getString(R.string.you_tied)));
				resultText.setTextColor(resources
						.getColor(R.color.orange));
			} else if (youWon) {
				resultText.setText(String.format(resources
						.getString(R.string.you_won)));
				resultText.setTextColor(resources
						.getColor(R.color.green));
			} else {
				resultText.setText(String.format(resources
						.getString(R.string.you_lost)));
				resultText.setTextColor(resources
						.getColor(R.color.red));
			}
			if (game.bonusGame)
				bonusImage.setVisibility(View.VISIBLE);
			else
				bonusImage.setVisibility(View.GONE);
			
			if(app.friendNames != null) {
				if (app.friendNames.contains(String.valueOf(game.theirUserID))) {
					chatImage.setVisibility(View.VISIBLE);
					game.chatCount = 1L;
				} else {
					chatImage.setVisibility(View.GONE);
					game.chatCount = 0L;
				}
			}
		}
	}

	/**
	 * Holder for a local or computer practice row, with only a label, the last move time and the
	 * game id tags.
	 */
	class PracticeGameHolder {

		private TextView practiceText;
		private TextView gameIdText;
		private TextView lastPlayedText;
		private RelativeLayout gameItemLayout;
		private ImageView avatarImage;

		public PracticeGameHolder(View row) {

			row.setId(-99);
			row.setOnClickListener(clickListener);

			gameItemLayout = (RelativeLayout) row
					.findViewById(R.id.game_item);
			gameItemLayout.setOnClickListener(clickListener);

			practiceText = (TextView) row
					.findViewById(R.id.practice_game_text);

			lastPlayedText = (TextView) row
					.findViewById(R.id.last_played_text);

			gameIdText = (TextView) row.findViewById(R.id.game_id);
			avatarImage = (ImageView) row
					.findViewById(R.id.avatar_image);
		}

		/**
		 * Labels a practice row by kind; any kind not listed gets the Talnorio practice label.
		 */
		public void bindGame(Game game) {
			gameIdText.setTag(Long.valueOf(game.gameID));

			gameItemLayout.setTag(Long.valueOf(game.gameID));
			setAvatarBorder(avatarImage, game.gameKind);

			if (game.gameKind.equalsIgnoreCase("Farkle"))

				practiceText
						.setText(R.string.farkle_practice);
			else if (game.gameKind.equalsIgnoreCase("Pig"))
				practiceText
						.setText(R.string.pig_practice);
			else if (game.gameKind.equalsIgnoreCase("Yatzy"))

				practiceText
						.setText(R.string.yatzy_practice);
			else if (game.gameKind.equalsIgnoreCase("Threes"))

				practiceText
						.setText(R.string.threes_practice);
			else if (game.gameKind.equalsIgnoreCase("1-4-24"))

				practiceText
						.setText(R.string.one_four_twentyfour_practice);
			else
				practiceText
						.setText(R.string.talnorio_practice);

			String date = DiceUtils.getLastMoveText(
					new Date(game.lastPlayDate), resources);

			lastPlayedText.setText(date);

		}

	}

	/**
	 * Fires 30 seconds after refreshGames shows the loading dialog, unless dismissLoading removed
	 * it first. It closes the dialog and ends a pull gesture, but leaves the request in
	 * pendingRequests.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				loadingDialog.dismiss();

			} catch (Exception e) {

			}
			if (pullRefreshing) {
				pullRefreshing = false;
				pullToRefreshList.onRefreshComplete();
			}
		}
	};

	/**
	 * Reads speechText aloud only when TalkBack is on. Queue mode 0 is TextToSpeech.QUEUE_FLUSH,
	 * which replaces anything being spoken; Lollipop and later use the four-argument speak with a
	 * null utterance id.
	 */
	private Runnable speakRunnable = new Runnable() {
		@Override
		public void run() {
			if (app.talkBackOn) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					app.tts.speak(speechText, 0, null, null);
				} else {
					app.tts.speak(speechText, 0, null);
				}
			}
		}
	};

	private Runnable dismissSpecialAwardRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				specialAwardDialog.dismiss();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Shows the award dialog with a coin sound and closes it three seconds later through
	 * dismissAwardRunnable, which plays the sound again.
	 */
	private Runnable showAwardRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				eventDialog.show();
				if (app.soundOn) {
					coinSound.start();
				}
				uiHandler.postDelayed(dismissAwardRunnable, 3000L);
			} catch (Exception e) {
			}
		}
	};

	final Runnable dismissAwardRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				eventDialog.dismiss();
				if (app.soundOn) {
					coinSound.start();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Shows the new-friend dialog and closes it three seconds later.
	 */
	private Runnable showFriendRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				friendDialog.show();
				uiHandler.postDelayed(dismissFriendRunnable, 3000L);
			} catch (Exception e) {
			}
		}
	};

	final Runnable dismissFriendRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				friendDialog.dismiss();
			} catch (Exception e) {
			}
		}
	};

	private Runnable dismissNoAwardRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				noAwardDialog.dismiss();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Receives "notif.received" local broadcasts while resumed. It plays the rolling sound when
	 * sound is on, drops every callback and message queued on uiHandler (including a pending
	 * loading timeout or delayed refresh), and posts one immediate refresh.
	 */
	private BroadcastReceiver notifReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().contentEquals("notif.received")) {
				intent.getStringExtra("title");

				if (app.soundOn) {
					try {
						rollingSound.start();
					} catch (Exception e) {
					}
				}
				
				uiHandler.removeCallbacksAndMessages(null);
				uiHandler.post(refreshRunnable);
			}
		}
	};

	/**
	 * Returns the installed version code, or 0 if the package lookup fails.
	 */
	public int getAppVersionCode() {
		int versionCode = 0;
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * Grants a daily award at most once per user per day. The Firebase path is made of the award
	 * name, the day from DateParser.formatDay, and the user id. If reading it fails, or any record
	 * exists, the method returns. Otherwise it writes an AwardRecord, claims the gold amount from
	 * preferences (5 or 10 by default), shows the award message and records the daily streak. Any
	 * award name other than "pDWDaily_PlayAward" is treated as the tournament award.
	 */
	public void claimDailyAward(String _award) {
		String awardName = _award;

		Date currentTime = new Date();
		String today = DateParser.formatDay(currentTime);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String action = awardName + "/" + today;

		dbRef = FirebaseDatabase.getInstance().getReference();
		// Only the first key under the user's node is read; its existence alone decides.
		dbRef.child(action + "/" + app.userId).orderByKey().limitToFirst(1).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
			@Override
			public void onComplete(Task<DataSnapshot> task) {
				if (!task.isSuccessful() || task.getResult().exists()) {
					return;
				} else {
					// Store today's award record for this user
					DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child(action);
					AwardRecord awardRecord = new AwardRecord(String.valueOf(app.userId), app.username);

					usersRef.child(String.valueOf(app.userId)).setValue(awardRecord);
					if (awardName.equalsIgnoreCase("pDWDaily_PlayAward")) {
						claimVideoReward(preferences.getString("pDWPlayAward", "5"));
						showMessageDialog("awardplay");
						DiceUtils.recordDailyLeader("DW_DayStreakPlay", app.userId.toString(), app.username, app.country);
					} else {
						claimVideoReward(preferences.getString("pDWTournAward", "10"));
						showMessageDialog("awardtourn");
						DiceUtils.recordDailyLeader("DW_DayStreakTourn", app.userId.toString(), app.username, app.country);
					}

				}
			}
		});
	}

	/**
	 * Copies the "award" string of each child of the named Firebase node into the preference of
	 * the same name; with several children, the last one read wins. showMessageDialog and
	 * claimDailyAward read these values.
	 */
	public void loadAwardPreference(String dayName) {
		dbRef = FirebaseDatabase.getInstance().getReference().child(dayName);
		dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				if (snapshot.exists()) {
					for (DataSnapshot rollReward : snapshot.getChildren()) {
						String value = (String) rollReward.child("award").getValue();
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(dayName, value);
						editor.commit();
					}
				}
			}
			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
	}

	/**
	 * Mirrors the subscription renewal time, in whole seconds, to Firebase under
	 * DW_UnlRenewDate/userId and to the "urd" preference. Nothing happens when the preference
	 * already holds the same value. An existing record only moves forward: each child whose stored
	 * renewDate is lower gets the new value. With no record, one is created with the user id as
	 * the child key.
	 */
	public void syncRenewDate(Date renewDate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long milliseconds = renewDate.getTime();
		// Milliseconds are truncated to seconds, so 5,000,123 ms becomes "5000" and matches a
		// stored "5000".
		long seconds = milliseconds / 1000;
		String sRenewDate = String.valueOf(seconds);
		if (sRenewDate.equalsIgnoreCase(prefs.getString("urd", "0"))) {
			Log.d("Purchases", "all good");
		} else {
			dbRef = FirebaseDatabase.getInstance().getReference().child("DW_UnlRenewDate").child(app.userId.toString());
			dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					if (snapshot.exists()) {
						Log.d("Purchases", "Table exists");
						for (DataSnapshot unlRenewData : snapshot.getChildren()) {
							Log.d("Purchases", "table time = " + unlRenewData.child("renewDate").getValue());
							String date = unlRenewData.getKey();
							// The stored renewDate must be a string of digits; any other value
							// throws from parseLong.
							long rd = Long.parseLong((String) unlRenewData.child("renewDate").getValue());
							if (seconds > rd) {
								System.out.println("Purchases - date gets updated! " + rd + " --> " + seconds);
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("urd", sRenewDate);
								editor.commit();

								Map<String, Object> updates = new HashMap<String, Object>();
								updates.put("renewDate", sRenewDate);
								FirebaseDatabase.getInstance().getReference().child("DW_UnlRenewDate").child(app.userId.toString()).child(date).updateChildren(updates);
							}
						}
					} else {
						Log.d("Purchases", "New record - Time in seconds = : " + String.valueOf(renewDate));
						DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("DW_UnlRenewDate").child(app.userId.toString());
						UnlRecord unlRecord = new UnlRecord(String.valueOf(sRenewDate));
						usersRef.child(String.valueOf(app.userId)).setValue(unlRecord);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("urd", String.valueOf(sRenewDate));
						editor.commit();
					}
				}

				@Override
				public void onCancelled(DatabaseError error) {
				}
			});
		}
	}

	/**
	 * Dispatches every click by view id.
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ok_new_game_button:
				dismissQuietly(newGameDialog);
				break;
			// Sends the nudge for the stored game id and hides the icon that opened the dialog.
			case R.id.yes_nudge_button:
				sendNudge(nudgeGameId);
				nudgeView.setVisibility(View.GONE);
				nudgeView = null;
				nudgeGameId = null;
				dismissQuietly(nudgeDialog);
				// falls through to clear the nudge state
			case R.id.no_nudge_button:
				nudgeView = null;
				nudgeGameId = null;
				dismissQuietly(nudgeDialog);
				break;
			case R.id.imageUserAvatar:
				startActivity(new Intent(this, StatisticsActivity.class));
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.choose_expert_forum:
				// The expert forum needs level 10 or above, the value computeLevel stored in
				// notificationFlags.
				if(app.notificationFlags > 9 )
					forumDialog.dismiss();
				else
					showMessageDialog("forum_10");

				break;
			case R.id.fb_current_friends_button:
				friendsDialog.dismiss();
				break;
			// Closing one event dialog opens the next queued event.
			case R.id.event_close:
				dismissQuietly(eventsDialog);
				if(events != null && !events.isEmpty()) {
					showNextEvent();
				}
				break;
			case R.id.choose_suggestion_button:
				forumDialog.dismiss();
				break;
			case R.id.tournaments_button:
				final Intent intent = new Intent(this,
						TournamentListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;

			case R.id.leaderboards_button:
				startActivity(new Intent(GameListActivity.this,
						LeaderboardsActivity.class));
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.remove_ads_button:
				Intent storeintent = new Intent(this, StoreActivity.class);
				startActivity(storeintent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.store_button:
				Intent storeButtonIntent = new Intent(this, StoreActivity.class);
				startActivity(storeButtonIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.forums_button:
				openSocial();
				break;
			case R.id.help_button:
				Intent helpIntent = new Intent(this, HelpActivity.class);
				startActivity(helpIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.settings_button:
				Intent settingsIntent = new Intent(this,
						SettingsActivity.class);
				startActivity(settingsIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;

			case R.id.feedback_button:
				sendFeedbackEmail();
				break;
			case R.id.free_gold_button:
				claimFreeGold();
				break;
			// The medal screen gets app.pendingFriendRequests as "medalArray", plus the user id.
			case R.id.medal_image:
				Intent medalIntent = new Intent(this, MedalActivity.class);
				// pass badge into intent
				medalIntent.putStringArrayListExtra("medalArray", app.pendingFriendRequests);
				medalIntent.putExtra("userId", app.userId);
				startActivity(medalIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.ButtonCreateGame:
				final Intent creategameIntent = new Intent(this,
						CreateGameActivity.class);
				startActivity(creategameIntent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			// Opens the screen that matches the mode drawn by the join row's last bind.
			case R.id.join_tournament_button:
				Intent joinIntent = null;
				switch (tournamentMode) {
					case 1: // Smart Match
						joinIntent = new Intent(this,
								SelectGameKindActivity.class);
						joinIntent.putExtra("gameType", 1);
						break;
					case 2: // Daily Tournaments
						joinIntent = new Intent(this,
								TournamentListActivity.class);
						break;

					case 3: // Game Queue
						joinIntent = new Intent(this,
								GameQueueActivity.class);
						break;

					case 4: // Play the players
						joinIntent = new Intent(this,
								PickComputerPlayerActivity.class);
						break;
					default:
						break;
				}
				startActivity(joinIntent);
				overridePendingTransition(R.anim.move_in,
						R.anim.move_out);
				break;
			case R.id.yes_video_button:
				if (videoMessageDialog != null && videoMessageDialog.isShowing())
					videoMessageDialog.dismiss();
				break;
			case R.id.no_watch_video:
				if (videoPromptState == 2)
				 {
					 dismissQuietly(watchVideoDialog);
					 sendFeedbackEmail();
				} else {
					dismissQuietly(watchVideoDialog);
				}
				break;

			case R.id.ok_watch_video:
				handleWatchVideo();
				dismissQuietly(watchVideoDialog);

				break;
			case R.id.fb_new_friends_button:
				friendsDialog.dismiss();
				break;
			// Opens a new nudge dialog for the tapped icon, storing the view and its game id tag
			// for the yes and no buttons.
			case R.id.nudge_image:
				nudgeView = v;
				nudgeGameId = (Long) v.getTag();
				nudgeDialog = new Dialog(this);
				nudgeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				nudgeDialog.setContentView(R.layout.dialog_nudge);
				nudgeDialog.findViewById(R.id.yes_nudge_button).setOnClickListener(this);
				nudgeDialog.findViewById(R.id.no_nudge_button).setOnClickListener(this);
				nudgeDialog.show();
				break;
			// The tag holds the game id; the type 9 reply then creates the rematch.
			case R.id.rematch_image:
				requestGame((Long) v.getTag(), true);
				break;
			// The tag holds the game id; the type 9 reply opens the game.
			case R.id.game_item:
				requestGame((Long) v.getTag(), false);
				break;
			case R.id.possible_moves_dismiss_button:
				dismissQuietly(possibleMovesDialog);
				break;
			case R.id.nofriend_new_friends_button:
				noFriendDialog.dismiss();
				break;
			// Each tap on the tip advances to the next tip.
			case R.id.tipButton:
				showTip();
				break;
		case R.id.forum_play_game_button:
			if( forumMenuDialog != null && forumMenuDialog.isShowing() ) {
				forumMenuDialog.dismiss();
			}
			break;
		case R.id.forum_add_friend_button:
			if( forumMenuDialog != null && forumMenuDialog.isShowing() ) {
				forumMenuDialog.dismiss();
			}
			break;
		case R.id.dw_choose_forum_dismiss:
		case R.id.choose_hangout_forum:
			forumDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here. initSession fills the application object and the adapter that initViews
	 * reads. uiHandler and context are created afterwards, which works because the layout listener
	 * and the asynchronous callbacks that use them run only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = FirebaseAnalytics.getInstance(this);
		setContentView(R.layout.activity_game_list);
		callbackManager = CallbackManager.Factory.create();

		initSession();
		initViews(savedInstanceState);
		// Stops tracking at the first Facebook token change.
		accessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

				stopTracking();

			}
		};
		accessTokenTracker.startTracking();

		uiHandler = new Handler();
		context = GameListActivity.this;
		instance = this;
		rollingSound = MediaPlayer.create(this, R.raw.rolling_dice);
		levelUpSound = MediaPlayer.create(this, R.raw.levelup);
		coinSound = MediaPlayer.create(this, R.raw.coinsshort);
		SoundHelper.releasePlayer(MediaPlayer.create(this, R.raw.dingding));

		// Lets the hardware volume keys control the media stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tipView.setVisibility(View.INVISIBLE);
		tipView.clearAnimation();

		// Requires TalkBack off and chatEnabled set, plus an intent extra "logon" equal to "logon"
		// in any letter case.
		if (app.talkBackOn == false && app.chatEnabled) {
			// Show tip if it is the beginning of a session, not a resume
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String logon = extras.getString("logon");
				if (logon != null && logon.equalsIgnoreCase("logon"))
					showTip();
			}
		}
		// The first rewarded ad load starts only after Mobile Ads initialization completes.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.d("GameListActivity", "Loading ad...");
				loadRewardedAd();
			}
		});
	}
	
	/**
	 * Loads a rewarded ad into rewardedAd. On success, showRewardedAd attaches the full-screen
	 * callbacks; on failure, the field is cleared.
	 */
	public void loadRewardedAd() {
		RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
				new AdRequest.Builder().build(),
				new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.d("GameListActivity", loadAdError.getMessage());
						Log.d("GameListActivity", "Couldn't load ad...");
						rewardedAd = null;
					}

					@Override
					public void onAdLoaded(RewardedAd mRewardedAd) {
						rewardedAd = mRewardedAd;
						Log.d("GameListActivity", "Ad was loaded.");
						showRewardedAd();
					}
				});
	}
	
	/**
	 * Attaches full-screen callbacks to the loaded ad without showing it; rewardedAd must be
	 * non-null. Once the ad is closed, a new load starts, so an ad is kept ready for the next
	 * showRewardedVideo.
	 */
	public void showRewardedAd() {
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				Log.d("GameListActivity", "Ad was dismissed.");
				// Don't forget to set the ad reference to null so you
				// don't show the ad a second time.
				rewardedAd = null;
				loadRewardedAd();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				Log.d("GameListActivity", "Ad failed to show.");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				Log.d("GameListActivity", "Ad was shown.");
			}
		});
	}
	protected void openSocial() {
		startActivity(new Intent(this, SocialActivity.class));
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Rebuilds the social lists from Chat SDK contacts: friends, blocked and blocking users;
	 * contactIds from the "userID" metadata of blocking and blocked users; and the friends' ids
	 * saved as the "FriendArray" string set. Each call replaces the lists instead of adding to
	 * them.
	 */
	public void syncSocialRelationships(){
		System.out.println("ChatSDK: updateSocialRelationships");
		app.friends = new ArrayList<>();
		app.blocked = new ArrayList<>();
		app.blocking = new ArrayList<>();
		app.contactIds = new ArrayList<>();
		app.friends.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Friend));
		app.blocked.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Blocked));
		app.blocking.addAll(ChatSDK.contact().contactsWithType(ConnectionType.Blocking));
		ArrayList<String> friendArray = new ArrayList<>();
		for( sdk.chat.core.dao.User friend : app.friends ) {
			friendArray.add(friend.metaStringForKey("userID"));
		}
		for( sdk.chat.core.dao.User friend : app.blocking ) {
			app.contactIds.add(friend.metaStringForKey("userID"));
		}
		for( sdk.chat.core.dao.User friend : app.blocked ) {
			app.contactIds.add(friend.metaStringForKey("userID"));
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("FriendArray", new HashSet<>(friendArray));
		editor.apply();
	}
	
	/**
	 * Pushes profile data to three services: name, avatar URL and level to Chat SDK, attributes
	 * and login to RevenueCat, and user properties to Firebase Analytics. Any exception is caught
	 * and only logged, and the steps after the failing one are skipped.
	 */
	protected void updateUserProfile() {
		try {
			String voIsON;
			if(app.talkBackOn)
				voIsON = "yes";
			else
				voIsON = "no";

			sdk.chat.core.dao.User user = ChatSDK.core().currentUser();
			user.setName(app.username);
			user.setAvatarURL(app.displayName);
			user.setStatus(String.valueOf(app.notificationFlags));
			ChatSDK.core().pushUser().subscribe(() -> onPushSuccess(), throwable -> onPushError(throwable));
			Map<String, String> params = new HashMap<String, String>();
			params.put("vo", voIsON);
			params.put("name", app.username);
			params.put("gold", app.gold.toString());
			params.put("level", String.valueOf(app.notificationFlags));
			params.put("app", "DW_Droid");
			Purchases.getSharedInstance().setAttributes(params);
			Purchases.getSharedInstance().logIn(app.userId.toString(),  new LogInCallback() {
				@Override
				public void onReceived(@NotNull CustomerInfo customerInfo, boolean b) {	}
				@Override
				public void onError(@NotNull PurchasesError purchasesError) { }
			});

			// Setting Firebase analytics user properties
			analytics.setUserProperty("userID", app.userId.toString());
			analytics.setUserProperty("username", app.username);
			analytics.setUserProperty("user_gold", app.gold.toString());
			analytics.setUserProperty("user_level", String.valueOf(app.notificationFlags));
			analytics.setUserProperty("user_vo", voIsON);
			analytics.setUserProperty("user_facebook", "no");
			System.out.println("ChatSDK: user updated");
		} catch (Exception e) {
			System.out.println("ChatSDK: user update exception " + e);
		}
	}

	private static void onPushSuccess() {

	}

	private static void onPushError(Throwable t) {

	}

	/**
	 * Sends a block request for the user id; the request is not tracked in pendingRequests.
	 */
	protected void blockUser(long l) {

		Log.e("GameListActivity", "blocking user" + l);
		Request blockRequest = GameRequests.blockUser(l);
		requestManager.execute(blockRequest, this);
	}

	/**
	 * The Facebook callback manager gets every result first. Request code 200 with data means
	 * another screen asked to block a user; the "blockUserId" extra must be numeric, or
	 * Long.valueOf throws.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 200 && null != data) {
			blockUser(Long.valueOf(data.getStringExtra("blockUserId")));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
