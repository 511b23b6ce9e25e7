/*
 * Stores bookmarks in a SQLite table and serves them through the Android ContentProvider
 * interface, addressed either as the whole table or as one row by numeric id. A static UriMatcher
 * turns those two URI shapes into codes 101 and 102. Each of query, insert, delete and update
 * switches on that code and throws IllegalArgumentException for any other URI. Successful inserts
 * and every delete or update post a change to the ContentResolver, and query cursors watch the
 * provider's authority so they learn of those changes. The nested DatabaseHelper creates and seeds
 * the table on first open, and can also read all bookmarks directly without going through the
 * provider.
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
import android.text.TextUtils;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

public class BookmarkProvider extends ContentProvider {

    public static final String logTag = BookmarkProvider.class.getSimpleName();
    private static final String bookmarkTable = "bookmark";
    /**
     * Table URI; an insert under code 101 returns this URI with the new row id added as a final
     * path segment, so row 10 yields a URI ending in bookmark/10.
     */
    public static final Uri bookmarkUri = Uri.parse("content://com.fast.fastest.all.video.downloader.bookmark/bookmark");
    /**
     * Insert under code 102 appends the new row id to this URI to form its result.
     */
    public static final Uri bookmarkIdUri = Uri.parse("content://com.fast.fastest.all.video.downloader.bookmark/bookmark/#");

    /**
     * Built in onCreate; query, insert and delete ask it for the writable database on each call.
     */
    DatabaseHelper dbHelper;
    /**
     * Writable handle cached in onCreate; update runs against this field rather than asking
     * dbHelper.
     */
    private SQLiteDatabase database;

    /**
     * Shared by every instance of the provider; a URI that is not registered matches as NO_MATCH
     * (-1) and falls to each method's default branch.
     */
    final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 101 is the whole table and code 102 is a single row, where '#' matches one numeric
        // path segment such as bookmark/7.
        uriMatcher.addURI("com.fast.fastest.all.video.downloader.bookmark", "bookmark", 101);
        uriMatcher.addURI("com.fast.fastest.all.video.downloader.bookmark", "bookmark/#", 102);
    }

    @Override
    public boolean onCreate() {

        AppConfig.logWithTag(logTag, "Entering in onCreate Method Provider. ");

        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        if (database != null) {
            AppConfig.logWithTag(logTag, "Returning true " + database);
            return true;
        }

        AppConfig.logWithTag(logTag, "Returning false ");

        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        AppConfig.logWithTag(logTag, "Entering in Query Method. ");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 101:
                sqLiteQueryBuilder.setTables(bookmarkTable);
                break;
            case 102:
                sqLiteQueryBuilder.setTables(bookmarkTable);
                sqLiteQueryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // A null or empty sort order falls back to ascending _id, so rows come back in id order.
        if (sortOrder == null || sortOrder.equals("")) {
            sortOrder = "_id";
        }

        AppConfig.logWithTag(logTag, "Querying cursor..");


        cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        AppConfig.logWithTag("useAuthorityUri ", " true");
        // Cursor.setNotificationUri observes descendants as well, so a change posted for
        // bookmark/5 or for the table URI marks this cursor as stale.
        cursor.setNotificationUri(App.appContext.getContentResolver(), Uri.parse("content://com.fast.fastest.all.video.downloader.bookmark"));

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {

        AppConfig.logWithTag(logTag, "Entering in insert method. ");
        Uri _uri;
        long row_id;

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();


        switch (uriMatcher.match(uri)) {
            case 101:
                row_id = writableDatabase.insert(bookmarkTable, null, contentValues);

                if (row_id > 0) {
                    _uri = ContentUris.withAppendedId(bookmarkUri, row_id);
                } else {
                    _uri = null;
                }

                if (_uri != null) {
                    App.appContext.getContentResolver().notifyChange(_uri, null);
                }

                break;

            case 102:
                row_id = writableDatabase.insert(bookmarkTable, null, contentValues);

                if (row_id > 0) {
                    _uri = ContentUris.withAppendedId(bookmarkIdUri, row_id);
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

        AppConfig.logWithTag(logTag, "Entering in delete method. ");

        int rowsDeleted;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case 101:
                rowsDeleted = sqLiteDatabase.delete(bookmarkTable, selection, selectionArgs);
                break;

            case 102:
                String id = uri.getLastPathSegment();
                rowsDeleted = sqLiteDatabase.delete(bookmarkTable, "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);

        }

        App.appContext.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        AppConfig.logWithTag(logTag, "Entering in update method. ");

        int rowsUpdated;
        switch (uriMatcher.match(uri)) {

            case 101:
                rowsUpdated = database.update(bookmarkTable, contentValues, selection, selectionArgs);
                break;

            case 102:
                rowsUpdated = database.update(bookmarkTable, contentValues, "_id = " + uri.getLastPathSegment()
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
     * Open helper for bookmark_db at version 1; the constructor opens a writable database at once,
     * so a fresh install runs onCreate while the helper is being built.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int Version = 1;
        private static final String database_name = "bookmark_db";
        /**
         * Handle opened by the constructor; isDatabaseClosed, close and getBookmarks all work
         * through it.
         */
        public SQLiteDatabase database;
        /**
         * Cached helper that getInstance hands out until its database has been closed.
         */
        private static DatabaseHelper instance;

        public DatabaseHelper(Context context) {
            super(context, database_name, null, Version);

            database = this.getWritableDatabase();
        }

        /**
         * Builds a new helper when none exists yet or the cached one reports a closed database, so
         * callers always receive one with an open handle.
         */
        public static DatabaseHelper getInstance(Context context) {

            if (instance == null || instance.isDatabaseClosed()) {
                instance = new DatabaseHelper(context);
            }

            return instance;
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
        public void onCreate(SQLiteDatabase database) {
            AppConfig.logWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            String CREATE_TABLE = "CREATE TABLE bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, title VARCHAR,  created_at DATETIME DEFAULT CURRENT_TIMESTAMP );";
            database.execSQL(CREATE_TABLE);


            database.execSQL("insert into bookmark(_id,url,title) values(1,'https://www.google.com','Google')");
            database.execSQL("insert into bookmark(_id,url,title) values(2,'https://www.facebook.com/','Facebook')");
            database.execSQL("insert into bookmark(_id,url,title) values(3,'https://www.instagram.com/','Instagram')");
            database.execSQL("insert into bookmark(_id,url,title) values(4,'https://www.dailymotion.com/','Dailymotion')");
            database.execSQL("insert into bookmark(_id,url,title) values(5,'https://vimeo.com/','Vimeo')");
            database.execSQL("insert into bookmark(_id,url,title) values(6,'http://www.metacafe.com/','Metacafe')");
            database.execSQL("insert into bookmark(_id,url,title) values(7,'https://liveleak.com/','Liveleak')");
            database.execSQL("insert into bookmark(_id,url,title) values(8,'https://www.funnyordie.com/','Funny Or die')");
            database.execSQL("insert into bookmark(_id,url,title) values(9,'http://www.vuclip.com/','VUClip')");

            AppConfig.logWithTag("DatabaseHelper: ", "Table Created..");

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            String DROP_TABLE = "DROP TABLE IF EXISTS " + bookmarkTable;

            database.execSQL(DROP_TABLE);
            onCreate(database);
        }

        /**
         * Reads every row newest first by created_at and copies columns 1 and 2, which are url and
         * title in the CREATE TABLE order, into History objects with the bookmark icon. Because
         * SELECT * is read by position, a change to the column order breaks this mapping. An empty
         * table gives an empty list.
         */
        public List<History> getBookmarks() {

            List<History> urls = new ArrayList<>();

            String selectQuery = "SELECT * FROM "+bookmarkTable+" ORDER BY  created_at DESC ";

            Cursor cursor = this.database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    History _history = new History();
                    _history.setUrl(cursor.getString(1));
                    _history.setTitle(cursor.getString(2));
                    _history.setIcon(R.drawable.ic_bookmark);
                    urls.add(_history);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return urls;
        }
    }

}
