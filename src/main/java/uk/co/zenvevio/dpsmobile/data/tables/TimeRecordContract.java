/*
 * Defines the SQLite table, content URI and column names for locally stored time records, and
 * creates or migrates that table. onCreate builds the whole current table in one statement.
 * onUpgrade only adds the columns that later schema versions introduced, so a new column has to
 * appear in both places. Every name the SQL uses comes from the nested Column constants, and the
 * primary key is the BaseColumns "_id" column, stored as text.
 */
package uk.co.zenvevio.dpsmobile.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class TimeRecordContract {

    public static final String Authority = "uk.co.zenvevio.dpsmobile.TimeRecordProvider";
    // Query match
    public static final int TIME_RECORD_DIR = 1;
    // MIME type of the directory
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/timeRecords";
    // Table
    public static final String TABLE = "time_records";
    // Database creation sql statement
    public static final String DATABASE_CREATE = String.format("create table %s (%s text primary key,%s text,%s  text,%s integer,%s integer,%s integer,%s text,%s text,%s integer,%s text,%s text,%s integer,%s real,%s integer,%s real,%s text,%s text,%s text,%s real,%s real,%s integer,%s integer,%s text,%s text,%s integer," +
                    "FOREIGN KEY(%s) REFERENCES %s(%s))",
            TABLE, Column.RECORD_ID, Column.CLIENT_REF, Column.MATTER_REF, Column.CREATED_DATE, Column.MODIFIED_DATE, Column.PENDING, Column.FEE_EARNER, Column.NOTE, Column.SELECTED_DATE, Column.ERROR,
            Column.ACTIVITY, Column.ACTIVITY_ID, Column.AMOUNT, Column.DURATION, Column.RATE, Column.RATE_DESCRIPTION, Column.RATE_TYPE, Column.TIME_TYPE_REF, Column.LATITUDE, Column.LONGITUDE, Column.MPU, Column.UNITS, Column.USER_ID, Column.USER_ENVIRONMENT, Column.DIARY_TYPE_ID,
            Column.MATTER_REF  , "matters" , "_id");
    // Content URI (use the ContentResolver class to access)
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Authority + "/" + TABLE);
    /**
     * Newest records first; created_date is an integer column, so the sort is numeric and
     * descending.
     */
    public static final String DEFAULT_SORT = Column.CREATED_DATE + " DESC";

    /**
     * Each %s in DATABASE_CREATE is filled by position: the table name, then each column in the
     * order its type appears, then the foreign key's column, table and target. Adding a column
     * means adding both a "%s type" to the pattern and its argument at the same position. The
     * foreign key links matter_ref to _id in the matters table.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The guards are cumulative, not exclusive. A database at version 1 runs every block, one at
     * version 7 runs only the blocks for 10 and 11, and one already at 11 or later runs none. Each
     * block should only add columns, using the types that DATABASE_CREATE gives them, so migrated
     * and freshly created tables end up alike.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.LONGITUDE + " " + "real" + ";");
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.LATITUDE + " " + "real" + ";");
        }

        if (oldVersion < 6) {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.MPU + " " + "integer" + ";");
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.UNITS + " " + "integer" + ";");
        }

        if (oldVersion < 10) {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.USER_ID + " " + "text" + ";");
            // SQLite treats the COLUMN keyword as optional, so this line performs the same kind of
            // add as the others.
            database.execSQL("ALTER TABLE " + TABLE + " ADD " + Column.USER_ENVIRONMENT + " " + "TEXT");
        }

        if (oldVersion < 11) {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.DIARY_TYPE_ID + " " + "integer" + ";");
        }
    }

    /**
     * Column names shared by DATABASE_CREATE, onUpgrade and DEFAULT_SORT.
     */
    public class Column {
        public static final String RECORD_ID = BaseColumns._ID;
        public static final String CLIENT_REF = "client_ref";
        public static final String MATTER_REF = "matter_ref";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String PENDING = "pending";
        public static final String ERROR = "error";
        public static final String FEE_EARNER = "fee_earner";
        public static final String SELECTED_DATE = "selected_date";
        public static final String NOTE = "note";
        public static final String ACTIVITY = "activity";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String AMOUNT = "amount";
        public static final String DURATION = "duration";
        public static final String RATE = "rate";
        public static final String RATE_DESCRIPTION = "rate_description";
        public static final String RATE_TYPE = "rate_type";
        public static final String TIME_TYPE_REF = "time_type_ref";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String MPU = "mpu";
        public static final String UNITS = "units";
        public static final String USER_ID = "userId";
        public static final String USER_ENVIRONMENT = "userEnvironment";
        public static final String DIARY_TYPE_ID = "type_id";
    }
}
