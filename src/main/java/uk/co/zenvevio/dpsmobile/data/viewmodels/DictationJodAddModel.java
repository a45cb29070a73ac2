/*
 * Holds the data of a dictation job being added and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the seventeen fields in one fixed
 * order, so a field added to one must be added at the same position in the other. getMatter and
 * getClient look up one row by key in the local SQLite database obtained through DbHelper and
 * build a Matter or Client from it, returning null when the key is null or no row matches.
 */
package uk.co.zenvevio.dpsmobile.data.viewmodels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.models.Client;
import uk.co.zenvevio.dpsmobile.data.models.Matter;

public class DictationJodAddModel implements Parcelable {
    private String matterRef;
    private String id;
    private String dictationJobId;
    private int urgentLevel;
    /**
     * Both public constructors start this at -1 instead of Java's default 0; the parcel path
     * restores whatever value was written, so -1 also survives a round trip.
     */
    private int typist;
    /**
     * Null is allowed here and for the other two Date fields; writeToParcel encodes null as -1L.
     */
    private Date sentDate;
    private boolean isDPSTask;
    private String noteForDPSTask;
    private String dpsTaskForUser;
    private Date dpsTaskDueDate;
    private String jobName;
    private String jobNamePrefix;
    private boolean isPrivateJob;
    private String jobPassword;
    private String jobDescription;
    private int group;
    private Date dateDue;

    /**
     * Every field except typist keeps its Java default: null references, 0 for ints and false for
     * booleans.
     */
    public DictationJodAddModel() {
        this.typist = -1;
    }

