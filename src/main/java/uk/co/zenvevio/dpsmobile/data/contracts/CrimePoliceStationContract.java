/*
 * Static schema for the CrimePoliceStation table: its name, two text columns, a default sort by
 * code, and the SQL that creates it.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class CrimePoliceStationContract {
    public static final String TABLE = "CrimePoliceStation";
    public static final String DEFAULT_SORT = Column.CODE + " ASC";

    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.CODE + " TEXT," + Column.NAME + " TEXT" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Databases older than version 3 get the table here; version 3 and later are left as they
        // are.
        if(oldVersion < 3){
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column{
        /**
         * The code is stored under "_id", the column name Android's CursorAdapter looks for.
         */
        public static final String CODE = "_id";
        public static final String NAME = "Name";
    }
}
