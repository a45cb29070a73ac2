package uk.co.zenvevio.dpsmobile.data.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the matters table, keyed by the matter reference: column names, create statement
 * and content URI.
 */
public class MatterContract {

    public static final String Authority = "uk.co.zenvevio.dpsmobile.MatterProvider";
    // Table
    public static final String TABLE = "matters";
    // Database creation sql statement
    public static final String DATABASE_CREATE = String.format("create table %s (%s text primary key,%s text,%s text,%s text,%s text,%s text,%s text,%s integer,%s real,%s real,%s integer,%s integer,%s integer," +
                    "%s integer,%s integer,%s integer,%s text,%s text,%s text,%s text,%s integer,%s text)",
            TABLE, Column.MATTER_REF, Column.CLIENT_REF, Column.MATTER_DETAILS, Column.MATTER_RATE_CAT_ID, Column.RATE_TYPE, Column.RATE_DESCRIPTION, Column.FEE_EARNER,
            Column.IS_TIME_RECORDING_ENABLED, Column.WIP_SUM, Column.WIP_LIMIT, Column.SORT_ORDER, Column.OFFLINE, Column.MODIFIED_DATE,
            Column.FILE_ID, Column.BRANCH_ID, Column.APP_ID, Column.UFN_VALUE, Column.CLIENT_NAME, Column.APP_CODE, Column.E_BILLING, Column.IS_LEGAL_AID, Column.STATUS);
    // Content URI (use the ContentResolver class to access)
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Authority + "/" + TABLE);
    /**
     * The order the matters were saved in, recent matters first.
     */
    public static final String DEFAULT_SORT = Column.SORT_ORDER + " ASC";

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
        public static final String MATTER_REF = BaseColumns._ID;
        public static final String CLIENT_REF = "client_ref";
        public static final String MATTER_DETAILS = "matter_details";
        public static final String MATTER_RATE_CAT_ID = "matter_rate_cat_id";
        public static final String RATE_TYPE = "rate_type";
        public static final String RATE_DESCRIPTION = "rate_description";
        public static final String FEE_EARNER = "fee_earner";
        // Spelled as every reader and writer spells it.
        public static final String IS_TIME_RECORDING_ENABLED = "is_time_recoding_enabled";
        public static final String WIP_SUM = "wip_sum";
        public static final String WIP_LIMIT = "wip_limit";
        public static final String SORT_ORDER = "sort_order";
        public static final String OFFLINE = "offline";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String FILE_ID = "FileID";
        public static final String BRANCH_ID = "BranchID";
        public static final String APP_ID = "AppID";
        public static final String UFN_VALUE = "UFNValue";
        public static final String CLIENT_NAME = "ClientName";
        public static final String APP_CODE = "AppCode";
        public static final String E_BILLING = "EBilling";
        public static final String IS_LEGAL_AID = "is_legal_aid";
        // The crime class status.
        public static final String STATUS = "status";
    }
}
