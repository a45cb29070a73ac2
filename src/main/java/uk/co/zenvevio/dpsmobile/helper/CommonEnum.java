/*
 * Groups two enums: deployment environments, and matter search modes whose string value matches
 * each constant's name.
 */
package uk.co.zenvevio.dpsmobile.helper;

public class CommonEnum {

    public enum Environment {
        PROD,
        NEWPROD,
        DEV,
        TEST,
        UAT
    }

    public enum MatterSearchMode {
        TIME_RECORDING("TIME_RECORDING"),
        DICTATION("DICTATION"),
        CRIME_TIME("CRIME_TIME");

        private String value;

        MatterSearchMode(String value) {
            this.value = value;
        }

        public String getValue(){ return  value; }
    }

}
