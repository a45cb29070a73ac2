/*
 * Holds one set of fee rates as plain mutable doubles, plus an int status code. CaseClass creates
 * an empty instance and its private lookup sets fields from keyed lines of a rate file.
 * applyRateChangePercentage then copies every field into a new instance, scaling most of them by a
 * factor. Because errorCode travels with the rates, a caller gets the status and the values from
 * one object. No setter checks its argument, so any double, including negative or NaN, is stored
 * as given.
 */
package quavaRel.crime;

public class AttendanceRates {
    private double advRate;
    private double attCLSRate;
    private double confRate;
    private double prepRate;
    private double travelRate;
    /**
     * Copied without scaling or rounding when a rate change percentage is applied; excessTravel1
     * is the only other field treated that way.
     */
    private double perMileRate;
    private double waitRate;
    /**
     * The lookup fills this from the same PREPERATION value as prepRate, and both are scaled and
     * rounded the same way, so the two end up equal.
     */
    private double attRate;
    private double travelToRate;
    private double travelFromRate;
    /**
     * Filled from the ADVIASSI line when allowAdviceAssDiff is false and from the ADVIASSIEXTRA
     * line when it is true, never from both.
     */
    private double adviAssi;
    /**
     * Read from the third column of the same line that filled adviAssi, only when that column
     * exists and the mode of transport is "D"; otherwise it keeps its default.
     */
    private double usAdviAssi;
    /**
     * Set only for investigation class types with work class ASSCLSWORKCLASSID, mode "D" and a
     * third column on the WAITING line.
     */
    private double usWaitRate;
    private double usTravelToRate;
    private double usTravelFromRate;
    /**
     * Set by a CALLSIN line or, for the investigation and work class case, by a TELADVICE line;
     * whichever of those comes later in the file wins.
     */
    private double callsInRate;
    private double callsOutRate;
    private double letterInRate;
    private double letterOutRate;
    private double cdAttRate;
    /**
     * Taken from the third column of the CDATTENDANCE line whenever that column exists, whatever
     * the mode of transport.
     */
    private double cdusAttRate;
    private double emailInRate;
    /**
     * After the file is read, the lookup copies letterOutRate into this field, and both are then
     * scaled alike, so the two match unless a setter later changes one.
     */
    private double emailOutRate;
    private double excessTravel1;
    /**
     * 1 after a successful lookup, -1 to -6 for the step where the lookup stopped, and 0 if
     * nothing ever set it.
     */
    private int errorCode;

    /**
     * Every rate starts at 0.0 and errorCode at 0, so a rate the file never mentions reads as
     * zero.
     */
    public AttendanceRates() {
        super();
    }

    public double getAttCLSRate() {
        return attCLSRate;
    }

    public void setAttCLSRate(double attCLSRate) {
        this.attCLSRate = attCLSRate;
    }

    public double getConfRate() {
        return confRate;
    }

    public void setConfRate(double confRate) {
        this.confRate = confRate;
    }

    public double getPrepRate() {
        return prepRate;
    }

    public void setPrepRate(double prepRate) {
        this.prepRate = prepRate;
    }

    public double getAdvRate() {
        return advRate;
    }

    public void setAdvRate(double advRate) {
        this.advRate = advRate;
    }

    public double getWaitRate() {
        return waitRate;
    }

    public void setWaitRate(double waitRate) {
        this.waitRate = waitRate;
    }

    public double getTravelRate() {
        return travelRate;
    }

    public void setTravelRate(double travelRate) {
        this.travelRate = travelRate;
    }

    public double getAttRate() {
        return attRate;
    }

    public void setAttRate(double attRate) {
        this.attRate = attRate;
    }

    public double getPerMileRate() {
        return perMileRate;
    }

    public void setPerMileRate(double perMileRate) {
        this.perMileRate = perMileRate;
    }

    public double getUsWaitRate() {
        return usWaitRate;
    }

