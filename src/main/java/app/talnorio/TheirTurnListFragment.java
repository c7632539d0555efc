/*
 * Lists the games that are waiting on the other player, kept current through a cursor loader.
 * onCreateView sets up the activity, application, resources and inflater fields, builds the list
 * with an empty adapter, and then starts loader 1 with this fragment as its callbacks.
 * onCreateLoader queries the game table for rows where MY_TURN is false, sorted by last play date.
 * onLoadFinished and onLoaderReset swap that cursor in and out of the adapter. For each row the
 * adapter inflates an item and tags it with a holder. The holder reads the columns by position and
 * writes the opponent line, the score line and the last-played text.
 */
package app.talnorio;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.ui.view.LinearListView;
import app.dice.helpers.DiceUtils;
import query.GameQuery;

import java.util.Date;

public class TheirTurnListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private LinearListView theirTurnList;
    private GameListAdapter adapter;
    private FenreVoApplication app;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private Resources resources;

    private void initViews(final View view) {
        final TextView theirTurnText = (TextView) view.findViewById(R.id.theirTurn);
        theirTurnText.setTypeface(app.fontGrobold);
        final TextView newGameText = (TextView) view
                .findViewById(R.id.newGameText);
        newGameText.setTypeface(app.fontGrobold);
        theirTurnList = (LinearListView) view
                .findViewById(R.id.theirTurnList);
        // The adapter starts with no cursor, so the list is empty until onLoadFinished delivers
        // data.
        adapter = new GameListAdapter(activity);
        theirTurnList.setAdapter(adapter);

    }

    /**
     * The order of this projection is a contract with GameItemHolder.bind. That method reads kind,
     * username, score and date at positions 1 to 4, so reordering these columns would show the
     * wrong values.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] projection = {GameTable.GameColumn.GAME_ID.getName(),
                GameTable.GameColumn.GAME_KIND.getName(),
                GameTable.GameColumn.THEIR_USERNAME.getName(),
                GameTable.GameColumn.MY_LAST_ROUND_SCORE.getName(),
                GameTable.GameColumn.LAST_PLAY_DATE.getName()};
        final GameQuery gameQuery = new GameQuery();
        gameQuery.orderBy(GameTable.GameColumn.LAST_PLAY_DATE, true);
        // Keeps only games where it is not the local player's turn.
        gameQuery.whereEquals(GameTable.GameColumn.MY_TURN, false);
        return new CursorLoader(activity,
                GameTable.CONTENT_URI, projection, gameQuery.getSelection(), gameQuery.getSelectionArgs(), gameQuery.getSortOrder());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter so it no longer holds the cursor the loader is releasing.
        adapter.changeCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_their_turn_list, container, false);
        activity = getActivity();
        app = (FenreVoApplication) activity.getApplication();
        resources = getResources();
        this.inflater = activity.getLayoutInflater();
        initViews(view);
        // Loader id 1 is registered on the activity's loader manager, not the fragment's own, so
        // any other loader on that activity using id 1 would collide with it.
        activity.getSupportLoaderManager().initLoader(1, null, this);
        return view;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previously held cursor, if there was one, before it binds the
        // new rows.
        adapter.changeCursor(data);
    }

    class GameListAdapter extends CursorAdapter {

        public GameListAdapter(Context context) {
            super(context, null, false);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GameItemHolder gameItemHolder = (GameItemHolder) view.getTag();
            gameItemHolder.bind(cursor);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Uses the activity's inflater stored in onCreateView, with no parent, so the item's
            // root layout parameters are not applied from a parent.
            View gameListItem = inflater.inflate(R.layout.game_list_item, null);
            GameItemHolder itemHolder = new GameItemHolder(gameListItem);
            gameListItem.setTag(itemHolder);
            return gameListItem;

        }

    }

    /**
     * Keeps the three text views of one list item so that bindView does not look them up again
     * each time a row is reused.
     */
    class GameItemHolder {
        private TextView playingWithText;
        private TextView playerScoredText;
        private TextView lastPlayedText;

        public GameItemHolder(final View view) {
            this.playingWithText = (TextView) view
                    .findViewById(R.id.playing_with_text);
            this.playerScoredText = (TextView) view
                    .findViewById(R.id.player_scored_text);
            this.lastPlayedText = (TextView) view
                    .findViewById(R.id.last_played_text);

        }

        public void bind(Cursor cursor) {
            String gameKind = cursor.getString(1);
            String theirUsername = cursor.getString(2);
            // The diceWith string takes the game kind and then the opponent's username, in that
            // order.
            String playingWithText = String.format(resources.getString(R.string.diceWith), gameKind, theirUsername);
            this.playingWithText.setText(playingWithText);
            playerScoredText.setText(String.format(resources.getString(R.string.youScored), cursor
                    .getLong(3)));
            // The stored value is used as milliseconds since the epoch by new Date(long).
            // DiceUtils turns that date into the relative text shown.
            long lastPlayedTime = cursor.getLong(4);
            String lastMoveText = DiceUtils.getLastMoveText(new Date(lastPlayedTime), resources);
            lastPlayedText.setText(lastMoveText);


        }

    }

}
