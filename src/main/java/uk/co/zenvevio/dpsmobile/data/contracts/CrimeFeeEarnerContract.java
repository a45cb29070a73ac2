/*
 * Holds the CrimeFeeEarner table's name, its column names, its default sort and its creation SQL
 * as static members, with create and upgrade helpers that run that SQL.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class CrimeFeeEarnerContract {

    public static final String TABLE = "CrimeFeeEarner";
    public static final String DEFAULT_SORT = Column.ID + " ASC";

    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.ID + " INTEGER," + Column.USER_ID + " TEXT,"
                    + Column.USER_RATE + " REAL" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Databases older than version 3 do not have this table, so it is created here; from
        // version 3 on, nothing runs.
        if(oldVersion < 3){
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column{
        public static final String ID = "Id";
        public static final String USER_ID = "userId";
        public static final String USER_RATE = "userRate";
    }
}
