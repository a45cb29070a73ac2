package uk.co.zenvevio.dpsmobile.dictation;

/**
 * Groups the constants used by the dictation screens, storage and pipeline.
 */
public class DictationEnum {
    /**
     * Pipeline stage stored in the jobStage column. Each value equals its ordinal, because rows are
     * read back with JobStage.values()[stage]; CONVERT is the last stage. The list headers use -1
     * and -2, outside this range.
     */
    public enum JobStage {
        NEW(0),
        ENCODE(1),
        PROFILE(2),
        UPLOAD(3),
        CONVERT(4);

        private int value;

        JobStage(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Stored in the jobStageSuccessful column.
     */
    public enum JobStageSuccess {
        FALSE(0),
        TRUE(1);

        private int value;

        JobStageSuccess(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Row types of the job details form. The title names share their strings with
     * ProfileParametersTitle, so either enum identifies a title row.
     */
    public enum ProfileParameters {
        MATTER("MATTER"),
        CLIENT("CLIENT"),
        JOB_NAME("JOB_NAME"),
        JOB_DESC("JOB_DESC"),
        GROUP("GROUP"),
        TYPIST("TYPIST"),
        URGENT("URGENT"),
        DATE_DUE("DATE_DUE"),
        PRIVATE("PRIVATE"),
        PASSWORD("PASSWORD"),
        TIME_RECORD("TIME_RECORD"),
        CREATE_TASK("CREATE_TASK"),
        FOR_USER("FOR_USER"),
        TASK_DUE("TASK_DUE"),
        NOTE("NOTE"),
        JOB_DETAILS("JOB_DETAILS"),
        SEND_DETAILS("SEND_DETAILS"),
        TASK_DETAILS("TASK_DETAILS");

        private String value;

        ProfileParameters(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Title row types of the job details form.
     */
    public enum ProfileParametersTitle {
        JOB_DETAILS("JOB_DETAILS"),
        SEND_DETAILS("SEND_DETAILS"),
        PRIVATE_TIME("PRIVATE_TIME"),
        TASK_DETAILS("TASK_DETAILS");

        private String value;

        ProfileParametersTitle(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Dictation user level; 0 means not set.
     */
    public enum UserLevel {
        AUTHOR(1);

        private int value;

        UserLevel(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }
}
