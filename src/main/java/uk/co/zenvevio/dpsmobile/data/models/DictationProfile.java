/*
 * Mutable settings for a dictation job: related ids and matter reference, urgency level, typist,
 * send and due values, task options, job name, privacy and password, description, and group. No
 * constructor is declared, so a new instance has null strings, zero ints and false flags until
 * something sets them. Every field is public and also has a getter and setter pair, so both routes
 * change the same state. Dates are held as ints rather than as a date type or long.
 */
package uk.co.zenvevio.dpsmobile.data.models;

public class DictationProfile {

    public String dictationProfileId;
    public String dictationJobId;
    public String matterRef;
    /**
     * The urgency, typist and group values are plain ints with no range checks, so any int is
     * accepted.
     */
    public int urgentLevel;
    public int typist;
    /**
     * This field, dpsTaskDueDate and dateDue are ints, so an unset date reads as 0.
     */
    public int sendDate;
    /**
     * The task flag and the note, user and due date fields after it are independent fields.
     * Setting the flag does not fill or clear any of the others.
     */
    public boolean isDpsTask;
    public String noteForDpsTask;
    public String dpsTaskForUser;
    public int dpsTaskDueDate;
    public String jobName;
    /**
     * Nothing here ties this flag to jobPassword; each field is set separately.
     */
    public boolean isPrivateJob;
    public String jobPassword;
    public String jobDescription;
    public int group;
    public int dateDue;

    public String getDictationProfileId() {
        return dictationProfileId;
    }

    public void setDictationProfileId(String dictationProfileId) {
        this.dictationProfileId = dictationProfileId;
    }

    public String getDictationJobId() {
        return dictationJobId;
    }

    public void setDictationJobId(String dictationJobId) {
        this.dictationJobId = dictationJobId;
    }

    public String getMatterRef() {
        return matterRef;
    }

    public void setMatterRef(String matterRef) {
        this.matterRef = matterRef;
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

    public int getSendDate() {
        return sendDate;
    }

    public void setSendDate(int sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Reads the isDpsTask field. The method uses a get prefix rather than is.
     */
    public boolean getDpsTask() {
        return isDpsTask;
    }

    public void setDpsTask(boolean dpsTask) {
        isDpsTask = dpsTask;
    }

    public String getNoteForDpsTask() {
        return noteForDpsTask;
    }

    public void setNoteForDpsTask(String noteForDpsTask) {
        this.noteForDpsTask = noteForDpsTask;
    }

    public String getDpsTaskForUser() {
        return dpsTaskForUser;
    }

    public void setDpsTaskForUser(String dpsTaskForUser) {
        this.dpsTaskForUser = dpsTaskForUser;
    }

    public int getDpsTaskDueDate() {
        return dpsTaskDueDate;
    }

    public void setDpsTaskDueDate(int dpsTaskDueDate) {
        this.dpsTaskDueDate = dpsTaskDueDate;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Reads the isPrivateJob field, again through a get-prefixed accessor.
     */
    public boolean getPrivateJob() {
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

    public int getDateDue() {
        return dateDue;
    }

    public void setDateDue(int dateDue) {
        this.dateDue = dateDue;
    }
}
