/*
 * Shows the head-to-head record against one opponent, read from a VersusStatsDTO inside a nested
 * bundle extra: avatar, country flag, last-game scores, win/loss/tie counts and a pie chart.
 * onCreate loads the stats and the "game_kind" string, then setupViews builds the views and the
 * chart, and bindOpponent fills in the name and flag and schedules a spoken hint. A rematch opens
 * SelectGameKindActivity for request code 3, and RESULT_OK from it is passed up before the screen
 * closes. The game-kind buttons instead call startGame, which executes a create-game request; its
 * type-6 result opens the matching game activity and closes this one.
 */
package com.zalvito.fenrevo.activity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.PercentFormatter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.github.mikephil.charting.charts.PieChart;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.model.VersusStatsDTO;
import app.dice.helpers.DiceUtils;
import requests.GameRequests;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;


public class VersusStatsActivity extends DataDroidNoTitleActivity implements
        RequestManager.RequestListener, View.OnClickListener {
    /**
     * Loaded in onCreate before setupViews runs; every view, chart and game-building method reads
     * from it.
     */
    private VersusStatsDTO stats;
    private Resources resources;
    private ProgressDialog progressDialog;
    DisplayImageOptions avatarOptions;
    private ImageView opponentAvatar;
    private LinearLayout detailsLayout;
    private String avatarUrl = null;
    /**
     * Set for opponents with userID at or below 20; it switches the picker's button group from 1
     * to 2.
     */
    private boolean isDefaultOpponent = false;
    private PieChart resultChart;
    private FenreVoApplication app;
    private TextView winsText;
    private TextView losesText;
    private TextView tiesText;
    private TextView usernameText;
    private ImageView countryFlag;
    private TextView rematchButton;
    private Dialog gameKindDialog;
    /**
     * Taken from the "game_kind" extra. Any casing of "global" shows the global label in place of
     * stats.gameKind.
     */
    private String gameKind;
    private CheckBox bonusCheckBox;
    /**
     * Created first in onCreate because bindOpponent posts to it; onDestroy removes the pending
     * runnable.
     */
    Handler handler;
    String speechText;

    /**
     * Runs on the handler and speaks only when the application's talkBackOn flag is set.
     * QUEUE_FLUSH drops any queued speech. API 21 and later use the four-argument overload with a
     * null utterance id, and older versions use the deprecated three-argument form.
     */
    final Runnable speakRunnable = new Runnable() {
        @SuppressWarnings("deprecation")
        public void run() {
            if (app.talkBackOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(speechText,
                            TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
    };

    /**
     * Requires stats, app and gameKind to be set already. It ends by filling the chart and
     * animating both axes for 1500 ms.
     */
    private void setupViews(Bundle savedInstanceState) {
        detailsLayout = (LinearLayout) findViewById(R.id.hide_details);
        opponentAvatar = (ImageView) findViewById(R.id.image_their_avatar);
        // Avatars are cached in memory and on disc and honour EXIF orientation. generic_user is
        // shown for an empty URI or a failed load, and corners are rounded with radius 10.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.generic_user)
                .showImageOnFail(R.drawable.generic_user)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        Long userId = stats.userID;
        if (userId <= 20) {
            isDefaultOpponent = true;
            avatarUrl = DiceUtils.getAvatarUri(userId);
        } else if (app.kidModeOn) {
            avatarUrl = "drawable://" + R.drawable.generic_user;
        } else {
            avatarUrl = String
                    .format("https://api.gamehost.example/services/user/nosec/%1$d/avatar",
                            stats.userID);

        }
        if (avatarUrl != null) {
            imageLoader.displayImage(avatarUrl, opponentAvatar, avatarOptions);
        }
        countryFlag = (ImageView) findViewById(R.id.profile_image_their_country);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resources = getResources();
        usernameText = (TextView) findViewById(R.id.username);
        usernameText.setTypeface(app.fontGrobold);
        TextView gameKindText = (TextView) findViewById(R.id.game_kind);
        gameKindText.setTypeface(app.fontGrobold);
        if (!gameKind.equalsIgnoreCase("global")) {
            gameKindText.setText(stats.gameKind);
        } else {
            gameKindText.setText(resources.getString(R.string.label_stats_global));
        }
        rematchButton = (TextView) findViewById(R.id.button_rematch);
        rematchButton.setTypeface(app.fontGrobold);
        rematchButton.setOnClickListener(this);
        // Each label fills a string resource with stats.gameKind or a last-play score.
        String lastGameStr = String.format(
                resources.getString(R.string.last_game),
                stats.gameKind);
        TextView lastGameLabel = (TextView) findViewById(R.id.last_game);
        lastGameLabel.setText(lastGameStr);
        String myScoreStr = String.format(
                resources.getString(R.string.my_score),
                stats.yourLastPlayScore);
        TextView myScoreLabel = (TextView) findViewById(R.id.my_score);
        myScoreLabel.setText(myScoreStr);
        String theirScoreStr = String.format(
                resources.getString(R.string.their_score),
                stats.theirLastPlayScore);
        TextView theirScoreLabel = (TextView) findViewById(R.id.their_score);
        theirScoreLabel.setText(theirScoreStr);
        // Only the row is hidden when there are no ties; tiesText is still filled below, and
        // setupChart leaves out the tie slice.
        if (stats.ties == 0) {
            View tiesLayout = findViewById(R.id.ties_layout);
            tiesLayout.setVisibility(View.GONE);
        }
        winsText = (TextView) findViewById(R.id.overall_wins);
        losesText = (TextView) findViewById(R.id.overall_loses);
        tiesText = (TextView) findViewById(R.id.overall_ties);
        winsText.setText(resources.getString(R.string.wins) + " " + String.valueOf(stats.wins));
        losesText.setText(resources.getString(R.string.loses) + " " + String.valueOf(stats.loses));
        tiesText.setText(resources.getString(R.string.ties) + " " + String.valueOf(stats.ties));
        resultChart = (PieChart) findViewById(R.id.versus_chart);
        // Percent values start off here, and setupChart switches them on once data has been set. A
        // hole radius of 40 and a rotation of 90 apply before the data arrives.
        resultChart.setUsePercentValues(false);
        resultChart.setDrawSliceText(true);
        resultChart.setHoleRadius(40);
        resultChart.setDescription("");
        resultChart.setDrawCenterText(true);
        resultChart.setDrawHoleEnabled(true);
        resultChart.setRotationAngle(90);
        resultChart.setRotationEnabled(true);
        setupChart();
        resultChart.animateXY(1500, 1500);
        resultChart.setCenterTextTypeface(app.fontGrobold);

    }

    private void bindOpponent() {
        usernameText.setText(String.valueOf(stats.username));
        if (stats.country != null) {
            String uri = "@drawable/small_"
                    + stats.country.toLowerCase(Locale.US);
            int imageResource = resources.getIdentifier(uri, null,
                    this.getPackageName());
            if (imageResource == 0) {
                imageResource = resources.getIdentifier(
                        "@drawable/united_nations", null,
                        this.getPackageName());
            }
            Drawable countryImage = getResources()
                    .getDrawable(imageResource);
            countryFlag.setImageDrawable(countryImage);
        } else {
            countryFlag.setVisibility(View.INVISIBLE);
        }
        speechText = resources.getString(R.string.vo_rematch_button_at_bottom_of_screen);
        handler.postDelayed(speakRunnable, 2500);
    }

    /**
     * Rebuilds the same URL format as the remote branch of setupViews, so the disc-cache key
     * matches. The file is deleted only if it exists, and the memory cache is left as it is.
     */
    private void clearAvatarCache(long userId) {
        String avatarUrl = String
                .format("https://api.gamehost.example/services/user/nosec/%1$d/avatar",
                        userId);
        File discCacheFile = imageLoader.getDiscCache().get(avatarUrl);
        if (discCacheFile.exists()) {
            discCacheFile.delete();
        }
    }

    /**
     * Passes button group 1, or 2 for a default opponent, and a User holding only id, name and
     * country. Request code 3 is the one onActivityResult checks, and the slide animations replace
     * the default transition.
     */
    private void openGameKindPicker() {
        int btnGroup = 1;
        if (isDefaultOpponent) {
            btnGroup = 2;
        }
        User u = new User();
        u.userID = stats.userID;
        u.username = stats.username;
        u.country = stats.country;
        Intent i = new Intent(this, SelectGameKindActivity.class);
        i.putExtra("gameType", btnGroup);
        i.putExtra("user", u);
        startActivityForResult(i, 3);
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    /**
     * Wins and losses are always added, green and red, at indexes 0 and 1. The tie entry at index
     * 2 is added with yellow only when ties > 0, so values, labels and colours keep the same
     * length. Labels are blank and PercentFormatter shows shares, so 3 wins and 1 loss show 75 and
     * 25. The legend sits in the centre with a form size of 0, which hides its colour boxes.
     */
    private void setupChart() {
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        Entry wins = new Entry(stats.wins, 0);
        Entry loses = new Entry(stats.loses, 1);
        Entry ties = new Entry(stats.ties, 2);
        yValues.add(wins);
        yValues.add(loses);

        ArrayList<String> xValues = new ArrayList<>();
        xValues.add("");
        xValues.add("");

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.GREEN);
        colors.add(Color.RED);
        if (stats.ties > 0) {
            xValues.add("");
            yValues.add(ties);
            colors.add(Color.YELLOW);
        }

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setColors(colors);
        PieData data = new PieData(xValues, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(20f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(app.fontGrobold);

        resultChart.setData(data);
        resultChart.setUsePercentValues(true);
        // Passing null clears any highlighted slice before the chart is redrawn.
        resultChart.highlightValues(null);
        resultChart.invalidate();

        Legend l = resultChart.getLegend();
        l.setTypeface(app.fontGrobold);
        l.setTextSize(30);
        l.setTextColor(Color.WHITE);
        l.setPosition(Legend.LegendPosition.PIECHART_CENTER);
        l.setFormSize(0f);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("VersusStatsActivity", "In Activity Result, finishing");
        // Only the picker's RESULT_OK under code 3 is passed up and closes this screen; any other
        // result leaves it open, although the log line runs for every result.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_rematch:
                openGameKindPicker();
                break;
            case R.id.choose_talnorio_button:
                gameKindDialog.dismiss();
                startGame("Talnorio", false);
                break;
            case R.id.choose_farkle_button:
                gameKindDialog.dismiss();
                startGame("Farkle", false);
                break;
            case R.id.choose_onefourtwentyfour_button:
                gameKindDialog.dismiss();
                startGame("1-4-24", false);
                break;
            case R.id.choose_pig_button:
                gameKindDialog.dismiss();
                startGame("Pig", false);
                break;
            case R.id.choose_yatzy_button:
                gameKindDialog.dismiss();
                startGame("Yatzy", false);
                break;
            case R.id.choose_threes_button:
                gameKindDialog.dismiss();
                startGame("Threes", false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new Handler();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versus_stats);
        Bundle b = getIntent().getExtras()
                .getBundle("com.zalvito.fenrevo.data.extra.versusstats");
        stats = (VersusStatsDTO) b
                .getParcelable("com.zalvito.fenrevo.data.extra.versusstats");
        gameKind = b.getString("game_kind");
        app = (FenreVoApplication) getApplication();
        setupViews(savedInstanceState);
        bindOpponent();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(speakRunnable);
        setResult(2);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
    }

    /**
     * Iterates over a copy so entries can be removed during the loop. Requests still in progress
     * get this listener again; finished ones are delivered from cached data and then removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!pendingRequests.isEmpty()) {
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

    @Override
    protected void onStop() {
        setResult(2);
        super.onStop();
    }

    /**
     * Only hides the spinner; the request type is read but its value is not used.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        progressDialog.dismiss();
        request.getRequestType();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    /**
     * Every finished request hides the spinner and the details layout. A type-6 result is handled
     * only if it is still tracked. It is routed by g.gameKind in any case, and the whole
     * resultData bundle is forwarded under the same key. A kind not listed starts nothing, but the
     * screen still closes.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        progressDialog.dismiss();
        detailsLayout.setVisibility(View.GONE);
        int requestID = request.getRequestType();
        switch (requestID) {
            case 6:
                if (pendingRequests.contains(request)) {
                    pendingRequests.remove(request);
                    Game g = (Game) resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
                    if (g.gameKind.equalsIgnoreCase("Farkle")) {
                        Intent i = new Intent(this,
                                FarkleGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    } else if (g.gameKind.equalsIgnoreCase("Yatzy")) {
                        Intent i = new Intent(this,
                                YatzyGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    } else if (g.gameKind.equalsIgnoreCase("Pig")) {
                        Intent i = new Intent(this,
                                PigGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    } else if (g.gameKind.equalsIgnoreCase("Talnorio")) {
                        Intent i = new Intent(this,
                                TalnorioGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    } else if (g.gameKind.equalsIgnoreCase("Threes")) {
                        Intent i = new Intent(this,
                                ThreesGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    } else if (g.gameKind.equalsIgnoreCase("1-4-24")) {
                        Intent i = new Intent(this,
                                OneFourTwentyFourGameActivity.class);
                        i.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
                        startActivity(i);
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * Builds a new game from the application's player fields (fetching app again if it is null)
     * and the opponent's stats. The bonus flag comes from the checkbox. The create request is
     * tracked so that its type-6 result is accepted in onRequestFinished, and the opponent's
     * cached avatar file is cleared afterwards.
     */
    private void startGame(String gameKind, boolean practiceGame) {
        Game g = new Game();
        g.gameKind = gameKind;
        if (app == null) {
            app = (FenreVoApplication) getApplication();
        }
        g.myUserID = app.userId;
        g.myUsername = app.username;
        g.myFacebookUser = app.facebookUser;
        g.myCountry = app.country;
        g.theirUsername = stats.username;
        g.theirUserID = stats.userID;
        g.theirFacebookUser = stats.facebookName;
        g.theirCountry = stats.country;
        g.bonusGame = bonusCheckBox.isChecked();
        g.status = "NEW";
        g.roundCount = 1;
        g.practiceGame = practiceGame;
        g.myTotalPoints = -2;
        g.theirTotalPoints = -2;
        g.myTotalScore = 0;
        g.theirTotalScore = 0;
        Request r = GameRequests.createGame(g);
        requestManager.execute(r, this);
        pendingRequests.add(r);
        // drop the opponent's cached avatar
        clearAvatarCache(g.theirUserID);
    }
}
