/*
 * Defines the expense_records schema in SQLite and the URI that ExpenseRecordProvider serves it
 * at. onCreate builds the current schema in one statement, and onUpgrade adds the columns that
 * older databases lack. The two must stay in step: a new column goes into DATABASE_CREATE and also
 * into an onUpgrade step guarded by the version that added it.
 */
package uk.co.zenvevio.dpsmobile.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the expense_records table: column names, create statement, content URI and upgrades
 * for older schemas.
 */
public class ExpenseRecordContract {

    /**
     * ExpenseRecordProvider registers its URI under this value, so CONTENT_URI below is the one
     * URI that provider accepts.
     */
    public static final String Authority = "uk.co.zenvevio.dpsmobile.ExpenseRecordProvider";
    // Table
    public static final String TABLE = "expense_records";
    // Database creation sql statement
    public static final String DATABASE_CREATE = String.format("create table %s (%s text primary key,%s text,%s integer,%s integer,%s integer,%s text,%s text,%s integer,%s real,%s integer,%s real,%s real,%s real,%s text,%s text,%s text)",
            TABLE, Column.RECORD_ID, Column.MATTER_REF, Column.CREATED_DATE, Column.MODIFIED_DATE, Column.PENDING, Column.FEE_EARNER, Column.NOTE, Column.SELECTED_DATE,
            Column.AMOUNT, Column.VAT_ENABLED, Column.VAT_PERCENTAGE, Column.LONGITUDE, Column.LATITUDE, Column.USER_ID, Column.USER_ENVIRONMENT, Column.ERROR);
    // Content URI (use the ContentResolver class to access)
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Authority + "/" + TABLE);
    /**
     * Newest records first.
     */
    public static final String DEFAULT_SORT = Column.CREATED_DATE + " DESC";

    /**
     * Creates all sixteen columns at once, including the ones that onUpgrade adds, so the ALTER
     * steps must not then run on the same table.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Location and the owning user came to expense records in the same versions as to time
     * records.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // These checks are separate ifs, not else-ifs, so a database several versions behind runs
        // every step it missed: from version 1 both blocks run, from 5 only the second runs, and
        // from 10 on neither runs.
        if (oldVersion < 2) {
            // In SQLite, ADD COLUMN leaves the existing rows null in the new column.
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.LONGITUDE + " " + "real" + ";");
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.LATITUDE + " " + "real" + ";");
        }

        if (oldVersion < 10) {
            // These two names are camel case, unlike the table's other columns, and readers must
            // use the same spelling.
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.USER_ID + " " + "text" + ";");
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Column.USER_ENVIRONMENT + " " + "text" + ";");
        }
    }

    public class Column {
        public static final String RECORD_ID = BaseColumns._ID;
        public static final String MATTER_REF = "matter_ref";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String PENDING = "pending";
        public static final String ERROR = "error";
        public static final String FEE_EARNER = "fee_earner";
        public static final String SELECTED_DATE = "selected_date";
        public static final String NOTE = "note";
        public static final String AMOUNT = "amount";
        public static final String VAT_ENABLED = "vat_enabled";
        public static final String VAT_PERCENTAGE = "vat_percentage";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String USER_ID = "userId";
        public static final String USER_ENVIRONMENT = "userEnvironment";
    }
}
