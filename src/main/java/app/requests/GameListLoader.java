/*
 * Builds the ordered list of game rows and placeholder entries that a game list shows, plus the
 * current user's profile, all from the local content provider. execute reads the stored user id
 * into the shared userId field, queries every game ordered by whose turn it is and then by last
 * play date, and sorts each row into an active or finished group while inserting divider entries
 * identified only by viewType. It then calls loadGameUser, which depends on that field, and
 * returns both results in one Bundle.
 */
package app.requests;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.GameUser;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameUserTable.GameUserColumn;

import java.util.ArrayList;

public class GameListLoader implements RequestService.Operation {

    /**
     * Set by execute from preferences before loadGameUser reads it; it carries the id between the
     * two calls, so loadGameUser must not run before execute has set it.
     */
    private Long userId;

    /**
     * Queries the single user row whose id is appended to the content URI and maps each column by
     * name. It returns null when the query yields no row, and execute puts that null into the
     * Bundle as it is.
     */
    private GameUser loadGameUser(Context context) {
        Uri gameUserUri = ContentUris.withAppendedId(GameUserTable.CONTENT_URI, userId);
        Cursor cursor = context.getContentResolver().query(gameUserUri, null, null, null, null);

        GameUser gameUser = null;

        if (cursor.moveToFirst()) {
            gameUser = new GameUser();
            gameUser.userID = userId;

            // Flags are stored as integers: only exactly 1 counts as true, and 0 or any other
            // value gives false.
            gameUser.adFree = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.AD_FREE.getName())) == 1;
            gameUser.bonusRolls = cursor.getLong(cursor
                    .getColumnIndex(GameUserColumn.BONUS_ROLLS.getName()));
            gameUser.bunnyDice = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.BUNNY_DICE.getName())) == 1;
            gameUser.country = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.COUNTRY.getName()));
            gameUser.email = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.EMAIL.getName()));
            gameUser.facebookID = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.FACEBOOK_ID.getName()));
            gameUser.fasebookUser = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.FACE_BOOK_USER.getName()));
            gameUser.gamesLost = cursor.getLong(cursor
                    .getColumnIndex(GameUserColumn.GAMES_LOST.getName()));
            gameUser.gamesWon = cursor.getLong(cursor
                    .getColumnIndex(GameUserColumn.GAMES_WON.getName()));
            gameUser.heartsDice = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.HEARTS_DICE.getName())) == 1;
            // Not read from the row; it always starts at 0 here.
            gameUser.newLevel = 0L;
            gameUser.password = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.PASSWORD.getName()));
            gameUser.peaceDice = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.PEACE_DICE.getName())) == 1;
            gameUser.premium = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.PREMIUM.getName())) == 1;
            gameUser.rankingNumber = cursor.getDouble(cursor
                    .getColumnIndex(GameUserColumn.RANKING_NUMBER.getName()));
            gameUser.shortMessage = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.SHORT_MESSAGE.getName()));
            gameUser.skullDice = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.SKULL_DICE.getName())) == 1;
            gameUser.stats = cursor.getInt(cursor
                    .getColumnIndex(GameUserColumn.STATS.getName())) == 1;
            gameUser.url = cursor.getString(cursor.getColumnIndex(GameUserColumn.URL.getName()));
            gameUser.username = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.USERNAME.getName()));
            gameUser.version = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.VERSION.getName()));
            gameUser.versionRated = cursor.getString(cursor
                    .getColumnIndex(GameUserColumn.VERSION_RATED.getName()));
        }

        // Reached whether or not a row was found, so the cursor is closed on both paths.
        cursor.close();

        return gameUser;
    }

    @Override
    public Bundle execute(Context context, Request request) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 is used when no id has been stored, and the profile lookup then asks for the row with
        // id 0.
        userId = preferences.getLong("userID", 0);

        ArrayList<Game> gameList = new ArrayList<Game>();

        ArrayList<Game> finishedGames = new ArrayList<Game>();

        // First entry of the list
        Game gameControlItem = new Game();
        gameControlItem.viewType = 0;
        gameList.add(gameControlItem);

        // Each flag makes sure its divider is added at most once, at the first matching game. The
        // flags that are set also decide which closing entries are added after the loop.
        boolean addedMyTurnDividerItem = false;
        boolean addedTheirTurnDividerItem = false;
        boolean addedFinishedItem = false;
        boolean playingItemAdded = false;

        // Counts active my-turn games seen so far; only the check for entry 7 reads it.
        int playingGames = 0;

        // Puts my-turn games (MY_TURN 1) before their-turn ones, each group with the oldest play
        // date first. The divider logic below depends on the my-turn rows arriving first.
        String sortOrder = GameColumn.MY_TURN.getName() + " DESC," + GameColumn.LAST_PLAY_DATE.getName()
                + " ASC";

        // The cursor is read by position below, so the index used for each field must equal its
        // place in this array; inserting or reordering a column shifts every later index.
        String[] projection = new String[]{GameColumn.GAME_ID.getName(), GameColumn.GAME_KIND.getName(), GameColumn.THEIR_USERNAME.getName(),
                GameColumn.THEIR_LAST_ROUND_SCORE.getName(), GameColumn.LAST_PLAY_DATE.getName(),
                GameColumn.MY_TURN.getName(), GameColumn.THEIR_COUNTRY.getName(), GameColumn.THEIR_USER_ID.getName(),
                GameColumn.TOURNAMENT_NAME.getName(), GameColumn.TOURNAMENT_ID.getName(),
                GameColumn.MY_TOTAL_POINTS.getName(), GameColumn.MY_TOTAL_SCORE.getName(),
                GameColumn.THEIR_ROLL.getName(), GameColumn.MY_LAST_ROUND_SCORE.getName(),
                GameColumn.MY_ROLL.getName(), GameColumn.STATUS.getName(), GameColumn.THEIR_TOTAL_SCORE.getName(),
                GameColumn.THEIR_TOTAL_POINTS.getName(), GameColumn.BONUS_GAME.getName(),
                GameColumn.CHAT_COUNT.getName(), GameColumn.PRACTICE_GAME.getName(), GameColumn.LAST_NUDGE_DATE.getName(),
                GameColumn.THEIR_FACEBOOK_USER.getName(), GameColumn.FRIENDS.getName()
        };

        Cursor cursor = context.getContentResolver().query(GameTable.CONTENT_URI, projection, null,
                null, sortOrder);

        if (cursor.moveToFirst()) {

            do {
                Game game = new Game();
                // Column 20 is PRACTICE_GAME. It is read first because it decides the viewType
                // below.
                boolean practiceGame = (cursor.getInt(20) == 1);
                game.gameID = cursor.getLong(0);
                game.gameKind = cursor.getString(1);
                game.theirUsername = cursor.getString(2);
                game.theirLastRoundScore = cursor.getLong(3);
                game.lastPlayDate = cursor.getLong(4);
                game.myTurn = cursor.getInt(5) == 1;
                game.theirCountry = cursor.getString(6);
                game.theirUserID = cursor.getLong(7);
                game.tournamentName = cursor.getString(8);
                game.tournamentID = cursor.getLong(9);
                game.myTotalPoints = cursor.getLong(10);
                game.myTotalScore = cursor.getLong(11);
                game.theirRoll = cursor.getLong(12);
                game.myRoll = cursor.getLong(14);
                game.myLastRoundScore = cursor.getLong(13);
                game.status = cursor.getString(15);
                game.theirTotalScore = cursor.getLong(16);
                game.theirTotalPoints = cursor.getLong(17);
                game.bonusGame = cursor.getInt(18) == 1;
                game.chatCount = cursor.getLong(19);
                game.practiceGame = practiceGame;
                game.lastNudgeDate = cursor.getLong(21);
                game.theirFacebookUser = cursor.getString(22);
                game.friends = cursor.getInt(23) == 1;

                // A null status counts as active, and both finished statuses match regardless of
                // letter case.
                if (game.status != null && (game.status.equalsIgnoreCase("FINISHED") || game.status.equalsIgnoreCase("FINISHED_REVIEW"))) {
                    // Finished games are appended after the active ones, in reverse order
                    game.viewType = 8;
                    finishedGames.add(game);
                    addedFinishedItem = true;
                } else {
                    if (game.myTurn) {
                        playingGames++;
                        // Only a practice game without an opponent username gets viewType 11;
                        // every other active my-turn game gets 1.
                        if (!game.practiceGame) {
                            game.viewType = 1;
                        } else if (game.practiceGame && game.theirUsername != null) {
                            game.viewType = 1;
                        } else {
                            game.viewType = 11;
                        }

                    } else {
                        // Runs at the first active their-turn game. Because my-turn rows come
                        // first, playingGames is 0 here only when there is no active my-turn game,
                        // and then entry 7 goes before dividers 3 and 4. Example: rows A (my turn)
                        // and B (their turn) give 0, A, 3, 4, B, while B alone gives 0, 7, 3, 4,
                        // B.
                        if (playingGames == 0 && !playingItemAdded) {
                            Game gameDividerItem = new Game();
                            gameDividerItem.viewType = 7;
                            gameList.add(gameDividerItem);
                            playingItemAdded = true;
                        }
                        if (!addedMyTurnDividerItem) {
                            Game gameDividerItem = new Game();
                            gameDividerItem.viewType = 3;
                            gameList.add(gameDividerItem);
                            addedMyTurnDividerItem = true;
                        }
                        if (!addedTheirTurnDividerItem) {
                            Game gameDividerItem = new Game();
                            gameDividerItem.viewType = 4;
                            gameList.add(gameDividerItem);
                            addedTheirTurnDividerItem = true;
                        }
                        game.viewType = 2;

                    }

                    // Active games go straight into the main list in query order, right after any
                    // dividers added for them.
                    gameList.add(game);
                }

            } while (cursor.moveToNext());

        }
        cursor.close();

        // With no active their-turn game, divider 3 is still added once, after the my-turn games.
        // An empty table gives 0, 3, 6.
        if (!addedMyTurnDividerItem) {
            Game gameDividerItem = new Game();
            gameDividerItem.viewType = 3;
            gameList.add(gameDividerItem);
        }

        // Closes the section that divider 4 opened; it is added only when that divider was added.
        if (addedTheirTurnDividerItem) {
            Game gameDividerItem = new Game();
            gameDividerItem.viewType = 5;
            gameList.add(gameDividerItem);
        }
        if (addedFinishedItem) {
            Game gameDividerItem = new Game();
            gameDividerItem.viewType = 9;
            gameList.add(gameDividerItem);
            // Walking backwards reverses the query order. Example: finished rows C then D give 9,
            // D, C, 10.
            for (int i = finishedGames.size() - 1; i >= 0; i--) {
                gameList.add(finishedGames.get(i));
            }
            gameDividerItem = new Game();
            gameDividerItem.viewType = 10;
            gameList.add(gameDividerItem);
        }

        // Last entry of the list
        Game menuControlItem = new Game();
        menuControlItem.viewType = 6;
        gameList.add(menuControlItem);

        // Runs only after userId has been set above, and its result may be null.
        GameUser gameUser = loadGameUser(context);

        Bundle data = new Bundle();
        data.putParcelable("com.zalvito.fenrevo.data.extra.gameuser", gameUser);
        data.putParcelableArrayList("com.zalvito.fenrevo.data.extra.gamelist", gameList);

        return data;
    }
}
