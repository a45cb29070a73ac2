/*
 * Reads and writes TimeRecord rows through the ContentResolver at TimeRecordContract.CONTENT_URI,
 * mapping each field to a named column. A single process-wide instance holds the application
 * context. saveJob chooses between update and insert by first querying for the record's id. Each
 * read runs a query, turns every cursor row into a TimeRecord with cursorToTimeRecordModel and
 * closes the cursor. getContentValueByTimeModel and cursorToTimeRecordModel use the same column
 * names, so a column added to one must be added to the other.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class TimeRecordDataManager {
    private Context context;
    /**
     * Created on the first getInstance call and kept afterwards. Context arguments to later calls
     * are ignored.
     */
    private static TimeRecordDataManager instance;

    private TimeRecordDataManager(Context context) {
        // Keeping the application context rather than the one passed in means the static instance
        // holds no reference to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public static TimeRecordDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeRecordDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Works as insert-or-update keyed on _id. A query returning one or more rows leads to
     * updateJob. Zero rows or a null cursor lead to insertJob. The cursor is closed before either
     * write.
     */
    void saveJob(TimeRecord job) {
        boolean jobExists = false;
        Uri uri = TimeRecordContract.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = {job.getRecordId()};
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            jobExists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (jobExists) {
            updateJob(job);
        } else {
            insertJob(job);
        }

    }

    /**
     * The record's own id is written to _id, so later lookups by getRecordId() find this row.
     */
    void insertJob(TimeRecord job) {
        ContentValues contentValues = getContentValueByTimeModel(job);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = TimeRecordContract.CONTENT_URI;


        contentResolver.insert(uri, contentValues);
    }

    /**
     * Every mapped column is rewritten from the model, including _id with its unchanged value.
     * Columns this class never writes, such as userId, are left alone.
     */
    void updateJob(TimeRecord job) {
        ContentValues contentValues = getContentValueByTimeModel(job);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = TimeRecordContract.CONTENT_URI;
        String selection = "_id=?";
        String[] selectionArgs = {job.getRecordId()};

        contentResolver.update(uri, contentValues, selection,
                selectionArgs);
    }

    private ContentValues getContentValueByTimeModel(TimeRecord job) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", job.getRecordId());
        contentValues.put("matter_ref", job.getMatterRef());
        contentValues.put("created_date", job.getCreatedDate());
        contentValues.put("modified_date", job.getModifiedDate());
        // Stored as 1 or 0. cursorToTimeRecordModel treats only 1 as pending.
        if (job.isPending()) {
            contentValues.put("pending", 1);
        } else {
            contentValues.put("pending", 0);
        }
        contentValues.put("fee_earner", job.getFeeEarner());
        contentValues.put("note", job.getNote());
        contentValues.put("selected_date", job.getSelectedDate());
        contentValues.put("activity", job.getActivity());
        contentValues.put("activity_id", job.getActivityId());
        contentValues.put("amount", job.getAmount());
        contentValues.put("duration", job.getDuration());
        contentValues.put("rate", job.getRate());
        contentValues.put("rate_description", job.getRate_description());
        contentValues.put("rate_type", job.getRate_type());
        contentValues.put("time_type_ref", job.getTime_type_ref());
        contentValues.put("longitude", job.getLongitude());
        contentValues.put("latitude", job.getLatitude());
        contentValues.put("mpu", job.getMpu());
        contentValues.put("units", job.getUnits());

        contentValues.put("type_id", job.getDiaryTypeID());

        return contentValues;
    }

    /**
     * Returns rows with no userId plus rows whose userId and userEnvironment match the current
     * user's id and environment name, newest created_date first. When nothing matches or the
     * cursor is null, it returns an empty list rather than null.
     */
    ArrayList<TimeRecord> getAllJobs() {
        ArrayList<TimeRecord> jobList = new ArrayList();

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = TimeRecordContract.CONTENT_URI;
        String selection = "userId IS NULL OR (userId=? AND userEnvironment=?)";
        String[] selectionArgs = {UserInfoManager.getInstance(context).getUser().getAzureUserId(), UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName()};

        String sortOrder = "created_date DESC";

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TimeRecord job = cursorToTimeRecordModel(cursor);
                jobList.add(job);
            }
        } else {
            Log.d("getAllJobs", "Nothing in the SQLite DB");
        }

        if (cursor != null) {
            cursor.close();
        }
        return jobList;
    }

    /**
     * Filters only on matter_ref with the same newest-first order. Unlike getAllJobs, it adds no
     * user or environment condition.
     */
    ArrayList<TimeRecord> getAllJobsOfMatter(String crimeJobRef) {
        ArrayList<TimeRecord> jobList = new ArrayList();

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = TimeRecordContract.CONTENT_URI;
        String selection = "matter_ref=?";
        String[] selectionArgs = {crimeJobRef};

        String sortOrder = "created_date DESC";

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TimeRecord job = cursorToTimeRecordModel(cursor);
                jobList.add(job);
            }
        } else {
            Log.d("getAllJobs", "Nothing in the SQLite DB");
        }

        if (cursor != null) {
            cursor.close();
        }
        return jobList;
    }

    /**
     * Takes only the first row matching the id and returns null when there is none.
     */
    TimeRecord getJobByJobId(String jobId) {
        TimeRecord record = null;
        Uri uri = TimeRecordContract.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = {jobId};
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            record = cursorToTimeRecordModel(cursor);
        } else {
            Log.d("getAllCrimeJobs", "Nothing in the SQLite DB");
        }
        if (cursor != null) {
            cursor.close();
        }
        return record;
    }

    /**
     * Reads the cursor's current row by column name, so callers must position the cursor first.
     * Longitude, latitude, mpu and units are set after construction because the constructor takes
     * no parameters for them.
     */
    private TimeRecord cursorToTimeRecordModel(Cursor cursor) {

        String jobId = cursor.getString(cursor.getColumnIndex("_id"));
        String crimeJobRef = cursor.getString(cursor.getColumnIndex("matter_ref"));
        long createdDate = cursor.getLong(cursor.getColumnIndex("created_date"));
        long modifiedDate = cursor.getLong(cursor.getColumnIndex("modified_date"));
        boolean pending = cursor.getInt(cursor.getColumnIndex("pending")) == 1 ? true : false;
        String feeEarner = cursor.getString(cursor.getColumnIndex("fee_earner"));
        String note = cursor.getString(cursor.getColumnIndex("note"));
        long selectedDate = cursor.getLong(cursor.getColumnIndex("selected_date"));
        String activity = cursor.getString(cursor.getColumnIndex("activity"));
        int activityId = cursor.getInt(cursor.getColumnIndex("activity_id"));
        double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        double rate = cursor.getDouble(cursor.getColumnIndex("rate"));
        String rateDescription = cursor.getString(cursor.getColumnIndex("rate_description"));
        String rateType = cursor.getString(cursor.getColumnIndex("rate_type"));
        String timeTypeRef = cursor.getString(cursor.getColumnIndex("time_type_ref"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        int mpu = cursor.getInt(cursor.getColumnIndex("mpu"));
        int units = cursor.getInt(cursor.getColumnIndex("units"));

        int diaryTypeId = cursor.getInt(cursor.getColumnIndex("type_id"));

        TimeRecord timeRecord = new TimeRecord(jobId, crimeJobRef, createdDate, modifiedDate, pending,
                feeEarner, note, selectedDate, activity, activityId, amount, duration, rate, rateDescription, rateType, timeTypeRef, diaryTypeId);

        timeRecord.setLongitude(longitude);
        timeRecord.setLatitude(latitude);
        timeRecord.setMpu(mpu);
        timeRecord.setUnits(units);

        return timeRecord;
    }

}
