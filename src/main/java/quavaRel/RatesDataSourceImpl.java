/*
 * Serves fixed rate text in place of real files: two known paths return literal index and rate
 * tables, and any other path gets null.
 */
package quavaRel;

import quavaRel.crime.RateChange;
import quavaRel.crime.RatesDataSource;

class RatesDataSourceImpl implements RatesDataSource {

	@Override
	public String getContentOfFile(String path) {
		System.out.println("file path: " + path);
		if(path.equals("RatesNew/Invest/2IdxCon.Rte")){
			System.out.println("Returning rates index file");
			// Each line holds three pipe-separated fields, the first two being yyyyMMdd dates.
			return "20010101|20020331|000 \n20020401|20170331|001 \n20170401|20180331|001";
		}else if(path.equals("RatesNew/Invest/2D001Con.Rte")) {
			System.out.println("Returning rates file");
			return "\\@@ Desc.DSRF|DURF|DSRPC|DURPC \nTRAVELTO|52.00|69.05|51.15|67.93 \nTRAVELFROM|52.00|69.05|51.15|67.93 \nWaiting|52.00|69.05|51.15|67.93 \nADVIASSI|52.00|69.05|51.15|67.93 \nADVIASSIEXTRA|60.00|80.00| \nTimeSpent|0|0 \nPerMile|0.45|0.45 \nCALLSIN|30.25|3.96 \nCALLSOUT|30.25|3.96 \nLETIN|0|0 \nLETOUT|0|0 \nTELADVICE|30.25|23.38 \n";
		}
		// Callers get null for any path not listed above.
		return null;
	}

	@Override
	public RateChange[] getRateChangedPercentages() {
		System.out.println("Fetching rate changes");
		// Returns an empty array rather than null, so callers see no rate changes.
		return new RateChange[0];
	}

}
