/*
 * Shows a list of dice-game tournaments that the user switches between four filters, and opens
 * detail, leaderboard or game screens from it. Each filter button calls requestTournaments, which
 * shows a spinner and sends a request through requestManager, and every request sent is also
 * tracked in pendingRequests. The RequestListener callbacks dismiss the spinner, stop tracking the
 * request and branch on its request type: a tournament list rebuilds the list view and queues a
 * spoken summary, a leader page opens or extends the leader dialog, and a join result opens the
 * game. Leader pages are chained through the cursor field, and clickTime is the reference moment
 * for every time-left countdown the adapter draws.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dice.helpers.DateParser;
import requests.GameRequests;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Tournament;
import com.zalvito.fenrevo.data.model.TournamentEntries;
import com.zalvito.fenrevo.data.model.TournamentLeader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own request listener and click listener, so every response and every button press is
 * dispatched through onRequestFinished and onClick below.
 */
public class TournamentListActivity extends DataDroidNoTitleActivity implements RequestManager.RequestListener, View.OnClickListener {
    /**
     * Copied from the "tourn_type" value of the last finished list request. It decides the
     * row-click behaviour and the time-left text, so it must be set before any list is drawn.
     */
    private String tournType;
    /**
     * Replaced with a new list on each tournament response; TournamentAdapter reads rows from this
     * field by position.
     */
    private ArrayList<Tournament> tournaments;
    /**
     * Set by a row click. joinTournament, requestLeaders, showLeaderDialog and openTournamentGame
     * all read it, so they depend on a row having been chosen first.
     */
    private Tournament selectedTournament;
    private TextView activeButton, futureButton, pastButton, mineButton;
    private Resources resources;
    private ProgressDialog progressDialog;
    private ImageButton moreButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private Context context;
    Handler handler;
    String speechText;
    FenreVoApplication app;
    private Dialog cancelDialog;
    Game game;
    private Dialog leaderDialog;
    private TournamentLeader leader;
    private ArrayList<TournamentEntries> leaderEntries;
    /**
     * Leader paging token. An empty string means the next leader response is a first page, and
     * after each response it holds leader.cursor for the "more" request.
     */
    private String cursor;
    ListView leaderList;
    LeaderAdapter leaderAdapter;
    /**
     * Last filter sent, kept so onResume can repeat the same request.
     */
    String tournamentFilter;
    TextView titleLabel;

    public TournamentListActivity() {
        // Starting empty means the first leader response opens the dialog instead of trying to
        // append to one that does not exist yet.
        cursor = "";
    }

