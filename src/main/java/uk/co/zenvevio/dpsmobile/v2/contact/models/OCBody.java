/*
 * Plain serializable model for the call-record body that OutBoundCall wraps for sendCallRecord. It
 * has no Gson annotations, so the JSON keys are the field names as written. The numeric fields are
 * primitives, so unlike EOutDetails they are always serialized and send 0 or 0.0 when never set,
 * while the String fields start null.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class OCBody implements Serializable {
    /**
     * The int fields default to 0, so setting recType, branchId, appId or fileId is the only way
     * to send a value other than 0.
     */
    private int recType;
    private int branchId;
    private int appId;
    private int fileId;
    private String taskFor;
    private String dateDn;
    private int columnFolderId;
    private String note;
    private String appCode;
    private int itemUnits;
    /**
     * itemRate and itemValue are doubles, so fractional amounts are kept, while itemUnits stays a
     * whole int; no value here is computed from the others.
     */
    private double itemRate;
    private double itemValue;
    private String matterReferenceNo;
    private String workflowActions;

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getTaskFor() {
        return taskFor;
    }

    public void setTaskFor(String taskFor) {
        this.taskFor = taskFor;
    }

    public String getDateDn() {
        return dateDn;
    }

    public void setDateDn(String dateDn) {
        this.dateDn = dateDn;
    }

    public int getColumnFolderId() {
        return columnFolderId;
    }

    public void setColumnFolderId(int columnFolderId) {
        this.columnFolderId = columnFolderId;
    }

    /**
     * Returns null until the note is set, and Gson then leaves the note key out under default
     * settings.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getItemUnits() {
        return itemUnits;
    }

    public void setItemUnits(int itemUnits) {
        this.itemUnits = itemUnits;
    }

    public double getItemRate() {
        return itemRate;
    }

    public void setItemRate(double itemRate) {
        this.itemRate = itemRate;
    }

    public double getItemValue() {
        return itemValue;
    }

    /**
     * Stored as given: with itemUnits 2 and itemRate 50.0, the value stays 0.0 unless it is set to
     * 100.0 here.
     */
    public void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }

    public String getMatterReferenceNo() {
        return matterReferenceNo;
    }

    public void setMatterReferenceNo(String matterReferenceNo) {
        this.matterReferenceNo = matterReferenceNo;
    }

    public String getWorkflowActions() {
        return workflowActions;
    }

    public void setWorkflowActions(String workflowActions) {
        this.workflowActions = workflowActions;
    }

}
