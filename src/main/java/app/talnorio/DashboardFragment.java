/*
 * Shows a player's stats from a GameUser passed in the fragment arguments: name, level, rank name,
 * wins, losses, bonus rolls and a bar showing progress toward the next level. onCreateView must
 * set application before calling bindUser, because every label takes its fontGrobold typeface.
 * Level and progress both come from sqrt(rankingNumber) * 0.05: the integer part gives the level
 * and the fraction fills the bar.
 */
package app.talnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.GameUser;

public class DashboardFragment extends Fragment {

    private TextView usernameView;
    private TextView levelView;
    private TextView levelValueView;
    private TextView rankView;
    private TextView rankValueView;
    private TextView winsView;
    private TextView winsValueView;
    private TextView losesView;
    private TextView losesValueView;
    private TextView goldView;
    private TextView goldValue;

    private ProgressBar rankingBar;

    private FenreVoApplication application;

    /**
     * Truncates sqrt(ranking) * 0.05 and raises anything below 1 to 1. Example: 10000 gives 100 *
     * 0.05 = 5, so level 5; 300 gives about 0.87, which truncates to 0 and is shown as level 1. A
     * null ranking throws NullPointerException on unboxing.
     */
    private int computeLevel(Double rankingNumber_) {
        int currentLevel = Double.valueOf(Math.sqrt(rankingNumber_) * 0.05).intValue();

        if (currentLevel <= 0) {
            currentLevel = 1;
        }
        return currentLevel;
    }


    /**
     * Returns the fractional part of sqrt(ranking) * 0.05, but 0 while the integer part is 0, so
     * rankings below 400 show an empty bar. Example: 12100 gives 110 * 0.05 = 5.5, so progress is
     * 0.5.
     */
    private double computeRankProgress(Double rankingNumber_) {
        Double pointerToNextLevel = Math.sqrt(rankingNumber_) * 0.05;
        int lower = pointerToNextLevel.intValue();
        double progress = 0;
        if (lower > 0)
            progress = pointerToNextLevel - lower;
        return progress;
    }

    private void bindUser(View rootView, GameUser gameUser) {

        usernameView = (TextView) rootView.findViewById(R.id.username_db);
        usernameView.setTypeface(application.fontGrobold);
        usernameView.setText(gameUser.username);

        int currentLevelInt = computeLevel(gameUser.rankingNumber);
        double levelProgress = computeRankProgress(gameUser.rankingNumber);
        // The rank name is looked up with the clamped level, so rankings under 400 get the name
        // for level 1.
        String levelName = DiceUtils.getRankName(currentLevelInt);

        levelView = (TextView) rootView.findViewById(R.id.level);
        levelView.setTypeface(application.fontGrobold);

        levelValueView = (TextView) rootView.findViewById(R.id.level_value);
        levelValueView.setTypeface(application.fontGrobold);

        levelValueView.setText(Integer.toString(currentLevelInt));

        rankView = (TextView) rootView.findViewById(R.id.rank);
        rankView.setTypeface(application.fontGrobold);

        rankValueView = (TextView) rootView.findViewById(R.id.rank_value);
        rankValueView.setTypeface(application.fontGrobold);
        rankValueView.setText(levelName);

        winsView = (TextView) rootView.findViewById(R.id.wins);
        winsView.setTypeface(application.fontGrobold);

        winsValueView = (TextView) rootView.findViewById(R.id.wins_value);
        winsValueView.setTypeface(application.fontGrobold);

        winsValueView.setText(Long.toString(gameUser.gamesWon));

        losesView = (TextView) rootView.findViewById(R.id.loses);
        losesView.setTypeface(application.fontGrobold);

        losesValueView = (TextView) rootView.findViewById(R.id.loses_value);
        losesValueView.setTypeface(application.fontGrobold);

        losesValueView.setText(Long.toString(gameUser.gamesLost));

        goldView = (TextView) rootView.findViewById(R.id.gold);
        goldView.setTypeface(application.fontGrobold);

        goldValue = (TextView) rootView.findViewById(R.id.gold_value);
        goldValue.setTypeface(application.fontGrobold);

        goldValue.setText(Long.toString(gameUser.bonusRolls));

        rankingBar = (ProgressBar) rootView.findViewById(R.id.progressBarRanking);

        // Progress is scaled to the range 0..1000 and truncated, so 0.5 fills 500 of 1000 and
        // fractions below 0.001 show as 0.
        rankingBar.setMax(1000);
        Double dec = 0.0;
        if(levelProgress > 0){
            dec = levelProgress*1000;
        }

        rankingBar.setProgress(dec.intValue());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        application = (FenreVoApplication) getActivity().getApplication();

        // getArguments() must be non-null and hold this key; if no GameUser is stored, bindUser
        // throws on gameUser.username.
        GameUser gameUser = (GameUser) getArguments().getParcelable("com.zalvito.fenrevo.data.extra.gameuser");

        bindUser(rootView, gameUser);

        return rootView;

    }

}
