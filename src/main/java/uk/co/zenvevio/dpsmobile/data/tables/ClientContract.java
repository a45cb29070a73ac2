package uk.co.zenvevio.dpsmobile.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Contract for the clients table, keyed by the client reference. It is read and written straight
 * through SQLite, so it has no content URI.
 */
public class ClientContract {

    // Table
    public static final String TABLE = "clients";
    // Database creation sql statement
    public static final String DATABASE_CREATE = String.format("create table %s (%s text primary key,%s text,%s text,%s text,%s text,%s text,%s integer,%s real,%s integer,%s integer,%s integer)",
            TABLE, Column.CLIENT_REF, Column.CLIENT_NAME, Column.CLIENT_COMPANY_NAME, Column.CLIENT_EMAIL, Column.CLIENT_POST_CODE, Column.CLIENT_TELEPHONE,
            Column.CLIENT_ON_HOLD, Column.UNPAID_BILL, Column.OFFLINE, Column.SORT_ORDER, Column.MODIFIED_DATE);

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
        public static final String CLIENT_REF = BaseColumns._ID;
        public static final String CLIENT_NAME = "client_name";
        public static final String CLIENT_COMPANY_NAME = "client_company_name";
        public static final String CLIENT_EMAIL = "client_email";
        public static final String CLIENT_POST_CODE = "client_post_code";
        public static final String CLIENT_TELEPHONE = "client_telephone";
        public static final String CLIENT_ON_HOLD = "client_on_hold";
        public static final String UNPAID_BILL = "unpaid_bill";
        public static final String OFFLINE = "offline";
        public static final String SORT_ORDER = "sort_order";
        public static final String MODIFIED_DATE = "modified_date";
    }
}
