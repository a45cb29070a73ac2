/*
 * Mutable holder of per-unit rates for one attendance, plus a status code. CaseClass fills it from
 * the JSON rate entry chosen for the case date, and callers read the rates back through the
 * getters.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public class AttendanceRates {
	
	/**
	 * CaseClass leaves attCLSRate, confRate, attRate, cdAttRate, cdusAttRate, emailInRate and
	 * excessTravel1 at 0.0.
	 */
	private double attCLSRate;
	private double confRate;
	/**
	 * Set from the PREP/ATT key for class type 3.
	 */
	private double prepRate;
	/**
	 * Set from the ADVOCACY key.
	 */
	private double advRate;
	/**
	 * waitRate and usWaitRate come from the WAITING and WAITINGUS keys.
	 */
	private double waitRate;
	/**
	 * Set from TRAVELLING, separately from the directional travel rates below.
	 */
	private double travelRate;
	private double attRate;
	/**
	 * Set from MILEAGERATE1.
	 */
	private double perMileRate;
	private double usWaitRate;
	/**
	 * travelToRate, travelFromRate and their us pairs come from the TRAVELLINGTO, TRAVELLINGFROM,
	 * TRAVELLINGTOUS and TRAVELLINGFROMUS keys.
	 */
	private double travelToRate;
	private double travelFromRate;
	/**
	 * adviAssi and usAdviAssi come from the ADVICE and ADVICEUS keys.
	 */
	private double adviAssi;
	private double usAdviAssi;
	private double usTravelToRate;
	private double usTravelFromRate;
	/**
	 * For apId 2, both call rates take the TELADVICE value; otherwise they come from CALLSIN and
	 * CALLSOUT.
	 */
	private double callsInRate;
	private double callsOutRate;
	/**
	 * Letter rates come from the LETIN and LETOUT keys.
	 */
	private double letterInRate;
	private double letterOutRate;
	private double cdAttRate;
	private double cdusAttRate;
	private double emailInRate;
	/**
	 * Copied from letterOutRate once the rate keys have been read. For class type 10 no keys are
	 * read, so it stays 0.0.
	 */
	private double emailOutRate;
	private double excessTravel1;
	/**
	 * Set to 1 after a rate entry was found, even if reading it stopped at a JSON error. Set to -1
	 * when no content or entry was found. It is 0 before any lookup.
	 */
	private int errorCode;
	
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
	/**
	 * Lists every rate and the status code; Application prints this to the console.
	 */
	@Override
	public String toString() {
		return "AttendanceRates [attCLSRate=" + attCLSRate + ", confRate=" + confRate + ", prepRate=" + prepRate
				+ ", advRate=" + advRate + ", waitRate=" + waitRate + ", travelRate=" + travelRate + ", attRate="
				+ attRate + ", perMileRate=" + perMileRate + ", usWaitRate=" + usWaitRate + ", travelToRate="
				+ travelToRate + ", travelFromRate=" + travelFromRate + ", adviAssi=" + adviAssi + ", usAdviAssi="
				+ usAdviAssi + ", usTravelToRate=" + usTravelToRate + ", usTravelFromRate=" + usTravelFromRate
				+ ", callsInRate=" + callsInRate + ", callsOutRate=" + callsOutRate + ", letterInRate=" + letterInRate
				+ ", letterOutRate=" + letterOutRate + ", cdAttRate=" + cdAttRate + ", cdusAttRate=" + cdusAttRate
				+ ", emailInRate=" + emailInRate + ", emailOutRate=" + emailOutRate + ", excessTravel1=" + excessTravel1
				+ ", errorCode=" + errorCode + "]";
	}

}
