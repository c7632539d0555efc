/*
 * Shows ranked player lists for dice games in four modes chosen by buttons. Daily and streak
 * boards are read straight from Firebase Realtime Database, while monthly and all-time boards go
 * through DataDroid requests built by GameRequests. The button handler and the spinner handler
 * share category, game, dayKey and the mode flags. The spinner picks the game, the key and whether
 * a ranking or a score list is wanted, and the current mode then decides the category string and
 * which loader runs. Firebase rows land in leaderRecords for DailyLeaderAdapter, and request
 * results reach onRequestFinished for LeaderListAdapter (paged, appended) or HighScoreAdapter,
 * with running requests kept in pendingRequests across pause and resume.
 */
package com.zalvito.fenrevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import app.dice.helpers.DateParser;
import app.dice.helpers.DiceUtils;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.FenreVoLeader;
import com.zalvito.fenrevo.data.model.HighScore;
import com.zalvito.fenrevo.data.model.LeaderList;
import com.zalvito.fenrevo.data.model.LeaderRecord;
import requests.GameRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class LeaderboardsActivity extends DataDroidActivity
		implements RequestManager.RequestListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Shown by every loader, and dismissed in onRequestFinished, in the connection and data error
	 * callbacks, and in the Firebase callbacks of the current load.
	 */
	private ProgressDialog progressDialog;
	FenreVoApplication application;

	/**
	 * Game name sent with monthly and all-time requests; the spinner sets it.
	 */
	private String game;
	/**
	 * For Firebase loads this is daily, dailyhs or dailyhsb and picks the ordering field. For
	 * requests it is a path prefix such as leaderboard/ or monthlyhighscores/.
	 */
	private String category;
	private ImageView refreshButton;
	/**
	 * Starts as the first page and becomes cursorPageQuery plus the cursor of the last page
	 * received, so the refresh icon fetches the page after it.
	 */
	private String currentPageQuery = "?pageSize=20";
	private String firstPageQuery = "?pageSize=20";
	private String cursorPageQuery = "?pageSize=20&cursor=";
	/**
	 * Last leaders page received; only its cursor is read.
	 */
	private FenreVoLeader leaderboard;
	/**
	 * Rows for monthly or all-time rankings. Set to null before a first-page request so that the
	 * next result replaces the list instead of being appended to it.
	 */
	private ArrayList<LeaderList> leaderLists;
	private ArrayList<HighScore> highScores;
	private Resources resources;

	private Button alltimeButton, streaksButton, dailyButton;
	private Button monthlyButton;
	/**
	 * At most one of streakMode, dailyMode and monthlyMode is true, and all three false means
	 * all-time. showsLeaderboard tells whether the spinner entry wants a ranking list rather than
	 * a score list.
	 */
	private Boolean streakMode = Boolean.FALSE, dailyMode = Boolean.FALSE, monthlyMode = Boolean.FALSE, showsLeaderboard = Boolean.FALSE;

	/**
	 * Rows of the current Firebase load; the field gets a new list at the start of each load.
	 */
	private ArrayList<LeaderRecord> leaderRecords;
	/**
	 * Firebase root key for the selected game's daily board, such as DW_DayGlobal; the day is
	 * appended at query time.
	 */
	private String dayKey;
	
	/**
	 * The request is kept in pendingRequests so that onPause and onResume can detach and reattach
	 * this listener; its result arrives in onRequestFinished.
	 */
	private void requestHighScores(String category, String game){
	      progressDialog.setMessage(
	              resources.getString(R.string.message_getting_leaders));
			progressDialog.show();
			
	      Request highScoreRequest = GameRequests.highScores(category, game);
	      requestManager.execute(highScoreRequest, this);
	      pendingRequests.add(highScoreRequest);
	}

	/**
	 * Same flow as requestHighScores, for a leaders page. pageQuery is firstPageQuery for a new
	 * board, or currentPageQuery for the next page.
	 */
	private void requestLeaders(String category, String game, String pageQuery){
		
	      progressDialog.setMessage(
	              resources.getString(R.string.message_getting_leaders));
			progressDialog.show();			
			Request leadersRequest = GameRequests.leaders(category, game, pageQuery);
			requestManager.execute(leadersRequest, this);
		    pendingRequests.add(leadersRequest);
}

	private void initViews(Bundle savedInstanceState) {
		

	    progressDialog = new ProgressDialog(this);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	    resources = getResources();

	    // setupSpinner reads streakMode, which is still false here, so the game list is loaded.
	    setupSpinner();
	    
	    // The selected button gets orange text and the others dark blue; onClick keeps this
	    // pattern.
	    alltimeButton = (Button) findViewById(R.id.button_leaders_alltime);
	    alltimeButton.setOnClickListener(this);
	    alltimeButton.setSelected(false);
	    alltimeButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
	    alltimeButton.setTypeface(application.fontGrobold);

	    monthlyButton = (Button) findViewById(R.id.button_leaders_monthly);
	    monthlyButton.setOnClickListener(this);
	    monthlyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
	    monthlyButton.setTypeface(application.fontGrobold);
	    monthlyButton.setSelected(false);
	    
	    dailyButton = (Button) findViewById(R.id.button_leaders_daily);
	    dailyButton.setOnClickListener(this);
	    dailyButton.setTextColor(resources.getColor(R.color.orange));
	    dailyButton.setTypeface(application.fontGrobold);
	    dailyButton.setSelected(true);
	    
	    streaksButton = (Button) findViewById(R.id.button_leaders_streaks);
	    streaksButton.setOnClickListener(this);
	    streaksButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
	    streaksButton.setTypeface(application.fontGrobold);
	    streaksButton.setSelected(false);

		// This start state matches the highlighted daily button and spinner entry 0, and it is
		// what the first loadDailyLeaders call in onCreate reads.
		category = "daily";
		game  = "global";
		dayKey = "DW_DayGlobal";
		dailyMode = Boolean.TRUE;
		streakMode = Boolean.FALSE;
		monthlyMode = Boolean.FALSE;
		showsLeaderboard = Boolean.TRUE;

		// Fetches the next leaders page. It stays hidden until onRequestFinished receives a
		// leaders page.
		refreshButton = (ImageView) findViewById(R.id.right_button);
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(this);
		refreshButton.setImageResource(R.drawable.arrowrefresh);
		refreshButton.setContentDescription("More");
		
		// The banner ad loads only when the app is neither ad-free nor flagged hintsShown;
		// otherwise GONE removes the view from the layout.
		if(!application.adFree && !application.hintsShown){
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			
			((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
		}

	}

	/**
	 * Starts a Firebase read of the selected game's daily board under the dayKey field.
	 */
	private void loadDailyLeaders() {
		// Each load starts a new list. The Firebase callback adds to the list this field held
		// when that load started.
		leaderRecords = null;
		leaderRecords = new ArrayList<LeaderRecord>();
		
	      progressDialog.setMessage(
	              resources.getString(R.string.message_getting_leaders));
			progressDialog.show();			
			
			loadFirebaseLeaders(dayKey);

	}

/**
 * Like loadDailyLeaders, but the caller gives the key; it is used for streak boards. The parameter
 * hides the dayKey field, which stays unchanged and is still read by the ordering check in
 * loadFirebaseLeaders.
 */
private void loadLeadersForDay(String dayKey) {
	leaderRecords = null;
	leaderRecords = new ArrayList<LeaderRecord>();
	
      progressDialog.setMessage(
              resources.getString(R.string.message_getting_leaders));
		progressDialog.show();			

		loadFirebaseLeaders(dayKey);

	
}

/**
 * Builds a fresh adapter over the current leaderRecords, so the list shows the rows of the load
 * that just finished.
 */
private void showDailyLeaders(){
	ListView list_leaders = (ListView)findViewById(R.id.leaderList);
	DailyLeaderAdapter leadersAdapter = new DailyLeaderAdapter (this, R.layout.list_item_leader, leaderRecords);
	list_leaders.setAdapter(null);
	list_leaders.setAdapter (leadersAdapter);
	
}

	/**
	 * Each high-score result gets a new adapter over the highScores field.
	 */
	private void showHighScores(){
		ListView list_leaders = (ListView)findViewById(R.id.leaderList);
		HighScoreAdapter highscoreAdapter = new HighScoreAdapter (this, R.layout.list_item_high_score, highScores);
		list_leaders.setAdapter (highscoreAdapter);
		
	}
	/**
	 * Rebuilt after every leaders page, so appended pages continue the numbering. For example, a
	 * second page of 20 shows as places 21 to 40.
	 */
	private void showLeaderLists(){

		ListView list_leaders = (ListView)findViewById(R.id.leaderList);
		LeaderListAdapter leadersAdapter = new LeaderListAdapter (this, R.layout.list_item_leader, leaderLists);
		list_leaders.setAdapter(null);
		list_leaders.setAdapter (leadersAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leaderboards);
		application = (FenreVoApplication)getApplication();
		getLayoutInflater();
		// Needs the layout and application set first, because it finds views and reads the
		// application's font and ad flags. The first load then uses the state it sets.
		initViews(savedInstanceState);
		loadDailyLeaders();
		
	}

	/**
	 * Detaching the listener keeps request callbacks from arriving while paused; onResume
	 * reattaches it or delivers cached results.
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
		if (!pendingRequests.isEmpty()) {

			// Re-attaches to tracked requests still running and delivers results of the finished ones.
			for (int i = 0; i < pendingRequests.size(); i++) {
		        Request request = pendingRequests.get(i);
		        if (requestManager.isRequestInProgress(request)) {
		        	requestManager.addRequestListener(this, request);
		        } else {
		        	pendingRequests.remove(request);
		        	// Steps back because remove shifted the next request into slot i.
		        	i--;
		        	requestManager.callListenerWithCachedData(this, request);
		        }
			
			}
		}
	
	}

	/**
	 * Each mode button highlights itself, sets the mode flags and reloads. Leaving streak mode
	 * reloads the spinner with the game list. Daily reads Firebase, while monthly and all-time
	 * build the category from showsLeaderboard and send a request.
	 */
	@Override
	public void onClick(View v) {
		
		  switch(v.getId()) {
		  case R.id.button_leaders_daily :
			  // Paging through the refresh icon applies only to request-based leader lists.
			  refreshButton.setVisibility(View.INVISIBLE);
			  if(streakMode){
					streakMode = Boolean.FALSE;
					setupSpinner();					  
			  }
			  	dailyMode = Boolean.TRUE;
			  	monthlyMode = Boolean.FALSE;
			  	dailyButton.setSelected(true);
			  	dailyButton.setTextColor(resources.getColor(R.color.orange));
			  	
			    monthlyButton.setSelected(false);
			    monthlyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			  	
			  	alltimeButton.setSelected(false);
			  	alltimeButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			  	
			  	streaksButton.setSelected(false);
			  	streaksButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
				// Only ranking entries reset the category; for a score entry it keeps its previous
				// value, which loadFirebaseLeaders then uses to choose the ordering field.
				if(showsLeaderboard){
					category = "daily";
				}
				loadDailyLeaders();
		    break;
		  	case R.id.button_leaders_monthly:
		  		dailyMode = Boolean.FALSE;
		  		monthlyMode = Boolean.TRUE;
		  		if(streakMode){
					streakMode = Boolean.FALSE;
					setupSpinner();					  
			  }
				    alltimeButton.setSelected(false);
				    alltimeButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
				  	
				    monthlyButton.setSelected(true);
				    monthlyButton.setTextColor(resources.getColor(R.color.orange));
				    
				  	dailyButton.setSelected(false);
				  	dailyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
				  	
				  	streaksButton.setSelected(false);
				  	streaksButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
					// Here the category is a path prefix. A ranking entry asks for the first
					// leaders page and a score entry for high scores; all-time below does the same
					// with its own prefixes.
					if(showsLeaderboard){
						category = "monthlyleaderboard/";
						leaderLists = null;
						requestLeaders(category, game, firstPageQuery);

					} else {
						category = "monthlyhighscores/";
						requestHighScores(category, game);
					}

				break;
		  case R.id.button_leaders_alltime :
			  if(streakMode){
					streakMode = Boolean.FALSE;
					setupSpinner();					  
			  }
		  	dailyMode = Boolean.FALSE;
		  	monthlyMode = Boolean.FALSE;
		    alltimeButton.setSelected(true);
		    alltimeButton.setTextColor(resources.getColor(R.color.orange));
		  	
		    monthlyButton.setSelected(false);
		    monthlyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
		    
		  	dailyButton.setSelected(false);
		  	dailyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
		  	
		  	streaksButton.setSelected(false);
		  	streaksButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			if(showsLeaderboard){
				category = "leaderboard/";
				leaderLists = null;
				requestLeaders(category, game, firstPageQuery);

			} else {
				category = "highscores/";
				requestHighScores(category, game);
			}
		    break;

		  case R.id.button_leaders_streaks :
			  refreshButton.setVisibility(View.INVISIBLE);
			  streakMode = Boolean.TRUE;
			  	dailyMode = Boolean.FALSE;
			  	monthlyMode = Boolean.FALSE;
			  	streaksButton.setSelected(true);
			  	streaksButton.setTextColor(resources.getColor(R.color.orange));
			  	
			  	dailyButton.setSelected(false);
			  	dailyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			  	
				monthlyButton.setSelected(false);
				monthlyButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			  		  	
			  	alltimeButton.setSelected(false);
			  	alltimeButton.setTextColor(resources.getColor(R.color.dw_dark_blue));
			  	
				// Streak rows use count ordering, so the category goes back to daily. setupSpinner
				// then swaps in the streak list, and the first streak board is loaded.
				category = "daily";
				setupSpinner();
				loadLeadersForDay("DW_DayStreakPlay");
		    break;
		  // Requests the page after the last one received; onRequestFinished appends it to
		  // leaderLists.
		  case R.id.right_button:
			  requestLeaders(category, game, currentPageQuery);
			break;
	  		
		  }
		
	}
	/**
	 * Caches a high-score row's views in the row's tag, so recycled rows skip findViewById.
	 */
	static class HighScoreViewHolder {
	    TextView place;
	    TextView name;
	    TextView date;
	    TextView score;
	    ImageView flag;
	  }
	/**
	 * Same for ranking rows; LeaderListAdapter and DailyLeaderAdapter both use it.
	 */
	static class LeaderViewHolder {
	    TextView place;
	    TextView name;
	    TextView levelLabel;
	    TextView level;
	    ImageView country;
	  }
	/**
	 * Routes results by request type: 90 carries a leaders page and 89 a high-score list.
	 */
	@Override
	public void onRequestFinished(Request req, Bundle result) {

	  // Dismissed before the switch, so unmatched request types also close it.
	  progressDialog.dismiss();

	  switch (req.getRequestType()) {

		case 90:

			FenreVoLeader leaders = result.getParcelable("com.zalvito.fenrevo.data.extra.leaders");
			
			refreshButton.setVisibility(View.VISIBLE);
			leaderboard = leaders;
			// A non-null list means a page of this board is already shown, so rows are appended. A
			// new board cleared the list and takes the page as it is.
			if(leaderLists != null){
				leaderLists.addAll(leaders.leaders);
			} else {
				leaderLists = leaders.leaders;
			}
			// This page's cursor builds the next query; for example, cursor X gives
			// ?pageSize=20&cursor=X.
			currentPageQuery = cursorPageQuery + leaderboard.cursor;
			showLeaderLists();
			break;
			 
			case 89:
				// High-score lists are not paged, so the refresh icon is hidden.
				refreshButton.setVisibility(View.INVISIBLE);
				highScores = result.getParcelableArrayList("com.zalvito.fenrevo.data.extra.scores");
				showHighScores();
				break;
		
		default:
			break;
		}

		// The request may already be gone, because onResume untracks finished requests before delivering them.
		if (pendingRequests.contains(req)) {
			pendingRequests.remove(req);
		}

	}

	@Override
	public void onRequestConnectionError(Request req, int e) {
		
		// Only the dialog is closed; no request type gets its own handling.
		progressDialog.dismiss();
		switch (req.getRequestType()) {
		default:
		break;
		}

	}

	@Override
	public void onRequestCustomError(Request request, Bundle bundle) {

		
	}

	@Override
	public void onRequestDataError(Request request) {
		// A data error closes the dialog and stops tracking the request.
		progressDialog.dismiss();
		pendingRequests.remove(request);

	}
	
	/**
	 * Rows and the row count come from the list passed in (showLeaderLists passes the leaderLists
	 * field), so the rows shown stay readable after a new board has cleared that field.
	 */
	private class LeaderListAdapter extends ArrayAdapter<LeaderList>{
		Context context;
		
		/**
		 * textViewResourceId is ignored; the row layout is always list_item_leader.
		 */
		public LeaderListAdapter(Context context, int textViewResourceId,
				ArrayList<LeaderList> items) {
		      super(context,R.layout.list_item_leader, items);
		      this.context = context;
		      
		}

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    LeaderViewHolder viewHolder;
	    
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.list_item_leader, parent, false);
	      
	      
	      viewHolder = new LeaderViewHolder();
	      
	      viewHolder.place = (TextView) rowView.findViewById(R.id.leaderlistPlace);
	      viewHolder.name = (TextView) rowView.findViewById(R.id.leaderlistName);
	      viewHolder.levelLabel = (TextView) rowView.findViewById(R.id.leaderlistLevelLabel);
	      viewHolder.level = (TextView) rowView.findViewById(R.id.leaderlistLevel);
	      viewHolder.country = (ImageView) rowView.findViewById(R.id.leaderCountry);
	      
	      rowView.setTag(viewHolder);
	      
	    } else {
	      // A recycled row already carries its holder in its tag.
	      viewHolder = (LeaderViewHolder) convertView.getTag();
	    }

 	   LeaderList leader = getItem(position);

	   // Places are 1-based list positions, so the order is the one the list was received in.
	   viewHolder.place.setText(String.valueOf(position + 1));
	   viewHolder.name.setText(leader.username);
	   // The level is derived from rankingNumber by DiceUtils.computeLevel rather than shown as it
	   // is.
	   viewHolder.level.setText(Integer.toString(DiceUtils.computeLevel(Double.valueOf(leader.rankingNumber))));

			// Flags are looked up by name: country SE becomes @drawable/se, and Locale.US keeps
			// the lowercasing independent of the device locale. getIdentifier returns 0 when no
			// drawable matches, and united_nations is used instead.
			if(leader.country != null){
				String uri = "@drawable/" + leader.country.toLowerCase(Locale.US);
				int imageResource = resources.getIdentifier(uri, null, getPackageName());
				if(imageResource == 0){
					imageResource = resources.getIdentifier("@drawable/united_nations", null, getPackageName());
				}
				Drawable ld = getResources().getDrawable(imageResource);
				viewHolder.country.setImageDrawable(ld);
				viewHolder.country.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the flag's space so rows stay aligned, and it also hides a flag
				// left on a recycled row.
				viewHolder.country.setVisibility(View.INVISIBLE);
			}

	    return rowView;
	  }
	}
	private class HighScoreAdapter extends ArrayAdapter<HighScore>{
		Context context;
		
		/**
		 * As in the other adapters, the layout argument is ignored.
		 */
		public HighScoreAdapter(Context context, int textViewResourceId,
				ArrayList<HighScore> items) {
		      super(context,R.layout.list_item_high_score, items);
		      this.context = context;
		      
		}

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    HighScoreViewHolder viewHolder;
	    
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.list_item_high_score, parent, false);
	      
	      
	      viewHolder = new HighScoreViewHolder();
	      
	      viewHolder.place = (TextView) rowView.findViewById(R.id.highscore_listPlace);
	      viewHolder.name = (TextView) rowView.findViewById(R.id.highscore_listName);
	      viewHolder.date = (TextView) rowView.findViewById(R.id.highscore_listDate);
	      viewHolder.score = (TextView) rowView.findViewById(R.id.highscore_listScore);
	      viewHolder.flag = (ImageView) rowView.findViewById(R.id.highscore_Country);
	      
	      rowView.setTag(viewHolder);
	      
	    } else {
	      viewHolder = (HighScoreViewHolder) convertView.getTag();
	    }

	    // Rows are read from the highScores field, the same list showHighScores passes to this
	    // adapter when it creates it.
	    HighScore hs = highScores.get(position);
	    
	    viewHolder.place.setText(String.valueOf(position + 1));
	    viewHolder.name.setText(hs.username);
	    // Shows the first ten characters of finishedDate, so the string must be at least ten long.
	    viewHolder.date.setText(hs.finishedDate.substring(0, 10));
	    viewHolder.score.setText(String.valueOf(hs.score));
	    // Same flag lookup and fallback as LeaderListAdapter.
	    if(hs.country != null){
			String uri = "@drawable/" + hs.country.toLowerCase(Locale.US);
			
			int imageResource = resources.getIdentifier(uri, null, getPackageName());
			if (imageResource == 0) {
				imageResource = resources.getIdentifier("@drawable/united_nations", null, getPackageName());
			}
			Drawable ld = getResources().getDrawable(imageResource);
			viewHolder.flag.setImageDrawable(ld);
			viewHolder.flag.setVisibility(View.VISIBLE);
	    } else {
	    	viewHolder.flag.setVisibility(View.INVISIBLE);
	    }
	    
	    return rowView;
	  }
	}
	
	@Keep
	public class DailyLeaderAdapter extends ArrayAdapter<LeaderRecord>{
		Context context;
		
		public DailyLeaderAdapter(Context context, int textViewResourceId,
				ArrayList<LeaderRecord> items) {
		      super(context,R.layout.list_item_leader, items);
		      this.context = context;
		      
		}

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    LeaderViewHolder viewHolder;
	    
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.list_item_leader, parent, false);
	      
	      
	      viewHolder = new LeaderViewHolder();
	      
	      viewHolder.place = (TextView) rowView.findViewById(R.id.leaderlistPlace);
	      viewHolder.name = (TextView) rowView.findViewById(R.id.leaderlistName);
	      viewHolder.levelLabel = (TextView) rowView.findViewById(R.id.leaderlistLevelLabel);
	      viewHolder.level = (TextView) rowView.findViewById(R.id.leaderlistLevel);

	      viewHolder.country = (ImageView) rowView.findViewById(R.id.leaderCountry);
	      
	      rowView.setTag(viewHolder);
	      
	    } else {
	      viewHolder = (LeaderViewHolder) convertView.getTag();
	    }

	    LeaderRecord leader = getItem(position);
	    
	    viewHolder.place.setText(String.valueOf(position + 1));
	    viewHolder.name.setText(leader.player1Name);
	    // The default shows count with a Wins label. Streak mode relabels the count as days, and
	    // the dailyhs or dailyhsb category switches to score or bonusScore.
	    viewHolder.level.setText(Integer.toString(leader.count));
	    viewHolder.levelLabel.setText("Wins:");
	    
	    // Mode and category are read when the row is drawn, so they reflect the state at draw time
	    // rather than at load time.
	    if(streakMode){
	    	viewHolder.levelLabel.setText("Days:");
	    } else {
	    	if(category.equalsIgnoreCase("dailyhs")){
	    		viewHolder.levelLabel.setText("Score:");
	    		viewHolder.level.setText(Integer.toString(leader.score));
	    	} else if(category.equalsIgnoreCase("dailyhsb")){
	    		viewHolder.levelLabel.setText("Score:");
	    		viewHolder.level.setText(Integer.toString(leader.bonusScore));
	    	}
	    	
	    }
	    
		if(leader.country != null){
			String uri = "@drawable/" + leader.country.toLowerCase(Locale.US);
			
			int imageResource = resources.getIdentifier(uri, null, getPackageName());
			if (imageResource == 0) {
				imageResource = resources.getIdentifier("@drawable/united_nations", null, getPackageName());
			}
			Drawable ld = getResources().getDrawable(imageResource);
			viewHolder.country.setImageDrawable(ld);
			viewHolder.country.setVisibility(View.VISIBLE);
		} else {
			viewHolder.country.setVisibility(View.INVISIBLE);
		}
	    
	    return rowView;
	  }
	}
	
	public void loadFirebaseLeaders(String dateKey){
		
		// Each day has its own board under the root key, such as DW_DayFarkle followed by today's
		// day as DateParser formats it.
		final String realKey = dateKey + "/" + DateParser.formatDay(new Date());
		DatabaseReference mDB = FirebaseDatabase.getInstance().getReference();
				// count ordering starting at 0 is the default, while dailyhs and dailyhsb order by
				// score or bonusScore from 1, which leaves out zero scores. limitToLast(200) keeps
				// the 200 highest values, delivered in ascending order.
				Query queryRef = mDB.child(realKey).orderByChild("count").startAt(0).limitToLast(200);
						
				if(category.equalsIgnoreCase("dailyhs")){
			    queryRef = mDB.child(realKey).orderByChild("score").startAt(1).limitToLast(200);
				} else if(category.equalsIgnoreCase("dailyhsb")){
					queryRef = mDB.child(realKey).orderByChild("bonusScore").startAt(1).limitToLast(200);
				}

				// Captures the list that is current now. A later load replaces the field, and the
				// checks below then drop this stale result.
				final ArrayList<LeaderRecord> records = leaderRecords;
				queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
					
				    @Override
				    public void onDataChange(DataSnapshot dataSnapshot) {
				        LeaderRecord p;
				        // Each child is mapped to a LeaderRecord and appended in the order
				        // received.
				        if (dataSnapshot.exists()) {
				        	
				        	
				            for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
				                p = snapshot.getValue(LeaderRecord.class);
				                records.add(p);
				                Log.d("FBDroid", "leader added!" + p.player1Name);
				            }
				            // results come in ascending order; only Threes score lists keep it
				            if(!(category.equalsIgnoreCase("dailyhs") || category.equalsIgnoreCase("dailyhsb")) || !dayKey.equalsIgnoreCase("DW_DayThrees")){
				            	Collections.reverse(records);
				            }
				            
				        }  else {
				        	Log.d("FBDroid", "no leaders found for !" + dateKey);
				        	// An empty result clears the list, so the adapter shows no rows.
				        	records.clear();
				        }
				        // Skipped when a newer load replaced leaderRecords; that load shows its
				        // own rows and dismisses the dialog.
				        if (records != leaderRecords) {
				        	return;
				        }
				        showDailyLeaders();

						progressDialog.dismiss();
				    }

				    @Override
				    public void onCancelled(DatabaseError databaseError) {
				    	// A failed read still refreshes the list and closes the dialog, but only
				    	// for the current load.
				    	if (records == leaderRecords) {
				    		showDailyLeaders();
				    		progressDialog.dismiss();
				    	}
				       
				    }
				});
	}
	
	/**
	 * Loads the game list, or the streak list in streak mode. Callers set streakMode before
	 * calling, so the matching list is loaded.
	 */
	public void setupSpinner(){
		Spinner dropdown = (Spinner)findViewById(R.id.leader_spinner);
		dropdown.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.leaderboard_array, android.R.layout.simple_spinner_item);
		if(streakMode){
			adapter = ArrayAdapter.createFromResource(this, R.array.streak_array, android.R.layout.simple_spinner_item);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);			
		}
	
	/**
	 * In streak mode, each of the three entries picks a streak board. Otherwise the entry sets
	 * game, dayKey and showsLeaderboard, and the current mode turns them into a category and a
	 * load.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		if(streakMode){
			
		      switch(pos) {
		      case 0 :
		        loadLeadersForDay("DW_DayStreakPlay");
		        
		        break;
		      case 1 :
		    	  loadLeadersForDay("DW_DayStreak");
			        break;

		      case 2 :
		    	  loadLeadersForDay("DW_DayStreakTourn");
			        break;

		      }
		      
		      
		} else {
			// Daily score entries default to dailyhs. Bonus entries override it with dailyhsb, and
			// ranking entries are reset to daily below.
			if(dailyMode){
				category =  "dailyhs";
			}
    
      // After the global entry 0, each game has three entries in a row: ranking, bonus score,
      // plain score. These positions must line up with the entries of leaderboard_array.
      switch(pos) {
      case 0 :
        game = "global";
        dayKey = "DW_DayGlobal";
        showsLeaderboard = Boolean.TRUE;
        
        break;
      case 1 :
    	  game = "Farkle";
          dayKey = "DW_DayFarkle";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 2 :
    	  game = "farklebonus";
          dayKey = "DW_DayFarkle";
          category = "dailyhsb";
      	  showsLeaderboard = Boolean.FALSE;
          break;
      case 3 :
    	  game = "Farkle";
          dayKey = "DW_DayFarkle";
        	  showsLeaderboard = Boolean.FALSE;
        break;
      case 4 :
    	  game = "Yatzy";
          dayKey = "DW_DayYatzy";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 5 :
    	  game  = "yatzybonus";
          dayKey = "DW_DayYatzy";
          category = "dailyhsb";
        	  showsLeaderboard = Boolean.FALSE;
        break;
      case 6 :
    	  game = "Yatzy";
          dayKey = "DW_DayYatzy";
        	  showsLeaderboard = Boolean.FALSE;
        break;
      case 7 :
    	  game = "Talnorio";
          dayKey = "DW_DayTalnorio";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 8 :
    	  game = "balutbonus";
          dayKey = "DW_DayTalnorio";
          category = "dailyhsb";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      case 9 :
    	  game = "Talnorio";
          dayKey = "DW_DayTalnorio";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      case 10 :
    	  game = "Pig";
          dayKey = "DW_DayPig";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 11 :
    	  game  = "pigbonus";
          dayKey = "DW_DayPig";
          category = "dailyhsb";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      case 12 :
    	  game = "Pig";
          dayKey = "DW_DayPig";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      case 13 :
    	  game = "Threes";
          dayKey = "DW_DayThrees";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 14 :
    	  game  = "threesbonus";
          dayKey = "DW_DayThrees";
          category = "dailyhsb";
        	  showsLeaderboard = Boolean.FALSE;
        break;
      case 15 :
    	  game = "Threes";
          dayKey = "DW_DayThrees";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      case 16 :
    	  game = "1-4-24";
          dayKey = "DW_Day24";
      	  showsLeaderboard = Boolean.TRUE;
        break;
      case 17 :
    	  game  = "1-4-24bonus";
          dayKey = "DW_Day24";
          category = "dailyhsb";
        	  showsLeaderboard = Boolean.FALSE;
        break;
      case 18 :
    	  game = "1-4-24";
          dayKey = "DW_Day24";
      	  showsLeaderboard = Boolean.FALSE;
        break;
      }
      
  	// For example, in daily mode entry 5 sets dayKey DW_DayYatzy, category dailyhsb and
  	// showsLeaderboard false, so loadDailyLeaders orders that day's records by bonusScore. In
  	// monthly mode the same entry becomes monthlyhighscores/ with game yatzybonus.
  	if(dailyMode){
  		if(showsLeaderboard){
  			category = "daily";
  		}
  		loadDailyLeaders();
  	} else {
  		
  		if(monthlyMode){
  			if(showsLeaderboard){
  	  			category = "monthlyleaderboard/";

  	  		} else {
  	  			category = "monthlyhighscores/";

  	  		}
  		} else {
		  	if(showsLeaderboard){
	  			category = "leaderboard/";
	  		} else {
	  			category = "highscores/";
	  		}
  		}
  		// Ranking lists restart from the first page with the old rows cleared.
  		if(showsLeaderboard){
  			leaderLists = null;
  			requestLeaders(category, game, firstPageQuery);
  		} else {
  			requestHighScores(category, game);
  		}
  	}
		}
  	
	}

	/**
	 * Nothing changes, and the board already shown stays in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
