/*
 * Lets the player set up a new dice game by picking an opponent (username search, a previous
 * opponent, a random player or a matchmaking queue), by choosing practice, or by playing the
 * computer, and then opens the matching game screen. Clicks on the screen and in its dialogs all
 * arrive in onClick, which starts backend requests through the inherited request manager and
 * records each one in pendingRequests. Replies come back to onRequestFinished or
 * onRequestConnectionError, which switch on the request type and act only while that request is
 * still tracked. Once an opponent is known, selectedUser and gameType go to
 * SelectGameKindActivity, and a RESULT_OK from it or from the computer picker closes this screen.
 * Errors are shown as toasts and also spoken through speakRunnable when talk-back is on, and
 * onPause/onResume detach and reattach the request listener so replies that arrive while paused
 * are not lost.
 */
package com.zalvito.fenrevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.dice.helpers.DiceUtils;
import requests.GameRequests;

/**
 * The activity itself is the click listener for every view and dialog button and the listener for
 * every request it sends, so onClick and the onRequest callbacks are the two places where all
 * behaviour is dispatched.
 */
public class CreateGameActivity extends DataDroidNoTitleActivity implements
        RequestManager.RequestListener, View.OnClickListener {

    /**
     * Filled from the previous-opponents reply after entries found in application.contactIds are
     * removed; the same list instance is handed to PreviousUserAdapter, whose getView also reads
     * it by position, so the two must stay in step.
     */
    private ArrayList<User> previousUsers;
    private EditText usernameEditText;
    /**
     * Each dialog is rebuilt every time its show method runs; the fields exist so the dismiss
     * cases in onClick and the reply handlers can close the instance currently on screen.
     */
    private Dialog previousUserDialog, searchUserDialog, chooseGameDialog,
            chooseQueueDialog, choosePracticeDialog;
    /**
     * Assigned only when the queue dialog is built; startGame reads it for every non-practice
     * game, so the queue dialog has to have been shown before a non-practice startGame call.
     */
    private CheckBox bonusCheckBox;
    private Button pigQueueButton, farkleQueueButton, yatzyQueueButton,
            talnorioQueueButton, threesQueueButton, oneFourQueueButton,
            searchUserButton;
    /**
     * The chosen opponent, set from the previous-opponent list, the random-user reply, the
     * username-search reply or a queue reply that carries a user; practice clears it to null. It
     * is passed to SelectGameKindActivity and read by startGame.
     */
    User selectedUser;
    private ImageButton previousDismissButton, userSearchDismissButton;
    private Button queueDismissButton;
    private ProgressDialog progressDialog;
    Resources resources;
    /**
     * Sent to SelectGameKindActivity as the "gameType" extra: 1 when an opponent has been picked,
     * 3 for practice.
     */
    private int gameType;
    View textInviteView, previousInviteView, randomInviteView,
            userInviteView, practiceInviteView, queueInviteView;
    private View computerPlayView;
    FenreVoApplication application;
    protected DisplayImageOptions imageOptions;
    /**
     * Set just before speakRunnable is posted; the runnable reads the field when it runs 100 ms
     * later, so if two messages are posted close together both runs speak the later text.
     */
    String speechText;
    Handler handler;
    /**
     * The queue the player picked; kept so that when the queue reply already carries an opponent,
     * startGame creates a game of that same kind.
     */
    String gameKind;
    /**
     * Receives every activity result whose request code is not 0, 1, 3 or 4.
     */
    CallbackManager callbackManager;

    /**
     * Speaks speechText only when talk-back is on; QUEUE_FLUSH drops anything still being spoken
     * so the newest message replaces it.
     */
    final Runnable speakRunnable = new Runnable() {

        @Override
        public void run() {
            if (application.talkBackOn) {
                // From Lollipop on, speak takes a Bundle and an utterance id; older releases only
                // have the three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    application.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH,
                            null, null);

                } else {
                    application.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH,
                            null);

                }

            }

        }
    };

    // Labels
    TextView createGameLabel, inviteFriendsLabel, inviteUsernameLabel,
            gameQueueLabel, previousOpponentLabel, randomPlayerLabel,
            practiceLabel;

    /**
     * Builds a Game from the player's own profile held by the application plus, for non-practice
     * games, the fields of selectedUser and the bonus checkbox, then sends a create-game request
     * whose reply (type 6) is handled in onRequestFinished. Status is "NEW", round 1, totals of
     * points -2 and scores 0. The opponent's cached avatar is deleted afterwards so it is fetched
     * again.
     */
    private void startGame(String gameKind, boolean practiceGame) {
        Game game = new Game();
        game.gameKind = gameKind;
        // Normally set in onCreate; fetching it again here covers the case where it is still null.
        if (application == null)
            application = (FenreVoApplication) getApplication();
        game.myUserID = application.userId;
        game.myUsername = application.username;
        game.myFacebookUser = application.facebookUser;
        game.myCountry = application.country;
        // Practice games have no opponent, and selectedUser is null on that path, so its fields
        // must not be read there.
        if (!practiceGame) {
            game.theirUsername = selectedUser.username;
            game.theirUserID = selectedUser.userID;
            game.theirFacebookUser = selectedUser.facebookUser;
            game.theirCountry = selectedUser.country;
            game.bonusGame = bonusCheckBox.isChecked();
            game.friends = selectedUser.friend;
        }
        game.status = "NEW";
        game.roundCount = 1L;
        game.practiceGame = practiceGame;
        game.myTotalPoints = -2L;
        game.theirTotalPoints = -2L;
        game.myTotalScore = 0L;
        game.theirTotalScore = 0L;
        Request request = GameRequests.getCreateGameRequest(game);
        requestManager.execute(request, this);
        // Tracking the request lets the callbacks recognise their own reply and lets onResume
        // reattach to it.
        pendingRequests.add(request);
        // For practice games the opponent fields were never filled, so this uses whatever id the
        // new Game starts with.
        clearAvatarCache(game.theirUserID);

    }

    /**
     * Inflates the custom error layout into a centred, short toast; skipped once the activity is
     * finishing, because replies can arrive after the player has left this screen.
     */
    private void showErrorToast(int message) {
        if (!isFinishing()) {
            String errorMessage = resources.getString(message);
            LayoutInflater inflater = getLayoutInflater();
            View toastView = inflater.inflate(R.layout.toast_error,
                    (ViewGroup) findViewById(R.id.error_layout));
            TextView errorText = (TextView) toastView
                    .findViewById(R.id.error_text);
            errorText.setText(errorMessage);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();

        }

    }

    /**
     * Same toast construction as showErrorToast with the info layout, but without the isFinishing
     * check.
     */
    private void showInfoToast(int message) {
        String infoMessage = resources.getString(message);
        LayoutInflater inflater = getLayoutInflater();
        View toastView = inflater.inflate(R.layout.toast_info,
                (ViewGroup) findViewById(R.id.error_layout));
        TextView infoText = (TextView) toastView
                .findViewById(R.id.info_text);
        infoText.setText(infoMessage);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();

    }

    /**
     * Shows the shared spinner and asks for previous opponents; the type-97 reply filters the list
     * and opens the previous-user dialog or reports that there are none.
     */
    private void requestPreviousOpponents() {
        progressDialog.setMessage(resources
                .getString(R.string.message_getting_previous_opponents));
        progressDialog.show();
        Request request = GameRequests.getPreviousUsersRequest();
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    /**
     * The type-100 reply sets selectedUser and goes on to game-kind selection; a failed request
     * shows the random-user-not-found message.
     */
    private void requestRandomUser() {
        progressDialog.setMessage(resources
                .getString(R.string.message_finding_random_user));
        progressDialog.show();
        Request request = GameRequests.getRandomUserRequest();
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    /**
     * Must run after setContentView, since every view is looked up here, and after application is
     * assigned, since the typefaces come from it. resources is assigned here too, and the toast
     * and request helpers depend on it.
     */
    private void initViews(Bundle savedInstanceState) {
        createGameLabel = (TextView) findViewById(R.id.create_game_label);
        createGameLabel.setTypeface(application.fontGrobold);
        inviteFriendsLabel = (TextView) findViewById(R.id.inviteFriends);
        inviteFriendsLabel.setTypeface(application.fontGrobold);
        inviteUsernameLabel = (TextView) findViewById(R.id.inviteUsername);
        inviteUsernameLabel.setTypeface(application.fontGrobold);
        gameQueueLabel = (TextView) findViewById(R.id.gameQueue);
        gameQueueLabel.setTypeface(application.fontGrobold);
        previousOpponentLabel = (TextView) findViewById(R.id.previousOpponent);
        previousOpponentLabel.setTypeface(application.fontGrobold);
        randomPlayerLabel = (TextView) findViewById(R.id.randomPlayer);
        randomPlayerLabel.setTypeface(application.fontGrobold);
        practiceLabel = (TextView) findViewById(R.id.practice);
        practiceLabel.setTypeface(application.fontGrobold);
        TextView computerText = (TextView) findViewById(R.id.computerText);
        computerText.setTypeface(application.fontGrobold);

        textInviteView = findViewById(R.id.textInviteView);
        textInviteView.setOnClickListener(this);
        userInviteView = findViewById(R.id.userInviteView);
        userInviteView.setOnClickListener(this);
        previousInviteView = findViewById(R.id.previousInviteView);
        previousInviteView.setOnClickListener(this);
        randomInviteView = findViewById(R.id.randomInviteView);
        randomInviteView.setOnClickListener(this);
        practiceInviteView = findViewById(R.id.practiceInviteView);
        practiceInviteView.setOnClickListener(this);
        queueInviteView = findViewById(R.id.queueInviteView);
        queueInviteView.setOnClickListener(this);
        computerPlayView = findViewById(R.id.computerPlayView);
        computerPlayView.setOnClickListener(this);
        // One progress dialog is reused by every request: each request method sets its message and
        // shows it, and both reply callbacks dismiss it first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resources = getResources();

    }

    /**
     * Bonus and plain queue joins differ only in the request built; onClick picks between them by
     * the bonus checkbox, and both reply types share one branch in the callbacks.
     */
    private void joinBonusQueue(String gameKind) {
        progressDialog.setMessage(resources
                .getString(R.string.message_joining_queue));
        progressDialog.show();
        Request request = GameRequests.getJoinBonusQueueRequest(gameKind);
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    private void joinQueue(String gameKind) {
        progressDialog.setMessage(resources
                .getString(R.string.message_joining_queue));
        progressDialog.show();
        Request request = GameRequests.getJoinQueueRequest(gameKind);
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    /**
     * Rebuilt on every tap of the queue view; each game button in it is routed back to onClick,
     * where it dismisses the dialog, stores gameKind and joins the queue.
     */
    private void showQueueDialog() {
        chooseQueueDialog = new Dialog(this);
        chooseQueueDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        chooseQueueDialog.setContentView(R.layout.dialog_choose_game_queue);
        TextView messageText = (TextView) chooseQueueDialog
                .findViewById(R.id.message_choose_a_game_queue);
        messageText.setTypeface(application.fontGrobold);
        queueDismissButton = (Button) chooseQueueDialog
                .findViewById(R.id.dw_choose_game_queue_dismiss);
        queueDismissButton.setTypeface(application.fontGrobold);
        queueDismissButton.setOnClickListener(this);
        bonusCheckBox = (CheckBox) chooseQueueDialog
                .findViewById(R.id.choose_bonus);
        bonusCheckBox.setTypeface(application.fontGrobold);
        // Starts ticked, so a queue button joins the bonus queue unless the player unticks the box
        // first.
        bonusCheckBox.setChecked(true);
        bonusCheckBox.setOnClickListener(this);
        farkleQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_farkle_queue_button);
        pigQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_pig_queue_button);
        yatzyQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_yatzy_queue_button);
        talnorioQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_talnorio_queue_button);
        threesQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_threes_queue_button);
        oneFourQueueButton = (Button) chooseQueueDialog
                .findViewById(R.id.choose_onefour_queue_button);
        farkleQueueButton.setTypeface(application.fontGrobold);
        pigQueueButton.setTypeface(application.fontGrobold);
        yatzyQueueButton.setTypeface(application.fontGrobold);
        talnorioQueueButton.setTypeface(application.fontGrobold);
        threesQueueButton.setTypeface(application.fontGrobold);
        oneFourQueueButton.setTypeface(application.fontGrobold);
        farkleQueueButton.setOnClickListener(this);
        pigQueueButton.setOnClickListener(this);
        yatzyQueueButton.setOnClickListener(this);
        talnorioQueueButton.setOnClickListener(this);
        threesQueueButton.setOnClickListener(this);
        oneFourQueueButton.setOnClickListener(this);
        chooseQueueDialog.show();

    }

    /**
     * Only opened from the previous-opponents reply when previousUsers is non-empty. Tapping a row
     * takes that User as the opponent, closes the dialog and moves on to choosing the game kind.
     */
    private void showPreviousUserDialog() {
        previousUserDialog = new Dialog(this);
        previousUserDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        previousUserDialog.setContentView(R.layout.dialog_choose_previous_user);
        previousDismissButton = (ImageButton) previousUserDialog
                .findViewById(R.id.dw_previous_dismiss);
        previousDismissButton.setOnClickListener(this);
        TextView titleText = (TextView) previousUserDialog
                .findViewById(R.id.invitePreviousTitle);
        titleText.setTypeface(application.fontGrobold);
        ListView playerListView = (ListView) previousUserDialog
                .findViewById(R.id.previousUsersList);
        PreviousUserAdapter adapter = new PreviousUserAdapter(this,
                R.layout.list_item_previous, previousUsers);
        playerListView.setAdapter(adapter);
        playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter item at this position is the User object from previousUsers.
                selectedUser = (User) parent.getItemAtPosition(position);
                previousUserDialog.dismiss();
                gameType = 1;
                openSelectGameKind();

            }

        });
        previousUserDialog.show();

    }

    /**
     * Stays open while searches fail; the type-99 reply dismisses it only when a user is found who
     * is not in application.contactIds.
     */
    private void showSearchUserDialog() {
        searchUserDialog = new Dialog(this);
        searchUserDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        searchUserDialog.setContentView(R.layout.dialog_search_user);
        userSearchDismissButton = (ImageButton) searchUserDialog
                .findViewById(R.id.dw_user_search_dismiss);
        userSearchDismissButton.setOnClickListener(this);
        TextView titleText = (TextView) searchUserDialog
                .findViewById(R.id.inviteUsernameText);
        titleText.setTypeface(application.fontGrobold);

        usernameEditText = (EditText) searchUserDialog
                .findViewById(R.id.username_text);
        searchUserButton = (Button) searchUserDialog
                .findViewById(R.id.search_user_button);
        searchUserButton.setTypeface(application.fontGrobold);
        searchUserButton.setOnClickListener(this);
        searchUserDialog.show();

    }

    /**
     * Request code 4: a RESULT_OK from the computer picker closes this screen as well.
     */
    private void openComputerPlayer() {
        Intent intent = new Intent(this, PickComputerPlayerActivity.class);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.move_in, R.anim.move_out);

    }

    /**
     * Builds the avatar URL with the same format getView uses, so it matches the image loader's
     * disc-cache key, and deletes that cached file if present.
     */
    private void clearAvatarCache(long userId) {
        String avatarUrl = String.format(
                "https://game-backend.example/services/user/nosec/%1$d/avatar",
                userId);
        File avatarFile = imageLoader.getDiscCache().get(avatarUrl);
        if (avatarFile.exists()) {
            avatarFile.delete();

        }

    }

    /**
     * Rejects an empty name and the player's own name (case-insensitive) with an error border,
     * toast and spoken message; otherwise encodes the name for the URL and sends a user request.
     * For example "Ann Lee" is sent as "Ann%20Lee".
     */
    private void searchUsername() {
        String username = usernameEditText.getText().toString();
        // A regex of "" matches only the empty string, so any non-empty text, even spaces, passes
        // this check.
        if (username.matches("")) {
            usernameEditText
                    .setBackgroundResource(R.drawable.error_edittext_border);
            usernameEditText.setSelected(false);
            showErrorToast(R.string.error_username_required);
            speechText = resources
                    .getString(R.string.error_username_required);
            handler.postDelayed(speakRunnable, 100);
        } else if (username.equalsIgnoreCase(application.username)) {
            usernameEditText
                    .setBackgroundResource(R.drawable.error_edittext_border);
            usernameEditText.setSelected(false);
            showErrorToast(R.string.no_play_with_yourself);
            speechText = resources
                    .getString(R.string.no_play_with_yourself);
            handler.postDelayed(speakRunnable, 100);
        } else {
            progressDialog.setMessage(resources
                    .getString(R.string.message_searching_username));
            progressDialog.show();
            Request request = GameRequests.getUserRequest(Uri.encode(username));
            requestManager.execute(request, this);
            pendingRequests.add(request);

        }

    }

    /**
     * Passes the current gameType and selectedUser (null for practice) to the game-kind screen
     * under request code 3; its RESULT_OK closes this screen.
     */
    private void openSelectGameKind() {
        Intent intent = new Intent(this, SelectGameKindActivity.class);
        intent.putExtra("gameType", gameType);
        intent.putExtra("user", selectedUser);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.move_in, R.anim.move_out);

    }

    /**
     * Codes 0 and 1 handle a picked contact by reading its display name and asking whether to
     * invite them; codes 3 and 4 close this screen on RESULT_OK so the player does not come back
     * to it; every other code goes to the Facebook CallbackManager.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {

            case (0):

                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();

                    Cursor c = getContentResolver().query(contactData, null,
                            null, null, null);

                    // moveToFirst is false for an empty result, in which case no dialog is shown
                    // but the cursor is still closed.
                    if (c.moveToFirst()) {

                        String name = c
                                .getString(c
                                        .getColumnIndex(Contacts.DISPLAY_NAME));

                        new AlertDialog.Builder(this)

                                .setTitle("Invite Friend?")

                                .setMessage(

                                "Would you like to invite "

                                        + name + " to play dice?")

                                .setPositiveButton("Yes",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // User clicked Yes

                                    }

                                })

                                .setNegativeButton("No",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // User clicked No

                                    }

                                }).show()

                        ;

                    }
                    c.close();

                }

                break;
            case (1):
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();

                    Cursor c = getContentResolver().query(contactData, null,
                            null, null, null);

                    if (c.moveToFirst()) {

                        String name = c
                                .getString(c
                                        .getColumnIndex(Contacts.DISPLAY_NAME));

                        new AlertDialog.Builder(this)

                                .setTitle("Invite Friend?")

                                .setMessage(

                                "Would you like to invite "

                                        + name + " to play dice?")

                                .setPositiveButton("Yes",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // User clicked Yes
                                    }

                                })

                                .setNegativeButton("No",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // User clicked No

                                    }

                                }).show()

                        ;

                    }
                    c.close();

                }

                break;
            // A RESULT_OK from SelectGameKindActivity means the game was set up there, so this
            // screen closes.
            case 3:
                if (resultCode == RESULT_OK) {
                    finish();

                }

                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    finish();

                }

                break;
            default: {
                callbackManager.onActivityResult(reqCode, resultCode, data);
            }
        }

    }

    /**
     * One switch on the view id covers the main-screen views and the buttons of every dialog; ids
     * not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: {
                finish();
                break;
            }

            case R.id.computerPlayView: {
                openComputerPlayer();
                break;
            }

            case R.id.search_user_button: {
                searchUsername();
                break;
            }

            case R.id.userInviteView: {
                showSearchUserDialog();
                break;
            }
            case R.id.previousInviteView: {
                requestPreviousOpponents();
                break;
            }

            case R.id.randomInviteView: {
                requestRandomUser();
                break;
            }
            case R.id.dw_user_search_dismiss: {
                searchUserDialog.dismiss();
                break;
            }
            case R.id.dw_previous_dismiss: {
                previousUserDialog.dismiss();
                break;
            }
            case R.id.queueInviteView: {
                showQueueDialog();
                break;
            }

            case R.id.dw_choose_game_queue_dismiss: {
                chooseQueueDialog.dismiss();
                break;
            }
            // Each queue button does the same three steps for its own kind: close the dialog,
            // remember the kind in gameKind for a later startGame, then join the bonus or plain
            // queue according to the checkbox.
            case R.id.choose_farkle_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "Farkle";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }
            case R.id.choose_yatzy_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "Yatzy";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }

            case R.id.choose_pig_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "Pig";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }

            case R.id.choose_talnorio_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "Talnorio";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }

            case R.id.choose_onefour_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "1-4-24";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }

            case R.id.choose_threes_queue_button: {
                chooseQueueDialog.dismiss();
                gameKind = "Threes";
                if (bonusCheckBox.isChecked()) {
                    joinBonusQueue(gameKind);

                } else {
                    joinQueue(gameKind);

                }

                break;
            }
            // Clears any earlier opponent so the game-kind screen receives no user for a practice
            // game.
            case R.id.practiceInviteView: {
                selectedUser = null;
                gameType = 3;
                openSelectGameKind();

                break;
            }

            case R.id.dw_choose_game_practice_dismiss: {
                choosePracticeDialog.dismiss();
                break;
            }
            // Practice buttons create the game directly with practiceGame true, so no opponent or
            // bonus setting is used.
            case R.id.choose_farkle_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("Farkle", true);

                break;
            }
            case R.id.choose_yatzy_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("Yatzy", true);

                break;
            }

            case R.id.choose_pig_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("Pig", true);

                break;
            }

            case R.id.choose_talnorio_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("Talnorio", true);
                break;
            }

            case R.id.choose_onefourtwentyfour_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("1-4-24", true);

                break;
            }

            case R.id.choose_threes_practice_button: {
                choosePracticeDialog.dismiss();
                startGame("Threes", true);

                break;
            }

            case R.id.dw_choose_game_dismiss: {
                chooseGameDialog.dismiss();
                break;
            }
            // These buttons create a game against selectedUser and read the bonus checkbox, so
            // both must already be set.
            case R.id.choose_farkle_button: {
                chooseGameDialog.dismiss();
                startGame("Farkle", false);

                break;
            }
            case R.id.choose_yatzy_button: {
                chooseGameDialog.dismiss();
                startGame("Yatzy", false);

                break;
            }

            case R.id.choose_pig_button: {
                chooseGameDialog.dismiss();
                startGame("Pig", false);

                break;
            }

            case R.id.choose_talnorio_button: {
                chooseGameDialog.dismiss();
                startGame("Talnorio", false);
                break;
            }

            case R.id.choose_onefourtwentyfour_button: {
                chooseGameDialog.dismiss();
                startGame("1-4-24", false);

                break;
            }

            case R.id.choose_threes_button: {
                chooseGameDialog.dismiss();
                startGame("Threes", false);

                break;
            }

            default: {
                break;
            }
        }

    }

    /**
     * The no-title feature has to be requested before any content is set. Image options cache
     * avatars in memory and on disc, honour EXIF orientation, use the generic user drawable for
     * missing or failed images and round corners with a radius of 10. initViews runs only after
     * application is assigned because it reads fonts from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game);
        application = (FenreVoApplication) getApplication();
        getLayoutInflater();
        handler = new Handler();
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.big_generic_user)
                .showImageOnFail(R.drawable.big_generic_user)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        initViews(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * While paused the listener is detached so callbacks do not reach a paused screen; the
     * requests keep running, and onResume collects their results.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches to requests still running. A finished one gets its cached reply while still
        // tracked, so the contains() checks below pass, and is then dropped.
        if (!pendingRequests.isEmpty()) {
            // Iterates over a copy because finished requests are removed from pendingRequests
            // inside the loop.
            for (Request request : new ArrayList<Request>(pendingRequests)) {
                if (requestManager.isRequestInProgress(request)) {
                    requestManager.addRequestListener(this, request);
                } else {
                    requestManager.callListenerWithCachedData(this, request);
                    pendingRequests.remove(request);
                }

            }

        }

    }

    /**
     * Dismisses the spinner for any failure, then reacts only to types it knows and only while the
     * request is still tracked, so a repeated callback for the same request shows its message
     * once.
     */
    @Override
    public void onRequestConnectionError(Request request, int error) {
        progressDialog.dismiss();
        switch (request.getRequestType()) {
            // random opponent
            case 100: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    showErrorToast(R.string.message_random_user_not_found);
                    speechText = resources
                            .getString(R.string.message_random_user_not_found);
                    handler.postDelayed(speakRunnable, 100);

                }

                break;
            }
            // user search
            case 99: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    showErrorToast(R.string.message_user_not_found);
                    speechText = resources
                            .getString(R.string.message_user_not_found);
                    handler.postDelayed(speakRunnable, 100);

                }

                break;
            }
            // joining a queue, with or without bonus
            case 85:
            case 98: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    // Error code 406 is reported as already being in the queue; any other code,
                    // including the -1 passed from onRequestDataError, gets the generic join-error
                    // message.
                    if (error == 406) {
                        showErrorToast(R.string.message_already_in_queue);
                        speechText = resources
                                .getString(R.string.message_already_in_queue);
                        handler.postDelayed(speakRunnable, 100);

                    } else {
                        showErrorToast(R.string.message_error_joining_queue);
                        speechText = resources
                                .getString(R.string.message_error_joining_queue);
                        handler.postDelayed(speakRunnable, 100);

                    }

                }

                break;
            }

        }

    }

    /**
     * Data errors reuse the connection-error handling with -1 as the code, so they show the
     * generic messages.
     */
    @Override
    public void onRequestDataError(Request request) {
        onRequestConnectionError(request, -1);
        pendingRequests.remove(request);

    }

    /**
     * Dismisses the spinner and dispatches on the request type. Most branches act only while the
     * request is still tracked and stop tracking it, which makes a replayed or repeated reply take
     * effect once.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        progressDialog.dismiss();
        switch (request.getRequestType()) {
            // game created
            case 6: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    Game game = resultData
                            .getParcelable("com.zalvito.fenrevo.data.extra.game");
                    if (!game.practiceGame) {
                        if (game.gameKind.equalsIgnoreCase("Farkle")) {
                            Intent intent = new Intent(this,
                                    FarkleGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
                            Intent intent = new Intent(this,
                                    YatzyGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Pig")) {
                            Intent intent = new Intent(this,
                                    PigGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
                            Intent intent = new Intent(this,
                                    TalnorioGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
                            Intent intent = new Intent(this,
                                    ThreesGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
                            Intent intent = new Intent(this,
                                    OneFourTwentyFourGameActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        }
                    } else {
                        if (game.gameKind.equalsIgnoreCase("Farkle")) {
                            Intent intent = new Intent(this,
                                    FarkleGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
                            Intent intent = new Intent(this,
                                    YatzyGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Pig")) {
                            Intent intent = new Intent(this,
                                    PigGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
                            Intent intent = new Intent(this,
                                    TalnorioGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
                            Intent intent = new Intent(this,
                                    ThreesGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
                            Intent intent = new Intent(this,
                                    OneFourTwentyFourGameLocalActivity.class);
                            intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                            startActivity(intent);

                        }

                    }

                    finish();

                }

                break;
            }
            // Sets application.pendingFlag when this tracked request finishes; the reply data is
            // not read.
            case 84: {
                if (pendingRequests.contains(request)) {
                    application.pendingFlag = true;
                    pendingRequests.remove(request);

                }

                break;
            }

            // previous opponents
            case 97: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);

                }

                // Unlike the other branches, this one uses the list whether or not the request was
                // still tracked.
                previousUsers = resultData
                        .getParcelableArrayList("com.zalvito.fenrevo.data.extra.userlist");

                // Removing through the iterator avoids a ConcurrentModificationException. A user
                // is dropped when its id, as a string, is in application.contactIds; for example
                // userID 42 is removed when contactIds contains "42".
                for (Iterator<User> iterator = previousUsers
                        .iterator(); iterator.hasNext(); ) {
                    User value = iterator.next();
                    if (application.contactIds != null
                            && application.contactIds
                                    .contains(String.valueOf(value.userID))) {
                        iterator.remove();

                    }

                }

                // If filtering leaves nothing, the player gets the no-previous-opponents message
                // instead of an empty dialog.
                if (previousUsers.size() > 0) {
                    showPreviousUserDialog();

                } else {
                    showErrorToast(R.string.message_no_previous_opponents);
                    speechText = resources
                            .getString(R.string.message_no_previous_opponents);
                    handler.postDelayed(speakRunnable, 100);

                }

                break;
            }
            // random opponent
            case 100: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    selectedUser = resultData
                            .getParcelable("com.zalvito.fenrevo.data.extra.user");
                    gameType = 1;
                    openSelectGameKind();

                }

                break;
            }

            // user search
            case 99: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    selectedUser = resultData
                            .getParcelable("com.zalvito.fenrevo.data.extra.user");
                    // A found user whose id is in application.contactIds is reported as not found,
                    // and the search dialog stays open for another try.
                    if (application.contactIds != null
                            && application.contactIds
                                    .contains(String.valueOf(selectedUser.userID))) {
                        showErrorToast(R.string.message_user_not_found);
                        speechText = resources
                                .getString(R.string.message_user_not_found);
                        handler.postDelayed(speakRunnable, 100);

                    } else {
                        searchUserDialog.dismiss();
                        gameType = 1;
                        openSelectGameKind();

                    }

                }

                break;
            }
            // joining a queue, with or without bonus
            case 85:
            case 98: {
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    // A queue reply without a user means the player is waiting in the queue; one
                    // with a user means a match was made, and the game is created at once using
                    // the kind stored in gameKind and the bonus checkbox from the queue dialog.
                    selectedUser = resultData
                            .getParcelable("com.zalvito.fenrevo.data.extra.user");
                    if (selectedUser == null) {
                        showInfoToast(R.string.message_joined_queue);
                        speechText = resources
                                .getString(R.string.message_joined_queue);
                        handler.postDelayed(speakRunnable, 100);

                    } else {
                        // User found create game and go.
                        startGame(gameKind, false);

                    }

                }

                break;
            }

        }

    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {

    }

    /**
     * Binds each previous opponent to a row showing avatar, country flag and display name, reusing
     * row views through ViewHolder.
     */
    private class PreviousUserAdapter extends ArrayAdapter<User> {
        Context context;

        public PreviousUserAdapter(Context context, int textViewResourceId,
                ArrayList<User> objects) {
            super(context, R.layout.list_item_previous, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // assign the view we are converting to a local variable
            View v = convertView;
            ViewHolder holder;

            // first check to see if the view is null. if so, we have to inflate
            // it.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_previous, parent,
                        false);
                holder = new ViewHolder();
                holder.titleText = (TextView) v
                        .findViewById(R.id.txtTitle);
                holder.titleText.setTypeface(application.fontGrobold);
                holder.countryFlag = (ImageView) v
                        .findViewById(R.id.previousCountry);

                holder.avatarImage = (ImageView) v
                        .findViewById(R.id.avatar_image);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            String countryName;

            // Reads the activity's previousUsers rather than the adapter's own copy; this works
            // because that same list was given to the adapter.
            User user = previousUsers.get(position);

            String avatarURL = null;
            if (!application.kidModeOn) {

                avatarURL = String.format(
                        "https://game-backend.example/services/user/nosec/%1$d/avatar",
                        user.userID);
            } else {

                avatarURL = "drawable://" + R.drawable.generic_user;
            }

            if (avatarURL != null)
                imageLoader.displayImage(avatarURL, holder.avatarImage,
                        imageOptions);
            // The country code is lower-cased into a drawable name, for example "SE" becomes
            // "@drawable/se". getIdentifier returns 0 when no such drawable exists, in which case
            // the united_nations flag is used. A null country hides the flag but keeps its space,
            // because INVISIBLE still takes up room.
            if (user.country != null) {
                countryName = "@drawable/" + user.country.toLowerCase(Locale.US);
                int countryResource = resources.getIdentifier(countryName,
                        null, getPackageName());
                if (countryResource == 0) {
                    countryResource = resources.getIdentifier(
                            "@drawable/united_nations", null, getPackageName());
                }
                Drawable res = getResources().getDrawable(countryResource);
                holder.countryFlag.setImageDrawable(res);
                holder.countryFlag.setVisibility(View.VISIBLE);
            } else {
                holder.countryFlag.setVisibility(View.INVISIBLE);
            }

            String username = DiceUtils.getUsername(user);
            holder.titleText.setText(username);
            return v;

        }

    }

    /**
     * Holds the three child views of a previous-user row; getView stores it as the row's tag so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView titleText;
        ImageView avatarImage;
        ImageView countryFlag;

    }

}
