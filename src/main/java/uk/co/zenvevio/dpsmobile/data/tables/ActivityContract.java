package uk.co.zenvevio.dpsmobile.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Contract for the activities table (rate lines a time record can be booked against). It is read
 * and written straight through SQLite, so it has no content URI.
 */
public class ActivityContract {

    // Table
    public static final String TABLE = "activities";
    // Database creation sql statement
    public static final String DATABASE_CREATE = String.format("create table %s (%s integer primary key,%s integer,%s text,%s text,%s text,%s real)",
            TABLE, Column.ID, Column.ACTIVITY_ID, Column.ACTIVITY_DES, Column.RATE_CODE, Column.RATE_GRADE, Column.RATE);

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Nothing in the code tells which versions added this table's columns, so an upgrade leaves
     * the table as it is.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public class Column {
        // The position of the activity in the downloaded list.
        public static final String ID = BaseColumns._ID;
        public static final String ACTIVITY_ID = "activity_id";
        public static final String ACTIVITY_DES = "activity_des";
        // Compared with the matter's rate category id, which is a string.
        public static final String RATE_CODE = "rate_code";
        public static final String RATE_GRADE = "rate_grade";
        public static final String RATE = "rate";
    }
}
