/*
 * Static schema for the DictationGroup table: a group id, a name and an integer type per row,
 * sorted by group id by default, plus helpers that run the creation SQL.
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationGroupContract {

    public static final String TABLE = "DictationGroup";
    public static final String DEFAULT_SORT = Column.GROUP_ID + " ASC";

    public static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE + " (" + Column.GROUP_ID + " TEXT,"
                    + Column.NAME + " TEXT," + Column.TYPE + " INTEGER" + ")";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // The table is created when upgrading from below version 2; newer databases already have
        // it.
        if(oldVersion < 2){
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column{
        public static final String GROUP_ID = "groupId";
        public static final String NAME = "name";
        public static final String TYPE = "type";
    }
}
