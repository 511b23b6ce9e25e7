/*
 * Keeps a log of visited pages in a SQLite history table and serves it through the ContentProvider
 * interface. It uses the same URI scheme as the bookmark provider: code 101 for the table and code
 * 102 for one row by numeric id, with IllegalArgumentException for anything else. Successful
 * inserts and every delete or update post a change that open query cursors pick up through their
 * authority-level notification URI. The nested DatabaseHelper creates an empty table and offers a
 * keyword search that returns at most five recent matches.
 */
package com.fast.fastest.all.video.downloader.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

public class HistoryProvider extends ContentProvider {
    public static final String logTag = HistoryProvider.class.getSimpleName();

    private static final String historyTable = "history";

    /**
     * An insert under code 101 returns this URI with the new row id appended.
     */
    public static final Uri historyUri = Uri.parse("content://com.fast.fastest.all.video.downloader.history/" +  historyTable);
    public static final Uri historyIdUri = Uri.parse("content://com.fast.fastest.all.video.downloader.history/" + historyTable + "/#");

    /**
     * Cached in onCreate; only update uses this field directly, while the other operations ask
     * dbHelper for the handle.
     */
    private SQLiteDatabase database;
    DatabaseHelper dbHelper;

    /**
     * Shared across instances; the two registrations below give code 101 for the table path and
     * code 102 for the table path plus a numeric id.
     */
    final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.fast.fastest.all.video.downloader.history", "history", 101);
        uriMatcher.addURI("com.fast.fastest.all.video.downloader.history", "history/#", 102);
    }

    @Override
    public boolean onCreate() {

        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return database != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {

            case 101:
                sqLiteQueryBuilder.setTables(historyTable);
                break;

            case 102:
                sqLiteQueryBuilder.setTables(historyTable);
                sqLiteQueryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        if (sortOrder == null || sortOrder.equals("")) {
            sortOrder = "_id";
        }

        cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Watching the authority URI, which includes its descendants, lets a change posted for any
        // single history row refresh this cursor.
        cursor.setNotificationUri(App.appContext.getContentResolver(), Uri.parse("content://com.fast.fastest.all.video.downloader.history"));

        return cursor;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {

        Uri _uri;
        long row_id;

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case 101:

                row_id = writableDatabase.insert(historyTable, null, contentValues);

                if (row_id > 0) {
                    _uri = ContentUris.withAppendedId(historyUri, row_id);
                } else {
                    _uri = null;
                }

                if (_uri != null) {
                    App.appContext.getContentResolver().notifyChange(_uri, null);
                }

                break;

            case 102:

                row_id = writableDatabase.insert(historyTable, null, contentValues);

                if (row_id > 0) {
                    _uri = ContentUris.withAppendedId(historyIdUri, row_id);
                } else {
                    _uri = null;
                }

                if (_uri != null) {
                    App.appContext.getContentResolver().notifyChange(_uri, null);
                }

                break;

            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        int rowsDeleted;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case 101:
                rowsDeleted = sqLiteDatabase.delete(historyTable, selection, selectionArgs);
                break;

            case 102:
                String id = uri.getLastPathSegment();
                rowsDeleted = sqLiteDatabase.delete(historyTable, "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);

        }

        App.appContext.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        int rowsUpdated;

        switch (uriMatcher.match(uri)) {

            case 101:
                rowsUpdated = database.update(historyTable, contentValues, selection, selectionArgs);
                break;

            case 102:
                rowsUpdated = database.update(historyTable, contentValues, "_id = " + uri.getLastPathSegment()
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("UnSupported URI. " + uri);
        }


        App.appContext.getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Open helper for history_db at version 1; the constructor opens a writable handle straight
     * away and keeps it in the database field.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int Version = 1;
        private static final String database_name = "history_db";
        public SQLiteDatabase database;
        private static DatabaseHelper instance;

        public DatabaseHelper(Context context) {
            super(context, database_name, null, Version);

            database = this.getWritableDatabase();
        }

        /**
         * Returns the cached helper, and replaces it when it is missing or its database has been
         * closed.
         */
        public static DatabaseHelper getInstance(Context context) {

            if (instance == null || instance.isDatabaseClosed()) {
                instance = new DatabaseHelper(context);
            }

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            AppConfig.logWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            String CREATE_TABLE = "CREATE TABLE" + " " + historyTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, title VARCHAR,  created_at DATETIME DEFAULT CURRENT_TIMESTAMP );";
            database.execSQL(CREATE_TABLE);
            AppConfig.logWithTag("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public synchronized void close() {

            if (database != null) {
                database.close();
            }

            super.close();
        }

        public boolean isDatabaseClosed() {
            return database == null || !database.isOpen();
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            String DROP_TABLE = "DROP TABLE IF EXISTS " + historyTable;

            database.execSQL(DROP_TABLE);
            onCreate(database);
        }

        /**
         * Wraps the keyword in % on both sides, so "vid" matches any title or url that contains
         * it. SQLite's LIKE ignores ASCII case by default. A null keyword becomes the literal
         * pattern %null%. Rows come back newest first, and column 1 (url) and column 2 (title) are
         * read by position.
         */
        public List<History> searchHistory(String keyword) {
            List<History> urls = new ArrayList<>();

            String selectQuery = "SELECT * FROM "+historyTable+" WHERE title LIKE ? OR url LIKE ?  ORDER BY  created_at DESC LIMIT 5";
            // the keyword is bound as an argument, not spliced into the SQL
            String pattern = "%" + keyword + "%";

            Cursor cursor = database.rawQuery(selectQuery, new String[]{pattern, pattern});

            // The counter stops the loop after five rows, which matches the LIMIT 5 in the query.
            int count = 0;

            if (cursor.moveToFirst()) {
                do {
                    History _history = new History();
                    _history.setUrl(cursor.getString(1));
                    _history.setTitle(cursor.getString(2));
                    _history.setIcon(R.drawable.ic_history);
                    urls.add(_history);
                    count = count + 1;
                } while (cursor.moveToNext() && count < 5);
            }
            cursor.close();

            return urls;
        }
    }

}
