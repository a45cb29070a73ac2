package uk.co.zenvevio.dpsmobile.data.models;

/**
 * Mutable pairing of a job description id and its text.
 */
public class DictationJobDescription {

    public String jobId;
    public String job;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
