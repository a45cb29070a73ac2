/*
 * Describes the SQLite table behind recording containers: one row per container, linked to a
 * dictation job by its UUID and carrying the audio format (sample rate, channel count, encoding)
 * as integers. AudioContainerDAO reads these rows by JOB_UUID, then fetches the container's tracks
 * from the track table by CONTAINER_ID. onUpgrade creates the table only from a version below 2.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class RecordingContainerContract {
    public static final String TABLE = "RecordingContainer";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.CONTAINER_ID + " TEXT," +
            Column.JOB_UUID + " TEXT," +
            Column.CONTAINER_PATH + " TEXT," +
            Column.SAMPLE_RATE + " INTEGER," +
            Column.NO_OF_CHANNELS + " INTEGER," +
            Column.ENCODING + " INTEGER)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column {
        public static final String CONTAINER_ID = "containerId";
        public static final String JOB_UUID = "dictationJobUUID";
        public static final String CONTAINER_PATH = "containerPath";
        public static final String SAMPLE_RATE = "sampleRate";
        public static final String NO_OF_CHANNELS = "numberOfChannels";
        public static final String ENCODING = "encoding";
    }
}
