/*
 * Describes the SQLite table of recording tracks. Each row is tied to a container by containerId
 * and carries its source file name, place in the sequence, start position and length.
 * AudioContainerDAO reads these columns to rebuild a container's tracks, and treats a stored
 * length below zero as not set.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class RecordingTrackContract {

    public static final String TABLE = "RecordingTrack";
    /**
     * MIME type for a set of track rows, in the vnd.android.cursor.dir form that a content
     * provider reports for multi-row results.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/tracks";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.TRACK_ID + " TEXT," +
            Column.CONTAINER_ID+ " TEXT," +
            Column.SOURCE_FILE_NAME + " TEXT," +
            Column.SEQUENCE + " INTEGER," +
            Column.START_POSITION + " INTEGER," +
            Column.LENGTH + " INTEGER)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column {
        public static final String TRACK_ID = "trackId";
        public static final String CONTAINER_ID = "containerId";
        public static final String SOURCE_FILE_NAME = "sourceFileName";
        public static final String SEQUENCE = "sequence";
        public static final String START_POSITION = "startPosition";
        public static final String LENGTH = "length";
    }
}