    /**
     * Posted 500 ms after a list arrives and does nothing unless app.talkBackOn is set.
     * QUEUE_FLUSH drops any speech already queued, and the version check picks the four-argument
     * speak overload on Lollipop and later and the older three-argument one below that.
     */
    final Runnable speechRunnable = new Runnable() {
        public void run() {
            if(app.talkBackOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH,
                            null, null);
                } else {
                    app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH,
                            null);
                }
            }
        }
    };

    /**
     * Adds the newest leader page to leaderEntries, which is the same list the dialog's adapter
     * was built on, then refreshes the view. It needs showLeaderDialog to have run already so that
     * leaderList and leaderEntries exist. A page with fewer than 20 entries is taken as the last
     * one, and the more button is hidden.
     */
    private void appendLeaderEntries(){
        leaderEntries.addAll(leader.tournamentEntries);
        LeaderAdapter adapter = (LeaderAdapter) leaderList.getAdapter( );
        adapter.notifyDataSetChanged( );
        if(leader.tournamentEntries.size() < 20)
            moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a new Game from the selected tournament and the user fields held by app, then sends a
     * join request for it. onClick stores the returned game, and openTournamentGame passes that
     * same object on once the join response arrives.
     */
    private Game joinTournament(){

        Game game = new Game();
        game.gameKind = selectedTournament.gameKind;
        game.myUserID = app.userId;
        game.myUsername = app.username;
        game.myFacebookUser = app.facebookUser;
        game.myCountry = app.country;
        game.bonusGame = selectedTournament.bonusGame;
        game.tournamentID = selectedTournament.tournamentID;
        game.tournamentName = selectedTournament.name;
        game.tournamentRoundCount = selectedTournament.numberOfRounds;

        // Starting values sent with the join request: a new game at round 1 with a zero score.
        game.status = "NEW";
        game.roundCount = 1L;
        game.myTotalPoints = -2L;
        game.myTotalScore = 0L;

        final Request joinTournRequest = GameRequests.joinTournamentRequest(game);
        // Tracking the request lets onResume and the finish and error callbacks clear it later.
        requestManager.execute(joinTournRequest,TournamentListActivity.this);
        pendingRequests.add(joinTournRequest);
        return game;
    }

    /**
     * The cursor parameter shadows the field and is a ready-made query fragment. onClick passes
     * "?pageSize=20" for the first page and "&cursor=" plus the stored token for later pages.
     */
    private void requestLeaders(String filter, String cursor){
        progressDialog.setMessage(resources.getString(R.string.message_getting_tourn_leaders));
        progressDialog.show();
        final Request getLeaderRequest = GameRequests.tournamentLeadersRequest(filter, selectedTournament.tournamentID.toString(), cursor);
        requestManager.execute(getLeaderRequest,TournamentListActivity.this);
        pendingRequests.add(getLeaderRequest);
    }

    private void requestTournaments(String filter) {
        // Stored before sending so that onResume can ask for the same filter again. The list type
        // that is actually used comes back on the request as "tourn_type".
        tournamentFilter = filter;
        progressDialog.setMessage(resources.getString(R.string.message_getting_tournaments));
        progressDialog.show();
        final Request getTournamentsRequest = GameRequests.tournamentsRequest(filter);
        requestManager.execute(getTournamentsRequest,TournamentListActivity.this);
        pendingRequests.add(getTournamentsRequest);
    }

    /**
     * Wraps the joined game in a Bundle and starts PigTournamentActivity only when the selected
     * kind is Pig. For Farkle, Yatzy, Talnorio and any other kind, no screen is started.
     */
    private void openTournamentGame(){
        Bundle wrapper = new Bundle();

        wrapper.putParcelable("com.zalvito.fenrevo.data.extra.game", game);
        Intent intent;

        if (selectedTournament.gameKind.equalsIgnoreCase("Farkle") || selectedTournament.gameKind.equalsIgnoreCase("Yatzy")) {
            // nothing to open for these game kinds
        } else if (selectedTournament.gameKind.equalsIgnoreCase("Pig")) {
            intent = new Intent(this, PigTournamentActivity.class);
            intent.putExtra("com.zalvito.fenrevo.data.extra.game", wrapper);
            startActivity(intent);


        } else if (selectedTournament.gameKind.equalsIgnoreCase("Talnorio")) {
            // nothing to open for this game kind
        }
        // Runs for every game kind, so the list screen closes after a join even when no game
        // screen was opened.
        finish();

    }

    /**
     * Creates progressDialog and resources, which requestTournaments uses, so onCreate must call
     * this before its first request. The active button starts out selected to match that first
     * "active" request.
     */
    private void bindViews(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resources = getResources();
        titleLabel = (TextView) findViewById(R.id.label_tournaments);

        titleLabel.setTypeface(app.fontGrobold);
        activeButton = (TextView) findViewById(R.id.tourn_button_active);
        activeButton.setOnClickListener(this);
        activeButton.setSelected(true);
        activeButton.setTextColor(Color.WHITE);
        activeButton.setTypeface(app.fontGrobold);
        futureButton = (TextView) findViewById(R.id.tourn_button_future);
        futureButton.setOnClickListener(this);
        futureButton.setTypeface(app.fontGrobold);
        pastButton = (TextView) findViewById(R.id.tourn_button_past);
        pastButton.setOnClickListener(this);
        pastButton.setTypeface(app.fontGrobold);
        mineButton = (TextView) findViewById(R.id.tourn_button_mine);
        mineButton.setOnClickListener(this);
        mineButton.setTypeface(app.fontGrobold);
    }

    /**
     * Builds a new leader dialog for a first page, with a transparent window background and both
     * the close and more buttons routed to onClick. When leader is null the list gets no adapter,
     * and leaderEntries is left as it was. A first page with fewer than 20 entries hides the more
     * button right away.
     */
    private void showLeaderDialog(){
        leaderDialog = new Dialog(this);
        leaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        leaderDialog.setContentView(R.layout.dialog_tournament_leader);
        ImageButton button = (ImageButton) leaderDialog.findViewById(R.id.close_tourn_leader_dialog_button);
        button.setOnClickListener(this);
        moreButton = (ImageButton) leaderDialog.findViewById(R.id.more_tourn_leader_dialog_button);
        moreButton.setOnClickListener(this);

        TextView label = (TextView) leaderDialog.findViewById(R.id.label_leader_tourn_name);
        label.setText(selectedTournament.name);
        label.setTypeface(app.fontGrobold);

        leaderList = (ListView) leaderDialog.findViewById(R.id.tourn_leader_list);
        if(leader != null) {
            leaderEntries = new ArrayList<TournamentEntries>();
            leaderEntries.addAll(leader.tournamentEntries);
            if(leader.tournamentEntries.size() < 20)
                moreButton.setVisibility(View.INVISIBLE);
            leaderAdapter = new LeaderAdapter(this, R.layout.list_item_tournament, leaderEntries);
            leaderList.setAdapter(leaderAdapter);
        }
        leaderDialog.show();
    }

    /**
     * Called after every tournament response. It puts a new adapter over the tournaments field and
     * picks the row-click behaviour from tournType. Clearing the adapter first means the old
     * adapter is detached before the new one is set.
     */
    private void setupTournamentList(){
        ListView tournamentListView = (ListView) findViewById(R.id.tournamentList);
        TournamentAdapter adapter =
                new TournamentAdapter(this,
                        R.layout.list_item_tournament,tournaments);
        tournamentListView.setAdapter(null);
        tournamentListView.setAdapter(adapter);
        if(tournType.equalsIgnoreCase("active")){
            tournamentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // An active tournament opens TournamentDetailActivity, with the tournament wrapped
                // in a Bundle under the extra key.
                selectedTournament = (Tournament) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(context, TournamentDetailActivity.class);
                Bundle wrapper = new Bundle();
                wrapper.putParcelable("com.zalvito.fenrevo.data.extra.tournament", selectedTournament);
                intent.putExtra("com.zalvito.fenrevo.data.extra.tournament", wrapper);
                startActivity(intent);
                }
            });
        }else if(tournType.equalsIgnoreCase("future")){
            tournamentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A future tournament is only recorded as selected, and no screen opens.
                    selectedTournament = (Tournament) adapterView.getItemAtPosition(i);
                }
            });
        }else{
            tournamentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any other type ("lastweeks" and "mine" from the buttons) opens the
                    // leaderboard. getItemAtPosition returns the object held in the tournaments
                    // list, so zeroing maxEntries and myNumEntries changes that list element too.
                    selectedTournament = (Tournament) adapterView.getItemAtPosition(i);
                    selectedTournament.maxEntries = 0L;
                    selectedTournament.myNumEntries = 0L;
                    Intent intent = new Intent(context, TournamentLeaderboardActivity.class);
                    Bundle wrapper = new Bundle();
                    wrapper.putParcelable("com.zalvito.fenrevo.data.extra.tournament", selectedTournament);
                    intent.putExtra("com.zalvito.fenrevo.data.extra.tournament", wrapper);
                    // The leaderboard screen also receives the list type as a plain string extra.
                    intent.putExtra("tournType", tournType);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Time of the last click, or of onCreate. TournamentAdapter measures time left against this
     * value and not the current time, so the countdowns are relative to the last button press.
     */
    long clickTime;

    @Override
    public void onClick(View v) {

        // Set before any request goes out, so rows rebuilt from the coming response count down
        // from this press.
        clickTime = new Date().getTime();
        switch (v.getId()) {
            case R.id.tourn_cancel_button:
                cancelDialog.dismiss();
                break;
            case R.id.button_join_tourn:
                game = joinTournament();
                break;
            case  R.id.tourn_leader_button:
               // Resetting the cursor makes the coming response open a new dialog. The page size
               // of 20 matches the threshold used to hide the more button.
               cursor = "";
               leaderDialog = null;
               requestLeaders(tournType, "?pageSize=20");
              break;
            // Nulling the field after dismiss lets the next leader request start from a fresh
            // dialog.
            case R.id.close_tourn_leader_dialog_button:
                leaderDialog.dismiss();
                leaderDialog = null;

                break;
            case R.id.more_tourn_leader_dialog_button:
                // Requests the next page with the token saved from the previous leader response,
                // and appendLeaderEntries adds it to the open dialog.
                requestLeaders(tournType, "&cursor=" + cursor);
                break;
            // Each filter case sends its request and then marks only its own button as selected
            // with white text, turning the other three black. The past button sends "lastweeks",
            // which the adapter checks for by that name.
            case R.id.tourn_button_active:
                requestTournaments("active");
                activeButton.setSelected(true);
                activeButton.setTextColor(Color.WHITE);
                pastButton.setSelected(false);
                pastButton.setTextColor(Color.BLACK);
                futureButton.setSelected(false);
                futureButton.setTextColor(Color.BLACK);
                mineButton.setSelected(false);
                mineButton.setTextColor(Color.BLACK);
                titleLabel.setText(resources.getString(R.string.label_active_tournaments));
                break;
            case R.id.tourn_button_future:
                requestTournaments("future");
                activeButton.setSelected(false);
                activeButton.setTextColor(Color.BLACK);
                pastButton.setSelected(false);
                pastButton.setTextColor(Color.BLACK);
                futureButton.setSelected(true);
                futureButton.setTextColor(Color.WHITE);
                mineButton.setSelected(false);
                mineButton.setTextColor(Color.BLACK);
                titleLabel.setText(resources.getString(R.string.label_future_tournaments));
                break;
            case R.id.tourn_button_past:
                requestTournaments("lastweeks");
                activeButton.setSelected(false);
                activeButton.setTextColor(Color.BLACK);
                pastButton.setSelected(true);
                pastButton.setTextColor(Color.WHITE);
                futureButton.setSelected(false);
                futureButton.setTextColor(Color.BLACK);
                mineButton.setSelected(false);
                mineButton.setTextColor(Color.BLACK);
                titleLabel.setText(resources.getString(R.string.label_past_tournaments));
                break;
            case R.id.tourn_button_mine:
                requestTournaments("mine");
                activeButton.setSelected(false);
                activeButton.setTextColor(Color.BLACK);
                pastButton.setSelected(false);
                pastButton.setTextColor(Color.BLACK);
                futureButton.setSelected(false);
                futureButton.setTextColor(Color.BLACK);
                mineButton.setSelected(true);
                mineButton.setTextColor(Color.WHITE);
                titleLabel.setText(resources.getString(R.string.label_mine_tournaments));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Inflate the layout and associate it with this activity
        setContentView(R.layout.activity_tournament_list);

        app = (FenreVoApplication)getApplication();
        LayoutInflater inflater = this.getLayoutInflater();

        // Gives the first list render a reference time before any click has happened.
        clickTime = new Date().getTime();
        // Application context, used by the row-click listeners to build their Intents.
        context = this.getApplicationContext( );
        handler = new Handler();
        bindViews(savedInstanceState);
        requestTournaments("active");
    }
    @Override
    protected void onPause() {
        super.onPause();

        // removeRequestListener runs only when requests are still outstanding.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Empties pendingRequests by removing the head n times, which drops tracking for anything
        // sent before the pause. Then it repeats the last filter. On a first launch onCreate has
        // already sent "active", so that request is dropped from tracking here and a second
        // "active" request is sent.
        if (!pendingRequests.isEmpty()) {
            int n = pendingRequests.size();
            while (n > 0) {
                Request currentRequest = pendingRequests.get(0);
                pendingRequests.remove(currentRequest);
                n--;
            }
        }
        requestTournaments(tournamentFilter);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        // The spinner is dismissed first, whatever the request type.
        progressDialog.dismiss();

        switch(request.getRequestType()) {
            // Type 22 opens the game built by joinTournament.
            case 22:
                openTournamentGame();
                break;
            case 94:

                // A list response replaces the tournaments, and tournType is taken from the
                // request so that the list and its type stay paired even if another filter was
                // pressed while this one was in flight.
                tournaments = resultData.getParcelableArrayList("com.zalvito.fenrevo.data.extra.tournlist");
                tournType = request.getString("tourn_type");
                setupTournamentList();
                // The list type is formatted into the spoken summary, which speechRunnable reads
                // 500 ms later.
                speechText = String.format(resources.getString(R.string.vo_tourn_list), tournType);

                handler.postDelayed(speechRunnable, 500);

                break;
            case 93:

                // The cursor is checked before it is updated. An empty cursor means a first page,
                // which opens a dialog, and anything else is appended. For example, the leader
                // button sets "", the response opens the dialog and stores token A, then "more"
                // sends "&cursor=A", the response appends, and token B is stored.
                leader = null;
                leader = resultData.getParcelable("com.zalvito.fenrevo.data.extra.tournleaders");
                if(cursor.length() == 0)
                    showLeaderDialog();
                else{
                    appendLeaderEntries();
                }
                if(leader != null)
                    cursor = leader.cursor;

                break;
        }
        // The request may already be gone if onResume cleared the tracking list.
        if(pendingRequests.contains(request)){
            pendingRequests.remove(request);
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int error) {

        // Only the spinner is dismissed here, and the request stays in pendingRequests until
        // onResume clears it.
        progressDialog.dismiss();
        request.getRequestType();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // Dismisses the spinner and stops tracking the failed request.
        progressDialog.dismiss();
        pendingRequests.remove(request);
    }

    @Override
    public void onRequestDataError(Request request) {
        progressDialog.dismiss();
        pendingRequests.remove(request);
    }
    /**
     * Caches the row's text views in the row tag so recycled rows skip findViewById.
     */
    static class LeaderViewHolder {
        TextView name, place, score, gold;
    }

    /**
     * Built on leaderEntries, and getView reads that field directly. Entries appended to the list
     * therefore show up after notifyDataSetChanged.
     */
    private class LeaderAdapter extends ArrayAdapter<TournamentEntries> {
        Context context;

        public LeaderAdapter(Context context, int textViewResourceId,
                                 ArrayList<TournamentEntries> entries) {
            super(context, R.layout.list_item_tourn_leader, entries);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused with its cached holder, and only a new row is
            // inflated.
            View rowView = convertView;
            LeaderViewHolder viewHolder;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_tourn_leader,
                        parent, false);
                viewHolder = new LeaderViewHolder();
                viewHolder.place = (TextView) rowView
                        .findViewById(R.id.leaderPlayerPlace);
                viewHolder.name = (TextView) rowView
                        .findViewById(R.id.leaderPlayerName);
                viewHolder.score = (TextView) rowView
                        .findViewById(R.id.leaderPlayerScore);
                viewHolder.gold = (TextView) rowView
                        .findViewById(R.id.leaderPrize);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (LeaderViewHolder) rowView.getTag();
            }

            TournamentEntries entry = leaderEntries.get(position);

            viewHolder.name.setText(entry.username);
            viewHolder.score.setText(entry.totalScore.toString());
            // Only a null goldWon sets the prize text, which becomes "-".
            if(entry.goldWon == null)
                viewHolder.gold.setText("-");
            // A missing place falls back to the row position counted from one, so position 0 shows
            // "1".
            if(entry.place == null){
                viewHolder.place.setText(String.valueOf(position + 1));
            } else {
                viewHolder.place.setText(entry.place.toString());
            }

            return rowView;
        }
    }

    /**
     * Holds the row's views, including the layout whose background is tinted by game kind.
     */
    static class TournamentViewHolder {
        TextView name, gameKind, bonusLabel, freeLabel, rounds, payout, timeLeft;
        LinearLayout layout;
    }

    /**
     * Reads rows from the outer tournaments field and uses the activity's tournType, clickTime,
     * resources and fonts, so it must be built after those are set.
     */
    private class TournamentAdapter extends ArrayAdapter<Tournament> {

        Context context;

        public TournamentAdapter(Context context, int textViewResourceId,
                                 ArrayList<Tournament> tournaments) {
            super(context, R.layout.list_item_tournament, tournaments);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            TournamentViewHolder viewHolder;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_tournament,
                        parent, false);
                viewHolder = new TournamentViewHolder();
                viewHolder.layout = (LinearLayout) rowView
                        .findViewById(R.id.tournament_layout);
                viewHolder.name = (TextView) rowView
                        .findViewById(R.id.listTournamentName);
                viewHolder.name.setTypeface(app.fontGrobold);
                viewHolder.gameKind = (TextView) rowView
                        .findViewById(R.id.listTournamentGameKind);
                viewHolder.gameKind.setTypeface(app.fontGrobold);
                viewHolder.bonusLabel = (TextView) rowView.findViewById(R.id.tournament_bonus_text);
                viewHolder.bonusLabel.setTypeface(app.fontGrobold);
                viewHolder.freeLabel = (TextView) rowView.findViewById(R.id.tournament_free_text);
                viewHolder.freeLabel.setTypeface(app.fontGrobold);
                viewHolder.rounds = (TextView) rowView.findViewById(R.id.num_rounds);
                viewHolder.payout = (TextView) rowView.findViewById(R.id.winner_payout);
                viewHolder.timeLeft = (TextView) rowView.findViewById(R.id.tournamentTimeLeft);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (TournamentViewHolder) rowView.getTag();
            }

            Tournament tournament = tournaments.get(position);

            // Each known game kind gets its own rounded background. Any other kind keeps whatever
            // background the row already had, which for a recycled row is the previous
            // tournament's.
            if(tournament.gameKind.equalsIgnoreCase("Farkle"))
                viewHolder.layout.setBackgroundResource(R.drawable.farkle_rounded_background);
            else if(tournament.gameKind.equalsIgnoreCase("Yatzy"))
                viewHolder.layout.setBackgroundResource(R.drawable.yatzy_rounded_background);
            else if(tournament.gameKind.equalsIgnoreCase("Threes"))
                viewHolder.layout.setBackgroundResource(R.drawable.threes_rounded_background);
            else if(tournament.gameKind.equalsIgnoreCase("1-4-24"))
                viewHolder.layout.setBackgroundResource(R.drawable.onefourtwentyfour_rounded_background);
            else if(tournament.gameKind.equalsIgnoreCase("Pig"))
                viewHolder.layout.setBackgroundResource(R.drawable.pig_rounded_background);
            else if(tournament.gameKind.equalsIgnoreCase("Talnorio"))
                viewHolder.layout.setBackgroundResource(R.drawable.talnorio_rounded_background);

            viewHolder.name.setText(tournament.name);
            viewHolder.gameKind.setText(tournament.gameKind);
            // The bonus label shows only for bonus games, and the free label shows when entryFee
            // is zero or less.
            if(!tournament.bonusGame)
                viewHolder.bonusLabel.setVisibility(View.INVISIBLE);
            else
                viewHolder.bonusLabel.setVisibility(View.VISIBLE);

            if(tournament.entryFee > 0L)
                viewHolder.freeLabel.setVisibility(View.INVISIBLE);
            else
                viewHolder.freeLabel.setVisibility(View.VISIBLE);

            // Talnorio and Yatzy always show a fixed round count, and numberOfRounds is ignored for
            // them.
            if(tournament.gameKind.equalsIgnoreCase("Talnorio"))
                viewHolder.rounds.setText(String.valueOf(28));
            else if(tournament.gameKind.equalsIgnoreCase("Yatzy"))
                viewHolder.rounds.setText(String.valueOf(13));
            else {
                // Kinds other than Talnorio and Yatzy show the tournament's own round count.
                String rounds = tournament.numberOfRounds.toString();
                viewHolder.rounds.setText(rounds);
            }

            viewHolder.payout.setText(tournament.winnerPayOut.toString());
            String finishDate = tournament.finishDate;
            long finishMillis = 0L;
            try {
                // The parsed finish time is shifted by 7*60*60*1000 = 25,200,000 ms. If parsing
                // fails, finishMillis stays 0, so the time left becomes minus clickTime.
                finishMillis = DateParser.parseDate(finishDate).getTime();
                finishMillis += 7*60*60*1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Splits the remaining time into whole hours and leftover minutes, truncating toward
            // zero. For example, 5,400,000 ms gives 1 hour, 3,600,000 ms for that hour, and 30
            // minutes from the remaining 1,800,000.
            long tournLeftMilis = finishMillis - clickTime;
            long tournDifferenceHour = TimeUnit.MILLISECONDS.toHours(tournLeftMilis);
            long milliesofHoursRemaining = TimeUnit.HOURS.toMillis(tournDifferenceHour);
            long tournDifferenceMin = TimeUnit.MILLISECONDS.toMinutes(tournLeftMilis - milliesofHoursRemaining);
            long milliesofMinutesRemaining = TimeUnit.MINUTES.toMillis(tournDifferenceMin);
            boolean closed = false;
            // closed is set when the minute part is negative, or when the hour count plus its
            // millisecond value is negative, which holds whenever the hour count is negative. For
            // example, -1,800,000 ms gives 0 hours and -30 minutes, so it counts as closed.
            if(tournDifferenceMin < 0 || tournDifferenceHour + milliesofHoursRemaining < 0)
                closed = true;

            // Both parts are then made positive so the text shows magnitudes, and closed alone
            // records the sign.
            if(tournDifferenceHour < 0)
                tournDifferenceHour *= -1L;
            if(tournDifferenceMin < 0)
                tournDifferenceMin *= -1L;
            StringBuilder sb = new StringBuilder(64);
            // With app.talkBackOn set, the wording is spelled out for speech and the text size
            // drops to 8. Otherwise a compact "1h:30m" form is used.
            if(app.talkBackOn){
                sb.append("Time left:");
                sb.append(tournDifferenceHour);
                sb.append("hours:");
                sb.append(tournDifferenceMin);
                sb.append("minutes");
                viewHolder.timeLeft.setTextSize(8.0f);
            }else{
                sb.append(tournDifferenceHour);
                sb.append("h:");
                sb.append(tournDifferenceMin);
                sb.append("m");
            }
            // Wraps the hours and minutes text in the label_time_left format string.
            String s = String.format(resources.getString(R.string.label_time_left), sb.toString());
            // Active rows always show the countdown. "mine" rows show it unless closed,
            // "lastweeks" rows show the closed string and "future" rows show the coming string.
            // Any other type leaves the text as it was.
            if(tournType.equalsIgnoreCase("active"))
                viewHolder.timeLeft.setText(s);
            else if(tournType.equalsIgnoreCase("mine")) {
                if(closed)
                    viewHolder.timeLeft.setText("Closed");
                else
                    viewHolder.timeLeft.setText(s);
            }
            else if(tournType.equalsIgnoreCase("lastweeks"))
                viewHolder.timeLeft.setText(resources.getString(R.string.closed));
            else if(tournType.equalsIgnoreCase("future"))
                viewHolder.timeLeft.setText(resources.getString(R.string.coming));

            return rowView;
        }

    }

}
