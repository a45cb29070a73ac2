package quavaRel.crime;

/**
 * Supplies rate change percentages and the text of rate files.
 */
public interface RatesDataSource {

	// rate change percentage details
	RateChange[] getRateChangedPercentages();

	// get details of a rate file
	String getContentOfFile(String filePath);

}
