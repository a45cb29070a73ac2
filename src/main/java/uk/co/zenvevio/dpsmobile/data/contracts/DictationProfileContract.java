/*
 * Holds the SQLite schema for dictation profile rows: the table name, the column names in Column,
 * the CREATE statement built from them, and a default sort. A database helper calls onCreate for a
 * fresh database and onUpgrade when the version rises, and both run the same CREATE statement.
 * Readers such as DictationJobDataManager query by the same Column strings, so renaming a constant
 * changes the SQL and those queries together.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationProfileContract {
    public static final String TABLE = "DictationProfile";
    /**
     * Orders rows by dateDue ascending, so the profile due earliest comes first.
     */
    public static final String DEFAULT_SORT = Column.DATE_DUE + " ASC";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.DICTATION_PROFILE_ID + " TEXT PRIMARY KEY," +
            Column.DICTATION_JOB_ID + " TEXT," +
            Column.MATTER_REF + " TEXT," +
            Column.URGENT_LEVEL + " INTEGER," +
            Column.TYPIST + " INTEGER," +
            Column.SEND_DATE + " INTEGER," +
            Column.IS_DPS_TASK + " INTEGER," +
            Column.NOTE_FOR_DPS_TASK + " TEXT," +
            Column.DPS_TASK_FOR_USER + " TEXT," +
            Column.DPS_TASK_DUE_DATE + " INTEGER," +
            Column.JOB_NAME + " TEXT," +
            Column.IS_PRIVATE_JOB + " INTEGER," +
            Column.JOB_PASSWORD + " TEXT," +
            Column.JOB_DESCRIPTION + " TEXT," +
            Column.GROUP + " INTEGER," +
            Column.DATE_DUE + " INTEGER)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Creates the table only when the old version is below 2; upgrades starting at 2 or later
     * leave the table untouched, so a new column would need its own version branch.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion < 2) {
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column {
        /**
         * The id column is named _id, the name Android's cursor adapters expect for a row id.
         */
        public static final String DICTATION_PROFILE_ID = "_id";
        public static final String DICTATION_JOB_ID = "dictationJobId";
        public static final String MATTER_REF = "matterRef";
        public static final String URGENT_LEVEL = "urgentLevel";
        public static final String TYPIST = "typist";
        public static final String SEND_DATE = "sentDate";
        public static final String IS_DPS_TASK = "isDPSTask";
        public static final String NOTE_FOR_DPS_TASK = "noteForDPSTask";
        public static final String DPS_TASK_FOR_USER = "dpsTaskForUser";
        public static final String DPS_TASK_DUE_DATE = "dpsTaskDueDate";
        public static final String JOB_NAME = "jobName";
        public static final String IS_PRIVATE_JOB = "isPrivateJob";
        public static final String JOB_PASSWORD = "jobPassword";
        public static final String JOB_DESCRIPTION = "jobDescription";
        public static final String GROUP = "profileGroup";
        public static final String DATE_DUE = "dateDue";
    }
}
