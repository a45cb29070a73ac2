/*
 * Static schema for the DictationDPSTaskUser table, which pairs a name with a user id, with
 * helpers that run its creation SQL.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationDPSTaskUserContract {

    public static final String TABLE = "DictationDPSTaskUser";
    public static final String DEFAULT_SORT = Column.USER_ID + " ASC";

    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.NAME + " TEXT,"
                    + Column.USER_ID + " TEXT" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Databases older than version 2 get the table here; at version 2 or later it is left
        // untouched.
        if(oldVersion < 2){
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column{
        public static final String NAME = "name";
        public static final String USER_ID = "userId";
    }
}
