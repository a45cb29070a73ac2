/*
 * Holds one file history entry as Gson decodes it from a JSON object: each annotated field takes
 * the value of the key named in its annotation. Gson builds the instance through the implicit
 * no-argument constructor, so the initial values of isSubView and tag are set before any JSON
 * values are written over them. Each other member is a plain getter or setter, with no checks or
 * conversions. The class is Serializable, so an instance can be passed whole where Java
 * serialization is used.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class for retrieving and storing a file history item.
 */
public class FHItem implements Serializable {

    /**
     * The JSON key is for, which is a Java keyword, so the field gets a leading underscore and the
     * annotation keeps the real key; getFor and setFor expose it.
     */
    @SerializedName("for")
    private String _for;
    @SerializedName("letter_name")
    private String letterName;
    @SerializedName("letter_icon")
    private String letterIcon;
    /**
     * Kept as the raw string from the JSON, with no date parsing here, so any format check is left
     * to the code that reads it.
     */
    @SerializedName("dateDone")
    private String dateDone;
    @SerializedName("by")
    private String by;
    @SerializedName("note")
    private String note;
    /**
     * A boxed Integer, like the other numeric fields, so a key that is missing or null in the JSON
     * leaves it null rather than 0; unboxing that null into an int throws NullPointerException.
     */
    @SerializedName("folder")
    private Integer folder;
    @SerializedName("folderName")
    private String folderName;
    @SerializedName("type")
    private String type;
    @SerializedName("type_icon")
    private String typeIcon;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a string gives a
     * String, a number a Double, an object a map, an array a list, and null or a missing key gives
     * null.
     */
    @SerializedName("type_GlyphIcon")
    private Object typeGlyphIcon;
    /**
     * Also Object, so callers must check the runtime type before casting; for example, a JSON
     * value of 5 arrives as the Double 5.0, not an Integer.
     */
    @SerializedName("client")
    private Object client;
    @SerializedName("matterReferenceNo")
    private String matterReferenceNo;
    @SerializedName("details")
    private Object details;
    @SerializedName("appCode")
    private String appCode;
    @SerializedName("appID")
    private Integer appID;
    @SerializedName("branchID")
    private Integer branchID;
    @SerializedName("fileNumber")
    private Integer fileNumber;
    /**
     * The key is spelled diary_UID, with an underscore and upper case, unlike most keys here; Gson
     * matches keys case-sensitively, so the annotation must keep that exact spelling.
     */
    @SerializedName("diary_UID")
    private Integer diaryUID;
    @SerializedName("emailFrom")
    private Object emailFrom;
    @SerializedName("emailTo")
    private Object emailTo;
    /**
     * A boxed Boolean has three states: true, false, or null when the key is absent. The same
     * holds for isPlotMatter, isPlotMasterMatter and isBilled.
     */
    @SerializedName("hasPassword")
    private Boolean hasPassword;
    @SerializedName("offlineStates")
    private Integer offlineStates;
    @SerializedName("auditVersion")
    private Object auditVersion;
    @SerializedName("auditOriginalId")
    private Object auditOriginalId;
    @SerializedName("auditParentId")
    private Object auditParentId;
    @SerializedName("versionName")
    private Object versionName;
    @SerializedName("anchorType")
    private String anchorType;
    @SerializedName("matterCounter")
    private Integer matterCounter;
    @SerializedName("eBilling")
    private String eBilling;
    @SerializedName("ufnValue")
    private Object ufnValue;
    @SerializedName("className")
    private Object className;
    @SerializedName("subClassName")
    private Object subClassName;
    @SerializedName("crimeTimeId")
    private Object crimeTimeId;
    @SerializedName("isPlotMatter")
    private Boolean isPlotMatter;
    @SerializedName("isPlotMasterMatter")
    private Boolean isPlotMasterMatter;
    @SerializedName("checkedOutByUser")
    private Object checkedOutByUser;
    @SerializedName("checkedOutHashKey")
    private Object checkedOutHashKey;

    @SerializedName("isBilled")
    private Boolean isBilled;

    /**
     * Has no annotation, but Gson still reads and writes it under its own field name, isSubView.
     * It starts as false because the no-argument constructor runs first, and it stays false unless
     * the JSON carries that key or setSubView is called.
     */
    private Boolean isSubView = false;
    /**
     * Works the same way as isSubView: it starts as standard and is replaced only by a tag key in
     * the JSON or by setTag.
     */
    private String tag = "standard";

    /**
     * Also accepts null, which would make getSubView return null despite the false default.
     */
    public void setSubView(Boolean isSubView) {
        this.isSubView = isSubView;
    }

    /**
     * Returns the boxed flag as it is, so testing it directly in a condition unboxes it and throws
     * NullPointerException if setSubView was given null.
     */
    public Boolean getSubView() {
        return isSubView;
    }

    public String getFor() {
        return _for;
    }

    public void setFor(String _for) {
        this._for = _for;
    }

