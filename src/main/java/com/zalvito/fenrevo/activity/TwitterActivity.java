/*
 * Lets the user edit and send a tweet. The text starts from the "tweet_message" extra, or else
 * from a formatted default that uses the stored username. A watcher shows how many of 140
 * characters remain, and the update button hands the text to TweetTask. When that task reports
 * success, requestTweetAward may send an award request through the inherited requestManager and
 * record it in pendingRequests; onRequestFinished then drops it and closes the screen.
 */
package com.zalvito.fenrevo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import requests.GameRequests;

/**
 * Lets the user compose a tweet; a successful tweet may
 * request an award.
 */
public class TwitterActivity extends DataDroidActivity implements
        RequestManager.RequestListener, View.OnClickListener {
    TextView countText;
    Button updateButton;
    EditText statusEditText;
    TextView titleText;
    SharedPreferences preferences;
    ImageView closeImage;
    FenreVoApplication app;
    Resources resources;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only the close image is registered with this listener; the update button has its own
     * listener, and clicks from any other view id fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close_twitter_button:
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        initViews();
    }

    /**
     * While paused, the activity unhooks itself from requestManager, but only if a tracked request
     * exists, so results are not delivered to a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
    }

    /**
     * Empties pendingRequests by removing the head entry on each pass until the list is empty; no
     * listener is registered again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!pendingRequests.isEmpty()) {
            Request request;
            while (pendingRequests.size() > 0) {
                request = pendingRequests.get(0);
                pendingRequests.remove(request);
            }
        }
    }

    /**
     * Only the request type is read and its value is dropped, so the screen stays open after a
     * connection error.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        request.getRequestType();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    /**
     * Every finished request closes the activity. Type 96 is first removed from pendingRequests if
     * it is still tracked; other types go straight to finish().
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        int requestID = request.getRequestType();
        switch (requestID) {
        case 96:
            if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
            }
            break;
        }
        finish();
    }

    private void initViews() {
        countText = (TextView) findViewById(R.id.twitter_text_count);
        // Recomputed on each edit as 140 minus the current length. Input is not capped, so 150
        // characters shows "Remaining: -10".
        TextWatcher watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                countText.setText("Remaining: "
                        + String.valueOf(140 - s.length()));
            }
        };
        // resources and preferences must be set before the default tweet text is built below.
        resources = getResources();
        app = (FenreVoApplication) getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        updateButton = (Button) findViewById(R.id.buttonUpdateStatus);
        statusEditText = (EditText) findViewById(R.id.editTextStatus);
        statusEditText.addTextChangedListener(watcher);
        // Extras may be absent, and even when they are present "tweet_message" may be missing; in
        // both cases tweetText stays null and the default text is used.
        Bundle b = getIntent().getExtras();
        String tweetText = null;
        if (b != null) {
            tweetText = b.getString("tweet_message");
        }
        if (tweetText == null) {
            // The stored "username" is null if it was never saved, and it is passed to the format
            // string as it is, together with a fixed second argument.
            tweetText = String.format(
                    resources.getString(R.string.message_im_adicted_username_url),
                    preferences.getString("username", null),
                    "https://www.boardfun.example");
        }
        statusEditText.setText(tweetText);
        titleText = (TextView) findViewById(R.id.twitter_title);
        titleText.setTypeface(app.fontGrobold);
        updateButton.setOnClickListener(updateClickListener);
        updateButton.setTypeface(app.fontGrobold);
        closeImage = (ImageView) findViewById(R.id.close_twitter_button);
        closeImage.setOnClickListener(this);
    }

    /**
     * Empty text is ignored; non-empty text becomes the only parameter of a new TweetTask for each
     * click.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            String text = statusEditText.getText().toString();
            if (text.length() > 0) {
                new TweetTask().execute(new String[] { text });
            }
        }
    };

    class TweetTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // nothing is sent, so the result is always a failure
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success an award is requested when the "award" extra is missing or equals "yes"
            // in any case ("YES" awards, "no" does not), and then the screen closes. On failure a
            // toast is shown and the screen stays open so the text can be edited.
            if (result) {
                Intent i = getIntent();
                String award = i.getExtras().getString("award");
                if (award == null || award.equalsIgnoreCase("yes")) {
                    // award points
                    requestTweetAward();
                }
                finish();
            } else {
                Toast toast = Toast
                        .makeText(
                                getApplicationContext(),
                                "Tweet failed - Possible Duplicate",
                                Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Sends the stored long "userID" (0 if unset), converted to a string, together with status
     * "2". The request is executed with this activity as listener and is tracked so
     * onRequestFinished and onPause can find it.
     */
    private void requestTweetAward() {
        String totalPoints = String.valueOf(preferences.getLong("userID", 0));
        String status = "2";
        Request r = GameRequests.awardTweet(totalPoints, status);
        requestManager.execute(r, this);
        pendingRequests.add(r);
    }
}
