/*
 * Shows the local player's standing in one tournament game, for a Game taken from the fragment
 * arguments. onCreateView first overrides the round total for some kinds, then sets the shared
 * fields and calls initViews. initViews fills the title, the score and the round text, and sets up
 * two text switchers that fade between the leader label and the high score. A Handler then runs
 * rotateRunnable every 8 seconds to cycle those switchers through three medal entries, until
 * onDestroyView removes it. Finished, rejected or surrendered games replace the round text with a
 * status line through showStatus. Tapping the leaderboard image opens the tournament leaderboard
 * unless it has been disabled.
 */
package app.talnorio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.activity.BaseTournamentActivity;
import com.zalvito.fenrevo.activity.TournamentLeaderboardActivity;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Tournament;

public class TournamentScoreboardFragment extends Fragment implements android.view.View.OnClickListener {
    private TextView myScore;
    private TextView statusText;
    private TextView tournamentTitle;
    private TextView roundNumberText;
    private ImageView leaderboardImage;
    private TextSwitcher leaderSwitcher;
    private TextSwitcher highScoreSwitcher;
    Game game;
    FenreVoApplication app;
    Resources resources;
    Handler handler;
    /**
     * Selects which entry the next rotation shows. It is always 0, 1 or 2 and wraps back to 0
     * after 2.
     */
    private int medalIndex = 0;
    /**
     * Set to true when the leaderboard is opened from onClick, or by the setter. Callers read it
     * back through isLeaderboardLaunched.
     */
    private boolean leaderboardLaunched = false;
    /**
     * While true, taps on the leaderboard image do nothing.
     */
    private boolean leaderboardDisabled = false;

    // Cycles the leader display through gold, silver and bronze every 8 seconds.
    final Runnable rotateRunnable = new Runnable() {
        // getNextView is read before setText because TextSwitcher.setText writes into the next
        // view and then shows it. Colouring these references therefore colours the views that are
        // about to fade in. The trace from the gold entry set by initViews is: index 0 shows
        // silver with theirTotalScore, index 1 bronze with theirLastRoundScore, index 2 gold with
        // theirTotalPoints.
        public void run() {
            TextView leaderTextView = (TextView) leaderSwitcher.getNextView();
            TextView highScoreTextView = (TextView) highScoreSwitcher.getNextView();
            switch (medalIndex) {
                case 0: {
                    leaderSwitcher.setText(resources.getText(R.string.silver_medal));
                    highScoreSwitcher.setText(String.valueOf(game.theirTotalScore));
                    leaderTextView.setTextColor(resources.getColor(R.color.silver));
                    highScoreTextView.setTextColor(resources.getColor(R.color.silver));
                    break;
                }
                case 1: {
                    leaderSwitcher.setText(resources.getText(R.string.bronze_medal));
                    highScoreSwitcher.setText(String.valueOf(game.theirLastRoundScore));
                    leaderTextView.setTextColor(resources.getColor(R.color.bronze));
                    highScoreTextView.setTextColor(resources.getColor(R.color.bronze));
                    break;
                }
                case 2: {
                    leaderSwitcher.setText(resources.getText(R.string.current_leader));
                    highScoreSwitcher.setText(String.valueOf(game.theirTotalPoints));
                    leaderTextView.setTextColor(resources.getColor(R.color.gold));
                    highScoreTextView.setTextColor(resources.getColor(R.color.gold));
                    break;
                }
            }
            medalIndex++;
            if (medalIndex == 3) {
                medalIndex = 0;
            }
            // Schedules itself again, so the cycle keeps going until removeCallbacks in
            // onDestroyView stops it.
            handler.postDelayed(rotateRunnable, 8000);
        }
    };

