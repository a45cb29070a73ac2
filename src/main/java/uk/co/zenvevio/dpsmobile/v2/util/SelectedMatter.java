/*
 * Keeps the currently selected matter in one shared instance for the whole process. The instance
 * is created on first use and stores the application context rather than an activity. Callers set
 * fields one at a time and can check isMatterSelected, which counts a matter as selected only when
 * its reference is non-null and non-empty.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.content.Context;

/**
 * Singleton class to hold selected matter info.
 */
public class SelectedMatter {

    /**
     * Always an application context, because getInstance passes context.getApplicationContext() to
     * the constructor.
     */
    private Context context;

    private String MatterRef;
    private String MatterDesc;
    private String ClientName;
    private int AppID;
    private int BranchID;
    private int FileID;
    private String FeeEarner;
    private String AppCode;
    private String eBilling;
    private boolean isLegalAid;
    private String UFNValue;
    private static SelectedMatter instance = null;

    public void setAppCode(String appCode) { AppCode = appCode; }

    private SelectedMatter(Context context){
        this.context = context;
    }

    /**
     * Created on the first call; later calls ignore the context argument and return the same
     * object.
     */
    public static SelectedMatter getInstance(Context context){
        if(instance == null){
            instance = new SelectedMatter(context.getApplicationContext());
        }
        return instance;
    }

    public String getMatterRef() {
        return MatterRef;
    }

    public void setMatterRef(String refVal) {
        this.MatterRef = refVal;
    }

    public String getMatterDesc() {
        return MatterDesc;
    }

    public void setMatterDesc(String descVal) {
        this.MatterDesc = descVal;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        this.ClientName = clientName;
    }

    public int getAppID() {
        return AppID;
    }

    public void setAppID(int appID) {
        this.AppID = appID;
    }

    public int getBranchID() {
        return BranchID;
    }

    public void setBranchID(int branchID) {
        this.BranchID = branchID;
    }

    public int getFileID() {
        return FileID;
    }

    public void setFileID(int fileID) {
        this.FileID = fileID;
    }

    public String getFeeEarner() {
        return FeeEarner;
    }

    public void setFeeEarner(String fe) {
        this.FeeEarner = fe;
    }

    public String getAppCode() {
        return AppCode;
    }

    public String getUFNValue() {
        return UFNValue;
    }

    public void setUFNValue(String UFNValue) {
        this.UFNValue = UFNValue;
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

    /**
     * Resets the reference, client name, fee earner, the three IDs and the UFN, but leaves
     * MatterDesc, AppCode, eBilling and isLegalAid unchanged. Clearing MatterRef is enough for
     * isMatterSelected to return false.
     */
    public void eraseAll(){
        this.MatterRef = null;
        this.ClientName = null;
        this.FeeEarner = null;
        this.AppID = 0;
        this.BranchID = 0;
        this.FileID = 0;
        this.UFNValue = null;
    }

    /**
     * A null or "" reference gives false, while "ABC" gives true; the value is not trimmed, so a
     * reference of only spaces also gives true.
     */
    public boolean isMatterSelected(){
        return this.MatterRef != null && !this.MatterRef.equals("");
    }
}
