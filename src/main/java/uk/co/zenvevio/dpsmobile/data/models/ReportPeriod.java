package uk.co.zenvevio.dpsmobile.data.models;

/**
 * One choice of the report period popup: 1 today, 2 week, 3 month.
 */
public class ReportPeriod {
    private int periodId;
    private String periodName;

    public ReportPeriod(int id, String name) {
        this.periodId = id;
        this.periodName = name;
    }

    public int getPeriodId() {
        return periodId;
    }

    public String getPeriodName() {
        return periodName;
    }
}
