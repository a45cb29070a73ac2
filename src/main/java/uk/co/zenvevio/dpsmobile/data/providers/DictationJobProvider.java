/*
 * Serves the dictation job table of the DbHelper database, with uriMatcher sending each URI to
 * list, sorted-list or single-job handling. On the list URI a query may name a stored condition by
 * keyword instead of SQL, while the caller still supplies its arguments in order. The sorted list
 * runs two queries with the caller's selection ANDed in and merges them, so pending rows come
 * before finished ones. Inserts, updates and deletes are accepted only on the list URI.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.contracts.BasePersistenceContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;

/**
 * Dictation jobs at the URIs of DictationJobContract:
 * .../DictationJob (keyword queries PROFILE, UPLOAD and CONVERT, inserts, updates, deletes),
 * .../DictationJob/SORTED_LIST (pending jobs newest first, then finished jobs by completion time)
 * and .../DictationJob/uuid (one job).
 */
public class DictationJobProvider extends ContentProvider {

    /**
     * Codes returned by uriMatcher; any URI not registered below matches UriMatcher.NO_MATCH and
     * reaches the default branches.
     */
    private static final int JOBS = 1;
    private static final int SORTED_LIST = 2;
    private static final int JOB = 3;

    // Jobs at a stage with the given success flag.
    private static final String STAGE = DictationJobContract.Column.JOB_STAGE + " = ? AND "
            + DictationJobContract.Column.JOB_STAGE_SUCCESS + " = ?";
    // Jobs whose previous step succeeded or whose own step has not yet, below the retry limit.
    private static final String NEXT_STAGE = "((" + STAGE + ") OR (" + STAGE + ")) AND "
            + DictationJobContract.Column.RETRY_COUNT + " < ?";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // All three patterns use the shared contract authority, not one of this class.
        String authority = BasePersistenceContract.CONTENT_AUTHORITY;
        uriMatcher.addURI(authority, DictationJobContract.TABLE, JOBS);
        // Before the "*" pattern, which would also match it.
        uriMatcher.addURI(authority, DictationJobContract.TABLE + "/SORTED_LIST", SORTED_LIST);
        // "*" matches a single path segment, which the JOB query takes as the job UUID.
        uriMatcher.addURI(authority, DictationJobContract.TABLE + "/*", JOB);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; each call fetches the database through getDatabase.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        switch (uriMatcher.match(uri)) {
            case JOBS:
                // A keyword replaces the selection but not selectionArgs. PROFILE needs two
                // arguments (stage, success flag); UPLOAD or CONVERT need five (two stage and flag
                // pairs, then the retry limit). Any other selection goes to SQLite as written.
                if ("PROFILE".equals(selection)) {
                    selection = STAGE;
                } else if ("UPLOAD".equals(selection) || "CONVERT".equals(selection)) {
                    selection = NEXT_STAGE;
                }
                return db.query(DictationJobContract.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            case SORTED_LIST:
                // A job is finished once its conversion succeeded; every other job is pending.
                String convert = Integer.toString(DictationEnum.JobStage.CONVERT.getValue());
                String success = Integer.toString(DictationEnum.JobStageSuccess.TRUE.getValue());
                // IS NOT, unlike !=, counts a null stage or success flag as different, so such
                // rows are listed as pending instead of dropping out of both queries. The caller's
                // arguments come first because and() puts the caller's selection first.
                Cursor pending = db.query(DictationJobContract.TABLE, projection,
                        and(selection, DictationJobContract.Column.JOB_STAGE + " IS NOT ? OR "
                                + DictationJobContract.Column.JOB_STAGE_SUCCESS + " IS NOT ?"),
                        append(selectionArgs, convert, success), null, null, DictationJobContract.DEFAULT_SORT_PENDING);
                // STAGE with the same two arguments matches exactly the rows the pending query
                // excludes: stage CONVERT with success TRUE.
                Cursor finished = db.query(DictationJobContract.TABLE, projection,
                        and(selection, STAGE), append(selectionArgs, convert, success), null, null,
                        DictationJobContract.DEFAULT_SORT_UPLOADED);
                // Pending rows are read first, then finished ones, each in its own contract sort;
                // the caller's sortOrder is not used for this URI.
                return new MergeCursor(new Cursor[]{pending, finished});
            case JOB:
                // The caller's selection and arguments are replaced by the UUID match.
                return db.query(DictationJobContract.TABLE, projection, DictationJobContract.Column.UUID + " = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case JOBS:
            case SORTED_LIST:
                // The list and the sorted list both report the directory type; a single job
                // reports the item type.
                return DictationJobContract.getInstance().CONTENT_TYPE;
            case JOB:
                return DictationJobContract.getInstance().CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Returns null when SQLite rejects the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A job URI or the sorted-list URI throws here.
        checkJobsUri(uri);
        long rowId = getDatabase().insert(DictationJobContract.TABLE, null, values);
        // -1 is how SQLiteDatabase.insert reports a rejected row.
        if (rowId == -1) {
            return null;
        }
        // The stored UUID is the one given, so the item URI is built from it without a query.
        String uuid = values.getAsString(DictationJobContract.Column.UUID);
        // Without a UUID in values, the row id is appended instead, e.g. .../DictationJob/7.
        return uuid != null ? Uri.withAppendedPath(uri, uuid) : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkJobsUri(uri);
        // The selection is passed through as given: keywords such as PROFILE are translated only
        // in query.
        return getDatabase().update(DictationJobContract.TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkJobsUri(uri);
        // A null selection deletes every row in the table.
        return getDatabase().delete(DictationJobContract.TABLE, selection, selectionArgs);
    }

    private void checkJobsUri(Uri uri) {
        if (uriMatcher.match(uri) != JOBS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * For example, ("A = ? OR B = ?", "C = ?") gives "(A = ? OR B = ?) AND (C = ?)"; the brackets
     * stop the caller's OR binding to the added condition. A null or empty selection returns the
     * condition alone.
     */
    private static String and(String selection, String condition) {
        if (selection == null || selection.isEmpty()) {
            return condition;
        }
        return "(" + selection + ") AND (" + condition + ")";
    }

    /**
     * For example, {"x"} with "3", "1" gives {"x", "3", "1"}; null args returns the extra
     * arguments as they are.
     */
    private static String[] append(String[] args, String... more) {
        if (args == null) {
            return more;
        }
        String[] all = Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return all;
    }

    private SQLiteDatabase getDatabase() {
        // Every query and write takes the writable database from DbHelper.getInstance for the
        // provider's context.
        return DbHelper.getInstance(getContext()).getWritableDatabase();
    }
}
