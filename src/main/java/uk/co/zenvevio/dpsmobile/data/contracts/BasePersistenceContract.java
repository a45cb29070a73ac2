/*
 * Builds the content URIs and MIME type strings for one table from its name, and declares the
 * create and upgrade hooks that a subclass for that table supplies. A subclass passes its table
 * name to the constructor, and every URI and type field is derived there once.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.content.ContentUris;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class BasePersistenceContract {
    public static final String CONTENT_SCHEME = "content://";
    public static final String CONTENT_AUTHORITY = "uk.co.zenvevio.dpsmobile";
    protected static final Uri BASE_CONTENT_URI = Uri.parse(CONTENT_SCHEME + CONTENT_AUTHORITY);
    public static final String SEPARATOR = "/";
    public final String TABLE_NAME;
    public final Uri CONTENT_URI;
    public final String CONTENT_TYPE;
    public final String CONTENT_ITEM_TYPE;

    protected BasePersistenceContract(String tableName){
        TABLE_NAME = tableName;
        CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(tableName).build();
        // For table "DictationJob":
        // vnd.android.cursor.dir/uk.co.zenvevio.dpsmobile/DictationJob.
        CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + SEPARATOR + tableName;
        CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + SEPARATOR + tableName;
    }

    /**
     * Appends one path segment to the table URI; for example, "SORTED_LIST" gives
     * .../DictationJob/SORTED_LIST.
     */
    public Uri getContentUriWith(String path){
        return CONTENT_URI.buildUpon()
                .appendPath(path)
                .build();
    }
    /**
     * Appends the id as a final segment; for example, 42 gives .../DictationJob/42.
     */
    public Uri getContentUriWith(long id){
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public abstract void onCreate(SQLiteDatabase database);
    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
