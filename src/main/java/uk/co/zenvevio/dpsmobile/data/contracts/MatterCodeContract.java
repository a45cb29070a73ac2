/*
 * Defines a one-column SQLite table of matter codes, sorted ascending as text. onUpgrade creates
 * it only when the old version is below 4, a later threshold than the version 2 used by the other
 * contracts here.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class MatterCodeContract {
    public static final String TABLE = "MatterCode";
    public static final String DEFAULT_SORT = Column.CODE + " ASC";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.CODE + " TEXT)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion < 4) {
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column {
        public static final String CODE = "code";
    }
}
