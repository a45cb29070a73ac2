/*
 * Holds one police-station calculation result: social and unsocial minutes, the hourly rate
 * applied to each, their money values and an error code, filled in by InvestigationClass.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public class PoliceStationTotals {
	/**
	 * Includes the part before midnight and the carried-over minute when a span crosses midnight.
	 */
	private int socMin;
	private int unSocMin;
	private double socRate;
	private double unSocRate;
	/**
	 * Minutes / 60 × rate, plus any already-priced part before midnight.
	 */
	private double socVal;
	private double unSocVal;
	/**
	 * -5 when none of the time strings parsed; otherwise left at 0.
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
		return "PoliceStationTotals [socMin=" + socMin + ", unSocMin=" + unSocMin + ", socRate=" + socRate + ", unSocRate=" + unSocRate
				+ ", socVal=" + socVal + ", unSocVal=" + unSocVal + ", errorCode=" + errorCode + "]";
	}
}
