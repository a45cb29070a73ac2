/*
 * Defines a two-column SQLite table of secretary ids and names, with a CREATE statement that
 * onCreate runs on a fresh database and onUpgrade runs only when upgrading from a version below 2.
 * Rows sort by id ascending, and the id is TEXT, so "10" sorts before "9".
 */
package uk.co.zenvevio.dpsmobile.data.contracts;

import android.database.sqlite.SQLiteDatabase;

public class DictationSecretaryContract {
    public static final String TABLE = "DictationSecretary";
    public static final String DEFAULT_SORT = Column.SECRETARY_ID + " ASC";
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE +
            " (" + Column.SECRETARY_ID + " TEXT," +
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
        public static final String SECRETARY_ID = "secretaryId";
        public static final String NAME = "name";
    }
}
