/*
 * Shows one tournament passed in by the launching intent, lets the player pay the entry fee to
 * join, and reads prize details aloud with text-to-speech when talk-back is on. onCreate unpacks
 * the tournament, sets the nav bar art, starts a one-time Firebase read of this player's entry
 * count, and fills the views. Joining takes the fee from the app's gold, builds a new Game and
 * sends it through the request manager, then writes an entry record. When a finished request of
 * type 22 comes back, its game is handed to the activity for the tournament's game kind and this
 * screen finishes.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.EntryRecord;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Tournament;

import app.dice.helpers.DateParser;
import requests.GameRequests;

import java.util.Date;

/**
 * Implements both listener interfaces, so this one instance receives every button click, including
 * the fee dialog's OK, and every DataDroid request callback.
 */
public class TournamentDetailActivity extends DataDroidActivity implements View.OnClickListener, RequestManager.RequestListener {
    Handler handler;
    Tournament tournament;
    Bundle tournamentBundle;
    Game game;
    /**
     * This player's entries in this tournament under today's path. It stays 0 until
     * loadEntryCount's callback sets it.
     */
    int entryCount;
    /**
     * Text that speakRunnable reads when it fires. speakText overwrites it, so the value set last
     * before the post runs is what gets spoken.
     */
    String voiceText;
    String goldVoiceText;
    String silverVoiceText;
    String bronzeVoiceText;
    FenreVoApplication app;
    Button joinButton;
    Button leaderboardButton;
    Button goldVoButton;
    Button silverVoButton;
    Button bronzeVoButton;
    Dialog entryFeeDialog;
    Button okEntryFeeButton;