    public String getLetterName() {
        return letterName;
    }

    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }

    public String getLetterIcon() {
        return letterIcon;
    }

    public void setLetterIcon(String letterIcon) {
        this.letterIcon = letterIcon;
    }

    public String getDateDone() {
        return dateDone;
    }

    public void setDateDone(String dateDone) {
        this.dateDone = dateDone;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getFolder() {
        return folder;
    }

    public void setFolder(Integer folder) {
        this.folder = folder;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public Object getTypeGlyphIcon() {
        return typeGlyphIcon;
    }

    public void setTypeGlyphIcon(Object typeGlyphIcon) {
        this.typeGlyphIcon = typeGlyphIcon;
    }

    public Object getClient() {
        return client;
    }

    public void setClient(Object client) {
        this.client = client;
    }

    public String getMatterReferenceNo() {
        return matterReferenceNo;
    }

    public void setMatterReferenceNo(String matterReferenceNo) {
        this.matterReferenceNo = matterReferenceNo;
    }

    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Integer getAppID() {
        return appID;
    }

    public void setAppID(Integer appID) {
        this.appID = appID;
    }

    public Integer getBranchID() {
        return branchID;
    }

    public void setBranchID(Integer branchID) {
        this.branchID = branchID;
    }

    public Integer getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(Integer fileNumber) {
        this.fileNumber = fileNumber;
    }

    public Integer getDiaryUID() {
        return diaryUID;
    }

    public void setDiaryUID(Integer diaryUID) {
        this.diaryUID = diaryUID;
    }

    public Object getEmailFrom() {
        return emailFrom;
    }

    public void setEmailFrom(Object emailFrom) {
        this.emailFrom = emailFrom;
    }

    public Object getEmailTo() {
        return emailTo;
    }

    public void setEmailTo(Object emailTo) {
        this.emailTo = emailTo;
    }

    public Boolean getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(Boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public Integer getOfflineStates() {
        return offlineStates;
    }

    public void setOfflineStates(Integer offlineStates) {
        this.offlineStates = offlineStates;
    }

    public Object getAuditVersion() {
        return auditVersion;
    }

    public void setAuditVersion(Object auditVersion) {
        this.auditVersion = auditVersion;
    }

    public Object getAuditOriginalId() {
        return auditOriginalId;
    }

    public void setAuditOriginalId(Object auditOriginalId) {
        this.auditOriginalId = auditOriginalId;
    }

    public Object getAuditParentId() {
        return auditParentId;
    }

    public void setAuditParentId(Object auditParentId) {
        this.auditParentId = auditParentId;
    }

    public Object getVersionName() {
        return versionName;
    }

    public void setVersionName(Object versionName) {
        this.versionName = versionName;
    }

    public String getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(String anchorType) {
        this.anchorType = anchorType;
    }

    public Integer getMatterCounter() {
        return matterCounter;
    }

    public void setMatterCounter(Integer matterCounter) {
        this.matterCounter = matterCounter;
    }

    /**
     * The accessors use an upper-case E, so the field and key are eBilling but the methods are
     * getEBilling and setEBilling.
     */
    public String getEBilling() {
        return eBilling;
    }

    public void setEBilling(String eBilling) {
        this.eBilling = eBilling;
    }

    public Object getUfnValue() {
        return ufnValue;
    }

    public void setUfnValue(Object ufnValue) {
        this.ufnValue = ufnValue;
    }

    public Object getClassName() {
        return className;
    }

    public void setClassName(Object className) {
        this.className = className;
    }

    public Object getSubClassName() {
        return subClassName;
    }

    public void setSubClassName(Object subClassName) {
        this.subClassName = subClassName;
    }

    public Object getCrimeTimeId() {
        return crimeTimeId;
    }

    public void setCrimeTimeId(Object crimeTimeId) {
        this.crimeTimeId = crimeTimeId;
    }

    public Boolean getIsPlotMatter() {
        return isPlotMatter;
    }

    public void setIsPlotMatter(Boolean isPlotMatter) {
        this.isPlotMatter = isPlotMatter;
    }

    public Boolean getIsPlotMasterMatter() {
        return isPlotMasterMatter;
    }

    public void setIsPlotMasterMatter(Boolean isPlotMasterMatter) {
        this.isPlotMasterMatter = isPlotMasterMatter;
    }

    public Object getCheckedOutByUser() {
        return checkedOutByUser;
    }

    public void setCheckedOutByUser(Object checkedOutByUser) {
        this.checkedOutByUser = checkedOutByUser;
    }

    public Object getCheckedOutHashKey() {
        return checkedOutHashKey;
    }

    public void setCheckedOutHashKey(Object checkedOutHashKey) {
        this.checkedOutHashKey = checkedOutHashKey;
    }

    public Boolean getIsBilled() {
        return isBilled;
    }

    public void setIsBilled(Boolean isBilled) {
        this.isBilled = isBilled;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Accepts null too, after which getTag returns null instead of the standard default.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
