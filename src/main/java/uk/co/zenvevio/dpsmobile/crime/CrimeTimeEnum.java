/*
 * Groups the constant sets used by the crime screens; each enum pairs its constants with a fixed
 * int or string value that is read through getValue.
 */
package uk.co.zenvevio.dpsmobile.crime;

public class CrimeTimeEnum {
    public enum ProfileParametersTitle {
        JOB_DETAILS("JOB_DETAILS"),
        SEND_DETAILS("SEND_DETAILS"),
        TASK_DETAILS("TASK_DETAILS");

        private String value;

        ProfileParametersTitle(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    public enum JobMode {
        ADD(1),
        EDIT(2);

        private int value;

        JobMode(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These int values are what CrimeTimeDataManager compares with the stored status column; SEND,
     * value 1, selects jobs waiting to upload. Changing a value breaks matching for rows already
     * saved with the old one.
     */
    public enum JobStatus {
        PENDING_TITLE(-1),
        UPLOADED_TITLE(-2),
        PENDING(0),
        SEND(1),
        UPLOADED(2);

        private int value;

        JobStatus(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    public enum JobStage {
        INITIAL(0),
        TYPE_SELECTION(1),
        FRAGMENT_1(2),
        FRAGMENT_2(3);

        private int value;

        JobStage(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CrimeClassStatus {
        NOT_CREATED("NOT_CREATED"),
        CLOSED("CLOSED");

        private String value;

        CrimeClassStatus(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SolicitorType {
        DUTY_SOLICITOR(0),
        OWN_SOLICITOR(1);

        private int value;

        SolicitorType(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }
}
