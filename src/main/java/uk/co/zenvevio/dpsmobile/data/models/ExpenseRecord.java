/*
 * Holds one expense entry against a matter reference and writes it as a new row of the
 * expense_records SQLite table. A caller builds it with the long constructor and may then set
 * location, error and view fields through setters. Calling save with a Context gets the shared
 * DbHelper and reads the current user from UserInfoManager, so both must be ready before save
 * runs.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Implements Storable, so code that holds only the interface can persist an expense without
 * knowing its table or columns.
 */
public class ExpenseRecord implements Storable {
    private String recordId;
    private String matterRef;
    private long createdDate;
    private long modifiedDate;
    private String feeEarner;
    private String note;
    private double amount;
    private boolean vatEnabled;
    private boolean pending;
    private double vatPercentage;
    /**
     * save never writes error, so it stays on this object only.
     */
    private String error;
    private double longitude, latitude;

    /**
     * save does not write viewType or viewTitle either; they exist only on the in-memory object
     * for whatever code sets them.
     */
    private int    viewType;
    private String viewTitle;

    /**
     * Leaves every field at its Java default: null strings, zero amounts and dates, false flags.
     */
    public ExpenseRecord() {
    }

    /**
     * Fills the core fields only; longitude and latitude stay 0.0, and error and the view fields
     * stay unset, until their setters are called.
     */
    public ExpenseRecord(String recordId,
                         String matterRef,
                         long createdDate,
                         long modifiedDate,
                         boolean pending,
                         String feeEarner,
                         String note,
                         long selectedDate,
                         double amount,
                         boolean vatEnabled,
                         double vatPercentage) {
        this.recordId = recordId;
        this.matterRef = matterRef;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.pending = pending;
        this.feeEarner = feeEarner;
        this.note = note;
        // selectedDate is declared lower in the class, which Java allows for an instance field
        // assigned here.
        this.selectedDate = selectedDate;
        this.amount = amount;
        this.vatEnabled = vatEnabled;
        this.vatPercentage = vatPercentage;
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

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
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

    public double getAmount() {
        return amount;
    }

    public boolean isVatEnabled() {
        return vatEnabled;
    }

    public double getVatPercentage() {
        return vatPercentage;
    }

    /**
     * An ordinary instance field despite its position, set by the long constructor and read by
     * getSelectedDate and save.
     */
    private long selectedDate;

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

    /**
     * Maps each persisted field to a column and always inserts, never updates.
     * SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and save
     * returns nothing.
     */
    @Override
    public void save(Context context)  {
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", getRecordId());
        cv.put("matter_ref", getMatterRef());
        cv.put("created_date", getCreatedDate());
        cv.put("modified_date", getModifiedDate());
        // SQLite has no boolean column type, so flags are stored as 1 for true and 0 for false;
        // vat_enabled below follows the same rule.
        cv.put("pending", pending ? 1 : 0);
        cv.put("fee_earner", getFeeEarner());
        cv.put("note", getNote());
        cv.put("selected_date", getSelectedDate());
        cv.put("amount", getAmount());
        cv.put("vat_enabled", vatEnabled ? 1 : 0);
        cv.put("vat_percentage", getVatPercentage());
        cv.put("longitude", getLongitude());
        cv.put("latitude", getLatitude());
        // Tags the row with the signed-in user's id and environment name, read at the moment of
        // saving. getUser and getEnvironmentInfo must return non-null values, or these lines throw
        // a NullPointerException.
        cv.put("userId", UserInfoManager.getInstance(context).getUser().getAzureUserId());
        cv.put("userEnvironment", UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getName());
        db.insert("expense_records", null, cv);
    }
}
