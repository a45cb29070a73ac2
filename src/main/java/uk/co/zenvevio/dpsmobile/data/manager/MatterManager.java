/*
 * Loads one matter record through the app's content resolver and turns the first row returned into
 * a Matter object. A lazily created singleton holds the application context. getMatter uses that
 * context to get the database helper and to query the matter content URI. It then reads each
 * column by name and builds the Matter from the core values, applying the remaining columns
 * through setters. It returns null for a null reference or when the query yields no rows.
 */
package uk.co.zenvevio.dpsmobile.data.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.data.tables.MatterContract;

public class MatterManager {

    /**
     * Always an application context, because getInstance converts whatever it receives with
     * getApplicationContext before storing it here.
     */
    private Context context;

    /**
     * Created on the first getInstance call and reused afterwards, so the context passed by any
     * later caller is ignored.
     */
    private static MatterManager instance;

    private static final String TAG = "MatterManager";

    private MatterManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared instance. Only the first caller's context is kept, and it is reduced to
     * its application context.
     */
    public static MatterManager getInstance(Context context) {
        if (instance == null) {
            instance = new MatterManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Gets the database through the DbHelper singleton bound to the stored context.
     */
    private SQLiteDatabase getWritableDatabase() {
        DbHelper mDbHelper = DbHelper.getInstance(context);

        return mDbHelper.getReadableDatabase();
    }

    /**
     * A null reference skips the query entirely and returns null. Otherwise text columns that are
     * SQL NULL become null and the three integer ids become 0, so an absent id reads the same as a
     * stored 0.
     */
    public Matter getMatter(String matterReference) {
        SQLiteDatabase db = getWritableDatabase();

        Matter matter = null;
        Cursor cursor;

        if (matterReference != null) {
            String[] selectionArgs = { matterReference};
            // The matter reference is the only selection argument. A null projection asks for all
            // columns and a null sort order leaves row order to the provider.
            cursor = context.getContentResolver().query(MatterContract.CONTENT_URI, null, "MATTER_REF", selectionArgs, null);
            // Only the first row is mapped; any further rows are ignored, and an empty result
            // leaves matter as null.
            if (cursor.moveToFirst()) { // data?
                // get matter table values
                int index = cursor.getColumnIndex("matter_details");
                String matterDetails = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("matter_rate_cat_id");
                String matterRateCategoryId = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("rate_type");
                String rateType = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("rate_description");
                String rateDescription = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("fee_earner");
                String feeEarner = !cursor.isNull(index) ? cursor.getString(index) : null;

                // The flag is stored as an integer. Exactly 1 maps to true, and any other value,
                // such as 0 or 2, maps to false.
                boolean timeRecodingEnabled = cursor.getInt(cursor.getColumnIndex("is_time_recoding_enabled")) == 1;

                // Unlike the text and id columns, the two money values are read without an isNull
                // check.
                double wipSum = cursor.getDouble(cursor.getColumnIndex("wip_sum"));
                double wipLimit = cursor.getDouble(cursor.getColumnIndex("wip_limit"));

                index = cursor.getColumnIndex("BranchID");
                int branchId = !cursor.isNull(index) ? cursor.getInt(index) : 0;

                index = cursor.getColumnIndex("FileID");
                int fileId = !cursor.isNull(index) ? cursor.getInt(index) : 0;

                index = cursor.getColumnIndex("AppID");
                int applicationId = !cursor.isNull(index) ? cursor.getInt(index) : 0;

                index = cursor.getColumnIndex("UFNValue");
                String ufnValue = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("ClientName");
                String clientName = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("AppCode");
                String appCode = !cursor.isNull(index) ? cursor.getString(index) : null;

                index = cursor.getColumnIndex("EBilling");
                String eBilling = !cursor.isNull(index) ? cursor.getString(index) : null;

                // The second constructor argument is always an empty string here. Columns the
                // constructor does not take are applied through setters immediately after it.
                matter = new Matter(matterReference, "", matterDetails, matterRateCategoryId, rateType, rateDescription, feeEarner, timeRecodingEnabled, wipSum, wipLimit);
                matter.setFileId(fileId);
                matter.setAppId(applicationId);
                matter.setBranchId(branchId);
                matter.setUfnValue(ufnValue);
                matter.setClientName(clientName);
                matter.setAppCode(appCode);
                matter.seteBilling(eBilling);

            }

            // Runs whether or not a row was found, so the cursor is closed on the empty path as
            // well.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null) {
                db.isOpen();
            }
        }


        return matter;
    }

}
