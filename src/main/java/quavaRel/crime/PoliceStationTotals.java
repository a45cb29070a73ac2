/*
 * Carries the result of splitting one police-station period into social and unsocial time:
 * minutes, hourly rates and money values for each part, plus an error code. InvestigationClass
 * fills it, and every field starts at zero.
 */
package quavaRel.crime;

public class PoliceStationTotals {

    /**
     * The rates are copied in by InvestigationClass after the split, so a totals object built only
     * for the first half of a period that passes midnight has them at zero.
     */
    private double socRate;
    private double unSocRate;

    /**
     * Whole minutes. For a period that passes midnight, this includes the minutes of both halves.
     */
    private int socMin;
    private int unSocMin;
    /**
     * Value is minutes / 60 × rate; for example, 90 minutes at 20.0 gives 30.0.
     */
    private double socVal;
    private double unSocVal;
    /**
     * InvestigationClass sets this to -5 when any time string fails to parse; otherwise it stays
     * 0.
     */
    private int errorCode;

    public int getSocMin() {
        return socMin;
    }

    public void setSocMin(int socMin) {
        this.socMin = socMin;
    }

    public int getUnSocMin() {
        return unSocMin;
    }

    public void setUnSocMin(int unSocMin) {
        this.unSocMin = unSocMin;
    }

    public double getSocRate() {
        return socRate;
    }

    public void setSocRate(double socRate) {
        this.socRate = socRate;
    }

    public double getUnSocRate() {
        return unSocRate;
    }

    public void setUnSocRate(double unSocRate) {
        this.unSocRate = unSocRate;
    }

    public double getSocVal() {
        return socVal;
    }

    public void setSocVal(double socVal) {
        this.socVal = socVal;
    }

    public double getUnSocVal() {
        return unSocVal;
    }

    public void setUnSocVal(double unSocVal) {
        this.unSocVal = unSocVal;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "PoliceStationTotals [socMin=" + socMin + ", unSocMin=" + unSocMin + ", socRate="
                + socRate + ", unSocRate=" + unSocRate + ", socVal=" + socVal + ", unSocVal="
                + unSocVal + ", errorCode=" + errorCode + "]";
    }

}