    /**
     * Does nothing unless talk-back is on. QUEUE_FLUSH cuts off any speech in progress, and the
     * API-level branch is needed because the four-argument speak only exists from Lollipop on.
     */
    final Runnable speakRunnable = new Runnable() {
        public void run() {
            if (app.talkBackOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    };

    /**
     * Builds the entry game for the current player and queues its creation request with this
     * activity as listener. The returned object is only the local copy; onRequestFinished later
     * replaces it with the game from the result.
     */
    private Game createEntryGame() {
        Game g = new Game();
        g.gameKind = tournament.gameKind;
        g.myUserID = app.userId;
        g.myUsername = app.username;
        g.myFacebookUser = app.facebookUser;

        g.myCountry = app.country;

        g.bonusGame = tournament.bonusGame;
        g.tournamentID = tournament.tournamentID;
        g.tournamentName = tournament.name;
        g.tournamentRoundCount = tournament.numberOfRounds;

        //seed the opponent values from the tournament scores
        g.theirTotalPoints = tournament.currentWinningScore;
        // Silver cut-off goes into theirTotalScore and bronze cut-off into theirLastRoundScore,
        // while the gold high score went into theirTotalPoints.
        g.theirTotalScore = tournament.minWinnersCircleScore;
        g.theirLastRoundScore = tournament.minHonorableMentionScore;

        // The new game starts at round 1 with status NEW and zero total score.
        g.status = "NEW";
        g.roundCount = 1L;
        g.myTotalPoints = -2L;
        g.myTotalScore = 0L;

        // Adding the request to pendingRequests after execute keeps it tracked by the base
        // activity; the result arrives in onRequestFinished.
        Request getNilLastRound = GameRequests.newGameRequest(g);
        requestManager.execute(getNilLastRound, this);
        pendingRequests.add(getNilLastRound);

        return g;
    }

    /**
     * Chooses the game screen by matching gameKind case-insensitively against six names. The game
     * is wrapped in a Bundle, and that bundle is the extra, under the same key. If no name
     * matches, nothing starts, but the activity still finishes.
     */
    private void launchGameActivity() {
        Intent showGameIntent;
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zalvito.fenrevo.data.extra.game", game);

        if (tournament.gameKind.equalsIgnoreCase("Farkle")) {
            showGameIntent = new Intent(this, FarkleTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        } else if (tournament.gameKind.equalsIgnoreCase("Yatzy")) {
            showGameIntent = new Intent(this, YatzyTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        } else if (tournament.gameKind.equalsIgnoreCase("Pig")) {
            showGameIntent = new Intent(this, PigTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        } else if (tournament.gameKind.equalsIgnoreCase("Talnorio")) {
            showGameIntent = new Intent(this, TalnorioTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        } else if (tournament.gameKind.equalsIgnoreCase("Threes")) {
            showGameIntent = new Intent(this, ThreesTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        } else if (tournament.gameKind.equalsIgnoreCase("1-4-24")) {
            showGameIntent = new Intent(this, OneFourTwentyFourTournamentActivity.class);
            showGameIntent.putExtra("com.zalvito.fenrevo.data.extra.game", bundle);
            startActivity(showGameIntent);
        }

        finish();   //open tournament screen no longer needed
    }


    /**
     * Uses whatever entryCount has when it runs. loadEntryCount's callback later rewrites the same
     * count label and rechecks the join button once the read completes.
     */
    private void populateViews() {
        TextView tournamentNameView = (TextView) findViewById(R.id.tournament_name);
        tournamentNameView.setTypeface(app.fontGrobold);
        tournamentNameView.setText(tournament.name);

        TextView gmLabel = (TextView) findViewById(R.id.label_gold_medal);
        gmLabel.setTypeface(app.fontGrobold);

        TextView smLabel = (TextView) findViewById(R.id.label_silver_medal);
        smLabel.setTypeface(app.fontGrobold);

        TextView bmLabel = (TextView) findViewById(R.id.label_bronze_medal);
        bmLabel.setTypeface(app.fontGrobold);

        TextView tournamentJoinView = (TextView) findViewById(R.id.label_join_tournament);
        // The join label shows the gold-medal payout, formatted into the label_join_tournament
        // string.
        String tournamentJoinText = String.format(getResources().getString(R.string.label_join_tournament), tournament.winnerPayOut);
        tournamentJoinView.setText(tournamentJoinText);
        tournamentJoinView.setTypeface(app.fontGrobold);

        TextView gmPayout = (TextView) findViewById(R.id.gm_payout);
        gmPayout.setText(String.valueOf(tournament.winnerPayOut));

        TextView gmCCHS = (TextView) findViewById(R.id.gm_current_highscore);
        gmCCHS.setText(String.valueOf(tournament.currentWinningScore));

        TextView smPayout = (TextView) findViewById(R.id.sm_payout);
        smPayout.setText(String.valueOf(tournament.winnersCirclePayOut));

        TextView smCCHS = (TextView) findViewById(R.id.sm_current_highscore);
        smCCHS.setText(String.valueOf(tournament.minWinnersCircleScore));

        TextView smNW = (TextView) findViewById(R.id.sm_num_winners);
        smNW.setText(String.valueOf(tournament.numberWinnersCircle));

        TextView bmPayout = (TextView) findViewById(R.id.bm_payout);
        bmPayout.setText(String.valueOf(tournament.honorableMentionPayOut));

        TextView bmCCHS = (TextView) findViewById(R.id.bm_current_highscore);
        bmCCHS.setText(String.valueOf(tournament.minHonorableMentionScore));

        TextView bmNW = (TextView) findViewById(R.id.bm_num_winners);
        bmNW.setText(String.valueOf(tournament.numberHonorableMention));

        joinButton = (Button) findViewById(R.id.button_join_tourn);
        joinButton.setOnClickListener(this);
        // A positive fee is formatted into the button text, so a fee of 50 shows 50. A fee of 0 or
        // less uses the free-entry text instead.
        if (tournament.entryFee > 0L) {
            String tempString = getResources().getString(R.string.label_enter_button);
            String buttonText = String.format(tempString, tournament.entryFee);
            joinButton.setText(buttonText);
        } else {
            String buttonText = getResources().getString(R.string.label_enter_free_button);
            joinButton.setText(buttonText);
        }
        joinButton.setTypeface(app.fontGrobold);

        //disable join button if we have reached the max entries
        if (tournament.maxEntries > 0 && entryCount >= tournament.maxEntries) {
            // A maxEntries of 0 or less means no cap and never disables. With maxEntries 3, an
            // entryCount of 3 disables the button.
            joinButton.setEnabled(false);
        }

        leaderboardButton = (Button) findViewById(R.id.tourn_leader_button);
        leaderboardButton.setOnClickListener(this);
        leaderboardButton.setTypeface(app.fontGrobold);

        TextView labelMaxEntries = (TextView) findViewById(R.id.label_max_entries);
        // A cap of 0 or less is shown with the "unlimited" string in place of a number.
        if (tournament.maxEntries > 0)
            labelMaxEntries.setText(String.format(getResources().getString(R.string.label_max_entries), String.valueOf(tournament.maxEntries)));
        else
            labelMaxEntries.setText(String.format(getResources().getString(R.string.label_max_entries), getResources().getString(R.string.unlimited)));

        TextView entryCountView = (TextView) findViewById(R.id.label_your_entry_count);
        String entryCountText = String.format(getResources().getString(R.string.label_your_entry_count), entryCount);
        entryCountView.setText(entryCountText);

        goldVoButton = (Button) findViewById(R.id.button_vo_gold);
        goldVoButton.setOnClickListener(this);
        goldVoButton.setTypeface(app.fontGrobold);

        silverVoButton = (Button) findViewById(R.id.button_vo_silver);
        silverVoButton.setOnClickListener(this);
        silverVoButton.setTypeface(app.fontGrobold);

        bronzeVoButton = (Button) findViewById(R.id.button_vo_bronze);
        bronzeVoButton.setOnClickListener(this);
        bronzeVoButton.setTypeface(app.fontGrobold);

        // The voice-over buttons are only made visible here. With talk-back off they keep the
        // visibility set in the layout.
        if (app.talkBackOn) {
            goldVoButton.setVisibility(View.VISIBLE);
            silverVoButton.setVisibility(View.VISIBLE);
            bronzeVoButton.setVisibility(View.VISIBLE);
        }

        //prep voice over text
        goldVoiceText = String.format(getResources().getString(R.string.vo_tourn_gold), String.valueOf(tournament.winnerPayOut), String.valueOf(tournament.currentWinningScore));
        // Each medal's spoken text takes its payout, its number of winners and its minimum score,
        // matching the values shown on screen for that medal.
        silverVoiceText = String.format(getResources().getString(R.string.vo_tourn_silver), String.valueOf(tournament.winnersCirclePayOut), String.valueOf(tournament.numberWinnersCircle), String.valueOf(tournament.minWinnersCircleScore));
        bronzeVoiceText = String.format(getResources().getString(R.string.vo_tourn_bronze), String.valueOf(tournament.honorableMentionPayOut), String.valueOf(tournament.numberHonorableMention), String.valueOf(tournament.minHonorableMentionScore));
        // The spoken description is built from the texts already placed in the views, so it says
        // what the screen shows.
        voiceText = String.format(getResources().getString(R.string.vo_tourn_description), tournamentNameView.getText(), tournamentJoinText, labelMaxEntries.getText(), entryCountText);

        // The description is spoken one second after the views are filled.
        handler.postDelayed(speakRunnable, 1000);
    }

    /**
     * Each voice-over button uses this same runnable. If taps come faster than 100 ms, the last
     * text wins, and QUEUE_FLUSH stops whatever was still speaking.
     */
    private void speakText(String text) {
        voiceText = text;
        handler.postDelayed(speakRunnable, 100);
    }

    /**
     * Pig, Farkle, Yatzy, Talnorio and Threes each have a bonus and a normal image chosen by
     * bonusGame. For any other kind, including 1-4-24, the image is not changed here.
     */
    private void setNavBarImage() {

        if (tournament.gameKind.equalsIgnoreCase("Pig")) {
            if (tournament.bonusGame) {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_bonus_navbar));
            } else {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.pig_nav_bar));
            }
        } else if (tournament.gameKind.equalsIgnoreCase("Farkle")) {
            if (tournament.bonusGame) {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_bonus_navbar));
            } else {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.farkle_navbar));
            }
        } else if (tournament.gameKind.equalsIgnoreCase("Yatzy")) {
            if (tournament.bonusGame) {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_bonus_nav_bar));
            } else {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.yatzy_nav_bar));
            }
        }

        if (tournament.gameKind.equalsIgnoreCase("Talnorio")) {
            if (tournament.bonusGame) {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_bonus_nav_bar));
            } else {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.talnorio_nav_bar));
            }
        }

        if (tournament.gameKind.equalsIgnoreCase("Threes")) {
            if (tournament.bonusGame) {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threesbonus_navbar));
            } else {
                navbarImage.setImageDrawable(getResources().getDrawable(R.drawable.threes_navbar));
            }
        }
    }

    /**
     * Reads once the records under today's tournament node whose player1Id equals this user's id.
     * If any exist, each gets its count raised by one and is written back under the user id.
     * Otherwise a new record with count 1 is written.
     */
    protected void addEntryRecord() {

        // The date segment comes from DateParser.formatDate of the current time. loadEntryCount
        // builds the path the same way, so both touch the same node while the formatted date is
        // unchanged.
        final String entriesPath = "DW_TournEntries/" + DateParser.formatDate(new Date()) + "/";
        FirebaseDatabase.getInstance().getReference(entriesPath).child(String.valueOf(tournament.tournamentID)).orderByChild("player1Id")
                .equalTo(String.valueOf(app.userId)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        EntryRecord er = data.getValue(EntryRecord.class);

                        //entry record exists, increment the count
                        er.count++;
                        // Writes to entriesPath, which already ends in a slash, plus tournament
                        // ID, then the user id as child key.
                        final String updatesPath = entriesPath + tournament.tournamentID;
                        FirebaseDatabase.getInstance().getReference().child(updatesPath).child(String.valueOf(app.userId))
                                .setValue(er);
                        Log.d("FBDroid", "entries found! - updated");
                    }
                } else {
                    // A new record holds the tournament ID and user ID as strings, the username
                    // and a count of 1.
                    EntryRecord er = new EntryRecord(String.valueOf(tournament.tournamentID), String.valueOf(app.userId),
                            app.username, 1);
                    final String updatesPath = entriesPath + tournament.tournamentID;
                    FirebaseDatabase.getInstance().getReference().child(updatesPath).child(String.valueOf(app.userId))
                            .setValue(er);
                    Log.d("FBDroid", "no entries found! - added");
                }
            }

            // If the read is cancelled, nothing is written and no error is shown.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Runs the same query as addEntryRecord, takes the stored count, then updates the count label
     * and may disable the join button.
     */
    protected void loadEntryCount() {
        final String entriesPath = "DW_TournEntries/" + DateParser.formatDate(new Date()) + "/";
        FirebaseDatabase.getInstance().getReference(entriesPath).child(String.valueOf(tournament.tournamentID)).orderByChild("player1Id")
                .equalTo(String.valueOf(app.userId)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        EntryRecord er = data.getValue(EntryRecord.class);
                        // When several children match, the last one iterated sets entryCount.
                        entryCount = er.count;
                    }
                } else {
                    entryCount = 0;
                    Log.d("FBDroid", "no entries found!");
                }

                // Firebase delivers this on the main thread, after onCreate has returned, so
                // populateViews has already assigned joinButton and the label.
                TextView entryCountView = (TextView) findViewById(R.id.label_your_entry_count);
                String entryCountText = String.format(getResources().getString(R.string.label_your_entry_count), entryCount);
                entryCountView.setText(entryCountText);

                //disable join button if we have reached the max entries
                if (tournament.maxEntries > 0) {
                    // Example: maxEntries 5 with a stored count of 5 or more disables joining. A
                    // lower count leaves the button as it was.
                    if (entryCount >= tournament.maxEntries) {
                        joinButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Shown when the player has less gold than the fee. The OK button is wired to this activity's
     * onClick, which dismisses the dialog.
     */
    protected void showEntryFeeDialog() {
        entryFeeDialog = new Dialog(this);

        // The transparent window background lets only the dialog layout's own drawing show.
        entryFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        entryFeeDialog.setContentView(R.layout.dialog_entry_fee);
        // The message gets the entry fee formatted into it.
        String message = String.format(getResources().getString(R.string.tournament_entry_fee), tournament.entryFee);
        TextView alertText = (TextView) entryFeeDialog.findViewById(R.id.alert_text);
        alertText.setText(message);
        alertText.setTypeface(app.fontGrobold);

        okEntryFeeButton = (Button) entryFeeDialog.findViewById(R.id.ok_entry_fee_button);
        okEntryFeeButton.setTypeface(app.fontGrobold);
        okEntryFeeButton.setOnClickListener(this);

        entryFeeDialog.show();
    }

    @Override
    public void onClick(View v) {
        // All buttons, including the fee dialog's OK, come through here and are told apart by view
        // id.
        switch (v.getId()) {
            case R.id.button_join_tourn:
                // Guards against a click arriving after the button was disabled by the entry cap
                // or a previous join.
                if(joinButton.isEnabled()) {
                    //check if they have enough gold
                    if (app.gold >= tournament.entryFee) {
                        // Example: 120 gold and a fee of 50 leave 70. A fee of 0 always passes.
                        // The button is disabled straight after, so repeated taps cannot pay
                        // twice.
                        long newGoldTotal = app.gold - tournament.entryFee;
                        app.gold = newGoldTotal;
                        joinButton.setEnabled(false);
                        game = createEntryGame();   //this launches tournament dice activity from callback
                        // The entry record is written right after the request is queued, without
                        // waiting for the game request to finish.
                        addEntryRecord();
                    } else {
                        // Nothing is deducted in this branch.
                        showEntryFeeDialog();
                    }
                }
                break;

            case R.id.tourn_leader_button:
                Intent leaderIntent = new Intent(this, TournamentLeaderboardActivity.class);
                // Passes on the tournament bundle exactly as it came in with the intent.
                leaderIntent.putExtra("com.zalvito.fenrevo.data.extra.tournament", tournamentBundle);
                startActivity(leaderIntent);
                break;

            case R.id.button_vo_gold:
                speakText(goldVoiceText);
                break;

            case R.id.button_vo_silver:
                speakText(silverVoiceText);
                break;

            case R.id.button_vo_bronze:
                speakText(bronzeVoiceText);
                break;

            // entryFeeDialog is set by showEntryFeeDialog, the only place this button gets a
            // listener.
            case R.id.ok_entry_fee_button:
                entryFeeDialog.dismiss();
                break;
        }
    }

    /**
     * Error callbacks take no action; launchGameActivity is reached only through
     * onRequestFinished.
     */
    @Override
    public void onRequestConnectionError(Request request, int responseCode) {
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only requests of type 22 lead to a launch. The game from the result replaces the local
        // one before launchGameActivity reads the field.
        if (request.getRequestType() == 22) {
            game = resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
            launchGameActivity();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    /**
     * The handler must exist before populateViews posts to it, and the tournament and app must be
     * set before setNavBarImage and loadEntryCount read them. If the intent lacks the tournament
     * bundle, getExtras or getBundle yields null and the next call throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_tournament_details);

        tournamentBundle = getIntent().getExtras().getBundle("com.zalvito.fenrevo.data.extra.tournament");
        tournament = tournamentBundle.getParcelable("com.zalvito.fenrevo.data.extra.tournament");

        app = (FenreVoApplication) getApplication();

        setNavBarImage();
        loadEntryCount();

        populateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