    /**
     * Same starting state as the no-argument constructor, with matterRef preset from the argument.
     */
    public DictationJodAddModel(Context context, String matterRef) {
        this.typist = -1;
        this.matterRef = matterRef;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; Parcel has no field names, so a
     * mismatch shifts every later value into the wrong field.
     */
    protected DictationJodAddModel(Parcel in) {
        matterRef = in.readString();
        id = in.readString();
        dictationJobId = in.readString();
        urgentLevel = in.readInt();
        typist = in.readInt();
        long tmpSentDate = in.readLong();
        // A stored -1 becomes null; for example, a null sentDate is written as -1L and read back
        // as null, while a date at epoch millisecond 1000 is written as 1000 and rebuilt as new
        // Date(1000).
        sentDate = tmpSentDate == -1 ? null : new Date(tmpSentDate);
        // Booleans travel as a single byte; any non-zero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        isDPSTask = in.readByte() != 0;
        noteForDPSTask = in.readString();
        dpsTaskForUser = in.readString();
        long tmpDpsTaskDueDate = in.readLong();
        dpsTaskDueDate = tmpDpsTaskDueDate == -1 ? null : new Date(tmpDpsTaskDueDate);
        jobName = in.readString();
        jobNamePrefix = in.readString();
        isPrivateJob = in.readByte() != 0;
        jobPassword = in.readString();
        jobDescription = in.readString();
        group = in.readInt();
        long tmpDate = in.readLong();
        dateDue = tmpDate  == -1 ? null : new Date(tmpDate);
    }

    /**
     * Android uses this to rebuild instances and arrays when the object is unparcelled, for
     * example from an Intent extra or saved state.
     */
    public static final Creator<DictationJodAddModel> CREATOR = new Creator<DictationJodAddModel>() {
        @Override
        public DictationJodAddModel createFromParcel(Parcel in) {
            return new DictationJodAddModel(in);
        }

        @Override
        public DictationJodAddModel[] newArray(int size) {
            return new DictationJodAddModel[size];
        }
    };

    public Date getDateDue() {
        return dateDue;
    }

    public void setDateDue(Date dateDue) {
        this.dateDue = dateDue;
    }

    public String getMatterRef() {
        return matterRef;
    }

    public void setMatterRef(String matterRef) {
        this.matterRef = matterRef;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDictationJobId() {
        return dictationJobId;
    }

    public void setDictationJobId(String dictationJobId) {
        this.dictationJobId = dictationJobId;
    }

    public int getUrgentLevel() {
        return urgentLevel;
    }

    public void setUrgentLevel(int urgentLevel) {
        this.urgentLevel = urgentLevel;
    }

    public int getTypist() {
        return typist;
    }

    public void setTypist(int typist) {
        this.typist = typist;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public boolean isDPSTask() {
        return isDPSTask;
    }

    public void setDPSTask(boolean DPSTask) {
        isDPSTask = DPSTask;
    }

    public String getNoteForDPSTask() {
        return noteForDPSTask;
    }

    public void setNoteForDPSTask(String noteForDPSTask) {
        this.noteForDPSTask = noteForDPSTask;
    }

    public String getDpsTaskForUser() {
        return dpsTaskForUser;
    }

    public void setDpsTaskForUser(String dpsTaskForUser) {
        this.dpsTaskForUser = dpsTaskForUser;
    }

    public Date getDpsTaskDueDate() {
        return dpsTaskDueDate;
    }

    public void setDpsTaskDueDate(Date dpsTaskDueDate) {
        this.dpsTaskDueDate = dpsTaskDueDate;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobNamePrefix() {
        return jobNamePrefix;
    }

    public void setJobNamePrefix(String jobNamePrefix) {
        this.jobNamePrefix = jobNamePrefix;
    }

    public boolean isPrivateJob() {
        return isPrivateJob;
    }

    public void setPrivateJob(boolean privateJob) {
        isPrivateJob = privateJob;
    }

    public String getJobPassword() {
        return jobPassword;
    }

    public void setJobPassword(String jobPassword) {
        this.jobPassword = jobPassword;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Shared by getMatter and getClient to obtain the database from DbHelper.getInstance; both
     * pass the application context.
     */
    private SQLiteDatabase getWritableDatabase(Context context) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        return dbHelper.getReadableDatabase();
    }

    /**
     * Queries the matters table by MATTER_REF and uses only the first matching row; the matterRef
     * argument is used rather than the field of the same name.
     */
    public Matter getMatter(Context context, String matterRef) {
        SQLiteDatabase database = getWritableDatabase(context.getApplicationContext());

        Matter result = null;
        String clientName = null;
        String details = null;
        String matterRateCatId = null;
        String rateType = null;
        String rateDesc = null;
        String feeEarner = null;
        // A null key skips the query entirely, so the method returns null without touching the
        // cursor.
        if (matterRef != null) {
            Cursor cursor = database.query("matters", null, "MATTER_REF=?", new String[]{matterRef}, null, null, null);
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("client_ref");
                // Each text column is read only when non-null, so a NULL column leaves the
                // matching local as null rather than an empty string.
                if (!cursor.isNull(colIndex)) clientName = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("matter_details");
                if (!cursor.isNull(colIndex)) details = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("matter_rate_cat_id");
                if (!cursor.isNull(colIndex)) matterRateCatId = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("rate_type");
                if (!cursor.isNull(colIndex)) rateType = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("rate_description");
                if (!cursor.isNull(colIndex)) rateDesc = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("fee_earner");
                if (!cursor.isNull(colIndex)) feeEarner = cursor.getString(colIndex);
                // The flag column counts as enabled only when it equals exactly 1; 0 or any other
                // number gives false. wip_sum and wip_limit are read as doubles without a null
                // check.
                result = new Matter(matterRef, clientName, details, matterRateCatId, rateType, rateDesc, feeEarner,
                        cursor.getInt(cursor.getColumnIndex("is_time_recoding_enabled")) == 1,
                        cursor.getDouble(cursor.getColumnIndex("wip_sum")),
                        cursor.getDouble(cursor.getColumnIndex("wip_limit")));
            }
            // Runs whether or not a row was found, so the cursor is closed on both the hit and the
            // miss path.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    /**
     * Same pattern as getMatter, but keyed on the clients table's _id column with the clientRef
     * argument.
     */
    public Client getClient(Context context, String clientRef) {
        SQLiteDatabase database = getWritableDatabase(context.getApplicationContext());

        Client result = null;
        String clientName = null;
        String clientCompanyName = null;
        String clientEmail = null;
        String clientPostCode = null;
        String clientTelephone = null;
        if (clientRef != null) {
            // The key is passed as a bound argument to the ? placeholder rather than concatenated
            // into the selection string.
            Cursor cursor = database.query("clients", null, "_id=?", new String[]{clientRef}, null, null, null);
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("client_name");
                if (!cursor.isNull(colIndex)) clientName = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("client_company_name");
                if (!cursor.isNull(colIndex)) clientCompanyName = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("client_email");
                if (!cursor.isNull(colIndex)) clientEmail = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("client_post_code");
                if (!cursor.isNull(colIndex)) clientPostCode = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("client_telephone");
                if (!cursor.isNull(colIndex)) clientTelephone = cursor.getString(colIndex);
                // client_on_hold counts as on hold only when it equals 1; unpaid_bill is read as a
                // double without a null check.
                result = new Client(clientRef, clientName, clientCompanyName, clientEmail, clientPostCode, clientTelephone,
                        cursor.getInt(cursor.getColumnIndex("client_on_hold")) == 1,
                        cursor.getDouble(cursor.getColumnIndex("unpaid_bill")));
            }
            // Closed after the lookup whether or not a row matched, mirroring getMatter.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in the Parcel constructor: three
        // strings, two ints, a date, a flag, two strings, a date, two strings, a flag, two
        // strings, an int, a date.
        dest.writeString(matterRef);
        dest.writeString(id);
        dest.writeString(dictationJobId);
        dest.writeInt(urgentLevel);
        dest.writeInt(typist);
        // Writes epoch milliseconds, or -1L when the date is null, so the reader can tell the two
        // cases apart.
        dest.writeLong(sentDate != null ? sentDate.getTime() : -1L);
        // Writes 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isDPSTask ? 1 : 0));
        dest.writeString(noteForDPSTask);
        dest.writeString(dpsTaskForUser);
        dest.writeLong(dpsTaskDueDate != null ? dpsTaskDueDate.getTime() : -1L);
        dest.writeString(jobName);
        dest.writeString(jobNamePrefix);
        dest.writeByte((byte) (isPrivateJob ? 1 : 0));
        dest.writeString(jobPassword);
        dest.writeString(jobDescription);
        dest.writeInt(group);
        dest.writeLong(dateDue != null ? dateDue.getTime() : -1L);
    }
}
