/*
 * Supplies rate-change percentages and a named file's text content.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public interface RatesDataSource {
	public RateChange[] getRateChangedPercentages();
	public String getContentOfFile(String filename);
}
