/*
 * Carries a matter's reference, client, rate and work-in-progress details, plus branch, file, app
 * and billing fields, and lets Android pass it between components as a Parcelable. The three
 * public constructors fill only the core fields; the rest come from setters. writeToParcel
 * flattens every field in a fixed order, and the protected Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order. Nothing here checks values, so null strings and
 * zero amounts pass through unchanged.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All state sits in mutable fields with plain getters and setters, so any holder of a reference
 * can change it.
 */
public class Matter implements Parcelable {
    private String matterReferenceNo;
    private String clientRef;
    private String matterDetails;
    private String matterRateCatId;
    private String rateType;
    private String rateDescription;
    private String feeEarner;
    private boolean timeRecordingEnabled;
    /**
     * wipSum and wipLimit are independent doubles; nothing here checks that the sum stays within
     * the limit.
     */
    private double wipSum;
    private double wipLimit;

    /**
     * These fields are set only by setters or by the Parcel constructor. Every public constructor
     * leaves them at Java defaults of 0, null and false.
     */
    private int branchId;
    private int fileId;
    private int appId;
    private String ufnValue;
    private String clientName;
    private String appCode;
    /**
     * Its accessors are geteBilling and seteBilling, built from the field name with its lowercase
     * first letter.
     */
    private String eBilling;
    /**
     * The field keeps an is prefix, while its accessors are isLegalAid and setLegalAid.
     */
    private boolean isLegalAid;
    private String crimeClassStatus;

    /**
     * No-argument form for callers that fill the object through setters; every field starts at its
     * Java default.
     */
    public Matter() {
    }

    /**
     * Builds a matter from just its reference and client. The explicit null, false and 0.0
     * assignments equal the defaults Java would give anyway.
     */
    public Matter(String matterReferenceNo, String clientRef) {
        this.matterReferenceNo = matterReferenceNo;
        this.rateType = null;
        this.timeRecordingEnabled = false;
        this.clientRef = clientRef;
        this.matterDetails = null;
        this.matterRateCatId = null;
        this.rateDescription = null;
        this.feeEarner = null;
        this.wipSum = 0.0;
        this.wipLimit = 0.0;
    }

    /**
     * Like the two-argument form, but it also takes the rate type and the time recording flag.
     * Details, rate category, description and fee earner stay null, and both work-in-progress
     * amounts stay 0.0.
     */
    public Matter(String matterReferenceNo, String clientRef, String rateType, boolean timeRecordingEnabled) {
        this.matterReferenceNo = matterReferenceNo;
        this.rateType = rateType;
        this.timeRecordingEnabled = timeRecordingEnabled;
        this.clientRef = clientRef;
        this.matterDetails = null;
        this.matterRateCatId = null;
        this.rateDescription = null;
        this.feeEarner = null;
        this.wipSum = 0.0;
        this.wipLimit = 0.0;
    }

    /**
     * Fills every core field from the arguments in the listed order. Branch, file, app, ufn,
     * client name, app code, billing, legal aid and crime class still come only from setters.
     * Several adjacent parameters are Strings, so swapped arguments still compile but land in the
     * wrong fields.
     */
    public Matter(String matterReferenceNo, String clientRef, String matterDetails, String matterRateCatId, String rateType, String rateDescription, String feeEarner, boolean timeRecordingEnabled, double wipSum, double wipLimit) {
        this.matterReferenceNo = matterReferenceNo;
        this.clientRef = clientRef;
        this.matterDetails = matterDetails;
        this.matterRateCatId = matterRateCatId;
        this.rateType = rateType;
        this.rateDescription = rateDescription;
        this.feeEarner = feeEarner;
        this.timeRecordingEnabled = timeRecordingEnabled;
        this.wipSum = wipSum;
        this.wipLimit = wipLimit;
    }

    public String getMatterReferenceNo() {
        return matterReferenceNo;
    }

    public String getClientRef() {
        return clientRef;
    }

    public String getMatterDetails() {
        return matterDetails;
    }

    public String getMatterRateCatId() {
        return matterRateCatId;
    }

    public String getRateType() {
        return rateType;
    }

    public String getRateDescription() {
        return rateDescription;
    }

