/*
 * Shows a one-player practice scoreboard for a Game read from the fragment arguments. onCreateView
 * builds the avatar image options and loads the game, the application and the resources, and only
 * then calls initViews, because initViews reads all of them. After that, the activity changes the
 * display through the public setters (score, roll score, round, status, final result). Those
 * setters use view fields that are assigned only in initViews, so they must not be called before
 * onCreateView has run. Tapping the avatar opens the statistics screen.
 */
package app.talnorio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.StatisticsActivity;
import com.zalvito.fenrevo.data.model.Game;

public class PracticeScoreboardFragment extends Fragment implements android.view.View.OnClickListener {
    TextView myScore;
    TextView theirScore;
    TextView myUsername;
    TextView theirUsername;
    TextView currentRollScoreText;
    TextView roundNumberText;
    TextView gameStatusText;
    ViewGroup waitingLayout;
    ImageView theirCountryImage;
    ImageView myAvatar;
    Game game;
    FenreVoApplication app;
    Resources resources;
    private ViewGroup scoreboardLayout;
    /**
     * Uses the process-wide ImageLoader instance. The instance is not configured here.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;

    /**
     * Needs app, resources, game and imageOptions to be set already. The opponent's score, country
     * and stats views are hidden because a practice game has only the local player.
     */
    private void initViews(View view) {

        myUsername = (TextView) view.findViewById(R.id.my_username);
        myUsername.setText(app.username);
        theirUsername = (TextView) view.findViewById(R.id.their_username);
        theirUsername.setText(R.string.practice);
        myScore = (TextView) view.findViewById(R.id.my_score);
        myScore.setTypeface(app.fontScoreboard);

        theirScore = (TextView) view.findViewById(R.id.their_score);
        theirScore.setVisibility(View.GONE);
        currentRollScoreText = (TextView) view
                .findViewById(R.id.current_roll_score_text);
        currentRollScoreText.setTypeface(app.fontScoreboard);
        gameStatusText = (TextView) view
                .findViewById(R.id.game_status_text);
        gameStatusText.setTypeface(app.fontScoreboard);
        roundNumberText = (TextView) view
                .findViewById(R.id.round_number);

        waitingLayout = (ViewGroup) view
                .findViewById(R.id.image_waiting);
        waitingLayout.setVisibility(View.INVISIBLE);
        final ImageView myCountryImage = (ImageView) view
                .findViewById(R.id.image_my_country);
        theirCountryImage = (ImageView) view
                .findViewById(R.id.image_their_country);
        theirCountryImage.setVisibility(View.GONE);
        final ImageView theirStatsImage = (ImageView) view
                .findViewById(R.id.image_their_stats);
        theirStatsImage.setVisibility(View.INVISIBLE);

        final TextView practiceTitleText = (TextView) view
                .findViewById(R.id.practice_title_text);
        practiceTitleText.setTypeface(app.fontScoreboard);
        practiceTitleText.setVisibility(View.VISIBLE);
        myAvatar = (ImageView) view.findViewById(R.id.image_my_avatar);
        // The user id is put into the URL through %1$d, so app.userId must be an integer type, or
        // String.format throws.
        String url = String.format("https://dice-api.example/services/user/nosec/%1$d/avatar", app.userId);
        imageLoader.displayImage(url, myAvatar, imageOptions);
        // Registers this fragment as the listener. onClick reacts only to the avatar's id.
        myAvatar.setOnClickListener(this);
        scoreboardLayout = (ViewGroup) view
            .findViewById(R.id.versus_scoreboard_layout);
       // Must run after scoreboardLayout is looked up on the line above, or the colour call would
       // dereference null.
       updateBackgroundColor();

        // game.gameKind must be non-null. Talnorio shows myTotalPoints and hides the per-round score;
        // every other kind shows myTotalScore.
        if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalScore));
            currentRollScoreText.setText(String
                    .valueOf(game.myLastRoundScore));
        } else {
            myScore.setText(String.valueOf(game.myTotalPoints));
            currentRollScoreText.setText(String
                    .valueOf(game.myLastRoundScore));
            currentRollScoreText.setVisibility(View.GONE);
        }
        // The round_number string must hold exactly one placeholder that accepts roundCount. For
        // example, round 3 fills it with 3.
        String roundsText = String.format(resources.getString(R.string.round_number), game.roundCount);

        roundNumberText.setText(roundsText);
    }

    /**
     * Chooses the colour by comparing gameKind without regard to case, so "yatzy" and "YATZY" both
     * match. A kind that matches no branch keeps whatever background the layout gives it. A null
     * gameKind throws.
     */
    private void updateBackgroundColor() {
        if (game.gameKind.equalsIgnoreCase("Farkle")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.orange));
        } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.yatzy));
        } else if (game.gameKind.equalsIgnoreCase("Pig")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.pig));
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.talnorio));
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.farkle));
        } else if (game.gameKind.equalsIgnoreCase("Threes")) {
            scoreboardLayout.setBackgroundColor(resources
                    .getColor(R.color.purple));
        }
    }

    /**
     * Only changes the text. For Talnorio the view stays GONE, as initViews left it.
     */
    public void setCurrentRollScore(int currentRollScore) {

        currentRollScoreText.setText(String.valueOf(currentRollScore));
    }

    /**
     * Any click other than the avatar is ignored. The statistics screen is started with no extras.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.image_my_avatar) {
            Intent statsIntent = new Intent(getActivity(), StatisticsActivity.class);
            startActivity(statsIntent);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_versus_scoreboard, container, false);
        // These options cache the avatar in memory and on disk, round its corners with a radius of
        // 10, and show the generic user drawable when the URI is empty.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).showImageForEmptyUri(R.drawable.genericuser).displayer(new RoundedBitmapDisplayer(10)).build();
        // getArguments() must be non-null and must hold the game under this key. Otherwise game is
        // null and initViews fails on game.gameKind.
        game = getArguments().getParcelable("com.zalvito.fenrevo.data.extra.game");
        app = (FenreVoApplication) getActivity().getApplication();
        resources = getResources();
        final Handler handler = new Handler();
        initViews(view);
        return view;
    }


    /**
     * Only "REJECTED" and "DELETED" are acted on, compared without case. Any other status leaves
     * every view as it was. A null status throws.
     */
    public void setStatus(final String status) {
        if (status.equalsIgnoreCase("REJECTED")) {
            gameStatusText.setText(R.string.rejected);
            gameStatusText.setVisibility(View.VISIBLE);
            currentRollScoreText.setVisibility(View.GONE);
            roundNumberText.setVisibility(View.INVISIBLE);
        } else if (status.equalsIgnoreCase("DELETED")) {
            gameStatusText.setText(R.string.deleted_status);
            gameStatusText.setVisibility(View.VISIBLE);
            currentRollScoreText.setVisibility(View.GONE);
            roundNumberText.setVisibility(View.GONE);
            roundNumberText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads from the Game passed in and does not replace the game field. Later reads such as
     * updateBackgroundColor still use the original game.
     */
    public void updateTotalScore(Game game) {
        if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalPoints));
        } else {
            myScore.setText(String.valueOf(game.myTotalScore));
        }
    }

    /**
     * myTotal must be non-null because toString is called on it. The result text replaces the roll
     * score and the round number, and the waiting indicator stays hidden.
     */
    public void showResult(Long myTotal, String result) {
        myScore.setText(myTotal.toString());
        currentRollScoreText.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.INVISIBLE);
        gameStatusText.setText(result);
        gameStatusText.setVisibility(View.VISIBLE);
        currentRollScoreText.setVisibility(View.INVISIBLE);
        roundNumberText.setVisibility(View.INVISIBLE);

    }

    /**
     * Writes the value as given, without the per-kind choice between total score and total points
     * that initViews and updateTotalScore make.
     */
    public void setMyTotalScore(int myScore) {
        this.myScore.setText(String.valueOf(myScore));


    }

    /**
     * Uses the same format resource as initViews. For example, 5 becomes that string filled with
     * 5.
     */
    public void setRoundNumber(int roundNumber) {
        String roundsText = String.format(resources.getString(R.string.round_number), roundNumber);
        roundNumberText.setText(roundsText);

    }


}
