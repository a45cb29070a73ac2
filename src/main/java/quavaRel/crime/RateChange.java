/*
 * Holds one rate change as two unparsed strings, a date and a percentage; RatesDataSource hands
 * these out as an array.
 */
package quavaRel.crime;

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
