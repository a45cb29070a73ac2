/*
 * Holds one time entry against a matter, with activity, duration, rate, units and diary type, and
 * writes it as a new row of the time_records SQLite table. The long constructor fills the core
 * values; location, mpu, units, error and view fields come from setters. save copies the persisted
 * fields into ContentValues along with the current user's id and environment from UserInfoManager.
 * The shared DbHelper and a signed-in user must be available before save runs.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Unlike the ExpenseRecord override, save here keeps the throws Exception clause, so callers that
 * hold this concrete type must handle it.
 */
public class TimeRecord implements Storable {
    private String recordId;
    private String matterRef;
    private long createdDate;
    private long modifiedDate;
    private String feeEarner;
    private String note;
    private long selectedDate;
    /**
     * activity holds a text label and activityId a number; both are saved side by side, and
     * nothing here keeps them consistent.
     */
    private String activity;
    private int activityId;
    private double amount;
    private int duration;
    private double rate;
    private String rate_description;
    private String rate_type;
    private String time_type_ref;
    private boolean pending;
    /**
     * save never writes error, viewType or viewTitle, so they live only on this object.
     */
    private String error;
    private double longitude, latitude;
    /**
     * mpu and units are not constructor arguments; they stay 0 in the saved row unless set first.
     */
    private int mpu;
    private int units;
    private int    viewType;
    private String viewTitle;

    /**
     * Persisted in the type_id column rather than a column named after the field.
     */
    private int diaryTypeID;

    /**
     * Leaves every field at its Java default for callers that fill the object through setters.
     */
    public TimeRecord() {
    }

    /**
     * Takes the values in the listed order. Runs of same-typed parameters, such as the three
     * Strings for rate description, rate type and time type ref, still compile when swapped but
     * land in the wrong columns. Longitude and latitude stay 0.0 until set.
     */
    public TimeRecord(String recordId,
                      String matterRef,
                      long createdDate,
                      long modifiedDate,
                      boolean pending,
                      String feeEarner,
                      String note,
                      long selectedDate,
                      String activity,
                      int activityId,
                      double amount,
                      int duration,
                      double rate,
                      String rate_description,
                      String rate_type,
                      String time_type_ref,
                      int diaryTypeID) {
        this.recordId = recordId;
        this.matterRef = matterRef;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.pending = pending;
        this.feeEarner = feeEarner;
        this.note = note;
        this.selectedDate = selectedDate;
        this.activity = activity;
        this.activityId = activityId;
        this.amount = amount;
        this.duration = duration;
        this.rate = rate;
        this.rate_description = rate_description;
        this.rate_type = rate_type;
        this.time_type_ref = time_type_ref;
        this.diaryTypeID = diaryTypeID;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getMatterRef() {
        return matterRef;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public String getFeeEarner() {
        return feeEarner;
    }

    public String getNote() {
        return note;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    public String getActivity() {
        return activity;
    }

    public int getActivityId() {
        return activityId;
    }

    public double getAmount() {
        return amount;
    }

    public int getDuration() {
        return duration;
    }

    public double getRate() {
        return rate;
    }

    public String getRate_description() {
        return rate_description;
    }

    public String getRate_type() {
        return rate_type;
    }

    public String getTime_type_ref() {
        return time_type_ref;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public int getMpu() {
        return mpu;
    }

    public void setMpu(int mpu) {
        this.mpu = mpu;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getDiaryTypeID() {
        return diaryTypeID;
    }

    public void setDiaryTypeID(int diaryTypeID) {
        this.diaryTypeID = diaryTypeID;
    }

    /**
     * Builds one ContentValues row keyed by time_records column names and always inserts. insert
     * reports a failed row by returning -1 rather than throwing, and save returns nothing;
     * exceptions come from opening the database or from the user lookup.
     */
    @Override
    public void save(Context context) throws Exception {
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", getRecordId());
        cv.put("matter_ref", getMatterRef());
        cv.put("created_date", getCreatedDate());
        cv.put("modified_date", getModifiedDate());
        // SQLite has no boolean column type, so pending is stored as 1 for true and 0 for false.
        cv.put("pending", pending ? 1 : 0);
        cv.put("fee_earner", getFeeEarner());
        cv.put("note", getNote());
        cv.put("selected_date", getSelectedDate());
        cv.put("activity", getActivity());
        cv.put("activity_id", getActivityId());
        cv.put("amount", getAmount());
        cv.put("duration", getDuration());
        cv.put("rate", getRate());
        // The snake_case getters write to columns of the same names.
        cv.put("rate_description", getRate_description());
        cv.put("rate_type", getRate_type());
        cv.put("time_type_ref", getTime_type_ref());
        cv.put("longitude", getLongitude());
        cv.put("latitude", getLatitude());
        cv.put("mpu", getMpu());
        cv.put("units", getUnits());
        // Tags the row with the signed-in user's id and environment name, read at save time.
        // getUser and getEnvironmentInfo must return non-null values, or these lines throw a
        // NullPointerException.
        cv.put("userId", UserInfoManager.getInstance(context).getUser().getAzureUserId());
        cv.put("userEnvironment", UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName());
        cv.put("units", getUnits());
        cv.put("type_id", getDiaryTypeID());
        db.insert("time_records", null, cv);
    }
}
