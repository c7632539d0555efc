/*
 * Defines the SQLite schema and content URIs for two tables, game and gameUser, as nested contract
 * classes under one base URI. Each table class pairs a column enum, holding each column's SQL name
 * and type, with static helpers. createTable builds the CREATE TABLE statement.
 * buildInsertStatement builds a parameterised INSERT with one placeholder per column, and
 * bindValues fills those placeholders from a ContentValues map. Binding depends on the placeholder
 * position being the enum ordinal plus one, so the enum order and the column order in the
 * generated SQL must stay aligned. onUpgrade drops and recreates a table when the old version is
 * below 1, does nothing when the versions are equal, and throws in every other case.
 */
package com.zalvito.fenrevo.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;
import database.NamedColumn;

/**
 * Abstract, so it cannot be instantiated itself; its nested table classes extend it and build
 * their own CONTENT_URI by appending a path to BASE_URI.
 */
public abstract class FenreVoContract  {
    //Database Table Contract Classes
    /**
     * Base content URI of the provider; each table appends its own path.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.zalvito.fenrevo.data.provider.FenreVoProvider");


	/**
	 * Contract for the game table. Every member is static, so the class holds no per-instance
	 * state; the column enum, table creation, insert SQL, binding and upgrade rule all read from
	 * the same GameColumn list.
	 */
	public static final class GameTable extends FenreVoContract {

		/**
		 * Log tag, the simple class name "GameTable"; in this class only onUpgrade logs with it.
		 */
		private static final String TAG = GameTable.class.getSimpleName();
		/**
         * URI for this table (base URI + "/game").
         */
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/game");

		/**
		* Column definitions for this table
		*/
		public enum GameColumn implements NamedColumn {
		/**
		 * Declaration order carries meaning: getColumnIndex returns the ordinal, bindValues binds
		 * each column at ordinal + 1, and createTable and buildInsertStatement list the columns in
		 * this same order. Inserting or moving a constant shifts every later index, so all of
		 * these places must change together. The key column is named _id, the name Android cursor
		 * adapters expect.
		 */
		GAME_ID("_id", "integer"),
		LAST_PLAY_DATE("lastPlayDate", "integer"),
		MY_TURN("myTurn", "integer"),
		LOCAL_SAVE("localSave", "integer"),
		LOCAL_PLAY("localPlay", "integer"),
		LOCAL_ROLL_STATE("localRollState", "text"),
		NUM_ROLLS("numRolls", "integer"),
		PRACTICE_GAME("practiceGame", "integer"),
		USED_BONUS_ROLL("usedBonusRoll", "integer"),
		GAME_KIND("gameKind", "text"),
		CREATE_DATE("createDate", "integer"),
		STATUS("status", "text"),
		MY_USER_ID("myUserID", "integer"),
		THEIR_USER_ID("theirUserID", "integer"),
		MY_USERNAME("myUsername", "text"),
		THEIR_USERNAME("theirUsername", "text"),
		MY_FACEBOOK_USER("myFacebookUser", "text"),
		THEIR_FACEBOOK_USER("theirFacebookUser", "text"),
		MY_FACEBOOK_ID("myFacebookID", "text"),
		THEIR_FACEBOOK_ID("theirFacebookID", "text"),
		ROUND_COUNT("roundCount", "integer"),
		/**
		 * The only real column in this table; bindValues binds it with bindDouble, so its
		 * ContentValues entry must convert to a Double.
		 */
		THEIR_RANKING_NUMBER("theirRankingNumber", "real"),
		THEIR_TOTAL_SCORE("theirTotalScore", "integer"),
		THEIR_TOTAL_POINTS("theirTotalPoints", "integer"),
		MY_TOTAL_SCORE("myTotalScore", "integer"),
		MY_TOTAL_POINTS("myTotalPoints", "integer"),
		THEIR_LAST_ROUND_SCORE("theirLastRoundScore", "integer"),
		MY_COUNTRY("myCountry", "text"),
		THEIR_COUNTRY("theirCountry", "text"),
		THEIR_ROLL("theirRoll", "integer"),
		MY_ROLL("myRoll", "integer"),
		MY_ROLL_DETAIL("myRollDetail", "text"),
		THEIR_ROLL_INDEX("theirRollIndex", "integer"),
		MY_DEVICE_ID("myDeviceID", "text"),
		THEIR_DEVICE_ID("theirDeviceID", "text"),
		THEIR_ROLL_DETAIL("theirRollDetail", "text"),
		MY_LAST_ROUND_SCORE("myLastRoundScore", "integer"),
		THEIR_LAST_CHAT_DATE("theirLastChatDate", "integer"),
		CHAT_COUNT("chatCount", "integer"),
		FRIENDS("friends", "integer"),
		GAME_DETIALS("gameDetials", "text"),
		THEIR_BONUS_ROLLS("theirBonusRolls", "integer"),
		MY_BONUS_ROLLS("myBonusRolls", "integer"),
		THEIR_DICE_TYPE("theirDiceType", "text"),
		BONUS_GAME("bonusGame", "integer"),
		TOURNAMENT_ID("tournamentID", "integer"),
		TOURNAMENT_NAME("tournamentName", "text"),
		TOURNAMENT_ROUND_COUNT("tournamentRoundCount", "integer"),
		/**
		 * Last constant, ordinal 48, so the table has 49 columns in all: the insert needs 49
		 * placeholders and this column binds to parameter 49.
		 */
		LAST_NUDGE_DATE("lastNudgeDate", "integer");

			/**
			 * SQL column name, also used as the ContentValues key that bindValues reads.
			 */
			private final String columnName;
			/**
			 * SQLite type keyword placed after the name in createTable. bindValues pairs integer
			 * with bindLong, text with bindString and real with bindDouble, so changing a type
			 * here means changing that column's bind call as well.
			 */
			private final String sqlType;
			
			GameColumn(String columnName, String sqlType) {
				this.columnName = columnName;
				this.sqlType = sqlType;
			}
			
