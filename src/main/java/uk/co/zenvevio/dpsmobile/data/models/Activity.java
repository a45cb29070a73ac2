/*
 * Immutable value for one activity: an id, rate code, rate grade, description and numeric rate. It
 * implements Parcelable so instances can be passed in a Parcel. writeToParcel writes an int, three
 * strings and a double, and the Parcel constructor must read them back in that same order. If the
 * two orders differ, values land in the wrong fields.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Activity implements Parcelable {

    private final int activityID;
    private final String rateCode;
    private final String rateGrade;
    private final String activityDes;
    private final double rate;

    public Activity(int activityID, String rateCode, String rateGrade, String activityDes, double rate) {
        this.activityID = activityID;
        this.rateCode = rateCode;
        this.rateGrade = rateGrade;
        this.activityDes = activityDes;
        this.rate = rate;
    }

    public int getActivityID() {
        return activityID;
    }

    public String getRateCode() {
        return rateCode;
    }

    public String getRateGrade() {
        return rateGrade;
    }

    public String getActivityDes() {
        return activityDes;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(activityID);
        parcel.writeString(rateCode);
        parcel.writeString(rateGrade);
        parcel.writeString(activityDes);
        parcel.writeDouble(rate);
    }

    /**
     * Mirrors writeToParcel field for field, so adding a field means changing both methods
     * together in the same position.
     */
    public Activity(Parcel parcel) {
        activityID = parcel.readInt();
        rateCode = parcel.readString();
        rateGrade = parcel.readString();
        activityDes = parcel.readString();
        rate = parcel.readDouble();
    }

    /**
     * Used by the platform to rebuild single Activity objects and arrays of them from a Parcel.
     */
    public static final Creator CREATOR = new Creator()  {
        @Override
        public Activity createFromParcel(Parcel parcel) {
            return new Activity(parcel);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };
}
