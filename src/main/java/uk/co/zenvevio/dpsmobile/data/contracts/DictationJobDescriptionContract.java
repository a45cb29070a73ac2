/*
 * Static schema for the DictationJobDescription table, which maps a job id to its job text, sorted
 * by that text by default, with helpers that run the creation SQL.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationJobDescriptionContract {

    public static final String TABLE = "DictationJobDescription";
    public static final String DEFAULT_SORT = Column.JOB + " ASC";

    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.JOB_ID + " TEXT,"
                    + Column.JOB + " TEXT" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Databases older than version 2 get the table here; otherwise nothing changes.
        if(oldVersion < 2){
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column{
        public static final String JOB_ID = "jobId";
        public static final String JOB = "job";
    }
}
