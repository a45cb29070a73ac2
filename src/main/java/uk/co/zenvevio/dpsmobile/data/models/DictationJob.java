/*
 * Mutable record for one dictation job as it goes through processing and upload. It holds identity
 * and name fields, created and completed times, a relative file path, and stage, retry and error
 * state. It also holds file size, duration, upload progress and speed, a waiting flag, and matter,
 * client, fee earner and user details. Every field is public and also has a getter and setter, so
 * callers can change state either way. The no-argument constructor leaves every field at its Java
 * default. The full constructor sets 16 of the 21 fields.
 */
package uk.co.zenvevio.dpsmobile.data.models;

public class DictationJob {

    public String uuid;
    public String dictationJobName;
    public String dictationJobNamePrefix;
    public String jobId;
    public long createdTime;
    public long completedTime;
    public String relativePath;
    public int jobStage;
    public boolean jobStageSuccess;
    /**
     * Holds whatever value is passed in; nothing in this class increments or limits it.
     */
    public int retryCount;
    public boolean isError;
    public String errorDetails;
    /**
     * Stored as an int, so the largest size it can hold is 2147483647.
     */
    public int fileSize;
    public double duration;
    /**
     * This field and uploadingSpeed are set by neither constructor. They start at 0.0 until their
     * setters run or the fields are assigned directly.
     */
    public double uploadedPercentage;
    public double uploadingSpeed;
    public boolean isWaiting;
    /**
     * The matter reference, client name and fee earner are also left out of both constructors.
     * They stay null until set afterwards.
     */
    public String matterRef;
    public String clientName;
    public String feeEarner;
    public String userId;

    /**
     * Strings start as null, numbers as 0 and flags as false.
     */
    public DictationJob() {
        // default constructor
    }

    /**
     * Copies each argument straight into its field without checks. Upload percentage, upload
     * speed, matter reference, client name and fee earner keep their defaults.
     */
    public DictationJob(String uuid, String dictationJobName, String dictationJobNamePrefix, String jobId, long createdTime, long completedTime, String relativePath, int jobStage, boolean jobStageSuccess, int retryCount, boolean isError, String errorDetails, int fileSize, double duration, boolean isWaiting, String userId) {
        this.uuid = uuid;
        this.dictationJobName = dictationJobName;
        this.dictationJobNamePrefix = dictationJobNamePrefix;
        this.jobId = jobId;
        this.createdTime = createdTime;
        this.completedTime = completedTime;
        this.relativePath = relativePath;
        this.jobStage = jobStage;
        this.jobStageSuccess = jobStageSuccess;
        this.retryCount = retryCount;
        this.isError = isError;
        this.errorDetails = errorDetails;
        this.fileSize = fileSize;
        this.duration = duration;
        this.isWaiting = isWaiting;
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDictationJobName() {
        return dictationJobName;
    }

    public void setDictationJobName(String dictationJobName) {
        this.dictationJobName = dictationJobName;
    }

    public String getDictationJobNamePrefix() {
        return dictationJobNamePrefix;
    }

    public void setDictationJobNamePrefix(String dictationJobNamePrefix) {
        this.dictationJobNamePrefix = dictationJobNamePrefix;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(int createdTime) {
        this.createdTime = createdTime;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public int getJobStage() {
        return jobStage;
    }

    public void setJobStage(int jobStage) {
        this.jobStage = jobStage;
    }

    public boolean isJobStageSuccess() {
        return jobStageSuccess;
    }

    public void setJobStageSuccess(boolean jobStageSuccess) {
        this.jobStageSuccess= jobStageSuccess;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * This accessor pair is named getError and setError, not isError, even though it reads and
     * writes the isError field.
     */
    public boolean getError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getUploadedPercentage() {
        return uploadedPercentage;
    }

    public void setUploadedPercentage(double uploadedPercentage) {
        this.uploadedPercentage = uploadedPercentage;
    }

    public double getUploadingSpeed() {
        return uploadingSpeed;
    }

    public void setUploadingSpeed(double uploadingSpeed) {
        this.uploadingSpeed = uploadingSpeed;
    }

    /**
     * Returns the isWaiting field, which setWaiting writes.
     */
    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean waiting) {
        isWaiting = waiting;
    }

    public String getMatterRef() {
        return matterRef;
    }

    public void setMatterRef(String matterRef) {
        this.matterRef = matterRef;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getFeeEarner() {
        return feeEarner;
    }

    public void setFeeEarner(String feeEarner) {
        this.feeEarner = feeEarner;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