			@Override
			public String getName() {
				return columnName;
			}
			
			/**
 			* @return The SQL type of the column, which can be used to create the sql table.
 			*/
			public String getSqlType() {
				// Read by createTable when it writes each column definition.
				return sqlType;
			}

			/**
			 * @return The 0-based index within the table, which can be used with Android cursors
			 */
			public int getColumnIndex() {
				// Holds only while a cursor returns every column in the declared table order, as
				// createTable lays them out: GAME_ID at 0 and LAST_NUDGE_DATE at 48. A projection
				// that selects fewer columns or reorders them breaks this mapping.
				return ordinal();
			}
		}

		/**
		 * Creates the game table with all its columns and its indexes.
		 */
		public static void createTable(SQLiteDatabase database) {
			// Assembles a single CREATE TABLE statement from "name type, " pairs in enum order,
			// then appends a table-level primary key clause.
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE game (");
			
			// The first column is _id; the primary key clause further down makes it the table's
			// unique key.
			sb.append(GameColumn.GAME_ID.getName()).append(" ").append(GameColumn.GAME_ID.getSqlType()).append(", ");
			sb.append(GameColumn.LAST_PLAY_DATE.getName()).append(" ").append(GameColumn.LAST_PLAY_DATE.getSqlType()).append(", ");
			sb.append(GameColumn.MY_TURN.getName()).append(" ").append(GameColumn.MY_TURN.getSqlType()).append(", ");
			sb.append(GameColumn.LOCAL_SAVE.getName()).append(" ").append(GameColumn.LOCAL_SAVE.getSqlType()).append(", ");
			sb.append(GameColumn.LOCAL_PLAY.getName()).append(" ").append(GameColumn.LOCAL_PLAY.getSqlType()).append(", ");
			sb.append(GameColumn.LOCAL_ROLL_STATE.getName()).append(" ").append(GameColumn.LOCAL_ROLL_STATE.getSqlType()).append(", ");
			sb.append(GameColumn.NUM_ROLLS.getName()).append(" ").append(GameColumn.NUM_ROLLS.getSqlType()).append(", ");
			sb.append(GameColumn.PRACTICE_GAME.getName()).append(" ").append(GameColumn.PRACTICE_GAME.getSqlType()).append(", ");
			sb.append(GameColumn.USED_BONUS_ROLL.getName()).append(" ").append(GameColumn.USED_BONUS_ROLL.getSqlType()).append(", ");
			sb.append(GameColumn.GAME_KIND.getName()).append(" ").append(GameColumn.GAME_KIND.getSqlType()).append(", ");
			sb.append(GameColumn.CREATE_DATE.getName()).append(" ").append(GameColumn.CREATE_DATE.getSqlType()).append(", ");
			sb.append(GameColumn.STATUS.getName()).append(" ").append(GameColumn.STATUS.getSqlType()).append(", ");
			sb.append(GameColumn.MY_USER_ID.getName()).append(" ").append(GameColumn.MY_USER_ID.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_USER_ID.getName()).append(" ").append(GameColumn.THEIR_USER_ID.getSqlType()).append(", ");
			sb.append(GameColumn.MY_USERNAME.getName()).append(" ").append(GameColumn.MY_USERNAME.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_USERNAME.getName()).append(" ").append(GameColumn.THEIR_USERNAME.getSqlType()).append(", ");
			sb.append(GameColumn.MY_FACEBOOK_USER.getName()).append(" ").append(GameColumn.MY_FACEBOOK_USER.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_FACEBOOK_USER.getName()).append(" ").append(GameColumn.THEIR_FACEBOOK_USER.getSqlType()).append(", ");
			sb.append(GameColumn.MY_FACEBOOK_ID.getName()).append(" ").append(GameColumn.MY_FACEBOOK_ID.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_FACEBOOK_ID.getName()).append(" ").append(GameColumn.THEIR_FACEBOOK_ID.getSqlType()).append(", ");
			sb.append(GameColumn.ROUND_COUNT.getName()).append(" ").append(GameColumn.ROUND_COUNT.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_RANKING_NUMBER.getName()).append(" ").append(GameColumn.THEIR_RANKING_NUMBER.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_TOTAL_SCORE.getName()).append(" ").append(GameColumn.THEIR_TOTAL_SCORE.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_TOTAL_POINTS.getName()).append(" ").append(GameColumn.THEIR_TOTAL_POINTS.getSqlType()).append(", ");
			sb.append(GameColumn.MY_TOTAL_SCORE.getName()).append(" ").append(GameColumn.MY_TOTAL_SCORE.getSqlType()).append(", ");
			sb.append(GameColumn.MY_TOTAL_POINTS.getName()).append(" ").append(GameColumn.MY_TOTAL_POINTS.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_LAST_ROUND_SCORE.getName()).append(" ").append(GameColumn.THEIR_LAST_ROUND_SCORE.getSqlType()).append(", ");
			sb.append(GameColumn.MY_COUNTRY.getName()).append(" ").append(GameColumn.MY_COUNTRY.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_COUNTRY.getName()).append(" ").append(GameColumn.THEIR_COUNTRY.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_ROLL.getName()).append(" ").append(GameColumn.THEIR_ROLL.getSqlType()).append(", ");
			sb.append(GameColumn.MY_ROLL.getName()).append(" ").append(GameColumn.MY_ROLL.getSqlType()).append(", ");
			sb.append(GameColumn.MY_ROLL_DETAIL.getName()).append(" ").append(GameColumn.MY_ROLL_DETAIL.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_ROLL_INDEX.getName()).append(" ").append(GameColumn.THEIR_ROLL_INDEX.getSqlType()).append(", ");
			sb.append(GameColumn.MY_DEVICE_ID.getName()).append(" ").append(GameColumn.MY_DEVICE_ID.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_DEVICE_ID.getName()).append(" ").append(GameColumn.THEIR_DEVICE_ID.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_ROLL_DETAIL.getName()).append(" ").append(GameColumn.THEIR_ROLL_DETAIL.getSqlType()).append(", ");
			sb.append(GameColumn.MY_LAST_ROUND_SCORE.getName()).append(" ").append(GameColumn.MY_LAST_ROUND_SCORE.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_LAST_CHAT_DATE.getName()).append(" ").append(GameColumn.THEIR_LAST_CHAT_DATE.getSqlType()).append(", ");
			sb.append(GameColumn.CHAT_COUNT.getName()).append(" ").append(GameColumn.CHAT_COUNT.getSqlType()).append(", ");
			sb.append(GameColumn.FRIENDS.getName()).append(" ").append(GameColumn.FRIENDS.getSqlType()).append(", ");
			sb.append(GameColumn.GAME_DETIALS.getName()).append(" ").append(GameColumn.GAME_DETIALS.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_BONUS_ROLLS.getName()).append(" ").append(GameColumn.THEIR_BONUS_ROLLS.getSqlType()).append(", ");
			sb.append(GameColumn.MY_BONUS_ROLLS.getName()).append(" ").append(GameColumn.MY_BONUS_ROLLS.getSqlType()).append(", ");
			sb.append(GameColumn.THEIR_DICE_TYPE.getName()).append(" ").append(GameColumn.THEIR_DICE_TYPE.getSqlType()).append(", ");
			sb.append(GameColumn.BONUS_GAME.getName()).append(" ").append(GameColumn.BONUS_GAME.getSqlType()).append(", ");
			sb.append(GameColumn.TOURNAMENT_ID.getName()).append(" ").append(GameColumn.TOURNAMENT_ID.getSqlType()).append(", ");
			sb.append(GameColumn.TOURNAMENT_NAME.getName()).append(" ").append(GameColumn.TOURNAMENT_NAME.getSqlType()).append(", ");
			sb.append(GameColumn.TOURNAMENT_ROUND_COUNT.getName()).append(" ").append(GameColumn.TOURNAMENT_ROUND_COUNT.getSqlType()).append(", ");
			// The last column gets no trailing comma, because the primary key clause brings its
			// own leading comma.
			sb.append(GameColumn.LAST_NUDGE_DATE.getName()).append(" ").append(GameColumn.LAST_NUDGE_DATE.getSqlType());


			// Declares _id as the primary key, so inserting a second row with the same _id fails
			// the uniqueness check.
			sb.append(", PRIMARY KEY (").append(GameColumn.GAME_ID.getName()).append("));");
			// The table must exist before the index statements below run. The statement has no IF
			// NOT EXISTS, so calling createTable when a game table already exists makes execSQL
			// throw.
			database.execSQL(sb.toString());

			// Indexes on lastPlayDate and myTurn serve queries that filter or sort on these
			// columns. Both indexes belong to the table, so dropping game in onUpgrade removes
			// them too, and createTable can then recreate them without a name clash.
			database.execSQL("CREATE INDEX game_lastPlayDate on game(" + GameColumn.LAST_PLAY_DATE.getName() + ");");
			database.execSQL("CREATE INDEX game_myTurn on game(" + GameColumn.MY_TURN.getName() + ");");
		}

		/**
		 * Builds the sql statement to insert values in the table
		 * @return Sql statement inserting values into table
		 */
		static String buildInsertStatement() {
			// Produces an INSERT that names the columns in enum order. As a result, placeholder n
			// corresponds to the constant with ordinal n - 1, which is the rule bindValues uses to
			// fill it.
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO game ( ");
			
			sb.append(GameColumn.GAME_ID.getName()).append(", ");
			sb.append(GameColumn.LAST_PLAY_DATE.getName()).append(", ");
			sb.append(GameColumn.MY_TURN.getName()).append(", ");
			sb.append(GameColumn.LOCAL_SAVE.getName()).append(", ");
			sb.append(GameColumn.LOCAL_PLAY.getName()).append(", ");
			sb.append(GameColumn.LOCAL_ROLL_STATE.getName()).append(", ");
			sb.append(GameColumn.NUM_ROLLS.getName()).append(", ");
			sb.append(GameColumn.PRACTICE_GAME.getName()).append(", ");
			sb.append(GameColumn.USED_BONUS_ROLL.getName()).append(", ");
			sb.append(GameColumn.GAME_KIND.getName()).append(", ");
			sb.append(GameColumn.CREATE_DATE.getName()).append(", ");
			sb.append(GameColumn.STATUS.getName()).append(", ");
			sb.append(GameColumn.MY_USER_ID.getName()).append(", ");
			sb.append(GameColumn.THEIR_USER_ID.getName()).append(", ");
			sb.append(GameColumn.MY_USERNAME.getName()).append(", ");
			sb.append(GameColumn.THEIR_USERNAME.getName()).append(", ");
			sb.append(GameColumn.MY_FACEBOOK_USER.getName()).append(", ");
			sb.append(GameColumn.THEIR_FACEBOOK_USER.getName()).append(", ");
			sb.append(GameColumn.MY_FACEBOOK_ID.getName()).append(", ");
			sb.append(GameColumn.THEIR_FACEBOOK_ID.getName()).append(", ");
			sb.append(GameColumn.ROUND_COUNT.getName()).append(", ");
			sb.append(GameColumn.THEIR_RANKING_NUMBER.getName()).append(", ");
			sb.append(GameColumn.THEIR_TOTAL_SCORE.getName()).append(", ");
			sb.append(GameColumn.THEIR_TOTAL_POINTS.getName()).append(", ");
			sb.append(GameColumn.MY_TOTAL_SCORE.getName()).append(", ");
			sb.append(GameColumn.MY_TOTAL_POINTS.getName()).append(", ");
			sb.append(GameColumn.THEIR_LAST_ROUND_SCORE.getName()).append(", ");
			sb.append(GameColumn.MY_COUNTRY.getName()).append(", ");
			sb.append(GameColumn.THEIR_COUNTRY.getName()).append(", ");
			sb.append(GameColumn.THEIR_ROLL.getName()).append(", ");
			sb.append(GameColumn.MY_ROLL.getName()).append(", ");
			sb.append(GameColumn.MY_ROLL_DETAIL.getName()).append(", ");
			sb.append(GameColumn.THEIR_ROLL_INDEX.getName()).append(", ");
			sb.append(GameColumn.MY_DEVICE_ID.getName()).append(", ");
			sb.append(GameColumn.THEIR_DEVICE_ID.getName()).append(", ");
			sb.append(GameColumn.THEIR_ROLL_DETAIL.getName()).append(", ");
			sb.append(GameColumn.MY_LAST_ROUND_SCORE.getName()).append(", ");
			sb.append(GameColumn.THEIR_LAST_CHAT_DATE.getName()).append(", ");
			sb.append(GameColumn.CHAT_COUNT.getName()).append(", ");
			sb.append(GameColumn.FRIENDS.getName()).append(", ");
			sb.append(GameColumn.GAME_DETIALS.getName()).append(", ");
			sb.append(GameColumn.THEIR_BONUS_ROLLS.getName()).append(", ");
			sb.append(GameColumn.MY_BONUS_ROLLS.getName()).append(", ");
			sb.append(GameColumn.THEIR_DICE_TYPE.getName()).append(", ");
			sb.append(GameColumn.BONUS_GAME.getName()).append(", ");
			sb.append(GameColumn.TOURNAMENT_ID.getName()).append(", ");
			sb.append(GameColumn.TOURNAMENT_NAME.getName()).append(", ");
			sb.append(GameColumn.TOURNAMENT_ROUND_COUNT.getName()).append(", ");
			// The last name has no trailing comma; the closing parenthesis comes with the VALUES
			// clause below.
			sb.append(GameColumn.LAST_NUDGE_DATE.getName());


			// The number of ? placeholders must equal the number of columns listed above, one per
			// GameColumn. Adding a column means adding a placeholder here too.
			sb.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			return sb.toString();
		}

		/**
		 * Bind all the values to an sql statement
		 */
		static void bindValues(SQLiteStatement sql, ContentValues value) {
			// Each line binds one column at ordinal + 1, because SQLiteStatement parameters start
			// at 1 while ordinals start at 0; for example GAME_ID, ordinal 0, goes to parameter 1.
			// Integer columns pass through getAsLong, and its Long result is unboxed for bindLong.
			// A missing or unconvertible key therefore gives null and throws NullPointerException,
			// so every integer column must be present in the ContentValues.
			sql.bindLong(GameColumn.GAME_ID.getColumnIndex() + 1, value.getAsLong(GameColumn.GAME_ID.getName()));
			sql.bindLong(GameColumn.LAST_PLAY_DATE.getColumnIndex() + 1, value.getAsLong(GameColumn.LAST_PLAY_DATE.getName()));
			sql.bindLong(GameColumn.MY_TURN.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_TURN.getName()));
			sql.bindLong(GameColumn.LOCAL_SAVE.getColumnIndex() + 1, value.getAsLong(GameColumn.LOCAL_SAVE.getName()));
			sql.bindLong(GameColumn.LOCAL_PLAY.getColumnIndex() + 1, value.getAsLong(GameColumn.LOCAL_PLAY.getName()));
			// Text columns never bind SQL NULL: a missing or null value is stored as an empty
			// string, so readers later see "" rather than NULL. The map lookup runs twice, once
			// for the null test and once for the value.
			sql.bindString(GameColumn.LOCAL_ROLL_STATE.getColumnIndex() + 1, value.getAsString(GameColumn.LOCAL_ROLL_STATE.getName()) == null ? "" : value.getAsString(GameColumn.LOCAL_ROLL_STATE.getName()));
			sql.bindLong(GameColumn.NUM_ROLLS.getColumnIndex() + 1, value.getAsLong(GameColumn.NUM_ROLLS.getName()));
			sql.bindLong(GameColumn.PRACTICE_GAME.getColumnIndex() + 1, value.getAsLong(GameColumn.PRACTICE_GAME.getName()));
			sql.bindLong(GameColumn.USED_BONUS_ROLL.getColumnIndex() + 1, value.getAsLong(GameColumn.USED_BONUS_ROLL.getName()));
			sql.bindString(GameColumn.GAME_KIND.getColumnIndex() + 1, value.getAsString(GameColumn.GAME_KIND.getName()) == null ? "" : value.getAsString(GameColumn.GAME_KIND.getName()));
			sql.bindLong(GameColumn.CREATE_DATE.getColumnIndex() + 1, value.getAsLong(GameColumn.CREATE_DATE.getName()));
			sql.bindString(GameColumn.STATUS.getColumnIndex() + 1, value.getAsString(GameColumn.STATUS.getName()) == null ? "" : value.getAsString(GameColumn.STATUS.getName()));
			sql.bindLong(GameColumn.MY_USER_ID.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_USER_ID.getName()));
			sql.bindLong(GameColumn.THEIR_USER_ID.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_USER_ID.getName()));
			sql.bindString(GameColumn.MY_USERNAME.getColumnIndex() + 1, value.getAsString(GameColumn.MY_USERNAME.getName()) == null ? "" : value.getAsString(GameColumn.MY_USERNAME.getName()));
			sql.bindString(GameColumn.THEIR_USERNAME.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_USERNAME.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_USERNAME.getName()));
			sql.bindString(GameColumn.MY_FACEBOOK_USER.getColumnIndex() + 1, value.getAsString(GameColumn.MY_FACEBOOK_USER.getName()) == null ? "" : value.getAsString(GameColumn.MY_FACEBOOK_USER.getName()));
			sql.bindString(GameColumn.THEIR_FACEBOOK_USER.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_FACEBOOK_USER.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_FACEBOOK_USER.getName()));
			sql.bindString(GameColumn.MY_FACEBOOK_ID.getColumnIndex() + 1, value.getAsString(GameColumn.MY_FACEBOOK_ID.getName()) == null ? "" : value.getAsString(GameColumn.MY_FACEBOOK_ID.getName()));
			sql.bindString(GameColumn.THEIR_FACEBOOK_ID.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_FACEBOOK_ID.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_FACEBOOK_ID.getName()));
			sql.bindLong(GameColumn.ROUND_COUNT.getColumnIndex() + 1, value.getAsLong(GameColumn.ROUND_COUNT.getName()));
			// THEIR_RANKING_NUMBER, ordinal 21, binds as a double at parameter 22. Like the
			// integer columns, it must be present, because unboxing a null Double throws.
			sql.bindDouble(GameColumn.THEIR_RANKING_NUMBER.getColumnIndex() + 1, value.getAsDouble(GameColumn.THEIR_RANKING_NUMBER.getName()));
			sql.bindLong(GameColumn.THEIR_TOTAL_SCORE.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_TOTAL_SCORE.getName()));
			sql.bindLong(GameColumn.THEIR_TOTAL_POINTS.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_TOTAL_POINTS.getName()));
			sql.bindLong(GameColumn.MY_TOTAL_SCORE.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_TOTAL_SCORE.getName()));
			sql.bindLong(GameColumn.MY_TOTAL_POINTS.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_TOTAL_POINTS.getName()));
			sql.bindLong(GameColumn.THEIR_LAST_ROUND_SCORE.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_LAST_ROUND_SCORE.getName()));
			sql.bindString(GameColumn.MY_COUNTRY.getColumnIndex() + 1, value.getAsString(GameColumn.MY_COUNTRY.getName()) == null ? "" : value.getAsString(GameColumn.MY_COUNTRY.getName()));
			sql.bindString(GameColumn.THEIR_COUNTRY.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_COUNTRY.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_COUNTRY.getName()));
			sql.bindLong(GameColumn.THEIR_ROLL.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_ROLL.getName()));
			sql.bindLong(GameColumn.MY_ROLL.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_ROLL.getName()));
			sql.bindString(GameColumn.MY_ROLL_DETAIL.getColumnIndex() + 1, value.getAsString(GameColumn.MY_ROLL_DETAIL.getName()) == null ? "" : value.getAsString(GameColumn.MY_ROLL_DETAIL.getName()));
			sql.bindLong(GameColumn.THEIR_ROLL_INDEX.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_ROLL_INDEX.getName()));
			sql.bindString(GameColumn.MY_DEVICE_ID.getColumnIndex() + 1, value.getAsString(GameColumn.MY_DEVICE_ID.getName()) == null ? "" : value.getAsString(GameColumn.MY_DEVICE_ID.getName()));
			sql.bindString(GameColumn.THEIR_DEVICE_ID.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_DEVICE_ID.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_DEVICE_ID.getName()));
			sql.bindString(GameColumn.THEIR_ROLL_DETAIL.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_ROLL_DETAIL.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_ROLL_DETAIL.getName()));
			sql.bindLong(GameColumn.MY_LAST_ROUND_SCORE.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_LAST_ROUND_SCORE.getName()));
			sql.bindLong(GameColumn.THEIR_LAST_CHAT_DATE.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_LAST_CHAT_DATE.getName()));
			sql.bindLong(GameColumn.CHAT_COUNT.getColumnIndex() + 1, value.getAsLong(GameColumn.CHAT_COUNT.getName()));
			sql.bindLong(GameColumn.FRIENDS.getColumnIndex() + 1, value.getAsLong(GameColumn.FRIENDS.getName()));
			// GAME_DETIALS is a text column, so a missing value is stored as an empty string like
			// the other text fields.
			sql.bindString(GameColumn.GAME_DETIALS.getColumnIndex() + 1, value.getAsString(GameColumn.GAME_DETIALS.getName()) == null ? "" : value.getAsString(GameColumn.GAME_DETIALS.getName()));
			sql.bindLong(GameColumn.THEIR_BONUS_ROLLS.getColumnIndex() + 1, value.getAsLong(GameColumn.THEIR_BONUS_ROLLS.getName()));
			sql.bindLong(GameColumn.MY_BONUS_ROLLS.getColumnIndex() + 1, value.getAsLong(GameColumn.MY_BONUS_ROLLS.getName()));
			sql.bindString(GameColumn.THEIR_DICE_TYPE.getColumnIndex() + 1, value.getAsString(GameColumn.THEIR_DICE_TYPE.getName()) == null ? "" : value.getAsString(GameColumn.THEIR_DICE_TYPE.getName()));
			sql.bindLong(GameColumn.BONUS_GAME.getColumnIndex() + 1, value.getAsLong(GameColumn.BONUS_GAME.getName()));
			sql.bindLong(GameColumn.TOURNAMENT_ID.getColumnIndex() + 1, value.getAsLong(GameColumn.TOURNAMENT_ID.getName()));
			sql.bindString(GameColumn.TOURNAMENT_NAME.getColumnIndex() + 1, value.getAsString(GameColumn.TOURNAMENT_NAME.getName()) == null ? "" : value.getAsString(GameColumn.TOURNAMENT_NAME.getName()));
			sql.bindLong(GameColumn.TOURNAMENT_ROUND_COUNT.getColumnIndex() + 1, value.getAsLong(GameColumn.TOURNAMENT_ROUND_COUNT.getName()));
			// LAST_NUDGE_DATE, ordinal 48, fills parameter 49, the last placeholder. Binding alone
			// does not execute the statement.
			sql.bindLong(GameColumn.LAST_NUDGE_DATE.getColumnIndex() + 1, value.getAsLong(GameColumn.LAST_NUDGE_DATE.getName()));

		}

		/**
		 * Handles a schema version change for the game table only. Any oldVersion below 1 drops
		 * and recreates the table, an unchanged version leaves it alone, and every other pair
		 * throws. For example, 0 to 1 rebuilds an empty table, 1 to 1 does nothing, and 1 to 2 or
		 * 2 to 1 throws IllegalStateException.
		 */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			//Versions before 1 are not migrated: their data is discarded
			if (oldVersion < 1) {
				// Logged at info level because every row in game is about to be deleted.
				Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
				
				//Just drop the whole table, and recreate it
				database.execSQL("DROP TABLE IF EXISTS game;");
				// Recreates the table and both of its indexes from the current GameColumn list, so
				// the result is empty and has the current schema. DROP TABLE IF EXISTS above lets
				// this run even when no game table existed.
				createTable(database);
			
			} else if (oldVersion == newVersion) {
				//do nothing
				
			} else {
				// Every oldVersion of 1 or more that differs from newVersion ends here, upgrades
				// and downgrades alike, since no migration steps are defined for those versions.
				throw new IllegalStateException("Error upgrading the database to version " +
						newVersion);
			}
		}
	}

	/**
	 * Contract for the gameUser table, built the same way as GameTable but without secondary
	 * indexes and without a getColumnIndex helper; its bindValues calls ordinal() directly
	 * instead.
	 */
	public static final class GameUserTable extends FenreVoContract {

		/**
		 * Log tag "GameUserTable", used only by onUpgrade.
		 */
		private static final String TAG = GameUserTable.class.getSimpleName();
		/**
         * URI for this table (base URI + "/gameUser").
         */
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/gameUser");

		/**
		* Column definitions for this table
		*/
		public enum GameUserColumn implements NamedColumn {
		/**
		 * The same ordering rule as GameColumn applies here: ordinal + 1 is the insert parameter,
		 * so createTable, buildInsertStatement and bindValues must all list the columns in this
		 * exact order. USER_ID maps to the _id key column.
		 */
		USER_ID("_id", "integer"),
		USERNAME("username", "text"),
		PASSWORD("password", "text"),
		FACE_BOOK_USER("faceBookUser", "text"),
		FACEBOOK_ID("facebookID", "text"),
		COUNTRY("country", "text"),
		EMAIL("email", "text"),
		GAMES_WON("gamesWon", "integer"),
		GAMES_LOST("gamesLost", "integer"),
		/**
		 * The only real column in this table; bindValues binds it with bindDouble.
		 */
		RANKING_NUMBER("rankingNumber", "real"),
		SHORT_MESSAGE("shortMessage", "text"),
		URL("url", "text"),
		AD_FREE("adFree", "integer"),
		NEW_REFERRAL("newReferral", "integer"),
		NEW_LEVEL("newLevel", "integer"),
		REFERRAL_COUNT("referralCount", "integer"),
		TJ_GOLD_ADDED("tjGoldAdded", "integer"),
		BONUS_ROLLS("bonusRolls", "integer"),
		PREMIUM("premium", "integer"),
		UNLIMITED("unlimited", "integer"),
		BUNNY_DICE("bunnyDice", "integer"),
		SKULL_DICE("skullDice", "integer"),
		PEACE_DICE("peaceDice", "integer"),
		HEARTS_DICE("heartsDice", "integer"),
		STATS("stats", "integer"),
		VERSION("version", "text"),
		/**
		 * Last constant, ordinal 26, so the table has 27 columns and the insert needs 27
		 * placeholders.
		 */
		VERSION_RATED("versionRated", "text");

			/**
			 * SQL column name, also used as the ContentValues key in bindValues.
			 */
			private final String columnName;
			/**
			 * SQLite type keyword used by createTable; it must agree with the bind call bindValues
			 * uses for the column.
			 */
			private final String sqlType;
			
			GameUserColumn(String columnName, String sqlType) {
				this.columnName = columnName;
				this.sqlType = sqlType;
			}
			
			@Override
			public String getName() {
				return columnName;
			}
			
			/**
 			* @return The SQL type of the column, which can be used to create the sql table.
 			*/
			public String getSqlType() {
				return sqlType;
			}
		}

		/**
		 * Creates the gameUser table with all its columns.
		 */
		public static void createTable(SQLiteDatabase database) {
			// Follows the same pattern as the game table: "name type" pairs in enum order, then a
			// table-level primary key on _id. No other index is created.
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE gameUser (");
			
			sb.append(GameUserColumn.USER_ID.getName()).append(" ").append(GameUserColumn.USER_ID.getSqlType()).append(", ");
			sb.append(GameUserColumn.USERNAME.getName()).append(" ").append(GameUserColumn.USERNAME.getSqlType()).append(", ");
			sb.append(GameUserColumn.PASSWORD.getName()).append(" ").append(GameUserColumn.PASSWORD.getSqlType()).append(", ");
			sb.append(GameUserColumn.FACE_BOOK_USER.getName()).append(" ").append(GameUserColumn.FACE_BOOK_USER.getSqlType()).append(", ");
			sb.append(GameUserColumn.FACEBOOK_ID.getName()).append(" ").append(GameUserColumn.FACEBOOK_ID.getSqlType()).append(", ");
			sb.append(GameUserColumn.COUNTRY.getName()).append(" ").append(GameUserColumn.COUNTRY.getSqlType()).append(", ");
			sb.append(GameUserColumn.EMAIL.getName()).append(" ").append(GameUserColumn.EMAIL.getSqlType()).append(", ");
			sb.append(GameUserColumn.GAMES_WON.getName()).append(" ").append(GameUserColumn.GAMES_WON.getSqlType()).append(", ");
			sb.append(GameUserColumn.GAMES_LOST.getName()).append(" ").append(GameUserColumn.GAMES_LOST.getSqlType()).append(", ");
			sb.append(GameUserColumn.RANKING_NUMBER.getName()).append(" ").append(GameUserColumn.RANKING_NUMBER.getSqlType()).append(", ");
			sb.append(GameUserColumn.SHORT_MESSAGE.getName()).append(" ").append(GameUserColumn.SHORT_MESSAGE.getSqlType()).append(", ");
			sb.append(GameUserColumn.URL.getName()).append(" ").append(GameUserColumn.URL.getSqlType()).append(", ");
			sb.append(GameUserColumn.AD_FREE.getName()).append(" ").append(GameUserColumn.AD_FREE.getSqlType()).append(", ");
			sb.append(GameUserColumn.NEW_REFERRAL.getName()).append(" ").append(GameUserColumn.NEW_REFERRAL.getSqlType()).append(", ");
			sb.append(GameUserColumn.NEW_LEVEL.getName()).append(" ").append(GameUserColumn.NEW_LEVEL.getSqlType()).append(", ");
			sb.append(GameUserColumn.REFERRAL_COUNT.getName()).append(" ").append(GameUserColumn.REFERRAL_COUNT.getSqlType()).append(", ");
			sb.append(GameUserColumn.TJ_GOLD_ADDED.getName()).append(" ").append(GameUserColumn.TJ_GOLD_ADDED.getSqlType()).append(", ");
			sb.append(GameUserColumn.BONUS_ROLLS.getName()).append(" ").append(GameUserColumn.BONUS_ROLLS.getSqlType()).append(", ");
			sb.append(GameUserColumn.PREMIUM.getName()).append(" ").append(GameUserColumn.PREMIUM.getSqlType()).append(", ");
			sb.append(GameUserColumn.UNLIMITED.getName()).append(" ").append(GameUserColumn.UNLIMITED.getSqlType()).append(", ");
			sb.append(GameUserColumn.BUNNY_DICE.getName()).append(" ").append(GameUserColumn.BUNNY_DICE.getSqlType()).append(", ");
			sb.append(GameUserColumn.SKULL_DICE.getName()).append(" ").append(GameUserColumn.SKULL_DICE.getSqlType()).append(", ");
			sb.append(GameUserColumn.PEACE_DICE.getName()).append(" ").append(GameUserColumn.PEACE_DICE.getSqlType()).append(", ");
			sb.append(GameUserColumn.HEARTS_DICE.getName()).append(" ").append(GameUserColumn.HEARTS_DICE.getSqlType()).append(", ");
			sb.append(GameUserColumn.STATS.getName()).append(" ").append(GameUserColumn.STATS.getSqlType()).append(", ");
			sb.append(GameUserColumn.VERSION.getName()).append(" ").append(GameUserColumn.VERSION.getSqlType()).append(", ");
			// The final column has no trailing comma, since the primary key clause adds its own.
			sb.append(GameUserColumn.VERSION_RATED.getName()).append(" ").append(GameUserColumn.VERSION_RATED.getSqlType());


			sb.append(", PRIMARY KEY (").append(GameUserColumn.USER_ID.getName()).append("));");
			// Throws if a gameUser table already exists, because the statement lacks IF NOT
			// EXISTS. onUpgrade drops the table first, so its call does not hit this error.
			database.execSQL(sb.toString());

		}

		/**
		 * Builds the sql statement to insert values in the table
		 * @return Sql statement inserting values into table
		 */
		static String buildInsertStatement() {
			// The column list is written in enum order, matching the ordinal + 1 rule that
			// bindValues relies on.
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO gameUser ( ");
			
			sb.append(GameUserColumn.USER_ID.getName()).append(", ");
			sb.append(GameUserColumn.USERNAME.getName()).append(", ");
			sb.append(GameUserColumn.PASSWORD.getName()).append(", ");
			sb.append(GameUserColumn.FACE_BOOK_USER.getName()).append(", ");
			sb.append(GameUserColumn.FACEBOOK_ID.getName()).append(", ");
			sb.append(GameUserColumn.COUNTRY.getName()).append(", ");
			sb.append(GameUserColumn.EMAIL.getName()).append(", ");
			sb.append(GameUserColumn.GAMES_WON.getName()).append(", ");
			sb.append(GameUserColumn.GAMES_LOST.getName()).append(", ");
			sb.append(GameUserColumn.RANKING_NUMBER.getName()).append(", ");
			sb.append(GameUserColumn.SHORT_MESSAGE.getName()).append(", ");
			sb.append(GameUserColumn.URL.getName()).append(", ");
			sb.append(GameUserColumn.AD_FREE.getName()).append(", ");
			sb.append(GameUserColumn.NEW_REFERRAL.getName()).append(", ");
			sb.append(GameUserColumn.NEW_LEVEL.getName()).append(", ");
			sb.append(GameUserColumn.REFERRAL_COUNT.getName()).append(", ");
			sb.append(GameUserColumn.TJ_GOLD_ADDED.getName()).append(", ");
			sb.append(GameUserColumn.BONUS_ROLLS.getName()).append(", ");
			sb.append(GameUserColumn.PREMIUM.getName()).append(", ");
			sb.append(GameUserColumn.UNLIMITED.getName()).append(", ");
			sb.append(GameUserColumn.BUNNY_DICE.getName()).append(", ");
			sb.append(GameUserColumn.SKULL_DICE.getName()).append(", ");
			sb.append(GameUserColumn.PEACE_DICE.getName()).append(", ");
			sb.append(GameUserColumn.HEARTS_DICE.getName()).append(", ");
			sb.append(GameUserColumn.STATS.getName()).append(", ");
			sb.append(GameUserColumn.VERSION.getName()).append(", ");
			sb.append(GameUserColumn.VERSION_RATED.getName());


			// The placeholder count must equal the number of listed columns, one for each of the
			// 27 GameUserColumn constants.
			sb.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			return sb.toString();
		}

		/**
		 * Bind all the values to an sql statement
		 */
		static void bindValues(SQLiteStatement sql, ContentValues value) {
			// Uses the same binding rules as the game table: USER_ID, ordinal 0, goes to parameter
			// 1. Integer and real columns must be present in the ContentValues because their
			// wrapper value is unboxed, while text columns fall back to an empty string when
			// missing or null.
			sql.bindLong(GameUserColumn.USER_ID.ordinal() + 1, value.getAsLong(GameUserColumn.USER_ID.getName()));
			sql.bindString(GameUserColumn.USERNAME.ordinal() + 1, value.getAsString(GameUserColumn.USERNAME.getName()) == null ? "" : value.getAsString(GameUserColumn.USERNAME.getName()));
			sql.bindString(GameUserColumn.PASSWORD.ordinal() + 1, value.getAsString(GameUserColumn.PASSWORD.getName()) == null ? "" : value.getAsString(GameUserColumn.PASSWORD.getName()));
			sql.bindString(GameUserColumn.FACE_BOOK_USER.ordinal() + 1, value.getAsString(GameUserColumn.FACE_BOOK_USER.getName()) == null ? "" : value.getAsString(GameUserColumn.FACE_BOOK_USER.getName()));
			sql.bindString(GameUserColumn.FACEBOOK_ID.ordinal() + 1, value.getAsString(GameUserColumn.FACEBOOK_ID.getName()) == null ? "" : value.getAsString(GameUserColumn.FACEBOOK_ID.getName()));
			sql.bindString(GameUserColumn.COUNTRY.ordinal() + 1, value.getAsString(GameUserColumn.COUNTRY.getName()) == null ? "" : value.getAsString(GameUserColumn.COUNTRY.getName()));
			sql.bindString(GameUserColumn.EMAIL.ordinal() + 1, value.getAsString(GameUserColumn.EMAIL.getName()) == null ? "" : value.getAsString(GameUserColumn.EMAIL.getName()));
			sql.bindLong(GameUserColumn.GAMES_WON.ordinal() + 1, value.getAsLong(GameUserColumn.GAMES_WON.getName()));
			sql.bindLong(GameUserColumn.GAMES_LOST.ordinal() + 1, value.getAsLong(GameUserColumn.GAMES_LOST.getName()));
			// RANKING_NUMBER is the only bindDouble call here: ordinal 9, parameter 10. A missing
			// value throws when the null Double is unboxed.
			sql.bindDouble(GameUserColumn.RANKING_NUMBER.ordinal() + 1, value.getAsDouble(GameUserColumn.RANKING_NUMBER.getName()));
			sql.bindString(GameUserColumn.SHORT_MESSAGE.ordinal() + 1, value.getAsString(GameUserColumn.SHORT_MESSAGE.getName()) == null ? "" : value.getAsString(GameUserColumn.SHORT_MESSAGE.getName()));
			sql.bindString(GameUserColumn.URL.ordinal() + 1, value.getAsString(GameUserColumn.URL.getName()) == null ? "" : value.getAsString(GameUserColumn.URL.getName()));
			sql.bindLong(GameUserColumn.AD_FREE.ordinal() + 1, value.getAsLong(GameUserColumn.AD_FREE.getName()));
			sql.bindLong(GameUserColumn.NEW_REFERRAL.ordinal() + 1, value.getAsLong(GameUserColumn.NEW_REFERRAL.getName()));
			sql.bindLong(GameUserColumn.NEW_LEVEL.ordinal() + 1, value.getAsLong(GameUserColumn.NEW_LEVEL.getName()));
			sql.bindLong(GameUserColumn.REFERRAL_COUNT.ordinal() + 1, value.getAsLong(GameUserColumn.REFERRAL_COUNT.getName()));
			sql.bindLong(GameUserColumn.TJ_GOLD_ADDED.ordinal() + 1, value.getAsLong(GameUserColumn.TJ_GOLD_ADDED.getName()));
			sql.bindLong(GameUserColumn.BONUS_ROLLS.ordinal() + 1, value.getAsLong(GameUserColumn.BONUS_ROLLS.getName()));
			sql.bindLong(GameUserColumn.PREMIUM.ordinal() + 1, value.getAsLong(GameUserColumn.PREMIUM.getName()));
			sql.bindLong(GameUserColumn.UNLIMITED.ordinal() + 1, value.getAsLong(GameUserColumn.UNLIMITED.getName()));
			sql.bindLong(GameUserColumn.BUNNY_DICE.ordinal() + 1, value.getAsLong(GameUserColumn.BUNNY_DICE.getName()));
			sql.bindLong(GameUserColumn.SKULL_DICE.ordinal() + 1, value.getAsLong(GameUserColumn.SKULL_DICE.getName()));
			sql.bindLong(GameUserColumn.PEACE_DICE.ordinal() + 1, value.getAsLong(GameUserColumn.PEACE_DICE.getName()));
			sql.bindLong(GameUserColumn.HEARTS_DICE.ordinal() + 1, value.getAsLong(GameUserColumn.HEARTS_DICE.getName()));
			sql.bindLong(GameUserColumn.STATS.ordinal() + 1, value.getAsLong(GameUserColumn.STATS.getName()));
			sql.bindString(GameUserColumn.VERSION.ordinal() + 1, value.getAsString(GameUserColumn.VERSION.getName()) == null ? "" : value.getAsString(GameUserColumn.VERSION.getName()));
			// VERSION_RATED, ordinal 26, fills parameter 27, the last placeholder.
			sql.bindString(GameUserColumn.VERSION_RATED.ordinal() + 1, value.getAsString(GameUserColumn.VERSION_RATED.getName()) == null ? "" : value.getAsString(GameUserColumn.VERSION_RATED.getName()));

		}

		/**
		 * Applies the same rule as GameTable.onUpgrade to gameUser: an oldVersion below 1 drops
		 * and recreates the table, equal versions leave it untouched, and anything else throws.
		 */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			//Versions before 1 are not migrated: their data is discarded
			if (oldVersion < 1) {
				// Warns that all gameUser rows are about to be discarded.
				Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
				
				//Just drop the whole table, and recreate it
				database.execSQL("DROP TABLE IF EXISTS gameUser;");
				// Because DROP TABLE IF EXISTS comes first, this runs whether or not the table
				// existed, so a database at oldVersion 0 with no gameUser table is handled the
				// same way as one that has it.
				createTable(database);
			
			} else if (oldVersion == newVersion) {
				//do nothing
				
			} else {
				// Reached for any oldVersion of 1 or more that differs from newVersion, such as 1
				// to 2 or 2 to 1; the table is left unchanged when the exception is thrown.
				throw new IllegalStateException("Error upgrading the database to version " +
						newVersion);
			}
		}
	}
}
