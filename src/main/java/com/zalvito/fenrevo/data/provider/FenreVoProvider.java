/*
 * Exposes two SQLite tables, gameUser and game, through Android's ContentProvider interface. Every
 * entry point first maps the URI to a UriType via matchUri, which supplies the table name and MIME
 * type, then gets the shared, lazily opened database from getDatabase. For item URIs such as
 * game/5, buildIdSelection and prependArg turn the id into a leading "_id = ?" clause, while
 * collection URIs pass the caller's selection straight through. Writes then notify observers on
 * the same URI, and bulk inserts and batches run inside one transaction.
 */
package com.zalvito.fenrevo.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public final class FenreVoProvider extends ContentProvider {

    private static final String TAG = FenreVoProvider.class.getSimpleName();
    private static final Uri integrityCheckUri = Uri.parse("content://com.zalvito.fenrevo.data.provider.FenreVoProvider/integrityCheck");
    /**
     * Codes are each UriType's ordinal and are added by the enum constructors. This field must be
     * set before the static block below runs, which its earlier position in the class ensures.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * A single connection reused by every operation, opened on first use by getDatabase and
     * guarded by that method's lock.
     */
    private SQLiteDatabase database;

    static {
        // Initializing the enum registers its paths with the matcher
        UriType.values();
    }

    @Override
    public boolean onCreate() {
        // Opens nothing here; the database is created on first access through getDatabase.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Gives a dir MIME type for collection URIs and an item type for id URIs; unknown URIs
        // throw rather than return null.
        return matchUri(uri).getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final UriType uriType = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());

        Cursor cursor = null;
        switch (uriType) {
            case GAME_USER_ID:
            case GAME_ID:
            	// For game/5 the path segments are [game, 5], so segment 1 is the row id as a
            	// string.
            	final String id = uri.getPathSegments().get(1);
                // With selection "userID = ?" and args ["42"], this queries "_id = ? AND (userID =
                // ?)" with ["5", "42"], so the id binds to the first placeholder.
                cursor = db.query(uriType.getTableName(), projection, buildIdSelection(selection),
                        prependArg(id, selectionArgs), null, null, sortOrder);
                break;
            case GAME_USER:
            case GAME:
            	cursor = db.query(uriType.getTableName(), projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
        }

        // Registers the cursor for change notifications, so it is re-queried when insert, update
        // or delete notify this URI; skipped when the provider is a temporary instance.
        if (cursor != null && !isTemporary()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final UriType uriType = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());

        Uri insertedItemUri;
        switch (uriType) {
            case GAME_USER:
            case GAME:
            	long id = db.insert(uriType.getTableName(), "foo", values);
                // SQLiteDatabase.insert returns -1 on failure, which is reported as a null URI. On
                // success the new row id is appended, so game becomes game/7.
                insertedItemUri = (id == -1) ? null : ContentUris.withAppendedId(uri, id);
                break;
            // Item URIs cannot be inserted into; only the two collection types are accepted.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when the insert failed and null is returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return insertedItemUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] allValues) {
        final UriType uriType = matchUri(uri);
        final Context context = getContext();
        final SQLiteDatabase db = getDatabase(context);

        int numberInserted;
        // All rows go in one transaction. If any execute throws, endTransaction runs without
        // setTransactionSuccessful, every row from this call is rolled back, and the exception
        // propagates before any notification.
        db.beginTransaction();
        try {
            switch (uriType) {
                case GAME_USER:
                {
                	// The statement is compiled once and rebound for each row, so the SQL is not
                	// parsed again for every ContentValues.
                	SQLiteStatement insertStmt = db
                            .compileStatement(FenreVoContract.GameUserTable.buildInsertStatement());
                    for (ContentValues cv : allValues) {
                        FenreVoContract.GameUserTable.bindValues(insertStmt, cv);
                        insertStmt.execute();
                        // Clearing the bindings stops a value bound for one row from carrying into
                        // the next row when its ContentValues omit that column.
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();
                    db.setTransactionSuccessful();
                    // Counts every supplied ContentValues, since reaching this line means each
                    // execute completed.
                    numberInserted = allValues.length;
                    break;
                }
                case GAME:
                {
                	SQLiteStatement insertStmt = db
                            .compileStatement(FenreVoContract.GameTable.buildInsertStatement());
                    for (ContentValues cv : allValues) {
                        FenreVoContract.GameTable.bindValues(insertStmt, cv);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();
                    db.setTransactionSuccessful();
                    numberInserted = allValues.length;
                    break;
                }
                default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            db.endTransaction();
        }

        // Notifies once for the whole call rather than once per row.
        context.getContentResolver().notifyChange(uri, null);
        return numberInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final UriType uriType = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());

        int affectedRows = -1;
        switch (uriType) {
            case GAME_USER_ID:
            case GAME_ID:
            {
            	// As in query, the path id becomes the first bind argument ahead of the caller's
            	// own arguments.
            	final String id = uri.getPathSegments().get(1);
                affectedRows = db.delete(uriType.getTableName(), buildIdSelection(selection),
                        prependArg(id, selectionArgs));
                break;
            }
            case GAME_USER:
            case GAME:
            	affectedRows = db.delete(uriType.getTableName(), selection, selectionArgs);
                break;
        }

        // The notification is sent even when no rows matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriType uriType = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());

        int affectedRows = -1;
        switch (uriType) {
            case GAME_USER_ID:
            case GAME_ID:
            {
            	final String id = uri.getPathSegments().get(1);
                affectedRows = db.update(uriType.getTableName(), values, buildIdSelection(selection),
                        prependArg(id, selectionArgs));
                break;

            }
            case GAME_USER:
            case GAME:
            	affectedRows = db.update(uriType.getTableName(), values, selection, selectionArgs);
                break;
        }

        // Observers hear about the update whatever the row count.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    /**
     * Applies each ContentProviderOperation object and returns array of results.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final Context context = getContext();

        final SQLiteDatabase db = getDatabase(context);
        // Operations call back into insert, update or delete, which reach this same database
        // through getDatabase and so run inside this transaction.
        db.beginTransaction();
        ContentProviderResult[] results;
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results lets an operation use back-references to ids or counts produced
                // by earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
                // If another thread is waiting for the database, this commits the work so far and
                // starts a new transaction. A later failure then rolls back only the operations
                // after the last yield, not the whole batch.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Returns an instance of the database. This needs to be thread safe!
     */
    synchronized public SQLiteDatabase getDatabase(Context context) {
        // Reopens when the cached connection has been closed, not only on the first call.
        if (database == null || !database.isOpen()) {
        	// The helper creates the tables the first time FenreVoProvider.db is opened and runs
        	// upgrades when its version number rises.
        	final DatabaseHelper openHelper = new DatabaseHelper(context, "FenreVoProvider.db");
            database = openHelper.getWritableDatabase();
            if (database != null) {
                database.setLockingEnabled(true);
            }
        }
        return database;
    }

    /**
     * Prepends the first argument to the beginning of selectionArgs.
     */
    private String[] prependArg(String arg, String[] selectionArgs) {
        // A null selectionArgs gives just [id]; ["42"] becomes [id, "42"].
        if (selectionArgs == null) {
            return new String[] { arg };
        } else {
            String[] newSelectionArgs = new String[selectionArgs.length + 1];
            newSelectionArgs[0] = arg;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
            return newSelectionArgs;
        }
    }

    private static UriType matchUri(Uri uri) {
        final int code = uriMatcher.match(uri);
        if (code >= 0) {
            // The code is a constant's ordinal, so indexing the enum constants maps it back.
            // UriMatcher.NO_MATCH is -1 and falls to the exception, so unknown URIs never reach
            // the switch statements.
            return UriType.class.getEnumConstants()[code];
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Builds a selection on the row id, combined with the given selection if any.
     */
    private String buildIdSelection(String selection) {
        StringBuilder queryBuilder = new StringBuilder(256);
        queryBuilder.append(BaseColumns._ID);
        queryBuilder.append(" = ?");
        if (selection != null) {
            // The parentheses keep an OR in the caller's selection from loosening the id test: "a
            // = 1 OR b = 2" becomes "_id = ? AND (a = 1 OR b = 2)".
            queryBuilder.append(" AND (").append(selection).append(')');
        }
        return queryBuilder.toString();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name) {
            // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing
            // database files.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Creating FenreVoProvider database");
            FenreVoContract.GameUserTable.createTable(db);
            FenreVoContract.GameTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table decides for itself how to move from oldVersion to newVersion.
            FenreVoContract.GameUserTable.onUpgrade(db, oldVersion, newVersion);
            FenreVoContract.GameTable.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * Each constant pairs a URI path with its table and MIME type. The # in a path matches a
     * numeric segment, so gameUser/12 maps to GAME_USER_ID while gameUser/abc matches nothing.
     */
    private enum UriType {
    	GAME_USER("gameUser", "gameUser",
                "vnd.android.cursor.dir/fenrevo-gameuser"),
        /**
         * Item and collection constants share a table name and differ only in how the id is
         * applied and in their MIME type.
         */
        GAME_USER_ID("gameUser/#", "gameUser",
                "vnd.android.cursor.item/fenrevo-gameuser"),
    	GAME("game", "game",
                "vnd.android.cursor.dir/fenrevo-game"),
        GAME_ID("game/#", "game",
                "vnd.android.cursor.item/fenrevo-game");

        UriType(String path, String table, String mimeType) {
            this.tableName = table;
            this.mimeType = mimeType;
            // Registering with ordinal() ties the matcher code to the constant's position, which
            // matchUri relies on when it indexes getEnumConstants.
            uriMatcher.addURI("com.zalvito.fenrevo.data.provider.FenreVoProvider", path, this.ordinal());
        }

        private String tableName;
        private String mimeType;

        String getTableName() {
            return tableName;
        }

        String getMimeType() {
            return mimeType;
        }
    }
}
