/*
 * Shows the games where it is the user's turn in a LinearListView, fed by a CursorLoader on the
 * game content URI. onCreateView saves the inflater and resources, builds the adapter and only
 * then starts loader 0, so a result delivered at once still finds an adapter. Each load swaps its
 * cursor into the adapter and a reset clears it. The adapter inflates one game_list_item per row
 * and fills it from the cursor by column position.
 */
package fragments;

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

import java.util.Date;

import app.dice.helpers.DiceUtils;
import query.GameQuery;

/**
 * Lists games where MY_TURN is true, ordered by last play date, using a loader; the counterpart
 * of TheirTurnListFragment (which uses loader id 1 on the same activity, this one id 0).
 */
public class YourTurnListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private GameListAdapter adapter;
    /**
     * These are set in onCreateView and read by the inner adapter's newView and bindView, so rows
     * cannot be built before that call.
     */
    private LayoutInflater inflater;
    private Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_turn_list, container, false);
        FragmentActivity activity = getActivity();
        FenreVoApplication app = (FenreVoApplication) activity.getApplication();
        resources = getResources();
        this.inflater = activity.getLayoutInflater();
        ((TextView) view.findViewById(R.id.yourTurn)).setTypeface(app.fontGrobold);
        adapter = new GameListAdapter(activity);
        ((LinearListView) view.findViewById(R.id.yourTurnList)).setAdapter(adapter);
        // This is loader id 0 on the activity's loader manager, shared by every fragment of that
        // activity. If a loader with this id already exists, initLoader reuses it instead of
        // querying again.
        activity.getSupportLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // bind reads columns by position (1 to 4)
        final String[] projection = {GameTable.GameColumn.GAME_ID.getName(),
                GameTable.GameColumn.GAME_KIND.getName(),
                GameTable.GameColumn.THEIR_USERNAME.getName(),
                GameTable.GameColumn.THEIR_LAST_ROUND_SCORE.getName(),
                GameTable.GameColumn.LAST_PLAY_DATE.getName()};
        // For example, the calls below give the selection "<MY_TURN name> = ?" with the argument
        // "1" and the sort "<LAST_PLAY_DATE name> ASC". The order is ascending, so the game played
        // longest ago comes first.
        GameQuery gameQuery = new GameQuery();
        gameQuery.orderBy(GameTable.GameColumn.LAST_PLAY_DATE, true);
        gameQuery.whereEquals(GameTable.GameColumn.MY_TURN, true);
        return new CursorLoader(getActivity(), GameTable.CONTENT_URI, projection,
                gameQuery.getSelection(), gameQuery.getSelectionArgs(), gameQuery.getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the adapter's previous cursor, unlike swapCursor.
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading one the loader is releasing.
        adapter.changeCursor(null);
    }

    class GameListAdapter extends CursorAdapter {

        GameListAdapter(Context context) {
            // The adapter starts with no cursor and no auto-requery; the loader supplies and
            // refreshes the data.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The item is inflated without a parent, so the layout_ attributes on its root view
            // are not applied.
            return inflater.inflate(R.layout.game_list_item, null);
        }

        /**
         * Column 0, the game id, is not read here. Columns 1 (game kind) and 2 (opponent name)
         * fill diceWith. Column 3 is read as a long for theyScored. Column 4 is read as
         * milliseconds since the epoch for the last-move text. The format strings must accept
         * these argument types.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.playing_with_text)).setText(String.format(
                    resources.getString(R.string.diceWith), cursor.getString(1), cursor.getString(2)));
            ((TextView) view.findViewById(R.id.player_scored_text)).setText(String.format(
                    resources.getString(R.string.theyScored), cursor.getLong(3)));
            ((TextView) view.findViewById(R.id.last_played_text)).setText(
                    DiceUtils.getLastMoveText(new Date(cursor.getLong(4)), resources));
        }
    }
}