    /**
     * Each switcher calls this to create its two child TextViews. It runs inside setFactory, so
     * getActivity() must be available at that point.
     */
    private ViewSwitcher.ViewFactory textFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(textSizeForScreen());
            return textView;
        }
    };

    /**
     * Compares total scores. For example, 120 against 90 shows you_won, and 90 against 120 shows
     * you_lost. On a tie the text is null, so showStatus still hides the round number but shows
     * empty status text.
     */
    private void showWinLoseResult() {
        String winningText;
        if (game.myTotalScore > game.theirTotalScore) {
            winningText = resources.getString(R.string.you_won);
        } else if (game.theirTotalScore > game.myTotalScore) {
            winningText = resources.getString(R.string.you_lost);
        } else {
            winningText = null;
        }
        showStatus(winningText);

    }

    private void updateMyScore() {
        if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalScore));
        } else {
            myScore.setText(String.valueOf(game.myTotalPoints));
        }
    }

    private void showRejected() {
        showStatus(resources.getString(R.string.rejected));
    }

    private void showWon() {
        showStatus(resources.getString(R.string.you_won));
    }

    private void refreshMyScore() {
        if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
            myScore.setText(String.valueOf(game.myTotalScore));
        } else {
            myScore.setText(String.valueOf(game.myTotalPoints));
        }
    }

    /**
     * getActivity() must be a BaseTournamentActivity with a non-null view tag, or the cast or the
     * comparison throws. "small_screen" gives 11 and any other tag gives 16, and setTextSize reads
     * these numbers as sp.
     */
    private int textSizeForScreen() {
        String tag = ((BaseTournamentActivity) getActivity()).getViewTag();
        int textSize;
        if (tag.equalsIgnoreCase("small_screen")) {
            textSize = 11;
        } else {
            textSize = 16;
        }
        return textSize;
    }

    /**
     * Needs app, resources and game to be set already, and tournamentRoundCount to have its final
     * value, because the round text is formatted from it here.
     */
    private void initViews(final View view) {
        tournamentTitle = (TextView) view.findViewById(R.id.tournament_title_text);
        tournamentTitle.setTypeface(app.fontGrobold);
        tournamentTitle.setText(game.tournamentName);
        leaderboardImage = (ImageView) view.findViewById(R.id.leaderboard_image);
        leaderboardImage.setOnClickListener(this);
        myScore = (TextView) view.findViewById(R.id.my_score);
        myScore.setTypeface(app.fontScoreboard);
        final TextView currentScoreText = (TextView) view.findViewById(R.id.current_score);
        leaderSwitcher = (TextSwitcher) view.findViewById(R.id.current_leader_switcher);
        leaderSwitcher.setFactory(textFactory);

        // setCurrentText changes the text without animating. Child 0 is the view on display at
        // this point, so it is coloured gold to match the first entry before any rotation.
        leaderSwitcher.setCurrentText(resources.getString(R.string.current_leader));
        TextView currentLeaderTextView = (TextView) leaderSwitcher.getChildAt(0);
        currentLeaderTextView.setTextColor(resources.getColor(R.color.gold));
        highScoreSwitcher = (TextSwitcher) view.findViewById(R.id.current_high_score_switcher);
        highScoreSwitcher.setFactory(textFactory);
        highScoreSwitcher.setCurrentText(String.valueOf(game.theirTotalPoints));
        TextView currentHighScoreTextView = (TextView) highScoreSwitcher.getChildAt(0);
        currentHighScoreTextView.setTextColor(resources.getColor(R.color.gold));
        // One pair of fade animations is shared by both switchers, so the leader label and the
        // score fade together.
        Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        highScoreSwitcher.setInAnimation(in);
        highScoreSwitcher.setOutAnimation(out);
        leaderSwitcher.setInAnimation(in);
        leaderSwitcher.setOutAnimation(out);
        // The bonus label is shown only for bonus games. Otherwise it keeps the visibility it has
        // in the layout.
        if (game.bonusGame) {
            TextView bonusText = (TextView) view.findViewById(R.id.tournament_bonus_text);
            bonusText.setTypeface(app.fontGrobold);
            bonusText.setVisibility(View.VISIBLE);
        }
        statusText = (TextView) view.findViewById(R.id.game_status_text);
        statusText.setTypeface(app.fontScoreboard);
        roundNumberText = (TextView) view.findViewById(R.id.round_number);
        // A NEW game shows a starting score, with Talnorio using its own starting value, and always
        // round 1.
        if (game.status.equalsIgnoreCase("NEW")) {
            if (!game.gameKind.equalsIgnoreCase("Talnorio")) {
                myScore.setText("0");
            } else {
                myScore.setText("-2");
            }

            String roundsText = String.format(resources.getString(R.string.tournament_rounds), 1, game.tournamentRoundCount);
            roundNumberText.setText(roundsText);

        } else {
            if (game.myTurn) {
                refreshMyScore();
                String roundsText = String.format(resources.getString(R.string.tournament_rounds), game.roundCount, game.tournamentRoundCount);
                roundNumberText.setText(roundsText);
            } else if (!game.myTurn) {
                refreshMyScore();
                String roundsText = String.format(resources.getString(R.string.tournament_rounds), game.roundCount, game.tournamentRoundCount);
                roundNumberText.setText(roundsText);
            }
        }
    }

    /**
     * Only replaces the field and refreshes no views. Calling it before onCreateView has no
     * lasting effect, because onCreateView reloads the game from the arguments.
     */
    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Only "REJECTED" and "DELETED" are handled, compared without case. Any other value changes
     * nothing. Unlike showStatus, this does not change the status text's layout rules.
     */
    public void setStatus(String status) {
        if (status.equalsIgnoreCase("REJECTED")) {
            statusText.setText(R.string.rejected);
            statusText.setVisibility(View.VISIBLE);
            roundNumberText.setVisibility(View.INVISIBLE);
        } else if (status.equalsIgnoreCase("DELETED")) {
            statusText.setText(R.string.deleted_status);
            statusText.setVisibility(View.VISIBLE);
            roundNumberText.setVisibility(View.GONE);
            roundNumberText.setVisibility(View.INVISIBLE);

        }
    }

    public void setLeaderboardLaunched(boolean leaderboardLaunched) {
        this.leaderboardLaunched = leaderboardLaunched;
    }

    /**
     * Refreshes only the score. The round text and the rotating leader values change only when the
     * next rotation reads the new game.
     */
    public void updateGame(Game game) {
        this.game = game;
        updateMyScore();
    }

    /**
     * totalScore must be non-null. The status text is moved into the position of the hidden round
     * number with the same rules that showStatus uses.
     */
    public void showFinalScore(Long totalScore, String status) {
        myScore.setText(totalScore.toString());
        statusText.setText(status);
        statusText.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.my_username);
        roundNumberText.setVisibility(View.INVISIBLE);
    }


    public void setMyScore(int score) {
        myScore.setText(String.valueOf(score));

    }

    public void setLeaderboardDisabled(boolean leaderboardDisabled) {
        this.leaderboardDisabled = leaderboardDisabled;
    }


    /**
     * The total comes from the game, possibly overridden in onCreateView. For a Talnorio game,
     * round 5 formats as 5 of 28.
     */
    public void setRoundNumber(int round) {
        String roundsText = String.format(resources.getString(R.string.tournament_rounds), round, game.tournamentRoundCount);
        roundNumberText.setText(roundsText);
    }


    /**
     * A tap is ignored while the leaderboard is disabled. Otherwise the flag is set before the
     * leaderboard activity starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leaderboard_image) {
            if (!leaderboardDisabled) {
                leaderboardLaunched = true;
                final Intent intent = new Intent(getActivity(),
                        TournamentLeaderboardActivity.class);

                // Only the name, id, bonus flag and game kind come from the game. Every other
                // field is filled with 0, an empty string or false, so the leaderboard screen gets
                // no real values for them.
                final Tournament tournament = new Tournament();
                tournament.name = game.tournamentName;
                tournament.tournamentID = game.tournamentID;
                tournament.bonusGame = game.bonusGame;
                tournament.createDate = "";
                tournament.currentWinningScore = 0L;
                tournament.description = "";
                tournament.duration = 0L;
                tournament.entryFee = 0L;
                tournament.finishDate = "";
                tournament.gameKind = game.gameKind;
                tournament.honorableMentionPayOut = 0L;
                tournament.language = "";
                tournament.maxEntries = 0L;
                tournament.minHonorableMentionScore = 0L;
                tournament.minWinnersCircleScore = 0L;
                tournament.myNumEntries = 0L;
                tournament.numberHonorableMention = 0L;
                tournament.numberOfRounds = 0L;
                tournament.numberOfWinners = 0L;
                tournament.numberWinnersCircle = 0L;
                tournament.numEntries = 0L;
                tournament.startDate = "";
                tournament.winnerPayOut = 0L;
                tournament.winnersCirclePayOut = 0L;
                tournament.isTournamentOver = false;
                final Bundle bundle = new Bundle();
                bundle.putParcelable(
                        "com.zalvito.fenrevo.data.extra.tournament",
                        tournament);

                // The Tournament is put inside a Bundle, and that Bundle is the extra under the
                // same key. The receiver must read the Bundle first and then take the parcelable
                // out of it.
                intent.putExtra("com.zalvito.fenrevo.data.extra.tournament", bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tournament_scoreboard, container, false);
        // getArguments() must hold a game whose gameKind and status are non-null, since both are
        // compared without null checks below.
        game = getArguments().getParcelable("com.zalvito.fenrevo.data.extra.game");
        // Fixed round totals, 13 for Yatzy and 28 for Talnorio, replace the parcelled value. Other
        // kinds keep it. This must happen before initViews formats the round text.
        if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            game.tournamentRoundCount = 13L;
        } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            game.tournamentRoundCount = 28L;
        }

        app = (FenreVoApplication) getActivity().getApplication();
        resources = getResources();
        handler = new Handler();
        initViews(view);
        // Only these statuses replace the round text with a result. Any other status keeps the
        // round number shown by initViews.
        if (game.status.equalsIgnoreCase("REJECTED_REVIEW")) {
            showRejected();
        } else if (game.status.equalsIgnoreCase("FINISHED") || game.status.equalsIgnoreCase("FINISHED_REVIEW")) {
            showWinLoseResult();
        } else if (game.status.equalsIgnoreCase("SURRENDERED_OLD")) {
            showWon();
        }
        updateMyScore();
        // The first rotation runs 8 seconds after the view is created, so the gold entry from
        // initViews is shown first.
        handler.postDelayed(rotateRunnable, 8000);
        return view;

    }

    /**
     * addRule with anchor 0 removes the ABOVE rule, and the text is then aligned to the bottom of
     * my_username. The status view's parent must be a RelativeLayout, or the cast throws.
     */
    public void showStatus(String status) {
        roundNumberText.setVisibility(View.INVISIBLE);
        statusText.setText(status);
        statusText.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.my_username);

    }

    /**
     * Stops the self-rescheduling rotation. Without this, it would keep running against switchers
     * that are no longer shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(rotateRunnable);
    }

    public boolean isLeaderboardLaunched() {
        return leaderboardLaunched;
    }
}
