/*
 * Integer codes shared by the pending-records lists: negative JobStatus values mark the two
 * section title rows, RecordType separates time from expense records, and two string keys sit
 * alongside.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

public class RecordEnum {

    /**
     * The fragments pick out record rows by checking view type >= 0, which relies on both title
     * codes staying negative.
     */
    public enum JobStatus {
        PENDING_TITLE(-1),
        UPLOADED_TITLE(-2),
        PENDING(0),
        SEND(1),
        UPLOADED(2);

        private int value;
        JobStatus(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public enum RecordType {
        TIME_RECORD(1),
        EXPENSE_RECORD(2);

        private int value;
        RecordType(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public static final String RECORD_ID = "RecordId";
    public static final String RECORD_TYPE = "RecordType";
}
