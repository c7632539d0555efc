/*
 * Shows a tournament's leaderboard as a paged list and reads its title aloud when accessibility
 * speech is on. onCreate reads the tournament and an optional tournament type from the intent,
 * then setupViews builds the adapter and a sentinel "more" row and schedules the spoken title.
 * onResume clears the list and asks for the first page; onRequestFinished stores the response and
 * its cursor, and refreshEntries appends the rows. Tapping the more button requests the next page
 * with the saved cursor. The adapter draws two row kinds: player entries (medal, score, prize,
 * flag) and the sentinel holding the button.
 */
package com.zalvito.fenrevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Tournament;
import com.zalvito.fenrevo.data.model.TournamentEntries;
import com.zalvito.fenrevo.data.model.TournamentLeader;

import requests.GameRequests;
import images.ResourceImageSize;
import java.util.Locale;

/**
 * The activity is both the request listener for leaderboard fetches and, through clickListener,
 * the click handler for the more button inside list rows.
 */
public class TournamentLeaderboardActivity extends DataDroidActivity implements RequestManager.RequestListener,
        View.OnClickListener{

    Resources resources;
    ListView leaderList;
    LeaderAdapter adapter;

    /**
     * Sentinel with viewType 1; it sits at the end of the list only while the latest page came
     * back full.
     */
    TournamentEntries moreEntry;

    View.OnClickListener clickListener;
    LayoutInflater inflater;
    FenreVoApplication app;

    Handler handler;
    String speechText;

    /**
     * Cursor from the latest response; onClick sends it back so the next page continues after this
     * one.
     */
    private String cursor;
    ProgressDialog progressDialog;

    private TournamentLeader leader;

    Tournament tournament;

    String tournType;

    /**
     * Removes the sentinel first so new rows append after the existing ones, then fills missing
     * places from a running count: with 20 rows already shown, the first new entry without a place
     * gets 21. Automatic notification is off, so the list redraws once, at the end.
     */
    private void refreshEntries() {

        adapter.setNotifyOnChange(false);
        adapter.remove(moreEntry);

        int count = adapter.getCount();

        for (TournamentEntries entry : leader.tournamentEntries) {
            entry.viewType = 0;
            count++;

            if(entry.place == null) {
                entry.place = Long.valueOf(count);
            }
            adapter.add(entry);
        }

        // a full page means more entries may follow
        if (leader.tournamentEntries.size() >= 20) {
            adapter.add(moreEntry);
        }

        adapter.notifyDataSetChanged();
    }
    /**
     * crsr is empty for the first page (onResume) or "&cursor=" plus the saved cursor (onClick);
     * the spinner stays up until one of the listener callbacks dismisses it.
     */
    private void loadLeaders(String crsr) {

        progressDialog.setMessage(resources.getString(R.string.message_getting_tourn_leaders));
        progressDialog.show();

        // The default is written back to the field, so bindEntry later sees "active" rather than
        // null.
        if(tournType ==null) {
            tournType = "active";
        }
        Request request = GameRequests.tournamentLeaders(tournType, tournament.tournamentID.toString(), crsr);
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }
    private void setupViews() {

        TextView label = (TextView)findViewById(R.id.label_leader_tourn_name);
        label.setText(tournament.name);
        label.setTypeface(app.fontGrobold);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        leaderList = (ListView)findViewById(R.id.tourn_leader_list);
        adapter = new LeaderAdapter(this);
        leaderList.setAdapter(adapter);

        moreEntry = new TournamentEntries();
        moreEntry.viewType = 1;
        // The formatted title is spoken 500 ms later by speakTask, which checks whether speech is
        // enabled.
        speechText = String.format(resources.getString(R.string.vo_leader_list), tournament.name);
        handler.postDelayed(speakTask, 500);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.more_leaders_button) {
            loadLeaders("&cursor=" + cursor);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        progressDialog.dismiss();
    }

    @Override
    public void onRequestConnectionError(Request request, int total) {
        progressDialog.dismiss();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        progressDialog.dismiss();
        // Only responses of request type 93 are turned into rows; for other types the spinner is
        // only dismissed.
        if (request.getRequestType() == 93) {
            this.leader = null;
            leader = (TournamentLeader) resultData.getParcelable("com.zalvito.fenrevo.data.extra.tournleaders");
            // The cursor is saved before the rows are added, so a tap on the new more button
            // continues from this page.
            cursor = leader.cursor;
            refreshEntries();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        progressDialog.dismiss();
    }

    /**
     * Caches one entry row's views; as an inner class it reads the activity's tournament,
     * tournType, resources and font directly.
     */
    class EntryHolder {
        private TextView placeView;
        private TextView nameView;
        private TextView scoreView;
        private TextView prizeView;
        private ImageView flagView;

        public EntryHolder (View root) {

            placeView = (TextView)root.findViewById(R.id.leaderPlayerPlace);
            nameView = (TextView)root.findViewById(R.id.leaderPlayerName);
            nameView.setTypeface(app.fontGrobold);
            scoreView = (TextView)root.findViewById(R.id.leaderPlayerScore);
            prizeView = (TextView)root.findViewById(R.id.leaderPrize);
            flagView = (ImageView)root.findViewById(R.id.country_image);

        }

        /**
         * While the tournament runs, the medal comes from the place, except that "mine" lists hide
         * the place. After it ends, the medal comes from the gold won and the prize line is shown.
         */
        public void bindEntry (TournamentEntries entry) {
            placeView.setText(String.valueOf(entry.place));
            nameView.setText(entry.username);


            if(!tournament.isTournamentOver) {
                if(tournType!= null && tournType.equalsIgnoreCase("mine"))
                {
                    placeView.setVisibility(View.INVISIBLE);
                }

                else
                {

                    if (entry.place == 1)
                    {
                        placeView.setBackgroundResource(R.drawable.gold_medal);
                    }
                    else if (entry.place > 1 && entry.place <= tournament.numberWinnersCircle+1) {
                        placeView.setBackgroundResource(R.drawable.silver_medal);
                    } else if (entry.place > tournament.numberWinnersCircle+1 && entry.place <= tournament.numberOfWinners) {
                        placeView.setBackgroundResource(R.drawable.bronze_medal);
                    } else {
                        placeView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                String stringScore = resources.getString(R.string.label_leader_player_score);
                // Talnorio games rank by totalPoints, while every other game kind shows totalScore.
                if(!tournament.gameKind.equalsIgnoreCase("Talnorio")) {
                    String score = String.format(stringScore, entry.totalScore);
                    scoreView.setText(score);
                }
                else
                {
                    String score = String.format(stringScore, entry.totalPoints);
                    scoreView.setText(score);
                }
            } else {

                // After the end, a row gets silver or bronze only when its gold won equals the
                // winners' circle or honorable mention payout exactly.
                if (entry.place == 1) {
                    placeView.setBackgroundResource(R.drawable.gold_medal);
                } else if (entry.goldWon !=null && entry.goldWon.longValue() == tournament.winnersCirclePayOut.longValue()) {
                    placeView.setBackgroundResource(R.drawable.silver_medal);
                } else if (entry.goldWon!= null && entry.goldWon.longValue() == tournament.honorableMentionPayOut.longValue()) {
                    placeView.setBackgroundResource(R.drawable.bronze_medal);
                } else {
                    placeView.setBackgroundColor(Color.TRANSPARENT);
                }

                String stringScore = resources.getString(R.string.label_leader_player_score);
                if(!tournament.gameKind.equalsIgnoreCase("Talnorio")) {
                    String score = String.format(stringScore, entry.totalScore);
                    scoreView.setText(score);
                }
                else
                {
                    String score = String.format(stringScore, entry.totalPoints);
                    scoreView.setText(score);
                }

                // The prize line is hidden when nothing was won, so a recycled row does not keep
                // another player's prize.
                if(entry.goldWon != null && entry.goldWon > 0) {
                    prizeView.setVisibility(View.VISIBLE);
                    String stringPrize = resources.getString(R.string.label_leader_player_prize);
                    String score = String.format(stringPrize, entry.goldWon);
                    prizeView.setText(score);
                } else {
                    prizeView.setVisibility(View.GONE);
                }
            }

            // The flag drawable is looked up by the lowercased country code, for example "US"
            // becomes "@drawable/us"; getIdentifier returns 0 when no such drawable exists, which
            // falls back to the united_nations image.
            if(entry.country != null) {
                String gmz = "@drawable/"+entry.country.toLowerCase(Locale.US);
                int resID = resources.getIdentifier(gmz, null, getPackageName());
                if (resID == 0) {
                    gmz = "@drawable/united_nations";
                    resID = resources.getIdentifier(gmz, null, getPackageName());
                }
                // The flag is loaded at 100 by 100 through the image store into the row's
                // ImageView.
                ResourceImageSize imgSize = new ResourceImageSize(resID, 100, 100);
                store.loadImage(imgSize, flagView);
            }
            else
            {
                String gmz = "@drawable/united_nations";
                int resID = resources.getIdentifier(gmz, null, getPackageName());
                ResourceImageSize imgSize = new ResourceImageSize(resID, 100, 100);
                store.loadImage(imgSize, flagView);
            }
        }
    }

    /**
     * Holds the more button, whose clicks reach the activity's onClick; bindMore has nothing to
     * set because the row carries no data.
     */
    class MoreHolder {
        private Button moreButton;

        public MoreHolder (View root) {
            moreButton = (Button)root.findViewById(R.id.more_leaders_button);
            moreButton.setOnClickListener(clickListener);
            moreButton.setTypeface(app.fontGrobold);
        }

        public void bindMore () {

        }
    }

    /**
     * Two view types let the ListView recycle entry rows and more rows separately; each item's
     * viewType field (0 or 1) picks the type and must stay below getViewTypeCount.
     */
    class LeaderAdapter extends ArrayAdapter<TournamentEntries>{


        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).viewType;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {

            View root = view;
            EntryHolder holder;
            MoreHolder moreHolder;

            // The ListView only hands back a convertView of the same view type, so the stored tag
            // is the holder that matches this case.
            int viewType = getItem(position).viewType;

            switch ( viewType ) {

                case 0:
                    if (view == null) {
                        root = inflater.inflate(R.layout.list_item_tourn_leader, null);
                        holder = new EntryHolder(root);
                        root.setTag(holder);
                    } else {
                        holder = (EntryHolder) root.getTag();
                    }

                    holder.bindEntry(getItem(position));
                    break;

                case 1:
                    if (view == null) {
                        root = inflater.inflate(R.layout.list_item_tourn_leader_more, null);
                        moreHolder = new MoreHolder(root);
                        root.setTag(moreHolder);
                    } else {
                        moreHolder = (MoreHolder) root.getTag();
                    }

                    moreHolder.bindMore();
                    break;
            }

            return root;
        }

        public LeaderAdapter (Context context) {
            // Resource id 0 is passed because getView inflates its own layouts and never uses the
            // default one.
            super(context, 0);
        }
    }
    /**
     * handler, app, inflater and resources are set before setupViews, which uses them. The
     * tournament comes from a nested bundle stored under the same key, and tournType is optional.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tournament_leaderboard);
        handler = new Handler();
        app = (FenreVoApplication)getApplication();

        clickListener = this;
        inflater = getLayoutInflater();
        resources = getResources();
        Bundle b = getIntent().getExtras();
        Bundle tb = b.getBundle("com.zalvito.fenrevo.data.extra.tournament");
        tournament = tb.getParcelable("com.zalvito.fenrevo.data.extra.tournament");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tournType = extras.getString("tournType");
        }
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears every row, sentinel included, and reloads from the first page, so
        // returning to the screen shows fresh standings.
        adapter.clear();
        loadLeaders("");
    }
    /**
     * Speaks only when the application's talkBackOn flag is set. API 21 and later use the
     * four-argument speak overload, older versions the three-argument one. QUEUE_FLUSH drops any
     * speech still queued.
     */
    final Runnable speakTask = new Runnable() {
        @Override
        public void run() {
            if (app.talkBackOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    };
}