    public String getFeeEarner() {
        return feeEarner;
    }

    public boolean isTimeRecordingEnabled() {
        return timeRecordingEnabled;
    }

    public double getWipSum() {
        return wipSum;
    }

    public double getWipLimit() {
        return wipLimit;
    }

    public void setMatterReferenceNo(String matterReferenceNo) {
        this.matterReferenceNo = matterReferenceNo;
    }

    public void setClientRef(String clientRef) {
        this.clientRef = clientRef;
    }

    public void setMatterDetails(String matterDetails) {
        this.matterDetails = matterDetails;
    }

    public void setMatterRateCatId(String matterRateCatId) {
        this.matterRateCatId = matterRateCatId;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public void setRateDescription(String rateDescription) {
        this.rateDescription = rateDescription;
    }

    public void setFeeEarner(String feeEarner) {
        this.feeEarner = feeEarner;
    }

    public void setTimeRecordingEnabled(boolean timeRecordingEnabled) {
        this.timeRecordingEnabled = timeRecordingEnabled;
    }

    public void setWipSum(double wipSum) {
        this.wipSum = wipSum;
    }

    public void setWipLimit(double wipLimit) {
        this.wipLimit = wipLimit;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getUfnValue() {
        return ufnValue;
    }

    public void setUfnValue(String ufnValue) {
        this.ufnValue = ufnValue;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String geteBilling() {
        return eBilling;
    }

    public void seteBilling(String eBilling) {
        this.eBilling = eBilling;
    }

    public boolean isLegalAid() {
        return isLegalAid;
    }

    public void setLegalAid(boolean legalAid) {
        isLegalAid = legalAid;
    }

    public String getCrimeClassStatus() {
        return crimeClassStatus;
    }

    public void setCrimeClassStatus(String crimeClassStatus) {
        this.crimeClassStatus = crimeClassStatus;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case Android marks
     * through this value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including the setter-only ones. The Parcel constructor must read the
     * same types in the same sequence, so a new field has to go at the same position in both;
     * otherwise every later value is read from the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.matterReferenceNo);
        dest.writeString(this.clientRef);
        dest.writeString(this.matterDetails);
        dest.writeString(this.matterRateCatId);
        dest.writeString(this.rateType);
        dest.writeString(this.rateDescription);
        dest.writeString(this.feeEarner);
        // Writes the flag as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.timeRecordingEnabled ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.wipSum);
        dest.writeDouble(this.wipLimit);
        dest.writeInt(this.branchId);
        dest.writeInt(this.fileId);
        dest.writeInt(this.appId);
        dest.writeString(this.ufnValue);
        dest.writeString(this.clientName);
        dest.writeString(this.appCode);
        dest.writeString(this.eBilling);
        dest.writeByte(this.isLegalAid ? (byte) 1 : (byte) 0);
        dest.writeString(this.crimeClassStatus);
    }

    /**
     * Rebuilds a Matter from data written by writeToParcel. It is protected, so outside code
     * normally reaches it through CREATOR.
     */
    protected Matter(Parcel in) {
        this.matterReferenceNo = in.readString();
        this.clientRef = in.readString();
        this.matterDetails = in.readString();
        this.matterRateCatId = in.readString();
        this.rateType = in.readString();
        this.rateDescription = in.readString();
        this.feeEarner = in.readString();
        this.timeRecordingEnabled = in.readByte() != 0;
        this.wipSum = in.readDouble();
        this.wipLimit = in.readDouble();
        this.branchId = in.readInt();
        this.fileId = in.readInt();
        this.appId = in.readInt();
        this.ufnValue = in.readString();
        this.clientName = in.readString();
        this.appCode = in.readString();
        this.eBilling = in.readString();
        // Mirrors the byte written for isLegalAid, in the same position after eBilling.
        this.isLegalAid = in.readByte() != 0;
        this.crimeClassStatus = in.readString();
    }

    /**
     * Android looks up this static field by name when it unparcels a Matter. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<Matter> CREATOR = new Parcelable.Creator<Matter>() {
        @Override
        public Matter createFromParcel(Parcel source) {
            return new Matter(source);
        }

        @Override
        public Matter[] newArray(int size) {
            return new Matter[size];
        }
    };
}
