package uk.co.zenvevio.dpsmobile.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import uk.co.zenvevio.dpsmobile.data.DbHelper;

/**
 * Serves one table of the app's database at content://authority/table. A query selection that is
 * one of the provider's keywords (for example "PENDING") is replaced by its SQL, and the caller's
 * selection arguments fill its placeholders. Any other selection is used as given.
 */
abstract class TableProvider extends ContentProvider {

    private static final int DIR = 1;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<String, String> keywords = new HashMap<>();
    private final String table;
    private final String defaultSort;
    private final String contentTypeDir;

    TableProvider(String authority, String table, String defaultSort, String contentTypeDir) {
        this.table = table;
        this.defaultSort = defaultSort;
        this.contentTypeDir = contentTypeDir;
        uriMatcher.addURI(authority, table, DIR);
    }

    TableProvider(String authority, String table, String defaultSort) {
        this(authority, table, defaultSort, "vnd.android.cursor.dir/" + authority + "/" + table);
    }

    /**
     * Makes a query with this selection run the given SQL instead.
     */
    void keyword(String keyword, String sql) {
        keywords.put(keyword, sql);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A null sort order falls back to the table's default order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        if (selection != null && keywords.containsKey(selection)) {
            selection = keywords.get(selection);
        }
        return getDatabase().query(table, projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : defaultSort);
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return contentTypeDir;
    }

    /**
     * Returns null when SQLite rejects the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long rowId = getDatabase().insert(table, null, values);
        return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        return getDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        return getDatabase().delete(table, selection, selectionArgs);
    }

    private void checkUri(Uri uri) {
        if (uriMatcher.match(uri) != DIR) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private SQLiteDatabase getDatabase() {
        return DbHelper.getInstance(getContext()).getWritableDatabase();
    }
}
