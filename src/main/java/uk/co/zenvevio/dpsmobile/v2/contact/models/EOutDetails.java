/*
 * Mutable Gson model holding the details of a diary entry, sent through EOutBody to
 * generateEmailOut. Every field has an explicit serialized name and @Expose, so the JSON keys and
 * which fields are included stay the same whether or not Gson requires @Expose or renames fields.
 * Each field has a getter, a setter and a with method that sets the field and returns this for
 * chaining.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EOutDetails {

    /**
     * List of EOutInfo file entries that starts null; the getter and setter pass the same list
     * reference through without copying it.
     */
    @SerializedName("fileInfo")
    @Expose
    private List<EOutInfo> fileInfo = null;
    /**
     * All numeric and flag fields are boxed, so an unset value stays null. Under Gson's default
     * settings a null field is left out of the JSON rather than sent as 0 or false.
     */
    @SerializedName("recType")
    @Expose
    private Integer recType;
    /**
     * Typed as Object, so any value Gson can serialize may be stored here; when reading JSON into
     * this field, Gson builds maps, lists, strings, doubles or booleans.
     */
    @SerializedName("putOnBy")
    @Expose
    private Object putOnBy;
    @SerializedName("taskFor")
    @Expose
    private String taskFor;
    /**
     * Date kept as a plain String; the code applies no format or parsing, so the caller must
     * supply it ready to send.
     */
    @SerializedName("dateDn")
    @Expose
    private String dateDn;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("appCode")
    @Expose
    private String appCode;
    /**
     * Integer quantities: when Gson reads a JSON number with a fractional part into these fields,
     * it fails with a syntax exception instead of rounding.
     */
    @SerializedName("itemUnits")
    @Expose
    private Integer itemUnits;
    @SerializedName("itemRate")
    @Expose
    private Integer itemRate;
    @SerializedName("itemValue")
    @Expose
    private Integer itemValue;
    @SerializedName("matterReferenceNo")
    @Expose
    private String matterReferenceNo;
    @SerializedName("workflowActions")
    @Expose
    private String workflowActions;
    @SerializedName("useDefaultNote")
    @Expose
    private Boolean useDefaultNote;
    /**
     * Like putOnBy, this field is typed as Object and is null until set, so its JSON shape depends
     * entirely on the value stored.
     */
    @SerializedName("anchorType")
    @Expose
    private Object anchorType;
    /**
     * Class and sub-class ids are independent Integer fields, and nothing checks that a subClassId
     * belongs to its classId.
     */
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("subClassId")
    @Expose
    private Integer subClassId;
    @SerializedName("uncharge")
    @Expose
    private Boolean uncharge;
    @SerializedName("extraItemUnits")
    @Expose
    private Integer extraItemUnits;
    @SerializedName("extraItemRate")
    @Expose
    private Integer extraItemRate;
    @SerializedName("extraItemValue")
    @Expose
    private Integer extraItemValue;
    @SerializedName("extraRecTypeValue")
    @Expose
    private Integer extraRecTypeValue;
    /**
     * The explicit serialized name keeps the JSON key as eBillingPhaseId, while the accessor names
     * capitalise it as EBillingPhaseId.
     */
    @SerializedName("eBillingPhaseId")
    @Expose
    private Integer eBillingPhaseId;
    @SerializedName("eBillingTaskId")
    @Expose
    private Integer eBillingTaskId;
    @SerializedName("eBillingActivityId")
    @Expose
    private Integer eBillingActivityId;
    @SerializedName("diaryFromChaser")
    @Expose
    private Boolean diaryFromChaser;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("appId")
    @Expose
    private Integer appId;
    /**
     * Unlike the int ids in OCBody, these ids can be null; a 0 is sent as 0, while a null is left
     * out under default Gson settings.
     */
    @SerializedName("fileId")
    @Expose
    private Integer fileId;
    @SerializedName("columnFolderId")
    @Expose
    private Integer columnFolderId;

    public List<EOutInfo> getFileInfo() {
        return fileInfo;
    }

    /**
     * Stores the caller's own list, so later changes to that list appear in the next
     * serialization.
     */
    public void setFileInfo(List<EOutInfo> fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Example: new EOutDetails().withRecType(1).withNote("text") returns the same instance with
     * both fields set; the set methods return nothing and cannot be chained.
     */
    public EOutDetails withFileInfo(List<EOutInfo> fileInfo) {
        this.fileInfo = fileInfo;
        return this;
    }

    public Integer getRecType() {
        return recType;
    }

    public void setRecType(Integer recType) {
        this.recType = recType;
    }

    public EOutDetails withRecType(Integer recType) {
        this.recType = recType;
        return this;
    }

    /**
     * Returns whatever object was stored or deserialized, so callers must check its runtime type
     * before casting.
     */
    public Object getPutOnBy() {
        return putOnBy;
    }

    public void setPutOnBy(Object putOnBy) {
        this.putOnBy = putOnBy;
    }

    public EOutDetails withPutOnBy(Object putOnBy) {
        this.putOnBy = putOnBy;
        return this;
    }

    /**
     * The accessors come in a different order from the field declarations; each JSON key comes
     * from its field's annotation, not from this order.
     */
    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public EOutDetails withBranchId(Integer branchId) {
        this.branchId = branchId;
        return this;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public EOutDetails withAppId(Integer appId) {
        this.appId = appId;
        return this;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public EOutDetails withFileId(Integer fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getTaskFor() {
        return taskFor;
    }

    public void setTaskFor(String taskFor) {
        this.taskFor = taskFor;
    }

    public EOutDetails withTaskFor(String taskFor) {
        this.taskFor = taskFor;
        return this;
    }

    public String getDateDn() {
        return dateDn;
    }

    public void setDateDn(String dateDn) {
        this.dateDn = dateDn;
    }

    /**
     * Sets only the top-level dateDn; the dateDn inside each EOutInfo entry is a separate value
     * and is not changed here.
     */
    public EOutDetails withDateDn(String dateDn) {
        this.dateDn = dateDn;
        return this;
    }

    public Integer getColumnFolderId() {
        return columnFolderId;
    }

    public void setColumnFolderId(Integer columnFolderId) {
        this.columnFolderId = columnFolderId;
    }

    public EOutDetails withColumnFolderId(Integer columnFolderId) {
        this.columnFolderId = columnFolderId;
        return this;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public EOutDetails withNote(String note) {
        this.note = note;
        return this;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public EOutDetails withAppCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public Integer getItemUnits() {
        return itemUnits;
    }

    public void setItemUnits(Integer itemUnits) {
        this.itemUnits = itemUnits;
    }

    public EOutDetails withItemUnits(Integer itemUnits) {
        this.itemUnits = itemUnits;
        return this;
    }

    public Integer getItemRate() {
        return itemRate;
    }

    public void setItemRate(Integer itemRate) {
        this.itemRate = itemRate;
    }

    public EOutDetails withItemRate(Integer itemRate) {
        this.itemRate = itemRate;
        return this;
    }

    /**
     * Returned exactly as stored, since this class does not multiply itemUnits by itemRate; with
     * units 2 and rate 100, itemValue stays null until set explicitly.
     */
    public Integer getItemValue() {
        return itemValue;
    }

    public void setItemValue(Integer itemValue) {
        this.itemValue = itemValue;
    }

    public EOutDetails withItemValue(Integer itemValue) {
        this.itemValue = itemValue;
        return this;
    }

    public String getMatterReferenceNo() {
        return matterReferenceNo;
    }

    public void setMatterReferenceNo(String matterReferenceNo) {
        this.matterReferenceNo = matterReferenceNo;
    }

    public EOutDetails withMatterReferenceNo(String matterReferenceNo) {
        this.matterReferenceNo = matterReferenceNo;
        return this;
    }

    public String getWorkflowActions() {
        return workflowActions;
    }

    public void setWorkflowActions(String workflowActions) {
        this.workflowActions = workflowActions;
    }

    public EOutDetails withWorkflowActions(String workflowActions) {
        this.workflowActions = workflowActions;
        return this;
    }

    /**
     * Returns Boolean, not boolean, so unboxing a null result in a condition or into a boolean
     * variable throws NullPointerException.
     */
    public Boolean getUseDefaultNote() {
        return useDefaultNote;
    }

    public void setUseDefaultNote(Boolean useDefaultNote) {
        this.useDefaultNote = useDefaultNote;
    }

    public EOutDetails withUseDefaultNote(Boolean useDefaultNote) {
        this.useDefaultNote = useDefaultNote;
        return this;
    }

    public Object getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(Object anchorType) {
        this.anchorType = anchorType;
    }

    public EOutDetails withAnchorType(Object anchorType) {
        this.anchorType = anchorType;
        return this;
    }

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public EOutDetails withClassId(Integer classId) {
        this.classId = classId;
        return this;
    }

    public Integer getSubClassId() {
        return subClassId;
    }

    public void setSubClassId(Integer subClassId) {
        this.subClassId = subClassId;
    }

    public EOutDetails withSubClassId(Integer subClassId) {
        this.subClassId = subClassId;
        return this;
    }

    /**
     * Like the other Boolean flags, uncharge can be true, false or null, and under default Gson
     * output a null removes the key while false sends it explicitly.
     */
    public Boolean getUncharge() {
        return uncharge;
    }

    public void setUncharge(Boolean uncharge) {
        this.uncharge = uncharge;
    }

    public EOutDetails withUncharge(Boolean uncharge) {
        this.uncharge = uncharge;
        return this;
    }

    /**
     * The extra item fields mirror itemUnits, itemRate and itemValue as separate Integers, and
     * none is computed from the others: setting units 3 and rate 50 leaves extraItemValue null
     * until it is set.
     */
    public Integer getExtraItemUnits() {
        return extraItemUnits;
    }

    public void setExtraItemUnits(Integer extraItemUnits) {
        this.extraItemUnits = extraItemUnits;
    }

    public EOutDetails withExtraItemUnits(Integer extraItemUnits) {
        this.extraItemUnits = extraItemUnits;
        return this;
    }

    public Integer getExtraItemRate() {
        return extraItemRate;
    }

    public void setExtraItemRate(Integer extraItemRate) {
        this.extraItemRate = extraItemRate;
    }

    public EOutDetails withExtraItemRate(Integer extraItemRate) {
        this.extraItemRate = extraItemRate;
        return this;
    }

    public Integer getExtraItemValue() {
        return extraItemValue;
    }

    public void setExtraItemValue(Integer extraItemValue) {
        this.extraItemValue = extraItemValue;
    }

    public EOutDetails withExtraItemValue(Integer extraItemValue) {
        this.extraItemValue = extraItemValue;
        return this;
    }

    public Integer getExtraRecTypeValue() {
        return extraRecTypeValue;
    }

    public void setExtraRecTypeValue(Integer extraRecTypeValue) {
        this.extraRecTypeValue = extraRecTypeValue;
    }

    public EOutDetails withExtraRecTypeValue(Integer extraRecTypeValue) {
        this.extraRecTypeValue = extraRecTypeValue;
        return this;
    }

    /**
     * Unboxing this result into an int throws NullPointerException when the phase id was never
     * set.
     */
    public Integer getEBillingPhaseId() {
        return eBillingPhaseId;
    }

    public void setEBillingPhaseId(Integer eBillingPhaseId) {
        this.eBillingPhaseId = eBillingPhaseId;
    }

    public EOutDetails withEBillingPhaseId(Integer eBillingPhaseId) {
        this.eBillingPhaseId = eBillingPhaseId;
        return this;
    }

    public Integer getEBillingTaskId() {
        return eBillingTaskId;
    }

    public void setEBillingTaskId(Integer eBillingTaskId) {
        this.eBillingTaskId = eBillingTaskId;
    }

    public EOutDetails withEBillingTaskId(Integer eBillingTaskId) {
        this.eBillingTaskId = eBillingTaskId;
        return this;
    }

    public Integer getEBillingActivityId() {
        return eBillingActivityId;
    }

    public void setEBillingActivityId(Integer eBillingActivityId) {
        this.eBillingActivityId = eBillingActivityId;
    }

    public EOutDetails withEBillingActivityId(Integer eBillingActivityId) {
        this.eBillingActivityId = eBillingActivityId;
        return this;
    }

    /**
     * Boolean flag that is null until set; under default Gson settings a null value sends no
     * diaryFromChaser key at all.
     */
    public Boolean getDiaryFromChaser() {
        return diaryFromChaser;
    }

    public void setDiaryFromChaser(Boolean diaryFromChaser) {
        this.diaryFromChaser = diaryFromChaser;
    }

    public EOutDetails withDiaryFromChaser(Boolean diaryFromChaser) {
        this.diaryFromChaser = diaryFromChaser;
        return this;
    }


}
