/*
 * Lists the friends passed in the launching intent and lets the user pick one and confirm. It then
 * lets the user choose a game kind, asks the server to create a friends game, and opens the
 * matching game screen. onCreate fills parallel name, id and country lists from the "friends"
 * extra on the UI thread. Meanwhile a background thread loads one picture per friend into a shared
 * list that the adapter reads under a lock. A row tap stores the chosen friend and opens an invite
 * dialog, whose yes button opens the game chooser, and each chooser button calls startGame. The
 * create request is tracked in pendingRequests, and onRequestFinished launches the game activity
 * and finishes this one.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.User;
import requests.GameRequests;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PickFriendsActivity extends DataDroidNoTitleActivity implements View.OnClickListener, RequestManager.RequestListener {

	FenreVoApplication app;
	Resources resources;
	private Dialog chooseGameDialog;
	CallbackManager callbackManager;
	private ProgressDialog progressDialog;

	DisplayImageOptions avatarOptions;

	/**
	 * Chosen friend's details, set on a row tap and read by startGame and the game chooser.
	 * theirUserId must hold a decimal number by then, since both places parse it with
	 * Long.parseLong.
	 */
	String theirUserId = "";
	String theirCountry = "";
	String theirUsername = "";
	String playFriendTitle = "";

	/**
	 * Parallel lists indexed by list position: entry i in each belongs to the same friend, in the
	 * order of the intent's friends extra. friendPictures is filled by the background loader and
	 * is guarded by its own lock.
	 */
	private ArrayList<String> friendNames;
	private ArrayList<String> friendIds;
	private ArrayList<Bitmap> friendPictures;
	private ArrayList<String> friendCountries;

	private ListView friendListView;
	private FriendAdapter friendAdapter;

	private Button dismissButton;
	private Button farkleButton;
	private Button pigButton;
	private Button yatzyButton;
	private Button talnorioButton;
	private Button threesButton;
	private Button oneFourTwentyFourButton;
	private CheckBox bonusCheckBox;
	private ImageView postToWallButton;

	private void startGame(String gameKind) {

		Game game = new Game();
		game.gameKind = gameKind;
		game.myUserID = app.userId;
		game.myUsername = app.username;
		game.myFacebookUser = app.facebookUser;
		game.myCountry = app.country;
		game.theirUsername = theirUsername;
		game.theirUserID = Long.parseLong(theirUserId);
		game.theirCountry = theirCountry;
		// bonusCheckBox is assigned only in showChooseGameDialog; the game buttons that call this
		// live in that dialog, so it is always set by now.
		game.bonusGame = bonusCheckBox.isChecked();
		game.status = "NEW";
		game.roundCount = 1;
		game.friends = true;

		// Recording the request lets onRequestFinished and onRequestConnectionError act only on
		// requests this activity issued and has not yet handled.
		Request request = GameRequests.createGame(game);

		requestManager.execute(request, PickFriendsActivity.this);
		pendingRequests.add(request);

	}

	private void showErrorToast(int errorMessageId) {
		// Skips the toast once the activity is finishing, so no layout is inflated for a screen
		// that is going away.
		if (!this.isFinishing()) {
			String errorMessage = resources.getString(errorMessageId);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_error,
					(ViewGroup) findViewById(R.id.error_layout));

			TextView text = (TextView) layout.findViewById(R.id.error_text);
			text.setText(errorMessage);

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Runs loadFriendPictures off the UI thread so the downloads do not block it; a Thread can be
	 * started only once, which onCreate does.
	 */
	Thread friendLoader = new Thread(new Runnable() {
		public void run() {

			try {
				loadFriendPictures();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});

	private void addFriendPicture(Bitmap bmImg) {
		// Locks the same list object the adapter reads as pictures, so getView never sees an add
		// half done.
		synchronized (friendPictures) {
			friendPictures.add(bmImg);
		}
	}

	/**
	 * Loads each friend's "pic" URL in list order and appends exactly one bitmap per friend. It
	 * falls back to the generic user drawable when the URL is missing, empty or fails to load, so
	 * index i keeps matching friend i in the name list. For three friends where the second
	 * download throws, the list becomes photo, generic, photo.
	 */
	private void loadFriendPictures() {
		ArrayList<HashMap<String, String>> capturedFriends = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("friends");
		HashMap<String, String> theCapturedFriend;

		try {

			for (int i = 0; i < capturedFriends.size(); i++) {

				theCapturedFriend = capturedFriends.get(i);

				String currentUrl = theCapturedFriend.get("pic");
				if (currentUrl != null && currentUrl.length() > 0) {
					try {
						URL myFileUrl = new URL(currentUrl);
						URLConnection conn = myFileUrl.openConnection();
						InputStream is = conn.getInputStream();
						Bitmap bmImg;
						try {
							// decodeStream returns null for data it cannot decode; that null is
							// still added, which keeps the index alignment.
							bmImg = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
						addFriendPicture(bmImg);

					} catch (Exception e) {
						System.out.println("error - " + e);
						Bitmap bmImg = BitmapFactory.decodeResource(
								getResources(), R.drawable.generic_user);
						addFriendPicture(bmImg);
					}

				} else {
					Bitmap bmImg = BitmapFactory.decodeResource(
							getResources(), R.drawable.generic_user);
					addFriendPicture(bmImg);
				}
			}

			// Adapter refreshes must run on the UI thread; one refresh after the whole loop lets
			// every row pick up its picture together.
			runOnUiThread(new Runnable() {
				public void run() {
					friendAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the "dwid", "name" and "country" values of each friend into the parallel lists. A
	 * missing key adds null at that index, so positions still line up.
	 */
	private void loadFriendsList() {

		ArrayList<HashMap<String, String>> capturedFriends = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("friends");
		HashMap<String, String> theCapturedFriend;

		try {

			for (int i = 0; i < capturedFriends.size(); i++) {

				theCapturedFriend = capturedFriends.get(i);

				String userId = theCapturedFriend.get("dwid");
				String userName = theCapturedFriend.get("name");
				String userCountry = theCapturedFriend.get("country");

				friendNames.add(userName);
				friendIds.add(userId);
				friendCountries.add(userCountry);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the game chooser for the friend picked last. The buttons and checkbox are looked up
	 * anew on each call, replacing the fields set by any earlier call.
	 */
	private void showChooseGameDialog() {

		chooseGameDialog = new Dialog(this);
		chooseGameDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		chooseGameDialog.setContentView(R.layout.dialog_choose_game);

		chooseGameDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dismissButton = (Button) chooseGameDialog
				.findViewById(R.id.dw_choose_game_dismiss);

		dismissButton.setTypeface(app.fontGrobold);

		dismissButton.setOnClickListener(this);

		ImageView friendImageView = (ImageView) chooseGameDialog
				.findViewById(R.id.imageUserAvatar);
		// The friend id is formatted with %1$d, so a non-numeric theirUserId throws here before
		// the dialog is shown.
		String userAvatarLocation = String.format(
				"https://avatars.example/services/user/nosec/%1$d/avatar",
				Long.parseLong(theirUserId));
		imageLoader.displayImage(userAvatarLocation, friendImageView,
				avatarOptions);

		TextView chooseGameText = (TextView) chooseGameDialog
				.findViewById(R.id.message_choose_a_game);

		chooseGameText.setTypeface(app.fontGrobold);

		bonusCheckBox = (CheckBox) chooseGameDialog
				.findViewById(R.id.choose_bonus);
		// Bonus starts checked; startGame reads its state when a game button is pressed.
		bonusCheckBox.setChecked(true);
		bonusCheckBox.setTypeface(app.fontGrobold);
		bonusCheckBox.setOnClickListener(this);

		farkleButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_farkle_button);

		pigButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_pig_button);

		yatzyButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_yatzy_button);

		talnorioButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_talnorio_button);

		oneFourTwentyFourButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_onefourtwentyfour_button);

		threesButton = (Button) chooseGameDialog
				.findViewById(R.id.choose_threes_button);

		farkleButton.setTypeface(app.fontGrobold);
		pigButton.setTypeface(app.fontGrobold);
		yatzyButton.setTypeface(app.fontGrobold);
		talnorioButton.setTypeface(app.fontGrobold);
		oneFourTwentyFourButton.setTypeface(app.fontGrobold);
		threesButton.setTypeface(app.fontGrobold);

		farkleButton.setOnClickListener(this);
		pigButton.setOnClickListener(this);
		yatzyButton.setOnClickListener(this);
		talnorioButton.setOnClickListener(this);
		threesButton.setOnClickListener(this);
		oneFourTwentyFourButton.setOnClickListener(this);

		chooseGameDialog.show();

	}

	@Override
	public void onRequestDataError(Request request) {

	}

	@Override
	public void onRequestConnectionError(Request request, int resultCode) {
		progressDialog.dismiss();
		// Only a failed request of type 86 that this activity still tracks gets an error toast;
		// for other types the progress dialog is simply closed.
		if (request.getRequestType() == 86) {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				showErrorToast(R.string.cannot_find_fb_user);
			}
		}
	}

	/**
	 * Starts the login and then registers the callback. The result arrives later through
	 * onActivityResult, which forwards it to this callbackManager, so the callback is in place
	 * before it can fire. The callback only logs the outcome.
	 */
	private void loginWithFacebook() {

		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().logInWithReadPermissions(
				PickFriendsActivity.this,
				Arrays.asList("public_profile", "user_friends", "email"));

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.i("Facebook",
								"LoginManager FacebookCallback onSuccess");
						if (loginResult.getAccessToken() != null) {
							Log.i("Facebook", "Access Token received");
						}
					}

					@Override
					public void onCancel() {
						Log.i("Facebook",
								"LoginManager FacebookCallback onCancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i("Facebook",
								"LoginManager FacebookCallback onError");
					}
				});

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Every finished request closes the progress dialog before its type is checked.
		progressDialog.dismiss();
		int requestType = request.getRequestType();

		switch (requestType) {
		case 86: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				User theUser = resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.user");
			}
			break;
		}

		// Result of the create-game request. The returned game's kind, compared
		// case-insensitively, picks the game activity, which receives the whole result bundle
		// under the game extra key.
		case 6: {
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);

				Game thisGame = resultData
						.getParcelable("com.zalvito.fenrevo.data.extra.game");

				if (thisGame.gameKind.equalsIgnoreCase("Farkle")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							FarkleGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);

				} else if (thisGame.gameKind.equalsIgnoreCase("Yatzy")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							YatzyGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);

				} else if (thisGame.gameKind.equalsIgnoreCase("Pig")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							PigGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);
				} else if (thisGame.gameKind.equalsIgnoreCase("Talnorio")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							TalnorioGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);
				}

				else if (thisGame.gameKind.equalsIgnoreCase("1-4-24")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							OneFourTwentyFourGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);
				}

				else if (thisGame.gameKind.equalsIgnoreCase("Threes")) {

					Intent intent = new Intent(PickFriendsActivity.this,
							ThreesGameActivity.class);
					intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
					PickFriendsActivity.this.startActivity(intent);
				}

				// Runs after any branch, including when no kind matches, so this screen closes
				// once its create request completes.
				finish();
			}

			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Hands the result back to the Facebook SDK through the manager created in
		// loginWithFacebook, which passes it to the registered callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Expects a list holding the name and then the id; an empty list shows nothing. The id is
	 * stored in theirUserId, and the title uses playFriendTitle, which onStart loads.
	 */
	protected void showFacebookInviteDialog(ArrayList theFriend) {

		if (theFriend.size() > 0) {

			inviteDialog = new Dialog(this);
			inviteDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			inviteDialog.setContentView(R.layout.dialog_fb_invite);

			noThanksButton = (Button) inviteDialog
					.findViewById(R.id.fb_no_thanks_button);

			noThanksButton.setTypeface(app.fontGrobold);

			noThanksButton.setOnClickListener(this);

			yesButton = (Button) inviteDialog
					.findViewById(R.id.fb_yes_button);
			yesButton.setTypeface(app.fontGrobold);
			yesButton.setOnClickListener(this);

			inviteTitleView = (TextView) inviteDialog
					.findViewById(R.id.fb_invite_title);
			inviteTitleView.setTypeface(app.fontGrobold);

			inviteTextView = (TextView) inviteDialog
					.findViewById(R.id.fb_invite_text);
			inviteTextView.setTypeface(app.fontGrobold);
			inviteTitleView.setText(playFriendTitle);

			theirUserId = theFriend.get(1).toString();

			inviteTextView
					.setText(resources.getString(
							R.string.fb_would_you_like_start_a_game_with,
							theFriend.get(0)));

			inviteDialog.show();
		}

	}

	/**
	 * Invite dialog views, replaced on each call to showFacebookInviteDialog.
	 */
	Dialog inviteDialog;
	TextView inviteTextView;
	Button yesButton;
	Button noThanksButton;
	TextView inviteTitleView;

	/**
	 * One listener serves the activity's login button and both dialogs. Each game button closes
	 * the chooser before calling startGame, so the dialog is gone when the request starts.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.post_to_wall_button:
			this.loginWithFacebook();
			break;

		case R.id.fb_yes_button:
			inviteDialog.dismiss();
			showChooseGameDialog();
			break;

		case R.id.fb_no_thanks_button:
			inviteDialog.dismiss();
			break;

		case R.id.dw_choose_game_dismiss:
			chooseGameDialog.dismiss();
			break;

		case R.id.choose_farkle_button:
			chooseGameDialog.dismiss();
			startGame("Farkle");
			break;

		case R.id.choose_yatzy_button:
			chooseGameDialog.dismiss();
			startGame("Yatzy");
			break;

		case R.id.choose_pig_button:
			chooseGameDialog.dismiss();
			startGame("Pig");

			break;

		case R.id.choose_talnorio_button:
			chooseGameDialog.dismiss();
			startGame("Talnorio");
			break;

		case R.id.choose_threes_button:
			chooseGameDialog.dismiss();
			startGame("Threes");
			break;

		case R.id.choose_onefourtwentyfour_button:
			chooseGameDialog.dismiss();
			startGame("1-4-24");
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must come before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.app = (FenreVoApplication) this.getApplication();
		resources = this.getResources();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		setContentView(R.layout.pick_friends_activity);

		// The lists must exist before the loader thread starts, since that thread appends to
		// friendPictures.
		friendPictures = new ArrayList<Bitmap>();
		friendNames = new ArrayList<String>();
		friendIds = new ArrayList<String>();
		friendCountries = new ArrayList<String>();

		// Starting the loader first lets the downloads overlap the rest of onCreate. The adapter
		// shares these lists, so pictures added later show after notifyDataSetChanged.
		friendLoader.start();

		this.loadFriendsList();

		friendAdapter = new FriendAdapter(PickFriendsActivity.this, friendNames,
				friendPictures);

		friendListView = (ListView) findViewById(R.id.fbPlayableList);
		friendListView.setAdapter(friendAdapter);

		postToWallButton = (ImageView) findViewById(R.id.post_to_wall_button);
		postToWallButton.setOnClickListener(this);

		// When an access token already exists, the login button is hidden.
		if (AccessToken.getCurrentAccessToken() != null) {
			postToWallButton.setVisibility(View.INVISIBLE);
		}

		TextView payFriendText = (TextView) findViewById(R.id.title_text);
		payFriendText.setTypeface(app.fontGrobold);

		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes all the parallel lists. Name and id go to the invite dialog
				// at indexes 0 and 1, the order in which showFacebookInviteDialog reads them.
				ArrayList<String> fbFriendData = new ArrayList<String>();

				fbFriendData.add(friendNames.get(position));

				fbFriendData.add(friendIds.get(position));

				showFacebookInviteDialog(fbFriendData);

				theirUsername = friendNames.get(position);
				theirUserId = friendIds.get(position);
				theirCountry = friendCountries.get(position);

			}
		});

	}

	/**
	 * Holds the activity's own name and picture lists, so rows show whatever the loader has added
	 * by the time they are drawn.
	 */
	public class FriendAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		ArrayList<String> names;
		ArrayList<Bitmap> pictures;

		FriendAdapter(Context theContext, ArrayList<String> theNames,
				ArrayList<Bitmap> thePictures) {
			super(theContext, R.layout.list_item_fbplayer, theNames);

			names = theNames;
			pictures = thePictures;

			inflater = (LayoutInflater) theContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			@SuppressWarnings("unused")
			int viewType = getItemViewType(position);

			View rowView = null;
			// A fresh row is inflated on every call; convertView is not reused.
			rowView = inflater.inflate(R.layout.list_item_fbplayer, null, true);

			TextView tv = (TextView) rowView
					.findViewById(R.id.fbPlayerName);

			ImageView thePicture = (ImageView) rowView
					.findViewById(R.id.fbPlayerImage);

			tv.setText(names.get(position));
			tv.setTypeface(app.fontGrobold);

			// pictures load in the background; set one only once it is there
			for (int i = 0; i < position + 1; i++) {

				synchronized (pictures) {
					// A picture is set only when the list already reaches this position. For
					// position 4 the list needs at least 5 entries; otherwise the row keeps the
					// layout's default image until the next refresh.
					if (!pictures.isEmpty() && pictures.size() >= (position + 1)) {
						thePicture.setImageBitmap(pictures.get(position));
					}
				}
			}

			return rowView;
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Loaded on each start so that showFacebookInviteDialog, called later from a row tap, has
		// the title ready.
		playFriendTitle = resources
				.getString(R.string.fb_play_friend_title);

	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {

	}

}
