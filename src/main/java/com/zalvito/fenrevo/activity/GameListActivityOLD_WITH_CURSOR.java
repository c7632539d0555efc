/*
 * Game list screen that logs in from stored preferences, shows a web page, a drawer and the
 * dashboard, your-turn and their-turn fragments, and refreshes the game list through DataDroid
 * requests. Every request is added to pendingRequests, and onResume uses that list to reattach to
 * running requests or replay finished ones. Request type 0 is the game list and type 1 is logon. A
 * 401 error triggers a logon, and a finished logon requests the game list again. stopProgress ends
 * both the progress dialog and any pull-to-refresh in progress.
 */
package com.zalvito.fenrevo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kedzie.drawer.DragLayout;
import com.kedzie.drawer.DraggedDrawer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.GameUser;
import com.zalvito.fenrevo.data.model.Logon;

import app.talnorio.DashboardFragment;
import app.talnorio.TheirTurnListFragment;
import fragments.YourTurnListFragment;
import requests.GameRequests;

public class GameListActivityOLD_WITH_CURSOR extends DataDroidActivity implements 
        RequestManager.RequestListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    TheirTurnListFragment theirTurnFragment;
    YourTurnListFragment yourTurnFragment;
    DashboardFragment dashboardFragment;

    FenreVoApplication app;
    DragLayout drawerLayout;
    DraggedDrawer drawer;
    WebView webView;

    Button drawerHandle;
    Button createGameButton;
    PullToRefreshScrollView pullRefreshScrollView;

    private ProgressDialog progressDialog;
    
    SharedPreferences prefs;

    boolean drawerOpen = false;

    boolean refreshing = false;

    /**
     * Builds the logon from the credentials stored on the application object and shows the
     * progress dialog. Its completion is handled by the type 1 branch of onRequestFinished.
     */
    private void requestLogon() {
        Logon logon = new Logon();
        logon.username = app.username;
        logon.password = app.password;
        logon.appID = "200";
        logon.deviceType = "Android";
        logon.deviceVersion = Build.VERSION.RELEASE;
        logon.notificationToken = "(null)";
        Request request = GameRequests.createLogonRequest(logon);
        requestManager.execute(request, this);
        pendingRequests.add(request);
        progressDialog.show();
    }

    /**
     * Does not show the progress dialog; onRefresh and onResume show it themselves.
     */
    private void requestGameList() {
        Request request = GameRequests.createGameListRequest();
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }

    /**
     * The refreshing flag is set only by onRefresh, so the pull-to-refresh view is told to finish
     * only when a pull started the load.
     */
    private void stopProgress() {
        progressDialog.dismiss();
        if (refreshing) {
            refreshing = false;
            pullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Also assigns app, which initViews needs afterwards. A userID of 0 counts as missing, just
     * like a null username, password or session id. In that case the user is sent to LogonActivity
     * and this activity finishes. Otherwise the first game list request is issued.
     */
    private void loadUserSettings() {
        app = (FenreVoApplication)getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        app.userId = prefs.getLong("userID", 0);
        app.username = prefs.getString("username", null);
        app.password = prefs.getString("password", null);
        String sessionId = prefs.getString("sessionID", null);
        if(app.username == null || app.password == null || app.userId == 0 || sessionId == null) {
            Intent intent = new Intent(this, LogonActivity.class);
            startActivity(intent);
            finish();
        } else {
            requestGameList();
        }
    }

    private void initViews(Bundle savedInstanceState) {

    	webView = (WebView)findViewById(R.id.gameListWebView);
        String url = "http://www.vendor.example/marketing/welcome.html";
        webView.loadUrl(url);
    	
        drawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
        drawer = (DraggedDrawer) findViewById(R.id.drawer);
        drawerHandle = (Button)findViewById(R.id.drawer_handle);
        drawerHandle.setOnClickListener(this);
        drawerHandle.setTypeface(app.fontGrobold);
        
        createGameButton = (Button)findViewById(R.id.ButtonCreateGame);
        createGameButton.setOnClickListener(this);
        createGameButton.setTypeface(app.fontGrobold);

        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullRefreshScrollView.setOnRefreshListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Resources resource = null;
        Resources resources = getResources();
        progressDialog.setMessage(resources.getString(R.string.loading));

        // Add each fragment only if its container is in the layout and
        // there is no saved state
        if (findViewById(R.id.dashboard_fragment_container) != null) {
            // On recreation the fragment manager restores the fragments added earlier, so the
            // method returns at the first container it finds instead of adding duplicates. Any
            // setup after that point is skipped as well.
            if (savedInstanceState != null) {
                return;
            }
            dashboardFragment = new DashboardFragment();
            GameUser temp = new GameUser();
            temp.username = app.username;
            Bundle arguments = new Bundle();
            arguments.putParcelable("com.zalvito.fenrevo.data.extra.gameuser", temp);
            dashboardFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.dashboard_fragment_container, dashboardFragment).commit();
            
        }
        if (findViewById(R.id.your_turn_list_fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            yourTurnFragment = new YourTurnListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.your_turn_list_fragment_container, yourTurnFragment).commit();
        }

        if (findViewById(R.id.their_turn_list_fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            theirTurnFragment = new TheirTurnListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.their_turn_list_fragment_container, theirTurnFragment).commit();
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Sets the flag before the request, so the matching stopProgress can end the pull
        // animation.
        refreshing = true;
        requestGameList();
        progressDialog.show();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ButtonCreateGame) {
            System.out.println("clicked");
            Intent intent = new Intent(this, CreateGameActivity.class);
            startActivity(intent);
        } else if (id == R.id.drawer_handle) {
            System.out.println("clicked drawer");
            // The drawer's open state is tracked only in drawerOpen, which this handler flips on
            // each tap.
            if(drawerOpen) {
                drawerOpen = false;    
                drawerLayout.closeDrawer(drawer, true);
            } else {
                drawerLayout.openDrawer(drawer, true);    
                drawerOpen = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before loadUserSettings, and loadUserSettings runs before initViews
        // because initViews reads app.
        setContentView(R.layout.activity_game_list_drawer);
        loadUserSettings();
        initViews(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is detached only when requests are outstanding. onResume reattaches it to
        // those still running.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A finished game list request is removed and i is decremented so the loop does not skip
        // an entry. Example: with [A type 0 done, B type 1], A is removed at i=0, i becomes -1
        // then 0, and B is checked next. A finished logon instead replays its cached result, which
        // lets onRequestFinished issue the game list request.
        if (!pendingRequests.isEmpty()) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                Request request = pendingRequests.get(i);
                // 0: game list request, 1: logon request
                if (request.getRequestType() == 0) {
                    if (requestManager.isRequestInProgress(request)) {
                        requestManager.addRequestListener(this, request);
                    }
                    else {
                        pendingRequests.remove(request);
                        i--;
                    }
                } else if (request.getRequestType() == 1) {
                    if (requestManager.isRequestInProgress(request)) {
                        requestManager.addRequestListener(this, request);
                    }
                    else {
                        requestManager.callListenerWithCachedData(this, request);
                    }
                }
            }
        } else {
            // Nothing is outstanding, so a fresh game list is requested with the progress dialog
            // shown.
            requestGameList();
            progressDialog.show();
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle data) {
    }

    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        // A 401 starts a new logon and leaves the failed request in the pending list. Any other
        // code drops the request and ends the progress.
        if (errorCode == 401) {
            requestLogon();
        } else {
            pendingRequests.remove(request);
            stopProgress();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        pendingRequests.remove(request);
        stopProgress();
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        int requestType = request.getRequestType();
        if (requestType == 1) {
            // The contains check makes the handler act only on requests this activity still
            // tracks, so a result delivered twice does not trigger a second game list request.
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
                requestGameList();
            }
        } else if (requestType == 0) {
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
                stopProgress();
            }
        }
    }
}
