/*
 * Video screen that shows web content in a WebView and, while in the foreground, runs two
 * main-thread loops. A 1-second tick counts elapsed ticks and drives an on-screen countdown, and a
 * 30-second refresh awards one gold per run. onCreate binds the views, sets up the WebView with a
 * JavaScript bridge, and leaves the screen if there is no network. onResume starts both loops and
 * onPause cancels them. After about 120 ticks the refresh loop exits the screen, and page
 * JavaScript can call the bridge to swap the page for an embedded iframe video.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.io.IOException;

import com.google.android.gms.ads.AdRequest;
import app.dice.helpers.DiceUtils;
import requests.GameRequests;

public class VideoActivity extends DataDroidActivity {

    FenreVoApplication app;
    Resources resources;
    WebView webView;

    TextView timeTextView;
    TextView goldTextView;
    MediaPlayer mediaPlayer;
    /**
     * Registered with the WebView as jsInterface in setupViews; it is created with the activity,
     * so it exists before any page loads.
     */
    VideoJsBridge jsInterface = new VideoJsBridge();

    // 1. Create the Handler at the class level
    Handler timerHandler = new Handler();
    /**
     * Assigned in onResume and kept here so the runnable can repost itself and onPause can cancel
     * it.
     */
    Runnable timerRunnable;
    int timerIntervalMs = 1000;
    Handler refreshHandler = new Handler();
    Runnable refreshRunnable;
    int refreshIntervalMs = 30000;

    // Countdown state
    int countdownSeconds = 30;
    /**
     * Counts 1-second ticks since the last onResume; the refresh loop stops rescheduling once this
     * reaches 120.
     */
    int elapsedTicks = 0;

    /**
     * Set once the iframe video is shown; showReward then stops calling onCountdownFinished.
     */
    boolean backupShown = false;

    /**
     * Raises the local gold count before the request is sent, so the label that showReward sets
     * right after already shows the new total.
     */
    private void awardGold() {
        Request request = GameRequests.addGoldRequest(app.userId.toString(),
                "1");
        app.gold = app.gold + 1;
        requestManager.execute(request, null);
    }


    /**
     * Looks up the advertising id on a background thread, then saves it under "idfa" in the
     * default shared preferences from onPostExecute on the main thread. If the lookup throws,
     * adInfo stays null, the NullPointerException from getId is caught, and null is what gets
     * passed to putString.
     */
    public static synchronized void fetchAdvertisingId(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String id = null;
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("idfa", id);
                edit.commit();
            }
        }.execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initApp();
        setupViews(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        fetchAdvertisingId(getApplicationContext());

    }

    public class VideoJsBridge {
        @JavascriptInterface
        public void startVideo(final String toast) {
            // JavaScript interface methods run on a WebView background thread, so the WebView work
            // is posted to the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showBackupVideo();
                }
            });
            System.out.println("mrfr");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create returns null on failure, hence the null check before release.
        webView.destroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        webView.onPause();

        // Makes the countdown restart after a pause: the first tick after resume sees -1, takes
        // the else branch, resets the value to 30 and calls onCountdownFinished.
        countdownSeconds = -1;

        // Stops both loops, so no reward or tick runs while the screen is paused.
        refreshHandler.removeCallbacks(refreshRunnable);
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();

    }

    @Override
    protected void onResume() {
        webView.onResume();
        // Restarts the two-minute limit on each resume.
        elapsedTicks = 0;

        // The runnable is stored in refreshRunnable inside the call so it can repost itself. The
        // first run is 30 s after resume. Each run awards gold first and then either reschedules
        // or, once elapsedTicks reaches 120, leaves the screen, so the reward near the two-minute
        // mark is still given.
        refreshHandler.postDelayed(refreshRunnable = new Runnable() {
            public void run() {
                showReward();
                if (elapsedTicks < 120) {//2 minutes
                    refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
                } else {
                    onBackPressed();
                }
            }
        }, refreshIntervalMs);

        // 2. Start the timer
        timerHandler.postDelayed(timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Counts every tick, including the ones that restart the countdown.
                elapsedTicks += 1;
                // Example: starting from 30, the label shows 29 after one second and 0 after
                // thirty seconds; the next tick resets the value to 30 without updating the label.
                if (countdownSeconds > 0) {
                    countdownSeconds -= 1;
                    timeTextView.setText((String.valueOf(countdownSeconds)));
                    timerHandler.postDelayed(timerRunnable, timerIntervalMs);
                } else {
                    countdownSeconds = 30;
                    onCountdownFinished();
                    timerHandler.postDelayed(timerRunnable, timerIntervalMs);

                }
            }
        }, timerIntervalMs);

        super.onResume();
    }

    public void onVideoLoaded() {
    }

    private void onCountdownFinished() {
    }

    private void initApp() {
        app = (FenreVoApplication) getApplication();
        resources = getResources();
    }

    private void setupViews(Bundle savedInstanceState) {
        // MediaPlayer.create returns a prepared player, so showReward can call start directly.
        mediaPlayer = MediaPlayer.create(this, R.raw.coinsshort);

        webView = ((WebView) findViewById(R.id.videoWebview));
        // Lets page media start without a tap; JavaScript is enabled and the bridge is registered
        // for page scripts under the name jsInterface.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, "jsInterface");
        this.goldTextView = (TextView) findViewById(R.id.videoTextView2);
        goldTextView.setTypeface(app.fontGrobold);

        timeTextView = (TextView) findViewById(R.id.videoTextViewTime);
        timeTextView.setTypeface(app.fontGrobold);

        startAdTracking();

        onVideoLoaded();
        checkNetwork();
    }

    private void startAdTracking() {
        new AdRequest.Builder()
                .build();
    }

    private void checkNetwork() {
        boolean isConnected = true;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected; a network that is still connecting counts as
        // connected.
        if (activeNetworkInfo == null) {
            isConnected = false;
        } else {
            isConnected = activeNetworkInfo.isConnectedOrConnecting();
        }
        if (!isConnected) {
            if (app.talkBackOn) {
                // The four-argument speak exists from API 21; older devices use the HashMap form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    app.tts.speak(resources.getString(R.string.no_network_connection), TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    app.tts.speak(resources.getString(R.string.no_network_connection), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            onBackPressed();
        }
    }

    private void showBackupVideo() {
        System.out.println("showBackup");

        backupShown = true;
        // The embed path includes the value returned by DiceUtils.randomAvatarId().
        String vidAddress = "https://www.ora.tv/embed/"+ DiceUtils.randomAvatarId() +"/partner/your-partner-id?break_aspect_ratio=true";
        String vidTag = "<iframe width=\"100%%\" height=\"100%%\" src=\"" + vidAddress + "\" frameborder=\"0\" scrolling=\"no\" webkitallowfullscreen=\"yes\" mozallowfullscreen=\"yes\" allowfullscreen=\"yes\"></iframe>";
        // Loading the inline iframe HTML with an https base URL gives the page that origin.
        webView.loadDataWithBaseURL("https://www.ora.tv", vidTag, "text/html", "UTF-8", null);
    }

    public void showReward() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        awardGold();
        // Reads app.gold after awardGold has incremented it, so the label shows the updated total.
        goldTextView.setText(String.format(getResources().getString(R.string.videoGoldEarned), app.gold));
        // Fades alpha from 0 to 1 over 250 ms and repeats three more times in reverse (in, out,
        // in, out), about one second in all.
        Animation a = new AlphaAnimation(0.00f, 1.00f);
        a.setDuration(250);
        a.setStartOffset(0);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(3);
        goldTextView.startAnimation(a);
        // The coin clip plays only when app.soundOn is set.
        if (app.soundOn) {
            mediaPlayer.start();
        }
        if (!backupShown){
            onCountdownFinished();
        }
    }
}
