/*
 * Pairs a rate-change date with a percentage, both kept as the strings supplied; nothing here
 * parses or checks either value.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class RateChange {
	private String rateChangeDateStr;
	private String percentage;
	
	public String getRateChangeDateStr() {
		return rateChangeDateStr;
	}
	
	public void setRateChangeDateStr(String rateChangeDateStr) {
		this.rateChangeDateStr = rateChangeDateStr;
	}
	
	public String getPercentage() {
		return percentage;
	}
	
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
}
