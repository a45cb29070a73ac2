/*
 * Stores and reads expense records through the content resolver at
 * ExpenseRecordContract.CONTENT_URI, using a single shared instance bound to the application
 * context. saveJob chooses between insertJob and updateJob by first querying for a row with the
 * record's id. Both write paths map a model to columns with getContentValueByExpenseModel, and the
 * read methods map rows back with cursorToExpenseRecordModel, so the two must stay in step on
 * column names and encodings.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class ExpenseRecordDataManager {
    /**
     * Created on the first getInstance call and reused afterwards; later calls ignore their
     * context argument.
     */
    private static ExpenseRecordDataManager instance;
    private Context context;

    private ExpenseRecordDataManager(Context context) {
        // Keeps the application context, so the shared instance holds no reference to the activity
        // or other component passed in.
        this.context = context.getApplicationContext();
    }

    public static ExpenseRecordDataManager getInstance(Context context) {
        if (instance == null)
            instance = new ExpenseRecordDataManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Works as an upsert: an existing row with the same _id is updated, otherwise a new row is
     * inserted. This costs two resolver calls.
     */
    void saveJob(ExpenseRecord jobModel) {
        Cursor cursor = context.getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "_id=?", new String[]{jobModel.getRecordId()}, null);
        // A null cursor is treated as no existing row, which leads to an insert.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        if (exists) {
            updateJob(jobModel);
        } else {
            insertJob(jobModel);
        }
    }

    void insertJob(ExpenseRecord jobModel) {
        ContentValues values = getContentValueByExpenseModel(jobModel);
        context.getContentResolver().insert(ExpenseRecordContract.CONTENT_URI, values);
    }

    void updateJob(ExpenseRecord jobModel) {
        ContentValues values = getContentValueByExpenseModel(jobModel);
        context.getContentResolver().update(ExpenseRecordContract.CONTENT_URI, values, "_id=?", new String[]{jobModel.getRecordId()});
    }

    /**
     * Maps model fields to column names, including _id, so an update writes back the same id it
     * matched on.
     */
    private ContentValues getContentValueByExpenseModel(ExpenseRecord jobModel) {
        ContentValues values = new ContentValues();
        values.put("_id", jobModel.getRecordId());
        values.put("matter_ref", jobModel.getMatterRef());

        values.put("created_date", jobModel.getCreatedDate());
        values.put("modified_date", jobModel.getModifiedDate());

        // Booleans are stored as 1 or 0, and cursorToExpenseRecordModel reads them back as true
        // only for 1.
        if(jobModel.isPending()){
            values.put("pending", 1);
        }else{
            values.put("pending", 0);
        }

        values.put("fee_earner", jobModel.getFeeEarner());
        values.put("note", jobModel.getNote());
        values.put("selected_date", jobModel.getSelectedDate());
        values.put("amount", jobModel.getAmount());

        if (jobModel.isVatEnabled()) {
            values.put("vat_enabled", 1);
        } else {
            values.put("vat_enabled", 0);
        }
        values.put("vat_percentage", jobModel.getVatPercentage());

        values.put("longitude", jobModel.getLongitude());
        values.put("latitude", jobModel.getLatitude());

        return values;
    }

    /**
     * Returns rows with no userId plus rows tagged with the current user's id and environment
     * name, newest created_date first. The list is empty when nothing matches or the cursor is
     * null.
     */
    ArrayList<ExpenseRecord> getAllJobs() {
        ArrayList<ExpenseRecord> jobModelArrayList = new ArrayList<>();
        String[] whereArgs = new String[2];
        whereArgs[0] = UserInfoManager.getInstance(context).getUser().getAzureUserId();
        whereArgs[1] = UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName();
        Cursor cursor = context.getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "userId IS NULL OR (userId=? AND userEnvironment=?)", whereArgs, "created_date DESC");
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ExpenseRecord model = cursorToExpenseRecordModel(cursor);
                jobModelArrayList.add(model);

            }
        } else {
            Log.d("getAllJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return jobModelArrayList;
    }

    ArrayList<ExpenseRecord> getAllJobsOfMatter(String matterRef) {
        ArrayList<ExpenseRecord> jobModelArrayList = new ArrayList<>();
        // This query has no user or environment filter, so it returns every row with that
        // matter_ref.
        Cursor cursor = context.getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "matter_ref=?", new String[]{matterRef}, "created_date DESC");
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ExpenseRecord jobModel = cursorToExpenseRecordModel(cursor);
                jobModelArrayList.add(jobModel);
            }
        } else {
            Log.d("getAllJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return jobModelArrayList;
    }

    /**
     * Returns null when no row has that id, and the first row if several match.
     */
    ExpenseRecord getJobByJobId(String jobId) {
        ExpenseRecord expenseRecord = null;
        String[] whereArgs = new String[1];
        whereArgs[0] = jobId;
        Cursor cursor = context.getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "_id=?", whereArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            expenseRecord = cursorToExpenseRecordModel(cursor);
        } else {
            Log.d("getAllCrimeJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) cursor.close();
        return expenseRecord;
    }

    /**
     * Reads each column by name; longitude and latitude are not constructor parameters, so they
     * are set after construction.
     */
    private ExpenseRecord cursorToExpenseRecordModel(Cursor cursor) {
        String expenseRecord_id = cursor.getString(cursor.getColumnIndex("_id"));
        String matter_ref = cursor.getString(cursor.getColumnIndex("matter_ref"));
        long created_date = cursor.getLong(cursor.getColumnIndex("created_date"));
        long modified_date = cursor.getLong(cursor.getColumnIndex("modified_date"));
        boolean pending = cursor.getInt(cursor.getColumnIndex("pending")) == 1;
        String fee_earner = cursor.getString(cursor.getColumnIndex("fee_earner"));
        String note = cursor.getString(cursor.getColumnIndex("note"));
        long selected_date = cursor.getLong(cursor.getColumnIndex("selected_date"));
        double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        boolean vat_enabled = cursor.getInt(cursor.getColumnIndex("vat_enabled")) == 1;
        double vat_percentage = cursor.getDouble(cursor.getColumnIndex("vat_percentage"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));

        // Arguments are positional and must follow the ExpenseRecord constructor's order.
        ExpenseRecord model = new ExpenseRecord(expenseRecord_id,matter_ref, created_date, modified_date, pending,fee_earner,note,selected_date, amount, vat_enabled, vat_percentage);
        model.setLongitude(longitude);
        model.setLatitude(latitude);
        return model;
    }
}
