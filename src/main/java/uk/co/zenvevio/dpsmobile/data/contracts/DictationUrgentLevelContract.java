/*
 * Defines a two-column SQLite table of urgent levels, id and name, both TEXT. onCreate builds it
 * on a fresh database, and onUpgrade builds it only from a version below 2. DEFAULT_SORT orders by
 * the text id, so "10" sorts before "2".
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationUrgentLevelContract {
    public static final String TABLE = "DictationUrgentLevel";
    public static final String DEFAULT_SORT = Column.LEVEL_ID + " ASC";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.LEVEL_ID + " TEXT," +
            Column.NAME + " TEXT)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion < 2) {
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static class Column {
        public static final String LEVEL_ID = "levelId";
        public static final String NAME = "name";
    }
}
