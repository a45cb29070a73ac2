/*
 * Holds one recorded crime-time line, made up of a name, an optional time and three doubles for
 * rate, value and amount, and lets it pass between components as a Parcelable. Each overloaded
 * constructor fills a different subset of fields and leaves the rest at 0 or null. writeToParcel
 * and the Parcel constructor must read and write the fields in the same order.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CrimeTimeRecordingItemModel implements Parcelable {
    public String name;
    public Date time;
    public double rate;
    public double value;
    public double amount;

    public CrimeTimeRecordingItemModel() {
    }

    public CrimeTimeRecordingItemModel(Date time, double value) {
        this.time = time;
        this.value = value;
    }

    public CrimeTimeRecordingItemModel(Date time, double rate, double value) {
        this.time = time;
        this.rate = rate;
        this.value = value;
    }

    public CrimeTimeRecordingItemModel(double amount, double rate, double value) {
        this.amount = amount;
        this.rate = rate;
        this.value = value;
    }

    public CrimeTimeRecordingItemModel(double amount, double value) {
        this.amount = amount;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        // A null time is written as -1. As a result, a Date of exactly -1 ms reads back as null.
        parcel.writeLong(this.time != null ? this.time.getTime() : -1);
        parcel.writeDouble(this.rate);
        parcel.writeDouble(this.value);
        parcel.writeDouble(this.amount);
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, time, rate, value, amount. Changing
     * one side alone corrupts every field that follows.
     */
    protected CrimeTimeRecordingItemModel(Parcel in) {
        this.name = in.readString();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.rate = in.readDouble();
        this.value = in.readDouble();
        this.amount = in.readDouble();
    }

    /**
     * Parcelable classes need this static CREATOR so that Android can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<CrimeTimeRecordingItemModel> CREATOR = new Creator<CrimeTimeRecordingItemModel>() {
        @Override
        public CrimeTimeRecordingItemModel createFromParcel(Parcel source) {
            return new CrimeTimeRecordingItemModel(source);
        }

        @Override
        public CrimeTimeRecordingItemModel[] newArray(int size) {
            return new CrimeTimeRecordingItemModel[size];
        }
    };
}
