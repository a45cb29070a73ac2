package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

/**
 * One labelled balance row, with its value already formatted.
 */
public class LedgerData {

    private String name;
    private String value;

    public LedgerData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