    public void setUsWaitRate(double usWaitRate) {
        this.usWaitRate = usWaitRate;
    }

    public double getTravelToRate() {
        return travelToRate;
    }

    public void setTravelToRate(double travelToRate) {
        this.travelToRate = travelToRate;
    }

    public double getTravelFromRate() {
        return travelFromRate;
    }

    public void setTravelFromRate(double travelFromRate) {
        this.travelFromRate = travelFromRate;
    }

    public double getAdviAssi() {
        return adviAssi;
    }

    public void setAdviAssi(double adviAssi) {
        this.adviAssi = adviAssi;
    }

    public double getUsAdviAssi() {
        return usAdviAssi;
    }

    public void setUsAdviAssi(double usAdviAssi) {
        this.usAdviAssi = usAdviAssi;
    }

    public double getUsTravelToRate() {
        return usTravelToRate;
    }

    public void setUsTravelToRate(double usTravelToRate) {
        this.usTravelToRate = usTravelToRate;
    }

    public double getUsTravelFromRate() {
        return usTravelFromRate;
    }

    public void setUsTravelFromRate(double usTravelFromRate) {
        this.usTravelFromRate = usTravelFromRate;
    }

    public double getCallsInRate() {
        return callsInRate;
    }

    public void setCallsInRate(double callsInRate) {
        this.callsInRate = callsInRate;
    }

    public double getCallsOutRate() {
        return callsOutRate;
    }

    public void setCallsOutRate(double callsOutRate) {
        this.callsOutRate = callsOutRate;
    }

    public double getLetterInRate() {
        return letterInRate;
    }

    public void setLetterInRate(double letterInRate) {
        this.letterInRate = letterInRate;
    }

    public double getLetterOutRate() {
        return letterOutRate;
    }

    public void setLetterOutRate(double letterOutRate) {
        this.letterOutRate = letterOutRate;
    }

    public double getCdAttRate() {
        return cdAttRate;
    }

    public void setCdAttRate(double cdAttRate) {
        this.cdAttRate = cdAttRate;
    }

    public double getCdusAttRate() {
        return cdusAttRate;
    }

    public void setCdusAttRate(double cdusAttRate) {
        this.cdusAttRate = cdusAttRate;
    }

    public double getEmailInRate() {
        return emailInRate;
    }

    public void setEmailInRate(double emailInRate) {
        this.emailInRate = emailInRate;
    }

    public double getEmailOutRate() {
        return emailOutRate;
    }

    public void setEmailOutRate(double emailOutRate) {
        this.emailOutRate = emailOutRate;
    }

    public double getExcessTravel1() {
        return excessTravel1;
    }

    public void setExcessTravel1(double excessTravel1) {
        this.excessTravel1 = excessTravel1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Prints every field, errorCode included, in an order that differs from the declaration
        // order.
        return "AttendanceRates [attCLSRate=" + attCLSRate + ", confRate="
                + confRate + ", prepRate=" + prepRate + ", advRate=" + advRate
                + ", waitRate=" + waitRate + ", travelRate=" + travelRate
                + ", attRate=" + attRate + ", perMileRate=" + perMileRate
                + ", usWaitRate=" + usWaitRate + ", travelToRate="
                + travelToRate + ", travelFromRate=" + travelFromRate
                + ", adviAssi=" + adviAssi + ", usAdviAssi=" + usAdviAssi
                + ", usTravelToRate=" + usTravelToRate + ", usTravelFromRate="
                + usTravelFromRate + ", callsInRate=" + callsInRate
                + ", callsOutRate=" + callsOutRate + ", letterInRate="
                + letterInRate + ", letterOutRate=" + letterOutRate
                + ", cdAttRate=" + cdAttRate + ", cdusAttRate=" + cdusAttRate
                + ", emailInRate=" + emailInRate + ", emailOutRate="
                + emailOutRate + ", excessTravel1=" + excessTravel1
                + ", errorCode=" + errorCode + "]";
    }
}
