/*
 * Classifies a matter into a time-recording kind from its app code, e-billing string and legal-aid
 * flag. The string values in the three enums are what the matter fields are compared against,
 * ignoring case.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

public class Matterv4 {

    public enum EBilling {
        Private("PRIVATE"),
        LegalAid("LEGALAID"),
        PrecedentH("PRECEDENTH"),
        PrecedentS("PRECEDENTS"),
        Undefined("UNDEFINED");

        EBilling(String i) {
            value = i;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    public enum AppCode {
        CR("CR"),
        MA("MA"),
        Undefined("UNDEFINED");

        AppCode(String i) {
            value = i;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    public enum TimeRecording {
        PrivateTime("Private Time"),
        CrimeTime("Crime Time"),
        PrecedentH("PrecedentH"),
        PrecedentS("PrecedentS"),
        NotSupported("Not Supported");

        TimeRecording(String i) {
            value = i;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * Legal aid is checked first, per app code: CR gives CrimeTime and MA gives NotSupported.
     * Otherwise PRECEDENTS or PRECEDENTH in eBilling pick those kinds, and anything else,
     * including a null eBilling, is PrivateTime. For example, "cr" with eBilling "PrecedentH" and
     * legal aid gives CrimeTime; the same matter without legal aid gives PrecedentH. appCode must
     * not be null, while eBilling may be.
     */
    public static TimeRecording TimeRecordingType(String appCode, String eBilling, boolean isLegalAid) {
        if(appCode.equalsIgnoreCase(AppCode.CR.getValue()) && isLegalAid) {
            return TimeRecording.CrimeTime;
        } else if(appCode.equalsIgnoreCase(AppCode.MA.getValue()) && isLegalAid) {
            return TimeRecording.NotSupported;
        } else {
            if(eBilling != null && eBilling.equalsIgnoreCase(EBilling.PrecedentS.getValue())) {
                return TimeRecording.PrecedentS;
            } else if(eBilling != null && eBilling.equalsIgnoreCase(EBilling.PrecedentH.getValue())) {
                return TimeRecording.PrecedentH;
            }
            return TimeRecording.PrivateTime;
        }
    }
}
